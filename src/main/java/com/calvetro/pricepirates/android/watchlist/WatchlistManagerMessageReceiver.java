package com.calvetro.pricepirates.android.watchlist;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * A simple ResultReceiver used to pass messages from the manager to its listeners.
 */
public class WatchlistManagerMessageReceiver extends ResultReceiver
{
	private Receiver mReceiver;

	public WatchlistManagerMessageReceiver(Handler handler)
	{
		super(handler);
	}

	public void setReceiver(Receiver receiver)
	{
		mReceiver = receiver;
	}

	public Receiver getReceiver()
	{
		return mReceiver;
	}

	public interface Receiver
	{
		public void onReceiveResult(WatchlistManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData)
	{
		if (mReceiver != null)
		{
			mReceiver.onReceiveResult(this, resultCode, resultData);
		}
	}
}
