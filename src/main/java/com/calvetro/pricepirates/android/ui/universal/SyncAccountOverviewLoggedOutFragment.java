/*
 * Drives the logged-out sync account screen: it fills the email and password fields from stored
 * credentials, sends button clicks to the matching action and runs the login flow. A login reads
 * and checks the two fields, then asks SyncManager to start an online login and keeps the returned
 * request token. Results come back through a SyncManagerMessageReceiver that is registered in
 * onResume and removed in onPause. Only a result whose first request token equals the kept token
 * is acted on. On success the credentials are saved, the logged-in flag and timestamp are set,
 * automatic sync starts and the host activity is told through OnFragmentInteractionListener, which
 * it must implement.
 */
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
import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.sync.SyncManager;
import com.calvetro.pricepirates.android.sync.SyncManagerMessageReceiver;
import com.calvetro.pricepirates.android.sync.SyncResult;

public class SyncAccountOverviewLoggedOutFragment extends SyncBaseFragment implements SyncManagerMessageReceiver.Receiver {

    /**
     * Host activity cast in onAttach and cleared in onDetach, so every use checks for null.
     */
    private OnFragmentInteractionListener mListener;
    private SyncManagerMessageReceiver mSyncManagerMessageReceiver;
    /**
     * Token of the last login request that SyncManager accepted; stays null until then, so every
     * result is ignored before the first accepted login.
     */
    private String mLastSyncRequestToken;

