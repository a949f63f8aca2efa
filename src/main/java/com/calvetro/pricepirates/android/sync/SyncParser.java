/*
 * Turns a JSON sync response into fields on a caller-supplied SyncResult, then returns that same
 * object. parseApiResponse reads the token from arrParams and then branches on the runtime type of
 * errorCode. A string maps to a specific API error code. A boolean false leads on to apiResult,
 * whose object form is split into three watchlist-item lists through _parseWatchlistItems and
 * _parseWatchlistItem. Item fields are read by small helpers that default absent keys to null, 0,
 * 0f or false, and most exceptions become a parser error whose message lands in errorDescription.
 */
package com.calvetro.pricepirates.android.sync;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state, so one parser can be reused for any number of responses; all output is
 * written into the SyncResult passed to parseApiResponse.
 */
public class SyncParser {
	
	// Members
	
	// API error strings
	private static final String API_RESULT_STRING_PARAM_TIME_NOT_VALID = "API_ERROR_PARAM_TIME_NOT_VALID";
	/**
	 * Each errorCode string is compared with equals, so case and spelling must match exactly; the
	 * first two use upper case with underscores, the others lower case with hyphens.
	 */
	private static final String API_RESULT_STRING_PARAM_TOKEN_NOT_VALID = "API_ERROR_PARAM_TOKEN_NOT_VALID";
	private static final String API_RESULT_STRING_EMAIL_NOT_VALID = "api-result-email-not-valid";
	private static final String API_RESULT_STRING_PASSWORD_FORMAT_NOT_VALID = "api-result-password-format-not-valid";
	private static final String API_RESULT_STRING_TRY_AGAIN_LATER = "api-result-try-again-later";
	private static final String API_RESULT_STRING_ACCOUNT_NOT_AVAILABLE = "api-result-account-not-available";
	private static final String API_RESULT_STRING_ACCOUNT_ALREADY_AVAILABLE = "api-result-account-already-available";
	private static final String API_RESULT_STRING_CREDENTIALS_NOT_VALID = "api-result-credentials-not-valid";
	private static final String API_RESULT_STRING_UPDATE_APP_FOR_SYNC = "api-result-update-app-for-sync";
	
	// Methods
	
	public SyncParser() {
		
	}
	
