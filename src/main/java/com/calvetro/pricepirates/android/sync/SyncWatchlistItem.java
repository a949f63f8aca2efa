/*
 * Holds one watchlist entry in a flat form ready for sync. Its public fields mirror WatchlistItem,
 * and nested int-backed enums replace the WatchlistItem and SearchEbayTypes enums.
 * copyFromWatchlistItem fills the fields from a WatchlistItem through the private mapping helpers,
 * and copyToWatchlistItem writes them back, turning empty strings into null. The sync methods then
 * build maps from the fields: a check map with uniqueId, a fast hash over chosen fields and the
 * latest timestamp; an update map of every public field plus both hashes; and a remove map with
 * only uniqueId. Both hashes are MD5 over a concatenation of per-value MD5 strings, so a change to
 * any value they cover changes the final lowercase hex string.
 */
package com.calvetro.pricepirates.android.sync;

import com.calvetro.pricepirates.android.Logger;
import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.ebay.SearchEbayTypes;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The fields are public because getHashFull, toDictionaryForSyncCallUpdate and getArrayAttributes
 * find them by reflection. Adding, renaming or retyping a public field therefore changes, all at
 * once, the full hash, the keys of the update map and the UI attribute list. A public field whose
 * type is not boolean, int, long, float, String or a SyncWatchlistItemEnum makes
 * toDictionaryForSyncCallUpdate throw.
 */
public class SyncWatchlistItem {

    // region marketplace group

    public int marketplaceId;
    /**
     * Int fields such as marketplaceId go into the update map unchanged and into the full hash as
     * decimal text. This String and the others may be null or empty here, because
     * copyFromWatchlistItem copies them as they are.
     */
    public String marketplaceName;
    /**
     * Formatted with "%d" under Locale.US for the full hash, so a sort index of 3 contributes
     * md5("3").
     */
    public int marketplaceGroupSortIndex;
    public String marketplaceDefaultCurrency;

    // endregion

    // region source type

    public SyncWatchlistItemSourceType sourceType;

    // endregion

    // region update state

    public SyncWatchlistItemUpdateState updateState;
    /**
     * Copied in both directions and sent in the update map, but not part of the fast sync hash. A
     * change here reaches the server only through hashFull.
     */
    public String updateId;

    // endregion

    // region app identifier and timestamp

    public String foundWithAppIdentifier;
    public String foundWithAppVersion;
    /**
     * One of three long timestamps from which toDictionaryForSyncCallCheck takes the maximum.
     * getHashFull has no branch for long, so none of the timestamps affects hashFull.
     */
    public long foundTimestamp;

    public String lastUpdateWithAppIdentifier;
    public String lastUpdateWithAppVersion;
    /**
     * Competes with foundTimestamp and addedToWatchlistTimestamp for the "timestampLastUpdate"
     * value in the check map. The largest of the three wins.
     */
    public long lastUpdateTimestamp;

    // endregion

    public long addedToWatchlistTimestamp;

    // region identifier data

    public String uniqueId;
    /**
     * The uniqueId above is the only key of the check and remove maps and the first value in the
     * sync hash. visibleUniqueId and productId reach the server only through the update map and
     * hashFull.
     */
    public String visibleUniqueId;
    public String productId;

    // endregion

    // region basic data

    public String title;
    /**
     * The title above is part of the sync hash. The subtitle and the two image URLs below count
     * only toward hashFull.
     */
    public String subTitle;
    public String url;
    public String imageURL;
    public String imageLargeURL;

    // endregion

    // region category data

    public String categoryId;
    public String categoryName;

    // endregion

    // region store data

    public String storeId;
    /**
     * storeName is in the sync hash, while the other store fields feed only hashFull and the
     * update map.
     */
    public String storeName;
    public String storeNotes;
    public String storeLocation;
    public String storeDomain;
    public int storeCountRatings;
    /**
     * Hashed as "%.2f" text, so 98.7f gives "98.70". Values that print the same at two decimals,
     * such as 98.701f and 98.7f, hash identically.
     */
    public float storePercentPositiveRatings;

    // endregion

    // region price & shipping data (generic)
    // region hasPrice

    public boolean hasPrice;

    // endregion

    public float price;
    /**
     * hasPrice and price are hashed separately in the sync hash. With no price, the pieces are
     * md5("0") and md5("0.00"). The currency is left out of the sync hash and counts only in
     * hashFull.
     */
    public String priceCurrency;

    // region hasShipping

    public boolean hasShipping;

    // endregion

    public float shipping;
    /**
     * Same rules as the price: the flag and the value are in the sync hash, the currency only in
     * hashFull.
     */
    public String shippingCurrency;

    // endregion

    // region psm marketplace

    public int psmSubMarketplaceId;
    public String psmSubMarketplaceName;
    public String psmSubMarketplaceUniqueId;
    /**
     * The PSM sub-marketplace id is an int. Its name and both ids are Strings that
     * copyToWatchlistItem empties to null.
     */
    public String psmSubMarketplaceProductId;

    // endregion

    // region amazon fields
    // region offer support

    public boolean isOfferAvailable;

    // endregion

    // region asin

    public String amazonASIN;

    // endregion

    // region price & shipping & price/unit info
    // region hasAmazonPrice

    public boolean hasAmazonPrice;

    // endregion

    public float amazonPrice;
    /**
     * hasAmazonPrice and amazonPrice are one of the five Amazon flag/value pairs in the sync hash.
     * The currency is not part of it.
     */
    public String amazonPriceCurrency;

    // region hasAmazonShipping

    public boolean hasAmazonShipping;

    // endregion

    public float amazonShipping;
    /**
     * No Amazon shipping value enters the sync hash, so shipping changes alone move only hashFull.
     */
    public String amazonShippingCurrency;

    /**
     * Unlike the generic pricePerUnitInfo, this Amazon text is not part of the sync hash.
     */
    public String amazonPricePerUnitInfo;

    public boolean amazonPriceIsEligibleForPrime;
    /**
     * Both eligibility flags travel as 1 or 0 in the update map and as md5("1") or md5("0") in
     * hashFull.
     */
    public boolean amazonPriceIsEligibleForSuperSaverShipping;

    // endregion
    // region marketplace price & shipping & price/unit info
    // region hasAmazonMarketplacePrice

    public boolean hasAmazonMarketplacePrice;

    // endregion

    public float amazonMarketplacePrice;
    /**
     * The marketplace price pair is hashed in the sync hash. Its currency counts only in hashFull.
     */
    public String amazonMarketplacePriceCurrency;

    // region hasAmazonMarketplaceShipping

    public boolean hasAmazonMarketplaceShipping;

    // endregion

    public float amazonMarketplaceShipping;
    /**
     * Like the other Amazon shipping fields, not part of the sync hash.
     */
    public String amazonMarketplaceShippingCurrency;

    public String amazonMarketplacePricePerUnitInfo;

    public boolean amazonMarketplacePriceIsEligibleForPrime;
    /**
     * Sent as 1/0 numbers, as the update map does for every boolean.
     */
    public boolean amazonMarketplacePriceIsEligibleForSuperSaverShipping;

    // endregion
    // region other prices (new, used, list)
    // region hasAmazonListPrice

    public boolean hasAmazonListPrice;

    // endregion

    public float amazonListPrice;
    /**
     * The list price flag and value are in the sync hash, the currency is not.
     */
    public String amazonListPriceCurrency;

    // region hasAmazonLowestNewPrice

    public boolean hasAmazonLowestNewPrice;

    // endregion

    public float amazonLowestNewPrice;
    /**
     * The lowest new price pair is in the sync hash. Its shipping fields below count only in
     * hashFull.
     */
    public String amazonLowestNewPriceCurrency;

    // region hasAmazonLowestNewShipping

    public boolean hasAmazonLowestNewShipping;

    // endregion

    public float amazonLowestNewShipping;
    public String amazonLowestNewShippingCurrency;

    /**
     * Only in hashFull and the update map.
     */
    public String amazonLowestNewPricePerUnitInfo;

    // region hasAmazonLowestUsedPrice

    public boolean hasAmazonLowestUsedPrice;

    // endregion

    public float amazonLowestUsedPrice;
    /**
     * The lowest used price pair is the last Amazon pair appended to the sync hash.
     */
    public String amazonLowestUsedPriceCurrency;

    // endregion

    // endregion

    // region ebay fields
    // region price & currency & bids

    // region hasEbayAuctionPrice

    public boolean hasEbayAuctionPrice;

    // endregion

    public float ebayAuctionPrice;
    /**
     * None of the eBay prices are in the sync hash. For eBay, only the listing status is part of
     * it.
     */
    public String ebayAuctionPriceCurrency;

    // region hasEbayBuyItNowPrice

    public boolean hasEbayBuyItNowPrice;

    // endregion

    public float ebayBuyItNowPrice;
    public String ebayBuyItNowPriceCurrency;

    /**
     * A plain int count, hashed as decimal text in hashFull.
     */
    public int ebayCountBids;

    // endregion
    // region listing type & listing status

    public eBayListingType ebayListingType;
    /**
     * ebayListingStatus is the one eBay field in the sync hash, as its getValue id:
     * eBayListingStatusEnded gives md5("3"). getHashForSync calls getValue without a null check.
     * The constructor sets it to Unknown, and copyFromWatchlistItem maps a null source to Unknown.
     */
    public eBayListingStatus ebayListingStatus;

    // endregion

    // region location & country & best offer

    public String ebayCountry;
    public String ebayZipCode;
    public String ebayCityName;
    public String ebayShipToLocations;
    /**
     * Location strings and the best-offer flag feed only hashFull and the update map.
     */
    public boolean isEbayBestOfferEnabled;

    // endregion

    // region date end

    public boolean hasEbayDateEnd;
    /**
     * hasEbayDateEnd is hashed in hashFull, but the long end timestamp is not, because getHashFull
     * has no long branch.
     */
    public long ebayTimestampDateEnd;

    // endregion

    // region product reference id

    public String ebayProductReferenceId;

    // endregion

    // region payment methods

    public String ebayPaymentMethods;

    // endregion

    // region shipping type

    public eBayShippingType ebayShippingType;

    // endregion

    // region return policy

    public boolean isEbayReturnAccepted;

    // endregion

    // region ebay quantity (stock)

    public int ebayQuantity;

    // endregion

    // region ebay quantity sold

    public int ebayQuantitySold;

    // endregion

    // region condition

    public String ebayCondition;
    /**
     * The text condition and the numeric condition id are copied independently. Nothing here
     * checks that they agree.
     */
    public int ebayConditionId;

    // endregion

    // region price per unit info

    public float ebayPpuQuantity;
    /**
     * The quantity is a float and is hashed at two decimals like the prices.
     */
    public String ebayPpuUnit;

    // endregion

    // region ebay plus

    public boolean isEbayPlusAvailable;

    // endregion

    // region merchant business type

    public eBayMerchantBusinessType ebayMerchantBusinessType;

    // endregion

    // endregion

    // region idealo fields

    public String idealoProductId;
    /**
     * Portal product and offer ids are plain Strings. They are only in the update map and
     * hashFull.
     */
    public String idealoOfferId;

    // endregion

    // region billiger fields

    public String billigerProductId;
    /**
     * Copied both ways. copyToWatchlistItem empties them to null.
     */
    public String billigerOfferId;

    // endregion

    // region shopping fields

    public String shoppingComProductId;
    /**
     * Copied both ways. copyToWatchlistItem empties them to null.
     */
    public String shoppingComOfferId;

    // endregion

    // region collection from store

    public boolean isCollectionFromStoreAvailable;

    // endregion

    // region condition

    public SyncWatchlistItemConditionType conditionType;

    // endregion

    // region vouchers

    public boolean hasVoucherCode;
    /**
     * hasVoucherCode and voucherCodeNotes are both in the sync hash. A null note hashes the same
     * as an empty one.
     */
    public String voucherCodeNotes;

