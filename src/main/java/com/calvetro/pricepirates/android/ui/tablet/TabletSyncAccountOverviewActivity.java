/*
 * Shows one of two sync account fragments on a tablet, chosen by the sync login flag in
 * SettingsManager. Both fragments are created once in onCreate, and the chosen one is loaded into
 * the tablet fragment container. The choice is made again on every resume and whenever a fragment
 * reports a login state change. Clicks go to the logged-out fragment first and reach the logged-in
 * one only if it did not handle them.
 */
package com.calvetro.pricepirates.android.ui.tablet;

import android.os.Bundle;
import android.view.View;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.ui.universal.SyncAccountOverviewLoggedInFragment;
import com.calvetro.pricepirates.android.ui.universal.SyncAccountOverviewLoggedOutFragment;

public class TabletSyncAccountOverviewActivity extends TabletBaseActivity implements SyncAccountOverviewLoggedOutFragment.OnFragmentInteractionListener, SyncAccountOverviewLoggedInFragment.OnFragmentInteractionListener {


    /**
     * Both fragments live as long as the activity, so switching state swaps between the same two
     * instances instead of building new ones.
     */
    private SyncAccountOverviewLoggedOutFragment mFragmentLoggedOut;
    private SyncAccountOverviewLoggedInFragment mFragmentLoggedIn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_tablet_fragment_container, mFrameLayout);

        mFragmentLoggedOut = SyncAccountOverviewLoggedOutFragment.newInstance();
        mFragmentLoggedIn = SyncAccountOverviewLoggedInFragment.newInstance();

        _refreshLoggedInOrOutFragment();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checking again on resume picks up a login or logout made on another screen while this
        // one was in the background.
        _refreshLoggedInOrOutFragment();
    }





    /* ----------------------------------------------------------------------------------------------------
    	methods from interfaces
    ---------------------------------------------------------------------------------------------------- */
    @Override
    public void onFragmentInteraction(int msgId) {
        // Only the login state change message causes a switch; any other message id is ignored.
        switch (msgId) {
            case R.id.MSG_FRAGMENT_ON_SYNC_LOGIN_STATE_CHANGE:
                _refreshLoggedInOrOutFragment();
                break;
            default:
                break;
        }
    }


    public void onClick(View view) {
        boolean clickHandled = false;
        // getActivity() is null for a fragment that is not attached, so that fragment is skipped.
        // A true result from the logged-out fragment keeps the click from reaching the logged-in
        // one.
        if(mFragmentLoggedOut != null && mFragmentLoggedOut.getActivity() != null) {
            clickHandled = mFragmentLoggedOut.onClick(view);
        }
        if(mFragmentLoggedIn != null && mFragmentLoggedIn.getActivity() != null && !clickHandled) {
            mFragmentLoggedIn.onClick(view);
        }
    }





    /* ----------------------------------------------------------------------------------------------------
    	handling logged in / out state
    ---------------------------------------------------------------------------------------------------- */
    private void _refreshLoggedInOrOutFragment() {
        if(SettingsManager.getInstance().getSyncLoggedInAndActive()) {
            loadFragment(mFragmentLoggedIn, R.id.tablet_fragment_container);
        } else {
            loadFragment(mFragmentLoggedOut, R.id.tablet_fragment_container);
        }
    }

}
