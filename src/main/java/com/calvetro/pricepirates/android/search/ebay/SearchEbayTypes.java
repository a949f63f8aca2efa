/*
 * Converts raw string codes from listing data into enums for listing type, listing status,
 * shipping type, payment method and seller business type, and maps numeric condition ids onto the
 * shared ConditionType. Each converter tests the input with exact, case-sensitive equals checks
 * and falls back to a default constant for null, empty or unrecognized text, so it never returns
 * null. Two helpers build localization resource keys from a payment method or a ship-to location
 * string.
 */
package com.calvetro.pricepirates.android.search.ebay;

import com.calvetro.pricepirates.android.search.SearchresultTypes;

/**
 * Holds only nested enums and static methods; no state is kept between calls.
 */
@SuppressWarnings("unused")
public class SearchEbayTypes {

	/**
	 * Unknown is the fallback for getConvertedListingType; each other constant's suffix is the
	 * exact string that maps to it.
	 */
	public enum eBayListingType {
		eBayListingTypeUnknown,
		eBayListingTypeAdFormat,
		eBayListingTypeAuction,
		eBayListingTypeAuctionWithBIN,
		eBayListingTypeClassified,
		eBayListingTypeFixedPrice,
		eBayListingTypeStoreInventory,
		eBayListingTypeAdType,
		eBayListingTypeChinese,
		eBayListingTypeFixedPriceItem,
		eBayListingTypeHalf,
		eBayListingTypeLeadGeneration,
		eBayListingTypeLive,
		eBayListingTypePersonalOffer
	}

	/**
	 * Matching is exact, so "auction" or " Auction" with a leading space falls back to
	 * eBayListingTypeUnknown, as do null and empty text.
	 */
	public static eBayListingType getConvertedListingType(String value){
		eBayListingType res = eBayListingType.eBayListingTypeUnknown;
		if(value != null && !value.isEmpty()){
			if(value.equals("AdFormat")){
				res = eBayListingType.eBayListingTypeAdFormat;
			} else if(value.equals("Auction")){
				res = eBayListingType.eBayListingTypeAuction;
			} else if(value.equals("AuctionWithBIN")) {
				res = eBayListingType.eBayListingTypeAuctionWithBIN;
			} else if(value.equals("Classified")){
				res = eBayListingType.eBayListingTypeClassified;
			} else if(value.equals("FixedPrice")){
				res = eBayListingType.eBayListingTypeFixedPrice;
			} else if(value.equals("StoreInventory")){
				res = eBayListingType.eBayListingTypeStoreInventory;
			} else if(value.equals("AdType")){
				res = eBayListingType.eBayListingTypeAdType;
			} else if(value.equals("Chinese")){
				res = eBayListingType.eBayListingTypeChinese;
			} else if(value.equals("FixedPriceItem")){
				res = eBayListingType.eBayListingTypeFixedPriceItem;
			} else if(value.equals("Half")){
				res = eBayListingType.eBayListingTypeHalf;
			} else if(value.equals("LeadGeneration")){
				res = eBayListingType.eBayListingTypeLeadGeneration;
			} else if(value.equals("Live")){
				res = eBayListingType.eBayListingTypeLive;
			} else if(value.equals("PersonalOffer")){
				res = eBayListingType.eBayListingTypePersonalOffer;
			}
		}
		return res;
	}

	/**
	 * Unknown is the fallback; the six other constants each map from their suffix string.
	 */
	public enum eBayListingStatus {
		eBayListingStatusUnknown,
		eBayListingStatusActive,
		eBayListingStatusCanceled,
		eBayListingStatusEnded,
		eBayListingStatusEndedWithSales,
		eBayListingStatusEndedWithoutSales,
		eBayListingStatusCompleted
	}

	/**
	 * Exact match only; for example "Cancelled" with a double l is not recognized and gives
	 * eBayListingStatusUnknown.
	 */
	public static eBayListingStatus getConvertedListingStatus(String value){
		eBayListingStatus res = eBayListingStatus.eBayListingStatusUnknown;
		if(value != null && !value.isEmpty()){
			if(value.equals("Active")){
				res = eBayListingStatus.eBayListingStatusActive;
			} else if(value.equals("Canceled")){
				res = eBayListingStatus.eBayListingStatusCanceled;
			} else if(value.equals("Ended")) {
				res = eBayListingStatus.eBayListingStatusEnded;
			} else if(value.equals("EndedWithSales")){
				res = eBayListingStatus.eBayListingStatusEndedWithSales;
			} else if(value.equals("EndedWithoutSales")){
				res = eBayListingStatus.eBayListingStatusEndedWithoutSales;
			} else if(value.equals("Completed")){
				res = eBayListingStatus.eBayListingStatusCompleted;
			}
		}
		return res;
	}

