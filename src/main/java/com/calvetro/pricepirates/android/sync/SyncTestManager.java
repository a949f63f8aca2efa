/*
 * Runs a debug round-trip test of the online watchlist sync, plus a few standalone diagnostics
 * that log or save watchlist data. startTestSyncWithEmailAndPassword backs up the current
 * watchlist and sync setting, replaces the list with 20 randomly filled items, saves them sorted
 * to a file and starts a sync. Later steps are driven by SyncManager messages arriving in
 * onReceiveResult, which read mTestStep to decide what to run: step 2 empties the list and syncs
 * again, and step 3 saves the result, compares the two files and restores the backup.
 * initSyncTests must be called before any test, because file access needs mContext and the message
 * receiver is created there. All state lives in one lazily created shared instance.
 */
package com.calvetro.pricepirates.android.sync;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.calvetro.pricepirates.android.Logger;
import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SyncTestManager implements SyncManagerMessageReceiver.Receiver {

    private Context mContext = null;
    private boolean mTestIsRunning = false;
    /**
     * Incremented at the start of each step, so after step 1 it is 1 and after step 2 it is 2;
     * onReceiveResult uses this value to pick the next step.
     */
    private int mTestStep = 0;
    private String mTestName = null;
    private String mTestEmail = null;
    private String mTestPassword = null;
    private String mFileNameBefore = null;
    private String mFileNameAfter = null;
    /**
     * Token of the most recently started test sync; only sync results whose first request token
     * matches it move the test forward, so results from other syncs are ignored.
     */
    private String mTestSyncRequestToken = null;
    /**
     * Sync setting and watchlist contents captured in step 1 and put back in step 3.
     */
    private boolean mBakSyncEnabled = false;
    private ArrayList<WatchlistItem> mBakArrWatchlistItems = new ArrayList<WatchlistItem>();

    private static SyncTestManager instance = null;
    private SyncManagerMessageReceiver mSyncManagerMessageReceiver = null;

    /**
     * Created on first call; every later call returns the same object.
     */
    public static SyncTestManager getInstance() {
        if (instance == null) {
            instance = new SyncTestManager();
        }
        return instance;
    }

    public void initSyncTests(Context context) {
        mContext = context;
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, and sync messages are delivered on that thread.
        mSyncManagerMessageReceiver = new SyncManagerMessageReceiver(new Handler());
        mSyncManagerMessageReceiver.setReceiver(this);
        return;
    }

    /*
    * Constructing a WatchlistItem object and filling it with random values
    * */
    public void startTestWatchlistItemFill() {
        // Builds one WatchlistItem with random field values via reflection; any failure is only
        // logged.
        SyncTestObjectPopulator populator = new SyncTestObjectPopulator();
        try {
            WatchlistItem wi = populator.createAndFill(WatchlistItem.class);
            wi.toString();
        }
        catch (Exception e) {
            Logger.d("exception: " + e.getMessage());
        }
        return;
    }

    /*
    * Listing all attributes of the WatchlistItem and SyncWatchlistItem classes
    * */
    public void startTestClassAttributes() {
        // Serializes the attribute name lists of both classes to JSON; any exception from either
        // class is logged and swallowed.
        try {
            WatchlistItem watchlistItem = new WatchlistItem();
            ArrayList<String> arrAttributesWatchlistItem = watchlistItem.getArrayAttributes();
            String jsonWatchlistItem = Utils.getJSONString(arrAttributesWatchlistItem);
            SyncWatchlistItem syncItem = new SyncWatchlistItem();
            ArrayList<String> arrAttributesSyncItem = syncItem.getArrayAttributes();
            String jsonSyncItem = Utils.getJSONString(arrAttributesSyncItem);
            String xyz = jsonWatchlistItem + jsonSyncItem;
        } catch (Exception e) {
            Logger.d("exception: " + e.getMessage());
        }
        return;
    }

    /*
    * Writing all hashes to log and saving the watchlist into a json file
     */
    public void startTestWatchlistSyncHashes() {
        // Each item is converted to a SyncWatchlistItem so its sync hash can be logged next to its
        // marketplace name and unique id.
        for (WatchlistItem tmpWI : WatchlistManager.getInstance().getLstAllWatchlistItems()) {
            SyncWatchlistItem tmpSI = new SyncWatchlistItem();
            tmpSI.copyFromWatchlistItem(tmpWI);
            Logger.d("%s, %s, %s", tmpSI.marketplaceName, tmpSI.uniqueId, tmpSI.getHashForSync());
        }
        _saveCurrentWatchlistToFile("debug_watchlist.json");
        return;
    }

    /*
    * Testing sync of two identical watchlists
    * A failed test means the saved watchlist files differ before and after sync.
    * */
    public boolean startTestSyncWithEmailAndPassword(String email, String password) {
        boolean testStarted = false;
        // Returns false and changes nothing while a test is running; the flag is cleared only at
        // the end of step 3.
        if (!mTestIsRunning) {
            mTestIsRunning = true;
            mTestName = "test1";
            mTestStep = 0;
            mTestEmail = email;
            mTestPassword = password;
            mFileNameBefore = "debug_test1.json";
            mFileNameAfter = "debug_test2.json";
            testStarted = true;
            // Step 1 runs synchronously here; steps 2 and 3 are started later from
            // onReceiveResult.
            _test1step1();
        }
        return testStarted;
    }

    private void _test1step1() {
        mTestStep++;
        _logTest("+++ TEST started");
        // The setting is saved before being switched off, so step 3 can restore it; automatic sync
        // is stopped so that only the test's own syncs run during the test.
        mBakSyncEnabled = SettingsManager.getInstance().getSyncLoggedInAndActive();
        mBakArrWatchlistItems.clear();
        mBakArrWatchlistItems.addAll(WatchlistManager.getInstance().getLstAllWatchlistItems());
        SettingsManager.getInstance().setSyncLoggedInAndActive(false);
        SyncManager.getInstance().stopAutomaticSync(true);
        // Registers this object for sync messages; step 3 unregisters it, so results arriving
        // after the test no longer move it forward.
        SyncManager.getInstance().addSyncManagerMessageReceiver(mSyncManagerMessageReceiver);
        // Watchlist edits are bracketed by the begin/end pairs, which are closed in reverse order
        // inside finally so both are ended even if removal throws.
        WatchlistManager.getInstance().beginDoNotNotifySyncManager();
        WatchlistManager.getInstance().beginWatchlistUpdate();
        try {
            WatchlistManager.getInstance().removeAllWatchlistItems();
        } finally {
            WatchlistManager.getInstance().endWatchlistUpdate();
            WatchlistManager.getInstance().endDoNotNotifySyncManager();
        }
        // Clears the list of removed unique ids so that no entries from before the test remain
        // when the first sync runs.
        SyncManager.getInstance().removeAllUniqueIdsFromWatchlistUniqueIdsRemoved(); // clear list of removed items
        // Create some fake items.
        SyncTestObjectPopulator randomPopulator = new SyncTestObjectPopulator();
        WatchlistManager.getInstance().beginDoNotNotifySyncManager();
        WatchlistManager.getInstance().beginWatchlistUpdate();
        try {
            int i = 0;
            // Adds 20 random items; if the populator throws, the loop stops early with fewer
            // items, and finally still ends the update.
            while (i < 20) {
                WatchlistItem item = randomPopulator.createAndFill(WatchlistItem.class);
                WatchlistManager.getInstance().addWatchlistItem(item);
                i++;
            }
        } catch (Exception e) {
            Logger.d("exception: " + e.getMessage());
        } finally {
            WatchlistManager.getInstance().endWatchlistUpdate();
            WatchlistManager.getInstance().endDoNotNotifySyncManager();
        }
        // This file is the reference that step 3 compares against.
        _saveCurrentWatchlistToFile(mFileNameBefore); // to verify them later
        // First sync.
        String requestToken = SyncManager.getInstance().startOnlineSync(mTestEmail, mTestPassword, false);
        // If the sync cannot start, the test jumps straight to step 3, which still compares the
        // files and restores the backup.
        if (requestToken != null) {
            mTestSyncRequestToken = requestToken;
        } else {
            _logTest("error while starting sync");
            _test1step3();
        }
        return;
    }

    private void _test1step2() {
        mTestStep++;
        _logTest("step started");
        WatchlistManager.getInstance().beginDoNotNotifySyncManager();
        WatchlistManager.getInstance().beginWatchlistUpdate();
        try {
            // The local list is emptied before the second sync; the test passes only if this sync
            // brings back items whose sorted JSON equals the file saved in step 1.
            WatchlistManager.getInstance().removeAllWatchlistItems();
        } finally {
            WatchlistManager.getInstance().endWatchlistUpdate();
            WatchlistManager.getInstance().endDoNotNotifySyncManager();
        }
        // Second sync. No new fake items added.
        String requestToken = SyncManager.getInstance().startOnlineSync(mTestEmail, mTestPassword, false);
        if (requestToken != null) {
            mTestSyncRequestToken = requestToken;
        } else {
            _logTest("error while starting sync");
            _test1step3();
        }
        return;
    }

    private void _test1step3() {
        mTestStep++;
        _logTest("step started");
        // Both files are produced by the same sort and serialization, so equal watchlists give
        // identical text.
        _saveCurrentWatchlistToFile(mFileNameAfter); // Save again to verify.
        try {
            String strFileBefore = _readFileAsString(mFileNameBefore);
            String strFileAfter = _readFileAsString(mFileNameAfter);
            if (strFileBefore.equals(strFileAfter)) {
                _logTest("WATCHLIST FILES ARE EQUAL");
            } else {
                _logTest("WATCHLIST FILES ARE NOT!!! EQUAL");
            }
        } catch (Exception e) {
            // A read or compare failure, such as a missing before-file, is only logged; cleanup
            // below still runs.
            Logger.d("exception: " + e.getMessage());
        }
        // The receiver is removed before restoring, so no further sync result can advance the
        // steps.
        SyncManager.getInstance().removeSyncManagerMessageReceiver(mSyncManagerMessageReceiver);
        WatchlistManager.getInstance().beginDoNotNotifySyncManager();
        WatchlistManager.getInstance().beginWatchlistUpdate();
        try {
            WatchlistManager.getInstance().removeAllWatchlistItems();
            for (WatchlistItem tmpItem : mBakArrWatchlistItems) {
                WatchlistManager.getInstance().addWatchlistItem(tmpItem);
            }
        } catch (Exception e) {
            Logger.d("exception: " + e.getMessage());
        } finally {
            WatchlistManager.getInstance().endWatchlistUpdate();
            WatchlistManager.getInstance().endDoNotNotifySyncManager();
        }
        // Clearing the flag allows a new test to start.
        SettingsManager.getInstance().setSyncLoggedInAndActive(mBakSyncEnabled);
        mTestIsRunning = false;
        _logTest("TEST ended +++");
        return;
    }

    /*
    * Saving watchlist content into a file
    * */
    private void _saveCurrentWatchlistToFile(String fileName) {
        ArrayList<WatchlistItem> arrItems = new ArrayList<WatchlistItem>();
        for (WatchlistItem tmpItem : WatchlistManager.getInstance().getLstAllWatchlistItems()) {
            arrItems.add(tmpItem);
        }
        // Sorting makes the file independent of list order; Collections.sort is stable, so items
        // with equal titles keep their relative order.
        Collections.sort(arrItems, new ComparatorWatchlistItemTitleAsc()); // Sort items by title.
        String strJson = Utils.getJSONString(arrItems);
        try {
            _writeStringToFile(fileName, strJson);
        }
        catch (Exception e) {
            Logger.d("exception: " + e.getMessage());
        }
        return;
    }

    private void _writeStringToFile(String filePath, String fileContent) throws Exception {
        // openFileOutput with MODE_PRIVATE writes to the app's files directory and replaces any
        // existing file, which is the same directory _readFileAsString reads from.
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mContext.openFileOutput(filePath, Context.MODE_PRIVATE));
        outputStreamWriter.write(fileContent);
        outputStreamWriter.close();
        _logTest("content written to file " + filePath);
    }

    /*
    * reading a file and returning its content as a string
    * */
    private String _readFileAsString(String filePath) throws Exception {
        // The name is resolved against getFilesDir, matching where _writeStringToFile stored it.
        File file = new File(mContext.getFilesDir(), filePath);
        FileInputStream fin = new FileInputStream(file);
        String ret = _convertStreamToString(fin);
        fin.close();
        return ret;
    }

    private String _convertStreamToString(InputStream is) throws Exception {
        // Reads with the platform default charset, line by line, appending "\n" to each line, so
        // "abc" comes back as "abc\n" and "\r\n" endings become "\n"; both compared files pass
        // through the same conversion.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    private void _logTest(String msg) {
        // Produces lines such as "test1 step 2: step started".
        Logger.d("%s step %d: %s", mTestName, mTestStep, msg);
    }

    /*
    * receiving messages from SyncManager.
    * */
    @Override
    public void onReceiveResult(SyncManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
        // Only MSG_SYNC_RESULT_RECEIVED advances the test; started and finished messages are only
        // logged.
        if (resultCode == R.id.MSG_SYNC_STARTED) {
            _logTest("sync started");
        } else if (resultCode == R.id.MSG_SYNC_FINISHED) {
            _logTest("sync finished");
        } else if (resultCode == R.id.MSG_SYNC_RESULT_RECEIVED) {
            // Doing what the infos in mTestStep variable say.
            SyncResult syncResult = null;
            if (resultData.containsKey("bundle-key-sync-result")) {
                syncResult = (SyncResult) resultData.getSerializable("bundle-key-sync-result");
            }
            // A result without a sync result entry, or arriving when no test token is set, is
            // ignored.
            if ((syncResult != null) && (mTestSyncRequestToken != null)) {
                if (syncResult.getFirstRequestToken().equals(mTestSyncRequestToken)) { // Checking if the request-token of this sync is the test token.
                    _logTest(String.format("request: %s resultCode: %s, count: %d", syncResult.getFirstRequestToken(), syncResult.resultCode.toString(), syncResult.getCountRequests()));
                    // Start next test-step.
                    if (mTestStep == 1) {
                        _test1step2();
                    } else if (mTestStep == 2) {
                        _test1step3(); // 3. Write watchlist to file again.
                    } else {
                        _logTest("could not start next test-step");
                    }
                }
            }
        }
    }

    /*
    * Comparator to sort array with WatchlistItemObjects by their title (ascending)
     */
    private static class ComparatorWatchlistItemTitleAsc implements Comparator<WatchlistItem> {
        @Override
        public int compare(WatchlistItem o1, WatchlistItem o2) {
            // If either item is null, the pair compares as equal.
            return (o1 != null) && (o2 != null) ? compareTitleAsc(o1, o2) : 0;
        }
        private int compareTitleAsc(WatchlistItem o1, WatchlistItem o2) {
            // Case is ignored, so "apple" sorts before "Banana".
            return o1.title.compareToIgnoreCase(o2.title);
        }
    }

}
