/*
 * Shows search results from SearchManager in a tablet grid and lets the user act on them. A tap
 * opens either a details activity or the item's website, depending on a setting, and a long press
 * offers both actions plus adding to or removing from the watchlist. A row of flow buttons above
 * the grid shows the active filters as removable chips, with buttons to add a filter or pick a
 * sort. Filter and sort changes go back to SearchManager. Its messages arrive in onReceiveResult,
 * which refreshes the adapter, rebuilds the flow buttons and passes progress captions to the
 * interaction listener.
 */
package com.calvetro.pricepirates.android.ui.tablet;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.SearchManager;
import com.calvetro.pricepirates.android.search.SearchManagerMessageReceiver;
import com.calvetro.pricepirates.android.search.SearchParams;
import com.calvetro.pricepirates.android.search.Searchresult;
import com.calvetro.pricepirates.android.search.SearchresultListViewAdapter;
import com.calvetro.pricepirates.android.search.SearchresultsItemFilter;
import com.calvetro.pricepirates.android.ui.universal.FlowButton;
import com.calvetro.pricepirates.android.ui.universal.FlowLayout;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;

import java.util.ArrayList;

public class TabletSearchresultsFragment extends TabletBaseFragment {

    /**
     * String tags on the add-filter and sort flow buttons; onFlowButtonClick matches them with
     * equals to tell these two buttons apart from filter chips.
     */
    private static final String TAG_BTN_FILTER_ADD = "tag_btn_filter_add";
    private static final String TAG_BTN_SORT = "tag_btn_sort";
    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell a returning
     * details activity from a returning filter-add activity.
     */
    private static final int REQUEST_SHOW_DETAILS = 1;
    private static final int REQUEST_SHOW_FILTER_ADD = 2;

    private SearchresultListViewAdapter mSearchresultListViewAdapter;
    private ArrayList<SearchManager.SearchresultsSortType> mLstAvailableSortTypes;

