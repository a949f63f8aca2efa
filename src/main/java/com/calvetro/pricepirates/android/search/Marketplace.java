package com.calvetro.pricepirates.android.search;

import java.io.Serializable;

/**
 * The derived fields below stay null, 0 or false when no country or group id matches.
 */
public class Marketplace implements Serializable
{
    private static final long serialVersionUID = 0L;

    public int marketplaceId;
    public String name;
    public String searchURL;
    public String searchURLCode; // search URL for scanned barcodes
    public String updateURL;
    public String trackerURL;
    public int countryId;
    public String defaultCurrency; // derived from assigned country
    public int groupId;
    public boolean visual; // if not explicitly false, true is assumed

    // derived from assigned country
    public String countryCode;
    /**
     * Null when no matching string resource exists.
     */
    public String countryDisplayName;

    // derived from assigned group
    public String groupCode;
    public int groupSortIndex;
    public boolean groupIsSearchActive;
}
