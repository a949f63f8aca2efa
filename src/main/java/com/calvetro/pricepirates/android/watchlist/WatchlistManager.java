/*
 * Keeps the app's single watchlist: a master list of items loaded from and saved to a private
 * file, plus a filtered and sorted view list that the UI reads. Every change follows the same
 * chain: change mLstAllItems, rebuild mLstUniqueIds, run applyFilter then applySort, save the
 * file, send messages to the registered receivers, and optionally report the ids to SyncManager.
 * Online refreshes go out through SearchManager and come back in onReceiveResult. That method
 * swaps each refreshed item in inside a beginWatchlistUpdate/endWatchlistUpdate batch, so the
 * rebuild and save happen once. initWatchlistManager must run before loading or saving, since it
 * sets the file and registers for SearchManager results.
 */
package com.calvetro.pricepirates.android.watchlist;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import com.calvetro.pricepirates.android.Logger;
import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.SearchManager;
import com.calvetro.pricepirates.android.search.SearchManager.SearchManagerUpdateType;
import com.calvetro.pricepirates.android.search.SearchManagerMessageReceiver;
import com.calvetro.pricepirates.android.search.Searchresult;
import com.calvetro.pricepirates.android.search.amazon.SearchresultAmazon;
import com.calvetro.pricepirates.android.search.billiger.SearchresultBilliger;
import com.calvetro.pricepirates.android.search.ebay.SearchresultEbay;
import com.calvetro.pricepirates.android.search.idealo.SearchresultIdealo;
import com.calvetro.pricepirates.android.search.kelkoo.SearchresultKelkoo;
import com.calvetro.pricepirates.android.search.psm.SearchresultPSM;
import com.calvetro.pricepirates.android.search.sdc.SearchresultSDC;
import com.calvetro.pricepirates.android.search.shopping24.SearchresultShopping24;
import com.calvetro.pricepirates.android.sync.SyncManager;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem.WatchlistItemSourceType;
import com.calvetro.pricepirates.android.watchlist.WatchlistItemFilter.WatchlistItemFilterType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the SearchManager receiver interface so that online update progress and results
 * arrive in onReceiveResult, on the Handler created in initWatchlistManager.
 */
public class WatchlistManager implements SearchManagerMessageReceiver.Receiver {

	/**
	 * Each constant selects one branch in ComparatorWatchlistSortType.compare and one label in
	 * getWatchlistSortTypeAsString; a constant with no case of its own there falls to the default,
	 * newest added first.
	 */
	public enum WatchlistSortType {
		WatchlistSortTypeTimeAddToWatchlistDesc,
		WatchlistSortTypeTimeAddToWatchlistAsc,
		WatchlistSortTypeTitleAsc,
		WatchlistSortTypePriceAsc,
		WatchlistSortTypePriceDesc,
		WatchlistSortTypePricePlusShippingAsc,
		WatchlistSortTypePricePlusShippingDesc,
		WatchlistSortTypeBidCountAsc,
		WatchlistSortTypeBidCountDesc,
		WatchlistSortTypeTimeLeftAsc,
		WatchlistSortTypeTimeLeftDesc
	}

	
	/**
	 * Thrown by addWatchlistItem when one more item would pass the cap; it carries the cap so the
	 * caller can show it. As a non-static inner class, each instance holds a reference to the
	 * manager.
	 */
	public class WatchlistManagerMaxItemsCountExceededException extends Exception {
		private int mMaxCount = 0;
		
		public int getMaxCount() {
			return mMaxCount;
		}
		
		public WatchlistManagerMaxItemsCountExceededException(int maxCount) {
			mMaxCount = maxCount;
		}
		
	}
	
	
	/**
	 * Created lazily on the first getInstance call, with no locking around the check.
	 */
	private static WatchlistManager instance = null;
	
	
	/**
	 * While true, add and remove change only the master list and the id cache; filtering, sorting,
	 * saving, the new-items counter and refresh messages wait until endWatchlistUpdate.
	 */
	private boolean mIsUpdating = false; // to temporarily disable updates on lst...
	
	private static final String WATCHLIST_FILENAME = "watchlist.dat";
	/**
	 * Written into every save under the fileVersion key, alongside the app version and the items.
	 */
	private static final String WATCHLIST_FILE_VERSION = "1";
	private static final String WATCHLIST_KEY_APP_VERSION = "appVersion";
	private static final String WATCHLIST_KEY_FILE_VERSION = "fileVersion";
	private static final String WATCHLIST_KEY_ITEMS = "items";
	/**
	 * Hard cap: addWatchlistItem refuses the 1001st item, and checkMaxItemsCountAndRemoveRest
	 * trims anything past index 999 after a load or a batch update.
	 */
	private static final int WATCHLIST_MAX_ITEMS = 1000;

	private String mAppVersion = "";	
	private File mFileWatchlist;
	
	/**
	 * Master list in insertion order, and the list that gets saved. Sorting reorders only
	 * mLstVisibleItems, so new and replaced items always land at the end here.
	 */
	private ArrayList<WatchlistItem> mLstAllItems = new ArrayList<WatchlistItem>();
	/**
	 * Derived from mLstAllItems by applyFilter and reordered by applySort; it is never persisted.
	 */
	private ArrayList<WatchlistItem> mLstVisibleItems = new ArrayList<WatchlistItem>();
	
	/**
	 * Must be rebuilt with refreshUniqueIds after each change to mLstAllItems, and lookups in it
	 * are exact and case-sensitive.
	 */
	private ArrayList<String> mLstUniqueIds = new ArrayList<String>(); // just for quick check if unique id is already in watchlist
	
	// list to count unique ids of items, which were added since the user last looked at the watchlist
	// will not get persisted in the watchlist save file
	private ArrayList<String> mLstAddedNewItemsUniqueIds = new ArrayList<String>();
	
	/**
	 * Every message goes to all receivers in registration order, and the first one wrapping an
	 * Activity supplies the Context for online updates.
	 */
	private ArrayList<WatchlistManagerMessageReceiver> mLstWatchlistManagerMessageReceiver = new ArrayList<WatchlistManagerMessageReceiver>();
	
