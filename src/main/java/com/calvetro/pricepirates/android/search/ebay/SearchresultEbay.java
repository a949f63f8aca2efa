/*
 * Holds one eBay listing as a search result and turns its fields into display strings for list
 * rows and a details view, using localized texts passed in by the caller. The list methods branch
 * first on listing status and then on listing type, and add ", " before a part only when something
 * has already been written. toWatchlistItem and copyFromWatchlistItem map the same fields in
 * opposite directions, so a field added to one must be added to the other to survive a round trip.
 * The sort, filter, price-per-unit and identifier-match overrides all read the public fields
 * directly.
 */
package com.calvetro.pricepirates.android.search.ebay;

import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.Searchresult;
import com.calvetro.pricepirates.android.search.SearchresultTypes.ConditionType;
import com.calvetro.pricepirates.android.search.SearchresultTypes.GlobalUniqueIdType;
import com.calvetro.pricepirates.android.search.ebay.SearchEbayTypes.eBayListingStatus;
import com.calvetro.pricepirates.android.search.ebay.SearchEbayTypes.eBayListingType;
import com.calvetro.pricepirates.android.search.ebay.SearchEbayTypes.eBayMerchantBusinessType;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem.WatchlistItemSourceType;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

public class SearchresultEbay extends Searchresult implements Serializable {
	
	/**
	 * Fixed at 0; changing it makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 0L;

	/**
	 * The four product identifiers are compared case-insensitively, in the order ean, gtin, upc,
	 * isbn, by getGlobalUniqueIdTypeIfConnected.
	 */
	public String ean;
	public String gtin;
	public String upc;
	public String isbn;	
	/**
	 * Filled from the same watchlist value as uniqueId; getEbayIdForDetails reads uniqueId rather
	 * than this field.
	 */
	public String eBayId;
	public String subTitle;
	public SearchEbayTypes.eBayListingType listingType;
	public SearchEbayTypes.eBayListingStatus listingStatus;
	
	public int categoryId;
	public String categoryName;

	/**
	 * When false, shipping is ignored by the shipping text and by getPricePlusShippingForSort,
	 * whatever value it holds.
	 */
	public boolean hasShipping;
	public float shipping;
	public boolean hasBuyItNow;
	public float priceBuyItNow;

	/**
	 * Compared against Utils.getTimestampNow(), so it must use the same time unit; isTimeLeft and
	 * both time-left texts depend on it.
	 */
	public long timestampDateEnd;
	/**
	 * Read only by getShouldDisplayTimeLeft and when copying to and from a watchlist item.
	 */
	public boolean hasDateEnd;
	public int countBids;
	public int countRatings;
	/**
	 * Shown without decimals when exactly 0 or 100, and with one decimal otherwise.
	 */
	public float percentPositiveRatings;
	public String country;
	public String location;
	public String zipCode;
	public String cityName;
	public String currencyPrice;
	public String currencyShipping;
	public String currencyBuyItNow;
	public String merchant;
	
	public boolean isBestOfferEnabled;
	public String paymentMethods;
	public String shipToLocations;
	public String productReferenceId;
	public boolean isReturnAccepted;
	public boolean isCollectionFromStoreAvailable;
	public boolean isEbayPlusAvailable;

	public int quantity;
	public int quantitySold;
	public float price;
	/**
	 * Free text shown unchanged in the details view, while the list row derives its condition
	 * label from conditionId.
	 */
	public String condition;
	public int conditionId;
	
	public SearchEbayTypes.eBayMerchantBusinessType merchantBusinessType;
	public SearchEbayTypes.eBayShippingType shippingType;
	public String energyEfficiencyClass;
	
	/**
	 * Used only when isPricePerUnitInfoAvailable accepts it together with price and currencyPrice.
	 */
	public float ppuQuantity;
	public String ppuUnit;

	public String imageURLLarge;
	
	@Override
	public String getSubTitle() {
		return subTitle;
	}
	@Override
	public String getPriceForList() {
		return Utils.getStringFromAmountAndCurrency(price, currencyPrice);
	}
	
