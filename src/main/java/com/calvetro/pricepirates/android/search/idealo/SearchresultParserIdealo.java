/*
 * Turns the XML returned for both search and update requests into SearchresultIdealo items with a
 * SAX handler. The handler keeps a stack of open element names to know each element's parent. It
 * builds an item for each IdealoItem element, copies values from a fixed list of child tags, and
 * keeps the item only when it sits directly under arrItems. After parsing, parse gives a currency
 * to items that had none, using the first currency the handler met, and records the item count. An
 * exception during setup or parsing makes parse return false before any result list is stored.
 */
package com.calvetro.pricepirates.android.search.idealo;

import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.Searchresult;
import com.calvetro.pricepirates.android.search.SearchresultParser;

import java.io.StringReader;
import java.text.NumberFormat;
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

public class SearchresultParserIdealo extends SearchresultParser {
	
	@Override
	public boolean parse(String stringToParse) {
		boolean res;
		
        try {
        	//create SAX parser
        	SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            //do not resolve external entities
            try {
            	// Disabling external entities stops the parser from loading outside content named
            	// by the document. A parser lacking these features throws, and parsing then
            	// continues with its defaults.
            	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
            	//feature not supported by this parser
            }
            // Passing this parser lets the handler call its currency-code conversion.
            IdealoXMLHandler myXMLHandler = new IdealoXMLHandler(this);
            xr.setContentHandler(myXMLHandler);
            StringReader sr = new StringReader(stringToParse);
            InputSource is = new InputSource(sr);
            
            //parse
            xr.parse(is); //throws IOException

            //set result
            this.setLstSearchresults(myXMLHandler.getItemList());
            
            //set currencies for products that didnt have one
            if(myXMLHandler.getDefaultCurrency()!=null) {
            	// Only null or empty currencies are replaced, so an item's own code always takes
            	// precedence.
            	for(Searchresult tmpSR : this.getLstSearchresults()) {
            		if(tmpSR.currency==null || tmpSR.currency.isEmpty()) {
            			tmpSR.currency = myXMLHandler.getDefaultCurrency();
            		}
            	}
            }
            
            //success
            this.setTotalSearchresultsCount(this.getLstSearchresults().size());
            // The total is simply the number of items parsed from this response.
            res = true;
		} 
		
		//catch exceptions and return the search-result
		catch (Exception e) {
			// Failure is reported only through the false return and the printed stack trace.
			e.printStackTrace();
			res = false;
		}		
		
		//return
		return res;
	}
	
	
	
	
	
	/*********************
	 * IdealoXMLHandler
	 *********************/
	
	private class IdealoXMLHandler extends SearchresultParser.SearchresultParserDefaultHandler {

		//Parser
		private String mParentNode; //parent of the current node
		/**
		 * Stack of currently open element names, innermost last.
		 */
		private List<String> mLstNodes = new ArrayList<String>();
		private List<String> mLstAllowedTagNames = new ArrayList<String>(); //tags whose values are collected inside an item
		private NumberFormat mNumberFormat;
		//Items
		private String mDefaultCurrency;
		/**
		 * Item being filled; replaced at every IdealoItem start tag.
		 */
		private SearchresultIdealo mCurrentItem;
		/**
		 * Items in document order; each item's position becomes its relevanceAPI.
		 */
		private ArrayList<SearchresultIdealo> mLstItems = new ArrayList<SearchresultIdealo>();
		
		
		
		public IdealoXMLHandler(SearchresultParser parser) {
			super(parser);
		}
	
		public ArrayList<SearchresultIdealo> getItemList() {
			return mLstItems;
		}
		
		
		
		public String getDefaultCurrency() {
			return mDefaultCurrency;
		}




		@Override
		public void startDocument() throws SAXException {
			// The whitelist and number format are built here, so they are ready before the first
			// startElement and rebuilt for each parsed document.
			super.startDocument();
			//init
			mLstAllowedTagNames.clear();
			mLstAllowedTagNames.addAll(Arrays.asList(
					"idealoOfferId",
					"idealoProductId",
					"ean",
					"gtin",
					"asin",
					"merchant",
					"category",
					"brand",
					"title",
					"description",
					"urlOffer",
					"urlOfferIdealo",
					"urlProduct",
					"urlImage",
					"urlImage2",
					"urlImage3",
					"price",
					"priceCurrencyCode",
					"shippingAvailable",
					"shipping",
					"shippingCurrencyCode",
					"pricePerUnitRaw",
					"availability",
					"energyEfficiencyScale",
					"energyEfficiencyClass",
					"timestamp"
				));
			// US format reads a period as the decimal point. Example: "12.99" parses to 12.99 and
			// "1,299.00" to 1299.0.
			mNumberFormat = NumberFormat.getInstance(Locale.US);
		}
		