	/**
	 * No input string maps to NotSpecified, so it only ever stands for null, empty or unrecognized
	 * shipping text.
	 */
	public enum eBayShippingType {
		eBayShippingTypeNotSpecified,
		eBayShippingTypeCalculated,
		eBayShippingTypeCalculatedDomesticFlatInternational,
		eBayShippingTypeFlat,
		eBayShippingTypeFlatDomesticCalculatedInternational,
		eBayShippingTypeFree,
		eBayShippingTypeFreePickup,
		eBayShippingTypeFreight,
		eBayShippingTypeFreightFlat
	}

	/**
	 * Each of the other eight constants maps from its suffix, such as "FreePickup" to
	 * eBayShippingTypeFreePickup; anything else yields NotSpecified.
	 */
	public static eBayShippingType getConvertedShippingType(String value){
		eBayShippingType res = eBayShippingType.eBayShippingTypeNotSpecified;
		if(value != null && !value.isEmpty()){
			if(value.equals("Calculated")){
				res = eBayShippingType.eBayShippingTypeCalculated;
			} else if(value.equals("CalculatedDomesticFlatInternational")){
				res = eBayShippingType.eBayShippingTypeCalculatedDomesticFlatInternational;
			} else if(value.equals("Flat")) {
				res = eBayShippingType.eBayShippingTypeFlat;
			} else if(value.equals("FlatDomesticCalculatedInternational")){
				res = eBayShippingType.eBayShippingTypeFlatDomesticCalculatedInternational;
			} else if(value.equals("Free")){
				res = eBayShippingType.eBayShippingTypeFree;
			} else if(value.equals("FreePickup")){
				res = eBayShippingType.eBayShippingTypeFreePickup;
			} else if(value.equals("Freight")){
				res = eBayShippingType.eBayShippingTypeFreight;
			} else if(value.equals("FreightFlat")) {
				res = eBayShippingType.eBayShippingTypeFreightFlat;
			}
		}
		return res;
	}

	/**
	 * None serves both as a real code and as the fallback of getConvertedPaymentMethod.
	 */
	public enum eBayPaymentMethod {
		eBayPaymentMethodAmEx,
		eBayPaymentMethodCashInPerson,
		eBayPaymentMethodCashOnPickup,
		eBayPaymentMethodCCAccepted,
		eBayPaymentMethodCOD,
		eBayPaymentMethodCustomCode,
		eBayPaymentMethodDiscover,
		eBayPaymentMethodELV,
		eBayPaymentMethodLoanCheck,
		eBayPaymentMethodMOCC,
		eBayPaymentMethodMoneybookers,
		eBayPaymentMethodMoneyXferAccepted,
		eBayPaymentMethodMoneyXferAcceptedInCheckout,
		eBayPaymentMethodNone,
		eBayPaymentMethodOther,
		eBayPaymentMethodOtherOnlinePayments,
		eBayPaymentMethodPaisaPayAccepted,
		eBayPaymentMethodPaisaPayEscrowEMI,
		eBayPaymentMethodPaymate,
		eBayPaymentMethodPaymentSeeDescription,
		eBayPaymentMethodPayPal,
		eBayPaymentMethodPersonalCheck,
		eBayPaymentMethodProPay,
		eBayPaymentMethodSeeDescription,
		eBayPaymentMethodStandardPayment,
		eBayPaymentMethodVisaMC
	}

