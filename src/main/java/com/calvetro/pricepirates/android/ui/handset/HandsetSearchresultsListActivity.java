/*
 * Shows the results held by the shared SearchManager singleton in a list and reacts to its
 * progress messages. onCreate reads the search parameters and requested action from the intent,
 * wires the list, context menu, message receiver and a cancelable progress dialog. onResume
 * registers the receiver and, if asked, starts the search; onPause unregisters it, so messages
 * arrive only while the activity is in front. Each message, and each result from the details or
 * filter activities, refreshes the adapter, the title and progress captions, and the empty-list
 * text as needed. Row taps and the context menu open details, open the offer website, or change
 * the watchlist.
 */
package com.calvetro.pricepirates.android.ui.handset;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.SearchManager;
import com.calvetro.pricepirates.android.search.SearchManagerMessageReceiver;
import com.calvetro.pricepirates.android.search.SearchParams;
import com.calvetro.pricepirates.android.search.Searchresult;
import com.calvetro.pricepirates.android.search.SearchresultListViewAdapter;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;

import java.util.ArrayList;
import java.util.Collections;

public class HandsetSearchresultsListActivity extends HandsetBaseActivity implements SearchManagerMessageReceiver.Receiver {

    /**
     * Intent extra keys: KEY_SEARCHPARAMS holds a serialized SearchParams, and KEY_ACTION holds
     * one of the two action values below.
     */
    public static final String KEY_SEARCHPARAMS = "searchparams";
    public static final String KEY_ACTION = "action";
    public static final String KEY_ACTION_START_NEW_SEARCH = "start_new_search";
    public static final String KEY_ACTION_SHOW_OLD_RESULTS = "show_old_results";