    /**
     * The arguments bundle is empty; no code in this class reads arguments.
     */
    public static TabletSearchresultsFragment newInstance() {
        final TabletSearchresultsFragment fragment = new TabletSearchresultsFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tablet_searchresults, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The small container's flow layout aligns its children to the right.
        final FlowLayout flSmall = (FlowLayout)((ViewGroup)getView().findViewById(R.id.tablet_searchresults_small))
                .findViewById(R.id.tablet_searchresults_small_flow);
        flSmall.setAlign(FlowLayout.Align.AlignRight);

        final GridView gv = (GridView) getView().findViewById(R.id.tablet_searchresults_big_grid);

        // The adapter is built on SearchManager's visible-results list rather than the full list.
        // Later refreshes only call notifyDataSetChanged, so the grid shows whatever that list
        // holds at that moment.
        mSearchresultListViewAdapter = new SearchresultListViewAdapter(getActivity(),
                0,
                SearchManager.getInstance().getLstVisibleSearchresults(),
                false,
                gv);
        gv.setAdapter(mSearchresultListViewAdapter);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast expects each grid cell to carry a
                // SearchresultListViewAdapter.ViewHolderProduct as its tag; uniqueId, offerURL and
                // marketplaceId are read from it.
                final SearchresultListViewAdapter.ViewHolderProduct product = (SearchresultListViewAdapter.ViewHolderProduct)view.getTag();
                // When the open-website setting is off, a tap opens the details activity for
                // result; when it is on, the offer URL goes to the listener instead.
                if (!SettingsManager.getInstance().getClickOpenWebsiteSearchresultList()) {
                    final Intent intent = new Intent(parent.getContext(), TabletSearchresultsDetailsActivity.class);
                    intent.putExtra("uniqueid", product.uniqueId);
                    startActivityForResult(intent, REQUEST_SHOW_DETAILS);
                } else {
                    informFragmentInteractionListenerOpenItemURLWithTracker(product.offerURL, product.marketplaceId);
                }
            }
        });

        // Registering the grid makes long presses raise a context menu. The listener below fills
        // that menu, and onContextItemSelected handles the chosen item.
        registerForContextMenu(gv);
        gv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                if (view.getId() == R.id.tablet_searchresults_big_grid) {
                    final String titleOpenDetails = getResources().getString(R.string.txt_searchresults_item_option_open_details);
                    final String titleOpenDetailsDefault = getResources().getString(R.string.txt_searchresults_item_option_open_details_default);
                    final String titleOpenWebsite = getResources().getString(R.string.txt_searchresults_item_option_open_website);
                    final String titleOpenWebsiteDefault = getResources().getString(R.string.txt_searchresults_item_option_open_website_default);
                    // The "default" title goes on whichever action a plain tap performs under the
                    // current setting; the other action gets the plain title.
                    if (!SettingsManager.getInstance().getClickOpenWebsiteSearchresultList()) {
                        menu.add(0, R.id.menu_item_searchresult_list_option_open_details, 0, titleOpenDetailsDefault);
                        menu.add(0, R.id.menu_item_searchresult_list_option_open_website, 1, titleOpenWebsite);
                    } else {
                        menu.add(0, R.id.menu_item_searchresult_list_option_open_details, 0, titleOpenDetails);
                        menu.add(0, R.id.menu_item_searchresult_list_option_open_website, 1, titleOpenWebsiteDefault);
                    }

                    // menuInfo is cast to AdapterContextMenuInfo, whose position locates the
                    // pressed result in the grid.
                    final GridView gv = (GridView)view;
                    final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
                    final Searchresult searchresult = (Searchresult)gv.getItemAtPosition(acmi.position);
                    // Only one watchlist entry is shown, at order 2 after the two open actions:
                    // add if the result's uniqueId is not in the watchlist, otherwise remove.
                    if (!WatchlistManager.getInstance().isUniqueIdInWatchlist(searchresult.uniqueId)) {
                        menu.add(0, R.id.menu_item_searchresult_list_option_add_to_watchlist, 2, R.string.txt_searchresults_item_option_add_to_watchlist);
                    } else {
                        menu.add(0, R.id.menu_item_searchresult_list_option_remove_from_watchlist, 2, R.string.txt_searchresults_item_option_remove_from_watchlist);
                    }

                }
            }
        });

        // The order of this list sets the order of options in the sort dialog.
        // showSortSelectionDialog maps the chosen index straight back into this list.
        mLstAvailableSortTypes = new ArrayList<SearchManager.SearchresultsSortType>();
        mLstAvailableSortTypes.add(SearchManager.SearchresultsSortType.SearchresultsSortTypeRelevanceAsc);
        mLstAvailableSortTypes.add(SearchManager.SearchresultsSortType.SearchresultsSortTypeTitleAsc);
        mLstAvailableSortTypes.add(SearchManager.SearchresultsSortType.SearchresultsSortTypePriceAsc);
        mLstAvailableSortTypes.add(SearchManager.SearchresultsSortType.SearchresultsSortTypePriceDesc);
        mLstAvailableSortTypes.add(SearchManager.SearchresultsSortType.SearchresultsSortTypePricePlusShippingAsc);
        mLstAvailableSortTypes.add(SearchManager.SearchresultsSortType.SearchresultsSortTypePricePlusShippingDesc);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean bRetVal = false;

        // Items without adapter menu info, or from another fragment's grid, return false, which
        // lets the activity or other fragments handle them.
        final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // targetView is a grid cell, so its parent is compared with this fragment's grid to
        // confirm the menu came from here.
        if (acmi != null && acmi.targetView.getParent() == getView().findViewById(R.id.tablet_searchresults_big_grid)) {
            // The result is taken from the adapter at the menu's position; a null result leaves
            // bRetVal false.
            final Searchresult searchresult = mSearchresultListViewAdapter.getItem(acmi.position);
            if (searchresult != null) {
                switch (item.getItemId()) {
                    case R.id.menu_item_searchresult_list_option_open_details: {
                        final Intent intent = new Intent(getActivity(), TabletSearchresultsDetailsActivity.class);
                        intent.putExtra("uniqueid", searchresult.uniqueId);
                        startActivityForResult(intent, REQUEST_SHOW_DETAILS);
                        bRetVal = true;
                        break;
                    }
                    case R.id.menu_item_searchresult_list_option_open_website: {
                        // The website action uses searchresult.url, whereas a grid tap uses the
                        // view holder's offerURL.
                        informFragmentInteractionListenerOpenItemURLWithTracker(searchresult.url, searchresult.marketplaceId);
                        bRetVal = true;
                        break;
                    }
                    case R.id.menu_item_searchresult_list_option_add_to_watchlist: {
                        try {
                            // Nothing happens when addWatchlistItem returns false. On success a
                            // toast is shown and the grid is redrawn, since cells may show
                            // watchlist state. Exceeding the watchlist limit throws, and the toast
                            // shows e.getMaxCount() through the format string. Either way the item
                            // counts as handled.
                            if (WatchlistManager.getInstance().addWatchlistItem(searchresult.toWatchlistItem())) {
                                Toast.makeText(getActivity(),
                                        R.string.txt_item_added_to_watchlist,
                                        Toast.LENGTH_SHORT).show();
                                mSearchresultListViewAdapter.notifyDataSetChanged();
                            }
                        } catch (WatchlistManager.WatchlistManagerMaxItemsCountExceededException e) {
                            Toast.makeText(
                                    getActivity(),
                                    String.format(getResources().getString(R.string.txt_error_watchlist_max_items_count_exceeded_format),
                                            e.getMaxCount()),
                                    Toast.LENGTH_SHORT).show();
                        }
                        bRetVal = true;
                        break;
                    }
                    case R.id.menu_item_searchresult_list_option_remove_from_watchlist: {
                        // Membership is checked before removing, so a result that has already left
                        // the watchlist gives no toast and no redraw, but the item is still
                        // reported as handled.
                        if (WatchlistManager.getInstance().isUniqueIdInWatchlist(searchresult.uniqueId)) {
                            if (WatchlistManager.getInstance().removeWatchlistItem(searchresult.toWatchlistItem())) {
                                Toast.makeText(getActivity(),
                                        R.string.txt_item_removed_from_watchlist,
                                        Toast.LENGTH_SHORT).show();
                                mSearchresultListViewAdapter.notifyDataSetChanged();
                            }
                        }
                        bRetVal = true;
                        break;
                    }
                }
            }
        }

        return bRetVal;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Flow buttons are rebuilt on every resume, so filters or results changed while another
        // activity was in front are reflected.
        refreshFlowButtons();

        refreshNoItemsInfo();
    }

    @Override
    public void refreshContainerVisibility() {
        final ViewGroup vgSmall = (ViewGroup)getView().findViewById(R.id.tablet_searchresults_small);
        final ViewGroup vgBig = (ViewGroup)getView().findViewById(R.id.tablet_searchresults_big);

        // The two conditions are complementary, so exactly one container is visible. The small
        // container shows only for the watchlist split-view type, and the big grid shows for every
        // other type.
        vgSmall.setVisibility((SettingsManager.getInstance().getTabletSplitViewType() == Utils.UITabletSplitViewVisibleType.UITabletSplitViewVisibleTypeWatchlist) ? View.VISIBLE : View.GONE);
        vgBig.setVisibility((SettingsManager.getInstance().getTabletSplitViewType() != Utils.UITabletSplitViewVisibleType.UITabletSplitViewVisibleTypeWatchlist) ? View.VISIBLE : View.GONE);
    }

    /**
     * Delegates to refreshSmallButtonVisibility with this fragment's small container and its
     * button ids.
     */
    @Override
    public void refreshContainerContentVisibility() {
        // Small container
        refreshSmallButtonVisibility(R.id.tablet_searchresults_small, R.id.tablet_searchresults_small_button);
    }

    @Override
    public void refreshContainerContent() {
        mSearchresultListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true only for the small container or its button. Both ask the listener to show
     * search results together with the watchlist; any other view id returns false.
     */
    @Override
    public boolean onClick(View view) {
        boolean bRetVal = false;

        switch (view.getId()) {
            case R.id.tablet_searchresults_small:
            case R.id.tablet_searchresults_small_button: {
                informFragmentInteractionListener(R.id.MSG_TABLET_SHOW_SEARCHRESULTS_AND_WATCHLIST, null);
                bRetVal = true;
                break;
            }
        }

        return bRetVal;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result codes 2 and 3 from the details activity trigger a redraw and a flow-button
        // rebuild. Any other code from that request is ignored.
        if (requestCode == REQUEST_SHOW_DETAILS && (resultCode == 2 || resultCode == 3)) {
            mSearchresultListViewAdapter.notifyDataSetChanged();
            refreshFlowButtons();
            refreshNoItemsInfo();
        } else if (requestCode == REQUEST_SHOW_FILTER_ADD && resultCode == 2) {
            final Bundle extras = data.getExtras();
            if (extras != null) {
                if (extras.get("result_filter") != null) {
                    // The filter list is copied before editing. The change reaches SearchManager
                    // only through the setFilter call at the end.
                    final ArrayList<SearchresultsItemFilter> lstFilter = new ArrayList<SearchresultsItemFilter>();
                    lstFilter.addAll(SearchManager.getInstance().getLstFilter());

                    final SearchresultsItemFilter filter = (SearchresultsItemFilter)extras.getSerializable("result_filter");
                    // Only one price filter at a time: replace an existing one
                    if (filter.type == SearchresultsItemFilter.SearchresultsItemFilterType.SearchresultsItemFilterTypePrice) {
                        // Finds the index of the first price filter. For example, with
                        // [marketplace, price] the index becomes 1, that entry is removed, and the
                        // new price filter is appended, giving [marketplace, newPrice]. Filters of
                        // other types are appended without any duplicate check.
                        int index = -1;
                        int tmpIndex = 0;
                        for (SearchresultsItemFilter tmpFilter : lstFilter) {
                            if (tmpFilter.type == SearchresultsItemFilter.SearchresultsItemFilterType.SearchresultsItemFilterTypePrice) {
                                index = tmpIndex;
                                break;
                            }
                            tmpIndex++;
                        }
                        if (index > -1) {
                            lstFilter.remove(index);
                        }
                    }
                    lstFilter.add(filter);
                    SearchManager.getInstance().setFilter(lstFilter);
                }
            }
        }
    }

    @Override
    public void onReceiveResult(SearchManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
        // Receiver for messages from SearchManager
        switch (resultCode) {
            case R.id.MSG_SEARCH_MANAGER_WILL_START_SEARCH_WITH_SEARCHPARAMS: {
                // Extras are checked step by step, so a search-start message without search params
                // still updates the progress state and the grid.
                if (resultData != null) {
                    if (resultData.containsKey("searchparams")) {
                        final SearchParams searchParams = (SearchParams)resultData.getSerializable("searchparams");
                        if (searchParams != null) refreshProgressCaption(searchParams);
                    }
                }
                // A generic "searching" caption is sent after any summary caption from
                // refreshProgressCaption, and then the listener is told to show the searching
                // progress.
                informFragmentInteractionListener(R.id.MSG_TABLET_REFRESH_PROGRESS_CAPTION, getActivity().getResources().getString(R.string.txt_searchresults_searching));
                informFragmentInteractionListener(R.id.MSG_TABLET_SHOW_PROGRESS_IS_SEARCHING, null);

                mSearchresultListViewAdapter.notifyDataSetChanged();
                refreshFlowButtons();
                refreshNoItemsInfo();
                // In the watchlist split-view type, refreshContainerVisibility hides the big grid.
                // The listener is therefore asked to show search results and watchlist together
                // when a search starts.
                if (SettingsManager.getInstance().getTabletSplitViewType() == Utils.UITabletSplitViewVisibleType.UITabletSplitViewVisibleTypeWatchlist) {
                    informFragmentInteractionListener(R.id.MSG_TABLET_SHOW_SEARCHRESULTS_AND_WATCHLIST, null);
                }
                break;
            }
            case R.id.MSG_SEARCH_MANAGER_SEARCH_FINISHED_FOR_MARKETPLACE: {
                // Each marketplace that finishes only updates the caption, which carries the
                // running result count; the grid itself is redrawn when all marketplaces are done.
                if (resultData != null) {
                    if (resultData.containsKey("searchparams")) {
                        final SearchParams searchParams = (SearchParams)resultData.getSerializable("searchparams");
                        if (searchParams != null) refreshProgressCaption(searchParams);
                    }
                }
                break;
            }
            case R.id.MSG_SEARCH_MANAGER_SEARCH_FINISHED_FOR_ALL_MARKETPLACES: {
                informFragmentInteractionListener(R.id.MSG_TABLET_HIDE_PROGRESS, null);

                mSearchresultListViewAdapter.notifyDataSetChanged();
                refreshFlowButtons();
                refreshNoItemsInfo();
                // A toast appears only when the final total is zero; the progress indicator is
                // hidden in every case.
                if (SearchManager.getInstance().getTotalSearchresultsCount() == 0) {
                    Toast.makeText(getActivity(),
                            R.string.txt_searchresults_no_items_found,
                            Toast.LENGTH_SHORT).show();
                }

                break;
            }
            case R.id.MSG_SEARCH_MANAGER_SEARCHRESULTS_FILTER_CHANGED:
            case R.id.MSG_SEARCH_MANAGER_SEARCHRESULTS_REFRESHED: {
                mSearchresultListViewAdapter.notifyDataSetChanged();
                refreshFlowButtons();
                refreshNoItemsInfo();
                break;
            }
            // A sort change only reorders items, so only the adapter is notified and the flow
            // buttons stay as they are.
            case R.id.MSG_SEARCH_MANAGER_SEARCHRESULTS_SORT_CHANGED: {
                mSearchresultListViewAdapter.notifyDataSetChanged();
                break;
            }
            // Cancelling hides progress and rebuilds the flow buttons from the current total, but
            // does not notify the adapter.
            case R.id.MSG_SEARCH_MANAGER_SEARCH_CANCELLED_BY_USER: {
                Toast.makeText(getActivity(),
                        R.string.txt_search_cancelled_by_user,
                        Toast.LENGTH_SHORT).show();

                informFragmentInteractionListener(R.id.MSG_TABLET_HIDE_PROGRESS, null);

                refreshFlowButtons();
                refreshNoItemsInfo();
            }
        }
    }

    private void refreshFlowButtons() {
        final ViewGroup vgBigFlow = (ViewGroup) ((ViewGroup)getView().findViewById(R.id.tablet_searchresults_big))
                .findViewById(R.id.tablet_searchresults_big_flow);

        // The row is rebuilt from scratch on each call. Without removeAllViews, every refresh
        // would add another set of chips and buttons.
        vgBigFlow.removeAllViews();

        // Nothing is shown when there are no results at all. For example, a total of 1 gives the
        // filter chips and the add button but no sort button, and a total of 2 or more adds the
        // sort button.
        if (SearchManager.getInstance().getTotalSearchresultsCount() != 0) {
            // Filters
            for (SearchresultsItemFilter tmpFilter : SearchManager.getInstance().getLstFilter()) {
                // Each chip is tagged with its own SearchresultsItemFilter object, which
                // onFlowButtonClick uses to remove that filter.
                vgBigFlow.addView(createFlowButton(
                                getActivity(),
                                tmpFilter.getCaptionShort(),
                                getActivity().getResources().getDrawable(R.drawable.icon_minus),
                                null,
                                tmpFilter),
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Button for adding more filters
            vgBigFlow.addView(createFlowButton(
                            getActivity(),
                            getActivity().getResources().getString(R.string.txt_flow_button_filter_add_title),
                            getActivity().getResources().getDrawable(R.drawable.icon_plus),
                            null,
                            TAG_BTN_FILTER_ADD),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Button for setting the sort type
            if (SearchManager.getInstance().getTotalSearchresultsCount() > 1) {
                vgBigFlow.addView(createFlowButton(
                                getActivity(),
                                getActivity().getResources().getString(R.string.txt_flow_button_sort_title),
                                null,
                                null,
                                TAG_BTN_SORT),
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    @Override
    public void onFlowButtonClick(FlowButton button) {
        // The action depends on the tag's exact runtime class. A String tag selects the add-filter
        // or sort dialog, and a SearchresultsItemFilter tag removes that filter. Tags of any other
        // class are ignored.
        if (button != null && button.getTag() != null) {
            final Object obj = button.getTag();
            if (obj.getClass() == String.class) {
                if (((String)obj).equals(TAG_BTN_FILTER_ADD)) {
                    showFilterSelectionDialog();
                } else if (((String)obj).equals(TAG_BTN_SORT)) {
                    showSortSelectionDialog();
                }
            } else if (obj.getClass() == SearchresultsItemFilter.class) {
                final ArrayList<SearchresultsItemFilter> lstFilter = new ArrayList<SearchresultsItemFilter>();
                lstFilter.addAll(SearchManager.getInstance().getLstFilter());
                // ArrayList.remove(Object) removes the first entry that equals the tapped filter.
                // The shortened list is then passed to setFilter.
                lstFilter.remove(obj);
                SearchManager.getInstance().setFilter(lstFilter);
            }
        }
    }

    private void showFilterSelectionDialog() {
        final ArrayList<String> lstMarketplaceNames = new ArrayList<String>();
        float maxPrice = 0.0f;
        // The loop runs over all results, not the visible ones in the grid, so the marketplace
        // names and price ceiling are not narrowed by filters already set. Names are kept once
        // each, in the order they are first seen.
        for (Searchresult tmpSR : SearchManager.getInstance().getLstAllSearchresults()) {
            if (!lstMarketplaceNames.contains(tmpSR.marketplaceName)) lstMarketplaceNames.add(tmpSR.marketplaceName);
            if (tmpSR.getPriceForSort() > maxPrice) maxPrice = tmpSR.getPriceForSort();
        }
        // The highest sort price is rounded up to a whole number, so 19.01 becomes 20, and with no
        // results it stays 0.
        int dMaxPrice = (int)Math.ceil(maxPrice);

        Intent intent = new Intent(getActivity(), TabletSearchresultsFilterAddActivity.class);
        // The filter activity receives the current filters, the price ceiling, the marketplace
        // names and the per-marketplace totals. It replies through onActivityResult under
        // REQUEST_SHOW_FILTER_ADD.
        intent.putExtra("filter", SearchManager.getInstance().getLstFilter());
        intent.putExtra("max_price", dMaxPrice);
        intent.putExtra("available_marketplace_names", lstMarketplaceNames);
        intent.putExtra("marketplace_totals", SearchManager.getInstance().getHmMarketplaceNamesTotalSearchresultsCount());
        startActivityForResult(intent, REQUEST_SHOW_FILTER_ADD);
    }

    private void showSortSelectionDialog() {
        final Resources res = getActivity().getResources();
        int selectedSortTypeIndex = 0;
        int currentSortTypeIndex = 0;
        final ArrayList<String> lstSortOptions = new ArrayList<String>();
        for (SearchManager.SearchresultsSortType tmpSortType : mLstAvailableSortTypes) {
            lstSortOptions.add(SearchManager.getSearchresultsSortTypeAsString(tmpSortType, res));
            // The pre-checked option is the current sort's position in mLstAvailableSortTypes. For
            // example, PriceAsc gives index 2. If the current sort is not in the list, index 0 is
            // checked.
            if (tmpSortType == SearchManager.getInstance().getSort()) selectedSortTypeIndex = currentSortTypeIndex;
            currentSortTypeIndex++;
        }
        final String arrSortOptions[] = lstSortOptions.toArray(new String[lstSortOptions.size()]);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.filter_group_title_sort)
                .setSingleChoiceItems(arrSortOptions, selectedSortTypeIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the options array, which was built in the same order as
                        // mLstAvailableSortTypes, so it maps straight back to a sort type.
                        SearchManager.getInstance().setSort(mLstAvailableSortTypes.get(which));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void refreshProgressCaption(SearchParams searchParams) {
        final int searchresultsCount = SearchManager.getInstance().getTotalSearchresultsCount();
        String searchParamsSummary = "";
        final String txtBarcodeLabel = getResources().getString(R.string.txt_search_history_barcode_label);
        // The summary stays an empty string when searchParams or its caption is null.
        if (searchParams != null && searchParams.getCaption(txtBarcodeLabel) != null) {
            searchParamsSummary = searchParams.getCaption(txtBarcodeLabel);
        }
        String searchInfo;
        // While searching, the count is shown with " ..." and is left out when it is still zero.
        // Once the search is done the count is always shown, even when it is 0. For example, 12
        // results while searching give "summary (12 ...)", with the number formatted by
        // Utils.getDisplayStringFromNumber.
        if (SearchManager.getInstance().getIsSearching()) {
            if (searchresultsCount > 0) {
                searchInfo = String.format("%s (%s ...)", searchParamsSummary, Utils.getDisplayStringFromNumber(searchresultsCount));
            } else {
                searchInfo = String.format("%s", searchParamsSummary);
            }
        } else {
            searchInfo = String.format("%s (%s)", searchParamsSummary, Utils.getDisplayStringFromNumber(searchresultsCount));
        }

        informFragmentInteractionListener(R.id.MSG_TABLET_REFRESH_PROGRESS_CAPTION, searchInfo);
    }

    private void refreshNoItemsInfo() {
    }
}
