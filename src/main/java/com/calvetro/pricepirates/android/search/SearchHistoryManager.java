package com.calvetro.pricepirates.android.search;

import android.content.Context;
import android.provider.SearchRecentSuggestions;

import com.calvetro.pricepirates.android.Logger;
import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton that holds the search history in memory and persists it to a file. After every change
 * the list is sorted newest first, cut to 50 entries and announced to the receivers.
 */
public class SearchHistoryManager {

    // singleton
    private static SearchHistoryManager instance = null;
    /**
     * The instance is created on the first call.
     */
    public static SearchHistoryManager getInstance() {
        if (instance == null) {
            instance = new SearchHistoryManager();
        }
        return instance;
    }

    // consts
    private static final int SEARCHHISTORY_MAX_ITEMS = 50;                          // max items in list
    private static final String SEARCHHISTORY_FILENAME = "searchhistory.dat";
    private static final String SEARCHHISTORY_FILE_VERSION = "1";                   // current file-version, changed if format in file changes
    private static final String SEARCHHISTORY_KEY_APP_VERSION = "appVersion";       // app version, saved in file
    private static final String SEARCHHISTORY_KEY_FILE_VERSION = "fileVersion";     // file version, saved in file
    private static final String SEARCHHISTORY_KEY_ITEMS = "items";                  // key for saved items in file

    // attributes
    private List<SearchHistoryItem> mLstItems = new ArrayList<>();                  // items
    private String mAppVersion;                                                     // app version, saved in file
    private List<SearchHistoryManagerMessageReceiver> mLstMessageReceiver = new ArrayList<>();

    private File mFileSearchHistory;                                                // file

    /**
     * const
     */
    private SearchHistoryManager() {}

    /**
     * init search-history manager, should be called at app start or when a new activity is created
     *   called before using the search-history manager, use access through static: getInstance()
     * @param context   context of app/activity
     */
    public void initSearchHistoryManager(Context context) {
        // Must run before loadFromFile or saveToFile, because both use the file set here and
        // loadFromFile calls exists() on it.
        mAppVersion = Utils.getAppVersion(context);
        mFileSearchHistory = new File(context.getFilesDir(), SEARCHHISTORY_FILENAME);
    }

    /**
     * search-history manager attributes, getter
     */
    public List<SearchHistoryItem> getLstItems() {
        // Returns the live list, not a copy, so an adapter built on it sees every change made
        // here.
        return mLstItems;
    }

    // message receiver
    public void addSearchHistoryManagerMessageReceiver(SearchHistoryManagerMessageReceiver value) {
        // Duplicates are not checked; a receiver added twice gets each message twice.
        mLstMessageReceiver.add(value);
    }
    public void removeSearchHistoryManagerMessageReceiver(SearchHistoryManagerMessageReceiver value) {
        mLstMessageReceiver.remove(value);
    }

    /**
     * load search-history from file and refresh list
     *   call in new activity before using any other methods of manager
     */
    public void loadFromFile() {
        // load from file
        mLstItems.clear();

        // A missing file leaves the list empty, but it is still sorted, trimmed and announced
        // below.
        if (mFileSearchHistory.exists()) {
            try {
                // file content
                HashMap<String, Object> hm = Utils.loadHashMapFromFile(mFileSearchHistory);
                // Read failures are only logged, and the list stays as it was before the read.
                if ((hm != null) && (hm.containsKey(SEARCHHISTORY_KEY_ITEMS))) {
                    // items
                    mLstItems.addAll((List<SearchHistoryItem>) hm.get(SEARCHHISTORY_KEY_ITEMS));
                }
            } catch (Exception ex) {
                Logger.d("exception while loading search-history: %s", ex.getMessage());
            }
        }

        // refresh timestamps
        for (SearchHistoryItem tmpItem : mLstItems) {
            // A value above Integer.MAX_VALUE (2147483647) is treated as milliseconds and
            // converted to seconds, so it fits the int cast in the adapter.
            if ((tmpItem.timestampFirstSearch > 0) && (tmpItem.timestampFirstSearch > Integer.MAX_VALUE)) {
                tmpItem.timestampFirstSearch = Utils.getSecondsForMilliSeconds(tmpItem.timestampFirstSearch);
            }
            if ((tmpItem.timestampLastSearch > 0) && (tmpItem.timestampLastSearch > Integer.MAX_VALUE)) {
                tmpItem.timestampLastSearch = Utils.getSecondsForMilliSeconds(tmpItem.timestampLastSearch);
            }
        }

        // sort
        applySort();

        // Sorting comes first so that trimming drops the least recently searched entries. If
        // trimming removes entries, it also writes the file.
        checkMaxItemsCountAndRemoveRest();
        informMessageReceiverSearchHistoryItemsRefreshed();
    }

