/*
 * Lets the user choose one new search-result filter, either a price range or a marketplace, and
 * returns it to the calling activity. onCreate reads the current filters, marketplace names,
 * per-marketplace totals and a maximum price from the intent extras. It derives the initial slider
 * range, then builds a price group and a marketplace group with the inherited layout helpers.
 * Slider moves update the stored range and the price button caption. Tapping the price button or
 * an unchecked marketplace row returns that filter with RESULT_CODE_SOMETHING_ADDED and finishes;
 * any other exit keeps the default RESULT_CODE_NOTHING_ADDED.
 */
package com.calvetro.pricepirates.android.ui.handset;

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
import com.calvetro.pricepirates.android.search.SearchresultsItemFilter.SearchresultsItemFilterType;

import java.util.ArrayList;
import java.util.HashMap;

import static com.calvetro.pricepirates.android.search.SearchresultsItemFilter.SearchresultsItemFilterType.SearchresultsItemFilterTypeMarketplace;

public class HandsetSearchresultsFilterAddActivity extends HandsetBaseFilterActivity
{


    /**
     * Extras read by onCreate: KEY_FILTER holds an ArrayList of the filters already applied,
     * KEY_AVAILABLE_MARKETPLACE_NAMES an ArrayList of names, and KEY_MARKETPLACE_TOTALS a HashMap
     * from marketplace name to result count.
     */
    public static final String KEY_FILTER = "filter";
    public static final String KEY_MAX_PRICE = "max_price";
    public static final String KEY_AVAILABLE_MARKETPLACE_NAMES = "available_marketplace_names";
    public static final String KEY_MARKETPLACE_TOTALS = "marketplace_totals";

    /**
     * Key under which buttonClicked puts the single chosen filter in the result intent.
     */
    public static final String KEY_RESULT_FILTER = "result_filter";

    public static final int RESULT_CODE_NOTHING_ADDED = 1;
    public static final int RESULT_CODE_SOMETHING_ADDED = 2;

    /**
     * Id given to the price button so refreshPriceFilterButtonCaption can look it up and
     * buttonClicked can tell it apart from marketplace rows, which are added with id 0.
     */
    private static final int ID_BTN_ADD_OR_CHANGE_PRICE_FILTER = 100;

    private ArrayList<SearchresultsItemFilter> mLstFilter;
    private ArrayList<String> mLstAvailableMarketplaceNames;
    /**
     * Upper bound of the slider; preparePriceFilter raises it when an existing price filter's
     * maximum is higher.
     */
    private int mMaxPrice;

    /**
     * Range currently chosen on the slider; it is shown in the price button caption and copied
     * into a returned price filter.
     */
    private int mSelectedPriceFilterMin;
    private int mSelectedPriceFilterMax;

