/*
 * Runs account requests and watchlist synchronisation against the online sync service, and keeps
 * per-account stats and pending removals in a file. Public start methods build a SyncCall, turn it
 * into a SyncResult and launch it on a SyncTask; completions come back through
 * mSyncGenericMessageReceiver to onReceiveResult and then _requestFinished. A watchlist sync is a
 * chain in which queued removals go first, then a check of the whole local watchlist, then an
 * update if the server asks for details; each step is launched from the previous result and shares
 * its retry counters. Registered receivers are told when a sync starts, finishes and yields a
 * result, and a timer restarts syncs while sync is logged in and active. initAppSync must run
 * before any load or save, since it sets the file they use.
 */
package com.calvetro.pricepirates.android.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.calvetro.pricepirates.android.KeychainManager;
import com.calvetro.pricepirates.android.Logger;
import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.SearchManager;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton that is its own callback target, so timer ticks and finished SyncTasks both arrive in
 * onReceiveResult.
 */
public class SyncManager implements SyncGenericMessageReceiver.Receiver {
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static SyncManager instance = null;

    /**
     * Created inside the app's private files directory by initAppSync.
     */
    private static final String SYNC_FILENAME = "sync.dat";
    /**
     * Keys of the top-level map written by saveToFile; loadFromFile looks entries up by these
     * keys, so renaming one makes that entry in older files invisible.
     */
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_FILE_VERSION = "fileVersion";
    private static final String SYNC_FILE_VERSION = "1";
    /**
     * Under this key sits a map from a hashed lowercase email to a map holding the timestamp and
     * item count keys below.
     */
    private static final String KEY_SYNC_STATS = "syncStats";
    private static final String KEY_SYNC_STATS_EMAIL = "email";
    private static final String KEY_SYNC_STATS_ACCOUNT = "mapOneAccountSyncStats";
    private static final String KEY_SYNC_STATS_TIMESTAMP = "timestamp";
    private static final String KEY_SYNC_STATS_COUNT_ITEMS = "countItems";
    private static final String KEY_SYNC_ITEMS_REMOVED = "syncItemsRemoved";

    /**
     * Handle of the most recently launched task; every _request overwrites it, so _requestStop can
     * reach only the latest one.
     */
    private AsyncTask mThread;

    /**
     * Null until initAppSync runs, so loadFromFile and saveToFile depend on that call having
     * happened.
     */
    private File mFileSync;

    /**
     * Listeners for the started, finished and result-received messages.
     */
    private ArrayList<SyncManagerMessageReceiver> mArrSyncManagerMessageReceiver = new ArrayList<SyncManagerMessageReceiver>();
    private String mAppVersion;
    private String mUserAgent;
    private String mLanguageCode;
    /**
     * Once true, loadFromFile returns at once; saveToFile checks it so a write never replaces file
     * contents that were never read.
     */
    private boolean mSyncFileLoaded;

    /**
     * Per-account stats keyed by _getStatsKeyForEmail; each inner map holds a timestamp and an
     * item count.
     */
    private HashMap<String, HashMap<String, Number>> mMapSyncStats = new HashMap<String, HashMap<String, Number>>();
    /**
     * Ids removed locally and waiting to be sent to the server; cleared by a successful remove
     * request or when the id is added again, and saved with saveToFile.
     */
    private ArrayList<String> mArrUniqueIdsWatchlistRemoved = new ArrayList<String>();

    /**
     * Set by _informMessageReceiverSyncStarted and cleared in _informMessageReceiverSyncFinished;
     * startOnlineSync refuses to start while it is true. Account requests never set it.
     */
    private boolean mIsSyncing = false;
    /**
     * Non-null only while a timer is armed; _stopSyncTimer stops it and drops the reference.
     */
    private SyncReminder mSyncReminder;
    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance.
     */
    private SyncGenericMessageReceiver mSyncGenericMessageReceiver = new SyncGenericMessageReceiver(new Handler());

    /**
     * The first call creates the instance and its Handler, so the thread making that call decides
     * which looper later callbacks are posted to.
     */
    public static SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    private SyncManager() {
        // Without this registration, tick and finish messages would not reach onReceiveResult.
        mSyncGenericMessageReceiver.setReceiver(this);
        mSyncFileLoaded = false;
    }

    public void initAppSync(Context appContext) {
        // Read once; every SyncCall built later copies the user agent and language code, and
        // saveToFile writes the app version.
        this.mAppVersion = Utils.getAppVersion(appContext);
        this.mUserAgent = Utils.getUserAgent(appContext);
        this.mLanguageCode = appContext.getResources().getString(R.string.language_code);
        this.mFileSync = new File(appContext.getFilesDir(),SYNC_FILENAME);
    }

    /**
     * Merges any unread file into memory first, so entries present only in the file survive this
     * write.
     */
    public void saveToFile() {
        if (!mSyncFileLoaded) {
            loadFromFile();
        }
        HashMap<String, Object> fileData = new HashMap<String, Object>();
        fileData.put(KEY_APP_VERSION,this.mAppVersion);
        // The app and file versions are stored next to the data; the stats and removed-id list are
        // what loadFromFile merges back.
        fileData.put(KEY_FILE_VERSION,SYNC_FILE_VERSION);
        fileData.put(KEY_SYNC_STATS,mMapSyncStats);
        fileData.put(KEY_SYNC_ITEMS_REMOVED,mArrUniqueIdsWatchlistRemoved);
        // Any exception while writing is caught here, so a caller gets no signal that the file was
        // not written.
        try {
            Utils.saveHashMapToFile(fileData, mFileSync);
        } catch (Exception e) { }
    }

