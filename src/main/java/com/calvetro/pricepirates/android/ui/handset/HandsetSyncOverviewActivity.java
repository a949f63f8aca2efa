/*
 * Shows the sync overview on a handset by loading a single SyncOverviewFragment into the fragment
 * container at creation, with back-style navigation and slide transitions. Clicks are passed
 * straight to that fragment. Interaction messages from it are accepted but not acted on.
 */
package com.calvetro.pricepirates.android.ui.handset;

import android.os.Bundle;
import android.view.View;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.ui.universal.SyncOverviewFragment;

public class HandsetSyncOverviewActivity extends HandsetBaseActivity 
		implements
			SyncOverviewFragment.OnFragmentInteractionListener {

	SyncOverviewFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	getLayoutInflater().inflate(R.layout.activity_handset_fragment_container, mFrameLayout);
	    mAlternativeTitle = getResources().getString(R.string.key_vcSync_overview_title);
	    mFragment = SyncOverviewFragment.newInstance();
	    loadFragment(mFragment, R.id.handset_fragment_container);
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
		default:
			break;
		}
	}
	
	/**
	 * Forwards only when the fragment exists; it is assigned once in onCreate and never replaced.
	 */
	public void onClick (View v) {
		if (mFragment != null)
			mFragment.onClick(v);
	}
	
}
