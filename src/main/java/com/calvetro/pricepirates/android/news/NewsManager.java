/*
 * Keeps one shared list of news items and saves it, with the time of the last server request, to a
 * file in the app's files directory. Callers get the single instance, call initNews, then
 * loadFromFile, and later checkNewsOnline. checkNewsOnline asks the server only when no request
 * has been made yet or the last one fell on another day. The download runs in an AsyncTask whose
 * onPostExecute merges new items by id, saves them and sends every item with a zero visible
 * timestamp to each registered receiver. Marking an item as shown through
 * setTimestampNewsVisibleToUser stops it being reported again.
 */
package com.calvetro.pricepirates.android.news;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.calvetro.pricepirates.android.Logger;
import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class NewsManager {

    /**
     * A simple ResultReceiver used to pass messages from the manager to its listeners
     */
    public static class NewsManagerMessageReceiver extends ResultReceiver {

        /**
         * Bundle key for the list of unseen NewsItem objects, sent with result code
         * R.id.MSG_NEWS_MANAGER_NEWS_AVAILABLE.
         */
        public static final String KEY_LIST_NEWS = "list_news";

        private Receiver mReceiver;

        public NewsManagerMessageReceiver(Handler handler) {
            super(handler);
        }

        public void setReceiver(Receiver receiver) {
            mReceiver = receiver;
        }

        public interface Receiver {
            public void onReceiveResult(NewsManagerMessageReceiver nmmr, int resultCode, Bundle resultData);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Results that arrive before setReceiver is called are dropped. When a Handler was
            // given, ResultReceiver runs this on that Handler's thread.
            if (mReceiver != null) {
                mReceiver.onReceiveResult(this, resultCode, resultData);
            }
        }
    }

    // ========================================================================
    // Keys for bundle which is sent to download thread
    // ========================================================================
    private static final String KEY_DOWNLOAD_URL = "download_url";
    private static final String KEY_DOWNLOAD_USERAGENT = "download_useragent";

    // ========================================================================
    // Keys for the bundle which is sent back from the task
    // ========================================================================
    private static final String KEY_EXCEPTION = "exception";
    /**
     * The exception is stored on any failure, and the parsed list only when parsing found at least
     * one item. When neither is present, onPostExecute only updates the timestamp and notifies
     * receivers.
     */
    private static final String KEY_DOWNLOADED_NEWS = "downloaded_news";

    // ========================================================================
    // Keys for hashmap, we save/restore to/from the news file
    // ========================================================================
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_FILE_VERSION = "fileVersion";
    private static final String KEY_TIMESTAMP_LAST_NEWS_REQUEST = "timestampLastNewsRequest";
    private static final String KEY_NEWS = "news";

    // ========================================================================
    // version of the news file currently supported
    // ========================================================================
    private static final String NEWS_FILE_VERSION = "1";

    private static final String FILENAME_NEWS = "news.dat";

    // ========================================================================
    // Urls to news server
    // ========================================================================
    private static final String URL_NEWS_REQUEST = "https://secure.news-service.example/apps/android/2015_01_12/news/";

    private static NewsManager instance;

    private String mAppVersion = "";

    /**
     * 0 means no request has been made yet and forces one in checkNewsOnline. loadFromFile
     * converts values above Integer.MAX_VALUE from milliseconds to seconds.
     */
    private long mTimestampLastNewsRequest = 0;

    private ArrayList<NewsManagerMessageReceiver> mLstMessageReceiver;

    private ArrayList<NewsItem> mLstNews;

    private String mUserAgent;

    private File mFileNews;

    /**
     * Stays set while a DownloadNewsTask runs, so checkNewsOnline does not start a second one.
     * onPostExecute or onCancelled clears it.
     */
    private boolean mNewsRequestIsActive;

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * all callers share the lists and state below.
     */
    public static NewsManager getInstance() {
        if (instance != null) {
            return (instance);
        } else {
            instance = new NewsManager();
            return (instance);
        }
    }

    private NewsManager() {
        mLstMessageReceiver = new ArrayList<NewsManagerMessageReceiver>();
        mLstNews = new ArrayList<NewsItem>();
        mNewsRequestIsActive = false;
    }

    /**
     * Must run before loadFromFile, which calls mFileNews.exists(), and before any save. The file
     * path, app version and user agent used later all come from here.
     */
    public void initNews(Context context) {
        mAppVersion = Utils.getAppVersion(context);
        mUserAgent = SettingsManager.getInstance().getUserAgent();
        mFileNews = new File(context.getFilesDir(), FILENAME_NEWS);
    }

    /**
     * Each update of the request timestamp is written to disk at once, together with the whole
     * news list.
     */
    private void setTimestampLastNewsRequest(long tsLastRequest) {
        mTimestampLastNewsRequest = tsLastRequest;
        saveToFile();
    }

    /**
     * Updates only the first item with a matching id, and writes the file only when one was found;
     * an unknown id changes nothing. A non-zero value keeps the item out of
     * testForNewsNotYetShownToUser's results.
     */
    public void setTimestampNewsVisibleToUser(int idNewsItem, long tsVisibleForUser) {
        boolean saveFile = false;
        for (NewsItem tmpNews : mLstNews) {
            if (tmpNews.newsId == idNewsItem) {
                tmpNews.timestampVisibleForUser = tsVisibleForUser;
                saveFile = true;
                break;
            }
        }

        if (saveFile) {
            saveToFile();
        }
    }

    @SuppressWarnings("unchecked")
    private void saveToFile() {
        HashMap<String, Object> hm = new HashMap<String, Object>();

        hm.put(KEY_APP_VERSION, mAppVersion);
        hm.put(KEY_FILE_VERSION, NEWS_FILE_VERSION);
        // The timestamp is stored as a String and read back with Long.parseLong in loadFromFile.
        // The news list is put in by reference.
        hm.put(KEY_TIMESTAMP_LAST_NEWS_REQUEST, String.valueOf(mTimestampLastNewsRequest));
        hm.put(KEY_NEWS, mLstNews);

        // Write failures are swallowed, so memory can hold newer data than the file without any
        // signal.
        try {
            Utils.saveHashMapToFile(hm, mFileNews);
        } catch (Exception e) {
        }
    }

    public void addNewsManagerMessageReceiver(NewsManagerMessageReceiver messageReceiver) {
        mLstMessageReceiver.add(messageReceiver);
    }

    public void removeNewsManagerMessageReceiver(NewsManagerMessageReceiver messageReceiver) {
        mLstMessageReceiver.remove(messageReceiver);
    }

    @SuppressWarnings("unchecked")
    public void loadFromFile() {
        // A missing file, a load exception or a null map leaves the manager's state unchanged.
        if (mFileNews.exists()) {
            HashMap<String, Object> hm;
            try {
                hm = Utils.loadHashMapFromFile(mFileNews);
                if (hm == null) {
                    return;
                }
            } catch (Exception e) {
                // loading file failed
                return;
            }

            // The file version is read but not evaluated
            if (hm.containsKey(KEY_FILE_VERSION)) {
                String fileVersion = "";
                try {
                    fileVersion = String.valueOf(hm.get(KEY_FILE_VERSION));
                    if (fileVersion.equals(NEWS_FILE_VERSION)) {
                        // Nothing to do here
                    }
                } catch (Exception e) {
                    fileVersion = "";
                }
            }

            if (hm.containsKey(KEY_TIMESTAMP_LAST_NEWS_REQUEST)) {
                try {
                    // A missing or non-numeric value leaves the current timestamp as it is.
                    mTimestampLastNewsRequest = Long.parseLong(String.valueOf(hm.get(KEY_TIMESTAMP_LAST_NEWS_REQUEST)));
                } catch (Exception e) {
                }
            }

            if (hm.containsKey(KEY_NEWS)) {
                try {
                    // Stored items are added after those already in memory, with no check for
                    // duplicate ids. A value that is not an ArrayList is ignored.
                    mLstNews.addAll((ArrayList<NewsItem>) hm.get(KEY_NEWS));
                } catch (Exception e) {
                }
            }

            // Timestamps larger than Integer.MAX_VALUE are in millisecs, convert them to seconds
            if (mTimestampLastNewsRequest > 0) {
                // For example, 3000000000 exceeds 2147483647 and is converted, while 2000000000 is
                // kept as it is.
                if (mTimestampLastNewsRequest > Integer.MAX_VALUE) {
                    mTimestampLastNewsRequest = Utils.getSecondsForMilliSeconds(mTimestampLastNewsRequest);
                }
            }

            for (NewsItem tmpItem : mLstNews) {
                // The same rule applies to each item. A value of 0 stays 0, so unseen items remain
                // unseen.
                if (tmpItem.timestampVisibleForUser > 0) {
                    if (tmpItem.timestampVisibleForUser > Integer.MAX_VALUE) {
                        tmpItem.timestampVisibleForUser = Utils
                                .getSecondsForMilliSeconds(tmpItem.timestampVisibleForUser);
                    }
                }
            }
        }
    }

    public void checkNewsOnline () {
        // Maybe there is a running request to news server?
        if (mNewsRequestIsActive) {
            return;
        }

        // Means, we need to request news server
        boolean requestOnlineNews = false;

        // If this value is 0 we need to request news server in any case
        if (mTimestampLastNewsRequest == 0) {
            requestOnlineNews = true;
        } else {
            // Both timestamps become display strings, and the request is made when the strings
            // differ. A request late one evening and a check just after midnight give different
            // strings and so trigger a new request.
            String strDateToday = Utils.getDisplayStringFromTimestamp(Utils.getTimestampNow(), false, false);
            String strDateLastRequest = Utils.getDisplayStringFromTimestamp(mTimestampLastNewsRequest, false, false);

            if (!strDateToday.equals(strDateLastRequest)) {
                // Means, news server hasn't yet been requested today
                requestOnlineNews = true;
            }
        }

        if (requestOnlineNews) {
            // Set before the task starts, so calls made while it runs return early.
            mNewsRequestIsActive = true;
            // Pass the timestamp of the last request as query parameter
            String requestQuery = String.format("?lt=%d", mTimestampLastNewsRequest);

            Bundle bndlParams = new Bundle();
            bndlParams.putString(KEY_DOWNLOAD_URL, URL_NEWS_REQUEST + requestQuery);
            bndlParams.putString(KEY_DOWNLOAD_USERAGENT, mUserAgent);
            // AsyncTask must be executed on the main thread, and onPostExecute then runs there
            // too. That is where mLstNews and the receivers are changed.
            DownloadNewsTask thread = new DownloadNewsTask();
            thread.execute(bndlParams);
        }
    }

    /**
     * Collects every item whose visible timestamp is still 0 and reports them together. Nothing is
     * sent when all have been shown, and the same items are reported again after each check until
     * they are marked visible.
     */
    private void testForNewsNotYetShownToUser() {
        ArrayList<NewsItem> lstNewNews = new ArrayList<NewsItem>();

        for (NewsItem tmpNews : mLstNews) {
            if (tmpNews.timestampVisibleForUser == 0) {
                lstNewNews.add(tmpNews);
            }
        }

        if (lstNewNews.size() > 0) {
            informMessageReceiverNewsAvailable(lstNewNews);
        }
    }

    private void informMessageReceiverNewsAvailable(ArrayList<NewsItem> lstNews) {
        Bundle bndl = new Bundle();
        // All receivers share this one Bundle, and each gets it through its own
        // ResultReceiver.send.
        bndl.putSerializable(NewsManagerMessageReceiver.KEY_LIST_NEWS, lstNews);

        if (mLstMessageReceiver.size() > 0) {
            for (NewsManagerMessageReceiver receiver : mLstMessageReceiver) {
                receiver.send(R.id.MSG_NEWS_MANAGER_NEWS_AVAILABLE, bndl);
            }
        }
    }

    private class DownloadNewsTask extends AsyncTask<Bundle, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Bundle... params) {
            Bundle bndleRes = new Bundle();
            try {
                // A missing key is turned into an exception, so it reaches onPostExecute the same
                // way a network error does.
                if (!params[0].containsKey(KEY_DOWNLOAD_URL) || !params[0].containsKey(KEY_DOWNLOAD_USERAGENT)) {
                    throw new Exception("at least one parameter is missing");
                }

                String paramURL = params[0].getString(KEY_DOWNLOAD_URL);
                String paramUserAgent = params[0].getString(KEY_DOWNLOAD_USERAGENT);

                URL url = new URL(Utils.getServerURL(paramURL));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                BufferedReader r = null;
                try {

                // setFollowRedirects is static, so it changes the default for every
                // HttpURLConnection created afterwards in the process, not only conn.
                HttpURLConnection.setFollowRedirects(true);
                conn.setRequestProperty("User-Agent", paramUserAgent);
                conn.setRequestProperty("Accept-Encoding", "gzip, deflate");

                InputStream inStr;
                // handle the compression
                final String encoding = conn.getContentEncoding();
                // The stream is chosen from the Content-Encoding header. Any other or missing
                // encoding is read as plain bytes.
                if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                    inStr = new GZIPInputStream(conn.getInputStream());
                } else if (encoding != null && encoding.equalsIgnoreCase("deflate")) {
                    // HTTP deflate is zlib-wrapped data, so the header is expected.
                    inStr = new InflaterInputStream(conn.getInputStream(), new Inflater());
                } else {
                    inStr = conn.getInputStream();
                }

                r = new BufferedReader(new InputStreamReader(inStr, Charset.forName("UTF-8")));
                StringBuilder sbResult = new StringBuilder();
                String line;
                // readLine strips line breaks and the lines are joined without a separator, so the
                // parser gets the text without its line breaks.
                while ((line = r.readLine()) != null) {
                    sbResult.append(line);
                }

                NewsParser parser = new NewsParser();
                // parse returns true only when at least one item was read, so an empty or invalid
                // response stores nothing here.
                if (parser.parse(sbResult.toString())) {
                    bndleRes.putSerializable(KEY_DOWNLOADED_NEWS, parser.getLstNews());
                }
                } finally {
                    // Runs on success and on failure. An exception from close goes to the outer
                    // catch and is reported like any other error.
                    if (r != null) {
                        r.close();
                    }
                    conn.disconnect();
                }
            } catch (Exception e) {
                // Any failure is passed back in the bundle instead of being thrown on the worker
                // thread.
                bndleRes.putSerializable(KEY_EXCEPTION, e);
            }

            return bndleRes;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Bundle data) {
            if (data.containsKey(KEY_EXCEPTION)) {
                Exception ex = (Exception) data.getSerializable(KEY_EXCEPTION);
                // The error is only logged. Processing goes on below, so the timestamp is still
                // updated.
                Logger.d(ex.getMessage());
            }

            if (data.containsKey(KEY_DOWNLOADED_NEWS)) {
                boolean localNewsListChanged = false;

                ArrayList<NewsItem> lstDownloadedNews = new ArrayList<NewsItem>();
                lstDownloadedNews.addAll((ArrayList<NewsItem>) data.getSerializable(KEY_DOWNLOADED_NEWS));
                // Downloaded items are merged by id. A local item with the same id is kept, with
                // its visible timestamp, and only unknown ids are appended; for example, local ids
                // 1 and 2 plus downloaded ids 2 and 3 give 1, 2 and 3.
                for (NewsItem tmpDownloadedNews : lstDownloadedNews) {
                    boolean isInList = false;
                    for (NewsItem tmpLocalNews : mLstNews) {
                        if (tmpLocalNews.newsId == tmpDownloadedNews.newsId) {
                            isInList = true;
                            break;
                        }
                    }

                    if (!isInList) {
                        mLstNews.add(tmpDownloadedNews);
                        localNewsListChanged = true;
                    }
                }

                // This save and the one inside setTimestampLastNewsRequest can both run. The
                // second writes the same list with the new timestamp.
                if (localNewsListChanged) {
                    saveToFile();
                }
            }

            // The timestamp is updated even after a failure, so checkNewsOnline will not try again
            // until the date string changes.
            setTimestampLastNewsRequest(Utils.getTimestampNow());
            mNewsRequestIsActive = false;
            testForNewsNotYetShownToUser();
        }

        @Override
        protected void onCancelled() {
            setTimestampLastNewsRequest(Utils.getTimestampNow());
            mNewsRequestIsActive = false;
            testForNewsNotYetShownToUser();
        }
    }
}
