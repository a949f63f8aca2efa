/*
 * Builds signed Kelkoo request URLs for a keyword search and for refreshing known offers, then
 * merges the refreshed offers back into the current result list. Both URL builders append
 * parameters to a marketplace URL, including a timestamp and a per-request session hash. They end
 * with a token hashed from those same values, a private key and the length of the keyword or
 * offer-ID string. Update requests are split into chunks of at most 20 offer IDs, with one URL per
 * chunk. The constructor registers one parser class for both search and update responses, and
 * adjustSearchresultsAfterUpdate copies updated data into the existing SearchresultKelkoo objects.
 */
package com.calvetro.pricepirates.android.search.kelkoo;

import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.Search;
import com.calvetro.pricepirates.android.search.Searchresult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SearchKelkoo extends Search{

	private static final String K_D = "-";
	private static final String K_1 = "XXXX";
	private static final String K_3 = "XXXX";
	private static final String K_4 = "XXXX";
	private static final String K_5 = "XXXX";
	private static final String K_6 = "XXXX";
	private static final String K_7 = "XXXX";
	private static final String K_9 = "XXXX";
	private static final String K_10 = "XXXX";
	
	public SearchKelkoo() {
		// Parser (for parsing the results of search requests)
		setParserClass(SearchresultParserKelkoo.class);
		// Parser (for parsing the results of update requests)
		setUpdateParserClass(SearchresultParserKelkoo.class);
	}

	@Override
	public ArrayList<String> createRequestURLs() {

		// URL
		StringBuilder sb = new StringBuilder();
		// Parameters are appended to searchURL starting with '?', so the URL is only well formed
		// if searchURL carries no query of its own.
		sb.append(getMarketplace().searchURL);
		
		// Keywords
		String keywordsForToken = getKeywordsForSearch(getSearchParams());
		// Collapsing whitespace also affects the token, whose length input comes from this string:
		// "  red   shoes " becomes "red shoes" and contributes 9, not the raw length.
		keywordsForToken = keywordsForToken.trim().replaceAll("\\s+", " "); // Remove unnecessary spaces
		// Encoded Keywords
		String keywordsForURL = Utils.getUrlEncode(keywordsForToken); 
		// The URL gets the encoded keywords, while the token only uses the length of the unencoded
		// string.
		sb.append(String.format("?q=%s", keywordsForURL));
		
		// Country
		String paramCountry = "";
		// GB maps to "uk", and any code not listed leaves the parameter empty ("country="). A null
		// countryCode throws NullPointerException.
		if (getMarketplace().countryCode.equals("DE")) paramCountry = "de";
		else if (getMarketplace().countryCode.equals("US")) paramCountry = "us";
		else if (getMarketplace().countryCode.equals("GB")) paramCountry = "uk";
		else if (getMarketplace().countryCode.equals("AT")) paramCountry = "at";
		else if (getMarketplace().countryCode.equals("CH")) paramCountry = "ch";
		sb.append(String.format("&country=%s", paramCountry));
		
		// Maximum number of items to return		
		String paramCount = "100";
							
		sb.append(String.format("&count=%s", paramCount));

		// Details
		String paramDetails = "full";
		sb.append(String.format("&details=%s", paramDetails));
		
		// Sort
		String paramSort = "auto";
		sb.append(String.format("&sort=%s", paramSort)); 

		// Filter
		String paramFilter = "auto";
		sb.append(String.format("&filter=%s", paramFilter)); 

		// Cache
		String paramCache = "auto";
		sb.append(String.format("&cache=%s", paramCache));

		// Timestamp
		String paramTime = String.format(Locale.US, "%d", Utils.getTimestampNow());
		// paramTime is formatted with Locale.US so its digits stay ASCII on any device locale.
		// This one string feeds the URL, the session and the token, so all three agree.
		sb.append(String.format("&time=%s", paramTime));

		// MD5 Session
		String paramSession = Utils.md5(String.format("pp-android-kelkoo-%s-%s", paramTime, Utils.createUUID()));
		// The session is an MD5 of the timestamp and a fresh UUID, so two requests that share a
		// timestamp still get different session values.
		sb.append(String.format("&session=%s", paramSession));
		
		// Token (appended last)
		String paramToken = getTokenForKeywords(
				paramTime, 
				paramDetails, 
				paramCountry, 
				getPrivateKey(), 
				paramSession, 
				keywordsForToken.trim().length());
		// The token input uses exactly the time, details, country and session strings already
		// placed in the URL, so changing one of those parameters here without passing the same
		// value to the token breaks the match. The token is URL-encoded and appended last.
		paramToken = Utils.getUrlEncode(paramToken);
		sb.append(String.format("&token=%s", paramToken));
			
		// Only a single search URL is used 	
		ArrayList<String> lst = new ArrayList<String>();
		// Returns a one-element list, matching the list shape of the chunked update builder.
		lst.add(sb.toString());
				
		return lst;
		
	}

	@Override
	public ArrayList<String> createUpdateRequestURLs(
			ArrayList<Searchresult> lstSearchresults) {

		// URL
		StringBuilder sb = new StringBuilder();
		
		// Split the offers into several lists 
		// with a maximum of 20 articles each
		HashMap<Number, ArrayList<String>> hmSplittedIDs = new HashMap<Number, ArrayList<String>>();
		// currentIndex names the chunk being filled and moves on only once that chunk holds 20
		// IDs, so 45 results give chunks 0, 1 and 2 with 20, 20 and 5 IDs.
		int currentIndex = 0;
		for (Searchresult tmpSR : lstSearchresults) {
			// We start a new splitted list if there are already 20 articles
			if (hmSplittedIDs.get(currentIndex) != null && hmSplittedIDs.get(currentIndex).size() >= 20) { 
				// Switch to next list 
				currentIndex++; 
			}
			// Add unique id
			ArrayList<String> lstTmp = hmSplittedIDs.get(currentIndex);
			if (lstTmp == null) { 
				lstTmp = new ArrayList<String>();
			}
			lstTmp.add(tmpSR.uniqueId); 
			// Storing the list is required when a chunk is first created; for later items it
			// re-stores the same list.
			hmSplittedIDs.put(currentIndex, lstTmp);
		}

		// An empty input leaves the map empty and returns an empty URL list. HashMap key order is
		// unspecified, so the URLs are not guaranteed to follow chunk order.
		ArrayList<String> lstURLs = new ArrayList<String>();
		for (Number tmpIndex : hmSplittedIDs.keySet()) {

			// Offer IDs as used for token creation
			String offerIdsForToken = Utils.getStringFromListWithSeparator(hmSplittedIDs.get(tmpIndex), ",");
			// Encoded strings
			String offerIdsForUpdate = Utils.getUrlEncode(offerIdsForToken);

			// The builder is shared by all chunks, so it is cleared before each URL.
			sb.setLength(0);
			sb.append(getMarketplace().updateURL);
			// IDs are comma-joined unencoded for the token length and encoded for the URL.
			sb.append(String.format("?offer-ids=%s", offerIdsForUpdate));

			// Country
			String paramCountry = "";
			if (getMarketplace().countryCode.equals("DE")) paramCountry = "de";
			else if (getMarketplace().countryCode.equals("US")) paramCountry = "us";
			else if (getMarketplace().countryCode.equals("GB")) paramCountry = "uk";
			else if (getMarketplace().countryCode.equals("AT")) paramCountry = "at";
			else if (getMarketplace().countryCode.equals("CH")) paramCountry = "ch";
			sb.append(String.format("&country=%s", paramCountry));
			
			// Details
			String paramDetails = "full";
			sb.append(String.format("&details=%s", paramDetails));
			
			// Timestamp
			String paramTime = String.format(Locale.US, "%d", Utils.getTimestampNow());
			sb.append(String.format("&time=%s", paramTime));

			// MD5 Session
			String paramSession = Utils.md5(String.format("pp-android-kelkoo-%s-%s", paramTime, Utils.createUUID()));
			// Each chunk gets its own timestamp and session, so its token is computed
			// independently of the other chunks.
			sb.append(String.format("&session=%s", paramSession));
			
			// Token (appended last)
			String paramToken = getTokenForKeywords(
					paramTime, 
					paramDetails, 
					paramCountry, 
					getPrivateKey(), 
					paramSession, 
					offerIdsForToken.trim().length());
			
			paramToken = Utils.getUrlEncode(paramToken);
			sb.append(String.format("&token=%s", paramToken));

			lstURLs.add(sb.toString());
		}

		return lstURLs;		
		
	}

	/**
	 * Joins time, details, country, session, private key and length with '-' and lowercases the
	 * MD5 of the result. In the hashed string the session comes before the key, unlike in the
	 * parameter list, e.g. "<time>-full-de-<session>-<key>-9".
	 */
	private String getTokenForKeywords(String paramTime, String paramDetails,
			String paramCountry, String privateKey, String paramSession, int keywordsLength) {
		return Utils.md5(String.format(
				Locale.US, 
				"%s-%s-%s-%s-%s-%d", 
				paramTime, 
				paramDetails, 
				paramCountry,
				paramSession,
				privateKey,
				keywordsLength)
			).toLowerCase();
	}

	/**
	 * The private key only enters the token hash and is never appended to a URL.
	 */
	private String getPrivateKey() {
		// Private key for the Kelkoo API	
		return "YOUR_KELKOO_PRIVATE_KEY";
	}
	
	@Override
	public void adjustSearchresultsAfterSearch() {
		// No additional adjustments required
	}

	/**
	 * Refreshes results in place. Each existing result is first marked unavailable, then matched
	 * by uniqueId against the updated items and overwritten field by field if found. Results
	 * missing from the update stay in the list with isOfferAvailable false, which makes
	 * isProductReloadable return false. Both lists must hold only SearchresultKelkoo objects, or
	 * the casts throw ClassCastException.
	 */
	@Override
	public void adjustSearchresultsAfterUpdate(
			ArrayList<Searchresult> lstUpdatedItems) {
		// Update references and values
		ArrayList<Searchresult> lstCombined = new ArrayList<Searchresult>();
		for (int i = 0; i < getLstSearchresults().size(); i++) {
			SearchresultKelkoo tmpSROld = (SearchresultKelkoo) getLstSearchresults().get(i);
			// Determine wether this article was updated
			tmpSROld.isOfferAvailable = false;
			SearchresultKelkoo tmpSRNew = null;
			// Linear search in which the first matching uniqueId wins; the cost is results times
			// updated items.
			for (int k = 0; k < lstUpdatedItems.size(); k++) {
				SearchresultKelkoo tmpSR = (SearchresultKelkoo) lstUpdatedItems.get(k);
				if (tmpSR.uniqueId.equals(tmpSROld.uniqueId)) {
					tmpSRNew = tmpSR;
					break;
				}
			}
			// Update it if it was found
			if (tmpSRNew != null) {
				// Transfer values from updated to old object
				tmpSROld.title = tmpSRNew.title;
				tmpSROld.url = tmpSRNew.url;
				tmpSROld.imageURL = tmpSRNew.imageURL;
				tmpSROld.ean = tmpSRNew.ean;
				tmpSROld.mpn = tmpSRNew.mpn;
				tmpSROld.sku = tmpSRNew.sku;
				// uniqueId itself is not copied because it already matches; kelkooOfferId is
				// carried over separately.
				tmpSROld.kelkooOfferId = tmpSRNew.kelkooOfferId;
				tmpSROld.productDescription = tmpSRNew.productDescription;
				tmpSROld.brand = tmpSRNew.brand;
				tmpSROld.category = tmpSRNew.category;
				tmpSROld.urlImageLarge = tmpSRNew.urlImageLarge;
				tmpSROld.energyEfficiencyScale = tmpSRNew.energyEfficiencyScale;
				tmpSROld.energyEfficiencyClass = tmpSRNew.energyEfficiencyClass;
				tmpSROld.hasPrice = tmpSRNew.hasPrice;
				tmpSROld.price = tmpSRNew.price;
				tmpSROld.priceCurrency = tmpSRNew.priceCurrency;
				tmpSROld.hasShipping = tmpSRNew.hasShipping;
				tmpSROld.shipping = tmpSRNew.shipping;
				tmpSROld.shippingCurrency = tmpSRNew.shippingCurrency;
				tmpSROld.merchant = tmpSRNew.merchant;
				tmpSROld.merchantCountry = tmpSRNew.merchantCountry;
				tmpSROld.merchantDomain = tmpSRNew.merchantDomain;
				tmpSROld.availability = tmpSRNew.availability;
				tmpSROld.pricePerUnitRaw = tmpSRNew.pricePerUnitRaw;
				tmpSROld.isOfferAvailable = true;
				// Records when this offer was refreshed, while unmatched results keep their
				// previous timestamp.
				tmpSROld.timestampLastUpdate = Utils.getTimestampNow();
			}
			lstCombined.add(tmpSROld);
		}
		// The combined list holds the same objects in the original order, so object identity is
		// kept while the list contents are replaced.
		getLstSearchresults().clear();
		getLstSearchresults().addAll(lstCombined);
	}


	
	
}
