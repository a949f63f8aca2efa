/*
 * Lets the user pick one filter to add to a watchlist: a price range, a merchant name, or one of
 * four eBay listing kinds. onCreate reads the current filters and watchlist items from the
 * launching intent, and refreshAvailableFilter derives price bounds, distinct merchant names and
 * eBay captions from them before building button groups in a LinearLayout. Tapping a button
 * reaches onClick, which matches the price button id or the button label against those lists,
 * builds a single WatchlistItemFilter and returns it with RESULT_CODE_SOMETHING_ADDED. The price
 * fields are shared by the seek bar listener, the caption refresher and onClick, so the price
 * button sends the range last dragged to. If no click yields a filter, the result stays
 * RESULT_CODE_NOTHING_ADDED.
 */
package com.calvetro.pricepirates.android.ui.handset;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.ui.universal.RangeSeekBar;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem;
import com.calvetro.pricepirates.android.watchlist.WatchlistItemFilter;

import java.util.ArrayList;
import java.util.Collections;

public class HandsetWatchlistFilterAddActivity extends HandsetBaseFilterActivity {

    /**
     * KEY_FILTER and KEY_WATCHLIST_ITEMS carry serialized ArrayLists into the activity;
     * KEY_RESULT_FILTER carries the single chosen filter back out.
     */
    public static final String KEY_FILTER = "list_filter";
    public static final String KEY_WATCHLIST_ITEMS = "list_watchlist_items";
    public static final String KEY_RESULT_FILTER = "result_filter";

    /**
     * Starting at RESULT_FIRST_USER keeps these codes apart from the platform's RESULT_OK and
     * RESULT_CANCELED.
     */
    public static final int RESULT_CODE_NOTHING_ADDED = RESULT_FIRST_USER;
    public static final int RESULT_CODE_SOMETHING_ADDED = RESULT_FIRST_USER + 1;

    /**
     * Currently selected price range in whole units; the seek bar listener overwrites both values,
     * and onClick copies them into a price filter.
     */
    private int mPriceFilterMin;
    private int mPriceFilterMax;
    /**
     * Upper end of the seek bar's range: the highest rounded-up item price, raised to an existing
     * price filter's max when that is larger.
     */
    private int mPriceFilterMaxOfAllItems;

    private ArrayList<WatchlistItemFilter> mLstFilter;
    private ArrayList<WatchlistItem> mLstWatchlistItems;
    /**
     * Distinct store names, compared case-insensitively and sorted; used both to build the buttons
     * and to recognise which button was tapped.
     */
    private ArrayList<String> mLstMerchantNames;
    /**
     * Short captions of the eBay filter types, in the order auction, fixed price, active items,
     * ended items.
     */
    private ArrayList<String> mLstEbayFilterNames;

    /**
     * Localized texts handed to getCaptionShort; they are set in prepareEbaySpecificFilter and
     * must be in place before isEbayFilterAlreadyActive or onClick compare captions.
     */
    private String mTxtFilterValueEbayAuction;
    private String mTxtFilterValueEbayFixedPrice;
    private String mTxtFilterValueEbayActiveItems;
    private String mTxtFilterValueEbayEndedItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set activity layout

        getLayoutInflater().inflate(R.layout.activity_handset_watchlist_filter_add, mFrameLayout);

        // nav bar title

        mAlternativeTitle = getResources().getString(R.string.title_activity_universal_watchlist_filter_add);

        // get current filters and watchlist items (passed by previous activity)

        mLstFilter = new ArrayList<WatchlistItemFilter>();
        // Empty defaults let every later loop run safely when an extra is missing.
        mLstWatchlistItems = new ArrayList<WatchlistItem>();
        mLstMerchantNames = new ArrayList<>();
        mLstEbayFilterNames = new ArrayList<>();

        // Without any extras, refreshAvailableFilter is skipped and the filter list shows no
        // buttons.
        Bundle extras = getIntent().getExtras();
        if (null != extras) {

            if (null != extras.get(KEY_FILTER)) {
                // The cast does not check element types at runtime, so a list of another element
                // type would only fail later, when its elements are read.
                mLstFilter = (ArrayList<WatchlistItemFilter>) extras.getSerializable(KEY_FILTER);
            }

            if (null != extras.get(KEY_WATCHLIST_ITEMS)) {
                mLstWatchlistItems = (ArrayList<WatchlistItem>) extras.getSerializable(KEY_WATCHLIST_ITEMS);
            }

            refreshAvailableFilter();
        }