	/**
	 * Kept ordered by WatchlistItemFilter.ComparatorType after setFilter; when it is empty, every
	 * item is visible.
	 */
	private ArrayList<WatchlistItemFilter> mLstFilter = new ArrayList<WatchlistItemFilter>();
	private WatchlistSortType mSort = WatchlistSortType.WatchlistSortTypeTimeAddToWatchlistDesc; // default sort 

	/**
	 * Created in initWatchlistManager and registered with SearchManager; it routes SearchManager
	 * messages back to onReceiveResult.
	 */
	private SearchManagerMessageReceiver mSearchManagerMessageReceiver;
	
	/**
	 * Cleared by beginDoNotNotifySyncManager; while it is false, adds and removes skip reporting
	 * unique ids to SyncManager.
	 */
	private boolean mNotifySyncManager = true;
	
	
	/**
	 * Creates the manager on the first call; later calls return the same object, whose state lives
	 * for the life of the process.
	 */
	public static WatchlistManager getInstance() {
		if(instance == null) {
			instance = new WatchlistManager();
		}
		return instance;
	}
	
	
	private WatchlistManager() {
		
	}

	
	
	/**
	 * Maps a sort type to its localized label through the given Resources; any value without its
	 * own case gets the newest-added-first label.
	 */
	public static String getWatchlistSortTypeAsString(WatchlistSortType type, Resources res) {
		int idStr;
		switch(type) {
			case WatchlistSortTypeTimeAddToWatchlistAsc:
				idStr = R.string.txt_watchlist_sort_timeAddToWatchlistAsc;
				break;
			case WatchlistSortTypeTimeAddToWatchlistDesc:
				idStr = R.string.txt_watchlist_sort_timeAddToWatchlistDesc;
				break;
			case WatchlistSortTypeTitleAsc:
				idStr = R.string.txt_watchlist_sort_titleAsc;
				break;
			case WatchlistSortTypePriceAsc:
				idStr = R.string.txt_watchlist_sort_priceAsc;
				break;
			case WatchlistSortTypePriceDesc:
				idStr = R.string.txt_watchlist_sort_priceDesc;
				break;
			case WatchlistSortTypePricePlusShippingAsc:
				idStr = R.string.txt_watchlist_sort_pricePlusShippingAsc;
				break;
			case WatchlistSortTypePricePlusShippingDesc:
				idStr = R.string.txt_watchlist_sort_pricePlusShippingDesc;
				break;
			case WatchlistSortTypeBidCountAsc:
				idStr = R.string.txt_watchlist_sort_bidCountAsc;
				break;
			case WatchlistSortTypeBidCountDesc:
				idStr = R.string.txt_watchlist_sort_bidCountDesc;
				break;
			case WatchlistSortTypeTimeLeftAsc:
				idStr = R.string.txt_watchlist_sort_timeLeftAsc;
				break;
			default:
				idStr = R.string.txt_watchlist_sort_timeAddToWatchlistDesc;
				break;
		}
		
		return res.getString(idStr);
	}
	
	
	/**
	 * A receiver registered twice is stored twice and then gets each message twice; each remove
	 * call takes out one entry.
	 */
	public void addWatchlistManagerMessageReceiver(WatchlistManagerMessageReceiver value) {
		mLstWatchlistManagerMessageReceiver.add(value);
	}
	
	public void removeWatchlistManagerMessageReceiver(WatchlistManagerMessageReceiver value) {
		mLstWatchlistManagerMessageReceiver.remove(value);
	}
	
	/**
	 * Returns the internal list itself, not a copy; applyFilter refills this same object in place,
	 * so a held reference sees later changes.
	 */
	public List<WatchlistItem> getLstVisibleWatchlistItems() {
		return mLstVisibleItems;
	}
	
	/**
	 * Also the live master list; changing it directly bypasses mLstUniqueIds, filtering and
	 * saving.
	 */
	public ArrayList<WatchlistItem> getLstAllWatchlistItems() {
		return mLstAllItems;
	}
	
	public int getItemCountVisibleWatchlistItems() {
		return mLstVisibleItems.size();
	}

	public int getItemCountAllWatchlistItems() {
		return mLstAllItems.size();
	}
	
	/**
	 * Counts items added since the last clearAddedNewItemsList. The count is not persisted, so it
	 * starts at zero in each new process.
	 */
	public int getItemCountAddedNewItems() {
		return mLstAddedNewItemsUniqueIds.size();
	}

	
	public WatchlistSortType getSort() {
		return mSort;
	}
	
	/**
	 * Only reorders the current visible list and does not re-run the filter; receivers then get a
	 * sort-changed message.
	 */
	public void setSort(WatchlistSortType sorttype) {
		mSort = sorttype;
		applySort();
		
		informMessageReceiverWatchlistSortChanged(); // somebody else changed the sort type
	}

	
	public ArrayList<WatchlistItemFilter> getLstFilter() {
		return mLstFilter;
	}
	
	/**
	 * The given filters are copied into mLstFilter, so later changes to the caller's list have no
	 * effect. The filter must run before the sort because applyFilter refills the visible list in
	 * master order, which discards any earlier sort.
	 */
	public void setFilter(List<WatchlistItemFilter> lstFilter) {
		mLstFilter.clear();
		mLstFilter.addAll(lstFilter);
		Collections.sort(mLstFilter, new WatchlistItemFilter.ComparatorType());
		applyFilter();
		applySort();
		
		informMessageReceiverWatchlistFilterChanged(); // somebody else changed the filter
	}
	
	
	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
	 * one, and receiver callbacks then arrive on that thread. Calling it again registers a second
	 * receiver with SearchManager.
	 */
	public void initWatchlistManager(Context context) {
		mAppVersion = Utils.getAppVersion(context);
		mFileWatchlist = new File(context.getFilesDir(), WATCHLIST_FILENAME);
		
		mSearchManagerMessageReceiver = new SearchManagerMessageReceiver(new Handler());
		mSearchManagerMessageReceiver.setReceiver(this);
		SearchManager.getInstance().addSearchManagerMessageReceiver(mSearchManagerMessageReceiver);
	}
	
	
	