	/**
	 * Mutates syncResult in stages: responseToken as soon as it is read, then resultCode, and
	 * errorDescription only in the catch block. Example:
	 * {"arrParams":{"token":"t"},"errorCode":false,"apiResult":true} leaves responseToken as t and
	 * resultCode as SyncResultCodeSuccess.
	 */
	public SyncResult parseApiResponse(String apiResponse, SyncResult syncResult) {
		
		// Preset so that a path that assigns no code, such as an apiResult that is a string or a
		// number, returns SyncResultCodeUnknown instead of whatever code the object held before.
		syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeUnknown;
		
		try {
			// Text that is not a JSON object throws here and ends in
			// SyncResultCodeApiParserErrorUnknown through the catch block.
			JSONObject jsonResponse = new JSONObject(apiResponse);
			
			// Normally response always has a param object with "token".
			JSONObject jsonParams = jsonResponse.getJSONObject("arrParams");
			// A missing arrParams already throws from getJSONObject; a missing token is turned
			// into an explicit exception so that errorDescription names the cause.
			if (!jsonParams.has("token")) {
				throw new Exception("responseToken is missing");
			}
			
			String responseToken = jsonParams.getString("token");
			// Stored before errorCode is examined, so the token is kept even when the result is an
			// API or parser error.
			syncResult.responseToken = responseToken;
			
			// get throws when errorCode is absent. Its runtime class then picks the branch:
			// String, Boolean, or anything else, which throws below.
			Object objErrorCode = jsonResponse.get("errorCode");
			
			// Check if dedicated API error occurred
			if (String.class.equals(objErrorCode.getClass())) {
				
				// Parse API result string
				final String apiResultType = objErrorCode.toString();
				
				// Example: errorCode api-result-try-again-later matches the fifth comparison and
				// gives SyncResultCodeApiTryAgainLater; errorDescription is left untouched for
				// these codes.
				if (apiResultType.equals(API_RESULT_STRING_PARAM_TIME_NOT_VALID)) {
					syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeApiErrorParamTimeNotValid;
				}
				else if (apiResultType.equals(API_RESULT_STRING_PARAM_TOKEN_NOT_VALID)) {
					syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeApiErrorParamTokenNotValid;
				}
				else if (apiResultType.equals(API_RESULT_STRING_EMAIL_NOT_VALID)) {
					syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeApiErrorParamEmailFormatNotValid;
				}
				else if (apiResultType.equals(API_RESULT_STRING_PASSWORD_FORMAT_NOT_VALID)) {
					syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeApiErrorParamPasswordFormatNotValid;
				}
				else if (apiResultType.equals(API_RESULT_STRING_TRY_AGAIN_LATER)) {
					syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeApiTryAgainLater;
				}
				else if (apiResultType.equals(API_RESULT_STRING_ACCOUNT_NOT_AVAILABLE)) {
					syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeApiErrorAccountNotAvailable;
				}
				else if (apiResultType.equals(API_RESULT_STRING_ACCOUNT_ALREADY_AVAILABLE)) {
					syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeApiErrorAccountAlreadyAvailable;
				}
				else if (apiResultType.equals(API_RESULT_STRING_CREDENTIALS_NOT_VALID)) {
					syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeApiErrorCredentialsNotValid;
				}
				else if (apiResultType.equals(API_RESULT_STRING_UPDATE_APP_FOR_SYNC)) {
					syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeApiErrorUpdateAppForSync;
				}
				else {
					// An unrecognised string becomes a parser error whose errorDescription carries
					// that string, rather than being treated as success.
					throw new Exception("errorCode is unknown: " + apiResultType);
				}
			}
			else if (Boolean.class.equals(objErrorCode.getClass())) {
				
				// The class check above guarantees this cast succeeds.
				boolean errorCode = (Boolean) objErrorCode;
				
				// Parse API error code
				if (errorCode) {
					// errorCode true maps to the parser-error code but, unlike the catch block,
					// leaves errorDescription unset.
					syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeApiParserErrorUnknown;
				}
				else {
					
					// Parse API result object. boolean?
					Object objApiResult = jsonResponse.get("apiResult");
					// Once errorCode is false, apiResult is required, and get throws if it is
					// absent. Only Boolean, JSONArray and JSONObject are handled; any other type
					// keeps the preset SyncResultCodeUnknown.
					if (Boolean.class.equals(objApiResult.getClass())) {
						boolean boolApiResult = (Boolean) objApiResult;
						// true means nothing to sync; false is an unspecified API error.
						if (boolApiResult) {
							// Synchronization was a success. Nothing to sync. Simply update sync time values.
							syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeSuccess;
						}
						else {
							syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeApiErrorUnknown;
						}
					}
					else if (JSONArray.class.equals(objApiResult.getClass())) {
						JSONArray strApiResult = (JSONArray) objApiResult;
						// An empty array counts as success, like true. Any element at all gives
						// SyncResultCodeApiErrorUnknown, and the contents are not read.
						if (strApiResult.length() == 0) {
							syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeSuccess;
						}
						else {
							syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeApiErrorUnknown;
						}
					}
					else if (JSONObject.class.equals(objApiResult.getClass())) {
						
						// Reused for each of the three lists; each list key is optional, and a
						// missing one adds nothing.
						ArrayList<SyncWatchlistItem> arrItems;
						
						JSONObject jsonApiResult = (JSONObject) objApiResult;
						
						// Parse details 
						if (jsonApiResult.has("arrItemsToUpdateInApp")) {
							// Only update items are parsed in full; the remove and details lists
							// below pass true, so only uniqueId is read.
							arrItems = _parseWatchlistItems(false, jsonApiResult.getJSONArray("arrItemsToUpdateInApp"));
							syncResult.addToArrItemsToUpdateInApp(arrItems);
						}
						if (jsonApiResult.has("arrItemsToRemoveInApp")) {
							arrItems = _parseWatchlistItems(true, jsonApiResult.getJSONArray("arrItemsToRemoveInApp"));
							syncResult.addToArrItemsToRemoveInApp(arrItems);
						}
						if (jsonApiResult.has("arrItemsToGetMoreDetailsFromApp")) {
							arrItems = _parseWatchlistItems(true, jsonApiResult.getJSONArray("arrItemsToGetMoreDetailsFromApp"));
							syncResult.addToArrItemsToGetMoreDetailsFromApp(arrItems);
						}
						// Optional; responseKeySyncLock is overwritten only when the key is
						// present.
						if (jsonApiResult.has("keySyncLock")) {
							syncResult.responseKeySyncLock = jsonApiResult.getString("keySyncLock");
						}
						// Reached only if every getJSONArray call succeeded. A list key holding a
						// non-array throws into the catch block instead, and lists already added
						// stay in syncResult.
						syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeSuccess;
					}
				}
			}
			else {
				// Numeric codes such as 0 or 1 land here, because they are not accepted as
				// booleans.
				throw new Exception("errorCode is with unknown class type: " + objErrorCode.getClass().toString());
			}
		}
		catch (Exception ex) {
			// Failures not swallowed inside _parseWatchlistItems arrive here, overriding any code
			// set earlier.
			syncResult.resultCode = SyncResult.SyncResultCode.SyncResultCodeApiParserErrorUnknown;
			syncResult.errorDescription = ex.getMessage();
		}
		
		return syncResult;
	}
	
