/*
 * Shows the search history fragment in the base activity's frame layout and closes the activity
 * when the fragment sends the close message.
 */
package com.calvetro.pricepirates.android.ui.tablet;

import android.os.Bundle;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.ui.universal.SearchHistoryFragment;

public class TabletSearchHistoryActivity extends TabletBaseActivity implements SearchHistoryFragment.OnFragmentInteractionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_tablet_fragment_container, mFrameLayout);

        //Load fragment
        SearchHistoryFragment searchHistoryFragment = SearchHistoryFragment.newInstance();
        loadFragment(searchHistoryFragment, R.id.tablet_fragment_container);
    }

    @Override
    public void onFragmentInteraction(int msgId) {
        // Close is the only message handled; any other id is ignored.
        switch (msgId) {
            case R.id.MSG_SEARCH_HISTORY_FRAGMENT_CLOSE_ACTIVITY:
                //Close the activity
                finish();
                break;
        }
    }
}
