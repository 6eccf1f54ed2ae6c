/*
 * Stand-in for CAMView's ZXDecoder (eu.livotov.labs.android:CAMView 2.0.x, not served by Maven
 * Central): the ZXing barcode decoder, with the share of the preview it scans. Only the members
 * the app calls; it decodes nothing.
 */
package eu.livotov.labs.android.camview.scanner.decoder.zxing;

import eu.livotov.labs.android.camview.scanner.decoder.IDecoder;

public class ZXDecoder implements IDecoder {

    private double scanAreaPercent = 0.7;

    public void setScanAreaPercent(double scanAreaPercent) {
        this.scanAreaPercent = scanAreaPercent;
    }
}