	/**
	 * Picks one of five texts: shipping cost plus a pickup note, shipping cost only, pickup-only
	 * with the ZIP code, pickup-only without it, or the see-website text. For example, no
	 * shipping, pickup available and a non-empty zipCode gives "<only pickup> (<ZIP label>
	 * <zip>)".
	 */
	public String getShippingForList(String txtSeeWebsiteForShipping, String txtEbayPickupAvailable, String txtEbayOnlyPickup, String txtEbayZIPCodeLabel) {		
		if(hasShipping && isCollectionFromStoreAvailable) {
			return String.format("%s, %s", Utils.getStringFromAmountAndCurrency(shipping, currencyShipping), txtEbayPickupAvailable);					
		} else if(hasShipping) {
			return Utils.getStringFromAmountAndCurrency(shipping, currencyShipping);					
		} else {
			if(isCollectionFromStoreAvailable) {
				if(zipCode != null && !zipCode.isEmpty()) {
					return String.format("%s (%s %s)", txtEbayOnlyPickup, txtEbayZIPCodeLabel, zipCode);
				} else {
					return txtEbayOnlyPickup;					
				}
			} else {				
				return txtSeeWebsiteForShipping;
			}		
		}
	}

	/**
	 * Builds the first info line of a list row. Active listings show bids and time left for
	 * auction types, or Buy It Now with an optional best-offer note for the rest. Ended or
	 * canceled listings show the status, the sold quantity and, for auctions, the bid count. Both
	 * branches then append energy class, price per unit, eBay Plus and the condition. For example,
	 * an active auction with 0 bids and a Buy It Now price gives "0 <bids label>, <time left>,
	 * <Buy It Now label>: <price>".
	 */
	public String getInfo1ForList(String txtEbayBidCountOneLabel,
			String txtEbayBidCountMultipleLabel,
			String txtEbayBestOfferEnabled,
			String txtEbayBuyItNowLabel,
			String txtOr,
			String txtEbayStatusCanceled,
			String txtEbayStatusEnded,
			String txtEbayOneItemSold,
			String txtEbayItemNotSold,
			String txtEbayItemSoldFormat,
			String txtEbayNoTimeLeft,
			String txtTimeDays,
			String txtTimeDay,
			String txtTimeHours,
			String txtTimeMinutes,
			String txtTimeSeconds,
			String txtEnergyEfficiencyClassLabel,
			String txtEbayPlusAvailable,
			String txtConditionNew,
			String txtConditionUsed,
			String txtConditionRefurbished) {

		StringBuilder sb = new StringBuilder();
		
		// listingStatus must be non-null here: a null value reaches the switch in the else branch,
		// and a switch on a null enum throws NullPointerException.
		if(listingStatus == eBayListingStatus.eBayListingStatusActive) {
			if(listingType == eBayListingType.eBayListingTypeAuction || listingType == eBayListingType.eBayListingTypeAuctionWithBIN || listingType == eBayListingType.eBayListingTypeChinese) {
				// Only exactly one bid takes the singular label; 0 bids uses the plural label.
				if(countBids == 1) {
					sb.append(String.format("%d %s", countBids, txtEbayBidCountOneLabel));
				} else {
					sb.append(String.format("%d %s", countBids, txtEbayBidCountMultipleLabel));
				}
				sb.append(String.format(", %s", Utils.getDisplayStringForTimeLeft(timestampDateEnd - Utils.getTimestampNow(), txtEbayNoTimeLeft, txtTimeDays, txtTimeDay, txtTimeHours, txtTimeMinutes, txtTimeSeconds)));
				if(isBestOfferEnabled) {
					sb.append(String.format(", %s", txtEbayBestOfferEnabled));
				}
				// The Buy It Now price is listed only while no one has bid.
				if(hasBuyItNow && countBids == 0) {
					sb.append(String.format(", %s: %s", txtEbayBuyItNowLabel, Utils.getStringFromAmountAndCurrency(priceBuyItNow, currencyBuyItNow)));
				}
			} else {
				if(isBestOfferEnabled) {
					sb.append(String.format("%s %s %s", txtEbayBuyItNowLabel, txtOr, txtEbayBestOfferEnabled));	
				} else {
					sb.append(txtEbayBuyItNowLabel);
				}
			}
			
			// Each part from here on adds its ", " separator only when the builder already holds
			// text, so the line never starts with a comma.
			if(energyEfficiencyClass != null && !energyEfficiencyClass.isEmpty()) {
				if(sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(String.format("%s %s", txtEnergyEfficiencyClassLabel, energyEfficiencyClass));
			}
			if(isPricePerUnitInfoAvailable()) {		
				if(sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(getPricePerUnitInfo());	
			}
			if(isEbayPlusAvailable) {
				if(sb.length() > 0) sb.append(", ");
				sb.append(txtEbayPlusAvailable);					
			}
			
			// This local variable hides the condition field; the label comes from the simplified
			// conditionId mapping, and null means nothing is appended.
			String condition = getConditionTypeAsString(conditionId, txtConditionNew, txtConditionUsed, txtConditionRefurbished);
			if(condition != null && !condition.isEmpty()) {
				if(sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(condition);					
			}
			
		} else {
			// Statuses not listed here append nothing, so the builder may still be empty for the
			// separator checks that follow.
			switch(listingStatus) {
				case eBayListingStatusCanceled:
					sb.append(txtEbayStatusCanceled);				
					break;
				case eBayListingStatusEnded:				
				case eBayListingStatusEndedWithSales:
				case eBayListingStatusEndedWithoutSales:
				case eBayListingStatusCompleted:
					sb.append(txtEbayStatusEnded);					
					break;
				
			}
					
			// Canceled listings skip the quantity. For quantity 5 and quantitySold 2 the format
			// receives (2, 5), so the sold count is the first argument.
			if(listingStatus != eBayListingStatus.eBayListingStatusCanceled && quantity > 0) {
				if(sb.length() > 0) {
					sb.append(", ");
				}
				// A single item that sold once or not at all gets a fixed text; any other
				// combination, including quantitySold above 1, uses the format.
				if(quantity == 1 && quantitySold == 1) {
					sb.append(txtEbayOneItemSold);
				} else if (quantity == 1 && quantitySold == 0) {
					sb.append(txtEbayItemNotSold);
				} else {
					sb.append(String.format(txtEbayItemSoldFormat, quantitySold, quantity));
				}
			}
			
			// Ended auctions show the bid count without time left, best offer or Buy It Now.
			if(listingType == eBayListingType.eBayListingTypeAuction || listingType == eBayListingType.eBayListingTypeAuctionWithBIN || listingType == eBayListingType.eBayListingTypeChinese) {
				if(sb.length() > 0) {
					sb.append(", ");
				}			
				if(countBids == 1) {
					sb.append(String.format("%d %s", countBids, txtEbayBidCountOneLabel));
				} else {
					sb.append(String.format("%d %s", countBids, txtEbayBidCountMultipleLabel));
				}																	
			}
			
			if(energyEfficiencyClass != null && !energyEfficiencyClass.isEmpty()) {
				if(sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(String.format("%s %s", txtEnergyEfficiencyClassLabel, energyEfficiencyClass));
			}
			if(isPricePerUnitInfoAvailable()) {		
				if(sb.length() > 0) {
					sb.append(", ");
				}	
				sb.append(getPricePerUnitInfo());	
			}
			if(isEbayPlusAvailable) {
				if(sb.length() > 0) sb.append(", ");
				sb.append(txtEbayPlusAvailable);					
			}

			String condition = getConditionTypeAsString(conditionId, txtConditionNew, txtConditionUsed, txtConditionRefurbished);
			if(condition != null && !condition.isEmpty()) {
				if(sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(condition);					
			}
		}
			
		return sb.toString();
	}

	/**
	 * Maps the eBay condition id through SearchEbayTypes to new, used or refurbished and returns
	 * the matching text, or null for any other simplified type so callers can skip it.
	 */
	private String getConditionTypeAsString(int ebayConditionId, String strConditionNew, String strConditionUsed, String strConditionRefurbished) {
		String strCondition;
		ConditionType conditionType = SearchEbayTypes.getSimplifiedItemCondition(ebayConditionId);
		if(conditionType == ConditionType.conditionTypeNew) strCondition = strConditionNew;
		else if(conditionType == ConditionType.conditionTypeUsed) strCondition = strConditionUsed;
		else if(conditionType == ConditionType.conditionTypeRefurbished) strCondition = strConditionRefurbished;
		else strCondition = null;
		return strCondition;
	}
	
	@Override
	public String getInfo2ForList(String txtStockStatusInStock, String txtEnergyEfficiencyClassLabel, String txtConditionNew, String txtConditionUsed, String txtConditionRefurbished) {
		StringBuilder sb = new StringBuilder();		

		if(countRatings > 0) {							
			int decimalDigits = 1;
			if(percentPositiveRatings == 100 || percentPositiveRatings == 0) decimalDigits = 0;					
			sb.append(String.format("%s (%s%% / %s)", merchant, Utils.getDisplayStringFromNumber(percentPositiveRatings, decimalDigits), Utils.getDisplayStringFromNumber(countRatings)));					
		} else {
			sb.append(String.format("%s (0)", merchant));
		}				
		sb.append(", eBay");
		if(country != null && !country.isEmpty()) {
			sb.append(String.format(", %s", country));
		}
		return sb.toString();
	}

	/**
	 * Returns exactly the list-row shipping text.
	 */
	public String getShippingForDetails(String txtSeeWebsiteForShipping, String txtEbayPickupAvailable, String txtEbayOnlyPickup, String txtEbayZIPCodeLabel) {
		return getShippingForList(txtSeeWebsiteForShipping, txtEbayPickupAvailable, txtEbayOnlyPickup, txtEbayZIPCodeLabel);
	}

	public String getBestOfferEnabledForDetails(String txtOr, String txtEbayBestOfferEnabled) {
		String res = null;
		if(isBestOfferEnabled) {
			res = String.format("%s %s", txtOr, txtEbayBestOfferEnabled);
		}
		return res;
	}

	/**
	 * Returns null unless there is a Buy It Now price that differs from price; the comparison is
	 * exact float equality.
	 */
	public String getPriceBuyItNowForDetails() {
		String res = null;
		if(hasBuyItNow && priceBuyItNow != price) {
			res = Utils.getStringFromAmountAndCurrency(priceBuyItNow, currencyBuyItNow);
		}
		return res;
	}
	
	@Override
	public String getItemConditionForDetails(String txtNew, String txtUsed, String txtRefurbished) {
		String res = null;
		if(condition != null && !condition.isEmpty()) {
			res = condition;
		}
		return res;
	}
	
	public String getMerchantForDetails() {
		return merchant;
	}
	
	public String getBusinessTypeForDetails(String txtEbayMechantBusinessTypeCommercial, String txtEbayMechantBusinessTypePrivate) {
		String res = null;
		if(merchantBusinessType == eBayMerchantBusinessType.eBayMerchantBusinessTypeCommercial) {
			res = txtEbayMechantBusinessTypeCommercial;
		} else if(merchantBusinessType == eBayMerchantBusinessType.eBayMerchantBusinessTypePrivate) {
			res = txtEbayMechantBusinessTypePrivate;
		}
		return res;
	}
	/**
	 * Returns null for a quantity of 0 or 1; otherwise the format is given quantitySold, e.g.
	 * quantity 3 gives "3 (<format applied to sold count>)".
	 */
	public String getQuantityForDetails(String formatQuantitySold) {
		String res = null;
		if(quantity > 1) {
			res = String.format("%d (%s)", quantity, String.format(formatQuantitySold, quantitySold));
		}
		return res;
	}
	/**
	 * Returns null for listing types other than the three auction types.
	 */
	public String getBidCountForDetails() {
		String res = null;
		if(getShouldDisplayBidCount()) {
			res = Utils.getDisplayStringFromNumber(countBids);
		}
		return res;
	}
	/**
	 * Two lines joined by a newline: the remaining time, then the end date and time; null once the
	 * end timestamp has passed.
	 */
	public String getTimeLeftForDetails(String txtEbayNoTimeLeft, String txtTimeDays, String txtTimeDay, String txtTimeHours, String txtTimeMinutes, String txtTimeSeconds) {
		String res = null;
		if(isTimeLeft()) {
			res = String.format("%s\n%s", Utils.getDisplayStringForTimeLeft(timestampDateEnd - Utils.getTimestampNow(), txtEbayNoTimeLeft, txtTimeDays, txtTimeDay, txtTimeHours, txtTimeMinutes, txtTimeSeconds), Utils.getDisplayStringFromTimestamp(timestampDateEnd, true, true));
		}
		return res;
	}
	/**
	 * Complements getTimeLeftForDetails: at any given instant exactly one of the two returns
	 * non-null.
	 */
	public String getTimeEndedForDetails() {
		String res = null;
		if(!isTimeLeft()) {
			res = Utils.getDisplayStringFromTimestamp(timestampDateEnd, true, true);
		}
		return res;
	}
	/**
	 * Same decimal rule as getInfo2ForList; with no ratings the result is "0".
	 */
	public String getMerchantRatingsForDetails() {
		String res;
		if(countRatings > 0) {							
			int decimalDigits = 1;
			if(percentPositiveRatings == 100 || percentPositiveRatings == 0) decimalDigits = 0;					
			res = String.format("%s%% / %s", Utils.getDisplayStringFromNumber(percentPositiveRatings, decimalDigits), Utils.getDisplayStringFromNumber(countRatings));
		} else {
			res = "0";
		}
		return res;
	}
	public String getMerchantLocationForDetails() {
		return location;
	}
	/**
	 * Returns "-" when the ship-to text is null or empty, so the details row is never blank.
	 */
	public String getShipsToLocationsForDetails() {
		return ((shipToLocations != null) && !shipToLocations.isEmpty()) ? shipToLocations : "-"; 
	}
	public String getPaymentMethodsForDetails() {
		return paymentMethods;
	}
	/**
	 * Returns null when the business type is null or Unknown, so the return policy is shown only
	 * when the seller type is known.
	 */
	public String getReturnsAcceptedForDetails(String txtEbayReturnsAreAccepted, String txtEbayReturnsAreNotAccepted) {
		String res = null;
		if(merchantBusinessType != null && merchantBusinessType != eBayMerchantBusinessType.eBayMerchantBusinessTypeUnknown) {
			if(isReturnAccepted) {
				res = txtEbayReturnsAreAccepted;
			} else {
				res = txtEbayReturnsAreNotAccepted;
			}
		}
		return res;
	}
	public String getEbayIdForDetails() {
		return uniqueId;
	}
	@Override
	public WatchlistItem toWatchlistItem() {
		WatchlistItem res = super.toWatchlistItem();
		res.sourceType = WatchlistItemSourceType.WatchlistItemSourceTypeEbay;
		res.ean = ean;
		res.gtin = gtin;
		res.upc = upc;
		res.isbn = isbn;
		res.subTitle = subTitle;
		res.visibleUniqueId = uniqueId;
		res.ebayListingType = listingType;
		res.ebayListingStatus = listingStatus;
		res.categoryId = String.valueOf(categoryId);
		res.categoryName = categoryName;
		res.hasShipping = hasShipping;
		res.shipping = shipping;
		res.shippingCurrency = currencyShipping;	
		res.isCollectionFromStoreAvailable = isCollectionFromStoreAvailable;	
		res.ebayShipToLocations = shipToLocations;	
		res.hasEbayDateEnd = hasDateEnd;
		res.ebayTimestampDateEnd = timestampDateEnd;
		res.ebayCountBids = countBids;
		res.storeName = merchant;
		res.storeLocation = location;
		res.storeCountRatings = countRatings;
		res.storePercentPositiveRatings = percentPositiveRatings;
		res.ebayCountry = country;
		res.ebayZipCode = zipCode;
		res.ebayCityName = cityName;
		res.isEbayBestOfferEnabled = isBestOfferEnabled;
		res.ebayPaymentMethods = paymentMethods;
		res.ebayProductReferenceId = productReferenceId;
		res.isEbayReturnAccepted = isReturnAccepted;
		res.isEbayPlusAvailable = isEbayPlusAvailable;

		res.ebayQuantity = quantity;
		res.ebayQuantitySold = quantitySold;
		res.price = price;
		res.priceCurrency = currencyPrice;
		res.hasEbayBuyItNowPrice = hasBuyItNow;
		res.ebayBuyItNowPrice = priceBuyItNow;
		res.ebayBuyItNowPriceCurrency = currencyBuyItNow;
		res.ebayCondition = condition;
		res.ebayConditionId = conditionId;
		res.ebayShippingType = shippingType;
		res.energyEfficiencyClass = energyEfficiencyClass;
		
		res.ebayPpuQuantity = ppuQuantity;
		res.ebayPpuUnit = ppuUnit;
		
		res.imageLargeURL = imageURLLarge;
		res.ebayMerchantBusinessType = merchantBusinessType;
		
		return res;
	}	
	@Override
	public void copyFromWatchlistItem(WatchlistItem item) {
		super.copyFromWatchlistItem(item);
		
		subTitle = item.subTitle;		
		uniqueId = item.visibleUniqueId;
		eBayId = item.visibleUniqueId;
		ean = item.ean;
		gtin = item.gtin;
		upc = item.upc;
		isbn = item.isbn;
		listingType = item.ebayListingType;		
		listingStatus = item.ebayListingStatus;

		// unparseable category ids fall back to 0
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		// parse reads only a leading number, so "123x" gives 123; a null id throws inside the try
		// and is caught, so it also gives 0.
		try {
			categoryId = nf.parse(item.categoryId).intValue();
		} catch(Exception e) {
			categoryId = 0;
		}

		categoryName = item.categoryName;
		hasShipping = item.hasShipping;
		shipping = item.shipping;
		currencyShipping = item.shippingCurrency;
		isCollectionFromStoreAvailable = item.isCollectionFromStoreAvailable;
		shipToLocations = item.ebayShipToLocations;
		hasDateEnd = item.hasEbayDateEnd;
		timestampDateEnd = item.ebayTimestampDateEnd;
		countBids = item.ebayCountBids;
		merchant = item.storeName;
		location = item.storeLocation;
		countRatings = item.storeCountRatings;
		percentPositiveRatings = item.storePercentPositiveRatings;
		country = item.ebayCountry;
		zipCode = item.ebayZipCode;
		cityName = item.ebayCityName;
		isBestOfferEnabled = item.isEbayBestOfferEnabled;
		paymentMethods = item.ebayPaymentMethods;
		productReferenceId = item.ebayProductReferenceId;
		isReturnAccepted = item.isEbayReturnAccepted;
		isEbayPlusAvailable = item.isEbayPlusAvailable;

		quantity = item.ebayQuantity;
		quantitySold = item.ebayQuantitySold;
		price = item.price;
		currencyPrice = item.priceCurrency;
		hasBuyItNow = item.hasEbayBuyItNowPrice;
		priceBuyItNow = item.ebayBuyItNowPrice;
		currencyBuyItNow = item.ebayBuyItNowPriceCurrency;
		condition = item.ebayCondition;				
		conditionId = item.ebayConditionId;
		shippingType = item.ebayShippingType;
		energyEfficiencyClass = item.energyEfficiencyClass;
		
		ppuQuantity = item.ebayPpuQuantity;
		ppuUnit = item.ebayPpuUnit;
		
		imageURLLarge = item.imageLargeURL;
		merchantBusinessType = item.ebayMerchantBusinessType;
	}
		
	/**
	 * Strictly less than, so at the exact end timestamp the listing counts as having no time left.
	 */
	public boolean isTimeLeft() {
		return Utils.getTimestampNow() < timestampDateEnd;
	}
	
	/**
	 * The three auction-like listing types; the same set is tested inline in getInfo1ForList.
	 */
	private boolean getShouldDisplayBidCount() {
		return listingType == eBayListingType.eBayListingTypeAuction || listingType == eBayListingType.eBayListingTypeAuctionWithBIN || listingType == eBayListingType.eBayListingTypeChinese;
	}
	
	private boolean getShouldDisplayAuctionPrice() {
		return getShouldDisplayBidCount();
	}
	
	/**
	 * Requires hasBuyItNow and one of the auction or fixed-price listing types.
	 */
	private boolean getShouldDisplayBuyItNowPrice() {
		return hasBuyItNow && (listingType == eBayListingType.eBayListingTypeAuction || listingType == eBayListingType.eBayListingTypeAuctionWithBIN || listingType == eBayListingType.eBayListingTypeFixedPrice || listingType == eBayListingType.eBayListingTypeStoreInventory || listingType == eBayListingType.eBayListingTypeChinese || listingType == eBayListingType.eBayListingTypeFixedPriceItem);
	}
	
	/**
	 * Requires a positive price and one of the three fixed-price-like listing types.
	 */
	private boolean getShouldDisplayFixedPrice() {
		return price > 0 && (listingType == eBayListingType.eBayListingTypeFixedPrice || listingType == eBayListingType.eBayListingTypeStoreInventory || listingType == eBayListingType.eBayListingTypeFixedPriceItem);
	}	
	
	/**
	 * Requires an end date and one of the three auction-like listing types.
	 */
	private boolean getShouldDisplayTimeLeft() {
		return hasDateEnd && (listingType == eBayListingType.eBayListingTypeAuction || listingType == eBayListingType.eBayListingTypeAuctionWithBIN || listingType == eBayListingType.eBayListingTypeChinese);
	}

	@Override
	public float getPriceForSort() {
		return price;
	}

	/**
	 * Shipping is added only when hasShipping is set: price 10 with shipping 4.5 sorts as 14.5
	 * with the flag and as 10 without it.
	 */
	@Override
	public float getPricePlusShippingForSort() {
		float val = price;
		if(hasShipping) val += shipping;
		return val;
	}

	@Override
	public boolean isProductReloadable() {
		return listingStatus == eBayListingStatus.eBayListingStatusActive;
	}

	@Override
	public String getMerchantNameForFilter() {
		return merchant;
	}

	@Override
	public String getEnergyEfficiencyClass() {
		String res = null;
		if(energyEfficiencyClass != null && !energyEfficiencyClass.isEmpty()) {
			res = energyEfficiencyClass;
		}
		return res;
	}

	/**
	 * All of these must hold: positive ppuQuantity, non-empty ppuUnit, positive price and
	 * non-empty price currency. Writing !(x > 0) also rejects NaN.
	 */
	public boolean isPricePerUnitInfoAvailable() {		
		if(!(ppuQuantity > 0) || ppuUnit == null || ppuUnit.isEmpty() || !(price > 0) || currencyPrice == null || currencyPrice.isEmpty()) {
			return false;
		} else {
			return true;
		}		
	}

	@Override
	public String getPricePerUnitInfo() {
		// Callers receive null when the data is incomplete and must check for it.
		if(!isPricePerUnitInfoAvailable()) return null;
		return WatchlistItem.getEbayPricePerUnitInfo(price, currencyPrice, ppuQuantity, ppuUnit);				
	}

	@Override
	public GlobalUniqueIdType getGlobalUniqueIdTypeIfConnected(String globalUniqueId) {
		GlobalUniqueIdType res = GlobalUniqueIdType.globalUniqueIdTypeNone;
		if(globalUniqueId != null && !globalUniqueId.isEmpty()) {				
			if(ean != null && ean.equalsIgnoreCase(globalUniqueId)) res = GlobalUniqueIdType.globalUniqueIdTypeEAN;
			else if(gtin != null && gtin.equalsIgnoreCase(globalUniqueId)) res = GlobalUniqueIdType.globalUniqueIdTypeGTIN;
			else if(upc != null && upc.equalsIgnoreCase(globalUniqueId)) res = GlobalUniqueIdType.globalUniqueIdTypeUPC;
			else if(isbn != null && isbn.equalsIgnoreCase(globalUniqueId)) res = GlobalUniqueIdType.globalUniqueIdTypeISBN;			
		}				
		return res;
	}
	
}
