/*
 * Records one past search with its parameters and its first and last search times, plus a
 * comparator that sorts items newest first.
 */
package com.calvetro.pricepirates.android.search;

import java.io.Serializable;
import java.util.Comparator;

public class SearchHistoryItem implements Serializable
{
    private static final long serialVersionUID = 0L;

    public String uniqueId;
    public SearchParams searchParams;
    public long timestampFirstSearch;
    public long timestampLastSearch;

    /**
     * Orders by timestampLastSearch descending, so 200 sorts before 100; a null on either side, or
     * equal times, compares as equal.
     */
    public static class ComparatorTimestampLastSearchDesc implements Comparator<SearchHistoryItem>
    {
        @Override
        public int compare(SearchHistoryItem o1, SearchHistoryItem o2)
        {
            if (o1 == null || o2 == null || o1.timestampLastSearch == o2.timestampLastSearch)
                return 0;
            else if (o1.timestampLastSearch > o2.timestampLastSearch)
                return -1;
            else
                return 1;
        }
    }
}
