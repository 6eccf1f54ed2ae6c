/*
 * Robolectric test that marks the oven unavailable while its screen is open and follows the
 * troubleshooting page that replaces the monitor through to the module reinstall screen.
 */
package com.ge.cafe.applianceUI.Oven;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ge.cafe.R;
import com.ge.cafe.applianceUI.ReInstallConnectPlus;
import com.ge.commonframework.xmpp.ApplianceWire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Troubleshooting, shown when the oven goes offline, and the module reinstall it leads to. */
@RunWith(RobolectricTestRunner.class)
public class OvenTroubleshootingFragmentTest {

  @Before
  public void setUp() {
    OvenWire.connect();
  }

  @After
  public void tearDown() {
    OvenWire.close();
  }

  @Test
  public void ovenGoingOfflineShowsTroubleshootingWhichLeadsToReinstall() throws Exception {
    OvenMainActivity activity = OvenWire.openFromDashboard();

    // The roster marks the oven unavailable, and idling lets the screen react by putting the
    // troubleshooting fragment in the content frame.
    ApplianceWire.showRoster(OvenWire.OVEN, "unavailable");
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(OvenTroubleshootingFragment.class, activity.getSupportFragmentManager()
        .findFragmentById(R.id.content_frame).getClass());
    // Tapping the header expands its section, which is then visible.
    activity.findViewById(R.id.header_led_flashing).performClick();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.troubleshooting_led_flashing_content).getVisibility());

    activity.findViewById(R.id.button_remove_flash_cat).performClick();

    ReInstallConnectPlus reinstall = OvenWire.openNext(activity, ReInstallConnectPlus.class);
    // The reinstall screen receives the oven's JID as SelectedJid.
    assertEquals(OvenWire.OVEN, reinstall.getIntent().getStringExtra("SelectedJid"));
  }
}
