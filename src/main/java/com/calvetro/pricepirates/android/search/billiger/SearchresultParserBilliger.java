/*
 * Turns the XML text returned by the Billiger API into SearchresultBilliger objects with a SAX
 * handler, then stores the list and its size on the parser. The handler keeps a stack of open
 * element names. A BilligerItem element starts a new current item, text is collected only for
 * allowed direct children of that item and assigned to its fields when each child closes, and the
 * item is appended when a BilligerItem closes directly inside arrItems. Any exception during setup
 * or parsing is caught, nothing is stored and parse returns false.
 */
package com.calvetro.pricepirates.android.search.billiger;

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

public class SearchresultParserBilliger extends SearchresultParser {

    @Override
    public boolean parse(String stringToParse) {
        boolean res;

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // never resolve external entities
            xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            // The handler receives this parser so it can reach convertCurrencyCodeToCurrency
            // through mParser.
            BilligerXMLHandler myXMLHandler = new BilligerXMLHandler(this);
            xr.setContentHandler(myXMLHandler);

            StringReader sr = new StringReader(stringToParse);
            InputSource is = new InputSource(sr);
            // Parsing runs synchronously; the handler callbacks fill its item list before this
            // returns.
            xr.parse(is);

            setLstSearchresults(myXMLHandler.getItemList());
            // The total count is the number of items actually parsed, not a figure taken from the
            // response.
            setTotalSearchresultsCount(getLstSearchresults().size());

            res = true;

        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }

