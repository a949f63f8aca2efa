/*
 * Follows whole search jobs through the screens on the handset and the tablet, run against the
 * stub server. It covers keyword searches with progress and cancel, barcode scans, sorting and
 * filtering, result details with an online refresh, and a tap on the list's extra row. A test can
 * hold background tasks in a shared list by replacing the paused AsyncTask executor, then run them
 * one at a time to see each progress step. release lets later tasks run straight away, and the
 * @After restore undoes holding. The catalogue can be swapped for a changed copy through the
 * stubs.data property, which restore also clears.
 */
package com.calvetro.pricepirates.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvetro.pricepirates.android.search.SearchHistoryManager;
import com.calvetro.pricepirates.android.search.SearchManager;
import com.calvetro.pricepirates.android.search.SearchParams;
import com.calvetro.pricepirates.android.search.Searchresult;
import com.calvetro.pricepirates.android.ui.handset.HandsetMainActivity;
import com.calvetro.pricepirates.android.ui.handset.HandsetScanActivity;
import com.calvetro.pricepirates.android.ui.handset.HandsetSearchresultsDetailsActivity;
import com.calvetro.pricepirates.android.ui.handset.HandsetSearchresultsFilterActivity;
import com.calvetro.pricepirates.android.ui.handset.HandsetSearchresultsFilterAddActivity;
import com.calvetro.pricepirates.android.ui.handset.HandsetSearchresultsListActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletMainActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletScanActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletSearchresultsDetailsActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletSearchresultsFilterAddActivity;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

import static org.junit.Assert.*;

/**
 * The search jobs from the start, through the screens as the app joins them, on the handset and
 * the tablet, against the stand-in (country US at first start: PSM, SDC, eBay, Amazon, Kelkoo).
 */