    /**
     * load search-history items from file
     * @param file  file to load
     * @return      load was ok?
     */
    private boolean _loadFromFile(File file) {
        HashMap<String, Object> fileHM = null;

        // load file
        ObjectInputStream iStream = null;
        try {
            try {
                InputStream buffer = new BufferedInputStream(new FileInputStream(file));
                iStream = new ObjectInputStream(buffer);
                fileHM = (HashMap<String, Object>)iStream.readObject();
            } catch(Exception ex) {
                throw new Exception(ex);
            }
        } catch (Exception ex) {
            Logger.d(ex.getMessage());
            return false;
        } finally {
            try {
                if (iStream != null) {
                    iStream.close();
                }
            } catch (Exception ex) {
                Logger.d(ex.getMessage());
                return false;
            }
        }

        // handle data of file
        if ((fileHM != null) && (fileHM.containsKey(SEARCHHISTORY_KEY_ITEMS))) {

            // items
            mLstItems.clear();
            mLstItems.addAll((List<SearchHistoryItem>) fileHM.get(SEARCHHISTORY_KEY_ITEMS));
        }

        return true;
    }

    /**
     * save search-history to file
     */
    public void saveToFile() {
        // File layout is a map of appVersion, fileVersion and items. loadFromFile reads only
        // items.
        HashMap<String, Object> hm = new HashMap<>();

        // app version
        hm.put(SEARCHHISTORY_KEY_APP_VERSION, mAppVersion);

        // file version
        hm.put(SEARCHHISTORY_KEY_FILE_VERSION, SEARCHHISTORY_FILE_VERSION);

        // items
        hm.put(SEARCHHISTORY_KEY_ITEMS, mLstItems);

        // A failed save does not reach the caller, and the in-memory list keeps the change.
        try {
            Utils.saveHashMapToFile(hm, mFileSearchHistory);
        } catch(Exception ex) {
        }
    }

    /**
     * add searchparams as a new entry to search-history or replace an already existing entry
     * @param searchParams  searchparams
     * @param context       context of calling activity - may be null
     */
    public void addOrReplaceSearchHistoryItemForSearchParams(SearchParams searchParams, Context context) {
        // Matching uses SearchParams.equals, which compares summaries ignoring case. A repeat
        // search only refreshes timestampLastSearch; the id and first-search time stay the same.
        boolean shouldAddNewEntry = true;

        // check if already exists and replace
        for (int i = 0; i < mLstItems.size(); i++) {
            SearchHistoryItem tmpItem = mLstItems.get(i);
            if (tmpItem.searchParams.equals(searchParams)) {
                tmpItem.timestampLastSearch = Utils.getTimestampNow();
                shouldAddNewEntry = false;
                break;
            }
        }

        // add new entry
        if (shouldAddNewEntry) {
            SearchHistoryItem item = new SearchHistoryItem();
            item.uniqueId = Utils.createUUID();
            item.timestampFirstSearch = Utils.getTimestampNow();
            item.timestampLastSearch = item.timestampFirstSearch;
            item.searchParams = searchParams;

            mLstItems.add(item);

            // Suggestions are rebuilt only for a new entry, because a repeat search does not
            // change the set of stored queries.
            refreshSearchSuggestions(context);
        }

        // Sorting moves the refreshed entry to the top. Notification comes last, so receivers see
        // the trimmed and saved list.
        applySort();

        checkMaxItemsCountAndRemoveRest();

        saveToFile();

        informMessageReceiverSearchHistoryItemsRefreshed();
    }

