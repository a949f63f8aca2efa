/*
 * Shows the sync account screen on a handset by putting either a logged-in or a logged-out
 * fragment into the shared fragment container, chosen by the sync login flag in SettingsManager.
 * Both fragments are built once in onCreate and swapped by _refreshLoggedInOrOutFragment. That
 * method runs at creation, on every resume and whenever a fragment reports a login state change.
 * Clicks go to the logged-out fragment first and reach the logged-in one only if left unhandled.
 */
package com.calvetro.pricepirates.android.ui.handset;

import android.os.Bundle;
import android.view.View;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.ui.universal.SyncAccountOverviewLoggedInFragment;
import com.calvetro.pricepirates.android.ui.universal.SyncAccountOverviewLoggedOutFragment;

public class HandsetSyncAccountOverviewActivity extends HandsetBaseActivity
		implements
			SyncAccountOverviewLoggedOutFragment.OnFragmentInteractionListener,
			SyncAccountOverviewLoggedInFragment.OnFragmentInteractionListener {

    /**
     * Both fragments live for the whole activity and are reused each time the shown one is
     * swapped, rather than being rebuilt.
     */
    private SyncAccountOverviewLoggedOutFragment mFragmentLoggedOut;
    private SyncAccountOverviewLoggedInFragment mFragmentLoggedIn;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	getLayoutInflater().inflate(R.layout.activity_handset_fragment_container, mFrameLayout);
	    mAlternativeTitle = getResources().getString(R.string.key_vcSync_account_title);
		mFragmentLoggedOut = SyncAccountOverviewLoggedOutFragment.newInstance();
		mFragmentLoggedIn = SyncAccountOverviewLoggedInFragment.newInstance();
	    _refreshLoggedInOrOutFragment();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checks the flag again, so a login state that changed while this activity was not in
		// front is shown on return.
		_refreshLoggedInOrOutFragment();
	}
	
	@Override
	protected int getNavigationItemId() {
		return R.id.nav_pp_item_stores;
	}
	
	@Override
	protected NavigationType getNavigationType() {
		return NavigationType.NavigationTypeBack;
	}

    protected void activityStartTransition() {
        overridePendingTransition(R.anim.slide_in_from_right_to_left, R.anim.slide_out_from_right_to_left);
    }
    
    protected void activityEndTransition() {
        overridePendingTransition(R.anim.slide_out_from_left_to_right, R.anim.slide_in_from_left_to_right);
    }
    
	@Override
	public void onFragmentInteraction(int msgId) {
		switch (msgId) {
		case R.id.MSG_FRAGMENT_ON_SYNC_LOGIN_STATE_CHANGE:
			_refreshLoggedInOrOutFragment();
			break;
			default:
				break;
		}
	}
	
	public void onClick (View v) {
		boolean clickHandled = false;
		// A fragment returns null from getActivity() when it is not attached, so this skips the
		// fragment not currently shown.
		if (mFragmentLoggedOut != null && mFragmentLoggedOut.getActivity() != null)
			clickHandled = mFragmentLoggedOut.onClick(v);
		// The logged-in fragment sees the click only when the logged-out one did not report it as
		// handled.
		if (mFragmentLoggedIn != null && mFragmentLoggedIn.getActivity() != null && !clickHandled)
			mFragmentLoggedIn.onClick(v);
	}

	private void _refreshLoggedInOrOutFragment() {
		if (SettingsManager.getInstance().getSyncLoggedInAndActive()) {
			loadFragment(mFragmentLoggedIn, R.id.handset_fragment_container);
		}
		else {
			loadFragment(mFragmentLoggedOut, R.id.handset_fragment_container);
		}
	}

}
