package com.calvetro.pricepirates.android.search.sdc;

import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.Search;
import com.calvetro.pricepirates.android.search.SearchParams;
import com.calvetro.pricepirates.android.search.Searchresult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Search and update requests for this marketplace are signed: each URL ends with a token hashed
 * from the request parameters and a private key, so any parameter added to a URL must also go into
 * getToken in the same position.
 */
public class SearchSDC extends Search
{
    private static final String K_D = "-";
    private static final String K_1 = "XXXX";
    private static final String K_2 = "XXXX";
    private static final String K_3 = "XXXX";
    private static final String K_4 = "XXXX";
    private static final String K_5 = "XXXX";
    private static final String K_6 = "XXXX";
    private static final String K_7 = "XXXX";
    private static final String K_8 = "XXXX";

    public SearchSDC() {
        super();
        setParserClass(SearchresultParserSDC.class);
        setUpdateParserClass(SearchresultParserSDC.class);
    }

    @Override
    public ArrayList<String> createRequestURLs() {
        StringBuilder sb = new StringBuilder();
        String tmpURLLevel1 = "";
        String tmpURLLevel2 = "";

        //Sanitize search keywords
        tmpURLLevel1 = getKeywordsForSearch(getSearchParams());
        // The token below hashes this sanitized text, so trimming and collapsing must happen
        // before both encoding and hashing; for example "  red   shoes " becomes "red shoes".
        tmpURLLevel1 = tmpURLLevel1.trim().replaceAll("\\s+", " "); //collapse multiple whitespaces into one
        String sanitizedKeywords = tmpURLLevel1;
        // Only the URL gets the encoded form; sanitizedKeywords stays unencoded for the token.
        tmpURLLevel1 = Utils.getUrlEncode(tmpURLLevel1);
        //Now append the URL string with the sanitized and encoded keywords
        tmpURLLevel2 = getMarketplace().searchURL;
        // Any search type other than keywords is sent as an identifier lookup with the same
        // sanitized value.
        if(getSearchParams().searchType == SearchParams.SearchType.SearchTypeKeywords) {
            sb.append(tmpURLLevel2).append(String.format("?q=%s", tmpURLLevel1));
        } else {
            sb.append(tmpURLLevel2).append(String.format("?global-unique-id=%s", tmpURLLevel1));
        }

        // Country codes other than DE, US and GB leave country empty; it is still sent and still
        // hashed as an empty field.
        String paramCountry = "";
        //Append country
        if(getMarketplace().countryCode.equals("DE")) {
            paramCountry = "de";
        } else if(getMarketplace().countryCode.equals("US")) {
            paramCountry = "us";
        } else if(getMarketplace().countryCode.equals("GB")) {
            paramCountry = "uk";
        }
        sb.append(String.format("&country=%s", paramCountry));

        //Append category
        String paramCategory = "";
        sb.append(String.format("&category=%s", paramCategory));

        //Append sort order
        String paramSort = "auto";
        sb.append(String.format("&sort=%s", paramSort));

        //Append filter
        String paramFilter = "auto";
        sb.append(String.format("&filter=%s", paramFilter));

        //Append details
        String paramDetails = "full";
        sb.append(String.format("&details=%s", paramDetails));

        //Append cache
        String paramCache = "auto";
        sb.append(String.format("&cache=%s", paramCache));

        //Append max number of items to return
        String paramCount = "100";
        sb.append(String.format("&count=%s", paramCount));

        String paramSession = "";
        //Append session
        sb.append(String.format("&session=%s", paramSession));

        //Append current timestamp
        String paramTime = String.format(Locale.US, "%d", Utils.getTimestampNow());
        sb.append(String.format("&time=%s", paramTime));

        //Append token generated from the request parameters, URL encoded
        String privateKey = getPrivateKey();
        sb.append(String.format("&token=%s", Utils.getUrlEncode(
                getToken(privateKey,
                        sanitizedKeywords,
                        paramDetails,
                        paramSort,
                        paramTime,
                        paramCountry,
                        paramCache,
                        paramCount,
                        paramSession,
                        paramCategory))));

        //Finalize the generated URL string
        ArrayList<String> lst = new ArrayList();
        lst.add(sb.toString());

        return lst;
    }

