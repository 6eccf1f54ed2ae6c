/*
 * Stand-in for CAMView's CameraInfo (eu.livotov.labs.android:CAMView 2.0.x, not served by Maven
 * Central): one camera of the device, as ScannerLiveView lists them.
 */
package eu.livotov.labs.android.camview.camera;

public class CameraInfo {

    private final int cameraId;
    private final boolean frontFacingCamera;

    public CameraInfo(int cameraId, boolean frontFacingCamera) {
        this.cameraId = cameraId;
        this.frontFacingCamera = frontFacingCamera;
    }

    public int getCameraId() {
        return cameraId;
    }

    public boolean isFrontFacingCamera() {
        return frontFacingCamera;
    }
}
