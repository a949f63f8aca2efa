/*
 * Builds the signed request URLs for a keyword search and for price updates against the current
 * marketplace's endpoints, and merges update results back into the held result list. A search
 * makes exactly one URL: the keywords are normalized, the marketplace country code is mapped to a
 * lowercase country value, and the fixed parameters are hashed together with the private key by
 * getToken; the plain values and the token are then appended as query parameters. An update splits
 * the result IDs into groups of at most two and makes one separately signed URL per group. Both
 * kinds of response go to the parser class registered in the constructor.
 */
package com.calvetro.pricepirates.android.search.amazon;

import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.Search;
import com.calvetro.pricepirates.android.search.Searchresult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SearchAmazon extends Search {

	private static final String K_1 = "KEY_PART_1";
	private static final String K_2 = "KEY_PART_2";
	private static final String K_3 = "KEY_PART_3";
	private static final String K_4 = "KEY_PART_4";
	private static final String K_5 = "KEY_PART_5";
	private static final String K_6 = "KEY_PART_6";
	private static final String K_7 = "KEY_PART_7";
	private static final String K_8 = "KEY_PART_8";
	private static final String K_D = "-";
	
	
	public SearchAmazon() {
		super();
		// The same parser class handles both the initial search response and the update responses.
		setParserClass(SearchresultParserAmazon.class);
		setUpdateParserClass(SearchresultParserAmazon.class);
	}
	
	
	@Override
	public ArrayList<String> createRequestURLs() {

		String paramSearch = getKeywordsForSearch(getSearchParams());

		paramSearch = paramSearch.trim();
		// After trimming, runs of whitespace collapse to one space, so "  red \t shoes " becomes
		// "red shoes". The token is hashed over this unencoded text, not over the URL-encoded
		// form.
		paramSearch = paramSearch.replaceAll("\\s+", " ");

		String paramSearchEncoded = Utils.getUrlEncode(paramSearch);

		String paramSort = "auto";
		String paramCategory = "";
		String paramCache = "auto";
		String paramCount = "100";
		String paramSession = "";

		String paramTimestamp = String.format(Locale.US, "%d", Utils.getTimestampNow());

		// Only DE, US and GB are mapped, and GB becomes "uk". Any other code leaves country empty,
		// and that empty value is still hashed and sent.
		String paramCountry = "";
		if (getMarketplace().countryCode.equals("DE")) {
			paramCountry = "de";
		} else if (getMarketplace().countryCode.equals("US")) {
			paramCountry = "us";
		} else if (getMarketplace().countryCode.equals("GB")) {
			paramCountry = "uk";
		}

		String paramFilter = "auto";

		// The argument order must match getToken's parameters, which is not the order the values
		// appear in the URL. Any value changed here must be changed identically in the appended
		// query.
		String token = getToken(getPrivateKey(), paramSearch, paramSort,
				paramTimestamp, paramCountry, paramCache, paramCount,
				paramSession, paramCategory, paramFilter);
		
		StringBuilder url = new StringBuilder();

		url.append(getMarketplace().searchURL);
		
		url.append(String.format("?q=%s", paramSearchEncoded));

		url.append(String.format("&country=%s", paramCountry));

		url.append(String.format("&sort=%s", paramSort));

		url.append(String.format("&filter=%s", paramFilter));

		url.append(String.format("&category=%s", paramCategory));
		
		url.append(String.format("&cache=%s", paramCache));

		url.append(String.format("&count=%s", paramCount));

		url.append(String.format("&session=%s", paramSession));

		url.append(String.format("&time=%s", paramTimestamp));
		
		url.append(String.format("&token=%s", Utils.getUrlEncode(token)));
		
		// A search always yields a single URL.
		ArrayList<String> lst = new ArrayList<String>();
		lst.add(url.toString());
		
		return lst;
	}
	
	@Override
	public ArrayList<String> createUpdateRequestURLs(ArrayList<Searchresult> lstSearchresults) {

		/*
		 * Each update request covers at most two offers, so the IDs are split into groups
		 */

		HashMap<Number, ArrayList<String>> hmSplittedIDs = new HashMap<Number, ArrayList<String>>();
		
		// Groups are filled in input order. For IDs a, b, c: a and b go to group 0, and c finds
		// group 0 full and opens group 1, giving {0:[a,b], 1:[c]}. An empty input yields no groups
		// and an empty URL list.
		int currentIndex = 0;
		
		for (Searchresult tmpSR : lstSearchresults) {

			if (hmSplittedIDs.get(currentIndex) != null) {
				if (hmSplittedIDs.get(currentIndex).size() >= 2) {
					currentIndex = currentIndex + 1;
				}
			}
			
			ArrayList<String> lstTmp = hmSplittedIDs.get(currentIndex);
			
			if (lstTmp == null) {
				lstTmp = new ArrayList<String>();
			}
			
			lstTmp.add(tmpSR.uniqueId);
			
			hmSplittedIDs.put(currentIndex, lstTmp);
			
		}

		StringBuilder sb = new StringBuilder();

		String paramEmpty = "";
		String paramCount = "0";

		
		ArrayList<String> lstURLs = new ArrayList<String>();

		
		// HashMap key order is unspecified, so the URLs can come out in any order relative to the
		// groups.
		for (Number tmpIndex : hmSplittedIDs.keySet()) {

			// The builder is shared across iterations and must be reset before each URL is built.
			sb.setLength(0);

			sb.append(getMarketplace().updateURL);

			String paramOfferIdsForToken = Utils.getStringFromListWithSeparator(hmSplittedIDs.get(tmpIndex), ",");
			String paramOfferIdsForURL = Utils.getUrlEncode(paramOfferIdsForToken);
	
			sb.append(String.format("?asin=%s", paramOfferIdsForURL));


			String paramCountry = "";
			if (getMarketplace().countryCode.equals("DE")) {
				paramCountry = "de";
			} else if (getMarketplace().countryCode.equals("US")) {
				paramCountry = "us";
			} else if (getMarketplace().countryCode.equals("GB")) {
				paramCountry = "uk";
			}
	
			sb.append(String.format("&country=%s", paramCountry));
			
			
			// Each URL takes its own timestamp at build time, and that same value is hashed into
			// its token.
			String paramTimestamp = String.format(Locale.US, "%d", Utils.getTimestampNow());
			sb.append(String.format("&time=%s", paramTimestamp));
			
			// For updates, the joined IDs take the place of the search term, count is "0", and the
			// other fields are empty.
			String paramToken = getToken(getPrivateKey(), paramOfferIdsForToken, paramEmpty, paramTimestamp, paramCountry, paramEmpty, paramCount, paramEmpty, paramEmpty, paramEmpty);
			sb.append(String.format("&token=%s", Utils.getUrlEncode(paramToken)));
			
			lstURLs.add(sb.toString());

		}
	
		return lstURLs;
	}

	@Override
	public void adjustSearchresultsAfterSearch() {
	}

	@Override
	public void adjustSearchresultsAfterUpdate(ArrayList<Searchresult> lstUpdatedItems) {
		
		// For each current result, the first updated item with the same uniqueId is searched for
		// linearly. On a match its fields overwrite the old object. Results without a match keep
		// their old values and timestamp, and updated items with no current counterpart are
		// dropped. Every element in both lists must be a SearchresultAmazon, or the casts throw.
		ArrayList<Searchresult> lstCombined = new ArrayList<Searchresult>();
		
		for (int i = 0; i < getLstSearchresults().size(); i++) {
			
			SearchresultAmazon tmpSROld = (SearchresultAmazon) getLstSearchresults().get(i);
			SearchresultAmazon tmpSRNew = null;
			
			
			// find matching updated item
			for (int k = 0; k < lstUpdatedItems.size(); k++) {

				SearchresultAmazon tmpSR = (SearchresultAmazon) lstUpdatedItems.get(k);
				
				if (tmpSR.uniqueId.equals(tmpSROld.uniqueId)) {
					tmpSRNew = tmpSR;
					break;
				}

			}
			
			if (tmpSRNew != null) {

				tmpSROld.title = tmpSRNew.title;
				tmpSROld.url = tmpSRNew.url;
				tmpSROld.imageURL = tmpSRNew.imageURL;
				tmpSROld.asin = tmpSRNew.asin;
				tmpSROld.ean = tmpSRNew.ean;
				tmpSROld.upc = tmpSRNew.upc;
				tmpSROld.gtin = tmpSRNew.gtin;
				tmpSROld.isbn = tmpSRNew.isbn;
				tmpSROld.eisbn = tmpSRNew.eisbn;
				tmpSROld.productDescription = tmpSRNew.productDescription;
				tmpSROld.brand = tmpSRNew.brand;
				tmpSROld.urlImageLarge = tmpSRNew.urlImageLarge;
				tmpSROld.merchant = tmpSRNew.merchant;
				
				tmpSROld.priceAmazon = tmpSRNew.priceAmazon;
				tmpSROld.priceAmazonIsEligibleForSuperSaverShipping = tmpSRNew.priceAmazonIsEligibleForSuperSaverShipping;
				tmpSROld.priceAmazonIsEligibleForPrime = tmpSRNew.priceAmazonIsEligibleForPrime;
				
				tmpSROld.priceMarketplace = tmpSRNew.priceMarketplace;
				tmpSROld.priceMarketplaceIsEligibleForSuperSaverShipping = tmpSRNew.priceMarketplaceIsEligibleForSuperSaverShipping;
				tmpSROld.priceMarketplaceIsEligibleForPrime = tmpSRNew.priceMarketplaceIsEligibleForPrime;
				
				tmpSROld.priceList = tmpSRNew.priceList;
				
				tmpSROld.priceLowestNew = tmpSRNew.priceLowestNew;
				tmpSROld.priceLowestUsed = tmpSRNew.priceLowestUsed;

				tmpSROld.shippingAmazonAvailable = tmpSRNew.shippingAmazonAvailable;
				tmpSROld.shippingAmazon = tmpSRNew.shippingAmazon;
				tmpSROld.shippingMarketplaceAvailable = tmpSRNew.shippingMarketplaceAvailable;
				tmpSROld.shippingMarketplace = tmpSRNew.shippingMarketplace;
				tmpSROld.shippingLowestNewAvailable = tmpSRNew.shippingLowestNewAvailable;
				tmpSROld.shippingLowestNew = tmpSRNew.shippingLowestNew;
				
				// The update time is set only on results that received new data.
				tmpSROld.timestampLastUpdate = Utils.getTimestampNow();
	
			}
			
			lstCombined.add(tmpSROld);
			
		}
		
		// The list object stays the same and keeps its original order. It is refilled with the
		// same, now updated, instances.
		getLstSearchresults().clear();
		getLstSearchresults().addAll(lstCombined);


	}

	
	
	
	/**
	 * Supplies the key that is mixed into every token hash. The key itself is never appended to a
	 * URL.
	 */
	private String getPrivateKey() {
		return "PRIVATE_KEY_PLACEHOLDER";
	}


	/**
	 * The fields are joined in the order sort, session, category, search, key, cache, time,
	 * country, filter, count. Empty fields leave adjacent dashes, so a search input begins
	 * "auto---red shoes-".
	 */
	private String getToken(String privateKey, String search, String sort, String time, String country, String cache, String count, String session, String category, String filter) {
		
		// The token is the md5 of all parameters joined with "-"
		String input = String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s", sort, K_D, session, K_D, category, K_D, search, K_D, privateKey, K_D, cache, K_D, time, K_D, country, K_D, filter, K_D, count);
		
		String token_md5 = Utils.md5(input);
	
		return token_md5;
	}

	
}
