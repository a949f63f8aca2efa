package com.calvetro.pricepirates.android.ui.universal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.ui.handset.HandsetMainActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletMainActivity;

/**
 * The launcher: opens the main screen of the stored form factor, the tablet one for a tablet and
 * the handset one otherwise.
 */
public class LaunchActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		boolean isTablet = SettingsManager.getInstance().getFormFactor() == Utils.UIFormFactor.UIFormFactorTablet;
		startActivity(new Intent(this, isTablet ? TabletMainActivity.class : HandsetMainActivity.class));
		finish();
	}
}