    // endregion

    // region stock status

    public SyncWatchlistItemStockStatus stockStatus;

    // endregion

    // region user data
    // region tags

    public String tags;
    /**
     * tags is appended last to the sync hash. Its long change timestamp is sent in the update map
     * but never hashed.
     */
    public long tagsChangedTimestamp;

    // endregion

    // region keywords

    public String keywords;

    // endregion
    // region energy efficiency

    public SyncWatchlistItemEnergyEfficiencyScale energyEfficiencyScale;
    /**
     * The scale is an enum converted through the mapping helpers. The class is free text that
     * copyToWatchlistItem empties to null.
     */
    public String energyEfficiencyClass;

    // endregion

    // region price/unit info

    public String pricePerUnitInfo;

    // endregion

    // region product details

    public String brand;
    /**
     * The product detail strings from brand through eisbn are not in the sync hash. They change
     * only hashFull and the update map.
     */
    public String productDescription;
    public String manufacturer;
    public String asin;
    public String upc;
    public String ean;
    public String gtin;
    public String mpnr;
    public String mpn;
    public String pzn;
    public String sku;
    public String isbn;
    /**
     * Like the other identifiers, null or empty becomes null when written back to the
     * WatchlistItem.
     */
    public String eisbn;

    // endregion

    // region shopping list

    public String shoppingListId;
    public String shoppingListName;
    public String shoppingListDescription;
    /**
     * The shopping list strings feed hashFull. The long change timestamp goes only into the update
     * map.
     */
    public long shoppingListChangedTimestamp;

    // endregion

    // endregion

    // region app data

    public int relevanceAPI;
    /**
     * Both relevance ints are copied as they are and hashed as decimal text in hashFull.
     */
    public int relevanceApp;

    // endregion

    /* general functions */
    // region basic constructors

    public SyncWatchlistItem() {
        // Sets every enum field to its id-0 constant. A fresh instance can therefore pass through
        // getHashForSync, getHashFull and toDictionaryForSyncCallUpdate, which all call getValue
        // on enum fields, without finding null. The other fields keep Java defaults: 0, false and
        // null.
        this.sourceType = SyncWatchlistItemSourceType.SyncWatchlistItemSourceTypeUnknown;
        this.updateState = SyncWatchlistItemUpdateState.SyncWatchlistItemUpdateStateWaiting;
        this.stockStatus = SyncWatchlistItemStockStatus.SyncWatchlistItemStockStatusUnknown;
        this.energyEfficiencyScale = SyncWatchlistItemEnergyEfficiencyScale.SyncWatchlistItemEnergyEfficiencyScaleUnknown;
        this.ebayListingType = eBayListingType.eBayListingTypeUnknown;
        this.ebayListingStatus = eBayListingStatus.eBayListingStatusUnknown;
        this.ebayShippingType = eBayShippingType.eBayShippingTypeNotSpecified;
        this.ebayMerchantBusinessType = eBayMerchantBusinessType.eBayMerchantBusinessTypeUnknown;
        this.stockStatus = SyncWatchlistItemStockStatus.SyncWatchlistItemStockStatusUnknown;
        this.conditionType = SyncWatchlistItemConditionType.SyncWatchlistItemConditionTypeUnknown;
    }

    // endregion
    // region copy items

    public void copyFromWatchlistItem(WatchlistItem watchlistItem) {

        // region marketplace group

        this.marketplaceId = watchlistItem.marketplaceId;
        // copyFromWatchlistItem needs a non-null watchlistItem. Strings and primitives are copied
        // as they are, so empty strings stay empty here. Every enum passes through a helper that
        // maps null and unlisted constants to a default, so enum fields are never null after this
        // call.
        this.marketplaceName = watchlistItem.marketplaceName;
        this.marketplaceGroupSortIndex = watchlistItem.marketplaceGroupSortIndex;
        this.marketplaceDefaultCurrency = watchlistItem.marketplaceDefaultCurrency;

        // endregion

        // region update state

        this.sourceType = _getSyncWatchlistItemSourceType(watchlistItem.sourceType);
        // A null or unlisted update state falls back to Waiting, the same default the constructor
        // uses.
        this.updateState = _getSyncWatchlistItemUpdateState(watchlistItem.updateState);
        this.updateId = watchlistItem.updateId;

        // endregion

        // region app identifier and timestamp

        this.foundWithAppIdentifier = watchlistItem.foundWithAppIdentifier;
        this.foundWithAppVersion = watchlistItem.foundWithAppVersion;
        this.foundTimestamp = watchlistItem.foundTimestamp;

        this.lastUpdateWithAppIdentifier = watchlistItem.lastUpdateWithAppIdentifier;
        this.lastUpdateWithAppVersion = watchlistItem.lastUpdateWithAppVersion;
        this.lastUpdateTimestamp = watchlistItem.lastUpdateTimestamp;

        // endregion

        this.addedToWatchlistTimestamp = watchlistItem.addedToWatchlistTimestamp;

        // region basic data

        this.uniqueId = watchlistItem.uniqueId;
        this.visibleUniqueId = watchlistItem.visibleUniqueId;
        this.productId = watchlistItem.productId;
        this.title = watchlistItem.title;
        this.subTitle = watchlistItem.subTitle;
        this.url = watchlistItem.url;
        this.imageURL = watchlistItem.imageURL;
        this.imageLargeURL = watchlistItem.imageLargeURL;

        // endregion

        // region category data

        this.categoryId = watchlistItem.categoryId;
        this.categoryName = watchlistItem.categoryName;

        // endregion

        // region store data

        this.storeId = watchlistItem.storeId;
        this.storeName = watchlistItem.storeName;
        this.storeNotes = watchlistItem.storeNotes;
        this.storeLocation = watchlistItem.storeLocation;
        this.storeDomain = watchlistItem.storeDomain;
        this.storeCountRatings = watchlistItem.storeCountRatings;
        this.storePercentPositiveRatings = watchlistItem.storePercentPositiveRatings;

        // endregion

        // region price & shipping data (generic)

        this.hasPrice = watchlistItem.hasPrice;
        // Each flag is copied next to its value, so the pair arrives together. Hashes read the
        // flag and the value separately.
        this.price = watchlistItem.price;
        this.priceCurrency = watchlistItem.priceCurrency;
        this.hasShipping = watchlistItem.hasShipping;
        this.shipping = watchlistItem.shipping;
        this.shippingCurrency = watchlistItem.shippingCurrency;

        // endregion

        // region psm marketplace

        this.psmSubMarketplaceId = watchlistItem.psmSubMarketplaceId;
        this.psmSubMarketplaceName = watchlistItem.psmSubMarketplaceName;
        this.psmSubMarketplaceUniqueId = watchlistItem.psmSubMarketplaceUniqueId;
        this.psmSubMarketplaceProductId = watchlistItem.psmSubMarketplaceProductId;

        // endregion

        // region amazon fields

        this.amazonASIN = watchlistItem.amazonASIN;
        this.hasAmazonPrice = watchlistItem.hasAmazonPrice;
        this.amazonPrice = watchlistItem.amazonPrice;
        this.amazonPriceCurrency = watchlistItem.amazonPriceCurrency;
        this.amazonPricePerUnitInfo = watchlistItem.amazonPricePerUnitInfo;
        this.amazonPriceIsEligibleForPrime = watchlistItem.amazonPriceIsEligibleForPrime;
        this.amazonPriceIsEligibleForSuperSaverShipping = watchlistItem.amazonPriceIsEligibleForSuperSaverShipping;
        this.hasAmazonShipping = watchlistItem.hasAmazonShipping;
        this.amazonShipping = watchlistItem.amazonShipping;
        this.amazonShippingCurrency = watchlistItem.amazonShippingCurrency;
        this.hasAmazonMarketplacePrice = watchlistItem.hasAmazonMarketplacePrice;
        this.amazonMarketplacePrice = watchlistItem.amazonMarketplacePrice;
        this.amazonMarketplacePriceCurrency = watchlistItem.amazonMarketplacePriceCurrency;
        this.amazonMarketplacePricePerUnitInfo = watchlistItem.amazonMarketplacePricePerUnitInfo;
        this.amazonMarketplacePriceIsEligibleForPrime = watchlistItem.amazonMarketplacePriceIsEligibleForPrime;
        this.amazonMarketplacePriceIsEligibleForSuperSaverShipping = watchlistItem.amazonMarketplacePriceIsEligibleForSuperSaverShipping;
        this.hasAmazonMarketplaceShipping = watchlistItem.hasAmazonMarketplaceShipping;
        this.amazonMarketplaceShipping = watchlistItem.amazonMarketplaceShipping;
        this.amazonMarketplaceShippingCurrency = watchlistItem.amazonMarketplaceShippingCurrency;
        this.hasAmazonListPrice = watchlistItem.hasAmazonListPrice;
        this.amazonListPrice = watchlistItem.amazonListPrice;
        this.amazonListPriceCurrency = watchlistItem.amazonListPriceCurrency;
        this.hasAmazonLowestNewPrice = watchlistItem.hasAmazonLowestNewPrice;
        this.amazonLowestNewPrice = watchlistItem.amazonLowestNewPrice;
        this.amazonLowestNewPriceCurrency = watchlistItem.amazonLowestNewPriceCurrency;
        this.hasAmazonLowestNewShipping = watchlistItem.hasAmazonLowestNewShipping;
        this.amazonLowestNewShipping = watchlistItem.amazonLowestNewShipping;
        this.amazonLowestNewShippingCurrency = watchlistItem.amazonLowestNewShippingCurrency;
        this.amazonLowestNewPricePerUnitInfo = watchlistItem.amazonLowestNewPricePerUnitInfo;
        this.hasAmazonLowestUsedPrice = watchlistItem.hasAmazonLowestUsedPrice;
        this.amazonLowestUsedPrice = watchlistItem.amazonLowestUsedPrice;
        this.amazonLowestUsedPriceCurrency = watchlistItem.amazonLowestUsedPriceCurrency;

        // endregion

        // region ebay

        this.hasEbayAuctionPrice = watchlistItem.hasEbayAuctionPrice;
        this.ebayAuctionPrice = watchlistItem.ebayAuctionPrice;
        this.ebayAuctionPriceCurrency = watchlistItem.ebayAuctionPriceCurrency;
        this.hasEbayBuyItNowPrice = watchlistItem.hasEbayBuyItNowPrice;
        this.ebayBuyItNowPrice = watchlistItem.ebayBuyItNowPrice;
        this.ebayBuyItNowPriceCurrency = watchlistItem.ebayBuyItNowPriceCurrency;
        this.hasEbayDateEnd = watchlistItem.hasEbayDateEnd;
        this.ebayTimestampDateEnd = watchlistItem.ebayTimestampDateEnd;
        // The three eBay enums are converted from the SearchEbayTypes versions by matching
        // constant names. A null source yields Unknown or NotSpecified.
        this.ebayListingType = _getEbayListingType(watchlistItem.ebayListingType);
        this.ebayListingStatus = _getEbayListingStatus(watchlistItem.ebayListingStatus);
        this.ebayShippingType = _getEbayShippingType(watchlistItem.ebayShippingType);
        this.ebayCountBids = watchlistItem.ebayCountBids;
        this.ebayCountry = watchlistItem.ebayCountry;
        this.ebayZipCode = watchlistItem.ebayZipCode;
        this.ebayCityName = watchlistItem.ebayCityName;
        this.ebayShipToLocations = watchlistItem.ebayShipToLocations;
        this.isEbayBestOfferEnabled = watchlistItem.isEbayBestOfferEnabled;
        this.ebayProductReferenceId = watchlistItem.ebayProductReferenceId;
        this.ebayPaymentMethods = watchlistItem.ebayPaymentMethods;
        this.isEbayReturnAccepted = watchlistItem.isEbayReturnAccepted;
        this.ebayQuantity = watchlistItem.ebayQuantity;
        this.ebayQuantitySold = watchlistItem.ebayQuantitySold;
        this.ebayCondition = watchlistItem.ebayCondition;
        this.ebayConditionId = watchlistItem.ebayConditionId;
        this.ebayPpuQuantity = watchlistItem.ebayPpuQuantity;
        this.ebayPpuUnit = watchlistItem.ebayPpuUnit;
        this.isEbayPlusAvailable = watchlistItem.isEbayPlusAvailable;
        // The merchant type maps onto Unknown, Commercial or Private. Any other source constant is
        // logged and becomes Unknown.
        this.ebayMerchantBusinessType = _getEbayMerchantBusinessType(watchlistItem.ebayMerchantBusinessType);

        // endregion

        // region idealo fields

        this.idealoProductId = watchlistItem.idealoProductId;
        this.idealoOfferId = watchlistItem.idealoOfferId;

        // endregion

        // region billiger fields

        this.billigerProductId = watchlistItem.billigerProductId;
        this.billigerOfferId = watchlistItem.billigerOfferId;

        // endregion

        // region shoppingcom fields

        this.shoppingComProductId = watchlistItem.shoppingComProductId;
        this.shoppingComOfferId = watchlistItem.shoppingComOfferId;

        // endregion

        // region collection from store

        this.isCollectionFromStoreAvailable = watchlistItem.isCollectionFromStoreAvailable;

        // endregion

        // region vouchers

        this.hasVoucherCode = watchlistItem.hasVoucherCode;
        this.voucherCodeNotes = watchlistItem.voucherCodeNotes;

        // endregion

        // region stock status

        this.stockStatus = _getSyncWatchlistItemStockStatus(watchlistItem.stockStatus);

        // endregion

        // region condition

        this.conditionType = _getSyncWatchlistItemConditionType(watchlistItem.conditionType);

        // endregion

        // region is offer available

        this.isOfferAvailable = watchlistItem.isOfferAvailable;

        // endregion

        // region user data

        this.tags = watchlistItem.tags;
        this.tagsChangedTimestamp = watchlistItem.tagsChangedTimestamp;
        this.keywords = watchlistItem.keywords;
        // Energy scale conversion follows the same rule: null or an unlisted constant becomes
        // Unknown.
        this.energyEfficiencyScale = _getSyncWatchlistItemEnergyEfficiencyScale(watchlistItem.energyEfficiencyScale);
        this.energyEfficiencyClass = watchlistItem.energyEfficiencyClass;
        this.pricePerUnitInfo = watchlistItem.pricePerUnitInfo;
        this.brand = watchlistItem.brand;
        this.productDescription = watchlistItem.productDescription;
        this.manufacturer = watchlistItem.manufacturer;
        this.asin = watchlistItem.asin;
        this.upc = watchlistItem.upc;
        this.ean = watchlistItem.ean;
        this.gtin = watchlistItem.gtin;
        this.mpnr = watchlistItem.mpnr;
        this.mpn = watchlistItem.mpn;
        this.pzn = watchlistItem.pzn;
        this.sku = watchlistItem.sku;
        this.isbn = watchlistItem.isbn;
        this.eisbn = watchlistItem.eisbn;
        this.shoppingListId = watchlistItem.shoppingListId;
        this.shoppingListName = watchlistItem.shoppingListName;
        this.shoppingListDescription = watchlistItem.shoppingListDescription;
        this.shoppingListChangedTimestamp = watchlistItem.shoppingListChangedTimestamp;

        // endregion

        // region app data

        this.relevanceAPI = watchlistItem.relevanceAPI;
        // After this point the instance is ready for hashing and the sync dictionaries.
        this.relevanceApp = watchlistItem.relevanceApp;

        // endregion

    }

