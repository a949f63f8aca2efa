/*
 * Checks the search history on both form factors. It covers how past searches are listed on the
 * handset main screen and acted on through a row's context menu, and how the settings screens edit
 * and clear the history. It also covers how the platform search manager suggests past queries, and
 * what the history keeps when loaded from searchhistory.dat. After each step the history is read
 * through SearchHistoryManager. restartApp stands for a new process that loads the saved file into
 * fresh managers.
 */
package com.calvetro.pricepirates.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvetro.pricepirates.android.search.SearchHistoryItem;
import com.calvetro.pricepirates.android.search.SearchHistoryManager;
import com.calvetro.pricepirates.android.search.SearchParams;
import com.calvetro.pricepirates.android.ui.handset.HandsetMainActivity;
import com.calvetro.pricepirates.android.ui.handset.HandsetSearchHistoryActivity;
import com.calvetro.pricepirates.android.ui.handset.HandsetSearchresultsListActivity;
import com.calvetro.pricepirates.android.ui.handset.HandsetSettingsActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletMainActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletScanActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletSearchHistoryActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletSettingsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SearchHistoryTest extends SettingsTestBase
{
	private static List<SearchHistoryItem> history()
	{
		return SearchHistoryManager.getInstance().getLstItems();
	}

	/** A long press on the row, then the option of its context menu. */
	private static void longPress(ListView list, int position, int option)
	{
		// The long press opens a list dialog, and its item at the given index is clicked with its
		// own position and id, as a tap would pass them. Idling afterwards lets the work posted by
		// the handler finish, such as a list refresh.
		list.getChildAt(position).performLongClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		menu.performItemClick(menu.getChildAt(option), option, menu.getItemIdAtPosition(option));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theHandsetMainScreenListsPastSearches() throws Exception
	{
		HandsetMainActivity main = start(HandsetMainActivity.class, new Intent());
		CheckBox localSearch = main.findViewById(R.id.search_params_checkbox_ebay_local);
		EditText postalCode = main.findViewById(R.id.search_params_edittext_postalcode);
		// Local search is turned on with a postal code, so the entry carries those settings, which
		// the edit option below must bring back.
		localSearch.performClick();
		postalCode.setText("10115");
		searchOnHandset(main, "coffee grinder");
		ShadowLooper.idleMainLooper();
		ListView list = main.findViewById(R.id.handsetSearchHistoryListView);
		assertEquals(1, list.getCount());
		assertEquals("coffee grinder", ((TextView) list.getChildAt(0).findViewById(R.id.row_searchhistory_keywords)).getText().toString());

		list.performItemClick(list.getChildAt(0), 0, 0); // a tap re-runs it
		assertEquals("coffee grinder", ((SearchParams) nextStarted(HandsetSearchresultsListActivity.class).getSerializableExtra("searchparams")).keywords);
		longPress(list, 0, 0); // start
		assertEquals("coffee grinder", ((SearchParams) nextStarted(HandsetSearchresultsListActivity.class).getSerializableExtra("searchparams")).keywords);

		// Local search is turned off and the postal code emptied first, so the edit option has to
		// restore both from the history entry.
		localSearch.performClick();
		postalCode.setText("");
		longPress(list, 0, 1); // edit: the query and its local search come back
		assertEquals("coffee grinder", ((android.support.v7.widget.SearchView) main.findViewById(R.id.search_params_searchview)).getQuery().toString());
		assertTrue(localSearch.isChecked());
		assertEquals("10115", postalCode.getText().toString());
		// Editing only fills in the form; it must not start a search.
		assertNull(nextStarted(HandsetSearchresultsListActivity.class));

		longPress(list, 0, 2); // remove
		assertEquals(0, list.getCount());
		assertEquals(0, history().size());
	}

	/**
	 * Clicks one of the latest alert dialog's buttons, BUTTON_NEGATIVE or BUTTON_POSITIVE, then
	 * idles so the choice has taken effect before the caller checks it.
	 */
	private static void answer(int button)
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Settings open the editor (a tap removes an entry, it closes when empty) and clear all after a yes. */
	private static void editAndClear(Activity settings, Class<? extends Activity> editorClass, int containerId)
	{
		settings.findViewById(R.id.settings_button_search_edit_searchhistory).performClick();
		Activity editor = open(editorClass);
		ListView list = find(editor.findViewById(containerId), ListView.class);
		// The three searches made by the caller leave three entries, and a tap on the first
		// removes it, leaving two.
		assertEquals(3, list.getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(2, list.getCount());

		settings.findViewById(R.id.settings_button_search_clear_searchhistory).performClick();
		// Answering no in the confirmation dialog keeps both remaining entries.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, history().size());
		settings.findViewById(R.id.settings_button_search_clear_searchhistory).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(settings.getString(R.string.txt_searchhistory_cleared), ShadowToast.getTextOfLatestToast());
		assertEquals(0, history().size());
		// Clearing the history also finishes the open editor, which has nothing left to show.
		assertTrue(editor.isFinishing());

		settings.findViewById(R.id.settings_button_search_edit_searchhistory).performClick();
		assertEquals(settings.getString(R.string.txt_searchhistory_is_empty), ShadowToast.getTextOfLatestToast());
		// With an empty history the editor is not opened, and a toast is shown instead.
		assertNull(nextStarted(editorClass));
	}

	/**
	 * A search step that may throw, so that searchOnHandset and tabletSearch, which declare
	 * exceptions, fit the same lambda.
	 */
	private interface Search
	{
		void run(String keywords) throws Exception;
	}

	private static void searchThreeTimes(Search search) throws Exception
	{
		for (String keywords : new String[] {"coffee grinder", "kettle", "desk lamp"})
			search.run(keywords);
	}

	@Test
	public void handsetSettingsEditAndClearTheHistory() throws Exception
	{
		HandsetMainActivity main = start(HandsetMainActivity.class, new Intent());
		searchThreeTimes(keywords -> searchOnHandset(main, keywords));
		editAndClear(start(HandsetSettingsActivity.class, new Intent()), HandsetSearchHistoryActivity.class, R.id.handset_fragment_container);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletSettingsEditAndClearTheHistory() throws Exception
	{
		TabletMainActivity main = start(TabletMainActivity.class, new Intent());
		searchThreeTimes(keywords -> tabletSearch(main, keywords));
		editAndClear(start(TabletSettingsActivity.class, new Intent()), TabletSearchHistoryActivity.class, R.id.tablet_fragment_container);
	}

	/** The suggestions the main screen's SearchView asks for with its searchable meta-data. */
	private static List<String> suggestions(Activity main, String typed)
	{
		List<String> queries = new ArrayList<>();
		try
		{
			// The SearchableInfo is built from the main activity's searchable meta-data, so the
			// query reaches the suggestions provider the manifest names, just as the SearchView's
			// query would.
			SearchableInfo searchable = SearchableInfo.getActivityMetaData(main, main.getPackageManager().getActivityInfo(main.getComponentName(), PackageManager.GET_META_DATA), 0);
			try (Cursor cursor = ((SearchManager) main.getSystemService(Activity.SEARCH_SERVICE)).getSuggestions(searchable, typed))
			{
				while (cursor.moveToNext())
					queries.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new AssertionError(e);
		}
		return queries;
	}

	@Test
	public void theSearchViewSuggestsPastSearches() throws Exception
	{
		HandsetMainActivity main = start(HandsetMainActivity.class, new Intent());
		searchOnHandset(main, "coffee grinder");
		// The test polls until the provider returns anything, since the history entry may be
		// written after the search itself has finished.
		await(() -> !suggestions(main, "grind").isEmpty());
		assertEquals(List.of("coffee grinder"), suggestions(main, "grind"));
		// Here grind matched coffee grinder as part of a word. A text that matches no past search
		// gets no suggestion at all.
		assertEquals(List.of(), suggestions(main, "kettle"));

		// a chosen suggestion comes back to the main screen as a search
		start(HandsetMainActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "coffee grinder"));
		assertEquals("coffee grinder", ((SearchParams) nextStarted(HandsetSearchresultsListActivity.class).getSerializableExtra("searchparams")).keywords);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletSuggestionsRerunAScannedCodeAsAScan() throws Exception
	{
		TabletMainActivity main = start(TabletMainActivity.class, new Intent());
		Shadows.shadowOf(main).clickMenuItem(R.id.menu_item_scan);
		// The scan comes back as the capture screen's OK result, with the code and its format
		// under the extras the scanner uses.
		Shadows.shadowOf(main).receiveResult(nextStarted(TabletScanActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "2000000000015").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
		await(() -> !com.calvetro.pricepirates.android.search.SearchManager.getInstance().getIsSearching());
		// For a typed prefix, the suggestion is the full scanned code from the history.
		await(() -> suggestions(main, "20000").equals(List.of("2000000000015")));

		start(TabletMainActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "2000000000015"));
		await(() -> !com.calvetro.pricepirates.android.search.SearchManager.getInstance().getIsSearching());
		// Running the suggested code again keeps a single entry, and that entry stays a
		// scanned-code search rather than becoming a keyword search.
		assertEquals(1, history().size());
		assertEquals(SearchParams.SearchType.SearchTypeScannedCode, history().get(0).searchParams.searchType);
	}

	/**
	 * Builds a history entry with a fresh id, only keywords set, and the same timestamp for the
	 * first and last search.
	 */
	private static SearchHistoryItem item(String keywords, long timestamp)
	{
		SearchHistoryItem item = new SearchHistoryItem();
		item.uniqueId = Utils.createUUID();
		item.searchParams = new SearchParams();
		item.searchParams.keywords = keywords;
		item.timestampFirstSearch = item.timestampLastSearch = timestamp;
		return item;
	}

	private static List<String> keywords()
	{
		List<String> keywords = new ArrayList<>();
		for (SearchHistoryItem item : history())
			keywords.add(item.searchParams.keywords + (item.searchParams.ebayUseLocalSearch ? " @" + item.searchParams.ebayPostalCode : ""));
		return keywords;
	}

	@Test
	public void theHistoryKeepsTheNewest50SearchesOnceEachAcrossRestarts() throws Exception
	{
		ArrayList<SearchHistoryItem> stored = new ArrayList<>();
		// 52 entries with timestamps 1000 to 1051 are written straight into searchhistory.dat, two
		// more than the history keeps.
		for (int i = 0; i < 52; i++)
			stored.add(item("search " + i, 1000 + i));
		HashMap<String, Object> file = new HashMap<>();
		file.put("items", stored);
		Utils.saveHashMapToFile(file, new File(RuntimeEnvironment.getApplication().getFilesDir(), "searchhistory.dat"));
		restartApp();
		// On load only the newest 50 are kept, newest first: search 51 at index 0 down to search 2
		// at index 49, so search 0 and search 1 are dropped.
		assertEquals(50, history().size());
		assertEquals("search 51", history().get(0).searchParams.keywords);
		assertEquals("search 2", history().get(49).searchParams.keywords);

		SearchParams again = new SearchParams();
		again.keywords = "SEARCH 10";
		// The keywords differ only in case, so the existing entry is reused with its stored
		// spelling and moved to the top, and the count stays 50.
		SearchHistoryManager.getInstance().addOrReplaceSearchHistoryItemForSearchParams(again, RuntimeEnvironment.getApplication());
		assertEquals(50, history().size());
		assertEquals("search 10", history().get(0).searchParams.keywords); // the same search, moved to the top

		SearchParams local = new SearchParams();
		local.keywords = "search 10";
		local.ebayUseLocalSearch = true;
		local.ebayPostalCode = "10115";
		// The same keywords with local search and a postal code count as a different search. A new
		// entry is added, and the oldest entry, search 2, drops out to keep 50.
		SearchHistoryManager.getInstance().addOrReplaceSearchHistoryItemForSearchParams(local, RuntimeEnvironment.getApplication());
		assertEquals(50, history().size()); // another search; the oldest went
		assertTrue(keywords().contains("search 10 @10115"));
		assertFalse(keywords().contains("search 2"));

		List<String> before = keywords();
		// The list saved after these changes loads back in the same order.
		restartApp();
		assertEquals(before, keywords());
	}
}
