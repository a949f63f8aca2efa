/*
 * Shows the search history through an adapter bound to the manager's own list, and removes an
 * entry when it is tapped. The fragment listens for refresh messages from the manager only while
 * resumed, and on each one it redraws the list. When a refresh leaves the list empty, it asks the
 * host activity, through OnFragmentInteractionListener, to close. onAttach requires that the host
 * implement that interface.
 */
package com.calvetro.pricepirates.android.ui.universal;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.search.SearchHistoryItem;
import com.calvetro.pricepirates.android.search.SearchHistoryListViewAdapter;
import com.calvetro.pricepirates.android.search.SearchHistoryManager;
import com.calvetro.pricepirates.android.search.SearchHistoryManagerMessageReceiver;

/**
 * Lists the search history; a tap on an entry removes it. Asks the host to close once the list is
 * empty.
 */
public class SearchHistoryFragment extends Fragment implements SearchHistoryManagerMessageReceiver.Receiver {

    private OnFragmentInteractionListener mListener;
    private SearchHistoryListViewAdapter mSearchHistoryListViewAdapter;
    private SearchHistoryManagerMessageReceiver mSearchHistoryManagerMessageReceiver;

    public static SearchHistoryFragment newInstance() {
        SearchHistoryFragment fragment = new SearchHistoryFragment();
        // The arguments are empty but set, so getArguments() never returns null.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public SearchHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The adapter shows the manager's own list, so a position is also an index into
        // getLstItems().
        mSearchHistoryListViewAdapter = new SearchHistoryListViewAdapter(getActivity(), R.layout.row_searchhistory, SearchHistoryManager.getInstance().getLstItems(), R.drawable.icon_minus);
        // The ListView is built in code and the inflater and container go unused, so it gets no
        // layout params until the container adds it.
        ListView listView = new ListView(getActivity());
        listView.setAdapter(mSearchHistoryListViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                SearchHistoryItem item = SearchHistoryManager.getInstance().getLstItems().get(position);
                // The activity is passed to the manager with the item. The manager then sends the
                // refresh message handled in onReceiveResult.
                SearchHistoryManager.getInstance().removeSearchHistoryItem(item, getActivity());
                // The refresh message comes later through the Handler; the list view must learn
                // of the removal before its next layout.
                mSearchHistoryListViewAdapter.notifyDataSetChanged();
            }
        });

        // The Handler is tied to the thread that runs onCreateView, the main thread, so refresh
        // callbacks run there too.
        mSearchHistoryManagerMessageReceiver = new SearchHistoryManagerMessageReceiver(new Handler());
        mSearchHistoryManagerMessageReceiver.setReceiver(this);

        return listView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface fails right at attach, with a message naming the host.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a refresh after detach cannot call into the old activity. onReceiveResult
        // checks for null.
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered while paused, so refreshes sent in that time do not reach this fragment.
        SearchHistoryManager.getInstance().removeSearchHistoryManagerMessageReceiver(mSearchHistoryManagerMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        SearchHistoryManager.getInstance().addSearchHistoryManagerMessageReceiver(mSearchHistoryManagerMessageReceiver);
        // Redraws on resume to take in any changes made while it was not listening.
        mSearchHistoryListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReceiveResult(SearchHistoryManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
        // Other result codes are ignored.
        switch (resultCode) {
            case R.id.MSG_SEARCH_HISTORY_MANAGER_SEARCH_HISTORY_REFRESHED:
                mSearchHistoryListViewAdapter.notifyDataSetChanged();
                // The close request comes only from a refresh message, so a list that is empty on
                // first show does not close the screen by itself.
                if (SearchHistoryManager.getInstance().getLstItems().isEmpty() && mListener != null) {
                    mListener.onFragmentInteraction(R.id.MSG_SEARCH_HISTORY_FRAGMENT_CLOSE_ACTIVITY);
                }
                break;
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int msgId);
    }
}
