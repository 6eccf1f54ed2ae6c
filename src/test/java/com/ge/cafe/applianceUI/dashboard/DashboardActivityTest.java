/*
 * Exercises the dashboard's cards, their microwave action, the scan-to-cook button, the
 * add-appliance permission flow and the settings menu against ShellAppliances. ShellAppliances
 * registers appliances by type code and presence and records what is sent. openDashboard answers
 * the microwave's cache when one is given, then advances the main looper three seconds so the
 * refresh loop runs. card forces a layout so the view holder at a position exists, and tap idles
 * the looper after each click.
 */
package com.ge.cafe.applianceUI.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.applianceUI.ShellAppliances;
import com.ge.cafe.applianceUI.scanToCook.ScanToCookMainActivity;
import com.ge.cafe.commissioning.CommissioningSelectApplianceActivity;
import com.ge.cafe.settings.SettingsMainActivity;
import com.ge.commonframework.appliance.ApplianceRegistry;

import java.time.Duration;

import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
  // on, popcorn, door closed, power 8; running bit set
  private static final String MICROWAVE_COOKING = ",\"0x5c11\":\"01020008\",\"0x5c1a\":\"02\"";

  /**
   * This instance is recreated in each setUp; ShellAppliances.close in tearDown clears the shared
   * state between tests.
   */
  private ShellAppliances appliances;

  @Before
  public void setUp() {
    appliances = new ShellAppliances();
  }

  @After
  public void tearDown() throws Exception {
    ShellAppliances.close();
  }

  /** Opens the dashboard and answers its cache requests, then lets its refresh loop run. */
  private DashboardActivity openDashboard(String microwave, String erds) throws Exception {
    DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    if (microwave != null) {
      // With null, no cache is answered, which leaves the dashboard with presence only.
      appliances.answerCache(microwave, "04", erds);
    }
    // Three seconds of looper time let the refresh loop pick up the cache reply before any card is
    // read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    return dashboard;
  }

  private static View card(DashboardActivity dashboard, int position) {
    RecyclerView list = dashboard.findViewById(R.id.listCardAppliance);
    // Without a window, the RecyclerView is never laid out, so it is measured at exactly 1080 by
    // 4000 px and laid out by hand. Without this, findViewHolderForAdapterPosition returns null.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 4000);
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  /** A tap; the looper then runs what ButterKnife posts to take the next tap again. */
  private static void tap(View view) {
    view.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  @Test
  public void cardsShowTheCachedStatusAndPresenceOfEachAppliance() throws Exception {
    // Cards follow the order the appliances were added: the microwave at 0, the offline hood at 1
    // and the oven at 2.
    String microwave = appliances.add("04", "available");
    appliances.add("0f", "unavailable");
    String oven = appliances.add("07", "available");

    DashboardActivity dashboard = openDashboard(microwave, MICROWAVE_COOKING);
    // the range's cooktop powered (0x551c) with zone mask 01 (0x5520)
    appliances.answerCache(oven, "07", ",\"0x551c\":\"0100\",\"0x5520\":\"01010500000000000000000000\"");
    // The oven's cache reply comes after opening, so the looper runs again before its card is
    // read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

    assertEquals(3, ((RecyclerView) dashboard.findViewById(R.id.listCardAppliance)).getAdapter().getItemCount());
    assertEquals("On Popcorn", text(card(dashboard, 0), R.id.field_0));
    // An unavailable appliance still gets a card, showing OFFLINE instead of a cached status.
    assertEquals("OFFLINE", text(card(dashboard, 1), R.id.tv_status));
    assertEquals(View.VISIBLE, card(dashboard, 1).findViewById(R.id.tv_status).getVisibility());
    // From the oven's 0x551c and 0x5520 the card shows a Cooktop row whose value is On.
    assertEquals("Cooktop", text(card(dashboard, 2), R.id.status1key));
    assertEquals("On", text(card(dashboard, 2), R.id.status1value));
  }

  @Test
  public void renamedAppliancesShowTheirNewNamesOnTheirCards() throws Exception {
    String microwave = appliances.add("04", "available");
    String hood = appliances.add("0f", "available");
    DashboardActivity dashboard = openDashboard(microwave, MICROWAVE_COOKING);

    // The cards take their nickName from the value set here through setApplianceType on the
    // registry.
    ApplianceRegistry.getInstance().setApplianceType(microwave, "Over the range");
    ApplianceRegistry.getInstance().setApplianceType(hood, "Island hood");
    // Answering the hood's cache and running the looper lets the dashboard redraw both cards with
    // the new names.
    appliances.answerCache(hood, "0f", "");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

    assertEquals("Over the range", text(card(dashboard, 0), R.id.nickName));
    assertEquals("Island hood", text(card(dashboard, 1), R.id.nickName));
  }

  @Test
  public void plus30SecondsOnACookingMicrowaveWritesTheCookTimerErd() throws Exception {
    String microwave = appliances.add("04", "available");
    DashboardActivity dashboard = openDashboard(microwave, MICROWAVE_COOKING);
    View add30 = card(dashboard, 0).findViewById(R.id.add30Seconds);
    assertEquals(View.VISIBLE, add30.getVisibility());
    // Clearing first leaves only the click's packet, so index 0 below is that packet.
    appliances.wire.sent.clear();

    add30.performClick();

    Packet sent = appliances.wire.sent.get(0);
    String xml = sent.toXML();
    // The JSON must set 0x5c10 to 001e, which is 30 seconds in hex, followed by one more byte the
    // pattern leaves open; (?s) lets .* match across line breaks.
    assertTrue(xml, xml.matches("(?s).*<method>POST</method><uri>/UUID/erd/0x5c10</uri>"
        + "<json>\\{\"0x5c10\":\"001e[0-9a-f]{2}\"\\}</json>.*"));
  }

  @Test
  public void scanToCookShowsOnlyWithAnAvailableMicrowaveAndOpensTheScanner() throws Exception {
    // The fridge alone and an unavailable microwave keep the scan button hidden.
    appliances.add("03", "available");
    String microwave = appliances.add("04", "unavailable");
    DashboardActivity dashboard = openDashboard(null, null);
    View scan = dashboard.findViewById(R.id.scanToCook);
    assertEquals(View.GONE, scan.getVisibility());

    // Only the microwave's presence changes; two seconds of looper time are enough for the button
    // to appear.
    com.ge.commonframework.xmpp.ApplianceWire.showRoster(microwave, "available");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(View.VISIBLE, scan.getVisibility());

    tap(scan);
    assertEquals(ScanToCookMainActivity.class.getName(),
        shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void addApplianceStartsCommissioningOnceLocationIsGranted() throws Exception {
    DashboardActivity dashboard = openDashboard(null, null);

    // not granted: the reason first, then the system's request
    tap(dashboard.findViewById(R.id.addCardAppliance));
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    // After the dialog's positive button, the request uses code 5000, and Robolectric also records
    // it as a started REQUEST_PERMISSIONS activity.
    assertEquals(5000, shadowOf(dashboard).getLastRequestedPermission().requestCode);
    assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
        shadowOf(dashboard).getNextStartedActivity().getAction());

    // refused: a dialog says so and commissioning does not start
    dashboard.onRequestPermissionsResult(5000, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
        new int[]{PackageManager.PERMISSION_DENIED});
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    // A refusal shows a dialog and starts nothing.
    assertNull(shadowOf(dashboard).getNextStartedActivity());

    // granted: the tap opens commissioning
    shadowOf(dashboard.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    tap(dashboard.findViewById(R.id.addCardAppliance));
    assertEquals(CommissioningSelectApplianceActivity.class.getName(),
        shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void settingsMenuOpensSettings() throws Exception {
    DashboardActivity dashboard = openDashboard(null, null);

    // The settings item comes from the options menu, which the shadow clicks without a toolbar.
    shadowOf(dashboard).clickMenuItem(R.id.action_settings);

    Intent next = shadowOf(dashboard).getNextStartedActivity();
    assertEquals(SettingsMainActivity.class.getName(), next.getComponent().getClassName());
  }
}
