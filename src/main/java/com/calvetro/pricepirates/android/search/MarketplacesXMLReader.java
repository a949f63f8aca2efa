/*
 * Parses a marketplace XML stream with SAX into Marketplace objects and completes each one with
 * its country and group data. A private handler collects MARKETPLACE, COUNTRY and GROUP elements
 * into three lists while the stream is read, setting fields from child elements as they close.
 * After parsing, loadFrom copies the marketplaces into the reader's own list and joins each to the
 * countries and groups by id, also looking up a localized country display name among the app's
 * string resources. Call loadFrom before getMarketplacesList; each call replaces the previous
 * result.
 */
package com.calvetro.pricepirates.android.search;

import android.content.Context;
import android.content.res.Resources;

import com.calvetro.pricepirates.android.BaseDefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MarketplacesXMLReader
{
	/**
	 * SAX handler built around BaseDefaultHandler's current-value buffer: it is cleared and opened
	 * on every start tag, then read, cleared and closed on every end tag.
	 */
	private class MarketplacesXMLHandler extends BaseDefaultHandler
	{
		private ArrayList<Marketplace> mLstMarketplaces;
		private ArrayList<MarketplaceCountry> mLstMarketplaceCountries;
		private ArrayList<MarketplaceGroup> mLstMarketplaceGroups;
		/**
		 * Child element values are written into whichever object of each kind was opened most
		 * recently, so child tags must appear inside their parent element.
		 */
		private Marketplace mCurrentMarketplace;
		private MarketplaceCountry mCurrentMarketplaceCountry;
		private MarketplaceGroup mCurrentMarketplaceGroup;

		public MarketplacesXMLHandler()
		{
			mLstMarketplaces = new ArrayList<Marketplace>();
			mLstMarketplaceCountries = new ArrayList<MarketplaceCountry>();
			mLstMarketplaceGroups = new ArrayList<MarketplaceGroup>();
		}

		public ArrayList<Marketplace> getMarketplacesList()
		{
			return mLstMarketplaces;
		}

		public ArrayList<MarketplaceCountry> getMarketplaceCountriesList()
		{
			return mLstMarketplaceCountries;
		}

		public ArrayList<MarketplaceGroup> getMarketplaceGroupsList()
		{
			return mLstMarketplaceGroups;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
								 Attributes attributes) throws SAXException
		{
			if (qName.equals("MARKETPLACE"))
			{
				mCurrentMarketplace = new Marketplace();
				mCurrentMarketplace.visual = true; // default = visible
			}
			else if (qName.equals("COUNTRY"))
			{
				mCurrentMarketplaceCountry = new MarketplaceCountry();
			}
			else if (qName.equals("GROUP"))
			{
				mCurrentMarketplaceGroup = new MarketplaceGroup();
			}

			// Resetting on every start tag means getCurrentValue in endElement returns only the
			// text since the latest start tag, not text from a parent or an earlier sibling.
			clearCurrentValue();
			setCurrentValueChangeable(true);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			if (qName.equals("MARKETPLACE"))
			{
				// The object is added on its closing tag, by which time all of its child values
				// have been set.
				mLstMarketplaces.add(mCurrentMarketplace);
			}
			else if (qName.equals("COUNTRY"))
			{
				mLstMarketplaceCountries.add(mCurrentMarketplaceCountry);
			}
			else if (qName.equals("GROUP"))
			{
				mLstMarketplaceGroups.add(mCurrentMarketplaceGroup);
			}

			// Child tags are matched by name alone, whatever their parent, so each field needs its
			// own tag name; numeric values go through Integer.parseInt, whose
			// NumberFormatException ends the whole parse and makes loadFrom return false.
			if (qName.equals("COUNTRYID"))
				mCurrentMarketplaceCountry.countryId = Integer.parseInt(getCurrentValue());
			else if (qName.equals("COUNTRYCODE"))
				mCurrentMarketplaceCountry.countryCode = getCurrentValue();
			else if (qName.equals("DEFAULTCURRENCY"))
				mCurrentMarketplaceCountry.defaultCurrencyCode = getCurrentValue();

			if (qName.equals("GROUPID"))
				mCurrentMarketplaceGroup.groupId = Integer.parseInt(getCurrentValue());
			else if (qName.equals("GROUPCODE"))
				mCurrentMarketplaceGroup.groupCode = getCurrentValue();
			else if (qName.equals("SORT"))
				mCurrentMarketplaceGroup.sortIndex = Integer.parseInt(getCurrentValue());
			else if (qName.equals("ACTIVE"))
				mCurrentMarketplaceGroup.isSearchActive = getCurrentValue().equalsIgnoreCase("true");

			if (qName.equals("NAME"))
			{
				mCurrentMarketplace.name = getCurrentValue();
			}
			else if (qName.equals("ID"))
			{
				mCurrentMarketplace.marketplaceId = Integer.parseInt(getCurrentValue());
			}
			else if (qName.equals("SEARCHURL"))
			{
				mCurrentMarketplace.searchURL = getCurrentValue();
			}
			else if (qName.equals("SEARCHURL_CODE"))
			{
				mCurrentMarketplace.searchURLCode = getCurrentValue();
			}
			else if (qName.equals("UPDATEURL"))
			{
				mCurrentMarketplace.updateURL = getCurrentValue();
			}
			else if (qName.equals("VISITURL"))
			{
				mCurrentMarketplace.trackerURL = getCurrentValue();
			}
			else if (qName.equals("COUNTRYID_REF"))
			{
				mCurrentMarketplace.countryId = Integer.parseInt(getCurrentValue());
			}
			else if (qName.equals("GROUPID_REF"))
			{
				mCurrentMarketplace.groupId = Integer.parseInt(getCurrentValue());
			}
			else if (qName.equals("VISUAL"))
			{
				// Overrides the default set in startElement; any text other than true, ignoring
				// case, hides the marketplace.
				mCurrentMarketplace.visual =
					getCurrentValue().equalsIgnoreCase("true");
			}

			// Closing the buffer keeps text between elements, such as whitespace after an end tag,
			// out of the next value.
			clearCurrentValue();
			setCurrentValueChangeable(false);
		}
	}


	/**
	 * Joined marketplaces from the latest loadFrom; the same list object is reused and refilled on
	 * each call.
	 */
	private ArrayList<Marketplace> mLstMarketplaces;

	public MarketplacesXMLReader()
	{
		mLstMarketplaces = new ArrayList<Marketplace>();
	}

	public boolean loadFrom(InputStream inputStream, Context context)
	{
		// Clearing first means earlier marketplaces are never mixed into a new result, even when
		// this load fails.
		mLstMarketplaces.clear();
		
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        MarketplacesXMLHandler myXMLHandler = new MarketplacesXMLHandler();
	        xr.setContentHandler(myXMLHandler);
			InputSource inStream = new InputSource(inputStream);
	        // parse reads the whole stream synchronously, so the handler's three lists are
	        // complete when it returns.
	        xr.parse(inStream);

			mLstMarketplaces.addAll(myXMLHandler.getMarketplacesList());
			Resources res = context.getResources();
			// Nested loops join by id: for each marketplace every country and every group is
			// scanned. If several share an id, the last match wins; a marketplace with no match
			// keeps null codes, a null display name and a zero sort index.
			for (Marketplace tmpMarketplace : mLstMarketplaces)
			{
				for (MarketplaceCountry tmpCountry : myXMLHandler.getMarketplaceCountriesList())
				{
					if (tmpMarketplace.countryId == tmpCountry.countryId)
					{
						tmpMarketplace.countryCode = tmpCountry.countryCode;
						tmpMarketplace.defaultCurrency = tmpCountry.defaultCurrencyCode;

						// Builds a resource name from the lowercased country code, for example DE
						// gives txt_marketplace_country_name_de. Locale.ROOT keeps the lowercasing
						// independent of the device language. getIdentifier returns 0 for a
						// missing resource, which leaves countryDisplayName unset.
						int tmpCountryNameId = res.getIdentifier(String.format("txt_marketplace_country_name_%s",
								tmpMarketplace.countryCode.toLowerCase(Locale.ROOT)), "string", context.getPackageName());
						if (tmpCountryNameId > 0)
							tmpMarketplace.countryDisplayName = res.getString(tmpCountryNameId);
					}
				}
				for (MarketplaceGroup tmpGroup : myXMLHandler.getMarketplaceGroupsList())
				{
					if (tmpMarketplace.groupId == tmpGroup.groupId)
					{
						tmpMarketplace.groupCode = tmpGroup.groupCode;
						tmpMarketplace.groupSortIndex = tmpGroup.sortIndex;
						tmpMarketplace.groupIsSearchActive = tmpGroup.isSearchActive;
					}
				}
			}

	        return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			return false;
		}
	}

	/**
	 * Returns the live list rather than a copy, so a later loadFrom clears and refills the list
	 * callers already hold.
	 */
	public ArrayList<Marketplace> getMarketplacesList()
	{
		return mLstMarketplaces;
	}
}
