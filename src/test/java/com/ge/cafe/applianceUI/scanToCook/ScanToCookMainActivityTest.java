/*
 * Tests the scanner activity without servers: each test opens it on a fresh KitchenWire and closes
 * the wire afterwards. cameraReads stands in for the camera's decoder thread: it posts a
 * decode-success message, carrying a UPC-A result, to the BarcodeView's private result handler and
 * runs the looper. ScanToCookCloudTest uses it too. One test checks how a refused camera
 * permission ends; the other checks how a decoded code is shown, cut to twelve digits, and then
 * leads to the recipe search.
 */
package com.ge.cafe.applianceUI.scanToCook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.ge.cafe.R;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.cafe.applianceUI.microwave.KitchenWire;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

/** Scan to cook as the dashboard's button opens it; the camera's part is played by the test. */
@RunWith(RobolectricTestRunner.class)
public class ScanToCookMainActivityTest {
  private KitchenWire kitchen;
  private ScanToCookMainActivity activity;

  @Before
  public void setUp() {
    // A KitchenWire made with no JID, as these tests never reach a cloud or appliance.
    kitchen = new KitchenWire();
    activity = KitchenWire.open(ScanToCookMainActivity.class, (String) null);
  }

  @After
  public void tearDown() throws Exception {
    kitchen.close();
  }

  /** What the camera's decoder thread does with a barcode it read: a message to the scanner view. */
  static void cameraReads(ScanToCookMainActivity activity, String code) throws Exception {
    // The scanner view from the activity's layout; the scanner fragment must already be showing,
    // as it is once setUp has opened the activity.
    BarcodeView scanner = activity.findViewById(R.id.barcodeScannerView);
    // resultHandler is a private field of BarcodeView, so it is read by reflection; this ties the
    // test to that field's name in the library.
    Field handler = BarcodeView.class.getDeclaredField("resultHandler");
    handler.setAccessible(true);
    // The result has no raw bytes or points and no source image; the format is fixed to UPC_A
    // whatever the length of the code.
    BarcodeResult result = new BarcodeResult(new Result(code, null, null, BarcodeFormat.UPC_A), null);
    // The message uses the library's decode-succeeded id with the result as its obj, so the view
    // handles it like a real decode, on the main looper.
    Message.obtain((Handler) handler.get(scanner), com.google.zxing.client.android.R.id.zxing_decode_succeeded, result)
        .sendToTarget();
    // Runs the main looper so the posted message and whatever it triggers at once have been
    // handled before the caller checks.
    KitchenWire.idle();
  }

  @Test
  public void refusedCameraEndsInItsDialogThenCloses() {
    ScanToCookScannerFragment scanner = (ScanToCookScannerFragment) activity.getSupportFragmentManager()
        .findFragmentById(R.id.content_frame);
    // Opening the activity asked for the camera permission; the shadow records the request without
    // granting it.
    assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

    // The result is handed straight to the fragment with request code 5116 and a denial, as the
    // system would report it.
    scanner.onRequestPermissionsResult(5116, new String[] {Manifest.permission.CAMERA},
        new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals(activity.getString(R.string.scan_to_cook_denied_message_for_camera_permission),
        KitchenWire.dialog().getContentView().getText().toString());
    KitchenWire.press(DialogAction.POSITIVE);

    assertTrue(activity.isFinishing());
  }

  @Test
  public void decodedBarcodeIsShownCutToUpcAThenTheRecipeSearchOpens() throws Exception {
    // The decoder gives 13 digits; the activity drops the leading zero, so "0012345678905" becomes
    // the 12-digit UPC-A "012345678905".
    cameraReads(activity, "0012345678905");

    TextView shown = activity.findViewById(R.id.scan_result);
    assertEquals(View.VISIBLE, shown.getVisibility());
    assertTrue(shown.getText().toString(), shown.getText().toString().contains("012345678905"));
    assertEquals("012345678905", activity.getUpcA());

    // The recipe search opens only after a delay; three seconds of looper clock let it come due.
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RecipeSearchFragment);
  }
}
