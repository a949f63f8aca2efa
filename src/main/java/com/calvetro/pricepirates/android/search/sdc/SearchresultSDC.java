/*
 * Holds one SDC offer as a search result and renders it for the result list and the detail view:
 * price, shipping, merchant, stock status and product identifiers. The list and detail getters
 * read the same fields. They are gated by the hasPrice and hasShipping flags and formatted through
 * Utils.getStringFromAmountAndCurrency. toWatchlistItem and copyFromWatchlistItem map the fields
 * to and from a WatchlistItem in mirrored pairs, so a field added to one must be added to the
 * other. The sort getters return raw floats, and getGlobalUniqueIdTypeIfConnected reports which
 * identifier field matches a given code.
 */
package com.calvetro.pricepirates.android.search.sdc;

import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.Searchresult;
import com.calvetro.pricepirates.android.search.SearchresultTypes;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem;

import java.io.Serializable;

public class SearchresultSDC extends Searchresult implements Serializable {
	/**
	 * The serial UID is fixed, so a field change is not signalled by a new UID and must stay
	 * compatible with instances serialized earlier.
	 */
	private static final long serialVersionUID = 0L;

	/**
	 * Only InStock has a visible effect; any other value reads as not in stock in getInfo2ForList,
	 * getMerchantInfosForDetails and the watchlist mapping.
	 */
	public SearchresultSDCStockStatus stockStatus;
	/**
	 * The price is shown or sorted on only when this is true; getPriceTotalForDetails is the
	 * exception and adds price as it is.
	 */
	public boolean hasPrice;
	public float price;
	public String priceCurrency;
	/**
	 * Gates shipping the way hasPrice gates price; when false, the shipping getters return the
	 * passed see-website text instead of an amount.
	 */
	public boolean hasShipping;
	public float shipping;
	public String shippingCurrency;
	public String merchant;
	public String merchantId;
	public String upc; // Universal Product Code (UPC)
	public String ean; // European Article Number (EAN)
	public String gtin;
	public String mpn;
	public String mpnr;
	public String sku;
	public String shoppingComProductId;
	public String shoppingComOfferId;
	public String manufacturer;
	public String productDescription;
	public String urlImageLarge;
	public String category;
	public String categoryId;
	public boolean isOfferAvailable;
	public String energyEfficiencyClass;
	
	/* (non-Javadoc)
	 * @see com.calvetro.pricepirates.android.search.Searchresult#getPriceForList()
	 */
	@Override
	public String getPriceForList() {
		// Without a price the list shows a dash rather than a formatted zero.
		return this.hasPrice ? Utils.getStringFromAmountAndCurrency(this.price, this.priceCurrency) : "-";
	}

	/* (non-Javadoc)
	 * @see com.calvetro.pricepirates.android.search.Searchresult#getShippingForList(java.lang.String)
	 */
	@Override
	public String getShippingForList(String txtSeeWebsiteForShipping) {
		// The list form prefixes the formatted shipping with a plus so it reads as an add-on to
		// the price beside it; getShippingForDetails omits the plus.
		return this.hasShipping ? "+" + Utils.getStringFromAmountAndCurrency(this.shipping, this.shippingCurrency) : txtSeeWebsiteForShipping;
	}

	/* (non-Javadoc)
	 * @see com.calvetro.pricepirates.android.search.Searchresult#getInfo1ForList(java.lang.String, java.lang.String)
	 */
	@Override
	public String getInfo1ForList(String txtFormatUnknownMerchantOnAmazonMarketplace, String txtFormatSoldOnAmazonMarketplace) {
		// Both text parameters are ignored; SDC results show the plain merchant name.
		return this.merchant;
	}

	/* (non-Javadoc)
	 * @see com.calvetro.pricepirates.android.search.Searchresult#getInfo2ForList(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String getInfo2ForList(String txtStockStatusInStock, String txtEnergyEfficiencyClassLabel, String forAmazonRequiredTxtConditionNew, String forAmazonRequiredTxtConditionUsed, String forAmazonRequiredTxtConditionRefurbished) {
		// Builds up to two parts joined by a comma. For example, in stock with class A gives the
		// stock text, a comma and space, then the label followed by A. With neither part, the
		// result is an empty string.
		StringBuilder sb = new StringBuilder();
		if (this.stockStatus == SearchresultSDCStockStatus.SearchresultSDCStockStatusInStock) {
			sb.append(txtStockStatusInStock);			
		} 
		if (this.energyEfficiencyClass != null && !this.energyEfficiencyClass.isEmpty()) {
			// The separator is added only when the stock text is already there, so a lone energy
			// class has no leading comma.
			if (!sb.toString().equals("")) sb.append(", ");
			sb.append(String.format("%s %s", txtEnergyEfficiencyClassLabel, this.energyEfficiencyClass));
		}
		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see com.calvetro.pricepirates.android.search.Searchresult#getShippingForDetails(java.lang.String)
	 */
	@Override
	public String getShippingForDetails(String txtSeeWebsiteForShipping) {
		return this.hasShipping ? Utils.getStringFromAmountAndCurrency(this.shipping, this.shippingCurrency) : txtSeeWebsiteForShipping;
	}

