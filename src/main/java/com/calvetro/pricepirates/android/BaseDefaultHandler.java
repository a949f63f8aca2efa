/*
 * Gathers SAX character data into one buffer only while collection is switched on; callers toggle
 * collection, read the trimmed text and clear the buffer between elements.
 */
package com.calvetro.pricepirates.android;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BaseDefaultHandler extends DefaultHandler
{

	private boolean mCurrentValueChangeable = false;
	private StringBuilder mSbCurrentValue = new StringBuilder();

	public void setCurrentValueChangeable(boolean value)
	{
		mCurrentValueChangeable = value;
	}

	public void clearCurrentValue()
	{
		mSbCurrentValue.setLength(0);
	}

	public String getCurrentValue()
	{
		return mSbCurrentValue.toString().trim();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (mCurrentValueChangeable)
		{
			// The text is appended because a parser may split one text node across several calls.
			mSbCurrentValue.append(ch, start, length);
		}
	}

}
