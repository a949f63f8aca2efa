/*
 * Hosts a WebViewFragment that shows either a URL or given text, both read from the launching
 * intent's extras. The title comes from an extra or falls back to a resource string. Back-style
 * navigation and horizontal slide animations set how the screen is entered and left.
 */
package com.calvetro.pricepirates.android.ui.handset;

import android.os.Bundle;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.ui.universal.WebViewFragment;

public class HandsetWebViewActivity extends HandsetBaseActivity implements WebViewFragment.OnFragmentInteractionListener {

    //region constants

    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";
    public static final String KEY_TEXT = "text";
    //endregion

    //region overrides of HandsetBaseActivity

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_handset_fragment_container, mFrameLayout);

        // The resource title is the fallback, replaced only when the intent carries KEY_TITLE.
        mAlternativeTitle = getResources().getString(R.string.title_activity_smartphone_main);

        String url = null;
        String text = null;

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            if (extras.containsKey(KEY_TITLE)) {
                mAlternativeTitle = extras.getString(KEY_TITLE);
            }
            if (extras.containsKey(KEY_URL)) {
                url = extras.getString(KEY_URL);
            }
            if (extras.containsKey(KEY_TEXT)) {
                text = extras.getString(KEY_TEXT);
            }
        }

        // A url or text extra that is absent stays null and is passed to the fragment as null.
        WebViewFragment fragment = WebViewFragment.newInstance(url, text);
        loadFragment(fragment, R.id.handset_fragment_container);
    }

    @Override
    protected int getNavigationItemId() {
        return 102;
    }

    @Override
    protected HandsetBaseActivity.NavigationType getNavigationType() {
        return HandsetBaseActivity.NavigationType.NavigationTypeBack;
    }
    //endregion

    @Override
    protected void activityStartTransition() {
        // Entry slides in from the right and exit slides back toward the right, so the two
        // transitions mirror each other.
        overridePendingTransition(R.anim.slide_in_from_right_to_left, R.anim.slide_out_from_right_to_left);
    }

    @Override
    protected void activityEndTransition() {
        overridePendingTransition(R.anim.slide_out_from_left_to_right, R.anim.slide_in_from_left_to_right);
    }

    //region overrides/implements OnFragmentInteractionListener of WebViewFragment

    @Override
    public void onFragmentInteraction(int msgId) {

    }

    //endregion
}
