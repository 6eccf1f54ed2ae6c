/*
 * Tests the screen that asks for a missing model number. The model is checked with the cloud and,
 * if it is known, written to the dishwasher over XMPP. Each test signs in, clears the appliance
 * registry, attaches an ApplianceWire that records sent packets and shows the dishwasher as
 * available in the roster; tearDown detaches the wire and clears the registry again. open builds
 * the intent an appliance screen would send. A known model must end in the write and the
 * dishwasher screen. An unknown one must clear the field, show a dialog and send no write.
 */
package com.ge.cafe.commissioning;

import static com.ge.cafe.commissioning.CommissioningCloud.awaitAsTimePasses;
import static com.ge.cafe.commissioning.CommissioningRig.app;
import static com.ge.cafe.commissioning.CommissioningRig.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ge.cafe.R;
import com.ge.cafe.applianceUI.Dishwasher.DishwasherMainActivity;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.xmpp.ApplianceWire;

import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** The model number of an appliance that has none: checked with the cloud, then written to it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommissioningCheckModelNumberActivityTest {
  /**
   * Used for the roster entry, the intent extra and the SelectedJid check, so all three must
   * agree.
   */
  private static final String DISHWASHER = "d828c90000a6_1234@xmpp.test";
  private ApplianceWire wire;

  @BeforeClass
  public static void startStandIns() throws Exception {
    CommissioningCloud.start();
  }

  @AfterClass
  public static void stopStandIns() throws Exception {
    CommissioningCloud.stop();
  }

  @Before
  public void setUp() throws Exception {
    CommissioningRig.device();
    CommissioningRig.joinWifi("Home");
    CommissioningCloud.signIn();
    // Cleared first so that appliances left by an earlier test class do not stand in for this
    // roster entry.
    ApplianceRegistry.getInstance().clearAppliances();
    // attach returns the wire whose sent list records every outgoing packet in order.
    wire = new ApplianceWire().attach();
    ApplianceWire.showRoster(DISHWASHER, "available");
  }

  @After
  public void tearDown() throws Exception {
    ApplianceWire.detach();
    ApplianceRegistry.getInstance().clearAppliances();
    CommissioningCloud.signOut();
  }

  @Test
  public void knownModelIsWrittenToTheApplianceThenItsScreenOpens() throws Exception {
    CommissioningCheckModelNumberActivity check = open();
    ((EditText) check.findViewById(R.id.commissioning_check_model_number_edit_text)).setText("cdt865p2ns1");
    click(check, R.id.commissioning_check_model_number_next_button);

    // The next screen is scheduled later on the main thread, so the looper clock has to advance,
    // not just idle.
    awaitAsTimePasses("the dishwasher screen", () -> shadowOf(check).peekNextStartedActivity() != null);
    Intent next = shadowOf(check).getNextStartedActivity();
    assertEquals(DishwasherMainActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(DISHWASHER, next.getStringExtra("SelectedJid"));
    // "CDT865P2NS1": its byte count, its ASCII, zeros to 32 bytes
    assertTrue(wire.sent.get(wire.sent.size() - 1).toXML().contains("<uri>/UUID/erd/0x0001</uri><json>{\"0x0001\":\"0b"
        + "43445438363550324e5331" + "0000000000000000000000000000000000000000\"}</json>"));
    assertTrue(check.isFinishing());
  }

  @Test
  public void unknownModelIsRefusedAndTheFieldCleared() throws Exception {
    CommissioningCheckModelNumberActivity check = open();
    EditText model = check.findViewById(R.id.commissioning_check_model_number_edit_text);
    model.setText("XYZ123");
    click(check, R.id.commissioning_check_model_number_next_button);

    // Clearing the field is the last step of the refusal, so once it is empty the dialog and the
    // missing start intent can be checked.
    awaitAsTimePasses("the field cleared", () -> model.getText().length() == 0);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertNull(shadowOf(check).peekNextStartedActivity());
    // Every recorded packet is searched, so no write of erd 0x0001 may have gone out at any point.
    for (Packet sent : wire.sent) {
      assertFalse(sent.toXML().contains("/erd/0x0001"));
    }
  }

  /** As an appliance screen opens it for an appliance without a model number. */
  private static CommissioningCheckModelNumberActivity open() {
    // SourceActivity and DestinationActivity say where the flow came from and which screen opens
    // after the write; the known-model test expects DishwasherMainActivity.
    Intent intent = new Intent(app(), CommissioningCheckModelNumberActivity.class)
        .putExtra("SelectedJid", DISHWASHER)
        .putExtra("SourceActivity", "DashboardActivity")
        .putExtra("DestinationActivity", DishwasherMainActivity.class.getName());
    // setup() takes the activity through create, start and resume.
    return Robolectric.buildActivity(CommissioningCheckModelNumberActivity.class, intent).setup().get();
  }
}
