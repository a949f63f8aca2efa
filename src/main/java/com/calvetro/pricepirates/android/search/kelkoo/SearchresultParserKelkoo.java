/*
 * Turns a Kelkoo XML search response into a list of SearchresultKelkoo offers using a SAX parser.
 * parse configures the reader and runs the whole string through the inner KelkooXMLHandler. If no
 * exception occurs, it hands the handler's list and its size to the base parser. The handler keeps
 * a stack of open tag names so it always knows each element's parent. A KelkooItem start creates a
 * new offer, each listed direct child of KelkooItem is copied into that offer when it closes, and
 * the offer is appended when a KelkooItem closes directly inside arrItems.
 */
package com.calvetro.pricepirates.android.search.kelkoo;

import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.SearchresultParser;
import com.calvetro.pricepirates.android.search.SearchresultTypes;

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
 * Searchresult parser for Kelkoo
 *
 * Parses the XML result string returned by the Kelkoo search
 * and extracts all products from it, creating a list of SearchresultKelkoo objects.
 */
public class SearchresultParserKelkoo extends SearchresultParser {

    /**
     * Returns true only when the whole string parsed without an exception. The result list and
     * count are replaced only in that case, so a failed parse leaves them as they were.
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
                // Turning off both SAX external-entity features stops the parser from fetching
                // entity content referenced by the response. If the reader rejects the first
                // feature, the second is not tried, and parsing goes on with the reader's
                // defaults.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // Features not supported by this parser
            }

            // Create a new ContentHandler and apply it to XML-Reader
            KelkooXMLHandler myXMLHandler = new KelkooXMLHandler(this);
            xr.setContentHandler(myXMLHandler);

            // Create new Inputsource form xml text and parse
            StringReader sr = new StringReader(stringToParse);
            InputSource is = new InputSource(sr);
            // Parsing is synchronous, so every startElement and endElement callback has run by the
            // time this returns and the handler's list is complete.
            xr.parse(is);

            // Set result for caller
            setLstSearchresults(myXMLHandler.getItemList());
            // The count is the size of the list just set, so it counts only the offers in this
            // response.
            setTotalSearchresultsCount(getLstSearchresults().size());

        } catch (Exception e) {
            // Any exception from parser setup, the SAX parse or the handler callbacks ends up
            // here; the stack trace is printed and false is returned.
            returnStatus = false;
            e.printStackTrace();
        }

        return returnStatus;
    }

    // ###################################################################################################################
    // ###
    // ### SAX XML Parser - Handler class
    // ###
    private class KelkooXMLHandler extends SearchresultParserDefaultHandler {

        /**
         * Finished offers in document order; the list's size at the moment an offer closes becomes
         * that offer's relevanceAPI.
         */
        private ArrayList<SearchresultKelkoo> mLstItems;
        /**
         * Offer being filled; it is replaced at every KelkooItem start, so child values always go
         * to the most recently opened item.
         */
        private SearchresultKelkoo mCurrentItem;
        /**
         * Stack of open tag names: pushed in startElement, popped in endElement, with the
         * innermost open element last.
         */
        private List<String> mLstNodes = new ArrayList<String>();
        private List<String> mLstAllowedTagNames = new ArrayList<String>();
        private String mParentNode;
        private NumberFormat mPriceFormat;

        public KelkooXMLHandler(SearchresultParser parser) {
            super(parser);
            mLstItems = new ArrayList<SearchresultKelkoo>();
        }