	/**
	 * The default eBayPaymentMethodNone is also what the literal "None" maps to, so missing text
	 * and an explicit "None" give the same result. "SeeDescription" maps to
	 * eBayPaymentMethodSeeDescription.
	 */
	public static eBayPaymentMethod getConvertedPaymentMethod(String value){
		eBayPaymentMethod res = eBayPaymentMethod.eBayPaymentMethodNone;
		if(value != null && !value.isEmpty()){
			if(value.equals("AmEx")){
				res = eBayPaymentMethod.eBayPaymentMethodAmEx;
			} else if(value.equals("CashInPerson")){
				res = eBayPaymentMethod.eBayPaymentMethodCashInPerson;
			} else if(value.equals("CashOnPickup")) {
				res = eBayPaymentMethod.eBayPaymentMethodCashOnPickup;
			} else if(value.equals("CCAccepted")){
				res = eBayPaymentMethod.eBayPaymentMethodCCAccepted;
			} else if(value.equals("COD")){
				res = eBayPaymentMethod.eBayPaymentMethodCOD;
			} else if(value.equals("Discover")){
				res = eBayPaymentMethod.eBayPaymentMethodDiscover;
			} else if(value.equals("ELV")){
				res = eBayPaymentMethod.eBayPaymentMethodELV;
			} else if(value.equals("LoanCheck")) {
				res = eBayPaymentMethod.eBayPaymentMethodLoanCheck;
			} else if(value.equals("MOCC")){
				res = eBayPaymentMethod.eBayPaymentMethodMOCC;
			} else if(value.equals("Moneybookers")){
				res = eBayPaymentMethod.eBayPaymentMethodMoneybookers;
			} else if(value.equals("MoneyXferAccepted")) {
				res = eBayPaymentMethod.eBayPaymentMethodMoneyXferAccepted;
			} else if(value.equals("MoneyXferAcceptedInCheckout")){
				res = eBayPaymentMethod.eBayPaymentMethodMoneyXferAcceptedInCheckout;
			} else if(value.equals("None")){
				res = eBayPaymentMethod.eBayPaymentMethodNone;
			} else if(value.equals("Other")){
				res = eBayPaymentMethod.eBayPaymentMethodOther;
			} else if(value.equals("OtherOnlinePayments")) {
				res = eBayPaymentMethod.eBayPaymentMethodOtherOnlinePayments;
			} else if(value.equals("PaisaPayAccepted")){
				res = eBayPaymentMethod.eBayPaymentMethodPaisaPayAccepted;
			} else if(value.equals("PaisaPayEscrowEMI")){
				res = eBayPaymentMethod.eBayPaymentMethodPaisaPayEscrowEMI;
			} else if(value.equals("Paymate")) {
				res = eBayPaymentMethod.eBayPaymentMethodPaymate;
			} else if(value.equals("SeeDescription")) {
				res = eBayPaymentMethod.eBayPaymentMethodSeeDescription;
			} else if(value.equals("PayPal")){
				res = eBayPaymentMethod.eBayPaymentMethodPayPal;
			} else if(value.equals("PersonalCheck")) {
				res = eBayPaymentMethod.eBayPaymentMethodPersonalCheck;
			} else if(value.equals("ProPay")) {
				res = eBayPaymentMethod.eBayPaymentMethodProPay;
			} else if(value.equals("StandardPayment")) {
				res = eBayPaymentMethod.eBayPaymentMethodStandardPayment;
			} else if(value.equals("VisaMC")) {
				res = eBayPaymentMethod.eBayPaymentMethodVisaMC;
			}
		}
		return res;
	}

	/**
	 * Derives the key from the constant name by swapping its prefix: eBayPaymentMethodPayPal
	 * becomes "txt_ebay_payment_method_PayPal". None returns null, while a null argument passes
	 * the check and yields the string "null".
	 */
	public static String getLocaleKeyForPaymentMethod(eBayPaymentMethod value) {
		String res = null;
		if(value != eBayPaymentMethod.eBayPaymentMethodNone){
			String valStr = String.valueOf(value);
			res = valStr.replace("eBayPaymentMethod","txt_ebay_payment_method_").trim();
		}
		return res;
	}

	/**
	 * Only text whose trimmed length is at least 3 gets a key, built from the untrimmed input:
	 * "Worldwide" gives "txt_ebay_ship_to_location_Worldwide", while "US", " EU " or null give
	 * null, and spaces around a longer value stay in the key.
	 */
	public static String getLocaleKeyForShipToLocation(String shipToLocation) {
		String res = null;
		if(shipToLocation != null && !shipToLocation.isEmpty() && shipToLocation.trim().length() >= 3){
			res = "txt_ebay_ship_to_location_"+shipToLocation;
		}
		return res;
	}

	public enum eBayMerchantBusinessType {
		eBayMerchantBusinessTypeUnknown,
		eBayMerchantBusinessTypeCommercial,
		eBayMerchantBusinessTypePrivate
	}

	/**
	 * Only "Commercial" and "Private" map to a specific constant; everything else gives
	 * eBayMerchantBusinessTypeUnknown.
	 */
	public static eBayMerchantBusinessType getConvertedMerchantBusinessType(String value) {
		eBayMerchantBusinessType res = eBayMerchantBusinessType.eBayMerchantBusinessTypeUnknown;
		if(value != null && !value.isEmpty()){
			if(value.equals("Commercial")){
				res = eBayMerchantBusinessType.eBayMerchantBusinessTypeCommercial;
			} else if(value.equals("Private")){
				res = eBayMerchantBusinessType.eBayMerchantBusinessTypePrivate;
			}
		}
		return res;
	}

	/**
	 * Groups condition ids: 1000 gives New; 2000, 2010, 2020, 2030 and 2050 give Refurbished;
	 * 3000, 4000, 5000 and 6000 give Used. Zero, negatives and any other id, such as 1500 or 7000,
	 * give conditionTypeUnknown.
	 */
	public static SearchresultTypes.ConditionType getSimplifiedItemCondition(int eBayConditionId) {
		SearchresultTypes.ConditionType res = SearchresultTypes.ConditionType.conditionTypeUnknown;
		if(eBayConditionId > 0) {
			switch (eBayConditionId) {
				case 1000:
					res = SearchresultTypes.ConditionType.conditionTypeNew;
					break;
				case 2000:
				case 2010:
				case 2020:
				case 2030:
				case 2050:
					res = SearchresultTypes.ConditionType.conditionTypeRefurbished;
					break;
				case 3000:
				case 4000:
				case 5000:
				case 6000:
					res = SearchresultTypes.ConditionType.conditionTypeUsed;
					break;
				default:
					break;
			}
		}
		return res;
	}

}
