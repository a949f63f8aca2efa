/*
 * Turns a PSM XML search response into a list of SearchresultPSM offers using a SAX parser. parse
 * configures the reader and runs the whole string through the inner PSMXMLHandler. Only if no
 * exception occurs does it hand the handler's list and its size to the base parser. The handler
 * tracks open tags on a stack. A PSMItem start creates an offer, each listed direct child of
 * PSMItem is copied into it at its end tag, and the offer is appended with a hash-based uniqueId
 * when a PSMItem closes directly inside arrItems.
 */
package com.calvetro.pricepirates.android.search.psm;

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

/* -------------------------------------------------------------------------------------------------------------------------------
 *
 * Searchresult parser for PSM.
 * Parses the XML result string returned by the PSM search and extracts all products from it.
 */
public class SearchresultParserPSM extends SearchresultParser {

    /**
     * Returns false, printing the stack trace, on any exception during setup or parsing. Results
     * are set only after a successful parse.
     */
    @Override
    public boolean parse(String stringToParse) {

        // Call Java internal SAX XML parser...

        boolean returnStatus = true;
        try {
            // Create SAX XML parser
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();

            // Get the XMLReader of the SAXParser we created
            XMLReader xr = sp.getXMLReader();

            // Do not resolve external entities of the response
            try {
                // If the reader rejects the first feature, the second is not tried; either way,
                // parsing continues with the reader's defaults.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // Features not supported by this parser
            }

            // Create a new ContentHandler and apply it to XML-Reader
            PSMXMLHandler myXMLHandler = new PSMXMLHandler(this);
            xr.setContentHandler(myXMLHandler);

            // Create new Inputsource form xml text and parse
            StringReader sr = new StringReader(stringToParse);
            InputSource is = new InputSource(sr);
            xr.parse(is);

            // Set result for caller
            setLstSearchresults(myXMLHandler.getItemList());
            // The count is the size of the list just set, so only the offers in this response are
            // counted.
            setTotalSearchresultsCount(getLstSearchresults().size());

        } catch (Exception e) {
            returnStatus = false;
            e.printStackTrace();
        }

        return returnStatus;
    }

    // ###################################################################################################################
    // ###
    // ### SAX XML Parser - Handler class
    // ###
    private class PSMXMLHandler extends SearchresultParserDefaultHandler {

        /**
         * Finished offers in document order; the list's size at each PSMItem close becomes that
         * offer's relevanceAPI.
         */
        private ArrayList<SearchresultPSM> mLstItems;
        private SearchresultPSM mCurrentItem;
        private List<String> mLstNodes = new ArrayList<String>();
        private List<String> mLstAllowedTagNames = new ArrayList<String>();
        private String mParentNode;
        private NumberFormat mNumberFormat;

        public PSMXMLHandler(SearchresultParser parser) {
            super(parser);
            mLstItems = new ArrayList<SearchresultPSM>();
        }

