/*
 * Robolectric tests that open the oven monitor through OvenWire.openFromDashboard, passing ERD key
 * and value pairs as the oven's cache, then check what each cavity, drawer and cooktop panel shows
 * and which commands a tap writes back. Each test starts from a connection made in setUp and
 * closed in tearDown. Tests that clear wire.sent after opening compare OvenWire.writes against
 * only the commands their own taps cause. Some tests set OvenWire.standIn to the range or
 * induction range before opening, so the same screen is driven as that appliance.
 */
package com.ge.cafe.applianceUI.Oven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.ge.cafe.R;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.xmpp.ApplianceWire;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The oven's monitor screen, opened from the dashboard and fed by the oven's cache replies. */
@RunWith(RobolectricTestRunner.class)
public class OvenMainFragmentTest {
  // zone mask 01, left front burner on (bit0), the other five off
  private static final String COOKTOP_ON = "01" + "0105" + "0100010001000100" + "0100";
  /**
   * Connection from setUp; its sent record is cleared before a tap so the write checks that follow
   * hold only that tap's commands.
   */
  private ApplianceWire wire;

  @Before
  public void setUp() {
    wire = OvenWire.connect();
  }

  @After
  public void tearDown() {
    // As an @After method this runs after every test, pass or fail, so the connection from setUp
    // is not left open for the next test.
    OvenWire.close();
  }

  @Test
  public void eachCavityShowsItsOwnStatus() throws Exception {
    // upper: bake (05) at 350 (015e) with 1 h 35 left (005f); lower: conv bake preheating (02) to 400
    OvenMainActivity activity = OvenWire.openFromDashboard(
        "0x5100", "05015e00000000000000000000", "0x5101", "05", "0x5104", "005f",
        "0x5200", "02019000000000000000000000", "0x5201", "02");

    // Both cavity layouts reuse the same child ids, so each lookup is scoped to one layout; 015e
    // is 350 and 005f is 95 minutes, shown as hour 1 and minute 35.
    View upper = activity.findViewById(R.id.layoutUpper);
    View lower = activity.findViewById(R.id.layoutLower);
    assertEquals("350", text(upper, R.id.circle_temp_value));
    assertEquals("Bake", text(upper, R.id.circle_mode));
    assertEquals("1", text(upper, R.id.circle_hour_value));
    assertEquals("35", text(upper, R.id.circle_minute_value));
    assertEquals(View.VISIBLE, upper.findViewById(R.id.circle_section_time).getVisibility());
    assertEquals("400", text(lower, R.id.circle_temp_value));
    // The lower oven is preheating with no time set, so its preheat section shows and its time
    // section is gone.
    assertEquals(View.VISIBLE, lower.findViewById(R.id.circle_section_preheat).getVisibility());
    assertEquals(View.GONE, lower.findViewById(R.id.circle_section_time).getVisibility());
  }

  @Test
  public void cavityTurnedOffShowsOff() throws Exception {
    // Opened with no ERD values, the test expects both cavities to read as off.
    OvenMainActivity activity = OvenWire.openFromDashboard();

    View lower = activity.findViewById(R.id.layoutLower);
    assertEquals(View.VISIBLE, lower.findViewById(R.id.circle_section_off).getVisibility());
    assertEquals("Off", text(activity.findViewById(R.id.layoutUpper), R.id.label_upper_status));
  }

