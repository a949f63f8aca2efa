/*
 * Tests the watchlist on the tablet layout, where the main screen shows a results grid and a
 * watchlist grid with a row of chips above the watchlist. addFromResults sets mMain, searches,
 * adds ids through the grid's context menu and opens the watchlist pane; the grid lookups and chip
 * taps then all run against mMain. Tests check grid counts, details screens, the sort dialog, the
 * filter chips, held refreshes and removal from settings, with restartApp and a new mMain used to
 * check persistence.
 */
package com.calvetro.pricepirates.android;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvetro.pricepirates.android.ui.tablet.TabletMainActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletSearchresultsDetailsActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletSettingsActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletWatchlistDetailsActivity;
import com.calvetro.pricepirates.android.ui.universal.FlowButton;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The watchlist jobs on the tablet screens: the results grid and the watchlist grid side by side. */
@Config(qualifiers = "xlarge-land")
public class WatchlistTabletTest extends WatchlistTestBase
{
	/**
	 * The main screen under test; it is reassigned after a restart, and the grid helpers look
	 * their views up on it on each call.
	 */
	private Activity mMain;

	private GridView results()
	{
		return (GridView) mMain.findViewById(R.id.tablet_searchresults_big_grid);
	}

	private GridView watchlist()
	{
		return (GridView) mMain.findViewById(R.id.tablet_watchlist_big_grid);
	}

