/*
 * Tests the list of home networks the module is to join. It is opened with two networks, as the
 * pager flow passes them. A secured row leads to a password screen, the open row to a confirmation
 * dialog, and the third row to naming another network; a cooktop's refresh reloads the list from
 * the module. Screens opened for a result hand their result back through handBack. The list then
 * starts the connecting screen, whose ssid, securityType and routerPassword extras
 * assertConnecting checks.
 */
package com.ge.cafe.commissioning;

import static com.ge.cafe.commissioning.CommissioningCloud.await;
import static com.ge.cafe.commissioning.CommissioningRig.app;
import static com.ge.cafe.commissioning.CommissioningRig.click;
import static com.ge.cafe.commissioning.CommissioningRig.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.appliance3.ApplianceType;
import com.ge.commonframework.dataModel.WifiNetworkInfo;
import com.ge.commonframework.systemUtility.DataManager;

import java.util.ArrayList;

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

import standin.StandIns;

/** The home network the module is to join: from the list, with its password, or another one. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommissioningStepHomeNetworkListTest {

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
    // Hood is the default appliance here; the cooktop test overwrites it.
    CommissioningSelectApplianceActivity.storeSelectedAppliance(app(), ApplianceType.Hood);
  }

  @After
  public void tearDown() throws Exception {
    CommissioningCloud.signOut();
  }

  @Test
  public void securedNetworkTakesItsPasswordThenConnecting() {
    CommissioningStepHomeNetworkList list = openList();
    clickRow(list, R.id.commissioning_list, 0);
    CommissioningStepHomeNetworkPassword passwordScreen = follow(list, CommissioningStepHomeNetworkPassword.class);

    EditText password = passwordScreen.findViewById(R.id.commissioning_ap_password_input);
    Button connect = passwordScreen.findViewById(R.id.commissioning_button_next);
    password.setText("abc");
    // Three characters keep connect disabled, while the longer password enables it.
    assertFalse(connect.isEnabled());
    password.setText("home-pass");
    assertTrue(connect.isEnabled());
    click(passwordScreen, R.id.commissioning_button_next);

    // The password screen finishes with a result. handBack delivers it to the list, which then
    // starts the connecting screen.
    handBack(list, passwordScreen);
    assertConnecting(list, "Home", "WPA2_AES_PSK", "home-pass");
  }

  @Test
  public void openNetworkConnectsWithAnEmptyPassphraseOnceConfirmed() {
    CommissioningStepHomeNetworkList list = openList();
    clickRow(list, R.id.commissioning_list, 1);
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

    // The open network is sent with security Disabled and an empty password.
    assertConnecting(list, "Guest", "Disabled", "");
  }

  @Test
  public void aHiddenNetworkNamedWithItsSecurityAndPasswordIsJoined() throws Exception {
    CommissioningCloud.signIn();
    // The test signs in and sets up what the earlier steps store, so the connecting screen this
    // list starts can be carried through to a connection at the end.
    CommissioningConnectingActivityTest.keptByTheEarlierSteps();
    CommissioningStepHomeNetworkList list = openList();
    // Row 2 lies past the two networks given, so it is the extra row for another network.
    clickRow(list, R.id.commissioning_list, 2);
    CommissioningStepOtherNetwork other = follow(list, CommissioningStepOtherNetwork.class);

    Button connect = other.findViewById(R.id.commissioning_button_next);
    ((EditText) other.findViewById(R.id.commissioning_othernetworkname)).setText("Attic");
    ((Spinner) other.findViewById(R.id.commissioning_othernetwork_security)).setSelection(5);
    // Index 5 is the security later sent as WPA2_AES_PSK. Idling lets the spinner report the
    // selection to its listener, which device() makes it do.
    shadowOf(Looper.getMainLooper()).idle();
    EditText password = other.findViewById(R.id.commissioning_otherpassword);
    password.setText("attic-pass");
    assertTrue(connect.isEnabled());
    // shortened again, the password is no longer long enough
    password.setText("att");
    assertFalse(connect.isEnabled());
    // an open network and back: the short password still doesn't count
    ((Spinner) other.findViewById(R.id.commissioning_othernetwork_security)).setSelection(1);
    shadowOf(Looper.getMainLooper()).idle();
    ((Spinner) other.findViewById(R.id.commissioning_othernetwork_security)).setSelection(5);
    shadowOf(Looper.getMainLooper()).idle();
    // Changing the security re-checks the password, and the short one still leaves connect
    // disabled.
    assertFalse(connect.isEnabled());
    password.setText("attic-pass");
    click(other, R.id.commissioning_button_next);

    handBack(list, other);
    // the module lists no Attic: its name is hidden
    CommissioningConnectingActivityTest.connects(assertConnecting(list, "Attic", "WPA2_AES_PSK", "attic-pass"), "Attic");
  }

  @Test
  public void cooktopRefreshWaitsForTheModulesNetworksAndListsThem() throws Exception {
    CommissioningSelectApplianceActivity.storeSelectedAppliance(app(), ApplianceType.CookTop);
    // With the module password stored and the phone on the module's Wi-Fi, the refresh can reach
    // the module.
    DataManager.StoreDataToLocal(app(), "ACMPWD", StandIns.MODULE_PASSWORD);
    CommissioningRig.joinWifi("GE_MODULE_A6");
    CommissioningStepHomeNetworkList list = openList();
    click(list, R.id.commissioning_button_refresh);

    MaterialDialog wait = (MaterialDialog) ShadowDialog.getLatestDialog();
    // Refresh shows this waiting dialog while the networks are fetched.
    assertEquals(app().getString(R.string.popup_waiting_content_communicate_with_your_appliance),
        wait.getContentView().getText().toString());
    ListView rows = list.findViewById(R.id.commissioning_list);
    // Once the adapter holds three rows, the dialog is gone and no screen has been started, so a
    // refresh stays on the list.
    await("the module's networks", () -> rows.getAdapter().getCount() == 3);
    assertFalse(wait.isShowing());
    assertNull(shadowOf(list).getNextStartedActivity());
  }

  /** As the pager flow opens it once the module gave its networks and MAC. */
  private static CommissioningStepHomeNetworkList openList() {
    // Two networks are given; the list adds a further row for another network.
    ArrayList<WifiNetworkInfo> networks = new ArrayList<>();
    networks.add(new WifiNetworkInfo("Home", "WPA2_AES_PSK"));
    networks.add(new WifiNetworkInfo("Guest", "Disabled"));
    Intent intent = new Intent(app(), CommissioningStepHomeNetworkList.class).putExtra("homeNetworks", networks);
    return Robolectric.buildActivity(CommissioningStepHomeNetworkList.class, intent).setup().get();
  }

  static void clickRow(Activity screen, int listId, int row) {
    ListView list = screen.findViewById(listId);
    // Clicks by position with no view, then idles so that any dialog or started screen is
    // recorded.
    list.performItemClick(null, row, 0);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void handBack(Activity opener, Activity screen) {
    assertTrue(screen.isFinishing());
    // receiveResult looks up the request code by the intent the opener started, so the screen's
    // own intent is passed, along with the result code and intent it set.
    shadowOf(opener).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
  }

  private static Intent assertConnecting(Activity list, String ssid, String securityType, String password) {
    // Consumes the next started intent and returns it, so a caller can go on with the connecting
    // screen.
    Intent connecting = shadowOf(list).getNextStartedActivity();
    assertEquals(CommissioningConnectingActivity.class.getName(), connecting.getComponent().getClassName());
    assertEquals(ssid, connecting.getStringExtra("ssid"));
    assertEquals(securityType, connecting.getStringExtra("securityType"));
    assertEquals(password, connecting.getStringExtra("routerPassword"));
    return connecting;
  }
}