    private HashMap<String,Number> mHmMarketplaceTotals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_handset_searchresults_filter_add, mFrameLayout);

        mAlternativeTitle = getResources().getString(R.string.title_activity_universal_searchresults_filter_add);

        mLstFilter = new ArrayList<>();
        mLstAvailableMarketplaceNames = new ArrayList<>();
        mMaxPrice = 0;
        mSelectedPriceFilterMin = 0;
        mSelectedPriceFilterMax = 0;
        mHmMarketplaceTotals = new HashMap<>();

        // Both groups are built only when extras are present; with no extras the item container is
        // left as inflated.
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            if(extras.containsKey(KEY_FILTER))
                mLstFilter.addAll( (ArrayList<SearchresultsItemFilter>) extras.getSerializable(KEY_FILTER) );

            if(extras.containsKey(KEY_AVAILABLE_MARKETPLACE_NAMES))
                mLstAvailableMarketplaceNames.addAll( (ArrayList<String>) extras.getSerializable(KEY_AVAILABLE_MARKETPLACE_NAMES) );

            if(extras.containsKey(KEY_MAX_PRICE))
                mMaxPrice = extras.getInt(KEY_MAX_PRICE);

            if(extras.containsKey(KEY_MARKETPLACE_TOTALS))
                mHmMarketplaceTotals.putAll( (HashMap<String,Number>) extras.getSerializable(KEY_MARKETPLACE_TOTALS) );

            // Must run before refreshFilterItems, because the slider is built from mMaxPrice and
            // the selected range that preparePriceFilter sets.
            preparePriceFilter();
            refreshFilterItems();
        }

        // Default result, so leaving through cancel or back navigation reports nothing added;
        // buttonClicked replaces it before finishing.
        setResult(RESULT_CODE_NOTHING_ADDED);
    }

    @Override
    protected NavigationType getNavigationType()
    {
        return NavigationType.NavigationTypeBack;
    }

    @Override
    protected void activityStartTransition()
    {
        overridePendingTransition(R.anim.slide_in_from_right_to_left, R.anim.slide_out_from_right_to_left);
    }

    @Override
    protected void activityEndTransition()
    {
        overridePendingTransition(R.anim.slide_out_from_left_to_right, R.anim.slide_in_from_left_to_right);
    }

    @Override
    protected int getOptionsMenuId()
    {
        return R.menu.menu_cancel;
    }

    @Override
    protected boolean optionsMenuItemClicked(MenuItem item)
    {
        boolean result = false;

        int id = item.getItemId();

        if (id == R.id.menu_item_cancel)
        {
            finish();
            result = true;
        }

        return result;
    }

    /**
     * Seeds the slider from the first price filter in mLstFilter. Example: mMaxPrice 500 and an
     * existing filter 100-800 give mMaxPrice 800 and a selection of 100-800; with no price filter
     * the selection is 0 to mMaxPrice.
     */
    private void preparePriceFilter()
    {
        mSelectedPriceFilterMax = mMaxPrice;

        for(SearchresultsItemFilter tmpFilter : mLstFilter)
        {
            if(tmpFilter.type != SearchresultsItemFilterType.SearchresultsItemFilterTypePrice)
                continue;

            if(tmpFilter.priceMax > mMaxPrice)
                mMaxPrice = tmpFilter.priceMax;

            mSelectedPriceFilterMin = tmpFilter.priceMin;
            mSelectedPriceFilterMax = tmpFilter.priceMax;
            // Only the first price filter is considered; any later ones are ignored.
            break;
        }
    }

    private void refreshFilterItems()
    {
        SearchresultsItemFilter tmpFilter;
        LinearLayout ll;

        ll = (LinearLayout) findViewById(R.id.searchresults_filter_add_items);
        // Clearing first keeps a repeated call from adding the rows a second time.
        ll.removeAllViews();

        addGroupLayout(ll);

        addGroupCaptionLayout(ll, R.string.filter_group_title_price);



        addSeekbarLayout(ll, mMaxPrice, mSelectedPriceFilterMin, mSelectedPriceFilterMax);
        addSpaceLayout(ll);

        // Starts with an empty caption because refreshPriceFilterButtonCaption fills it on the
        // next line; the null tag keeps this button on the id branch of buttonClicked.
        addButtonLayout(ll, "", 0, ID_BTN_ADD_OR_CHANGE_PRICE_FILTER, null);
        refreshPriceFilterButtonCaption();



        addGroupLayout(ll);


        addGroupCaptionLayout(ll, R.string.filter_group_title_results_from);

        int countNames = 0;
        for(String tmpMarketplaceName : mLstAvailableMarketplaceNames)
        {
            // Puts a spacer between marketplace rows but not before the first one.
            if(countNames > 0)
                addSpaceLayout(ll);

            tmpFilter = new SearchresultsItemFilter();
            tmpFilter.type = SearchresultsItemFilterTypeMarketplace;
            tmpFilter.marketplaceName = tmpMarketplaceName;
            // Each listed name needs an entry in mHmMarketplaceTotals; for a missing name get
            // returns null and intValue throws a NullPointerException.
            tmpFilter.marketplaceTotalSearchresultsFound = mHmMarketplaceTotals.get(tmpMarketplaceName).intValue();

            int imageRessourceId = R.drawable.icon_empty;

            // The row gets a checkmark when an equal filter is already in mLstFilter, with
            // equality as defined by SearchresultsItemFilter.equals.
            for(SearchresultsItemFilter tmpFilter2 : mLstFilter)
            {
                if(tmpFilter2.equals(tmpFilter))
                {
                    imageRessourceId = R.drawable.icon_checkmark;
                    break;
                }
            }

            // Caption reads like "name (count)"; the filter object is stored as the row's tag so
            // buttonClicked can return it.
            addButtonLayout(ll, String.format("%s (%s)", tmpFilter.marketplaceName, Utils.getDisplayStringFromNumber(tmpFilter.marketplaceTotalSearchresultsFound)), imageRessourceId, 0, tmpFilter);
            countNames++;
        }

        addGroupLayout(ll);
    }

    private void refreshPriceFilterButtonCaption()
    {
        TextView tv;
        View view;
        String tmpCaption;

        view = findViewById(ID_BTN_ADD_OR_CHANGE_PRICE_FILTER);

        // Compares exact classes rather than using instanceof, so a view of any other TextView
        // subclass leaves the caption unchanged.
        if( (view == null) || !( (view.getClass() == TextView.class) || (view.getClass() == AppCompatTextView.class) ) )
            return;

        tv = (TextView) findViewById(ID_BTN_ADD_OR_CHANGE_PRICE_FILTER);
        Resources res = getResources();

        // Only the leading word differs: the change text when a price filter already exists, the
        // add text otherwise; both show the slider's current range.
        if(isPriceFilterActive())
            tmpCaption = String.format("%s: %s - %s", res.getString(R.string.txt_filter_btn_add_filter_change), Utils.getDisplayStringFromNumber(mSelectedPriceFilterMin, 2), Utils.getDisplayStringFromNumber(mSelectedPriceFilterMax, 2));
        else
            tmpCaption = String.format("%s: %s - %s", res.getString(R.string.txt_filter_btn_add_filter_add), Utils.getDisplayStringFromNumber(mSelectedPriceFilterMin, 2), Utils.getDisplayStringFromNumber(mSelectedPriceFilterMax, 2));

        tv.setText(tmpCaption);
    }

    /**
     * True as soon as any filter in mLstFilter has the price type.
     */
    private boolean isPriceFilterActive()
    {
        for(SearchresultsItemFilter tmpFilter : mLstFilter)
        {
            if(tmpFilter.type == SearchresultsItemFilterType.SearchresultsItemFilterTypePrice)
                return true;
        }

        return false;
    }

    /**
     * True when mLstFilter holds a marketplace filter equal to the given one; buttonClicked uses
     * it to ignore rows that are already checked.
     */
    private boolean isMarketplaceFilterActive(SearchresultsItemFilter fiMarketplace)
    {
        for(SearchresultsItemFilter tmpFilter : mLstFilter)
        {
            if( (tmpFilter.type == SearchresultsItemFilterTypeMarketplace) )
            {
                if(tmpFilter.equals(fiMarketplace))
                    return true;
            }
        }

        return false;
    }

    /**
     * Called by the inherited seekbar; it only stores the range and updates the caption, without
     * rebuilding the list.
     */
    @Override
    public void seekbarValuesChanged(int selectedMinValue, int selectedMaxValue)
    {
        mSelectedPriceFilterMin = selectedMinValue;
        mSelectedPriceFilterMax = selectedMaxValue;
        refreshPriceFilterButtonCaption();
    }

    @Override
    protected void buttonClicked(View view)
    {
        int tmpId = view.getId();
        Object tmpObj;
        SearchresultsItemFilter fiPrice;
        SearchresultsItemFilter fiMarketplace;
        Intent intent;

        if(tmpId == ID_BTN_ADD_OR_CHANGE_PRICE_FILTER)
        {
            // The price filter is returned whether or not a price filter is already active.
            fiPrice = new SearchresultsItemFilter();

            fiPrice.type = SearchresultsItemFilterType.SearchresultsItemFilterTypePrice;
            fiPrice.priceMin = mSelectedPriceFilterMin;
            fiPrice.priceMax = mSelectedPriceFilterMax;

            intent = new Intent();
            intent.putExtra(KEY_RESULT_FILTER, fiPrice);

            setResult(RESULT_CODE_SOMETHING_ADDED, intent);
            finish();
        }
        else
        {
            tmpObj = view.getTag();

            if(tmpObj != null)
            {
                // Exact-class check on the tag, so rows without a SearchresultsItemFilter tag do
                // nothing.
                if(tmpObj.getClass().equals(SearchresultsItemFilter.class))
                {
                    fiMarketplace = (SearchresultsItemFilter) tmpObj;

                    // Tapping an already-checked marketplace does nothing: no result is set and
                    // the activity stays open.
                    if( (fiMarketplace.type == SearchresultsItemFilterTypeMarketplace) && (!isMarketplaceFilterActive(fiMarketplace)) )
                    {
                        intent = new Intent();
                        intent.putExtra(KEY_RESULT_FILTER, fiMarketplace);

                        setResult(RESULT_CODE_SOMETHING_ADDED, intent);
                        finish();
                    }
                }
            }
        }
    }
}
