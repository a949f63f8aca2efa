/*
 * Wraps ResultReceiver so that results are handed on to a typed Receiver with this instance
 * attached. The Handler passed in picks the thread the callback runs on.
 */
package com.calvetro.pricepirates.android.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * A simple ResultReceiver used to pass messages from the manager to its listeners.
 */
public class SyncManagerMessageReceiver extends ResultReceiver
{
	private Receiver mReceiver;

	public SyncManagerMessageReceiver(Handler handler)
	{
		super(handler);
	}

	public void setReceiver(Receiver receiver)
	{
		mReceiver = receiver;
	}

	public interface Receiver
	{
		public void onReceiveResult(SyncManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData)
	{
		// When no Receiver is set, the result is dropped. Setting one later does not replay it.
		if (mReceiver != null)
		{
			mReceiver.onReceiveResult(this, resultCode, resultData);
		}
	}
}
