/*
 * ButterKnife binding that sets the scanner fragment's barcodeView from the view with id
 * barcodeScannerView, and throws if that view is missing or of another type. unbind clears the
 * field again.
 */
package com.ge.cafe.applianceUI.scanToCook;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.cafe.R;
import com.journeyapps.barcodescanner.BarcodeView;

public class ScanToCookScannerFragment_ViewBinding implements Unbinder {
  private ScanToCookScannerFragment target;

  public ScanToCookScannerFragment_ViewBinding(ScanToCookScannerFragment target, View source) {
    this.target = target;

    target.barcodeView = Utils.findRequiredViewAsType(source, R.id.barcodeScannerView, "field 'barcodeView'", BarcodeView.class);
  }

  @Override
  public void unbind() {
    ScanToCookScannerFragment target = this.target;
    // A second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.barcodeView = null;
  }
}