    /**
     * Writes into the WatchlistItem passed in and returns that same reference. The caller gets no
     * new object, and any WatchlistItem field not assigned here keeps its prior value. Most
     * Strings go through _getStringOrNull, so a title of "" arrives as null, while " " stays " ".
     */
    public WatchlistItem copyToWatchlistItem(WatchlistItem watchlistItem) {
        // region marketplace group

        watchlistItem.marketplaceId = this.marketplaceId;
        // Empty names and currencies become null, so a later copyFromWatchlistItem brings back
        // null, not "".
        watchlistItem.marketplaceName = _getStringOrNull(this.marketplaceName);
        watchlistItem.marketplaceGroupSortIndex = this.marketplaceGroupSortIndex;
        watchlistItem.marketplaceDefaultCurrency = _getStringOrNull(this.marketplaceDefaultCurrency);

        // endregion

        // region update state

        watchlistItem.sourceType = _getWatchlistItemSourceType(this.sourceType);
        // The reverse mapping of source and update state. A null sync enum gives WatchlistItem's
        // Unknown or Waiting.
        watchlistItem.updateState = _getWatchlistItemUpdateState(this.updateState);
        watchlistItem.updateId = _getStringOrNull(this.updateId);

        // endregion

        // region app identifier and timestamp

        watchlistItem.foundWithAppIdentifier = _getStringOrNull(this.foundWithAppIdentifier);
        watchlistItem.foundWithAppVersion = _getStringOrNull(this.foundWithAppVersion);
        // Timestamps are longs and are copied without change.
        watchlistItem.foundTimestamp = this.foundTimestamp;

        watchlistItem.lastUpdateWithAppIdentifier = _getStringOrNull(this.lastUpdateWithAppIdentifier);
        watchlistItem.lastUpdateWithAppVersion = _getStringOrNull(this.lastUpdateWithAppVersion);
        watchlistItem.lastUpdateTimestamp = this.lastUpdateTimestamp;

        // endregion

        watchlistItem.addedToWatchlistTimestamp = this.addedToWatchlistTimestamp;

        // region basic data

        watchlistItem.uniqueId = _getStringOrNull(this.uniqueId);
        watchlistItem.visibleUniqueId = _getStringOrNull(this.visibleUniqueId);
        watchlistItem.productId = _getStringOrNull(this.productId);
        watchlistItem.title = _getStringOrNull(this.title);
        watchlistItem.subTitle = _getStringOrNull(this.subTitle);
        watchlistItem.url = _getStringOrNull(this.url);
        watchlistItem.imageURL = _getStringOrNull(this.imageURL);
        watchlistItem.imageLargeURL = _getStringOrNull(this.imageLargeURL);

        // endregion

        // region category data

        watchlistItem.categoryId = _getStringOrNull(this.categoryId);
        watchlistItem.categoryName = _getStringOrNull(this.categoryName);

        // endregion

        // region store data

        watchlistItem.storeId = _getStringOrNull(this.storeId);
        watchlistItem.storeName = _getStringOrNull(this.storeName);
        watchlistItem.storeNotes = _getStringOrNull(this.storeNotes);
        watchlistItem.storeLocation = _getStringOrNull(this.storeLocation);
        watchlistItem.storeDomain = _getStringOrNull(this.storeDomain);
        watchlistItem.storeCountRatings = this.storeCountRatings;
        // The rating count and the positive percentage are numbers and are copied without
        // normalization.
        watchlistItem.storePercentPositiveRatings = this.storePercentPositiveRatings;

        // endregion

        // region psm marketplace

        watchlistItem.psmSubMarketplaceId = this.psmSubMarketplaceId;
        watchlistItem.psmSubMarketplaceName = _getStringOrNull(this.psmSubMarketplaceName);
        watchlistItem.psmSubMarketplaceUniqueId = _getStringOrNull(this.psmSubMarketplaceUniqueId);
        watchlistItem.psmSubMarketplaceProductId = _getStringOrNull(this.psmSubMarketplaceProductId);

        // endregion

        // region amazon fields

        watchlistItem.amazonASIN = _getStringOrNull(this.amazonASIN);
        // Amazon flags and numeric values go across unchanged. Only the string companions are
        // emptied to null.
        watchlistItem.hasAmazonPrice = this.hasAmazonPrice;
        watchlistItem.amazonPrice = this.amazonPrice;
        watchlistItem.amazonPriceCurrency = _getStringOrNull(this.amazonPriceCurrency);
        watchlistItem.hasAmazonShipping = this.hasAmazonShipping;
        watchlistItem.amazonShipping = this.amazonShipping;
        watchlistItem.amazonShippingCurrency = _getStringOrNull(this.amazonShippingCurrency);
        watchlistItem.amazonPricePerUnitInfo = _getStringOrNull(this.amazonPricePerUnitInfo);
        watchlistItem.amazonPriceIsEligibleForPrime = this.amazonPriceIsEligibleForPrime;
        watchlistItem.amazonPriceIsEligibleForSuperSaverShipping = this.amazonPriceIsEligibleForSuperSaverShipping;
        watchlistItem.hasAmazonMarketplacePrice = this.hasAmazonMarketplacePrice;
        watchlistItem.amazonMarketplacePrice = this.amazonMarketplacePrice;
        watchlistItem.amazonMarketplacePriceCurrency = _getStringOrNull(this.amazonMarketplacePriceCurrency);
        watchlistItem.hasAmazonMarketplaceShipping = this.hasAmazonMarketplaceShipping;
        watchlistItem.amazonMarketplaceShipping = this.amazonMarketplaceShipping;
        watchlistItem.amazonMarketplaceShippingCurrency = _getStringOrNull(this.amazonMarketplaceShippingCurrency);
        watchlistItem.amazonMarketplacePricePerUnitInfo = _getStringOrNull(this.amazonMarketplacePricePerUnitInfo);
        watchlistItem.amazonMarketplacePriceIsEligibleForPrime = this.amazonMarketplacePriceIsEligibleForPrime;
        watchlistItem.amazonMarketplacePriceIsEligibleForSuperSaverShipping = this.amazonMarketplacePriceIsEligibleForSuperSaverShipping;
        watchlistItem.hasAmazonListPrice = this.hasAmazonListPrice;
        watchlistItem.amazonListPrice = this.amazonListPrice;
        watchlistItem.amazonListPriceCurrency = _getStringOrNull(this.amazonListPriceCurrency);
        watchlistItem.hasAmazonLowestNewPrice = this.hasAmazonLowestNewPrice;
        watchlistItem.amazonLowestNewPrice = this.amazonLowestNewPrice;
        watchlistItem.amazonLowestNewPriceCurrency = _getStringOrNull(this.amazonLowestNewPriceCurrency);
        watchlistItem.hasAmazonLowestNewShipping = this.hasAmazonLowestNewShipping;
        watchlistItem.amazonLowestNewShipping = this.amazonLowestNewShipping;
        watchlistItem.amazonLowestNewShippingCurrency = _getStringOrNull(this.amazonLowestNewShippingCurrency);
        // Reads the same field as this.amazonLowestNewPricePerUnitInfo. The missing this. prefix
        // does not change what is copied.
        watchlistItem.amazonLowestNewPricePerUnitInfo = _getStringOrNull(amazonLowestNewPricePerUnitInfo);
        watchlistItem.hasAmazonLowestUsedPrice = this.hasAmazonLowestUsedPrice;
        watchlistItem.amazonLowestUsedPrice = this.amazonLowestUsedPrice;
        watchlistItem.amazonLowestUsedPriceCurrency = _getStringOrNull(this.amazonLowestUsedPriceCurrency);

        // endregion

        // region ebay

        watchlistItem.hasEbayAuctionPrice = this.hasEbayAuctionPrice;
        watchlistItem.ebayAuctionPrice = this.ebayAuctionPrice;
        watchlistItem.ebayAuctionPriceCurrency = _getStringOrNull(this.ebayAuctionPriceCurrency);
        watchlistItem.hasEbayBuyItNowPrice = this.hasEbayBuyItNowPrice;
        watchlistItem.ebayBuyItNowPrice = this.ebayBuyItNowPrice;
        watchlistItem.ebayBuyItNowPriceCurrency = _getStringOrNull(this.ebayBuyItNowPriceCurrency);
        watchlistItem.hasEbayDateEnd = this.hasEbayDateEnd;
        watchlistItem.ebayTimestampDateEnd = this.ebayTimestampDateEnd;
        // The sync enums map back onto SearchEbayTypes by constant name. A null field gives
        // Unknown or NotSpecified instead of null on the WatchlistItem.
        watchlistItem.ebayListingType = _getWatchlistItemEbayListingType(this.ebayListingType);
        watchlistItem.ebayListingStatus = _getWatchlistItemEbayListingStatus(this.ebayListingStatus);
        watchlistItem.ebayShippingType = _getWatchlistItemEbayShippingType(this.ebayShippingType);
        watchlistItem.ebayCountBids = this.ebayCountBids;
        watchlistItem.ebayCountry = _getStringOrNull(this.ebayCountry);
        watchlistItem.ebayZipCode = _getStringOrNull(this.ebayZipCode);
        watchlistItem.ebayCityName = _getStringOrNull(this.ebayCityName);
        watchlistItem.ebayShipToLocations = _getStringOrNull(this.ebayShipToLocations);
        watchlistItem.isEbayBestOfferEnabled = this.isEbayBestOfferEnabled;
        watchlistItem.ebayProductReferenceId = _getStringOrNull(this.ebayProductReferenceId);
        watchlistItem.ebayPaymentMethods = _getStringOrNull(this.ebayPaymentMethods);
        watchlistItem.isEbayReturnAccepted = this.isEbayReturnAccepted;
        watchlistItem.ebayQuantity = this.ebayQuantity;
        watchlistItem.ebayQuantitySold = this.ebayQuantitySold;
        watchlistItem.ebayCondition = _getStringOrNull(this.ebayCondition);
        watchlistItem.ebayConditionId = this.ebayConditionId;
        watchlistItem.ebayPpuQuantity = this.ebayPpuQuantity;
        watchlistItem.ebayPpuUnit = _getStringOrNull(this.ebayPpuUnit);
        watchlistItem.isEbayPlusAvailable = this.isEbayPlusAvailable;
        // The merchant type maps back the same way, with null giving Unknown.
        watchlistItem.ebayMerchantBusinessType = _getWatchlistItemEbayMerchantBusinessType(this.ebayMerchantBusinessType);

        // endregion

        // region idealo fields

        watchlistItem.idealoProductId = this.idealoProductId;
        watchlistItem.idealoOfferId = this.idealoOfferId;

        // endregion

        // region billiger fields

        watchlistItem.billigerProductId = _getStringOrNull(this.billigerProductId);
        watchlistItem.billigerOfferId = _getStringOrNull(this.billigerOfferId);

        // endregion

        // region shoppingcom fields

        watchlistItem.shoppingComProductId = _getStringOrNull(this.shoppingComProductId);
        watchlistItem.shoppingComOfferId = _getStringOrNull(this.shoppingComOfferId);

        // endregion

        // region price & shipping data (generic)

        watchlistItem.hasPrice = this.hasPrice;
        // The generic price block comes later here than in copyFromWatchlistItem. Each assignment
        // is independent, so the order has no effect.
        watchlistItem.price = this.price;
        watchlistItem.priceCurrency = _getStringOrNull(this.priceCurrency);
        watchlistItem.hasShipping = this.hasShipping;
        watchlistItem.shipping = this.shipping;
        watchlistItem.shippingCurrency = _getStringOrNull(this.shippingCurrency);

        // endregion

        // region stock status

        watchlistItem.stockStatus = _getWatchlistItemStockStatus(this.stockStatus);

        // endregion

        // region condition

        watchlistItem.conditionType = _getWatchlistItemConditionType(this.conditionType);

        // endregion

        // region collection from store

        watchlistItem.isCollectionFromStoreAvailable = this.isCollectionFromStoreAvailable;

        // endregion

        // region vouchers

        watchlistItem.hasVoucherCode = this.hasVoucherCode;
        watchlistItem.voucherCodeNotes = _getStringOrNull(this.voucherCodeNotes);

        // endregion

        // region is offer available

        watchlistItem.isOfferAvailable = this.isOfferAvailable;

        // endregion

        // region energy efficiency

        watchlistItem.energyEfficiencyScale = _getWatchlistItemEnergyEfficiencyScale(this.energyEfficiencyScale);
        // The scale maps back through _getWatchlistItemEnergyEfficiencyScale. The class string is
        // emptied to null.
        watchlistItem.energyEfficiencyClass = _getStringOrNull(this.energyEfficiencyClass);

        // endregion

        // region price/shipping/unit

        watchlistItem.pricePerUnitInfo = _getStringOrNull(this.pricePerUnitInfo);

        // endregion

        // region product details

        watchlistItem.brand = _getStringOrNull(this.brand);
        watchlistItem.productDescription = _getStringOrNull(this.productDescription);
        watchlistItem.manufacturer = _getStringOrNull(this.manufacturer);
        watchlistItem.asin = _getStringOrNull(this.asin);
        watchlistItem.upc = _getStringOrNull(this.upc);
        watchlistItem.ean = _getStringOrNull(this.ean);
        watchlistItem.gtin = _getStringOrNull(this.gtin);
        watchlistItem.mpnr = _getStringOrNull(this.mpnr);
        watchlistItem.mpn = _getStringOrNull(this.mpn);
        watchlistItem.pzn = _getStringOrNull(this.pzn);
        watchlistItem.sku = _getStringOrNull(this.sku);
        watchlistItem.isbn = _getStringOrNull(this.isbn);
        watchlistItem.eisbn = _getStringOrNull(this.eisbn);

        // endregion

        // region user data

        watchlistItem.tags = _getStringOrNull(this.tags);
        // The tag string is emptied to null. Its change timestamp is copied as is.
        watchlistItem.tagsChangedTimestamp = this.tagsChangedTimestamp;
        watchlistItem.keywords = _getStringOrNull(this.keywords);

        // endregion

        // region shopping list

        watchlistItem.shoppingListId = _getStringOrNull(this.shoppingListId);
        watchlistItem.shoppingListName = _getStringOrNull(this.shoppingListName);
        watchlistItem.shoppingListDescription = _getStringOrNull(this.shoppingListDescription);
        watchlistItem.shoppingListChangedTimestamp = this.shoppingListChangedTimestamp;

        // endregion

        // region app data

        watchlistItem.relevanceAPI = this.relevanceAPI;
        // Relevance values close the copy. The same instance is returned below.
        watchlistItem.relevanceApp = this.relevanceApp;

        // endregion

        // return the filled object
        return watchlistItem;
    }

