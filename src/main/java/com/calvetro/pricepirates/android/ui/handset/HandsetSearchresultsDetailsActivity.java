/*
 * Shows one search result, looked up in the SearchManager singleton by the unique id passed as an
 * intent extra. The user can open or recommend its URL, add it to or remove it from the watchlist,
 * and refresh it online. Message receivers for the search and watchlist managers are created once
 * in onCreate but registered only between onResume and onPause. Their callbacks redraw the view,
 * drive the progress dialog and set the result code. Every redraw goes through
 * refreshSearchresultDetails, which needs mSearchresult to be set. The result code starts as
 * RESULT_CODE_NOTHING_TO_DO, and the last setResult call before the activity finishes is what the
 * caller receives.
 */
package com.calvetro.pricepirates.android.ui.handset;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.calvetro.pricepirates.android.Logger;
import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.search.SearchManager;
import com.calvetro.pricepirates.android.search.SearchManagerMessageReceiver;
import com.calvetro.pricepirates.android.search.Searchresult;
import com.calvetro.pricepirates.android.search.amazon.SearchresultAmazon;
import com.calvetro.pricepirates.android.search.billiger.SearchresultBilliger;
import com.calvetro.pricepirates.android.search.ebay.SearchresultEbay;
import com.calvetro.pricepirates.android.search.idealo.SearchresultIdealo;
import com.calvetro.pricepirates.android.search.kelkoo.SearchresultKelkoo;
import com.calvetro.pricepirates.android.search.psm.SearchresultPSM;
import com.calvetro.pricepirates.android.search.sdc.SearchresultSDC;
import com.calvetro.pricepirates.android.search.shopping24.SearchresultShopping24;
import com.calvetro.pricepirates.android.ui.universal.NetworkedCacheableImageView;
import com.calvetro.pricepirates.android.ui.universal.UniversalItemDetailsSubDetailsFragment;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;
import com.calvetro.pricepirates.android.watchlist.WatchlistManagerMessageReceiver;

import java.util.ArrayList;

