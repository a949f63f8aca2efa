/*
 * Holds one saved offer from a comparison source, eBay or Amazon in public serializable fields,
 * and turns those fields into list text, sort values and state checks. Almost every method
 * branches on sourceType. The comparison sources (Idealo, SDC, PSM, Billiger, Kelkoo, Shopping24)
 * read price and shipping only when their has-flags are set. eBay reads listing type, status,
 * quantity and per-unit fields. Amazon picks among several Amazon price fields. getPriceForList
 * and getPricePlusShippingForSort build on getPriceForSort, and the eBay per-unit text goes
 * through isEbayPricePerUnitInfoAvailable before the static formatter. Equality follows uniqueId
 * when both items have one.
 */
package com.calvetro.pricepirates.android.watchlist;

import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.SearchresultTypes;
import com.calvetro.pricepirates.android.search.amazon.SearchresultAmazon;
import com.calvetro.pricepirates.android.search.ebay.SearchEbayTypes;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Fields are public and unchecked, so every method below reads whatever callers last assigned, and
 * each display method must cope with null strings and zero numbers.
 */
public class WatchlistItem implements Serializable {
   /**
    * Java serialization compares this fixed UID against the one in the stream, so changing it
    * makes items serialized earlier fail to deserialize.
    */
   private static final long serialVersionUID = 0L;
   /**
    * The identity key for equals and hashCode; a null or empty value makes equality fall back to
    * object identity.
    */
   public String uniqueId;
   public String updateId;
   public String productId;
   public String categoryId;
   public String categoryName;

   public String marketplaceName;
   public int marketplaceId;
   public int marketplaceGroupSortIndex;
   /**
    * Kept from the earlier copy by copyOldValuesAfterUpdate, and compared with lastUpdateTimestamp
    * in getInfo2ForList to choose which date is shown.
    */
   public long foundTimestamp;
   public String foundWithAppIdentifier;
   public String foundWithAppVersion;
   public String marketplaceDefaultCurrency;
   public String lastUpdateWithAppIdentifier;
   public String lastUpdateWithAppVersion;
   public long lastUpdateTimestamp;
   public String tags;
   public long tagsChangedTimestamp;
   public String keywords;
   public String shoppingListId;
   public long addedToWatchlistTimestamp;
   public String shoppingListName;
   public String shoppingListDescription;
   public long shoppingListChangedTimestamp;

   public enum WatchlistItemSourceType {
      WatchlistItemSourceTypeUnknown,
      WatchlistItemSourceTypePSM,
      WatchlistItemSourceTypeSDC,
      WatchlistItemSourceTypeIdealo,
      WatchlistItemSourceTypeEbay,
      WatchlistItemSourceTypeAmazon,
      WatchlistItemSourceTypeBilliger,
      WatchlistItemSourceTypeKelkoo,
      WatchlistItemSourceTypeShopping24
   }

   /**
    * Left at Unknown, the item matches no branch: getPriceForList gives "-", getPriceForSort gives
    * 0, getInfo2ForList gives "", and getShippingForList gives its see-website text.
    */
   public WatchlistItemSourceType sourceType = WatchlistItemSourceType.WatchlistItemSourceTypeUnknown;

   public enum WatchlistItemUpdateState {
      WatchlistItemUpdateStateWaiting,
      WatchlistItemUpdateStateInProgress
   }

   public WatchlistItemUpdateState updateState = WatchlistItemUpdateState.WatchlistItemUpdateStateWaiting;

   public enum WatchlistItemStockStatus {
      WatchlistItemStockStatusUnknown,
      WatchlistItemStockStatusInStock
   }

   public WatchlistItemStockStatus stockStatus = WatchlistItemStockStatus.WatchlistItemStockStatusUnknown;

   public enum WatchlistItemEnergyEfficiencyScale {
      WatchlistItemEnergyEfficiencyScaleUnknown,
      WatchlistItemEnergyEfficiencyScaleATripplePlusTillG,
      WatchlistItemEnergyEfficiencyScaleATillG
   }

   public WatchlistItemEnergyEfficiencyScale energyEfficiencyScale = WatchlistItemEnergyEfficiencyScale.WatchlistItemEnergyEfficiencyScaleUnknown;

   public enum WatchlistItemConditionType {
      WatchlistItemConditionTypeUnknown,
      WatchlistItemConditionTypeNew,
      WatchlistItemConditionTypeRefurbished,
      WatchlistItemConditionTypeUsed,
   }

   /**
    * Outside eBay, getInfo2ForList shows only Used and Refurbished here; New and Unknown add
    * nothing.
    */
   public WatchlistItemConditionType conditionType = WatchlistItemConditionType.WatchlistItemConditionTypeUnknown;

