/*
 * Checks the information pages reached from the settings screen on both form factors. Each
 * settings button opens the web-view activity of that form factor, and the test asserts the page's
 * action bar title and content. The shared infoPages routine takes the settings activity, the
 * web-view class and the id of the fragment container. The handset and tablet tests therefore
 * differ only in those arguments and in the large-landscape qualifier. Imprint and licences show
 * text views, terms of use and data privacy load a server page, and the support entry hands a mail
 * intent on.
 */
package com.calvetro.pricepirates.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvetro.pricepirates.android.ui.handset.HandsetSettingsActivity;
import com.calvetro.pricepirates.android.ui.handset.HandsetWebViewActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletSettingsActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletWebViewActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InfoPagesTest extends SettingsTestBase
{
	/** Opens the page of the settings button; returns its title. */
	private static Activity page(Activity settings, int button, Class<? extends Activity> webViewClass)
	{
		// The click only records an intent on the settings activity, and the page is then taken
		// from open for the web-view class. Idling the main looper afterwards lets posted work
		// such as fragment transactions run before the caller searches the container.
		settings.findViewById(button).performClick();
		Activity page = open(webViewClass);
		ShadowLooper.idleMainLooper();
		return page;
	}

	private static String title(Activity page)
	{
		return ((AppCompatActivity) page).getSupportActionBar().getTitle().toString();
	}

	private static void infoPages(Activity settings, Class<? extends Activity> webViewClass, int containerId)
	{
		Activity imprint = page(settings, R.id.settings_button_info_imprint, webViewClass);
		assertEquals("Imprint", title(imprint));
		// The imprint text must begin with the app name, a space, the version 1.0 and a blank
		// line. A change of the version name or of that heading breaks this assertion.
		assertTrue(find(imprint.findViewById(containerId), TextView.class).getText().toString().startsWith(settings.getString(R.string.app_name) + " 1.0\n\n"));

		Activity licences = page(settings, R.id.settings_button_info_licences, webViewClass);
		assertEquals("Licences", title(licences));
		String text = find(licences.findViewById(containerId), TextView.class).getText().toString();
		assertTrue(text.contains("RangeSeekBar") && text.contains("Apache License") && text.contains("END OF TERMS AND CONDITIONS"));

		Activity eula = page(settings, R.id.settings_button_info_eula, webViewClass);
		assertEquals("Terms of use", title(eula));
		// Under Robolectric the web view only records what it was asked to load, so the last
		// loaded address is checked. The check uses contains rather than equality, which keeps it
		// independent of the server base address that AppTestBase sets per run.
		assertTrue(Shadows.shadowOf(find(eula.findViewById(containerId), WebView.class)).getLastLoadedUrl().contains("/account/?action=show-eula&language=en&just-content=1"));
		Activity privacy = page(settings, R.id.settings_button_info_data_privacy, webViewClass);
		assertEquals("Data privacy", title(privacy));
		assertTrue(Shadows.shadowOf(find(privacy.findViewById(containerId), WebView.class)).getLastLoadedUrl().contains("/account/?action=show-data-privacy&language=en&just-content=1"));

		TextView support = settings.findViewById(R.id.settings_button_info_email_support);
		assertEquals("Support: support@pricecompare.example", support.getText().toString());
		support.performClick();
		// The mail address must start with the mailto scheme. The subject must contain the app
		// version, Build.VERSION.RELEASE and Utils.getDeviceName(). The whole data string serves
		// as the failure message.
		String mail = nextStarted(null).getDataString();
		assertTrue(mail, mail.startsWith("mailto:support@pricecompare.example?subject=")
				&& mail.contains("1.0") && mail.contains(Build.VERSION.RELEASE) && mail.contains(Utils.getDeviceName()));
	}

	@Test
	public void handsetInfoPages() throws Exception
	{
		infoPages(start(HandsetSettingsActivity.class, new Intent()), HandsetWebViewActivity.class, R.id.handset_fragment_container);
	}

	/**
	 * The xlarge-land qualifier gives Robolectric a large landscape screen, so the tablet settings
	 * and web-view activities inflate layouts that contain the tablet fragment container.
	 */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletInfoPages() throws Exception
	{
		infoPages(start(TabletSettingsActivity.class, new Intent()), TabletWebViewActivity.class, R.id.tablet_fragment_container);
	}
}
