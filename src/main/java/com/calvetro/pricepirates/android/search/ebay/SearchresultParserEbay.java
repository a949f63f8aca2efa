/*
 * Turns an XML search response into a list of SearchresultEbay items plus a total result count,
 * and stores both on this parser. parse builds a SAX reader with external entities switched off
 * where the parser allows it, feeds the text to the inner handler, then copies the handler's item
 * list and count back through the setters. initTranslations registers localized strings for
 * payment methods and shipping regions, which the handler looks up when it turns comma-separated
 * codes into display text. The handler keeps a stack of open element names to know each element's
 * parent: it creates an item when an EbayItem opens directly under arrItems, fills fields as its
 * child elements close, and appends the item when it closes.
 */
package com.calvetro.pricepirates.android.search.ebay;

import android.content.Context;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.Utils;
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

/**
 * Handles parsing incoming eBay search results.
 */
public class SearchresultParserEbay extends SearchresultParser {

    /**
     * Registers the cash-on-pickup text, a key for every payment method enum value, and keys for
     * six fixed shipping regions; with a null context nothing is registered.
     */
    @Override
    public void initTranslations(Context ctx) {

        if (ctx != null) {

            // add eBay-specific translations
            addTranslation(R.string.txt_ebay_payment_method_CashOnPickup, ctx);

            // add translations for all payment methods
            SearchEbayTypes.eBayPaymentMethod[] pmValues = SearchEbayTypes.eBayPaymentMethod.values();
            // Walks every enum value, so each payment method the converter can return has its
            // locale key registered.
            for (SearchEbayTypes.eBayPaymentMethod tmpEnumValue : pmValues) {
                String tmpLocaleKey = SearchEbayTypes.getLocaleKeyForPaymentMethod(tmpEnumValue);
                addTranslation(tmpLocaleKey, ctx);
            }

            // add translations for all shipping regions
            addTranslation(SearchEbayTypes.getLocaleKeyForShipToLocation("GreaterChina"), ctx);
            // Only these six region names are registered; a region code outside them is shown as
            // the raw code whenever the localized lookup returns null.
            addTranslation(SearchEbayTypes.getLocaleKeyForShipToLocation("Asia"), ctx);
            addTranslation(SearchEbayTypes.getLocaleKeyForShipToLocation("Americas"), ctx);
            addTranslation(SearchEbayTypes.getLocaleKeyForShipToLocation("Worldwide"), ctx);
            addTranslation(SearchEbayTypes.getLocaleKeyForShipToLocation("EuropeanUnion"), ctx);
            addTranslation(SearchEbayTypes.getLocaleKeyForShipToLocation("Europe"), ctx);
        }
    }

