/*
 * Tests the watchlist on the handset screens by driving search results, details, the watchlist
 * list, the filter screens and settings through Robolectric, using helpers from WatchlistTestBase.
 * Items enter through the results context menu or the details button, and tests then check the
 * WatchlistManager singleton, the screens' text and toasts, the navigation counter and persistence
 * across restartApp. Refreshes use holdRequests to pause the request executor, so the progress
 * dialog can be seen, cancelled or left alone before answer releases the replies.
 */
package com.calvetro.pricepirates.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvetro.pricepirates.android.navigation.NavigationManager;
import com.calvetro.pricepirates.android.ui.handset.HandsetSearchresultsDetailsActivity;
import com.calvetro.pricepirates.android.ui.handset.HandsetSettingsActivity;
import com.calvetro.pricepirates.android.ui.handset.HandsetWatchlistListActivity;
import com.calvetro.pricepirates.android.ui.universal.RangeSeekBar;
import com.calvetro.pricepirates.android.watchlist.WatchlistItemFilter.WatchlistItemFilterType;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The watchlist jobs on the handset screens, against the stand-in marketplaces. */
public class WatchlistHandsetTest extends WatchlistTestBase
{
	/**
	 * Reads the counter of navigation item 101 only while it is shown; a hidden counter counts as
	 * 0.
	 */
	private static int newItemsInDrawer()
	{
		return NavigationManager.getInstance().getNavigationItem(101).getShowCounter() ? NavigationManager.getInstance().getNavigationItem(101).getCounter() : 0;
	}

	/** Adds the results with the ids to the watchlist through the context menu of the results list. */
	private void addFromResults(String keywords, String... ids) throws Exception
	{
		// Each id is located with resultAt and added through the long-press context menu of the
		// results list.
		Activity results = handsetSearch(keywords);
		for (String id : ids)
			longPress((ListView) results.findViewById(R.id.handsetSearchresultsListView), resultAt(id), R.id.menu_item_searchresult_list_option_add_to_watchlist);
	}

	@Test
	public void addAndRemoveFromResultsAndDetails() throws Exception
	{
		Activity results = handsetSearch("coffee grinder");
		ListView list = (ListView) results.findViewById(R.id.handsetSearchresultsListView);

		longPress(list, resultAt(AUCTION), R.id.menu_item_searchresult_list_option_add_to_watchlist);
		assertToast(R.string.txt_item_added_to_watchlist);
		// ENDED is added and removed again, so only AUCTION and FIXED stay on the watchlist.
		longPress(list, resultAt(ENDED), R.id.menu_item_searchresult_list_option_add_to_watchlist);
		longPress(list, resultAt(ENDED), R.id.menu_item_searchresult_list_option_remove_from_watchlist);
		assertToast(R.string.txt_item_removed_from_watchlist);

		tap(list, resultAt(FIXED));
		Activity details = open(results);
		assertTrue(details instanceof HandsetSearchresultsDetailsActivity);
		details.findViewById(R.id.searchresult_details_btn_watchlist).performClick();
		assertToast(R.string.txt_item_added_to_watchlist);
		// The details screen is finished before back so the results screen is resumed.
		details.finish();
		back(details);

		assertEquals(2, WatchlistManager.getInstance().getItemCountAllWatchlistItems());
		// Both additions appear as new items in the drawer counter, and showing the watchlist list
		// resets it to 0.
		assertEquals(2, newItemsInDrawer());
		show(HandsetWatchlistListActivity.class);
		assertEquals(0, newItemsInDrawer());

		// After the restart the watchlist is reloaded, so these checks prove the adds and the
		// removal were saved.
		restartApp();
		assertTrue(WatchlistManager.getInstance().isUniqueIdInWatchlist(AUCTION));
		assertTrue(WatchlistManager.getInstance().isUniqueIdInWatchlist(FIXED));
		assertFalse(WatchlistManager.getInstance().isUniqueIdInWatchlist(ENDED));
	}

