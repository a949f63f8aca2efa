/*
 * Shared enums for search results: item condition and the kind of global product identifier.
 * Static helpers turn an identifier kind into its display abbreviation, convert conditions to and
 * from the watchlist's condition type, and pick one of three caller-supplied labels for a
 * condition.
 */
package com.calvetro.pricepirates.android.search;

import com.calvetro.pricepirates.android.watchlist.WatchlistItem.WatchlistItemConditionType;

public class SearchresultTypes {
	
	public enum ConditionType {
		conditionTypeUnknown,
		conditionTypeNew,
		conditionTypeRefurbished,
		conditionTypeUsed
	}
	
	public enum GlobalUniqueIdType {
		globalUniqueIdTypeNone,
		globalUniqueIdTypeEAN,
		globalUniqueIdTypeGTIN,
		globalUniqueIdTypeUPC,
		globalUniqueIdTypeISBN,
		globalUniqueIdTypeEISBN,
		globalUniqueIdTypeSKU,
		globalUniqueIdTypeMPN,
		globalUniqueIdTypeMPNR,
		globalUniqueIdTypePZN
	}
	
	/**
	 * idType must not be null, since switching on a null enum throws NullPointerException;
	 * globalUniqueIdTypeNone maps to an empty string.
	 */
	public static String getStringForGlobalUniqueIdType(GlobalUniqueIdType idType) {
		String res = "";
		
		switch (idType) {

			case globalUniqueIdTypeNone:
				res = "";
				break;
				
			case globalUniqueIdTypeEAN:
				res = "EAN";
				break;
				
			case globalUniqueIdTypeGTIN:
				res = "GTIN";
				break;
				
			case globalUniqueIdTypeUPC:
				res = "UPC";
				break;
				
			case globalUniqueIdTypeISBN:
				res = "ISBN";
				break;

			case globalUniqueIdTypeEISBN:
				res = "EISBN";
				break;

			case globalUniqueIdTypeSKU:
				res = "SKU";
				break;

			case globalUniqueIdTypeMPN:
				res = "MPN";
				break;

			case globalUniqueIdTypeMPNR:
				res = "MPNR";
				break;

			case globalUniqueIdTypePZN:
				res = "PZN";
				break;
		}
		
		return res;
	}
	
	/**
	 * Unmatched values, including conditionTypeUnknown and null, map to the watchlist's unknown
	 * type; with the reverse method below, new, refurbished and used round-trip unchanged.
	 */
	public static WatchlistItemConditionType getWatchlistItemConditionType(ConditionType value) {
		WatchlistItemConditionType res = WatchlistItemConditionType.WatchlistItemConditionTypeUnknown;
		
		if (value == ConditionType.conditionTypeNew) {
			res = WatchlistItemConditionType.WatchlistItemConditionTypeNew;
		} else if (value == ConditionType.conditionTypeRefurbished) {
			res = WatchlistItemConditionType.WatchlistItemConditionTypeRefurbished;	
		} else if (value == ConditionType.conditionTypeUsed) {
			res = WatchlistItemConditionType.WatchlistItemConditionTypeUsed;				
		}
		
		return res;
	}
	
	public static ConditionType getSearchresultItemConditionType(WatchlistItemConditionType value) {
		ConditionType res = ConditionType.conditionTypeUnknown;
		
		if (value == WatchlistItemConditionType.WatchlistItemConditionTypeNew) {
			res = ConditionType.conditionTypeNew;	
		} else if (value == WatchlistItemConditionType.WatchlistItemConditionTypeRefurbished) {
			res = ConditionType.conditionTypeRefurbished;	
		} else if (value == WatchlistItemConditionType.WatchlistItemConditionTypeUsed) {
			res = ConditionType.conditionTypeUsed;
		}
		
		return res;
	}
	
	/**
	 * Returns null for a null or unknown condition, so callers must handle a missing label. The
	 * parameter order is new, used, refurbished, unlike the enum's order.
	 */
	public static String getStringForConditionType(ConditionType conditionType, String txtNew, String txtUsed, String txtRefurbished) {
		String res = null;

		if (conditionType != null) {
			switch (conditionType) {

			case conditionTypeNew:
				res = txtNew;
				break;
			case conditionTypeRefurbished:
				res = txtRefurbished;
				break;
			case conditionTypeUsed:
				res = txtUsed;
				break;
			default:
				
			}
		}
		
		return res;
		
	}

	/**
	 * Converts through getSearchresultItemConditionType first, so an unmatched watchlist value
	 * also yields null.
	 */
	public static String getStringForConditionType(WatchlistItemConditionType conditionType, String txtNew, String txtUsed, String txtRefurbished) {
		
		ConditionType convertedType = getSearchresultItemConditionType(conditionType);
		return getStringForConditionType(convertedType, txtNew, txtUsed, txtRefurbished);
	}
}