	/* (non-Javadoc)
	 * @see com.calvetro.pricepirates.android.search.Searchresult#getPriceTotalForDetails()
	 */
	@Override
	public String getPriceTotalForDetails() {
		// The total uses price whether or not hasPrice is set, and is shown in priceCurrency even
		// when shipping has its own currency; for example, 10.00 plus 2.50 shipping gives 12.50.
		float val = this.price;
		if (this.hasShipping) val += this.shipping;
		return Utils.getStringFromAmountAndCurrency(val, this.priceCurrency);
	}

	/* (non-Javadoc)
	 * @see com.calvetro.pricepirates.android.search.Searchresult#getMerchantForDetails(java.lang.String, java.lang.String)
	 */
	@Override
	public String getMerchantForDetails(String txtFormatUnknownMerchantOnAmazonMarketplace, String txtFormatSoldOnAmazonMarketplace) {
		return this.merchant;
	}

	/* (non-Javadoc)
	 * @see com.calvetro.pricepirates.android.search.Searchresult#getMerchantInfosForDetails(java.lang.String)
	 */
	@Override
	public String getMerchantInfosForDetails(String txtStockStatusInStock) {
		// Anything but InStock, including Unknown, shows a dash.
		return this.stockStatus != SearchresultSDCStockStatus.SearchresultSDCStockStatusInStock ? "-" : txtStockStatusInStock;
	}
	
	/* (non-Javadoc)
	 * @see com.calvetro.pricepirates.android.search.Searchresult#toWatchlistItem()
	 */
	@Override
	public WatchlistItem toWatchlistItem() {
		// The base class fills the shared fields first; the lines below overlay the SDC-specific
		// ones and tag the item as SDC-sourced.
		WatchlistItem res = super.toWatchlistItem();
		res.sourceType = WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeSDC;
		res.upc = this.upc;
		res.ean = this.ean;
		res.gtin = this.gtin;
		res.mpn = this.mpn;
		res.mpnr = this.mpnr;
		res.sku = this.sku;
		res.shoppingComProductId = this.shoppingComProductId;
		res.shoppingComOfferId = this.shoppingComOfferId;
		// merchant, category and urlImageLarge go to storeName, categoryName and imageLargeURL;
		// copyFromWatchlistItem reads them back from the same fields.
		res.storeName = this.merchant;
		res.storeId = this.merchantId;
		res.categoryName = this.category;
		res.categoryId = this.categoryId;
		res.manufacturer = this.manufacturer;
		res.productDescription = this.productDescription;
		res.imageLargeURL = this.urlImageLarge;
		res.hasPrice = this.hasPrice;
		res.price = this.price;
		res.priceCurrency = this.priceCurrency;
		res.hasShipping = this.hasShipping;
		res.shipping = this.shipping;
		res.shippingCurrency = this.shippingCurrency;
		res.energyEfficiencyClass = this.energyEfficiencyClass;
		res.isOfferAvailable = this.isOfferAvailable;
		// Defaults to Unknown and upgrades only for InStock, matching the two states the SDC enum
		// has.
		res.stockStatus = WatchlistItem.WatchlistItemStockStatus.WatchlistItemStockStatusUnknown;
		if (this.stockStatus == SearchresultSDCStockStatus.SearchresultSDCStockStatusInStock) res.stockStatus = WatchlistItem.WatchlistItemStockStatus.WatchlistItemStockStatusInStock;
		return res;
	}