	// The parameter "uniqueIdsOnly" means that only the unique id has to be parsed, the rest is always empty
	private ArrayList<SyncWatchlistItem> _parseWatchlistItems(boolean uniqueIdsOnly, JSONArray arrJSON) 
	{
		// An empty array yields an empty list. An element that is not a JSON object, or any
		// exception from _parseWatchlistItem, ends the loop early with the items gathered so far,
		// and parseApiResponse is not told about it.
		ArrayList<SyncWatchlistItem> lstItems = new ArrayList<SyncWatchlistItem>();
		
		try {
			for (int i = 0; i < arrJSON.length(); i++) 
			{
				JSONObject objJSON = arrJSON.getJSONObject(i);
				
				SyncWatchlistItem tmpItem = _parseWatchlistItem(uniqueIdsOnly, objJSON);
				// Elements without a usable uniqueId come back as null and are skipped, so the
				// list can be shorter than the array. Example: three elements where the second has
				// uniqueId "" give a two-item list.
				if (tmpItem != null) {
					lstItems.add(tmpItem);
				}
			}
		}
		catch (Exception ex) 
		{
			// Stop parsing; items parsed so far are kept.
		}
		
		return lstItems;
	}
	
	// The parameter "uniqueIdOnly" means that only the unique id has to be parsed, the rest is always empty
	private SyncWatchlistItem _parseWatchlistItem(boolean uniqueIdOnly, JSONObject objJSON) throws Exception 
	{
		SyncWatchlistItem item = new SyncWatchlistItem();
		
		// Always has to be parsed! 
		item.uniqueId = _parseString(objJSON, "uniqueId");
		// Both an absent key and an empty string reject the element, so every returned item has a
		// non-empty uniqueId; no other field is required.
		if (item.uniqueId == null || item.uniqueId.isEmpty()) return null;
		
		// Parse all other data only if it is requested.
		if (!uniqueIdOnly) {
			// meta
			item.marketplaceId = _parseInt(objJSON, "marketplaceId");
			item.marketplaceName = _parseString(objJSON, "marketplaceName");
			item.marketplaceGroupSortIndex = _parseInt(objJSON, "marketplaceGroupSortIndex");
			item.marketplaceDefaultCurrency = _parseString(objJSON, "marketplaceDefaultCurrency");
			// Enum fields go through helpers that read an int first, so a missing key reaches
			// parseValue as 0.
			item.sourceType = _parseSourceType(objJSON, "sourceType");
			item.updateState = _parseUpdateState(objJSON, "updateState");
			item.updateId = _parseString(objJSON, "updateId");
			item.foundWithAppIdentifier = _parseString(objJSON, "foundWithAppIdentifier");
			item.foundWithAppVersion = _parseString(objJSON, "foundWithAppVersion");
			// Timestamps are read as int; a missing one becomes 0.
			item.foundTimestamp = _parseInt(objJSON, "foundTimestamp");
			item.lastUpdateWithAppIdentifier = _parseString(objJSON, "lastUpdateWithAppIdentifier");
			item.lastUpdateWithAppVersion = _parseString(objJSON, "lastUpdateWithAppVersion");
			item.lastUpdateTimestamp = _parseInt(objJSON, "lastUpdateTimestamp");
			item.addedToWatchlistTimestamp = _parseInt(objJSON, "addedToWatchlistTimestamp");
			item.visibleUniqueId = _parseString(objJSON, "visibleUniqueId");
			
			// generic data
			item.productId = _parseString(objJSON, "productId");
			item.title = _parseString(objJSON, "title");  
			item.subTitle = _parseString(objJSON, "subTitle");  
			item.url = _parseString(objJSON, "url");
			item.imageURL = _parseString(objJSON, "imageURL");
			item.imageLargeURL = _parseString(objJSON, "imageLargeURL");  
			item.categoryId = _parseString(objJSON, "categoryId");
			item.categoryName = _parseString(objJSON, "categoryName");
			item.storeId = _parseString(objJSON, "storeId");
			item.storeName = _parseString(objJSON, "storeName");
			item.storeNotes = _parseString(objJSON, "storeNotes");
			item.storeLocation = _parseString(objJSON, "storeLocation");
			item.storeDomain = _parseString(objJSON, "storeDomain");
			item.storeCountRatings = _parseInt(objJSON, "storeCountRatings");
			// Float fields such as ratings and prices are narrowed from double, so a value like
			// 0.1 is kept only as its nearest float.
			item.storePercentPositiveRatings = _parseFloat(objJSON, "storePercentPositiveRatings");
			
			// product shop mapping fields
			item.psmSubMarketplaceId = _parseInt(objJSON, "psmSubMarketplaceId");
			item.psmSubMarketplaceName = _parseString(objJSON, "psmSubMarketplaceName");
			item.psmSubMarketplaceUniqueId = _parseString(objJSON, "psmSubMarketplaceUniqueId");
			item.psmSubMarketplaceProductId = _parseString(objJSON, "psmSubMarketplaceProductId");
			
			// amazon fields
			item.amazonASIN = _parseString(objJSON, "amazonASIN");
			// A missing has flag reads as false and a missing amount as 0, so the amount alone
			// cannot tell an absent price from a price of 0; the flag carries that distinction.
			item.hasAmazonPrice = _parseBool(objJSON, "hasAmazonPrice");
			item.amazonPrice = _parseFloat(objJSON, "amazonPrice");
			item.amazonPriceCurrency = _parseString(objJSON, "amazonPriceCurrency"); 
			item.hasAmazonShipping = _parseBool(objJSON, "hasAmazonShipping");
			item.amazonShipping = _parseFloat(objJSON, "amazonShipping");
			item.amazonShippingCurrency = _parseString(objJSON, "amazonShippingCurrency");
			item.amazonPricePerUnitInfo = _parseString(objJSON, "amazonPricePerUnitInfo");
			item.amazonPriceIsEligibleForPrime = _parseBool(objJSON, "amazonPriceIsEligibleForPrime");
			item.amazonPriceIsEligibleForSuperSaverShipping = _parseBool(objJSON, "amazonPriceIsEligibleForSuperSaverShipping");

			item.hasAmazonMarketplacePrice = _parseBool(objJSON, "hasAmazonMarketplacePrice");
			item.amazonMarketplacePrice = _parseFloat(objJSON, "amazonMarketplacePrice");
			item.amazonMarketplacePriceCurrency = _parseString(objJSON, "amazonMarketplacePriceCurrency"); 
			item.hasAmazonMarketplaceShipping = _parseBool(objJSON, "hasAmazonMarketplaceShipping");
			item.amazonMarketplaceShipping = _parseFloat(objJSON, "amazonMarketplaceShipping");
			item.amazonMarketplaceShippingCurrency = _parseString(objJSON, "amazonMarketplaceShippingCurrency");
			item.amazonMarketplacePricePerUnitInfo = _parseString(objJSON, "amazonMarketplacePricePerUnitInfo");
			item.amazonMarketplacePriceIsEligibleForPrime = _parseBool(objJSON, "amazonMarketplacePriceIsEligibleForPrime");
			item.amazonMarketplacePriceIsEligibleForSuperSaverShipping = _parseBool(objJSON, "amazonMarketplacePriceIsEligibleForSuperSaverShipping");

			item.hasAmazonListPrice = _parseBool(objJSON, "hasAmazonListPrice");
			item.amazonListPrice = _parseFloat(objJSON, "amazonListPrice");
			item.amazonListPriceCurrency = _parseString(objJSON, "amazonListPriceCurrency"); 

			item.hasAmazonLowestNewPrice = _parseBool(objJSON, "hasAmazonLowestNewPrice");
			item.amazonLowestNewPrice = _parseFloat(objJSON, "amazonLowestNewPrice");
			item.amazonLowestNewPriceCurrency = _parseString(objJSON, "amazonLowestNewPriceCurrency"); 
			item.hasAmazonLowestNewShipping = _parseBool(objJSON, "hasAmazonLowestNewShipping");
			item.amazonLowestNewShipping = _parseFloat(objJSON, "amazonLowestNewShipping");
			item.amazonLowestNewShippingCurrency = _parseString(objJSON, "amazonLowestNewShippingCurrency");
			item.amazonLowestNewPricePerUnitInfo = _parseString(objJSON, "amazonLowestNewPricePerUnitInfo");

			item.hasAmazonLowestUsedPrice = _parseBool(objJSON, "hasAmazonLowestUsedPrice");
			item.amazonLowestUsedPrice = _parseFloat(objJSON, "amazonLowestUsedPrice");
			item.amazonLowestUsedPriceCurrency = _parseString(objJSON, "amazonLowestUsedPriceCurrency"); 
			
			// ebay details
			item.hasEbayAuctionPrice = _parseBool(objJSON, "hasEbayAuctionPrice");
			item.ebayAuctionPrice = _parseFloat(objJSON, "ebayAuctionPrice");
			item.ebayAuctionPriceCurrency = _parseString(objJSON, "ebayAuctionPriceCurrency"); 
			
			item.hasEbayBuyItNowPrice = _parseBool(objJSON, "hasEbayBuyItNowPrice");
			item.ebayBuyItNowPrice = _parseFloat(objJSON, "ebayBuyItNowPrice");
			item.ebayBuyItNowPriceCurrency = _parseString(objJSON, "ebayBuyItNowPriceCurrency"); 
			
			item.hasEbayDateEnd = _parseBool(objJSON, "hasEbayDateEnd");
			item.ebayTimestampDateEnd = _parseInt(objJSON, "ebayTimestampDateEnd");
			item.ebayListingType = _parseEbayListingType(objJSON, "ebayListingType");
			item.ebayListingStatus = _parseEbayListingStatus(objJSON, "ebayListingStatus");
			item.ebayShippingType = _parseEbayShippingType(objJSON, "ebayShippingType");
			item.ebayCountBids = _parseInt(objJSON, "ebayCountBids");
			item.ebayCountry = _parseString(objJSON, "ebayCountry");
			item.ebayZipCode = _parseString(objJSON, "ebayZipCode");
			item.ebayCityName = _parseString(objJSON, "ebayCityName");
			item.ebayShipToLocations = _parseString(objJSON, "ebayShipToLocations");
			item.isEbayBestOfferEnabled = _parseBool(objJSON, "isEbayBestOfferEnabled");
			item.ebayProductReferenceId = _parseString(objJSON, "ebayProductReferenceId");
			item.ebayPaymentMethods = _parseString(objJSON, "ebayPaymentMethods");
			item.isEbayReturnAccepted = _parseBool(objJSON, "isEbayReturnAccepted");
			item.ebayQuantity = _parseInt(objJSON, "ebayQuantity");
			item.ebayQuantitySold = _parseInt(objJSON, "ebayQuantitySold");
			item.ebayCondition = _parseString(objJSON, "ebayCondition");
			item.ebayConditionId = _parseInt(objJSON, "ebayConditionId");
			item.ebayPpuQuantity = _parseFloat(objJSON, "ebayPpuQuantity");
			item.ebayPpuUnit = _parseString(objJSON, "ebayPpuUnit");
			item.isEbayPlusAvailable = _parseBool(objJSON, "isEbayPlusAvailable");
			item.ebayMerchantBusinessType = _parseEbayMerchantBusinessType(objJSON, "ebayMerchantBusinessType");
			
			// idealo
			item.idealoProductId = _parseString(objJSON, "idealoProductId");
			item.idealoOfferId = _parseString(objJSON, "idealoOfferId");
			
			// billiger
			item.billigerProductId = _parseString(objJSON, "billigerProductId");
			item.billigerOfferId = _parseString(objJSON, "billigerOfferId");
			
			// shopping.com
			item.shoppingComProductId = _parseString(objJSON, "shoppingComProductId");
			item.shoppingComOfferId = _parseString(objJSON, "shoppingComOfferId");
			
			// other data
			item.hasPrice = _parseBool(objJSON, "hasPrice");
			item.price = _parseFloat(objJSON, "price");
			item.priceCurrency = _parseString(objJSON, "priceCurrency");
			item.hasShipping = _parseBool(objJSON, "hasShipping");
			item.shipping = _parseFloat(objJSON, "shipping");
			item.shippingCurrency = _parseString(objJSON, "shippingCurrency");
			item.stockStatus = _parseStockStatus(objJSON, "stockStatus");
			item.conditionType = _parseConditionType(objJSON, "conditionType");
			item.isCollectionFromStoreAvailable = _parseBool(objJSON, "isCollectionFromStoreAvailable");
			item.hasVoucherCode = _parseBool(objJSON, "hasVoucherCode");
			item.voucherCodeNotes = _parseString(objJSON, "voucherCodeNotes");
			item.isOfferAvailable = _parseBool(objJSON, "isOfferAvailable");
			item.energyEfficiencyScale = _parseEnergyEfficiencyScale(objJSON, "energyEfficiencyScale");
			item.energyEfficiencyClass = _parseString(objJSON, "energyEfficiencyClass");
			item.pricePerUnitInfo = _parseString(objJSON, "pricePerUnitInfo");
			
			// product details
			item.brand = _parseString(objJSON, "brand");
			item.productDescription = _parseString(objJSON, "productDescription");
			item.manufacturer = _parseString(objJSON, "manufacturer");
			item.asin = _parseString(objJSON, "asin");
			item.upc = _parseString(objJSON, "upc");
			item.ean = _parseString(objJSON, "ean");
			item.gtin = _parseString(objJSON, "gtin");
			item.mpnr = _parseString(objJSON, "mpnr");
			item.mpn = _parseString(objJSON, "mpn");
			item.pzn = _parseString(objJSON, "pzn");
			item.sku = _parseString(objJSON, "sku");
			item.isbn = _parseString(objJSON, "isbn");
			item.eisbn = _parseString(objJSON, "eisbn");

			// meta
			item.tags = _parseString(objJSON, "tags");
			item.tagsChangedTimestamp = _parseInt(objJSON, "tagsChangedTimestamp");
			item.keywords = _parseString(objJSON, "keywords");
			item.relevanceAPI = _parseInt(objJSON, "relevanceAPI");
			item.relevanceApp = _parseInt(objJSON, "relevanceApp");
			item.shoppingListId = _parseString(objJSON, "shoppingListId");
			item.shoppingListName = _parseString(objJSON, "shoppingListName");
			item.shoppingListDescription = _parseString(objJSON, "shoppingListDescription");
			item.shoppingListChangedTimestamp = _parseInt(objJSON, "shoppingListChangedTimestamp");
		}		
		
		// Returned even when every optional key is absent, as long as uniqueId was present.
		return item;
	}
	