    /**
     * Does nothing if already loaded or if the file is absent; an absent file counts as loaded.
     * mSyncFileLoaded stays false when the file cannot be read, so a later call tries again. File contents are merged
     * into the in-memory collections rather than replacing them.
     */
    public void loadFromFile() {
        if (mSyncFileLoaded) {
            return;
        }
        if (!mFileSync.exists()) {
            mSyncFileLoaded = true;
            return;
        }
        HashMap<String, Object> fileData = null;
        try {
            // A read error leaves fileData null, so nothing below runs.
            fileData = Utils.loadHashMapFromFile(mFileSync);
        } catch (Exception e) { }
        if (fileData != null) {
            if (fileData.containsKey(KEY_FILE_VERSION)) {
                try {
                    String tmpFileVersion = String.valueOf(fileData.get(KEY_FILE_VERSION));
                    tmpFileVersion.equals(SYNC_FILE_VERSION);
                } catch (Exception e) { }
            }
            if (fileData.containsKey(KEY_SYNC_STATS)) {
                try {
                    // An unchecked cast; data of another shape throws inside this try and skips
                    // only the stats section, while the removed-id section is still tried.
                    HashMap<String, HashMap<String, Number>> tmpMapSyncStats = (HashMap<String, HashMap<String, Number>>) fileData.get(KEY_SYNC_STATS);
                    for (String tmpKey : tmpMapSyncStats.keySet()) {
                        // Values already in memory win: a file entry is taken only for an email
                        // hash that memory lacks, so a stat recorded before the first load is kept
                        // over the file's entry.
                        if (!mMapSyncStats.containsKey(tmpKey)) {
                            mMapSyncStats.put(tmpKey, tmpMapSyncStats.get(tmpKey));
                        }
                    }
                } catch (Exception e) { }
            }
            if (fileData.containsKey(KEY_SYNC_ITEMS_REMOVED)) {
                // Appended with no duplicate check, so an id queued in memory before the load that
                // is also in the file ends up listed twice.
                try { mArrUniqueIdsWatchlistRemoved.addAll((ArrayList<String>) fileData.get(KEY_SYNC_ITEMS_REMOVED)); } catch (Exception e) { }
            }
            // Marked loaded even when a section failed to parse, so a later call will not retry
            // it.
            mSyncFileLoaded = true;
        }
    }

    /**
     * The first sync is scheduled three seconds out, and only if sync is logged in and active,
     * which _reStartSyncTimer checks.
     */
    public void startAutomaticSync() {
        _reStartSyncTimer(3);
    }

    /**
     * The timer is always disarmed; the running request is cancelled only when asked and only
     * while a watchlist sync is running, so account requests are never cancelled here.
     */
    public void stopAutomaticSync(boolean stopCurrentSync) {
        _stopSyncTimer();
        if ((mIsSyncing) && (stopCurrentSync)) {
            _requestStop();
        }
    }

    /**
     * Any armed timer is replaced first, so repeated calls push the next sync back instead of
     * stacking syncs.
     */
    private void _reStartSyncTimer(int secondsToWaitUntilNextSync) {
        _stopSyncTimer();
        // When sync is not logged in and active, no timer is armed until a later restart finds the
        // setting on.
        if (SettingsManager.getInstance().getSyncLoggedInAndActive()) {
            // Zero means soon and becomes 20 seconds: _reStartSyncTimer(0) waits 20 s, while 3 and
            // 1200 are passed through as given.
            int secondsToWaitUntilNextSyncFinal = (secondsToWaitUntilNextSync == 0 ? 20 : secondsToWaitUntilNextSync);
            // The reminder is given mSyncGenericMessageReceiver, whose onReceiveResult turns
            // MSG_SYNC_TIMER_TICK into _tickSyncTimer.
            mSyncReminder = new SyncReminder(secondsToWaitUntilNextSyncFinal,mSyncGenericMessageReceiver);
        }
    }

    private void _stopSyncTimer() {
        if (mSyncReminder != null) {
            mSyncReminder.stop();
            mSyncReminder = null;
        }
    }

    /**
     * Checks the setting again because it may have changed since the timer was armed; stored
     * credentials are used and the sync runs silently.
     */
    private void _tickSyncTimer() {
        if (SettingsManager.getInstance().getSyncLoggedInAndActive()) {
            String resReq = startOnlineSync(KeychainManager.getInstance().getPricepiratesEmail(),KeychainManager.getInstance().getPricepiratesPassword(),true);
            // A null token means startOnlineSync launched nothing, for example because a sync was
            // already running or the request could not be prepared.
            if (resReq == null) {
                Logger.d("sync not started");
            }
        }
    }

    @Override
    public void onReceiveResult(SyncGenericMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
        SyncResult resultReceived = null;
        // Only these two result codes are handled; any other code is ignored.
        if (resultCode == R.id.MSG_SYNC_TIMER_TICK) {
            // update watchlist
            _tickSyncTimer();
        } else if (resultCode == R.id.MSG_SYNC_THREAD_FINISHED) {
            // A finished task whose bundle lacks "syncResult" hands null on, and _requestFinished
            // then does nothing, so no finish is reported.
            if (resultData.containsKey("syncResult")) {
                resultReceived = (SyncResult)resultData.getSerializable("syncResult");
            }
            _requestFinished(resultReceived);
        }
    }

    /**
     * True only during watchlist syncs, since account requests do not set the flag.
     */
    public boolean isSyncing() {
        return this.mIsSyncing;
    }

    /**
     * Each account method follows the same steps: build a SyncCall, ask it to prepare the request,
     * and on success launch it and return its token. Null means nothing was sent. Account requests
     * bypass the mIsSyncing guard and do not send a started message.
     */
    public String startOnlineCreateAccount(String email, String password) {
        String resultRequestToken = null;

        SyncCall syncCall = this._getSyncCall(email, password, false);
        if (syncCall == null) {
            Logger.d("could not create syncCall");
        } else {
            boolean resAccountCreate = syncCall.getAccountCreateSyncResultAndToken();
            if (resAccountCreate) {
                SyncResult syncResult = syncCall.getSyncResult();
                // The token identifies the request now launched; its completion arrives later
                // through onReceiveResult.
                resultRequestToken = syncResult.requestToken;
                this._request(syncResult);
            } else {
                Logger.d("could not get url and data");
            }
        }
        return resultRequestToken;
    }

    public String startOnlineDeleteAccount(String email) {
        String resultRequestToken = null;

        // No password is sent for deletion; the SyncCall carries null.
        SyncCall syncCall = this._getSyncCall(email, null, false);
        if (syncCall == null) {
            Logger.d("could not create syncCall");
        } else {
            boolean resAccountDelete = syncCall.getAccountDeleteSyncResultAndToken();
            if (resAccountDelete) {
                SyncResult syncResult = syncCall.getSyncResult();
                resultRequestToken = syncResult.requestToken;
                this._request(syncResult);
            } else {
                Logger.d("could not get url and data");
            }
        }
        return resultRequestToken;
    }

