/*
 * Checks the news shown when a screen resumes. Once the sync overview resumes and the news request
 * has answered, the web-view activity starts with the item's address and the news title. The
 * second test takes the request timestamp saved in news.dat, moves it two days back, restarts the
 * managers and resumes the same screen. After the app stores a new timestamp, no activity may be
 * started, because that item was already shown.
 */
package com.calvetro.pricepirates.android;

import android.app.Activity;
import android.content.Intent;

import com.calvetro.pricepirates.android.ui.handset.HandsetSyncOverviewActivity;
import com.calvetro.pricepirates.android.ui.handset.HandsetWebViewActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletSyncOverviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** News (stubs/data/news.json): on a screen's resume, at most once a day, the first unseen item opens in the web view. */
public class NewsTest extends SyncTestBase
{
	@Test
	public void aScreensResumeOpensTheNewsInTheWebView() throws Exception
	{
		Activity screen = start(HandsetSyncOverviewActivity.class, null);
		// The news request runs off the main thread, so the looper is idled until a start is
		// recorded. peekNextStartedActivity leaves the intent queued for startNext below.
		await(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
		Intent news = Shadows.shadowOf(screen).peekNextStartedActivity();
		assertEquals("https://www.example.com/", news.getStringExtra(HandsetWebViewActivity.KEY_URL));
		assertEquals(string(R.string.title_activity_handset_news), news.getStringExtra(HandsetWebViewActivity.KEY_TITLE));
		assertTrue(startNext(screen) instanceof HandsetWebViewActivity);
	}

	private static File newsFile()
	{
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "news.dat");
	}

	private static String lastRequest()
	{
		try
		{
			// A missing or unreadable file counts as no request yet, so the await below keeps
			// polling instead of failing.
			return (String) Utils.loadHashMapFromFile(newsFile()).get("timestampLastNewsRequest");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void anItemIsShownOnce() throws Exception
	{
		ActivityController<TabletSyncOverviewActivity> screen = Robolectric.buildActivity(TabletSyncOverviewActivity.class).setup();
		await(() -> Shadows.shadowOf(screen.get()).getNextStartedActivity() != null);

		// two days later the app asks again, and the item it has shown stays closed
		HashMap<String, Object> stored = Utils.loadHashMapFromFile(newsFile());
		// The timestamp is stored as a decimal string and a day here is 86400, so two days are
		// 172800 subtracted; for example, 1000000 becomes 827200.
		String twoDaysBack = String.valueOf(Long.parseLong(lastRequest()) - 2 * 86400);
		stored.put("timestampLastNewsRequest", twoDaysBack);
		Utils.saveHashMapToFile(stored, newsFile());
		restartApp();
		screen.pause().resume();
		// Only a changed timestamp shows that the app has made its new request and written the
		// file, so the assertion after it does not run too early.
		await(() -> !twoDaysBack.equals(lastRequest()));
		assertNull(Shadows.shadowOf(screen.get()).getNextStartedActivity());
	}
}