   public String url;

   public String storeId;
   public int storeCountRatings;
   public float storePercentPositiveRatings;

   public String psmSubMarketplaceName;
   public int psmSubMarketplaceId;
   public String psmSubMarketplaceProductId;
   public String psmSubMarketplaceUniqueId;

   /**
    * Methods test this field without checking sourceType. Left at Unknown, isItemEbayFixedPrice
    * still treats an eBay item as fixed price, because that check excludes only Auction and
    * Chinese.
    */
   public SearchEbayTypes.eBayListingType ebayListingType = SearchEbayTypes.eBayListingType.eBayListingTypeUnknown;

   /**
    * Any value other than Active, including this Unknown default, sends getInfo2ForList into its
    * non-active branch, and isProductReloadable treats the eBay item as not reloadable.
    */
   public SearchEbayTypes.eBayListingStatus ebayListingStatus = SearchEbayTypes.eBayListingStatus.eBayListingStatusUnknown;

   public SearchEbayTypes.eBayShippingType ebayShippingType = SearchEbayTypes.eBayShippingType.eBayShippingTypeNotSpecified;

   /**
    * Decides reloadability for SDC, Billiger, Shopping24 and Kelkoo items; Amazon and Idealo
    * ignore it.
    */
   public boolean isOfferAvailable;
   /**
    * Raw eBay condition code, turned into new, used or refurbished through
    * SearchEbayTypes.getSimplifiedItemCondition.
    */
   public int ebayConditionId;
   public SearchEbayTypes.eBayMerchantBusinessType ebayMerchantBusinessType = SearchEbayTypes.eBayMerchantBusinessType.eBayMerchantBusinessTypeUnknown;

   public boolean isEbayBestOfferEnabled;
   public boolean isEbayPlusAvailable;
   public boolean isEbayReturnAccepted;
   /**
    * Divisor for the eBay per-unit price; isEbayPricePerUnitInfoAvailable requires it above zero
    * before any division.
    */
   public float ebayPpuQuantity;
   public String ebayPpuUnit;
   public String storeName;
   public String storeDomain;
   public String storeLocation;
   public String storeNotes;

   public String title;
   public String subTitle;
   public String productDescription;
   /**
    * For comparison sources, hasPrice and not the amount decides whether price counts, so hasPrice
    * true with price 0 sorts as 0 and formats as a zero amount.
    */
   public boolean hasPrice;
   public float price;
   public String priceCurrency;
   public boolean hasAmazonPrice;
   public float amazonPrice;
   public String amazonPriceCurrency;
   public boolean amazonPriceIsEligibleForPrime;
   public boolean amazonPriceIsEligibleForSuperSaverShipping;
   public String amazonPricePerUnitInfo;
   public boolean hasAmazonListPrice;
   public float amazonListPrice;
   public String amazonListPriceCurrency;
   public boolean hasAmazonLowestNewPrice;
   public float amazonLowestNewPrice;
   public String amazonLowestNewPriceCurrency;
   public boolean hasAmazonLowestUsedPrice;
   public float amazonLowestUsedPrice;
   public String amazonLowestUsedPriceCurrency;
   public boolean hasAmazonLowestNewShipping;
   public float amazonLowestNewShipping;
   public String amazonLowestNewShippingCurrency;
   public String amazonLowestNewPricePerUnitInfo;
   public boolean hasAmazonMarketplacePrice;
   public float amazonMarketplacePrice;
   public String amazonMarketplacePriceCurrency;
   public String amazonMarketplacePricePerUnitInfo;
   public boolean amazonMarketplacePriceIsEligibleForPrime;
   public boolean amazonMarketplacePriceIsEligibleForSuperSaverShipping;
   public boolean hasAmazonMarketplaceShipping;
   public float amazonMarketplaceShipping;
   public String amazonMarketplaceShippingCurrency;
   public boolean hasVoucherCode;
   public String voucherCodeNotes;

