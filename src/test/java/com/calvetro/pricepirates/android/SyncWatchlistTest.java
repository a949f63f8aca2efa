/*
 * Tests watchlist synchronisation both through the sync screens and through direct sync calls,
 * using helpers inherited from SyncTestBase. syncTheWatchlist drives the screen path: items are
 * added from search, an account is created, logIn signs in so the automatic sync runs, "sync now"
 * pushes more items, and a login on a fresh install must restore the same ids. The pending-removal
 * test reads the persisted sync state to check that removed ids outlive a refused sync and are
 * cleared by a successful one. The convergence test snapshots the first install's files, lets a
 * second install change the account, then restores the snapshot and restarts so the first install
 * has to catch up.
 */
package com.calvetro.pricepirates.android;

import android.app.Activity;

import com.calvetro.pricepirates.android.sync.SyncResult;
import com.calvetro.pricepirates.android.ui.handset.HandsetSyncOverviewActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletSyncOverviewActivity;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The watchlist sync: automatic and "sync now", a second install, pending removals. */
public class SyncWatchlistTest extends SyncTestBase
{
	/**
	 * Collects the unique ids as a set, so comparisons between installs ignore list order.
	 */
	private static Set<String> watchlistIds()
	{
		return WatchlistManager.getInstance().getLstAllWatchlistItems().stream().map(item -> item.uniqueId).collect(Collectors.toSet());
	}

	/** Overview → account: log in on the account screen; the automatic sync follows. */
	private static Activity logIn(Class<? extends Activity> overviewClass, String email) throws Exception
	{
		// Returns the overview screen rather than the account screen, because callers read the
		// item count and sync time from the overview once the automatic sync has run.
		Activity overview = start(overviewClass, null);
		click(overview, R.id.sync_button_account_selector_value);
		Activity account = startNext(overview);
		type(account, R.id.sync_textField_email, email);
		type(account, R.id.sync_textField_password, PASSWORD);
		click(account, R.id.sync_button_enable_sync);
		// The login toast is checked here, so callers that wait for the sync already know the
		// login itself went through.
		assertEquals(string(R.string.key_vcSync_info_msg_logged_in), toast());
		return overview;
	}

	private void syncTheWatchlist(Class<? extends Activity> overviewClass, String email) throws Exception
	{
		addFromSearch(0, 2);
		createAccount(email);
		Activity overview = logIn(overviewClass, email);
		// The automatic sync finishes asynchronously, so the count is polled; 2 is the number of
		// items added by the first addFromSearch call.
		await(() -> text(overview, R.id.sync_button_last_sync_item_count_value).equals("2"));
		// The time no longer shows the not-available text, so a sync really stamped a time and did
		// not merely update the count.
		assertNotEquals(string(R.string.key_vcSync_timestamp_last_sync_not_available), text(overview, R.id.sync_button_last_sync_time_value));

		addFromSearch(2, 3);
		// "Sync now" is checked without waiting: the success toast and the new count of 3 (2 plus
		// 1 from the second addFromSearch) must already be there after the click.
		click(overview, R.id.sync_button_sync_now);
		assertEquals(string(R.string.key_vcSync_info_msg_sync_successfully_finished), toast());
		assertEquals("3", text(overview, R.id.sync_button_last_sync_item_count_value));
		// The ids are taken before newInstall so the fresh install can be compared against them.
		Set<String> ids = watchlistIds();

		newInstall();
		logIn(overviewClass, email);
		await(() -> WatchlistManager.getInstance().getItemCountAllWatchlistItems() == 3);
		// Comparing the id sets, not just the count of 3, proves the fresh install received the
		// same items.
		assertEquals(ids, watchlistIds());
	}

	@Test
	public void automaticSyncAndSyncNowBringTheWatchlistToASecondInstallOnTheHandset() throws Exception
	{
		syncTheWatchlist(HandsetSyncOverviewActivity.class, "watchlist-handset@example.com");
	}

	/**
	 * The xlarge-land qualifier makes Robolectric resolve tablet resources, so the tablet overview
	 * screen runs the same scenario.
	 */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void automaticSyncAndSyncNowBringTheWatchlistToASecondInstallOnTheTablet() throws Exception
	{
		syncTheWatchlist(TabletSyncOverviewActivity.class, "watchlist-tablet@example.com");
	}

