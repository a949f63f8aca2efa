package com.calvetro.pricepirates.android;

import java.util.Timer;
import java.util.TimerTask;

/*
 * some processes in the app might need
 * to do an "action" several times with
 * an interval (for example: check some
 * conditions and show a message every
 * one minute). This class implements
 * a reminder "timer" for all these cases.
 */

public class GenericReminder
{

	/**
	 * This is a daemon timer thread, so it does not keep the process alive.
	 */
	private Timer mTimer = new Timer(true);

	public GenericReminder(int secondsBeforeFirstTick, int secondsBetweenTicks, GenericReminderMessageReceiver messageReceiver)

	{
		// Seconds are turned into milliseconds, e.g. 60 becomes 60000. With a period, the next run
		// is timed from the previous one.
		mTimer.schedule(new GenericReminderTask(messageReceiver), secondsBeforeFirstTick * 1000, secondsBetweenTicks * 1000);
	}

	public void stop()
	{
		if (mTimer != null)
		{
			// A cancelled Timer cannot be rescheduled; ticks need a new GenericReminder.
			mTimer.cancel();
		}
	}

	//---private stuff

	private class GenericReminderTask extends TimerTask
	{

		private GenericReminderMessageReceiver mMessageReceiver;

		public GenericReminderTask(GenericReminderMessageReceiver messageReceiver)
		{
			this.mMessageReceiver = messageReceiver;
		}

		@Override
		public void run()
		{
			if (mMessageReceiver != null)
			{
				mMessageReceiver.send(R.id.MSG_GENERIC_REMINDER_TIMER_TICK, null);
			}
		}
	}

}
