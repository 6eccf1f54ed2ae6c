/*
 * Stand-in for CAMView's IDecoder (eu.livotov.labs.android:CAMView 2.0.x, not served by Maven
 * Central): the barcode decoder a ScannerLiveView is given. The stand-in decodes nothing.
 */
package eu.livotov.labs.android.camview.scanner.decoder;

public interface IDecoder {
}