    @Override
    public ArrayList<String> createUpdateRequestURLs(ArrayList<Searchresult> lstSearchresults) {
        //Split the given items to max 100 items per list
        HashMap<Number, ArrayList<String>> hmSplittedIDs = new HashMap<Number, ArrayList<String>>();
        int currentIndex = 0;
        for (Searchresult tmpSR : lstSearchresults) {
            if(hmSplittedIDs.get(currentIndex) != null && hmSplittedIDs.get(currentIndex).size() >= 100) {
                currentIndex++;
            }
            //Add the relevant API ID of the item to SR in the correct sublist
            ArrayList<String> lstTmp = hmSplittedIDs.get(currentIndex);
            if(lstTmp == null) {
                //We found an item for a new list, create a new one
                lstTmp = new ArrayList<String>();
            }
            lstTmp.add(tmpSR.uniqueId);
            hmSplittedIDs.put(currentIndex, lstTmp);
        }

        //Create the update URLs from the split lists
        StringBuilder sb = new StringBuilder();
        ArrayList<String> lstURLs = new ArrayList<String>();
        for (Number tmpIndex : hmSplittedIDs.keySet()) {
            //Start a new URL for this sublist
            sb.setLength(0);
            sb.append(getMarketplace().updateURL);

            //Join the product IDs by comma
            String paramOfferIdsForToken = Utils.getStringFromListWithSeparator(hmSplittedIDs.get(tmpIndex), ",");
            String paramOfferIdsForURL = Utils.getUrlEncode(paramOfferIdsForToken);
            sb.append(String.format("?offer-ids=%s", paramOfferIdsForURL));

            String paramCountry = "";
            //Append country
            if(getMarketplace().countryCode.equals("DE")) {
                paramCountry = "de";
            } else if(getMarketplace().countryCode.equals("US")) {
                paramCountry = "us";
            } else if(getMarketplace().countryCode.equals("GB")) {
                paramCountry = "uk";
            }
            sb.append(String.format("&country=%s", paramCountry));

            //Append details
            String paramDetails = "full";
            sb.append(String.format("&details=%s", paramDetails));

            // Each sublist takes its own timestamp, so URLs built in one call can carry different
            // times.
            String paramTime = String.format(Locale.US, "%d", Utils.getTimestampNow());

            //Append current timestamp
            sb.append(String.format("&time=%s", paramTime));

            //Append token generated from the request parameters, URL encoded
            String paramEmpty = "";
            sb.append(String.format("&token=%s", Utils.getUrlEncode(
                    getToken(getPrivateKey(),
                            paramOfferIdsForToken,
                            paramDetails,
                            paramEmpty,
                            paramTime,
                            paramCountry,
                            paramEmpty,
                            "0",
                            paramEmpty,
                            paramEmpty))));

            lstURLs.add(sb.toString());
        }

        return lstURLs;
    }

    @Override
    public void adjustSearchresultsAfterSearch() {
        //Nothing to adjust in SDC
    }

