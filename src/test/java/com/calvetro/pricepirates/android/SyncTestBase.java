package com.calvetro.pricepirates.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

import com.calvetro.pricepirates.android.search.SearchManager;
import com.calvetro.pricepirates.android.search.SearchParams;
import com.calvetro.pricepirates.android.sync.SyncManager;
import com.calvetro.pricepirates.android.sync.SyncManagerMessageReceiver;
import com.calvetro.pricepirates.android.sync.SyncResult;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.assertNotNull;

/** Helpers of the sync and news tests: watchlist items from a search, requests, screens, a second install. */
public abstract class SyncTestBase extends AppTestBase
{
	protected static final String PASSWORD = "Abcdef12";

	/** The automatic sync's timer outlives the test otherwise. */
	/** Puts search results of "coffee grinder" number from..to-1 on the watchlist, as the result list's menu does. */
	protected static void addFromSearch(int from, int to) throws Exception
	{
		if (SearchManager.getInstance().getLstAllSearchresults().isEmpty())
		{
			SearchManager.getInstance().startSearch(new SearchParams(SearchParams.SearchType.SearchTypeKeywords, "coffee grinder", null, null, null),
					SettingsManager.getInstance().getSelectedCountryId(), RuntimeEnvironment.getApplication());
			await(() -> !SearchManager.getInstance().getIsSearching());
		}
		for (int i = from; i < to; i++)
			WatchlistManager.getInstance().addWatchlistItem(SearchManager.getInstance().getLstAllSearchresults().get(i).toWatchlistItem());
	}

	/** Starts a request of the SyncManager and waits for its result. */
	protected static SyncResult request(Supplier<String> start) throws Exception
	{
		List<SyncResult> results = new ArrayList<>();
		SyncManagerMessageReceiver receiver = new SyncManagerMessageReceiver(new Handler());
		receiver.setReceiver((r, code, data) -> {
			if (code == R.id.MSG_SYNC_RESULT_RECEIVED)
				results.add((SyncResult) data.getSerializable("bundle-key-sync-result"));
		});
		SyncManager.getInstance().addSyncManagerMessageReceiver(receiver);
		String token = start.get();
		assertNotNull(token);
		await(() -> results.stream().anyMatch(r -> token.equals(r.getFirstRequestToken())));
		SyncManager.getInstance().removeSyncManagerMessageReceiver(receiver);
		return results.stream().filter(r -> token.equals(r.getFirstRequestToken())).findFirst().get();
	}

	protected static void createAccount(String email) throws Exception
	{
		request(() -> SyncManager.getInstance().startOnlineCreateAccount(email, PASSWORD));
	}

	/** The state a login leaves, without its automatic sync. */
	protected static void loggedIn(String email, String password)
	{
		KeychainManager.getInstance().setPricepiratesEmail(email);
		KeychainManager.getInstance().setPricepiratesPassword(password);
		SettingsManager.getInstance().setSyncLoggedInAndActive(true);
	}

	/** A sync as "sync now" starts it, with the stored credentials. */
	protected static SyncResult sync() throws Exception
	{
		return request(() -> SyncManager.getInstance().startOnlineSync(KeychainManager.getInstance().getPricepiratesEmail(),
				KeychainManager.getInstance().getPricepiratesPassword(), false));
	}

	/** Another install on the same device: the app's files are gone. */
	protected void newInstall() throws Exception
	{
		for (File file : RuntimeEnvironment.getApplication().getFilesDir().listFiles())
			file.delete();
		restartApp();
	}

	/** The activity that the given one started last, as a controller (to pause and resume it). */
	protected static ActivityController<? extends Activity> next(Activity from) throws Exception
	{
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
	}

	protected static void click(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
	}

	protected static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String string(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Waits for the next toast and returns its text. */
	protected static String toast() throws Exception
	{
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	/** Waits for the next dialog and returns it. */
	protected static AlertDialog dialog() throws Exception
	{
		await(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ShadowDialog.reset();
		return dialog;
	}

	protected static String message(AlertDialog dialog)
	{
		return Shadows.shadowOf(dialog).getMessage().toString();
	}
}
