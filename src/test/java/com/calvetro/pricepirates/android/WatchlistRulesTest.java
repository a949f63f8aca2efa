/*
 * Tests the WatchlistManager rules directly by building items in code and checking the ids left
 * visible under given filters and sorts. shopItem and ebayItem build items whose title equals the
 * id and whose added timestamp is given, so the sort and filter results are easy to trace. The
 * remaining tests cover the item limit when adding and when loading a saved file, a screen-driven
 * price refresh that must keep user data, and bulk removal of ended auctions, with restartApp
 * checking persistence.
 */
package com.calvetro.pricepirates.android;

import android.app.Activity;
import android.widget.ListView;

import com.calvetro.pricepirates.android.search.ebay.SearchEbayTypes.eBayListingStatus;
import com.calvetro.pricepirates.android.search.ebay.SearchEbayTypes.eBayListingType;
import com.calvetro.pricepirates.android.ui.handset.HandsetWatchlistListActivity;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem.WatchlistItemSourceType;
import com.calvetro.pricepirates.android.watchlist.WatchlistItemFilter;
import com.calvetro.pricepirates.android.watchlist.WatchlistItemFilter.WatchlistItemFilterType;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager.WatchlistSortType;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the watchlist jobs rest on: the maximum count, filters, sorts, updates, removal of ended auctions. */
public class WatchlistRulesTest extends WatchlistTestBase
{
	private static WatchlistManager watchlist()
	{
		return WatchlistManager.getInstance();
	}

	/**
	 * Builds an item that has a price and shipping; the title equals the id, and added orders the
	 * time-added sort.
	 */
	private static WatchlistItem shopItem(String id, String shop, float price, float shipping, long added)
	{
		WatchlistItem item = new WatchlistItem();
		item.uniqueId = id;
		item.title = id;
		item.sourceType = WatchlistItemSourceType.WatchlistItemSourceTypePSM;
		item.marketplaceName = "PSM US";
		item.storeName = shop;
		item.hasPrice = true;
		item.price = price;
		item.hasShipping = true;
		item.shipping = shipping;
		item.addedToWatchlistTimestamp = added;
		return item;
	}

	/** An eBay listing of eBay US; endsIn is seconds from now (negative: in the past). */
	private static WatchlistItem ebayItem(String id, eBayListingType type, eBayListingStatus status, long endsIn, float price, float shipping, int bids, long added)
	{
		// storeName is null for these items; the end timestamp is counted from the current time,
		// so a negative endsIn gives an auction whose end has already passed.
		WatchlistItem item = shopItem(id, null, price, shipping, added);
		item.sourceType = WatchlistItemSourceType.WatchlistItemSourceTypeEbay;
		item.marketplaceName = "eBay US";
		item.ebayListingType = type;
		item.ebayListingStatus = status;
		item.hasEbayDateEnd = true;
		item.ebayTimestampDateEnd = Utils.getTimestampNow() + endsIn;
		item.ebayCountBids = bids;
		return item;
	}

	private static void add(WatchlistItem... items) throws Exception
	{
		for (WatchlistItem item : items)
			watchlist().addWatchlistItem(item);
	}

	/**
	 * setFilter replaces the whole filter list, so each call stands alone and no arguments clears
	 * all filters; the result is a set, so order is ignored.
	 */
	private static HashSet<String> shownWith(WatchlistItemFilter... filters)
	{
		watchlist().setFilter(Arrays.asList(filters));
		return new HashSet<>(visibleIds());
	}

	private static HashSet<String> set(String... ids)
	{
		return new HashSet<>(Arrays.asList(ids));
	}

	@Test
	public void theThousandthItemIsTheLastAndALongerFileIsCut() throws Exception
	{
		watchlist().beginWatchlistUpdate();
		// 999 items leave room for exactly one more under the 1000-item limit.
		for (int i = 0; i < 999; i++)
			add(shopItem("psm-" + i, "Shop", 1, 0, i));
		watchlist().endWatchlistUpdate();

		Activity results = handsetSearch("coffee grinder");
		ListView list = (ListView) results.findViewById(R.id.handsetSearchresultsListView);
		longPress(list, resultAt(AUCTION), R.id.menu_item_searchresult_list_option_add_to_watchlist);
		assertToast(R.string.txt_item_added_to_watchlist);
		longPress(list, resultAt(ENDED), R.id.menu_item_searchresult_list_option_add_to_watchlist);
		// The second add would be item 1001, so it is refused with this toast and the count stays
		// at 1000.
		assertEquals("The watchlist holds at most 1000 items.", ShadowToast.getTextOfLatestToast());
		assertEquals(1000, watchlist().getItemCountAllWatchlistItems());
		assertFalse(watchlist().isUniqueIdInWatchlist(ENDED));

		// a file from elsewhere with more items keeps the first thousand
		watchlist().getLstAllWatchlistItems().add(0, shopItem("first", "Shop", 1, 0, 0));
		watchlist().saveToFile();
		restartApp();
		assertEquals(1000, watchlist().getItemCountAllWatchlistItems());
		assertTrue(watchlist().isUniqueIdInWatchlist("first"));
		assertFalse(watchlist().isUniqueIdInWatchlist(AUCTION));
		assertFalse(visibleIds().contains(AUCTION));
	}

