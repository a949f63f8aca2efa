/*
 * Lets the user pick one filter to add to a search result list: either a price range chosen with a
 * seekbar, or one of the available marketplaces. The caller passes the current filters, the
 * marketplace names, the maximum price and the result count per marketplace as extras. onCreate
 * copies these, preparePriceFilter sets up the seekbar range, and refreshFilterItems builds the
 * list of controls. Pressing the price button, or a marketplace that is not already filtered,
 * returns that single filter under KEY_RESULT_FILTER with RESULT_CODE_SOMETHING_ADDED and closes
 * the activity. Cancelling, or pressing an already active marketplace, leaves
 * RESULT_CODE_NOTHING_ADDED.
 */
package com.calvetro.pricepirates.android.ui.tablet;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.SearchresultsItemFilter;

import java.util.ArrayList;
import java.util.HashMap;

public class TabletSearchresultsFilterAddActivity extends TabletBaseFilterAddActivity {
    // keys used for communication with this activity
    public static final String KEY_FILTER = "filter";
    public static final String KEY_AVAILABLE_MARKETPLACE_NAMES = "available_marketplace_names";
    public static final String KEY_MAX_PRICE = "max_price";
    public static final String KEY_MARKETPLACE_TOTALS = "marketplace_totals";
    /**
     * Key under which the chosen filter is returned in the result intent.
     */
    public static final String KEY_RESULT_FILTER = "result_filter";

    // codes used for communication with this activity
    public static final int RESULT_CODE_NOTHING_ADDED = 1;
    public static final int RESULT_CODE_SOMETHING_ADDED = 2;

    // currently active filters
    private ArrayList<SearchresultsItemFilter> mLstFilter;
    private ArrayList<String> mLstAvailableMarketplaceNames;
    /**
     * Upper bound of the seekbar; preparePriceFilter can raise it.
     */
    private int mMaxPrice;
    private int mSelectedPriceFilterMin;
    private int mSelectedPriceFilterMax;
    /**
     * Number of search results found per marketplace name, shown next to each marketplace button.
     */
    private HashMap<String, Number> mHmMarketplaceTotals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inflate the scrollview into our content-area
        getLayoutInflater().inflate(R.layout.activity_tablet_scrollview, mFrameLayout);

