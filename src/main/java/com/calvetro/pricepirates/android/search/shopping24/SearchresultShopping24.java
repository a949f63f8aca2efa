/*
 * Holds one offer from a shopping search source and adapts it to the shared search-result
 * interface: display strings for list and detail views, sort keys, filter values and
 * global-identifier matching. It converts to and from a WatchlistItem field by field, so a saved
 * watchlist entry can be rebuilt into this same shape. toWatchlistItem and copyFromWatchlistItem
 * must stay in step whenever a field is added. The hasPrice and hasShipping flags decide where the
 * price and shipping amounts are shown or summed.
 */
package com.calvetro.pricepirates.android.search.shopping24;

import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.Searchresult;
import com.calvetro.pricepirates.android.search.SearchresultTypes;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem;

import java.io.Serializable;

public class SearchresultShopping24 extends Searchresult implements Serializable {
    /**
     * Fixed at 0, so changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 0L;

    public String category;

    public String mpnr;
    public String gtin;
    public String ean;
    public String pzn;

    public String shopping24OfferId;
    public String shopping24ProductId;

    public String productDescription;
    public String brand;

    public String urlImageLarge;

    public String energyEfficiencyScale;
    public String energyEfficiencyClass;

    public String merchant;
    public String voucher;

    public String priceCurrency;
    public String shippingCurrency;

    /**
     * Both amounts are meaningful only when the matching has-flag is set; an unset float stays 0.
     */
    public float price;
    public float shipping;

    public String availability;

    public boolean hasPrice;
    public boolean hasShipping;
    public boolean isOfferAvailable;

    /**
     * Kept as raw display text and passed through unparsed to the list, the watchlist and
     * getPricePerUnitInfo.
     */
    public String pricePerUnitRaw;

    @Override
    public String getPriceForList() {
        // Shows "-" instead of a formatted zero when the offer carries no price.
        return (hasPrice) ? (Utils.getStringFromAmountAndCurrency(price, priceCurrency)) : "-";
    }

    @Override
    public String getShippingForList(String txtSeeWebsiteForShipping) {
        // Prefixes the formatted shipping with "+" so the list reads it as an extra on top of the
        // price; without shipping the caller's fallback text is shown as given.
        return (hasShipping) ? ("+" + Utils.getStringFromAmountAndCurrency(shipping, shippingCurrency)) : txtSeeWebsiteForShipping;
    }

    @Override
    public String getInfo1ForList(String txtFormatUnknownMerchantOnAmazonMarketplace, String txtFormatSoldOnAmazonMarketplace) {
        return merchant;
    }

    @Override
    public String getInfo2ForList(String txtStockStatusInStock, String txtEnergyEfficiencyClassLabel, String txtConditionNew, String txtConditionUsed, String txtConditionRefurbished) {
        // Joins availability, unit price and energy class with ", ", skipping null or empty parts;
        // a separator is added only once something is already in the builder. Example: "In stock",
        // empty unit price, class "A+" with label "Energy class" gives "In stock, Energy class
        // A+"; with nothing set the result is "".
        StringBuilder sb = new StringBuilder();

        if ((availability != null) && !availability.isEmpty()) {
            if (!sb.toString().equals("")) {
                sb.append(", ");
            }
            sb.append(availability);
        }

        if ((pricePerUnitRaw != null) && !pricePerUnitRaw.isEmpty()) {
            if (!sb.toString().equals("")) {
                sb.append(", ");
            }
            sb.append(pricePerUnitRaw);
        }

        if ((energyEfficiencyClass != null) && !energyEfficiencyClass.isEmpty()) {
            if (!sb.toString().equals("")) {
                sb.append(", ");
            }
            sb.append(String.format("%s %s", txtEnergyEfficiencyClassLabel, energyEfficiencyClass));
        }

        return sb.toString();
    }

    @Override
    public String getShippingForDetails(String txtSeeWebsiteForShipping) {
        // Same choice as the list variant but without the "+" prefix.
        return (hasShipping) ? (Utils.getStringFromAmountAndCurrency(shipping, shippingCurrency)) : txtSeeWebsiteForShipping;
    }

    @Override
    public String getPriceTotalForDetails() {
        // Shipping is added only when hasShipping is set, and the sum is formatted with
        // priceCurrency. Example: price 19.99 and shipping 4.90 give 24.89.
        float total = price;

        if (hasShipping) {
            total += shipping;
        }

        return (Utils.getStringFromAmountAndCurrency(total, priceCurrency));
    }

    @Override
    public String getMerchantForDetails(String txtFormatUnknownMerchantOnAmazonMarketplace, String txtFormatSoldOnAmazonMarketplace) {
        return merchant;
    }