        public ArrayList<SearchresultKelkoo> getItemList() {
            return mLstItems;
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
            // Fill list with all supported tags
            mLstAllowedTagNames.clear();
            // Text is collected only for these names, and only as direct children of KelkooItem.
            // Names listed here without a branch in endElement, such as timestamp or the second
            // and third image URLs, are collected but not stored in the offer.
            mLstAllowedTagNames.addAll(Arrays.asList("kelkooOfferId", "ean", "mpn", "sku", "title", "description", "brand", "category", "energyEfficiencyScale", "energyEfficiencyClass", "price",
                    "priceCurrencyCode", "pricePerUnitRaw", "pricePerUnitPrice", "pricePerUnitPriceCurrencyCode", "pricePerUnitUnitValue", "pricePerUnitUnitUnit", "shippingAvailable",
                    "shipping", "shippingCurrencyCode", "merchantName", "merchantCountry", "merchantDomain", "condition", "availability", "stockStatus", "timestamp",
                    "urlOffer", "urlImage1Standard", "urlImage1Large", "urlImage2Standard", "urlImage2Large", "urlImage3Standard", "urlImage3Large"));
            // Init formatter
            mPriceFormat = NumberFormat.getInstance(Locale.US);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // The parent is read before the push, so for <arrItems><KelkooItem> the parent of
            // KelkooItem is arrItems, and for the root element it is an empty string.
            mParentNode = mLstNodes.size() > 0 ? mLstNodes.get(mLstNodes.size() - 1) : "";
            mLstNodes.add(qName);
            if (qName.equals("KelkooItem")) {
                mCurrentItem = new SearchresultKelkoo();
                // New offers start stamped with the current time and marked available; endElement
                // has no branch that changes isOfferAvailable.
                mCurrentItem.timestampOfferFrom = Utils.getTimestampNow();
                mCurrentItem.isOfferAvailable = true;
            }
            clearCurrentValue();
            // Each start clears the value and marks it changeable only for a listed direct child
            // of KelkooItem. For example, title inside KelkooItem qualifies, but title nested one
            // level deeper or an unlisted tag does not.
            setCurrentValueChangeable(mParentNode.equals("KelkooItem") && mLstAllowedTagNames.contains(qName));
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (mLstNodes.size() > 0) {
                mLstNodes.remove(mLstNodes.size() - 1);
            }
            // After the pop, the top of the stack is the element that encloses qName, and that
            // element picks the branch below.
            mParentNode = mLstNodes.size() > 0 ? mLstNodes.get(mLstNodes.size() - 1) : "";
            if (mParentNode.equals("arrItems")) {
                if (qName.equals("KelkooItem")) {
                    // Unique ID is the offer ID, API relevance is the position in the search result
                    mCurrentItem.uniqueId = mCurrentItem.kelkooOfferId;
                    // Set before the add, so the first offer gets 0, the second 1, and so on.
                    mCurrentItem.relevanceAPI = mLstItems.size();
                    // Add current item to list
                    mLstItems.add(mCurrentItem);
                }
            } else if (mParentNode.equals("KelkooItem")) {
                if (qName.equals("ean")) {
                    mCurrentItem.ean = getCurrentValue();
                } else if (qName.equals("mpn")) {
                    mCurrentItem.mpn = getCurrentValue();
                } else if (qName.equals("sku")) {
                    mCurrentItem.sku = getCurrentValue();
                } else if (qName.equals("kelkooOfferId")) {
                    mCurrentItem.kelkooOfferId = getCurrentValue();
                } else if (qName.equals("merchantName")) {
                    mCurrentItem.merchant = getCurrentValue();
                } else if (qName.equals("merchantCountry")) {
                    mCurrentItem.merchantCountry = getCurrentValue();
                } else if (qName.equals("merchantDomain")) {
                    mCurrentItem.merchantDomain = getCurrentValue();
                } else if (qName.equals("category")) {
                    mCurrentItem.category = getCurrentValue();
                } else if (qName.equals("condition")) {
                    mCurrentItem.conditionType = getParsedConditionType(getCurrentValue());
                } else if (qName.equals("stockStatus")) {
                    // Currently not stored or used
                } else if (qName.equals("brand")) {
                    mCurrentItem.brand = getCurrentValue();
                } else if (qName.equals("title")) {
                    mCurrentItem.title = getCurrentValue();
                } else if (qName.equals("description")) {
                    mCurrentItem.productDescription = getCurrentValue();
                } else if (qName.equals("urlOffer")) {
                    mCurrentItem.url = getCurrentValue();
                } else if (qName.equals("urlImage1Standard")) {
                    mCurrentItem.imageURL = getCurrentValue();
                } else if (qName.equals("urlImage1Large")) {
                    mCurrentItem.urlImageLarge = getCurrentValue();
                } else if (qName.equals("price")) {
                    try {
                        // NumberFormat.parse reads the longest leading number in US format, so
                        // "1,299.99" gives 1299.99 and "12.50 EUR" gives 12.5. Text with no
                        // leading number, such as an empty value, throws ParseException and marks
                        // the price missing.
                        mCurrentItem.price = mPriceFormat.parse(getCurrentValue()).floatValue();
                        mCurrentItem.hasPrice = true;
                    } catch (ParseException e) {
                        mCurrentItem.price = 0f;
                        mCurrentItem.hasPrice = false;
                    }
                } else if (qName.equals("priceCurrencyCode")) {
                    mCurrentItem.priceCurrency = mParser.convertCurrencyCodeToCurrency(getCurrentValue());
                } else if (qName.equals("shippingAvailable")) {
                    // Only the exact text "1" counts as true, so "true" or " 1" give false. The
                    // shipping branch below overwrites this flag when that element comes later.
                    mCurrentItem.hasShipping = getCurrentValue().equals("1");
                } else if (qName.equals("shipping")) {
                    try {
                        // A parsable amount sets hasShipping even after
                        // <shippingAvailable>0</shippingAvailable>; for example, "4.95" gives
                        // shipping 4.95 and true. Unparsable text gives 0 and false, even after a
                        // 1.
                        mCurrentItem.shipping = mPriceFormat.parse(getCurrentValue()).floatValue();
                        mCurrentItem.hasShipping = true;
                    } catch (ParseException e) {
                        mCurrentItem.shipping = 0f;
                        mCurrentItem.hasShipping = false;
                    }
                } else if (qName.equals("shippingCurrencyCode")) {
                    mCurrentItem.shippingCurrency = mParser.convertCurrencyCodeToCurrency(getCurrentValue());
                } else if (qName.equals("pricePerUnitRaw")) {
                    mCurrentItem.pricePerUnitRaw = getCurrentValue();
                } else if (qName.equals("availability")) {
                    mCurrentItem.availability = getCurrentValue();
                } else if (qName.equals("energyEfficiencyScale")) {
                    mCurrentItem.energyEfficiencyScale = getCurrentValue();
                } else if (qName.equals("energyEfficiencyClass")) {
                    mCurrentItem.energyEfficiencyClass = getCurrentValue();
                }
            }
            // Reset after every end tag so nothing read for this element carries into the next one
            // until its own startElement decides again.
            clearCurrentValue();
            setCurrentValueChangeable(false);
        }

        // -------------------------------------------------------------------------------------------------------------------------------
        // ### Additional helper methods
        // -------------------------------------------------------------------------------------------------------------------------------

        private SearchresultTypes.ConditionType getParsedConditionType(String strConditionType) {
            // Comparison is exact and case-sensitive. "new", "refurbished" and "used" map to their
            // enums, while "New", null, empty or any other text stay conditionTypeUnknown.
            SearchresultTypes.ConditionType conditionType = SearchresultTypes.ConditionType.conditionTypeUnknown;
            if (strConditionType != null && !strConditionType.isEmpty()) {
                if (strConditionType.equals("new"))
                    conditionType = SearchresultTypes.ConditionType.conditionTypeNew;
                else if (strConditionType.equals("refurbished"))
                    conditionType = SearchresultTypes.ConditionType.conditionTypeRefurbished;
                else if (strConditionType.equals("used"))
                    conditionType = SearchresultTypes.ConditionType.conditionTypeUsed;
            }
            return conditionType;
        }

    }	// End of handler class
}  // End of parser class