	/**
	 * Replaces the master list with the saved one and normalizes the loaded items before building
	 * the views. initWatchlistManager must run first, or mFileWatchlist is null.
	 */
	public void loadFromFile() {
		mLstAllItems.clear();
		// A missing or unreadable file yields no items: any exception is caught, and loading goes
		// on with whatever was added, possibly nothing.
		try {
			HashMap<String, Object> hm = Utils.loadHashMapFromFile(mFileWatchlist);
			if(hm != null) {
				if(hm.containsKey(WATCHLIST_KEY_FILE_VERSION)) {
					// nothing for now
				}
				if(hm.containsKey(WATCHLIST_KEY_ITEMS)) {
					// Unchecked cast: the items key is expected to hold the list that saveToFile
					// stored.
					mLstAllItems.addAll((List<WatchlistItem>)hm.get(WATCHLIST_KEY_ITEMS));
				}
			}
		}
		catch(Exception ex) {
			
		}
		
		// check epoch timestamp should be < Int32.MaxValue, if it was stored in milliseconds this will be > Int32.MaxValue !
		for(Iterator<WatchlistItem> iterator = mLstAllItems.iterator(); iterator.hasNext(); ) {
			WatchlistItem tmpItem = iterator.next();
			
			// A value above 2,147,483,647 is taken as milliseconds, so 1,400,000,000,000 is passed
			// through Utils.getSecondsForMilliSeconds, while 1,400,000,000 is kept as it is. The
			// same rule applies to each of the four timestamps.
			if(tmpItem.foundTimestamp > 0 && tmpItem.foundTimestamp > Integer.MAX_VALUE)
				tmpItem.foundTimestamp = Utils.getSecondsForMilliSeconds(tmpItem.foundTimestamp);
			if(tmpItem.lastUpdateTimestamp > 0 && tmpItem.lastUpdateTimestamp > Integer.MAX_VALUE)
				tmpItem.lastUpdateTimestamp = Utils.getSecondsForMilliSeconds(tmpItem.lastUpdateTimestamp);
			if(tmpItem.addedToWatchlistTimestamp > 0 && tmpItem.addedToWatchlistTimestamp > Integer.MAX_VALUE)
				tmpItem.addedToWatchlistTimestamp = Utils.getSecondsForMilliSeconds(tmpItem.addedToWatchlistTimestamp);
			
			if(tmpItem.ebayTimestampDateEnd > 0 && tmpItem.ebayTimestampDateEnd > Integer.MAX_VALUE)
				tmpItem.ebayTimestampDateEnd = Utils.getSecondsForMilliSeconds(tmpItem.ebayTimestampDateEnd);
			
			// Upper-cases the unique id of every item whose marketplace name contains "idealo";
			// since isUniqueIdInWatchlist compares case-sensitively, this decides which later ids
			// count as duplicates.
			if(tmpItem.marketplaceName.contains("idealo")) {
				tmpItem.uniqueId = tmpItem.uniqueId.toUpperCase();
			}
			
			// Idealo items with no offer id take the unique id, already upper-cased above, as
			// their offer id.
			if(tmpItem.marketplaceName.contains("idealo") && tmpItem.idealoOfferId == null) {
				tmpItem.idealoOfferId = tmpItem.uniqueId;
			}
		}
		
		// The trim runs first so that the views and the id cache are built from at most 1000
		// items; it may also save the file.
		checkMaxItemsCountAndRemoveRest();
		
		applyFilter();
		applySort();
		
		refreshUniqueIds();
		
		informMessageReceiverWatchlistRefreshed();
	}
	
	/**
	 * Stores the live master list object in the map. Any exception from writing is caught and
	 * ignored, so callers get no signal that a save failed.
	 */
	public void saveToFile() {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put(WATCHLIST_KEY_APP_VERSION, mAppVersion);
		hm.put(WATCHLIST_KEY_FILE_VERSION, WATCHLIST_FILE_VERSION);
		hm.put(WATCHLIST_KEY_ITEMS, mLstAllItems);
		try {
			Utils.saveHashMapToFile(hm, mFileWatchlist);
		}
		catch(Exception ex) {

		}
	}
	
	
	/**
	 * Filters combine by group: merchant-name filters are OR-ed, eBay filters are OR-ed, and the
	 * groups are AND-ed with the price filter; a group with no filters passes. For example, with
	 * filters for merchant A, merchant B and auction, a fixed-price item from B passes the
	 * merchant group but fails the eBay group, so it stays hidden.
	 */
	private void applyFilter() {
		mLstVisibleItems.clear();
		
		if(mLstFilter.size() == 0) {
			mLstVisibleItems.addAll(mLstAllItems);
		}
		else {
			for(WatchlistItem tmpItem : mLstAllItems) {
				boolean priceFilterAvailable = false;
				boolean priceFilterMatches = false;

				boolean atLeastOneMerchantNameFilterAvailable = false;
				boolean atLeastOneMerchantNameFilterMatches = false;
				
				boolean atLeastOneEbayFilterAvailable = false;
				boolean atLeastOneEbayFilterMatches = false;
				
				for(WatchlistItemFilter tmpFilter : mLstFilter) {
					
					if(tmpFilter.type == WatchlistItemFilterType.WatchlistItemFilterTypePrice) {
						// Each price filter overwrites the previous result, so with several price
						// filters only the last one in mLstFilter counts.
						priceFilterAvailable = true;
						priceFilterMatches = filterMatchesWatchlistItem(tmpItem, tmpFilter);
					}
					else if(tmpFilter.type == WatchlistItemFilterType.WatchlistItemFilterTypeMerchantName) {
						atLeastOneMerchantNameFilterAvailable = true;
						// Once one filter in this group has matched, the rest of the group are not
						// evaluated.
						if(!atLeastOneMerchantNameFilterMatches) {
							atLeastOneMerchantNameFilterMatches = filterMatchesWatchlistItem(tmpItem, tmpFilter);	
						}
					}
					else if(tmpFilter.type == WatchlistItemFilterType.WatchlistItemFilterTypeEbayAuction
							|| tmpFilter.type == WatchlistItemFilterType.WatchlistItemFilterTypeEbayFixedPrice
							|| tmpFilter.type == WatchlistItemFilterType.WatchlistItemFilterTypeEbayActiveItems 
							|| tmpFilter.type == WatchlistItemFilterType.WatchlistItemFilterTypeEbayEndedItems) {
						atLeastOneEbayFilterAvailable = true;
						if(!atLeastOneEbayFilterMatches) {
							atLeastOneEbayFilterMatches = filterMatchesWatchlistItem(tmpItem, tmpFilter);
						}
					}
				}
				
				if((!priceFilterAvailable || priceFilterMatches) && (!atLeastOneMerchantNameFilterAvailable || atLeastOneMerchantNameFilterMatches) && (!atLeastOneEbayFilterAvailable || atLeastOneEbayFilterMatches)) {
					mLstVisibleItems.add(tmpItem);
				}
			}
		}
	}
	
