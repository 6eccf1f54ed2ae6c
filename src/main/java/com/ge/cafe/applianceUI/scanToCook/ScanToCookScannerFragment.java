/*
 * Shows a continuous barcode scanner and passes every decoded result to the callback the activity
 * supplied. On creation it binds the scanner view, attaches the callback and, on Android M and
 * later, asks for camera permission if it is not held. cameraPermitted decides whether onResume
 * starts the camera. If the request is denied, a dialog is shown whose OK finishes the activity.
 */
package com.ge.cafe.applianceUI.scanToCook;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeView;

public class ScanToCookScannerFragment extends ScreenTrackingFragment {
    @BindView (R.id.barcodeScannerView)
    BarcodeView barcodeView;

    /**
     * This starts true, so before M, or when permission is already held, the camera resumes
     * without asking.
     */
    public boolean cameraPermitted = true;

    private BarcodeCallback barcodeCallback;
    private LinkifyDialog permissionDialog = null;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate (R.layout.fragment_scan_to_cook_main, container, false);

        unbinder = ButterKnife.bind (this, view);

        // The callback is attached only here, so setBarcodeCallback must run before onCreateView;
        // a callback set later is stored but never attached.
        attachCallback();

        requestCameraPermission();

        return view;
    }

    private void attachCallback() {
        if(barcodeCallback != null) {
            barcodeView.decodeContinuous (barcodeCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(cameraPermitted) {
            barcodeView.resume();
        }
    }

    @Override
    public void onPause() {
        barcodeView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        unbinder.unbind();
    }

    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);

            // The answer arrives later, and until then onResume does not start the camera, because
            // cameraPermitted is false.
            if (cameraPermission == PackageManager.PERMISSION_DENIED) {
                cameraPermitted = false;
                // onRequestPermissionsResult checks for this same request code and ignores results
                // with any other code.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 5116);
            }
        }
    }

    /**
     * A null callback is ignored, so any earlier callback is kept.
     */
    public void setBarcodeCallback(BarcodeCallback callback) {
        if(callback != null) {
            barcodeCallback = callback;
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 5116) {
            // An empty result array is treated as a denial.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Granting only sets the flag; the camera starts on a later onResume, not here.
                cameraPermitted = true;

            }else{
                showPermissionDeniedDialog();
            }
        }
    }

    private void showPermissionDeniedDialog() {
        // The dialog is created once and reused, so repeated denials show the same instance.
        if(permissionDialog == null) {
            permissionDialog = new LinkifyDialog(
                    getContext(),
                    getString(R.string.scan_to_cook_denied_title_for_camera_permission),
                    getString(R.string.scan_to_cook_denied_message_for_camera_permission),
                    getString(R.string.popup_button_OK),
                    new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);

                            getActivity().finish();
                        }
                    }
            );
        }

        permissionDialog.show();
    }

}
