/*
 * Holds everything about one sync request: what was sent, the raw and parsed response, start and
 * end times, the outcome code and retry bookkeeping. It is Serializable so it can travel inside a
 * Bundle between the UI and the background task. Retries link to the earlier attempt through
 * previousSyncResult, and getCountRequests and getFirstRequestToken walk that chain back to the
 * first attempt. Five lists collect watchlist items and ids, and getLocalizedErrorMessage turns
 * the outcome code into a user-facing string from the app resources.
 */
package com.calvetro.pricepirates.android.sync;

import android.content.Context;
import android.content.res.Resources;

import com.calvetro.pricepirates.android.R;

import java.io.Serializable;
import java.util.ArrayList;

public class SyncResult implements Serializable {

    /**
     * A fixed serial version means deserialization checks only this value, so keep field changes
     * compatible wherever serialized instances are exchanged.
     */
    private static final long serialVersionUID = 0L;

    /**
     * Each type carries an explicit id read through getValue, which is separate from ordinal().
     */
    public enum SyncResultRequestType {
        SyncResultRequestTypeAccount(1),
        SyncResultRequestTypeSyncWatchlistCheck(2),
        SyncResultRequestTypeSyncWatchlistUpdate(3),
        SyncResultRequestTypeSyncWatchlistRemove(4);

        private final int id;
        SyncResultRequestType(int id) { this.id = id; }
        public int getValue() { return id; }
    }

    /**
     * getValue returns the declared id, not the position: SyncResultCodeSuccess has ordinal 19 but
     * value 42, while the failure codes run from 0 to 18.
     */
    public enum SyncResultCode {
        SyncResultCodeUnknown(0),
        SyncResultCodeRequestErrorNotConnectedToInternet(1),
        SyncResultCodeRequestErrorTimedOut(2),
        SyncResultCodeRequestErrorGeneric(3),
        SyncResultCodeResponseErrorHttpCodeNot200(4),
        SyncResultCodeApiParserErrorUnknown(5),
        SyncResultCodeApiParserErrorTokenNotEqual(6),
        SyncResultCodeApiErrorUnknown(7),
        SyncResultCodeApiErrorParamTimeNotValid(8),
        SyncResultCodeApiErrorParamTokenNotValid(9),
        SyncResultCodeApiErrorParamEmailFormatNotValid(10),
        SyncResultCodeApiErrorParamPasswordFormatNotValid(11),
        SyncResultCodeApiErrorAccountNotAvailable(12),
        SyncResultCodeApiErrorAccountAlreadyAvailable(13),
        SyncResultCodeApiErrorCredentialsNotValid(14),
        SyncResultCodeApiErrorUpdateAppForSync(15),
        SyncResultCodeApiTryAgainLater(16),
        SyncResultCodeCanceledMaxRetriesReached(17),
        SyncResultCodeCanceledErrorUnknown(18),
        SyncResultCodeSuccess(42);

        private final int id;
        SyncResultCode(int id) { this.id = id; }
        public int getValue() { return id; }
    }

    /**
     * Request inputs, filled in before the result is handed to SyncTask.
     */
    public SyncResultRequestType requestType;
    public String requestURL;
    public String requestUserAgent;
    public String requestToken;
    public String requestPOSTData;
    public boolean requestIsSilent;
    public String requestEmail;
    public String requestPassword;

    /**
     * responseRaw is the body exactly as read by SyncTask; responseToken is compared there against
     * requestToken.
     */
    public String responseRaw;
    public String responseToken;
    public String responseKeySyncLock;

    /**
     * Filled in by SyncTask from Utils.getTimestampNow; timestampEnded stays unset when the
     * request throws or is cancelled partway.
     */
    public int timestampStarted;
    public int timestampEnded;

    public SyncResultCode resultCode;
    public String errorDomain;
    public String errorDescription;