    /**
     * Returns null for both null and the empty string, and any other string unchanged: null gives
     * null, "" gives null, " " gives " " because isEmpty only checks the length.
     */
    private String _getStringOrNull(String s) {
        String d = null;
        if(s != null && !s.isEmpty()) {
            d = s;
        }
        return d;
    }

    // endregion
    // region sync hash
    // only fast hash for sync comparision

    public String getHashForSync() {
        // Builds the fast comparison hash from a fixed subset of fields in a fixed order:
        // uniqueId, title, storeName, generic price and shipping with their flags,
        // pricePerUnitInfo, the voucher pair, the eBay listing status id, five Amazon flag/price
        // pairs, then keywords and tags. Each value is first turned into its own MD5 string, and
        // the concatenation is hashed again. Reordering or adding an append changes every
        // resulting hash.
        StringBuilder stringBuffer;

        // create string builder with fixed attributes
        stringBuffer = new StringBuilder();
        // A null uniqueId contributes md5(""), the same as an empty one, so null and "" cannot be
        // told apart by this hash.
        stringBuffer.append(this._getHashForString(uniqueId));
        stringBuffer.append(this._getHashForString(title));
        stringBuffer.append(this._getHashForString(storeName));
        // The flag and the value are appended as separate pieces. A price that changes while
        // hasPrice stays false still changes the hash.
        stringBuffer.append(this._getHashForBool(hasPrice));
        // Rounded to two decimals before hashing, so 19.99f and 19.990001f give the same piece
        // "19.99".
        stringBuffer.append(this._getHashForFloat(price));
        stringBuffer.append(this._getHashForBool(hasShipping));
        stringBuffer.append(this._getHashForFloat(shipping));
        stringBuffer.append(this._getHashForString(pricePerUnitInfo));
        stringBuffer.append(this._getHashForBool(hasVoucherCode));
        stringBuffer.append(this._getHashForString(voucherCodeNotes));
        // Uses the enum's int id, not its name. Renaming a constant keeps the hash, while changing
        // its id changes the hash.
        stringBuffer.append(this._getHashForInt(ebayListingStatus.getValue()));

        // The Amazon pairs follow in this order: own price, marketplace, list, lowest new, lowest
        // used. Shipping and currencies are not included.
        stringBuffer.append(this._getHashForBool(hasAmazonPrice));
        stringBuffer.append(this._getHashForFloat(amazonPrice));

        stringBuffer.append(this._getHashForBool(hasAmazonMarketplacePrice));
        stringBuffer.append(this._getHashForFloat(amazonMarketplacePrice));

        stringBuffer.append(this._getHashForBool(hasAmazonListPrice));
        stringBuffer.append(this._getHashForFloat(amazonListPrice));

        stringBuffer.append(this._getHashForBool(hasAmazonLowestNewPrice));
        stringBuffer.append(this._getHashForFloat(amazonLowestNewPrice));

        stringBuffer.append(this._getHashForBool(hasAmazonLowestUsedPrice));
        stringBuffer.append(this._getHashForFloat(amazonLowestUsedPrice));

        // complete with variable data
        stringBuffer.append(this._getHashForString(keywords));
        stringBuffer.append(this._getHashForString(tags));

        // build md5 & convert md5 to full lowercase
        return Utils.md5(stringBuffer.toString()).toLowerCase();
    }

    // endregion
    // region check sync hash
    // complete attribute check

    public String getHashFull() throws IllegalAccessException {
        // Hashes every public field found by reflection, in the order getFields returns them.
        // Booleans become md5("1") or md5("0"), ints "%d", floats "%.2f" and Strings their text.
        // Enums contribute their getValue id. Long fields and any other type match no branch and
        // are skipped without a trace, so timestamps never affect this hash.
        StringBuilder stringBuilder;

        stringBuilder = new StringBuilder();
        for(Field field : this.getClass().getFields()) {
            Class fieldClass = field.getType();
            // field.get boxes primitive values. The casts below unbox them according to the
            // declared field type.
            Object fieldValue = field.get(this);

            if(fieldClass == boolean.class) {
                stringBuilder.append(_getHashForBool((boolean)fieldValue));
            } else if(fieldClass == int.class) {
                stringBuilder.append(_getHashForInt((int)fieldValue));
            } else if(fieldClass == float.class) {
                stringBuilder.append(_getHashForFloat((float)fieldValue));
            } else if(fieldClass == String.class) {
                // A null String field falls to md5("") in _getHashForString, like an empty one.
                stringBuilder.append(_getHashForString((String)fieldValue));
            } else if(SyncWatchlistItemEnum.class.isAssignableFrom(fieldClass)) {
                // Every nested enum implements SyncWatchlistItemEnum, so this branch covers all
                // enum fields. It calls getValue on the field value, which must therefore be
                // non-null.
                stringBuilder.append(_getHashForInt(((SyncWatchlistItemEnum)fieldValue).getValue()));
            }
        }

        // Same final step as getHashForSync: one MD5 over the concatenated pieces, lowercased.
        return Utils.md5(stringBuilder.toString()).toLowerCase();
    }

    public String getHashDebug() {
        // Reads no field. It hashes the fixed samples "1234", true, false, 12.34f (as "12.34") and
        // 1234 (as "1234") with the same helpers, so the result stays the same for any instance.
        return Utils.md5(_getHashForString("1234") + _getHashForBool(true) + _getHashForBool(false) + _getHashForFloat(12.34f) + _getHashForInt(1234)).toLowerCase();
    }

    // endregion
    // region local <-> server

