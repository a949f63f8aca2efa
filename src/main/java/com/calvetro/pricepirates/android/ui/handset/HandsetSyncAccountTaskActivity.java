/*
 * Hosts one sync account task screen: create account, delete account, change password or reset
 * password. The task is picked by the string extra under KEY_OPEN. onCreate maps that value to a
 * layout id and builds a SyncAccountTaskFragment with it, and clicks are then forwarded to that
 * fragment. A missing extra or an unknown value leaves the container empty and mFragment null, so
 * clicks are ignored.
 */
package com.calvetro.pricepirates.android.ui.handset;

import android.os.Bundle;
import android.view.View;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.ui.universal.SyncAccountTaskFragment;

public class HandsetSyncAccountTaskActivity extends HandsetBaseActivity
		implements
			SyncAccountTaskFragment.OnFragmentInteractionListener {

	private SyncAccountTaskFragment mFragment;

	/**
	 * Callers put one of the VALUE_ constants under this key in the starting intent; matching uses
	 * equals, so the text must match exactly, including case.
	 */
	public static final String KEY_OPEN = "open";
	public static final String VALUE_ACCOUNT_CREATE = "account-create";
	public static final String VALUE_ACCOUNT_DELETE = "account-delete";
	public static final String VALUE_ACCOUNT_PASSWORD_CHANGE = "account-password-change";
	public static final String VALUE_ACCOUNT_PASSWORD_RESET = "account-password-reset";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.activity_handset_fragment_container, mFrameLayout);
	    mAlternativeTitle = getResources().getString(R.string.key_vcSync_account_title);
    	
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey(KEY_OPEN)) {
			String strOpen = extras.getString(KEY_OPEN);
			// Zero marks no match. For example "account-delete" selects the delete layout, while
			// any other text keeps 0 and no fragment is created or loaded.
			int fragmentLayoutId = 0;
			if (strOpen != null) {
				if (strOpen.equals(VALUE_ACCOUNT_CREATE)) {
					fragmentLayoutId = R.layout.fragment_sync_account_create;
				}
				else if (strOpen.equals(VALUE_ACCOUNT_DELETE)) {
					fragmentLayoutId = R.layout.fragment_sync_account_delete;
				}
				else if (strOpen.equals(VALUE_ACCOUNT_PASSWORD_CHANGE)) {
					fragmentLayoutId = R.layout.fragment_sync_password_change;
				}
				else if (strOpen.equals(VALUE_ACCOUNT_PASSWORD_RESET)) {
					fragmentLayoutId = R.layout.fragment_sync_password_reset;
				}

				if (fragmentLayoutId != 0) {
					mFragment = SyncAccountTaskFragment.newInstance(fragmentLayoutId);
					loadFragment(mFragment, R.id.handset_fragment_container);
				}				
			}
		}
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
		// No message ids are acted on here; every one falls to the default branch.
		switch (msgId) {
		default:
			break;
		}
	}

	public void onClick (View v) {
		if (mFragment != null) {
			mFragment.onClick(v);
		}
	}

}
