package com.calvetro.pricepirates.android.ui.universal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvetro.pricepirates.android.KeychainManager;
import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.sync.SyncManager;
import com.calvetro.pricepirates.android.sync.SyncManagerMessageReceiver;

/**
 * Shows the stored sync credentials while logged in, and refreshes them when the SyncManager
 * reports a sync starting or finishing.
 */
public class SyncAccountOverviewLoggedInFragment extends SyncBaseFragment implements SyncManagerMessageReceiver.Receiver {

    private OnFragmentInteractionListener mListener;
    private SyncManagerMessageReceiver mSyncManagerMessageReceiver;

    public static SyncAccountOverviewLoggedInFragment newInstance() {

        SyncAccountOverviewLoggedInFragment fragment = new SyncAccountOverviewLoggedInFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;

    }

    // mandatory empty constructor
    public SyncAccountOverviewLoggedInFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_sync_account_logged_in, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // initialize SyncManager message receiver
        mSyncManagerMessageReceiver = new SyncManagerMessageReceiver(new Handler());
        // The Handler is created on the UI thread, so results are delivered there and
        // refreshControls may touch views.
        mSyncManagerMessageReceiver.setReceiver(this);

    }

    @Override
    public void onPause() {

        super.onPause();
        // remove message receiver
        SyncManager.getInstance().removeSyncManagerMessageReceiver(mSyncManagerMessageReceiver);

    }

    @Override
    public void onResume() {

        super.onResume();
        // add message receiver
        SyncManager.getInstance().addSyncManagerMessageReceiver(mSyncManagerMessageReceiver);

    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {

            mListener = (OnFragmentInteractionListener) activity;

        } catch (ClassCastException e) {

            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");

        }

    } // onAttach()

    @Override
    public void onDetach() {

        super.onDetach();

        mListener = null;

    }

    /**
     * Refreshes the fragment's UI controls
     */
    @Override
    protected void refreshControls() {

        super.refreshControls();

        View view = getView();

        // getView() is null before the view is created or after it is destroyed. The fields are
        // also null-checked because this lookup does not guarantee the layout contains them.
        if (view != null) {

            // set email address
            TextView tvEmail = (TextView) view.findViewById(R.id.sync_textField_email);

            if (tvEmail != null) {

                tvEmail.setText(KeychainManager.getInstance().getPricepiratesEmail());

            }

            // set password
            TextView tvPassword = (TextView) view.findViewById(R.id.sync_textField_password);

            if (tvPassword != null) {

                tvPassword.setText(KeychainManager.getInstance().getPricepiratesPassword());

            }

        }

    } // refreshControls()

    @Override
    public void onSyncLoginStateChange() {

        super.onSyncLoginStateChange();

        if (mListener != null) {

            // The activity is told after the base class has handled the change. Nothing is sent
            // once detached.
            mListener.onFragmentInteraction(R.id.MSG_FRAGMENT_ON_SYNC_LOGIN_STATE_CHANGE);

        }

    }

    /**
     * Handles clicks on the view buttons
     */
    public boolean onClick(View view) {

        // variable indicating whether we have handled the click, or if we still delegate to SyncBaseFragment
        boolean clickHandled = false;

        // Ids not listed here return false, so the caller can pass the click on to
        // SyncBaseFragment.
        switch (view.getId()) {

            // EULA button has been clicked
            case R.id.sync_button_show_eula:

                openEulaActivity();
                clickHandled = true;
                break;

            // data privacy button has been clicked
            case R.id.sync_button_show_data_privacy:

                openDataPrivacyActivity();
                clickHandled = true;
                break;

            // 'delete account'- button has been clicked
            case R.id.sync_button_delete_account:

                openSyncTaskActivity(SyncTaskType.AccountDelete);
                clickHandled = true;
                break;

            // 'disable sync-button' has been clicked: clear sync preferences + disable interval sync
            case R.id.sync_button_disable_sync:

                _clickLogout();
                clickHandled = true;
                break;

            // 'change password'-button has been clicked
            case R.id.sync_button_change_password:

                openSyncTaskActivity(SyncTaskType.PasswordChange);
                clickHandled = true;
                break;

            // 'clear credentials'-button has been clicked
            case R.id.sync_button_delete_credentials:

                deleteCredentials(true);
                clickHandled = true;
                break;

        } // switch

        return clickHandled;

    } // onClick()

    @Override
    public void onReceiveResult(SyncManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {


        // Result codes other than sync started and finished are ignored.
        switch (resultCode) {
            // sync finished broadcast received
            case R.id.MSG_SYNC_FINISHED:

                // refresh controls to show latest data
                refreshControls();

                break;

            // sync started broadcast received
            case R.id.MSG_SYNC_STARTED:

                // refresh in case a menu entry has to be disabled / replaced
                refreshControls();

                break;

        }

    } // onReceiveResult

    private void _clickLogout() {

        // clear sync preferences
        SettingsManager.getInstance().setSyncLoggedInAndActive(false);

        // stop ongoing and planned syncs
        SyncManager.getInstance().stopAutomaticSync(true);

        // refresh UI
        refreshControls();

        // notify about the login state change
        onSyncLoginStateChange();

    }

    public interface OnFragmentInteractionListener {

        public void onFragmentInteraction(int messageId);

    }

}