    @Override
    public void adjustSearchresultsAfterUpdate(ArrayList<Searchresult> lstUpdatedItems) {
        ArrayList<Searchresult> lstCombined = new ArrayList();
        for(int i = 0; i < getLstSearchresults().size(); i++) {
            SearchresultSDC tmpSROld = (SearchresultSDC)getLstSearchresults().get(i);

            //Mark old item as unavailable until found in the list of updated items
            tmpSROld.isOfferAvailable = false;

            //Get the corresponding new search result item if available
            SearchresultSDC tmpSRNew = null;
            for(int k = 0; k < lstUpdatedItems.size(); k++) {
                SearchresultSDC tmpSR = (SearchresultSDC)lstUpdatedItems.get(k);
                if (tmpSR.uniqueId.equals(tmpSROld.uniqueId)) {
                    //New search result found, replace old entry
                    tmpSRNew = tmpSR;
                    break;
                }
            }

            // Everything except uniqueId, relevance and timestampOfferFrom is copied from the
            // update, so the old ranking and first-seen time survive the update.
            if(tmpSRNew != null) {
                //Yes, we found the same item in the new result set. Combine the data
                tmpSROld.title = tmpSRNew.title;
                tmpSROld.url = tmpSRNew.url;
                tmpSROld.imageURL = tmpSRNew.imageURL;
                tmpSROld.upc = tmpSRNew.upc;
                tmpSROld.ean = tmpSRNew.ean;
                tmpSROld.gtin = tmpSRNew.gtin;
                tmpSROld.mpn = tmpSRNew.mpn;
                tmpSROld.mpnr = tmpSRNew.mpnr;
                tmpSROld.sku = tmpSRNew.sku;
                tmpSROld.shoppingComProductId = tmpSRNew.shoppingComProductId;
                tmpSROld.shoppingComOfferId = tmpSRNew.shoppingComOfferId;
                tmpSROld.merchant = tmpSRNew.merchant;
                tmpSROld.merchantId = tmpSRNew.merchantId;
                tmpSROld.category = tmpSRNew.category;
                tmpSROld.categoryId = tmpSRNew.categoryId;
                tmpSROld.manufacturer = tmpSRNew.manufacturer;
                tmpSROld.productDescription = tmpSRNew.productDescription;
                tmpSROld.urlImageLarge = tmpSRNew.urlImageLarge;
                tmpSROld.hasPrice = tmpSRNew.hasPrice;
                tmpSROld.price = tmpSRNew.price;
                tmpSROld.priceCurrency = tmpSRNew.priceCurrency;
                tmpSROld.hasShipping = tmpSRNew.hasShipping;
                tmpSROld.shipping = tmpSRNew.shipping;
                tmpSROld.shippingCurrency = tmpSRNew.shippingCurrency;
                tmpSROld.stockStatus = tmpSRNew.stockStatus; //SDC specific
                tmpSROld.energyEfficiencyClass = tmpSRNew.energyEfficiencyClass; //SDC specific

                //Set the master data fresh as it was just updated with fresh data
                tmpSROld.isOfferAvailable = true;
                tmpSROld.timestampLastUpdate = Utils.getTimestampNow();
            }

            //Add the updated item to the temp list to present later
            lstCombined.add(tmpSROld);
        }

        getLstSearchresults().clear();
        getLstSearchresults().addAll(lstCombined);
    }

    //Private API key assembled from its parts
    private String getPrivateKey() {
        return K_7 + K_2 + K_D + K_3 + K_D + K_6 + K_D + K_8 + K_D + K_4 + K_5 + K_1;
    }

    /**
     * The fields are joined with "-" in this order: time, search, country, key, sort, details,
     * category, cache, session, count. The MD5 of that string is the token. For example, a search
     * for "tv" in DE gives "<time>-tv-de-<key>-auto-full--auto--100", where the empty category and
     * session leave two "-" side by side.
     */
    private String getToken(
            String privateKey,
            String search,
            String details,
            String sort,
            String time,
            String country,
            String cache,
            String count,
            String session,
            String category
    ) {
        String str = String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s",
                time,
                SearchSDC.K_D,
                search,
                SearchSDC.K_D,
                country,
                SearchSDC.K_D,
                privateKey,
                SearchSDC.K_D,
                sort,
                SearchSDC.K_D,
                details,
                SearchSDC.K_D,
                category,
                SearchSDC.K_D,
                cache,
                SearchSDC.K_D,
                session,
                SearchSDC.K_D,
                count);

        return Utils.md5(str);
    }
}
