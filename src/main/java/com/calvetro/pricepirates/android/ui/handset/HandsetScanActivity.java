/*
 * Hosts ScanFragment in the shared fragment container, with back navigation and sideways slide
 * transitions, and offers a torch menu item. The item is shown only when the fragment reports a
 * torch, and clicking it calls the fragment's toggleTorch. Both menu paths rely on mScanFragment
 * being created in onCreate before the options menu is built. HandsetMainActivity starts this
 * screen with startActivityForResult and handles the scan outcome in its onActivityResult.
 */
package com.calvetro.pricepirates.android.ui.handset;

import android.os.Bundle;
import android.view.MenuItem;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.ui.universal.ScanFragment;

public class HandsetScanActivity extends HandsetBaseActivity {

    // -------------------------------------------------------------------------
    // Class members

    private ScanFragment mScanFragment;

    // -------------------------------------------------------------------------
    // Activity overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.activity_handset_fragment_container, mFrameLayout);

        // Title shown in place of the default one set up by the base activity.
        mAlternativeTitle = getResources().getString(R.string.title_activity_handset_scan);

        mScanFragment = ScanFragment.newInstance();
        loadFragment(mScanFragment, R.id.handset_fragment_container);
    }

    @Override
    protected int getNavigationItemId() {
        // The same navigation id as HandsetMainActivity.
        return 100;
    }

    @Override
    protected NavigationType getNavigationType() {
        return NavigationType.NavigationTypeBack;
    }

    @Override
    protected void activityStartTransition() {
        // Opening slides this screen in from the right; activityEndTransition plays the reverse.
        overridePendingTransition(R.anim.slide_in_from_right_to_left,R.anim.slide_out_from_right_to_left);
    }

    @Override
    protected void activityEndTransition() {
        overridePendingTransition(R.anim.slide_out_from_left_to_right, R.anim.slide_in_from_left_to_right);
    }

    @Override
    protected int getOptionsMenuId() {
        return R.menu.menu_torch;
    }

    @Override
    protected void onCreatedOptionsMenu() {
        if (mMenu != null) {
            MenuItem miTorch = mMenu.findItem(R.id.menu_item_torch);
            if (miTorch != null) {
                // Hidden when the fragment reports no torch, so toggleTorch is reachable only when
                // one exists.
                miTorch.setVisible(mScanFragment.isTorchAvailable());
            }
        }
    }

    @Override
    protected boolean optionsMenuItemClicked(MenuItem menuItem) {
        boolean handled = false;

        switch (menuItem.getItemId()) {
            case R.id.menu_item_torch:
                mScanFragment.toggleTorch();
                handled = true;
                break;
        }

        return handled;
    }
}
