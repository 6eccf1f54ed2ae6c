/*
 * Runs scan to cook against the KitchenCloud servers, which start once per class, with an account
 * that holds one microwave. Before each test the user signs in, a KitchenWire is opened for the
 * account's XMPP address with the microwave on it, and the scanner activity opens; the wire is
 * closed after the test. scan plays the camera's part and then moves the main looper's clock
 * ahead. The tests then poll with KitchenCloud.until for the recipe step, the appliance chooser or
 * the not-found dialog. The microwave screen is checked through the intent the activity starts and
 * through what the microwave publishes back.
 */
package com.ge.cafe.applianceUI.scanToCook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.ge.cafe.R;
import com.ge.cafe.applianceUI.microwave.KitchenCloud;
import com.ge.cafe.applianceUI.microwave.KitchenWire;
import com.ge.cafe.applianceUI.microwave.MicrowaveMainActivity;
import com.ge.commonframework.xmpp.ApplianceWire;

import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import standin.cloud.CloudStandIn;
import standin.devices.ApplianceStandIn;

/** Scan to cook against the cloud stand-in, whose account has one microwave. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ScanToCookCloudTest {
  static final String MW = "d828c9000004@127.0.0.1";

  /**
   * Built fresh in each setUp and closed in tearDown, so no test sees another test's appliances on
   * the wire.
   */
  private KitchenWire kitchen;
  private ScanToCookMainActivity activity;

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
    // The wire's own JID is the signed-in account's XMPP local part at the same host as the
    // appliances, so signIn must already have run.
    kitchen = new KitchenWire(KitchenCloud.standIns.account.xmppLocal() + "@127.0.0.1");
    kitchen.appliance(MW, "04", ",\"0x5c11\":\"00000000\"");
    // Opened with no extra, as from a plain launch; the scanner fragment is the first page.
    activity = KitchenWire.open(ScanToCookMainActivity.class, (String) null);
  }

  @After
  public void tearDown() throws Exception {
    kitchen.close();
  }

  /**
   * The fragment currently in content_frame, which the activity swaps as it moves from scanning to
   * recipe, chooser or search; tests poll its type.
   */
  private Fragment page() {
    return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  /**
   * cameraReads only idles what is due now; the two seconds of looper clock then let steps the
   * activity posts with a delay run before the caller starts polling.
   */
  private void scan(String code) throws Exception {
    ScanToCookMainActivityTest.cameraReads(activity, code);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
  }

  /** The step list of the screen, laid out as it shows: whether a row's directions read so. */
  static boolean showsStep(Activity screen, String directions) {
    // A RecyclerView has no child rows until it is measured and laid out, and Robolectric gives it
    // no size on its own.
    RecyclerView list = screen.findViewById(R.id.instruction_list);
    list.measure(0, 0);
    // Only rows that fit in this 1000 by 1000 area get child views, so a step further down the
    // list would not be found.
    list.layout(0, 0, 1000, 1000);
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView row = list.getChildAt(i).findViewById(R.id.recipeStepDirections);
      // Compares the whole text of the row, so "Cook 2:30 at power 10" must match exactly, not
      // just as part of the row.
      if (directions.equals(row.getText().toString())) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void scannedProductsRecipeIsSentToTheMicrowaveWhichReportsItToItsScreen() throws Exception {
    scan("036000291452");
    // Both conditions are needed: the fragment can be in place before the recipe's steps have come
    // back and filled the list.
    KitchenCloud.until(() -> page() instanceof ScanToCookInstructionRecipeFragment
        && showsStep(activity, "Cook 2:30 at power 10"));

    KitchenWire.click(activity.findViewById(R.id.sendButton));
    // Sending the recipe finishes the scanner and starts the microwave screen; waiting for
    // finishing ensures the start intent has been recorded.
    KitchenCloud.until(() -> activity.isFinishing());

    // getNextStartedActivity takes the intent off the shadow's queue, so this can be read only
    // once.
    Intent microwave = shadowOf(activity).getNextStartedActivity();
    assertEquals(MicrowaveMainActivity.class.getName(), microwave.getComponent().getClassName());
    assertEquals(MW, microwave.getStringExtra("SelectedJid"));
    MicrowaveMainActivity screen = KitchenWire.open(MicrowaveMainActivity.class, microwave);
    // what the microwave stand-in now reports reaches the screen as the microwave publishes it
    ApplianceWire.receive(MW, ApplianceWire.publish("0x5300",
        KitchenCloud.standIns.xmpp.device("D828C9000004").erd("0x5300")));
    // Passes only if the step text reaches the screen through the published value, since the
    // screen was opened from the intent alone.
    KitchenCloud.until(() -> showsStep(screen, "Cook 2:30 at power 10"));
  }

  @Test
  public void withTwoMicrowavesTheChooserListsThemAndTheChosenOneGetsTheRecipe() throws Exception {
    ApplianceStandIn basement = new ApplianceStandIn("D828C90000B4", "04", "CVM517P2MS1", "SN90000B4");
    KitchenCloud.standIns.xmpp.addDevice(basement);
    CloudStandIn.Appliance second = new CloudStandIn.Appliance(basement.mac, CloudStandIn.TYPE_NAMES.get("04"),
        basement.model, basement.serial, "Basement");
    KitchenCloud.standIns.cloud.addAppliance(KitchenCloud.standIns.account, second);
    // The finally block takes the second appliance out of the account, so that later tests in this
    // class see one microwave and skip the chooser.
    try {
      // The wire also needs the second appliance, under its lower-case JID, for the app to address
      // it.
      kitchen.appliance("d828c90000b4@127.0.0.1", "04", ",\"0x5c11\":\"00000000\"");
      scan("036000291452");
      KitchenCloud.until(() -> page() instanceof ApplianceSelectFragment);
      RecyclerView choices = activity.findViewById(R.id.instruction_list);
      // The adapter count is checked before layout; the row views are only read after measure and
      // layout below.
      assertEquals(2, choices.getAdapter().getItemCount());
      choices.measure(0, 0);
      choices.layout(0, 0, 1000, 1000);
      assertEquals("Basement", ((TextView) choices.getChildAt(1).findViewById(R.id.applianceNickName)).getText().toString());
      KitchenWire.click(choices.getChildAt(1));
      KitchenCloud.until(() -> showsStep(activity, "Cook 2:30 at power 10"));

      KitchenWire.click(activity.findViewById(R.id.sendButton));
      KitchenCloud.until(() -> activity.isFinishing());
      // The chosen appliance's JID, not MW, must travel to the microwave screen.
      assertEquals("d828c90000b4@127.0.0.1", shadowOf(activity).getNextStartedActivity().getStringExtra("SelectedJid"));
      // The value the basement device now holds must be 40 lower-case hex digits followed by
      // "000002"; the failure message shows the actual value.
      assertTrue(basement.erd("0x5300"), basement.erd("0x5300").matches("[0-9a-f]{40}000002"));
    } finally {
      KitchenCloud.standIns.account.appliances.remove(second);
    }
  }

  @Test
  public void barcodeWithoutRecipeEndsInTheNotFoundDialog() throws Exception {
    // A code for which the recipe lookup finds nothing.
    scan("000000000017");
    KitchenCloud.until(() -> KitchenWire.dialog() != null && KitchenWire.dialog().isShowing());

    assertEquals(activity.getString(R.string.scan_to_cook_recipe_not_found_context),
        KitchenWire.dialog().getContentView().getText().toString());
    KitchenWire.press(DialogAction.POSITIVE);
    // Pressing the dialog's positive button closes the whole scanner activity.
    assertTrue(activity.isFinishing());
  }
}