	@Test
	public void watchlistListOpensDetailsOrWebsiteAndSaysWhyItIsEmpty() throws Exception
	{
		addFromResults("coffee grinder", AUCTION, ENDED);
		Activity watchlist = show(HandsetWatchlistListActivity.class);
		ListView list = (ListView) watchlist.findViewById(R.id.handsetWatchlistListView);
		TextView empty = (TextView) watchlist.findViewById(R.id.handsetWatchlistTextViewNoItems);
		// The list reports three rows for two items, and tapping position 2 starts no activity.
		assertEquals(3, list.getCount());

		tap(list, itemAt(AUCTION));
		Activity details = open(watchlist);
		assertEquals(AUCTION, details.getIntent().getStringExtra("uniqueid"));
		details.finish();
		back(details);
		tap(list, 2);
		assertNull(Shadows.shadowOf(watchlist).getNextStartedActivity());

		// With the open-website setting on, a tap starts an ACTION_VIEW intent for the item's
		// offer page instead of the details.
		SettingsManager.getInstance().setClickOpenWebsiteWatchlistList(true);
		tap(list, itemAt(AUCTION));
		Intent website = Shadows.shadowOf(watchlist).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertTrue(website.getDataString().contains("offer/" + AUCTION));

		// longPress returns the menu captions; the middle caption shows that a tap now opens the
		// website.
		assertEquals("Open details, Open website (tap), Remove from watchlist",
				longPress(list, itemAt(ENDED), R.id.menu_item_watchlist_list_option_remove_from_watchlist));
		assertToast(R.string.txt_item_removed_from_watchlist);
		assertEquals(2, list.getCount());

		// The ended-items filter hides AUCTION, the only item left; idling the main looper lets
		// the list and its empty text update.
		WatchlistManager.getInstance().setFilter(Collections.singletonList(filter(WatchlistItemFilterType.WatchlistItemFilterTypeEbayEndedItems)));
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, empty.getVisibility());
		// A filter that hides every item gets the adjust-filter text, not the plain empty text.
		assertEquals(watchlist.getString(R.string.txt_watchlist_no_items_found_adjust_filter), empty.getText().toString());

