/*
 * Holds one offer from the Billiger search results and formats it for the result list, the detail
 * view, sorting and merchant filtering through the Searchresult overrides. The numeric price and
 * shipping fields are each guarded by a presence flag (hasPrice, hasShipping), and every formatter
 * checks the flag before using the number. toWatchlistItem and copyFromWatchlistItem map the same
 * set of fields in opposite directions, so a field added to one must be added to the other to
 * survive a round trip. The energy efficiency scale is the only field translated on the way,
 * between a text identifier and a WatchlistItem enum.
 */
package com.calvetro.pricepirates.android.search.billiger;

import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.Searchresult;
import com.calvetro.pricepirates.android.search.SearchresultTypes;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem.WatchlistItemEnergyEfficiencyScale;

import java.io.Serializable;

/**
 * Product information returned from the Billiger API.
 */
public class SearchresultBilliger extends Searchresult implements Serializable {

    /**
     * Explicit version id: under Java serialization rules, compatible changes such as adding
     * fields keep stored instances readable, while changing this value makes them unreadable.
     */
    private static final long serialVersionUID = 0l;

    public String asin;
    public String ean;
    public String gtin;
    public String mpnr;
    public String pzn;
    public String billigerProductId;
    /**
     * The parser also copies this value into uniqueId when it finishes an item.
     */
    public String billigerOfferId;
    public String merchant;
    public String category;
    public String brand;
    public String productDescription;

    public String urlImageLarge;
    /**
     * Shown as-is in the list line and stored as pricePerUnitInfo on a watchlist item.
     */
    public String pricePerUnitRaw;
    public boolean hasVoucherCode;
    public String voucherCodeNotes;
    /**
     * Stored as storeNotes on a watchlist item and read back from there.
     */
    public String availability;

    /**
     * Raw text identifier from the API; it becomes an enum only when converted to a WatchlistItem.
     */
    public String energyEfficiencyScale;
    public String energyEfficiencyClass;

    /**
     * price is meaningful only while hasPrice is true; the parser leaves price at 0 and hasPrice
     * false when the price text fails to parse.
     */
    public boolean hasPrice;
    public float price;
    public String priceCurrency;
    /**
     * hasShipping comes from the shippingAvailable tag on its own, so it can be true while
     * shipping is still 0 after a failed parse.
     */
    public boolean hasShipping;
    public float shipping;
    public String shippingCurrency;
    /**
     * The parser sets this to true for every item it builds; isProductReloadable returns it.
     */
    public boolean isOfferAvailable;

    @Override
    public String getPriceForList() {
        // "-" stands in for the amount when no price was parsed.
        return hasPrice ? Utils.getStringFromAmountAndCurrency(price, priceCurrency) : "-";
    }

    @Override
    public String getShippingForList(String txtSeeWebsiteForShipping) {
        // Prefixed with "+" so the list reads it as added to the price; the caller's text replaces
        // it when no shipping figure is known.
        return hasShipping ? "+" + Utils.getStringFromAmountAndCurrency(shipping, shippingCurrency) : txtSeeWebsiteForShipping;
    }

    @Override
    public String getInfo1ForList(String txtFormatUnknownMerchantOnAmazonMarketplace,
                                            String txtFormatSoldOnAmazonMarketplace) {
        return merchant;
    }

    @Override
    public String getInfo2ForList(String txtStockStatusInStock,
                                     String txtEnergyEfficiencyClassLabel,
                                     String txtConditionNew,
                                     String txtConditionUsed,
                                     String txtConditionRefurbished) {
        // Joins availability, price per unit and the labelled energy class with ", ", skipping any
        // that are null or empty; e.g. availability "in stock", no unit price, class "A" with
        // label "EEK" gives "in stock, EEK A", and all three missing gives "".
        StringBuilder sb = new StringBuilder();

        if (availability != null && !availability.isEmpty()) {
            // Separator only after an earlier part, so the result never starts with a comma.
            if (!sb.toString().equals("")) {
                sb.append(", ");
            }
            sb.append(availability);
        }

        if (pricePerUnitRaw != null && !pricePerUnitRaw.isEmpty()) {
            if (!sb.toString().equals("")) {
                sb.append(", ");
            }
            sb.append(pricePerUnitRaw);
        }

        if (energyEfficiencyClass != null && !energyEfficiencyClass.isEmpty()) {
            if (!sb.toString().equals("")) {
                sb.append(", ");
            }
            sb.append(String.format("%s %s", txtEnergyEfficiencyClassLabel, energyEfficiencyClass));
        }

        return sb.toString();
    }

    @Override
    public String getShippingForDetails(String txtSeeWebsiteForShipping) {
        // Same amount as in the list but without the "+" prefix.
        return hasShipping ? Utils.getStringFromAmountAndCurrency(shipping, shippingCurrency) : txtSeeWebsiteForShipping;
    }

    @Override
    public String getPriceTotalForDetails() {
        // Shipping is added only when flagged, and the sum is formatted with the price currency;
        // e.g. price 10.0 and shipping 4.5 give 14.5.
        float sum = price;
        if (hasShipping) {
            sum += shipping;
        }
        return Utils.getStringFromAmountAndCurrency(sum, priceCurrency);
    }

    @Override
    public String getMerchantForDetails(String txtFormatUnknownMerchantOnAmazonMarketplace,
                                                  String txtFormatSoldOnAmazonMarketplace) {
        return merchant;
    }

    @Override
    public String getMerchantInfosForDetails(String txtStockStatusInStock) {
        // "-" when availability is null or empty.
        return availability != null && !availability.isEmpty() ? availability : "-";
    }

