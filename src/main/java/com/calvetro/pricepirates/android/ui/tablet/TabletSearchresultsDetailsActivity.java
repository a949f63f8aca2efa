/*
 * Shows the details of one search result, looked up by the unique id passed in the start intent,
 * inside a SearchresultsItemDetailsFragment. It can run an online update for that single result
 * from the refresh menu item. Messages from the search and watchlist managers arrive through two
 * message receivers, which are registered in onResume and removed in onPause. In response the
 * activity shows or dismisses the progress dialog, rebuilds the fragment, enables or disables the
 * refresh item and sets a result code. That code tells the caller what changed, and a later
 * setResult always replaces an earlier one.
 */
package com.calvetro.pricepirates.android.ui.tablet;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.search.SearchManager;
import com.calvetro.pricepirates.android.search.SearchManagerMessageReceiver;
import com.calvetro.pricepirates.android.search.Searchresult;
import com.calvetro.pricepirates.android.ui.universal.SearchresultsItemDetailsFragment;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;
import com.calvetro.pricepirates.android.watchlist.WatchlistManagerMessageReceiver;

import java.util.ArrayList;

public class TabletSearchresultsDetailsActivity extends TabletBaseActivity implements
        SearchresultsItemDetailsFragment.OnFragmentInteractionListener,
        SearchManagerMessageReceiver.Receiver,
        WatchlistManagerMessageReceiver.Receiver,
        View.OnClickListener {

    /**
     * Intent extra key for the unique id of the search result to display.
     */
    public final static String KEY_UNIQUE_ID = "uniqueid";

    public final static int RESULT_CODE_NOTHING_TO_DO = 1;
    public final static int RESULT_CODE_WATCHLIST_REFRESHED = 2;
    /**
     * Only the most recent of these codes reaches the caller. For example, a search refresh
     * followed by a watchlist refresh returns RESULT_CODE_WATCHLIST_REFRESHED.
     */
    public final static int RESULT_CODE_SEARCHRESULTS_REFRESHED = 3;

    // members
    private SearchManagerMessageReceiver mSearchManagerMessageReceiver;
    private WatchlistManagerMessageReceiver mWatchlistManagerMessageReceiver;
    private Searchresult mSearchresult;
    /**
     * Replaced on every refreshSearchresultDetails call; it stays null until the first one runs.
     */
    private SearchresultsItemDetailsFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inflate your activity layout here!
        getLayoutInflater().inflate(R.layout.activity_tablet_fragment_container, mFrameLayout);

        // Each receiver gets its own Handler, created on the thread that runs onCreate.
        mSearchManagerMessageReceiver = new SearchManagerMessageReceiver(new Handler());
        mSearchManagerMessageReceiver.setReceiver(this);

        mWatchlistManagerMessageReceiver = new WatchlistManagerMessageReceiver(new Handler());
        mWatchlistManagerMessageReceiver.setReceiver(this);

        // setup progress dialog
        mProgress.setMessage(getResources().getString(R.string.txt_searchresults_updating));
        mProgress.setCancelable(true);
        // Cancelling the progress dialog stops every running online update, not only the one for
        // this result.
        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // update was cancelled by user
                SearchManager.getInstance().stopAllOnlineUpdates();
            }
        });

        // get the passed extras
        Bundle extras = getIntent().getExtras();
        // With no extras, no id, or an id unknown to SearchManager, mSearchresult and mFragment
        // both stay null and no fragment is loaded.
        if (extras != null && extras.getString(KEY_UNIQUE_ID) != null) {
            Searchresult sr = SearchManager.getInstance().getSearchresultForUniqueId(extras.getString(KEY_UNIQUE_ID));
            if (sr != null) {
                mSearchresult = sr;
                refreshSearchresultDetails();
            }
        }

        // set the results to "nothing changed"
        setResult(TabletSearchresultsDetailsActivity.RESULT_CODE_NOTHING_TO_DO);
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Stops message delivery while paused; onResume adds both receivers again.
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

    // ----------------------------
    // OPTION MENUS
    // ----------------------------
    @Override
    protected int getOptionsMenuId() {
        return R.menu.menu_refresh;
    }

    @Override
    protected void onCreatedOptionsMenu() {
        // The menu exists only from this point on, so the refresh item's enabled state is first
        // applied here.
        refreshUpdateButton();
    }

    @Override
    protected boolean optionsMenuItemClicked(MenuItem item) {
        boolean res = false;
        if (item.getItemId() == R.id.menu_item_refresh) {
            res = true;
            // startOnlineUpdate takes a list, so the single displayed result is wrapped in a
            // one-element list.
            ArrayList<Searchresult> lstItems = new ArrayList<>();
            lstItems.add(mSearchresult);
            SearchManager.getInstance().startOnlineUpdate(SearchManager.SearchManagerUpdateType.SearchManagerUpdateTypeSearchUpdate, lstItems, this);
        }
        // Returns true only for the refresh item, leaving every other item unhandled.
        return res;
    }

    // ----------------------------
    // FRAGMENT LISTENERS
    // ----------------------------

    @Override
    public void onFragmentInteractionLoadSubFragment(Fragment fragment, int fragmentPlaceholderId) {
        // Passes fragment loading through to the base activity's loadFragment.
        loadFragment(fragment, fragmentPlaceholderId);
    }

    @Override
    public void onFragmentInteractionOpenItemURLWithTracker(String url, int marketplaceId) {
        this.openItemURLWithTracker(url, marketplaceId);
    }

    @Override
    public void onFragmentInteractionRecommendItemURLWithTracker(String url, String title, int marketplaceId) {
        this.recommendItemURLWithTracker(url, title, marketplaceId);
    }

    @Override
    public void onReceiveResult(SearchManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {

        switch (resultCode) {
            // Shows the progress dialog as soon as the manager announces the update.
            case R.id.MSG_SEARCH_MANAGER_ONLINEUPDATE_WILL_START: {
                mProgress.show();
            }
            break;
            case R.id.MSG_SEARCH_MANAGER_ONLINEUPDATE_CANCELLED_BY_USER: {
                Toast.makeText(this, R.string.txt_onlineupdate_cancelled_by_user, Toast.LENGTH_SHORT).show();
                mProgress.dismiss();
                refreshSearchresultDetails();
                refreshUpdateButton();
            }
            break;
            case R.id.MSG_SEARCH_MANAGER_ONLINEUPDATE_FINISHED_FOR_ALL_MARKETPLACES: {
                mProgress.dismiss();
                // Reads the result again from SearchManager by its unique id, so the rebuilt
                // fragment shows what the manager now holds for that id.
                mSearchresult = SearchManager.getInstance().getSearchresultForUniqueId(mSearchresult.uniqueId);
                refreshSearchresultDetails();
                refreshUpdateButton();

                // set the results to "search results refreshed"
                setResult(TabletSearchresultsDetailsActivity.RESULT_CODE_SEARCHRESULTS_REFRESHED);
            }
            break;
        }
    }

    @Override
    public void onReceiveResult(WatchlistManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {

        switch(resultCode) {

            case R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_REFRESHED: {
                refreshSearchresultDetails();
                refreshUpdateButton();

                // set the results to "watchlist refreshed"
                setResult(TabletSearchresultsDetailsActivity.RESULT_CODE_WATCHLIST_REFRESHED);
            } break;
        };
    }

    // ----------------------------
    // LISTENERS
    // ----------------------------
    @Override
    public void onClick(View v) {
        // Clicks on this activity are forwarded to the current details fragment.
        mFragment.onClick(v);
    }

    // ----------------------------
    // HELPER
    // ----------------------------
    private void refreshSearchresultDetails() {
        // Creates a fresh fragment on each refresh instead of updating the existing one, and puts
        // it in the tablet fragment container.
        mFragment = SearchresultsItemDetailsFragment.newInstance(mSearchresult);
        loadFragment(mFragment, R.id.tablet_fragment_container);
    }

    private void refreshUpdateButton() {
        // Checks each step for null, because the menu, the item and the result can each still be
        // missing when a message arrives.
        if(mMenu != null) {
            MenuItem miUpdate = mMenu.findItem(R.id.menu_item_refresh);
            if (miUpdate != null) {
                if (mSearchresult != null) {
                    // The refresh item is enabled only when the result reports that its product
                    // can be reloaded.
                    miUpdate.setEnabled(mSearchresult.isProductReloadable());
                }
            }
        }
    }
}
