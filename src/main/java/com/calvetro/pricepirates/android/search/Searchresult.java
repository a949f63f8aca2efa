/*
 * Base search hit holding a listing's identity, link, marketplace and timing data. Its price,
 * shipping, merchant and info methods return empty strings, zero or the given fallback text. An
 * override of any of them changes what list, detail and sort code receives. Results are equal only
 * by a non-empty unique id. The class converts to and from WatchlistItem, and the two directions
 * do not map the same fields.
 */
package com.calvetro.pricepirates.android.search;

import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem;

import java.io.Serializable;

public class Searchresult implements Serializable {

    private static final long serialVersionUID = 0L;

    // unique id from data source
    public String uniqueId;
    // title
    public String title;
    // full url
    public String url;
    // timestamp
    public long timestampOfferFrom;
    public long timestampLastUpdate;
    // marketplace id
    public int marketplaceId;
    // marketplace name
    public String marketplaceName;
    // marketplace id for sort
    public int marketplaceGroupSortIndex;
    // keywords
    public String keywords;
    // image
    public String imageURL;
    // currency
    public String currency;
    // relevance given by the API
    public int relevanceAPI;
    // item condition
    public SearchresultTypes.ConditionType conditionType;
    // app-info: found with this app
    public String foundWithAppIdentifier;
    public String foundWithAppVersion;

    /**
     * Equality depends only on uniqueId. If either side's id is null or empty the result is false,
     * even when both sides are the same object.
     */
    @Override
    public boolean equals(Object o) {
        boolean res = false;
        if (o instanceof Searchresult) {
            Searchresult other = (Searchresult) o;
            if ((uniqueId != null) && (!uniqueId.isEmpty()) && (other.uniqueId != null) && (!other.uniqueId.isEmpty())) {
                res = (uniqueId.equals(other.uniqueId));
            }
        }
        return res;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns "" here, so callers that show a subtitle display nothing unless this is overridden.
     */
    public String getSubTitle() {
        return "";
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getPriceForList() {
        return "";
    }

    /**
     * Returns the caller's fallback text unchanged, e.g. passing "see website" yields "see
     * website".
     */
    public String getShippingForList(String txtSeeWebsiteForShipping) {
        return txtSeeWebsiteForShipping;
    }

    public String getInfo1ForList(String txtFormatUnknownMerchantOnAmazonMarketplace, String txtFormatSoldOnAmazonMarketplace) {
        return "";
    }

    public String getInfo2ForList(String txtStockStatusInStock, String txtEnergyEfficiencyClassLabel, String txtConditionNew, String txtConditionUsed, String txtConditionRefurbished) {
        return "";
    }

    public String getEnergyEfficiencyClass() { return null; }
    public String getPricePerUnitInfo() { return null; }
    public boolean isProductReloadable() {return false; }

    /**
     * Delegates to getPriceForList, so an override of that method also changes the details price.
     */
    public String getPriceForDetails() {
        return getPriceForList();
    }

    public String getShippingForDetails(String txtSeeWebsiteForShipping) {
        return txtSeeWebsiteForShipping;
    }

    public String getPriceTotalForDetails() {
        return "";
    }

    public String getMerchantForDetails(String txtFormatUnknownMerchantOnAmazonMarketplace, String txtFormatSoldOnAmazonMarketplace) {
        return "";
    }

    public String getMerchantInfosForDetails(String txtStockStatusInStock){
        return "";
    }

    /**
     * Shows the offer date without the time part, going by the false flags passed to the display
     * call.
     */
    public String getOfferFromForDetails() {
        return Utils.getDisplayStringFromTimestamp(timestampOfferFrom, false, false);
    }

    public String getItemConditionForDetails(String txtNew, String txtUsed, String txtRefurbished) {
        return SearchresultTypes.getStringForConditionType(conditionType, txtNew, txtUsed, txtRefurbished);
    }

    /**
     * A constant 0.0f makes every result tie when sorting by price unless this is overridden.
     */
    public float getPriceForSort() {
        return 0.0f;
    }

    public float getPricePlusShippingForSort() {
        return 0.0f;
    }

    public String getMerchantNameForFilter() {
        return "";
    }

    /**
     * Builds a new watchlist entry that starts in the waiting update state, with an unknown
     * source, marked as available and stamped with the current time as the moment it was added.
     */
    public WatchlistItem toWatchlistItem() {
        WatchlistItem res = new WatchlistItem();
        res.uniqueId = uniqueId;
        res.sourceType = WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeUnknown;
        res.updateState = WatchlistItem.WatchlistItemUpdateState.WatchlistItemUpdateStateWaiting;
        res.title = title;
        res.url = url;
        res.foundWithAppIdentifier = foundWithAppIdentifier;
        res.foundWithAppVersion = foundWithAppVersion;
        // The offer timestamp becomes the entry's found time, and the last-update time is copied
        // as is.
        res.foundTimestamp = timestampOfferFrom;
        res.lastUpdateTimestamp = timestampLastUpdate;
        res.isOfferAvailable = true;
        res.imageURL = imageURL;
        res.keywords = keywords;
        res.marketplaceId = marketplaceId;
        res.marketplaceName = marketplaceName;
        res.marketplaceGroupSortIndex = marketplaceGroupSortIndex;
        res.addedToWatchlistTimestamp = Utils.getTimestampNow();
        // condition-type
        res.conditionType = SearchresultTypes.getWatchlistItemConditionType(conditionType);
        return res;
    }

    /**
     * Overwrites this result's identity, link and marketplace fields from a watchlist entry.
     * currency, relevanceAPI and timestampLastUpdate are left unchanged.
     */
    public void copyFromWatchlistItem(WatchlistItem item) {
        uniqueId = item.uniqueId;
        title = item.title;
        url = item.url;
        timestampOfferFrom = item.foundTimestamp;
        // Uses the later of the two timestamps: found 100 and last update 250 give an offer time
        // of 250, while found 300 and last update 250 keep 300.
        if (item.lastUpdateTimestamp > item.foundTimestamp) {
            timestampOfferFrom = item.lastUpdateTimestamp;
        }
        imageURL = item.imageURL;
        keywords = item.keywords;
        marketplaceId = item.marketplaceId;
        marketplaceName = item.marketplaceName;
        marketplaceGroupSortIndex = item.marketplaceGroupSortIndex;
        foundWithAppIdentifier = item.foundWithAppIdentifier;
        foundWithAppVersion = item.foundWithAppVersion;
        // condition-type
        conditionType = SearchresultTypes.getSearchresultItemConditionType(item.conditionType);
    }

    /**
     * Ignores the given id and always returns the none type.
     */
    public SearchresultTypes.GlobalUniqueIdType getGlobalUniqueIdTypeIfConnected(String globalUniqueId) {
        return SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeNone;
    }
}