	@Test
	public void filtersAndMerchantsOrEbayKindsOrAmongThemselvesAndAndAcrossGroups() throws Exception
	{
		add(shopItem("shopA", "Shop A", 10, 0, 1), shopItem("shopB", "Shop B", 20.01f, 0, 2),
				ebayItem("running", eBayListingType.eBayListingTypeAuction, eBayListingStatus.eBayListingStatusActive, 3600, 15, 0, 1, 3),
				ebayItem("expired", eBayListingType.eBayListingTypeAuction, eBayListingStatus.eBayListingStatusActive, -60, 5, 0, 1, 4),
				ebayItem("bin", eBayListingType.eBayListingTypeAuctionWithBIN, eBayListingStatus.eBayListingStatusEnded, -3600, 30, 0, 1, 5),
				ebayItem("fixed", eBayListingType.eBayListingTypeFixedPrice, eBayListingStatus.eBayListingStatusActive, 86400, 20, 0, 0, 6));

		// The price bounds are inclusive: shopA at 10 and fixed at 20 pass, while shopB at 20.01,
		// bin at 30 and expired at 5 do not.
		assertEquals(set("shopA", "running", "fixed"), shownWith(filter(WatchlistItemFilterType.WatchlistItemFilterTypePrice, null, 10, 20)));
		// Two merchant filters combine with OR, and "shop b" matching "Shop B" shows that merchant
		// names ignore case.
		assertEquals(set("shopA", "shopB"), shownWith(filter(WatchlistItemFilterType.WatchlistItemFilterTypeMerchantName, "Shop A", 0, 0),
				filter(WatchlistItemFilterType.WatchlistItemFilterTypeMerchantName, "shop b", 0, 0)));
		// An auction with buy-it-now counts both as an auction and as a fixed-price listing.
		assertEquals(set("running", "expired", "bin"), shownWith(filter(WatchlistItemFilterType.WatchlistItemFilterTypeEbayAuction)));
		assertEquals(set("bin", "fixed"), shownWith(filter(WatchlistItemFilterType.WatchlistItemFilterTypeEbayFixedPrice)));
		// expired has status Active but its end has passed, so it counts as ended, not active.
		assertEquals(set("running", "fixed"), shownWith(filter(WatchlistItemFilterType.WatchlistItemFilterTypeEbayActiveItems)));
		assertEquals(set("expired", "bin"), shownWith(filter(WatchlistItemFilterType.WatchlistItemFilterTypeEbayEndedItems)));
		// Listing-kind filters OR among themselves (auction or active gives running, expired, bin,
		// fixed); the merchant and the 0-15 price range then AND, leaving running at 15 and
		// expired at 5.
		assertEquals(set("running", "expired"), shownWith(filter(WatchlistItemFilterType.WatchlistItemFilterTypeEbayAuction),
				filter(WatchlistItemFilterType.WatchlistItemFilterTypeEbayActiveItems), filter(WatchlistItemFilterType.WatchlistItemFilterTypeMerchantName, "eBay US", 0, 0),
				filter(WatchlistItemFilterType.WatchlistItemFilterTypePrice, null, 0, 15)));
		assertEquals(6, shownWith().size());
	}

