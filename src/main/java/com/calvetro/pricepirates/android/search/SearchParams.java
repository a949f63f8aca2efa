package com.calvetro.pricepirates.android.search;

import java.io.Serializable;

/**
 * params of a search, given by user
 */
public class SearchParams implements Serializable {

    // serial version
    private static final long serialVersionUID = 0L;

    // enums
    public enum SearchType {
        /**
         * Stored inside SearchHistoryItem in the history file, so renaming constants changes how
         * saved entries read back.
         */
        SearchTypeKeywords,         // keywords
        SearchTypeScannedCode;      // scanned product barcode
    }

    // params
    public SearchType searchType;                   // type
    public String keywords;                         // keywords
    public String scannedCode;                      // code from scanner
    public String scannedCodeType;                  // type of scanned code (isbn upc ean)
    public String keywordsFromScannedCode;          // keywords retrieved from scanned code (amazon product-title, etc.)

    // ebay opt
    public boolean ebayUseLocalSearch;
    public String ebayPostalCode;

    /**
     * const
     * @param searchType                type of search
     * @param keywords                  keywords
     * @param scannedCodeType           type of scanned code (upc ean isbn)
     * @param scannedCode               scanned code
     * @param keywordsFromScannedCode   keywords from product details retrieved by the scanned code (titel etc.)
     */
    public SearchParams(SearchType searchType, String keywords, String scannedCodeType, String scannedCode, String keywordsFromScannedCode) {

        this.searchType = searchType;
        this.keywords = keywords;
        this.scannedCodeType = scannedCodeType;
        this.scannedCode = scannedCode;
        this.keywordsFromScannedCode = keywordsFromScannedCode;
    }

    /**
     * const
     */
    public SearchParams() {
        // The default is a keyword search with empty strings, so the summary and caption never see
        // null in these fields.
        this(SearchType.SearchTypeKeywords, "", "", "", "");
    }

    /**
     * search-params are equal when their summaries are equal, ignoring case
     */
    @Override
    public boolean equals(Object o) {
        // Two params are equal when both are exactly SearchParams and their summaries match
        // ignoring case.
        boolean retval = false;
        Class<?> classObj = o.getClass();
        if (!(classObj == SearchParams.class)) {
            retval = false;
        } else {
            SearchParams other = (SearchParams) o;
            String otherSummary = other.getSummaryForEqualCheck();
            retval = (getSummaryForEqualCheck()).equalsIgnoreCase(otherSummary);
        }
        return retval;
    }

    /**
     * The summary holds the type, then keywords or code type and code, then local search and
     * postal code. keywordsFromScannedCode is left out, so filling it in later keeps an entry
     * matching. For example, "SearchTypeKeywords, Lamp" equals "searchtypekeywords, LAMP".
     */
    private String getSummaryForEqualCheck() {
        StringBuilder sb = new StringBuilder();
        sb.append(searchType.toString());
        if (searchType == SearchType.SearchTypeKeywords) {
            sb.append(", ");
            sb.append(keywords);
        } else if (searchType == SearchType.SearchTypeScannedCode) {
            sb.append(", ");
            sb.append(scannedCodeType);
            sb.append(", ");
            sb.append(scannedCode);
        }
        if (ebayUseLocalSearch) {
            sb.append(", ");
            sb.append("eBay local search");
            if (ebayPostalCode != null) {
                sb.append(", ");
                sb.append(ebayPostalCode);
            }
        }
        return sb.toString();
    }

    /**
     * Returns null when searchType is null.
     */
    public String getCaption(String txtBarcodeLabel) {
        if (searchType == SearchType.SearchTypeKeywords) {
            // keywords
            return keywords;
        } else if (searchType == SearchType.SearchTypeScannedCode) {
            // barcode
            return String.format("%s %s", txtBarcodeLabel, scannedCode);
        }
        return null;
    }

    /**
     * Wraps the keywords in quotes, e.g. "\"Desk lamp\"". Returns null when there is nothing to
     * show, and the adapter then leaves the part out.
     */
    public String getScannedCodeInfos() {
        if ((searchType == SearchType.SearchTypeScannedCode) && (keywordsFromScannedCode != null) && (!keywordsFromScannedCode.isEmpty())) {
            return String.format("\"%s\"", keywordsFromScannedCode);
        } else {
            return null;
        }
    }

    /**
     * Needs local search on and a non-empty postal code, e.g. "Local 10115". Otherwise it returns
     * null.
     */
    public String getEbayLocalSearchInfos(String txtLabel) {
        if ((ebayUseLocalSearch) && (ebayPostalCode != null) && (!ebayPostalCode.isEmpty())) {
            return String.format("%s %s", txtLabel, ebayPostalCode);
        } else {
            return null;
        }
    }
}