    /**
     * refresh search-suggestions in {@link android.provider.SearchRecentSuggestions}, search-view gets them from there
     * @param context   context of calling activity - may be null
     */
    public void refreshSearchSuggestions(Context context) {
        // With a null context the suggestion store is not touched and keeps its previous entries.
        if (context != null) {
            // Rebuilds the suggestions from scratch: clear everything, then write every entry in
            // list order, newest first.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context, SearchSuggestionsContentProvider.AUTHORITY, SearchSuggestionsContentProvider.MODE);
            // delete all
            suggestions.clearHistory();
            // write all
            for (SearchHistoryItem tmpItem : mLstItems) {
                SearchParams sp = tmpItem.searchParams;
                // Keyword searches store only the query. Scanned codes store the code as the query
                // and the product keywords as the second line, which MODE enables.
                if (sp.searchType == SearchParams.SearchType.SearchTypeKeywords) {
                    suggestions.saveRecentQuery(sp.keywords, null);
                } else if (sp.searchType == SearchParams.SearchType.SearchTypeScannedCode) {
                    // query text is scanned code for suggestion search
                    if ((sp.keywordsFromScannedCode != null) && (!sp.keywordsFromScannedCode.isEmpty())) {
                        // keywords from scanned code are shown on line 2
                        suggestions.saveRecentQuery(sp.scannedCode, sp.keywordsFromScannedCode);
                    } else {
                        // without line two content only the scanned code is shown
                        suggestions.saveRecentQuery(sp.scannedCode, null);
                    }
                }
            }
        }
    }

    /**
     * save keywords from scanned code to an already existing search-history entry
     * @param keywords      keywords
     * @param searchParams  searchparams of an already existing search-history entry
     */
    public void setKeywordsFromScannedCode(String keywords, SearchParams searchParams) {
        // Keywords are filled in only on the first matching entry whose keywords are empty;
        // existing keywords are never overwritten.
        for (SearchHistoryItem tmpItem : mLstItems) {
            if (tmpItem.searchParams.equals(searchParams)) {
                if (tmpItem.searchParams.keywordsFromScannedCode.isEmpty()) {
                    tmpItem.searchParams.keywordsFromScannedCode = keywords;
                    break;
                }
            }
        }
        applySort();
        checkMaxItemsCountAndRemoveRest();
        saveToFile();
        informMessageReceiverSearchHistoryItemsRefreshed();
    }

    /**
     * remove a search-history entry
     * @param item      search-history item to remove
     * @param context   context of calling activity - may be null
     */
    public void removeSearchHistoryItem(SearchHistoryItem item, Context context) {
        // A null item changes nothing and sends no notification. Entries are matched by uniqueId,
        // not by searchParams.
        if (item != null) {
            int foundidx = -1;
            int idx = 0;

            for (SearchHistoryItem tmpItem : mLstItems) {
                if (tmpItem.uniqueId.equals(item.uniqueId)) {
                    foundidx = idx;
                    break;
                }
                idx++;
            }

            // If no entry matches, the list is still sorted, saved and announced.
            if (foundidx > -1) {
                mLstItems.remove(foundidx);
                refreshSearchSuggestions(context);
            }
            applySort();
            checkMaxItemsCountAndRemoveRest();
            saveToFile();
            informMessageReceiverSearchHistoryItemsRefreshed();
        }
    }

