/*
 * Drives the settings screens of handset and tablet by taps under Robolectric, then checks three
 * things: that SettingsManager holds each choice, that searches, result lists and row taps follow
 * it, and that it survives restartApp. Each storing test changes the settings first, then
 * searches, then restarts and reads the screen back. assertToggles compares the manager's six
 * getters and the six selectors' positions in one step, so the stored value and the view are
 * checked together. Helpers such as tap, open, nextStarted and await come from the base classes.
 */
package com.calvetro.pricepirates.android;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calvetro.pricepirates.android.navigation.NavigationManager;
import com.calvetro.pricepirates.android.search.SearchManager;
import com.calvetro.pricepirates.android.ui.handset.HandsetMainActivity;
import com.calvetro.pricepirates.android.ui.handset.HandsetSearchresultsListActivity;
import com.calvetro.pricepirates.android.ui.handset.HandsetSettingsActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletMainActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletSettingsActivity;
import com.calvetro.pricepirates.android.ui.universal.GenericSelectorView;
import com.calvetro.pricepirates.android.ui.universal.LaunchActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends SettingsTestBase
{
	/** The four image toggles, then the two tap-opens-website toggles; labels and selectors in the same order. */
	private static final int[] SELECTORS = {R.id.settings_selector_search_productimages_list, R.id.settings_selector_search_productimages_details,
			R.id.settings_selector_watchlist_productimages_list, R.id.settings_selector_watchlist_productimages_details,
			R.id.settings_selector_search_click_open_website, R.id.settings_selector_watchlist_click_open_website};
	/**
	 * Index i here belongs to the same toggle as index i of SELECTORS. A click on a label flips
	 * its toggle, which the handset test uses instead of tapping the selector.
	 */
	private static final int[] LABELS = {R.id.settings_label_search_productimages_list, R.id.settings_label_search_productimages_details,
			R.id.settings_label_watchlist_productimages_list, R.id.settings_label_watchlist_productimages_details,
			R.id.settings_label_search_click_open_website, R.id.settings_label_watchlist_click_open_website};

	/**
	 * The item id, not the position: 0 or 1 for a toggle, a country id for the country selector,
	 * 100 or 101 for the layout selector.
	 */
	private static int selected(android.app.Activity settings, int id)
	{
		return ((GenericSelectorView) settings.findViewById(id)).getSelectedItemId();
	}

	/** Images on and website taps off at first start, each toggle flipped afterwards. */
	private static void assertToggles(android.app.Activity settings, boolean flipped)
	{
		SettingsManager sm = SettingsManager.getInstance();
		// Unflipped, the first four (images) are true and the last two (website taps) are false;
		// flipped turns every one round.
		assertEquals(Arrays.asList(!flipped, !flipped, !flipped, !flipped, flipped, flipped), Arrays.asList(sm.getLoadProductImagesSearchresultList(), sm.getLoadProductImagesSearchresultDetails(),
				sm.getLoadProductImagesWatchlistList(), sm.getLoadProductImagesWatchlistDetails(), sm.getClickOpenWebsiteSearchresultList(), sm.getClickOpenWebsiteWatchlistList()));
		// The selector's item id follows the same rule: for i = 0 and flipped = false, true !=
		// false gives 1, and for i = 4 and flipped = true, false != true gives 1. Every other case
		// gives 0.
		for (int i = 0; i < SELECTORS.length; i++)
			assertEquals((i < 4) != flipped ? 1 : 0, selected(settings, SELECTORS[i]));
	}

	@Test
	public void handsetSettingsAreStoredAndFollowed() throws Exception
	{
		// Settings are reached the way a user does, through the drawer row, so the drawer's
		// navigation id is exercised too.
		HandsetMainActivity main = start(HandsetMainActivity.class, new Intent());
		tapDrawerItem(main, NavigationManager.NAV_ID_SETTINGS);
		// it inflates the drawer base and the settings layout with no missing resource
		HandsetSettingsActivity settings = open(HandsetSettingsActivity.class);
		// Before any change the country selector holds id 5.
		assertEquals(5, selected(settings, R.id.settings_selector_country));
		assertToggles(settings, false);

		// Position 2 of 5 lands at x = width × 2.5 / 5, the middle of the selector.
		tap(settings.findViewById(R.id.settings_selector_country), 2, 5); // flags US, GB, DE, CH, AT
		for (int label : LABELS)
			settings.findViewById(label).performClick();
		// Position 2 stores id 1, so positions and country ids are not the same numbers.
		assertEquals(1, SettingsManager.getInstance().getSelectedCountryId());
		assertToggles(settings, true);

		HandsetSearchresultsListActivity list = searchOnHandset(main, "coffee grinder");
		// Every marketplace name ends in DE, so the search went to the country just chosen, not
		// the one from first start.
		assertEquals(new HashSet<>(Arrays.asList("PSM DE", "SDC DE", "idealo DE", "eBay DE", "Billiger DE", "Amazon DE", "Kelkoo DE", "Shopping24 DE")),
				SearchManager.getInstance().getHmMarketplaceNamesTotalSearchresultsCount().keySet());
		ListView results = list.findViewById(R.id.handsetSearchresultsListView);
		// With website taps on for search lists, a row tap starts a view intent instead of the
		// details screen; nextStarted(null) picks the next ACTION_VIEW intent.
		results.performItemClick(results.getChildAt(0), 0, 0);
		assertTrue(nextStarted(null).getDataString().endsWith("c=DE")); // the tap opened the website

		// Settings is started directly after the restart, so the values can only come from what
		// was stored.
		restartApp();
		settings = start(HandsetSettingsActivity.class, new Intent());
		assertEquals(1, selected(settings, R.id.settings_selector_country));
		assertToggles(settings, true);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletSettingsAreStoredAndFollowed() throws Exception
	{
		// The xlarge-land qualifiers make the tablet main screen and settings layouts the ones
		// inflated.
		TabletMainActivity main = start(TabletMainActivity.class, new Intent());
		tabletSearch(main, "coffee grinder");
		GridView grid = main.findViewById(R.id.tablet_searchresults_big_grid);
		// Under the first-start setting the grid loads six images; this baseline is what makes the
		// later count of 0 mean anything.
		await(() -> loadedImages(grid) == 6); // every result with an image

		Shadows.shadowOf(main).clickMenuItem(R.id.menu_item_settings);
		// The intent is kept because the same object is handed back in receiveResult below.
		Intent intent = nextStarted(TabletSettingsActivity.class);
		TabletSettingsActivity settings = start(TabletSettingsActivity.class, intent);
		// Position 4 (AT in the flag order noted in the handset test) stores country id 2.
		tap(settings.findViewById(R.id.settings_selector_country), 4, 5);
		// One tap at position 0 of 2 on each selector brings all six to the flipped state that
		// assertToggles checks.
		for (int selector : SELECTORS)
			tap(settings.findViewById(selector), 0, 2);
		assertEquals(2, SettingsManager.getInstance().getSelectedCountryId());
		assertToggles(settings, true);
		// Robolectric does not hand the settings result to the main screen by itself, so
		// finishing, receiveResult with the settings' result code, and idling the looper run that
		// return path by hand.
		settings.finish();
		Shadows.shadowOf(main).receiveResult(intent, Shadows.shadowOf(settings).getResultCode(), null);
		ShadowLooper.idleMainLooper();
		// 0 right after the return shows the grid reloaded its rows under "no images in lists".
		assertEquals(0, loadedImages(grid)); // the grid follows "no images in lists"
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertNotNull(nextStarted(null)); // a tap opens the website

		// A new search uses country id 2, so every marketplace name ends in AT.
		tabletSearch(main, "kettle");
		assertEquals(new HashSet<>(Arrays.asList("PSM AT", "idealo AT", "eBay AT", "Kelkoo AT")),
				SearchManager.getInstance().getHmMarketplaceNamesTotalSearchresultsCount().keySet());

		restartApp();
		settings = start(TabletSettingsActivity.class, new Intent());
		assertEquals(2, selected(settings, R.id.settings_selector_country));
		assertToggles(settings, true);
	}

	/**
	 * Counts only the grid's laid-out children, not every adapter item. A child counts when its
	 * product image holds a CacheableBitmapDrawable rather than another drawable.
	 */
	private static int loadedImages(GridView grid)
	{
		int loaded = 0;
		for (int i = 0; i < grid.getChildCount(); i++)
			if (((ImageView) grid.getChildAt(i).findViewById(R.id.row_searchresult_product_image)).getDrawable() instanceof CacheableBitmapDrawable)
				loaded++;
		return loaded;
	}

	@Test
	public void theLayoutSelectorRestartsIntoTheOtherMainScreen() throws Exception
	{
		HandsetSettingsActivity handsetSettings = start(HandsetSettingsActivity.class, new Intent());
		// Position 0 is phone (100) and position 1 is tablet (101).
		assertEquals(100, selected(handsetSettings, R.id.settings_selector_layout)); // phone, tablet
		tap(handsetSettings.findViewById(R.id.settings_selector_layout), 1, 2);
		// Changing the layout starts LaunchActivity with FLAG_ACTIVITY_CLEAR_TASK, and starting
		// LaunchActivity then has to route to the other main screen.
		assertTrue((nextStarted(LaunchActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		start(LaunchActivity.class, new Intent());
		TabletMainActivity tablet = open(TabletMainActivity.class);

		Shadows.shadowOf(tablet).clickMenuItem(R.id.menu_item_settings);
		TabletSettingsActivity tabletSettings = open(TabletSettingsActivity.class);
		assertEquals(101, selected(tabletSettings, R.id.settings_selector_layout));
		// Position 0 switches back; the handset form factor is then still in the manager after a
		// restart.
		tap(tabletSettings.findViewById(R.id.settings_selector_layout), 0, 2);
		assertNotNull(nextStarted(LaunchActivity.class));
		start(LaunchActivity.class, new Intent());
		open(HandsetMainActivity.class);

		restartApp();
		assertEquals(Utils.UIFormFactor.UIFormFactorHandset, SettingsManager.getInstance().getFormFactor());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void theTabletSplitViewIsKeptAcrossRestarts() throws Exception
	{
		TabletMainActivity main = start(TabletMainActivity.class, new Intent());
		assertEquals(Utils.UITabletSplitViewVisibleType.UITabletSplitViewVisibleTypeSearchresults, SettingsManager.getInstance().getTabletSplitViewType());
		// At first start only the search results show, so "show search" is disabled.
		assertFalse(main.findViewById(R.id.menu_item_show_search).isEnabled());
		Shadows.shadowOf(main).clickMenuItem(R.id.menu_item_show_watchlist);
		assertEquals(Utils.UITabletSplitViewVisibleType.UITabletSplitViewVisibleTypeBoth, SettingsManager.getInstance().getTabletSplitViewType());
		// A second click on "show watchlist" disables that item, so the state moves on from
		// "both".
		Shadows.shadowOf(main).clickMenuItem(R.id.menu_item_show_watchlist);
		assertFalse(main.findViewById(R.id.menu_item_show_watchlist).isEnabled());

		restartApp();
		main = start(TabletMainActivity.class, new Intent());
		// After the restart the search results are in their small form and the big one is gone, so
		// the split kept from before the restart is shown.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tablet_searchresults_small).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tablet_searchresults_big).getVisibility());
		// The small panel's button brings the search results back to "both" and shows the big
		// panel.
		main.findViewById(R.id.tablet_searchresults_small_button).performClick();
		assertEquals(Utils.UITabletSplitViewVisibleType.UITabletSplitViewVisibleTypeBoth, SettingsManager.getInstance().getTabletSplitViewType());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tablet_searchresults_big).getVisibility());
	}

	@Test
	public void aCountryNoLongerListedIsReplacedFromTheDeviceLocaleAtStart() throws Exception
	{
		Locale device = Locale.getDefault();
		try
		{
			int[][] cases = {{3, 3}, {9, 2}, {9, 1}, {9, 5}}; // stored id, id after the start
			// Stored id 3 stays as it is, while stored id 9 is replaced by the locale: de_AT gives
			// 2, ar_EG gives 1 and fr_FR gives 5.
			Locale[] locales = {Locale.GERMANY, new Locale("de", "AT"), new Locale("ar", "EG"), Locale.FRANCE};
			for (int i = 0; i < cases.length; i++)
			{
				SettingsManager.getInstance().setSelectedCountryId(cases[i][0]);
				Locale.setDefault(locales[i]);
				restartApp();
				assertEquals(locales[i].toString(), cases[i][1], SettingsManager.getInstance().getSelectedCountryId());
			}
		}
		finally
		{
			// Without this, every later test in the run would see the last case's locale.
			Locale.setDefault(device);
		}
	}
}
