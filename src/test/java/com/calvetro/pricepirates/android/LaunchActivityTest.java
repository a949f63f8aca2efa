/*
 * Checks the launcher entry. The package's launch intent must resolve to LaunchActivity, which
 * finishes at once and starts the main screen of the stored form factor. After the tablet form
 * factor is stored and the managers restart, the tablet main screen opens. On an xlarge landscape
 * screen the tablet screen opens from the first start.
 */
package com.calvetro.pricepirates.android;

import android.app.Activity;
import android.content.Intent;

import com.calvetro.pricepirates.android.ui.handset.HandsetMainActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletMainActivity;
import com.calvetro.pricepirates.android.ui.universal.LaunchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchActivityTest extends AppTestBase
{
	private Activity launch() throws Exception
	{
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
		Activity launcher = start(LaunchActivity.class, intent);
		// The launcher must finish itself, so that only the main screen it started stays behind.
		assertTrue(launcher.isFinishing());
		return startNext(launcher);
	}

	@Test
	public void launchOpensTheMainScreenOfTheStoredFormFactor() throws Exception
	{
		assertTrue(launch() instanceof HandsetMainActivity);

		SettingsManager.getInstance().setFormFactor(Utils.UIFormFactor.UIFormFactorTablet);
		restartApp();
		assertTrue(launch() instanceof TabletMainActivity);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void aLargeScreenIsMeasuredAsATablet() throws Exception
	{
		assertTrue(launch() instanceof TabletMainActivity);
	}
}