   public int ebayQuantity;
   public int ebayQuantitySold;
   public int ebayCountBids;
   public boolean hasEbayBuyItNowPrice;
   public float ebayBuyItNowPrice;
   public String ebayBuyItNowPriceCurrency;
   public boolean hasEbayAuctionPrice;
   public float ebayAuctionPrice;
   public String ebayAuctionPriceCurrency;
   public boolean hasEbayDateEnd;
   /**
    * Compared with and subtracted from Utils.getTimestampNow, so it must use the same time unit.
    */
   public long ebayTimestampDateEnd;
   public String ebayProductReferenceId;
   public String sku;
   public String mpn;
   public String upc;
   public String gtin;
   public String isbn;
   public String asin;
   public String eisbn;
   public String mpnr;
   public String pzn;
   public String visibleUniqueId;
   public String manufacturer;
   public String brand;
   public String energyEfficiencyClass;
   public String shoppingComProductId;
   public String shoppingComOfferId;
   public String idealoProductId;
   public String idealoOfferId;
   public String billigerProductId;
   public String billigerOfferId;
   public String ean;
   public boolean hasShipping;
   public float shipping;
   public String shippingCurrency;
   public String pricePerUnitInfo;
   public boolean hasAmazonShipping;
   public float amazonShipping;
   public String amazonShippingCurrency;
   public String ebayCityName;
   public String ebayCountry;
   public String ebayZipCode;
   public boolean isCollectionFromStoreAvailable;
   public String ebayCondition;
   public String ebayPaymentMethods;
   public String ebayShipToLocations;
   public String amazonASIN;
   public int relevanceAPI;
   public int relevanceApp;
   public String imageURL;
   public String imageLargeURL;

   @Override
   public boolean equals(Object o) {
      // Starts as reference identity: null or a foreign type never matches, and two items are
      // compared by uniqueId only when both ids are non-null and non-empty.
      boolean result = (o == this);
      if(o instanceof WatchlistItem) {
         WatchlistItem wi = (WatchlistItem)o;

         if(uniqueId != null && !uniqueId.isEmpty() && wi.uniqueId != null && !wi.uniqueId.isEmpty()) {
            result = uniqueId.equals(wi.uniqueId);
         }
      }
      return result;
   }

   @Override
   public int hashCode() {
      // Items equal by uniqueId share that id and therefore its hash, which keeps hash-based
      // collections consistent with equals.
      return uniqueId != null ? uniqueId.hashCode() : 0;
   }

   public String getTitle() { return title; }
   public String getImageURL() {
      return imageURL;
   }

   public String getPriceForList() {
      // "-" is returned for Unknown sources, for comparison sources without hasPrice, and for
      // Amazon when no positive price is found.
      String result = "-";
      if(sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeIdealo || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeSDC || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypePSM || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeBilliger || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeKelkoo || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeShopping24) {
         if(hasPrice) {
            String fmtPrice = Utils.getStringFromAmountAndCurrency(price, priceCurrency);
            if(hasVoucherCode) {
               result = fmtPrice;
            } else {
               result = fmtPrice;
            }
         }
      } else if(sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeEbay) {
         // eBay ignores hasPrice and always formats price, so an unset eBay price shows as a zero
         // amount instead of "-".
         result = Utils.getStringFromAmountAndCurrency(price, priceCurrency);
      } else if(sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeAmazon) {
         // The Amazon currency comes from the first non-empty field in the order own, marketplace,
         // list, lowest new, lowest used. This order can differ from the field that supplied the
         // amount: with amazonPriceCurrency empty and the marketplace currency "EUR", a value
         // taken from the list price is still labelled EUR.
         String tmpCurrency = "";
         if(amazonPriceCurrency != null && !amazonPriceCurrency.isEmpty()) {
            tmpCurrency = amazonPriceCurrency;
         } else if(amazonMarketplacePriceCurrency != null && !amazonMarketplacePriceCurrency.isEmpty()) {
            tmpCurrency = amazonMarketplacePriceCurrency;
         } else if(amazonListPriceCurrency != null && !amazonListPriceCurrency.isEmpty()) {
            tmpCurrency = amazonListPriceCurrency;
         } else if(amazonLowestNewPriceCurrency != null && !amazonLowestNewPriceCurrency.isEmpty()) {
            tmpCurrency = amazonLowestNewPriceCurrency;
         } else if(amazonLowestUsedPriceCurrency != null && !amazonLowestUsedPriceCurrency.isEmpty()) {
            tmpCurrency = amazonLowestUsedPriceCurrency;
         }
         // Reuses the sort value so the shown Amazon amount is the same minimum-positive price
         // used for sorting; zero means none was found.
         float val = getPriceForSort();
         if(val > 0.0f) {
            result = Utils.getStringFromAmountAndCurrency(val, tmpCurrency);
         }
      }
      return result;
   }

