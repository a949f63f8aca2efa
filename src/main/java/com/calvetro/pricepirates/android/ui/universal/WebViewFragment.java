/*
 * Puts one of two views on screen, chosen from the arguments set by newInstance. A non-null URL
 * loads in a WebView that keeps navigation inside itself. Otherwise the text argument is shown in
 * a padded TextView that scrolls. The host activity has to implement
 * OnFragmentInteractionListener, which onAttach checks.
 */
package com.calvetro.pricepirates.android.ui.universal;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the page of a URL in a WebView, or, when the URL is null, a plain scrollable text.
 */
public class WebViewFragment extends Fragment {

    /**
     * Argument keys. TabletWebViewActivity uses the same names for its intent extras.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_TEXT = "text";

    private OnFragmentInteractionListener mListener;

    /**
     * Either argument may be null. The URL wins when both are given.
     */
    public static WebViewFragment newInstance(String url, String text) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putString(KEY_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    public WebViewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments are read on each view creation, so a recreated fragment shows the same content
        // again.
        String url = getArguments().getString(KEY_URL);
        if (url != null) {
            WebView webView = new WebView(getActivity());
            // Links open inside this WebView and not in a browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
            return webView;
        }

        // 16dp of padding on every side of the text, in pixels.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView textView = new TextView(getActivity());
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(getArguments().getString(KEY_TEXT));
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(textView);
        return scrollView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for a host without the interface and is rethrown with the host's name
            // in the message.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep a detached activity reachable.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int msgId);
    }
}
