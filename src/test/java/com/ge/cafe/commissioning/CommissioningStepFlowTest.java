package com.ge.cafe.commissioning;

import static com.ge.cafe.commissioning.CommissioningCloud.awaitAsTimePasses;
import static com.ge.cafe.commissioning.CommissioningRig.app;
import static com.ge.cafe.commissioning.CommissioningRig.click;
import static com.ge.cafe.commissioning.CommissioningRig.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.appliance3.ApplianceType;
import com.ge.cafe.commissioning.hood.CommissioningActivity;
import com.ge.commonframework.systemUtility.DataManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import standin.StandIns;

/** The step-by-step flow of knob and touch ovens, dishwashers, LCD and Connect Plus fridges. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommissioningStepFlowTest {

  @BeforeClass
  public static void startStandIns() throws Exception {
    CommissioningCloud.start();
  }

  @AfterClass
  public static void stopStandIns() throws Exception {
    CommissioningCloud.stop();
  }

  @Before
  public void setUp() {
    CommissioningRig.device();
    // The tests start on a Wi-Fi other than the module's, so the module step keeps next disabled
    // until a test joins the module's Wi-Fi.
    CommissioningRig.joinWifi("Home");
  }

  @After
  public void tearDown() {
    CommissioningRig.leave();
  }

  @Test
  public void knobOvenStepsTakeTheModulePasswordThenWaitForTheModulesWifi() throws Exception {
    Activity step1 = openFromWelcome(ApplianceType.Knob, CommissioningStep1of5Activity.class);
    click(step1, R.id.commissioning_button_next);
    Activity step2 = follow(step1, CommissioningStep2of5Activity.class);
    click(step2, R.id.commissioning_button_next);
    Activity passwordStep = follow(step2, CommissioningStepAcmPasswordInputActivity.class);

    EditText password = passwordStep.findViewById(R.id.commissioning_ap_password_input);
    // Seven letters keep next disabled.
    password.setText("BCDFGHJ");
    assertFalse(passwordStep.findViewById(R.id.commissioning_button_next).isEnabled());
    // vowels are not among the letters a module password is made of
    password.setText("BCDFGHJA");
    assertFalse(passwordStep.findViewById(R.id.commissioning_button_next).isEnabled());
    // Entered in lower case, the password enables next and is stored in upper case under ACMPWD,
    // as the assertion after the tap shows.
    password.setText(StandIns.MODULE_PASSWORD.toLowerCase());
    assertTrue(passwordStep.findViewById(R.id.commissioning_button_next).isEnabled());
    click(passwordStep, R.id.commissioning_button_next);
    assertEquals(StandIns.MODULE_PASSWORD, DataManager.LoadDataFromLocal(app(), "ACMPWD"));

    Activity moduleStep = follow(passwordStep, CommissioningStepGEnetwork.class);
    assertFalse(moduleStep.findViewById(R.id.commissioning_button_next).isEnabled());
    // Joining a Wi-Fi named GE_MODULE_A6 sends the sticky connectivity broadcast the module step
    // reacts to. That enables next and leaves GE_MODULE_ in statusMessage.
    CommissioningRig.joinWifi("GE_MODULE_A6");
    assertTrue(moduleStep.findViewById(R.id.commissioning_button_next).isEnabled());
    assertEquals("GE_MODULE_", CommissioningStep3of5Activity.statusMessage);

    click(moduleStep, R.id.commissioning_button_next);
    // The module step goes on off the main thread, so the test waits until some screen has been
    // started. peekNextStartedActivity leaves the intent in place for follow to consume.
    awaitAsTimePasses("the home network list", () -> shadowOf(moduleStep).peekNextStartedActivity() != null);
    CommissioningStepHomeNetworkList list = follow(moduleStep, CommissioningStepHomeNetworkList.class);
    // Three rows and a MAC stored under macid show that the step read from the module before
    // opening the list.
    assertEquals(3, ((ListView) list.findViewById(R.id.commissioning_list)).getAdapter().getCount());
    assertEquals("D828C90000A6", DataManager.LoadDataFromLocal(app(), "macid"));
  }

  @Test
  public void aPasswordTheModuleRefusesIsAskedForAgain() throws Exception {
    Activity passwordStep = openFromWelcome(ApplianceType.Knob, CommissioningStepAcmPasswordInputActivity.class);
    ((EditText) passwordStep.findViewById(R.id.commissioning_ap_password_input)).setText("BCDFGHJL");
    click(passwordStep, R.id.commissioning_button_next);
    Activity moduleStep = follow(passwordStep, CommissioningStepGEnetwork.class);
    CommissioningRig.joinWifi("GE_MODULE_A6");
    click(moduleStep, R.id.commissioning_button_next);

    awaitAsTimePasses("the password entry", () -> shadowOf(moduleStep).peekNextStartedActivity() != null);
    Activity again = follow(moduleStep, CommissioningStepAcmPasswordInputActivity.class);
    assertEquals(again.getString(R.string.commissioning_acm_password_not_accepted),
        ((TextView) again.findViewById(R.id.commissioning_text_content)).getText().toString());
  }

  @Test
  public void fridgesAndDishwashersReachTheirModuleSteps() {
    // LCD fridge: its label is on the door
    Activity ce1 = openFromWelcome(ApplianceType.FridgeLCD, CommissioningFridgeCE1Activity.class);
    click(ce1, R.id.commissioning_button_next);
    Activity ce2 = follow(ce1, CommissioningFridgeCE2Activity.class);
    // Yes, the label is there: CE3 follows and then password entry.
    click(ce2, R.id.commissioning_button_yes);
    Activity ce3 = follow(ce2, CommissioningFridgeCE3Activity.class);
    click(ce3, R.id.commissioning_button_next);
    // ce2 stays open after starting CE3, so its no button is tapped on the same screen next.
    follow(ce3, CommissioningStepAcmPasswordInputActivity.class);

    // no label: a Connect Plus fridge, which needs the module
    click(ce2, R.id.commissioning_button_no);
    // Answering no changes the stored type to Connect Plus before the have-module screen opens.
    assertEquals(ApplianceType.FridgeConnectPlus, CommissioningSelectApplianceActivity.loadSelectedAppliance(app()));
    Activity haveModule = follow(ce2, CommissioningHaveAcmActivity.class);
    click(haveModule, R.id.commissioning_button_next);
    Activity step1 = follow(haveModule, CommissioningStep1of5Activity.class);
    click(step1, R.id.commissioning_button_next);
    follow(step1, CommissioningStepAcmPasswordInputActivity.class);

    // dishwasher with the label: the steps; without: the Connect Plus pager
    Activity dishSelect = openFromWelcome(ApplianceType.Dishwasher, CommissioningDishSelectActivity.class);
    click(dishSelect, R.id.commissioning_button_yes);
    Activity dishStep1 = follow(dishSelect, CommissioningStep1of5Activity.class);
    click(dishStep1, R.id.commissioning_button_next);
    follow(dishStep1, CommissioningStep2of5Activity.class);
    // The intent from yes was consumed by follow, so the next started intent is the one from no.
    click(dishSelect, R.id.commissioning_button_no);
    Intent pager = shadowOf(dishSelect).getNextStartedActivity();
    assertEquals(CommissioningActivity.class.getName(), pager.getComponent().getClassName());
    // The pager is told which product it handles through the productType extra.
    assertEquals("connect_plus", pager.getStringExtra("productType"));
  }

  /** With the appliance chosen, as the welcome screen's start button opens the first step. */
  static <T extends Activity> T openFromWelcome(ApplianceType type, Class<T> firstStep) {
    CommissioningSelectApplianceActivity.storeSelectedAppliance(app(), type);
    T screen = Robolectric.buildActivity(firstStep, new Intent(app(), firstStep)).setup().get();
    // Idling runs what the first step posted to the main looper during setup before the test taps
    // anything.
    shadowOf(Looper.getMainLooper()).idle();
    return screen;
  }
}
