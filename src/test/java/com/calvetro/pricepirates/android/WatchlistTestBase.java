package com.calvetro.pricepirates.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvetro.pricepirates.android.news.NewsItem;
import com.calvetro.pricepirates.android.news.NewsManager;
import com.calvetro.pricepirates.android.search.SearchManager;
import com.calvetro.pricepirates.android.search.Searchresult;
import com.calvetro.pricepirates.android.ui.handset.HandsetMainActivity;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem;
import com.calvetro.pricepirates.android.watchlist.WatchlistItemFilter;
import com.calvetro.pricepirates.android.watchlist.WatchlistItemFilter.WatchlistItemFilterType;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Drives the watchlist screens as a user would: screens open and return as on a device (the
 * opener pauses, extras and results cross a Parcel), long presses build the real context menu.
 */
public abstract class WatchlistTestBase extends AppTestBase
{
	/** eBay offers of the stand-in catalogue: fixed price, active auction, ended auction. */
	protected static final String FIXED = "110000000001", AUCTION = "110000000002", ENDED = "110000000003";

	private final Map<Activity, ActivityController<? extends Activity>> mControllers = new HashMap<>();
	private final Map<Activity, Object[]> mOpeners = new HashMap<>();

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/** From now on the stand-in answers the offer with the new price (from a changed copy of its catalogue). */
	protected void changePrice(String offerId, double price) throws Exception
	{
		JsonObject catalogue = JsonParser.parseString(new String(Files.readAllBytes(StubServer.dataFile("catalogue.json")), "UTF-8")).getAsJsonObject();
		for (JsonElement offer : catalogue.getAsJsonArray("offers"))
			if (offer.getAsJsonObject().get("id").getAsString().equals(offerId))
				offer.getAsJsonObject().addProperty("price", price);
		Files.write(mTemp.getRoot().toPath().resolve("catalogue.json"), catalogue.toString().getBytes("UTF-8"));
		System.setProperty("stubs.data", mTemp.getRoot().getPath());
	}

	/** Holds the app's background work (its requests to the stand-in) until answer(). */
	protected static PausedExecutorService holdRequests()
	{
		PausedExecutorService requests = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(requests);
		return requests;
	}

	protected static void answer(PausedExecutorService requests)
	{
		requests.runAll();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void restoreCatalogue()
	{
		System.clearProperty("stubs.data");
	}

	/** The stand-in's news pops up once a day over the next screen; here it is fetched and seen first. */
	@Before
	public void seeNews() throws Exception
	{
		List<NewsItem> news = new ArrayList<>();
		NewsManager.NewsManagerMessageReceiver receiver = new NewsManager.NewsManagerMessageReceiver(new Handler());
		receiver.setReceiver((r, code, data) -> news.addAll((List<NewsItem>) data.getSerializable("list_news")));
		NewsManager.getInstance().addNewsManagerMessageReceiver(receiver);
		NewsManager.getInstance().checkNewsOnline();
		await(() -> !news.isEmpty());
		NewsManager.getInstance().removeNewsManagerMessageReceiver(receiver);
		for (NewsItem item : news)
			NewsManager.getInstance().setTimestampNewsVisibleToUser(item.newsId, Utils.getTimestampNow());
	}

	protected <T extends Activity> T show(Class<T> activityClass)
	{
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, new Intent()).setup();
		mControllers.put(controller.get(), controller);
		return controller.get();
	}