	@SuppressWarnings("unchecked")
	private static List<String> pendingRemovals() throws Exception
	{
		// Reads the map persisted in sync.dat in the app's files directory; its "syncItemsRemoved"
		// entry is cast to the list of removed ids without a type check.
		return (List<String>) Utils.loadHashMapFromFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "sync.dat")).get("syncItemsRemoved");
	}

	@Test
	public void aRemovalStaysPendingUntilTheServerConfirmsIt() throws Exception
	{
		addFromSearch(0, 3);
		WatchlistItem first = WatchlistManager.getInstance().getLstAllWatchlistItems().get(0);
		WatchlistItem second = WatchlistManager.getInstance().getLstAllWatchlistItems().get(1);
		WatchlistManager.getInstance().removeWatchlistItem(first);
		WatchlistManager.getInstance().removeWatchlistItem(second);
		List<String> removed = List.of(first.uniqueId, second.uniqueId);
		// The pending list keeps the removal order, and List equality is order-sensitive, so first
		// must come before second.
		assertEquals(removed, pendingRemovals());

		// the password was changed on another device: the server refuses the removal
		createAccount("pending@example.com");
		// The account was created with PASSWORD but the login uses another password, so the server
		// answers with invalid credentials.
		loggedIn("pending@example.com", "Stale123");
		assertEquals(SyncResult.SyncResultCode.SyncResultCodeApiErrorCredentialsNotValid, sync().resultCode);
		// A refused sync must leave both pending removals in place.
		assertEquals(removed, pendingRemovals());

		// Only the keychain password is corrected, with no new login, and that is enough for the
		// next sync to succeed.
		KeychainManager.getInstance().setPricepiratesPassword(PASSWORD);
		assertEquals(SyncResult.SyncResultCode.SyncResultCodeSuccess, sync().resultCode);
		// After a successful sync the entry is an empty list, not a missing one.
		assertEquals(List.of(), pendingRemovals());

		newInstall();
		loggedIn("pending@example.com", PASSWORD);
		sync();
		// Three items minus two confirmed removals leaves 1 item on a fresh install, so the server
		// applied both removals.
		assertEquals(1, WatchlistManager.getInstance().getItemCountAllWatchlistItems());
	}

	/**
	 * An install already in step with the account gets a successful check request with nothing to
	 * update or remove in the app.
	 */
	private static void assertNothingToDo(SyncResult result)
	{
		assertEquals(SyncResult.SyncResultRequestType.SyncResultRequestTypeSyncWatchlistCheck, result.requestType);
		assertEquals(SyncResult.SyncResultCode.SyncResultCodeSuccess, result.resultCode);
		assertTrue(result.getArrItemsToUpdateInApp().isEmpty() && result.getArrItemsToRemoveInApp().isEmpty());
	}

	@Test
	public void twoInstallsConvergeOnOneAccount() throws Exception
	{
		addFromSearch(0, 3);
		createAccount("converge@example.com");
		loggedIn("converge@example.com", PASSWORD);
		sync();
		Set<String> ids = watchlistIds();
		// Snapshots the first install by copying each entry of the files directory into a new temp
		// directory.
		Path firstInstall = Files.createTempDirectory("first-install");
		for (File file : RuntimeEnvironment.getApplication().getFilesDir().listFiles())
			Files.copy(file.toPath(), firstInstall.resolve(file.getName()));

		newInstall();
		loggedIn("converge@example.com", PASSWORD);
		sync();
		assertEquals(ids, watchlistIds());
		// Right after catching up, a second sync must find nothing to do.
		assertNothingToDo(sync());
		// The second install removes one item and syncs it, so the account now holds two of the
		// three ids.
		WatchlistManager.getInstance().removeWatchlistItem(WatchlistManager.getInstance().getLstAllWatchlistItems().get(0));
		sync();
		ids = watchlistIds();

		// back to the first install: its next sync takes the removal
		for (File file : firstInstall.toFile().listFiles())
			Files.copy(file.toPath(), RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
		// Copying the snapshot back with REPLACE_EXISTING and restarting reloads the first
		// install's old state, which still has all 3 items.
		restartApp();
		assertEquals(3, WatchlistManager.getInstance().getItemCountAllWatchlistItems());
		sync();
		assertEquals(ids, watchlistIds());
		// After taking the removal, the first install is in step and a further sync has nothing to
		// do.
		assertNothingToDo(sync());
	}
}