	/** Taps the chip with the caption above the watchlist grid. */
	private void chip(String caption)
	{
		// The caption is found on a view inside the chip, so the loop climbs through the parents
		// to the FlowButton that takes the click; idling the looper afterwards lets the grid and
		// dialogs catch up.
		View view = withText(mMain.findViewById(R.id.tablet_watchlist_big_flow), caption);
		while (!(view instanceof FlowButton))
			view = (View) view.getParent();
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Searches on the main screen, adds the results with the ids through the grid's context menu, shows both panes. */
	private void addFromResults(String keywords, String... ids) throws Exception
	{
		mMain = show(TabletMainActivity.class);
		tabletSearch(mMain, keywords);
		for (String id : ids)
			longPress(results(), resultAt(id), R.id.menu_item_searchresult_list_option_add_to_watchlist);
		// Opens the watchlist pane next to the results so watchlist() has items to count.
		assertTrue(menu(mMain, R.id.menu_item_show_watchlist));
	}

	@Test
	public void addAndRemoveFromResultsGridAndDetails() throws Exception
	{
		addFromResults("coffee grinder", AUCTION, ENDED);
		assertToast(R.string.txt_item_added_to_watchlist);
		// The watchlist grid reports exactly one entry per item.
		assertEquals(2, watchlist().getCount());
		longPress(results(), resultAt(ENDED), R.id.menu_item_searchresult_list_option_remove_from_watchlist);
		assertToast(R.string.txt_item_removed_from_watchlist);
		assertEquals(1, watchlist().getCount());

		tap(results(), resultAt(FIXED));
		Activity details = open(mMain);
		assertTrue(details instanceof TabletSearchresultsDetailsActivity);
		details.findViewById(R.id.universal_item_details_btn_watchlist).performClick();
		assertToast(R.string.txt_item_added_to_watchlist);
		details.finish();
		back(details);
		assertEquals(2, watchlist().getCount());

		restartApp();
		assertTrue(WatchlistManager.getInstance().isUniqueIdInWatchlist(AUCTION));
		assertTrue(WatchlistManager.getInstance().isUniqueIdInWatchlist(FIXED));

		// emptied from the watchlist grid, the grid says so at once
		mMain = show(TabletMainActivity.class);
		longPress(watchlist(), itemAt(AUCTION), R.id.menu_item_watchlist_list_option_remove_from_watchlist);
		longPress(watchlist(), itemAt(FIXED), R.id.menu_item_watchlist_list_option_remove_from_watchlist);
		// Removing the last item updates the empty text with no extra looper idle.
		assertEquals(mMain.getString(R.string.txt_watchlist_no_items_found),
				((TextView) mMain.findViewById(R.id.tablet_watchlist_big_no_items)).getText().toString());
	}

	@Test
	public void watchlistGridOpensDetailsOrWebsite() throws Exception
	{
		addFromResults("coffee grinder", AUCTION, ENDED);
		tap(watchlist(), itemAt(AUCTION));
		Activity details = open(mMain);
		assertEquals(AUCTION, details.getIntent().getStringExtra("uniqueid"));
		details.finish();
		back(details);

		SettingsManager.getInstance().setClickOpenWebsiteWatchlistList(true);
		tap(watchlist(), itemAt(AUCTION));
		assertTrue(Shadows.shadowOf(mMain).getNextStartedActivity().getDataString().contains("offer/" + AUCTION));
		assertEquals("Open details, Open website (tap), Remove from watchlist",
				longPress(watchlist(), itemAt(ENDED), R.id.menu_item_watchlist_list_option_remove_from_watchlist));
		assertToast(R.string.txt_item_removed_from_watchlist);
		assertEquals(1, watchlist().getCount());
		// Opening details from the watchlist grid's menu leads to the watchlist details screen,
		// while the results grid leads to the search result details.
		longPress(watchlist(), itemAt(AUCTION), R.id.menu_item_watchlist_list_option_open_details);
		assertTrue(open(mMain) instanceof TabletWatchlistDetailsActivity);
	}

	@Test
	public void watchlistDetailsShowTheItemAndRefreshOrRemoveIt() throws Exception
	{
		addFromResults("coffee grinder", AUCTION);
		tap(watchlist(), itemAt(AUCTION));
		Activity details = open(mMain);
		assertEquals("Acme Coffee Grinder with Spare Burr", ((TextView) details.findViewById(R.id.universal_item_details_title)).getText().toString());
		assertEquals("3", ((TextView) details.findViewById(R.id.searchresult_details_bid_count_value)).getText().toString());
		details.findViewById(R.id.universal_item_details_btn_website).performClick();
		assertTrue(Shadows.shadowOf(details).getNextStartedActivity().getDataString().contains("offer/" + AUCTION));
		details.findViewById(R.id.universal_item_details_btn_recommend).performClick();
		assertTrue(Shadows.shadowOf(details).getNextStartedActivity().getDataString().startsWith("mailto:"));

		changePrice(AUCTION, 15.5);
		PausedExecutorService requests = holdRequests();
		assertTrue(menu(details, R.id.menu_item_refresh));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		answer(requests);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(((TextView) details.findViewById(R.id.searchresult_details_price_value)).getText().toString().startsWith("15.50"));

		details.findViewById(R.id.universal_item_details_btn_watchlist).performClick();
		confirm();
		assertToast(R.string.txt_item_removed_from_watchlist);
		back(details);
		assertEquals(0, watchlist().getCount());
	}

	@Test
	public void filterChipsAndSortDialogShapeTheGrid() throws Exception
	{
		addFromResults("coffee grinder", AUCTION, ENDED, FIXED, "B000ACME01");
		chip(mMain.getString(R.string.txt_flow_button_sort_title));
		ListView sorts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The sort dialog lists the nine sorts; index 3 is the fourth, price descending.
		assertEquals(9, sorts.getCount());
		sorts.performItemClick(sorts.getAdapter().getView(3, null, sorts), 3, 3);
		assertEquals(WatchlistManager.WatchlistSortType.WatchlistSortTypePriceDesc, WatchlistManager.getInstance().getSort());

		chip(mMain.getString(R.string.txt_flow_button_filter_add_title));
		Activity add = open(mMain);
		click(add, "eBay US");
		back(add);
		chip(mMain.getString(R.string.txt_flow_button_filter_add_title));
		add = open(mMain);
		click(add, add.getString(R.string.txt_watchlist_filter_ebay_auction));
		back(add);
		// The merchant filter and the auction filter leave AUCTION and ENDED, in descending price
		// order.
		assertEquals(Arrays.asList(AUCTION, ENDED), visibleIds());
		assertEquals(2, watchlist().getCount());

		// Tapping the chip of an existing filter removes it, leaving only the merchant filter,
		// which shows three items.
		chip(mMain.getString(R.string.txt_watchlist_filter_ebay_auction));
		assertEquals(1, WatchlistManager.getInstance().getLstFilter().size());
		assertEquals(Arrays.asList(FIXED, AUCTION, ENDED), visibleIds());

		// a filter that hides every item is told apart from an empty watchlist
		chip("eBay US");
		for (String filter : new String[] {"Amazon US", add.getString(R.string.txt_watchlist_filter_ebay_auction)})
		{
			chip(mMain.getString(R.string.txt_flow_button_filter_add_title));
			add = open(mMain);
			click(add, filter);
			back(add);
		}
		assertEquals(0, watchlist().getCount());
		assertEquals(mMain.getString(R.string.txt_watchlist_no_items_found_adjust_filter),
				((TextView) mMain.findViewById(R.id.tablet_watchlist_big_no_items)).getText().toString());
	}

	@Test
	public void updateChipRefreshesVisibleItemsAndCanBeCancelled() throws Exception
	{
		addFromResults("coffee grinder", AUCTION, "B000ACME01");
		changePrice(AUCTION, 15.5);
		PausedExecutorService requests = holdRequests();
		chip(mMain.getString(R.string.txt_flow_button_update_title));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The progress dialog is cancelled before the held replies are answered, so AUCTION keeps
		// its old 12.5.
		progress.cancel();
		answer(requests);
		assertToast(R.string.txt_onlineupdate_cancelled_by_user);
		assertFalse(progress.isShowing());
		assertEquals(12.5f, WatchlistManager.getInstance().getWatchlistItem(AUCTION).price, 0);

		// A second update with no filter and no cancel applies the new price, which the grid row
		// shows formatted as 15.50.
		chip(mMain.getString(R.string.txt_flow_button_update_title));
		answer(requests);
		assertFalse(progress.isShowing());
		assertEquals("15.50 €*", ((TextView) row(watchlist(), itemAt(AUCTION)).findViewById(R.id.row_searchresult_price)).getText().toString());
	}

	@Test
	public void settingsRemoveEndedAuctionsThenAllItems() throws Exception
	{
		addFromResults("coffee grinder", AUCTION, ENDED);
		assertTrue(menu(mMain, R.id.menu_item_settings));
		Activity settings = open(mMain);
		assertTrue(settings instanceof TabletSettingsActivity);
		settings.findViewById(R.id.settings_button_watchlist_remove_ended_auctions).performClick();
		confirm();
		assertToast(R.string.txt_all_ended_auctions_removed);
		// Only AUCTION remains after the ended auction is removed.
		assertEquals(Arrays.asList(AUCTION), visibleIds());
		settings.findViewById(R.id.settings_button_watchlist_remove_all_items).performClick();
		confirm();
		assertToast(R.string.txt_all_watchlist_items_removed);
		// The settings screen is finished and the main screen resumed, so the grid shows the
		// emptied watchlist.
		settings.finish();
		back(settings);
		assertEquals(0, watchlist().getCount());
		TextView noItems = (TextView) mMain.findViewById(R.id.tablet_watchlist_big_no_items);
		assertEquals(View.VISIBLE, noItems.getVisibility());
		assertEquals(mMain.getString(R.string.txt_watchlist_no_items_found), noItems.getText().toString());
	}
}
