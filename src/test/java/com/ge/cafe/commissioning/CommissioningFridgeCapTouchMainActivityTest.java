/*
 * Tests the cap-touch fridge flow: one host activity that swaps its steps as fragments in
 * fragment_container. step, view, tap and idle read the current fragment, click inside its view
 * and run the looper so the next fragment is in place. toModuleWifi and toNetworkList walk from
 * the dashboard's appliance chooser to the module's Wi-Fi and then to the module's network list,
 * and the tests start from these points. setUp only prepares the device; open signs in after the
 * chooser is up, and every test signs out afterwards.
 */
package com.ge.cafe.commissioning;

import static com.ge.cafe.commissioning.CommissioningCloud.await;
import static com.ge.cafe.commissioning.CommissioningCloud.awaitAsTimePasses;
import static com.ge.cafe.commissioning.CommissioningRig.follow;
import static com.ge.cafe.commissioning.CommissioningRig.tapLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.ge.cafe.R;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.cafe.commissioning.screens.CaptouchStep2Fragment2;
import com.ge.cafe.commissioning.screens.CommissioningConnectedFragment;
import com.ge.cafe.commissioning.screens.ConnectingFragment;
import com.ge.cafe.commissioning.screens.ConnectionFailedDetailFragment;
import com.ge.cafe.commissioning.screens.ConnectionFailedSolidFragment;
import com.ge.cafe.commissioning.screens.NetworkListFragment;
import com.ge.cafe.commissioning.screens.NetworkPasswordFragment;
import com.ge.cafe.commissioning.screens.OtherNetworkFragment;
import com.ge.cafe.commissioning.screens.PasswordFragment;
import com.ge.cafe.commissioning.screens.ShowMeHowFragment;
import com.ge.cafe.commissioning.screens.WelcomeFragment;
import com.ge.cafe.commissioning.screens.WrongPasswordFragment;
import com.ge.commonframework.dataModel.WifiNetworkInfo;
import com.ge.commonframework.systemUtility.DataManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import standin.StandIns;