   public String getShippingForList(String txtEbayPickupAvailable, String txtEbayOnlyPickup, String txtEbayZIPCodeLabel, String txtForShippingSeeWebsite) {
      // The see-website text is the fallback for Amazon, for Unknown, for comparison sources
      // without hasShipping, and for eBay items with neither shipping nor pickup.
      String result = txtForShippingSeeWebsite;
      if(sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeIdealo || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeSDC || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypePSM || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeBilliger || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeKelkoo || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeShopping24) {
         if(hasShipping) {
            result = Utils.getStringFromAmountAndCurrency(shipping, shippingCurrency);
         }
      } else if(sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeEbay) {
         // eBay combines cost and pickup. With both, the result is the cost followed by ", " and
         // the pickup text. With only pickup and zip "10115", it becomes txtEbayOnlyPickup
         // followed by " (" + label + " 10115)".
         if(hasShipping && isCollectionFromStoreAvailable) {
            result = String.format("%s, %s", Utils.getStringFromAmountAndCurrency(shipping, shippingCurrency), txtEbayPickupAvailable);
         } else if(hasShipping) {
            result = Utils.getStringFromAmountAndCurrency(shipping, shippingCurrency);
         } else if(isCollectionFromStoreAvailable) {
            result = txtEbayOnlyPickup;
            if(ebayZipCode != null && !ebayZipCode.isEmpty()) {
               result = String.format("%s (%s %s)", txtEbayOnlyPickup, txtEbayZIPCodeLabel, ebayZipCode);
            }
         }
      } else if(sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeAmazon) {
         // Amazon shipping is not shown in the list
      }
      return result;
   }

   /**
    * Builds the seller line: an eBay rating summary, the adjusted Amazon merchant name, or
    * storeName as is for every other source, which may be null.
    */
   public String getInfo1ForList(String txtFormatUnknownMerchantOnAmazonMarketplace, String txtFormatSoldOnAmazonMarketplace) {
      String result = "";
      if(sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeEbay) {
         StringBuilder sb = new StringBuilder();
         if(storeCountRatings > 0) {
            // Exactly 100 percent is shown without decimals and every other percentage with one,
            // so 100 reads as a whole number while 98.5 keeps its fraction.
            int decimalDigits = 1;
            if(storePercentPositiveRatings == 100.0f) {
               decimalDigits = 0;
            }
            // The doubled percent sign emits a literal "%" after the formatted rating; numbers are
            // formatted by Utils.getDisplayStringFromNumber.
            sb.append(String.format("%s: %s (%s%% / %s)", marketplaceName, storeName, Utils.getDisplayStringFromNumber(storePercentPositiveRatings, decimalDigits), Utils.getDisplayStringFromNumber(storeCountRatings)));
         } else {
            // With no ratings, the storePercentPositiveRatings value is not shown and "(0)" stands
            // in its place.
            sb.append(String.format("%s: %s (0)", marketplaceName, storeName));
         }
         if(ebayCountry != null && !ebayCountry.isEmpty()) {
            sb.append(String.format(", %s", ebayCountry));
         }
         result = sb.toString();
      } else if(sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeAmazon) {
         // The merchant text comes from SearchresultAmazon.getAdjustedMerchantName, using the two
         // format strings passed in.
         String storeNameAdjusted = SearchresultAmazon.getAdjustedMerchantName(storeName, marketplaceName, txtFormatUnknownMerchantOnAmazonMarketplace, txtFormatSoldOnAmazonMarketplace);
         result = storeNameAdjusted;
      } else {
         result = storeName;
      }
      return result;
   }