	/**
	 * Tests one filter against one item; a filter type with no branch here never matches. The
	 * price range is inclusive at both ends: with min 10 and max 20, the prices 10 and 20 match
	 * and 20.01 does not.
	 */
	private boolean filterMatchesWatchlistItem(WatchlistItem item, WatchlistItemFilter filter) {
		boolean matches = false;
		
		if(filter.type == WatchlistItemFilterType.WatchlistItemFilterTypePrice) {
			float price = item.getPriceForSort();
			if(price >= filter.priceMin && price <= filter.priceMax)
				matches = true;
		}
		else if(filter.type == WatchlistItemFilterType.WatchlistItemFilterTypeMerchantName) {
			// Compares store names ignoring case.
			matches = item.getStoreNameForFilter().equalsIgnoreCase(filter.merchantName);
		}
		else if(filter.type == WatchlistItemFilterType.WatchlistItemFilterTypeEbayAuction) {
			matches = item.isItemEbayAuction();
		}
		else if(filter.type == WatchlistItemFilterType.WatchlistItemFilterTypeEbayFixedPrice) {
			matches = item.isItemEbayFixedPrice();
		}
		else if(filter.type == WatchlistItemFilterType.WatchlistItemFilterTypeEbayActiveItems) {
			matches = item.isItemEbayActiveAndNotEnded();
		}
		else if(filter.type == WatchlistItemFilterType.WatchlistItemFilterTypeEbayEndedItems) {
			matches = item.isItemEbayInActiveOrEnded(); 
		}
		
		return matches;
	}
	
	
	/**
	 * Sorting fewer than two items cannot change the order, so it is skipped.
	 */
	private void applySort() {
		if(getItemCountVisibleWatchlistItems() >= 2)
			Collections.sort(mLstVisibleItems, new ComparatorWatchlistSortType(mSort));
	}
	
	
	/**
	 * Returns false without throwing when the item is null, has an unknown source type, or has a
	 * unique id that is already present by exact match. The cap check comes after the duplicate
	 * check, so a duplicate never throws.
	 */
	public boolean addWatchlistItem(WatchlistItem item) throws WatchlistManagerMaxItemsCountExceededException {
		boolean isAdded = false;
		
		if(item != null && item.sourceType != WatchlistItemSourceType.WatchlistItemSourceTypeUnknown) {
			if(!isUniqueIdInWatchlist(item.uniqueId)) {
				
				// With 999 items the add is allowed and makes 1000; with 1000 items, 1000 + 1 >
				// 1000 throws and nothing changes.
				if(mLstAllItems.size() + 1 > WATCHLIST_MAX_ITEMS)
					throw new WatchlistManagerMaxItemsCountExceededException(WATCHLIST_MAX_ITEMS);
				
				mLstAllItems.add(item);
				// Must follow the add, even inside a batch, so that the next isUniqueIdInWatchlist
				// call sees the new id.
				refreshUniqueIds();
				
				if(!mIsUpdating) {
					applyFilter();
					applySort();
					saveToFile();
					
					// add to count
					if(!mLstAddedNewItemsUniqueIds.contains(item.uniqueId)) {
						mLstAddedNewItemsUniqueIds.add(item.uniqueId);
						informMessageReceiverAddedItemsCounterChanged(mLstAddedNewItemsUniqueIds.size());
					}
					
					informMessageReceiverWatchlistRefreshed();
				}

				// Reported even during a batch; only beginDoNotNotifySyncManager stops it.
				if(mNotifySyncManager) {
					SyncManager.getInstance().addedUniqueIdToWatchlist(item.uniqueId);
				}

				
				isAdded = true;
			}
		}
		else {
			Logger.d("addWatchlistItem(): item is null or has unknown sourcetype");
		}
		return isAdded;
	}
	
	
	/**
	 * Removes the first item whose unique id equals the given one, ignoring case. It returns true
	 * for any non-null item even when nothing matched, and the views are still rebuilt and saved
	 * and SyncManager is still told about the id.
	 */
	public boolean removeWatchlistItem(WatchlistItem item) {
		boolean isRemoved = false;
		
		if(item != null) {
			String uniqueId = null;
			int indexToRemove = -1;
			int currentIndex = 0;
			for(Iterator<WatchlistItem> iterator = mLstAllItems.iterator(); iterator.hasNext(); ) {
				WatchlistItem tmpItem = iterator.next();
				if(tmpItem.uniqueId.equalsIgnoreCase(item.uniqueId)) {
					indexToRemove = currentIndex;
					// Stays null when nothing matches, so the new-items check below finds nothing
					// to remove.
					uniqueId = item.uniqueId;
					break;
				}
				currentIndex++;
			}
			
			if(indexToRemove > -1) {
				mLstAllItems.remove(indexToRemove);
				refreshUniqueIds();
			}
			
			if(!mIsUpdating) {
				applyFilter();
				applySort();
				saveToFile();
				
				// remove from count
				if(mLstAddedNewItemsUniqueIds.contains(uniqueId)) { // if item was removed and is marked as new too, we will now remove it from the new items list too
					mLstAddedNewItemsUniqueIds.remove(uniqueId);
					informMessageReceiverAddedItemsCounterChanged(mLstAddedNewItemsUniqueIds.size());
				}
				
				informMessageReceiverWatchlistRefreshed();
			}
			
			if(mNotifySyncManager) {
				SyncManager.getInstance().removedUniqueIdFromWatchlist(item.uniqueId);
			}
			
			isRemoved = true;
		}
		
		return isRemoved;
	}
	