	// json parsing helpers

	private SyncWatchlistItem.SyncWatchlistItemEnergyEfficiencyScale _parseEnergyEfficiencyScale(JSONObject objJSON, String key) throws Exception 
	{
		// The enum helpers share one pattern: read the key as an int through _parseInt, which
		// gives 0 when it is absent, and let that enum's parseValue map the number.
		int value = _parseInt(objJSON, key);
		return SyncWatchlistItem.SyncWatchlistItemEnergyEfficiencyScale.parseValue(value);
	}
	
	private SyncWatchlistItem.SyncWatchlistItemStockStatus _parseStockStatus(JSONObject objJSON, String key) throws Exception 
	{
		int value = _parseInt(objJSON, key);
		return SyncWatchlistItem.SyncWatchlistItemStockStatus.parseValue(value);
	}
	
	private SyncWatchlistItem.SyncWatchlistItemConditionType _parseConditionType(JSONObject objJSON, String key) throws Exception 
	{
		int value = _parseInt(objJSON, key);
		return SyncWatchlistItem.SyncWatchlistItemConditionType.parseValue(value);
	}
	
	private SyncWatchlistItem.eBayShippingType _parseEbayShippingType(JSONObject objJSON, String key) throws Exception 
	{
		int value = _parseInt(objJSON, key);
		return SyncWatchlistItem.eBayShippingType.parseValue(value);
	}
	