    /**
     * Returns true once the whole document is parsed and the results are stored; any exception,
     * malformed XML included, prints a stack trace and returns false.
     */
    @Override
    public boolean parse(String stringToParse) {

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();

            XMLReader xr = sp.getXMLReader();

            // don't resolve external entities from the response
            try {
                // Either call may throw a subclass of SAXException when the feature is unknown or
                // unsupported; that is swallowed and parsing goes on with the reader's defaults.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // the parser doesn't support these features
            }

            // A new handler per call, so items and counts from an earlier response never carry
            // over.
            EbayXMLHandler myXMLHandler = new EbayXMLHandler(this);
            xr.setContentHandler(myXMLHandler);

            StringReader sr = new StringReader(stringToParse);
            InputSource is = new InputSource(sr);

            // Runs synchronously; every handler callback below has finished when this returns.
            xr.parse(is);

            setLstSearchresults(myXMLHandler.getItemList());
            // The fallback below means a response with three items and no total-searchresults
            // under arrStats, or a reported total of 0, ends with a count of 3.
            setTotalSearchresultsCount(myXMLHandler.getTotalSearchresultsCount());

            // if no offer count was found in the response, fill in the local parsed count
            if (getTotalSearchresultsCount() == 0)
                setTotalSearchresultsCount(getLstSearchresults().size());

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Receives SAX events for one document, reads ints and floats in US number format, and builds
     * one SearchresultEbay per EbayItem element in document order.
     */
    private class EbayXMLHandler extends SearchresultParserDefaultHandler {

        /**
         * Name of the element enclosing the one being opened or closed, or "" when the stack is
         * empty.
         */
        private String mParentNode;
        /**
         * Stack of currently open element names; pushed in startElement and popped in endElement.
         */
        private List<String> mLstNodes;
        /**
         * Element names whose text may be collected, filled in startDocument.
         */
        private List<String> mLstAllowedTagNames = new ArrayList<>();
        /**
         * Finished items in document order; each item's index here becomes its relevanceAPI.
         */
        private ArrayList<SearchresultEbay> mLstItems = new ArrayList<>();
        /**
         * Item whose fields are being filled; replaced each time an EbayItem opens under arrItems.
         */
        private SearchresultEbay mCurrentItem;
        /**
         * Total taken from total-searchresults under arrStats; stays 0 when that element is
         * absent.
         */
        private int mTotalSearchresultsCount;
        /**
         * US format set in startDocument: "." is the decimal point and "," groups thousands.
         */
        private NumberFormat mNumberFormat;
        private String mTxtEbayPaymentMethodCashOnPickup;

        public EbayXMLHandler(SearchresultParser parser) {
            super(parser);
            mLstNodes = new ArrayList<>();
            mTxtEbayPaymentMethodCashOnPickup = parser.getLocalizedString(R.string.txt_ebay_payment_method_CashOnPickup);
        }

        public ArrayList<SearchresultEbay> getItemList() {
            return mLstItems;
        }

        public int getTotalSearchresultsCount() {
            return mTotalSearchresultsCount;
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();

            // Clearing before adding keeps the list free of duplicates if another document is
            // parsed with the same handler.
            mLstAllowedTagNames.clear();
            mLstAllowedTagNames.addAll(
                    Arrays.asList(
                            "countItems", "total-searchresults",
                            "ebayOfferId", "ebayProductId", "ebayGlobalId", "isbn", "upc", "ean", "gtin",
                            "listingType","listingStatus",
                            "title", "subTitle", "description", "brand",
                            "urlOffer", "urlImageStandard", "urlImageLarge",
                            "categoryId", "categoryName",
                            "autoPayAvailable", "topRatedListing",
                            "price", "priceCurrencyCode",
                            "priceBuyItNowAvailable", "priceBuyItNow", "priceBuyItNowCurrencyCode",
                            "pricePerUnitQuantity", "pricePerUnitUnit",
                            "shippingType", "shippingAvailable", "shipping", "shippingCurrencyCode",
                            "collectionFromStoreAvailable",
                            "dateStartAvailable", "dateStartTimestampUTC", "dateEndAvailable", "dateEndTimestampUTC",
                            "merchant", "merchantBusinessType", "store",
                            "country", "postalCode", "cityName", "location", "shipToLocations",
                            "ratingsPrivate", "ratingsCount", "ratingsPercentPositive",
                            "countBids", "bestOfferEnabled", "paymentMethods",
                            "returnsAccepted", "ebayPlusAvailable", "watchCount", "quantity", "quantitySold",
                            "conditionId", "conditionName", "energyEfficiencyScale", "energyEfficiencyClass"
                    )
            );

            // For example "1,234.5" parses to 1234.5; parsing stops at the first character it
            // can't use, so "12abc" gives 12.
            mNumberFormat = NumberFormat.getInstance(Locale.US);
        }


        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

            // The parent is read before the push, so for arrItems > EbayItem the stack top is
            // arrItems when EbayItem starts.
            mParentNode = mLstNodes.size() > 0 ? mLstNodes.get(mLstNodes.size() - 1) : "";
            mLstNodes.add(qName);

            // An EbayItem elsewhere in the tree doesn't start an item, and its children are then
            // not stored because their parent check in endElement still matches the older item.
            if (mParentNode.equals("arrItems") && qName.equals("EbayItem")) {
                mCurrentItem = new SearchresultEbay();
                mCurrentItem.timestampOfferFrom = Utils.getTimestampNow();
            } else {
                clearCurrentValue();
                // Every other element resets the buffer, and the base handler gets true only for
                // names on the allow-list.
                setCurrentValueChangeable(mLstAllowedTagNames.contains(qName));
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {

            // Guarded so an unbalanced close on an empty stack doesn't throw.
            if (mLstNodes.size() > 0)
                mLstNodes.remove(mLstNodes.size() - 1);

            // After the pop the top is the closing element's parent: closing title in [arrItems,
            // EbayItem, title] leaves EbayItem.
            mParentNode = mLstNodes.size() > 0 ? mLstNodes.get(mLstNodes.size() - 1) : "";

            if (mParentNode.equals("arrStats") && qName.equals("total-searchresults")) {
                mTotalSearchresultsCount = getCurrentValueAsInt();
            } else if (mParentNode.equals("arrItems") && qName.equals("EbayItem")) {
                // uniqueId copies eBayId, which an earlier ebayOfferId child must have set; the
                // first item added gets relevanceAPI 0, the next 1.
                mCurrentItem.uniqueId = mCurrentItem.eBayId;
                mCurrentItem.relevanceAPI = mLstItems.size();
                mLstItems.add(mCurrentItem);
            } else if (mParentNode.equals("EbayItem")) {

                if (qName.equals("ebayOfferId")) {
                    mCurrentItem.eBayId = getCurrentValue();
                } else if (qName.equals("ebayProductId")) {
                    mCurrentItem.productReferenceId = getCurrentValue();
                } else if (qName.equals("ebayGlobalId")) {
                    // ignored
                } else if (qName.equals("isbn")) {
                    mCurrentItem.isbn = getCurrentValue();
                } else if (qName.equals("upc")) {
                    mCurrentItem.upc = getCurrentValue();
                } else if (qName.equals("ean")) {
                    mCurrentItem.ean = getCurrentValue();
                } else if (qName.equals("gtin")) {
                    mCurrentItem.gtin = getCurrentValue();
                } else if(qName.equals("listingType")) {
                    mCurrentItem.listingType = SearchEbayTypes.getConvertedListingType(getCurrentValue());
                } else if(qName.equals("listingStatus")) {
                    mCurrentItem.listingStatus = SearchEbayTypes.getConvertedListingStatus(getCurrentValue());
                } else if (qName.equals("title")) {
                    mCurrentItem.title = getCurrentValue();
                } else if (qName.equals("subTitle")) {
                    mCurrentItem.subTitle = getCurrentValue();
                } else if (qName.equals("description")) {
                    // ignored
                } else if (qName.equals("brand")) {
                    // ignored
                } else if (qName.equals("urlOffer")) {
                    mCurrentItem.url = getCurrentValue();
                } else if (qName.equals("urlImageStandard")) {
                    mCurrentItem.imageURL = getCurrentValue();
                } else if (qName.equals("urlImageLarge")) {
                    mCurrentItem.imageURLLarge = getCurrentValue();
                } else if (qName.equals("categoryId")) {
                    mCurrentItem.categoryId = getCurrentValueAsInt();
                } else if(qName.equals("categoryName")) {
                    mCurrentItem.categoryName = getCurrentValue();
                } else if (qName.equals("autoPayAvailable")) {
                    // ignored
                } else if (qName.equals("topRatedListing")) {
                    // ignored
                } else if (qName.equals("price")) {
                    mCurrentItem.price = getCurrentValueAsFloat();
                } else if (qName.equals("priceCurrencyCode")) {
                    // The three currency codes go through the parser's converter rather than being
                    // stored as raw text.
                    mCurrentItem.currencyPrice = mParser.convertCurrencyCodeToCurrency(getCurrentValue());
                } else if (qName.equals("priceBuyItNowAvailable")) {
                    // Flags count as true only for the exact text "1"; "true", "0" or an empty
                    // value all become false.
                    mCurrentItem.hasBuyItNow = getCurrentValueAsBool();
                } else if (qName.equals("priceBuyItNow")) {
                    mCurrentItem.priceBuyItNow = getCurrentValueAsFloat();
                } else if (qName.equals("priceBuyItNowCurrencyCode")) {
                    mCurrentItem.currencyBuyItNow = mParser.convertCurrencyCodeToCurrency(getCurrentValue());
                } else if (qName.equals("pricePerUnitQuantity")) {
                    mCurrentItem.ppuQuantity = getCurrentValueAsFloat();
                } else if (qName.equals("pricePerUnitUnit")) {
                    mCurrentItem.ppuUnit = getCurrentValue();
                } else if (qName.equals("shippingType")) {
                    mCurrentItem.shippingType = SearchEbayTypes.getConvertedShippingType(getCurrentValue());
                } else if (qName.equals("shippingAvailable")) {
                    mCurrentItem.hasShipping = getCurrentValueAsBool();
                } else if (qName.equals("shipping")) {
                    mCurrentItem.shipping = getCurrentValueAsFloat();
                } else if (qName.equals("shippingCurrencyCode")) {
                    mCurrentItem.currencyShipping = mParser.convertCurrencyCodeToCurrency(getCurrentValue());
                } else if (qName.equals("collectionFromStoreAvailable")) {
                    mCurrentItem.isCollectionFromStoreAvailable = getCurrentValueAsBool();
                } else if (qName.equals("dateStartAvailable")) {
                    // ignored
                } else if (qName.equals("dateStartTimestampUTC")) {
                    // ignored
                } else if (qName.equals("dateEndAvailable")) {
                    mCurrentItem.hasDateEnd = getCurrentValueAsBool();
                } else if (qName.equals("dateEndTimestampUTC")) {
                    // The end timestamp is read with the int reader, so text it can't parse
                    // becomes 0.
                    mCurrentItem.timestampDateEnd = getCurrentValueAsInt();
                } else if (qName.equals("merchant")) {
                    mCurrentItem.merchant = getCurrentValue();
                } else if (qName.equals("merchantBusinessType")) {
                    mCurrentItem.merchantBusinessType = SearchEbayTypes.getConvertedMerchantBusinessType(getCurrentValue());
                } else if (qName.equals("store")) {
                    // ignored
                } else if (qName.equals("country")) {
                    mCurrentItem.country = getCurrentValue();
                } else if (qName.equals("postalCode")) {
                    mCurrentItem.zipCode = getCurrentValue();
                } else if (qName.equals("cityName")) {
                    mCurrentItem.cityName = getCurrentValue();
                } else if (qName.equals("location")) {
                    // Adds a space after each comma, so "Berlin,DE" is shown as "Berlin, DE".
                    mCurrentItem.location = getCurrentValue().replaceAll(",", ", ");
                } else if (qName.equals("shipToLocations")) {
                    // Comma-separated region codes become one localized, comma-joined string, or
                    // null when empty.
                    mCurrentItem.shipToLocations = getConvertedShipToLocationsString(getCurrentValue());
                } else if(qName.equals("ratingsPrivate")) {
                    // ignored
                } else if(qName.equals("ratingsCount")) {
                    mCurrentItem.countRatings = getCurrentValueAsInt();
                } else if (qName.equals("ratingsPercentPositive")) {
                    mCurrentItem.percentPositiveRatings = getCurrentValueAsFloat();
                } else if (qName.equals("countBids")) {
                    mCurrentItem.countBids = getCurrentValueAsInt();
                } else if (qName.equals("bestOfferEnabled")) {
                    mCurrentItem.isBestOfferEnabled = getCurrentValueAsBool();
                } else if (qName.equals("paymentMethods")) {
                    // Comma-separated payment codes become one localized, comma-joined string, or
                    // null when empty.
                    mCurrentItem.paymentMethods = getConvertedPaymentMethodsString(getCurrentValue());
                } else if (qName.equals("returnsAccepted")) {
                    mCurrentItem.isReturnAccepted = getCurrentValueAsBool();
                } else if (qName.equals("ebayPlusAvailable")) {
                    mCurrentItem.isEbayPlusAvailable = getCurrentValueAsBool();
                } else if(qName.equals("watchCount")) {
                    // ignored
                } else if(qName.equals("quantity")) {
                    mCurrentItem.quantity = getCurrentValueAsInt();
                } else if(qName.equals("quantitySold")) {
                    mCurrentItem.quantitySold = getCurrentValueAsInt();
                } else if(qName.equals("conditionId")) {
                    mCurrentItem.conditionId = getCurrentValueAsInt();
                } else if(qName.equals("conditionName")) {
                    mCurrentItem.condition = getCurrentValue();
                } else if (qName.equals("energyEfficiencyScale")) {
                    // ignored
                } else if (qName.equals("energyEfficiencyClass")) {
                    mCurrentItem.energyEfficiencyClass = getCurrentValue();
                }
            }

            // Runs after every close, matched or not, so the next element starts from an empty
            // value and the base handler is passed false until an allow-listed start sets it
            // again.
            clearCurrentValue();
            setCurrentValueChangeable(false);

        }

        /**
         * Parses the current text as a whole number: "3.7" truncates to 3 through intValue, and
         * empty or non-numeric text throws and falls back to 0.
         */
        private int getCurrentValueAsInt() {
            int res = 0;
            try {
                res = mNumberFormat.parse(getCurrentValue()).intValue();
            } catch (Exception e) {
                // unparsable value, fall back to 0
            }
            return res;
        }

        /**
         * Same as the int reader but keeps the fraction, so "19.99" gives 19.99f and unparsable
         * text gives 0f.
         */
        private float getCurrentValueAsFloat() {
            float res = 0f;
            try {
                res = mNumberFormat.parse(getCurrentValue()).floatValue();
            } catch (Exception e) {
                // unparsable value, fall back to 0
            }
            return res;
        }

        /**
         * Only the exact string "1" counts as true; any other text, including "1 " with a trailing
         * space, is false.
         */
        private Boolean getCurrentValueAsBool() {
            return getCurrentValue().equals("1") ? true : false;
        }

        /**
         * Maps each code to an enum value, then to a locale key, then to localized text, and joins
         * the parts with ", ". For "A,B", where A has a translation "X" and B none, the result is
         * "X, B". Pieces are not trimmed, so a code after a space keeps that space.
         */
        private String getConvertedPaymentMethodsString(String value) {
            if(value == null || value.isEmpty())
                return null;

            String[] arrPayments = value.split(",");

            StringBuilder sb = new StringBuilder();

            for (String tmpPaymentCode : arrPayments) {

                SearchEbayTypes.eBayPaymentMethod paymentMethod = SearchEbayTypes.getConvertedPaymentMethod(tmpPaymentCode);
                String paymentMethodLocaleKey = SearchEbayTypes.getLocaleKeyForPaymentMethod(paymentMethod);
                String paymentMethodDisplay = mParser.getLocalizedString(paymentMethodLocaleKey);

                // The separator goes before every part except the first, so no trailing comma
                // appears.
                if (sb.length() > 0)
                    sb.append(", ");

                // use parsed payment method if a translation exists, otherwise use the original response value
                if (paymentMethodDisplay != null) {
                    sb.append(paymentMethodDisplay);
                } else {
                    sb.append(tmpPaymentCode);
                }
            }
            return sb.toString();
        }

        /**
         * Works like the payment converter but looks up each region code's locale key directly:
         * "Europe,Mars" becomes the localized Europe text followed by ", Mars" when Mars has no
         * translation.
         */
        private String getConvertedShipToLocationsString(String value) {
            if(value == null || value.isEmpty())
                return null;

            String[] arrRegions = value.split(",");

            StringBuilder sb = new StringBuilder();

            for (String tmpRegionCode : arrRegions) {
                String regionLocaleKey = SearchEbayTypes.getLocaleKeyForShipToLocation(tmpRegionCode);
                String regionDisplay = mParser.getLocalizedString(regionLocaleKey);

                // The separator goes before every part except the first, so no trailing comma
                // appears.
                if (sb.length() > 0)
                    sb.append(", ");

                // use parsed region if a translation exists, otherwise use the original response value
                if (regionDisplay != null) {
                    sb.append(regionDisplay);
                } else {
                    sb.append(tmpRegionCode);
                }
            }

            return sb.toString();
        }
    }
}