    /**
     * Arguments bundle is empty; the layout is fixed in onCreateView.
     */
    public static SyncAccountOverviewLoggedOutFragment newInstance() {
        SyncAccountOverviewLoggedOutFragment fragment = new SyncAccountOverviewLoggedOutFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sync_account_logged_out, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The Handler binds to the thread running onViewCreated, so results are delivered there;
        // the receiver is built here because onResume, which registers it, runs after the view
        // exists.
        mSyncManagerMessageReceiver = new SyncManagerMessageReceiver(new Handler());
        mSyncManagerMessageReceiver.setReceiver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered while paused, so results that SyncManager sends during that time never
        // reach this fragment.
        SyncManager.getInstance().removeSyncManagerMessageReceiver(mSyncManagerMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        SyncManager.getInstance().addSyncManagerMessageReceiver(mSyncManagerMessageReceiver);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the activity, so a host without the listener fails at
            // once on attach.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    protected void refreshControls() {
        super.refreshControls();

        // Null before the view is created or after it is destroyed; the fields are then left
        // untouched.
        View view = getView();

        if (view != null) {
            TextView tvEmail = ((TextView)view.findViewById(R.id.sync_textField_email));
            if (tvEmail != null) {
                tvEmail.setText(KeychainManager.getInstance().getPricepiratesEmail());
            }

            TextView tvPassword = ((TextView)view.findViewById(R.id.sync_textField_password));
            if (tvPassword != null) {
                tvPassword.setText(KeychainManager.getInstance().getPricepiratesPassword());
            }
        }
    }

    @Override
    public void onSyncLoginStateChange() {
        super.onSyncLoginStateChange();

        // The listener is null once detached, and the notification is then dropped.
        if (mListener != null) {
            mListener.onFragmentInteraction(R.id.MSG_FRAGMENT_ON_SYNC_LOGIN_STATE_CHANGE);
        }
    }

    /**
     * Returns true only for the six ids below, so the caller can tell whether the click was
     * handled here; any other id returns false.
     */
    public boolean onClick(View view) {
        boolean clickHandled = false;

        int id = view.getId();

        switch (id) {
            case R.id.sync_button_show_eula:
                openEulaActivity();
                clickHandled = true;
                break;
            case R.id.sync_button_show_data_privacy:
                openDataPrivacyActivity();
                clickHandled = true;
                break;
            case R.id.sync_button_create_account:
                openSyncTaskActivity(SyncTaskType.AccountCreate);
                clickHandled = true;
                break;
            case R.id.sync_button_delete_credentials:
                deleteCredentials(true);
                clickHandled = true;
                break;
            case R.id.sync_button_enable_sync:
                _clickLogin();
                clickHandled = true;
                break;
            case R.id.sync_button_reset_password:
                openSyncTaskActivity(SyncTaskType.PasswordReset);
                clickHandled = true;
                break;
        }
        return clickHandled;
    }

    @Override
    public void onReceiveResult(SyncManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
        SyncResult syncResult = null;

        // A message without this key leaves syncResult null, and that result is ignored.
        if ((resultData != null) && (resultData.containsKey("bundle-key-sync-result"))) {
            syncResult = (SyncResult)resultData.getSerializable("bundle-key-sync-result");
        }

        switch (resultCode) {
            case R.id.MSG_SYNC_STARTED:
                if ((syncResult != null) && (mLastSyncRequestToken != null) && (syncResult.getFirstRequestToken().equals(mLastSyncRequestToken))) {
                }
                break;
            case R.id.MSG_SYNC_FINISHED:
                if ((syncResult != null) && (mLastSyncRequestToken != null) && (syncResult.getFirstRequestToken().equals(mLastSyncRequestToken))) {
                }
                break;
            case R.id.MSG_SYNC_RESULT_RECEIVED:
                _syncResultReceived(syncResult);
                break;
        }
    }

    private void _syncResultReceived(SyncResult syncResult) {
        String localizedErrorMsg;

        // Matching tokens keep results of requests started elsewhere from being shown here; for
        // example, a result for token X is dropped while this fragment holds token Y.
        if ((syncResult != null) && (mLastSyncRequestToken != null) && (syncResult.getFirstRequestToken().equals(mLastSyncRequestToken))) {
            if (syncResult.resultCode == SyncResult.SyncResultCode.SyncResultCodeSuccess) {
                Utils.showInfo(getActivity(), R.string.key_vcSync_info_msg_logged_in, true);
                // Credentials are stored before refreshControls runs, so the fields are refilled
                // with the saved values, and the host is notified only after the state is
                // complete.
                KeychainManager.getInstance().setPricepiratesEmail(syncResult.requestEmail);
                KeychainManager.getInstance().setPricepiratesPassword(syncResult.requestPassword);
                SettingsManager.getInstance().setSyncLoggedInAndActive(true);
                SettingsManager.getInstance().setTimestampLastSyncCredentialsApproved(Utils.getTimestampNow());
                SyncManager.getInstance().startAutomaticSync();
                refreshControls();
                onSyncLoginStateChange();
            } else {
                localizedErrorMsg = syncResult.getLocalizedErrorMessage(getActivity());
                if ((localizedErrorMsg != null) && (!localizedErrorMsg.isEmpty())) {
                    Utils.showError(getActivity(), localizedErrorMsg);
                } else {
                    // Used when no localized text exists: the generic format gets the support
                    // email and the numeric result code.
                    String msg = String.format(getResources().getString(R.string.key_vcSync_error_msg_generic_format), getResources().getString(R.string.settings_support_email), String.valueOf(syncResult.resultCode.getValue()));
                    Utils.showError(getActivity(), msg);
                }
            }
        }
    }

    /**
     * Both fields are trimmed, including the password, so " pass " is sent as "pass"; nothing
     * happens when the view is gone.
     */
    private void _clickLogin() {
        String email = null;
        String password = null;

        View view = getView();

        if (view != null) {
            TextView tvEmail = ((TextView) view.findViewById(R.id.sync_textField_email));
            if (tvEmail != null) {
                email = tvEmail.getText().toString().trim();
            }

            TextView tvPassword = ((TextView) view.findViewById(R.id.sync_textField_password));
            if (tvPassword != null) {
                password = tvPassword.getText().toString().trim();
            }

            // The email is checked first, so a bad email and an empty password show only the email
            // error.
            if ((email != null) && (!email.isEmpty()) && (Utils.isValidEmail(email))) {
                if ((password != null) && (!password.isEmpty())) {
                    // Ok, all data entered and valid:
                    String requestToken = SyncManager.getInstance().startOnlineLogin(email, password, false);
                    // A null token means the request did not start: a generic error is shown and
                    // the earlier token is kept.
                    if (requestToken == null) {
                        Utils.showError(getActivity());
                    } else {
                        mLastSyncRequestToken = requestToken;
                    }
                } else {
                    // Password not set:
                    Utils.showError(getActivity(), R.string.key_vcSync_error_msg_password_not_set);
                }
            } else {
                // Email not set or invalid:
                Utils.showError(getActivity(), R.string.key_vcSync_error_msg_email_not_valid);
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int messageId);
    }
}