        return res;
    }

    /**
     * Sax Parser helper class. Parses the XML document returned by the Billiger API.
     */
    private class BilligerXMLHandler extends SearchresultParserDefaultHandler
    {
        /**
         * Stack of open element names: the last entry is the innermost open element.
         */
        private List<String> mLstNodes = new ArrayList<String>();
        /**
         * Only direct children of BilligerItem with one of these names have their text collected.
         */
        private List<String> mLstAllowedTagNames = new ArrayList<String>();
        /**
         * Items in document order; their position becomes relevanceAPI.
         */
        private ArrayList<SearchresultBilliger> mLstItems = new ArrayList<SearchresultBilliger>();
        private String mParentNode;
        /**
         * Replaced at each BilligerItem start; the field assignments in endElement write into it.
         */
        private SearchresultBilliger mCurrentItem;
        private NumberFormat mPriceFormat;

        public BilligerXMLHandler(SearchresultParser parser) {
            super(parser);
        }

        public ArrayList<SearchresultBilliger> getItemList() {return mLstItems; }

        @Override
        public void startDocument() throws SAXException
        {
            super.startDocument();

            // Cleared first, so a repeated startDocument does not add the names twice.
            mLstAllowedTagNames.clear();
            mLstAllowedTagNames.addAll(Arrays.asList(
                    "asin",
                    "ean",
                    "gtin",
                    "mpnr",
                    "pzn",
                    "billigerProductId",
                    "billigerOfferId",
                    "merchant",
                    "category",
                    "brand",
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
                    "pricePerUnitRaw",
                    "voucher",
                    "availability",
                    "energyEfficiencyScale",
                    "energyEfficiencyClass"
            ));
            // Uses US number format, so "19.99" parses as 19.99; NumberFormat.parse reads the
            // leading number, so "19.99 EUR" also gives 19.99.
            mPriceFormat = NumberFormat.getInstance(Locale.US);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
        {
            // Read before the push, so this is the element that encloses qName.
            mParentNode = mLstNodes.size() > 0 ? mLstNodes.get(mLstNodes.size() - 1) : "";
            mLstNodes.add(qName);

            // A new item gets the current time as its offer timestamp and is marked available.
            if (qName.equals("BilligerItem"))
            {
                mCurrentItem = new SearchresultBilliger();
                mCurrentItem.timestampOfferFrom = Utils.getTimestampNow();
                mCurrentItem.isOfferAvailable = true;
            }

            // Text is reset at every start tag, and collection is enabled only for allowed tags
            // whose parent is BilligerItem, so deeper or unknown elements add nothing.
            clearCurrentValue();
            setCurrentValueChangeable(mParentNode.equals("BilligerItem")
                    && mLstAllowedTagNames.contains(qName));
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            if (mLstNodes.size() > 0) {
                mLstNodes.remove(mLstNodes.size() - 1);
            }
            // After the pop, mParentNode is the element enclosing the one that just closed.
            mParentNode = mLstNodes.size() > 0 ? mLstNodes.get(mLstNodes.size() - 1) : "";

            // A BilligerItem is kept only when it closes directly inside arrItems.
            if (mParentNode.equals("arrItems"))
            {
                if (qName.equals("BilligerItem"))
                {
                    // The offer id serves as the unique id, and relevanceAPI is the 0-based
                    // position taken before the add: 0 for the first item, 1 for the second.
                    mCurrentItem.uniqueId = mCurrentItem.billigerOfferId;
                    mCurrentItem.relevanceAPI = mLstItems.size();
                    mLstItems.add(mCurrentItem);
                }
            }
            else if (mParentNode.equals("BilligerItem"))
            {
                if (qName.equals("asin"))
                {
                    mCurrentItem.asin = getCurrentValue();
                }
                else if (qName.equals("ean"))
                {
                    mCurrentItem.ean = getCurrentValue();
                }
                else if (qName.equals("gtin"))
                {
                    mCurrentItem.gtin = getCurrentValue();
                }
                else if (qName.equals("mpnr"))
                {
                    mCurrentItem.mpnr = getCurrentValue();
                }
                else if (qName.equals("pzn"))
                {
                    mCurrentItem.pzn = getCurrentValue();
                }
                else if (qName.equals("billigerProductId"))
                {
                    mCurrentItem.billigerProductId = getCurrentValue();
                }
                else if (qName.equals("billigerOfferId"))
                {
                    mCurrentItem.billigerOfferId = getCurrentValue();
                }
                else if (qName.equals("merchant"))
                {
                    mCurrentItem.merchant = getCurrentValue();
                }
                else if (qName.equals("category"))
                {
                    mCurrentItem.category = getCurrentValue();
                }
                else if (qName.equals("brand"))
                {
                    mCurrentItem.brand = getCurrentValue();
                }
                else if (qName.equals("title"))
                {
                    mCurrentItem.title = getCurrentValue();
                }
                else if (qName.equals("description"))
                {
                    mCurrentItem.productDescription = getCurrentValue();
                }
                else if (qName.equals("url"))
                {
                    mCurrentItem.url = getCurrentValue();
                }
                else if (qName.equals("urlImageThumbnail"))
                {
                    mCurrentItem.imageURL = getCurrentValue();
                }
                else if (qName.equals("urlImageLarge"))
                {
                    mCurrentItem.urlImageLarge = getCurrentValue();
                }
                else if (qName.equals("price"))
                {
                    try {
                        // hasPrice is set only after a successful parse; text that does not start
                        // with a number, such as "", throws ParseException and leaves price 0 and
                        // hasPrice false.
                        mCurrentItem.price = mPriceFormat.parse(getCurrentValue()).floatValue();
                        mCurrentItem.hasPrice = true;
                    } catch (ParseException e) {
                        mCurrentItem.price = 0;
                        mCurrentItem.hasPrice = false;
                    }
                }
                else if (qName.equals("priceCurrencyCode"))
                {
                    // The currency code is converted by the parser.
                    mCurrentItem.priceCurrency = mParser.convertCurrencyCodeToCurrency(getCurrentValue());
                }
                else if (qName.equals("shippingAvailable"))
                {
                    // Only the exact text "1" counts as shipping available; "0", "true" or empty
                    // text give false.
                    mCurrentItem.hasShipping = getCurrentValue().equals("1");
                }
                else if (qName.equals("shipping"))
                {
                    try {
                        // A failed parse sets shipping to 0 but leaves hasShipping as the
                        // shippingAvailable tag set it.
                        mCurrentItem.shipping = mPriceFormat.parse(getCurrentValue()).floatValue();
                    } catch (ParseException e) {
                        mCurrentItem.shipping = 0;
                    }
                }
                else if (qName.equals("shippingCurrencyCode"))
                {
                    mCurrentItem.shippingCurrency = mParser.convertCurrencyCodeToCurrency(getCurrentValue());
                }
                else if (qName.equals("pricePerUnitRaw"))
                {
                    mCurrentItem.pricePerUnitRaw = getCurrentValue();
                }
                else if (qName.equals("voucher"))
                {
                    mCurrentItem.voucherCodeNotes = getCurrentValue();
                    // Any non-empty voucher text marks the item as having a voucher code.
                    mCurrentItem.hasVoucherCode = !mCurrentItem.voucherCodeNotes.equals("");
                }
                else if (qName.equals("availability"))
                {
                    mCurrentItem.availability = getCurrentValue();
                }
                else if (qName.equals("energyEfficiencyScale"))
                {
                    mCurrentItem.energyEfficiencyScale = getCurrentValue();
                }
                else if (qName.equals("energyEfficiencyClass"))
                {
                    mCurrentItem.energyEfficiencyClass = getCurrentValue();
                }
            }

            // Resetting after every end tag keeps text that follows a closed child from being
            // added to the next value.
            clearCurrentValue();
            setCurrentValueChangeable(false);
        }
    }
}
