/*
 * Walks the sync account tasks as a user does, starting at the settings screen's sync button and
 * ending on the account screen. The account screen is held as a controller so it can be paused and
 * resumed. Each test runs one chain in order: the account created first is the one whose password
 * is changed, forgotten, logged into again and deleted on the handset, or logged out of and reset
 * on the tablet. After each step the test checks the logged-in flag in SettingsManager, the
 * KeychainManager values, and the toast or dialog text.
 */
package com.calvetro.pricepirates.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.calvetro.pricepirates.android.ui.handset.HandsetSettingsActivity;
import com.calvetro.pricepirates.android.ui.handset.HandsetSyncAccountOverviewActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletSettingsActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletSyncAccountOverviewActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account tasks, from Settings → sync → account, as a user does them. */
public class SyncAccountTest extends SyncTestBase
{
	/** Settings → sync → account: the account screen. */
	private ActivityController<? extends Activity> openAccount(Class<? extends Activity> settingsClass) throws Exception
	{
		// With no intent given, the settings screen runs its first-start path.
		Activity settings = start(settingsClass, null);
		click(settings, R.id.settings_button_watchlist_sync);
		Activity overview = startNext(settings);
		click(overview, R.id.sync_button_account_selector_value);
		// The account screen is built as a controller rather than a plain activity, so the tests
		// can pause and resume it.
		return next(overview);
	}

	/** Create an account on the account screen's task screen; its answer logs in. */
	private void createAccount(Activity account, String email) throws Exception
	{
		click(account, R.id.sync_button_create_account);
		Activity create = startNext(account);
		type(create, R.id.sync_textField_email, email);
		type(create, R.id.sync_textField_password, PASSWORD);
		((CheckBox) create.findViewById(R.id.sync_checkBox_eula)).setChecked(true);
		((CheckBox) create.findViewById(R.id.sync_checkBox_data_privacy)).setChecked(true);
		click(create, R.id.sync_button_create_account);
		// toast() resets the toast record after reading it, so each later toast() waits for a new
		// one.
		assertEquals(string(R.string.key_standard_success_text), toast());
		assertTrue(SettingsManager.getInstance().getSyncLoggedInAndActive());
	}

	@Test
	public void createChangePasswordForgetLogInAndDeleteOnTheHandset() throws Exception
	{
		ActivityController<? extends Activity> controller = openAccount(HandsetSettingsActivity.class);
		Activity account = controller.get();
		assertTrue(account instanceof HandsetSyncAccountOverviewActivity);
		createAccount(account, "handset@example.com");
		// The account screen goes through pause and resume after the create screen's work and
		// before its logged-in buttons are used.
		controller.pause().resume();

		click(account, R.id.sync_button_change_password);
		Activity change = startNext(account);
		// The change-password screen fills in the stored email by itself.
		assertEquals("handset@example.com", text(change, R.id.sync_textField_email));
		type(change, R.id.sync_textField_password_new, "Xyzabc34");
		click(change, R.id.sync_button_change_password_now);
		assertEquals(string(R.string.key_vcSync_info_msg_password_changed), message(dialog()));
		// The keychain holds the new password once the server confirms the change.
		assertEquals("Xyzabc34", KeychainManager.getInstance().getPricepiratesPassword());

		// forgetting the credentials while logged in shows the logged-out screen at once
		click(account, R.id.sync_button_delete_credentials);
		// The confirm dialog has to be accepted; dialog() also clears the dialog record so the
		// next dialog() sees a fresh one.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(string(R.string.key_standard_success_text), toast());
		assertFalse(SettingsManager.getInstance().getSyncLoggedInAndActive());
		// The logged-out controls appear only after the screen has redrawn, hence the wait before
		// typing.
		await(() -> account.findViewById(R.id.sync_button_enable_sync) != null);
		type(account, R.id.sync_textField_email, "handset@example.com");
		type(account, R.id.sync_textField_password, "Xyzabc34");
		click(account, R.id.sync_button_enable_sync);
		assertEquals(string(R.string.key_vcSync_info_msg_logged_in), toast());
		assertTrue(SettingsManager.getInstance().getSyncLoggedInAndActive());
		// The delete button belongs to the logged-in layout, so its appearance shows the screen
		// switched back.
		await(() -> account.findViewById(R.id.sync_button_delete_account) != null);

		click(account, R.id.sync_button_delete_account);
		Activity delete = startNext(account);
		click(delete, R.id.sync_button_delete_account);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete request is answered with a dialog saying a mail was sent.
		assertEquals(string(R.string.key_vcSync_info_msg_mail_send_for_deleting_account), message(dialog()));

		click(account, R.id.sync_button_disable_sync);
		await(() -> account.findViewById(R.id.sync_button_enable_sync) != null);
		click(account, R.id.sync_button_enable_sync);
		// After that request, logging in again is refused as account not available, and the flag
		// stays off.
		assertEquals(string(R.string.key_vcSync_error_msg_account_not_available), toast());
		assertFalse(SettingsManager.getInstance().getSyncLoggedInAndActive());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void createLogOutResetPasswordAndForgetOnTheTablet() throws Exception
	{
		ActivityController<? extends Activity> controller = openAccount(TabletSettingsActivity.class);
		Activity account = controller.get();
		assertTrue(account instanceof TabletSyncAccountOverviewActivity);
		createAccount(account, "tablet@example.com");
		controller.pause().resume();

		click(account, R.id.sync_button_disable_sync);
		// Disabling sync clears the logged-in flag at once; only the button change needs a wait.
		assertFalse(SettingsManager.getInstance().getSyncLoggedInAndActive());
		await(() -> account.findViewById(R.id.sync_button_reset_password) != null);

		click(account, R.id.sync_button_reset_password);
		Activity reset = startNext(account);
		// The reset screen fills in the stored email, so it is submitted unchanged.
		assertEquals("tablet@example.com", text(reset, R.id.sync_textField_email));
		click(reset, R.id.sync_button_reset_password);
		assertEquals(string(R.string.key_vcSync_info_msg_mail_send_for_resetting_password), message(dialog()));

		// the stored password is the old one now
		assertEquals(PASSWORD, text(account, R.id.sync_textField_password));
		click(account, R.id.sync_button_enable_sync);
		// The login uses the stored PASSWORD and is answered with credentials-not-valid.
		assertEquals(string(R.string.key_vcSync_error_msg_credentials_not_valid), toast());
		assertFalse(SettingsManager.getInstance().getSyncLoggedInAndActive());

		click(account, R.id.sync_button_delete_credentials);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(string(R.string.key_standard_success_text), toast());
		// Forgetting clears both the stored email and the field on screen to empty strings.
		assertEquals("", KeychainManager.getInstance().getPricepiratesEmail());
		assertEquals("", text(account, R.id.sync_textField_email));
	}
}