        public ArrayList<SearchresultPSM> getItemList() {
            return mLstItems;
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
            // Fill list with all supported tags
            mLstAllowedTagNames.clear();
            // Text is collected only for these names as direct children of PSMItem.
            // shippingCurrencyCode is listed but has no branch in endElement, so it is not stored.
            mLstAllowedTagNames.addAll(Arrays.asList("marketplaceId", "marketplaceName", "uniqueId", "url", "title", "urlImageLarge", "price", "priceCurrencyCode",
                    "shippingAvailable", "shipping", "shippingCurrencyCode", "merchant", "availability"));
            // Init formatter
            mNumberFormat = NumberFormat.getInstance(Locale.US);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // The parent is taken before the push, so for the root it is an empty string, and for
            // a PSMItem inside arrItems it is arrItems.
            mParentNode = mLstNodes.size() > 0 ? mLstNodes.get(mLstNodes.size() - 1) : "";
            mLstNodes.add(qName);
            if (qName.equals("PSMItem")) {
                mCurrentItem = new SearchresultPSM();
                // Each new offer is stamped with the current time; every other field waits for its
                // child element.
                mCurrentItem.timestampOfferFrom = Utils.getTimestampNow();
            }
            clearCurrentValue();
            // Marks the value changeable only for a listed tag directly under PSMItem. For
            // example, price inside PSMItem qualifies, but price nested one level deeper does not.
            setCurrentValueChangeable(mParentNode.equals("PSMItem") && mLstAllowedTagNames.contains(qName));
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (mLstNodes.size() > 0) {
                mLstNodes.remove(mLstNodes.size() - 1);
            }
            mParentNode = mLstNodes.size() > 0 ? mLstNodes.get(mLstNodes.size() - 1) : "";
            if (mParentNode.equals("arrItems")) {
                if (qName.equals("PSMItem")) {
                    // Unique ID is a hash of title and merchant, API relevance is the position in the search result
                    mCurrentItem.uniqueId = Utils.md5(mCurrentItem.title + mCurrentItem.merchant);
                    // Position before the add: 0 for the first offer, 1 for the second.
                    mCurrentItem.relevanceAPI = mLstItems.size();
                    // Add current item to list
                    mLstItems.add(mCurrentItem);
                }
            } else if (mParentNode.equals("PSMItem")) {
                if (qName.equals("marketplaceId")) {
                    try {
                        // Any exception falls back to 0. intValue truncates, so "12" gives 12 and
                        // "12.7" also gives 12.
                        mCurrentItem.subMarketplaceId = mNumberFormat.parse(getCurrentValue()).intValue();
                    } catch (Exception e) {
                        mCurrentItem.subMarketplaceId = 0;
                    }
                } else if (qName.equals("marketplaceName")) {
                    mCurrentItem.subMarketplaceName = getCurrentValue();
                } else if (qName.equals("uniqueId")) {
                    mCurrentItem.subMarketplaceUniqueId = getCurrentValue();
                } else if (qName.equals("url")) {
                    mCurrentItem.url = getCurrentValue();
                } else if (qName.equals("title")) {
                    mCurrentItem.title = getCurrentValue();
                } else if (qName.equals("urlImageLarge")) {
                    mCurrentItem.imageURL = getCurrentValue();
                } else if (qName.equals("price")) {
                    try {
                        // Leading-number parse in US format, so "1,299.99" gives 1299.99. Text
                        // with no leading number, such as an empty value, throws and leaves the
                        // price missing at 0.
                        mCurrentItem.price = mNumberFormat.parse(getCurrentValue()).floatValue();
                        mCurrentItem.hasPrice = true;
                    } catch (ParseException e) {
                        mCurrentItem.price = 0f;
                        mCurrentItem.hasPrice = false;
                    }
                } else if (qName.equals("priceCurrencyCode")) {
                    // This is the single currency for the offer; SearchresultPSM uses it for both
                    // price and shipping.
                    mCurrentItem.currency = mParser.convertCurrencyCodeToCurrency(getCurrentValue());
                } else if (qName.equals("shippingAvailable")) {
                    // True only for the exact text "1"; a later shipping element overwrites this
                    // flag.
                    mCurrentItem.hasShipping = getCurrentValue().equals("1");
                } else if (qName.equals("shipping")) {
                    try {
                        // A parsable amount sets hasShipping to true even after shippingAvailable
                        // 0. Unparsable text sets 0 and false even after a 1.
                        mCurrentItem.shipping = mNumberFormat.parse(getCurrentValue()).floatValue();
                        mCurrentItem.hasShipping = true;
                    } catch (ParseException e) {
                        mCurrentItem.shipping = 0f;
                        mCurrentItem.hasShipping = false;
                    }
                } else if (qName.equals("merchant")) {
                    mCurrentItem.merchant = getCurrentValue();
                } else if (qName.equals("availability")) {
                    mCurrentItem.availability = getCurrentValue();
                }
            }
            // Reset after every end tag so the next element starts empty and unchangeable until
            // its own startElement runs.
            clearCurrentValue();
            setCurrentValueChangeable(false);
        }
    }	// End of handler class
}  // End of parser class
