/*
 * Holds one offer's data, as parsed from the price service's XML, and supplies its display
 * strings, sort keys and watchlist conversion. Price and shipping share a single currency field.
 * The hasPrice and hasShipping flags decide whether each amount is shown, added or counted;
 * otherwise the amount is replaced by "-" or a caller-supplied text, or treated as zero.
 * toWatchlistItem and copyFromWatchlistItem map this class's fields in both directions, so they
 * survive a round trip through the watchlist.
 */
package com.calvetro.pricepirates.android.search.idealo;

import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.Searchresult;
import com.calvetro.pricepirates.android.search.SearchresultTypes;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem;

import java.io.Serializable;

public class SearchresultIdealo extends Searchresult implements Serializable {
	/**
	 * A fixed value; changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 0;
	
	public String brand;
	public String pricePerUnitRaw;
	public String ean;
	public String gtin;
	public String asin;
	public String category;
	public String description;
	public String idealoProductId;
	public String idealoOfferId;
	public String merchant;
	public String merchantId;
	public String availability;
	public float price;
	public boolean hasPrice;
	public boolean hasShipping;
	public boolean isCollectionFromStoreAvailable;
	public float shipping;
	public boolean hasVoucherCode;
	public String voucherCodeNotes;
	public String energyEfficiencyClass;
	
	
	/*********************
	 * Constructor
	 *********************/
	
	public SearchresultIdealo() {
		super();
	}

	
	
	/*********************
	 * SearchresultAdapter
	 *********************/


	@Override
	public String getPriceForList() {
		// Without a price the list shows "-" instead of a formatted zero.
		return (hasPrice ? Utils.getStringFromAmountAndCurrency(this.price, this.currency) : "-");
	}

	@Override
	public String getShippingForList(String txtSeeWebsiteForShipping) {
		// The leading plus marks shipping as extra on top of the list price; when no amount is
		// known, the caller's fallback text is returned unchanged.
		return (hasShipping ? ("+" + Utils.getStringFromAmountAndCurrency(this.shipping, this.currency)) : txtSeeWebsiteForShipping);
	}

	@Override
	public String getInfo1ForList(String txtFormatUnknownMerchantOnAmazonMarketplace, String txtFormatSoldOnAmazonMarketplace) {
		// Both format texts are ignored; the list shows the merchant name as parsed, which stays
		// null if the response had none.
		return this.merchant;
	}

	/**
	 * Joins the non-empty availability and per-unit price with ", " and ignores every text
	 * argument. Example: "in stock" and "1.99/kg" give "in stock, 1.99/kg"; only the second gives
	 * "1.99/kg"; neither gives an empty string.
	 */
	@Override
	public String getInfo2ForList(String txtStockStatusInStock, String txtEnergyEfficiencyClassLabel, String txtConditionNew, String txtConditionUsed, String txtConditionRefurbished) {
		StringBuilder sb = new StringBuilder();
		if(this.availability!=null && !this.availability.isEmpty()) {
			if(!sb.toString().equals("")) {
				sb.append(", ");
			}
			sb.append(this.availability);
		}
		if(this.pricePerUnitRaw!=null && !this.pricePerUnitRaw.isEmpty()) {
			if(!sb.toString().equals("")) {
				sb.append(", ");
			}
			sb.append(this.pricePerUnitRaw);
		}
		return sb.toString();
	}

	@Override
	public String getShippingForDetails(String txtSeeWebsiteForShipping) {
		return (hasShipping ? Utils.getStringFromAmountAndCurrency(this.shipping, this.currency) : txtSeeWebsiteForShipping);
	}

	@Override
	public String getPriceTotalForDetails() {
		// Shipping is added only when known, while price is added even without hasPrice, where the
		// parser leaves it at 0. Example: 10.00 plus 4.99 shipping gives 14.99 in the item's
		// single currency.
		float price = this.price + (hasShipping ? this.shipping : 0);
		return Utils.getStringFromAmountAndCurrency(price, this.currency);
	}

	@Override
	public String getMerchantForDetails(String txtFormatUnknownMerchantOnAmazonMarketplace, String txtFormatSoldOnAmazonMarketplace) {
		return this.merchant;
	}

	@Override
	public String getMerchantInfosForDetails(String txtStockStatusInStock) {
		return (this.availability==null || this.availability.isEmpty()) ? "-" : this.availability;
	}

	