public class SearchJobsTest extends AppTestBase
{
	/** The next activity of the given class that the activity started (the news page may come between). */
	static <T extends Activity> T startNext(Activity from, Class<T> cls)
	{
		// Started intents are taken off the queue in order, and those of another class, such as a
		// news page, are dropped. The first match is created and resumed with its own intent. If
		// the queue runs out first, the loop ends on null and the test fails naming the class.
		for (Intent next; (next = Shadows.shadowOf(from).getNextStartedActivity()) != null; )
			if (next.getComponent().getClassName().equals(cls.getName()))
				return start(cls, next);
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	/** The next activity the activity started for a result with this class (the news page may come between). */
	static ShadowActivity.IntentForResult next(Activity from, Class<? extends Activity> cls)
	{
		// Works like startNext but over activities started for a result. It returns the request,
		// intent and request code, without starting it. The caller can then start it and later
		// hand its result back to the requesting activity.
		for (ShadowActivity.IntentForResult next; (next = Shadows.shadowOf(from).getNextStartedActivityForResult()) != null; )
			if (next.intent.getComponent().getClassName().equals(cls.getName()))
				return next;
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	/** The next page the activity handed to the browser or mail app (the news page may come between). */
	static Intent nextView(Activity from)
	{
		Intent next;
		// Intents naming a component are screens of the app and are skipped. The first intent
		// without a component is the implicit view or mail intent meant for another app.
		while ((next = Shadows.shadowOf(from).getNextStartedActivity()).getComponent() != null)
			;
		return next;
	}

	/** Background tasks wait here until run(), so a test sees each step of a search. */
	static final ArrayList<Runnable> held = new ArrayList<>();

	static void hold()
	{
		// Every task handed to the paused AsyncTask executor is appended to held instead of run,
		// so nothing of a search advances until run or release.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
	}

	/** Runs the first n held tasks and hands their results to the main thread. */
	static void run(int n)
	{
		// Tasks run on the test thread in the order they were queued, so with five held, run(1)
		// runs the first and leaves four. Idling the main looper then delivers their progress and
		// results to the screens.
		for (int i = 0; i < n; i++)
			held.remove(0).run();
		ShadowLooper.idleMainLooper();
	}

	/** Runs the held tasks, and the next ones at once. */
	static void release()
	{
		// The executor is reset before the held tasks run, so any task queued while they run, or
		// later, executes at once instead of landing in held.
		ShadowPausedAsyncTask.overrideExecutor(null);
		run(held.size());
	}

	static Intent searchIntent(String query)
	{
		// An ACTION_SEARCH intent carrying the query as an extra, in the form the SearchView or a
		// chosen suggestion delivers it to the activity.
		return new Intent(Intent.ACTION_SEARCH).putExtra(android.app.SearchManager.QUERY, query);
	}

	static String text(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void keywordSearchHandset() throws Exception
	{
		// a query from the SearchView or a suggestion: the results list shows the merged results
		// with progress per marketplace (the five of the US)
		Activity main = start(HandsetMainActivity.class, searchIntent("coffee  grinder "));
		// Holding starts before the results list is created, so its search queues one request per
		// marketplace, five for the US, and none has answered yet.
		hold();
		HandsetSearchresultsListActivity list = startNext(main, HandsetSearchresultsListActivity.class);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(5, held.size());
		run(1);
		// The progress message shows the query with its double and trailing spaces collapsed, plus
		// a running figure with an ellipsis while the search goes on. Once all requests have
		// answered, the title shows the final figure 7 without the ellipsis.
		assertEquals("coffee grinder (1 ...)", Shadows.shadowOf(progress).getMessage());
		release();
		assertFalse(progress.isShowing());
		assertEquals("coffee grinder (7)", list.getSupportActionBar().getTitle());
		ListView lv = list.findViewById(R.id.handsetSearchresultsListView);
		assertEquals(7 + 1, lv.getCount());	// and the disclaimer row

		// the submit button with no text: its toast; a text found nowhere: its message
		SearchView searchView = main.findViewById(R.id.search_params_searchview);
		// A query of only a space counts as no keywords.
		searchView.setQuery(" ", false);
		main.findViewById(R.id.search_params_submit_button).performClick();
		assertEquals(text(R.string.txt_search_missing_keywords), ShadowToast.getTextOfLatestToast());
		searchView.setQuery("teapot", false);
		main.findViewById(R.id.search_params_submit_button).performClick();
		list = startNext(main, HandsetSearchresultsListActivity.class);
		await(() -> !SearchManager.getInstance().getIsSearching());
		// A search that finds nothing anywhere still opens the list screen, which shows the
		// no-items text.
		assertEquals(text(R.string.txt_searchresults_no_items_found), ((TextView) list.findViewById(R.id.handsetSearchresultsTextViewNoItems)).getText().toString());

		// cancel while searching closes the list
		hold();
		searchView.setQuery("kettle", false);
		main.findViewById(R.id.search_params_submit_button).performClick();
		list = startNext(main, HandsetSearchresultsListActivity.class);
		// Cancelling the progress dialog before the held tasks run ends the search. Releasing the
		// tasks afterwards must not bring results back: the list screen finishes and the result
		// count stays zero.
		ShadowDialog.getLatestDialog().cancel();
		release();
		assertFalse(SearchManager.getInstance().getIsSearching());
		assertTrue(list.isFinishing());
		assertEquals(0, SearchManager.getInstance().getItemCountAllSearchresults());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void keywordSearchTablet() throws Exception
	{
		// On the tablet, holding starts before the main screen, because that screen runs the
		// search from its start intent without a separate list screen.
		hold();
		TabletMainActivity main = start(TabletMainActivity.class, searchIntent("coffee grinder"));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		release();
		assertFalse(progress.isShowing());
		assertEquals(7, ((GridView) main.findViewById(R.id.tablet_searchresults_big_grid)).getCount());

		// the submit item with no text: its toast; a text found nowhere: its toast
		SearchView searchView = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_search).getActionView();
		// The toolbar's SearchView shows the query of the intent that started the screen.
		assertEquals("coffee grinder", searchView.getQuery().toString());
		searchView.setQuery("", false);
		Shadows.shadowOf(main).clickMenuItem(R.id.menu_item_search_submit);
		assertEquals(text(R.string.txt_search_missing_keywords), ShadowToast.getTextOfLatestToast());
		searchView.setQuery("teapot", false);
		Shadows.shadowOf(main).clickMenuItem(R.id.menu_item_search_submit);
		await(() -> !SearchManager.getInstance().getIsSearching());
		// On the tablet an empty result is reported by a toast and the grid is emptied, whereas
		// the handset shows a text on its list screen.
		assertEquals(text(R.string.txt_searchresults_no_items_found), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((GridView) main.findViewById(R.id.tablet_searchresults_big_grid)).getCount());

		// cancel while searching
		hold();
		searchView.setQuery("kettle", false);
		Shadows.shadowOf(main).clickMenuItem(R.id.menu_item_search_submit);
		assertTrue(progress.isShowing());
		progress.cancel();
		release();
		assertFalse(progress.isShowing());
		assertFalse(SearchManager.getInstance().getIsSearching());
		// showedToast checks that the cancel toast appeared at some point, not that it was the
		// last one.
		assertTrue(ShadowToast.showedToast(text(R.string.txt_search_cancelled_by_user)));
		assertEquals(0, ((GridView) main.findViewById(R.id.tablet_searchresults_big_grid)).getCount());
	}

	/** The capture activity's result for a scanned EAN-13, as the scanner hands it back. */
	static Intent scanResult(String code)
	{
		// Wraps the code in the library's BarcodeResult with format EAN_13 and no raw bytes,
		// result points or image. CaptureManager then builds the result intent the capture
		// activity would return.
		return CaptureManager.resultIntent(new BarcodeResult(new Result(code, null, null, BarcodeFormat.EAN_13), null), null);
	}

	@Test
	public void barcodeSearchHandset() throws Exception
	{
		// The package manager reports a camera, as on a device that can scan.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		HandsetMainActivity main = start(HandsetMainActivity.class, new Intent());
		Shadows.shadowOf(main).clickMenuItem(R.id.menu_item_scan);
		ShadowActivity.IntentForResult scan = next(main, HandsetScanActivity.class);
		// The scan activity must be started for a result with the integrator's REQUEST_CODE, and
		// the result is delivered under that code.
		assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
		start(HandsetScanActivity.class, scan.intent);
		// Starting the scan activity with its intent checks that it can be created. Its OK result
		// is then handed to the main screen directly.
		Shadows.shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, scanResult("2000000000015"));

		// The scanned code is first announced in a toast built from the barcode format string.
		assertEquals(String.format(text(R.string.txt_barcode_format), "2000000000015"), ShadowToast.getTextOfLatestToast());

		// the code search, sorted by price plus shipping
		startNext(main, HandsetSearchresultsListActivity.class);
		await(() -> !SearchManager.getInstance().getIsSearching());
		// A code search comes sorted by price plus shipping, ascending, so the five offers arrive
		// in that order, from 36.00 up to 44.85.
		assertPricePlusShippingOrder(36.00f, 37.49f, 41.00f, 42.00f, 44.85f);

		// the history keeps the code with the first result's title
		ListView history = main.findViewById(R.id.handsetSearchHistoryListView);
		// getView with no convert view builds a fresh row from the adapter, so the check does not
		// depend on the list having been laid out.
		View row = history.getAdapter().getView(0, null, history);
		assertEquals(text(R.string.txt_search_history_barcode_label) + " 2000000000015", ((TextView) row.findViewById(R.id.row_searchhistory_keywords)).getText().toString());
		// The details line shows the first result's title in double quotes.
		assertEquals("\"Acme Coffee Grinder\"", ((TextView) row.findViewById(R.id.row_searchhistory_details)).getText().toString());
	}

	static void assertPricePlusShippingOrder(float... prices)
	{
		// The sort type must be price plus shipping ascending before the values are compared in
		// order, each within 0.001.
		assertEquals(SearchManager.SearchresultsSortType.SearchresultsSortTypePricePlusShippingAsc, SearchManager.getInstance().getSort());
		ArrayList<Searchresult> results = SearchManager.getInstance().getLstVisibleSearchresults();
		assertEquals(prices.length, results.size());
		for (int i = 0; i < prices.length; i++)
			assertEquals(prices[i], results.get(i).getPricePlusShippingForSort(), 0.001f);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void barcodeSearchTablet() throws Exception
	{
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		TabletMainActivity main = start(TabletMainActivity.class, new Intent());
		Shadows.shadowOf(main).clickMenuItem(R.id.menu_item_scan);
		ShadowActivity.IntentForResult scan = next(main, TabletScanActivity.class);
		assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
		start(TabletScanActivity.class, scan.intent);
		Shadows.shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, scanResult("2000000000015"));

		await(() -> !SearchManager.getInstance().getIsSearching());
		assertPricePlusShippingOrder(36.00f, 37.49f, 41.00f, 42.00f, 44.85f);
		// The grid holds exactly the five sorted results.
		assertEquals(5, ((GridView) main.findViewById(R.id.tablet_searchresults_big_grid)).getCount());
		SearchParams sp = SearchHistoryManager.getInstance().getLstItems().get(0).searchParams;
		assertEquals("2000000000015", sp.scannedCode);
		// The history entry keeps the scanned code and, as keywords derived from the code, the
		// title of the first result.
		assertEquals("Acme Coffee Grinder", sp.keywordsFromScannedCode);
	}

	/** The visible text view with this text (a filter row, a chip). */
	static TextView find(View view, String text)
	{
		// Walks the view tree depth-first and returns the first text view, in child order, whose
		// whole text equals the given one. Partial matches do not count, and null means none was
		// found.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static TextView find(Activity activity, String text)
	{
		// Searches from the window's decor view, and fails with the searched text as the message
		// when nothing matches.
		TextView found = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text, found);
		return found;
	}

	/** Drags the price range's lower thumb from the left end to the middle: 0..42 becomes 21..42. */
	static void dragMinToMiddle(Activity activity)
	{
		// The first child of list_empty is taken to be the price range bar.
		View bar = ((ViewGroup) activity.findViewById(R.id.list_empty)).getChildAt(0);
		// Measuring and laying the bar out 1000 pixels wide gives it real bounds, so x = 500 is
		// its middle. With a price range of 0 to 42, that puts the lower thumb at 21.
		bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		bar.layout(0, 0, 1000, bar.getMeasuredHeight());
		float y = bar.getHeight() / 2f;
		// The down event at x = 0 grabs the lower thumb at the left end, and the move and up
		// events at 500 drop it at the middle.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 500, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500, y, 0));
	}

	static void assertPrices(float... prices)
	{
		ArrayList<Searchresult> results = SearchManager.getInstance().getLstVisibleSearchresults();
		assertEquals(prices.length, results.size());
		for (int i = 0; i < prices.length; i++)
			assertEquals(prices[i], results.get(i).getPriceForSort(), 0.001f);
	}

	@Test
	public void sortAndFilterHandset() throws Exception
	{
		Activity main = start(HandsetMainActivity.class, searchIntent("coffee grinder"));
		HandsetSearchresultsListActivity list = startNext(main, HandsetSearchresultsListActivity.class);
		await(() -> !SearchManager.getInstance().getIsSearching());
		// The seven merged results in relevance order, given by their prices.
		assertPrices(39.90f, 41.00f, 36.00f, 37.49f, 42.00f, 12.50f, 8.00f);	// by relevance

		Shadows.shadowOf(list).clickMenuItem(R.id.menu_item_filter);
		ShadowActivity.IntentForResult request = next(list, HandsetSearchresultsFilterActivity.class);
		HandsetSearchresultsFilterActivity filter = start(HandsetSearchresultsFilterActivity.class, request.intent);
		// a sort, and one marketplace filter less
		find(filter, text(R.string.txt_searchresults_sort_priceAsc)).performClick();
		// Tapping a marketplace filter row, labelled with its result count, turns that marketplace
		// off.
		find(filter, text(R.string.txt_filter_label_marketplace) + ": Kelkoo US (1)").performClick();
		// a price filter from the add screen (its plus icon), which lists the marketplaces with their counts
		((ViewGroup) find(filter, text(R.string.txt_filter_btn_add_filter)).getParent()).getChildAt(1).performClick();
		ShadowActivity.IntentForResult addRequest = next(filter, HandsetSearchresultsFilterAddActivity.class);
		HandsetSearchresultsFilterAddActivity add = start(HandsetSearchresultsFilterAddActivity.class, addRequest.intent);
		find(add, "eBay US (3)");
		find(add, "Kelkoo US (1)");
		dragMinToMiddle(add);
		// The add button's label shows the chosen range with two decimals, and tapping it finishes
		// the add screen with that filter as its result.
		find(add, text(R.string.txt_filter_btn_add_filter_add) + ": 21.00 - 42.00").performClick();
		assertTrue(add.isFinishing());
		// Robolectric does not pass results between activities by itself. The add screen's code
		// and intent are handed to the filter screen here, and the filter screen's result to the
		// list below.
		Shadows.shadowOf(filter).receiveResult(addRequest.intent, Shadows.shadowOf(add).getResultCode(), Shadows.shadowOf(add).getResultIntent());
		find(filter, text(R.string.txt_filter_label_price) + ": 21.00 - 42.00");

		Shadows.shadowOf(filter).clickMenuItem(R.id.menu_item_apply);
		Shadows.shadowOf(list).receiveResult(request.intent, Shadows.shadowOf(filter).getResultCode(), Shadows.shadowOf(filter).getResultIntent());
		ShadowLooper.idleMainLooper();
		// Sorted by price within 21..42 with one marketplace off, four results remain; 8.00 and
		// 12.50 fall below the range.
		assertPrices(36.00f, 37.49f, 39.90f, 41.00f);
		// The four results plus the one extra row of the list.
		assertEquals(4 + 1, ((ListView) list.findViewById(R.id.handsetSearchresultsListView)).getCount());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void sortAndFilterTablet() throws Exception
	{
		TabletMainActivity main = start(TabletMainActivity.class, searchIntent("coffee grinder"));
		await(() -> !SearchManager.getInstance().getIsSearching());
		GridView grid = main.findViewById(R.id.tablet_searchresults_big_grid);
		assertEquals(7, grid.getCount());

		// a filter chip removes its filter
		((View) find(main, "Kelkoo US (1)").getParent()).performClick();
		// A chip's click is handled by its parent view. After idling, the grid has lost that
		// marketplace's one result, going from 7 to 6.
		ShadowLooper.idleMainLooper();
		assertEquals(6, grid.getCount());
		// the sort chip offers the six sorts
		((View) find(main, text(R.string.txt_flow_button_sort_title)).getParent()).performClick();
		ListView sorts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(6, sorts.getCount());
		// Position 2 of the six sorts gives price ascending here, as the order from 8.00 to 41.00
		// shows.
		sorts.performItemClick(sorts.getAdapter().getView(2, null, sorts), 2, 2);
		ShadowLooper.idleMainLooper();
		assertPrices(8.00f, 12.50f, 36.00f, 37.49f, 39.90f, 41.00f);
		// the add chip opens the add screen: a price range
		((View) find(main, text(R.string.txt_flow_button_filter_add_title)).getParent()).performClick();
		ShadowActivity.IntentForResult request = next(main, TabletSearchresultsFilterAddActivity.class);
		TabletSearchresultsFilterAddActivity add = start(TabletSearchresultsFilterAddActivity.class, request.intent);
		find(add, "eBay US (3)");
		dragMinToMiddle(add);
		find(add, text(R.string.txt_filter_btn_add_filter_add) + ": 21.00 - 42.00").performClick();
		Shadows.shadowOf(main).receiveResult(request.intent, Shadows.shadowOf(add).getResultCode(), Shadows.shadowOf(add).getResultIntent());
		ShadowLooper.idleMainLooper();
		// The new price filter appears as a chip showing its range.
		find(main, "21.00 - 42.00");
		assertPrices(36.00f, 37.49f, 39.90f, 41.00f);
		// Of the six remaining results, the two below 21 are filtered out, leaving four in the
		// grid.
		assertEquals(4, grid.getCount());
	}

	/** Points the stand-in at a catalogue in a temporary folder. */
	static void useCatalogue(String json) throws Exception
	{
		// Each call makes a new temporary folder and writes catalogue.json into it. The stubs.data
		// property then names that folder for later requests.
		Path dir = Files.createTempDirectory("stubs");
		Files.writeString(dir.resolve("catalogue.json"), json);
		System.setProperty("stubs.data", dir.toString());
	}

	/** A copy of the stand-in's catalogue in which the offer with this id has another price. */
	static void changePrice(String id, String oldPrice, String newPrice) throws Exception
	{
		StringBuilder catalogue = new StringBuilder();
		// Lines are copied unchanged except the one holding the given id, where the old price
		// literal is replaced. The offer's id and its price must therefore share one line of
		// catalogue.json.
		for (String line : Files.readAllLines(StubServer.dataFile("catalogue.json")))
			catalogue.append(line.contains("\"id\": \"" + id + "\"") ? line.replace("\"price\": " + oldPrice, "\"price\": " + newPrice) : line).append('\n');
		useCatalogue(catalogue.toString());
	}

	@After
	public void restore()
	{
		restoreStubs();
	}

	static void restoreStubs()
	{
		// Clearing stubs.data brings back the server's own data, resetting the executor stops
		// holding, and emptying held keeps old tasks out of the next test.
		System.clearProperty("stubs.data");
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.clear();
	}

	static void awaitImage(View view, int id) throws InterruptedException
	{
		// The wait ends once the image view holds a drawable from the bitmap cache library, that
		// is, once the product image has loaded.
		await(() -> ((ImageView) view.findViewById(id)).getDrawable() instanceof CacheableBitmapDrawable);
	}

	@Test
	public void detailsHandset() throws Exception
	{
		Activity main = start(HandsetMainActivity.class, searchIntent("coffee grinder"));
		HandsetSearchresultsListActivity list = startNext(main, HandsetSearchresultsListActivity.class);
		await(() -> !SearchManager.getInstance().getIsSearching());
		// the row of the eBay auction, with its product image
		ListView lv = list.findViewById(R.id.handsetSearchresultsListView);
		// Row 5 is the auction result. Building it without a convert view starts its image load,
		// which awaitImage then waits for.
		View row = lv.getAdapter().getView(5, null, lv);
		assertEquals("Acme Coffee Grinder with Spare Burr", ((TextView) row.findViewById(R.id.row_searchresult_title)).getText().toString());
		awaitImage(row, R.id.row_searchresult_product_image);
		SettingsManager.getInstance().setLoadProductImagesSearchresultList(false);
		((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
		// After images are switched off for the list, binding the same row again must leave no
		// cached bitmap in it.
		lv.getAdapter().getView(5, row, lv);
		assertFalse(((ImageView) row.findViewById(R.id.row_searchresult_product_image)).getDrawable() instanceof CacheableBitmapDrawable);
		lv.performItemClick(row, 5, 5);
		ShadowActivity.IntentForResult request = next(list, HandsetSearchresultsDetailsActivity.class);
		HandsetSearchresultsDetailsActivity details = start(HandsetSearchresultsDetailsActivity.class, request.intent);
		View content = details.getWindow().getDecorView();
		assertEquals("Acme Coffee Grinder with Spare Burr", ((TextView) details.findViewById(R.id.searchresult_details_title)).getText().toString());
		awaitImage(content, R.id.searchresult_details_product_image);
		// the auction's sub-details
		assertEquals("3", ((TextView) details.findViewById(R.id.searchresult_details_bid_count_value)).getText().toString());
		assertEquals("12.50 €*", ((TextView) details.findViewById(R.id.searchresult_details_price_value)).getText().toString());

		// website through the marketplace's template, recommend by mail
		details.findViewById(R.id.searchresult_details_btn_website).performClick();
		Intent website = nextView(details);
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		// The website goes through the marketplace's visit template, carrying the offer address,
		// the handset form factor and the country.
		assertEquals("https://apps.pricecompare.example/api/visit?u=https://shop.example.com/offer/110000000002&d=android_handset&c=US", website.getDataString());
		details.findViewById(R.id.searchresult_details_btn_recommend).performClick();
		// The recommend mail carries the subject and, as its body, the URL-encoded website
		// address.
		assertEquals("mailto:?subject=" + text(R.string.searchresult_details_recommend_subject) + "&body=" + URLEncoder.encode(website.getDataString(), "UTF-8"),
				nextView(details).getDataString());

		// watchlist: add, remove
		TextView watchlist = details.findViewById(R.id.searchresult_details_btn_watchlist);
		watchlist.performClick();
		ShadowLooper.idleMainLooper();
		// The watchlist is keyed by the result's unique id.
		assertTrue(WatchlistManager.getInstance().isUniqueIdInWatchlist("110000000002"));
		assertEquals(text(R.string.universal_item_details_btn_watchlist_remove), watchlist.getText().toString());
		watchlist.performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(WatchlistManager.getInstance().isUniqueIdInWatchlist("110000000002"));
		assertEquals(text(R.string.universal_item_details_btn_watchlist_add), watchlist.getText().toString());

		// refresh online: the price changed in the catalogue shows
		changePrice("110000000002", "12.50", "15.00");
		// After the catalogue price changes from 12.50 to 15.00, refresh asks the server again.
		// The details then show 15.00, and the activity sets RESULT_CODE_SEARCHRESULTS_REFRESHED
		// for its caller.
		Shadows.shadowOf(details).clickMenuItem(R.id.menu_item_refresh);
		await(() -> !SearchManager.getInstance().getIsOnlineUpdating());
		assertEquals("15.00 €*", ((TextView) details.findViewById(R.id.searchresult_details_price_value)).getText().toString());
		assertEquals(HandsetSearchresultsDetailsActivity.RESULT_CODE_SEARCHRESULTS_REFRESHED, Shadows.shadowOf(details).getResultCode());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void detailsTablet() throws Exception
	{
		TabletMainActivity main = start(TabletMainActivity.class, searchIntent("coffee grinder"));
		await(() -> !SearchManager.getInstance().getIsSearching());
		// the tile of the Amazon offer, with its product image
		GridView grid = main.findViewById(R.id.tablet_searchresults_big_grid);
		// Tile 3 of the grid, in relevance order, is the 37.49 offer.
		View tile = grid.getAdapter().getView(3, null, grid);
		assertEquals("37.49 €*", ((TextView) tile.findViewById(R.id.row_searchresult_price)).getText().toString());
		awaitImage(tile, R.id.row_searchresult_product_image);
		grid.performItemClick(tile, 3, 3);
		ShadowActivity.IntentForResult request = next(main, TabletSearchresultsDetailsActivity.class);
		TabletSearchresultsDetailsActivity details = start(TabletSearchresultsDetailsActivity.class, request.intent);
		assertEquals("Acme Coffee Grinder", ((TextView) details.findViewById(R.id.universal_item_details_title)).getText().toString());
		awaitImage(details.getWindow().getDecorView(), R.id.universal_item_details_product_image);
		// the price compare sub-details
		assertEquals("37.49 €*", ((TextView) details.findViewById(R.id.searchresult_details_price_value)).getText().toString());
		assertEquals("Amazon", ((TextView) details.findViewById(R.id.searchresult_details_merchant_value)).getText().toString());

		details.findViewById(R.id.universal_item_details_btn_website).performClick();
		Intent website = nextView(details);
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("https://apps.pricecompare.example/api/visit?u=https://shop.example.com/offer/B000ACME01&d=android_tablet&c=US", website.getDataString());
		details.findViewById(R.id.universal_item_details_btn_recommend).performClick();
		assertEquals("mailto:?subject=" + text(R.string.searchresult_details_recommend_subject) + "&body=" + URLEncoder.encode(website.getDataString(), "UTF-8"),
				nextView(details).getDataString());

		// (each change of the watchlist shows the details anew)
		details.findViewById(R.id.universal_item_details_btn_watchlist).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(WatchlistManager.getInstance().isUniqueIdInWatchlist("B000ACME01"));
		assertEquals(text(R.string.universal_item_details_btn_watchlist_remove), ((TextView) details.findViewById(R.id.universal_item_details_btn_watchlist)).getText().toString());
		details.findViewById(R.id.universal_item_details_btn_watchlist).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(WatchlistManager.getInstance().isUniqueIdInWatchlist("B000ACME01"));

		changePrice("B000ACME01", "37.49", "35.00");
		Shadows.shadowOf(details).clickMenuItem(R.id.menu_item_refresh);
		await(() -> !SearchManager.getInstance().getIsOnlineUpdating());
		assertEquals("35.00 €*", ((TextView) details.findViewById(R.id.searchresult_details_price_value)).getText().toString());
		assertEquals(TabletSearchresultsDetailsActivity.RESULT_CODE_SEARCHRESULTS_REFRESHED, Shadows.shadowOf(details).getResultCode());
		// Handing the refreshed result back to the main screen updates its results, so a freshly
		// built tile at position 3 shows 35.00.
		Shadows.shadowOf(main).receiveResult(request.intent, Shadows.shadowOf(details).getResultCode(), null);
		tile = grid.getAdapter().getView(3, null, grid);
		assertEquals("35.00 €*", ((TextView) tile.findViewById(R.id.row_searchresult_price)).getText().toString());
	}

	/** A finger tap on a row of the list, as laid out on a tall screen. */
	static void tap(ListView lv, int position)
	{
		// The list gets an exact size of 480 by 8000 so that all rows are laid out and a touch at
		// a row's centre hits that row.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 8000);
		// The child index is the list position minus the first visible position.
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Idling for a second lets the delayed handling of the tap run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void aTapOnTheDisclaimerRowOpensNothing() throws Exception
	{
		Activity main = start(HandsetMainActivity.class, searchIntent("kettle"));
		HandsetSearchresultsListActivity list = startNext(main, HandsetSearchresultsListActivity.class);
		await(() -> !SearchManager.getInstance().getIsSearching());
		ListView lv = list.findViewById(R.id.handsetSearchresultsListView);
		// One result plus the extra row.
		assertEquals(1 + 1, lv.getCount());
		tap(lv, 1);
		// The tap on row 1, the extra row, starts nothing. The only details request is therefore
		// the one for row 0, the first visible result.
		tap(lv, 0);
		assertEquals(SearchManager.getInstance().getLstVisibleSearchresults().get(0).uniqueId, next(list, HandsetSearchresultsDetailsActivity.class).intent.getStringExtra("uniqueid"));
	}
}
