/*
 * Scans a code with the camera and hands a model number back to the caller. Each onStart checks
 * the camera permission and either starts scanning or requests it with code 115, finishing with
 * RESULT_CANCELED if the request is refused; onStop stops the scanner. A scanned text is reduced
 * to its "K" or "M" query parameter, kept whole if it holds only letters, digits and commas, or
 * blanked otherwise. The result is returned under the "modelNumber" extra with RESULT_OK.
 */
package com.ge.cafe.commissioning;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ge.cafe.R;

import eu.livotov.labs.android.camview.ScannerLiveView;
import eu.livotov.labs.android.camview.camera.CameraInfo;
import eu.livotov.labs.android.camview.scanner.decoder.zxing.ZXDecoder;

import java.util.Collection;
import java.util.Set;
import java.util.regex.Pattern;

public class QrScanActivity extends AppCompatActivity implements ScannerLiveView.ScannerViewEventListener {

    /**
     * Filled by ButterKnife.bind in onCreate, so it is null before that call.
     */
    @BindView(R.id.scanner_view)
    ScannerLiveView scannerLiveView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_scan);
        ButterKnife.bind(this);

        ZXDecoder decoder = new ZXDecoder();
        decoder.setScanAreaPercent(1.0);

        scannerLiveView.setHudImageResource(0);
        scannerLiveView.setHudVisible(false);
        scannerLiveView.setDecoder(decoder);
        scannerLiveView.setScannerViewEventListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Paired with onStart, so the camera runs only while the activity is visible.
        scannerLiveView.stopScanner();
    }

    @Override
    protected void onStart() {
        super.onStart();

        int cameraPermission = ContextCompat.checkSelfPermission(QrScanActivity.this, Manifest.permission.CAMERA);

        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            startScanning();
        } else {
            requestCameraPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults, as from an interrupted request, counts as a refusal.
        if(requestCode == 115) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanning();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private void startScanning() {
        Collection<CameraInfo> cameras = scannerLiveView.getAvailableCameras();

        // With no camera the activity shows a toast and stays open without scanning. With exactly
        // one camera that camera is used; otherwise the view chooses one.
        if (cameras != null && !cameras.isEmpty()) {
            if (cameras.size() == 1) {
                scannerLiveView.startScanner(cameras.iterator().next());
            } else {
                scannerLiveView.startScanner();
            }
        } else {
            Toast.makeText(QrScanActivity.this, "No camera", Toast.LENGTH_SHORT).show();
        }
    }

    private void requestCameraPermission() {
        // Both branches request the permission; when a rationale is due, a toast explaining the
        // need comes first.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(QrScanActivity.this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(QrScanActivity.this, new String[] {Manifest.permission.CAMERA}, 115);
        } else {
            Toast.makeText(QrScanActivity.this, "Camera permission is needed to scan QR codes", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(QrScanActivity.this, new String[] {Manifest.permission.CAMERA}, 115);
        }
    }

    /**
     * The lifecycle and error callbacks do nothing, so a scanner error leaves the activity open
     * with no result set.
     */
    @Override
    public void onScannerStarted(ScannerLiveView scannerLiveView) {

    }

    @Override
    public void onScannerStopped(ScannerLiveView scannerLiveView) {

    }

    @Override
    public void onScannerError(Throwable throwable) {

    }

    @Override
    public void onCodeScanned(String data) {
        final String trimmedData = data.trim();
        String scannedCode = trimmedData;
        try {
            Uri url = Uri.parse(trimmedData);
            Set<String> unityParameters = url.getQueryParameterNames();
            if (unityParameters.contains("K")) {
                scannedCode = url.getQueryParameter("K");
            } else if (unityParameters.contains("M")) {
                scannedCode = url.getQueryParameter("M");
            } else if (! Pattern.matches("[0-9,a-z,A-Z]+", scannedCode) ) {
                scannedCode = "";
            }

            Intent result = new Intent();
            result.putExtra("modelNumber", scannedCode);
            setResult(RESULT_OK, result);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
