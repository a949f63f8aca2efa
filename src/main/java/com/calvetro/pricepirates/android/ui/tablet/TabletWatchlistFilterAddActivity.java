/*
 * Builds a tablet screen that lets the user pick one new watchlist filter (a price range, a
 * merchant name or one of four eBay listing kinds) and hands it back to the caller. onCreate reads
 * the current filter list and the watchlist items from the intent extras. refreshAvailableFilter
 * then derives the price bounds, the distinct merchant names and the eBay captions, and rebuilds
 * the scroll content as captioned groups of buttons, ticking merchant and eBay entries that are
 * already active. The result stays RESULT_CODE_NOTHING_ADDED unless onClick builds a filter, which
 * is returned under KEY_RESULT_FILTER with RESULT_CODE_SOMETHING_ADDED before the activity
 * finishes.
 */
package com.calvetro.pricepirates.android.ui.tablet;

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
import com.calvetro.pricepirates.android.watchlist.WatchlistItemFilter.WatchlistItemFilterType;

import java.util.ArrayList;
import java.util.Collections;

public class TabletWatchlistFilterAddActivity extends TabletBaseFilterAddActivity {

    /**
     * Intent extra keys: the caller passes the existing filters and the watchlist items under the
     * first two, and the chosen filter comes back under KEY_RESULT_FILTER.
     */
    public static final String KEY_FILTER = "list_filter";
    public static final String KEY_WATCHLIST_ITEMS = "list_watchlist_items";
    public static final String KEY_RESULT_FILTER = "result_filter";

    /**
     * Result codes reported to the caller; NOTHING_ADDED is set in onCreate as the default, so
     * leaving the screen any other way reports no change.
     */
    public static final int RESULT_CODE_NOTHING_ADDED = 1;
    public static final int RESULT_CODE_SOMETHING_ADDED = 2;

    /**
     * View id given to the price button, so refreshCaptionOfPriceFilter can look it up and onClick
     * can tell it apart from the merchant and eBay buttons.
     */
    private static int ID_BTN_ADD_OR_CHANGE_PRICEFILTER = 100;

    private ArrayList<WatchlistItemFilter> mLstFilter;
    private ArrayList<WatchlistItem> mLstWatchlistItems;
    private ArrayList<String> mLstMerchantNames;
    private ArrayList<String> mLstEbayFilterNames;
    /**
     * Current slider selection; the seek bar listener updates it, and onClick copies it into a
     * returned price filter.
     */
    private int mPriceFilterMin;
    private int mPriceFilterMax;
    /**
     * Upper end of the slider range: the highest rounded-up item price, widened to fit an existing
     * price filter's max.
     */
    private int mPriceFilterMaxOfAllItems;

    /**
     * Localized eBay captions, passed to every getCaptionShort call so button names and the
     * active-filter checks use the same text.
     */
    private String mTxtFilterValueEbayAuction;
    private String mTxtFilterValueEbayFixedPrice;
    private String mTxtFilterValueEbayActiveItems;
    private String mTxtFilterValueEbayEndedItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into the base class's frame; this layout supplies tablet_scrollview_content,
        // which refreshAvailableFilter fills.
        getLayoutInflater().inflate(R.layout.activity_tablet_scrollview, mFrameLayout);

        // Lists start empty so every later loop works when an extra is missing.
        mLstFilter = new ArrayList<WatchlistItemFilter>();
        mLstWatchlistItems = new ArrayList<WatchlistItem>();
        mLstMerchantNames = new ArrayList<String>();
        mLstEbayFilterNames = new ArrayList<String>();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Checks the key before the unchecked cast, so an absent extra keeps the empty list.
            if (null != bundle.get(KEY_FILTER)) {
                mLstFilter = (ArrayList<WatchlistItemFilter>) bundle.getSerializable(KEY_FILTER);
            }
            if (null != bundle.get(KEY_WATCHLIST_ITEMS)) {
                mLstWatchlistItems = (ArrayList<WatchlistItem>) bundle.getSerializable(KEY_WATCHLIST_ITEMS);
            }