	/**
	 * Works like removeWatchlistItem but matches by id string. A null or empty id returns false
	 * and does nothing; any other id returns true whether or not it was present.
	 */
	public boolean removeWatchlistItemWithUniqueId(String uniqueId) {
		boolean isRemoved = false;
		if(uniqueId != null && !uniqueId.isEmpty()) {
			int indexToRemove = -1;
			int currentIndex = 0;
			for(Iterator<WatchlistItem> iterator = mLstAllItems.iterator(); iterator.hasNext(); ) {
				WatchlistItem tmpItem = iterator.next();
				if(tmpItem.uniqueId.equalsIgnoreCase(uniqueId)) {
					indexToRemove = currentIndex;
					break;
				}
				currentIndex++;
			}
			
			if(indexToRemove > -1) {
				mLstAllItems.remove(indexToRemove);
				refreshUniqueIds();
			}
			
			if(!mIsUpdating) {
				applyFilter();
				applySort();
				saveToFile();
				
				// remove from count
				if(mLstAddedNewItemsUniqueIds.contains(uniqueId)) { // if item was removed and is marked as new too, we will now remove it from the new items list too
					mLstAddedNewItemsUniqueIds.remove(uniqueId);
					informMessageReceiverAddedItemsCounterChanged(mLstAddedNewItemsUniqueIds.size());
				}
				
				informMessageReceiverWatchlistRefreshed();
			}
			
			if(mNotifySyncManager) {
				SyncManager.getInstance().removedUniqueIdFromWatchlist(uniqueId);
			}
			
			isRemoved = true;
		}
		
		return isRemoved;
	}
	
	/**
	 * Ignores mIsUpdating: it always rebuilds, saves and notifies at once, then reports all
	 * removed ids to SyncManager in a single call.
	 */
	public void removeAllEndedAuctionWatchlistItems() {
		List<WatchlistItem> lstItemsToRemoveAll = new ArrayList<WatchlistItem>();
		List<String> lstItemsToRemoveNew = new ArrayList<String>();
		
		for(int i=0; i<mLstAllItems.size(); i++) {
			WatchlistItem tmpItem = mLstAllItems.get(i);
			if(tmpItem.isItemEbayInActiveOrEnded()) {
				lstItemsToRemoveAll.add(tmpItem);
				if(mLstAddedNewItemsUniqueIds.contains(tmpItem.uniqueId)) {
					lstItemsToRemoveNew.add(tmpItem.uniqueId);
				}
			}
		}
		
		mLstAllItems.removeAll(lstItemsToRemoveAll);
		
		if(lstItemsToRemoveNew.size() > 0) {
			mLstAddedNewItemsUniqueIds.removeAll(lstItemsToRemoveNew);
			informMessageReceiverAddedItemsCounterChanged(mLstAddedNewItemsUniqueIds.size());
		}
		
		applyFilter();
		applySort();
		refreshUniqueIds();
		saveToFile();
		
		informMessageReceiverWatchlistRefreshed();
		
		if(mNotifySyncManager) {
			List<String> lstRemovedUniqueIds = new ArrayList<String>();
			for(WatchlistItem tmpItem : lstItemsToRemoveAll)
				lstRemovedUniqueIds.add(tmpItem.uniqueId);
			if(lstRemovedUniqueIds.size() > 0)
				SyncManager.getInstance().removedUniqueIdsFromWatchlist(lstRemovedUniqueIds.toArray(new String[0]));
		}
	}
	
	/**
	 * Clears everything, including the new-items counter, whose receivers get 0 even if it was
	 * already empty; SyncManager gets the full id list only if there were items.
	 */
	public void removeAllWatchlistItems() {
		List<String> lstItemsToRemove = new ArrayList<String>();
		
		for(WatchlistItem tmpItem : mLstAllItems) {
			lstItemsToRemove.add(tmpItem.uniqueId);
		}
		
		mLstAllItems.clear();
		
		applyFilter();
		applySort();
		refreshUniqueIds();
		saveToFile();
		
		clearAddedNewItemsList();
		
		informMessageReceiverWatchlistRefreshed();
		
		if(mNotifySyncManager) {
			if(lstItemsToRemove.size() > 0)
				SyncManager.getInstance().removedUniqueIdsFromWatchlist(lstItemsToRemove.toArray(new String[0]));
		}
	}
	
	
	/**
	 * Starts a batch. Calls do not nest, since the flag is a plain boolean and the first
	 * endWatchlistUpdate ends the batch.
	 */
	public void beginWatchlistUpdate() {
		mIsUpdating = true;
	}
	
	/**
	 * Does once what each add and remove skipped during the batch: trims to the cap, rebuilds the
	 * views and the id cache, saves, and sends one refresh message.
	 */
	public void endWatchlistUpdate() {
		mIsUpdating = false;
		
		checkMaxItemsCountAndRemoveRest();
		applyFilter();
		applySort();
		refreshUniqueIds();
		saveToFile();
		
		informMessageReceiverWatchlistRefreshed();
	}
	
	
	// suppresses notifications to the SyncManager until endDoNotNotifySyncManager() is called
	public void beginDoNotNotifySyncManager() {
		mNotifySyncManager = false;
	}
	
