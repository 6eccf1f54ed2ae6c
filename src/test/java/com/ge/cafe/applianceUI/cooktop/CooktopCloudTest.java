/*
 * Drives the cooktop screen's notification, rename and removal actions against a local cloud, then
 * polls that cloud's account until the expected change appears. KitchenCloud starts the cloud once
 * for the class, and each setUp signs in again. setUp builds the cooktop's jid from the account's
 * user id, registers the cooktop on a KitchenWire bound to the account's XMPP local part, opens
 * CooktopMainActivity and then answers its cache request. section switches pages and idles the
 * looper so the section's views exist before they are looked up.
 */
package com.ge.cafe.applianceUI.cooktop;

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

/** The cooktop's cloud jobs against the cloud stand-in (its cooktop is D828C9000011). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CooktopCloudTest {
  private KitchenWire kitchen;
  private CooktopMainActivity activity;
  private String jid;
  private CloudStandIn.Account account;

  /**
   * The cloud starts once for the whole class, so every test shares one account and sees any
   * change an earlier test left in it.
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
    jid = "d828c9000011_" + account.userId + "@127.0.0.1";
    kitchen = new KitchenWire(account.xmppLocal() + "@127.0.0.1");
    kitchen.appliance(jid, "11", "");
    // The cache is answered only after the activity opens, so the reply reaches the screen's own
    // cache request.
    activity = KitchenWire.open(CooktopMainActivity.class, jid);
    kitchen.cache(jid, "11", "");
  }

  @After
  public void tearDown() throws Exception {
    kitchen.close();
  }

  /**
   * Idling after notifyPageSelected lets the selected section inflate before any findViewById on
   * it.
   */
  private void section(int section) {
    activity.notifyPageSelected(section);
    KitchenWire.idle();
  }

  @Test
  public void notificationSettingsListTheCooktopsNotificationsAndPostATurnedOffOne() throws Exception {
    section(1);
    ViewGroup rows = activity.findViewById(R.id.layoutGroup);
    // Rows load asynchronously from the cloud, so the test polls until all three exist instead of
    // asserting at once.
    KitchenCloud.until(() -> rows.getChildCount() == 3);
    View first = rows.getChildAt(0);
    assertEquals("11 filter", ((TextView) first.findViewById(R.id.notification_name)).getText().toString());

    KitchenWire.click(first.findViewById(R.id.notificationValue));

    // The key uses the jid's part before the @; for user id 42 it reads
    // appliance.d828c9000011_42.notification.filter, and the poll waits for the stored string
    // false.
    KitchenCloud.until(() -> "false".equals(account.preferences.get("appliance." + jid.split("@")[0] + ".notification.filter")));
  }

  @Test
  public void renameIsPostedAsTheAppliancesNamePreference() throws Exception {
    // Section 6 holds both the nickname button and the remove button used below.
    section(6);
    KitchenWire.click(activity.findViewById(R.id.btnEditNickname));
    KitchenWire.dialog().getInputEditText().setText("Island");
    KitchenWire.press(DialogAction.POSITIVE);

    KitchenCloud.until(() -> "Island".equals(account.preferences.get("appliance.d828c9000011_" + account.userId + ".name")));
  }

  @Test
  public void removalDeletesItFromTheAccountThenClearsItHereAndOpensTheDashboard() throws Exception {
    section(6);
    KitchenWire.click(activity.findViewById(R.id.btnRemoveAppliance));
    KitchenWire.press(DialogAction.POSITIVE);
    // Waiting on the local registry rather than on the cloud means the local clear-up has also run
    // before the checks below.
    KitchenCloud.until(() -> !ApplianceRegistry.getInstance().containsAppliance(jid));

    assertEquals(null, account.appliance("D828C9000011"));
    assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    // The cooktop goes back into the shared account, because later tests in this class reuse the
    // same cloud and expect to find it.
    KitchenCloud.standIns.cloud.addAppliance(account,
        new CloudStandIn.Appliance("D828C9000011", CloudStandIn.TYPE_NAMES.get("11"), "CHP9536SJSS", "SN9000011", "Cooktop"));
  }
}