   /**
    * Builds the comma-separated second info line from the passed display strings. Non-eBay
    * sources, including Amazon, get a date with optional condition, unit and energy parts. eBay
    * gets either the live listing state or the closing state.
    */
   public String getInfo2ForList(String txtOfferFromLabel, String txtEbayBidCountOneLabel, String txtEbayBidCountMultipleLabel, String txtEbayBestOfferEnabled, String txtEbayBuyItNowLabel,
         String txtOr, String txtEbayStatusCanceled, String txtEbayStatusEnded, String txtEbayOneItemSold, String txtEbayItemNotSold,
         String txtEbayItemSoldFormat, String txtEbayNoTimeLeft, String txtTimeDays, String txtTimeDay, String txtTimeHours, String txtTimeMinutes, String txtTimeSeconds,
         String txtStockStatusInStock, String txtEnergyEfficiencyClassLabel,
         String txtConditionNew, String txtConditionUsed, String txtConditionRefurbished) {

      String result = "";
      if(sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeIdealo || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeSDC || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypePSM || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeBilliger || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeAmazon || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeKelkoo || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeShopping24) {
         StringBuilder sb = new StringBuilder();

         // The newer date wins: with foundTimestamp 100 and lastUpdateTimestamp 200, 200 is shown
         // with its time; if no update is newer, the found date is shown without time.
         long displayTimestamp = foundTimestamp;
         boolean displayTimestampWithTime = false;
         if(lastUpdateTimestamp > displayTimestamp) {
            displayTimestamp = lastUpdateTimestamp;
            displayTimestampWithTime = true;
         }
         sb.append(String.format("%s %s", txtOfferFromLabel, Utils.getDisplayStringFromTimestamp(displayTimestamp, displayTimestampWithTime, false)));

         if(conditionType == WatchlistItemConditionType.WatchlistItemConditionTypeRefurbished || conditionType == WatchlistItemConditionType.WatchlistItemConditionTypeUsed) {
            String fmtConditionType = SearchresultTypes.getStringForConditionType(conditionType, txtConditionNew, txtConditionUsed, txtConditionRefurbished);
            if(fmtConditionType != null && !fmtConditionType.isEmpty()) {
               // The date part is written with a space between two values, so the builder is never
               // empty here and the separator is always added.
               if(!sb.toString().equals("")) {
                  sb.append(", ");
               }
               sb.append(fmtConditionType);
            }
         }

         if(pricePerUnitInfo != null && !pricePerUnitInfo.isEmpty()) {
            if(sb.length() > 0) {
               sb.append(", ");
            }
            sb.append(pricePerUnitInfo);
         }

         if(energyEfficiencyClass != null && !energyEfficiencyClass.isEmpty()) {
            if(sb.length() > 0) {
               sb.append(", ");
            }
            sb.append(String.format("%s %s", txtEnergyEfficiencyClassLabel, energyEfficiencyClass));
         }

         result = sb.toString();

      } else if(sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeEbay) {
         StringBuilder sb = new StringBuilder();

         // Active auctions show bids, time left, the best-offer note, and a Buy It Now price only
         // while there are no bids. Active fixed-price listings show only the Buy It Now label,
         // optionally joined with the best-offer text.
         if(ebayListingStatus == SearchEbayTypes.eBayListingStatus.eBayListingStatusActive) {
            if(ebayListingType == SearchEbayTypes.eBayListingType.eBayListingTypeAuction || ebayListingType == SearchEbayTypes.eBayListingType.eBayListingTypeAuctionWithBIN || ebayListingType == SearchEbayTypes.eBayListingType.eBayListingTypeChinese) {
               // Only exactly one bid takes the singular label; zero bids uses the plural one.
               if(ebayCountBids == 1) {
                  sb.append(String.format("%d %s", ebayCountBids, txtEbayBidCountOneLabel));
               } else {
                  sb.append(String.format("%d %s", ebayCountBids, txtEbayBidCountMultipleLabel));
               }

               // Time left is the end minus now and can be negative once the end has passed;
               // Utils.getDisplayStringForTimeLeft receives the no-time-left text for that case.
               sb.append(String.format(", %s", Utils.getDisplayStringForTimeLeft(ebayTimestampDateEnd - Utils.getTimestampNow(), txtEbayNoTimeLeft, txtTimeDays, txtTimeDay, txtTimeHours, txtTimeMinutes, txtTimeSeconds)));

               if(isEbayBestOfferEnabled) {
                  sb.append(String.format(", %s", txtEbayBestOfferEnabled));
               }
               // Once a bid exists, the Buy It Now price is dropped from the line.
               if(hasEbayBuyItNowPrice && ebayCountBids == 0) {
                  sb.append(String.format(", %s: %s", txtEbayBuyItNowLabel, Utils.getStringFromAmountAndCurrency(ebayBuyItNowPrice, ebayBuyItNowPriceCurrency)));
               }
            } else {
               if(isEbayBestOfferEnabled) {
                  sb.append(String.format("%s %s %s", txtEbayBuyItNowLabel, txtOr, txtEbayBestOfferEnabled));
               } else {
                  sb.append(txtEbayBuyItNowLabel);
               }
            }

            if(energyEfficiencyClass != null && !energyEfficiencyClass.isEmpty()) {
               if(sb.length() > 0) {
                  sb.append(", ");
               }
               sb.append(String.format("%s %s", txtEnergyEfficiencyClassLabel, energyEfficiencyClass));
            }

            if(isEbayPricePerUnitInfoAvailable()) {
               if(sb.length() > 0) {
                  sb.append(", ");
               }
               sb.append(getEbayPricePerUnitInfo());
            }

            // Unlike the non-eBay branch, this part includes the text for new items; a null result
            // from unmapped codes is skipped.
            String fmtCondition = getConditionEbaySimplifiedAsString(ebayConditionId, txtConditionNew, txtConditionUsed, txtConditionRefurbished);
            if(fmtCondition != null && !fmtCondition.isEmpty()) {
               if(sb.length() > 0) {
                  sb.append(", ");
               }
               sb.append(fmtCondition);
            }
         } else {
            // Only canceled and the ended-style statuses produce a status word; other non-active
            // statuses, such as Unknown, leave the builder empty so the line can start with the
            // quantity.
            switch(ebayListingStatus) {
               case eBayListingStatusCanceled: {
                  sb.append(txtEbayStatusCanceled);
                  break;
               }
               case eBayListingStatusEnded:
               case eBayListingStatusEndedWithSales:
               case eBayListingStatusEndedWithoutSales:
               case eBayListingStatusCompleted: {
                  sb.append(txtEbayStatusEnded);
                  break;
               }
               default: {
                  break;
               }
            }

            // Canceled listings get no sales summary. Otherwise 1 of 1 sold gives the one-sold
            // text, 1 with 0 sold gives the not-sold text, and 5 with 3 sold passes (3, 5) to
            // txtEbayItemSoldFormat in that order; a quantity of 0 adds nothing.
            if(ebayListingStatus != SearchEbayTypes.eBayListingStatus.eBayListingStatusCanceled) {
               if(ebayQuantity > 0) {
                  if(sb.length() > 0) {
                     sb.append(", ");
                  }

                  if(ebayQuantity == 1 && ebayQuantitySold == 1) {
                     sb.append(txtEbayOneItemSold);
                  } else if(ebayQuantity == 1 && ebayQuantitySold == 0) {
                     sb.append(txtEbayItemNotSold);
                  } else {
                     sb.append(String.format(txtEbayItemSoldFormat, ebayQuantitySold, ebayQuantity));
                  }
               }
            }

            // Closed auctions still report their bid count, but without the time-left part.
            if(ebayListingType == SearchEbayTypes.eBayListingType.eBayListingTypeAuction || ebayListingType == SearchEbayTypes.eBayListingType.eBayListingTypeAuctionWithBIN || ebayListingType == SearchEbayTypes.eBayListingType.eBayListingTypeChinese) {
               if(sb.length() > 0) {
                  sb.append(", ");
               }
               if (ebayCountBids == 1) {
                  sb.append(String.format("%d %s", ebayCountBids, txtEbayBidCountOneLabel));
               } else {
                  sb.append(String.format("%d %s", ebayCountBids, txtEbayBidCountMultipleLabel));
               }
            }

            if(energyEfficiencyClass != null && !energyEfficiencyClass.isEmpty()) {
               if(sb.length() > 0) {
                  sb.append(", ");
               }
               sb.append(String.format("%s %s", txtEnergyEfficiencyClassLabel, energyEfficiencyClass));
            }

            if(isEbayPricePerUnitInfoAvailable()) {
               if(sb.length() > 0) {
                  sb.append(", ");
               }
               sb.append(getEbayPricePerUnitInfo());
            }

            String fmtCondition = getConditionEbaySimplifiedAsString(ebayConditionId, txtConditionNew, txtConditionUsed, txtConditionRefurbished);
            if(fmtCondition != null && !fmtCondition.isEmpty()) {
               if(sb.length() > 0) {
                  sb.append(", ");
               }
               sb.append(fmtCondition);
            }
         }
         result = sb.toString();
      }

      return result;
   }