  @Test
  public void warmingDrawerAndCooktopShowTheirStatus() throws Exception {
    // the range (oven and warming drawer, cooktop) with its drawer at medium (02) and the left
    // front burner on (zone mask 01, bit0)
    OvenWire.standIn = OvenWire.RANGE;
    // The drawer's 02 reads as Medium, and COOKTOP_ON's zone mask 01 with bit0 set gives the
    // cooktop status On.
    OvenMainActivity activity = OvenWire.openFromDashboard("0x5009", "02", "0x5520", COOKTOP_ON);

    View lower = activity.findViewById(R.id.layoutLower);
    assertEquals("Medium", text(lower, R.id.text_state));
    // the cooktop shows as a title bar under the drawer, its burner panel open (the range's probe
    // makes it expandable); a tap on the title bar folds the panel
    assertEquals("On", text(activity.findViewById(R.id.layoutCooktopTitlebar), R.id.label_cooktop_status));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutCooktopPanel).getVisibility());
    // The click on the title bar toggles the panel, so the next check sees it folded.
    activity.findViewById(R.id.layoutCooktopTitlebar).performClick();
    assertEquals(View.GONE, activity.findViewById(R.id.layoutCooktopPanel).getVisibility());
  }

  @Test
  public void turningTheUpperOvenOffSendsTheZeroedCommands() throws Exception {
    OvenMainActivity activity = OvenWire.openFromDashboard(
        "0x5100", "05015e00000000000000000000", "0x5101", "05");
    wire.sent.clear();

    // Found by tag inside the upper layout only, so the lower cavity's button with the same tag is
    // not the one picked.
    View turnOff = activity.findViewById(R.id.layoutUpper).findViewWithTag("btn_turn_off");
    assertEquals(View.VISIBLE, turnOff.getVisibility());
    turnOff.performClick();
    // Confirms the dialog the turn-off button opens; the writes are checked after this confirm.
    OvenWire.clickDialog(DialogAction.POSITIVE);

    // The list comparison checks order too: the 0x5100 mode block is zeroed first, then 0x5105 and
    // 0x5101 each get 0000.
    assertEquals(Arrays.asList("0x5100=00000000000000000000000000", "0x5105=0000", "0x5101=0000"),
        OvenWire.writes(wire));
  }

  @Test
  public void turningTheDrawerOffWritesLevelZero() throws Exception {
    OvenWire.standIn = OvenWire.RANGE;
    // On the range the lower layout is the warming drawer, so its turn-off writes drawer level 00
    // to 0x5009 and no oven mode block.
    OvenMainActivity activity = OvenWire.openFromDashboard();
    wire.sent.clear();

    View turnOff = activity.findViewById(R.id.layoutLower).findViewWithTag("btn_turn_off");
    assertEquals(View.VISIBLE, turnOff.getVisibility());
    turnOff.performClick();
    OvenWire.clickDialog(DialogAction.POSITIVE);

    assertEquals(Arrays.asList("0x5009=00"), OvenWire.writes(wire));
  }

  @Test
  public void readyToCookContinueAcknowledgesOnTheOven() throws Exception {
    // the range's probe (old precision cooking, 0x5770 01) at 130 °F with a burner cooking past
    // preheat (bit4 without bit3), not yet acknowledged (0x5675 00)
    OvenWire.standIn = OvenWire.RANGE;
    // 0082 on 0x5672 is 130, the probe temperature the comment above names.
    OvenMainActivity activity = OvenWire.openFromDashboard("0x5672", "0082", "0x5520", "01" + "1105" + "01000100010001000100");
    wire.sent.clear();

    // No tap comes first: the ready-to-cook dialog is already up once the screen loads, and its
    // positive button writes acknowledgement 01 to 0x5675.
    OvenWire.clickDialog(DialogAction.POSITIVE);

    assertEquals(Arrays.asList("0x5675=01"), OvenWire.writes(wire));
  }

  @Test
  public void panNotReadyOnTheClosedLoopCooktopLinksToGettingStarted() throws Exception {
    // the induction range's closed-loop cooktop with a Paragon pan (01) that is not ready (size 01)
    OvenWire.standIn = OvenWire.INDUCTION_RANGE;
    OvenMainActivity activity = OvenWire.openFromDashboard("0x5771", "01010001");
    // The tap on the precision-cooking circle is what raises the not-ready dialog read below.
    activity.findViewById(R.id.precision_cooking_circle_status_container)
        .findViewById(R.id.circle_root).performClick();
    Dialog notReady = ShadowDialog.getLatestDialog();
    assertEquals(activity.getString(R.string.fragment_oven_closed_loop_cooking_device_not_ready),
        ((TextView) notReady.findViewById(R.id.contentBody)).getText().toString());

    // The dialog's first button starts a VIEW intent; only the end of its data string is checked,
    // so the link's host is not pinned by this test.
    notReady.findViewById(R.id.firstButton).performClick();

    Intent link = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, link.getAction());
    assertTrue(link.getDataString(), link.getDataString().endsWith("/get-started/range"));
  }

  @Test
  public void aDrawerSectionCoversTheOvenSoItsControlsCannotBeReached() throws Exception {
    OvenMainActivity activity = OvenWire.openFromDashboard();
    // Page 8 lays a drawer section over the oven screen; idling the main looper for one second of
    // test clock runs the work the page change posted before touches are sent.
    activity.notifyPageSelected(8); // Works with Nest, added over the oven
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // getLocationInWindow fills at with the lower circle's window x and y; the touches land 5 px
    // inside it, where the covering section now lies.
    int[] at = new int[2];
    activity.findViewById(R.id.layoutLower).findViewById(R.id.circle_root).getLocationInWindow(at);

    activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
    activity.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
    shadowOf(Looper.getMainLooper()).idle();

    // A tap that reached the circle would start the mode popup activity, so none started means the
    // section took the touch.
    assertEquals(null, shadowOf(activity).getNextStartedActivity());
    // every section of the six appliance screens is opaque and takes the touches over it
    for (int layout : new int[] {R.layout.fragment_oven_main, R.layout.fragment_oven_product_settings,
        R.layout.fragment_oven_nest, R.layout.fragment_oven_troubleshooting, R.layout.fragment_notification,
        R.layout.fragment_notification_history, R.layout.fragment_dishwasher_product_info,
        R.layout.fragment_microwave_main, R.layout.fragment_microwave_product_settings,
        R.layout.fragment_microwave_troubleshooting, R.layout.fragment_cooktop_main,
        R.layout.fragment_cooktop_product_info, R.layout.fragment_fridge_main, R.layout.fragment_fridge_product_settings,
        R.layout.fragment_fridge_troubleshooting, R.layout.fragment_hood_main, R.layout.fragment_product_info,
        R.layout.fragment_trouble_shooting, R.layout.fragment_dishwasher_main, R.layout.fragment_dishwasher_product_settings,
        R.layout.fragment_dishwasher_drs, R.layout.fragment_dishwasher_troubleshooting}) {
      // Inflated without a parent, each root is checked on its own: a background makes it opaque
      // and clickable makes it take touches; the layout's entry name is the failure message.
      View root = LayoutInflater.from(activity).inflate(layout, null);
      assertTrue(activity.getResources().getResourceEntryName(layout), root.getBackground() != null && root.isClickable());
    }
  }

  /**
   * Scoping the lookup to root keeps repeated ids in the two cavity layouts apart.
   */
  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }
}
