/*
 * Robolectric tests of the oven's product info page, reached by opening the oven screen with given
 * ERD values and selecting drawer section 6. They check the versions read from the reported ERDs
 * and that the software update button, once its dialog is confirmed, writes the start command for
 * the Wi-Fi module (0x0102) or for the display (0x0108). tearDown resets the OtaUpdater and
 * LcdUpdateManager singletons, whose state outlives the activity and would otherwise reach the
 * next test.
 */
package com.ge.cafe.applianceUI.Oven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.ge.cafe.R;
import com.ge.cafe.applianceUI.lcd.LcdUpdateManager;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.ota.OtaUpdater;
import com.ge.commonframework.xmpp.ApplianceWire;

import java.lang.reflect.Field;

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
  public void tearDown() throws Exception {
    OtaUpdater.getInstance().unregisterListener();
    OtaUpdater.getInstance().stopPolling();
    OtaUpdater.getInstance().clearUpdateState();
    LcdUpdateManager.getInstance().unregisterListener();
    // the display update started here would otherwise still run for the next test's oven
    Field state = LcdUpdateManager.class.getDeclaredField("state");
    state.setAccessible(true);
    state.set(LcdUpdateManager.getInstance(), LcdUpdateManager.LcdState.IDLE);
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
    // the Wi-Fi module runs 0.0.2.20 (as the stand-in's) and 0.0.2.21 is offered
    open("0x0101", "00000215");

    activity.findViewById(R.id.btnSoftwareUpdate).performClick();
    assertEquals(activity.getString(R.string.popup_available_contents), OvenWire.dialogText());
    OvenWire.clickDialog(DialogAction.POSITIVE);

    // contains requires only that 0x0102=1 is among the writes, not that it is the only one.
    assertTrue(OvenWire.writes(wire).contains("0x0102=1"));
    // The registry then holds the module status as updating, with the offered version split by
    // slashes.
    assertEquals("updating:0/0/2/21/", ApplianceRegistry.getInstance().getAcmStatus(OvenWire.OVEN));
  }

  @Test
  public void displayUpdateIsOfferedOnceModuleAndAppAreCurrentAndStartedOnTheOven() throws Exception {
    // module and app current (as the stand-in's); the display runs 0.0.1.1 and 0.0.1.2 is offered,
    // status idle (00)
    open("0x0106", "00000101", "0x0107", "00000102", "0x0108", "00");

    activity.findViewById(R.id.btnSoftwareUpdate).performClick();
    assertEquals(activity.getString(R.string.popup_available_appliance_contents), OvenWire.dialogText());
    OvenWire.clickDialog(DialogAction.POSITIVE);

    assertTrue(OvenWire.writes(wire).contains("0x0108=1"));
  }

  private void open(String... erds) throws Exception {
    activity = OvenWire.openFromDashboard(erds);
    // Section 6 is product info; idling runs the fragment change before the sent record is
    // cleared.
    activity.notifyPageSelected(6);
    shadowOf(Looper.getMainLooper()).idle();
    wire.sent.clear();
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
