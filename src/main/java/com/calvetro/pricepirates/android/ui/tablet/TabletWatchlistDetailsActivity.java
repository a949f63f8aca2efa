/*
 * Shows the details of one watchlist item on a tablet and lets the user reload it online. The item
 * is looked up by the unique id in the intent, and whenever its data changes a new
 * WatchlistItemDetailsFragment is built and loaded into the container. A
 * WatchlistManagerMessageReceiver is registered between onResume and onPause and handles update
 * messages: it shows or dismisses the progress dialog, reads the item again and marks the activity
 * result as refreshed. The refresh menu item starts an online update for this item alone.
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
import com.calvetro.pricepirates.android.ui.universal.WatchlistItemDetailsFragment;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;
import com.calvetro.pricepirates.android.watchlist.WatchlistManagerMessageReceiver;

import java.util.ArrayList;

public class TabletWatchlistDetailsActivity extends TabletBaseActivity implements WatchlistItemDetailsFragment.OnFragmentInteractionListener, WatchlistManagerMessageReceiver.Receiver, View.OnClickListener {

    public static final String KEY_UNIQUE_ID = "uniqueid";
    public static final int RESULT_CODE_NOTHING_TO_DO = 1;
    public static final int RESULT_CODE_WATCHLIST_REFRESHED = 2;


    private WatchlistManagerMessageReceiver mWatchlistManagerMessageReceiver;

    private WatchlistItem mWatchlistItem;
    private WatchlistItemDetailsFragment mFragment;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_tablet_fragment_container, mFrameLayout);

        // new Handler() binds to the looper of the thread running onCreate, which is the main
        // thread.
        mWatchlistManagerMessageReceiver = new WatchlistManagerMessageReceiver(new Handler());
        mWatchlistManagerMessageReceiver.setReceiver(this);

        mProgress.setMessage(getResources().getString(R.string.txt_watchlist_updating));
        mProgress.setCancelable(true);
        // setCancelable(true) lets the user cancel the dialog, and cancelling it stops every
        // online update in the manager, not just the one for this item.
        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // stop the automated update
                WatchlistManager.getInstance().stopAllOnlineUpdates();
            }
        });

        Bundle extras = this.getIntent().getExtras();
        if(extras != null) {
            if(extras.getString(KEY_UNIQUE_ID) != null) {
                WatchlistItem wi = WatchlistManager.getInstance().getWatchlistItem(extras.getString(KEY_UNIQUE_ID));
                // If the id is missing or unknown, mWatchlistItem stays null, no fragment is
                // loaded and the refresh item stays disabled.
                if(wi != null) {
                    mWatchlistItem = wi;
                    refreshWatchlistItemDetails();
                }
            }
        }

        // Default result for the caller. A later setResult with WATCHLIST_REFRESHED replaces it,
        // because only the last value set before finishing is returned.
        setResult(RESULT_CODE_NOTHING_TO_DO);
	}




    /* ----------------------------------------------------------------------------------------------------
    	watchlist manager message receiver handling
    ---------------------------------------------------------------------------------------------------- */
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so messages reach this activity only while it
        // is in the foreground.
        WatchlistManager.getInstance().removeWatchlistManagerMessageReceiver(mWatchlistManagerMessageReceiver);
    }


    @Override
    protected void onResume() {
        super.onResume();
        WatchlistManager.getInstance().addWatchlistManagerMessageReceiver(mWatchlistManagerMessageReceiver);

        // An update that finished while paused sent its message to nobody.
        if (!WatchlistManager.getInstance().getIsOnlineUpdating()) {
            mProgress.dismiss();
        }
    }


    /* ----------------------------------------------------------------------------------------------------
    	options menu in ActionBar
    ---------------------------------------------------------------------------------------------------- */
    @Override
    protected int getOptionsMenuId() {
        return R.menu.menu_refresh;
    }


    @Override
    protected void onCreatedOptionsMenu() {
        // Called after the menu is created, so refreshUpdateButton can look up the refresh item in
        // mMenu.
        refreshUpdateButton();
    }


    @Override
    protected boolean optionsMenuItemClicked(MenuItem item) {
        boolean handled = false;
        // check which option the user has chosen
        int id = item.getItemId();
        if (id == R.id.menu_item_refresh) {
            // The manager takes a list, so the single item is wrapped in a one-element list.
            // Returning true reports the menu click as consumed.
            ArrayList<WatchlistItem> lstItems = new ArrayList<>();
            lstItems.add(mWatchlistItem);
            WatchlistManager.getInstance().startOnlineUpdateForWatchlistItems(lstItems);
            handled = true;
        }
        return handled;
    }





    /* ----------------------------------------------------------------------------------------------------
    	methods from interfaces
    ---------------------------------------------------------------------------------------------------- */
    @Override
    public void onFragmentInteractionLoadSubFragment(Fragment fragment, int fragmentPlaceholderId) {
        loadFragment(fragment, fragmentPlaceholderId);
    }


    @Override
    public void onFragmentInteractionOpenItemURLWithTracker(String url, int marketplaceId) {
        openItemURLWithTracker(url, marketplaceId);
    }


    @Override
    public void onFragmentInteractionRecommendItemURLWithTracker(String url, String title, int marketplaceId) {
        recommendItemURLWithTracker(url, title, marketplaceId);
    }


    @Override
    public void onFragmentInteractionWatchlistRefreshed() {
        setResult(RESULT_CODE_WATCHLIST_REFRESHED);
    }


    @Override
    public void onFragmentInteractionCloseActivity() {
        finish();
    }


    @Override
    public void onClick(View view) {
        // Clicks go to the most recently built fragment, because refreshWatchlistItemDetails
        // replaces mFragment on every call.
        mFragment.onClick(view);
    }


    @Override
    public void onReceiveResult(WatchlistManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
        switch(resultCode) {
            case R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_ONLINEUPDATE_CANCELLED:
                Toast.makeText(this, R.string.txt_onlineupdate_cancelled_by_user, Toast.LENGTH_SHORT).show();
                mProgress.dismiss();
                // On cancel the item is not read again from the manager; the fragment is rebuilt
                // from the instance already held.
                refreshWatchlistItemDetails();
                break;
            case R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_ONLINEUPDATE_FINISHED:
                setResult(RESULT_CODE_WATCHLIST_REFRESHED);
                mProgress.dismiss();
                // The update may have stored a new item object, so the item is fetched again by
                // its uniqueId before the fragment is rebuilt.
                mWatchlistItem = WatchlistManager.getInstance().getWatchlistItem(mWatchlistItem.uniqueId);
                refreshWatchlistItemDetails();
                break;
            case R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_ONLINEUPDATE_WILL_START:
                // WILL_START is the only message that shows the dialog. CANCELLED and FINISHED
                // dismiss it, and so does onResume when no update is running.
                mProgress.show();
                break;
            case R.id.MSG_WATCHLIST_MANAGER_WATCHLIST_REFRESHED:
                // A plain refresh marks the result and rebuilds the fragment from the held item,
                // and it leaves the dialog as it is.
                setResult(RESULT_CODE_WATCHLIST_REFRESHED);
                refreshWatchlistItemDetails();
                break;
            default:
                break;
        }
    }






    /* ----------------------------------------------------------------------------------------------------
        refresh the watchlist item details fragment
    ---------------------------------------------------------------------------------------------------- */
    private void refreshWatchlistItemDetails() {
        // A new fragment instance is made on each call instead of updating the one on screen, so
        // what is shown reflects mWatchlistItem at this moment.
        mFragment = WatchlistItemDetailsFragment.newInstance(mWatchlistItem);
        loadFragment(mFragment, R.id.tablet_fragment_container);
    }


    private void refreshUpdateButton() {
        // The item is enabled only when a watchlist item was found and isProductReloadable() is
        // true. If mMenu is null or has no refresh entry, nothing changes.
        if(mMenu != null) {
            MenuItem miUpdate = mMenu.findItem(R.id.menu_item_refresh);
            if(miUpdate != null) {
                miUpdate.setEnabled(mWatchlistItem != null && mWatchlistItem.isProductReloadable());
            }
        }
    }

}
