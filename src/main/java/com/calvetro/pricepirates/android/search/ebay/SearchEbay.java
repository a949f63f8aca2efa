/*
 * Builds request URLs for a listing search and for refreshing listings already found, then merges
 * refreshed data back into the stored results. A search yields one URL, built from either the
 * typed keywords or a scanned code. An update splits the stored ids into batches of twenty and
 * yields one URL per batch. Each URL carries a timestamp, a session digest and a token hashed by
 * getToken from the same values, so all three must be computed in one call. After an update,
 * adjustSearchresultsAfterUpdate replaces the shared result list with only the listings that came
 * back.
 */
package com.calvetro.pricepirates.android.search.ebay;

import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.Search;
import com.calvetro.pricepirates.android.search.SearchParams;
import com.calvetro.pricepirates.android.search.Searchresult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SearchEbay extends Search {

	/**
	 * Separator placed between the fields of the string that getToken hashes.
	 */
	private static final String K_D = "-";
	private static final String K_1 = "<KEY_PART_1>";
	private static final String K_2 = "<KEY_PART_2>";
	private static final String K_3 = "<KEY_PART_3>";
	private static final String K_4 = "<KEY_PART_4>";
	private static final String K_5 = "<KEY_PART_5>";
	private static final String K_6 = "<KEY_PART_6>";
	private static final String K_7 = "<KEY_PART_7>";
	private static final String K_8 = "<KEY_PART_8>";

	/**
	 * Search and update responses both go to SearchresultParserEbay;
	 * adjustSearchresultsAfterUpdate casts both result lists to SearchresultEbay, so the parser
	 * must produce that type.
	 */
	public SearchEbay() {
		setParserClass(SearchresultParserEbay.class);
		setUpdateParserClass(SearchresultParserEbay.class);
	}

	/**
	 * Keyword searches use the typed text and every other search type uses the scanned code;
	 * either way a single request covers the search.
	 */
	@Override
	public ArrayList<String> createRequestURLs() {
		String res = "";
		if(getSearchParams().searchType == SearchParams.SearchType.SearchTypeKeywords){
			res = getRequestURLForKeyword(getSearchParams().keywords,getSearchParams());
		} else {
			res = getRequestURLForKeyword(getSearchParams().scannedCode,getSearchParams());
		}

		// Build result
		ArrayList<String> lst = new ArrayList<>();
		lst.add(res);

		// Return result
		return lst;
	}

	private String getRequestURLForKeyword(String keywords, SearchParams searchParams){

		// Collapses whitespace runs, turns the characters , | - ( ) * @ into spaces, then trims
		// and collapses again, so "  Lego (Star-Wars) " becomes "Lego Star Wars".
		String keywordsForSearch = keywords.trim();
		keywordsForSearch = keywordsForSearch.trim().replaceAll("\\s+", " ").trim();
		keywordsForSearch = keywordsForSearch.trim().replaceAll("[,|\\-|\\(|\\)|\\*|\\@]", " ").trim().replaceAll("\\s+"," ");

		// The URL gets the encoded copy while getToken gets this raw one, of which only the
		// trimmed length counts: 14 for "Lego Star Wars".
		String keywordsForToken = keywordsForSearch;
		keywordsForSearch = Utils.getUrlEncode(keywordsForSearch);

		StringBuilder sb = new StringBuilder();
		sb.append(getMarketplace().searchURL);
		sb.append(String.format("?q=%s",keywordsForSearch));
		// GB maps to "uk" and the other four to their lowercase code; any other country leaves the
		// parameter empty, both in the URL and in the token string.
		String paramCountry = "";
		if(getMarketplace().countryCode.equals("DE")){
			paramCountry = "de";
		} else if(getMarketplace().countryCode.equals("US")){
			paramCountry = "us";
		} else if(getMarketplace().countryCode.equals("GB")){
			paramCountry = "uk";
		} else if(getMarketplace().countryCode.equals("AT")){
			paramCountry = "at";
		} else if(getMarketplace().countryCode.equals("CH")){
			paramCountry = "ch";
		}
		sb.append(String.format("&country=%s",paramCountry));
		String paramCount = "100";
		sb.append(String.format("&count=%s",paramCount));
		String paramDetails = "full";
		sb.append(String.format("&details=%s",paramDetails));
		String paramSort = "auto";
		sb.append(String.format("&sort=%s",paramSort));
		// Price bounds are sent empty, giving "&price-min=&price-max=" and empty fields in the
		// token string.
		String paramPriceMin = "";
		sb.append(String.format("&price-min=%s",paramPriceMin));
		String paramPriceMax = "";
		sb.append(String.format("&price-max=%s",paramPriceMax));
		String paramFilter = "auto";
		sb.append(String.format("&filter=%s",paramFilter));
		String paramConditions = "all";
		sb.append(String.format("&conditions=%s",paramConditions));
		String paramSellerBusinessType = "both";
		sb.append(String.format("&seller-business-type=%s",paramSellerBusinessType));
		String paramSellerIsTopRated = "irrelevant";
		sb.append(String.format("&seller-is-top-rated=%s",paramSellerIsTopRated));
		String paramListingTypes = "auto";
		sb.append(String.format("&listing-types=%s",paramListingTypes));
		// Cache is appended only after the local-search block, because that block can switch it
		// from "auto" to "skip".
		String paramCache = "auto";

		// Local search adds the encoded postal code, a fixed 30 distance and pickup-only, and
		// skips the cache; none of the postcode fields enter the token.
		if(searchParams.ebayUseLocalSearch){
			String paramPostcode = searchParams.ebayPostalCode;
			sb.append(String.format("&postcode=%s",Utils.getUrlEncode(paramPostcode)));
			String paramPostcodeDistance = "30";
			sb.append(String.format("&postcode-distance=%s",paramPostcodeDistance));
			String paramPickupAvailableOnly = "true";
			sb.append(String.format("&pickup-available-only=%s",paramPickupAvailableOnly));
			paramCache = "skip";
		}

		sb.append(String.format("&cache=%s",paramCache));
		// Locale.US keeps the digits ASCII whatever the device locale; the same string goes into
		// the URL and into the token.
		String paramTime = String.format(Locale.US,"%d",Utils.getTimestampNow());
		sb.append(String.format("&time=%s",paramTime));
		// Mixing in a fresh UUID gives each request a different session, even two built within the
		// same timestamp.
		String paramSession = Utils.md5(String.format("pp-android-ebay-%s-%s",paramTime,Utils.createUUID()));
		sb.append(String.format("&session=%s",paramSession));
		String token = getToken(getPrivateKey(),keywordsForToken,paramSort,paramFilter,paramTime,paramCountry,paramCache,paramCount,paramDetails
				,paramSession,paramConditions,paramSellerBusinessType,paramSellerIsTopRated,paramPriceMin,paramPriceMax,paramListingTypes);
		token = Utils.getUrlEncode(token);
		sb.append(String.format("&token=%s",token));

		return sb.toString();

	}



	/**
	 * A new batch key starts only when the current batch already holds 20 ids, so 45 results give
	 * batches of 20, 20 and 5 and three URLs; an empty input gives none. URLs come out in the
	 * HashMap's key iteration order.
	 */
	@Override
	public ArrayList<String> createUpdateRequestURLs(ArrayList<Searchresult> lstSearchresults) {

		HashMap<Number, ArrayList<String>> hmSplittedIDs = new HashMap<>();
		int currentIndex = 0;
		for (Searchresult tmpSR : lstSearchresults) {
			if(hmSplittedIDs.get(Integer.valueOf(currentIndex)) != null && hmSplittedIDs.get(Integer.valueOf(currentIndex)).size() >= 20){
				currentIndex ++;
			}
			ArrayList<String> lstTmp = hmSplittedIDs.get(Integer.valueOf(currentIndex));
			if(lstTmp == null){
				lstTmp = new ArrayList<>();
			}
			lstTmp.add(tmpSR.uniqueId);
			hmSplittedIDs.put(Integer.valueOf(currentIndex),lstTmp);
		}

		StringBuilder sb = new StringBuilder();
		ArrayList<String> lstURLs = new ArrayList<>();
		for (Number tmpIndex : hmSplittedIDs.keySet()) {

			List<String> lstOfferIds = hmSplittedIDs.get(tmpIndex);
			// Each offer id is paired with a product id of "0", so ids "a,b,c" are sent with
			// "0,0,0".
			List<String> lstProductIds = new ArrayList<>();

			for (String s : lstOfferIds) {
				lstProductIds.add("0");
			}

			String offerIdsForToken = Utils.getStringFromListWithSeparator(lstOfferIds,",");
			String productIdsForToken = Utils.getStringFromListWithSeparator(lstProductIds,",");

			String offerIdsForUpdate = Utils.getUrlEncode(offerIdsForToken);
			String productIdsForUpdate = Utils.getUrlEncode(productIdsForToken);

			// The builder is reused across batches, so it is reset before each URL.
			sb.setLength(0);
			sb.append(getMarketplace().updateURL);
			sb.append(String.format("?offer-ids=%s",offerIdsForUpdate));
			sb.append(String.format("&product-ids=%s",productIdsForUpdate));
			String paramCountry = "";
			if(getMarketplace().countryCode.equals("DE")){
				paramCountry = "de";
			} else if(getMarketplace().countryCode.equals("US")){
				paramCountry = "us";
			} else if(getMarketplace().countryCode.equals("GB")){
				paramCountry = "uk";
			} else if(getMarketplace().countryCode.equals("AT")){
				paramCountry = "at";
			} else if(getMarketplace().countryCode.equals("CH")){
				paramCountry = "ch";
			}
			sb.append(String.format("&country=%s",paramCountry));
			String paramDetails = "full";
			sb.append(String.format("&details=%s",paramDetails));
			String paramTime = String.format(Locale.US,"%d",Utils.getTimestampNow());
			sb.append(String.format("&time=%s",paramTime));
			String paramSession = Utils.md5(String.format("pp-android-ebay-%s-%s",paramTime,Utils.createUUID()));
			sb.append(String.format("&session=%s",paramSession));
			// Same field layout as the search token, with empty strings for options this request
			// does not send; the raw comma-joined id list takes the query slot, so only its
			// trimmed length counts.
			String token = getToken(getPrivateKey(),offerIdsForToken,"","",paramTime,paramCountry,"","",paramDetails,paramSession,"","","","","","");
			token = Utils.getUrlEncode(token);
			sb.append(String.format("&token=%s",token));
			lstURLs.add(sb.toString());

		}

		return lstURLs;
	}

	@Override
	public void adjustSearchresultsAfterSearch() {
		// Nothing
	}

	/**
	 * Each update is matched to the first stored result with the same uniqueId by a linear scan,
	 * and that stored object takes the refreshed fields. Stored results missing from the update,
	 * and updates with no stored match, are dropped, and the list ends in update order. A null or
	 * empty update clears every result.
	 */
	@Override
	public void adjustSearchresultsAfterUpdate(ArrayList<Searchresult> lstUpdatedItems) {
		if(lstUpdatedItems != null && lstUpdatedItems.size() != 0){

			// Matched objects are collected first so they outlive the clear below.
			ArrayList<Searchresult> lstCombined = new ArrayList<>();

			for (int i = 0; i < lstUpdatedItems.size(); i++) {
				// Both casts throw ClassCastException unless the lists hold SearchresultEbay
				// objects.
				SearchresultEbay tmpSRUpdate = (SearchresultEbay)lstUpdatedItems.get(i);
				SearchresultEbay tmpSRFull = null;
				for (int k = 0; k < getLstSearchresults().size(); k++) {
					SearchresultEbay tmpSR = (SearchresultEbay)getLstSearchresults().get(k);
					if(tmpSR.uniqueId.equals(tmpSRUpdate.uniqueId)){
						tmpSRFull = tmpSR;
						break;
					}
				}
				if(tmpSRFull != null){

					// Do necessary updates

					tmpSRFull.listingType = tmpSRUpdate.listingType;
					tmpSRFull.listingStatus = tmpSRUpdate.listingStatus;

					tmpSRFull.price = tmpSRUpdate.price;
					tmpSRFull.currencyPrice = tmpSRUpdate.currencyPrice;

					tmpSRFull.hasBuyItNow = tmpSRUpdate.hasBuyItNow;
					tmpSRFull.priceBuyItNow = tmpSRUpdate.priceBuyItNow;
					tmpSRFull.currencyBuyItNow = tmpSRUpdate.currencyBuyItNow;

					tmpSRFull.isBestOfferEnabled = tmpSRUpdate.isBestOfferEnabled;

					tmpSRFull.countBids = tmpSRUpdate.countBids;

					tmpSRFull.quantity = tmpSRUpdate.quantity;
					tmpSRFull.quantitySold = tmpSRUpdate.quantitySold;

					tmpSRFull.countRatings = tmpSRUpdate.countRatings;
					tmpSRFull.percentPositiveRatings = tmpSRUpdate.percentPositiveRatings;

					tmpSRFull.isReturnAccepted = tmpSRUpdate.isReturnAccepted;
					tmpSRFull.isEbayPlusAvailable = tmpSRUpdate.isEbayPlusAvailable;

					tmpSRFull.subTitle = tmpSRUpdate.subTitle;
					tmpSRFull.merchantBusinessType = tmpSRUpdate.merchantBusinessType;
					tmpSRFull.isCollectionFromStoreAvailable = tmpSRUpdate.isCollectionFromStoreAvailable;

					tmpSRFull.ean = tmpSRUpdate.ean;
					tmpSRFull.gtin = tmpSRUpdate.gtin;
					tmpSRFull.upc = tmpSRUpdate.upc;
					tmpSRFull.isbn = tmpSRUpdate.isbn;

					tmpSRFull.timestampLastUpdate = Utils.getTimestampNow();

					// Location could have changed
					tmpSRFull.cityName = tmpSRUpdate.cityName;
					// An empty city leaves location as it was; otherwise city "Berlin" with
					// location "Germany" gives "Berlin, Germany", an existing "Berlin, Germany"
					// stays, and an empty location becomes "Berlin".
					if(tmpSRFull.cityName != null && !tmpSRFull.cityName.isEmpty()){
						if(tmpSRFull.location == null || tmpSRFull.location.isEmpty()){
							tmpSRFull.location = tmpSRFull.cityName;
						} else if(!tmpSRFull.location.contains(tmpSRFull.cityName)){
							tmpSRFull.location = String.format("%s, %s",tmpSRFull.cityName,tmpSRFull.location);
						}
					}

					lstCombined.add(tmpSRFull);

				}
			}

			// Replace list with combined list
			getLstSearchresults().clear();
			getLstSearchresults().addAll(lstCombined);

		} else {
			getLstSearchresults().clear();
		}
	}

	/**
	 * Value that getToken puts between priceMax and conditions in every hashed string.
	 */
	private String getPrivateKey() {
		return "YOUR_PRIVATE_KEY";
	}

	/**
	 * Joins priceMin, time, details, country, sellerIsTopRated, sellerBusinessType, session,
	 * listingTypes, priceMax, privateKey and conditions with "-", then adds "-" and the trimmed
	 * query length, and returns Utils.md5 of that. For a search for "Lego Star Wars" the string
	 * ends "-all-14". sort, filter, cache and count leave the digest unchanged.
	 */
	private String getToken(String privateKey, String query, String sort, String filter, String time, String country,
							String cache, String count, String details, String session, String conditions,
							String sellerBusinessType, String sellerIsTopRated, String priceMin, String priceMax,
							String listingTypes) {
		String str = String.format(Locale.US,"%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%d"
				,priceMin,K_D,time,K_D,details,K_D,country,K_D,sellerIsTopRated,K_D,sellerBusinessType,K_D,session,K_D
				,listingTypes,K_D,priceMax,K_D,privateKey,K_D,conditions,K_D,query.trim().length());
		return Utils.md5(str);
	}

}
