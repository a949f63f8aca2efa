package com.calvetro.pricepirates.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.calvetro.pricepirates.android.search.SearchManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs the app under Robolectric against the stand-in server of stubs/, which the server setting
 * points it at. The managers are singletons, so each test starts with fresh ones.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	private static final String[] SINGLETONS = {"SettingsManager", "KeychainManager", "CacheManager", "CryptoManager",
			"search.SearchManager", "search.SearchHistoryManager", "watchlist.WatchlistManager", "news.NewsManager",
			"sync.SyncManager", "sync.SyncTestManager", "navigation.NavigationManager"};

	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		if (server == null)
			server = StubServer.start(0);
		System.setProperty("server.url", server.getBaseUrl());
	}

	@After
	public void resetSingletons() throws Exception
	{
		// the old app's timers would otherwise tick into the next one's managers
		Field reminder = PricepiratesApplication.class.getDeclaredField("mCheckAppVisibiltyReminder");
		reminder.setAccessible(true);
		((GenericReminder) reminder.get(RuntimeEnvironment.getApplication())).stop();
		com.calvetro.pricepirates.android.sync.SyncManager.getInstance().stopAutomaticSync(true);
		for (String name : SINGLETONS)
		{
			Field field = Class.forName("com.calvetro.pricepirates.android." + name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** A restart of the app: fresh managers that load what the last run saved. */
	protected void restartApp() throws Exception
	{
		resetSingletons();
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** Runs the main looper until the condition holds, while background tasks talk to the server. */
	protected static void await(BooleanSupplier condition) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20))
		{
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
		}
		fail("condition not reached in time");
	}

	/** Searches the keywords from the tablet main screen's toolbar; returns when all engines answered. */
	protected static void tabletSearch(Activity main, String keywords) throws Exception
	{
		ShadowLooper.idleMainLooper();
		MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_search);
		((SearchView) search.getActionView()).setQuery(keywords, false);
		assertTrue(menu(main, R.id.menu_item_search_submit));
		await(() -> !SearchManager.getInstance().getIsSearching());
	}

	/** Picks an entry of the options menu in the toolbar (only enabled entries react). */
	protected static boolean menu(Activity activity, int itemId)
	{
		ShadowLooper.idleMainLooper();
		boolean done = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
		ShadowLooper.idleMainLooper();
		return done;
	}

	protected static <T extends Activity> T start(Class<T> activityClass, Intent intent)
	{
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	/** The activity that the given one started last, created and resumed as the system would. */
	protected static Activity startNext(Activity from) throws Exception
	{
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}
}
