/*
 * Hosts the sync overview fragment in the tablet fragment container. The fragment is built and
 * loaded once in onCreate, every click is passed straight to it, and messages it sends back are
 * ignored.
 */
package com.calvetro.pricepirates.android.ui.tablet;

import android.os.Bundle;
import android.view.View;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.ui.universal.SyncOverviewFragment;

public class TabletSyncOverviewActivity extends TabletBaseActivity implements SyncOverviewFragment.OnFragmentInteractionListener {

    
    /**
     * Package-private rather than private; set once in onCreate and used as the target of every
     * forwarded click.
     */
    SyncOverviewFragment mFragment;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_tablet_fragment_container, mFrameLayout);

		mFragment = SyncOverviewFragment.newInstance();
		loadFragment(mFragment, R.id.tablet_fragment_container);
	}




    /* ----------------------------------------------------------------------------------------------------
    	methods from interfaces
    ---------------------------------------------------------------------------------------------------- */
    @Override
    public void onFragmentInteraction(int msgId) {
    }


    public void onClick(View view) {
        if(mFragment != null) {
            mFragment.onClick(view);
        }
    }

}
