/*
 * Runs the microwave screen against the HTTP cloud that KitchenCloud starts, with KitchenWire
 * carrying the appliance's XMPP traffic. setUp signs in again for each test, builds the appliance
 * jid from the account's user id, presents and caches the microwave, and opens
 * MicrowaveMainActivity. Tests act through views, then poll with KitchenCloud.until until the
 * account's preferences, executions or appliance list show the effect. Polling is needed because
 * the cloud's replies take real time as well as looper runs.
 */
package com.ge.cafe.applianceUI.microwave;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.ge.cafe.R;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.xmpp.ApplianceWire;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudStandIn;

/** The microwave's cloud jobs against the cloud stand-in (its microwave is D828C9000004). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MicrowaveCloudTest {
  private KitchenWire kitchen;
  private MicrowaveMainActivity activity;
  private String jid;
  /**
   * The signed-in account on the cloud; the tests read its preferences and appliances to see what
   * the app posted.
   */
  private CloudStandIn.Account account;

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
    // the appliance's jid as the app reads it: MAC, then the account's user id
    jid = "d828c9000004_" + account.userId + "@127.0.0.1";
    // The KitchenWire constructor that takes a jid leaves the io scheduler alone, so REST calls
    // reach the cloud.
    kitchen = new KitchenWire(account.xmppLocal() + "@127.0.0.1");
    kitchen.appliance(jid, "04", "");
    activity = KitchenWire.open(MicrowaveMainActivity.class, jid);
    // The cache reply sent after opening answers the screen's own request, so the opened screen
    // gets the values.
    kitchen.cache(jid, "04", "");
  }

  @After
  public void tearDown() throws Exception {
    kitchen.close();
  }

  /**
   * Selects a drawer section and runs the looper so the section's views are built and its requests
   * start.
   */
  private void section(int section) {
    activity.notifyPageSelected(section);
    KitchenWire.idle();
  }

  @Test
  public void notificationSettingsListTheMicrowavesNotificationsAndPostATurnedOffOne() throws Exception {
    section(1);
    ViewGroup rows = activity.findViewById(R.id.layoutGroup);
    // Waits until the three notification rows loaded from the cloud have been built.
    KitchenCloud.until(() -> rows.getChildCount() == 3);
    View first = rows.getChildAt(0);
    // sorted by sequence, last first; all on by default
    assertEquals("04 filter", ((TextView) first.findViewById(R.id.notification_name)).getText().toString());

    // Tapping the first row's value turns that notification off; success is the preference keyed
    // by the jid's local part, e.g. "appliance.d828c9000004_<userId>.notification.filter",
    // becoming "false".
    KitchenWire.click(first.findViewById(R.id.notificationValue));

    KitchenCloud.until(() -> "false".equals(account.preferences.get("appliance." + jid.split("@")[0] + ".notification.filter")));
  }

  @Test
  public void notificationSettingsThatCannotBeLoadedSaySo() throws Exception {
    // With the cloud's server stopped, loading the section fails and a toast shows; the finally
    // block restarts KitchenCloud so later tests in the class have a server again.
    KitchenCloud.standIns.cloud.stop();
    try {
      section(1);
      KitchenCloud.until(() -> ShadowToast.getTextOfLatestToast() != null);
      assertEquals(activity.getString(R.string.popup_error_somethingwentwrong), ShadowToast.getTextOfLatestToast());
    } finally {
      KitchenCloud.stop();
      KitchenCloud.start();
    }
  }

  @Test
  @SuppressWarnings("unchecked")
  public void recipeStepsShowWhileTheProgramRunsAndLeaveWhenItEnds() throws Exception {
    // the cloud's execution under the id the microwave reports in 0x5300 (40 hex digits, step, state)
    String program = "00112233445566778899aabbccddeeff00112233";
    // Puts an execution into the account by reflection under the program id, with two steps and
    // index 0, so the app's lookup for that id finds it.
    Field executions = CloudStandIn.Account.class.getDeclaredField("executions");
    executions.setAccessible(true);
    ((Map<String, JsonObject>) executions.get(account)).put(program, new JsonParser().parse("{\"currentStepIndex\":0,"
        + "\"execution\":{\"executionSteps\":[{\"type\":\"cook\",\"directions\":\"Cook 4:00\"},{\"type\":\"stir\"}]}}").getAsJsonObject());
    RecyclerView steps = activity.findViewById(R.id.instruction_list);

    ApplianceWire.receive(jid, ApplianceWire.publish("0x5300", program + "000000"));
    // Each poll also advances the looper clock by 100 ms, so posted delays run before the rows are
    // counted.
    KitchenCloud.until(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return steps.getChildCount() > 0; });
    // Forty-six zero hex digits, the same length as the running value but with no program id,
    // after which the steps list empties.
    ApplianceWire.receive(jid, ApplianceWire.publish("0x5300", "00".repeat(23)));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

    assertEquals(0, steps.getChildCount());
  }

  @Test
  public void renameIsPostedAsTheAppliancesNamePreference() throws Exception {
    section(6);
    KitchenWire.click(activity.findViewById(R.id.btnEditNickname));
    KitchenWire.dialog().getInputEditText().setText("Upstairs");
    KitchenWire.press(DialogAction.POSITIVE);

    // The new name is posted as the appliance's name preference on the account, keyed by the jid's
    // local part.
    KitchenCloud.until(() -> "Upstairs".equals(account.preferences.get("appliance.d828c9000004_" + account.userId + ".name")));
  }

  @Test
  public void removalDeletesItFromTheAccountThenClearsItHereAndOpensTheDashboard() throws Exception {
    section(6);
    KitchenWire.click(activity.findViewById(R.id.btnRemoveAppliance));
    // The remove screen is opened with the exact intent the button started, so it receives the
    // extras the app built.
    Intent removal = shadowOf(activity).getNextStartedActivity();
    MicrowaveRemoveApplianceActivity remove = KitchenWire.open(MicrowaveRemoveApplianceActivity.class, removal);

    KitchenWire.click(remove.findViewById(R.id.remove_appliance_yes));
    KitchenCloud.until(() -> !ApplianceRegistry.getInstance().containsAppliance(jid));

    // The cloud account no longer lists the appliance, and 0x6003 was written as "00" over XMPP.
    assertEquals(null, account.appliance("D828C9000004"));
    assertEquals("00", kitchen.written("0x6003"));
    Intent dashboard = shadowOf(remove).getNextStartedActivity();
    assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
    // Adds the microwave back, because the cloud and its account live for the whole class and the
    // other tests expect this appliance on it.
    KitchenCloud.standIns.cloud.addAppliance(account,
        new CloudStandIn.Appliance("D828C9000004", CloudStandIn.TYPE_NAMES.get("04"), "CVM517P2MS1", "SN9000004", "Microwave"));
  }
}