	/* (non-Javadoc)
	 * @see com.calvetro.pricepirates.android.search.Searchresult#copyFromWatchlistItem(com.calvetro.pricepirates.android.watchlist.WatchlistItem)
	 */
	@Override
	public void copyFromWatchlistItem(WatchlistItem item) {
		// Mirrors toWatchlistItem: base fields first, then the same field pairs in reverse. Any
		// watchlist stock status other than InStock becomes Unknown here.
		super.copyFromWatchlistItem(item);
		this.upc = item.upc;
		this.ean = item.ean;
		this.gtin = item.gtin;
		this.mpn = item.mpn;
		this.mpnr = item.mpnr;
		this.sku = item.sku;
		this.shoppingComProductId = item.shoppingComProductId;
		this.shoppingComOfferId = item.shoppingComOfferId;
		this.merchant = item.storeName;
		this.merchantId = item.storeId;
		this.category = item.categoryName;
		this.categoryId = item.categoryId;
		this.manufacturer = item.manufacturer;
		this.productDescription = item.productDescription;
		this.urlImageLarge = item.imageLargeURL;
		this.hasPrice = item.hasPrice;
		this.price = item.price;
		this.priceCurrency = item.priceCurrency;
		this.hasShipping = item.hasShipping;
		this.shipping = item.shipping;
		this.shippingCurrency = item.shippingCurrency;
		this.energyEfficiencyClass = item.energyEfficiencyClass;
		this.isOfferAvailable = item.isOfferAvailable;
		this.stockStatus = SearchresultSDCStockStatus.SearchresultSDCStockStatusUnknown;
		if (item.stockStatus == WatchlistItem.WatchlistItemStockStatus.WatchlistItemStockStatusInStock) this.stockStatus = SearchresultSDCStockStatus.SearchresultSDCStockStatusInStock;
	}

	/* (non-Javadoc)
	 * @see com.calvetro.pricepirates.android.search.Searchresult#getPriceForSort()
	 */
	@Override
	public float getPriceForSort() {
		// Results without a price sort as 0, so in ascending order they come before every result
		// with a positive price.
		return this.hasPrice ? this.price : 0.0f;
	}

	/* (non-Javadoc)
	 * @see com.calvetro.pricepirates.android.search.Searchresult#getPricePlusShippingForSort()
	 */
	@Override
	public float getPricePlusShippingForSort() {		
		// Each part is added only when its flag is set, whatever the currencies; for example,
		// price 10 with no shipping gives 10, and with shipping 3 gives 13.
		float val = 0.0f;
		if (this.hasPrice) val += this.price;
		// note: not checking priceCurrency and shippingCurrency here
		if (this.hasShipping) val += this.shipping;
		return val;
	}

	/* (non-Javadoc)
	 * @see com.calvetro.pricepirates.android.search.Searchresult#isProductReloadable()
	 */
	@Override
	public boolean isProductReloadable() {
		// SDC results report that their product cannot be reloaded.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.calvetro.pricepirates.android.search.Searchresult#getMerchantNameForFilter()
	 */
	@Override
	public String getMerchantNameForFilter() {
		return this.merchant;
	}

	/* (non-Javadoc)
	 * @see com.calvetro.pricepirates.android.search.Searchresult#getEnergyEfficiencyClass()
	 */
	@Override
	public String getEnergyEfficiencyClass() {
		return this.energyEfficiencyClass;
	}

	/* (non-Javadoc)
	 * @see com.calvetro.pricepirates.android.search.Searchresult#getGlobalUniqueIdTypeIfConnected(java.lang.String)
	 */
	@Override
	public SearchresultTypes.GlobalUniqueIdType getGlobalUniqueIdTypeIfConnected(
			String globalUniqueId) {
		// A null or empty code matches nothing.
		if (globalUniqueId == null || globalUniqueId.isEmpty()) return SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeNone;
		// Fields are tried in a fixed order (EAN, GTIN, UPC, MPN, MPNR, SKU), ignoring case, and
		// the first match wins; if ean and gtin hold the same code, EAN is reported.
		if (this.ean != null && this.ean.equalsIgnoreCase(globalUniqueId)) return SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeEAN;
		if (this.gtin != null && this.gtin.equalsIgnoreCase(globalUniqueId)) return SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeGTIN;
		if (this.upc != null && this.upc.equalsIgnoreCase(globalUniqueId)) return SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeUPC;
		if (this.mpn != null && this.mpn.equalsIgnoreCase(globalUniqueId)) return SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeMPN;
		if (this.mpnr != null && this.mpnr.equalsIgnoreCase(globalUniqueId)) return SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeMPNR;
		if (this.sku != null && this.sku.equalsIgnoreCase(globalUniqueId)) return SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeSKU;
		return SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeNone;
	}

	public enum SearchresultSDCStockStatus {
		SearchresultSDCStockStatusUnknown,
		SearchresultSDCStockStatusInStock
	}

}
