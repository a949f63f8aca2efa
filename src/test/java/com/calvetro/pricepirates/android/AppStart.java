/*
 * Runs the app's real launch flow under Robolectric against a local StubServer and prints the
 * first screen. The launcher activity only starts another activity, so the test reads that intent
 * and builds its target by hand. It then prints each visible non-empty text in the view tree. The
 * handset and tablet entries differ only in their resource qualifiers.
 */
package com.calvetro.pricepirates.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The start: under Robolectric, the app's host here, it starts the stand-in server, points the app
 * at it, launches the package's launch intent and prints what the first screen shows.
 * Not part of the default test run: mvn test -Dtest=AppStart#handset (or #tablet).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void handset() throws Exception
	{
		start();
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tablet() throws Exception
	{
		start();
	}

	private void start() throws Exception
	{
		StubServer server = StubServer.start(0);
		// Set before any activity is built, so the property is in place when the app starts.
		System.setProperty("server.url", server.getBaseUrl());
		try
		{
			Context context = RuntimeEnvironment.getApplication();
			// The launcher is read from the package's launch intent rather than named here, so the
			// test follows the manifest.
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			// Robolectric records activities started by another activity but does not start them,
			// so the next screen is taken from that record.
			Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
			// visible() attaches the window, so the view tree is measured and laid out before
			// printing.
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible().get();
			// Runs tasks still queued on the main looper, so posted work has finished before the
			// screen is read.
			ShadowLooper.idleMainLooper();
			System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
			print(screen.getWindow().getDecorView());
		}
		finally
		{
			// In a finally block, so the server is stopped even when a step above throws.
			server.stop();
		}
	}

	private static void print(View view)
	{
		// Skips views that are INVISIBLE or GONE, together with their whole subtree. The tree is
		// printed depth-first in child order.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
