package com.calvetro.pricepirates.android;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.calvetro.pricepirates.android.news.NewsManager;
import com.calvetro.pricepirates.android.search.SearchHistoryManager;
import com.calvetro.pricepirates.android.search.SearchManager;
import com.calvetro.pricepirates.android.sync.SyncManager;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;

/**
 * Startup order matters here. Settings load before the country check, and the keychain loads
 * before the sync flag is tested. That flag decides whether automatic sync starts.
 */
public class PricepiratesApplication extends Application implements GenericReminderMessageReceiver.Receiver
{

	// app started: AppState = foreground
	// activities pause: visibleActivitiesCount--
	// activities resume: visibleActivitiesCount++
	// app minimized: activities pause: visibleActivitiesCount goes to 0
	// app full screen: activities resume: visibleActivitiesCount goes to 1
	// every x seconds check if appState has to change: go to background / go to foreground

	private GenericReminder mCheckAppVisibiltyReminder;
	private GenericReminderMessageReceiver mCheckAppVisibiltyReminderMessageReceiver;
	private static final int SECONDS_TO_CHECK_FOR_APP_STATE_CHANGE = 60;

	private AppState mAppState;

	private enum AppState
	{
		FOREGROUND, BACKGROUND
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// init SettingsManager, load user settings
		SettingsManager.getInstance().initAppSettings(this);
		SettingsManager.getInstance().loadUserSettingsFromFile();

		// init & load SearchManager (channels, countries, ...)
		SearchManager.getInstance().loadFromFile(this);
		// This runs after both SettingsManager and SearchManager have loaded. It replaces a
		// missing or no longer listed country with one derived from the device locale.
		if (SearchManager.getInstance().checkSelectedCountryId(SettingsManager.getInstance().getSelectedCountryId()) == false)
		{
			// initial app start case
			// or saved country not valid anymore
			int countryId = SearchManager.getInstance().getCountryIdForDeviceLocaleOrDEForArabicWorldOrUSA();
			SettingsManager.getInstance().setSelectedCountryId(countryId);
		}

		// init & load & update! SearchHistoryManager
		SearchHistoryManager.getInstance().initSearchHistoryManager(this);
		SearchHistoryManager.getInstance().loadFromFile();

		// init & load & update! WatchlistManager
		WatchlistManager.getInstance().initWatchlistManager(this);
		WatchlistManager.getInstance().loadFromFile();

		// init & load KeychainManager
		KeychainManager.getInstance().initKeychain(this);
		// The getters below would also trigger the load; the flag keeps it to one read.
		KeychainManager.getInstance().loadFromFile(); // make sure the keychain file is loaded

		// Sync is marked inactive when either credential is empty. It must come before the check
		// at SyncManager start, which reads this flag.
		if (KeychainManager.getInstance().getPricepiratesEmail().isEmpty() || KeychainManager.getInstance().getPricepiratesPassword().isEmpty())
		{
			SettingsManager.getInstance().setSyncLoggedInAndActive(false);
		}

		// init & load NewsManager
		NewsManager.getInstance().initNews(this);
		NewsManager.getInstance().loadFromFile();

		// init CacheManager
		CacheManager.getInstance().initCache(this);

		// init & load SyncManager
		SyncManager.getInstance().initAppSync(this);
		SyncManager.getInstance().loadFromFile();
		if (SettingsManager.getInstance().getSyncLoggedInAndActive())
		{
			SyncManager.getInstance().startAutomaticSync();
		}

		// init stuff needed for "foreground / background" stuff
		mAppState = AppState.FOREGROUND;
		// onCreate runs on the main thread, so new Handler() binds to the main looper.
		mCheckAppVisibiltyReminderMessageReceiver = new GenericReminderMessageReceiver(new Handler());
		mCheckAppVisibiltyReminderMessageReceiver.setReceiver(this);
		// The first check comes after 60 seconds and then every 60 seconds. A foreground or
		// background change is noticed up to about a minute late.
		mCheckAppVisibiltyReminder = new GenericReminder(SECONDS_TO_CHECK_FOR_APP_STATE_CHANGE, SECONDS_TO_CHECK_FOR_APP_STATE_CHANGE, mCheckAppVisibiltyReminderMessageReceiver);
	}

	//------------------------------
	// GenericReminderMessageReceiver
	// every 60 sec you will receive
	// a message if app is in foreground or background
	//------------------------------

	@Override
	public void onReceiveResult(GenericReminderMessageReceiver messageReceiver, int resultCode, Bundle resultData)
	{
		if (resultCode == R.id.MSG_GENERIC_REMINDER_TIMER_TICK)
		{
			// always decide what to do by checking the global variable
			// "visibleActivitiesCount"

			if (mAppState == AppState.FOREGROUND && SettingsManager.getInstance().getVisibleActivitiesCount() == 0)
			{
				mAppState = AppState.BACKGROUND;
				_onAppStateChanged(mAppState);
				return;
			}

			if (mAppState == AppState.BACKGROUND && SettingsManager.getInstance().getVisibleActivitiesCount() > 0)
			{
				mAppState = AppState.FOREGROUND;
				_onAppStateChanged(mAppState);
			}
		}
	}

	private void _onAppStateChanged(AppState appState)
	{
		// Automatic sync is touched only while logged in and active. It is stopped on going to
		// background and restarted on return.
		if (appState == AppState.BACKGROUND)
		{
			if (SettingsManager.getInstance().getSyncLoggedInAndActive())
			{
				SyncManager.getInstance().stopAutomaticSync(false);
			}
		}
		else if (appState == AppState.FOREGROUND)
		{
			if (SettingsManager.getInstance().getSyncLoggedInAndActive())
			{
				SyncManager.getInstance().startAutomaticSync();
			}
		}
	}

}