	/** The screen the given one started last, opened as the system would. */
	protected Activity open(Activity from) throws Exception
	{
		Intent sent = Shadows.shadowOf(from).getNextStartedActivity();
		mControllers.get(from).pause();
		Intent copy = parcel(sent);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(copy.getComponent().getClassName()).asSubclass(Activity.class), copy).setup();
		mControllers.put(controller.get(), controller);
		mOpeners.put(controller.get(), new Object[] {from, sent});
		return controller.get();
	}

	/** Hands the result of the finished screen to its opener and resumes that. */
	protected void back(Activity child)
	{
		assertTrue(child.isFinishing());
		Activity opener = (Activity) mOpeners.get(child)[0];
		Intent data = Shadows.shadowOf(child).getResultIntent();
		Shadows.shadowOf(opener).receiveResult((Intent) mOpeners.get(child)[1], Shadows.shadowOf(child).getResultCode(), data == null ? null : parcel(data));
		mControllers.get(child).pause().destroy();
		mControllers.get(opener).resume();
		ShadowLooper.idleMainLooper();
	}

	private static Intent parcel(Intent intent)
	{
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** Searches the keywords from the handset main screen; returns the results list when all engines answered. */
	protected Activity handsetSearch(String keywords) throws Exception
	{
		HandsetMainActivity main = show(HandsetMainActivity.class);
		((SearchView) main.findViewById(R.id.search_params_searchview)).setQuery(keywords, false);
		main.findViewById(R.id.search_params_submit_button).performClick();
		Activity list = open(main);
		await(() -> !SearchManager.getInstance().getIsSearching());
		return list;
	}

	/** The row or tile of a list or grid at the position, scrolled into view. */
	protected static View row(AbsListView list, int position)
	{
		list.setSelection(position);
		ShadowLooper.idleMainLooper();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A finger tap on the row, through the list's own touch handling. */
	protected static void tap(AbsListView list, int position)
	{
		View row = row(list, position);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Long-presses the row and picks the context menu entry with the id; returns the entry titles. */
	protected static String longPress(AbsListView list, int position, int itemId)
	{
		assertTrue(row(list, position).performLongClick());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter entries = dialog.getListView().getAdapter();
		StringBuilder titles = new StringBuilder();
		int index = -1;
		for (int i = 0; i < entries.getCount(); i++)
		{
			MenuItem entry = (MenuItem) entries.getItem(i);
			titles.append(i > 0 ? ", " : "").append(entry.getTitle());
			if (entry.getItemId() == itemId)
				index = i;
		}
		if (index >= 0)
			Shadows.shadowOf(dialog).clickOnItem(index);
		ShadowLooper.idleMainLooper();
		return titles.toString();
	}

	/** The first view of the tree that matches (depth first), or null. */
	protected static View find(View view, Predicate<View> match)
	{
		if (match.test(view))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View found = find(((ViewGroup) view).getChildAt(i), match);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The view showing exactly this text (rows of the filter screens, chip captions). */
	protected static View withText(View view, String text)
	{
		return find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
	}

	/** A finger drag across the view, from one x to another at mid height. */
	protected static void drag(View view, float fromX, float toX)
	{
		float y = view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, y, 0));
		ShadowLooper.idleMainLooper();
	}

	protected static void click(Activity activity, String text)
	{
		withText(activity.getWindow().getDecorView(), text).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Confirms the dialog shown last with its positive button. */
	protected static void confirm()
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	protected static void assertToast(int resId)
	{
		assertEquals(RuntimeEnvironment.getApplication().getString(resId), ShadowToast.getTextOfLatestToast());
	}

	protected static WatchlistItemFilter filter(WatchlistItemFilterType type, String merchant, int priceMin, int priceMax)
	{
		WatchlistItemFilter filter = new WatchlistItemFilter();
		filter.type = type;
		filter.merchantName = merchant;
		filter.priceMin = priceMin;
		filter.priceMax = priceMax;
		return filter;
	}

	protected static WatchlistItemFilter filter(WatchlistItemFilterType type)
	{
		return filter(type, null, 0, 0);
	}

	protected static int resultAt(String uniqueId)
	{
		List<Searchresult> results = SearchManager.getInstance().getLstVisibleSearchresults();
		for (int i = 0; i < results.size(); i++)
			if (results.get(i).uniqueId.equals(uniqueId))
				return i;
		return -1;
	}

	protected static List<String> visibleIds()
	{
		List<String> ids = new ArrayList<>();
		for (WatchlistItem item : WatchlistManager.getInstance().getLstVisibleWatchlistItems())
			ids.add(item.uniqueId);
		return ids;
	}

	protected static int itemAt(String uniqueId)
	{
		List<WatchlistItem> items = WatchlistManager.getInstance().getLstVisibleWatchlistItems();
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).uniqueId.equals(uniqueId))
				return i;
		return -1;
	}
}