	@Test
	public void theNineSortsOfTheScreens() throws Exception
	{
		add(shopItem("delta", "Shop", 30, 0, 1),
				ebayItem("Alpha", eBayListingType.eBayListingTypeAuction, eBayListingStatus.eBayListingStatusActive, 7200, 10, 25, 7, 2),
				ebayItem("charlie", eBayListingType.eBayListingTypeAuction, eBayListingStatus.eBayListingStatusActive, 600, 20, 0, 3, 3),
				ebayItem("Bravo", eBayListingType.eBayListingTypeAuction, eBayListingStatus.eBayListingStatusEnded, -600, 5, 1, 1, 4));

		// Worked example, price plus shipping: Bravo 5+1=6, charlie 20, delta 30, Alpha 10+25=35.
		// Time left puts charlie (600 s) before Alpha (7200 s), then ended Bravo, then delta,
		// which has no end date. delta is last in both bid-count orders.
		String[][] expected = {
				{"WatchlistSortTypeTimeAddToWatchlistDesc", "Bravo", "charlie", "Alpha", "delta"},
				{"WatchlistSortTypeTitleAsc", "Alpha", "Bravo", "charlie", "delta"},
				{"WatchlistSortTypePriceAsc", "Bravo", "Alpha", "charlie", "delta"},
				{"WatchlistSortTypePriceDesc", "delta", "charlie", "Alpha", "Bravo"},
				{"WatchlistSortTypePricePlusShippingAsc", "Bravo", "charlie", "delta", "Alpha"},
				{"WatchlistSortTypePricePlusShippingDesc", "Alpha", "delta", "charlie", "Bravo"},
				{"WatchlistSortTypeBidCountAsc", "Bravo", "charlie", "Alpha", "delta"},
				{"WatchlistSortTypeBidCountDesc", "Alpha", "charlie", "Bravo", "delta"},
				{"WatchlistSortTypeTimeLeftAsc", "charlie", "Alpha", "Bravo", "delta"}};
		for (String[] sort : expected)
		{
			watchlist().setSort(WatchlistSortType.valueOf(sort[0]));
			// The sort name is the assertion message, so a failure names the sort; subList(1, 5)
			// drops that name from the row.
			assertEquals(sort[0], Arrays.asList(sort).subList(1, 5), visibleIds());
		}
	}

	@Test
	public void anUpdateReplacesThePriceAndKeepsWhatTheUserGaveTheItem() throws Exception
	{
		Activity results = handsetSearch("coffee grinder");
		longPress((ListView) results.findViewById(R.id.handsetSearchresultsListView), resultAt(AUCTION), R.id.menu_item_searchresult_list_option_add_to_watchlist);
		WatchlistItem before = watchlist().getWatchlistItem(AUCTION);
		// The tag is set on the stored item, so it must survive the refresh that replaces the
		// price.
		before.tags = "gift";
		Activity list = show(HandsetWatchlistListActivity.class);
		changePrice(AUCTION, 15.5);
		PausedExecutorService requests = holdRequests();
		assertTrue(menu(list, R.id.menu_item_refresh));
		answer(requests);

		assertEquals(1, watchlist().getItemCountAllWatchlistItems());
		WatchlistItem after = watchlist().getWatchlistItem(AUCTION);
		assertEquals(15.5f, after.price, 0);
		assertEquals("gift", after.tags);
		assertEquals("coffee grinder", after.keywords);
		assertEquals(before.foundTimestamp, after.foundTimestamp);
		// The update may change the update time, but the found time and the keywords of the
		// original search are kept.
		assertTrue(after.lastUpdateTimestamp >= before.addedToWatchlistTimestamp);
		// The list has been shown, so no item counts as new, and the update does not raise that
		// count.
		assertEquals(0, watchlist().getItemCountAddedNewItems());
		restartApp();
		assertEquals(15.5f, watchlist().getWatchlistItem(AUCTION).price, 0);
	}

	@Test
	public void removeEndedAuctionsTakesEndedAndExpiredEbayListingsOnly() throws Exception
	{
		add(shopItem("shop", "Shop", 10, 0, 1),
				ebayItem("running", eBayListingType.eBayListingTypeAuction, eBayListingStatus.eBayListingStatusActive, 3600, 15, 0, 1, 2),
				ebayItem("expired", eBayListingType.eBayListingTypeAuction, eBayListingStatus.eBayListingStatusActive, -60, 5, 0, 1, 3),
				ebayItem("ended", eBayListingType.eBayListingTypeFixedPrice, eBayListingStatus.eBayListingStatusEnded, 3600, 30, 0, 0, 4));
		// Items added in code count as new items, four here.
		assertEquals(4, watchlist().getItemCountAddedNewItems());
		assertTrue(watchlist().isAtLeastOnWatchlistItemEndedAuction());

		// expired is removed by its past end time despite its Active status, and ended is removed
		// by its Ended status even though it is a fixed-price listing ending in the future; the
		// shop item and the running auction stay.
		watchlist().removeAllEndedAuctionWatchlistItems();
		assertEquals(set("shop", "running"), new HashSet<>(visibleIds()));
		// Removed items also leave the new-item count, which drops from 4 to 2.
		assertEquals(2, watchlist().getItemCountAddedNewItems());
		assertFalse(watchlist().isAtLeastOnWatchlistItemEndedAuction());
		restartApp();
		assertEquals(2, watchlist().getItemCountAllWatchlistItems());
	}
}