		// After the filter is cleared and the last item removed, the text switches to the plain
		// no-items message.
		WatchlistManager.getInstance().setFilter(Collections.emptyList());
		longPress(list, itemAt(AUCTION), R.id.menu_item_watchlist_list_option_remove_from_watchlist);
		assertEquals(watchlist.getString(R.string.txt_watchlist_no_items_found), empty.getText().toString());
	}

	@Test
	public void watchlistDetailsShowTheItemAndRefreshOrRemoveIt() throws Exception
	{
		addFromResults("coffee grinder", AUCTION, FIXED);
		Activity watchlist = show(HandsetWatchlistListActivity.class);
		tap((ListView) watchlist.findViewById(R.id.handsetWatchlistListView), itemAt(AUCTION));
		Activity details = open(watchlist);
		// The title and bid count come from the search result that was added.
		assertEquals("Acme Coffee Grinder with Spare Burr", text(details, R.id.watchlist_details_title));
		assertEquals("3", text(details, R.id.searchresult_details_bid_count_value));

		details.findViewById(R.id.watchlist_details_btn_website).performClick();
		assertTrue(Shadows.shadowOf(details).getNextStartedActivity().getDataString().contains("offer/" + AUCTION));
		details.findViewById(R.id.watchlist_details_btn_recommend).performClick();
		assertTrue(Shadows.shadowOf(details).getNextStartedActivity().getDataString().startsWith("mailto:"));

		changePrice(AUCTION, 15.5);
		changePrice(FIXED, 30);
		// Requests are held so the refresh's progress dialog can be checked while it is still
		// showing.
		PausedExecutorService requests = holdRequests();
		assertTrue(menu(details, R.id.menu_item_refresh));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		answer(requests);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(text(details, R.id.searchresult_details_price_value).startsWith("15.50"));
		// The FIXED item is checked after refreshing from AUCTION's details: its stored price is
		// expected to be 36.
		assertEquals(36f, WatchlistManager.getInstance().getWatchlistItem(FIXED).price, 0);

		// The first removal attempt is turned down with the negative button, so the details screen
		// stays open; only the confirmed second attempt removes the item.
		details.findViewById(R.id.watchlist_details_btn_watchlist).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(details.isFinishing());
		details.findViewById(R.id.watchlist_details_btn_watchlist).performClick();
		confirm();
		assertToast(R.string.txt_item_removed_from_watchlist);
		back(details);
		// The list now reports two rows: FIXED plus the extra row seen in the list test.
		assertEquals(2, ((ListView) watchlist.findViewById(R.id.handsetWatchlistListView)).getCount());
		assertFalse(WatchlistManager.getInstance().isUniqueIdInWatchlist(AUCTION));
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void filterAndSortScreensShapeTheList() throws Exception
	{
		addFromResults("coffee grinder", AUCTION, ENDED, FIXED, "B000ACME01", "sdc-2001");
		Activity watchlist = show(HandsetWatchlistListActivity.class);
		assertTrue(menu(watchlist, R.id.menu_item_filter));
		Activity filter = open(watchlist);
		// Price ascending is chosen first, so the filtered list below is also in ascending price
		// order.
		click(filter, filter.getString(R.string.txt_watchlist_sort_priceAsc));

		// Clicking the view with id 100 opens the screen for adding one filter.
		filter.findViewById(100).performClick();
		Activity add = open(filter);
		click(add, "eBay US");
		back(add);
		filter.findViewById(100).performClick();
		add = open(filter);
		View prices = find(add.getWindow().getDecorView(), v -> v instanceof RangeSeekBar);
		// Dragging the seek bar from its right end to the middle lowers the upper price bound; the
		// filter summary then reads 0.00 - 21.00.
		drag(prices, prices.getWidth(), prices.getWidth() / 2f);
		add.findViewById(R.id.ID_BTN_ADD_OR_CHANGE_PRICEFILTER).performClick();
		back(add);
		assertTrue(menu(filter, R.id.menu_item_apply));
		back(filter);

		assertEquals("Filter: 0.00 - 21.00, eBay US", text(watchlist, R.id.handsetWatchlistFilterTextView));
		// Only ENDED and AUCTION pass both the merchant filter and the price range, in ascending
		// price order.
		assertEquals(Arrays.asList(ENDED, AUCTION), visibleIds());

		assertTrue(menu(watchlist, R.id.menu_item_filter));
		filter = open(watchlist);
		click(filter, "Price: 0.00 - 21.00");
		filter.findViewById(100).performClick();
		add = open(filter);
		// Adding the ended-items filter leaves only ENDED visible.
		click(add, filter.getString(R.string.txt_watchlist_filter_ebay_endeditems));
		back(add);
		assertTrue(menu(filter, R.id.menu_item_apply));
		back(filter);
		assertEquals(Arrays.asList(ENDED), visibleIds());
	}

	@Test
	public void updateOfAllVisibleItemsCanBeCancelled() throws Exception
	{
		addFromResults("coffee grinder", AUCTION, ENDED, "B000ACME01");
		Activity watchlist = show(HandsetWatchlistListActivity.class);
		changePrice(AUCTION, 15.5);
		changePrice("B000ACME01", 33);
		PausedExecutorService requests = holdRequests();

		assertTrue(menu(watchlist, R.id.menu_item_refresh));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The dialog is cancelled before the held replies are released, so answering them
		// afterwards must not change any price: AUCTION keeps 12.5.
		progress.cancel();
		answer(requests);
		assertToast(R.string.txt_onlineupdate_cancelled_by_user);
		assertFalse(progress.isShowing());
		assertEquals(12.5f, WatchlistManager.getInstance().getWatchlistItem(AUCTION).price, 0);

		// With a merchant filter only the visible items are refreshed, and the same held executor
		// answers the second refresh.
		WatchlistManager.getInstance().setFilter(Collections.singletonList(filter(WatchlistItemFilterType.WatchlistItemFilterTypeMerchantName, "eBay US", 0, 0)));
		assertTrue(menu(watchlist, R.id.menu_item_refresh));
		answer(requests);
		assertFalse(progress.isShowing());
		ListView list = (ListView) watchlist.findViewById(R.id.handsetWatchlistListView);
		assertEquals("15.50 €*", ((TextView) row(list, itemAt(AUCTION)).findViewById(R.id.row_searchresult_price)).getText().toString());
		// B000ACME01 is hidden by the merchant filter, so it is expected at a sort price of 37.49
		// rather than its changed price of 33.
		assertEquals(37.49f, WatchlistManager.getInstance().getWatchlistItem("B000ACME01").getPriceForSort(), 0);
		assertEquals(8f, WatchlistManager.getInstance().getWatchlistItem(ENDED).price, 0);
	}

	@Test
	public void settingsRemoveEndedAuctionsThenAllItems() throws Exception
	{
		addFromResults("coffee grinder", AUCTION, ENDED, FIXED);
		Activity settings = show(HandsetSettingsActivity.class);
		View removeEnded = settings.findViewById(R.id.settings_button_watchlist_remove_ended_auctions);
		View removeAll = settings.findViewById(R.id.settings_button_watchlist_remove_all_items);

		removeEnded.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(3, WatchlistManager.getInstance().getItemCountAllWatchlistItems());
		removeEnded.performClick();
		confirm();
		assertToast(R.string.txt_all_ended_auctions_removed);
		assertFalse(WatchlistManager.getInstance().isUniqueIdInWatchlist(ENDED));
		assertEquals(2, WatchlistManager.getInstance().getItemCountAllWatchlistItems());
		removeEnded.performClick();
		// With no ended auction left, a third click only shows a toast and no confirmation dialog.
		assertToast(R.string.txt_watchlist_no_ended_auctions_available);

		// A filter is set before "remove all" to show that removing everything also clears the
		// filter list.
		WatchlistManager.getInstance().setFilter(Collections.singletonList(filter(WatchlistItemFilterType.WatchlistItemFilterTypeEbayEndedItems)));
		removeAll.performClick();
		confirm();
		assertToast(R.string.txt_all_watchlist_items_removed);
		assertEquals(0, WatchlistManager.getInstance().getItemCountAllWatchlistItems());
		assertTrue(WatchlistManager.getInstance().getLstFilter().isEmpty());
		removeAll.performClick();
		// "Remove all" on an empty watchlist only shows the empty toast.
		assertToast(R.string.txt_watchlist_is_empty);
		restartApp();
		assertEquals(0, WatchlistManager.getInstance().getItemCountAllWatchlistItems());
	}
}
