/*
 * Builds request URLs for a price search service and merges refreshed offers back into the stored
 * results. A search produces one URL carrying the normalized keywords or a global id, fixed query
 * parameters, the current time and a token. An update splits the stored offer ids into batches of
 * at most 100 and signs one URL per batch. Tokens are an MD5 of the parameters joined with "-".
 * After an update, matching stored results take the fresh fields by uniqueId and the rest are
 * flagged unavailable.
 */
package com.calvetro.pricepirates.android.search.billiger;

import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.Search;
import com.calvetro.pricepirates.android.search.SearchParams;
import com.calvetro.pricepirates.android.search.Searchresult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SearchBilliger extends Search {
    /**
     * Separator placed between every pair of token fields.
     */
    private static final String K_D = "-";

    public SearchBilliger(){
        super();
        // Search and update responses share one parser class.
        setParserClass(SearchresultParserBilliger.class);
        setUpdateParserClass(SearchresultParserBilliger.class);
    }

    @Override
    public ArrayList<String> createRequestURLs() {
        String keywordsForSearch = getKeywordsForSearch(getSearchParams());
        // Collapses whitespace runs, e.g. "  red   shoes " becomes "red shoes".
        keywordsForSearch = keywordsForSearch.trim().replaceAll("\\s+", " ");
        // The unencoded form feeds the token, while the URL carries the encoded form.
        String keywordsForToken = keywordsForSearch;
        keywordsForSearch = Utils.getUrlEncode(keywordsForSearch);
        StringBuilder sb = new StringBuilder();
        sb.append(getMarketplace().searchURL);

        // Keyword searches send q; every other search type sends the text as global-unique-id.
        if(getSearchParams().searchType == SearchParams.SearchType.SearchTypeKeywords)
        {
            sb.append(String.format("?q=%s", keywordsForSearch));
        }
        else
        {
            sb.append(String.format("?global-unique-id=%s", keywordsForSearch));
        }

        // These fixed values also feed getToken, so changing one here changes the URL and the
        // token together.
        String paramCountry = "de";
        sb.append(String.format("&country=%s", paramCountry));
        String paramSort = "auto";
        sb.append(String.format("&sort=%s", paramSort));
        String paramFilter = "auto";
        sb.append(String.format("&filter=%s", paramFilter));
        String paramDetails = "full";
        sb.append(String.format("&details=%s", paramDetails));
        String paramCache = "auto";
        sb.append(String.format("&cache=%s", paramCache));
        String paramCount = "100";
        sb.append(String.format("&count=%s", paramCount));
        String paramSession = "";
        sb.append(String.format("&session=%s", paramSession));
        // Locale.US keeps the digits ASCII in the time parameter.
        String paramTime = String.format(Locale.US,"%d", Utils.getTimestampNow());
        sb.append(String.format("&time=%s", paramTime));
        // The token is hashed from the same values placed in the URL, then URL-encoded itself.
        sb.append(String.format("&token=%s", Utils.getUrlEncode(getToken(getPrivateKey(), keywordsForToken, paramDetails, paramSort, paramTime, paramCountry, paramCache, paramCount, paramSession))));
        ArrayList<String> lst = new ArrayList<String>();
        lst.add(sb.toString());
        return lst;
    }

    @Override
    public ArrayList<String> createUpdateRequestURLs(ArrayList<Searchresult> lstSearchresults) {
        // Maps a chunk index to the ids in that chunk.
        HashMap<Number, ArrayList<String>> hmSplittedIDs = new HashMap<Number, ArrayList<String>>();
        int currentIndex = 0;

        // Split the offer ids into chunks of at most 100
        for(Searchresult tmpSR : lstSearchresults){
            // A new chunk starts when the current one holds 100, so 250 results give chunks 0, 1
            // and 2 of 100, 100 and 50; an empty list gives no URLs.
            if(hmSplittedIDs.get(currentIndex) == null || hmSplittedIDs.get(currentIndex).size() < 100){
                ArrayList<String> lstTmp = hmSplittedIDs.get(currentIndex);
                if(lstTmp == null) lstTmp = new ArrayList<String>();
                lstTmp.add(tmpSR.uniqueId);
                hmSplittedIDs.put(currentIndex, lstTmp);
            }else{
                currentIndex++;
                ArrayList<String> lstTmp = hmSplittedIDs.get(currentIndex);
                if(lstTmp == null) lstTmp = new ArrayList<String>();
                lstTmp.add(tmpSR.uniqueId);
                hmSplittedIDs.put(currentIndex, lstTmp);
            }
        }

        StringBuilder sb = new StringBuilder();
        String paramEmpty = "";
        String paramCount = "0";
        ArrayList<String> lstURLs = new ArrayList<String>();
        // HashMap key order is not guaranteed, so the URL order need not follow chunk order.
        for(Number tmpIndex : hmSplittedIDs.keySet()) {
            // The builder is reused, so it is reset for each batch.
            sb.setLength(0);
            sb.append(getMarketplace().updateURL);
            String paramOfferIdsForToken = Utils.getStringFromListWithSeparator(hmSplittedIDs.get(tmpIndex), ",");
            String paramOfferIdsForURL = Utils.getUrlEncode(paramOfferIdsForToken);
            sb.append(String.format("?offer-ids=%s", paramOfferIdsForURL));

            String paramDetails = "full";
            sb.append(String.format("&details=%s", paramDetails));
            String paramTime = String.format(Locale.US,"%d", Utils.getTimestampNow());
            sb.append(String.format("&time=%s", paramTime));
            // The ids take the search slot, count is "0" and the others are empty, e.g.
            // "T-a,b--KEY--full---0" before hashing.
            sb.append(String.format("&token=%s", Utils.getUrlEncode(getToken(getPrivateKey(), paramOfferIdsForToken, paramDetails, paramEmpty, paramTime, paramEmpty, paramEmpty, paramCount, paramEmpty))));
            lstURLs.add(sb.toString());
        }
        return lstURLs;
    }

    @Override
    public void adjustSearchresultsAfterSearch() {}

    @Override
    public void adjustSearchresultsAfterUpdate(ArrayList<Searchresult> lstUpdatedItems) {
        ArrayList<Searchresult> lstCombined = new ArrayList<Searchresult>();

        // A nested scan; both lists must hold SearchresultBilliger or the casts throw
        // ClassCastException.
        for(int i = 0; i < getLstSearchresults().size(); i++){
            SearchresultBilliger tmpSROld = (SearchresultBilliger)getLstSearchresults().get(i);
            // Set false first and restored only on a match; unmatched results stay in the list but
            // are marked unavailable.
            tmpSROld.isOfferAvailable = false;
            SearchresultBilliger tmpSRNew = null;
            for(int k = 0; k < lstUpdatedItems.size(); k++){
                SearchresultBilliger tmpSR = (SearchresultBilliger)lstUpdatedItems.get(k);
                // The first updated item with the same uniqueId is used.
                if(tmpSR.uniqueId.equals(tmpSROld.uniqueId)){
                    tmpSRNew = tmpSR;
                    break;
                }
            }

            if(tmpSRNew != null){
                tmpSROld.title = tmpSRNew.title;
                tmpSROld.url = tmpSRNew.url;
                tmpSROld.imageURL = tmpSRNew.imageURL;
                tmpSROld.asin = tmpSRNew.asin;
                tmpSROld.ean = tmpSRNew.ean;
                tmpSROld.gtin = tmpSRNew.gtin;
                tmpSROld.mpnr = tmpSRNew.mpnr;
                tmpSROld.pzn = tmpSRNew.pzn;
                tmpSROld.billigerProductId = tmpSRNew.billigerProductId;
                tmpSROld.billigerOfferId = tmpSRNew.billigerOfferId;
                tmpSROld.merchant = tmpSRNew.merchant;
                tmpSROld.category = tmpSRNew.category;
                tmpSROld.brand = tmpSRNew.brand;
                tmpSROld.productDescription = tmpSRNew.productDescription;
                tmpSROld.urlImageLarge = tmpSRNew.urlImageLarge;
                tmpSROld.pricePerUnitRaw = tmpSRNew.pricePerUnitRaw;
                tmpSROld.hasVoucherCode = tmpSRNew.hasVoucherCode;
                tmpSROld.voucherCodeNotes = tmpSRNew.voucherCodeNotes;
                tmpSROld.availability = tmpSRNew.availability;
                tmpSROld.energyEfficiencyScale = tmpSRNew.energyEfficiencyScale;
                tmpSROld.energyEfficiencyClass = tmpSRNew.energyEfficiencyClass;
                tmpSROld.hasPrice = tmpSRNew.hasPrice;
                tmpSROld.price = tmpSRNew.price;
                tmpSROld.priceCurrency = tmpSRNew.priceCurrency;
                tmpSROld.hasShipping = tmpSRNew.hasShipping;
                tmpSROld.shipping = tmpSRNew.shipping;
                tmpSROld.shippingCurrency = tmpSRNew.shippingCurrency;
                tmpSROld.isOfferAvailable = true;
                // Only matched results get a new update time.
                tmpSROld.timestampLastUpdate = Utils.getTimestampNow();
            }

            lstCombined.add(tmpSROld);
        }

        // The list holds the same objects in the same order, now with updated fields.
        getLstSearchresults().clear();
        getLstSearchresults().addAll(lstCombined);
    }

    private String getPrivateKey(){
        return "YOUR_BILLIGER_PRIVATE_KEY";
    }

    private String getToken(String privateKey, String search, String details, String sort, String time, String country, String cache, String count, String session){
        // The field order is time, search, country, key, sort, details, cache, session, count;
        // e.g. "123-tv-de-KEY-auto-full-auto--100" when session is empty.
        String tokenSource = String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s", time, K_D, search, K_D, country, K_D, privateKey, K_D, sort, K_D, details, K_D, cache, K_D, session, K_D, count);
        return Utils.md5(tokenSource);
    }
}
