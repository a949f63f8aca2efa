/*
 * Holds one Kelkoo offer as a search result and turns its fields into the display strings, sort
 * values and filter keys the shared Searchresult interface needs. Price and shipping are shown
 * only when their has-flags are set; otherwise a dash or the caller's "see website" text is used.
 * toWatchlistItem and copyFromWatchlistItem map the offer to and from a WatchlistItem, storing
 * kelkooOfferId as the item's uniqueId and the merchant fields as store fields. isOfferAvailable,
 * set during the search's update step, is what isProductReloadable returns.
 */
package com.calvetro.pricepirates.android.search.kelkoo;

import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.Searchresult;
import com.calvetro.pricepirates.android.search.SearchresultTypes;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem;

import java.io.Serializable;

public class SearchresultKelkoo extends Searchresult implements Serializable{
	
	private static final long serialVersionUID = 0L;
	
	public String ean; 
	public String mpn; 
	public String sku; 
	public String kelkooOfferId; 
	public String productDescription; 
	public String brand; 
	public String category; 
	public String urlImageLarge; 
	public String energyEfficiencyScale; 
	public String energyEfficiencyClass; 
	/**
	 * hasPrice and hasShipping tell whether price and shipping hold real values; when a flag is
	 * false, the list display and sort methods ignore the matching float.
	 */
	public boolean hasPrice;
	public float price; 
	public String priceCurrency; 
	public boolean hasShipping;
	public float shipping;
	public String shippingCurrency;
	public String merchant; 
	public String merchantCountry;
	public String merchantDomain;
	public String availability;
	/**
	 * Cleared for every result at the start of an update and set again only when the offer appears
	 * in the update response.
	 */
	public boolean isOfferAvailable;
	public String pricePerUnitRaw;
	
	@Override
	public String getPriceForList() {
		return hasPrice ? Utils.getStringFromAmountAndCurrency(price, priceCurrency) : "-";
	}

	@Override
	public String getShippingForList(String txtSeeWebsiteForShipping) {
		// The list form prefixes shipping with "+", while the details form omits it.
		return hasShipping ? "+" + Utils.getStringFromAmountAndCurrency(shipping, shippingCurrency) : txtSeeWebsiteForShipping;
	}

	@Override
	public String getInfo1ForList(
			String txtFormatUnknownMerchantOnAmazonMarketplace,
			String txtFormatSoldOnAmazonMarketplace) {
		// Returns the merchant name as is, which may be null; the marketplace format texts are not
		// used for Kelkoo offers.
		return merchant;
	}

	/**
	 * Joins condition, availability, price per unit and energy class with ", ", skipping null or
	 * empty parts; condition appears only for used or refurbished items. Example: availability "In
	 * stock", no unit price, class "A+" and label "Energy class" give "In stock, Energy class A+".
	 * With nothing set, the result is empty.
	 */
	@Override
	public String getInfo2ForList(
			String txtStockStatusInStock,
			String txtEnergyEfficiencyClassLabel,
			String txtConditionNew, 
			String txtConditionUsed,
			String txtConditionRefurbished) {
		
		StringBuilder sb = new StringBuilder();
		
		// Condition
		if (conditionType == SearchresultTypes.ConditionType.conditionTypeRefurbished ||
				conditionType == SearchresultTypes.ConditionType.conditionTypeUsed) {
			String conditionAsString = SearchresultTypes.getStringForConditionType(
					conditionType, 
					txtConditionNew, 
					txtConditionUsed, 
					txtConditionRefurbished);
			// A null or empty condition text is left out of the joined string.
			if (conditionAsString != null && !conditionAsString.isEmpty()) {
				if (!sb.toString().equals("")) {
					sb.append(", ");
				}
				sb.append(conditionAsString);
			}
		}
		
		// Availability
		if (availability != null && !availability.isEmpty()) {
			if (!sb.toString().equals("")) {
				sb.append(", ");
			}
			sb.append(availability);
		}
		
		// Add price per unit
		if (pricePerUnitRaw != null && !pricePerUnitRaw.isEmpty()) {
			if (!sb.toString().equals("")) {
				sb.append(", ");
			}
			sb.append(pricePerUnitRaw);
		}
		
		// Energy efficiency class
		if (energyEfficiencyClass != null && !energyEfficiencyClass.isEmpty()) {
			if (!sb.toString().equals("")) {
				sb.append(", ");
			}
			sb.append(String.format("%s %s", 
					txtEnergyEfficiencyClassLabel, 
					energyEfficiencyClass));
		}
		
		return sb.toString();
	}

	@Override
	public String getShippingForDetails(String txtSeeWebsiteForShipping) {
		return hasShipping ? Utils.getStringFromAmountAndCurrency(shipping, shippingCurrency) : txtSeeWebsiteForShipping;
	}