   /**
    * Maps the eBay code to new, used or refurbished text and returns null for any other simplified
    * condition; callers check for null before appending.
    */
   private String getConditionEbaySimplifiedAsString(int ebayConditionId, String txtNew, String txtUsed, String txtRefurbished) {
      String result = null;
      SearchresultTypes.ConditionType conditionType = SearchEbayTypes.getSimplifiedItemCondition(ebayConditionId);
      if(conditionType != SearchresultTypes.ConditionType.conditionTypeNew) {
         if(conditionType == SearchresultTypes.ConditionType.conditionTypeUsed) {
            result = txtUsed;
         } else if(conditionType == SearchresultTypes.ConditionType.conditionTypeRefurbished) {
            result = txtRefurbished;
         }
      } else {
         result = txtNew;
      }
      return result;
   }

   /**
    * Amazon and Idealo are always reloadable, eBay only while Active, and SDC, Billiger,
    * Shopping24 and Kelkoo only with isOfferAvailable; PSM and Unknown never are.
    */
   public boolean isProductReloadable() {
      boolean result = false;
      if(sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeAmazon ||
            (sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeEbay && ebayListingStatus == SearchEbayTypes.eBayListingStatus.eBayListingStatusActive) ||
            (sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeSDC && isOfferAvailable) ||
            (sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeBilliger && isOfferAvailable) ||
            sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeIdealo ||
            (sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeShopping24 && isOfferAvailable) ||
            (sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeKelkoo && isOfferAvailable)) {
         result = true;
      }
      return result;
   }

   /**
    * eBay and Amazon items are grouped by marketplace name, and all others by store name, which
    * may be null.
    */
   public String getStoreNameForFilter() {
      String result = "";
      if(sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeEbay || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeAmazon) {
         result = marketplaceName;
      } else {
         result = storeName;
      }
      return result;
   }

