/*
 * Builds the signed request URLs for a Shopping24 keyword search and for refreshing known offers,
 * then merges refreshed offers back into the current results. Both URL builders append fixed query
 * parameters and a timestamp. They then append an MD5 token that getTokenForKeywords computes over
 * those same values plus the key assembled by getPrivateKey, so each value sent must equal the
 * value hashed. SearchresultParserShopping24 reads both kinds of response.
 * adjustSearchresultsAfterUpdate then copies the parsed offers onto the existing list, matched by
 * uniqueId.
 */
package com.calvetro.pricepirates.android.search.shopping24;

import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.Search;
import com.calvetro.pricepirates.android.search.Searchresult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SearchShopping24 extends Search {
	private static final String PRIVATE_KEY_SEGMENT_1 = "KEY_PART_1";
	private static final String PRIVATE_KEY_SEGMENT_2 = "KEY_PART_2";
	private static final String PRIVATE_KEY_SEGMENT_3 = "KEY_PART_3";
	private static final String PRIVATE_KEY_SEGMENT_4 = "KEY_PART_4";
	private static final String PRIVATE_KEY_SEGMENT_5 = "KEY_PART_5";
	private static final String PRIVATE_KEY_SEGMENT_6 = "KEY_PART_6";
	private static final String PRIVATE_KEY_SEGMENT_7 = "KEY_PART_7";
	private static final String PRIVATE_KEY_SEGMENT_8 = "KEY_PART_8";
	private static final String PRIVATE_KEY_SEPARATOR = "-";

	public SearchShopping24() {
		// Search responses and update responses are parsed by the same class.
		setParserClass(SearchresultParserShopping24.class);
		setUpdateParserClass(SearchresultParserShopping24.class);
	}

	/* (non-Javadoc)
	 * @see com.calvetro.pricepirates.android.search.Search#createRequestURLs()
	 */
	@Override
	public ArrayList<String> createRequestURLs() {
		StringBuilder sb = new StringBuilder();
		sb.append(getMarketplace().searchURL);

		// query
		String keywordsForSearch = getKeywordsForSearch(getSearchParams());
		// Collapses runs of whitespace, so "  tv   stand " becomes "tv stand". This unencoded form
		// is what the token hashes, while the URL carries the encoded one.
		keywordsForSearch = keywordsForSearch.trim().replaceAll("\\s+", " "); // collapse multiple whitespace
		String keywordsForToken = keywordsForSearch;
		keywordsForSearch = Utils.getUrlEncode(keywordsForSearch);
		sb.append(String.format("?q=%s", keywordsForSearch));

		// country (only set for Germany, empty otherwise)
		String paramCountry = "";
		// A marketplace other than DE still sends the parameter with an empty value, and that same
		// empty value goes into the token.
		if (getMarketplace().countryCode.equals("DE")) paramCountry = "de";
		sb.append(String.format("&country=%s", paramCountry));
		
		// count
		int paramCount = 100;
		// Locale.US keeps the digits plain ASCII whatever the device locale is.
		sb.append(String.format(Locale.US, "&count=%d", paramCount));
		
		// details
		String paramDetails = "full";
		sb.append(String.format("&details=%s", paramDetails));
		
		// sort
		String paramSort = "auto";
		sb.append(String.format("&sort=%s", paramSort));

		// filter
		String paramFilter = "auto";
		sb.append(String.format("&filter=%s", paramFilter));

		// cache
		String paramCache = "auto";
		sb.append(String.format("&cache=%s", paramCache));
		
		// time
		String paramTime = String.format(Locale.US, "%d", Utils.getTimestampNow());
		// The one time string is used in the URL, in the session seed and in the token, so all
		// three agree.
		sb.append(String.format("&time=%s", paramTime));

		// session
		String paramSession = Utils.md5(String.format("pp-android-shopping24-%s-%s", paramTime, Utils.createUUID()));
		// A fresh random UUID makes the session differ between requests that share a time value.
		// The session, time, sort, country, details, cache and count sent here are hashed with the
		// unencoded keywords into the token appended next.
		sb.append(String.format("&session=%s", paramSession));

		// token
		sb.append(String.format("&token=%s", Utils.getUrlEncode(getTokenForKeywords(paramTime, paramSort, paramCountry, getPrivateKey(), paramDetails, paramCache, keywordsForToken, paramSession, paramCount))));

		// combine results
		ArrayList<String> lst = new ArrayList<String>();
		lst.add(sb.toString());
		return lst;
	}

	/* (non-Javadoc)
	 * @see com.calvetro.pricepirates.android.search.Search#createUpdateRequestURLs(java.util.ArrayList)
	 */
	@Override
	public ArrayList<String> createUpdateRequestURLs(
			ArrayList<Searchresult> lstSearchresults) {
		
		// split in blocks of 100 products
		HashMap<Number, ArrayList<String>> hmSplittedIDs = new HashMap<Number, ArrayList<String>>();
		// Groups offer ids into blocks of at most 100, one URL per block: 250 results give blocks
		// of 100, 100 and 50, so three URLs, and an empty list gives none.
		int currentIndex = 0;
		for (Searchresult tmpSR : lstSearchresults) {
			// A block is closed only once it already holds 100 ids, so the 101st id starts block
			// 1.
			if (hmSplittedIDs.get(currentIndex) != null && hmSplittedIDs.get(currentIndex).size() >= 100) {
				// next block id
				currentIndex++;
			}
			ArrayList<String> lstTmp = hmSplittedIDs.get(currentIndex);
			if (lstTmp == null) lstTmp = new ArrayList<String>();
			lstTmp.add(tmpSR.uniqueId);
			hmSplittedIDs.put(currentIndex, lstTmp);
		}
		
		// generate request URLs
		StringBuilder sb = new StringBuilder();
		String paramEmpty = "";
		// Update requests send no session, sort, country or cache and use a count of 0; these
		// values fill the matching token slots so the hashed layout is the same as for a search.
		int paramCount = 0;
		ArrayList<String> lstURLs = new ArrayList<String>();
		// URLs come out in the HashMap's key iteration order, which HashMap does not tie to block
		// index.
		for (Number tmpIndex : hmSplittedIDs.keySet()) {
			sb.setLength(0);

			// base URL
			sb.append(getMarketplace().updateURL);
			
			// offer-ids (comma separated)
			String paramOfferIdsForToken = Utils.getStringFromListWithSeparator(hmSplittedIDs.get(tmpIndex), ",");
			// The comma-joined ids are hashed unencoded in the token and sent URL-encoded.
			String paramOfferIdsForURL = Utils.getUrlEncode(paramOfferIdsForToken);
			sb.append(String.format("?offer-ids=%s", paramOfferIdsForURL));

			// details
			String paramDetails = "full";
			sb.append(String.format("&details=%s", paramDetails));
			
			// time
			String paramTime = String.format(Locale.US, "%d", Utils.getTimestampNow());
			sb.append(String.format("&time=%s", paramTime));

			// token
			sb.append(String.format("&token=%s", Utils.getUrlEncode(getTokenForKeywords(paramTime, paramEmpty, paramEmpty, getPrivateKey(), paramDetails, paramEmpty, paramOfferIdsForToken, paramEmpty, paramCount))));
			
			// combine URLs
			lstURLs.add(sb.toString());
		}

		// combine request URLs
		return lstURLs;
	}

	/* (non-Javadoc)
	 * @see com.calvetro.pricepirates.android.search.Search#adjustSearchresultsAfterSearch()
	 */
	@Override
	public void adjustSearchresultsAfterSearch() {
		// nothing to adjust for shopping24
	}

	/* (non-Javadoc)
	 * @see com.calvetro.pricepirates.android.search.Search#adjustSearchresultsAfterUpdate(java.util.ArrayList)
	 */
	@Override
	public void adjustSearchresultsAfterUpdate(ArrayList<Searchresult> lstUpdatedItems) {
		
		ArrayList<Searchresult> lstCombined = new ArrayList<Searchresult>();
		// Walks the existing results in order, so the merged list keeps their order and size;
		// updated offers with no existing counterpart are dropped.
		for (int i = 0; i < getLstSearchresults().size(); i++) {

			// get current item
			SearchresultShopping24 tmpSROld = (SearchresultShopping24) getLstSearchresults().get(i);

			// check if related item has available data
			tmpSROld.isOfferAvailable = false;
			// isOfferAvailable has just been reset, so an offer with no match below stays marked
			// unavailable and keeps its old data.
			SearchresultShopping24 tmpSRNew = null;
			for (int k = 0; k < lstUpdatedItems.size(); k++) {
				// Entries of both lists are cast to SearchresultShopping24, so both must hold only
				// Shopping24 results.
				SearchresultShopping24 tmpSR = (SearchresultShopping24) lstUpdatedItems.get(k);
				// A linear scan where the first equal uniqueId wins; equals is called on the
				// updated item's uniqueId, so that id must be non-null.
				if (tmpSR.uniqueId.equals(tmpSROld.uniqueId)) {
					tmpSRNew = tmpSR;
					break;
				}
			}

			// merge available data
			if (tmpSRNew != null) {
				tmpSROld.title = tmpSRNew.title;
				tmpSROld.url = tmpSRNew.url;
				tmpSROld.imageURL = tmpSRNew.imageURL;
				tmpSROld.ean = tmpSRNew.ean;
				tmpSROld.gtin = tmpSRNew.gtin;
				tmpSROld.mpnr = tmpSRNew.mpnr;
				tmpSROld.pzn = tmpSRNew.pzn;
				tmpSROld.shopping24OfferId = tmpSRNew.shopping24OfferId;
				tmpSROld.shopping24ProductId = tmpSRNew.shopping24ProductId;
				tmpSROld.productDescription = tmpSRNew.productDescription;
				tmpSROld.brand = tmpSRNew.brand;
				tmpSROld.urlImageLarge = tmpSRNew.urlImageLarge;
				tmpSROld.category = tmpSRNew.category;
				tmpSROld.energyEfficiencyScale = tmpSRNew.energyEfficiencyScale;
				tmpSROld.energyEfficiencyClass = tmpSRNew.energyEfficiencyClass;
				tmpSROld.hasPrice = tmpSRNew.hasPrice;
				tmpSROld.price = tmpSRNew.price;
				tmpSROld.priceCurrency = tmpSRNew.priceCurrency;
				tmpSROld.pricePerUnitRaw = tmpSRNew.pricePerUnitRaw;
				tmpSROld.hasShipping = tmpSRNew.hasShipping;
				tmpSROld.shipping = tmpSRNew.shipping;
				tmpSROld.shippingCurrency = tmpSRNew.shippingCurrency;
				tmpSROld.merchant = tmpSRNew.merchant;
				tmpSROld.availability = tmpSRNew.availability;
				tmpSROld.voucher = tmpSRNew.voucher;
				tmpSROld.isOfferAvailable = true;
				// Only merged offers get a new timestamp; unmatched ones keep their previous one.
				tmpSROld.timestampLastUpdate = Utils.getTimestampNow();
			}
			
			// store new list
			lstCombined.add(tmpSROld);
		}

		// final list of searchresults
		getLstSearchresults().clear();
		getLstSearchresults().addAll(lstCombined);
	}

	/**
	 * Joins the values with hyphens in the order session, time, key, cache, keywords or ids,
	 * country, sort, details, count. This differs from the parameter order. It returns the
	 * lowercase MD5 of that string, so changing the order or any value changes the token.
	 */
	private String getTokenForKeywords(String paramTime, String paramSort, String paramCountry, String privateKey, String paramDetails, String paramCache, String paramKeywordsOrOfferIds, String paramSession, int paramCount) {
		return Utils.md5(String.format(Locale.US, "%s-%s-%s-%s-%s-%s-%s-%s-%d", paramSession, paramTime, privateKey, paramCache, paramKeywordsOrOfferIds, paramCountry, paramSort, paramDetails, paramCount)).toLowerCase();
	}

	/**
	 * Concatenates the segments in the order 2, 1, 6, 7, 3, each followed by a hyphen, then 5, 8
	 * and 4 with no separators between them.
	 */
	private String getPrivateKey() {
		return PRIVATE_KEY_SEGMENT_2 + PRIVATE_KEY_SEPARATOR + PRIVATE_KEY_SEGMENT_1 + PRIVATE_KEY_SEPARATOR + PRIVATE_KEY_SEGMENT_6 + PRIVATE_KEY_SEPARATOR + PRIVATE_KEY_SEGMENT_7 + PRIVATE_KEY_SEPARATOR + PRIVATE_KEY_SEGMENT_3 + PRIVATE_KEY_SEPARATOR + PRIVATE_KEY_SEGMENT_5 + PRIVATE_KEY_SEGMENT_8 + PRIVATE_KEY_SEGMENT_4;
	}

}
