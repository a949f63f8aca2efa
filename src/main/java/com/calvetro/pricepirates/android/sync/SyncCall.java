/*
 * Prepares signed requests for an account and watchlist sync service without sending them. The
 * caller sets the public credential, locale and device fields, then calls one of the
 * get…SyncResultAndToken methods. Each one creates a fresh SyncResult, checks the required fields,
 * and fills it with the request URL, a token and a JSON POST body, returning false when the check
 * fails. The token is an MD5 over the time, a built-in key, the action, item ids plus a random id,
 * and the push token, and the prepared result is read back through getSyncResult.
 */
package com.calvetro.pricepirates.android.sync;

import android.text.TextUtils;

import com.calvetro.pricepirates.android.Logger;
import com.calvetro.pricepirates.android.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class SyncCall {
    /**
     * These action names go into the URL and into the token input, so renaming one changes both.
     */
    private static final String URL_PARAM_ACTION_CREATE_ACCOUNT = "create-account";
    private static final String URL_PARAM_ACTION_CLOSE_ACCOUNT = "close-account";
    private static final String URL_PARAM_ACTION_LOGIN = "login";
    private static final String URL_PARAM_ACTION_CHANGE_PASSWORD = "change-password";
    private static final String URL_PARAM_ACTION_RESET_PASSWORD = "reset-password";

    private static final String URL_PARAM_ACTION_WATCHLIST_CHECK = "check-watchlist";
    private static final String URL_PARAM_ACTION_WATCHLIST_REMOVE = "remove-watchlist";
    private static final String URL_PARAM_ACTION_WATCHLIST_UPDATE = "update-watchlist";

    /**
     * Keys of the JSON POST body.
     */
    private static final String KEY_DATA_ARR_CHECK_ITEMS = "arrCheckItems";
    private static final String KEY_DATA_ARR_REMOVE_ITEMS = "arrRemoveItems";
    private static final String KEY_DATA_ARR_UPDATE_ITEMS = "arrUpdateItems";
    private static final String KEY_DATA_KEY_SYNC_LOCK = "keySyncLock";
    private static final String PRIVATE_KEY_SEPARATOR = "-";

    /**
     * Takes action, time and token in that order; each is URL-encoded before insertion.
     */
    private static final String URL_SYNC_API_FORMAT = "https://apps.sync-host.example/sync-api/20200430/?action=%s&time=%s&token=%s";

    private static final String DATA_SIGNIN_SERVICE_PRICEPIRATES = "pricepirates";

    private static final String KEY_DATA_SIGNIN_SERVICENAME = "signinServiceName";
    private static final String KEY_DATA_SIGNIN_EMAIL = "signinEmail";
    private static final String KEY_DATA_SIGNIN_PASSWORD = "signinPassword";

    private static final String KEY_DATA_COUNTRY_CODE = "countryCode";
    private static final String KEY_DATA_LANGUAGE_CODE = "languageCode";

    private static final String KEY_DATA_NEW_PASSWORD = "newPassword";

    private static final String KEY_DATA_DEVICE_PUSHTOKEN = "devicePushToken";
    private static final String KEY_DATA_DEVICE_NAME = "deviceName";
    private static final String KEY_DATA_RANDOM_ID = "randomId";

    public String email;
    public String password;

    public String countryCode;
    public String languageCode;

    public String devicePushToken;

    public String userAgent;

    public boolean isSilent;

    /**
     * Replaced by every get…SyncResultAndToken call; a reference the caller already holds keeps
     * the earlier request.
     */
    private SyncResult mSyncResult;

    /**
     * Null until the first request-building call.
     */
    public SyncResult getSyncResult() {
        return mSyncResult;
    }

    public boolean getAccountCreateSyncResultAndToken() {
        _createSyncResult(SyncResult.SyncResultRequestType.SyncResultRequestTypeAccount);
        // Account actions sign only the email as the id list.
        return (_updateSyncResultAndToken(URL_PARAM_ACTION_CREATE_ACCOUNT, new String[] { email }, null));
    }

    public boolean getAccountDeleteSyncResultAndToken() {
        _createSyncResult(SyncResult.SyncResultRequestType.SyncResultRequestTypeAccount);
        return (_updateSyncResultAndToken(URL_PARAM_ACTION_CLOSE_ACCOUNT, new String[] { email }, null));
    }

    public boolean getAccountLoginSyncResultAndToken() {
        _createSyncResult(SyncResult.SyncResultRequestType.SyncResultRequestTypeAccount);
        return (_updateSyncResultAndToken(URL_PARAM_ACTION_LOGIN, new String[] { email }, null));
    }

    public boolean getAccountChangePasswordSyncResultAndToken(final String newPassword) {
        _createSyncResult(SyncResult.SyncResultRequestType.SyncResultRequestTypeAccount);

        // The anonymous map subclass captures newPassword, which is why the parameter is final.
        return (_updateSyncResultAndToken(URL_PARAM_ACTION_CHANGE_PASSWORD, new String[] { email }, new HashMap<String, Object>() { {
            put(KEY_DATA_NEW_PASSWORD, newPassword);
        } }));
    }

    public boolean getAccountResetPasswordSyncResultAndToken() {
        _createSyncResult(SyncResult.SyncResultRequestType.SyncResultRequestTypeAccount);
        return (_updateSyncResultAndToken(URL_PARAM_ACTION_RESET_PASSWORD, new String[] { email }, null));
    }

    public boolean getWatchlistCheckSyncResultAndToken(SyncWatchlistItem[] arrItems) {
        _createSyncResult(SyncResult.SyncResultRequestType.SyncResultRequestTypeSyncWatchlistCheck);

        final ArrayList<Object> arrItemsForCheck = new ArrayList<>();
        final ArrayList<String> arrItemIdsForToken = new ArrayList<>();

        // Ids enter the token in array order; an empty array leaves only the random id in the id
        // list.
        for (SyncWatchlistItem tmpItem : arrItems){
            arrItemsForCheck.add(tmpItem.toDictionaryForSyncCallCheck());
            arrItemIdsForToken.add(tmpItem.uniqueId);
        }

        HashMap<String, Object> mapItems = new HashMap<String, Object>() {{
            put(KEY_DATA_ARR_CHECK_ITEMS, arrItemsForCheck);
        }};

        return (_updateSyncResultAndToken(URL_PARAM_ACTION_WATCHLIST_CHECK, arrItemIdsForToken.toArray(new String[0]), mapItems));
    }

    public boolean getWatchlistRemoveSyncResultAndToken(SyncWatchlistItem[] arrItems) {
        _createSyncResult(SyncResult.SyncResultRequestType.SyncResultRequestTypeSyncWatchlistRemove);

        final ArrayList<Object> arrItemsForRemove = new ArrayList<>();
        final ArrayList<String> arrItemIdsForToken = new ArrayList<>();

        for (SyncWatchlistItem tmpItem : arrItems){
            arrItemsForRemove.add(tmpItem.toDictionaryForSyncCallRemove());
            arrItemIdsForToken.add(tmpItem.uniqueId);
        }

        HashMap<String, Object> mapItems = new HashMap<String, Object>() {{
            put(KEY_DATA_ARR_REMOVE_ITEMS, arrItemsForRemove);
        }};

        // The ids are recorded on the result before the required fields are checked, so they are
        // present even when this method returns false.
        mSyncResult.addToArrUniqueIdsToRemove(arrItemIdsForToken);

        return (_updateSyncResultAndToken(URL_PARAM_ACTION_WATCHLIST_REMOVE, arrItemIdsForToken.toArray(new String[0]), mapItems));
    }

    public boolean getWatchlistUpdateSyncResultAndToken(SyncWatchlistItem[] arrItems, String keyUnlock) {
        // A final copy is needed so the anonymous map initializer below can capture it.
        final String keyUnlockFinal = keyUnlock;

        boolean result;

        _createSyncResult(SyncResult.SyncResultRequestType.SyncResultRequestTypeSyncWatchlistUpdate);

        final ArrayList<Object> arrItemsForUpdate = new ArrayList<>();
        final ArrayList<String> arrItemIdsForToken = new ArrayList<>();

        // If any item fails to convert, the method returns false, but mSyncResult has already been
        // replaced by a result with no URL or body.
        try {
            for (SyncWatchlistItem tmpItem : arrItems) {
                arrItemsForUpdate.add(tmpItem.toDictionaryForSyncCallUpdate());
                arrItemIdsForToken.add(tmpItem.uniqueId);
            }
        }
        catch (Exception e){
            Logger.d("exception: " + e.getMessage());
            return (false);
        }

        HashMap<String, Object> mapItems = new HashMap<String, Object>() {{
            put(KEY_DATA_ARR_UPDATE_ITEMS, arrItemsForUpdate);
            put(KEY_DATA_KEY_SYNC_LOCK, keyUnlockFinal);
        }};

        result = (_updateSyncResultAndToken(URL_PARAM_ACTION_WATCHLIST_UPDATE, arrItemIdsForToken.toArray(new String[0]), mapItems));

        return result;
    }

    private void _createSyncResult(SyncResult.SyncResultRequestType requestType) {
        mSyncResult = new SyncResult();

        mSyncResult.requestType = requestType;
    }

    private boolean _updateSyncResultAndToken(String action, String[] arrIdsForToken, HashMap<String, Object> mapAdditionalData) {
        String paramTime;
        String paramToken;

        String paramRandomId;

        // On failure the fresh result keeps only its request type, plus any ids added before this
        // call.
        if (!_testRequiredParams(action)) {
            return (false);
        }

        mSyncResult.requestUserAgent = userAgent;
        mSyncResult.requestIsSilent = isSilent;

        mSyncResult.requestEmail = email;
        mSyncResult.requestPassword = password;

        // Locale.US keeps the digits ASCII on every device, and the same string goes into both the
        // URL and the token.
        paramTime = String.format(Locale.US, "%d", Utils.getTimestampNow());
        // The random id is placed both in the token and in the body so the other side can rebuild
        // the same token.
        paramRandomId = Utils.createUUID();
        paramToken = _getTokenForAction(action, _getPrivateKey(), paramTime, arrIdsForToken, devicePushToken, paramRandomId);

        mSyncResult.requestToken = paramToken;

        mSyncResult.requestURL = String.format(URL_SYNC_API_FORMAT, Utils.getUrlEncode(action), Utils.getUrlEncode(paramTime), Utils.getUrlEncode(paramToken));

        // Caller data goes in first, so the fixed keys below overwrite any entry with the same
        // name.
        HashMap<String, Object> mapDataComplete = new HashMap<>();

        if (mapAdditionalData != null) {
            mapDataComplete.putAll(mapAdditionalData);
        }

        mapDataComplete.put(KEY_DATA_SIGNIN_SERVICENAME, DATA_SIGNIN_SERVICE_PRICEPIRATES);
        mapDataComplete.put(KEY_DATA_SIGNIN_EMAIL, email);
        mapDataComplete.put(KEY_DATA_SIGNIN_PASSWORD, password);

        mapDataComplete.put(KEY_DATA_COUNTRY_CODE, countryCode);
        mapDataComplete.put(KEY_DATA_LANGUAGE_CODE, languageCode);

        // The push token key is left out of the body when null; the token then uses "" in its
        // place.
        if (devicePushToken != null) {
            mapDataComplete.put(KEY_DATA_DEVICE_PUSHTOKEN, devicePushToken);
        }

        mapDataComplete.put(KEY_DATA_DEVICE_NAME, Utils.getDeviceName());

        mapDataComplete.put(KEY_DATA_RANDOM_ID, paramRandomId);

        mSyncResult.requestPOSTData = Utils.getJSONString(mapDataComplete);

        return (true);
    }

    private boolean _testRequiredParams(String action) {
        // Email, country and language are always required; an empty password is accepted only for
        // reset-password and close-account, compared without case.
        if (
            ((email == null) || email.isEmpty()) ||
            (((password == null) || password.isEmpty()) && !action.equalsIgnoreCase(URL_PARAM_ACTION_RESET_PASSWORD) && !action.equalsIgnoreCase(URL_PARAM_ACTION_CLOSE_ACCOUNT)) ||
            ((countryCode == null) || countryCode.isEmpty()) ||
            ((languageCode == null) || languageCode.isEmpty())
        ) {
            return (false);
        }

        return (true);
    }

    private String _getTokenForAction(String action, String privateKey, String time, String[] arrIdsForToken, String devicePushToken, String randomId) {
        // A copy is needed because Arrays.asList returns a fixed-size list that would reject the
        // add below.
        ArrayList<String> arrIdsForTokenWithRandomId = new ArrayList<>(Arrays.asList(arrIdsForToken));

        if ((randomId != null) && !randomId.isEmpty()) {
            arrIdsForTokenWithRandomId.add(randomId);
        }

        // Example: time "1000", key K, action "login", ids ["x"] plus random id "r1" and no push
        // token give the string "1000-K-login-x,r1-", which is then hashed.
        String strIdsForToken = TextUtils.join(",", arrIdsForTokenWithRandomId);
        String strData = String.format("%s-%s-%s-%s-%s", time, privateKey, action, strIdsForToken, (devicePushToken != null && !devicePushToken.isEmpty() ? devicePushToken : ""));

        // Lowercasing makes the hex digest's case the same whatever Utils.md5 returns.
        return (Utils.md5(strData).toLowerCase());
    }

    /**
     * Builds the signing key by concatenating fixed parts in a set order; a separator follows the
     * first five parts, but the last three are joined directly. Changing any part, the order or
     * the separators changes every token produced.
     */
    private String _getPrivateKey() {
        String partData;

        // the key is assembled from parts in a scrambled order
        final String PRIVATE_KEY_PART_1 = "KEY_PART_1";
        final String PRIVATE_KEY_PART_2 = "KEY_PART_2";
        final String PRIVATE_KEY_PART_3 = "KEY_PART_3";
        final String PRIVATE_KEY_PART_4 = "KEY_PART_4";
        final String PRIVATE_KEY_PART_5 = "KEY_PART_5";
        final String PRIVATE_KEY_PART_6 = "KEY_PART_6";
        final String PRIVATE_KEY_PART_7 = "KEY_PART_7";
        final String PRIVATE_KEY_PART_8 = "KEY_PART_8";

        partData = PRIVATE_KEY_PART_5 + PRIVATE_KEY_SEPARATOR + PRIVATE_KEY_PART_8 + PRIVATE_KEY_SEPARATOR + PRIVATE_KEY_PART_1 + PRIVATE_KEY_SEPARATOR + PRIVATE_KEY_PART_2 + PRIVATE_KEY_SEPARATOR + PRIVATE_KEY_PART_7 + PRIVATE_KEY_SEPARATOR + PRIVATE_KEY_PART_4 + PRIVATE_KEY_PART_3 + PRIVATE_KEY_PART_6;

        return (partData);
    }
}