   /**
    * Comparison sources give price only with hasPrice, and eBay gives price unconditionally.
    * Amazon gives the smallest positive price among its four main fields, falling back to the
    * lowest used price when none is positive, and 0 when nothing qualifies.
    */
   public float getPriceForSort() {
      float result = 0.0f;
      if(sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeIdealo || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeSDC || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypePSM || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeBilliger || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeKelkoo || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeShopping24) {
         if(hasPrice) {
            result = price;
         }
      } else if(sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeEbay) {
         result = price;
      } else if(sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeAmazon) {
         // The first pass seeds result with a positive value. The minimum pass after it only
         // lowers result, so starting from 0 it would never move.
         result = 0.0f;
         if(hasAmazonPrice && amazonPrice > 0.0f) {
            result = amazonPrice;
         }
         if(hasAmazonMarketplacePrice && amazonMarketplacePrice > 0.0f) {
            result = amazonMarketplacePrice;
         }
         if(hasAmazonListPrice && amazonListPrice > 0.0f) {
            result = amazonListPrice;
         }
         if(hasAmazonLowestNewPrice && amazonLowestNewPrice > 0.0f) {
            result = amazonLowestNewPrice;
         }

         // Lowers the seed to the minimum positive value. With own 20, list 25 and lowest new 18,
         // the seed becomes 18 and no later check is lower, so the result is 18.
         if(hasAmazonPrice && amazonPrice > 0.0f && amazonPrice < result) {
            result = amazonPrice;
         }
         if(hasAmazonMarketplacePrice && amazonMarketplacePrice > 0.0f && amazonMarketplacePrice < result) {
            result = amazonMarketplacePrice;
         }
         if(hasAmazonListPrice && amazonListPrice > 0.0f && amazonListPrice < result) {
            result = amazonListPrice;
         }
         if(hasAmazonLowestNewPrice && amazonLowestNewPrice > 0.0f && amazonLowestNewPrice < result) {
            result = amazonLowestNewPrice;
         }

         // Used prices count only when no new-type price was positive: with all four at zero and a
         // used price of 12, the result is 12.
         if(result == 0.0f && hasAmazonLowestUsedPrice && amazonLowestUsedPrice > 0.0f) {
            result = amazonLowestUsedPrice;
         }
      }
      return result;
   }

   public float getPricePlusShippingForSort() {
      // Adds shipping on top of the sort price, so price 10 with shipping 4.99 gives 14.99. Amazon
      // and Unknown items add nothing.
      float result = getPriceForSort();
      if(sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeIdealo || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeSDC || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypePSM || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeBilliger || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeKelkoo || sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeShopping24) {
         if(hasShipping) {
            result = result + shipping;
         }
      } else if(sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeEbay) {
         // For eBay, shipping is added whenever hasShipping is set, whether or not pickup is also
         // offered; pickup alone adds nothing.
         if(hasShipping && isCollectionFromStoreAvailable) {
            result = result + shipping;
         } else if(hasShipping) {
            result = result + shipping;
         } else if(isCollectionFromStoreAvailable) {
            // pickup only: no shipping cost added
         }
      } else if(sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeAmazon) {
         // Amazon shipping is not included in the sort value
      }
      return result;
   }

   /**
    * Looks only at the listing type, not sourceType; non-eBay items keep the Unknown default and
    * so return false.
    */
   public boolean shouldDisplayBidCount() {
      boolean result = false;
      if(ebayListingType == SearchEbayTypes.eBayListingType.eBayListingTypeAuction || ebayListingType == SearchEbayTypes.eBayListingType.eBayListingTypeAuctionWithBIN || ebayListingType == SearchEbayTypes.eBayListingType.eBayListingTypeChinese) {
         result = true;
      }
      return result;
   }

   /**
    * Same auction types as shouldDisplayBidCount, and additionally requires an end date to be
    * known.
    */
   public boolean shouldDisplayEbayTimeLeft() {
      boolean result = false;
      if(hasEbayDateEnd) {
         if(ebayListingType == SearchEbayTypes.eBayListingType.eBayListingTypeAuction || ebayListingType == SearchEbayTypes.eBayListingType.eBayListingTypeAuctionWithBIN || ebayListingType == SearchEbayTypes.eBayListingType.eBayListingTypeChinese) {
            result = true;
         }
      }
      return result;
   }

   /**
    * Auction-style means Auction, AuctionWithBIN or Chinese, and only for eBay items.
    */
   public boolean isItemEbayAuction() {
      boolean result = false;
      if(sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeEbay) {
         if(ebayListingType == SearchEbayTypes.eBayListingType.eBayListingTypeAuction || ebayListingType == SearchEbayTypes.eBayListingType.eBayListingTypeAuctionWithBIN || ebayListingType == SearchEbayTypes.eBayListingType.eBayListingTypeChinese) {
            result = true;
         }
      }
      return result;
   }

