/*
 * Turns an XML response string into a list of search results by streaming it through a SAX parser
 * with a private handler. The handler keeps a stack of open tag names so each element is judged by
 * its direct parent: children of a ShoppingComItem fill the current item, and a ShoppingComItem
 * closing directly inside arrItems is finalized and appended. parse drives the whole pass and,
 * only if it finishes without an exception, publishes the collected items and their count to the
 * parser.
 */
package com.calvetro.pricepirates.android.search.sdc;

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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SearchresultParserSDC extends SearchresultParser
{
    @Override
    public boolean parse(String stringToParse)
    {
        boolean returnValue = true;

        // Any failure, whether creating the parser, malformed XML or a handler exception, lands in
        // the catch below and yields false without touching the stored result list.
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            //Do not resolve external entities
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Every external entity or DTD reference resolves to empty input, so the
                    // parser reads nothing from outside the given string.
                    return new InputSource(new StringReader(""));
                }
            });
            //Create handler to handle XML Tags
            SDCXMLHandler myXMLHandler = new SDCXMLHandler(this);
            xr.setContentHandler(myXMLHandler);
            StringReader sr = new StringReader(stringToParse);
            InputSource is = new InputSource(sr);
            xr.parse(is);

            // The count set next is the number of items actually parsed, not any total the
            // response itself may report.
            setLstSearchresults(myXMLHandler.getItemList());

            //Set the search result count from the parsed items
            setTotalSearchresultsCount(getLstSearchresults().size());

        } catch (Exception ex) {
            ex.printStackTrace();
            returnValue = false;
        }

        return returnValue;
    }

    /**
     * The handler is created fresh for each parse call, so its item list starts empty and never
     * mixes results from two documents.
     */
    private class SDCXMLHandler extends SearchresultParserDefaultHandler
    {
        /**
         * Holds the name of the element enclosing the one being started or ended, or an empty
         * string at the root.
         */
        private String mParentNode;

        private SearchresultSDC mCurrentItem;
        /**
         * Stack of currently open tag names; pushed in startElement and popped in endElement.
         */
        private List<String> mLstNodes = new ArrayList<>();

        private ArrayList<SearchresultSDC> mLstItems = new ArrayList<>();

        private NumberFormat mPriceFormat;

        private List<String> mLstAllowedTagNames = new ArrayList<>();

        public SDCXMLHandler(SearchresultParser parser) {
            super(parser);
        }

        public ArrayList<SearchresultSDC> getItemList() {
            return mLstItems;
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();

            // The whitelist and the number format are set up here because SAX calls startDocument
            // before any element event, and startElement and endElement rely on both.
            mLstAllowedTagNames.clear();
            mLstAllowedTagNames.addAll(Arrays.asList(
                    "upc",
                    "ean",
                    "gtin",
                    "mpnr",
                    "mpn",
                    "sku",
                    "shoppingComProductId",
                    "shoppingComOfferId",
                    "merchant",
                    "merchantId",
                    "category",
                    "categoryId",
                    "manufacturer",
                    "title",
                    "description",
                    "url",
                    "urlImageThumbnail",
                    "urlImageLarge",
                    "price",
                    "priceCurrencyCode",
                    "shippingAvailable",
                    "shipping",
                    "shippingCurrencyCode",
                    "stockStatus",
                    "energyEfficiencyClass"
            ));

            // US format reads a dot as the decimal point and a comma as grouping, so "1,299.99"
            // parses as 1299.99.
            mPriceFormat = NumberFormat.getInstance(Locale.US);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // The parent is read before pushing the new tag. For
            // <arrItems><ShoppingComItem><price>, the stack at the price start is [arrItems,
            // ShoppingComItem], so the parent is ShoppingComItem.
            mParentNode = mLstNodes.size() > 0 ? mLstNodes.get(mLstNodes.size()-1) : "";
            mLstNodes.add(qName);

            if(qName.equals("ShoppingComItem")) {
                //New item start, create a new search result item and add the already known information
                mCurrentItem = new SearchresultSDC();
                // The offer time is stamped when the item opens, before any of its fields are
                // read.
                mCurrentItem.timestampOfferFrom = Utils.getTimestampNow();
                mCurrentItem.isOfferAvailable = true; //Assume the offer is available
            }

            // Each new element starts from an empty value, so text from a previous sibling does
            // not leak in.
            clearCurrentValue();

            //Only collect values of allowed tags directly below an item
            setCurrentValueChangeable(mParentNode.equals("ShoppingComItem") && mLstAllowedTagNames.contains(qName));
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // The guard keeps a stray end tag from removing from an empty stack.
            if(mLstNodes.size() > 0) {
                mLstNodes.remove(mLstNodes.size() - 1);
            }
            // After the pop the top of the stack is the parent of the element now closing; closing
            // ShoppingComItem from [arrItems, ShoppingComItem] gives arrItems.
            mParentNode = mLstNodes.size() > 0 ? mLstNodes.get(mLstNodes.size()-1) : "";
            if(mParentNode.equals("arrItems")) {
                // A ShoppingComItem nested anywhere other than directly under arrItems is never
                // added to the list.
                if(qName.equals("ShoppingComItem")) {
                    //All required information should be set now, close/finalize the item now
                    mCurrentItem.uniqueId = mCurrentItem.shoppingComOfferId;
                    //Relevance is the position in the result list
                    mCurrentItem.relevanceAPI = mLstItems.size();
                    // The unique id is copied from the offer id, so an item without a
                    // shoppingComOfferId tag keeps whatever unique id the new result object
                    // started with.
                    mLstItems.add(mCurrentItem);
                }
            } else if(mParentNode.equals("ShoppingComItem")) {
                //The result is contained in the current valid node, process
                if(qName.equals("upc")) {
                    mCurrentItem.upc = getCurrentValue();
                } else if(qName.equals("ean")) {
                    mCurrentItem.ean = getCurrentValue();
                } else if(qName.equals("gtin")) {
                    mCurrentItem.gtin = getCurrentValue();
                } else if(qName.equals("mpnr")) {
                    mCurrentItem.mpnr = getCurrentValue();
                } else if(qName.equals("mpn")) {
                    mCurrentItem.mpn = getCurrentValue();
                } else if(qName.equals("sku")) {
                    mCurrentItem.sku = getCurrentValue();
                } else if(qName.equals("shoppingComProductId")) {
                    mCurrentItem.shoppingComProductId = getCurrentValue();
                } else if(qName.equals("shoppingComOfferId")) {
                    mCurrentItem.shoppingComOfferId = getCurrentValue();
                } else if(qName.equals("merchant")) {
                    mCurrentItem.merchant = getCurrentValue();
                } else if(qName.equals("merchantId")) {
                    mCurrentItem.merchantId = getCurrentValue();
                } else if(qName.equals("category")) {
                    mCurrentItem.category = getCurrentValue();
                } else if(qName.equals("categoryId")) {
                    mCurrentItem.categoryId = getCurrentValue();
                } else if(qName.equals("manufacturer")) {
                    mCurrentItem.manufacturer = getCurrentValue();
                } else if(qName.equals("title")) {
                    mCurrentItem.title = getCurrentValue();
                } else if(qName.equals("description")) {
                    mCurrentItem.productDescription = getCurrentValue();
                } else if(qName.equals("url")) {
                    mCurrentItem.url = getCurrentValue();
                } else if(qName.equals("urlImageThumbnail")) {
                    mCurrentItem.imageURL = getCurrentValue();
                } else if(qName.equals("urlImageLarge")) {
                    mCurrentItem.urlImageLarge = getCurrentValue();
                } else if(qName.equals("price")) {
                    try {
                        // NumberFormat.parse reads the longest leading number, so "12.50 EUR"
                        // gives 12.5, while an empty or non-numeric value throws ParseException.
                        mCurrentItem.price = mPriceFormat.parse(getCurrentValue()).floatValue();
                        mCurrentItem.hasPrice = true;
                    } catch(ParseException e) {
                        //Unparsable price, set it to 0.0
                        mCurrentItem.price = 0.0f;
                        // The price flag is false whenever parsing fails, so a 0.0 price can be
                        // told apart from a real zero.
                        mCurrentItem.hasPrice = false;
                    }
                } else if(qName.equals("priceCurrencyCode")) {
                    mCurrentItem.priceCurrency = mParser.convertCurrencyCodeToCurrency(getCurrentValue());
                } else if(qName.equals("shippingAvailable")) {
                    // Only the exact text "1" marks shipping as available; "true", "yes" or an
                    // empty value all give false.
                    mCurrentItem.hasShipping = getCurrentValue().equals("1");
                } else if(qName.equals("shipping")) {
                    try {
                        // Unlike price, shipping has no separate flag for a failed parse; the
                        // availability comes only from shippingAvailable.
                        mCurrentItem.shipping = mPriceFormat.parse(getCurrentValue()).floatValue();
                    } catch(ParseException e) {
                        //Unparsable shipping price, set it to 0.0
                        mCurrentItem.shipping = 0.0f;
                    }
                } else if(qName.equals("shippingCurrencyCode")) {
                    // The currency code is turned into a currency through the outer parser's
                    // conversion, the same as for the price currency.
                    mCurrentItem.shippingCurrency = mParser.convertCurrencyCodeToCurrency(getCurrentValue());
                } else if(qName.equals("stockStatus")) {
                    mCurrentItem.stockStatus = getStockStatus(getCurrentValue());
                } else if(qName.equals("energyEfficiencyClass")) {
                    mCurrentItem.energyEfficiencyClass = getCurrentValue();
                }
            }

            //Clear current value after every end tag ensuring no leftover value from nested levels anywhere
            clearCurrentValue();
            // Collection stays off after every end tag until the next start tag decides, so
            // whitespace between siblings is not gathered.
            setCurrentValueChangeable(false);
        }

        private SearchresultSDC.SearchresultSDCStockStatus getStockStatus(String value) {
            SearchresultSDC.SearchresultSDCStockStatus status = SearchresultSDC.SearchresultSDCStockStatus.SearchresultSDCStockStatusUnknown;
            // Only this exact string maps to in stock; any other value, including an empty one,
            // stays unknown.
            if(value.equals("pricepirates-sdc-api-stock-status-in-stock")) {
                status = SearchresultSDC.SearchresultSDCStockStatus.SearchresultSDCStockStatusInStock;
            }
            return  status;
        }
    }
}