	/*********************
	 * Watchlist
	 *********************/

	@Override
	public WatchlistItem toWatchlistItem() {
		WatchlistItem res = super.toWatchlistItem();
		//store values
		res.sourceType = WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeIdealo;
		res.price = this.price;
		res.hasPrice = this.hasPrice;
		res.priceCurrency = this.currency;
		res.shipping = this.shipping;
		res.hasShipping = this.hasShipping;
		// Shipping is stored in the price currency because the item tracks only one currency.
		res.shippingCurrency = this.currency;
		res.storeId = this.merchantId;
		res.storeName = this.merchant;
		res.storeNotes = this.availability;
		res.isCollectionFromStoreAvailable = this.isCollectionFromStoreAvailable;
		res.hasVoucherCode = this.hasVoucherCode;
		res.voucherCodeNotes = this.voucherCodeNotes;
		//idealo-specific values
		res.idealoOfferId = this.idealoOfferId;
		res.idealoProductId = this.idealoProductId;
		res.pricePerUnitInfo = this.pricePerUnitRaw;
		res.ean = this.ean;
		res.gtin = this.gtin;
		res.amazonASIN = this.asin;
		res.categoryName = this.category;
		res.brand = this.brand;
		res.productDescription = this.description;
		// No scale is parsed, so the scale is always set to unknown while the class text is kept
		// as is.
		res.energyEfficiencyScale = WatchlistItem.WatchlistItemEnergyEfficiencyScale.WatchlistItemEnergyEfficiencyScaleUnknown;
		res.energyEfficiencyClass = this.energyEfficiencyClass;
		//return
		return res;
	}
	
	@Override
	public void copyFromWatchlistItem(WatchlistItem item) {
		super.copyFromWatchlistItem(item);
		this.price = item.price;
		this.hasPrice = item.hasPrice;
		this.shipping = item.shipping;
		this.hasShipping = item.hasShipping;
		this.merchantId = item.storeId;
		this.merchant = item.storeName;
		this.availability = item.storeNotes;
		// Only the price currency is read back; toWatchlistItem writes the same value to both
		// currency fields.
		this.currency = item.priceCurrency;
		this.isCollectionFromStoreAvailable = item.isCollectionFromStoreAvailable;
		this.hasVoucherCode = item.hasVoucherCode;
		this.voucherCodeNotes = item.voucherCodeNotes;
		//idealo-specific values
		this.idealoOfferId = item.idealoOfferId;
		this.idealoProductId = item.idealoProductId;
		this.pricePerUnitRaw = item.pricePerUnitInfo;
		this.ean = item.ean;
		this.gtin = item.gtin;
		this.asin = item.amazonASIN;
		this.category = item.categoryName;
		this.brand = item.brand;
		this.description = item.productDescription;
		this.energyEfficiencyClass = item.energyEfficiencyClass;
	}

	@Override
	public float getPriceForSort() {
		// A missing price counts as 0 in sorting.
		float val = this.hasPrice ? this.price : 0;
		return val;
	}
	
	@Override
	public float getPricePlusShippingForSort() {
		// Each part counts only if its flag is set. Example: no price and shipping 3.50 give a key
		// of 3.50.
		float val = 0;
		if(this.hasPrice) {
			val += this.price;
		}
		if(this.hasShipping) {
			val += this.shipping;
		}
		return val;
	}
	
	@Override
	public boolean isProductReloadable() {
		return true;
	}



	@Override
	public String getMerchantNameForFilter() {
		return this.merchant;
	}



	@Override
	public String getPricePerUnitInfo() {
		return this.pricePerUnitRaw;
	}



	@Override
	public String getEnergyEfficiencyClass() {
		return this.energyEfficiencyClass;
	}



	@Override
	public SearchresultTypes.GlobalUniqueIdType getGlobalUniqueIdTypeIfConnected(
			String globalUniqueId) {
		// EAN is tested before GTIN, so an id equal to both reports EAN. Matching ignores case,
		// and a null or empty id always yields none.
		if(globalUniqueId==null || globalUniqueId.isEmpty()) {
			return SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeNone;
		} else if(this.ean!=null && this.ean.equalsIgnoreCase(globalUniqueId)) {
			return SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeEAN;
		} else if(this.gtin!=null && this.gtin.equalsIgnoreCase(globalUniqueId)) {
			return SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeGTIN;
		} else {
			return SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeNone;
		}
	}

	
	
	
}
