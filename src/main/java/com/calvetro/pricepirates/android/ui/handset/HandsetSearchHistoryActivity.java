/*
 * Hosts SearchHistoryFragment in the shared fragment container, with back navigation and sideways
 * slide transitions. It also serves as the fragment's interaction listener: when the fragment
 * sends the close message, the activity finishes, and any other message id is ignored.
 */
package com.calvetro.pricepirates.android.ui.handset;

import android.os.Bundle;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.ui.universal.SearchHistoryFragment;

public class HandsetSearchHistoryActivity extends HandsetBaseActivity implements SearchHistoryFragment.OnFragmentInteractionListener {

    // -------------------------------------------------------------------------
    // Activity members

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.activity_handset_fragment_container, mFrameLayout);

        // Title shown in place of the default one set up by the base activity.
        mAlternativeTitle = getResources().getString(R.string.title_activity_handset_search_history);

        SearchHistoryFragment fragment = SearchHistoryFragment.newInstance();
        loadFragment(fragment, R.id.handset_fragment_container);

    }

    @Override
    protected int getNavigationItemId() {
        // A different navigation id from the main and scan screens, which both return 100.
        return 102;
    }

    @Override
    protected NavigationType getNavigationType() {
        return NavigationType.NavigationTypeBack;
    }

    @Override
    protected void activityStartTransition() {
        overridePendingTransition(R.anim.slide_in_from_right_to_left,R.anim.slide_out_from_right_to_left);
    }

    @Override
    protected void activityEndTransition() {
        overridePendingTransition(R.anim.slide_out_from_left_to_right, R.anim.slide_in_from_left_to_right);
    }

    // -------------------------------------------------------------------------
    // SearchHistoryFragment.OnFragmentInteractionListener implementation

    @Override
    public void onFragmentInteraction(int msgId) {
        switch (msgId) {
            // The only message acted on; finishing returns to the previous screen with the end
            // transition.
            case R.id.MSG_SEARCH_HISTORY_FRAGMENT_CLOSE_ACTIVITY:
                finish();
                break;
        }
    }
}
