/*
 * Hosts a barcode scanner screen. The inflated layout holds a compound barcode view, which is
 * wrapped in a CaptureManager that starts decoding as soon as the view exists. Resume, pause,
 * destroy and state saving are forwarded to that manager, so the camera follows the fragment's
 * lifecycle. A local flag tracks the torch and is flipped by toggleTorch only when the device
 * reports a camera flash.
 */
package com.calvetro.pricepirates.android.ui.universal;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.calvetro.pricepirates.android.R;

public class ScanFragment extends Fragment {

    // torch button status
    private boolean mTorchIsOn = false;
    // barcode module
    private CaptureManager mCapture;
    private CompoundBarcodeView mBarcodeScannerView;

    /**
     * The argument bundle is empty, but setting it still gives the fragment an arguments object
     * for the framework to keep across recreation.
     */
    public static ScanFragment newInstance () {

        ScanFragment fragment = new ScanFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;

    }

    // mandatory empty constructor
    public ScanFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_scan, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        mBarcodeScannerView = (CompoundBarcodeView) ((View)getView()).findViewById(R.id.zxing_compound_barcode_view);
        mBarcodeScannerView.setStatusText(null);
        // CaptureManager reads its settings from the hosting activity's intent and from any saved
        // state, so it is built and initialized before decode() starts scanning.
        mCapture = new CaptureManager(getActivity(), mBarcodeScannerView);
        mCapture.initializeFromIntent(getActivity().getIntent(), savedInstanceState);

        mCapture.decode();

    } // onViewCreated()

    @Override
    public void onResume() {

        super.onResume();

        // mCapture is created in onViewCreated, which runs before onResume, so it is already set
        // when the lifecycle calls are forwarded here.
        mCapture.onResume();

    }

    @Override
    public void onPause() {

        super.onPause();
        mCapture.onPause();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        mCapture.onDestroy();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        mCapture.onSaveInstanceState(outState);

    }

    public boolean isTorchAvailable() {

        return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

    }

    /**
     * Toggles on/off the torch light for the barcode scanner
     */
    public void toggleTorch() {

        // On devices without a flash the method does nothing and mTorchIsOn keeps its value.
        if (isTorchAvailable() == true) {

            if (mTorchIsOn == true) {

                mBarcodeScannerView.getBarcodeView().setTorch(false);

            } else {

                mBarcodeScannerView.getBarcodeView().setTorch(true);

            }

            // The flag records the last requested state, for example false, then setTorch(true),
            // then true.
            mTorchIsOn = !mTorchIsOn;

        }

    } // toggleTorch()

}
