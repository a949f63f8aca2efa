/*
 * Builds the request URLs for keyword searches and for refreshing the prices of listed offers, and
 * merges refreshed results back into the current list. Both URL builders append to the marketplace
 * base URL a country value, a details level, the current time, a session hash and a token. The
 * token, computed by getTokenForKeywords, is an MD5 over those values, the private key and the
 * length of the unencoded query text. SearchresultParserIdealo reads the responses to both kinds
 * of request. adjustSearchresultsAfterUpdate then copies the parsed fields onto existing items
 * matched by uniqueId.
 */
package com.calvetro.pricepirates.android.search.idealo;

import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.Search;
import com.calvetro.pricepirates.android.search.Searchresult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SearchIdealo extends Search {

	
		
	
	/**
	 * Registers one parser class for both search and update responses, so a change to response
	 * handling affects both paths.
	 */
	public SearchIdealo() {
		super();
		this.setParserClass(SearchresultParserIdealo.class);
		this.setUpdateParserClass(SearchresultParserIdealo.class);
	}


	@Override
	public ArrayList<String> createRequestURLs() {
		// A search produces exactly one URL, and its result size is bounded by the count parameter
		// appended below.
		StringBuilder sb = new StringBuilder();
		sb.append(this.getMarketplace().searchURL);
		String keywordsForSearch = this.getKeywordsForSearch(this.getSearchParams());
		
		//collapse runs of whitespace into a single blank
		keywordsForSearch = keywordsForSearch.trim().replaceAll("\\s+", " ");
		// Keep the normalized but unencoded text, because the token counts its characters rather
		// than those of the encoded form. Example: "  usb   cable " becomes "usb cable", length 9,
		// whose URL-encoded form can differ in length.
		String keywordsForToken = keywordsForSearch;
		keywordsForSearch = Utils.getUrlEncode(keywordsForSearch);
		
		sb.append(String.format("?q=%s", keywordsForSearch));
		// Only DE, AT and GB map to a country value, with GB sent as uk. Any other country code
		// sends an empty country parameter and leaves an empty field in the token input.
		String paramCountry = "";
		if(this.getMarketplace().countryCode.equals("DE")) {
			paramCountry = "de";
		} else if(this.getMarketplace().countryCode.equals("AT")) {
			paramCountry = "at";
		} else if(this.getMarketplace().countryCode.equals("GB")) {
			paramCountry = "uk";
		}
		sb.append(String.format("&country=%s", paramCountry));
		String paramCount = "100";
		sb.append(String.format("&count=%s", paramCount));
		String paramDetails = "full";
		sb.append(String.format("&details=%s", paramDetails));
		String paramSort = "auto";
		sb.append(String.format("&sort=%s", paramSort));
		String paramFilter = "auto";
		sb.append(String.format("&filter=%s", paramFilter));
		String paramCache = "auto";
		sb.append(String.format("&cache=%s", paramCache));
		// Locale.US keeps the digits ASCII, so the time in the URL is the same string that is
		// hashed into the token.
		String paramTime = String.format(Locale.US, "%d", Utils.getTimestampNow());
		sb.append(String.format("&time=%s", paramTime));
		// Mixing a UUID into the hash gives each request its own session value even when two
		// requests share a timestamp.
		String paramSession = Utils.md5(String.format("pp-android-idealo-%s-%s", paramTime, Utils.createUUID()));
		sb.append(String.format("&session=%s", paramSession));
		// The token hashes the exact time, details, country and session strings appended above, so
		// any of those parameters must pass the same value here as in the URL.
		sb.append(String.format("&token=%s", Utils.getUrlEncode(getTokenForKeywords(paramTime, paramDetails, paramCountry, getPrivateKey(), paramSession, keywordsForToken.trim().length()))));	
		
		ArrayList<String> lst = new ArrayList<String>();
		lst.add(sb.toString());
		return lst;
	}

	
	/**
	 * Splits the results' ids into chunks of at most 20 and builds one update URL per chunk.
	 * Example: 45 results give chunks of 20, 20 and 5, so three URLs; an empty list gives no URLs.
	 */
	@Override
	public ArrayList<String> createUpdateRequestURLs(ArrayList<Searchresult> lstSearchresults) {		
		//first, split the ids into chunks
				HashMap<Number, ArrayList<String>> hmSplittedIDs = new HashMap<Number, ArrayList<String>>();
				// Chunk keys are boxed Integer indexes starting at 0; a new chunk starts only once
				// the current one already holds 20 ids.
				int currentIndex = 0;
				for(Searchresult tmpSR : lstSearchresults) {
					//at most 20 ids per request
					if((hmSplittedIDs.get(currentIndex)!=null) && hmSplittedIDs.get(currentIndex).size()>=20) {
						//next package
						currentIndex++; //a new and so far empty list is automatically generated on next line
					}

					//get list of ids
					ArrayList<String> lstTmp = hmSplittedIDs.get(currentIndex);
					if(lstTmp==null) {
						lstTmp = new ArrayList<String>();
					}
					lstTmp.add(tmpSR.uniqueId);
					
					//put it into hashmap to make sure we have a new list..
					hmSplittedIDs.put(currentIndex, lstTmp);
				}	
				
				//Now for each chunk build a url
				StringBuilder sb = new StringBuilder();
				ArrayList<String> lstURLs = new ArrayList<String>();
				// HashMap does not guarantee key iteration order, so the returned URLs need not
				// follow chunk order.
				for(Number tmpIndex : hmSplittedIDs.keySet()) {
					List<String> lstOfferIds = hmSplittedIDs.get(tmpIndex);
					List<String> lstProductIds = new ArrayList<String>();
					for(String s : lstOfferIds) {
						// One fixed product id per offer id keeps the two comma-separated lists
						// the same length.
						lstProductIds.add("0000");
					}
					
					// The token uses the length of this joined, unencoded list. Example: ids AB
					// and CD give "AB,CD", length 5.
					String offerIdsForToken = Utils.getStringFromListWithSeparator(lstOfferIds, ",");
					String productIdsForToken = Utils.getStringFromListWithSeparator(lstProductIds, ",");
					String offerIdsForUpdate = Utils.getUrlEncode(offerIdsForToken);
					String productIdsForUpdate = Utils.getUrlEncode(productIdsForToken);
					
					//URI-Parameters
					sb.setLength(0);
					// The builder is shared across chunks and emptied just above, so each URL
					// starts from the base update URL.
					sb.append(this.getMarketplace().updateURL); 
					
					sb.append(String.format("?offer-ids=%s", offerIdsForUpdate));
					sb.append(String.format("&product-ids=%s", productIdsForUpdate));
					// Same country mapping as createRequestURLs; any code other than DE, GB or AT
					// yields an empty value.
					String paramCountry = "";
					if(this.getMarketplace().countryCode.equals("DE")) {
						paramCountry = "de";
					} else if(this.getMarketplace().countryCode.equals("GB")) {
						paramCountry = "uk";
					} else if(this.getMarketplace().countryCode.equals("AT")) {
						paramCountry = "at";
					}
					sb.append(String.format("&country=%s", paramCountry));
					String paramDetails = "full";
					sb.append(String.format("&details=%s", paramDetails));
					// Each chunk gets its own time and session, so every URL carries a token of
					// its own.
					String paramTime = String.format(Locale.US, "%d", Utils.getTimestampNow());
					sb.append(String.format("&time=%s", paramTime));
					String paramSession = Utils.md5(String.format("pp-android-idealo-%s-%s", paramTime, Utils.createUUID()));
					sb.append(String.format("&session=%s", paramSession));
					sb.append(String.format("&token=%s", Utils.getUrlEncode(getTokenForKeywords(paramTime, paramDetails, paramCountry, getPrivateKey(), paramSession, offerIdsForToken.trim().length()))));	
					
					lstURLs.add(sb.toString());
					
				}

		return lstURLs;
	}

	


	@Override
	public void adjustSearchresultsAfterSearch() {
		//nothing to do
	}
	
	

	/**
	 * Refreshes existing items in place from the update results, matching on uniqueId. The first
	 * matching updated item wins, existing items without a match stay unchanged, and updated items
	 * with no existing counterpart are dropped. Both lists must hold only SearchresultIdealo, or
	 * the casts throw ClassCastException.
	 */
	@Override
	public void adjustSearchresultsAfterUpdate(
			ArrayList<Searchresult> lstUpdatedItems) {
		//merge the updated values into the existing items
		
		ArrayList<Searchresult> lstCombined = new ArrayList<Searchresult>();
		for(int i=0; i < this.getLstSearchresults().size(); i++) {
			SearchresultIdealo tmpSROld = (SearchresultIdealo)this.getLstSearchresults().get(i);
			SearchresultIdealo tmpSRNew = null;
			// A linear search per existing item, so the merge costs existing-count times
			// updated-count comparisons.
			for(int k=0; k<lstUpdatedItems.size(); k++) {
				SearchresultIdealo tmpSR = (SearchresultIdealo)lstUpdatedItems.get(k);
				if(tmpSR.uniqueId.equals(tmpSROld.uniqueId)) {
					//found!
					tmpSRNew = tmpSR;
					break;
				}
			}
			if(tmpSRNew!=null) {
				//found new values for old item
				tmpSROld.title = tmpSRNew.title;
				tmpSROld.url = tmpSRNew.url;
				tmpSROld.imageURL = tmpSRNew.imageURL;
				tmpSROld.hasPrice = tmpSRNew.hasPrice;
				tmpSROld.price = tmpSRNew.price;
				tmpSROld.hasShipping = tmpSRNew.hasShipping;
				tmpSROld.isCollectionFromStoreAvailable = tmpSRNew.isCollectionFromStoreAvailable;
				tmpSROld.shipping = tmpSRNew.shipping;
				tmpSROld.merchant = tmpSRNew.merchant;
				tmpSROld.merchantId = tmpSRNew.merchantId;
				tmpSROld.availability = tmpSRNew.availability;
				tmpSROld.hasVoucherCode = tmpSRNew.hasVoucherCode;
				tmpSROld.voucherCodeNotes = tmpSRNew.voucherCodeNotes;
				tmpSROld.idealoProductId = tmpSRNew.idealoProductId;
				tmpSROld.idealoOfferId = tmpSRNew.idealoOfferId;
				tmpSROld.pricePerUnitRaw = tmpSRNew.pricePerUnitRaw;
				tmpSROld.ean = tmpSRNew.ean;
				tmpSROld.gtin = tmpSRNew.gtin;
				tmpSROld.asin = tmpSRNew.asin;
				tmpSROld.category = tmpSRNew.category;
				tmpSROld.brand = tmpSRNew.brand;
				tmpSROld.description = tmpSRNew.description;
				tmpSROld.energyEfficiencyClass = tmpSRNew.energyEfficiencyClass;
				// Only items that received new values get a new update time.
				tmpSROld.timestampLastUpdate = Utils.getTimestampNow();
			}
			lstCombined.add(tmpSROld);
		}
		// The same list object is cleared and refilled rather than replaced, so anything holding
		// that reference sees the merged result in the original order.
		this.getLstSearchresults().clear();
		this.getLstSearchresults().addAll(lstCombined);
		
	}
	

	/*********************
	 * Helper
	 *********************/
	
	private String getTokenForKeywords(String paramTime, String paramDetails, String paramCountry, String privateKey, String paramSession, int keywordsLength) {
		// Joins the six values with hyphens, hashes them with MD5 and lowercases the hex digits;
		// the field order is part of the hashed text, so reordering changes every token.
		String s = Utils.md5(String.format(Locale.US, "%s-%s-%s-%s-%s-%d", paramTime, paramDetails, paramCountry, privateKey, paramSession, keywordsLength)).toLowerCase();
		return s;
	}
	
	private static final String K_1 = "xxxx";
	private static final String K_3 = "xxxx";
	private static final String K_4 = "xxxx";
	private static final String K_5 = "xxxx";
	private static final String K_6 = "xxxx";
	private static final String K_7 = "xxxx";
	private static final String K_9 = "xxxx";
	private static final String K_10 = "xxxx";
	private static final String K_D = "-";
	
	
	/**
	 * Supplies the key that both URL builders feed into getTokenForKeywords.
	 */
	private String getPrivateKey() {
		String s = "YOUR_IDEALO_PRIVATE_KEY";
		return s;
	}
	
}