	@Override
	public String getPriceTotalForDetails() {
		// price is added even when hasPrice is false, and the sum is shown in priceCurrency; price
		// 19.99 plus shipping 4.95 shows 24.94.
		float sum = price;
		if (hasShipping) {
			sum += shipping;
		}
		return Utils.getStringFromAmountAndCurrency(sum, priceCurrency);
	}

	@Override
	public String getMerchantForDetails(
			String txtFormatUnknownMerchantOnAmazonMarketplace,
			String txtFormatSoldOnAmazonMarketplace) {
		return merchant;
	}

	@Override
	public String getMerchantInfosForDetails(String txtStockStatusInStock) {
		// Falls back to "-" when availability is null or empty.
		return availability != null && !availability.isEmpty() ?
				availability : 
				"-"; 
	}

	@Override
	public WatchlistItem toWatchlistItem() {
		// Starts from the base class mapping, then sets the Kelkoo fields; the energy efficiency
		// scale is always set to Unknown rather than taken from energyEfficiencyScale.
		WatchlistItem res = super.toWatchlistItem();
		
		res.sourceType = WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeKelkoo;
		res.ean = ean;
		res.mpn = mpn;
		res.sku = sku;
		// The watchlist uniqueId holds the Kelkoo offer ID, which copyFromWatchlistItem reads back
		// into kelkooOfferId.
		res.uniqueId = kelkooOfferId;
		res.productDescription = productDescription;
		res.brand = brand;
		res.categoryName = category;
		res.imageLargeURL = urlImageLarge;
		res.energyEfficiencyScale = WatchlistItem.WatchlistItemEnergyEfficiencyScale.WatchlistItemEnergyEfficiencyScaleUnknown;
		res.energyEfficiencyClass = energyEfficiencyClass;
		res.hasPrice = hasPrice;
		res.price = price;
		res.priceCurrency = priceCurrency;
		res.hasShipping = hasShipping;
		res.shipping = shipping;
		res.shippingCurrency = shippingCurrency;
		res.pricePerUnitInfo = pricePerUnitRaw;
		res.storeName = merchant;
		res.storeLocation = merchantCountry;
		res.storeDomain = merchantDomain;
		res.storeNotes = availability;
		res.isOfferAvailable = isOfferAvailable;
		
		return res;
	}
	
	@Override
	public void copyFromWatchlistItem(WatchlistItem item) {
		
		// Reverses the toWatchlistItem mapping after the base class copy and leaves
		// energyEfficiencyScale as it was.
		super.copyFromWatchlistItem(item);
		
		ean = item.ean;
		mpn = item.mpn;
		sku = item.sku;
		kelkooOfferId = item.uniqueId;
		productDescription = item.productDescription;
		brand = item.brand;
		category = item.categoryName;
		urlImageLarge = item.imageLargeURL;
		energyEfficiencyClass = item.energyEfficiencyClass;
		hasPrice = item.hasPrice;
		price = item.price;
		priceCurrency = item.priceCurrency;
		hasShipping = item.hasShipping;
		shipping = item.shipping;
		shippingCurrency = item.shippingCurrency;
		pricePerUnitRaw = item.pricePerUnitInfo;
		merchant = item.storeName;
		merchantCountry = item.storeLocation;
		merchantDomain = item.storeDomain;
		availability = item.storeNotes;
		isOfferAvailable = item.isOfferAvailable;
		
	}
	
	@Override
	public float getPriceForSort() {
		// Items without a price sort as 0.
		return hasPrice ? price : 0f;
	}
	
	@Override
	public float getPricePlusShippingForSort() {
		// Adds only the parts whose flags are set: price 10 with no shipping gives 10, and neither
		// flag set gives 0.
		float val = 0f;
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
	
	@Override
	public SearchresultTypes.GlobalUniqueIdType getGlobalUniqueIdTypeIfConnected(
			String globalUniqueId) {
		
		// Compares case-insensitively in the order EAN, MPN, SKU and returns the first match, so
		// "abc-1" against an sku of "ABC-1" gives SKU only if ean and mpn differ. A null or empty
		// ID returns None without comparing.
		if (globalUniqueId != null && !globalUniqueId.isEmpty()) {
			// EAN
			if (ean != null && ean.equalsIgnoreCase(globalUniqueId)) { 
				return SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeEAN;
			}
			// MPN
			else if (mpn != null && mpn.equalsIgnoreCase(globalUniqueId)) { 
				return SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeMPN;
			}
			// SKU
			else if (sku != null && sku.equalsIgnoreCase(globalUniqueId)) { 
				return SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeSKU;
			}
		}
		
		// Unknown
		return SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeNone;
		
	}
	
	
}
