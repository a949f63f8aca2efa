/*
 * Coordinates product searches and later price refreshes across many online marketplaces through
 * one process-wide manager. A search run picks a Search implementation for each marketplace from
 * its group code. Each Search reports back through a shared SearchMessageReceiver to
 * onReceiveResult, and searchFinished then merges, deduplicates and counts its results. The merged
 * list is narrowed by price and marketplace filters into a visible list, which is then sorted by
 * the chosen sort type. Registered SearchManagerMessageReceiver listeners are told of every start,
 * finish, cancellation, sort change and filter change. The marketplace catalogue must be loaded
 * with loadFromFile before a search or update can start anything.
 */
package com.calvetro.pricepirates.android.search;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import com.calvetro.pricepirates.android.Logger;
import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.amazon.SearchAmazon;
import com.calvetro.pricepirates.android.search.billiger.SearchBilliger;
import com.calvetro.pricepirates.android.search.ebay.SearchEbay;
import com.calvetro.pricepirates.android.search.idealo.SearchIdealo;
import com.calvetro.pricepirates.android.search.kelkoo.SearchKelkoo;
import com.calvetro.pricepirates.android.search.psm.SearchPSM;
import com.calvetro.pricepirates.android.search.sdc.SearchSDC;
import com.calvetro.pricepirates.android.search.shopping24.SearchShopping24;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SearchManager implements SearchMessageReceiver.Receiver {

    /**
     * Single shared instance, created by getInstance on first use.
     */
    private static SearchManager instance = null;
    /**
     * Marketplace catalogue read from marketplaces.xml. Every lookup, search start and update
     * walks it in file order.
     */
    private ArrayList<Marketplace> mLstMarketplaces = new ArrayList<>();
    /**
     * Searches that have been started but not yet processed by searchFinished. Its size drives
     * getIsSearching.
     */
    private ArrayList<Search> mLstSearches = new ArrayList<>();
    /**
     * Online updates still waiting for onlineUpdateFinished. Its size drives getIsOnlineUpdating.
     */
    private ArrayList<Search> mLstUpdates = new ArrayList<>();
    /**
     * All deduplicated results of the current run, in merge order. This is the source list that
     * filtering reads from.
     */
    private ArrayList<Searchresult> mLstAllSearchresults = new ArrayList<>();
    /**
     * Filtered and sorted subset of mLstAllSearchresults. applyFilter rebuilds it and applySort
     * orders it.
     */
    private ArrayList<Searchresult> mLstVisibleSearchresults = new ArrayList<>();
    /**
     * Dedup keys seen in this run. Marketplace-wide id keys and merchant/title/price hashes share
     * this one list.
     */
    private ArrayList<String> mLstSearchresultsUniqueIds = new ArrayList<>();
    /**
     * Corrected total per marketplace, kept in two maps: this one by name and the next one by id.
     * searchFinished writes both together, and every reset clears both.
     */
    private HashMap<String, Number> mHmMarketplaceNamesTotalSearchresultsCount = new HashMap<>();
    private HashMap<Number, Number> mHmMarketplaceIdsTotalSearchresultsCount = new HashMap<>();
    /**
     * Start time and overall duration of a search run, both as returned by Utils.getTimestampNow.
     */
    private int mTimestampStartSearchForAllMarketplaces;
    private int mDurationSearchForAllMarketplaces;
    private SearchresultsSortType mSort = SearchresultsSortType.SearchresultsSortTypeRelevanceAsc;
    /**
     * Active filters, kept sorted by type. searchFinished appends marketplace filters
     * automatically.
     */
    private ArrayList<SearchresultsItemFilter> mLstFilter = new ArrayList<>();
    /**
     * Listeners that receive every SearchManager message, in the order they were registered.
     */
    private ArrayList<SearchManagerMessageReceiver> mLstSearchManagerMessageReceiver = new ArrayList<>();
    /**
     * Shared channel handed to every Search and update. Its Handler is created with no Looper
     * argument, so it binds to the thread that first builds the manager.
     */
    private SearchMessageReceiver mSearchMessageReceiver = new SearchMessageReceiver(new Handler());

    public enum SearchresultsSortType {
        SearchresultsSortTypeRelevanceAsc,
        SearchresultsSortTypeTitleAsc,
        SearchresultsSortTypePriceAsc,
        SearchresultsSortTypePriceDesc,
        SearchresultsSortTypePricePlusShippingAsc,
        SearchresultsSortTypePricePlusShippingDesc,
    }

    public enum SearchManagerUpdateType {
        SearchManagerUpdateTypeSearchUpdate,
        SearchManagerUpdateTypeWatchlistUpdate,
    }

    /**
     * Comparator for the visible list. A new instance is built for each sort, using the current
     * mSort.
     */
    private static class ComparatorSearchresultsSortType implements Comparator<Searchresult> {
        private SearchresultsSortType mSortType;

        public ComparatorSearchresultsSortType(SearchresultsSortType type) {
            mSortType = type;
        }

        /**
         * Picks the comparison for the chosen sort type. The two descending types reuse the
         * ascending helpers with the arguments swapped, so PriceDesc puts 5.00 before 3.00. If
         * either argument is null, the result stays 0, so a null compares equal to anything.
         */
        @Override
        public int compare(Searchresult o1, Searchresult o2) {
            int result = 0;

            if (o1 != null && o2 != null) {
                switch (mSortType) {
                    case SearchresultsSortTypeRelevanceAsc:
                        result = compareRelevanceAsc(o1, o2);
                        break;
                    case SearchresultsSortTypeTitleAsc:
                        result = compareTitleAsc(o1, o2);
                        break;
                    case SearchresultsSortTypePriceAsc:
                        result = comparePriceAsc(o1, o2);
                        break;
                    case SearchresultsSortTypePriceDesc:
                        result = comparePriceAsc(o2, o1);
                        break;
                    case SearchresultsSortTypePricePlusShippingAsc:
                        result = comparePricePlusShippingAsc(o1, o2);
                        break;
                    case SearchresultsSortTypePricePlusShippingDesc:
                        result = comparePricePlusShippingAsc(o2, o1);
                        break;
                    default:
                        result = compareRelevanceAsc(o1, o2);
                        break;
                }
            }

            return result;
        }

        /**
         * Orders by relevanceAPI ascending, then marketplaceGroupSortIndex ascending, then price
         * plus shipping ascending. The result starts at 1, and the empty "greater" branches keep
         * that value; only a strict "less" sets -1. For example, relevance 2 vs 5 gives -1 and 5
         * vs 2 gives 1. Equal relevance and equal group index fall through to the price
         * comparison, which is the only step that can return 0.
         */
        private int compareRelevanceAsc(Searchresult o1, Searchresult o2) {
            int result = 1;

            if (o1.relevanceAPI > o2.relevanceAPI) {
            } else if (o1.relevanceAPI < o2.relevanceAPI) {
                result = -1;
            } else {
                if (o1.marketplaceGroupSortIndex > o2.marketplaceGroupSortIndex) {
                } else if (o1.marketplaceGroupSortIndex < o2.marketplaceGroupSortIndex) {
                    result = -1;
                } else {
                    result = comparePricePlusShippingAsc(o1, o2);
                }
            }

            return result;
        }

        /**
         * Case-insensitive order, so "apple" and "Apple" compare equal. Both titles must be
         * non-null, or compareToIgnoreCase throws.
         */
        private int compareTitleAsc(Searchresult o1, Searchresult o2) {
            return o1.title.compareToIgnoreCase(o2.title);
        }

        /**
         * Plain three-way float comparison of getPriceForSort. Equal prices give 0, and because
         * Collections.sort is stable, equal items keep their current relative order.
         */
        private int comparePriceAsc(Searchresult o1, Searchresult o2) {
            float val1 = o1.getPriceForSort();
            float val2 = o2.getPriceForSort();

            return (val1 > val2 ? 1 : (val1 < val2 ? -1 : 0));
        }

        private int comparePricePlusShippingAsc(Searchresult o1, Searchresult o2) {
            float val1 = o1.getPricePlusShippingForSort();
            float val2 = o2.getPricePlusShippingForSort();

            return (val1 > val2 ? 1 : (val1 < val2 ? -1 : 0));
        }
    }

    /**
     * Lazily creates the shared manager on the first call. Because the field initialiser builds a
     * Handler with no Looper argument, that first call must come from a thread that has a Looper.
     */
    public static SearchManager getInstance() {
        if (instance == null) {
            instance = new SearchManager();
        }

        return instance;
    }

    /**
     * Registers this manager as the callback of its SearchMessageReceiver. Every started search
     * and update gets that receiver, so their messages arrive in onReceiveResult.
     */
    private SearchManager() {
        mSearchMessageReceiver.setReceiver(this);
    }

    /**
     * Maps a sort type to its localised label through string resources. Both the initial value and
     * the default branch fall back to the relevance label.
     */
    public static String getSearchresultsSortTypeAsString(SearchresultsSortType type, Resources res) {
        int idStr = R.string.txt_searchresults_sort_relevanceAsc;

        switch (type) {
            case SearchresultsSortTypeRelevanceAsc:
                idStr = R.string.txt_searchresults_sort_relevanceAsc;
                break;
            case SearchresultsSortTypeTitleAsc:
                idStr = R.string.txt_searchresults_sort_titleAsc;
                break;
            case SearchresultsSortTypePriceAsc:
                idStr = R.string.txt_searchresults_sort_priceAsc;
                break;
            case SearchresultsSortTypePriceDesc:
                idStr = R.string.txt_searchresults_sort_priceDesc;
                break;
            case SearchresultsSortTypePricePlusShippingAsc:
                idStr = R.string.txt_searchresults_sort_pricePlusShippingAsc;
                break;
            case SearchresultsSortTypePricePlusShippingDesc:
                idStr = R.string.txt_searchresults_sort_pricePlusShippingDesc;
                break;
            default:
                break;
        }
        return res.getString(idStr);
    }

    public int getItemCountVisibleSearchresults() {
        return mLstVisibleSearchresults.size();
    }

    public int getItemCountAllSearchresults() {
        return mLstAllSearchresults.size();
    }

    /**
     * Sums the per-marketplace totals stored by id, so {3: 40, 7: 115} gives 155. These are the
     * corrected totals stored in searchFinished, not the size of the merged result list.
     */
    public int getTotalSearchresultsCount() {
        int result = 0;

        Number tmpCount;
        for (Iterator<Number> iterator = mHmMarketplaceIdsTotalSearchresultsCount.values().iterator(); iterator.hasNext(); ) {
            tmpCount = iterator.next();
            result += tmpCount.intValue();
        }

        return result;
    }

    /**
     * Returns 0 for a marketplace name with no entry, meaning one whose search has not been
     * processed since the last reset.
     */
    private int getTotalSearchresultsCountForMarketplaceName(String marketplaceName) {
        if (mHmMarketplaceNamesTotalSearchresultsCount.containsKey(marketplaceName) == true) {
            return mHmMarketplaceNamesTotalSearchresultsCount.get(marketplaceName).intValue();
        }

        return 0;
    }

    public ArrayList<Searchresult> getLstVisibleSearchresults() {
        return mLstVisibleSearchresults;
    }

    public ArrayList<Searchresult> getLstAllSearchresults() {
        return mLstAllSearchresults;
    }

    public HashMap<String, Number> getHmMarketplaceNamesTotalSearchresultsCount() {
        return mHmMarketplaceNamesTotalSearchresultsCount;
    }

    /**
     * Rebuilds the marketplace catalogue from the bundled marketplaces.xml asset. The list is
     * cleared first, so it stays empty if loadFrom reports failure. An exception while opening or
     * reading is caught, and the method ends without rethrowing. Searches, country lookups and
     * updates all iterate this list, so it must be loaded before them.
     */
    public void loadFromFile(Context context) {
        mLstMarketplaces.clear();
        try {
            InputStream is = context.getAssets().open("marketplaces.xml");
            MarketplacesXMLReader reader = new MarketplacesXMLReader();
            if (reader.loadFrom(is, context)) {
                mLstMarketplaces.addAll(reader.getMarketplacesList());
            }
            is.close();
        } catch (Exception exc) {
        }
    }

    public void addSearchManagerMessageReceiver(SearchManagerMessageReceiver messageReceiver) {
        mLstSearchManagerMessageReceiver.add(messageReceiver);
    }

    public void removeSearchManagerMessageReceiver(SearchManagerMessageReceiver messageReceiver) {
        mLstSearchManagerMessageReceiver.remove(messageReceiver);
    }

    /**
     * True while at least one search is in mLstSearches. Entries leave that list only in
     * searchFinished, so stopped searches still count until their finish message is handled.
     */
    public boolean getIsSearching() {
        return mLstSearches.size() > 0;
    }

    /**
     * True while any update is in mLstUpdates. Entries leave only in onlineUpdateFinished, so
     * stopped updates count until their message arrives.
     */
    public boolean getIsOnlineUpdating() {
        return mLstUpdates.size() > 0;
    }

    /**
     * True when any catalogue marketplace has this country id. Returns false for an empty
     * catalogue.
     */
    public boolean checkSelectedCountryId(int countryId) {
        boolean countryIdFound = false;

        for (Marketplace tmpMP : mLstMarketplaces) {
            if (tmpMP.countryId == countryId) {
                countryIdFound = true;
                break;
            }
        }

        return countryIdFound;
    }

    /**
     * Picks a default country id from the device locale through a chain of fallbacks. Each step
     * runs only while countryId is still 0. The order is: a marketplace whose code matches the
     * locale country, then the DE marketplace for the Arabic-world list and for TR, then the US
     * marketplace, then the first marketplace with a positive id. For example, locale country SA
     * with no SA marketplace gives the DE id. With an empty catalogue the result is 0.
     */
    public int getCountryIdForDeviceLocaleOrDEForArabicWorldOrUSA() {
        int countryId = 0;
        Locale locale = Locale.getDefault();

        for (Marketplace tmpMP : mLstMarketplaces) {
            if (tmpMP.countryCode.equalsIgnoreCase(locale.getCountry())) {
                countryId = tmpMP.countryId;
                break;
            }
        }

        if (countryId == 0) {
            // This list is matched case-sensitively against locale.getCountry(), which Locale
            // reports in upper case. Marketplace codes, by contrast, are compared with
            // equalsIgnoreCase.
            List<String> lstArabicWorld = Arrays.asList("EG", "DZ", "BH", "IQ", "YE", "JO", "LB", "LY", "MA", "MR", "OM", "SA", "SD", "SY", "TN", "AE");
            if (lstArabicWorld.contains(locale.getCountry()) == true) {
                for (Marketplace tmpMP : mLstMarketplaces) {
                    if (tmpMP.countryCode.equalsIgnoreCase("DE")) {
                        countryId = tmpMP.countryId;
                        break;
                    }
                }
            }
        }

        if (countryId == 0) {
            List<String> lstCountriesTurkish = Arrays.asList("TR");
            if (lstCountriesTurkish.contains(locale.getCountry()) == true) {
                for (Marketplace tmpMP : mLstMarketplaces) {
                    if (tmpMP.countryCode.equalsIgnoreCase("DE")) {
                        countryId = tmpMP.countryId;
                        break;
                    }
                }
            }
        }

        if (countryId == 0) {
            for (Marketplace tmpMP : mLstMarketplaces) {
                if (tmpMP.countryCode.equalsIgnoreCase("US")) {
                    countryId = tmpMP.countryId;
                    break;
                }
            }
        }

        if (countryId == 0) {
            for (Marketplace tmpMP : mLstMarketplaces) {
                if (tmpMP.countryId > 0) {
                    countryId = tmpMP.countryId;
                    break;
                }
            }
        }

        return countryId;
    }

    /**
     * Returns the lower-cased country code of the first marketplace with this country id, or null
     * if none matches.
     */
    public String getCountryCode(int countryId) {
        for (Marketplace tmpMP : mLstMarketplaces) {
            if (tmpMP.countryId == countryId) {
                return tmpMP.countryCode.toLowerCase();
            }
        }

        return null;
    }

    /**
     * Starts a fresh search across the marketplaces of one country. Results and dedup keys are
     * cleared before receivers get WILL_START, so listeners already see an empty list. The params
     * go into the search history before any marketplace search begins.
     */
    public void startSearch(SearchParams searchParams, int countryId, Context context) {
        mLstAllSearchresults.clear();
        mLstVisibleSearchresults.clear();
        mLstSearchresultsUniqueIds.clear();

        if (mLstSearchManagerMessageReceiver.size() > 0) {
            Bundle b = new Bundle();
            b.putSerializable("searchparams", searchParams);

            for (SearchManagerMessageReceiver tmpReceiver : mLstSearchManagerMessageReceiver) {
                tmpReceiver.send(R.id.MSG_SEARCH_MANAGER_WILL_START_SEARCH_WITH_SEARCHPARAMS, b);
            }
        }

        SearchHistoryManager.getInstance().addOrReplaceSearchHistoryItemForSearchParams(searchParams, context);

        // Earlier searches are only asked to stop. They stay in mLstSearches, so getIsSearching
        // keeps counting them until searchFinished removes them.
        for (Search tmpSearch : mLstSearches) {
            tmpSearch.stop();
        }

        // Scanned-code searches start sorted by price plus shipping ascending; all other searches
        // start in relevance order.
        if (searchParams.searchType == SearchParams.SearchType.SearchTypeScannedCode) {
            mSort = SearchresultsSortType.SearchresultsSortTypePricePlusShippingAsc;
        } else {
            mSort = SearchresultsSortType.SearchresultsSortTypeRelevanceAsc;
        }

        // Clearing filters here means nothing is visible until searchFinished adds a marketplace
        // filter. applyFilter shows nothing while the filter list is empty.
        mLstFilter.clear();
        mHmMarketplaceNamesTotalSearchresultsCount.clear();
        mHmMarketplaceIdsTotalSearchresultsCount.clear();

        // Start time for the overall duration, which is computed when the last search is
        // processed.
        mTimestampStartSearchForAllMarketplaces = Utils.getTimestampNow();
        mDurationSearchForAllMarketplaces = 0;

        // A marketplace is searched only if its group is search-active, it belongs to the
        // requested country and its visual flag is set. Its groupCode picks the Search subclass,
        // and an unknown code starts nothing. Each started search is added to mLstSearches and
        // announced to receivers individually.
        for (Marketplace tmpMarketplace : mLstMarketplaces) {
            if (tmpMarketplace.groupIsSearchActive == true
                    && tmpMarketplace.countryId == countryId
                    && tmpMarketplace.visual == true
                    ) {
                if (tmpMarketplace.groupCode.equals("PSM")) {
                    SearchPSM searchPSM = new SearchPSM();
                    searchPSM.startSearchForMarketplace(tmpMarketplace, searchParams, mSearchMessageReceiver, context);
                    mLstSearches.add(searchPSM);
                    informMessageReceiverSearchStartedForMarketplace(tmpMarketplace);
                } else if (tmpMarketplace.groupCode.equals("SDC")) {
                    SearchSDC searchSDC = new SearchSDC();
                    searchSDC.startSearchForMarketplace(tmpMarketplace, searchParams, mSearchMessageReceiver, context);
                    mLstSearches.add(searchSDC);
                    informMessageReceiverSearchStartedForMarketplace(tmpMarketplace);
                } else if (tmpMarketplace.groupCode.equals("IDEALO")) {
                    SearchIdealo searchIdealo = new SearchIdealo();
                    searchIdealo.startSearchForMarketplace(tmpMarketplace, searchParams, mSearchMessageReceiver, context);
                    mLstSearches.add(searchIdealo);
                    informMessageReceiverSearchStartedForMarketplace(tmpMarketplace);
                } else if (tmpMarketplace.groupCode.equals("EBAY")) {
                    SearchEbay searchEbay = new SearchEbay();
                    searchEbay.startSearchForMarketplace(tmpMarketplace, searchParams, mSearchMessageReceiver, context);
                    mLstSearches.add(searchEbay);
                    informMessageReceiverSearchStartedForMarketplace(tmpMarketplace);
                } else if (tmpMarketplace.groupCode.equals("BILLIGER")) {
                    SearchBilliger searchBilliger = new SearchBilliger();
                    searchBilliger.startSearchForMarketplace(tmpMarketplace, searchParams, mSearchMessageReceiver, context);
                    mLstSearches.add(searchBilliger);
                    informMessageReceiverSearchStartedForMarketplace(tmpMarketplace);
                } else if (tmpMarketplace.groupCode.equals("AMAZON")) {
                    SearchAmazon searchAmazon = new SearchAmazon();
                    searchAmazon.startSearchForMarketplace(tmpMarketplace, searchParams, mSearchMessageReceiver, context);
                    mLstSearches.add(searchAmazon);
                    informMessageReceiverSearchStartedForMarketplace(tmpMarketplace);
                } else if (tmpMarketplace.groupCode.equals("KELKOO")) {
                    SearchKelkoo searchKelkoo = new SearchKelkoo();
                    searchKelkoo.startSearchForMarketplace(tmpMarketplace, searchParams, mSearchMessageReceiver, context);
                    mLstSearches.add(searchKelkoo);
                    informMessageReceiverSearchStartedForMarketplace(tmpMarketplace);
                } else if (tmpMarketplace.groupCode.equals("SHOPPING24")) {
                    SearchShopping24 searchShopping24 = new SearchShopping24();
                    searchShopping24.startSearchForMarketplace(tmpMarketplace, searchParams, mSearchMessageReceiver, context);
                    mLstSearches.add(searchShopping24);
                    informMessageReceiverSearchStartedForMarketplace(tmpMarketplace);
                }
            }
        }

        // Sent after all per-marketplace starts, even when no marketplace matched and no new
        // search started. In that case nothing in this method leads to a finish-for-all message.
        informMessageReceiverSearchStartedForAllMarketplaces();
    }

    /**
     * Re-fetches reloadable results marketplace by marketplace. Empty input or a null context
     * returns early, with a debug log and no messages. For each marketplace, the results whose
     * marketplaceId matches and whose isProductReloadable is true are collected; a marketplace
     * with none is skipped.
     */
    public void startOnlineUpdate(SearchManagerUpdateType type, ArrayList<Searchresult> lst, Context context) {
        if (lst == null || lst.size() == 0) {
            Logger.d("startOnlineUpdate(): empty list of searchresults");
            return;
        }

        if (context == null) {
            Logger.d("startOnlineUpdate(): context is null");
            return;
        }

        ArrayList<Searchresult> lstSearchresultsForMarketplace = new ArrayList<>();
        // Makes sure ONLINEUPDATE_WILL_START is sent exactly once, just before the first update
        // that actually starts, and never if none starts.
        boolean isMessageReceiverAlreadyInformedThatOnlineUpdateWillStart = false;

        for (Marketplace tmpMarketplace : mLstMarketplaces) {
            lstSearchresultsForMarketplace.clear();

            for (Searchresult tmpSearchresult : lst) {
                if (tmpSearchresult.marketplaceId == tmpMarketplace.marketplaceId && tmpSearchresult.isProductReloadable() == true) {
                    lstSearchresultsForMarketplace.add(tmpSearchresult);
                }
            }

            if (lstSearchresultsForMarketplace.size() != 0) {
                Class classSearch = null;

                if (tmpMarketplace.groupCode.equals("PSM")) {
                    classSearch = SearchPSM.class;
                } else if (tmpMarketplace.groupCode.equals("SDC")) {
                    classSearch = SearchSDC.class;
                } else if (tmpMarketplace.groupCode.equals("IDEALO")) {
                    classSearch = SearchIdealo.class;
                } else if (tmpMarketplace.groupCode.equals("EBAY")) {
                    classSearch = SearchEbay.class;
                } else if (tmpMarketplace.groupCode.equals("BILLIGER")) {
                    classSearch = SearchBilliger.class;
                } else if (tmpMarketplace.groupCode.equals("AMAZON")) {
                    classSearch = SearchAmazon.class;
                } else if (tmpMarketplace.groupCode.equals("KELKOO")) {
                    classSearch = SearchKelkoo.class;
                } else if (tmpMarketplace.groupCode.equals("SHOPPING24")) {
                    classSearch = SearchShopping24.class;
                } else {
                    Logger.d("startOnlineUpdate(): unknown marketplace group code");
                }

                if (classSearch != null) {
                    Search tmpSearch = null;
                    try {
                        // Reflective creation needs an accessible no-argument constructor in each
                        // Search subclass. A failure is logged and that marketplace gets no
                        // update.
                        tmpSearch = (Search) classSearch.newInstance();
                    } catch (Exception exc) {
                        Logger.d("startOnlineUpdate(): exception while trying to instantiate new Search()");
                    }

                    if (tmpSearch != null) {
                        if (isMessageReceiverAlreadyInformedThatOnlineUpdateWillStart == false) {
                            informMessageReceiverOnlineUpdateWillStart();
                            isMessageReceiverAlreadyInformedThatOnlineUpdateWillStart = true;
                        }

                        tmpSearch.startUpdateForMarketplace(tmpMarketplace, lstSearchresultsForMarketplace, mSearchMessageReceiver, context);
                        mLstUpdates.add(tmpSearch);
                        informMessageReceiverOnlineUpdateStartedForMarketplace(tmpMarketplace);
                    }
                }
            }
        }
    }

    public SearchresultsSortType getSort() {
        return mSort;
    }

    /**
     * Stores the new sort type, re-sorts only the visible list, then notifies receivers.
     * mLstAllSearchresults keeps its merge order.
     */
    public void setSort(SearchresultsSortType type) {
        mSort = type;
        applySort();
        informMessageReceiverSearchresultsSortChanged();
    }

    /**
     * Stable sort of the visible list by mSort. Lists with fewer than two items are already in
     * order and are skipped.
     */
    private void applySort() {
        if (getItemCountVisibleSearchresults() >= 2) {
            Collections.sort(mLstVisibleSearchresults, new ComparatorSearchresultsSortType(mSort));
        }
    }

    public ArrayList<SearchresultsItemFilter> getLstFilter() {
        return mLstFilter;
    }

    /**
     * Copies the given entries into the manager's own list, so later changes to the passed list do
     * not affect it. Filtering runs before sorting because applyFilter rebuilds the visible list
     * in merge order, and applySort then restores the chosen order.
     */
    public void setFilter(ArrayList<SearchresultsItemFilter> lstFilter) {
        mLstFilter.clear();
        mLstFilter.addAll(lstFilter);
        Collections.sort(mLstFilter, new SearchresultsItemFilter.ComparatorType());
        applyFilter();
        applySort();
        informMessageReceiverSearchresultsFilterChanged();
    }

    /**
     * Rebuilds the visible list from all results. An item is shown when it passes the price check
     * (if a price filter exists) and at least one marketplace filter (if any exist). With price
     * 10–50 and marketplace filters A and B: an item from A at 30 is shown, one from C at 30 is
     * not, and one from A at 60 is not. An empty filter list leaves the visible list empty.
     */
    private void applyFilter() {
        mLstVisibleSearchresults.clear();

        if (mLstFilter.size() == 0) {
            return;
        }

        Collections.sort(mLstFilter, new SearchresultsItemFilter.ComparatorType());

        boolean matches = false;
        boolean priceFilterAvailable = false;
        boolean priceFilterMatches = false;
        boolean atLeastOneMarketplaceFilterAvailable = false;
        boolean atLeastOneMarketplaceFilterMatches = false;

        for (Searchresult tmpItem : mLstAllSearchresults) {
            // The flags are reset for each item, so one item's outcome never carries over to the
            // next.
            priceFilterAvailable = false;
            priceFilterMatches = false;
            atLeastOneMarketplaceFilterAvailable = false;
            atLeastOneMarketplaceFilterMatches = false;

            for (SearchresultsItemFilter tmpFilter : mLstFilter) {
                // Each price filter overwrites priceFilterMatches, so with several price filters
                // only the last one in the list decides.
                if (tmpFilter.type == SearchresultsItemFilter.SearchresultsItemFilterType.SearchresultsItemFilterTypePrice) {
                    priceFilterAvailable = true;
                    priceFilterMatches = filterMatchesSearchresult(tmpItem, tmpFilter);
                } else if (tmpFilter.type == SearchresultsItemFilter.SearchresultsItemFilterType.SearchresultsItemFilterTypeMarketplace) {
                    atLeastOneMarketplaceFilterAvailable = true;
                    // Once one marketplace filter matches, the later ones are not evaluated for
                    // this item.
                    if (atLeastOneMarketplaceFilterMatches == false) {
                        atLeastOneMarketplaceFilterMatches = filterMatchesSearchresult(tmpItem, tmpFilter);
                    }
                }
            }

            matches = true;

            if (priceFilterAvailable == true && priceFilterMatches == false) {
                matches = false;
            } else if (atLeastOneMarketplaceFilterAvailable == true && atLeastOneMarketplaceFilterMatches == false) {
                matches = false;
            }

            if (matches == true) {
                mLstVisibleSearchresults.add(tmpItem);
            }
        }

        Logger.d("SEARCH: total: %d, visible: %d", mLstAllSearchresults.size(), mLstVisibleSearchresults.size());
    }

    /**
     * Price filters test getPriceForSort inclusively, so a price equal to priceMin or priceMax
     * passes. Marketplace filters compare names case-insensitively. Any other filter type yields
     * false.
     */
    private boolean filterMatchesSearchresult(Searchresult item, SearchresultsItemFilter filter) {
        boolean result = false;
        float price = 0.0f;

        if (filter.type == SearchresultsItemFilter.SearchresultsItemFilterType.SearchresultsItemFilterTypePrice) {
            price = item.getPriceForSort();
            result = (price >= filter.priceMin && price <= filter.priceMax);
        } else if (filter.type == SearchresultsItemFilter.SearchresultsItemFilterType.SearchresultsItemFilterTypeMarketplace) {
            result = item.marketplaceName.equalsIgnoreCase(filter.marketplaceName);
        }

        return result;
    }

    /**
     * Asks every running search to stop, then wipes results, dedup keys, filters and
     * per-marketplace totals before reporting the cancellation. The searches stay in mLstSearches
     * until their messages reach searchFinished.
     */
    public void stopAllSearches() {
        for (Search tmpSearch : mLstSearches) {
            tmpSearch.stop();
        }

        mLstAllSearchresults.clear();
        mLstVisibleSearchresults.clear();
        mLstSearchresultsUniqueIds.clear();
        mLstFilter.clear();
        mHmMarketplaceIdsTotalSearchresultsCount.clear();
        mHmMarketplaceNamesTotalSearchresultsCount.clear();

        informMessageReceiverSearchCancelledByUser();
    }

    /**
     * Stops running updates but, unlike stopAllSearches, keeps all results and filters. The
     * updates stay in mLstUpdates until onlineUpdateFinished removes them.
     */
    public void stopAllOnlineUpdates() {
        for (Search tmpSearch : mLstUpdates) {
            tmpSearch.stop();
        }

        informMessageReceiverOnlineUpdateCancelledByUser();
    }

    /**
     * Dispatches messages from searches and updates. The cancelled cases have no break: they first
     * notify receivers of the cancellation, then fall through to the matching finished handling.
     * That handling reads "marketplaceid" (plus "searchparams" for searches) so the finished
     * Search can be found and removed. Unknown codes are ignored.
     */
    @Override
    public void onReceiveResult(SearchMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
        switch (resultCode) {
            case R.id.MSG_SEARCH_SEARCH_CANCELLED_BY_USER:
                informMessageReceiverSearchCancelledByUser();
            case R.id.MSG_SEARCH_SEARCH_FINISHED:
                int marketplaceId = resultData.getInt("marketplaceid");
                SearchParams searchParams = (SearchParams) resultData.getSerializable("searchparams");
                searchFinished(marketplaceId, searchParams);
                break;
            case R.id.MSG_SEARCH_UPDATE_CANCELLED_BY_USER:
                informMessageReceiverOnlineUpdateCancelledByUser();
            case R.id.MSG_SEARCH_UPDATE_FINISHED:
                int marketplaceIdUpdate = resultData.getInt("marketplaceid");
                onlineUpdateFinished(marketplaceIdUpdate);
                break;
        }
    }

    /**
     * Merges one marketplace's results into the shared list. A cancelled search is only removed.
     * Otherwise each result is deduplicated, totals and filters are updated, the visible list is
     * rebuilt and sorted, and receivers are told. When the last search is processed, a keyword
     * search whose keyword matches a product code becomes a scanned-code search.
     */
    private void searchFinished(int marketplaceId, SearchParams searchParams) {
        Logger.d("SEARCH_FINISHED: MarketplaceId: %d, Name: %s", marketplaceId, getMarketplaceForMarketplaceId(marketplaceId).name);

        Search search = null;
        String tmpUniqueId;
        String tmpMarketplaceWideUniqueId;
        String tmpMerchantTitlePriceHash;
        String tmpMerchantNameForFilter;
        int countOfDeletedItems;

        // If several running searches share this marketplace id, the first (oldest) one in the
        // list is used, matching the order in which their notices arrive.
        for (Search tmpSearch : mLstSearches) {
            if (tmpSearch.getMarketplace().marketplaceId == marketplaceId) {
                search = tmpSearch;
                break;
            }
        }

        if (search != null) {
            Logger.d("SEARCH: Results-Marketplace-Total: %d", search.getTotalSearchresultsCount());
            Logger.d("SEARCH: Results-Marketplace: %d", search.getLstSearchresults().size());

            // A cancelled search adds no results but still counts toward completion. If it was the
            // last one, the overall duration is recorded and finish-for-all is sent.
            if (search.getWasCancelledByUser() == true) {
                mLstSearches.remove(search);
                if (mLstSearches.size() == 0) {
                    mDurationSearchForAllMarketplaces = Utils.getTimestampNow() - mTimestampStartSearchForAllMarketplaces;
                    informMessageReceiverSearchFinishedForAllMarketplaces();
                }
            } else {
                // Counts results dropped as duplicates or for a non-positive price, so the
                // marketplace total can be reduced by the same number.
                countOfDeletedItems = 0;
                for (Searchresult tmpSR : search.getLstSearchresults()) {
                    tmpUniqueId = tmpSR.uniqueId;
                    // Results without a uniqueId are skipped entirely: they are neither added nor
                    // counted as dropped.
                    if (tmpUniqueId != null) {
                        // Key unique across marketplaces: the marketplace id followed by the
                        // lower-cased id. For example, marketplace 7 and "AB12" give "7ab12".
                        tmpMarketplaceWideUniqueId = String.format("%d%s", marketplaceId, tmpUniqueId.toLowerCase());
                        tmpMerchantTitlePriceHash = "";

                        // Second key for spotting the same offer twice: the MD5 of the lower-cased
                        // merchant name, the lower-cased title and the price with two decimals in
                        // the default locale. For example, merchant "Shop", title "Cam" and price
                        // 19.9 hash "shopcam19.90" in an English locale. With no merchant name, no
                        // second key is recorded.
                        tmpMerchantNameForFilter = tmpSR.getMerchantNameForFilter();
                        if (tmpMerchantNameForFilter != null && tmpMerchantNameForFilter.isEmpty() == false) {
                            tmpMerchantTitlePriceHash = String.format("%s%s%.2f", tmpMerchantNameForFilter.toLowerCase(), tmpSR.getTitle().toLowerCase(), tmpSR.getPriceForSort());
                            tmpMerchantTitlePriceHash = Utils.md5(tmpMerchantTitlePriceHash);
                        }

                        // A result is kept only if neither key has been seen in this run and its
                        // price is above 0. The first marketplace to deliver an offer wins, and
                        // later copies are dropped.
                        if (mLstSearchresultsUniqueIds.contains(tmpMarketplaceWideUniqueId) == false
                                && mLstSearchresultsUniqueIds.contains(tmpMerchantTitlePriceHash) == false
                                && tmpSR.getPriceForSort() > 0.0f
                                ) {
                            mLstAllSearchresults.add(tmpSR);
                            mLstSearchresultsUniqueIds.add(tmpMarketplaceWideUniqueId);
                            // The id key is always recorded; the hash is recorded only when
                            // present, and only once.
                            if (tmpMerchantTitlePriceHash.isEmpty() == false
                                    && mLstSearchresultsUniqueIds.contains(tmpMerchantTitlePriceHash) == false) {
                                mLstSearchresultsUniqueIds.add(tmpMerchantTitlePriceHash);
                            }
                        } else {
                            countOfDeletedItems++;
                        }
                    }
                }

                // Corrects the marketplace total by the dropped count, e.g. 120 reported and 5
                // dropped gives 115. That corrected value is stored in both maps, by id and by
                // name.
                search.setTotalSearchresultsCount(search.getTotalSearchresultsCount() - countOfDeletedItems);
                Logger.d("SEARCH: Results-Removed: %d", countOfDeletedItems);

                mHmMarketplaceIdsTotalSearchresultsCount.put(search.getMarketplace().marketplaceId, search.getTotalSearchresultsCount());
                mHmMarketplaceNamesTotalSearchresultsCount.put(search.getMarketplace().name, search.getTotalSearchresultsCount());

                // add filter, if needed
                boolean isMarketplaceNameInFilterList = false;
                // A marketplace filter is added automatically for a marketplace whose corrected
                // total is positive and that has no filter yet, so its results become visible. A
                // marketplace with a total of 0 gets no filter.
                for (SearchresultsItemFilter tmpFilter : mLstFilter) {
                    if (tmpFilter.type == SearchresultsItemFilter.SearchresultsItemFilterType.SearchresultsItemFilterTypeMarketplace
                            && tmpFilter.marketplaceName.equalsIgnoreCase(search.getMarketplace().name) == true
                            ) {
                        isMarketplaceNameInFilterList = true;
                        break;
                    }
                }
                if (isMarketplaceNameInFilterList == false
                        && search.getTotalSearchresultsCount() > 0
                        ) {
                    SearchresultsItemFilter fi = new SearchresultsItemFilter();
                    fi.type = SearchresultsItemFilter.SearchresultsItemFilterType.SearchresultsItemFilterTypeMarketplace;
                    fi.marketplaceName = search.getMarketplace().name;
                    fi.marketplaceTotalSearchresultsFound = search.getTotalSearchresultsCount();
                    mLstFilter.add(fi);
                }

                // Rebuilds and re-sorts the visible list so the new results appear in the current
                // order before receivers are told.
                applyFilter();
                applySort();

                if (mLstSearchManagerMessageReceiver.size() > 0) {
                    Bundle b = new Bundle();
                    b.putSerializable("marketplace", search.getMarketplace());
                    b.putSerializable("searchparams", searchParams);

                    for (SearchManagerMessageReceiver tmpReceiver : mLstSearchManagerMessageReceiver) {
                        tmpReceiver.send(R.id.MSG_SEARCH_MANAGER_SEARCH_FINISHED_FOR_MARKETPLACE, b);
                    }
                }

                // Removed only after receivers got the per-marketplace message, so getIsSearching
                // still reports true while that message is sent.
                mLstSearches.remove(search);

                Logger.d("SEARCH: Searches left: %d", mLstSearches.size());

                if (mLstSearches.size() == 0) {
                    // Runs once, when no searches remain. For a keyword search, if any result
                    // reports a connection to the keywords as a global unique id, the history
                    // entry is swapped for a scanned-code entry that keeps the eBay settings. The
                    // sort then switches to price plus shipping, and the local searchParams is
                    // replaced so the next block treats the run as a scanned-code search.
                    if (searchParams.searchType == SearchParams.SearchType.SearchTypeKeywords && mLstAllSearchresults.size() > 0) {
                        // if search keyword is scanned code
                        SearchresultTypes.GlobalUniqueIdType globalUniqueIdTypeNone = SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeNone;
                        for (Searchresult tmpSR : mLstAllSearchresults) {
                            SearchresultTypes.GlobalUniqueIdType tmpType = tmpSR.getGlobalUniqueIdTypeIfConnected(searchParams.keywords);

                            if (tmpType != globalUniqueIdTypeNone) {
                                // yes, it is a scanned code, so create a new SearchParams instance and
                                // save it in the search history, replacing our one
                                SearchParams spNew = new SearchParams();
                                spNew.searchType = SearchParams.SearchType.SearchTypeScannedCode;
                                spNew.scannedCode = searchParams.keywords;
                                spNew.scannedCodeType = SearchresultTypes.getStringForGlobalUniqueIdType(tmpType);
                                spNew.ebayUseLocalSearch = searchParams.ebayUseLocalSearch;
                                spNew.ebayPostalCode = searchParams.ebayPostalCode;

                                SearchHistoryManager.getInstance().removeSearchHistoryItemForSearchParams(searchParams, null);
                                SearchHistoryManager.getInstance().addOrReplaceSearchHistoryItemForSearchParams(spNew, null);

                                searchParams = spNew;
                                mSort = SearchresultsSortType.SearchresultsSortTypePricePlusShippingAsc;
                                applySort();
                                break;
                            }
                        }
                    }

                    // For a scanned-code search, including one just converted above, the title of
                    // the first result connected to the code is handed to the history as its
                    // keywords.
                    if (searchParams.searchType == SearchParams.SearchType.SearchTypeScannedCode && mLstAllSearchresults.size() > 0) {
                        // if search was based on a scanned code, look for a result connected to that code
                        SearchresultTypes.GlobalUniqueIdType globalUniqueIdTypeNone = SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeNone;
                        for (Searchresult tmpSR : mLstAllSearchresults) {
                            SearchresultTypes.GlobalUniqueIdType tmpType = tmpSR.getGlobalUniqueIdTypeIfConnected(searchParams.scannedCode);

                            if (tmpType != globalUniqueIdTypeNone) {
                                // yes, it is a scanned code, so replace our scanned code (-> SearchParams instance) with actual title of the product (-> new keyword)
                                SearchHistoryManager.getInstance().setKeywordsFromScannedCode(tmpSR.getTitle(), searchParams);
                                break;
                            }
                        }
                    }

                    // Overall duration from the start timestamp to now, logged by
                    // informMessageReceiverSearchFinishedForAllMarketplaces.
                    mDurationSearchForAllMarketplaces = Utils.getTimestampNow() - mTimestampStartSearchForAllMarketplaces;
                    informMessageReceiverSearchFinishedForAllMarketplaces();
                }

                Logger.d("SEARCH: Results-Total: %d", mLstAllSearchresults.size());
            }
        }
    }

    /**
     * Merges the results of one finished online update back into the shared list and notifies
     * receivers. Unlike the lookup in searchFinished, this loop has no break, so if several
     * updates share the marketplace id, the last one in mLstUpdates is used.
     */
    private void onlineUpdateFinished(int marketplaceId) {
        Logger.d("UPDATE_FINISHED: MarketplaceId: %d, Name: %s", marketplaceId, getMarketplaceForMarketplaceId(marketplaceId).name);

        Search search = null;

        for (Search tmpSearch : mLstUpdates) {
            if (tmpSearch.getMarketplace().marketplaceId == marketplaceId) {
                search = tmpSearch;
            }
        }

        if (search != null) {
            Logger.d("UPDATE: Results-Marketplace: %d", search.getLstSearchresults().size());

            // A cancelled update is dropped without merging. If it was the last one,
            // finish-for-all is still sent.
            if (search.getWasCancelledByUser() == true) {
                mLstUpdates.remove(search);

                if (mLstUpdates.size() == 0) {
                    informMessageReceiverOnlineUpdateFinishedForAllMarketplaces();
                }
            } else {
                // update all searchresults
                if (mLstAllSearchresults.size() > 0 && search.getLstSearchresults().size() > 0) {
                    // Removal relies on Searchresult.equals. An updated entry that replaces one is
                    // appended at the end, and applySort below restores the visible order.
                    for (Searchresult tmpSRUpdated : search.getLstSearchresults()) {
                        // replace the old entry with the updated one
                        if (mLstAllSearchresults.remove(tmpSRUpdated))
                            mLstAllSearchresults.add(tmpSRUpdated);
                    }
                }

                // Rebuilds the visible list so updated entries appear or disappear under the
                // current filters and sort.
                applyFilter();
                applySort();

                informMessageReceiverOnlineUpdateFinishedForOneMarketplace(search.getMarketplace(), search.getLstSearchresults());

                // Removed after the per-marketplace message. When no updates remain, the
                // finish-for-all message follows.
                mLstUpdates.remove(search);

                if (mLstUpdates.size() == 0) {
                    informMessageReceiverOnlineUpdateFinishedForAllMarketplaces();
                }
            }
        }
    }

    /**
     * Returns the tracker URL of the first marketplace with this id, or null when none matches.
     */
    public String getTrackerURLForMarketplaceId(int marketplaceId) {
        for (Marketplace tmpMarketplace : mLstMarketplaces) {
            if (tmpMarketplace.marketplaceId == marketplaceId) {
                return tmpMarketplace.trackerURL;
            }
        }

        return null;
    }

    /**
     * Linear scan of the catalogue, returning null for an unknown id. getCountryIdForMarketplaceId
     * turns that null into 0.
     */
    public Marketplace getMarketplaceForMarketplaceId(int marketplaceId) {
        for (Marketplace marketplace : mLstMarketplaces) {
            if (marketplace.marketplaceId == marketplaceId) {
                return marketplace;
            }
        }

        return null;
    }

    /**
     * Searches the merged list, not the visible subset, and returns the first result whose
     * uniqueId equals the argument exactly (case-sensitive), or null.
     */
    public Searchresult getSearchresultForUniqueId(String uniqueId) {
        for (Searchresult searchresult : mLstAllSearchresults) {
            if (searchresult.uniqueId.equals(uniqueId)) {
                return searchresult;
            }
        }

        return null;
    }

    private int getCountryIdForMarketplaceId(int marketplaceId) {
        Marketplace mp = getMarketplaceForMarketplaceId(marketplaceId);

        return (mp != null ? mp.countryId : 0);
    }

    /**
     * Answers whether a recent enough result already exists for these keywords and country. It
     * returns false as soon as any marketplace of that country has a stored total of 0 or no
     * entry, so every such marketplace needs a non-zero total from the current run.
     */
    public boolean isSearchresultAvailable(SearchParams searchParams, int countryId, int maxAgeMinutes) {
        // only implemented for ebay: checks the first ebay result for matching keywords, age and country
        boolean result = false;

        for (Marketplace tmpMarketplace : mLstMarketplaces) {
            if (tmpMarketplace.countryId == countryId && getTotalSearchresultsCountForMarketplaceName(tmpMarketplace.name) == 0) {
                // a marketplace of this country has no total search result count
                return result;
            }
        }

        // Only the first result whose lower-cased marketplace name contains "ebay" is examined.
        // The break after it ends the loop whether or not that result matched.
        for (Searchresult tmpSR : mLstAllSearchresults) {
            if (tmpSR.marketplaceName.toLowerCase().contains("ebay") == true) {
                if (tmpSR.keywords.toLowerCase().equals(searchParams.keywords.toLowerCase()) == true) {
                    // fresh enough?
                    long timespanLastSearch = Utils.getTimestampNow() - tmpSR.timestampOfferFrom;
                    // The timestamp difference is compared with maxAgeMinutes * 60, inclusively.
                    // For example, 30 minutes allows a difference of at most 1800.
                    if (timespanLastSearch <= maxAgeMinutes * 60) {
                        // in same country?
                        if (getCountryIdForMarketplaceId(tmpSR.marketplaceId) == countryId) {
                            result = true;
                        }
                    }
                }
                break;
            }
        }

        return result;
    }

    /**
     * Each notify helper sends one message id to every registered receiver in registration order.
     * Helpers that carry data build their bundle only when at least one receiver is registered.
     */
    private void informMessageReceiverSearchStartedForAllMarketplaces() {
        if (mLstSearchManagerMessageReceiver.size() > 0) {
            for (SearchManagerMessageReceiver tmpReceiver : mLstSearchManagerMessageReceiver) {
                tmpReceiver.send(R.id.MSG_SEARCH_MANAGER_SEARCH_STARTED_FOR_ALL_MARKETPLACES, null);
            }
        }
    }

    /**
     * Logs the duration that the caller stored in mDurationSearchForAllMarketplaces just before
     * calling.
     */
    private void informMessageReceiverSearchFinishedForAllMarketplaces() {
        Logger.d("SEARCH: duration: %s", Utils.getDurationAsString(mDurationSearchForAllMarketplaces));

        if (mLstSearchManagerMessageReceiver.size() > 0) {
            for (SearchManagerMessageReceiver tmpReceiver : mLstSearchManagerMessageReceiver) {
                tmpReceiver.send(R.id.MSG_SEARCH_MANAGER_SEARCH_FINISHED_FOR_ALL_MARKETPLACES, null);
            }
        }
    }

    /**
     * Carries the Marketplace under the key "marketplace" so receivers can tell which search
     * started.
     */
    private void informMessageReceiverSearchStartedForMarketplace(Marketplace marketplace) {
        if (mLstSearchManagerMessageReceiver.size() > 0) {
            Bundle b = new Bundle();
            b.putSerializable("marketplace", marketplace);

            for (SearchManagerMessageReceiver tmpReceiver : mLstSearchManagerMessageReceiver) {
                tmpReceiver.send(R.id.MSG_SEARCH_MANAGER_SEARCH_STARTED_FOR_MARKETPLACE, b);
            }
        }
    }

    private void informMessageReceiverSearchresultsSortChanged() {
        if (mLstSearchManagerMessageReceiver.size() > 0) {
            for (SearchManagerMessageReceiver tmpReceiver : mLstSearchManagerMessageReceiver) {
                tmpReceiver.send(R.id.MSG_SEARCH_MANAGER_SEARCHRESULTS_SORT_CHANGED, null);
            }
        }
    }

    private void informMessageReceiverSearchresultsFilterChanged() {
        if (mLstSearchManagerMessageReceiver.size() > 0) {
            for (SearchManagerMessageReceiver tmpReceiver : mLstSearchManagerMessageReceiver) {
                tmpReceiver.send(R.id.MSG_SEARCH_MANAGER_SEARCHRESULTS_FILTER_CHANGED, null);
            }
        }
    }

    private void informMessageReceiverSearchCancelledByUser() {
        if (mLstSearchManagerMessageReceiver.size() > 0) {
            for (SearchManagerMessageReceiver tmpReceiver : mLstSearchManagerMessageReceiver) {
                tmpReceiver.send(R.id.MSG_SEARCH_MANAGER_SEARCH_CANCELLED_BY_USER, null);
            }
        }
    }

    /**
     * Sent at most once per startOnlineUpdate call, before the first update starts.
     */
    private void informMessageReceiverOnlineUpdateWillStart() {
        if (mLstSearchManagerMessageReceiver.size() > 0) {
            for (SearchManagerMessageReceiver tmpReceiver : mLstSearchManagerMessageReceiver) {
                tmpReceiver.send(R.id.MSG_SEARCH_MANAGER_ONLINEUPDATE_WILL_START, null);
            }
        }
    }

    private void informMessageReceiverOnlineUpdateCancelledByUser() {
        if (mLstSearchManagerMessageReceiver.size() > 0) {
            for (SearchManagerMessageReceiver tmpReceiver : mLstSearchManagerMessageReceiver) {
                tmpReceiver.send(R.id.MSG_SEARCH_MANAGER_ONLINEUPDATE_CANCELLED_BY_USER, null);
            }
        }
    }

    private void informMessageReceiverOnlineUpdateFinishedForAllMarketplaces() {
        if (mLstSearchManagerMessageReceiver.size() > 0) {
            for (SearchManagerMessageReceiver tmpReceiver : mLstSearchManagerMessageReceiver) {
                tmpReceiver.send(R.id.MSG_SEARCH_MANAGER_ONLINEUPDATE_FINISHED_FOR_ALL_MARKETPLACES, null);
            }
        }
    }

    private void informMessageReceiverOnlineUpdateStartedForMarketplace(Marketplace marketplace) {
        if (mLstSearchManagerMessageReceiver.size() > 0) {
            Bundle b = new Bundle();
            b.putSerializable("marketplace", marketplace);

            for (SearchManagerMessageReceiver tmpReceiver : mLstSearchManagerMessageReceiver) {
                tmpReceiver.send(R.id.MSG_SEARCH_MANAGER_ONLINEUPDATE_STARTED_FOR_MARKETPLACE, b);
            }
        }
    }

    /**
     * Carries both the marketplace and its updated results, under the keys "marketplace" and
     * "searchresults".
     */
    private void informMessageReceiverOnlineUpdateFinishedForOneMarketplace(Marketplace marketplace, ArrayList<Searchresult> lstSearchresults) {
        if (mLstSearchManagerMessageReceiver.size() > 0) {
            Bundle b = new Bundle();
            b.putSerializable("marketplace", marketplace);
            b.putSerializable("searchresults", lstSearchresults);

            for (SearchManagerMessageReceiver tmpReceiver : mLstSearchManagerMessageReceiver) {
                tmpReceiver.send(R.id.MSG_SEARCH_MANAGER_ONLINEUPDATE_FINISHED_FOR_MARKETPLACE, b);
            }
        }
    }


}
