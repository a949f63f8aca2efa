/*
 * Checks the navigation drawer on the handset. On each screen the drawer leads to,
 * NavigationManager's selected item, the action bar title and the highlighted row must agree.
 * First a search result is added to the watchlist through a row's context menu, so the watchlist
 * entry shows a counter. The test then goes from search to the watchlist, which resets the count
 * of new items, then to settings and back to search.
 */
package com.calvetro.pricepirates.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.calvetro.pricepirates.android.navigation.NavigationManager;
import com.calvetro.pricepirates.android.ui.handset.HandsetMainActivity;
import com.calvetro.pricepirates.android.ui.handset.HandsetSearchresultsListActivity;
import com.calvetro.pricepirates.android.ui.handset.HandsetSettingsActivity;
import com.calvetro.pricepirates.android.ui.handset.HandsetWatchlistListActivity;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class NavigationTest extends SettingsTestBase
{
	/** The screen's title and the one drawer row drawn as selected. */
	private static void assertCurrent(AppCompatActivity screen, int navigationId, String title)
	{
		assertEquals(navigationId, NavigationManager.getInstance().getSelectedItemId());
		// The main screen has no title, so a null title is compared as null instead of being
		// turned into a string.
		assertEquals(title, screen.getSupportActionBar().getTitle() == null ? null : screen.getSupportActionBar().getTitle().toString());
		ListView rows = screen.findViewById(R.id.navigation_listview);
		// Rows whose id is at or above NAV_ID_DIVIDER_MIN are dividers and are skipped. Every
		// other row must have a background alpha above zero exactly when its id is the selected
		// one.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (rows.getItemIdAtPosition(i) < NavigationManager.NAV_ID_DIVIDER_MIN)
				assertEquals(rows.getItemIdAtPosition(i) == navigationId, ((ColorDrawable) rows.getChildAt(i).getBackground()).getAlpha() > 0);
	}

	@Test
	public void theDrawerOpensSearchWatchlistAndSettings() throws Exception
	{
		HandsetMainActivity main = start(HandsetMainActivity.class, new Intent());
		assertCurrent(main, NavigationManager.NAV_ID_SEARCH, null);
		HandsetSearchresultsListActivity results = searchOnHandset(main, "coffee grinder");
		ListView list = results.findViewById(R.id.handsetSearchresultsListView);
		list.getChildAt(0).performLongClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		menu.performItemClick(menu.getChildAt(2), 2, menu.getItemIdAtPosition(2)); // add to watchlist

		tapDrawerItem(results, NavigationManager.NAV_ID_SEARCH);
		main = open(HandsetMainActivity.class);
		assertEquals(1, NavigationManager.getInstance().getNavigationItem(NavigationManager.NAV_ID_WATCHLIST).getCounter());
		ListView rows = main.findViewById(R.id.navigation_listview);
		// The row at position 3 is the watchlist's, and its counter view becomes visible once the
		// watchlist holds one new item.
		assertEquals(View.VISIBLE, rows.getChildAt(3).findViewById(R.id.row_navigation_item_counter).getVisibility());
		tapDrawerItem(main, NavigationManager.NAV_ID_SEARCH); // the current screen is not started again
		assertNull(nextStarted(HandsetMainActivity.class));

		tapDrawerItem(main, NavigationManager.NAV_ID_WATCHLIST);
		HandsetWatchlistListActivity watchlist = open(HandsetWatchlistListActivity.class);
		assertCurrent(watchlist, NavigationManager.NAV_ID_WATCHLIST, "Watchlist");
		// Opening the watchlist screen brings the count of newly added items back to zero.
		assertEquals(0, WatchlistManager.getInstance().getItemCountAddedNewItems());

		tapDrawerItem(watchlist, NavigationManager.NAV_ID_SETTINGS);
		HandsetSettingsActivity settings = open(HandsetSettingsActivity.class);
		assertCurrent(settings, NavigationManager.NAV_ID_SETTINGS, "Settings");

		tapDrawerItem(settings, NavigationManager.NAV_ID_SEARCH);
		assertCurrent(open(HandsetMainActivity.class), NavigationManager.NAV_ID_SEARCH, null);
	}
}