	private SyncWatchlistItem.eBayListingStatus _parseEbayListingStatus(JSONObject objJSON, String key) throws Exception 
	{
		int value = _parseInt(objJSON, key);
		return SyncWatchlistItem.eBayListingStatus.parseValue(value);
	}
	
	private SyncWatchlistItem.eBayListingType _parseEbayListingType(JSONObject objJSON, String key) throws Exception 
	{
		int value = _parseInt(objJSON, key);
		return SyncWatchlistItem.eBayListingType.parseValue(value);
	}
	
	private SyncWatchlistItem.eBayMerchantBusinessType _parseEbayMerchantBusinessType(JSONObject objJSON, String key) throws Exception 
	{
		int value = _parseInt(objJSON, key);
		return SyncWatchlistItem.eBayMerchantBusinessType.parseValue(value);
	}	
	
	private SyncWatchlistItem.SyncWatchlistItemUpdateState _parseUpdateState(JSONObject objJSON, String key) throws Exception 
	{
		int value = _parseInt(objJSON, key);
		return SyncWatchlistItem.SyncWatchlistItemUpdateState.parseValue(value);
	}	
	
	private SyncWatchlistItem.SyncWatchlistItemSourceType _parseSourceType(JSONObject objJSON, String key) throws Exception 
	{
		int value = _parseInt(objJSON, key);
		return SyncWatchlistItem.SyncWatchlistItemSourceType.parseValue(value);
	}
	
