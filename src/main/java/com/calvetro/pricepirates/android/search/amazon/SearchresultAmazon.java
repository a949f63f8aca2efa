/*
 * Holds one offer found on the marketplace: product identifiers, merchant, and several price and
 * shipping variants, all sharing the single inherited currency. It converts to and from a
 * WatchlistItem and formats values for the list and detail views. The displayed and sorted price
 * comes from getPriceForSort, which treats any price of zero or less as absent.
 */
package com.calvetro.pricepirates.android.search.amazon;

import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.Searchresult;
import com.calvetro.pricepirates.android.search.SearchresultTypes;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem;

import java.io.Serializable;

public class SearchresultAmazon extends Searchresult implements Serializable {
	
	private static final long serialVersionUID = 0L;

	public String asin;
	public String ean;
	public String upc;
	public String gtin;
	public String isbn;
	public String eisbn;
	public String productDescription;
	public String brand;
	public String urlImageLarge;
	public String merchant;
	/**
	 * A price of zero or less means the value is absent. toWatchlistItem derives the has-price
	 * flags from this, while shipping availability is kept in separate boolean fields.
	 */
	public float priceAmazon;
	public boolean shippingAmazonAvailable;
	public float shippingAmazon;
	public boolean priceAmazonIsEligibleForSuperSaverShipping;
	public boolean priceAmazonIsEligibleForPrime;
	public float priceMarketplace;
	public boolean shippingMarketplaceAvailable;
	public float shippingMarketplace;
	public boolean priceMarketplaceIsEligibleForSuperSaverShipping;
	public boolean priceMarketplaceIsEligibleForPrime;
	public float priceList;
	public float priceLowestNew;
	public boolean shippingLowestNewAvailable;
	public float shippingLowestNew;
	public float priceLowestUsed;

	
	@Override
	public WatchlistItem toWatchlistItem() {

		WatchlistItem res = super.toWatchlistItem();

		res.sourceType = WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeAmazon;
		
		res.amazonASIN = this.asin;
		
		res.ean = this.ean;
		res.upc = this.upc;
		res.gtin = this.gtin;
		
		res.isbn = this.isbn;
		res.eisbn = this.eisbn;
		
		res.productDescription = this.productDescription;
		res.brand = this.brand;
		
		res.imageLargeURL = this.urlImageLarge;
		
		res.storeName = this.merchant;
		
		// Price presence is derived from the value being greater than 0, but shipping presence
		// copies the stored flag. Every currency field receives the one shared currency.
		res.hasAmazonPrice = this.priceAmazon > 0;
		res.amazonPrice = this.priceAmazon;
		res.amazonPriceCurrency = this.currency;
		res.hasAmazonShipping = this.shippingAmazonAvailable;
		res.amazonShipping = this.shippingAmazon;
		res.amazonShippingCurrency = this.currency;
		res.amazonPriceIsEligibleForSuperSaverShipping = this.priceAmazonIsEligibleForSuperSaverShipping;
		res.amazonPriceIsEligibleForPrime = this.priceAmazonIsEligibleForPrime;
		
		res.hasAmazonMarketplacePrice = this.priceMarketplace > 0;
		res.amazonMarketplacePrice = this.priceMarketplace;
		res.amazonMarketplacePriceCurrency = this.currency;
		res.hasAmazonMarketplaceShipping = this.shippingMarketplaceAvailable;
		res.amazonMarketplaceShipping = this.shippingMarketplace;
		res.amazonMarketplaceShippingCurrency = this.currency;
		res.amazonMarketplacePriceIsEligibleForSuperSaverShipping = this.priceMarketplaceIsEligibleForSuperSaverShipping;
		res.amazonMarketplacePriceIsEligibleForPrime = this.priceMarketplaceIsEligibleForPrime;
		
		res.hasAmazonListPrice = this.priceList > 0;
		res.amazonListPrice = this.priceList;
		res.amazonListPriceCurrency = this.currency;
		
		res.hasAmazonLowestNewPrice = this.priceLowestNew > 0;
		res.amazonLowestNewPrice = this.priceLowestNew;
		res.amazonLowestNewPriceCurrency = this.currency;
		res.hasAmazonLowestNewShipping = this.shippingLowestNewAvailable;
		res.amazonLowestNewShipping = this.shippingLowestNew;
		res.amazonLowestNewShippingCurrency = this.currency;
		
		res.hasAmazonLowestUsedPrice = priceLowestUsed > 0;
		res.amazonLowestUsedPrice = priceLowestUsed;
		res.amazonLowestUsedPriceCurrency = this.currency;

		return res;
	}
	