/** The cap-touch fridge flow: one activity that shows its steps as fragments. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommissioningFridgeCapTouchMainActivityTest {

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
    // Sign-in is left to open(), which does it once the dashboard chooser is showing.
    CommissioningRig.device();
  }

  @After
  public void tearDown() throws Exception {
    CommissioningCloud.signOut();
  }

  @Test
  public void failedConnectionExplainsTheLightsAndStartsOverOrLeaves() throws Exception {
    CommissioningRig.joinWifi("Home");
    CommissioningFridgeCapTouchMainActivity host = open();
    // The welcome button is only enabled once the provisioning token has arrived from the cloud.
    await("the provisioning token", () -> view(host, R.id.comissionwelcomebutton).isEnabled());
    // as a failure while connecting shows it
    host.showStep(14, true);
    // Runs the looper so the fragment transaction from showStep has committed before step() is
    // read.
    idle();

    tapLink(step(host).getView(), R.id.commissioning_connection_failed_flashing_content);
    assertTrue(step(host) instanceof ConnectionFailedDetailFragment);
    step(host).getView().findViewById(R.id.commissioning_captouch_connection_failed_detail_button).performClick();
    idle();
    // The flashing-lights path leads back to the welcome step, to start over.
    assertTrue(step(host) instanceof WelcomeFragment);

    host.showStep(14, true);
    idle();
    tapLink(step(host).getView(), R.id.commissioning_connection_failed_solid_content);
    assertTrue(step(host) instanceof ConnectionFailedSolidFragment);
    step(host).getView().findViewById(R.id.commissioning_captouch_connection_failed_detail_button).performClick();
    Intent dashboard = shadowOf(host).getNextStartedActivity();
    // The solid-lights path leaves for the dashboard with fromCommissioningOops set; the default
    // of false makes the flag a requirement.
    assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
    assertTrue(dashboard.getBooleanExtra("fromCommissioningOops", false));
  }

  @Test
  public void capTouchFridgeIsCommissionedFromWelcomeToConnected() throws Exception {
    CommissioningFridgeCapTouchMainActivity host = toNetworkList(StandIns.MODULE_PASSWORD);

    // Row 0 is "Home", as toNetworkList asserts.
    CommissioningStepHomeNetworkListTest.clickRow(host, R.id.commissioning_list, 0);
    assertTrue(step(host) instanceof NetworkPasswordFragment);
    ((EditText) view(host, R.id.commissioning_ap_password_input)).setText("home-pass");
    tap(host, R.id.commissioning_button_next);
    assertTrue(step(host) instanceof ConnectingFragment);

    // The module has to register before the phone returns to "Home", as in
    // CommissioningConnectingActivityTest.connects.
    await("the module on the home network", CommissioningCloud.standIns.module::isRegistered);
    CommissioningRig.joinWifi("Home");
    awaitAsTimePasses("the connected step", () -> step(host) instanceof CommissioningConnectedFragment);
    tap(host, R.id.commissioning_button_next);
    assertEquals(DashboardActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void wrongModulePasswordShowsItsStepThenTheRightOneGivesTheNetworks() throws Exception {
    // Eight valid letters pass the field's check, so the button works, but the module refuses this
    // password.
    CommissioningFridgeCapTouchMainActivity host = toModuleWifi("BCDFGHJL");
    tap(host, R.id.commissioning_button_next);

    await("the wrong password step", () -> step(host) instanceof WrongPasswordFragment);
    tap(host, R.id.commissioning_button_next);
    assertTrue(step(host) instanceof PasswordFragment);
    ((EditText) view(host, R.id.commissioning_ap_password_input)).setText(StandIns.MODULE_PASSWORD);
    tap(host, R.id.commissioning_button_next);
    // After the right password the phone reaches the module's Wi-Fi again, and the next button
    // waits for that.
    await("the module's Wi-Fi", () -> view(host, R.id.commissioning_button_next).isEnabled());
    tap(host, R.id.commissioning_button_next);
    await("the network list", () -> step(host) instanceof NetworkListFragment);
  }

  @Test
  public void anotherNetworkIsNamedWithItsSecurityAndPassword() throws Exception {
    CommissioningFridgeCapTouchMainActivity host = toNetworkList(StandIns.MODULE_PASSWORD);
    // the last row is "Other"
    CommissioningStepHomeNetworkListTest.clickRow(host, R.id.commissioning_list, 2);
    assertTrue(step(host) instanceof OtherNetworkFragment);

    Button next = (Button) view(host, R.id.commissioning_button_next);
    // a network the module doesn't reach, so that it refuses at once and sends no token on into
    // the next test (the module joins its hidden "Attic")
    ((EditText) view(host, R.id.commissioning_othernetworkname)).setText("Cellar");
    ((Spinner) view(host, R.id.commissioning_othernetwork_security)).setSelection(5);
    // Lets the spinner's selection callback run, which sets up the password field and button for
    // that security type.
    idle();
    EditText password = (EditText) view(host, R.id.commissioning_otherpassword);
    password.setText("attic-pass");
    assertTrue(next.isEnabled());
    // A three-letter password disables next again, so the button follows the password length.
    password.setText("att");
    assertFalse(next.isEnabled());
    password.setText("attic-pass");
    tap(host, R.id.commissioning_button_next);
    assertTrue(step(host) instanceof ConnectingFragment);
  }

  /**
   * From the chooser: the provisioning token, the instructions, the module password (exactly 8
   * of the letters a module password is made of), show me how on the way, then the module's Wi-Fi.
   */
  static CommissioningFridgeCapTouchMainActivity toModuleWifi(String modulePassword) throws Exception {
    // The phone is on "Home" at first, so the cloud is reachable for the provisioning token.
    CommissioningRig.joinWifi("Home");
    CommissioningFridgeCapTouchMainActivity host = open();
    await("the provisioning token", () -> view(host, R.id.comissionwelcomebutton).isEnabled());
    tap(host, R.id.comissionwelcomebutton);
    // Three nexts pass the instruction steps between welcome and the password step.
    tap(host, R.id.commissioning_button_next);
    tap(host, R.id.commissioning_button_next);
    tap(host, R.id.commissioning_button_next);
    assertTrue(step(host) instanceof PasswordFragment);

    EditText password = (EditText) view(host, R.id.commissioning_ap_password_input);
    // Seven letters are too short, and "BCDFGHJA" has eight but includes a letter outside the
    // module password's set, so next stays disabled for both.
    password.setText("BCDFGHJ");
    assertFalse(view(host, R.id.commissioning_button_next).isEnabled());
    password.setText("BCDFGHJA");
    assertFalse(view(host, R.id.commissioning_button_next).isEnabled());
    password.setText(modulePassword);
    tap(host, R.id.commissioning_button_next);
    assertTrue(step(host) instanceof CaptouchStep2Fragment2);
    // On the module step next stays disabled until the phone is on the module's Wi-Fi.
    assertFalse(view(host, R.id.commissioning_button_next).isEnabled());

    CommissioningRig.joinWifi("GE_MODULE_A6");
    await("the module's Wi-Fi", () -> view(host, R.id.commissioning_button_next).isEnabled());

    tap(host, R.id.textshowmehow);
    assertTrue(step(host) instanceof ShowMeHowFragment);
    tap(host, R.id.showmehowExit);
    assertTrue(step(host) instanceof CaptouchStep2Fragment2);
    // Coming back from show me how rebuilds the step, which checks the Wi-Fi again before next is
    // enabled.
    await("the module's Wi-Fi again", () -> view(host, R.id.commissioning_button_next).isEnabled());
    return host;
  }

  /** The module gives its networks and MAC: the home networks are listed, "Other" last. */
  static CommissioningFridgeCapTouchMainActivity toNetworkList(String modulePassword) throws Exception {
    CommissioningFridgeCapTouchMainActivity host = toModuleWifi(modulePassword);
    tap(host, R.id.commissioning_button_next);
    await("the network list", () -> step(host) instanceof NetworkListFragment);
    idle();
    ListView list = (ListView) view(host, R.id.commissioning_list);
    // Three entries: the module's home networks with "Other" added last.
    assertEquals(3, list.getAdapter().getCount());
    assertEquals("Home", ((WifiNetworkInfo) list.getAdapter().getItem(0)).getSsid());
    // The MAC is stored from the module's reply during this step.
    assertEquals("D828C90000A6", DataManager.LoadDataFromLocal(CommissioningRig.app(), "macid"));
    return host;
  }

  /**
   * Searches only the current step's view, so an id from another step gives null and tap fails.
   */
  static View view(CommissioningFridgeCapTouchMainActivity host, int id) {
    return step(host).getView().findViewById(id);
  }

  static void tap(CommissioningFridgeCapTouchMainActivity host, int id) {
    view(host, id).performClick();
    // idle runs only tasks due now; steps the app schedules later need await or awaitAsTimePasses.
    idle();
  }

  /** From the appliance chooser, where the cap-touch fridge was picked. */
  static CommissioningFridgeCapTouchMainActivity open() throws Exception {
    CommissioningSelectApplianceActivity chooser = CommissioningRig.openFromDashboard();
    CommissioningCloud.signIn();
    // Group 0, child 1 of the chooser's list is the cap-touch fridge.
    CommissioningSelectApplianceActivityTest.clickChild(chooser, 0, 1);
    return follow(chooser, CommissioningFridgeCapTouchMainActivity.class);
  }

  static Fragment step(CommissioningFridgeCapTouchMainActivity host) {
    // The host's current step; tests compare its type to see where the flow is.
    return host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