    public Map<String, Object> toDictionaryForSyncCallCheck() {
        // The check map reports the latest of three timestamps. With found 100, added 250 and
        // lastUpdate 200, the first test raises the value to 250, the second leaves it, and 250 is
        // sent.
        long timestampDate;

        // generate global timestamp of watchlist item (last update)
        timestampDate = this.foundTimestamp;
        // A strict comparison means equal timestamps keep the earlier candidate, which has the
        // same value anyway.
        if(this.addedToWatchlistTimestamp > timestampDate) timestampDate = this.addedToWatchlistTimestamp;
        if(this.lastUpdateTimestamp > timestampDate) timestampDate = this.lastUpdateTimestamp;

        // returns a simple hashmap=dictionary
        Map<String, Object> dictionary = new HashMap<>();
        // uniqueId may be null. HashMap accepts a null value, so the map is still built.
        dictionary.put("uniqueId", this.uniqueId);
        dictionary.put("hashSync", this.getHashForSync());
        // Stored as a boxed Long, since timestampDate is a long.
        dictionary.put("timestampLastUpdate", timestampDate);
        return dictionary;
    }

    /**
     * Turns every public field into a map entry keyed by field name. Booleans become 1 or 0, ints,
     * longs, floats and Strings stay as they are, and enums become their getValue id. A field of
     * any other type stops the loop with an Exception naming that type, so no partial map is
     * returned. IllegalAccessException from field.get is also passed on.
     */
    public Map<String, Object> toDictionaryForSyncCallUpdate() throws IllegalAccessException, Exception {
        String name;
        Class type;
        Object value;

        Map<String, Object> dictionary = new HashMap<>();

        // run through all native or wrapped attributes
        for(Field field : this.getClass().getFields()) {
            // read meta data
            name = field.getName();
            type = field.getType();
            value = field.get(this);

            // convert boolean to number
            if(type == boolean.class) {
                // field.get returns a boxed Boolean. The cast unboxes it, and Boolean.TRUE.equals
                // reboxes it, so true yields 1 and false yields 0.
                if(Boolean.TRUE.equals((boolean)value)) {
                    dictionary.put(name, 1);
                } else {
                    dictionary.put(name, 0);
                }
                continue;
            }

            // take native values
            if(type == int.class) {
                // Each branch ends with continue so that a handled field never reaches the throw
                // at the end of the loop.
                dictionary.put(name, (int)value);
                continue;
            }
            if(type == long.class) {
                dictionary.put(name, (long)value);
                continue;
            }
            if(type == float.class) {
                dictionary.put(name, (float)value);
                continue;
            }
            if(type == String.class) {
                // A null String is stored as a null map value, not skipped. An empty string is
                // sent as "", not normalized.
                dictionary.put(name, (String)value);
                continue;
            }
            if(SyncWatchlistItemEnum.class.isAssignableFrom(type)) {
                // Sends the int id, for example eBayShippingTypeFree as 5. A null enum field would
                // fail at getValue, but the constructor and copyFromWatchlistItem never leave one
                // null.
                dictionary.put(name, ((SyncWatchlistItemEnum)value).getValue());
                continue;
            }

            // throw exception to be aware of other types
            throw new Exception("be aware of type: " + type.toString());
        }

        // add hash values at end
        dictionary.put("hashSync", this.getHashForSync());
        dictionary.put("hashFull", this.getHashFull());

        // return the new instance of dictionary=hashmap
        return dictionary;
    }

    /**
     * A removal needs only the item key, so only uniqueId is sent. It is put even when null.
     */
    public Map<String, Object> toDictionaryForSyncCallRemove() {
        // returns a simple hashmap=dictionary
        Map<String, Object> dictionary = new HashMap<>();
        dictionary.put("uniqueId", this.uniqueId);
        return dictionary;
    }

    // endregion
    // region helper for ui

    public ArrayList<String> getArrayAttributes() {
        // Lists every public field name, marking String fields with a " String" suffix, then
        // appends a separator and two counts. With 3 fields of which 1 is a String, the tail reads
        // "-----", "Attributes: 3", "String: 1". The names follow getFields order.
        ArrayList<String> arrayList = new ArrayList<>();

        // build helper array for ui
        int countStrings = 0;
        Field[] fields = this.getClass().getFields();
        for(Field field : fields) {
            Class fieldType = field.getType();

            if(fieldType == String.class) {
                // String.format here has no explicit Locale. The output contains only the field
                // name and plain text.
                arrayList.add(String.format("%s String", field.getName()));
                countStrings++;
            } else {
                arrayList.add(field.getName());
            }
        }

        // add summary
        arrayList.add("-----");
        // fields.length counts all public fields, including the Strings already counted
        // separately.
        arrayList.add(String.format("Attributes: %d", fields.length));
        arrayList.add(String.format("String: %d", countStrings));

        return arrayList;
    }

    // endregion
    // region public types

    public enum SyncWatchlistItemSourceType implements SyncWatchlistItemEnum {

        /**
         * Each id is what getValue returns, what the update map sends and what getHashFull hashes.
         * Changing an id changes the wire value and every hash of items with that source.
         */
        SyncWatchlistItemSourceTypeUnknown(0),
        SyncWatchlistItemSourceTypePSM(1),
        SyncWatchlistItemSourceTypeSDC(2),
        SyncWatchlistItemSourceTypeIdealo(3),
        SyncWatchlistItemSourceTypeEbay(4),
        SyncWatchlistItemSourceTypeAmazon(5),
        SyncWatchlistItemSourceTypeBilliger(6),
        SyncWatchlistItemSourceTypeKelkoo(7),
        SyncWatchlistItemSourceTypeShopping24(8);

        private final int id;

        SyncWatchlistItemSourceType(int id) { this.id = id; }

        public int getValue() { return id; }

        /**
         * Maps ids 0 to 8 onto their constants. Any other int, such as 9 or -1, falls to Unknown,
         * the same constant as 0.
         */
        public static SyncWatchlistItemSourceType parseValue(int id) {
            SyncWatchlistItemSourceType result;

            switch (id) {
                case 0:
                    result = SyncWatchlistItemSourceType.SyncWatchlistItemSourceTypeUnknown;
                    break;
                case 1:
                    result = SyncWatchlistItemSourceType.SyncWatchlistItemSourceTypePSM;
                    break;
                case 2:
                    result = SyncWatchlistItemSourceType.SyncWatchlistItemSourceTypeSDC;
                    break;
                case 3:
                    result = SyncWatchlistItemSourceType.SyncWatchlistItemSourceTypeIdealo;
                    break;
                case 4:
                    result = SyncWatchlistItemSourceType.SyncWatchlistItemSourceTypeEbay;
                    break;
                case 5:
                    result = SyncWatchlistItemSourceType.SyncWatchlistItemSourceTypeAmazon;
                    break;
                case 6:
                    result = SyncWatchlistItemSourceType.SyncWatchlistItemSourceTypeBilliger;
                    break;
                case 7:
                    result = SyncWatchlistItemSourceType.SyncWatchlistItemSourceTypeKelkoo;
                    break;
                case 8:
                    result = SyncWatchlistItemSourceType.SyncWatchlistItemSourceTypeShopping24;
                    break;
                default:
                    result = SyncWatchlistItemSourceType.SyncWatchlistItemSourceTypeUnknown;
            }

            return result;
        }

    }

    /**
     * Two states only. parseValue maps 1 to InProgress and every other value, including unknown
     * ids such as 2, to Waiting.
     */
    public enum SyncWatchlistItemUpdateState implements SyncWatchlistItemEnum {

        SyncWatchlistItemUpdateStateWaiting(0),
        SyncWatchlistItemUpdateStateInProgress(1);

        private final int id;

        SyncWatchlistItemUpdateState(int id) {this.id = id;}

        public int getValue() {return id;}

        public static SyncWatchlistItemUpdateState parseValue(int id) {
            SyncWatchlistItemUpdateState result;

            switch(id) {
                case 0:
                    result = SyncWatchlistItemUpdateState.SyncWatchlistItemUpdateStateWaiting;
                    break;
                case 1:
                    result = SyncWatchlistItemUpdateState.SyncWatchlistItemUpdateStateInProgress;
                    break;
                default:
                    result = SyncWatchlistItemUpdateState.SyncWatchlistItemUpdateStateWaiting;
            }

            return result;
        }
    }

    /**
     * Ids 0 to 2. parseValue returns Unknown for anything outside 1 and 2.
     */
    public enum SyncWatchlistItemEnergyEfficiencyScale implements SyncWatchlistItemEnum {

        SyncWatchlistItemEnergyEfficiencyScaleUnknown(0),
        SyncWatchlistItemEnergyEfficiencyScaleATripplePlusTillG(1),
        SyncWatchlistItemEnergyEfficiencyScaleATillG(2);

        private final int id;

        SyncWatchlistItemEnergyEfficiencyScale(int id) {this.id = id;}

        public int getValue() {return id;}

        public static SyncWatchlistItemEnergyEfficiencyScale parseValue(int id) {
            SyncWatchlistItemEnergyEfficiencyScale result;

            switch (id) {
                case 0:
                    result = SyncWatchlistItemEnergyEfficiencyScale.SyncWatchlistItemEnergyEfficiencyScaleUnknown;
                    break;
                case 1:
                    result = SyncWatchlistItemEnergyEfficiencyScale.SyncWatchlistItemEnergyEfficiencyScaleATripplePlusTillG;
                    break;
                case 2:
                    result = SyncWatchlistItemEnergyEfficiencyScale.SyncWatchlistItemEnergyEfficiencyScaleATillG;
                    break;
                default:
                    result = SyncWatchlistItemEnergyEfficiencyScale.SyncWatchlistItemEnergyEfficiencyScaleUnknown;
            }

            return result;
        }

    }

    /**
     * Only Unknown (0) and InStock (1). parseValue maps every other id to Unknown.
     */
    public enum SyncWatchlistItemStockStatus implements SyncWatchlistItemEnum {

        SyncWatchlistItemStockStatusUnknown(0),
        SyncWatchlistItemStockStatusInStock(1);

        private final int id;

        SyncWatchlistItemStockStatus(int id) {this.id = id;}

        public int getValue() {return id;}

        public static SyncWatchlistItemStockStatus parseValue(int id) {
            SyncWatchlistItemStockStatus result;

            switch (id) {
                case 0:
                    result = SyncWatchlistItemStockStatusUnknown;
                    break;
                case 1:
                    result = SyncWatchlistItemStockStatusInStock;
                    break;
                default:
                    result = SyncWatchlistItemStockStatusUnknown;
            }

            return result;
        }

    }

    /**
     * Ids 0 to 3 for unknown, new, refurbished and used. Out-of-range input gives Unknown.
     */
    public enum SyncWatchlistItemConditionType implements SyncWatchlistItemEnum {

        SyncWatchlistItemConditionTypeUnknown(0),
        SyncWatchlistItemConditionTypeNew(1),
        SyncWatchlistItemConditionTypeRefurbished(2),
        SyncWatchlistItemConditionTypeUsed(3);

        private final int id;

        SyncWatchlistItemConditionType(int id) {this.id = id;}

        public int getValue() {return id;}

        public static SyncWatchlistItemConditionType parseValue(int id) {
            SyncWatchlistItemConditionType result;

            switch (id) {
                case 0:
                    result = SyncWatchlistItemConditionTypeUnknown;
                    break;
                case 1:
                    result = SyncWatchlistItemConditionTypeNew;
                    break;
                case 2:
                    result = SyncWatchlistItemConditionTypeRefurbished;
                    break;
                case 3:
                    result = SyncWatchlistItemConditionTypeUsed;
                    break;
                default:
                    result = SyncWatchlistItemConditionTypeUnknown;
            }

            return result;
        }

    }

    /**
     * Ids 0 to 8. NotSpecified (0) is both the constructor default and the parseValue fallback for
     * unknown ids.
     */
    public enum eBayShippingType implements SyncWatchlistItemEnum {

