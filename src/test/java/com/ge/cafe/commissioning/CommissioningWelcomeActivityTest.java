package com.ge.cafe.commissioning;

import static com.ge.cafe.commissioning.CommissioningCloud.await;
import static com.ge.cafe.commissioning.CommissioningRig.app;
import static com.ge.cafe.commissioning.CommissioningRig.click;
import static com.ge.cafe.commissioning.CommissioningRig.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.ge.cafe.R;
import com.ge.cafe.WelcomeActivity;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.systemUtility.DataManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The welcome screen fetches the provisioning token the module will register with. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommissioningWelcomeActivityTest {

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
  }

  @After
  public void tearDown() throws Exception {
    CommissioningCloud.signOut();
  }

  @Test
  public void provisioningTokenFromTheCloudEnablesStart() throws Exception {
    CommissioningWelcomeActivity welcome = openForKnobOven(null);
    Button start = welcome.findViewById(R.id.comissionwelcomebutton);
    // The button is enabled only once the token request has answered, so the test polls instead of
    // checking at once.
    await("the provisioning token", start::isEnabled);
    // The fetched token is kept in local storage under "apt".
    assertFalse(DataManager.LoadDataFromLocal(app(), "apt").isEmpty());

    click(welcome, R.id.comissionwelcomebutton);
    follow(welcome, CommissioningStep1of5Activity.class);
  }

  @Test
  public void signInTheCloudNoLongerTakesLeadsToSigningInAgain() throws Exception {
    CommissioningWelcomeActivity welcome = openForKnobOven("Bearer expired");

    await("the sign-in screen", () -> shadowOf(welcome).peekNextStartedActivity() != null);
    assertEquals(WelcomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    // With no token fetched, the start button must stay disabled even though sign-in was opened.
    assertFalse(((Button) welcome.findViewById(R.id.comissionwelcomebutton)).isEnabled());
  }

  /** Chosen from the dashboard's add appliance; accountToken, when given, replaces the one signed in. */
  static CommissioningWelcomeActivity openForKnobOven(String accountToken) throws Exception {
    // The chooser has to be open before signing in; the account token is overwritten only after
    // signIn, so signIn cannot reset it.
    CommissioningSelectApplianceActivity chooser = CommissioningRig.openFromDashboard();
    CommissioningCloud.signIn();
    if (accountToken != null) {
      EndpointConfig.accountToken = accountToken;
      EndpointConfig.accountId = "expired";
    }
    // This entry is the chooser item that opens the welcome screen; follow then builds the
    // activity from the intent the click started.
    CommissioningSelectApplianceActivityTest.clickChild(chooser, 1, 1);
    return follow(chooser, CommissioningWelcomeActivity.class);
  }
}
