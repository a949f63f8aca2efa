/*
 * Country entry from marketplace XML; marketplaces copy its code and currency by countryId.
 */
package com.calvetro.pricepirates.android.search;

public class MarketplaceCountry
{
    public int countryId;
    String countryCode;
    String defaultCurrencyCode;
}
