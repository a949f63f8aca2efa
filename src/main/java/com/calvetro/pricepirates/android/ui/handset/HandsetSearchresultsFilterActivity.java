/*
 * Lets the user edit the list of search result filters and pick one of six sort types. It starts
 * from the filters, sort type, maximum price, marketplace names and marketplace totals passed as
 * intent extras. Every change redraws all rows, and each row carries its filter or sort type as
 * view tag; buttonClicked reads that tag to remove a filter or select a sort. New filters come
 * back from HandsetSearchresultsFilterAddActivity through onActivityResult. Apply compares the
 * edits with copies taken at start and returns only what changed, with
 * RESULT_CODE_SOMETHING_CHANGED; Cancel leaves RESULT_CODE_NOTHING_CHANGED.
 */
package com.calvetro.pricepirates.android.ui.handset;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.search.SearchManager;
import com.calvetro.pricepirates.android.search.SearchManager.SearchresultsSortType;
import com.calvetro.pricepirates.android.search.SearchresultsItemFilter;
import com.calvetro.pricepirates.android.search.SearchresultsItemFilter.SearchresultsItemFilterType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class HandsetSearchresultsFilterActivity extends HandsetBaseFilterActivity {

    /**
     * View id given only to the add-filter button. Every other row passes 0 and is told apart by
     * its tag in buttonClicked.
     */
    private static final int ID_BTN_ADD_FILTER = 100;

    public static final String KEY_FILTER = "filter";
    public static final String KEY_SORT = "sort";
    public static final String KEY_MAX_PRICE = "max_price";
    public static final String KEY_AVAILABLE_MARKETPLACE_NAMES = "available_marketplace_names";
    public static final String KEY_MARKETPLACE_TOTALS = "marketplace_totals";

    public static final int RESULT_CODE_NOTHING_CHANGED = 1;
    public static final int RESULT_CODE_SOMETHING_CHANGED = 2;

    private static final int REQUEST_ADD_FILTER = 101;

    private ArrayList<SearchresultsItemFilter> mLstFilter;
    /**
     * Filters as received, sorted with ComparatorType. Apply compares them position by position
     * with mLstFilter, which each redraw sorts with the same comparator, so a mere difference in
     * order is not reported as a change.
     */
    private ArrayList<SearchresultsItemFilter> mLstFilterBackup;

    private ArrayList<String> mLstAvailableMarketplaceNames;
    private HashMap<String, Number> mHmMarketplaceTotals;
    private int mMaxPrice;

    private SearchresultsSortType mSort;
    /**
     * Sort type as received, compared by identity on apply.
     */
    private SearchresultsSortType mSortBackup;
    private ArrayList<SearchresultsSortType> mLstAvailableSortTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.activity_handset_searchresults_filter, mFrameLayout);
        mAlternativeTitle = getResources().getString(R.string.title_activity_handset_searchresults_filter);

        // Defaults when extras are missing: relevance sort, no filters, no marketplaces and a
        // maximum price of 0.
        mSort = SearchresultsSortType.SearchresultsSortTypeRelevanceAsc;
        mSortBackup = mSort;
        mLstFilter = new ArrayList<>();
        mLstFilterBackup = new ArrayList<>();
        mLstAvailableMarketplaceNames = new ArrayList<>();
        mHmMarketplaceTotals = new HashMap<>();
        mMaxPrice = 0;

        // The six sort options, in the order their rows are drawn.
        mLstAvailableSortTypes = new ArrayList<>();
        mLstAvailableSortTypes.add(SearchresultsSortType.SearchresultsSortTypeRelevanceAsc);
        mLstAvailableSortTypes.add(SearchresultsSortType.SearchresultsSortTypeTitleAsc);
        mLstAvailableSortTypes.add(SearchresultsSortType.SearchresultsSortTypePriceAsc);
        mLstAvailableSortTypes.add(SearchresultsSortType.SearchresultsSortTypePriceDesc);
        mLstAvailableSortTypes.add(SearchresultsSortType.SearchresultsSortTypePricePlusShippingAsc);
        mLstAvailableSortTypes.add(SearchresultsSortType.SearchresultsSortTypePricePlusShippingDesc);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.get(KEY_SORT) != null) {
                mSort = (SearchresultsSortType) extras.getSerializable(KEY_SORT);
                mSortBackup = mSort;
            }

            if (extras.get(KEY_FILTER) != null) {
                mLstFilter.addAll((ArrayList<SearchresultsItemFilter>) extras.getSerializable(KEY_FILTER));
                mLstFilterBackup.addAll(mLstFilter);
                Collections.sort(mLstFilterBackup, new SearchresultsItemFilter.ComparatorType());
            }

            if (extras.get(KEY_MAX_PRICE) != null) {
                mMaxPrice = extras.getInt(KEY_MAX_PRICE);
            }

            if (extras.get(KEY_AVAILABLE_MARKETPLACE_NAMES) != null) {
                mLstAvailableMarketplaceNames.addAll((ArrayList<String>) extras.getSerializable(
                        KEY_AVAILABLE_MARKETPLACE_NAMES));
            }

            if (extras.get(KEY_MARKETPLACE_TOTALS) != null) {
                mHmMarketplaceTotals.putAll((HashMap<String, Number>) extras.getSerializable(KEY_MARKETPLACE_TOTALS));
            }

            // Rows are drawn only when extras are present; without extras the layout stays empty.
            refreshSearchresultsFilterAndSortItems();
        }

        // This stays the result unless apply finds a change.
        setResult(RESULT_CODE_NOTHING_CHANGED);
    }

    @Override
    protected NavigationType getNavigationType() {
        return NavigationType.NavigationTypeUp;
    }

    @Override
    protected void activityStartTransition() {
        overridePendingTransition(R.anim.slide_in_from_top_to_bottom, R.anim.keep_position);
    }

    @Override
    protected void activityEndTransition() {
        overridePendingTransition(R.anim.keep_position, R.anim.slide_out_from_bottom_to_top);
    }

    @Override
    protected int getOptionsMenuId() {
        return R.menu.menu_apply_cancel;
    }

    @Override
    protected boolean optionsMenuItemClicked(MenuItem item) {
        boolean handled = false;

        if (item.getItemId() == R.id.menu_item_apply) {

            boolean sortChanged = false;
            boolean filterChanged = false;

            if (mSort != mSortBackup) {
                sortChanged = true;
            }

            // Lists of different size count as changed without comparing elements; for example,
            // removing one of two filters gives sizes 2 and 1. Lists of equal size are compared
            // pairwise with equals.
            if (mLstFilter.size() == mLstFilterBackup.size()) {
                for (int i = 0; i < mLstFilter.size(); i++) {
                    if (!mLstFilter.get(i).equals(mLstFilterBackup.get(i))) {
                        filterChanged = true;

                        break;
                    }
                }
            } else {
                filterChanged = true;
            }

            Intent intent = new Intent();

            // Only the parts that changed go into the intent. When nothing changed, setResult is
            // skipped and the caller gets the RESULT_CODE_NOTHING_CHANGED set in onCreate.
            if (sortChanged) {
                intent.putExtra(KEY_SORT, mSort);
            }

            if (filterChanged) {
                intent.putExtra(KEY_FILTER, mLstFilter);
            }

            if ((sortChanged || filterChanged)) {
                setResult(RESULT_CODE_SOMETHING_CHANGED, intent);
            }

            finish();

            handled = true;
        } else if (item.getItemId() == R.id.menu_item_cancel) {
            // Cancel discards all edits by finishing without changing the result.
            finish();

            handled = true;
        }

        return handled;
    }

    /**
     * Rebuilds all rows from scratch: the filter group with one minus row per filter, then the add
     * button, then the sort group with a checkmark on the current sort. Rows are separated by
     * spaces; for example, two filters give filter, space, filter, space, add button.
     */
    private void refreshSearchresultsFilterAndSortItems() {
        Resources res = getResources();

        LinearLayout ll = (LinearLayout) findViewById(R.id.searchresults_filter_and_sort_items);

        ll.removeAllViews();

        addGroupLayout(ll);

        addGroupCaptionLayout(ll, R.string.filter_group_title_filter);

        // Sorting in place here keeps mLstFilter in the order that the apply comparison relies on.
        Collections.sort(mLstFilter, new SearchresultsItemFilter.ComparatorType());

        int countFilter = 0;
        for (SearchresultsItemFilter tmpFilter : mLstFilter) {
            if (countFilter > 0) {
                addSpaceLayout(ll);
            }

            addButtonLayout(
                    ll,
                    tmpFilter.getCaption(res.getString(R.string.txt_filter_label_marketplace),
                            res.getString(R.string.txt_filter_label_price)), R.drawable.icon_minus, 0, tmpFilter);
            countFilter++;
        }

        if (countFilter > 0) {
            addSpaceLayout(ll);
        }

        addButtonLayout(ll, res.getString(R.string.txt_filter_btn_add_filter), R.drawable.icon_plus, ID_BTN_ADD_FILTER,
                null);

        addGroupLayout(ll);

        addGroupCaptionLayout(ll, R.string.filter_group_title_sort);

        int countSort = 0;
        for (SearchresultsSortType tmpSortType : mLstAvailableSortTypes) {
            if (countSort > 0) {
                addSpaceLayout(ll);
            }

            String caption = SearchManager.getSearchresultsSortTypeAsString(tmpSortType, res);
            // 0 is passed for every sort row except the selected one.
            int iconRessourceId = 0;

            if (tmpSortType.equals(mSort)) {
                iconRessourceId = R.drawable.icon_checkmark;
            }

            addButtonLayout(ll, caption, iconRessourceId, 0, tmpSortType);
            ++countSort;
        }

        addGroupLayout(ll);
    }

    @Override
    protected void buttonClicked(View view) {
        if (view.getId() == ID_BTN_ADD_FILTER) {
            // The add screen gets the current filters, the maximum price, the marketplace names
            // and the totals to build a new filter from.
            Intent intent = new Intent(this, HandsetSearchresultsFilterAddActivity.class);
            intent.putExtra(KEY_FILTER, mLstFilter);
            intent.putExtra(KEY_MAX_PRICE, mMaxPrice);
            intent.putExtra(KEY_AVAILABLE_MARKETPLACE_NAMES, mLstAvailableMarketplaceNames);
            intent.putExtra(KEY_MARKETPLACE_TOTALS, mHmMarketplaceTotals);

            startActivityForResult(intent, REQUEST_ADD_FILTER);
        } else {
            // Tags are matched by exact class. A filter is removed with ArrayList.remove(Object),
            // which finds it through equals, and both branches redraw so the rows and the
            // checkmark follow.
            Object obj = view.getTag();
            if (obj != null) {
                if (obj.getClass() == SearchresultsItemFilter.class) {
                    SearchresultsItemFilter filter = (SearchresultsItemFilter) obj;

                    mLstFilter.remove(filter);

                    refreshSearchresultsFilterAndSortItems();
                } else if (obj.getClass() == SearchresultsSortType.class) {
                    SearchresultsSortType sortType = (SearchresultsSortType) obj;

                    mSort = sortType;

                    refreshSearchresultsFilterAndSortItems();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_FILTER) {
            // Only result code 2 with a result_filter extra adds a filter; any other result leaves
            // the list unchanged.
            if (resultCode == 2) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    if (extras.get("result_filter") != null) {
                        SearchresultsItemFilter filter = (SearchresultsItemFilter) extras.getSerializable(
                                "result_filter");

                        // only one price filter at a time: replace an existing one
                        if (filter.type == SearchresultsItemFilterType.SearchresultsItemFilterTypePrice) {
                            // -1 means no price filter was found. Only the first price filter is
                            // removed before the new one is appended, and filters of other types
                            // are appended without a duplicate check.
                            int indexToRemove = -1;
                            int index = 0;
                            for (SearchresultsItemFilter tmpFilter : mLstFilter) {
                                if (tmpFilter.type == SearchresultsItemFilterType.SearchresultsItemFilterTypePrice) {
                                    indexToRemove = index;

                                    break;
                                }

                                ++index;
                            }

                            if (indexToRemove > -1) {
                                mLstFilter.remove(indexToRemove);
                            }
                        }

                        mLstFilter.add(filter);

                        refreshSearchresultsFilterAndSortItems();
                    }
                }
            }
        }
    }
}
