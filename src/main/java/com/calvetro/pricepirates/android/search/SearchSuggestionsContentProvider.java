/*
 * Sets up the search-view recent-suggestions provider under one authority. In this mode each saved
 * query can carry a second display line.
 */
package com.calvetro.pricepirates.android.search;

import android.content.SearchRecentSuggestionsProvider;

/**
 * provider for search suggestions show as items in search-view
 */
public class SearchSuggestionsContentProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.calvetro.pricepirates.android.suggestions_provider";
    public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;

    public SearchSuggestionsContentProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
