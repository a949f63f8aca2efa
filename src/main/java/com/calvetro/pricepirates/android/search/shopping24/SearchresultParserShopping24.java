/*
 * Parses a Shopping24 XML response into SearchresultShopping24 objects with a SAX handler. parse
 * configures the reader and feeds it the whole string; on success it stores the collected items
 * and their count on the parser. The handler keeps a stack of open element names. A new item
 * starts at each Shopping24Item element, and its fields are filled as allowed child elements
 * close. The item is appended when it closes directly inside arrItems. Amounts are read with a US
 * number format, so a dot is the decimal mark.
 */
package com.calvetro.pricepirates.android.search.shopping24;

import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.SearchresultParser;

import java.io.StringReader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SearchresultParserShopping24 extends SearchresultParser {

	@Override
	public boolean parse(String stringToParse) {
		boolean res;
		SAXParserFactory spf;
		SAXParser sp;
		XMLReader xr;
		Shopping24XMLHandler myXMLHandler;
		StringReader sr;
		InputSource is;
		try {
			// parsing...
			spf = SAXParserFactory.newInstance();
			// Turning off external entity resolution is attempted but optional; a parser that
			// rejects these features is used with its defaults.
			try {
				// do not resolve external entities
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// features not supported by this parser
			}
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();
			myXMLHandler = new Shopping24XMLHandler(this);
			xr.setContentHandler(myXMLHandler);
			sr = new StringReader(stringToParse);
			is = new InputSource(sr);
			xr.parse(is);
			// Results are stored only after a complete parse, and the total count equals the
			// number of items parsed.
			setLstSearchresults(myXMLHandler.getItemList());
			setTotalSearchresultsCount(getLstSearchresults().size());
			res = true;
		} catch (Exception e) {
			// Any failure, including malformed XML, is printed and reported as false without
			// storing results.
			e.printStackTrace();
			res = false;
		}
		return res;
	}
	
	private class Shopping24XMLHandler extends SearchresultParserDefaultHandler {
		/**
		 * Stack of open element names; the last entry is the innermost open element.
		 */
		private List<String> mLstNodes = new ArrayList<String>();
		/**
		 * Name of the element enclosing the one being opened or just closed, or empty at the top
		 * level.
		 */
		private String mParentNode;
		private List<String> mLstAllowedTagNames = new ArrayList<String>();
		private ArrayList<SearchresultShopping24> mLstItems = new ArrayList<SearchresultShopping24>();
		/**
		 * The item being filled; replaced at each Shopping24Item start and written by all of its
		 * child element handlers.
		 */
		private SearchresultShopping24 mCurrentItem;
		private NumberFormat mPriceFormat;
		
		public Shopping24XMLHandler(SearchresultParser parser) {
			super(parser);
		}
		
		public ArrayList<SearchresultShopping24> getItemList() {
			return this.mLstItems;
		}

		// SAX event handlers
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			this.mLstAllowedTagNames.clear();
			this.mLstAllowedTagNames.addAll(Arrays.asList(new String[] { "ean", "gtin", "mpnr", "pzn", "shopping24ProductId", "shopping24OfferId", "merchant", "category", "brand", "title", "description", "url", "urlImageThumbnail", "urlImageLarge", "price", "priceCurrencyCode", "shippingAvailable", "shipping", "shippingCurrencyCode", "pricePerUnitRaw", "voucher", "availability", "energyEfficiencyScale", "energyEfficiencyClass" }));
			// The US format reads a dot as the decimal mark and a comma as grouping, so "1,299.99"
			// parses as 1299.99. parse also stops at the first character it cannot use, so "12.50
			// EUR" gives 12.5.
			this.mPriceFormat = NumberFormat.getInstance(Locale.US);
		}
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// check and keep node manager
			this.mParentNode = this.mLstNodes.size() > 0 ? this.mLstNodes.get(this.mLstNodes.size() - 1) : "";
			// The parent is taken before pushing, so for ean inside Shopping24Item the parent is
			// Shopping24Item.
			this.mLstNodes.add(qName);
			// new item
			if (qName.equals("Shopping24Item")) {
				this.mCurrentItem = new SearchresultShopping24();
				// The offer time is when the element is reached during parsing.
				this.mCurrentItem.timestampOfferFrom = Utils.getTimestampNow();
				this.mCurrentItem.isOfferAvailable = true;
			}
			// define current value handling
			this.clearCurrentValue();
			// The value is marked changeable only for allowed tags that are direct children of an
			// item; nested or other elements collect nothing.
			this.setCurrentValueChangeable(this.mParentNode.equals("Shopping24Item") && this.mLstAllowedTagNames.contains(qName));
		}
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// remove last node from stack
			if (this.mLstNodes.size() > 0) this.mLstNodes.remove(this.mLstNodes.size() - 1);
			// After popping, the parent is the element enclosing the one now closing, which tells
			// item ends apart from item fields.
			this.mParentNode = this.mLstNodes.size() > 0 ? this.mLstNodes.get(this.mLstNodes.size() - 1) : "";
			// items array
			if (this.mParentNode.equals("arrItems")) {
				if (qName.equals("Shopping24Item")) {
					// The offer id becomes the unique id that update requests send and merging
					// matches on, and the item's zero-based position in the response becomes its
					// API relevance.
					this.mCurrentItem.uniqueId = this.mCurrentItem.shopping24OfferId;
					this.mCurrentItem.relevanceAPI = this.mLstItems.size();
					this.mLstItems.add(this.mCurrentItem);
				}
			// details
			} else if (this.mParentNode.equals("Shopping24Item")) {
				if (qName.equals("ean")) {
					this.mCurrentItem.ean = this.getCurrentValue();
				} else if (qName.equals("gtin")) {
					this.mCurrentItem.gtin = this.getCurrentValue();
				} else if (qName.equals("mpnr")) {
					this.mCurrentItem.mpnr = this.getCurrentValue();
				} else if (qName.equals("pzn")) {
					this.mCurrentItem.pzn = this.getCurrentValue();
				} else if (qName.equals("shopping24ProductId")) {
					this.mCurrentItem.shopping24ProductId = this.getCurrentValue();
				} else if (qName.equals("shopping24OfferId")) {
					this.mCurrentItem.shopping24OfferId = this.getCurrentValue();
				} else if (qName.equals("merchant")) {
					this.mCurrentItem.merchant = this.getCurrentValue();
				} else if (qName.equals("category")) {
					this.mCurrentItem.category = this.getCurrentValue();
				} else if (qName.equals("brand")) {
					this.mCurrentItem.brand = this.getCurrentValue();
				} else if (qName.equals("title")) {
					this.mCurrentItem.title = this.getCurrentValue();
				} else if (qName.equals("description")) {
					this.mCurrentItem.productDescription = this.getCurrentValue();
				} else if (qName.equals("url")) {
					this.mCurrentItem.url = this.getCurrentValue();
				} else if (qName.equals("urlImageThumbnail")) {
					this.mCurrentItem.imageURL = this.getCurrentValue();
				} else if (qName.equals("urlImageLarge")) {
					this.mCurrentItem.urlImageLarge = this.getCurrentValue();
				} else if (qName.equals("price")) {
					// An unparsable price leaves the item without a price instead of failing the
					// whole parse.
					try {
						this.mCurrentItem.price = this.mPriceFormat.parse(this.getCurrentValue()).floatValue();
						this.mCurrentItem.hasPrice = true;
					} catch (ParseException e) {
						this.mCurrentItem.price = 0.0f;
						this.mCurrentItem.hasPrice = false;
					}
				} else if (qName.equals("priceCurrencyCode")) {
					this.mCurrentItem.priceCurrency = this.mParser.convertCurrencyCodeToCurrency(this.getCurrentValue());
				} else if (qName.equals("shippingAvailable")) {
					// Only the exact text 1 counts as shipping available.
					this.mCurrentItem.hasShipping = this.getCurrentValue().equals("1");
				} else if (qName.equals("shipping")) {
					try {
						this.mCurrentItem.shipping = this.mPriceFormat.parse(this.getCurrentValue()).floatValue();
					} catch (ParseException e) {
						// A bad shipping amount becomes 0, while hasShipping keeps whatever
						// shippingAvailable set.
						this.mCurrentItem.shipping = 0.0f;
					}
				} else if (qName.equals("shippingCurrencyCode")) {
					this.mCurrentItem.shippingCurrency = this.mParser.convertCurrencyCodeToCurrency(this.getCurrentValue());
				} else if (qName.equals("pricePerUnitRaw")) {
					this.mCurrentItem.pricePerUnitRaw = this.getCurrentValue();
				} else if (qName.equals("voucher")) {
					this.mCurrentItem.voucher = this.getCurrentValue();
				} else if (qName.equals("availability")) {
					this.mCurrentItem.availability = this.getCurrentValue();
				} else if (qName.equals("energyEfficiencyScale")) {
					this.mCurrentItem.energyEfficiencyScale = this.getCurrentValue();
				} else if (qName.equals("energyEfficiencyClass")) {
					this.mCurrentItem.energyEfficiencyClass = this.getCurrentValue();
				}
			}
			// Clearing and locking after each end tag keeps text between elements out of the next
			// field.
			this.clearCurrentValue();
			this.setCurrentValueChangeable(false);
		}
	}
}