        eBayShippingTypeNotSpecified(0),
        eBayShippingTypeCalculated(1),
        eBayShippingTypeCalculatedDomesticFlatInternational(2),
        eBayShippingTypeFlat(3),
        eBayShippingTypeFlatDomesticCalculatedInternational(4),
        eBayShippingTypeFree(5),
        eBayShippingTypeFreePickup(6),
        eBayShippingTypeFreight(7),
        eBayShippingTypeFreightFlat(8);

        private final int id;

        eBayShippingType(int id) {this.id = id;}

        public int getValue() {return id;}

        public static eBayShippingType parseValue(int id) {
            eBayShippingType result;

            switch (id) {
                case 0:
                    result = eBayShippingType.eBayShippingTypeNotSpecified;
                    break;
                case 1:
                    result = eBayShippingType.eBayShippingTypeCalculated;
                    break;
                case 2:
                    result = eBayShippingType.eBayShippingTypeCalculatedDomesticFlatInternational;
                    break;
                case 3:
                    result = eBayShippingType.eBayShippingTypeFlat;
                    break;
                case 4:
                    result = eBayShippingType.eBayShippingTypeFlatDomesticCalculatedInternational;
                    break;
                case 5:
                    result = eBayShippingType.eBayShippingTypeFree;
                    break;
                case 6:
                    result = eBayShippingType.eBayShippingTypeFreePickup;
                    break;
                case 7:
                    result = eBayShippingType.eBayShippingTypeFreight;
                    break;
                case 8:
                    result = eBayShippingType.eBayShippingTypeFreightFlat;
                    break;
                default:
                    result = eBayShippingType.eBayShippingTypeNotSpecified;
            }

            return result;
        }

    }

    /**
     * Ids 0 to 6. This enum's id is the one eBay value in getHashForSync, so renumbering changes
     * the fast hash of every eBay item.
     */
    public enum eBayListingStatus implements SyncWatchlistItemEnum {

        eBayListingStatusUnknown(0),
        eBayListingStatusActive(1),
        eBayListingStatusCanceled(2),
        eBayListingStatusEnded(3),
        eBayListingStatusEndedWithSales(4),
        eBayListingStatusEndedWithoutSales(5),
        eBayListingStatusCompleted(6);

        private final int id;

        eBayListingStatus(int id) {this.id = id;}

        public int getValue() {return this.id;}

        public static eBayListingStatus parseValue(int id) {
            eBayListingStatus result;

            switch (id) {
                case 0:
                    result = eBayListingStatusUnknown;
                    break;
                case 1:
                    result = eBayListingStatusActive;
                    break;
                case 2:
                    result = eBayListingStatusCanceled;
                    break;
                case 3:
                    result = eBayListingStatusEnded;
                    break;
                case 4:
                    result = eBayListingStatusEndedWithSales;
                    break;
                case 5:
                    result = eBayListingStatusEndedWithoutSales;
                    break;
                case 6:
                    result = eBayListingStatusCompleted;
                    break;
                default:
                    result = eBayListingStatusUnknown;
            }

            return result;
        }

    }

    /**
     * Ids 0 to 13. parseValue returns Unknown for 14 or any negative value.
     */
    public enum eBayListingType implements SyncWatchlistItemEnum {

        eBayListingTypeUnknown(0),
        eBayListingTypeAdFormat(1),
        eBayListingTypeAuction(2),
        eBayListingTypeAuctionWithBIN(3),
        eBayListingTypeClassified(4),
        eBayListingTypeFixedPrice(5),
        eBayListingTypeStoreInventory(6),
        eBayListingTypeAdType(7),
        eBayListingTypeChinese(8),
        eBayListingTypeFixedPriceItem(9),
        eBayListingTypeHalf(10),
        eBayListingTypeLeadGeneration(11),
        eBayListingTypeLive(12),
        eBayListingTypePersonalOffer(13);

        private final int id;

        eBayListingType(int id) {this.id = id;}

        public int getValue() {return this.id;}

        public static eBayListingType parseValue(int id) {
            eBayListingType result;

            switch (id) {
                case 0:
                    result = eBayListingTypeUnknown;
                    break;
                case 1:
                    result = eBayListingTypeAdFormat;
                    break;
                case 2:
                    result = eBayListingTypeAuction;
                    break;
                case 3:
                    result = eBayListingTypeAuctionWithBIN;
                    break;
                case 4:
                    result = eBayListingTypeClassified;
                    break;
                case 5:
                    result = eBayListingTypeFixedPrice;
                    break;
                case 6:
                    result = eBayListingTypeStoreInventory;
                    break;
                case 7:
                    result = eBayListingTypeAdType;
                    break;
                case 8:
                    result = eBayListingTypeChinese;
                    break;
                case 9:
                    result = eBayListingTypeFixedPriceItem;
                    break;
                case 10:
                    result = eBayListingTypeHalf;
                    break;
                case 11:
                    result = eBayListingTypeLeadGeneration;
                    break;
                case 12:
                    result = eBayListingTypeLive;
                    break;
                case 13:
                    result = eBayListingTypePersonalOffer;
                    break;
                default:
                    result = eBayListingTypeUnknown;
            }

            return result;
        }

    }

    /**
     * Ids 0 to 2. parseValue falls back to Unknown like the other enums.
     */
    public enum eBayMerchantBusinessType implements SyncWatchlistItemEnum {

        eBayMerchantBusinessTypeUnknown(0),
        eBayMerchantBusinessTypeCommercial(1),
        eBayMerchantBusinessTypePrivate(2);

        private final int id;

        eBayMerchantBusinessType(int id) {
            this.id = id;
        }

        public int getValue() {
            return this.id;
        }

        public static eBayMerchantBusinessType parseValue(int id) {
            eBayMerchantBusinessType result;

            switch (id) {
                case 0:
                    result = eBayMerchantBusinessTypeUnknown;
                    break;
                case 1:
                    result = eBayMerchantBusinessTypeCommercial;
                    break;
                case 2:
                    result = eBayMerchantBusinessTypePrivate;
                    break;
                default:
                    result = eBayMerchantBusinessTypeUnknown;
            }

            return result;
        }

    }

    // endregion
    // region package types

    interface SyncWatchlistItemEnum {
        /**
         * The reflection code uses isAssignableFrom against this interface to find enum fields. A
         * new field enum must implement it, or toDictionaryForSyncCallUpdate throws on it and
         * getHashFull skips it.
         */
        int getValue();
    }

    // endregion

    /* private functions */
    // region watchlist <-> sync

    // eBay

    private eBayListingType _getEbayListingType(SearchEbayTypes.eBayListingType listingType) {
        // Converts the SearchEbayTypes listing type to the nested one by matching constant names.
        // A null input gives Unknown without logging. The default branch handles a SearchEbayTypes
        // constant with no case here, logs its name with Logger.d and also gives Unknown. Case
        // labels are unqualified because Java requires that in switches over an enum.
        eBayListingType result;

        if(listingType == null) {
            result = eBayListingType.eBayListingTypeUnknown;
        } else {
            switch(listingType) {
                case eBayListingTypeUnknown:
                    result = eBayListingType.eBayListingTypeUnknown;
                    break;
                case eBayListingTypeAdFormat:
                    result = eBayListingType.eBayListingTypeAdFormat;
                    break;
                case eBayListingTypeAuction:
                    result = eBayListingType.eBayListingTypeAuction;
                    break;
                case eBayListingTypeAuctionWithBIN:
                    result = eBayListingType.eBayListingTypeAuctionWithBIN;
                    break;
                case eBayListingTypeClassified:
                    result = eBayListingType.eBayListingTypeClassified;
                    break;
                case eBayListingTypeFixedPrice:
                    result = eBayListingType.eBayListingTypeFixedPrice;
                    break;
                case eBayListingTypeStoreInventory:
                    result = eBayListingType.eBayListingTypeStoreInventory;
                    break;
                case eBayListingTypeAdType:
                    result = eBayListingType.eBayListingTypeAdType;
                    break;
                case eBayListingTypeChinese:
                    result = eBayListingType.eBayListingTypeChinese;
                    break;
                case eBayListingTypeFixedPriceItem:
                    result = eBayListingType.eBayListingTypeFixedPriceItem;
                    break;
                case eBayListingTypeHalf:
                    result = eBayListingType.eBayListingTypeHalf;
                    break;
                case eBayListingTypeLeadGeneration:
                    result = eBayListingType.eBayListingTypeLeadGeneration;
                    break;
                case eBayListingTypeLive:
                    result = eBayListingType.eBayListingTypeLive;
                    break;
                case eBayListingTypePersonalOffer:
                    result = eBayListingType.eBayListingTypePersonalOffer;
                    break;
                default:
                    // Only reached for a source constant not listed above. Logging makes the gap
                    // visible while the item still syncs as Unknown.
                    Logger.d("missing type casting for " + listingType.toString());
                    result = eBayListingType.eBayListingTypeUnknown;
            }
        }

        return result;
    }

    /**
     * The exact reverse of _getEbayListingType, used by copyToWatchlistItem. Null gives the
     * SearchEbayTypes Unknown constant, so the WatchlistItem never receives null here.
     */
    private SearchEbayTypes.eBayListingType _getWatchlistItemEbayListingType(eBayListingType listingType) {
        SearchEbayTypes.eBayListingType result;

        if(listingType == null) {
            result = SearchEbayTypes.eBayListingType.eBayListingTypeUnknown;
        } else {
            switch(listingType) {
                case eBayListingTypeUnknown:
                    result = SearchEbayTypes.eBayListingType.eBayListingTypeUnknown;
                    break;
                case eBayListingTypeAdFormat:
                    result = SearchEbayTypes.eBayListingType.eBayListingTypeAdFormat;
                    break;
                case eBayListingTypeAuction:
                    result = SearchEbayTypes.eBayListingType.eBayListingTypeAuction;
                    break;
                case eBayListingTypeAuctionWithBIN:
                    result = SearchEbayTypes.eBayListingType.eBayListingTypeAuctionWithBIN;
                    break;
                case eBayListingTypeClassified:
                    result = SearchEbayTypes.eBayListingType.eBayListingTypeClassified;
                    break;
                case eBayListingTypeFixedPrice:
                    result = SearchEbayTypes.eBayListingType.eBayListingTypeFixedPrice;
                    break;
                case eBayListingTypeStoreInventory:
                    result = SearchEbayTypes.eBayListingType.eBayListingTypeStoreInventory;
                    break;
                case eBayListingTypeAdType:
                    result = SearchEbayTypes.eBayListingType.eBayListingTypeAdType;
                    break;
                case eBayListingTypeChinese:
                    result = SearchEbayTypes.eBayListingType.eBayListingTypeChinese;
                    break;
                case eBayListingTypeFixedPriceItem:
                    result = SearchEbayTypes.eBayListingType.eBayListingTypeFixedPriceItem;
                    break;
                case eBayListingTypeHalf:
                    result = SearchEbayTypes.eBayListingType.eBayListingTypeHalf;
                    break;
                case eBayListingTypeLeadGeneration:
                    result = SearchEbayTypes.eBayListingType.eBayListingTypeLeadGeneration;
                    break;
                case eBayListingTypeLive:
                    result = SearchEbayTypes.eBayListingType.eBayListingTypeLive;
                    break;
                case eBayListingTypePersonalOffer:
                    result = SearchEbayTypes.eBayListingType.eBayListingTypePersonalOffer;
                    break;
                default:
                    Logger.d("missing type casting for " + listingType.toString());
                    result = SearchEbayTypes.eBayListingType.eBayListingTypeUnknown;
            }
        }

        return result;
    }

