/*
 * Tests the connecting step on its own. The state that the earlier commissioning steps would have
 * stored is written first, then the activity opens with the home network's extras. connects waits
 * for the module to register on the home network, moves the phone to that network, and waits for
 * the appliance's step-three mark and the connected screen. Both helpers are package-visible so
 * that other tests can reuse them. The servers start once per class; each test signs in and signs
 * out.
 */
package com.ge.cafe.commissioning;

import static com.ge.cafe.commissioning.CommissioningCloud.await;
import static com.ge.cafe.commissioning.CommissioningCloud.awaitAsTimePasses;
import static com.ge.cafe.commissioning.CommissioningRig.app;
import static com.ge.cafe.commissioning.CommissioningRig.follow;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ge.cafe.R;
import com.ge.cafe.appliance3.ApplianceType;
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

/** Connecting: chooseNetwork and sendAPT to the module, then the appliance appears over XMPP. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommissioningConnectingActivityTest {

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
    // No Wi-Fi is joined here: keptByTheEarlierSteps puts the phone on the module's network.
    CommissioningRig.device();
    CommissioningCloud.signIn();
  }

  @After
  public void tearDown() throws Exception {
    CommissioningCloud.signOut();
  }

  @Test
  public void moduleJoinsTheHomeNetworkThenTheApplianceAnswersOverXmpp() throws Exception {
    // Must come before the activity opens, so that the stored token, password and MAC are there to
    // be read.
    keptByTheEarlierSteps();
    // as the home network list opens it
    Intent intent = new Intent(app(), CommissioningConnectingActivity.class)
        .putExtra("ssid", "Home").putExtra("securityType", "WPA2_AES_PSK").putExtra("routerPassword", "home-pass");
    connects(intent, "Home");
  }

  /** A hood's module, with the provisioning token, its password and MAC kept; the phone on its Wi-Fi. */
  static void keptByTheEarlierSteps() {
    CommissioningSelectApplianceActivity.storeSelectedAppliance(app(), ApplianceType.Hood);
    // provisioningToken sends the account token that signIn set, so it only works after signing
    // in.
    DataManager.StoreDataToLocal(app(), "apt", CommissioningCloud.provisioningToken());
    DataManager.StoreDataToLocal(app(), "ACMPWD", StandIns.MODULE_PASSWORD);
    DataManager.StoreDataToLocal(app(), "macid", "D828C90000A6");
    // The phone starts on the module's Wi-Fi, as it would be while handing the module its network.
    CommissioningRig.joinWifi("GE_MODULE_A6");
  }

  /** Connecting, opened with the intent, ends on the connected screen once the phone is on the home network. */
  static void connects(Intent intent, String home) throws Exception {
    CommissioningConnectingActivity connecting = CommissioningRig.openWatchingConnectivity(CommissioningConnectingActivity.class, intent);

    // Polled off the method reference until the module server reports that it joined the home
    // network.
    await("the module on the home network", CommissioningCloud.standIns.module::isRegistered);
    // The phone returns home only after the module has registered, as the appliance's XMPP
    // presence can only be reached from there.
    CommissioningRig.joinWifi(home);
    // The step-three image shows once the appliance's data has come in; this is scheduled later,
    // so the clock must advance.
    awaitAsTimePasses("the appliance's cache", () -> connecting.findViewById(R.id.img_step3).getVisibility() == View.VISIBLE);
    awaitAsTimePasses("the connected screen", () -> shadowOf(connecting).peekNextStartedActivity() != null);
    // follow fails unless the started activity is the connected screen.
    follow(connecting, CommissioningConnectedActivity.class);
  }
}