            // Views are built only when extras exist; with no bundle the screen shows no filter
            // groups.
            refreshAvailableFilter();
        }
        // Default result, so back or cancel tells the caller nothing was added.
        setResult(RESULT_CODE_NOTHING_ADDED);
    }

    @Override
    protected int getOptionsMenuId() {
        return R.menu.menu_cancel;
    }

    @Override
    protected boolean optionsMenuItemClicked(MenuItem item) {
        boolean nRetVal = false;

        // Cancel only finishes, leaving the RESULT_CODE_NOTHING_ADDED set in onCreate.
        if (item.getItemId() == R.id.menu_item_cancel) {
            finish();
            nRetVal = true;
        }
        return nRetVal;
    }

    // Generic refresh
    private void refreshAvailableFilter() {
        // The prepare steps must run first because the add steps read the fields they fill;
        // removeAllViews keeps a repeated refresh from duplicating groups.
        preparePriceFilter();
        prepareMerchantNamesFilter();
        prepareEbaySpecificFilter();

        LinearLayout llFilter = (LinearLayout)findViewById(R.id.tablet_scrollview_content);
        llFilter.removeAllViews();

        addPriceFilter(llFilter);
        addMerchantNamesFilter(llFilter);
        addEbayFilter(llFilter);
    }

    // Price Filter Caption
    private void refreshCaptionOfPriceFilter() {
        // Returns null until addPriceFilter has added the button, hence the guard.
        TextView tv = (TextView)findViewById(ID_BTN_ADD_OR_CHANGE_PRICEFILTER);
        if (tv != null) {
            Resources res = getResources();
            String tmpCaption = "";
            // Only the prefix differs: the change text when a price filter already exists, the add
            // text otherwise, followed by the current min and max passed through
            // Utils.getDisplayStringFromNumber with 2.
            if (isPriceFilterAlreadyActive()) {
                tmpCaption = String.format("%s: %s - %s",
                        res.getString(R.string.txt_filter_btn_add_filter_change),
                        Utils.getDisplayStringFromNumber(mPriceFilterMin, 2),
                        Utils.getDisplayStringFromNumber(mPriceFilterMax, 2));
            } else {
                tmpCaption = String.format("%s: %s - %s",
                        res.getString(R.string.txt_filter_btn_add_filter_add),
                        Utils.getDisplayStringFromNumber(mPriceFilterMin, 2),
                        Utils.getDisplayStringFromNumber(mPriceFilterMax, 2));
            }
            tv.setText(tmpCaption);
        }
    }

    // Ebay Specific Filter
    private void prepareEbaySpecificFilter() {
        Resources res = getResources();
        // Loaded here, before any caption is built, because isEbayFilterAlreadyActive and onClick
        // compare against these same strings.
        mTxtFilterValueEbayAuction = res.getString(R.string.txt_watchlist_filter_ebay_auction);
        mTxtFilterValueEbayFixedPrice = res.getString(R.string.txt_watchlist_filter_ebay_fixedprice);
        mTxtFilterValueEbayActiveItems = res.getString(R.string.txt_watchlist_filter_ebay_activeitems);
        mTxtFilterValueEbayEndedItems = res.getString(R.string.txt_watchlist_filter_ebay_endeditems);

        // Cleared so a repeated refresh does not append the four captions again.
        mLstEbayFilterNames.clear();

        ArrayList<WatchlistItemFilterType> lstFilterTypes = new ArrayList<WatchlistItemFilterType>();
        lstFilterTypes.add(WatchlistItemFilterType.WatchlistItemFilterTypeEbayAuction);
        lstFilterTypes.add(WatchlistItemFilterType.WatchlistItemFilterTypeEbayFixedPrice);
        lstFilterTypes.add(WatchlistItemFilterType.WatchlistItemFilterTypeEbayActiveItems);
        lstFilterTypes.add(WatchlistItemFilterType.WatchlistItemFilterTypeEbayEndedItems);

        // Each type is wrapped in a throwaway filter only to get its short caption, giving four
        // button names in this fixed order.
        for (WatchlistItemFilterType tmpType : lstFilterTypes) {
            WatchlistItemFilter tmpFilter = new WatchlistItemFilter();
            tmpFilter.type = tmpType;
            mLstEbayFilterNames.add(tmpFilter.getCaptionShort(mTxtFilterValueEbayAuction,
                    mTxtFilterValueEbayFixedPrice,
                    mTxtFilterValueEbayActiveItems,
                    mTxtFilterValueEbayEndedItems));
        }
    }

    // Price Filter
    private void preparePriceFilter() {
        // Defaults of 0 to 100 stay only when there are no items; otherwise the max becomes the
        // largest rounded-up item price, even if that is below 100.
        mPriceFilterMin = 0;
        mPriceFilterMax = 100;
        mPriceFilterMaxOfAllItems = mPriceFilterMax;
        if (mLstWatchlistItems.size() > 0) {
            // Seeds the max with the first item so the loop finds the largest; e.g. prices 12.30
            // and 49.01 round up to 13 and 50, giving 50.
            mPriceFilterMax = (int)Math.ceil(mLstWatchlistItems.get(0).getPriceForSort());
        }

        for (WatchlistItem tmpItem : mLstWatchlistItems) {
            int tmpMax = (int)Math.ceil(tmpItem.getPriceForSort());
            if (tmpMax > mPriceFilterMax) {
                mPriceFilterMax = tmpMax;
            }
        }

        // Fixes the slider's upper bound from the items before an existing price filter overrides
        // the selection.
        mPriceFilterMaxOfAllItems = mPriceFilterMax;

        // The first price filter in the list supplies the preselected min and max.
        if (isPriceFilterAlreadyActive()) {
            for (WatchlistItemFilter tmpFilter : mLstFilter) {
                if (tmpFilter.type == WatchlistItemFilterType.WatchlistItemFilterTypePrice) {
                    mPriceFilterMin = tmpFilter.priceMin;
                    mPriceFilterMax = tmpFilter.priceMax;
                    break;
                }
            }
        }
		
		// Widens the range so a stored max above every current item still fits; e.g. items up to
		// 50 and a stored 80 to 200 give a range of 0 to 200 with 80 to 200 selected.
		if (mPriceFilterMax > mPriceFilterMaxOfAllItems) {
			mPriceFilterMaxOfAllItems = mPriceFilterMax;
		}
    }

    // Merchant Names Filter
    private void prepareMerchantNamesFilter() {
        // Collects each store name once, comparing case-insensitively and keeping the first
        // spelling met; e.g. "Shop" then "SHOP" keeps "Shop". The list is then sorted ignoring
        // case.
        mLstMerchantNames.clear();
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
        Collections.sort(mLstMerchantNames, String.CASE_INSENSITIVE_ORDER);
    }

    private void addMerchantNamesFilter(LinearLayout ll) {
        // The merchant group is left out entirely when there are no names.
        if (mLstMerchantNames.size() != 0) {
            addGroupLayout(ll);
            addGroupCaptionLayout(ll, R.string.txt_filter_label_merchant);

            int countItems = 0;
            for (String tmpString : mLstMerchantNames) {
                // Spacers go between buttons, never before the first.
                if (countItems > 0) {
                    addSpaceLayout(ll);
                }
                // A name that matches an active merchant filter gets the checkmark; otherwise 0 is
                // passed instead of an image.
                int tmpImageId = 0;
                if (isMerchantNameFilterAlreadyActive(tmpString)) {
                    tmpImageId = R.drawable.icon_checkmark;
                }
                addButtonLayout(ll, tmpString, tmpImageId, 0, null);
                countItems++;
            }
        }
    }

    private void addEbayFilter(LinearLayout ll) {
        if (mLstEbayFilterNames.size() != 0) {
            addGroupLayout(ll);
            addGroupCaptionLayout(ll, R.string.txt_filter_label_ebay);

            int countItems = 0;
            for (String tmpString : mLstEbayFilterNames) {
                if (countItems > 0) {
                    addSpaceLayout(ll);
                }
                int tmpImageId = 0;
                // Matched by caption text, as the eBay filters carry no name field of their own.
                if (isEbayFilterAlreadyActive(tmpString)) {
                    tmpImageId = R.drawable.icon_checkmark;
                }
                addButtonLayout(ll, tmpString, tmpImageId, 0, null);
                countItems++;
            }
            addGroupLayout(ll);
        }
    }

    private void addPriceFilter(LinearLayout ll) {
        addGroupLayout(ll);
        addGroupCaptionLayout(ll, R.string.filter_group_title_price);
        // The row is inflated without a parent; the seek bar built in code goes into its
        // list_empty frame.
        LinearLayout llEmpty = (LinearLayout)getLayoutInflater().inflate(R.layout.layout_row_seekbar, null);
        FrameLayout flEmpty = (FrameLayout)llEmpty.findViewById(R.id.list_empty);

        RangeSeekBar<Integer> seekBar = new RangeSeekBar<>(this);
        seekBar.setNotifyWhileDragging(true);
        seekBar.setTextColorAboveSlider(Color.BLACK);
        seekBar.setForceDrawingOfTextAboveSlider(true);
        // Range and selection come from preparePriceFilter, so a reopened screen shows the stored
        // price filter.
        seekBar.setRangeValues(0, mPriceFilterMaxOfAllItems);
        seekBar.setSelectedMinValue(mPriceFilterMin);
        seekBar.setSelectedMaxValue(mPriceFilterMax);
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            // With notify-while-dragging on, the fields and the button caption follow the thumbs
            // live, so the caption always shows the range onClick will return.
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                mPriceFilterMin = minValue;
                mPriceFilterMax = maxValue;
                refreshCaptionOfPriceFilter();
            }
        });

        flEmpty.addView(seekBar);
        ll.addView(llEmpty);

        addSpaceLayout(ll);
        // The button starts with empty text; the next call writes its caption.
        addButtonLayout(ll, "", 0, ID_BTN_ADD_OR_CHANGE_PRICEFILTER, null);
        refreshCaptionOfPriceFilter();
    }

    // Helper
    private boolean isMerchantNameFilterAlreadyActive(String merchantName) {
        boolean nRetVal = false;

        // Only merchant-name filters are compared, ignoring case.
        for (WatchlistItemFilter tmpFilter : mLstFilter) {
            if (tmpFilter.type == WatchlistItemFilterType.WatchlistItemFilterTypeMerchantName) {
                if (tmpFilter.merchantName.equalsIgnoreCase(merchantName)) {
                    nRetVal = true;
                    break;
                }
            }
        }

        return nRetVal;
    }

    private boolean isEbayFilterAlreadyActive(String filterCaption) {
        boolean nRetVal = false;

        for (WatchlistItemFilter tmpFilter : mLstFilter) {
            // Computes the short caption of every filter in the list, whatever its type, and
            // matches it against the button text ignoring case.
            String tmpFilterCaption = tmpFilter.getCaptionShort(mTxtFilterValueEbayAuction,
                    mTxtFilterValueEbayFixedPrice,
                    mTxtFilterValueEbayActiveItems,
                    mTxtFilterValueEbayEndedItems);
            if (tmpFilterCaption.equalsIgnoreCase(filterCaption)) {
                nRetVal = true;
                break;
            }
        }

        return nRetVal;
    }

    private boolean isPriceFilterAlreadyActive() {
        boolean nRetVal = false;

        // True as soon as any price filter exists; its bounds are not checked.
        for (WatchlistItemFilter tmpFilter : mLstFilter) {
            if (tmpFilter.type == WatchlistItemFilterType.WatchlistItemFilterTypePrice) {
                nRetVal = true;
                break;
            }
        }

        return nRetVal;
    }

    // Touch Handling
    @Override
    public void onClick(View view) {

        // Only the filter buttons are text views
        if (view.getClass() == TextView.class || view.getClass() == AppCompatTextView.class) {
            // Starts as Unknown; it stays Unknown when the tapped entry is already active, so
            // nothing is returned and the screen stays open.
            WatchlistItemFilter fiResponse = new WatchlistItemFilter();
            fiResponse.type = WatchlistItemFilterType.WatchlistItemFilterTypeUnknown;

            // The price button always yields a price filter with the current selection, whether it
            // adds a new one or changes the existing one.
            if (view.getId() == ID_BTN_ADD_OR_CHANGE_PRICEFILTER) {
                fiResponse.type = WatchlistItemFilterType.WatchlistItemFilterTypePrice;
                fiResponse.priceMin = mPriceFilterMin;
                fiResponse.priceMax = mPriceFilterMax;
            } else {
                // The caption is read from the label inside the tapped button view.
                String btnCaption = ((TextView)view.findViewById(R.id.listbutton_label)).getText().toString();

                // Merchant Names
                for (String tmpString : mLstMerchantNames) {
                    // The stored spelling from mLstMerchantNames is returned, not the button text.
                    if (tmpString.equalsIgnoreCase(btnCaption)) {
                        if (!isMerchantNameFilterAlreadyActive(btnCaption)) {
                            fiResponse.type = WatchlistItemFilterType.WatchlistItemFilterTypeMerchantName;
                            fiResponse.merchantName = tmpString;
                        }
                        break;
                    }
                }

                // Ebay Specific
                for (String tmpString : mLstEbayFilterNames) {
                    if (tmpString.equalsIgnoreCase(btnCaption)) {
                        // Tries all four eBay types, building each one's caption and setting the
                        // type whose caption equals the button text.
                        if (!isEbayFilterAlreadyActive(btnCaption)) {
                            WatchlistItemFilter tmpEbayFilter = new WatchlistItemFilter();
                            tmpEbayFilter.type = WatchlistItemFilterType.WatchlistItemFilterTypeEbayAuction;
                            if (tmpEbayFilter.getCaptionShort(mTxtFilterValueEbayAuction,
                                    mTxtFilterValueEbayFixedPrice,
                                    mTxtFilterValueEbayActiveItems,
                                    mTxtFilterValueEbayEndedItems).equalsIgnoreCase(btnCaption)) {
                                fiResponse.type = WatchlistItemFilterType.WatchlistItemFilterTypeEbayAuction;
                            }

                            tmpEbayFilter.type = WatchlistItemFilterType.WatchlistItemFilterTypeEbayFixedPrice;
                            if (tmpEbayFilter.getCaptionShort(mTxtFilterValueEbayAuction,
                                    mTxtFilterValueEbayFixedPrice,
                                    mTxtFilterValueEbayActiveItems,
                                    mTxtFilterValueEbayEndedItems).equalsIgnoreCase(btnCaption)) {
                                fiResponse.type = WatchlistItemFilterType.WatchlistItemFilterTypeEbayFixedPrice;
                            }

                            tmpEbayFilter.type = WatchlistItemFilterType.WatchlistItemFilterTypeEbayActiveItems;
                            if (tmpEbayFilter.getCaptionShort(mTxtFilterValueEbayAuction,
                                    mTxtFilterValueEbayFixedPrice,
                                    mTxtFilterValueEbayActiveItems,
                                    mTxtFilterValueEbayEndedItems).equalsIgnoreCase(btnCaption)) {
                                fiResponse.type = WatchlistItemFilterType.WatchlistItemFilterTypeEbayActiveItems;
                            }

                            tmpEbayFilter.type = WatchlistItemFilterType.WatchlistItemFilterTypeEbayEndedItems;
                            if (tmpEbayFilter.getCaptionShort(mTxtFilterValueEbayAuction,
                                    mTxtFilterValueEbayFixedPrice,
                                    mTxtFilterValueEbayActiveItems,
                                    mTxtFilterValueEbayEndedItems).equalsIgnoreCase(btnCaption)) {
                                fiResponse.type = WatchlistItemFilterType.WatchlistItemFilterTypeEbayEndedItems;
                            }
                        }
                        break;
                    }
                }
            }

            // Return the filter only if one was chosen
            if (fiResponse.type != WatchlistItemFilterType.WatchlistItemFilterTypeUnknown) {
                // Setting the result and finishing at once means a single tap returns exactly one
                // filter.
                Intent intent = new Intent();
                intent.putExtra(KEY_RESULT_FILTER, fiResponse);
                setResult(RESULT_CODE_SOMETHING_ADDED, intent);
                finish();
            }
        }
    }
}