    public String startOnlineChangePassword(String email, String passwordCurrent, String passwordNew) {
        String resultRequestToken = null;

        // The call authenticates with the current password; the new one goes only to the request
        // builder.
        SyncCall syncCall = this._getSyncCall(email, passwordCurrent, false);
        if (syncCall == null) {
            Logger.d("could not create syncCall");
        } else {
            boolean resChangePassword = syncCall.getAccountChangePasswordSyncResultAndToken(passwordNew);
            if (resChangePassword) {
                SyncResult syncResult = syncCall.getSyncResult();
                resultRequestToken = syncResult.requestToken;
                this._request(syncResult);
            } else {
                Logger.d("could not get url and data");
            }
        }
        return resultRequestToken;
    }

    public String startOnlineResetPassword(String email) {
        String resultRequestToken = null;

        // As with deletion, only the email is needed, so the password is null.
        SyncCall syncCall = this._getSyncCall(email, null, false);
        if (syncCall == null) {
            Logger.d("could not create syncCall");
        } else {
            boolean resResetPassword = syncCall.getAccountResetPasswordSyncResultAndToken();
            if (resResetPassword) {
                SyncResult syncResult = syncCall.getSyncResult();
                resultRequestToken = syncResult.requestToken;
                this._request(syncResult);
            } else {
                Logger.d("could not get url and data");
            }
        }
        return resultRequestToken;
    }

    public String startOnlineLogin(String email, String password, boolean isSilent) {
        String resultRequestToken = null;

        // The only account request whose silent flag is chosen by the caller; the others always
        // pass false.
        SyncCall syncCall = this._getSyncCall(email, password, isSilent);
        if (syncCall == null) {
            Logger.d("could not create syncCall");
        } else {
            boolean resAccountLogin = syncCall.getAccountLoginSyncResultAndToken();
            if (resAccountLogin) {
                SyncResult syncResult = syncCall.getSyncResult();
                resultRequestToken = syncResult.requestToken;
                this._request(syncResult);
            } else {
                Logger.d("could not get url and data");
            }
        }
        return resultRequestToken;
    }

    /**
     * Starts the watchlist chain and returns the token of its first request, or null when a sync
     * is already running or the request could not be prepared. Queued removals take priority: if
     * any exist, a remove request goes out and the check follows from _requestFinished; otherwise
     * the check is sent directly.
     */
    public String startOnlineSync(String email, String password, boolean isSilent) {
        String resultRequestToken = null;
        if (mIsSyncing) {
            Logger.d("sync already started");
            return resultRequestToken;
        }

        SyncCall syncCall = this._getSyncCall(email, password, isSilent);
        if (syncCall == null) {
            Logger.d("could not create syncCall");
        } else {
            if (mArrUniqueIdsWatchlistRemoved.size() > 0) {
                ArrayList<SyncWatchlistItem> arrSyncWatchlistItemsToRemove = new ArrayList<SyncWatchlistItem>();
                // Only the unique ids are sent for removals, each wrapped in an otherwise empty
                // SyncWatchlistItem.
                for (String tmpUniqueId : mArrUniqueIdsWatchlistRemoved) {
                    SyncWatchlistItem tmpItem = new SyncWatchlistItem();
                    tmpItem.uniqueId = tmpUniqueId;
                    arrSyncWatchlistItemsToRemove.add(tmpItem);
                }
                boolean resWatchlistRemove = syncCall.getWatchlistRemoveSyncResultAndToken(arrSyncWatchlistItemsToRemove.toArray(new SyncWatchlistItem[0]));
                if (resWatchlistRemove) {
                    SyncResult syncResult = syncCall.getSyncResult();
                    resultRequestToken = syncResult.requestToken;
                    // initialize sync type specific data
                    syncResult.maxRequests = 10;
                    syncResult.maxRetries = 3;
                    syncResult.countRetries = 0;
                    syncResult.secondsToWaitBeforeCurrentRetry = 5;
                    syncResult.isRetry = false;
                    // send request and inform message receiver about its state
                    this._request(syncResult);
                    // Runs only after a request has gone out: it sets mIsSyncing and drops the
                    // timer until the sync finishes.
                    this._informMessageReceiverSyncStarted(syncResult);
                } else {
                    Logger.d("could not get url and data");
                }
            } else {
                // Every item now in the local watchlist is copied in full and sent for checking.
                ArrayList<SyncWatchlistItem> arrSyncWatchlistItemsToCheck = new ArrayList<SyncWatchlistItem>();
                for (WatchlistItem tmpWatchlistItem : WatchlistManager.getInstance().getLstAllWatchlistItems()) {
                    SyncWatchlistItem tmpItem = new SyncWatchlistItem();
                    tmpItem.copyFromWatchlistItem(tmpWatchlistItem);
                    arrSyncWatchlistItemsToCheck.add(tmpItem);
                }
                boolean resWatchlistCheck = syncCall.getWatchlistCheckSyncResultAndToken(arrSyncWatchlistItemsToCheck.toArray(new SyncWatchlistItem[0]));
                if (resWatchlistCheck) {
                    SyncResult syncResult = syncCall.getSyncResult();
                    resultRequestToken = syncResult.requestToken;
                    // initialize sync type specific data
                    syncResult.maxRequests = 10;
                    syncResult.maxRetries = 3;
                    syncResult.countRetries = 0;
                    syncResult.secondsToWaitBeforeCurrentRetry = 5;
                    syncResult.isRetry = false;
                    // send request and inform message receiver about its state
                    this._request(syncResult);
                    this._informMessageReceiverSyncStarted(syncResult);
                } else {
                    Logger.d("could not get url and data");
                }
            }
        }
        return resultRequestToken;
    }

    /**
     * Returns a new SyncCall on each call. The country is read from settings at that moment, so a
     * follow-up request uses the country selected when it is built, not the one selected when the
     * chain started.
     */
    private SyncCall _getSyncCall(String email, String password, boolean isSilent) {
        String countryCode = SearchManager.getInstance().getCountryCode(SettingsManager.getInstance().getSelectedCountryId());

        SyncCall syncCall = new SyncCall();
        syncCall.email = email;
        syncCall.password = password;
        syncCall.countryCode = countryCode;
        syncCall.languageCode = this.mLanguageCode;
        // No push token is sent with any request.
        syncCall.devicePushToken = null;
        syncCall.userAgent = this.mUserAgent;
        syncCall.isSilent = isSilent;

        return syncCall;
    }