	/**
	 * Turns SyncManager reporting back on; changes made while it was off are not reported
	 * afterwards.
	 */
	public void endDoNotNotifySyncManager() {
		mNotifySyncManager = true;
	}
	
	
	/**
	 * Checks only visible items, as startOnlineUpdateForAllVisibleWatchlistItems refreshes; it
	 * returns false for an empty view.
	 */
	public boolean isAtLeastOneVisibleWatchlistItemReloadable() {
		boolean res = false;
		
		for(WatchlistItem tmpItem : mLstVisibleItems) {
			if(tmpItem.isProductReloadable()) {
				res = true;
				break;
			}
		}
		
		return res;
	}
	
	
	/**
	 * Checks the master list, hidden items included, which is the same set
	 * removeAllEndedAuctionWatchlistItems would act on.
	 */
	public boolean isAtLeastOnWatchlistItemEndedAuction() {
		boolean res = false;
		
		for(WatchlistItem tmpItem : mLstAllItems) {
			if(tmpItem.isItemEbayInActiveOrEnded()) {
				res = true;
				break;
			}
		}
		
		return res;
	}
	
	
	/**
	 * Turns each reloadable item into a Searchresult of the type for its source and hands them all
	 * to SearchManager as one watchlist update; results come back through onReceiveResult. Items
	 * that are not reloadable, or whose source type has no branch below, are skipped, and nothing
	 * is started if none remain.
	 */
	public void startOnlineUpdateForWatchlistItems(ArrayList<WatchlistItem> lstItems) {
		ArrayList<Searchresult> lstItemsForUpdate = new ArrayList<Searchresult>();
		for(WatchlistItem tmpWI : lstItems) {
			if(tmpWI.isProductReloadable()) {
				Searchresult tmpSR = null;
				
				if(tmpWI.sourceType == WatchlistItemSourceType.WatchlistItemSourceTypePSM) {
					tmpSR = new SearchresultPSM();
				}
				else if(tmpWI.sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeSDC) {
					tmpSR = new SearchresultSDC();
				}
				else if(tmpWI.sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeIdealo) {
					tmpSR = new SearchresultIdealo();
				}
				else if(tmpWI.sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeEbay) {
					tmpSR = new SearchresultEbay();
				}
				else if(tmpWI.sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeBilliger) {
					tmpSR = new SearchresultBilliger();
				}
				else if(tmpWI.sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeAmazon) {
					tmpSR = new SearchresultAmazon();
				}
				else if(tmpWI.sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeKelkoo) {
					tmpSR = new SearchresultKelkoo();
				}
				else if(tmpWI.sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeShopping24) {
					tmpSR = new SearchresultShopping24();
				}
				
				if(tmpSR != null) {
					tmpSR.copyFromWatchlistItem(tmpWI);
					lstItemsForUpdate.add(tmpSR);
				}
			}
		}
		
		if(lstItemsForUpdate.size() != 0) {
			// The context passed here is null when no registered receiver wraps an Activity.
			SearchManager.getInstance().startOnlineUpdate(SearchManagerUpdateType.SearchManagerUpdateTypeWatchlistUpdate, lstItemsForUpdate, getContextOfMessageReceiver());
		}
		
	}
	
	/**
	 * Forwards SearchManager progress messages to this manager's receivers. When one marketplace
	 * finishes, it swaps the refreshed items into the list; other result codes are ignored.
	 */
	@Override
	public void onReceiveResult(SearchManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
		switch(resultCode) {
		
		case R.id.MSG_SEARCH_MANAGER_ONLINEUPDATE_WILL_START:
			informMessageReceiverWatchlistOnlineUpdateWillStart();
			break;
			
		case R.id.MSG_SEARCH_MANAGER_ONLINEUPDATE_CANCELLED_BY_USER:
			informMessageReceiverWatchlistOnlineUpdateCancelled();
			break;
			
		case R.id.MSG_SEARCH_MANAGER_ONLINEUPDATE_FINISHED_FOR_ALL_MARKETPLACES:
			informMessageReceiverWatchlistOnlineUpdateFinished();
			break;
			
		case R.id.MSG_SEARCH_MANAGER_ONLINEUPDATE_FINISHED_FOR_MARKETPLACE:
			ArrayList<Searchresult> lstUpdatedSearchresultItems = new ArrayList<Searchresult>();
			ArrayList<WatchlistItem> lstUpdatedWatchlistItems = new ArrayList<WatchlistItem>();
			// Results arrive under the key "searchresults"; a missing bundle or key leaves the
			// list empty, and nothing changes.
			if(resultData != null && resultData.containsKey("searchresults"))
				lstUpdatedSearchresultItems.addAll((ArrayList<Searchresult>)resultData.getSerializable("searchresults"));
			
			if(lstUpdatedSearchresultItems.size() > 0) {
				// * collect all searchresult items, replace old entries in watchlist, refresh view and save watchlist items to file
				for(Searchresult tmpSR : lstUpdatedSearchresultItems) {
					// Matching ignores case. Each watchlist item that matches a result gets its
					// own new item, which keeps the old item's values through
					// copyOldValuesAfterUpdate and is stamped with the current time, the app
					// identifier and the app version.
					for(WatchlistItem tmpWI : mLstAllItems) {
						if(tmpWI.uniqueId.equalsIgnoreCase(tmpSR.uniqueId)) {
							WatchlistItem wiNew = tmpSR.toWatchlistItem();
							wiNew.copyOldValuesAfterUpdate(tmpWI);
							wiNew.lastUpdateTimestamp = Utils.getTimestampNow();
							wiNew.lastUpdateWithAppIdentifier = "pricepirates_android";
							wiNew.lastUpdateWithAppVersion = mAppVersion;
							
							lstUpdatedWatchlistItems.add(wiNew);
						}
					}
				}
				
				if(lstUpdatedWatchlistItems.size() > 0) {
					// Each new item is removed and then added inside one batch. Removal clears its
					// id from mLstUniqueIds, so the add passes the duplicate check, and the new
					// item goes to the end of the master list. endWatchlistUpdate in finally
					// clears the batch flag and rebuilds even if an add throws; a thrown exception
					// stops the remaining swaps.
					beginWatchlistUpdate();
					try {
						for(WatchlistItem tmpWI : lstUpdatedWatchlistItems) {
							removeWatchlistItem(tmpWI);
							addWatchlistItem(tmpWI);
						}
					}
					catch(Exception ex) {
						
					}
					finally {
						endWatchlistUpdate();
					}
					
				}
			}
			break;
		}
	}
	
	/**
	 * Returns the first registered receiver whose wrapped object is an Activity, or null if there
	 * is none.
	 */
	private Context getContextOfMessageReceiver() {
		for(WatchlistManagerMessageReceiver tmpReceiver : mLstWatchlistManagerMessageReceiver) {
			if(tmpReceiver.getReceiver() instanceof Activity)
				return (Activity) tmpReceiver.getReceiver();
		}
		return null;
	}
	
	
	public boolean getIsOnlineUpdating() {
		return SearchManager.getInstance().getIsOnlineUpdating();
	}
	
	/**
	 * Passes a copy of the master list, hidden items included.
	 */
	public void startOnlineUpdateForAllWatchlistItems() {
		ArrayList<WatchlistItem> lstItems = new ArrayList<WatchlistItem>();
		for(WatchlistItem tmpItem : mLstAllItems) {
			lstItems.add(tmpItem);
		}
		startOnlineUpdateForWatchlistItems(lstItems);
	}
	