    @Override
    public String getMerchantInfosForDetails(String txtStockStatusInStock) {
        // Falls back to "-" so the details view never shows an empty merchant-info line.
        return (((availability != null) && !availability.isEmpty()) ? availability : "-");
    }

    @Override
    public WatchlistItem toWatchlistItem() {
        // The base class fills the common fields first; the assignments below then set everything
        // specific to this source.
        WatchlistItem res = super.toWatchlistItem();

        res.sourceType = WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeShopping24;

        res.ean = ean;
        res.gtin = gtin;
        res.mpnr = mpnr;
        res.pzn = pzn;

        res.uniqueId = shopping24OfferId;
        res.productId = shopping24ProductId;
        res.productDescription = productDescription;
        res.brand = brand;
        res.categoryName = category;

        res.imageLargeURL = urlImageLarge;

        // The scale is always reported as unknown; the energyEfficiencyScale field is not carried
        // over.
        res.energyEfficiencyScale = WatchlistItem.WatchlistItemEnergyEfficiencyScale.WatchlistItemEnergyEfficiencyScaleUnknown;
        res.energyEfficiencyClass = energyEfficiencyClass;

        res.hasPrice = hasPrice;
        res.price = price;
        res.priceCurrency = priceCurrency;
        res.pricePerUnitInfo = pricePerUnitRaw;

        res.hasShipping = hasShipping;
        res.shipping = shipping;
        res.shippingCurrency = shippingCurrency;

        res.storeName = merchant;
        res.storeNotes = availability;

        res.voucherCodeNotes = voucher;
        // Derived rather than stored: true only for a non-null, non-empty voucher text.
        res.hasVoucherCode = !((res.voucherCodeNotes == null) || res.voucherCodeNotes.isEmpty());

        res.isOfferAvailable = isOfferAvailable;

        return (res);
    }

    @Override
    public void copyFromWatchlistItem(WatchlistItem item) {
        // Mirrors toWatchlistItem after the base class copy. The energy-efficiency scale and the
        // hasVoucherCode flag are not read back.
        super.copyFromWatchlistItem(item);

        ean = item.ean;
        gtin = item.gtin;
        mpnr = item.mpnr;
        pzn = item.pzn;

        shopping24OfferId = item.uniqueId;
        shopping24ProductId = item.productId;
        productDescription = item.productDescription;
        brand = item.brand;
        category = item.categoryName;

        urlImageLarge = item.imageLargeURL;

        energyEfficiencyClass = item.energyEfficiencyClass;

        hasPrice = item.hasPrice;
        price = item.price;
        priceCurrency = item.priceCurrency;
        pricePerUnitRaw = item.pricePerUnitInfo;

        hasShipping = item.hasShipping;
        shipping = item.shipping;
        shippingCurrency = item.shippingCurrency;

        merchant = item.storeName;
        availability = item.storeNotes;

        voucher = item.voucherCodeNotes;

        isOfferAvailable = item.isOfferAvailable;
    }

    @Override
    public float getPriceForSort() {
        // An offer without a price sorts as 0.
        return ((hasPrice) ? price : 0.0f);
    }

    @Override
    public float getPricePlusShippingForSort() {
        // Sums only the parts whose flags are set. Example: no price and shipping 3.5 give 3.5.
        float val = 0.0f;

        if (hasPrice){
            val += price;
        }

        if (hasShipping) {
            val += shipping;
        }

        return val;
    }

    @Override
    public boolean isProductReloadable() {
        // An offer can be reloaded exactly when it was marked available.
        return isOfferAvailable;
    }

    @Override
    public String getMerchantNameForFilter() {
        return merchant;
    }

    @Override
    public String getEnergyEfficiencyClass() {
        return energyEfficiencyClass;
    }

    @Override
    public String getPricePerUnitInfo() {
        return pricePerUnitRaw;
    }

    @Override
    public SearchresultTypes.GlobalUniqueIdType getGlobalUniqueIdTypeIfConnected(String globalUniqueId) {
        // A null or empty id never matches, even if an identifier field is empty too.
        if ((globalUniqueId == null) || globalUniqueId.isEmpty()){
            return (SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeNone);
        }

        // Compares without case in the fixed order EAN, GTIN, MPNR, PZN, and the first match wins,
        // so if ean and gtin hold the same value the result is EAN.
        return (
            (ean != null) && ean.equalsIgnoreCase(globalUniqueId) ? SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeEAN :
            (gtin != null) && gtin.equalsIgnoreCase(globalUniqueId) ? SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeGTIN :
            (mpnr != null) && mpnr.equalsIgnoreCase(globalUniqueId) ? SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeMPNR :
            (pzn != null) && pzn.equalsIgnoreCase(globalUniqueId) ? SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypePZN :
            SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeNone
        );
    }
}