    /**
     * Retry state; previousSyncResult links to the earlier attempt, so the attempts form a chain
     * ending at the first request.
     */
    public int maxRetries;
    public int maxRequests;
    public boolean isRetry;
    public int countRetries;
    public int secondsToWaitBeforeCurrentRetry;
    public SyncResult previousSyncResult;

    /**
     * Counts the attempts by recursing through previousSyncResult, one stack frame per link: a
     * retry of a retry of a first request gives 3.
     */
    public int getCountRequests() {
        int ret = 1;
        if (previousSyncResult != null)
            ret = previousSyncResult.getCountRequests() + 1;
        return ret;
    }

    /**
     * The lists are created eagerly and never reassigned, so the getters never return null; each
     * getter returns the live list, and a caller's changes alter this result.
     */
    private ArrayList<SyncWatchlistItem> mArrItemsToUpdateInApp = new ArrayList<SyncWatchlistItem>();
    private ArrayList<SyncWatchlistItem> mArrItemsToRemoveInApp = new ArrayList<SyncWatchlistItem>();
    private ArrayList<SyncWatchlistItem> mArrItemsToGetMoreDetailsFromApp = new ArrayList<SyncWatchlistItem>();
    private ArrayList<SyncWatchlistItem> mArrItemsToGetMoreDetailsFromAppResend = new ArrayList<SyncWatchlistItem>();
    private ArrayList<String> mArrUniqueIdsToRemove = new ArrayList<String>();

    public ArrayList<SyncWatchlistItem> getArrItemsToUpdateInApp() {
        return mArrItemsToUpdateInApp;
    }

    public ArrayList<SyncWatchlistItem> getArrItemsToRemoveInApp() {
        return mArrItemsToRemoveInApp;
    }

    public ArrayList<SyncWatchlistItem> getArrItemsToGetMoreDetailsFromApp() {
        return mArrItemsToGetMoreDetailsFromApp;
    }

    public ArrayList<SyncWatchlistItem> getArrItemsToGetMoreDetailsFromAppResend() {
        return mArrItemsToGetMoreDetailsFromAppResend;
    }

    public ArrayList<String> getArrUniqueIdsToRemove() {
        return mArrUniqueIdsToRemove;
    }

    /**
     * Appends with addAll, so duplicates are kept and order follows the calls; a null argument
     * throws NullPointerException.
     */
    public void addToArrItemsToUpdateInApp(ArrayList<SyncWatchlistItem> arrItems) {
        mArrItemsToUpdateInApp.addAll(arrItems);
    }

    public void addToArrItemsToRemoveInApp(ArrayList<SyncWatchlistItem> arrItems) {
        mArrItemsToRemoveInApp.addAll(arrItems);
    }

    public void addToArrItemsToGetMoreDetailsFromApp(ArrayList<SyncWatchlistItem> arrItems) {
        mArrItemsToGetMoreDetailsFromApp.addAll(arrItems);
    }

    public void addToArrItemsToGetMoreDetailsFromAppResend(ArrayList<SyncWatchlistItem> arrItems) {
        mArrItemsToGetMoreDetailsFromAppResend.addAll(arrItems);
    }

    public void addToArrUniqueIdsToRemove(ArrayList<String> arrItems) {
        mArrUniqueIdsToRemove.addAll(arrItems);
    }

    /**
     * Returns the requestToken of the oldest attempt in the chain: for first <- retry1 <- retry2,
     * calling it on retry2 yields the first attempt's token.
     */
    public String getFirstRequestToken() {
        String ret;
        if (previousSyncResult != null)
            ret = previousSyncResult.getFirstRequestToken();
        else
            ret = requestToken;
        return ret;
    }

