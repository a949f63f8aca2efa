/*
 * Group entry from marketplace XML; marketplaces copy its code, sort index and search flag by
 * groupId.
 */
package com.calvetro.pricepirates.android.search;

public class MarketplaceGroup
{
    public int groupId;
    public String groupCode;
    public int sortIndex;
    public boolean isSearchActive;
}