    /**
     * Listing status mapping by constant name. Null and unlisted constants both end as Unknown,
     * and only the unlisted case is logged.
     */
    private eBayListingStatus _getEbayListingStatus(SearchEbayTypes.eBayListingStatus listingStatus) {
        eBayListingStatus result;

        if(listingStatus == null) {
            result = eBayListingStatus.eBayListingStatusUnknown;
        } else {
            switch(listingStatus) {
                case eBayListingStatusUnknown:
                    result = eBayListingStatus.eBayListingStatusUnknown;
                    break;
                case eBayListingStatusActive:
                    result = eBayListingStatus.eBayListingStatusActive;
                    break;
                case eBayListingStatusCanceled:
                    result = eBayListingStatus.eBayListingStatusCanceled;
                    break;
                case eBayListingStatusEnded:
                    result = eBayListingStatus.eBayListingStatusEnded;
                    break;
                case eBayListingStatusEndedWithSales:
                    result = eBayListingStatus.eBayListingStatusEndedWithSales;
                    break;
                case eBayListingStatusEndedWithoutSales:
                    result = eBayListingStatus.eBayListingStatusEndedWithoutSales;
                    break;
                case eBayListingStatusCompleted:
                    result = eBayListingStatus.eBayListingStatusCompleted;
                    break;
                default:
                    Logger.d("missing type casting for " + listingStatus.toString());
                    result = eBayListingStatus.eBayListingStatusUnknown;
            }
        }

        return result;
    }

    /**
     * The reverse status mapping used when writing back to a WatchlistItem, with Unknown as the
     * fallback.
     */
    private SearchEbayTypes.eBayListingStatus _getWatchlistItemEbayListingStatus(eBayListingStatus listingStatus) {
        SearchEbayTypes.eBayListingStatus result;

        if(listingStatus == null) {
            result = SearchEbayTypes.eBayListingStatus.eBayListingStatusUnknown;
        } else {
            switch(listingStatus) {
                case eBayListingStatusUnknown:
                    result = SearchEbayTypes.eBayListingStatus.eBayListingStatusUnknown;
                    break;
                case eBayListingStatusActive:
                    result = SearchEbayTypes.eBayListingStatus.eBayListingStatusActive;
                    break;
                case eBayListingStatusCanceled:
                    result = SearchEbayTypes.eBayListingStatus.eBayListingStatusCanceled;
                    break;
                case eBayListingStatusEnded:
                    result = SearchEbayTypes.eBayListingStatus.eBayListingStatusEnded;
                    break;
                case eBayListingStatusEndedWithSales:
                    result = SearchEbayTypes.eBayListingStatus.eBayListingStatusEndedWithSales;
                    break;
                case eBayListingStatusEndedWithoutSales:
                    result = SearchEbayTypes.eBayListingStatus.eBayListingStatusEndedWithoutSales;
                    break;
                case eBayListingStatusCompleted:
                    result = SearchEbayTypes.eBayListingStatus.eBayListingStatusCompleted;
                    break;
                default:
                    Logger.d("missing type casting for " + listingStatus.toString());
                    result = SearchEbayTypes.eBayListingStatus.eBayListingStatusUnknown;
            }
        }

        return result;
    }

    /**
     * Merchant type mapping. The three listed constants map one to one, and anything else,
     * including null, becomes Unknown.
     */
    private eBayMerchantBusinessType _getEbayMerchantBusinessType(SearchEbayTypes.eBayMerchantBusinessType merchantBusinessType) {
        eBayMerchantBusinessType result;

        if(merchantBusinessType == null) {
            result = eBayMerchantBusinessType.eBayMerchantBusinessTypeUnknown;
        } else {
            switch(merchantBusinessType) {
                case eBayMerchantBusinessTypeUnknown:
                    result = eBayMerchantBusinessType.eBayMerchantBusinessTypeUnknown;
                    break;
                case eBayMerchantBusinessTypeCommercial:
                    result = eBayMerchantBusinessType.eBayMerchantBusinessTypeCommercial;
                    break;
                case eBayMerchantBusinessTypePrivate:
                    result = eBayMerchantBusinessType.eBayMerchantBusinessTypePrivate;
                    break;
                default:
                    Logger.d("missing type casting for " + merchantBusinessType.toString());
                    result = eBayMerchantBusinessType.eBayMerchantBusinessTypeUnknown;
            }
        }

        return result;
    }

    /**
     * The reverse merchant mapping, falling back to Unknown for null or an unlisted constant.
     */
    private SearchEbayTypes.eBayMerchantBusinessType _getWatchlistItemEbayMerchantBusinessType(eBayMerchantBusinessType merchantBusinessType) {
        SearchEbayTypes.eBayMerchantBusinessType result;

        if(merchantBusinessType == null) {
            result = SearchEbayTypes.eBayMerchantBusinessType.eBayMerchantBusinessTypeUnknown;
        } else {
            switch(merchantBusinessType) {
                case eBayMerchantBusinessTypeUnknown:
                    result = SearchEbayTypes.eBayMerchantBusinessType.eBayMerchantBusinessTypeUnknown;
                    break;
                case eBayMerchantBusinessTypeCommercial:
                    result = SearchEbayTypes.eBayMerchantBusinessType.eBayMerchantBusinessTypeCommercial;
                    break;
                case eBayMerchantBusinessTypePrivate:
                    result = SearchEbayTypes.eBayMerchantBusinessType.eBayMerchantBusinessTypePrivate;
                    break;
                default:
                    Logger.d("missing type casting for " + merchantBusinessType.toString());
                    result = SearchEbayTypes.eBayMerchantBusinessType.eBayMerchantBusinessTypeUnknown;
            }
        }

        return result;
    }

    /**
     * Shipping type mapping falls back to NotSpecified rather than an Unknown constant, for both
     * null and unlisted source values.
     */
    private eBayShippingType _getEbayShippingType(SearchEbayTypes.eBayShippingType shippingType) {
        eBayShippingType result;

        if(shippingType == null) {
            result = eBayShippingType.eBayShippingTypeNotSpecified;
        } else {
            switch(shippingType) {
                case eBayShippingTypeNotSpecified:
                    result = eBayShippingType.eBayShippingTypeNotSpecified;
                    break;
                case eBayShippingTypeCalculated:
                    result = eBayShippingType.eBayShippingTypeCalculated;
                    break;
                case eBayShippingTypeCalculatedDomesticFlatInternational:
                    result = eBayShippingType.eBayShippingTypeCalculatedDomesticFlatInternational;
                    break;
                case eBayShippingTypeFlat:
                    result = eBayShippingType.eBayShippingTypeFlat;
                    break;
                case eBayShippingTypeFlatDomesticCalculatedInternational:
                    result = eBayShippingType.eBayShippingTypeFlatDomesticCalculatedInternational;
                    break;
                case eBayShippingTypeFree:
                    result = eBayShippingType.eBayShippingTypeFree;
                    break;
                case eBayShippingTypeFreePickup:
                    result = eBayShippingType.eBayShippingTypeFreePickup;
                    break;
                case eBayShippingTypeFreight:
                    result = eBayShippingType.eBayShippingTypeFreight;
                    break;
                case eBayShippingTypeFreightFlat:
                    result = eBayShippingType.eBayShippingTypeFreightFlat;
                    break;
                default:
                    Logger.d("missing type casting for " + shippingType.toString());
                    result = eBayShippingType.eBayShippingTypeNotSpecified;
            }
        }

        return result;
    }

    /**
     * The reverse shipping mapping, with NotSpecified as the fallback.
     */
    private SearchEbayTypes.eBayShippingType _getWatchlistItemEbayShippingType(eBayShippingType shippingType) {
        SearchEbayTypes.eBayShippingType result;

        if(shippingType == null) {
            result = SearchEbayTypes.eBayShippingType.eBayShippingTypeNotSpecified;
        } else {
            switch(shippingType) {
                case eBayShippingTypeNotSpecified:
                    result = SearchEbayTypes.eBayShippingType.eBayShippingTypeNotSpecified;
                    break;
                case eBayShippingTypeCalculated:
                    result = SearchEbayTypes.eBayShippingType.eBayShippingTypeCalculated;
                    break;
                case eBayShippingTypeCalculatedDomesticFlatInternational:
                    result = SearchEbayTypes.eBayShippingType.eBayShippingTypeCalculatedDomesticFlatInternational;
                    break;
                case eBayShippingTypeFlat:
                    result = SearchEbayTypes.eBayShippingType.eBayShippingTypeFlat;
                    break;
                case eBayShippingTypeFlatDomesticCalculatedInternational:
                    result = SearchEbayTypes.eBayShippingType.eBayShippingTypeFlatDomesticCalculatedInternational;
                    break;
                case eBayShippingTypeFree:
                    result = SearchEbayTypes.eBayShippingType.eBayShippingTypeFree;
                    break;
                case eBayShippingTypeFreePickup:
                    result = SearchEbayTypes.eBayShippingType.eBayShippingTypeFreePickup;
                    break;
                case eBayShippingTypeFreight:
                    result = SearchEbayTypes.eBayShippingType.eBayShippingTypeFreight;
                    break;
                case eBayShippingTypeFreightFlat:
                    result = SearchEbayTypes.eBayShippingType.eBayShippingTypeFreightFlat;
                    break;
                default:
                    Logger.d("missing type casting for " + shippingType.toString());
                    result = SearchEbayTypes.eBayShippingType.eBayShippingTypeNotSpecified;
            }
        }

        return result;
    }

    // other mappings

    private SyncWatchlistItemEnergyEfficiencyScale _getSyncWatchlistItemEnergyEfficiencyScale(WatchlistItem.WatchlistItemEnergyEfficiencyScale item) {
        // Energy scale from WatchlistItem to the sync enum. All three WatchlistItem constants map
        // one to one, and null gives Unknown.
        SyncWatchlistItemEnergyEfficiencyScale result;

        if(item == null) {
            result = SyncWatchlistItemEnergyEfficiencyScale.SyncWatchlistItemEnergyEfficiencyScaleUnknown;
        } else {
            switch(item) {
                case WatchlistItemEnergyEfficiencyScaleUnknown:
                    result = SyncWatchlistItemEnergyEfficiencyScale.SyncWatchlistItemEnergyEfficiencyScaleUnknown;
                    break;
                case WatchlistItemEnergyEfficiencyScaleATripplePlusTillG:
                    result = SyncWatchlistItemEnergyEfficiencyScale.SyncWatchlistItemEnergyEfficiencyScaleATripplePlusTillG;
                    break;
                case WatchlistItemEnergyEfficiencyScaleATillG:
                    result = SyncWatchlistItemEnergyEfficiencyScale.SyncWatchlistItemEnergyEfficiencyScaleATillG;
                    break;
                default:
                    Logger.d("missing type casting for " + item.toString());
                    result = SyncWatchlistItemEnergyEfficiencyScale.SyncWatchlistItemEnergyEfficiencyScaleUnknown;
            }
        }

        return result;
    }

    /**
     * The reverse energy scale mapping used by copyToWatchlistItem.
     */
    private WatchlistItem.WatchlistItemEnergyEfficiencyScale _getWatchlistItemEnergyEfficiencyScale(SyncWatchlistItemEnergyEfficiencyScale item) {
        WatchlistItem.WatchlistItemEnergyEfficiencyScale result;

        if(item == null) {
            result = WatchlistItem.WatchlistItemEnergyEfficiencyScale.WatchlistItemEnergyEfficiencyScaleUnknown;
        } else {
            switch(item) {
                case SyncWatchlistItemEnergyEfficiencyScaleUnknown:
                    result = WatchlistItem.WatchlistItemEnergyEfficiencyScale.WatchlistItemEnergyEfficiencyScaleUnknown;
                    break;
                case SyncWatchlistItemEnergyEfficiencyScaleATripplePlusTillG:
                    result = WatchlistItem.WatchlistItemEnergyEfficiencyScale.WatchlistItemEnergyEfficiencyScaleATripplePlusTillG;
                    break;
                case SyncWatchlistItemEnergyEfficiencyScaleATillG:
                    result = WatchlistItem.WatchlistItemEnergyEfficiencyScale.WatchlistItemEnergyEfficiencyScaleATillG;
                    break;
                default:
                    Logger.d("missing type casting for " + item.toString());
                    result = WatchlistItem.WatchlistItemEnergyEfficiencyScale.WatchlistItemEnergyEfficiencyScaleUnknown;
            }
        }

        return result;
    }

