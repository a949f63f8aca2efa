/*
 * Checks the local-search switch on both form factors: local search may only be used together with
 * a postal code. A search without a code is refused with a toast, and the code is kept in the
 * settings across a restart. The handset test drives the checkbox and postal-code field on the
 * main screen. The tablet test drives a selector and the same field on the extended-parameters
 * screen, then searches from the toolbar. The submitted search parameters, or the history entry,
 * show what was actually sent.
 */
package com.calvetro.pricepirates.android;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calvetro.pricepirates.android.search.SearchHistoryManager;
import com.calvetro.pricepirates.android.search.SearchParams;
import com.calvetro.pricepirates.android.ui.handset.HandsetMainActivity;
import com.calvetro.pricepirates.android.ui.handset.HandsetSearchresultsListActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletMainActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletSearchParamsActivity;
import com.calvetro.pricepirates.android.ui.universal.GenericSelectorView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** eBay local search: on only with a postal code, which is kept. */
public class LocalSearchTest extends SettingsTestBase
{
	@Test
	public void handsetLocalSearchNeedsAPostalCode() throws Exception
	{
		HandsetMainActivity main = start(HandsetMainActivity.class, new Intent());
		CheckBox localSearch = main.findViewById(R.id.search_params_checkbox_ebay_local);
		main.findViewById(R.id.search_params_textview_ebay_local).performClick(); // the label ticks the box
		assertTrue(localSearch.isChecked());
		assertTrue(SettingsManager.getInstance().getSearchParamsEbayUseLocalSearch());

		main.findViewById(R.id.search_params_submit_button).performClick();
		// The keyword check comes before the postal-code check, so with no keywords the keywords
		// toast appears even though local search is on.
		assertEquals(main.getString(R.string.txt_search_missing_keywords), ShadowToast.getTextOfLatestToast());
		((android.support.v7.widget.SearchView) main.findViewById(R.id.search_params_searchview)).setQuery("coffee grinder", false);
		main.findViewById(R.id.search_params_submit_button).performClick();
		assertEquals(main.getString(R.string.txt_search_params_missing_postalcode), ShadowToast.getTextOfLatestToast());
		// While the postal code is missing, no results screen may be started.
		assertNull(nextStarted(HandsetSearchresultsListActivity.class));

		((EditText) main.findViewById(R.id.search_params_edittext_postalcode)).setText("AB1 2CD");
		// The postal code reaches the search parameters with its space removed (AB1 2CD becomes
		// AB12CD). The field itself keeps what was typed, as the check after the restart shows.
		SearchParams params = (SearchParams) searchOnHandset(main, "coffee grinder").getIntent().getSerializableExtra("searchparams");
		assertTrue(params.ebayUseLocalSearch);
		assertEquals("AB12CD", params.ebayPostalCode);

		localSearch.performClick();
		assertFalse(SettingsManager.getInstance().getSearchParamsEbayUseLocalSearch());
		// Unchecking local search does not clear the postal code. After fresh managers load the
		// saved settings, the field still holds the typed text, space included.
		restartApp();
		main = start(HandsetMainActivity.class, new Intent());
		assertEquals("AB1 2CD", ((EditText) main.findViewById(R.id.search_params_edittext_postalcode)).getText().toString());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletLocalSearchNeedsAPostalCode() throws Exception
	{
		TabletMainActivity main = start(TabletMainActivity.class, new Intent());
		Shadows.shadowOf(main).clickMenuItem(R.id.menu_item_extended_search_params);
		TabletSearchParamsActivity params = open(TabletSearchParamsActivity.class);
		tap(params.findViewById(R.id.search_params_selector_ebay_local_search), 0, 2);
		assertTrue(SettingsManager.getInstance().getSearchParamsEbayUseLocalSearch());
		((EditText) params.findViewById(R.id.search_params_edittext_postalcode)).setText("- -"); // no letter or digit
		// Finishing the parameters screen returns to the main screen. A code made only of
		// punctuation and spaces counts as no postal code, so the next search is refused with the
		// postal-code toast.
		params.finish();

		tabletSearch(main, "coffee grinder");
		assertEquals(main.getString(R.string.txt_search_params_missing_postalcode), ShadowToast.getTextOfLatestToast());
		// A refused search leaves no history entry behind.
		assertEquals(0, SearchHistoryManager.getInstance().getLstItems().size());

		Shadows.shadowOf(main).clickMenuItem(R.id.menu_item_extended_search_params);
		params = open(TabletSearchParamsActivity.class);
		// The selector reopens with item id 1 selected, matching the setting that was left on at
		// the first visit.
		assertEquals(1, ((GenericSelectorView) params.findViewById(R.id.search_params_selector_ebay_local_search)).getSelectedItemId());
		((EditText) params.findViewById(R.id.search_params_edittext_postalcode)).setText("10115");
		params.finish();
		tabletSearch(main, "coffee grinder");
		// The newest history entry is the search just made. It carries the local-search flag and
		// the postal code, which is unchanged because it has no space.
		SearchParams searched = SearchHistoryManager.getInstance().getLstItems().get(0).searchParams;
		assertTrue(searched.ebayUseLocalSearch);
		assertEquals("10115", searched.ebayPostalCode);

		Shadows.shadowOf(main).clickMenuItem(R.id.menu_item_extended_search_params);
		params = open(TabletSearchParamsActivity.class);
		params.findViewById(R.id.search_params_label_ebay_local_search).performClick(); // the label switches it off
		assertFalse(SettingsManager.getInstance().getSearchParamsEbayUseLocalSearch());
	}
}
