/*
 * Sends one delayed tick. The constructor starts a daemon Timer, which after the given seconds
 * sends MSG_SYNC_TIMER_TICK to the receiver and cancels itself; stop() before then prevents the
 * tick.
 */
package com.calvetro.pricepirates.android.sync;

import com.calvetro.pricepirates.android.R;

import java.util.Timer;
import java.util.TimerTask;

public class SyncReminder {
	
	// Members
	private Timer mTimer;

	// Constructors
	
	public SyncReminder(int seconds, final SyncGenericMessageReceiver messageReceiver) {
		mTimer = new Timer(true);
		// delay in ms
		mTimer.schedule(new SyncReminderTask(messageReceiver), seconds*1000);
	}
	
	public void stop() {
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
	
	// Helper class
	
	class SyncReminderTask extends TimerTask {
		
		// members
		private SyncGenericMessageReceiver mMessageReceiver;
		
		// constructors
		public SyncReminderTask(final SyncGenericMessageReceiver messageReceiver) {
			super();
			
			mMessageReceiver = messageReceiver;
		}
		
		// public methods
		@Override
		public void run() {
			if (mMessageReceiver != null) {
				mMessageReceiver.send(R.id.MSG_SYNC_TIMER_TICK, null);
			}
			// Cancelling from inside the task ends the timer thread after this single run.
			mTimer.cancel();
		}
	}
}
