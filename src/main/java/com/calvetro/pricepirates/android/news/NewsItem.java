/*
 * Serializable record of one news entry, whose visible timestamp stays 0 until the entry is shown.
 */
package com.calvetro.pricepirates.android.news;

import java.io.Serializable;

public class NewsItem implements Serializable {
    private static final long serialVersionUID = 0L;

    public int newsId;
    public String newsTitle;
    public String newsURL;
    public long timestampVisibleForUser;
}