    /**
     * Stock status has two listed constants. Null or any other WatchlistItem constant becomes
     * Unknown, the latter with a log line.
     */
    private SyncWatchlistItemStockStatus _getSyncWatchlistItemStockStatus(WatchlistItem.WatchlistItemStockStatus item) {
        SyncWatchlistItemStockStatus result;

        if(item == null) {
            result = SyncWatchlistItemStockStatus.SyncWatchlistItemStockStatusUnknown;
        } else {
            switch(item) {
                case WatchlistItemStockStatusUnknown:
                    result = SyncWatchlistItemStockStatus.SyncWatchlistItemStockStatusUnknown;
                    break;
                case WatchlistItemStockStatusInStock:
                    result = SyncWatchlistItemStockStatus.SyncWatchlistItemStockStatusInStock;
                    break;
                default:
                    Logger.d("missing type casting for " + item.toString());
                    result = SyncWatchlistItemStockStatus.SyncWatchlistItemStockStatusUnknown;
            }
        }

        return result;
    }

    /**
     * The reverse stock status mapping.
     */
    private WatchlistItem.WatchlistItemStockStatus _getWatchlistItemStockStatus(SyncWatchlistItemStockStatus item) {
        WatchlistItem.WatchlistItemStockStatus result;

        if(item == null) {
            result = WatchlistItem.WatchlistItemStockStatus.WatchlistItemStockStatusUnknown;
        } else {
            switch(item) {
                case SyncWatchlistItemStockStatusUnknown:
                    result = WatchlistItem.WatchlistItemStockStatus.WatchlistItemStockStatusUnknown;
                    break;
                case SyncWatchlistItemStockStatusInStock:
                    result = WatchlistItem.WatchlistItemStockStatus.WatchlistItemStockStatusInStock;
                    break;
                default:
                    Logger.d("missing type casting for " + item.toString());
                    result = WatchlistItem.WatchlistItemStockStatus.WatchlistItemStockStatusUnknown;
            }
        }

        return result;
    }

    /**
     * Condition type mapping. Unknown, New, Refurbished and Used map by name, and null gives
     * Unknown.
     */
    private SyncWatchlistItemConditionType _getSyncWatchlistItemConditionType(WatchlistItem.WatchlistItemConditionType item) {
        SyncWatchlistItemConditionType result;

        if(item == null) {
            result = SyncWatchlistItemConditionType.SyncWatchlistItemConditionTypeUnknown;
        } else {
            switch(item) {
                case WatchlistItemConditionTypeUnknown:
                    result = SyncWatchlistItemConditionType.SyncWatchlistItemConditionTypeUnknown;
                    break;
                case WatchlistItemConditionTypeNew:
                    result = SyncWatchlistItemConditionType.SyncWatchlistItemConditionTypeNew;
                    break;
                case WatchlistItemConditionTypeRefurbished:
                    result = SyncWatchlistItemConditionType.SyncWatchlistItemConditionTypeRefurbished;
                    break;
                case WatchlistItemConditionTypeUsed:
                    result = SyncWatchlistItemConditionType.SyncWatchlistItemConditionTypeUsed;
                    break;
                default:
                    Logger.d("missing type casting for " + item.toString());
                    result = SyncWatchlistItemConditionType.SyncWatchlistItemConditionTypeUnknown;
            }
        }

        return result;
    }

    /**
     * The reverse condition mapping used by copyToWatchlistItem.
     */
    private WatchlistItem.WatchlistItemConditionType _getWatchlistItemConditionType(SyncWatchlistItemConditionType item) {
        WatchlistItem.WatchlistItemConditionType result;

        if(item == null) {
            result = WatchlistItem.WatchlistItemConditionType.WatchlistItemConditionTypeUnknown;
        } else {
            switch(item) {
                case SyncWatchlistItemConditionTypeUnknown:
                    result = WatchlistItem.WatchlistItemConditionType.WatchlistItemConditionTypeUnknown;
                    break;
                case SyncWatchlistItemConditionTypeNew:
                    result = WatchlistItem.WatchlistItemConditionType.WatchlistItemConditionTypeNew;
                    break;
                case SyncWatchlistItemConditionTypeRefurbished:
                    result = WatchlistItem.WatchlistItemConditionType.WatchlistItemConditionTypeRefurbished;
                    break;
                case SyncWatchlistItemConditionTypeUsed:
                    result = WatchlistItem.WatchlistItemConditionType.WatchlistItemConditionTypeUsed;
                    break;
                default:
                    Logger.d("missing type casting for " + item.toString());
                    result = WatchlistItem.WatchlistItemConditionType.WatchlistItemConditionTypeUnknown;
            }
        }

        return result;
    }

    /**
     * Source type mapping from WatchlistItem. Unknown has no case of its own, so a WatchlistItem
     * with an unknown source reaches the default branch, which logs it and still returns Unknown.
     */
    private SyncWatchlistItemSourceType _getSyncWatchlistItemSourceType(WatchlistItem.WatchlistItemSourceType item) {
        SyncWatchlistItemSourceType result;

        if(item == null) {
            result = SyncWatchlistItemSourceType.SyncWatchlistItemSourceTypeUnknown;
        } else {
            switch(item) {
                case WatchlistItemSourceTypePSM:
                    result = SyncWatchlistItemSourceType.SyncWatchlistItemSourceTypePSM;
                    break;
                case WatchlistItemSourceTypeSDC:
                    result = SyncWatchlistItemSourceType.SyncWatchlistItemSourceTypeSDC;
                    break;
                case WatchlistItemSourceTypeIdealo:
                    result = SyncWatchlistItemSourceType.SyncWatchlistItemSourceTypeIdealo;
                    break;
                case WatchlistItemSourceTypeEbay:
                    result = SyncWatchlistItemSourceType.SyncWatchlistItemSourceTypeEbay;
                    break;
                case WatchlistItemSourceTypeAmazon:
                    result = SyncWatchlistItemSourceType.SyncWatchlistItemSourceTypeAmazon;
                    break;
                case WatchlistItemSourceTypeBilliger:
                    result = SyncWatchlistItemSourceType.SyncWatchlistItemSourceTypeBilliger;
                    break;
                case WatchlistItemSourceTypeKelkoo:
                    result = SyncWatchlistItemSourceType.SyncWatchlistItemSourceTypeKelkoo;
                    break;
                case WatchlistItemSourceTypeShopping24:
                    result = SyncWatchlistItemSourceType.SyncWatchlistItemSourceTypeShopping24;
                    break;
                default:
                    // Reached for WatchlistItemSourceTypeUnknown as well as for any constant
                    // missing above.
                    Logger.d("missing type casting for " + item.toString());
                    result = SyncWatchlistItemSourceType.SyncWatchlistItemSourceTypeUnknown;
            }
        }

        return result;
    }

    /**
     * The reverse source mapping. As in the forward direction, SyncWatchlistItemSourceTypeUnknown
     * goes through the logging default and comes out as WatchlistItem's Unknown.
     */
    private WatchlistItem.WatchlistItemSourceType _getWatchlistItemSourceType(SyncWatchlistItemSourceType item) {
        WatchlistItem.WatchlistItemSourceType result;

        if(item == null) {
            result = WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeUnknown;
        } else {
            switch(item) {
                case SyncWatchlistItemSourceTypePSM:
                    result = WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypePSM;
                    break;
                case SyncWatchlistItemSourceTypeSDC:
                    result = WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeSDC;
                    break;
                case SyncWatchlistItemSourceTypeIdealo:
                    result = WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeIdealo;
                    break;
                case SyncWatchlistItemSourceTypeEbay:
                    result = WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeEbay;
                    break;
                case SyncWatchlistItemSourceTypeAmazon:
                    result = WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeAmazon;
                    break;
                case SyncWatchlistItemSourceTypeBilliger:
                    result = WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeBilliger;
                    break;
                case SyncWatchlistItemSourceTypeKelkoo:
                    result = WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeKelkoo;
                    break;
                case SyncWatchlistItemSourceTypeShopping24:
                    result = WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeShopping24;
                    break;
                default:
                    Logger.d("missing type casting for " + item.toString());
                    result = WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeUnknown;
            }
        }

        return result;
    }

    /**
     * Update state mapping. Waiting is the fallback for null and for any unlisted constant.
     */
    private SyncWatchlistItemUpdateState _getSyncWatchlistItemUpdateState(WatchlistItem.WatchlistItemUpdateState item) {
        SyncWatchlistItemUpdateState result;

        if(item == null) {
            result = SyncWatchlistItemUpdateState.SyncWatchlistItemUpdateStateWaiting;
        } else {
            switch(item) {
                case WatchlistItemUpdateStateWaiting:
                    result = SyncWatchlistItemUpdateState.SyncWatchlistItemUpdateStateWaiting;
                    break;
                case WatchlistItemUpdateStateInProgress:
                    result = SyncWatchlistItemUpdateState.SyncWatchlistItemUpdateStateInProgress;
                    break;
                default:
                    Logger.d("missing type casting for " + item.toString());
                    result = SyncWatchlistItemUpdateState.SyncWatchlistItemUpdateStateWaiting;
            }
        }

        return result;
    }

    /**
     * The reverse update state mapping, with Waiting as the fallback.
     */
    private WatchlistItem.WatchlistItemUpdateState _getWatchlistItemUpdateState(SyncWatchlistItemUpdateState item) {
        WatchlistItem.WatchlistItemUpdateState result;

        if(item == null) {
            result = WatchlistItem.WatchlistItemUpdateState.WatchlistItemUpdateStateWaiting;
        } else {
            switch(item) {
                case SyncWatchlistItemUpdateStateWaiting:
                    result = WatchlistItem.WatchlistItemUpdateState.WatchlistItemUpdateStateWaiting;
                    break;
                case SyncWatchlistItemUpdateStateInProgress:
                    result = WatchlistItem.WatchlistItemUpdateState.WatchlistItemUpdateStateInProgress;
                    break;
                default:
                    Logger.d("missing type casting for " + item.toString());
                    result = WatchlistItem.WatchlistItemUpdateState.WatchlistItemUpdateStateWaiting;
            }
        }

        return result;
    }

    // endregion
    // region hash string builder

    private String _getHashForString(String str) {
        // Null is hashed as the empty string, so null and "" give the same piece in both hashes.
        if(str == null) return Utils.md5("").toLowerCase();
        return Utils.md5(str).toLowerCase();
    }

    private String _getHashForNumber(Number num) {
        // longValue drops any fraction before formatting, so 12.9 and 12 would give the same piece
        // "12".
        return Utils.md5(String.format(Locale.US, "%d", num.longValue())).toLowerCase();
    }

    private String _getHashForInt(int val) {
        // Locale.US keeps the digits plain regardless of the device locale, so 1234 always gives
        // md5("1234").
        return Utils.md5(String.format(Locale.US, "%d", val)).toLowerCase();
    }

    private String _getHashForFloat(float val) {
        // Formats to two decimals with a dot under Locale.US. 12.34f gives "12.34" even on a
        // device whose locale uses a comma, and 0.004f gives "0.00", the same as zero.
        return Utils.md5(String.format(Locale.US, "%.2f", val)).toLowerCase();
    }

    private String _getHashForBool(boolean val) {
        // The boolean is autoboxed for Boolean.TRUE.equals. True hashes "1" and false hashes "0",
        // matching the 1/0 numbers in the update map.
        if(Boolean.TRUE.equals(val)) return Utils.md5("1").toLowerCase();
        return Utils.md5("0").toLowerCase();
    }

    // endregion

}
