package com.calvetro.pricepirates.android.search.psm;

import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.Search;

import java.util.ArrayList;
import java.util.Locale;

/* -------------------------------------------------------------------------------------------------------------------------------
 *
 * Search for the PSM marketplace.
 */
public class SearchPSM extends Search {

    private static final String K_1 = "PSM_KEY_PART_1";
    private static final String K_2 = "PSM_KEY_PART_2";
    private static final String K_3 = "PSM_KEY_PART_3";
    private static final String K_4 = "PSM_KEY_PART_4";
    private static final String K_5 = "PSM_KEY_PART_5";
    private static final String K_6 = "PSM_KEY_PART_6";
    private static final String K_7 = "PSM_KEY_PART_7";
    private static final String K_8 = "PSM_KEY_PART_8";
    private static final String K_D = "-";

    public SearchPSM() {
        // Set specific parser for this search function
        setParserClass(SearchresultParserPSM.class);
    }

    @Override
    public ArrayList<String> createRequestURLs() {
        // Get keywords for search
        String keywords = getKeywordsForSearch(getSearchParams());

        // Normalize whitespace of search phrase; the unencoded phrase is needed for token creation
        keywords = keywords.trim().replaceAll("\\s+", " ");
        // The token is hashed over the whitespace-normalized but unencoded phrase. Hashing the
        // encoded form would give a different token.
        String unencodedKeywords = keywords;
        keywords = Utils.getUrlEncode(keywords);

        // Set search endpoint
        StringBuilder url = new StringBuilder();
        url.append(getMarketplace().searchURL);

        // Set search phrase
        url.append(String.format("?q=%s", keywords));

        // Set the country that we want to search
        String country = "";
        // Any other country code sends an empty country, and that empty value also goes into the
        // token.
        if (getMarketplace().countryCode.equals("DE")) {
            country = "de";
        } else if (getMarketplace().countryCode.equals("US")) {
            country = "us";
        } else if (getMarketplace().countryCode.equals("GB")) {
            country = "uk";
        } else if (getMarketplace().countryCode.equals("AT")) {
            country = "at";
        } else if (getMarketplace().countryCode.equals("CH")) {
            country = "ch";
        }
        url.append(String.format("&country=%s", country));

        // Set the sorting of the results
        String sort = "relevance";
        url.append(String.format("&sort=%s", sort));

        // Set number of results
        String count = "100";
        url.append(String.format("&count=%s", count));

        // Set session - not used
        String session = "";
        // The empty session is still sent and still forms the last part of the token input.
        url.append(String.format("&session=%s", session));

        // Set current time in Unix time format
        String time = String.format(Locale.US, "%d", Utils.getTimestampNow());
        url.append(String.format("&time=%s", time));

        // Create token and append it to URL
        url.append(String.format("&token=%s",
                Utils.getUrlEncode(getToken(getPrivateKey(), unencodedKeywords, sort, time, country, count, session))));

        // Return completed request URL
        ArrayList<String> lstURLs = new ArrayList<String>();
        lstURLs.add(url.toString());
        return lstURLs;
    }

    @Override
    public void adjustSearchresultsAfterSearch() {
        // Do not adjust searchresults item, just use the results returned by the API
    }

    private String getPrivateKey() {
        // The order of parts is fixed. Changing it changes the key and therefore every token.
        return K_6 + K_2 + K_1 + K_D + K_8 + K_D + K_3 + K_4 + K_5 + K_7;
    }

    private String getToken(String privateKey, String unencodedSearchPhrase, String sort, String time, String country, String maxItemCount, String session) {
        // MD5 of count, time, key, country, sort, phrase and session, joined by "-". For example,
        // with phrase "tv" and no session this hashes "100-<time>-<key>-de-relevance-tv-". Any
        // change to order or separator changes the hash.
        String tokenString = String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s", maxItemCount, K_D, time, K_D, privateKey, K_D, country, K_D, sort, K_D, unencodedSearchPhrase, K_D, session);
        return Utils.md5(tokenString);
    }
}
