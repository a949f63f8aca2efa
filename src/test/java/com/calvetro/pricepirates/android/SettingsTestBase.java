package com.calvetro.pricepirates.android;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calvetro.pricepirates.android.search.SearchManager;
import com.calvetro.pricepirates.android.ui.handset.HandsetMainActivity;
import com.calvetro.pricepirates.android.ui.handset.HandsetSearchresultsListActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;

/** Steps the settings, history, info and navigation tests share. */
public abstract class SettingsTestBase extends AppTestBase
{
	/**
	 * The next started activity of the given class (or, for null, the next ACTION_VIEW intent);
	 * other intents are dropped, so is the news page that the first screen of a day opens by itself.
	 */
	protected static Intent nextStarted(Class<?> activityClass)
	{
		String news = RuntimeEnvironment.getApplication().getString(R.string.title_activity_handset_news);
		for (Intent intent; (intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
		{
			if (activityClass == null ? Intent.ACTION_VIEW.equals(intent.getAction())
					: intent.getComponent() != null && activityClass.getName().equals(intent.getComponent().getClassName()) && !news.equals(intent.getStringExtra("title")))
				return intent;
		}
		return null;
	}

	/** Starts the screen that the last step started. */
	protected static <T extends Activity> T open(Class<T> activityClass)
	{
		Intent intent = nextStarted(activityClass);
		assertNotNull(activityClass.getSimpleName() + " was not started", intent);
		return start(activityClass, intent);
	}

	/** A finger tap on item index of the count items of a GenericSelectorView. */
	protected static void tap(View selector, int index, int count)
	{
		float x = selector.getWidth() * (index + 0.5f) / count;
		long now = SystemClock.uptimeMillis();
		selector.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
		selector.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
	}

	/** Opens the handset drawer with the burger, taps the row of the navigation id, lets it close. */
	protected static void tapDrawerItem(Activity activity, int navigationId)
	{
		ArrayList<View> burger = new ArrayList<>();
		activity.findViewById(R.id.toolbar).findViewsWithText(burger, activity.getString(R.string.navigation_drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		burger.get(0).performClick();
		settle(activity.findViewById(R.id.drawer_layout));
		ListView list = activity.findViewById(R.id.navigation_listview);
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemIdAtPosition(i) == navigationId)
				list.performItemClick(list.getChildAt(i), i, navigationId);
		settle(activity.findViewById(R.id.drawer_layout));
	}

	/** Runs the drawer's slide to its end, frame by frame (nothing draws under Robolectric). */
	private static void settle(DrawerLayout drawer)
	{
		for (int i = 0; i < 50; i++)
		{
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			drawer.computeScroll();
		}
	}

	/** A keyword search from the handset main screen; the results screen it opens runs it. */
	protected static HandsetSearchresultsListActivity searchOnHandset(HandsetMainActivity main, String keywords) throws InterruptedException
	{
		((SearchView) main.findViewById(R.id.search_params_searchview)).setQuery(keywords, false);
		main.findViewById(R.id.search_params_submit_button).performClick();
		HandsetSearchresultsListActivity list = open(HandsetSearchresultsListActivity.class);
		await(() -> !SearchManager.getInstance().getIsSearching());
		return list;
	}

	protected static <T extends View> T find(View root, Class<T> viewClass)
	{
		if (viewClass.isInstance(root))
			return viewClass.cast(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
		{
			T view = find(((ViewGroup) root).getChildAt(i), viewClass);
			if (view != null)
				return view;
		}
		return null;
	}
}