    private static final int REQUEST_SHOW_DETAILS = 1;
    private static final int REQUEST_SHOW_FILTER = 2;
    private SearchresultListViewAdapter mSearchresultListViewAdapter;
    private SearchParams mSearchParams;
    /**
     * Set in onCreate and cleared by onResume before the search starts, so one launch starts at
     * most one search.
     */
    private boolean mStartSearchOnResume;
    private SearchManagerMessageReceiver mSearchManagerMessageReceiver;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_handset_searchresults_list, mFrameLayout);

        // initial tasks
        mStartSearchOnResume = false;

        //  get params from intent extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(KEY_SEARCHPARAMS)) {
                mSearchParams = (SearchParams) extras.getSerializable(KEY_SEARCHPARAMS);
            }
            // The search is requested only when there is no saved state, so a recreated activity
            // shows the existing results instead of searching again.
            if (savedInstanceState == null && extras.containsKey(KEY_ACTION) && extras.getString(KEY_ACTION).equals(KEY_ACTION_START_NEW_SEARCH)) {
                mStartSearchOnResume = true;
            }
            if (extras.containsKey(KEY_ACTION) && extras.getString(KEY_ACTION).equals(KEY_ACTION_SHOW_OLD_RESULTS)) {
                mStartSearchOnResume = false;
            }
        }

        // initialize searchresults listview
        ListView lvSearchresults = (ListView) findViewById(R.id.handsetSearchresultsListView);
        // The adapter is built on the visible-results list returned by SearchManager and is never
        // replaced; later updates are shown by calling notifyDataSetChanged.
        mSearchresultListViewAdapter = new SearchresultListViewAdapter(this, 0, SearchManager.getInstance().getLstVisibleSearchresults(), true, lvSearchresults);
        lvSearchresults.setAdapter(mSearchresultListViewAdapter);

        // searchresults listview: handle clicks on list item
        AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag is read as the adapter's ViewHolderProduct to get the unique id,
                // offer URL and marketplace id without going back to the result list.
                SearchresultListViewAdapter.ViewHolderProduct product = (SearchresultListViewAdapter.ViewHolderProduct) view.getTag();
                // The setting decides what a plain tap does: open the details activity, or open
                // the offer website directly.
                if (!SettingsManager.getInstance().getClickOpenWebsiteSearchresultList()) {
                    Intent intent = new Intent(parent.getContext(), HandsetSearchresultsDetailsActivity.class);
                    intent.putExtra("uniqueid", product.uniqueId);
                    startActivityForResult(intent, REQUEST_SHOW_DETAILS);
                } else {
                    openItemURLWithTracker(product.offerURL, product.marketplaceId);
                }
            }
        };
        lvSearchresults.setOnItemClickListener(listViewOnItemClickListener);

        // searchresults listview: handle long-clicks on list item
        registerForContextMenu(lvSearchresults);

        View.OnCreateContextMenuListener listViewOnCreateContextMenuListener = new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                if (view.getId() == R.id.handsetSearchresultsListView) {
                    String titleOpenDetails = getResources().getString(R.string.txt_searchresults_item_option_open_details);
                    String titleOpenDetailsDefault = getResources().getString(R.string.txt_searchresults_item_option_open_details_default);
                    String titleOpenWebsite = getResources().getString(R.string.txt_searchresults_item_option_open_website);
                    String titleOpenWebsiteDefault = getResources().getString(R.string.txt_searchresults_item_option_open_website_default);
                    // Both entries are always added; the setting only decides which of them
                    // carries the "default" title, matching what a plain tap does.
                    if (!SettingsManager.getInstance().getClickOpenWebsiteSearchresultList()) {
                        menu.add(Menu.NONE, R.id.menu_item_searchresult_list_option_open_details, 0, titleOpenDetailsDefault);
                        menu.add(Menu.NONE, R.id.menu_item_searchresult_list_option_open_website, 1, titleOpenWebsite);
                    } else {
                        menu.add(Menu.NONE, R.id.menu_item_searchresult_list_option_open_details, 0, titleOpenDetails);
                        menu.add(Menu.NONE, R.id.menu_item_searchresult_list_option_open_website, 1, titleOpenWebsiteDefault);
                    }
                    ListView lv = (ListView) view;
                    AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    // The result under the long-press decides the third entry: add to watchlist if
                    // its unique id is not in the watchlist, otherwise remove.
                    Searchresult searchresult = (Searchresult) lv.getItemAtPosition(acmi.position);
                    if (!WatchlistManager.getInstance().isUniqueIdInWatchlist(searchresult.uniqueId)) {
                        menu.add(Menu.NONE, R.id.menu_item_searchresult_list_option_add_to_watchlist, 2, R.string.txt_searchresults_item_option_add_to_watchlist);
                    } else {
                        menu.add(Menu.NONE, R.id.menu_item_searchresult_list_option_remove_from_watchlist, 2, R.string.txt_searchresults_item_option_remove_from_watchlist);
                    }
                }
            }
        };
        lvSearchresults.setOnCreateContextMenuListener(listViewOnCreateContextMenuListener);

        // searchresults listview: set empty view
        lvSearchresults.setEmptyView(findViewById(R.id.handsetSearchresultsTextViewNoItems));

        // prepare SearchManagerMessageReceiver
        mSearchManagerMessageReceiver = new SearchManagerMessageReceiver(new Handler());
        mSearchManagerMessageReceiver.setReceiver(this);

        // prepare progress dialog
        mProgress = new ProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setCancelable(true);
        // Cancelling the spinner, for example with the back key, stops every running search in
        // SearchManager.
        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SearchManager.getInstance().stopAllSearches();
            }
        });

        // refresh captions
        refreshCaptions();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (acmi != null) {
            Searchresult searchresult = mSearchresultListViewAdapter.getItem(acmi.position);
            if (searchresult != null) {
                switch (item.getItemId()) {
                    case R.id.menu_item_searchresult_list_option_open_details:
                        Intent intent = new Intent(this, HandsetSearchresultsDetailsActivity.class);
                        intent.putExtra("uniqueid", searchresult.uniqueId);
                        startActivityForResult(intent, REQUEST_SHOW_DETAILS);
                        result = true;
                        break;
                    case R.id.menu_item_searchresult_list_option_open_website:
                        openItemURLWithTracker(searchresult.url, searchresult.marketplaceId);
                        result = true;
                        break;
                    case R.id.menu_item_searchresult_list_option_add_to_watchlist:
                        // A watchlist at its limit throws instead of returning false; the message
                        // shows the limit from the exception through the format string.
                        try {
                            if (WatchlistManager.getInstance().addWatchlistItem(searchresult.toWatchlistItem())) {
                                Toast.makeText(this, R.string.txt_item_added_to_watchlist, Toast.LENGTH_SHORT).show();
                                // The list is redrawn because rows may show watchlist state.
                                mSearchresultListViewAdapter.notifyDataSetChanged();
                            }
                        } catch (WatchlistManager.WatchlistManagerMaxItemsCountExceededException e) {
                            Toast.makeText(this, String.format(getResources().getString(R.string.txt_error_watchlist_max_items_count_exceeded_format), e.getMaxCount()), Toast.LENGTH_SHORT).show();
                        }
                        result = true;
                        break;
                    case R.id.menu_item_searchresult_list_option_remove_from_watchlist:
                        // Removal is tried only when the unique id is still in the watchlist, and
                        // the message and redraw follow only if removeWatchlistItem reports
                        // success.
                        if (WatchlistManager.getInstance().isUniqueIdInWatchlist(searchresult.uniqueId)) {
                            if (WatchlistManager.getInstance().removeWatchlistItem(searchresult.toWatchlistItem())) {
                                Toast.makeText(this, R.string.txt_item_removed_from_watchlist, Toast.LENGTH_SHORT).show();
                                mSearchresultListViewAdapter.notifyDataSetChanged();
                            }
                        }
                        result = true;
                        break;
                }
            }
        }
        return result;
    }

    @Override
    protected int getNavigationItemId() {
        return 100;
    }

    @Override
    protected void activityStartTransition() {
        overridePendingTransition(R.anim.slide_in_from_right_to_left, R.anim.slide_out_from_right_to_left);
    }

    @Override
    protected void activityEndTransition() {
        overridePendingTransition(R.anim.slide_out_from_left_to_right, R.anim.slide_in_from_left_to_right);
    }

    /**
     * Builds two texts: the search summary with the total count, and a fixed string. While the
     * progress dialog is showing, the action bar shows the activity title and the dialog shows the
     * summary. Otherwise the action bar shows the summary and the dialog message is set to the
     * "searching" text for its next show. Callers must call show or dismiss first, because the
     * choice depends on isShowing.
     */
    private void refreshCaptions() {
        int searchresultsCount = SearchManager.getInstance().getTotalSearchresultsCount();
        String searchParamsSummary = "";
        String captionParams;
        String captionCount;
        String txtBarcodeLabel = getResources().getString(R.string.txt_search_history_barcode_label);
        if (mSearchParams != null) {
            // The caption is built with the localized barcode label; when params are missing or
            // have no caption, the summary stays empty.
            if (mSearchParams.getCaption(txtBarcodeLabel) != null) {
                searchParamsSummary = mSearchParams.getCaption(txtBarcodeLabel);
            }
        }
        if (SearchManager.getInstance().getIsSearching()) {
            // While searching, a count of 0 gives the summary alone; a positive count is added
            // with "..." to show it may still grow. After the search, the count is always shown,
            // including 0.
            if (searchresultsCount > 0) {
                captionCount = String.format("%s (%s ...)", searchParamsSummary, Utils.getDisplayStringFromNumber(searchresultsCount));
            } else {
                captionCount = String.format("%s", searchParamsSummary);
            }
        } else {
            captionCount = String.format("%s (%s)", searchParamsSummary, Utils.getDisplayStringFromNumber(searchresultsCount));
        }
        if (mProgress.isShowing()) {
            captionParams = getResources().getString(R.string.title_activity_handset_searchresults_list);
        } else {
            captionParams = captionCount;
            captionCount = getResources().getString(R.string.txt_searchresults_searching);
        }
        // mAlternativeTitle is set before the refresh call, which updates the action bar title.
        mAlternativeTitle = captionParams;
        refreshSelectedNavigationItemAndActionBarTitle();
        mProgress.setMessage(captionCount);
    }

    /**
     * Sets the text of the view used as the list's empty view, so it is seen only when no rows are
     * visible. While searching it is blank; after the search it says nothing was found when there
     * are no results, or suggests changing the filter when all results are filtered out.
     */
    private void refreshNoItemsInfo() {
        TextView tv = (TextView) findViewById(R.id.handsetSearchresultsTextViewNoItems);
        if (SearchManager.getInstance().getIsSearching()) {
            tv.setText("");
        } else {
            if (SearchManager.getInstance().getTotalSearchresultsCount() == 0) {
                tv.setText(R.string.txt_searchresults_no_items_found);
            } else {
                tv.setText(R.string.txt_searchresults_no_items_found_adjust_filter);
            }
        }
    }

    @Override
    protected int getOptionsMenuId() {
        return R.menu.menu_filter;
    }

    @Override
    protected boolean optionsMenuItemClicked(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.menu_item_filter:
                result = true;
                // The filter activity gets the current filter and sort plus values taken from all
                // results, not only the visible ones, so its choices cover results the filter now
                // hides.
                Intent intent = new Intent(this, HandsetSearchresultsFilterActivity.class);
                intent.putExtra("filter", SearchManager.getInstance().getLstFilter());
                intent.putExtra("sort", SearchManager.getInstance().getSort());
                ArrayList<String> lstMarketblaceNames = new ArrayList<String>();
                float maxPrice = 0;
                for (Searchresult tmpSR : SearchManager.getInstance().getLstAllSearchresults()) {
                    // Marketplace names are gathered without duplicates in one pass and then
                    // sorted ignoring case.
                    if (!lstMarketblaceNames.contains(tmpSR.marketplaceName)) {
                        lstMarketblaceNames.add(tmpSR.marketplaceName);
                    }
                    if (tmpSR.getPriceForSort() > maxPrice) {
                        maxPrice = tmpSR.getPriceForSort();
                    }
                }
                Collections.sort(lstMarketblaceNames, String.CASE_INSENSITIVE_ORDER);

                intent.putExtra("available_marketplace_names", lstMarketblaceNames);
                // The highest sort price is rounded up, so a top price of 19.2 is passed as 20 and
                // the range includes it. With no results the value is 0.
                intent.putExtra("max_price", (int) Math.ceil(maxPrice));
                intent.putExtra("marketplace_totals", SearchManager.getInstance().getHmMarketplaceNamesTotalSearchresultsCount());
                startActivityForResult(intent, REQUEST_SHOW_FILTER);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After this call no SearchManager messages reach the activity; onResume catches up on
        // anything missed.
        SearchManager.getInstance().removeSearchManagerMessageReceiver(mSearchManagerMessageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered before startSearch, so messages sent when the search starts
        // reach this activity.
        SearchManager.getInstance().addSearchManagerMessageReceiver(mSearchManagerMessageReceiver);
        // A search that finished while paused sent its message to nobody.
        if (!SearchManager.getInstance().getIsSearching()) {
            // If no search is running, the dialog is dismissed and the list, captions and empty
            // text are rebuilt from the current SearchManager state.
            mProgress.dismiss();
            mSearchresultListViewAdapter.notifyDataSetChanged();
            refreshCaptions();
            refreshNoItemsInfo();
        }
        if (mStartSearchOnResume) {
            mStartSearchOnResume = false;
            SearchManager.getInstance().startSearch(mSearchParams, SettingsManager.getInstance().getSelectedCountryId(), this);
        }
    }

    @Override
    public void onReceiveResult(SearchManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
        // Each message refreshes only what it can change. The progress dialog is shown or
        // dismissed before refreshCaptions, since the captions depend on whether the dialog is
        // showing.
        switch (resultCode) {
            case R.id.MSG_SEARCH_MANAGER_SEARCH_FINISHED_FOR_ALL_MARKETPLACES:
                mProgress.dismiss();
                mSearchresultListViewAdapter.notifyDataSetChanged();
                refreshCaptions();
                refreshNoItemsInfo();
                break;
            case R.id.MSG_SEARCH_MANAGER_SEARCHRESULTS_REFRESHED:
                mSearchresultListViewAdapter.notifyDataSetChanged();
                refreshCaptions();
                refreshNoItemsInfo();
                break;
            case R.id.MSG_SEARCH_MANAGER_WILL_START_SEARCH_WITH_SEARCHPARAMS:
                mProgress.show();
                mSearchresultListViewAdapter.notifyDataSetChanged();
                refreshCaptions();
                refreshNoItemsInfo();
                break;
            // A search cancelled by the user closes the activity after updating its views.
            case R.id.MSG_SEARCH_MANAGER_SEARCH_CANCELLED_BY_USER:
                mProgress.dismiss();
                refreshCaptions();
                refreshNoItemsInfo();
                finish();
                break;
            // A filter change alters which rows are visible, so the empty text is updated, but the
            // totals in the captions stay the same.
            case R.id.MSG_SEARCH_MANAGER_SEARCHRESULTS_FILTER_CHANGED:
                mSearchresultListViewAdapter.notifyDataSetChanged();
                refreshNoItemsInfo();
                break;
            // A sort change only reorders rows, so neither the captions nor the empty text change.
            case R.id.MSG_SEARCH_MANAGER_SEARCHRESULTS_SORT_CHANGED:
                mSearchresultListViewAdapter.notifyDataSetChanged();
                break;
            // One marketplace finishing can raise the total count, so only the captions are
            // refreshed; rows are redrawn by the other messages.
            case R.id.MSG_SEARCH_MANAGER_SEARCH_FINISHED_FOR_MARKETPLACE:
                refreshCaptions();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // From the details activity only result codes 2 and 3 lead to a redraw; other results
        // leave the list as it is.
        if ((requestCode == REQUEST_SHOW_DETAILS) && ((resultCode == 2) || (resultCode == 3))) {
            mSearchresultListViewAdapter.notifyDataSetChanged();
            refreshCaptions();
            refreshNoItemsInfo();
        } else if ((requestCode == REQUEST_SHOW_FILTER) && (resultCode == 2)) {
            boolean dataChanged = false;
            Bundle extras = data.getExtras();
            if (extras != null) {
                // Sort and filter are each applied only when present in the returned extras. Views
                // are refreshed only if at least one was applied.
                if (extras.get("sort") != null) {
                    SearchManager.getInstance().setSort((SearchManager.SearchresultsSortType) extras.getSerializable("sort"));
                    dataChanged = true;
                }
                if (extras.get("filter") != null) {
                    SearchManager.getInstance().setFilter((ArrayList) extras.getSerializable("filter"));
                    dataChanged = true;
                }
            }
            if (dataChanged) {
                mSearchresultListViewAdapter.notifyDataSetChanged();
                refreshCaptions();
                refreshNoItemsInfo();
            }
        }
    }
}
