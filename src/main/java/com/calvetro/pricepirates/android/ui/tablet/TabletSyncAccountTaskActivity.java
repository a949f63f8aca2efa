/*
 * Opens one sync account task screen on a tablet, with the task picked by the caller through the
 * "open" intent extra. onCreate maps that extra to one of four fragment layouts and loads a
 * SyncAccountTaskFragment built from that layout into the container. Clicks are then passed to
 * that fragment, and messages it sends back are ignored.
 */
package com.calvetro.pricepirates.android.ui.tablet;

import android.os.Bundle;
import android.view.View;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.ui.universal.SyncAccountTaskFragment;

public class TabletSyncAccountTaskActivity extends TabletBaseActivity implements SyncAccountTaskFragment.OnFragmentInteractionListener {

    /**
     * Intent extra key. Its value must exactly match one of the four VALUE_ constants below,
     * compared with equals in onCreate, so matching is case-sensitive.
     */
    public static final String KEY_OPEN = "open";
    public static final String VALUE_ACCOUNT_DELETE = "account-delete";
    public static final String VALUE_ACCOUNT_CREATE = "account-create";
    public static final String VALUE_ACCOUNT_PASSWORD_CHANGE = "account-password-change";
    public static final String VALUE_ACCOUNT_PASSWORD_RESET = "account-password-reset";


    private SyncAccountTaskFragment mFragment;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_tablet_fragment_container, mFrameLayout);


        Bundle extras = this.getIntent().getExtras();
        if(extras != null && extras.containsKey(KEY_OPEN)) {
            String strOpen = extras.getString(KEY_OPEN);

            // Zero marks no match. A missing extra, a null value or an unknown string leaves it at
            // 0, so no fragment is loaded and mFragment stays null. For example, "account-delete"
            // selects fragment_sync_account_delete.
            int fragmentLayoutId = 0;
            if(strOpen != null) {
                if (strOpen.equals(VALUE_ACCOUNT_CREATE)) {
                    fragmentLayoutId = R.layout.fragment_sync_account_create;
                } else if (strOpen.equals(VALUE_ACCOUNT_DELETE)) {
                    fragmentLayoutId = R.layout.fragment_sync_account_delete;
                } else if (strOpen.equals(VALUE_ACCOUNT_PASSWORD_CHANGE)) {
                    fragmentLayoutId = R.layout.fragment_sync_password_change;
                } else if (strOpen.equals(VALUE_ACCOUNT_PASSWORD_RESET)) {
                    fragmentLayoutId = R.layout.fragment_sync_password_reset;
                }
                if(fragmentLayoutId != 0) {
                    mFragment = SyncAccountTaskFragment.newInstance(fragmentLayoutId);
                    loadFragment(mFragment, R.id.tablet_fragment_container);
                }
            }
        }
	}



    /* ----------------------------------------------------------------------------------------------------
    	methods from interfaces
    ---------------------------------------------------------------------------------------------------- */
    @Override
    public void onFragmentInteraction(int msgId) {
    }


    public void onClick(View view) {
        // mFragment is null when no known task was requested, and clicks are then dropped.
        if(mFragment != null) {
            mFragment.onClick(view);
        }
    }

}