    private void _request(SyncResult syncResult) {
        Bundle bndlParams = new Bundle();
        // The result travels twice: into the task's constructor and as the "syncResult" entry of
        // the bundle argument.
        bndlParams.putSerializable("syncResult",syncResult);
        SyncTask thread = new SyncTask(syncResult, mSyncGenericMessageReceiver);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting on
        // the serial executor, so an account request can run while a sync request is in flight.
        mThread = thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bndlParams);
    }

    private void _requestStop() {
        // Cancels only the latest task, interrupting it if it is running; a task whose cancel was
        // already requested is left alone.
        if ((mThread != null) && (!mThread.isCancelled())) {
            mThread.cancel(true);
        }
    }

    /**
     * Decides whether a completed request ends the sync or starts the next step.
     * isHandledErrorRelevant becomes the updateSyncStats flag, so stats are written only when a
     * check with nothing left to send, or an update, finishes with a success code.
     */
    private void _requestFinished(SyncResult syncResult) {
        boolean isHandledErrorRelevant = false; // default value does not really matter
        boolean syncIsFinished = false;

        if (syncResult != null) {
            // Account results always end at once and never touch the stats.
            if (syncResult.requestType == SyncResult.SyncResultRequestType.SyncResultRequestTypeAccount) {
                syncIsFinished = true;
                isHandledErrorRelevant = false;
            } else if ((syncResult.requestType == SyncResult.SyncResultRequestType.SyncResultRequestTypeSyncWatchlistRemove) ||
                        (syncResult.requestType == SyncResult.SyncResultRequestType.SyncResultRequestTypeSyncWatchlistCheck) ||
                        (syncResult.requestType == SyncResult.SyncResultRequestType.SyncResultRequestTypeSyncWatchlistUpdate)) {
                // Try-again-later is tested before the type-specific branches, so a remove, check
                // or update that receives it is re-sent rather than advanced.
                if (syncResult.resultCode == SyncResult.SyncResultCode.SyncResultCodeApiTryAgainLater) {
                    // re-send sync call later
                    try {
                        // False means the resend could not be prepared; the sync then ends with
                        // the original result code.
                        boolean resReSend = _reSendSyncForSyncResult(syncResult);
                        if (resReSend) {
                            syncIsFinished = false;
                        } else {
                            syncIsFinished = true;
                            isHandledErrorRelevant = false;
                        }
                    } catch (SyncCancelledMaxRetriesReachedException e) {
                        // The code is replaced so receivers learn the sync ended because a limit
                        // was reached.
                        syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeCanceledMaxRetriesReached;
                        syncIsFinished = true;
                        isHandledErrorRelevant = false;
                    }
                } else if (syncResult.requestType == SyncResult.SyncResultRequestType.SyncResultRequestTypeSyncWatchlistRemove) {
                    // A remove that receives any code other than success or try-again still moves
                    // on to the check; only success clears the queued ids.
                    syncIsFinished = false;
                    if (syncResult.resultCode == SyncResult.SyncResultCode.SyncResultCodeSuccess) {
                        _removeItemsAfterSyncRemoveForSyncResult(syncResult);
                    }
                    // initiate sync check
                    boolean resSendCheck = _sendSyncCheckForSyncResult(syncResult);
                    if (!resSendCheck) {
                        // The check could not be prepared, so the chain stops here with an
                        // unknown-error code.
                        syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeCanceledErrorUnknown;
                        syncIsFinished = true;
                        isHandledErrorRelevant = false;
                    }
                } else if (syncResult.requestType == SyncResult.SyncResultRequestType.SyncResultRequestTypeSyncWatchlistCheck) {
                    // The server's instructions are applied locally first, removals before
                    // updates; the items the server wants details about are then sent in an update
                    // request.
                    if (syncResult.getArrItemsToRemoveInApp().size() > 0) {
                        _removeWatchlistItemsFromApp(syncResult.getArrItemsToRemoveInApp());
                    }
                    if (syncResult.getArrItemsToUpdateInApp().size() > 0) {
                        _updateWatchlistItemsInApp(syncResult.getArrItemsToUpdateInApp());
                    }
                    if (syncResult.getArrItemsToGetMoreDetailsFromApp().size() > 0) {
                        syncIsFinished = false;
                        boolean resSendUpdate = _sendSyncUpdateItemsForSyncResult(syncResult);
                        if (!resSendUpdate) {
                            syncIsFinished = true;
                            isHandledErrorRelevant = true;
                            syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeCanceledErrorUnknown;
                        }
                    } else {
                        // Nothing left to send: the check ends the sync and counts for the stats.
                        syncIsFinished = true;
                        isHandledErrorRelevant = true;
                    }
                } else if (syncResult.requestType == SyncResult.SyncResultRequestType.SyncResultRequestTypeSyncWatchlistUpdate) {
                    // The update is always the last step of a chain.
                    syncIsFinished = true;
                    isHandledErrorRelevant = true;
                }
            }
        }
        // Intermediate steps leave this false, so receivers hear nothing until the last step and
        // mIsSyncing stays set for the whole chain.
        if (syncIsFinished) {
            _syncFinishedWithSyncResult(syncResult,isHandledErrorRelevant);
        }
    }

    private void _removeItemsAfterSyncRemoveForSyncResult(SyncResult syncResult) {
        // Drops only the ids the result reports in getArrUniqueIdsToRemove; ids queued while the
        // request was in flight stay for the next sync.
        for(String tmpUniqueId : syncResult.getArrUniqueIdsToRemove()) {
            mArrUniqueIdsWatchlistRemoved.remove(tmpUniqueId);
        }
    }

    /**
     * Builds the check from the local watchlist as it is now, with the credentials and silent flag
     * stored on the finished result; returns false when no request could be prepared.
     */
    private boolean _sendSyncCheckForSyncResult(SyncResult syncResult) {
        boolean isSuccess = false;
        if (syncResult != null) {
            ArrayList<SyncWatchlistItem> arrSyncWatchlistItemsToCheck = new ArrayList<SyncWatchlistItem>();
            for (WatchlistItem tmpWatchlistItem : WatchlistManager.getInstance().getLstAllWatchlistItems()) {
                SyncWatchlistItem tmpItem = new SyncWatchlistItem();
                tmpItem.copyFromWatchlistItem(tmpWatchlistItem);
                arrSyncWatchlistItemsToCheck.add(tmpItem);
            }
            SyncCall syncCall = _getSyncCall(syncResult.requestEmail,syncResult.requestPassword,syncResult.requestIsSilent);
            if (syncCall == null) {
                Logger.d("could not create syncCall");
            } else {
                boolean resWatchlistCheck = syncCall.getWatchlistCheckSyncResultAndToken(arrSyncWatchlistItemsToCheck.toArray(new SyncWatchlistItem[0]));
                if (resWatchlistCheck) {
                    SyncResult syncResultCheck = syncCall.getSyncResult();
                    // initialize fresh sync type specific data
                    syncResultCheck.previousSyncResult = syncResult;
                    // Counters carry over, so retries used by the remove step count against the
                    // check.
                    syncResultCheck.maxRequests = syncResult.maxRequests;
                    syncResultCheck.maxRetries = syncResult.maxRetries;
                    syncResultCheck.countRetries = syncResult.countRetries;
                    syncResultCheck.secondsToWaitBeforeCurrentRetry = syncResult.secondsToWaitBeforeCurrentRetry;
                    syncResultCheck.isRetry = false;
                    // send request
                    this._request(syncResultCheck);
                    isSuccess = true;
                } else {
                    Logger.d("could not get url and data");
                }
            }
        }
        return isSuccess;
    }

    /**
     * Sends the full local data only for items the server listed. An id the server listed that is
     * no longer in the local watchlist is simply not sent.
     */
    private boolean _sendSyncUpdateItemsForSyncResult(SyncResult syncResult) {
        boolean isSuccess = false;
        if (syncResult != null) {
            ArrayList<SyncWatchlistItem> arrSyncWatchlistItemsToUpdate = new ArrayList<SyncWatchlistItem>();
            for (WatchlistItem tmpWatchlistItem : WatchlistManager.getInstance().getLstAllWatchlistItems()) {
                boolean tmpContainsUniqueId = false;
                for (SyncWatchlistItem tmpSyncWatchlistItem : syncResult.getArrItemsToGetMoreDetailsFromApp()) {
                    // Ids are compared ignoring letter case, so a listed "ABC" matches a local
                    // "abc".
                    if (tmpSyncWatchlistItem.uniqueId.toLowerCase().equals(tmpWatchlistItem.uniqueId.toLowerCase())) {
                        tmpContainsUniqueId = true;
                        break;
                    }
                }
                if (tmpContainsUniqueId) {
                    SyncWatchlistItem tmpItem = new SyncWatchlistItem();
                    tmpItem.copyFromWatchlistItem(tmpWatchlistItem);
                    arrSyncWatchlistItemsToUpdate.add(tmpItem);
                }
            }
            SyncCall syncCall = _getSyncCall(syncResult.requestEmail,syncResult.requestPassword,syncResult.requestIsSilent);
            if (syncCall == null) {
                Logger.d("could not create syncCall");
            } else {
                // The lock key returned with the check goes with the update request.
                boolean resWatchlistUpdate = syncCall.getWatchlistUpdateSyncResultAndToken(arrSyncWatchlistItemsToUpdate.toArray(new SyncWatchlistItem[0]),syncResult.responseKeySyncLock);
                if (resWatchlistUpdate) {
                    SyncResult syncResultUpdate = syncCall.getSyncResult();
                    // initialize fresh sync type specific data
                    syncResultUpdate.previousSyncResult = syncResult;
                    // The requested items are kept on the new result so a retried update can
                    // rebuild the same selection.
                    syncResultUpdate.addToArrItemsToGetMoreDetailsFromAppResend(syncResult.getArrItemsToGetMoreDetailsFromApp());
                    syncResultUpdate.responseKeySyncLock = syncResult.responseKeySyncLock;
                    syncResultUpdate.maxRequests = syncResult.maxRequests;
                    syncResultUpdate.maxRetries = syncResult.maxRetries;
                    syncResultUpdate.countRetries = syncResult.countRetries;
                    syncResultUpdate.secondsToWaitBeforeCurrentRetry = syncResult.secondsToWaitBeforeCurrentRetry;
                    syncResultUpdate.isRetry = false;
                    // send request
                    this._request(syncResultUpdate);
                    isSuccess = true;
                } else {
                    Logger.d("could not get url and data");
                }
            }
        }
        return isSuccess;
    }

    /**
     * Rebuilds the same kind of request as the one that received try-again-later and launches it.
     * Returns false when it cannot be prepared or the type is not a watchlist type, and throws
     * when the shared limits are used up.
     */
    private boolean _reSendSyncForSyncResult(SyncResult syncResult) throws SyncCancelledMaxRetriesReachedException {
        boolean isSuccess = false;
        if (syncResult != null) {
            SyncCall syncCallResend = _getSyncCall(syncResult.requestEmail,syncResult.requestPassword,syncResult.requestIsSilent);
            if (syncCallResend == null) {
                Logger.d("could not create syncCall");
            } else if (syncResult.requestType == SyncResult.SyncResultRequestType.SyncResultRequestTypeSyncWatchlistRemove) {
                ArrayList<SyncWatchlistItem> arrSyncWatchlistItemsToRemove = new ArrayList<SyncWatchlistItem>();
                // A removal is rebuilt from the ids carried by the failed result, not from the
                // current queue.
                for(String tmpUniqueId : syncResult.getArrUniqueIdsToRemove()) {
                    SyncWatchlistItem tmpItem = new SyncWatchlistItem();
                    tmpItem.uniqueId = tmpUniqueId;
                    arrSyncWatchlistItemsToRemove.add(tmpItem);
                }
                boolean resWatchlistRemove = syncCallResend.getWatchlistRemoveSyncResultAndToken(arrSyncWatchlistItemsToRemove.toArray(new SyncWatchlistItem[0]));
                if (resWatchlistRemove) {
                    SyncResult syncResultResendRemove = syncCallResend.getSyncResult();
                    // initialize fresh sync type specific data
                    syncResultResendRemove.previousSyncResult = syncResult;
                    syncResultResendRemove.maxRequests = syncResult.maxRequests;
                    syncResultResendRemove.maxRetries = syncResult.maxRetries;
                    syncResultResendRemove.countRetries = syncResult.countRetries;
                    syncResultResendRemove.secondsToWaitBeforeCurrentRetry = syncResult.secondsToWaitBeforeCurrentRetry;
                    // try all data checks
                    if ((syncResultResendRemove.countRetries >= syncResultResendRemove.maxRetries)) {
                        throw new SyncCancelledMaxRetriesReachedException();
                    } else {
                        syncResultResendRemove.countRetries += 1;
                        syncResultResendRemove.isRetry = true;
                        // Checked after the increment; when getCountRequests reports more than
                        // maxRequests, for example 11 against 10, the sync also ends.
                        if (syncResultResendRemove.getCountRequests() > syncResultResendRemove.maxRequests) { // check maxRequests
                            throw new SyncCancelledMaxRetriesReachedException();
                        } else {
                            this._request(syncResultResendRemove);
                            isSuccess = true;
                        }
                    }
                } else {
                    Logger.d("could not get url and data");
                }
            } else if (syncResult.requestType == SyncResult.SyncResultRequestType.SyncResultRequestTypeSyncWatchlistCheck) {
                ArrayList<SyncWatchlistItem> arrSyncWatchlistItemsToCheck = new ArrayList<SyncWatchlistItem>();
                // A check resend takes the watchlist as it is now, which may differ from what the
                // failed check sent.
                for (WatchlistItem tmpWatchlistItem : WatchlistManager.getInstance().getLstAllWatchlistItems()) {
                    SyncWatchlistItem tmpItem = new SyncWatchlistItem();
                    tmpItem.copyFromWatchlistItem(tmpWatchlistItem);
                    arrSyncWatchlistItemsToCheck.add(tmpItem);
                }
                boolean resWatchlistCheck = syncCallResend.getWatchlistCheckSyncResultAndToken(arrSyncWatchlistItemsToCheck.toArray(new SyncWatchlistItem[0]));
                if (resWatchlistCheck) {
                    SyncResult syncResultResendCheck = syncCallResend.getSyncResult();
                    // initialize fresh sync type specific data
                    syncResultResendCheck.previousSyncResult = syncResult;
                    syncResultResendCheck.maxRequests = syncResult.maxRequests;
                    syncResultResendCheck.maxRetries = syncResult.maxRetries;
                    syncResultResendCheck.countRetries = syncResult.countRetries;
                    syncResultResendCheck.secondsToWaitBeforeCurrentRetry = syncResult.secondsToWaitBeforeCurrentRetry;
                    // try all data checks
                    if ((syncResultResendCheck.countRetries >= syncResultResendCheck.maxRetries)) {
                        throw new SyncCancelledMaxRetriesReachedException();
                    } else {
                        syncResultResendCheck.countRetries += 1;
                        syncResultResendCheck.isRetry = true;
                        if (syncResultResendCheck.getCountRequests() > syncResultResendCheck.maxRequests) { // check maxRequests
                            throw new SyncCancelledMaxRetriesReachedException();
                        } else {
                            this._request(syncResultResendCheck);
                            isSuccess = true;
                        }
                    }
                } else {
                    Logger.d("could not get url and data");
                }
            } else if (syncResult.requestType == SyncResult.SyncResultRequestType.SyncResultRequestTypeSyncWatchlistUpdate) {
                ArrayList<SyncWatchlistItem> arrSyncWatchlistItemsToUpdate = new ArrayList<SyncWatchlistItem>();
                for (WatchlistItem tmpWatchlistItem : WatchlistManager.getInstance().getLstAllWatchlistItems()) {
                    boolean tmpContainsUniqueId = false;
                    // Selects from the list carried forward with
                    // addToArrItemsToGetMoreDetailsFromAppResend, so every retry of an update asks
                    // for the same items as the first update.
                    for (SyncWatchlistItem tmpSyncWatchlistItem : syncResult.getArrItemsToGetMoreDetailsFromAppResend()) {
                        if (tmpSyncWatchlistItem.uniqueId.toLowerCase().equals(tmpWatchlistItem.uniqueId.toLowerCase())) {
                            tmpContainsUniqueId = true;
                            break;
                        }
                    }
                    if (tmpContainsUniqueId) {
                        SyncWatchlistItem tmpItem = new SyncWatchlistItem();
                        tmpItem.copyFromWatchlistItem(tmpWatchlistItem);
                        arrSyncWatchlistItemsToUpdate.add(tmpItem);
                    }
                }
                boolean resWatchlistUpdate = syncCallResend.getWatchlistUpdateSyncResultAndToken(arrSyncWatchlistItemsToUpdate.toArray(new SyncWatchlistItem[0]), syncResult.responseKeySyncLock);
                if (resWatchlistUpdate) {
                    SyncResult syncResultResendUpdate = syncCallResend.getSyncResult();
                    // initialize fresh sync type specific data
                    syncResultResendUpdate.previousSyncResult = syncResult;
                    syncResultResendUpdate.responseKeySyncLock = syncResult.responseKeySyncLock;
                    // Carried forward again so a later retry can select the same items.
                    syncResultResendUpdate.addToArrItemsToGetMoreDetailsFromAppResend(syncResult.getArrItemsToGetMoreDetailsFromAppResend());
                    syncResultResendUpdate.responseKeySyncLock = syncResult.responseKeySyncLock;
                    syncResultResendUpdate.maxRequests = syncResult.maxRequests;
                    syncResultResendUpdate.maxRetries = syncResult.maxRetries;
                    syncResultResendUpdate.countRetries = syncResult.countRetries;
                    syncResultResendUpdate.secondsToWaitBeforeCurrentRetry = syncResult.secondsToWaitBeforeCurrentRetry;
                    // try all data checks
                    if ((syncResultResendUpdate.countRetries >= syncResultResendUpdate.maxRetries)) {
                        throw new SyncCancelledMaxRetriesReachedException();
                    } else {
                        syncResultResendUpdate.countRetries += 1;
                        syncResultResendUpdate.isRetry = true;
                        if (syncResultResendUpdate.getCountRequests() > syncResultResendUpdate.maxRequests) { // check maxRequests
                            throw new SyncCancelledMaxRetriesReachedException();
                        } else {
                            this._request(syncResultResendUpdate);
                            isSuccess = true;
                        }
                    }
                } else {
                    Logger.d("could not get url and data");
                }
            }
        }
        return isSuccess;
    }

    private void _removeWatchlistItemsFromApp(ArrayList<SyncWatchlistItem> arrItems) {
        // Both begin calls are paired with end calls in the finally block, so the WatchlistManager
        // states are restored even if a removal throws.
        WatchlistManager.getInstance().beginDoNotNotifySyncManager();
        WatchlistManager.getInstance().beginWatchlistUpdate();
        try {
            for (SyncWatchlistItem tmpItem : arrItems) {
                WatchlistManager.getInstance().removeWatchlistItemWithUniqueId(tmpItem.uniqueId);
            }
        } finally {
            WatchlistManager.getInstance().endWatchlistUpdate();
            WatchlistManager.getInstance().endDoNotNotifySyncManager();
        }
    }

    private void _updateWatchlistItemsInApp(ArrayList<SyncWatchlistItem> arrItems) {
        WatchlistManager.getInstance().beginDoNotNotifySyncManager();
        WatchlistManager.getInstance().beginWatchlistUpdate();
        WatchlistItem watchlistItem;
        try {
            // Each server item replaces the local one by removing it by id and adding a fresh
            // copy. When the watchlist is full, the exception ends the loop: the current item has
            // already been removed, and neither it nor any later item is added.
            for (SyncWatchlistItem tmpItem : arrItems) {
                // 1. remove existing watchlist item
                WatchlistManager.getInstance().removeWatchlistItemWithUniqueId(tmpItem.uniqueId);
                // 2. convert SyncWatchlistItem to WatchlistItem
                watchlistItem = new WatchlistItem();
                // The object returned by copyToWatchlistItem is what gets added, not necessarily
                // the one passed in.
                watchlistItem = tmpItem.copyToWatchlistItem(watchlistItem);
                // 3. add (converted) watchlist item
                WatchlistManager.getInstance().addWatchlistItem(watchlistItem);
            }
        } catch (WatchlistManager.WatchlistManagerMaxItemsCountExceededException e) {
            // watchlist is full: stop adding the remaining items
        } finally {
            WatchlistManager.getInstance().endWatchlistUpdate();
            WatchlistManager.getInstance().endDoNotNotifySyncManager();
        }
    }

    /**
     * Stats record the result's end time and the local item count after all changes were applied,
     * stored under the requesting email; receivers then get the finished message before the result
     * message.
     */
    private void _syncFinishedWithSyncResult(SyncResult syncResult, boolean updateSyncStats) {
        if ((updateSyncStats) &&
                (syncResult != null) &&
                (syncResult.resultCode == SyncResult.SyncResultCode.SyncResultCodeSuccess)) {
            setStatsTimestampAndCountOfItemsForEmail(syncResult.timestampEnded,
                    WatchlistManager.getInstance().getLstAllWatchlistItems().size(),
                    syncResult.requestEmail);
        }
        // This order means mIsSyncing is already cleared and the timer re-armed before receivers
        // see the result message.
        this._informMessageReceiverSyncFinished(syncResult);
        this._informMessageReceiverSyncResultReceived(syncResult);
    }

    /**
     * Adding an id again withdraws its pending removal, and the next sync is set to 20 seconds
     * whether or not a removal was pending.
     */
    public void addedUniqueIdToWatchlist(String uniqueId) {
        _removeUniqueIdFromWatchlistUniqueIdsRemoved(uniqueId);
        _reStartSyncTimer(0); // schedule next sync soon
    }

    public void addedUniqueIdsToWatchlist(String[] uniqueIds) {
        _removeUniqueIdsFromWatchlistUniqueIdsRemoved(uniqueIds);
        _reStartSyncTimer(0);
    }

    /**
     * Queues the id for removal on the server; an id already queued is ignored.
     */
    public void removedUniqueIdFromWatchlist(String uniqueId) {
        this._addUniqueIdToWatchlistUniqueIdsRemoved(uniqueId);
    }

    /**
     * A batch causes at most one timer restart and one save.
     */
    public void removedUniqueIdsFromWatchlist(String[] uniqueIds) {
        this._addUniqueIdsToWatchlistUniqueIdsRemoved(uniqueIds);
    }

    /**
     * Replaces the whole stats entry for the email and saves at once; a null or empty email is
     * ignored.
     */
    public void setStatsTimestampAndCountOfItemsForEmail(int timestamp, int countOfItems, String email) {
        if ((email == null) || (email.isEmpty())) {
            return;
        }
        HashMap<String, Number> mapStats = new HashMap<String, Number>();
        mapStats.put(KEY_SYNC_STATS_TIMESTAMP, timestamp);
        mapStats.put(KEY_SYNC_STATS_COUNT_ITEMS, countOfItems);
        mMapSyncStats.put(this._getStatsKeyForEmail(email),mapStats);
        this.saveToFile();
    }

    /**
     * Returns 0 for a null or empty email or when nothing is recorded, so a missing entry cannot
     * be told apart from a stored zero.
     */
    public int getStatsTimestampForEmail(String email) {
        int statValue = 0;
        if ((email == null) || (email.isEmpty())) {
            return statValue;
        }
        String keyStats = this._getStatsKeyForEmail(email);
        if (mMapSyncStats.containsKey(keyStats)) {
            HashMap<String, Number> mapStats = mMapSyncStats.get(keyStats);
            if (mapStats.containsKey(KEY_SYNC_STATS_TIMESTAMP)) {
                statValue = mapStats.get(KEY_SYNC_STATS_TIMESTAMP).intValue();
            }
        }
        return statValue;
    }

    /**
     * The same lookup as getStatsTimestampForEmail, applied to the item count.
     */
    public int getStatsCountOfItemsForEmail(String email) {
        int statValue = 0;
        if ((email == null) || (email.isEmpty())) {
            return statValue;
        }
        String keyStats = this._getStatsKeyForEmail(email);
        if (mMapSyncStats.containsKey(keyStats)) {
            HashMap<String, Number> mapStats = mMapSyncStats.get(keyStats);
            if (mapStats.containsKey(KEY_SYNC_STATS_COUNT_ITEMS)) {
                statValue = mapStats.get(KEY_SYNC_STATS_COUNT_ITEMS).intValue();
            }
        }
        return statValue;
    }

    private String _getStatsKeyForEmail(String email) {
        // Two emails that differ only in letter case share one entry, and the digest is lowercased
        // so stored keys do not depend on the case Utils.md5 returns.
        return Utils.md5(email.toLowerCase()).toLowerCase();
    }

    public void addSyncManagerMessageReceiver(SyncManagerMessageReceiver messageReceiver) {
        // No duplicate check: a receiver added twice is notified twice.
        this.mArrSyncManagerMessageReceiver.add(messageReceiver);
    }

    public void removeSyncManagerMessageReceiver(SyncManagerMessageReceiver messageReceiver) {
        // Removes a single occurrence only.
        this.mArrSyncManagerMessageReceiver.remove(messageReceiver);
    }

    private void _informMessageReceiverSyncStarted(SyncResult syncResult) {
        // Set before notifying, so isSyncing() already returns true inside the receivers'
        // handlers.
        mIsSyncing = true;

        if (this.mArrSyncManagerMessageReceiver.size() > 0) {
            Bundle bndl = new Bundle();
            bndl.putSerializable("bundle-key-sync-result", syncResult);
            // Iterating over a copy lets a receiver add or remove itself while being notified
            // without breaking the loop; every receiver gets the same Bundle.
            ArrayList<SyncManagerMessageReceiver> lstCopy = new ArrayList<SyncManagerMessageReceiver>();
            lstCopy.addAll(this.mArrSyncManagerMessageReceiver);
            for (SyncManagerMessageReceiver receiver : lstCopy) {
                receiver.send(R.id.MSG_SYNC_STARTED, bndl);
            }
        }
        // The timer is dropped for the duration of the sync; finishing re-arms it.
        this._stopSyncTimer();
    }

    /**
     * mIsSyncing is cleared before receivers are told, so isSyncing() already returns false inside
     * their handlers. Account requests never set mIsSyncing, but their completion also comes
     * through here. Unless a sync is running, it then clears the flag and re-arms the 1200-second
     * timer.
     */
    private void _informMessageReceiverSyncFinished(SyncResult syncResult) {
        boolean isAccountDuringSync = mIsSyncing && (syncResult != null) &&
                (syncResult.requestType == SyncResult.SyncResultRequestType.SyncResultRequestTypeAccount);
        if (!isAccountDuringSync) {
            mIsSyncing = false;
        }

        if (this.mArrSyncManagerMessageReceiver.size() > 0) {
            Bundle bndl = new Bundle();
            bndl.putSerializable("bundle-key-sync-result", syncResult);
            ArrayList<SyncManagerMessageReceiver> lstCopy = new ArrayList<SyncManagerMessageReceiver>();
            lstCopy.addAll(this.mArrSyncManagerMessageReceiver);
            for (SyncManagerMessageReceiver receiver : lstCopy) {
                receiver.send(R.id.MSG_SYNC_FINISHED, bndl);
            }
        }

        if (!isAccountDuringSync) {
            this._reStartSyncTimer(1200); // start next sync in twenty minutes
        }
    }

    /**
     * Sent for every completed request, account requests included, carrying the same result as the
     * finished message.
     */
    private void _informMessageReceiverSyncResultReceived(SyncResult syncResult) {
        if (this.mArrSyncManagerMessageReceiver.size() > 0) {
            Bundle bndl = new Bundle();
            bndl.putSerializable("bundle-key-sync-result", syncResult);
            ArrayList<SyncManagerMessageReceiver> lstCopy = new ArrayList<SyncManagerMessageReceiver>();
            lstCopy.addAll(this.mArrSyncManagerMessageReceiver);
            for (SyncManagerMessageReceiver receiver : lstCopy) {
                receiver.send(R.id.MSG_SYNC_RESULT_RECEIVED, bndl);
            }
        }
    }

    private void _removeUniqueIdFromWatchlistUniqueIdsRemoved(String uniqueId) {
        // Saves and resets the timer only when the id was actually queued.
        if (mArrUniqueIdsWatchlistRemoved.contains(uniqueId)) {
            mArrUniqueIdsWatchlistRemoved.remove(uniqueId);
            _reStartSyncTimer(0); // schedule next sync soon
            this.saveToFile();
        }
    }

    private void _removeUniqueIdsFromWatchlistUniqueIdsRemoved(String[] uniqueIds) {
        // Changes are detected by comparing sizes: with 3 queued ids and 2 passed, of which 1 is
        // queued, the size falls to 2, so the timer is reset and the file saved once.
        int sizeBefore = mArrUniqueIdsWatchlistRemoved.size();
        for (String tmpUniqueId : uniqueIds) {
            mArrUniqueIdsWatchlistRemoved.remove(tmpUniqueId);
        }
        if (mArrUniqueIdsWatchlistRemoved.size() != sizeBefore) {
            _reStartSyncTimer(0);
            this.saveToFile();
        }
    }

    /**
     * Clears memory only: nothing is saved and the timer is untouched. If the file has not been
     * loaded yet, the next save merges the file's ids back in first.
     */
    public void removeAllUniqueIdsFromWatchlistUniqueIdsRemoved() {
        mArrUniqueIdsWatchlistRemoved.clear();
    }

    private void _addUniqueIdToWatchlistUniqueIdsRemoved(String uniqueId) {
        // Keeps the queue free of duplicates, and saves and resets the timer only when the id is
        // new.
        if (!mArrUniqueIdsWatchlistRemoved.contains(uniqueId)) {
            mArrUniqueIdsWatchlistRemoved.add(uniqueId);
            _reStartSyncTimer(0);
            this.saveToFile();
        }
    }

    /**
     * A batch causes at most one timer restart and one save, and only when at least one id was
     * new.
     */
    private void _addUniqueIdsToWatchlistUniqueIdsRemoved(String[] uniqueIds) {
        boolean arrChanged = false;
        for (String tmpUniqueId : uniqueIds) {
            if (!mArrUniqueIdsWatchlistRemoved.contains(tmpUniqueId)) {
                mArrUniqueIdsWatchlistRemoved.add(tmpUniqueId);
                arrChanged = true;
            }
        }
        if (arrChanged) {
            _reStartSyncTimer(0);
            this.saveToFile();
        }
    }

    /**
     * Thrown by _reSendSyncForSyncResult and caught only in _requestFinished, where it becomes
     * SyncResultCodeCanceledMaxRetriesReached.
     */
    private class SyncCancelledMaxRetriesReachedException extends Exception {

    }
}