    /**
     * Returns null on success, when context is null, and for any code without a case below, such
     * as SyncResultCodeApiTryAgainLater.
     */
    public String getLocalizedErrorMessage(Context context) {
        String ret = null;
        if (resultCode != SyncResultCode.SyncResultCodeSuccess && context != null) {
            Resources res = context.getResources();
            switch (resultCode) {
                case SyncResultCodeUnknown:
                    // Codes without a dedicated string fall back to the generic message tagged
                    // with a short code name, which is not always the enum name (for example
                    // "HttpCodeNot200").
                    ret = _getStandardErrorMsg(res, "SyncResultCodeUnknown");
                    break;
                case SyncResultCodeRequestErrorNotConnectedToInternet:
                    ret = res.getString(R.string.key_vcSync_error_msg_no_internet);
                    break;
                case SyncResultCodeRequestErrorTimedOut:
                    ret = res.getString(R.string.key_vcSync_error_msg_request_timed_out);
                    break;
                case SyncResultCodeRequestErrorGeneric:
                    // SyncTask fills errorDescription from the exception message; an empty or
                    // missing description falls back to the generic message.
                    if (errorDescription != null && !errorDescription.isEmpty())
                        ret = errorDescription;
                    else
                        ret = _getStandardErrorMsg(res, "SyncResultCodeRequestError");
                    break;
                case SyncResultCodeResponseErrorHttpCodeNot200:
                    ret = _getStandardErrorMsg(res, "HttpCodeNot200");
                    break;
                case SyncResultCodeApiParserErrorUnknown:
                    ret = _getStandardErrorMsg(res, "ApiParserErrorUnknown");
                    break;
                case SyncResultCodeApiParserErrorTokenNotEqual:
                    ret = _getStandardErrorMsg(res, "ParserErrorTokenNotEqual");
                    break;
                case SyncResultCodeApiErrorUnknown:
                    ret = _getStandardErrorMsg(res, "ApiErrorUnknown");
                    break;
                case SyncResultCodeApiErrorParamTimeNotValid:
                    ret = res.getString(R.string.key_vcSync_error_msg_param_time_not_valid);
                    break;
                case SyncResultCodeApiErrorParamTokenNotValid:
                    ret = _getStandardErrorMsg(res, "ApiErrorParamTokenNotValid");
                    break;
                case SyncResultCodeApiErrorParamEmailFormatNotValid:
                    ret = _getStandardErrorMsg(res, "ApiErrorParamEmailFormatNotValid");
                    break;
                case SyncResultCodeApiErrorParamPasswordFormatNotValid:
                    ret = _getStandardErrorMsg(res, "ApiErrorParamPasswordFormatNotValid");
                    break;
                case SyncResultCodeApiErrorAccountNotAvailable:
                    ret = res.getString(R.string.key_vcSync_error_msg_account_not_available);
                    break;
                case SyncResultCodeApiErrorAccountAlreadyAvailable:
                    ret = res.getString(R.string.key_vcSync_error_msg_account_already_available);
                    break;
                case SyncResultCodeApiErrorCredentialsNotValid:
                    ret = res.getString(R.string.key_vcSync_error_msg_credentials_not_valid);
                    break;
                case SyncResultCodeApiErrorUpdateAppForSync:
                    ret = res.getString(R.string.key_vcSync_error_msg_update_app_for_sync);
                    break;
                case SyncResultCodeCanceledMaxRetriesReached:
                    ret = res.getString(R.string.key_vcSync_error_msg_sync_canceled_max_retries_reached);
                    break;
                case SyncResultCodeCanceledErrorUnknown:
                    ret = _getStandardErrorMsg(res, "CanceledErrorUnknown");
                    break;
            } // end switch (resultCode)
        } // end if (resultCode != SyncResultCodeSuccess)
        return ret;
    }

    // helper methods
    private String _getStandardErrorMsg(Resources res, String errorCode) {
        // The format string receives the support email first and the error code second, so its
        // placeholders must follow that order.
        String ret = String.format(res.getString(R.string.key_vcSync_error_msg_generic_format), res.getString(R.string.settings_support_email), errorCode);
        return ret;
    }
}
