/*
 * Shows the sync account, last sync time and item count, and handles taps that open the account
 * overview or start a sync. It learns of sync progress through a SyncManagerMessageReceiver. The
 * receiver is created in onViewCreated, registered with SyncManager in onResume and removed in
 * onPause, so messages arrive only while the fragment is in the foreground. "Sync now" stores the
 * request token returned by SyncManager. Only results whose first request token matches it produce
 * a success or error message. The host activity must implement OnFragmentInteractionListener, or
 * attaching fails.
 */
package com.calvetro.pricepirates.android.ui.universal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvetro.pricepirates.android.KeychainManager;
import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.sync.SyncManager;
import com.calvetro.pricepirates.android.sync.SyncManagerMessageReceiver;
import com.calvetro.pricepirates.android.sync.SyncResult;
import com.calvetro.pricepirates.android.ui.handset.HandsetSyncAccountOverviewActivity;
import com.calvetro.pricepirates.android.ui.tablet.TabletSyncAccountOverviewActivity;

public class SyncOverviewFragment extends SyncBaseFragment implements SyncManagerMessageReceiver.Receiver  {

    /**
     * Token of the latest sync started from this fragment. It stays null until a start succeeds,
     * so results for other requests are never reported here.
     */
    private String mLastSyncRequestToken;
    /**
     * Created once the view exists; onResume runs after onViewCreated, so the receiver is never
     * null when it is registered.
     */
    private SyncManagerMessageReceiver mSyncManagerMessageReceiver;
    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SyncOverviewFragment.
     */
    public static SyncOverviewFragment newInstance() {
        // The arguments bundle is empty; the fragment needs no parameters.
        SyncOverviewFragment fragment = new SyncOverviewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SyncOverviewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sync_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The Handler is bound to the looper of the thread running onViewCreated, and the receiver
        // reports back to this fragment.
        mSyncManagerMessageReceiver = new SyncManagerMessageReceiver(new Handler());
        mSyncManagerMessageReceiver.setReceiver(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering while paused stops callbacks that would refresh views the user cannot see.
        SyncManager.getInstance().removeSyncManagerMessageReceiver(mSyncManagerMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // super.onResume has already refreshed the controls; registering afterwards means later
        // messages keep them current.
        SyncManager.getInstance().addSyncManagerMessageReceiver(mSyncManagerMessageReceiver);
    }

    @Override
    public void onReceiveResult(SyncManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
        SyncResult syncResult = null;
        // syncResult stays null when there is no bundle or no result under that key; the handlers
        // below treat null as "not ours".
        if( resultData != null && resultData.containsKey("bundle-key-sync-result") ) {
            syncResult = (SyncResult)resultData.getSerializable("bundle-key-sync-result");
        }

        switch(resultCode) {
            // Start and finish messages only refresh the displayed values.
            case R.id.MSG_SYNC_STARTED:
                refreshControls();
                if( syncResult != null && mLastSyncRequestToken != null && syncResult.getFirstRequestToken().equals(mLastSyncRequestToken) && !syncResult.requestIsSilent ) {
                }
                break;

            case R.id.MSG_SYNC_FINISHED:
                refreshControls();
                if( syncResult != null && mLastSyncRequestToken != null && syncResult.getFirstRequestToken().equals(mLastSyncRequestToken) && !syncResult.requestIsSilent ) {
                }
                break;

            // Result messages go to _syncResultReceived, which filters by token.
            case R.id.MSG_SYNC_RESULT_RECEIVED:
                _syncResultReceived(syncResult);
                break;

            default:
                break;
        }
    }

    /**
     * Dispatches by view id; the account label and the account value both open the account
     * overview for the current form factor.
     */
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.sync_button_account_selector_label:
            case R.id.sync_button_account_selector_value:
                if( SettingsManager.getInstance().getFormFactor() == Utils.UIFormFactor.UIFormFactorHandset ) {
                    Intent handsetIntent = new Intent(getActivity(), HandsetSyncAccountOverviewActivity.class);
                    startActivity(handsetIntent);
                } else {
                    Intent tabletIntent = new Intent(getActivity(), TabletSyncAccountOverviewActivity.class);
                    startActivity(tabletIntent);
                }
                break;

            case R.id.sync_button_sync_now:
                // Starting a sync requires the logged-in flag; stored credentials alone are not
                // enough.
                if( !SettingsManager.getInstance().getSyncLoggedInAndActive() ) {
                    Utils.showError(getActivity(), R.string.key_vcSync_overview_error_msg_login_before_sync);
                } else {
                    // A null token means the sync was not started. A generic error is then shown
                    // and the previous token is kept.
                    String requestToken = SyncManager.getInstance().startOnlineSync(KeychainManager.getInstance().getPricepiratesEmail(), KeychainManager.getInstance().getPricepiratesPassword(), false);
                    if( requestToken == null ) {
                        Utils.showError(getActivity());
                    } else {
                        mLastSyncRequestToken = requestToken;
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int resourceId);
    }

    @Override
    protected void refreshControls() {
        // The keychain email is the key for both statistics lookups.
        String email = KeychainManager.getInstance().getPricepiratesEmail();
        int timestampLastSync = SyncManager.getInstance().getStatsTimestampForEmail(email);
        int numberOfItemsLastSync = SyncManager.getInstance().getStatsCountOfItemsForEmail(email);

        View view = getView();
        if( view != null ) {
            TextView tvAccount = (TextView)view.findViewById(R.id.sync_button_account_selector_value);
            if( tvAccount != null ) {
                // The placeholder appears when no email is stored or the logged-in flag is false,
                // such as right after deleteCredentials clears the flag.
                if( email.isEmpty() || !SettingsManager.getInstance().getSyncLoggedInAndActive() ) {
                    tvAccount.setText(getResources().getString(R.string.key_vcSync_account_selector_placeholder));
                } else {
                    tvAccount.setText(email);
                }
            }

            TextView tvLastSyncTime = (TextView)view.findViewById(R.id.sync_button_last_sync_time_value);
            if( tvLastSyncTime != null ) {
                // A timestamp of 0 means no sync was recorded for this email, so the "not
                // available" text is shown instead of a date.
                if( timestampLastSync == 0 ) {
                    tvLastSyncTime.setText(getResources().getString(R.string.key_vcSync_timestamp_last_sync_not_available));
                } else {
                    tvLastSyncTime.setText(Utils.getDisplayStringFromTimestamp(timestampLastSync, true, false));
                }
            }

            TextView tvLastSyncCount = (TextView)view.findViewById(R.id.sync_button_last_sync_item_count_value);
            if( tvLastSyncCount != null ) {
                // The item count is shown as a plain integer, for example 0 before the first sync.
                tvLastSyncCount.setText(String.format("%d", numberOfItemsLastSync));
            }
        }
    }

    /**
     * Acts only on the result of the request started here. Silent requests show no message, but
     * any matching result still refreshes the controls.
     */
    private void _syncResultReceived(final SyncResult syncResult) {
        if( syncResult != null && mLastSyncRequestToken != null && syncResult.getFirstRequestToken().equals(mLastSyncRequestToken) ) {
            if (!syncResult.requestIsSilent) {
                if (syncResult.resultCode == SyncResult.SyncResultCode.SyncResultCodeSuccess) {
                    Utils.showInfo(getActivity(), R.string.key_vcSync_info_msg_sync_successfully_finished, true);
                } else {
                    String localizedErrorMsg = syncResult.getLocalizedErrorMessage(getActivity());
                    // With no localized message, the error falls back to the generic format,
                    // filled with the support email and the numeric result code.
                    if (localizedErrorMsg == null || localizedErrorMsg.isEmpty()) {
                        String msg = String.format(getResources().getString(R.string.key_vcSync_error_msg_generic_format), getResources().getString(R.string.settings_support_email), String.valueOf(syncResult.resultCode.getValue()));
                        Utils.showError(getActivity(), msg);
                    } else {
                        Utils.showError(getActivity(), localizedErrorMsg);
                    }
                }
            }
            refreshControls();
        }
    }
}