	@Override
	public void copyFromWatchlistItem(WatchlistItem item) {

		// The currency fallback below only fills in a currency that is still null or empty after
		// the base class copy.
		super.copyFromWatchlistItem(item);

		this.asin = item.amazonASIN;
		
		this.ean = item.ean;
		this.upc = item.upc;
		this.gtin = item.gtin;

		this.isbn = item.isbn;
		this.eisbn = item.eisbn;
		
		this.productDescription = item.productDescription;
		this.brand = item.brand;
		
		this.urlImageLarge = item.imageLargeURL;
		this.merchant = item.storeName;
		
		// The has-price flags are not read back. Their presence is rebuilt later from the copied
		// values being greater than 0.
		this.priceAmazon = item.amazonPrice;
		this.shippingAmazonAvailable = item.hasAmazonShipping;
		this.shippingAmazon = item.amazonShipping;
		this.priceAmazonIsEligibleForSuperSaverShipping = item.amazonPriceIsEligibleForSuperSaverShipping;
		this.priceAmazonIsEligibleForPrime = item.amazonPriceIsEligibleForPrime;
		
		this.priceMarketplace = item.amazonMarketplacePrice;
		this.shippingMarketplaceAvailable = item.hasAmazonMarketplaceShipping;
		this.shippingMarketplace = item.amazonMarketplaceShipping;
		this.priceMarketplaceIsEligibleForSuperSaverShipping = item.amazonMarketplacePriceIsEligibleForSuperSaverShipping;
		this.priceMarketplaceIsEligibleForPrime = item.amazonMarketplacePriceIsEligibleForPrime;
		
		this.priceList = item.amazonListPrice;
		
		this.priceLowestNew = item.amazonLowestNewPrice;
		this.shippingLowestNewAvailable = item.hasAmazonLowestNewShipping;
		this.shippingLowestNew = item.amazonLowestNewShipping;
		
		this.priceLowestUsed = item.amazonLowestUsedPrice;

		
		// take the first available currency
		if ( ((this.currency == null) || (this.currency.isEmpty()) ) &&
				((item.amazonPriceCurrency != null) && (!item.amazonPriceCurrency.isEmpty())) ) {
			this.currency = item.amazonPriceCurrency;
		}

		// Each later check runs only if the earlier ones found nothing. The order is Amazon,
		// marketplace, list, lowest new, then lowest used. For example, an empty Amazon currency
		// and a marketplace currency of "EUR" result in "EUR".
		if ( ((this.currency == null) || (this.currency.isEmpty()) ) &&
				((item.amazonMarketplacePriceCurrency != null) && (!item.amazonMarketplacePriceCurrency.isEmpty())) ) {
			this.currency = item.amazonMarketplacePriceCurrency;
		}

		if ( ((this.currency == null) || (this.currency.isEmpty()) ) &&
				((item.amazonListPriceCurrency != null) && (!item.amazonListPriceCurrency.isEmpty())) ) {
			this.currency = item.amazonListPriceCurrency;
		}

		if ( ((this.currency == null) || (this.currency.isEmpty()) ) &&
				((item.amazonLowestNewPriceCurrency != null) && (!item.amazonLowestNewPriceCurrency.isEmpty())) ) {
			this.currency = item.amazonLowestNewPriceCurrency;
		}

		if ( ((this.currency == null) || (this.currency.isEmpty()) ) &&
				((item.amazonLowestUsedPriceCurrency != null) && (!item.amazonLowestUsedPriceCurrency.isEmpty())) ) {
			this.currency = item.amazonLowestUsedPriceCurrency;
		}
		

	}

	
	@Override
	public String getPriceForList() {

		// "-" is shown when no positive price exists in any variant.
		String res = "-";
		
		float val = getPriceForSort();
		
		if (val > 0) {
			res = Utils.getStringFromAmountAndCurrency(val, this.currency);
		}

		return res;
	}
	
	@Override
	public String getShippingForList(String txtSeeWebsiteForShipping) {
		// No shipping figure is computed; the caller's text is always returned.
		return txtSeeWebsiteForShipping;
	}
	
	@Override
	public String getInfo1ForList(
			String txtFormatUnknownMerchantOnAmazonMarketplace,
			String txtFormatSoldOnAmazonMarketplace) {
		return getAdjustedMerchantName(this.merchant, this.marketplaceName, txtFormatUnknownMerchantOnAmazonMarketplace, txtFormatSoldOnAmazonMarketplace);
	}
	
	@Override
	public String getInfo2ForList(String txtStockStatusInStock,
			String txtEnergyEfficiencyClassLabel,
			String txtConditionNew, String txtConditionUsed,
			String txtConditionRefurbished) {
		// no info available
		return null;
	}

	
	@Override
	public String getShippingForDetails(String txtSeeWebsiteForShipping) {
		return txtSeeWebsiteForShipping;
	}


	@Override
	public String getPriceTotalForDetails() {

		String res = "-";
		
		float val = getPriceForSort();
		
		if (val > 0) {
			res = Utils.getStringFromAmountAndCurrency(val, this.currency);
		}
		
		return res;
	}
	
	
	@Override
	public String getMerchantForDetails(
			String txtFormatUnknownMerchantOnAmazonMarketplace,
			String txtFormatSoldOnAmazonMarketplace) {
		return getAdjustedMerchantName(this.merchant, this.marketplaceName, txtFormatUnknownMerchantOnAmazonMarketplace, txtFormatSoldOnAmazonMarketplace);
	}
	@Override
	public String getMerchantInfosForDetails(
			String txtStockStatusInStock) {
		// no info available
		return "-";
	}
	

	
	

