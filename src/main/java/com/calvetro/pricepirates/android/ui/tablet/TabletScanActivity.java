/*
 * Hosts the shared ScanFragment inside the base activity's frame layout, and is the capture screen
 * that the main activity's barcode scan opens. The toolbar menu has a torch item that is shown
 * only when the fragment reports a torch, and that toggles it.
 */
package com.calvetro.pricepirates.android.ui.tablet;

import android.os.Bundle;
import android.view.MenuItem;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.ui.universal.ScanFragment;

public class TabletScanActivity extends TabletBaseActivity {
    private ScanFragment mScanFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_tablet_fragment_container, mFrameLayout);

        //Load fragment
        mScanFragment = ScanFragment.newInstance();
        loadFragment(mScanFragment, R.id.tablet_fragment_container);
    }

    @Override
    protected int getOptionsMenuId() {
        return R.menu.menu_torch;
    }

    @Override
    protected void onCreatedOptionsMenu() {
        // Runs after the options menu is created, so mMenu is normally set here; the null check
        // covers the case where it is not.
        if (mMenu != null) {
            //Only show torch if it's available
            MenuItem miTorch = mMenu.findItem(R.id.menu_item_torch);
            if (miTorch != null) {
                miTorch.setVisible(mScanFragment.isTorchAvailable());
            }
        }
    }

    @Override
    protected boolean optionsMenuItemClicked(MenuItem item) {
        boolean isItemFound = false;
        if(item.getItemId() == R.id.menu_item_torch) {
            mScanFragment.toggleTorch();
            isItemFound = true;
        }

        // Returns true only for the torch item and false for any other item.
        return isItemFound;
    }
}
