/*
 * Static wrappers over android.util.Log that write entries under one fixed tag and apply
 * String.format only when arguments are passed.
 */
package com.calvetro.pricepirates.android;

import android.util.Log;

public class Logger
{

	private final static String TAG = "Pricepirates";

	private static String getLogString(String format, Object... args)
	{
		String message;
		// Without arguments the text is logged verbatim, so a literal percent sign, as in "50%
		// off", never reaches String.format, where it could throw.
		if (args.length == 0)
		{
			message = format;
		}
		else
		{
			message = String.format(format, args);
		}
		return message;
	}

	public static void e(String format, Object... args)
	{
		String message = getLogString(format, args);
		Log.e(TAG, message);
	}

	public static void w(String format, Object... args)
	{
		String message = getLogString(format, args);
		Log.w(TAG, message);
	}
	
	public static void w(Throwable t)
	{
		Log.w(TAG, t);
	}

	public static void i(String format, Object... args)
	{
		String message = getLogString(format, args);
		Log.i(TAG, message);
	}

	public static void d(String format, Object... args)
	{
	}

	public static void v(String format, Object... args)
	{
	}

}