public class HandsetSearchresultsDetailsActivity extends HandsetBaseActivity implements View.OnClickListener,
        WatchlistManagerMessageReceiver.Receiver, SearchManagerMessageReceiver.Receiver {

    /**
     * Intent extra key holding the unique id. Without it, or for an id the SearchManager does not
     * know, mSearchresult stays null and the screen shows only the inflated layout.
     */
    public static final String KEY_UNIQUE_ID = "uniqueid";
    /**
     * Result codes reported to the starting activity. Codes 2 and 3 are set by the watchlist and
     * search message handlers, and a later message overwrites an earlier one, so a watchlist
     * refresh that follows a search update leaves 2.
     */
    public static final int RESULT_CODE_NOTHING_TO_DO = 1;
    public static final int RESULT_CODE_WATCHLIST_REFRESHED = 2;
    public static final int RESULT_CODE_SEARCHRESULTS_REFRESHED = 3;

    private SearchManagerMessageReceiver mSearchManagerMessageReceiver;
    /**
     * The displayed result. It is replaced by a fresh lookup after each finished online update,
     * and it stays null when the extra was missing or the id unknown.
     */
    private Searchresult mSearchresult;
    private WatchlistManagerMessageReceiver mWatchlistManagerMessageReceiver;

    /**
     * Spinner shown when an online update is about to start. It is dismissed on finish, on user
     * cancel, or on resume when no update is running.
     */
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.activity_handset_searchresults_details, mFrameLayout);
        mAlternativeTitle = getResources().getString(R.string.title_activity_universal_searchresults_details);

        // new Handler() binds to the looper of the thread running onCreate, which is the main
        // thread; both receivers are built with such a handler.
        mSearchManagerMessageReceiver = new SearchManagerMessageReceiver(new Handler());
        mSearchManagerMessageReceiver.setReceiver(this);

        mWatchlistManagerMessageReceiver = new WatchlistManagerMessageReceiver(new Handler());
        mWatchlistManagerMessageReceiver.setReceiver(this);

        mProgress = new ProgressDialog(this);

        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mProgress.setMessage(getResources().getString(R.string.txt_searchresults_updating));

        // Cancelling the dialog stops every online update the SearchManager runs, not only the one
        // for this item.
        mProgress.setCancelable(true);
        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                SearchManager.getInstance().stopAllOnlineUpdates();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString(KEY_UNIQUE_ID) != null) {
                String uniqueId = extras.getString(KEY_UNIQUE_ID);

                Searchresult searchresult = SearchManager.getInstance().getSearchresultForUniqueId(uniqueId);
                if (searchresult != null) {
                    mSearchresult = searchresult;

                    refreshSearchresultDetails();
                }
            }
        }

        // Default result; the message handlers overwrite it with 2 or 3.
        setResult(RESULT_CODE_NOTHING_TO_DO);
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

    @Override
    protected NavigationType getNavigationType() {
        return NavigationType.NavigationTypeBack;
    }

    @Override
    protected int getOptionsMenuId() {
        return R.menu.menu_refresh;
    }

    @Override
    protected boolean optionsMenuItemClicked(MenuItem item) {
        boolean handled = false;

        // The refresh item counts as handled even when there is no result to update. The update
        // covers a one-element list holding only this result.
        if (item.getItemId() == R.id.menu_item_refresh) {

            if (mSearchresult != null) {
                ArrayList<Searchresult> lstItems = new ArrayList<>();
                lstItems.add(mSearchresult);

                SearchManager.getInstance().startOnlineUpdate(
                        SearchManager.SearchManagerUpdateType.SearchManagerUpdateTypeSearchUpdate, lstItems, this);
            }

            handled = true;
        }

        return handled;
    }

    @Override
    protected void onCreatedOptionsMenu() {
        // refreshUpdateButton does nothing while mMenu is null, so the refresh item's enabled
        // state is set again once the menu has been created.
        refreshUpdateButton();
    }

    @Override
    protected void onPause() {
        // Receivers are removed while paused, so no callback reaches this activity in the
        // background, which is why onResume rechecks the update state.
        super.onPause();

        SearchManager.getInstance().removeSearchManagerMessageReceiver(mSearchManagerMessageReceiver);
        WatchlistManager.getInstance().removeWatchlistManagerMessageReceiver(mWatchlistManagerMessageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SearchManager.getInstance().addSearchManagerMessageReceiver(mSearchManagerMessageReceiver);
        WatchlistManager.getInstance().addWatchlistManagerMessageReceiver(mWatchlistManagerMessageReceiver);

        // An update that finished while paused sent its message to nobody.
        if (!SearchManager.getInstance().getIsOnlineUpdating()) {
            mProgress.dismiss();
        }
    }

    /**
     * Enables the refresh item only when the result reports itself reloadable. Does nothing when
     * there is no menu or no result.
     */
    private void refreshUpdateButton() {
        if (mMenu != null) {
            MenuItem miUpdate = mMenu.findItem(R.id.menu_item_refresh);

            if ((miUpdate != null) && (mSearchresult != null)) {
                miUpdate.setEnabled(mSearchresult.isProductReloadable());
            }
        }
    }

    /**
     * Redraws every view from mSearchresult, which must be non-null. Visibilities are reset first,
     * so a subtitle that became empty after an update is hidden again.
     */
    private void refreshSearchresultDetails() {
        Logger.d("SEARCH: Found at: %s", mSearchresult.marketplaceName);

        TextView tvTitle = (TextView) findViewById(R.id.searchresult_details_title);
        TextView tvSubTitle = (TextView) findViewById(R.id.searchresult_details_subtitle);
        Space vwSubTitleLine = (Space) findViewById(R.id.searchresult_details_subtitle_line);
        NetworkedCacheableImageView ivProductImage = (NetworkedCacheableImageView) findViewById(R.id.searchresult_details_product_image);

        TextView btnWatchlist = (TextView) findViewById(R.id.searchresult_details_btn_watchlist);

        tvTitle.setVisibility(View.VISIBLE);
        tvSubTitle.setVisibility(View.GONE);
        vwSubTitleLine.setVisibility(View.GONE);
        ivProductImage.setVisibility(View.VISIBLE);

        tvTitle.setText(mSearchresult.getTitle());
        // The subtitle and its spacing line appear only for a non-null, non-empty subtitle.
        if ((mSearchresult.getSubTitle() != null) && (!mSearchresult.getSubTitle().isEmpty())) {
            tvSubTitle.setText(mSearchresult.getSubTitle());

            tvSubTitle.setVisibility(View.VISIBLE);
            vwSubTitleLine.setVisibility(View.VISIBLE);
        }

        ivProductImage.setTag(mSearchresult.uniqueId);
        // The missing-image drawable is set before any load, so it stays when image loading is off
        // in the settings or the URL is null or empty.
        ivProductImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_missing_product_image));
        if ((SettingsManager.getInstance().getLoadProductImagesSearchresultDetails())
                && (mSearchresult.getImageURL() != null) && (!mSearchresult.getImageURL().isEmpty())) {
            ivProductImage.loadImage(mSearchresult.getImageURL(),
                    getResources().getDrawable(R.drawable.ic_missing_product_image), mSearchresult.uniqueId, false,
                    null);
        }

        Fragment frgmnt = null;
        // The layout is chosen by exact runtime class, so a subclass of any of these classes
        // matches no branch. It gets no fragment, and loadFragment is not called.
        if ((mSearchresult.getClass() == SearchresultPSM.class) || (mSearchresult.getClass() == SearchresultSDC.class)
                || (mSearchresult.getClass() == SearchresultIdealo.class)
                || (mSearchresult.getClass() == SearchresultBilliger.class)
                || (mSearchresult.getClass() == SearchresultAmazon.class)
                || (mSearchresult.getClass() == SearchresultKelkoo.class)
                || (mSearchresult.getClass() == SearchresultShopping24.class)) {
            frgmnt = UniversalItemDetailsSubDetailsFragment
                    .newInstanceForSearchresult(R.layout.fragment_universal_item_details_price_compare,
                            mSearchresult.uniqueId);
        } else if (mSearchresult.getClass() == SearchresultEbay.class) {
            frgmnt = UniversalItemDetailsSubDetailsFragment
                    .newInstanceForSearchresult(R.layout.fragment_universal_item_details_auction, mSearchresult.uniqueId);
        } else {
            Logger.d("refreshSearchresultDetails(): unknown searchresult class");
        }

        if (frgmnt != null) {
            loadFragment(frgmnt, R.id.searchresult_details_fragment_placeholder);
        }

        // The label reflects current membership. onClick does not change it; the watchlist
        // refreshed message redraws the details, and that redraw updates the label.
        if (WatchlistManager.getInstance().isUniqueIdInWatchlist(mSearchresult.uniqueId)) {
            btnWatchlist.setText(R.string.universal_item_details_btn_watchlist_remove);
        } else {
            btnWatchlist.setText(R.string.universal_item_details_btn_watchlist_add);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored when there is no result. The title, the product image and the website
        // button all open the same item URL.
        if (mSearchresult != null) {
            switch (view.getId()) {
                case R.id.searchresult_details_title:
                case R.id.searchresult_details_product_image:
                case R.id.searchresult_details_btn_website:
                    openItemURLWithTracker(mSearchresult.url, mSearchresult.marketplaceId);
                    break;
                case R.id.searchresult_details_btn_recommend:
                    recommendItemURLWithTracker(mSearchresult.url, mSearchresult.title, mSearchresult.marketplaceId);
                    break;
                case R.id.searchresult_details_btn_watchlist:
                    // Add or remove is chosen by current membership, and a toast appears only when
                    // the manager returns true. Exceeding the watchlist limit shows the maximum
                    // count in the error text.
                    try {
                        if (WatchlistManager.getInstance().isUniqueIdInWatchlist(mSearchresult.uniqueId)) {
                            if (WatchlistManager.getInstance().removeWatchlistItem(mSearchresult.toWatchlistItem())) {
                                Toast.makeText(this, R.string.txt_item_removed_from_watchlist, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            if (WatchlistManager.getInstance().addWatchlistItem(mSearchresult.toWatchlistItem())) {
                                Toast.makeText(this, R.string.txt_item_added_to_watchlist, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (WatchlistManager.WatchlistManagerMaxItemsCountExceededException e) {
                        Toast.makeText(this, String.format(getResources().getString(
                                R.string.txt_error_watchlist_max_items_count_exceeded_format), e.getMaxCount()),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onReceiveResult(WatchlistManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
        switch (resultCode) {
            // A watchlist change redraws the details when a result is set, which updates the
            // watchlist button label, and marks the result as RESULT_CODE_WATCHLIST_REFRESHED.
            case R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_REFRESHED:
                if (mSearchresult != null) {
                    refreshSearchresultDetails();
                }
                refreshUpdateButton();
                setResult(RESULT_CODE_WATCHLIST_REFRESHED);
                break;
        }
    }

    @Override
    public void onReceiveResult(SearchManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
        switch (resultCode) {
            // After a user cancel, the current result object is redrawn without a new lookup.
            case R.id.MSG_SEARCH_MANAGER_ONLINEUPDATE_CANCELLED_BY_USER:
                Toast.makeText(this, R.string.txt_onlineupdate_cancelled_by_user, Toast.LENGTH_SHORT).show();
                mProgress.dismiss();

                refreshSearchresultDetails();
                refreshUpdateButton();
                break;

            case R.id.MSG_SEARCH_MANAGER_ONLINEUPDATE_FINISHED_FOR_ALL_MARKETPLACES:
                setResult(RESULT_CODE_SEARCHRESULTS_REFRESHED);

                mProgress.dismiss();
                // The result is fetched again by unique id, so the view shows the object the
                // manager holds after the update rather than the old reference.
                mSearchresult = SearchManager.getInstance().getSearchresultForUniqueId(mSearchresult.uniqueId);
                refreshSearchresultDetails();
                refreshUpdateButton();
                break;

            case R.id.MSG_SEARCH_MANAGER_ONLINEUPDATE_WILL_START:
                mProgress.show();
                break;
        }
    }
}
