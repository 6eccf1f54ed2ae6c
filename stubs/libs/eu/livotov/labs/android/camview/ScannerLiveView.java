/*
 * Stand-in for CAMView's ScannerLiveView (eu.livotov.labs.android:CAMView 2.0.x, not served by
 * Maven Central): a live camera preview that decodes barcodes. Only the members the app calls.
 * A camera is a device: this stand-in lists the device's cameras and reports start and stop to
 * its listener, but shows no preview and decodes nothing, so onCodeScanned is never called.
 */
package eu.livotov.labs.android.camview;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import eu.livotov.labs.android.camview.camera.CameraInfo;
import eu.livotov.labs.android.camview.scanner.decoder.IDecoder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ScannerLiveView extends FrameLayout {

    public interface ScannerViewEventListener {
        void onScannerStarted(ScannerLiveView scanner);

        void onScannerStopped(ScannerLiveView scanner);

        void onScannerError(Throwable err);

        void onCodeScanned(String data);
    }

    private ScannerViewEventListener scannerViewEventListener;
    private IDecoder decoder;
    private int hudImageResource;
    private boolean hudVisible = true;
    private boolean scanning;

    public ScannerLiveView(Context context) {
        super(context);
    }

    public ScannerLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScannerLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHudImageResource(int hudImageResource) {
        this.hudImageResource = hudImageResource;
    }

    public void setHudVisible(boolean hudVisible) {
        this.hudVisible = hudVisible;
    }

    public void setDecoder(IDecoder decoder) {
        this.decoder = decoder;
    }

    public void setScannerViewEventListener(ScannerViewEventListener scannerViewEventListener) {
        this.scannerViewEventListener = scannerViewEventListener;
    }

    /**
     * One entry per camera the device has.
     */
    public Collection<CameraInfo> getAvailableCameras() {
        List<CameraInfo> cameras = new ArrayList<>();
        int count = Camera.getNumberOfCameras();
        for (int id = 0; id < count; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            cameras.add(new CameraInfo(id, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT));
        }
        return cameras;
    }

    public void startScanner() {
        Collection<CameraInfo> cameras = getAvailableCameras();
        if (cameras.isEmpty()) {
            if (scannerViewEventListener != null) {
                scannerViewEventListener.onScannerError(new IllegalStateException("No camera"));
            }
            return;
        }
        startScanner(cameras.iterator().next());
    }

    public void startScanner(CameraInfo camera) {
        scanning = true;
        if (scannerViewEventListener != null) {
            scannerViewEventListener.onScannerStarted(this);
        }
    }

    public void stopScanner() {
        if (scanning) {
            scanning = false;
            if (scannerViewEventListener != null) {
                scannerViewEventListener.onScannerStopped(this);
            }
        }
    }
}