    /**
     * remove the first entry from an existing search-history for given searchParams
     * @param searchParams  searchParams
     * @param context       context of calling activity - may be null
     */
    public void removeSearchHistoryItemForSearchParams(SearchParams searchParams, Context context) {
        // The loop stops right after the removal, because removeSearchHistoryItem changes
        // mLstItems and continuing the for-each would throw ConcurrentModificationException.
        for (SearchHistoryItem tmpItem : mLstItems) {
            if (tmpItem.searchParams.equals(searchParams)) {
                removeSearchHistoryItem(tmpItem, context);
                break;
            }
        }
    }

    /**
     * remove all search-history entries
     * @param context   context of calling activity - may be null
     */
    public void removeAllSearchHistoryItems(Context context) {
        mLstItems.clear();
        refreshSearchSuggestions(context);
        applySort();
        checkMaxItemsCountAndRemoveRest();
        saveToFile();
        informMessageReceiverSearchHistoryItemsRefreshed();
    }

    /**
     * get last searched keywords or barcode
     * @return  last searched keywords or barcode
     */
    public String getLastSearchKeywordsOrScannedCode() {
        // Index 0 is the most recent search because the list is kept sorted by
        // timestampLastSearch, newest first.
        if (mLstItems.size() > 0) {
            SearchParams sp = mLstItems.get(0).searchParams;
            if (sp.searchType == SearchParams.SearchType.SearchTypeKeywords) {
                return sp.keywords;
            } else if (sp.searchType == SearchParams.SearchType.SearchTypeScannedCode) {
                return sp.scannedCode;
            }
        }
        return null;
    }

    /**
     * Barcodes are compared ignoring case, and only scanned-code entries are checked. A null or
     * empty barcode returns null. The first match is the most recently searched one.
     */
    public SearchParams getSearchParamsForAlreadyScannedBarcode(String barcode) {
        SearchParams result = null;
        if ((mLstItems.size() != 0) && (barcode != null) && (!barcode.isEmpty())) {
            for (SearchHistoryItem tmpItem : mLstItems) {
                if (tmpItem.searchParams.searchType == SearchParams.SearchType.SearchTypeScannedCode) {
                    if (tmpItem.searchParams.scannedCode.toLowerCase().equals(
                            barcode.toLowerCase())) {
                        result = tmpItem.searchParams;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * sort list after adding, removing or changing timestampLastSearch
     */
    private void applySort() {
        // newest on top
        Collections.sort(mLstItems, new SearchHistoryItem.ComparatorTimestampLastSearchDesc());
    }

    /**
     * tell all registered receivers that search-history items have been refreshed
     */
    private void informMessageReceiverSearchHistoryItemsRefreshed() {
        // Every receiver gets the refresh message id with a null payload.
        if (mLstMessageReceiver.size() != 0) {
            for (SearchHistoryManagerMessageReceiver receiver : mLstMessageReceiver) {
                receiver.send(R.id.MSG_SEARCH_HISTORY_MANAGER_SEARCH_HISTORY_REFRESHED, null);
            }
        }
    }

    /**
     * check if size of search-history is at most SEARCHHISTORY_MAX_ITEMS and remove rest
     *   call after adding items or changing timestampLastSearch
     */
    private void checkMaxItemsCountAndRemoveRest() {
        // max items in list?
        if (mLstItems.size() > SEARCHHISTORY_MAX_ITEMS) {

            // remove some items on end
            List<SearchHistoryItem> lstItemsToRemove = new ArrayList<>();

            // Entries from index 50 on are removed. For example, 53 entries lose indices 50 to 52
            // and 50 remain.
            for (int i = SEARCHHISTORY_MAX_ITEMS; i < mLstItems.size(); i++) {
                SearchHistoryItem tmp = mLstItems.get(i);
                lstItemsToRemove.add(tmp);
            }

            mLstItems.removeAll(lstItemsToRemove);

            // Trimming saves on its own, so callers that also save write the file twice.
            saveToFile();
        }
    }
}
