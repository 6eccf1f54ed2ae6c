/*
 * Binds QrScanActivity's scannerLiveView to the scanner_view view, found in the window's decor
 * view by default, and sets the field back to null on unbind.
 */
package com.ge.cafe.commissioning;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.cafe.R;

import eu.livotov.labs.android.camview.ScannerLiveView;

public class QrScanActivity_ViewBinding implements Unbinder {
    private QrScanActivity target;

    public QrScanActivity_ViewBinding(QrScanActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public QrScanActivity_ViewBinding(QrScanActivity target, View source) {
        this.target = target;

        target.scannerLiveView = Utils.findRequiredViewAsType(source, R.id.scanner_view, "field 'scannerLiveView'", ScannerLiveView.class);
    }

    @Override
    public void unbind() {
        QrScanActivity target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.scannerLiveView = null;
    }
}
