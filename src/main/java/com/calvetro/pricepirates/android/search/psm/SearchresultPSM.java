/*
 * Holds one PSM offer: the sub-marketplace it came from, its merchant and availability, and a
 * price and a shipping amount. Each amount is guarded by a has-flag, and both are in the single
 * currency field. The list, detail and sort getters read those flags to choose between a formatted
 * amount and a placeholder or zero. toWatchlistItem and copyFromWatchlistItem carry the same
 * fields to and from a WatchlistItem so an offer can be stored and rebuilt.
 */
package com.calvetro.pricepirates.android.search.psm;

import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.Searchresult;
import com.calvetro.pricepirates.android.search.SearchresultTypes;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem;

import java.io.Serializable;

/* -------------------------------------------------------------------------------------------------------------------------------
 *
 * This class represents a single search result from PSM search.
 */
public class SearchresultPSM extends Searchresult implements Serializable {

    /**
     * An explicit ID keeps the serialized form's version fixed instead of letting Java compute one
     * from the class's structure.
     */
    private static final long serialVersionUID = 0;

    public int subMarketplaceId;   // Unique marketplace id of the sub-marketplace where this item is from
    public String subMarketplaceName;   // Unique marketplace name of the sub-marketplace where this item is from
    public String subMarketplaceUniqueId;   // Unique product ID from sub-marketplace
    public float price;       // 0 = no price available (see hasPrice)
    public boolean hasPrice;
    public float shipping;		// 0 = no shipping cost available (see hasShipping)
    public boolean hasShipping;
    public String merchant;   // Merchant name (may be empty)
    public String availability;  // Stock status or availability message

    @Override
    public String getPriceForList() {
        // Shows "-" whenever hasPrice is false, whatever price holds.
        return (hasPrice) ? Utils.getStringFromAmountAndCurrency(price, currency) : "-";
    }

    @Override
    public String getShippingForList(String textFormat_ShippingSeeWebsite) {
        // The list form puts "+" before the formatted amount. Without shipping, the caller's
        // see-website text is returned unchanged.
        return (hasShipping) ? "+" + Utils.getStringFromAmountAndCurrency(shipping, currency) : textFormat_ShippingSeeWebsite;
    }

    @Override
    public String getInfo1ForList(String textFormat_UnknownMerchant, String textFormat_Sold) {
        // The text format arguments are ignored and merchant is returned as is.
        return merchant;
    }

    @Override
    public String getInfo2ForList(String textFormat_InStock, String textFormat_NoEnergyClass, String textFormat_CurrentlyNewItem, String textFormat_CurrentlyUsedItem, String textFormat_CurrentlyRefurbishedItem) {
        return availability;
    }

    @Override
    public String getShippingForDetails(String textFormat_ShippingSeeWebsite) {
        return (hasShipping) ? Utils.getStringFromAmountAndCurrency(shipping, currency) : textFormat_ShippingSeeWebsite;
    }

    @Override
    public String getPriceTotalForDetails() {
        // Starts from price without checking hasPrice and adds shipping only when hasShipping is
        // set. For example, price 19.99 plus shipping 4.95 formats 24.94.
        float sum = price;
        if (hasShipping)
            sum += shipping;
        return Utils.getStringFromAmountAndCurrency(sum, currency);
    }

    @Override
    public String getMerchantForDetails(String textFormat_UnknownMerchant, String textFormat_Sold) {
        return merchant;
    }

    @Override
    public String getMerchantInfosForDetails(String textFormat_InStock) {
        // Unlike getInfo2ForList, a null or empty availability shows as "-".
        return (availability == null || availability.isEmpty()) ? "-" : availability;
    }

    @Override
    public WatchlistItem toWatchlistItem() {
        WatchlistItem item = super.toWatchlistItem();
        item.sourceType = WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypePSM;
        item.psmSubMarketplaceId = subMarketplaceId;
        item.psmSubMarketplaceName = subMarketplaceName;
        item.psmSubMarketplaceUniqueId = subMarketplaceUniqueId;
        item.price = price;
        item.hasPrice = hasPrice;
        item.shipping = shipping;
        item.hasShipping = hasShipping;
        item.storeName = merchant;
        item.storeNotes = availability;
        // Price and shipping currency are both written from the one currency field;
        // copyFromWatchlistItem reads back only priceCurrency.
        item.priceCurrency = currency;
        item.shippingCurrency = currency;
        return item;
    }

    @Override
    public void copyFromWatchlistItem(WatchlistItem item) {
        super.copyFromWatchlistItem(item);
        subMarketplaceId = item.psmSubMarketplaceId;
        subMarketplaceName = item.psmSubMarketplaceName;
        subMarketplaceUniqueId = item.psmSubMarketplaceUniqueId;
        price = item.price;
        hasPrice = item.hasPrice;
        shipping = item.shipping;
        hasShipping = item.hasShipping;
        merchant = item.storeName;
        availability = item.storeNotes;
        currency = item.priceCurrency;
    }

    @Override
    public float getPriceForSort() {
        // Use price only
        return (hasPrice) ? price : 0f;
    }

    @Override
    public float getPricePlusShippingForSort() {
        // Each part counts only when its flag is set, so price 10 with no shipping sorts as 10,
        // and an item with neither sorts as 0.
        float val = 0f;
        if (hasPrice)
            val += price;
        if (hasShipping)
            val += shipping;
        return val;
    }

    @Override
    public boolean isProductReloadable() {
        // Not supported by PSM
        return false;
    }

    @Override
    public String getMerchantNameForFilter() {
        return merchant;
    }

    /**
     * Returns globalUniqueIdTypeNone for every input, null and empty included.
     */
    @Override
    public SearchresultTypes.GlobalUniqueIdType getGlobalUniqueIdTypeIfConnected(String dataValue) {
        // Neither GTIN nor EAN currently available
        return (dataValue != null && !dataValue.isEmpty()) ? SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeNone : SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeNone;
    }

}