	/**
	 * Passes a copy of the current visible list, so only items that pass the filter are refreshed.
	 */
	public void startOnlineUpdateForAllVisibleWatchlistItems() {
		ArrayList<WatchlistItem> lstItems = new ArrayList<WatchlistItem>();
		for(WatchlistItem tmpItem : mLstVisibleItems) {
			lstItems.add(tmpItem);
		}
		startOnlineUpdateForWatchlistItems(lstItems);
	}
	
	public void stopAllOnlineUpdates() {
		SearchManager.getInstance().stopAllOnlineUpdates();
	}
	
	
	/**
	 * Exact, case-sensitive match against the cache, unlike getWatchlistItem and the remove
	 * methods, which ignore case.
	 */
	public boolean isUniqueIdInWatchlist(String uniqueId) {
		return mLstUniqueIds.contains(uniqueId); 
	}
	
	/**
	 * Returns the first item matching ignoring case, or null. A null id matches nothing, because
	 * equalsIgnoreCase(null) is false.
	 */
	public WatchlistItem getWatchlistItem(String uniqueId) {
		WatchlistItem item = null;
		for(Iterator<WatchlistItem> iterator = mLstAllItems.iterator(); iterator.hasNext(); ) {
			WatchlistItem tmpItem = iterator.next();
			if(tmpItem.uniqueId.equalsIgnoreCase(uniqueId)) {
				item = tmpItem;
				break;
			}
		}
		
		return item;
	}
	
	
	
	/**
	 * Rebuilds the id cache from scratch in master-list order; if the master list holds duplicate
	 * ids, the cache keeps them.
	 */
	private void refreshUniqueIds() {
		mLstUniqueIds.clear();
		for(WatchlistItem tmpItem : mLstAllItems)
			mLstUniqueIds.add(tmpItem.uniqueId);
	}
	
	
	// resets the added new items counter
	public void clearAddedNewItemsList() {
		mLstAddedNewItemsUniqueIds.clear();
		informMessageReceiverAddedItemsCounterChanged(mLstAddedNewItemsUniqueIds.size());
	}
	
	// if more items are stored than WATCHLIST_MAX_ITEMS allows, auto-remove the surplus items
	private void checkMaxItemsCountAndRemoveRest() {
		// With 1003 items, indexes 1000 to 1002, which are the three items appended last, are
		// removed and the file is saved; at 1000 items or fewer nothing happens.
		if(mLstAllItems.size() > WATCHLIST_MAX_ITEMS) {
			List<WatchlistItem> lstItemsToRemove = new ArrayList<WatchlistItem>();
			
			for(int i=WATCHLIST_MAX_ITEMS; i<mLstAllItems.size(); i++) // collect all items beyond the maximum, then remove them
				lstItemsToRemove.add(mLstAllItems.get(i));
			mLstAllItems.removeAll(lstItemsToRemove);
			
			saveToFile();
		}
	}
	
	
	
	// will be called from manager to inform all receivers
	private void informMessageReceiverWatchlistRefreshed() {
		if(mLstWatchlistManagerMessageReceiver.size()==0)
			return;
		
		// Each receiver gets the same message code with no data; the other inform methods below
		// follow the same pattern with their own codes.
		for(WatchlistManagerMessageReceiver receiver : mLstWatchlistManagerMessageReceiver) {
			receiver.send(R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_REFRESHED, null);
		}
	}

	private void informMessageReceiverWatchlistSortChanged() {
		if(mLstWatchlistManagerMessageReceiver.size()==0)
			return;
		
		for(WatchlistManagerMessageReceiver receiver : mLstWatchlistManagerMessageReceiver) {
			receiver.send(R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_SORT_CHANGED, null);
		}
	}
	private void informMessageReceiverWatchlistFilterChanged() {
		if(mLstWatchlistManagerMessageReceiver.size()==0)
			return;
		
		for(WatchlistManagerMessageReceiver receiver : mLstWatchlistManagerMessageReceiver) {
			receiver.send(R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_FILTER_CHANGED, null);
		}
	}
	private void informMessageReceiverWatchlistOnlineUpdateWillStart() {
		if(mLstWatchlistManagerMessageReceiver.size()==0)
			return;
		
		for(WatchlistManagerMessageReceiver receiver : mLstWatchlistManagerMessageReceiver) {
			receiver.send(R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_ONLINEUPDATE_WILL_START, null);
		}
	}
	
	private void informMessageReceiverWatchlistOnlineUpdateCancelled() {
		if(mLstWatchlistManagerMessageReceiver.size()==0)
			return;
		
		for(WatchlistManagerMessageReceiver receiver : mLstWatchlistManagerMessageReceiver) {
			receiver.send(R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_ONLINEUPDATE_CANCELLED, null);
		}
	}
	
	private void informMessageReceiverWatchlistOnlineUpdateFinished() {
		if(mLstWatchlistManagerMessageReceiver.size()==0)
			return;
		
		for(WatchlistManagerMessageReceiver receiver : mLstWatchlistManagerMessageReceiver) {
			receiver.send(R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_ONLINEUPDATE_FINISHED, null);
		}
	}
	
	private void informMessageReceiverAddedItemsCounterChanged(int count) {
		if(mLstWatchlistManagerMessageReceiver.size()==0)
			return;
		
		// One Bundle, holding the count under "itemsCounter", is shared by all receivers.
		Bundle b = new Bundle();
		b.putInt("itemsCounter", count);
		
		for(WatchlistManagerMessageReceiver receiver : mLstWatchlistManagerMessageReceiver) {
			receiver.send(R.id.MSG_WATCHLIST_MANAGER_ADDED_ITEMS_COUNTER_CHANGED_TO, b);
		}
	}
	
	
	
	// embedded comparator class for sorting of watchlist items
	private static class ComparatorWatchlistSortType implements Comparator<WatchlistItem> {

		private WatchlistSortType mSortType = WatchlistSortType.WatchlistSortTypeTimeAddToWatchlistDesc;
		
		public ComparatorWatchlistSortType(WatchlistSortType type) {
			mSortType = type;
		}
		
