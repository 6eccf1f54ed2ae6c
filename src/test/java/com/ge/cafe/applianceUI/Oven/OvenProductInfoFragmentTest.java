package com.ge.cafe.applianceUI.Oven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.ge.cafe.R;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.ota.OtaUpdater;
import com.ge.commonframework.xmpp.ApplianceWire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Product info, opened from the oven screen's drawer (section 6). */
@RunWith(RobolectricTestRunner.class)
public class OvenProductInfoFragmentTest {
  private ApplianceWire wire;
  private OvenMainActivity activity;

  @Before
  public void setUp() {
    wire = OvenWire.connect();
  }

  @After
  public void tearDown() {
    OtaUpdater.getInstance().unregisterListener();
    OtaUpdater.getInstance().stopPolling();
    OtaUpdater.getInstance().clearUpdateState();
    OvenWire.close();
  }

  @Test
  public void showsTheVersionsTheOvenReports() throws Exception {
    open("0x0103", "01020304", "0x0100", "00020a01");

    assertEquals("1.2.3.4", text(R.id.textSoftwareVersion));
    assertEquals("0.2.10.1", text(R.id.textWiFiModuleVersion));
  }

  @Test
  public void softwareUpdateOfferedForTheModuleIsStartedOnTheOven() throws Exception {
    // the Wi-Fi module runs 0.0.2.20 and 0.0.2.21 is offered
    open("0x0100", "00000214", "0x0101", "00000215");

    activity.findViewById(R.id.btnSoftwareUpdate).performClick();
    assertEquals(activity.getString(R.string.popup_available_contents), OvenWire.dialogText());
    OvenWire.clickDialog(DialogAction.POSITIVE);

    assertTrue(OvenWire.writes(wire).contains("0x0102=1"));
    assertEquals("updating:0/0/2/21/", ApplianceRegistry.getInstance().getAcmStatus(OvenWire.OVEN));
  }

  private void open(String... erds) throws Exception {
    activity = OvenWire.openFromDashboard(erds);
    activity.notifyPageSelected(6);
    shadowOf(Looper.getMainLooper()).idle();
    wire.sent.clear();
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
