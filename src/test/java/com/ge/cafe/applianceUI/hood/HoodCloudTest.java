/*
 * Drives the hood screen's notification, rename and removal actions against a local cloud, then
 * polls the account until each change is stored. KitchenCloud starts the cloud once per class and
 * signs in before every test. setUp builds the hood's jid from the account's user id, registers
 * the hood on a KitchenWire at the account's XMPP local part, opens HoodMainActivity and then
 * answers its cache. section switches pages and idles the looper so the chosen section's views
 * exist before lookup.
 */
package com.ge.cafe.applianceUI.hood;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.ge.cafe.R;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.cafe.applianceUI.microwave.KitchenCloud;
import com.ge.cafe.applianceUI.microwave.KitchenWire;
import com.ge.commonframework.appliance.ApplianceRegistry;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import standin.cloud.CloudStandIn;

/** The hood's cloud jobs against the cloud stand-in (its hood is D828C900000F). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HoodCloudTest {
  private KitchenWire kitchen;
  private HoodMainActivity activity;
  private String jid;
  private CloudStandIn.Account account;

  /**
   * All tests here share the one cloud and its account, so account changes carry over between
   * tests.
   */
  @BeforeClass
  public static void startCloud() throws Exception {
    KitchenCloud.start();
  }

  @AfterClass
  public static void stopCloud() throws Exception {
    KitchenCloud.stop();
  }

  @Before
  public void setUp() throws Exception {
    KitchenCloud.signIn();
    account = KitchenCloud.standIns.account;
    jid = "d828c900000f_" + account.userId + "@127.0.0.1";
    kitchen = new KitchenWire(account.xmppLocal() + "@127.0.0.1");
    kitchen.appliance(jid, "0f", "");
    activity = KitchenWire.open(HoodMainActivity.class, jid);
    // The cache is answered only after the activity opens, so the reply reaches the screen's own
    // request.
    kitchen.cache(jid, "0f", "");
  }

  @After
  public void tearDown() throws Exception {
    kitchen.close();
  }

  /**
   * Idling after the page change lets the section inflate before its views are found.
   */
  private void section(int section) {
    activity.notifyPageSelected(section);
    KitchenWire.idle();
  }

  @Test
  public void notificationSettingsListTheHoodsNotificationsAndPostATurnedOffOne() throws Exception {
    section(1);
    ViewGroup rows = activity.findViewById(R.id.layoutGroup);
    // Notification rows arrive from the cloud asynchronously, so the test waits for all three
    // before touching the first.
    KitchenCloud.until(() -> rows.getChildCount() == 3);
    View first = rows.getChildAt(0);
    assertEquals("0f filter", ((TextView) first.findViewById(R.id.notification_name)).getText().toString());

    KitchenWire.click(first.findViewById(R.id.notificationValue));

    // The key uses the jid's part before the @, for example
    // appliance.d828c900000f_42.notification.filter, and the poll waits for the string false.
    KitchenCloud.until(() -> "false".equals(account.preferences.get("appliance." + jid.split("@")[0] + ".notification.filter")));
  }

  @Test
  public void renameIsPostedAsTheAppliancesNamePreference() throws Exception {
    // Section 6 holds the nickname and remove buttons, whose ids here are in snake case.
    section(6);
    KitchenWire.click(activity.findViewById(R.id.btn_edit_nickname));
    KitchenWire.dialog().getInputEditText().setText("Island");
    KitchenWire.press(DialogAction.POSITIVE);

    // The new name is stored as the account preference appliance.<hood id>_<user id>.name.
    KitchenCloud.until(() -> "Island".equals(account.preferences.get("appliance.d828c900000f_" + account.userId + ".name")));
  }

  @Test
  public void removalDeletesItFromTheAccountThenClearsItHereAndOpensTheDashboard() throws Exception {
    section(6);
    KitchenWire.click(activity.findViewById(R.id.btn_remove_appliance));
    KitchenWire.press(DialogAction.POSITIVE);
    // Polling the local registry ensures the local clear-up that follows the cloud deletion has
    // finished before the checks.
    KitchenCloud.until(() -> !ApplianceRegistry.getInstance().containsAppliance(jid));

    assertEquals(null, account.appliance("D828C900000F"));
    assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    // The hood is restored to the shared account so later tests in the class still find it.
    KitchenCloud.standIns.cloud.addAppliance(account,
        new CloudStandIn.Appliance("D828C900000F", CloudStandIn.TYPE_NAMES.get("0f"), "CVW93614MSS", "SN900000F", "Hood"));
  }
}