        // try to initialize the variables coming from the starting activity
        mLstFilter = new ArrayList<>();
        mLstAvailableMarketplaceNames = new ArrayList<>();
        mMaxPrice = 0;
        mSelectedPriceFilterMin = 0;
        mSelectedPriceFilterMax = 0;
        mHmMarketplaceTotals = new HashMap<>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(KEY_FILTER)) {
                mLstFilter.addAll((ArrayList) extras.getSerializable(KEY_FILTER));
            }
            if (extras.containsKey(KEY_AVAILABLE_MARKETPLACE_NAMES)) {
                mLstAvailableMarketplaceNames.addAll((ArrayList) extras.getSerializable(KEY_AVAILABLE_MARKETPLACE_NAMES));
            }
            if (extras.containsKey(KEY_MAX_PRICE)) {
                mMaxPrice = extras.getInt(KEY_MAX_PRICE);
            }
            if(extras.containsKey(KEY_MARKETPLACE_TOTALS)) {
                mHmMarketplaceTotals.putAll((HashMap<String,Number>)extras.getSerializable(KEY_MARKETPLACE_TOTALS));
            }


            // Must run before refreshFilterItems, because the seekbar and the caption read the
            // range that this method sets.
            this.preparePriceFilter();

            // update views
            this.refreshFilterItems();
        }

        // set the results to "nothing added"
        setResult(TabletSearchresultsFilterAddActivity.RESULT_CODE_NOTHING_ADDED);
    }

    // ----------------------------
    // OPTION MENUS
    // ----------------------------
    @Override
    protected int getOptionsMenuId() {
        return R.menu.menu_cancel;
    }

    @Override
    protected boolean optionsMenuItemClicked(MenuItem item) {
        boolean res = false;
        if (item.getItemId() == R.id.menu_item_cancel) {
            res = true;
            this.finish();
        }
        return res;
    }

    /**
     * Refreshes the entries in the scrollview
     */
    private void refreshFilterItems() {
        LinearLayout ll = (LinearLayout)this.findViewById(R.id.tablet_scrollview_content);
        // Clears the content first so the method can rebuild the whole list from the current
        // state.
        ll.removeAllViews();

        addGroupLayout(ll);
        addGroupCaptionLayout(ll, R.string.filter_group_title_price);

        // show a seekbar
        this.addSeekbarLayout(ll, mMaxPrice, mSelectedPriceFilterMin, mSelectedPriceFilterMax);

        addSpaceLayout(ll);

        // show a button to add the selected pricefilter
        addButtonLayout(ll,
                "", 0,
                R.id.ID_BTN_ADD_OR_CHANGE_PRICEFILTER,
                null);

        this.refreshPriceFilterButtonCaption();

        addGroupLayout(ll);
        // -----------------------------

        addGroupCaptionLayout(ll, R.string.filter_group_title_results_from);

        // show a checkbox for each available marketplace
        int countNames = 0;
        for (String tmpMarketplaceName : mLstAvailableMarketplaceNames) {
            // Adds a spacer only between buttons, so for example three marketplaces get two
            // spacers.
            if(countNames > 0) {
                addSpaceLayout(ll);
            }

            // create a filter-object for the marketplace
            SearchresultsItemFilter filter = new SearchresultsItemFilter();
            filter.type = SearchresultsItemFilter.SearchresultsItemFilterType.SearchresultsItemFilterTypeMarketplace;
            filter.marketplaceName = tmpMarketplaceName;
            filter.marketplaceTotalSearchresultsFound = mHmMarketplaceTotals.get(tmpMarketplaceName).intValue();

            // set the marketplace-flag
            int imageRessourceId = R.drawable.icon_empty;
            // Shows a checkmark when an equal filter is already active, and an empty icon
            // otherwise.
            for(SearchresultsItemFilter tmpFilter : mLstFilter) {
                if(tmpFilter.equals(filter)) {
                    imageRessourceId = R.drawable.icon_checkmark;
                    break;
                }
            }

            // The caption is the marketplace name followed by its result total in parentheses.
            addButtonLayout(ll,
                    String.format("%s (%s)",
                            filter.marketplaceName,
                            Utils.getDisplayStringFromNumber(filter.marketplaceTotalSearchresultsFound)),
                    imageRessourceId,
                    0,
                    filter);

            countNames++;
        }

        addGroupLayout(ll);
    }

    private void refreshPriceFilterButtonCaption() {
        View view = this.findViewById(R.id.ID_BTN_ADD_OR_CHANGE_PRICEFILTER);
        // Compares exact classes, so the caption is set only when the view is a plain TextView or
        // an AppCompatTextView, not a subclass of either.
        if(view != null && (view.getClass() == TextView.class || view.getClass() == AppCompatTextView.class)) {
            TextView tv = (TextView)this.findViewById(R.id.ID_BTN_ADD_OR_CHANGE_PRICEFILTER);
            String tmpCaption;
            Resources res = getResources();
            // The label text switches between the add and change strings, depending on whether a
            // price filter already exists. The range always shows the currently selected minimum
            // and maximum with two decimal digits.
            if(this.isPriceFilterActive()) {
                tmpCaption = String.format("%s: %s - %s",
                                res.getString(R.string.txt_filter_btn_add_filter_change),
                                Utils.getDisplayStringFromNumber(mSelectedPriceFilterMin, 2),
                                Utils.getDisplayStringFromNumber(mSelectedPriceFilterMax, 2));
            } else {
                tmpCaption = String.format("%s: %s - %s",
                                res.getString(R.string.txt_filter_btn_add_filter_add),
                                Utils.getDisplayStringFromNumber(mSelectedPriceFilterMin, 2),
                                Utils.getDisplayStringFromNumber(mSelectedPriceFilterMax, 2));
            }

            tv.setText(tmpCaption);
        }
    }

    /**
     * True as soon as any filter of type price is found in mLstFilter.
     */
    private boolean isPriceFilterActive() {
        boolean result = false;
        for(SearchresultsItemFilter tmpFilter : mLstFilter) {
            if(tmpFilter.type == SearchresultsItemFilter.SearchresultsItemFilterType.SearchresultsItemFilterTypePrice) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * True only for a filter of type marketplace that equals the given filter, which prevents the
     * same marketplace from being added twice.
     */
    private boolean isMarketplaceFilterActive(SearchresultsItemFilter filter) {
        boolean result = false;
        for(SearchresultsItemFilter tmpFilter : mLstFilter) {
            if(tmpFilter.type == SearchresultsItemFilter.SearchresultsItemFilterType.SearchresultsItemFilterTypeMarketplace &&
                    tmpFilter.equals(filter)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void preparePriceFilter() {
        // With no price filter present, the range runs from 0 to the maximum price passed in.
        mSelectedPriceFilterMax = mMaxPrice; // initialize the max price
        for(SearchresultsItemFilter tmpFilter : mLstFilter) {
            if(tmpFilter.type != SearchresultsItemFilter.SearchresultsItemFilterType.SearchresultsItemFilterTypePrice) {
                // Filters that are not price filters are skipped. Only the first price filter
                // found is used, because of the break below.
                continue;
            }

            // set the selected min- and maxprice
            if(tmpFilter.priceMax > mMaxPrice ) {
                /*
                    Sometimes the max-price for the selected price-filter can be higher than the real max-price in the searchresults.
                    This part is to prevent the slider from displaying wrong values.
                */
                mMaxPrice = tmpFilter.priceMax;
            }
            mSelectedPriceFilterMin = tmpFilter.priceMin;
            mSelectedPriceFilterMax = tmpFilter.priceMax;
            break;
        }
    }

    // ----------------------------
    // LISTENERS
    // ----------------------------
    @Override
    public void seekbarValuesChanged(int selectedMinValue, int selectedMaxValue) {
        // Only the stored range and the caption change; the list is not rebuilt.
        mSelectedPriceFilterMin = selectedMinValue;
        mSelectedPriceFilterMax = selectedMaxValue;
        this.refreshPriceFilterButtonCaption();
    }

    @Override
    protected void buttonClicked(View view) {
        // The price button always returns a new price filter, even when the range is unchanged.
        if(view.getId() == R.id.ID_BTN_ADD_OR_CHANGE_PRICEFILTER) {
            // construct a pricefilter
            SearchresultsItemFilter fiPrice = new SearchresultsItemFilter();
            fiPrice.type = SearchresultsItemFilter.SearchresultsItemFilterType.SearchresultsItemFilterTypePrice;
            fiPrice.priceMin = mSelectedPriceFilterMin;
            fiPrice.priceMax = mSelectedPriceFilterMax;

            Intent intent = new Intent();
            intent.putExtra(KEY_RESULT_FILTER, fiPrice);
            this.setResult(TabletSearchresultsFilterAddActivity.RESULT_CODE_SOMETHING_ADDED, intent);
            this.finish();
        } else {
            Object obj = view.getTag();
            // Any other button counts only if its tag is exactly a SearchresultsItemFilter.
            if(obj != null && obj.getClass() == SearchresultsItemFilter.class) {
                SearchresultsItemFilter filter = (SearchresultsItemFilter)obj;
                // A marketplace that is already active does nothing, and the activity stays open.
                if( filter.type == SearchresultsItemFilter.SearchresultsItemFilterType.SearchresultsItemFilterTypeMarketplace &&
                    isMarketplaceFilterActive(filter) == false) {
                    Intent intent = new Intent();
                    intent.putExtra(KEY_RESULT_FILTER, filter);
                    this.setResult(TabletSearchresultsFilterAddActivity.RESULT_CODE_SOMETHING_ADDED, intent);
                    this.finish();
                }
            }
        }
    }
}