		/**
		 * Returns 0 when either item is null, so null entries have no defined place in the order.
		 */
		@Override
		public int compare(WatchlistItem o1, WatchlistItem o2) {
			if(o1 == null || o2 == null)
				return 0;
			
			int result = 0;
			switch(mSortType) {
			case WatchlistSortTypeTimeAddToWatchlistAsc:
				result = compareAddedToWatchlistTimestampAsc(o1, o2);
				break;
			case WatchlistSortTypeTimeAddToWatchlistDesc:
				result = compareAddedToWatchlistTimestampAsc(o2, o1); // reverse order
				break;
			case WatchlistSortTypeTitleAsc:
				result = compareTitleAsc(o1, o2);
				break;
			case WatchlistSortTypePriceAsc:
				result = comparePriceAsc(o1, o2);
				break;
			case WatchlistSortTypePriceDesc:
				result = comparePriceAsc(o2, o1); // reverse arguments to get descending
				break;
			case WatchlistSortTypePricePlusShippingAsc:
				result = comparePricePlusShippingAsc(o1, o2);
				break;
			case WatchlistSortTypePricePlusShippingDesc:
				result = comparePricePlusShippingAsc(o2, o1); // reverse arguments to get descending
				break;
			case WatchlistSortTypeBidCountAsc:
				result = compareBidCountAsc(o1, o2);
				break;
			case WatchlistSortTypeBidCountDesc:
				result = compareBidCountDesc(o1, o2); // extra implementation needed, because of special null cases !
				break;
			case WatchlistSortTypeTimeLeftAsc:
				result = compareTimeLeftAsc(o1, o2);
				break;
			default:
				result = compareAddedToWatchlistTimestampAsc(o2, o1); // like desc
				break;
			}
			
			return result;
		}
		
		/**
		 * Uses explicit comparisons instead of subtraction, so long timestamps cannot overflow an
		 * int result; compare gets newest-first by swapping the arguments.
		 */
		private int compareAddedToWatchlistTimestampAsc(WatchlistItem o1, WatchlistItem o2) {
			return (o1.addedToWatchlistTimestamp > o2.addedToWatchlistTimestamp) ? 1 : (o1.addedToWatchlistTimestamp < o2.addedToWatchlistTimestamp ? -1 : 0);
		}
		
		/**
		 * Titles in case-insensitive alphabetical order.
		 */
		private int compareTitleAsc(WatchlistItem o1, WatchlistItem o2) {
			return o1.title.compareToIgnoreCase(o2.title);
		}
		
		/**
		 * Uses getPriceForSort, the same value the price filter tests. Equal prices give 0, and
		 * because Collections.sort is stable, such items keep their earlier relative order.
		 */
		private int comparePriceAsc(WatchlistItem o1, WatchlistItem o2) {
			float val1 = o1.getPriceForSort();
			float val2 = o2.getPriceForSort();
			
			return (val1 > val2 ? 1 : (val1 < val2 ? -1 : 0));
		}
		
		private int comparePricePlusShippingAsc(WatchlistItem o1, WatchlistItem o2) {
			float val1 = o1.getPricePlusShippingForSort();
			float val2 = o2.getPricePlusShippingForSort();
			
			return (val1 > val2 ? 1 : (val1 < val2 ? -1 : 0));
		}
		
		/**
		 * Items whose bid count is not shown go after those whose count is shown. Among shown
		 * counts, fewer bids come first, and two hidden counts compare equal. For example, 3 bids
		 * against 7 bids gives -1, and 3 bids against a hidden count also gives -1.
		 */
		private int compareBidCountAsc(WatchlistItem o1, WatchlistItem o2) {
			boolean shouldDisplay1 = o1.shouldDisplayBidCount();
			boolean shouldDisplay2 = o2.shouldDisplayBidCount();
			
			if(shouldDisplay1 && shouldDisplay2) {
				if(o1.ebayCountBids > o2.ebayCountBids) return 1;
				else if(o1.ebayCountBids < o2.ebayCountBids) return -1;
			}
			else if(shouldDisplay1 && !shouldDisplay2) return -1; // null is part of the end
			else if(!shouldDisplay1 && shouldDisplay2) return 1; // null is part of the end
			return 0;
		}
		
		
		// !!!VERY IMPORTANT => do not simply reverse argument of compareBidCountAsc!!!
		private int compareBidCountDesc(WatchlistItem o1, WatchlistItem o2) {
			// Swapping the arguments of the ascending version would also flip the hidden-count
			// rule: for A with 5 bids and B hidden, compareBidCountAsc(B, A) returns 1, which puts
			// A after B and hidden items first. Here the hidden rule is kept and only the count
			// order flips.
			boolean shouldDisplay1 = o1.shouldDisplayBidCount();
			boolean shouldDisplay2 = o2.shouldDisplayBidCount();
			
			if(shouldDisplay1 && shouldDisplay2) {
				if(o1.ebayCountBids > o2.ebayCountBids) return -1;
				else if(o1.ebayCountBids < o2.ebayCountBids) return 1;
			}
			else if(shouldDisplay1 && !shouldDisplay2) return -1; // null is part of the end, even in descending order
			else if(!shouldDisplay1 && shouldDisplay2) return 1; // null is part of the end, even in descending order
			return 0;
		}
		
		/**
		 * Among items whose time left is shown, running auctions come first, least time left
		 * first; ended ones, whose end is before now, go after them and compare equal to each
		 * other. Example with now at 1000: ends at 1200 and 1500 give diffs of 200 and 500, so -1,
		 * and an end at 900 gives -100, so it sorts after both.
		 */
		private int compareTimeLeftAsc(WatchlistItem o1, WatchlistItem o2) {
			boolean shouldDisplay1 = o1.shouldDisplayEbayTimeLeft();
			boolean shouldDisplay2 = o2.shouldDisplayEbayTimeLeft();
			
			if(shouldDisplay1 && shouldDisplay2) {
				// ended auctions must appear at the end of asc sort
				long diff1 = o1.ebayTimestampDateEnd - Utils.getTimestampNow();
				long diff2 = o2.ebayTimestampDateEnd - Utils.getTimestampNow();
				if(diff1 < 0) return (diff2 < 0) ? 0 : 1;
				if(diff2 < 0) return -1;
				
				if(diff1 > diff2) return 1;
				else if(diff1 < diff2) return -1;
			}
			else if(shouldDisplay1 && !shouldDisplay2) return -1; // null is part of the end
			else if(!shouldDisplay1 && shouldDisplay2) return 1; // null is part of the end
			return 0;
		}
	}
	
}