        // Set up front so that leaving through back or the cancel item reports that nothing was
        // added; onClick replaces it once a filter is chosen.
        setResult(RESULT_CODE_NOTHING_ADDED);
    }

    @Override
    protected NavigationType getNavigationType() {
        return NavigationType.NavigationTypeBack;
    }

    @Override
    protected void activityStartTransition() {
        overridePendingTransition(R.anim.slide_in_from_right_to_left, R.anim.slide_out_from_right_to_left);
    }

    @Override
    protected void activityEndTransition() {
        overridePendingTransition(R.anim.slide_out_from_left_to_right, R.anim.slide_in_from_left_to_right);
    }

    @Override
    protected int getOptionsMenuId() {
        return R.menu.menu_cancel;
    }

    @Override
    protected boolean optionsMenuItemClicked(MenuItem item) {

        boolean clickHandled = false;
        // Cancel finishes without changing the result, so the caller receives
        // RESULT_CODE_NOTHING_ADDED; any other item returns false.
        if (item.getItemId() == R.id.menu_item_cancel) {

            finish();
            clickHandled = true;
        }

        return clickHandled;
    }

    /**
     * The prepare steps must run first, because the add steps and their already-active checks read
     * the fields and caption strings they fill; removeAllViews makes a repeated call rebuild the
     * list instead of appending to it.
     */
    private void refreshAvailableFilter() {

        // prepare

        preparePriceFilter();
        prepareMerchantNamesFilter();
        prepareEbaySpecificFilter();

        // create layout elements

        LinearLayout llFilter = (LinearLayout) findViewById(R.id.watchlist_filter_add_items);
        llFilter.removeAllViews();

        addPriceFilter(llFilter);
        addMerchantNamesFilter(llFilter);
        addEbayFilter(llFilter);
    }

    /**
     * The caption says whether tapping will add a new price filter or change the existing one,
     * followed by both bounds formatted by Utils.getDisplayStringFromNumber.
     */
    private void refreshCaptionOfPriceFilter() {

        TextView tv = (TextView) findViewById(R.id.ID_BTN_ADD_OR_CHANGE_PRICEFILTER);
        // Null when called before addPriceFilter has put the button into the layout, in which case
        // nothing is updated.
        if (null != tv) {

            Resources res = getResources();

            String tmpCaption;
            if (isPriceFilterAlreadyActive()) {
                tmpCaption = String.format("%s: %s - %s",
                        res.getString(R.string.txt_filter_btn_add_filter_change),
                        Utils.getDisplayStringFromNumber(mPriceFilterMin, 2),
                        Utils.getDisplayStringFromNumber(mPriceFilterMax, 2)
                );
            } else {
                tmpCaption = String.format("%s: %s - %s",
                        res.getString(R.string.txt_filter_btn_add_filter_add),
                        Utils.getDisplayStringFromNumber(mPriceFilterMin, 2),
                        Utils.getDisplayStringFromNumber(mPriceFilterMax, 2)
                );
            }

            tv.setText(tmpCaption);
        }
    }

    /**
     * Each caption comes from a throwaway WatchlistItemFilter of that type, so buttons are later
     * matched by displayed text rather than by type.
     */
    private void prepareEbaySpecificFilter() {

        // remember filter captions

        Resources res = getResources();
        mTxtFilterValueEbayAuction = res.getString(R.string.txt_watchlist_filter_ebay_auction);
        mTxtFilterValueEbayFixedPrice = res.getString(R.string.txt_watchlist_filter_ebay_fixedprice);
        mTxtFilterValueEbayActiveItems = res.getString(R.string.txt_watchlist_filter_ebay_activeitems);
        mTxtFilterValueEbayEndedItems = res.getString(R.string.txt_watchlist_filter_ebay_endeditems);

        mLstEbayFilterNames.clear();
        WatchlistItemFilter tmpFilter;

        ArrayList<WatchlistItemFilter.WatchlistItemFilterType> lstFilterTypes = new ArrayList<>();
        lstFilterTypes.add(WatchlistItemFilter.WatchlistItemFilterType.WatchlistItemFilterTypeEbayAuction);
        lstFilterTypes.add(WatchlistItemFilter.WatchlistItemFilterType.WatchlistItemFilterTypeEbayFixedPrice);
        lstFilterTypes.add(WatchlistItemFilter.WatchlistItemFilterType.WatchlistItemFilterTypeEbayActiveItems);
        lstFilterTypes.add(WatchlistItemFilter.WatchlistItemFilterType.WatchlistItemFilterTypeEbayEndedItems);

        for (WatchlistItemFilter.WatchlistItemFilterType tmpType : lstFilterTypes) {

            tmpFilter = new WatchlistItemFilter();
            tmpFilter.type = tmpType;
            mLstEbayFilterNames.add(tmpFilter.getCaptionShort(mTxtFilterValueEbayAuction,
                    mTxtFilterValueEbayFixedPrice,
                    mTxtFilterValueEbayActiveItems,
                    mTxtFilterValueEbayEndedItems));
        }
    }

    /**
     * Example: items priced 12.30, 48.01 and 30 round up to 13, 49 and 30, giving a selection of 0
     * to 49 on a 0 to 49 bar; an existing price filter of 10 to 80 then sets the selection to 10
     * to 80 and stretches the bar to 80. With no items, both stay 0 to 100.
     */
    private void preparePriceFilter() {

        // initialize filter values

        mPriceFilterMin = 0;
        mPriceFilterMax = 100;
        mPriceFilterMaxOfAllItems = mPriceFilterMax;

        // analyze watchlist items to find min/max prices

        if (mLstWatchlistItems.size() > 0) {
            // Seeding from the first item rather than keeping 100 lets a list of cheap items
            // produce a max below 100.
            mPriceFilterMax = (int) Math.ceil(mLstWatchlistItems.get(0).getPriceForSort());
        }

        int tmpMax;
        for (WatchlistItem tmpItem : mLstWatchlistItems) {

            tmpMax = (int) Math.ceil(tmpItem.getPriceForSort());
            if (tmpMax > mPriceFilterMax) {
                mPriceFilterMax = tmpMax;
            }
        }

        mPriceFilterMaxOfAllItems = mPriceFilterMax;

        // if we have existing price filters, use them as a starting point

        if (isPriceFilterAlreadyActive()) {

            for (WatchlistItemFilter tmpFilter : mLstFilter) {
                if (tmpFilter.type == WatchlistItemFilter.WatchlistItemFilterType.WatchlistItemFilterTypePrice) {

                    // Only the first price filter found in the list is used.
                    mPriceFilterMin = tmpFilter.priceMin;
                    mPriceFilterMax = tmpFilter.priceMax;
                    break;
                }
            }
        }

        // if an existing price filter's max exceeds the max of the watchlist item prices,
        // extend the range of the seek bar to it

        if (mPriceFilterMax > mPriceFilterMaxOfAllItems) {
            mPriceFilterMaxOfAllItems = mPriceFilterMax;
        }
    }

    private void prepareMerchantNamesFilter() {

        // analyze watchlist items to get all merchant names in the watchlist items

        mLstMerchantNames.clear();

        // Each item is checked against every name collected so far; the first spelling seen is
        // kept, so "Shop" followed by "SHOP" yields only "Shop".
        for (WatchlistItem tmpItem : mLstWatchlistItems) {

            boolean isNameInList = false;
            for (String tmpString : mLstMerchantNames) {
                if (tmpString.equalsIgnoreCase(tmpItem.getStoreNameForFilter())) {
                    isNameInList = true;
                    break;
                }
            }

            if (!isNameInList) {
                mLstMerchantNames.add(tmpItem.getStoreNameForFilter());
            }
        }

        // order merchants names alphabetically

        Collections.sort(mLstMerchantNames, String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * Adds nothing when no merchant names exist; buttons are separated by spacers, and names that
     * already have a filter get a checkmark icon.
     */
    private void addMerchantNamesFilter(LinearLayout ll) {

        if (mLstMerchantNames.size() == 0) {
            return;
        }

        addGroupLayout(ll);
        addGroupCaptionLayout(ll, R.string.txt_filter_label_merchant);

        int countItems = 0;
        int tmpImageId;
        for (String tmpString : mLstMerchantNames) {

            if (countItems > 0) {
                addSpaceLayout(ll);
            }

            tmpImageId = 0;
            if (isMerchantNameFilterAlreadyActive(tmpString)) {
                tmpImageId = R.drawable.icon_checkmark;
            }

            addButtonLayout(ll, tmpString, tmpImageId, 0, null);

            countItems++;
        }
    }

    /**
     * Same layout pattern as the merchant group, with the checkmark decided by comparing captions.
     */
    private void addEbayFilter(LinearLayout ll) {

        if (mLstEbayFilterNames.size() == 0) {
            return;
        }

        addGroupLayout(ll);
        addGroupCaptionLayout(ll, R.string.txt_filter_label_ebay);

        int countItems = 0;
        int tmpImageId;
        for (String tmpString : mLstEbayFilterNames) {

            if (countItems > 0) {
                addSpaceLayout(ll);
            }

            tmpImageId = 0;
            if (isEbayFilterAlreadyActive(tmpString)) {
                tmpImageId = R.drawable.icon_checkmark;
            }

            addButtonLayout(ll, tmpString, tmpImageId, 0, null);

            countItems++;
        }

        addGroupLayout(ll);
    }

    /**
     * The price group is always added, even without watchlist items, in which case the bar spans 0
     * to 100.
     */
    private void addPriceFilter(LinearLayout ll) {

        addGroupLayout(ll);
        addGroupCaptionLayout(ll, R.string.filter_group_title_price);

        // create range seek bar

        LinearLayout llEmpty = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_row_seekbar, null);
        FrameLayout flEmpty = (FrameLayout) llEmpty.findViewById(R.id.list_empty);
        // The seek bar is built in code and placed into the list_empty frame of the inflated row.
        RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(this);
        // Notifying while dragging keeps the button caption in step with the thumbs as they move,
        // not only when they are released.
        seekBar.setNotifyWhileDragging(true);
        seekBar.setTextColorAboveSlider(Color.BLACK);
        seekBar.setForceDrawingOfTextAboveSlider(true);
        // preparePriceFilter raised mPriceFilterMaxOfAllItems to at least mPriceFilterMax, so the
        // selected max lies within this range.
        seekBar.setRangeValues(0, mPriceFilterMaxOfAllItems);
        seekBar.setSelectedMinValue(mPriceFilterMin);
        seekBar.setSelectedMaxValue(mPriceFilterMax);
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

                mPriceFilterMin = minValue;
                mPriceFilterMax = maxValue;

                refreshCaptionOfPriceFilter();
            }
        });
        flEmpty.addView(seekBar);

        // add range seek bar

        ll.addView(llEmpty);
        addSpaceLayout(ll);

        // add "apply" button

        addButtonLayout(ll, "", 0, R.id.ID_BTN_ADD_OR_CHANGE_PRICEFILTER, null);
        refreshCaptionOfPriceFilter();
    }

    /**
     * Case-insensitive match against merchant-name filters only; those filters must have a
     * non-null merchantName.
     */
    private boolean isMerchantNameFilterAlreadyActive(String merchantName) {

        boolean bReturn = false;

        for (WatchlistItemFilter tmpFilter : mLstFilter) {

            if (tmpFilter.type == WatchlistItemFilter.WatchlistItemFilterType.WatchlistItemFilterTypeMerchantName) {
                if (tmpFilter.merchantName.equalsIgnoreCase(merchantName)) {
                    bReturn = true;
                    break;
                }
            }
        }

        return bReturn;
    }

    /**
     * Compares the short captions of all current filters, of any type, with the given text, using
     * the caption strings stored by prepareEbaySpecificFilter.
     */
    private boolean isEbayFilterAlreadyActive(String filterCaption) {

        boolean bReturn = false;

        for (WatchlistItemFilter tmpFilter : mLstFilter) {

            String tmpFilterCaption = tmpFilter.getCaptionShort(mTxtFilterValueEbayAuction,
                    mTxtFilterValueEbayFixedPrice,
                    mTxtFilterValueEbayActiveItems,
                    mTxtFilterValueEbayEndedItems);

            if (tmpFilterCaption.equalsIgnoreCase(filterCaption)) {
                bReturn = true;
                break;
            }
        }

        return bReturn;
    }

    /**
     * True as soon as any price filter exists; its bounds are read in preparePriceFilter.
     */
    private boolean isPriceFilterAlreadyActive() {

        boolean bReturn = false;

        for (WatchlistItemFilter tmpFilter : mLstFilter) {

            if (tmpFilter.type == WatchlistItemFilter.WatchlistItemFilterType.WatchlistItemFilterTypePrice) {

                bReturn = true;
                break;
            }
        }

        return bReturn;
    }

    // ------- button handling --------------------------------------------------------------------

    @Override
    public void onClick(View view) {

        // Exact class comparison: only plain TextView and AppCompatTextView buttons are handled,
        // and clicks on any other view are ignored.
        if ((view.getClass() != TextView.class) && (view.getClass() != AppCompatTextView.class)) {
            return;
        }

        // check which filter (if any) was clicked, and create filter item for it

        WatchlistItemFilter fiResponse = new WatchlistItemFilter();
        // Unknown means nothing was chosen; if it remains Unknown, the activity stays open.
        fiResponse.type = WatchlistItemFilter.WatchlistItemFilterType.WatchlistItemFilterTypeUnknown;

        if (view.getId() == R.id.ID_BTN_ADD_OR_CHANGE_PRICEFILTER) {

            fiResponse.type = WatchlistItemFilter.WatchlistItemFilterType.WatchlistItemFilterTypePrice;
            fiResponse.priceMin = mPriceFilterMin;
            fiResponse.priceMax = mPriceFilterMax;

        } else {

            // get text of button label

            TextView tvButtonLabel = (TextView) view.findViewById(R.id.listbutton_label);
            String btnCaption = tvButtonLabel.getText().toString();

            // was a merchant filter clicked?

            for (String tmpString : mLstMerchantNames) {
                if (tmpString.equalsIgnoreCase(btnCaption)) {

                    // fill a response item with this filter
                    // (only if it is not already in the filter set for the watchlist)

                    if (!isMerchantNameFilterAlreadyActive(btnCaption)) {
                        fiResponse.type = WatchlistItemFilter.WatchlistItemFilterType.WatchlistItemFilterTypeMerchantName;
                        fiResponse.merchantName = tmpString;
                    }

                    break;
                }
            }

            // was an eBay filter clicked?

            for (String tmpString : mLstEbayFilterNames) {
                if (tmpString.equalsIgnoreCase(btnCaption)) {

                    // fill a response item with this filter
                    // (only if it is not already in the filter set for the watchlist)

                    if (!isEbayFilterAlreadyActive(btnCaption)) {

                        // The eBay type is recovered by comparing the caption of each of the four
                        // types with the label; the surrounding loop has already shown that the
                        // label is one of them.
                        WatchlistItemFilter tmpEbayFilter = new WatchlistItemFilter();

                        tmpEbayFilter.type = WatchlistItemFilter.WatchlistItemFilterType.WatchlistItemFilterTypeEbayAuction;
                        if (tmpEbayFilter.getCaptionShort(mTxtFilterValueEbayAuction,
                                mTxtFilterValueEbayFixedPrice,
                                mTxtFilterValueEbayActiveItems,
                                mTxtFilterValueEbayEndedItems).equalsIgnoreCase(btnCaption)) {
                            fiResponse.type = WatchlistItemFilter.WatchlistItemFilterType.WatchlistItemFilterTypeEbayAuction;
                        }

                        tmpEbayFilter.type = WatchlistItemFilter.WatchlistItemFilterType.WatchlistItemFilterTypeEbayFixedPrice;
                        if (tmpEbayFilter.getCaptionShort(mTxtFilterValueEbayAuction,
                                mTxtFilterValueEbayFixedPrice,
                                mTxtFilterValueEbayActiveItems,
                                mTxtFilterValueEbayEndedItems).equalsIgnoreCase(btnCaption)) {
                            fiResponse.type = WatchlistItemFilter.WatchlistItemFilterType.WatchlistItemFilterTypeEbayFixedPrice;
                        }

                        tmpEbayFilter.type = WatchlistItemFilter.WatchlistItemFilterType.WatchlistItemFilterTypeEbayActiveItems;
                        if (tmpEbayFilter.getCaptionShort(mTxtFilterValueEbayAuction,
                                mTxtFilterValueEbayFixedPrice,
                                mTxtFilterValueEbayActiveItems,
                                mTxtFilterValueEbayEndedItems).equalsIgnoreCase(btnCaption)) {
                            fiResponse.type = WatchlistItemFilter.WatchlistItemFilterType.WatchlistItemFilterTypeEbayActiveItems;
                        }

                        tmpEbayFilter.type = WatchlistItemFilter.WatchlistItemFilterType.WatchlistItemFilterTypeEbayEndedItems;
                        if (tmpEbayFilter.getCaptionShort(mTxtFilterValueEbayAuction,
                                mTxtFilterValueEbayFixedPrice,
                                mTxtFilterValueEbayActiveItems,
                                mTxtFilterValueEbayEndedItems).equalsIgnoreCase(btnCaption)) {
                            fiResponse.type = WatchlistItemFilter.WatchlistItemFilterType.WatchlistItemFilterTypeEbayEndedItems;
                        }
                    }

                    break;
                }
            }
        }

        // close activity, and transfer the filter item (if we created one)

        if (fiResponse.type != WatchlistItemFilter.WatchlistItemFilterType.WatchlistItemFilterTypeUnknown) {

            // The chosen filter goes back to the caller under KEY_RESULT_FILTER.
            Intent intent = new Intent();
            intent.putExtra(KEY_RESULT_FILTER, fiResponse);
            setResult(RESULT_CODE_SOMETHING_ADDED, intent);

            finish();
        }
    }
}
