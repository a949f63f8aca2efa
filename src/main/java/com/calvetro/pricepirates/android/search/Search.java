/*
 * Runs a marketplace search or price update in the background and hands the results back on the UI
 * thread. A subclass supplies the request URLs and an optional charset, and the parser classes are
 * set on the instance. startSearchForMarketplace or startUpdateForMarketplace packs these into a
 * Bundle for a SearchTask on the thread-pool executor. The task downloads each URL, decompresses
 * and decodes the body, parses it and merges the results. onPostExecute then stamps marketplace
 * and app data on the results, lets the subclass adjust them and notifies the
 * SearchMessageReceiver. Only the most recently started task writes back to this object's fields.
 */
package com.calvetro.pricepirates.android.search;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.calvetro.pricepirates.android.Logger;
import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class Search
{
    /**
     * Selects the branch that onPostExecute and onCancelled take; it is set by whichever start
     * method ran last.
     */
    private enum SearchType
    {
        SearchTypeSearch,
        SearchTypeUpdate
    }

	/**
	 * Both classes are created by name on the background thread and cast to SearchresultParser, so
	 * they need a public no-argument constructor.
	 */
	private Class<?> mParserClass;
    private Class<?> mUpdateParserClass;
	private ArrayList<Searchresult> mLstSearchresults;
    /**
     * The most recently started task; a task's callbacks compare themselves against this field and
     * drop their results if a newer task has replaced them.
     */
    private AsyncTask<Bundle, Void, Bundle> mThread;
    private int mTotalSearchresultsCount;
    private Marketplace mMarketplace;
    private SearchParams mSearchParams;
    private SearchType mSearchType;           // type of search (search or update)
    private SearchMessageReceiver mSearchMessageReceiver; // to send message to AT on completion
    private String mAppVersion;
    /**
     * Set by stop and reset to false by each start method once it reaches the task launch.
     */
    private boolean mWasCancelledByUser;

    public Marketplace getMarketplace()
    {
        return mMarketplace;
    }

    public boolean getWasCancelledByUser()
    {
        return mWasCancelledByUser;
    }

    public int getTotalSearchresultsCount()
    {
        return mTotalSearchresultsCount;
    }

    /**
     * Negative values are clamped, so -5 is stored as 0.
     */
    public void setTotalSearchresultsCount(int value)
    {
        mTotalSearchresultsCount = value;

        if (mTotalSearchresultsCount < 0)
            mTotalSearchresultsCount = 0;
    }

    public ArrayList<Searchresult> getLstSearchresults()
    {
        return mLstSearchresults;
    }

	public Search()
	{
		mLstSearchresults = new ArrayList<Searchresult>();
        mParserClass = null;
    }

	public void setParserClass(Class<?> clsParser)
	{
		mParserClass = clsParser;
	}

	public void setUpdateParserClass(Class<?> clsParser)
	{
		mUpdateParserClass = clsParser;
	}

    public SearchParams getSearchParams()
    {
        return mSearchParams;
    }

    /**
     * Gives the text stamped as keywords on each result: the typed keywords for a keyword search,
     * and the scanned code for every other search type.
     */
    public String getKeywordsForSearch(SearchParams searchParams)
    {
        String res;

        if (searchParams.searchType == SearchParams.SearchType.SearchTypeKeywords)
        {
            res = searchParams.keywords;
        }
        else
        {
            res = searchParams.scannedCode;
        }

        return res;
    }

    // to be overridden by derived class. Must handle both cases
    // mSearchParams.searchType == SearchTypeKeywords and SearchTypeScannedCode.
    public ArrayList<String> createRequestURLs()
    {
        // The base version returns null, which makes startSearchForMarketplace return without
        // starting a task.
        return null;
    }

    // to be overridden by derived class
    public ArrayList<String> createUpdateRequestURLs(ArrayList<Searchresult> lstSearchresults)
    {
        return null;
    }

    // to be overridden by derived class and in case of not UTF-8
    public String getCharsetNameForRequestContentEncoding()
    {
        // The name goes to Charset.forName inside the task, so an unknown name ends the run with a
        // stored exception and no results.
        return "UTF-8";
    }

    // to be overridden by derived class if needed
    public void adjustSearchresultsAfterSearch()
    {

    }

    // to be overridden by derived class if needed
    public void adjustSearchresultsAfterUpdate(ArrayList<Searchresult> lstUpdatedItems)
    {
        // Keeps only updated items equal to an existing result, as the updated objects and in the
        // order of lstUpdatedItems. Each takes over the marketplace, keywords and app data that the
        // search stamped on the existing result. A null or empty update clears all results.
        if (lstUpdatedItems == null || lstUpdatedItems.size() == 0)
        {
            mLstSearchresults.clear();
        }
        else
        {
            ArrayList<Searchresult> lstCombined = new ArrayList<Searchresult>();
            for (Searchresult tmpSR : lstUpdatedItems)
            {
                // indexOf relies on Searchresult.equals to pair an update with its existing
                // result; the first equal existing result supplies the stamped data.
                int index = mLstSearchresults.indexOf(tmpSR);
                if (index >= 0)
                {
                    Searchresult tmpSROld = mLstSearchresults.get(index);
                    tmpSR.marketplaceId = tmpSROld.marketplaceId;
                    tmpSR.marketplaceName = tmpSROld.marketplaceName;
                    tmpSR.marketplaceGroupSortIndex = tmpSROld.marketplaceGroupSortIndex;
                    tmpSR.keywords = tmpSROld.keywords;
                    tmpSR.foundWithAppIdentifier = tmpSROld.foundWithAppIdentifier;
                    tmpSR.foundWithAppVersion = tmpSROld.foundWithAppVersion;
                    lstCombined.add(tmpSR);
                }
            }
            mLstSearchresults.clear();
            mLstSearchresults.addAll(lstCombined);
        }
    }

    // Start the search async, multiple URLs possible.
    // The search message receiver will be notified on completion.
    // This method must be called from UI thread!!
    public void startSearchForMarketplace(Marketplace marketplace, SearchParams searchParams,
                                          SearchMessageReceiver searchMessageReceiver, Context context)
    {
        // Per-run state is reset before the URLs are built, so createRequestURLs sees the new
        // values through getSearchParams and getMarketplace, and no earlier results survive.
        mSearchType = SearchType.SearchTypeSearch;
        mMarketplace = marketplace;
        mSearchParams = searchParams;
        mSearchMessageReceiver = searchMessageReceiver;
        mLstSearchresults.clear();
        mTotalSearchresultsCount = 0;
        mWasCancelledByUser = false;

        // The app version is looked up once per Search instance and reused when stamping results.
        if (mAppVersion == null)
            mAppVersion = Utils.getAppVersion(context);

		ArrayList<String> lstURLs = createRequestURLs();

        // A null or empty URL list ends the search here: no task runs and no receiver message is
        // sent, though the results were already cleared above.
        if (lstURLs == null || lstURLs.size() == 0)
            return;

		String charsetName = getCharsetNameForRequestContentEncoding();

		// Only plain values cross to the background thread, and the parser travels as a class
		// name. These keys must match those checked in doInBackground.
		Bundle bndlParams = new Bundle();
		bndlParams.putSerializable("url_list", lstURLs);
		bndlParams.putString("useragent", SettingsManager.getInstance().getUserAgent());
		bndlParams.putString("parserclassname", mParserClass.getName());
        bndlParams.putString("charsetname", charsetName);
        bndlParams.putString("defaultcurrency", mMarketplace.defaultCurrency);

		mThread = (new SearchTask(context));
		// THREAD_POOL_EXECUTOR lets several Search instances run at once instead of queueing on
		// AsyncTask's serial default.
		mThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bndlParams); // run parallel to other sites
	}

    // Start the update async, multiple URLs possible.
    // The search message receiver will be notified on completion.
    // All searchresult items lstSearchresults are updated (meaning price info).
    // This method must be called from UI thread!!
    public void startUpdateForMarketplace(Marketplace marketplace, ArrayList<Searchresult> lstSearchresults,
                                          SearchMessageReceiver searchMessageReceiver, Context context)
    {
        // Unlike a search, this keeps mSearchParams from any earlier search. The given results are
        // copied in before the URLs are built so that adjustSearchresultsAfterUpdate can match
        // updates against them.
        mSearchType = SearchType.SearchTypeUpdate;
        mMarketplace = marketplace;
        mSearchMessageReceiver = searchMessageReceiver;

        if (mAppVersion == null)
            mAppVersion = Utils.getAppVersion(context);

        mLstSearchresults.clear();
        mLstSearchresults.addAll(lstSearchresults);
        ArrayList<String> lstUpdateURLs = createUpdateRequestURLs(lstSearchresults);

        if (lstUpdateURLs == null || lstUpdateURLs.size() == 0)
            return;

        String charsetName = getCharsetNameForRequestContentEncoding();

        // These are reset only once URLs exist, so an update with no URLs leaves the previous
        // count and cancel flag in place.
        mTotalSearchresultsCount = 0;
        mWasCancelledByUser = false;

        Bundle bndlParams = new Bundle();
        bndlParams.putSerializable("url_list", lstUpdateURLs);
        bndlParams.putString("useragent", SettingsManager.getInstance().getUserAgent());
        bndlParams.putString("parserclassname", mUpdateParserClass.getName());
        bndlParams.putString("charsetname", charsetName);
        bndlParams.putString("defaultcurrency", mMarketplace.defaultCurrency);

        mThread = (new SearchTask(context));
        mThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bndlParams); // run parallel to other sites
    }

    // Stop running search.
    // Must be called from UI thread!!
    public void stop()
    {
        // cancel(false) does not interrupt the thread. The task notices through its isCancelled
        // checks, and AsyncTask then calls onCancelled instead of onPostExecute.
        mWasCancelledByUser = true;

        if (mThread != null && !mThread.isCancelled())
            mThread.cancel(false);
    }

    /**
     * doInBackground uses only its Bundle and mContext, while the callbacks run on the UI thread
     * and write the outer Search's fields.
     */
    private class SearchTask extends AsyncTask<Bundle, Void, Bundle>
    {
        private Context mContext;

        public SearchTask(Context context)
        {
            mContext = context;
        }

        @Override
        protected Bundle doInBackground(Bundle... params)
        {
            Bundle bndleRes = new Bundle();
            HttpURLConnection conn = null;
            InputStream inStr = null;
            try
            {
                // Missing parameters are turned into an exception stored in the result Bundle
                // rather than thrown to the caller.
                if (!params[0].containsKey("url_list") || !params[0].containsKey("useragent") ||
                        !params[0].containsKey("parserclassname") || !params[0].containsKey("charsetname") ||
                        !params[0].containsKey("defaultcurrency"))
                    throw new Exception("at least one parameter is missing");

                String paramUserAgent = params[0].getString("useragent");
                String paramParserClassName = params[0].getString("parserclassname");
                String paramCharsetName = params[0].getString("charsetname");
                String paramDefaultCurrency = params[0].getString("defaultcurrency");
                ArrayList<String> paramLstURLs = params[0].getStringArrayList("url_list");

                if (paramLstURLs.size() == 0)
                    throw new Exception("empty list of update urls");

                ArrayList<Searchresult> lstSearchresults = new ArrayList<Searchresult>();
                int totalSearchresults = 0;

                // URLs are fetched one after another. conn and inStr hold the connection in use,
                // or null once it is closed, so finally can close it if any step throws.
                for (String tmpSearchOrUpdateURL : paramLstURLs)
                {
                    conn =
                            (HttpURLConnection) new URL(Utils.getServerURL(tmpSearchOrUpdateURL)).openConnection();

                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    // setFollowRedirects is static and applies to every HttpURLConnection in the
                    // process, not just this one.
                    HttpURLConnection.setFollowRedirects(true);

                    conn.setRequestProperty("User-Agent", paramUserAgent);
                    // Asking for compressed bodies means the stream must be unwrapped below
                    // according to the Content-Encoding the server returns.
                    conn.setRequestProperty("Accept-Encoding", "gzip, deflate");

                    // Cancellation is checked between the slow steps. The Bundle returned early is
                    // never delivered, because a cancelled task gets onCancelled instead of
                    // onPostExecute.
                    if (isCancelled())
                        return bndleRes;

                    // getContentEncoding makes the request happen, so connection errors surface
                    // here; an HTTP error status throws at getInputStream.
                    String encoding = conn.getContentEncoding();

                    // The body is decompressed per Content-Encoding. Deflate is read in the
                    // zlib-wrapped format.
                    if (encoding != null && encoding.equalsIgnoreCase("gzip"))
                        inStr = new GZIPInputStream(conn.getInputStream());
                    else if (encoding != null && encoding.equalsIgnoreCase("deflate"))
                        inStr = new InflaterInputStream(conn.getInputStream());
                    else
                        inStr = conn.getInputStream();

                    if (isCancelled())
                        return bndleRes;

                    // readLine drops line breaks and the lines are joined with no separator, so
                    // the parser receives the body as one line.
                    BufferedReader r = new BufferedReader(
                        new InputStreamReader(inStr, Charset.forName(paramCharsetName)));

                    StringBuilder apiResult = new StringBuilder();

                    String line;
                    while ((line = r.readLine()) != null)
                    {
                        apiResult.append(line);
                    }

                    closeConnection(inStr, conn);
                    inStr = null;
                    conn = null;

                    if (isCancelled())
                        return bndleRes;

                    // A fresh parser for each URL keeps parsing state from one response out of the
                    // next.
                    SearchresultParser parser =
                        (SearchresultParser)Class.forName(paramParserClassName).newInstance();

                    parser.initTranslations(mContext);
                    parser.setDefaultCurrencyCode(paramDefaultCurrency);
                    parser.parse(apiResult.toString());

                    // Results from later URLs are added only if none equal is already collected,
                    // so duplicates keep their first copy. The total is the largest total any
                    // response reported, not a sum: responses reporting 120 and 118 give 120.
                    for (Searchresult tmpSR : parser.getLstSearchresults())
                    {
                        if (!lstSearchresults.contains(tmpSR))
                            lstSearchresults.add(tmpSR);
                    }
                    if (parser.getTotalSearchresultsCount() > totalSearchresults)
                        totalSearchresults = parser.getTotalSearchresultsCount();

                    if (isCancelled())
                        return bndleRes;
                }

                bndleRes.putSerializable("searchresults", lstSearchresults);
                bndleRes.putInt("searchresults_count_total", totalSearchresults);
            }
            catch (Exception e)
            {
                // On any failure only the exception goes back; the partial results are dropped, so
                // onPostExecute finds no searchresults key.
                bndleRes.putSerializable("exception", e);
            }
            finally
            {
                closeConnection(inStr, conn);
            }

            return bndleRes;
        }

        /**
         * Close errors are only logged so they cannot replace the task's result. The second call
         * from finally does nothing after a normal loop, because the loop nulls the references.
         */
        private void closeConnection(InputStream inStr, HttpURLConnection conn)
        {
            if (inStr != null)
            {
                try
                {
                    inStr.close();
                }
                catch (IOException e)
                {
                    Logger.d("Exception: %s", e.getMessage());
                }
            }

            if (conn != null)
                conn.disconnect();
        }

        @Override
        protected void onPostExecute(Bundle data)
        {
            // A task replaced by a newer start drops its result, so it cannot overwrite the newer
            // run's state or send an outdated message.
            if (mThread != this)
                return;

            // An exception is only logged; a search still finishes with zero results and the
            // receiver is notified as usual.
            if (data.containsKey("exception"))
            {
                Exception ex = (Exception)data.getSerializable("exception");
                Logger.d("Exception: %s", ex.getMessage());
            }


            if (mSearchType == SearchType.SearchTypeSearch)
            {
                mLstSearchresults.clear();
                mTotalSearchresultsCount = 0;

                if (data.containsKey("searchresults"))
                {
                    mLstSearchresults.addAll((ArrayList<Searchresult>) data.getSerializable("searchresults"));

                    // The reported total is kept only when at least one result arrived; with no
                    // results it stays 0.
                    if (mLstSearchresults.size() > 0 && data.containsKey("searchresults_count_total"))
                        mTotalSearchresultsCount = data.getInt("searchresults_count_total");
                }

                String keywordsForSearch = getKeywordsForSearch(mSearchParams);

                for (Searchresult tmpSR : mLstSearchresults)
                {
                    tmpSR.marketplaceId = mMarketplace.marketplaceId;
                    tmpSR.marketplaceName = mMarketplace.name;
                    tmpSR.marketplaceGroupSortIndex = mMarketplace.groupSortIndex;
                    tmpSR.keywords = keywordsForSearch;
                    // Fresh search results get timestampLastUpdate 0, while the update branch
                    // below sets the current time.
                    tmpSR.timestampLastUpdate = 0;
                    tmpSR.foundWithAppIdentifier = "pricepirates_android";
                    tmpSR.foundWithAppVersion = mAppVersion;
                }

                // Runs after stamping, so the subclass sees results that already carry
                // marketplace, keyword and app data.
                adjustSearchresultsAfterSearch();

                if (mSearchMessageReceiver != null)
                {
                    Bundle b = new Bundle();
                    b.putInt("marketplaceid", mMarketplace.marketplaceId);
                    b.putSerializable("searchparams", mSearchParams);
                    mSearchMessageReceiver.send(R.id.MSG_SEARCH_SEARCH_FINISHED, b);
                }
            }
            else if (mSearchType == SearchType.SearchTypeUpdate)
            {
                // A failed or empty update gives an empty list, which the base
                // adjustSearchresultsAfterUpdate turns into clearing every result.
                ArrayList<Searchresult> lstUpdatedItems = new ArrayList<Searchresult>();

                if (data.containsKey("searchresults"))
                    lstUpdatedItems.addAll((ArrayList<Searchresult>)data.getSerializable("searchresults"));

                adjustSearchresultsAfterUpdate(lstUpdatedItems);

                // Only the results left after the adjustment receive the new timestamp.
                for (Searchresult tmpSR : mLstSearchresults)
                {
                    tmpSR.timestampLastUpdate = Utils.getTimestampNow();
                }

                if (mSearchMessageReceiver != null)
                {
                    Bundle b = new Bundle();
                    b.putInt("marketplaceid", mMarketplace.marketplaceId);
                    mSearchMessageReceiver.send(R.id.MSG_SEARCH_UPDATE_FINISHED, b);
                }
            }
        }

        @Override
        protected void onCancelled()
        {
            // The same guard as in onPostExecute keeps a replaced task from clearing the newer
            // run's results.
            if (mThread != this)
                return;

            // Cancellation discards all results, for updates as well as searches, before the
            // receiver is told.
            mLstSearchresults.clear();
            mTotalSearchresultsCount = 0;

            if (mSearchType == SearchType.SearchTypeSearch)
            {
                if (mSearchMessageReceiver != null)
                {
                    Bundle b = new Bundle();
                    b.putInt("marketplaceid", mMarketplace.marketplaceId);
                    b.putSerializable("searchparams", mSearchParams);
                    mSearchMessageReceiver.send(R.id.MSG_SEARCH_SEARCH_CANCELLED_BY_USER, b);
                }
            }
            else if (mSearchType == SearchType.SearchTypeUpdate)
            {
                if (mSearchMessageReceiver != null)
                {
                    Bundle b = new Bundle();
                    b.putInt("marketplaceid", mMarketplace.marketplaceId);
                    mSearchMessageReceiver.send(R.id.MSG_SEARCH_UPDATE_CANCELLED_BY_USER, b);
                }
            }
        }
    }
}
