package com.calvetro.pricepirates.android.ui.tablet;

import android.os.Bundle;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.ui.universal.WebViewFragment;

/**
 * Tablet host of WebViewFragment: shows the page of the "url" extra or the "text" extra under the
 * "title" extra.
 */
public class TabletWebViewActivity extends TabletBaseActivity implements WebViewFragment.OnFragmentInteractionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_tablet_fragment_container, mFrameLayout);

        // Missing extras stay null and are passed on as they are.
        String url = getIntent().getStringExtra("url");
        String text = getIntent().getStringExtra("text");
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        loadFragment(WebViewFragment.newInstance(url, text), R.id.tablet_fragment_container);
    }

    @Override
    public void onFragmentInteraction(int msgId) {
    }
}