   /**
    * Excludes only Auction and Chinese, so an AuctionWithBIN listing counts both as an auction and
    * as fixed price, and Unknown counts as fixed price.
    */
   public boolean isItemEbayFixedPrice() {
      boolean result = false;
      if(sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeEbay) {
         if(ebayListingType != SearchEbayTypes.eBayListingType.eBayListingTypeAuction && ebayListingType != SearchEbayTypes.eBayListingType.eBayListingTypeChinese) {
            result = true;
         }
      }
      return result;
   }

   /**
    * Requires Active and an end strictly in the future; both this and isItemEbayInActiveOrEnded
    * return false for non-eBay items.
    */
   public boolean isItemEbayActiveAndNotEnded() {
      boolean result = false;
      if(sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeEbay) {
         if(ebayListingStatus == SearchEbayTypes.eBayListingStatus.eBayListingStatusActive && Utils.getTimestampNow() < ebayTimestampDateEnd) {
            result = true;
         }
      }
      return result;
   }

   /**
    * Uses a strict greater-than on the end time, so at the exact end instant an Active item
    * satisfies neither this check nor isItemEbayActiveAndNotEnded.
    */
   public boolean isItemEbayInActiveOrEnded() {
      boolean result = false;
      if(sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeEbay) {
         if(ebayListingStatus != SearchEbayTypes.eBayListingStatus.eBayListingStatusActive || Utils.getTimestampNow() > ebayTimestampDateEnd) {
            result = true;
         }
      }
      return result;
   }

   public boolean isEbayPricePerUnitInfoAvailable() {
      // Guards the division in getEbayPricePerUnitInfo by requiring eBay, a positive quantity and
      // a non-empty unit.
      return (sourceType == WatchlistItemSourceType.WatchlistItemSourceTypeEbay && ebayPpuQuantity > 0.0f && ebayPpuUnit != null && !ebayPpuUnit.isEmpty());
   }

   public String getEbayPricePerUnitInfo() {
      // Returns null when per-unit data is incomplete, so callers check
      // isEbayPricePerUnitInfoAvailable first, as getInfo2ForList does.
      String result = null;
      if(isEbayPricePerUnitInfoAvailable()) {
         result = getEbayPricePerUnitInfo(price, priceCurrency, ebayPpuQuantity, ebayPpuUnit);
      }
      return result;
   }

   /**
    * Has no check of its own: callers must pass ppuQuantity above zero. Price 3.0 with quantity
    * 0.5 and unit "kg" formats 6.0 in the given currency through Utils, then appends " / kg".
    */
   public static String getEbayPricePerUnitInfo(float price, String currency, float ppuQuantity, String ppuUnit) {
      float fPpu = price / ppuQuantity;
      String fmtPpu = Utils.getStringFromAmountAndCurrency(fPpu, currency);
      return String.format("%s / %s", fmtPpu, ppuUnit);
   }

   /**
    * Call this on the freshly loaded item, passing the stored copy. It carries over the
    * marketplace identity, the found time and app data, tags and keywords, while prices,
    * lastUpdateTimestamp and every other field keep their new values.
    */
   public void copyOldValuesAfterUpdate(WatchlistItem wiOld) {
      marketplaceId = wiOld.marketplaceId;
      marketplaceName = wiOld.marketplaceName;
      marketplaceGroupSortIndex = wiOld.marketplaceGroupSortIndex;

      foundTimestamp = wiOld.foundTimestamp;
      foundWithAppIdentifier = wiOld.foundWithAppIdentifier;
      foundWithAppVersion = wiOld.foundWithAppVersion;

      tags = wiOld.tags;
      keywords = wiOld.keywords;
   }

   /**
    * Lists every public field found by reflection: String fields are suffixed with " String",
    * followed by a separator line and the field and String counts. The private serialVersionUID is
    * not a public field, so it is left out.
    */
   public ArrayList<String> getArrayAttributes() {
      int count = 0;
      int countStrings = 0;
      ArrayList<String> arr = new ArrayList<String>();
      Field[] fields = this.getClass().getFields();
      for(Field f : fields) {
         Class t = f.getType();
         if(t == String.class) {
            arr.add(String.format("%s String", f.getName()));
            countStrings++;
         } else {
            arr.add(f.getName());
         }
         count++;
      }
      arr.add("-----");
      arr.add(String.format("Attributes: %d", count));
      arr.add(String.format("String: %d", countStrings));
      return arr;
   }
}