	private String _parseString(JSONObject objJSON, String key) throws Exception 
	{
		String sTmp = null;
		
		// An absent key gives null; a present non-string value such as 5 is returned in its text
		// form, "5".
		if(objJSON.has(key)) sTmp = objJSON.optString(key, null);
		
		return sTmp;
	}
	
	private int _parseInt(JSONObject objJSON, String key) throws Exception 
	{
		int iTmp = 0;
		
		// optInt coerces numbers and numeric strings, truncating fractions, so 12.7 and "12" both
		// give 12; anything non-numeric gives 0, the same as an absent key.
		if(objJSON.has(key)) iTmp = objJSON.optInt(key, 0);
		    
		return iTmp;
	}
	
	private float _parseFloat(JSONObject objJSON, String key) throws Exception 
	{
		float fTmp = 0f;
		
		// optDouble reads numbers and numeric strings as double before the cast narrows them to
		// float; non-numeric values fall back to 0.
		if(objJSON.has(key)) fTmp = (float) objJSON.optDouble(key, 0f);
		    
		return fTmp;
	}
	
	private boolean _parseBool(JSONObject objJSON, String key) throws Exception
	{
		boolean bTmp = false;
		
		// Only a JSON boolean or the strings true and false, in any case, are read; other values,
		// including the number 1, give false.
		if(objJSON.has(key)) bTmp = objJSON.optBoolean(key, false);
		    
		return bTmp;
	}

}