	    /**
	     * The parent is read before the push, so it is the element enclosing qName, or "" at the
	     * root. Only whitelisted tags that are direct children of IdealoItem get a changeable
	     * value; nested elements and IdealoItem itself do not.
	     */
	    @Override
	    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
	    	//parent of the new node
	    	mParentNode = mLstNodes.size()>0 ? mLstNodes.get(mLstNodes.size()-1) : "";
	    	//keep track of parsing the nodes for parent-child-relations
	    	mLstNodes.add(qName);
	    	//handle item
	    	if(qName.equals("IdealoItem")) {
	    		// A new item starts for every IdealoItem whatever its parent; endElement decides
	    		// whether it is kept.
	    		mCurrentItem = new SearchresultIdealo();
	    		// The offer time is when parsing reached the item, because the response's
	    		// timestamp tag is ignored.
	    		mCurrentItem.timestampOfferFrom = Utils.getTimestampNow();
	    	}
	    	//reset element value
	    	clearCurrentValue();
	    	//set changeable only for whitelisted tags inside an item
	    	this.setCurrentValueChangeable(mParentNode.equals("IdealoItem") && mLstAllowedTagNames.contains(qName));
	    }
	    
	    @Override
	    public void endElement(String uri, String localName, String qName) throws SAXException {
	    	//Keep track of parents!
	    	if(mLstNodes.size()>0) {
	    		mLstNodes.remove(mLstNodes.size()-1);
	    	}
	    	// After the pop, the stack top is the parent of the closing element, so the branches
	    	// below test where that element sat.
	    	mParentNode = mLstNodes.size()>0 ? mLstNodes.get(mLstNodes.size()-1) : "";
	    	//items
	    	if(mParentNode.equals("arrItems")) {
	    		// Only an IdealoItem directly inside arrItems is stored, and one elsewhere is
	    		// discarded. Its upper-cased offer id becomes the uniqueId that update merging
	    		// matches on, e.g. "ab12" becomes "AB12". The list size before adding gives
	    		// relevance values 0, 1, 2 in document order.
	    		if(qName.equals("IdealoItem")) {
	    			//set uniqueId
	    			mCurrentItem.uniqueId = mCurrentItem.idealoOfferId.toUpperCase();
	    			//set relevanceAPI
	    			mCurrentItem.relevanceAPI = mLstItems.size();
	    			//save item
	    			mLstItems.add(mCurrentItem);
	    			//get defaultCurrency-parameter
	    			if(mDefaultCurrency==null && mCurrentItem.currency!=null && !mCurrentItem.currency.isEmpty()) {
	    				// The first stored item with a non-empty currency sets the default applied
	    				// later to items without one.
	    				mDefaultCurrency = mCurrentItem.currency;
	    			}
	    		}
	    	} 
	    	else if(mParentNode.equals("IdealoItem")) {
	    		//idealoOfferId
	    		if(qName.equals("idealoOfferId")) {
	    			mCurrentItem.idealoOfferId = getCurrentValue();
	    		}
	    		//idealoProductId
	    		else if(qName.equals("idealoProductId")) {
	    			mCurrentItem.idealoProductId = getCurrentValue();
	    		} 
	    		//ean
	    		else if(qName.equals("ean")) {
	    			mCurrentItem.ean = getCurrentValue();
	    		}
	    		//gtin
	    		else if(qName.equals("gtin")) {
	    			mCurrentItem.gtin = getCurrentValue();
	    		}
	    		//asin
	    		else if(qName.equals("asin")) {
	    			mCurrentItem.asin = getCurrentValue();
	    		}
	    		//merchant
	    		else if(qName.equals("merchant")) {
	    			mCurrentItem.merchant = getCurrentValue();
	    		}
	    		//category
	    		else if(qName.equals("category")) {
	    			mCurrentItem.category = getCurrentValue();
	    		}
	    		//brand
	    		else if(qName.equals("brand")) {
	    			mCurrentItem.brand = getCurrentValue();
	    		}
	    		//title
	    		else if(qName.equals("title")) {
	    			mCurrentItem.title = getCurrentValue();
	    		}
	    		//description
	    		else if(qName.equals("description")) {
	    			mCurrentItem.description = getCurrentValue();
	    		}
	    		//urlOffer
	    		else if(qName.equals("urlOffer")) {
	    			mCurrentItem.url = getCurrentValue();
	    		}
	    		//urlOfferIdealo - not used
	    		else if(qName.equals("urlOfferIdealo")) {
	    			//do nothing
	    		} 
	    		//urlProduct - not used
	    		else if(qName.equals("urlProduct")) {
	    			//do nothing
	    		}
	    		//urlImage
	    		else if(qName.equals("urlImage")) {
	    			mCurrentItem.imageURL = getCurrentValue();
	    		}
	    		// -no field-
	    		else if(qName.equals("urlImage2")) {
	    		}
	    		// -no field-
	    		else if(qName.equals("urlImage3")) {
	    		}
	    		//price
	    		else if(qName.equals("price")) {
	    			// Any failure, including empty or missing text, leaves the item with price 0
	    			// and hasPrice false.
	    			try {
	    				mCurrentItem.price = mNumberFormat.parse(getCurrentValue()).floatValue();
	    				mCurrentItem.hasPrice = true;
	    			} catch (Exception e) {
	    				mCurrentItem.price = 0;
	    				mCurrentItem.hasPrice = false;
	    			}
	    		}
	    		//priceCurrencyCode
	    		else if(qName.equals("priceCurrencyCode")) {
	    			// Whichever of the price and shipping currency codes comes first in the item
	    			// sets the currency, and the later one is ignored.
	    			if(mCurrentItem.currency==null || mCurrentItem.currency.isEmpty()) {
	    				mCurrentItem.currency = mParser.convertCurrencyCodeToCurrency(getCurrentValue());
	    			}
	    		}
	    		//shippingAvailable
	    		else if(qName.equals("shippingAvailable")) {
	    			// Only the exact text "1" enables shipping; anything else, such as "true",
	    			// leaves hasShipping false.
	    			mCurrentItem.hasShipping = getCurrentValue().equals("1") ? true : false;
	    		}
	    		//shipping
	    		else if(qName.equals("shipping")) {
	    			// A failed parse zeroes the amount but leaves hasShipping alone, because that
	    			// flag comes only from shippingAvailable.
	    			try {
	    				mCurrentItem.shipping = mNumberFormat.parse(getCurrentValue()).floatValue();
	    			} catch (Exception e) {
	    				mCurrentItem.shipping = 0;
	    			}
	    		}
	    		//shippingCurrencyCode
	    		else if(qName.equals("shippingCurrencyCode")) {
	    			if(mCurrentItem.currency==null || mCurrentItem.currency.isEmpty()) {
	    			mCurrentItem.currency = mParser.convertCurrencyCodeToCurrency(getCurrentValue());
	    			}
	    		}
	    		//pricePerUnitRaw
	    		else if(qName.equals("pricePerUnitRaw")) {
	    			mCurrentItem.pricePerUnitRaw = getCurrentValue();
	    		}
	    		//availability
	    		else if(qName.equals("availability")) {
	    			mCurrentItem.availability = getCurrentValue();
	    		}
	    		//energyEfficiencyScale - not used
	    		else if(qName.equals("energyEfficiencyScale")) {
	    		}
	    		//energyEfficiencyClass
	    		else if(qName.equals("energyEfficiencyClass")) {
	    			mCurrentItem.energyEfficiencyClass = getCurrentValue();
	    		}
	    		//timestamp
	    		else if(qName.equals("timestamp")) {
	    			//ignored
	    		} 
	    	}
	    	//reset element value
	    	clearCurrentValue();
	    	// Clearing and locking the value here stops a closed element's text from carrying into
	    	// whatever text comes next.
	    	this.setCurrentValueChangeable(false);
	    }

	}

	
}
