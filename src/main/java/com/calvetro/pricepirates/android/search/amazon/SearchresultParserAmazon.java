/*
 * Parses an XML search response into SearchresultAmazon objects by running a SAX parse with the
 * inner handler, then hands the handler's item list to the base parser and sets the total count to
 * that list's size. The handler keeps a stack of open element names so it knows each element's
 * parent. An AmazonItem start tag creates a fresh item, and its direct children that are on the
 * allowed list fill the item's fields at their end tags. The item is appended when it closes
 * directly under arrItems, and parse returns false on any exception.
 */
package com.calvetro.pricepirates.android.search.amazon;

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

public class SearchresultParserAmazon extends SearchresultParser{
    @Override
    public boolean parse(String stringToParse){
        // Stays false unless every step, up to and including storing the list, completes.
        boolean blnReturn = false;
        // The handler receives this parser as its mParser, which it calls to turn currency codes
        // into currencies.
        SearchresultParser sp = this;

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Turning off external general and parameter entities stops entity content referenced
            // outside the given string from being loaded; a factory that rejects either feature
            // throws, and the empty catch lets parsing continue with its defaults.
            try {
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception e) {
                // Parser does not support these features; keep its defaults
            }
            SAXParser sp1 = spf.newSAXParser();
            XMLReader xr = sp1.getXMLReader();
            // A new handler per call, so its node stack and item list start empty for each parse.
            AmazonXMLHandler myXMLHandler = new AmazonXMLHandler(sp);
            xr.setContentHandler(myXMLHandler);

            StringReader sr = new StringReader(stringToParse);
            InputSource is = new InputSource(sr);
            // Reads the whole string before returning; malformed XML throws, which lands in the
            // catch below, so the stored result list is left as it was.
            xr.parse(is);

            setLstSearchresults(myXMLHandler.getItemList());
            // The total is the number of items actually collected, e.g. three AmazonItem elements
            // closed under arrItems give 3.
            setTotalSearchresultsCount(getLstSearchresults().size());
            blnReturn = true;
        }
        catch (Exception e) {
            // Every failure, from parser setup through parsing, is reported here and turned into a
            // false return instead of propagating.
            e.printStackTrace();
            blnReturn = false;
        }
        return(blnReturn);
    }

    /**
     * SAX callbacks that rebuild items from element text, using an explicit stack because SAX
     * gives no parent information.
     */
    private class AmazonXMLHandler extends SearchresultParserDefaultHandler
    {
        /**
         * Stack of open element qNames; the last entry is the innermost open element.
         */
        private List<String>		            mLstNodes = new ArrayList<String>();
        /**
         * Filled at startDocument; only these child names of AmazonItem get their text collected.
         */
        private List<String>		            mLstAllowedTagNames = new ArrayList<String>();

        private ArrayList<SearchresultAmazon>   mLstItems = new ArrayList<SearchresultAmazon>();
        /**
         * Child fields are only written when the parent is AmazonItem, and that element's start
         * tag has always created this object first.
         */
        private SearchresultAmazon              mCurrentItem;
        /**
         * The enclosing element's name, recomputed on every start and end tag; it is "" at the
         * document root.
         */
        private String                          mParentNode;
        /**
         * US locale so "12.99" parses as 12.99 and "1,299.00" as 1299.0.
         */
        private NumberFormat                    mNumberFormat;

        // Constructor (Pass the required arguments)
        public AmazonXMLHandler(SearchresultParser parser)
        {
            super(parser);
        }

        public ArrayList<SearchresultAmazon> getItemList()
        {
            return(mLstItems);
        }

        @Override
        public void startDocument() throws SAXException
        {
            super.startDocument();

            // Cleared first so a repeated document start never duplicates entries.
            mLstAllowedTagNames.clear();
            mLstAllowedTagNames.addAll(Arrays.asList(new String[]{"asin", "ean", "upc", "gtin", "isbn", "eisbn", "url", "title", "description", "brand", "urlImageThumbnail", "urlImageLarge", "merchant", "priceAmazon", "priceAmazonCurrencyCode", "priceAmazonIsEligibleForSuperSaverShipping", "priceAmazonIsEligibleForPrime", "priceMarketplace", "priceMarketplaceCurrencyCode", "priceMarketplaceIsEligibleForSuperSaverShipping", "priceMarketplaceIsEligibleForPrime", "priceList", "priceListCurrencyCode", "priceLowestNew", "priceLowestNewCurrencyCode", "priceLowestUsed", "priceLowestUsedCurrencyCode", "shippingAmazonAvailable", "shippingAmazon", "shippingAmazonCurrencyCode"}));

            mNumberFormat = NumberFormat.getInstance(Locale.US);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
        {
            // Taken before the push, so it is the element enclosing the one now starting.
            mParentNode = mLstNodes.size() > 0 ? mLstNodes.get(mLstNodes.size() - 1) : "";
            mLstNodes.add(qName);

            if(qName.equals("AmazonItem"))
            {
                // Any field whose tag is absent keeps the default of a new SearchresultAmazon.
                mCurrentItem = new SearchresultAmazon();
                mCurrentItem.timestampOfferFrom = Utils.getTimestampNow();
            }

            // The flag is true only for a direct child of AmazonItem whose name is allowed: a
            // title inside AmazonItem qualifies, while a title nested one level deeper does not.
            clearCurrentValue();
            setCurrentValueChangeable(mParentNode.equals("AmazonItem") && mLstAllowedTagNames.contains(qName));
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            // After the pop, the top of the stack is the parent of the element now closing.
            if(mLstNodes.size() > 0) mLstNodes.remove(mLstNodes.size() - 1);
            mParentNode = mLstNodes.size() > 0 ? mLstNodes.get(mLstNodes.size() - 1) : "";

            // Closing an AmazonItem pops it, leaving arrItems on top when the item sits directly
            // in that list; items elsewhere are dropped.
            if(mParentNode.equals("arrItems"))
            {
                if(qName.equals("AmazonItem"))
                {
                    // relevanceAPI is the arrival position, so the first item gets 0 and the
                    // second 1.
                    mCurrentItem.uniqueId = mCurrentItem.asin;
                    mCurrentItem.relevanceAPI = mLstItems.size();
                    mLstItems.add(mCurrentItem);
                }
            }
            else if(mParentNode.equals("AmazonItem"))
            {
                // Text goes to the field matching the tag, with description going to
                // productDescription and urlImageThumbnail to imageURL. Prices parse with the US
                // format, taking the leading number, and become 0.0f when unparseable. A flag is
                // true only for the text "1". Each currency code tag sets currency only while it
                // is null or empty, so the first code in document order wins.
                if(qName.equals("asin"))                                    mCurrentItem.asin = getCurrentValue();
                else if(qName.equals("ean"))                                mCurrentItem.ean = getCurrentValue();
                else if(qName.equals("upc"))                                mCurrentItem.upc = getCurrentValue();
                else if(qName.equals("gtin"))                               mCurrentItem.gtin = getCurrentValue();
                else if(qName.equals("isbn"))                               mCurrentItem.isbn = getCurrentValue();
                else if(qName.equals("eisbn"))                              mCurrentItem.eisbn = getCurrentValue();
                else if(qName.equals("url"))                                mCurrentItem.url = getCurrentValue();
                else if(qName.equals("title"))                              mCurrentItem.title = getCurrentValue();
                else if(qName.equals("description"))                        mCurrentItem.productDescription = getCurrentValue();
                else if(qName.equals("brand"))                              mCurrentItem.brand = getCurrentValue();
                else if(qName.equals("urlImageThumbnail"))                  mCurrentItem.imageURL = getCurrentValue();
                else if(qName.equals("urlImageLarge"))                      mCurrentItem.urlImageLarge = getCurrentValue();
                else if(qName.equals("merchant"))                           mCurrentItem.merchant = getCurrentValue();
                else if(qName.equals("priceAmazon"))                        try{mCurrentItem.priceAmazon = mNumberFormat.parse(getCurrentValue()).floatValue();}catch(ParseException pe){mCurrentItem.priceAmazon = 0.0f;}
                else if(qName.equals("priceAmazonCurrencyCode"))            { if(mCurrentItem.currency == null || mCurrentItem.currency.isEmpty()) mCurrentItem.currency = mParser.convertCurrencyCodeToCurrency(getCurrentValue()); }
                else if(qName.equals("priceAmazonIsEligibleForSuperSaverShipping")) mCurrentItem.priceAmazonIsEligibleForSuperSaverShipping = getCurrentValue().equals("1");
                else if(qName.equals("priceAmazonIsEligibleForPrime"))      mCurrentItem.priceAmazonIsEligibleForPrime = getCurrentValue().equals("1");
                else if(qName.equals("priceMarketplace"))                   try{mCurrentItem.priceMarketplace = mNumberFormat.parse(getCurrentValue()).floatValue();}catch(ParseException pe){mCurrentItem.priceMarketplace = 0.0f;}
                else if(qName.equals("priceMarketplaceCurrencyCode"))       { if(mCurrentItem.currency == null || mCurrentItem.currency.isEmpty()) mCurrentItem.currency = mParser.convertCurrencyCodeToCurrency(getCurrentValue()); }
                else if(qName.equals("priceMarketplaceIsEligibleForSuperSaverShipping")) mCurrentItem.priceMarketplaceIsEligibleForSuperSaverShipping = getCurrentValue().equals("1");
                else if(qName.equals("priceMarketplaceIsEligibleForPrime")) mCurrentItem.priceMarketplaceIsEligibleForPrime = getCurrentValue().equals("1");
                else if(qName.equals("priceList"))                          try{mCurrentItem.priceList = mNumberFormat.parse(getCurrentValue()).floatValue();}catch(ParseException pe){mCurrentItem.priceList = 0.0f;}
                else if(qName.equals("priceListCurrencyCode"))              { if(mCurrentItem.currency == null || mCurrentItem.currency.isEmpty()) mCurrentItem.currency = mParser.convertCurrencyCodeToCurrency(getCurrentValue()); }
                else if(qName.equals("priceLowestNew"))                     try{mCurrentItem.priceLowestNew = mNumberFormat.parse(getCurrentValue()).floatValue();}catch(ParseException pe){mCurrentItem.priceLowestNew = 0.0f;}
                else if(qName.equals("priceLowestNewCurrencyCode"))         { if(mCurrentItem.currency == null || mCurrentItem.currency.isEmpty()) mCurrentItem.currency = mParser.convertCurrencyCodeToCurrency(getCurrentValue()); }
                else if(qName.equals("priceLowestUsed"))                    try{mCurrentItem.priceLowestUsed = mNumberFormat.parse(getCurrentValue()).floatValue();}catch(ParseException pe){mCurrentItem.priceLowestUsed = 0.0f;}
                else if(qName.equals("priceLowestUsedCurrencyCode"))        { if(mCurrentItem.currency == null || mCurrentItem.currency.isEmpty()) mCurrentItem.currency = mParser.convertCurrencyCodeToCurrency(getCurrentValue()); }
                else if(qName.equals("shippingAmazonAvailable"))            mCurrentItem.shippingAmazonAvailable = getCurrentValue().equals("1");
                else if(qName.equals("shippingAmazon"))                     try{mCurrentItem.shippingAmazon = mNumberFormat.parse(getCurrentValue()).floatValue();}catch(ParseException pe){mCurrentItem.shippingAmazon = 0.0f;}
                else if(qName.equals("shippingAmazonCurrencyCode"))         { if(mCurrentItem.currency == null || mCurrentItem.currency.isEmpty()) mCurrentItem.currency = mParser.convertCurrencyCodeToCurrency(getCurrentValue()); }
            }

            // Clearing and disabling after every end tag means a new value is only gathered from
            // the next allowed start tag.
            clearCurrentValue();
            setCurrentValueChangeable(false);
        }
    }
}
