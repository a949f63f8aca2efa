/*
 * Checks the rules beneath the account screens. Wrapped server answers are fed to SyncParser, and
 * each test checks the result code and the localized message. The password rule is checked on the
 * create screen, opened directly. Messages are compared through the app's own string resources.
 */
package com.calvetro.pricepirates.android;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.calvetro.pricepirates.android.sync.SyncParser;
import com.calvetro.pricepirates.android.sync.SyncResult;
import com.calvetro.pricepirates.android.sync.SyncResult.SyncResultCode;
import com.calvetro.pricepirates.android.ui.handset.HandsetSyncAccountTaskActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the account screens rest on: result codes and messages of the server's answers, the password rule. */
public class SyncRulesTest extends SyncTestBase
{
	private static SyncResult parse(String errorCodeAndResult)
	{
		SyncResult result = new SyncResult();
		// The fragment goes after a fixed token parameter, so parse("\"errorCode\":true") parses
		// {"arrParams":{"token":"t"},"errorCode":true}.
		return new SyncParser().parseApiResponse("{\"arrParams\":{\"token\":\"t\"}," + errorCodeAndResult + "}", result);
	}

	private static String generic(String code)
	{
		// The generic message is built from the support email and a code name.
		return String.format(string(R.string.key_vcSync_error_msg_generic_format), string(R.string.settings_support_email), code);
	}

	@Test
	public void aServerErrorStringGivesItsResultCodeAndMessage()
	{
		SyncResult result = parse("\"errorCode\":\"api-result-credentials-not-valid\"");
		assertEquals(SyncResultCode.SyncResultCodeApiErrorCredentialsNotValid, result.resultCode);
		assertEquals(string(R.string.key_vcSync_error_msg_credentials_not_valid), result.getLocalizedErrorMessage(RuntimeEnvironment.getApplication()));

		result = parse("\"errorCode\":\"api-result-password-format-not-valid\"");
		assertEquals(SyncResultCode.SyncResultCodeApiErrorParamPasswordFormatNotValid, result.resultCode);
		// The code name given is the result code without its SyncResultCode prefix.
		assertEquals(generic("ApiErrorParamPasswordFormatNotValid"), result.getLocalizedErrorMessage(RuntimeEnvironment.getApplication()));

		// no text of its own: the screens show the generic one with the number
		result = parse("\"errorCode\":\"api-result-try-again-later\"");
		assertEquals(SyncResultCode.SyncResultCodeApiTryAgainLater, result.resultCode);
		assertNull(result.getLocalizedErrorMessage(RuntimeEnvironment.getApplication()));

		// An unknown error string and a true errorCode both count as parser errors. A false
		// errorCode gives success only when apiResult is an array; a false apiResult gives an API
		// error.
		assertEquals(SyncResultCode.SyncResultCodeApiParserErrorUnknown, parse("\"errorCode\":\"api-result-something-else\"").resultCode);
		assertEquals(SyncResultCode.SyncResultCodeApiParserErrorUnknown, parse("\"errorCode\":true").resultCode);
		assertEquals(SyncResultCode.SyncResultCodeApiErrorUnknown, parse("\"errorCode\":false,\"apiResult\":false").resultCode);
		assertEquals(SyncResultCode.SyncResultCodeSuccess, parse("\"errorCode\":false,\"apiResult\":[]").resultCode);
	}

	@Test
	public void thePasswordRule() throws Exception
	{
		// The create task is opened directly through KEY_OPEN, without the settings path.
		Activity create = start(HandsetSyncAccountTaskActivity.class, new Intent(RuntimeEnvironment.getApplication(), HandsetSyncAccountTaskActivity.class)
				.putExtra(HandsetSyncAccountTaskActivity.KEY_OPEN, HandsetSyncAccountTaskActivity.VALUE_ACCOUNT_CREATE));
		type(create, R.id.sync_textField_email, "rule@example.com");
		((CheckBox) create.findViewById(R.id.sync_checkBox_eula)).setChecked(true);
		((CheckBox) create.findViewById(R.id.sync_checkBox_data_privacy)).setChecked(true);
		// too short, no capital, no small letter, no digit, a sign, too long
		for (String password : new String[] {"Abcde12", "abcdef12", "ABCDEF12", "Abcdefgh", "Abcdef1!", "Abcdef12Abcdef12Abcdef12Abcdef12A"})
		{
			type(create, R.id.sync_textField_password, password);
			click(create, R.id.sync_button_create_account);
			// The password is the assertion message, so a failure names the case that passed.
			assertEquals(password, string(R.string.key_vcSync_error_msg_password_not_valid), toast());
		}
		// 32 characters are accepted while the 33-character case above is refused, and the
		// 7-character one shows the lower bound is 8.
		type(create, R.id.sync_textField_password, "Abcdef12Abcdef12Abcdef12Abcdef12");
		click(create, R.id.sync_button_create_account);
		assertEquals(string(R.string.key_standard_success_text), toast());
	}
}