	/**
	 * Returns the lowest positive value among the Amazon, marketplace, list and lowest-new prices.
	 * The first block only picks a positive seed, the last positive one in that order, and the
	 * second block lowers it to the minimum. For example, Amazon 20, marketplace 0, list 25,
	 * lowest new 18 gives a seed of 18 and a result of 18.
	 */
	@Override
	public float getPriceForSort() {
		
		float price = 0;

		if (priceAmazon > 0) {
			price = priceAmazon;
		}
		if (priceMarketplace > 0) {
			price = priceMarketplace;
		}
		if (priceList > 0) {
			price = priceList;
		}
		if (priceLowestNew > 0) {
			price = priceLowestNew;
		}
		
		if (priceAmazon > 0) {
			if (priceAmazon < price) {
				price = priceAmazon;
			}
		}
		if (priceMarketplace > 0) {
			if (priceMarketplace < price) {
				price = priceMarketplace;
			}
		}
		if (priceList > 0) {
			if (priceList < price) {
				price = priceList;
			}
		}
		if (priceLowestNew > 0) {
			if (priceLowestNew < price) {
				price = priceLowestNew;
			}
		}
		
		// The used price counts only when all four other prices are absent. With all four at 0 and
		// used at 10, the result is 10. If used is also absent, the result stays 0.
		if ( (price == 0) && (priceLowestUsed > 0) ) {
			price = priceLowestUsed;
		}

		return price;
	}
	
	@Override
	public float getPricePlusShippingForSort() {
		// Shipping is not added, so both sort keys are always equal.
		return getPriceForSort();
	}


	@Override
	public boolean isProductReloadable() {
		return true;
	}
	
	@Override
	public String getMerchantNameForFilter() {
		String res = "";
		// Null and empty both map to "", so filtering sees the same value for them.
		if ((merchant != null) && (!merchant.isEmpty())) {
			res = merchant;
		}
		return res;
	}
	
	
	

	/**
	 * An empty or null marketplace name yields "" even when the merchant is known. Otherwise the
	 * capitalized marketplace name goes into one of two caller-supplied format strings. For
	 * example, merchant "ShopX" with marketplace "amazon.de" gives format(sold, "ShopX",
	 * "Amazon.de"). With no merchant the result is format(unknown, "Amazon.de").
	 */
	public static String getAdjustedMerchantName(String merchantName, String marketplaceName, String txtFormatUnknownMerchantOnAmazonMarketplace, String txtFormatSoldOnAmazonMarketplace) {

		String result = "";
		
		if ( (marketplaceName != null) && (!marketplaceName.isEmpty()) ) {
			
			if ( (merchantName != null) && (!merchantName.isEmpty()) ) {
				result = merchantName;
			}

			{
				// capitalize marketplace
				String tmpM = String.format("%s%s", marketplaceName.substring(0, 1).toUpperCase(), marketplaceName.substring(1));
				String tmpMerchant = result;
	
				// The marketplace name must be at least one character long for the substring calls
				// above; the surrounding check guarantees that.
				if ( (tmpMerchant == null) || (tmpMerchant.isEmpty()) ) {
					
					// merchant unknown
					result = String.format(txtFormatUnknownMerchantOnAmazonMarketplace, tmpM);
					
				} else {
				
					// merchant other than Amazon, add info about marketplace
					if (!tmpMerchant.toLowerCase().contains("amazon".toLowerCase())) {
						// The match ignores case, so a merchant whose name contains "Amazon" or
						// "AMAZON" is returned unchanged, without the marketplace text.
						result = String.format(txtFormatSoldOnAmazonMarketplace, tmpMerchant, tmpM);
					}
				
				}
			}
		}
		
		return result;
	}
	
	
	@Override
	public SearchresultTypes.GlobalUniqueIdType getGlobalUniqueIdTypeIfConnected(
			String globalUniqueId) {

		// The identifiers are compared case-insensitively in the order EAN, UPC, GTIN, ISBN,
		// EISBN, and the first match wins. A value equal to both ean and isbn therefore reports
		// EAN.
		SearchresultTypes.GlobalUniqueIdType result = SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeNone;
		
		if ( (globalUniqueId == null) || (globalUniqueId.isEmpty()) ) {
			return result;
		}
		
		if ( (ean != null) && (ean.equalsIgnoreCase(globalUniqueId)) ) {
			result = SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeEAN;
		} else if ( (upc != null) && (upc.equalsIgnoreCase(globalUniqueId)) ) {
			result = SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeUPC;
		} else if ( (gtin != null) && (gtin.equalsIgnoreCase(globalUniqueId)) ) {
			result = SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeGTIN;
		} else if ( (isbn != null) && (isbn.equalsIgnoreCase(globalUniqueId)) ) {
			result = SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeISBN;
		} else if ( (eisbn != null) && (eisbn.equalsIgnoreCase(globalUniqueId)) ) {
			result = SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeEISBN;
		}
		
		return result;
	}
	
}