    @Override
    public WatchlistItem toWatchlistItem() {
        // The base class fills the shared fields first; the lines below add the Billiger-specific
        // ones.
        WatchlistItem res = super.toWatchlistItem();

        res.sourceType = WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeBilliger;

        res.amazonASIN = asin;
        res.ean = ean;
        res.gtin = gtin;
        res.mpnr = mpnr;
        res.pzn = pzn;
        res.billigerProductId = billigerProductId;
        res.billigerOfferId = billigerOfferId;
        res.storeName = merchant;
        res.categoryName = category;
        res.brand = brand;
        res.productDescription = productDescription;
        res.imageLargeURL = urlImageLarge;
        res.pricePerUnitInfo = pricePerUnitRaw;
        res.hasVoucherCode = hasVoucherCode;
        res.voucherCodeNotes = voucherCodeNotes;
        res.storeNotes = availability;
        // Null or unrecognised identifiers become the Unknown scale.
        res.energyEfficiencyScale =getWatchlistEnergyEfficiencyScaleFromBilligerIdentifier(energyEfficiencyScale);
        res.energyEfficiencyClass = energyEfficiencyClass;

        res.hasPrice = hasPrice;
        res.price = price;
        res.priceCurrency = priceCurrency;
        res.hasShipping = hasShipping;
        res.shipping = shipping;
        res.shippingCurrency = shippingCurrency;
        res.isOfferAvailable = isOfferAvailable;

        return res;
    }

    @Override
    public void copyFromWatchlistItem(WatchlistItem item) {
        // Shared fields are restored by the base class before the Billiger-specific ones.
        super.copyFromWatchlistItem(item);

        asin = item.amazonASIN;
        ean = item.ean;
        gtin = item.gtin;
        mpnr = item.mpnr;
        pzn = item.pzn;
        billigerProductId = item.billigerProductId;
        billigerOfferId = item.billigerOfferId;
        merchant = item.storeName;
        category = item.categoryName;
        brand = item.brand;
        productDescription = item.productDescription;
        urlImageLarge = item.imageLargeURL;
        pricePerUnitRaw = item.pricePerUnitInfo;
        hasVoucherCode = item.hasVoucherCode;
        voucherCodeNotes = item.voucherCodeNotes;
        availability = item.storeNotes;
        // A scale with no Billiger identifier, including Unknown, gives null here.
        energyEfficiencyScale = getBilligerIdentifierForWatchlistEnergyEfficiencyScale(item.energyEfficiencyScale);
        energyEfficiencyClass = item.energyEfficiencyClass;

        hasPrice = item.hasPrice;
        price = item.price;
        priceCurrency = item.priceCurrency;
        hasShipping = item.hasShipping;
        shipping = item.shipping;
        shippingCurrency = item.shippingCurrency;
        isOfferAvailable = item.isOfferAvailable;
    }

    @Override
    public float getPriceForSort() {
        // Offers without a price sort as 0.
        return hasPrice ? price : 0;
    }

    @Override
    public float getPricePlusShippingForSort() {
        // Each part counts only when its flag is set; e.g. no price and shipping 3.0 give 3.0,
        // price 10.0 without shipping gives 10.0.
        float val = 0;

        if (hasPrice) {
            val += price;
        }

        if (hasShipping) {
            val += shipping;
        }

        return val;
    }

    @Override
    public boolean isProductReloadable() {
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

    private WatchlistItemEnergyEfficiencyScale getWatchlistEnergyEfficiencyScaleFromBilligerIdentifier(String value) {
        // Starts from Unknown, so null or any text without a match stays Unknown.
        WatchlistItemEnergyEfficiencyScale res = WatchlistItemEnergyEfficiencyScale.WatchlistItemEnergyEfficiencyScaleUnknown;

        if (value != null) {
            if (value.equals("eu-label-plus")) {
                res = WatchlistItemEnergyEfficiencyScale.WatchlistItemEnergyEfficiencyScaleATripplePlusTillG;
            } else if (value.equals("TODO")) {
                res = WatchlistItemEnergyEfficiencyScale.WatchlistItemEnergyEfficiencyScaleATillG;
            }
        }

        return res;
    }

    private String getBilligerIdentifierForWatchlistEnergyEfficiencyScale(WatchlistItemEnergyEfficiencyScale scale) {
        // Null is returned for Unknown and any other scale without an identifier.
        String res = null;

        if (scale == WatchlistItemEnergyEfficiencyScale.WatchlistItemEnergyEfficiencyScaleATripplePlusTillG) {
            res = "eu-label-plus";
        } else if (scale == WatchlistItemEnergyEfficiencyScale.WatchlistItemEnergyEfficiencyScaleATillG) {
            res = "TODO";
        }

        return res;
    }

    @Override
    public SearchresultTypes.GlobalUniqueIdType getGlobalUniqueIdTypeIfConnected(String globalUniqueId) {
        // Null or empty input gives None; otherwise ean, gtin, mpnr and pzn are compared
        // case-insensitively in that order and the first match wins, so if ean and gtin both equal
        // "4001", the result is EAN.
        return globalUniqueId != null && !globalUniqueId.isEmpty() ?
                ean != null && ean.equalsIgnoreCase(globalUniqueId) ? SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeEAN
                : gtin != null && gtin.equalsIgnoreCase(globalUniqueId) ? SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeGTIN
                : mpnr != null && mpnr.equalsIgnoreCase(globalUniqueId) ? SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeMPNR
                : pzn != null && pzn.equalsIgnoreCase(globalUniqueId) ? SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypePZN
                : SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeNone
                : SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeNone;
    }
}
