/*
 * Checks the "does my appliance take a Connect module" model check against the commissioning
 * cloud, which starts once for the class. Before each test the device is prepared, the phone joins
 * "Home" and the user signs in; after each test the user signs out. openModelCheck goes from the
 * welcome screen through the have-module screen to the check. One test sends a known and an
 * unknown model and reads check_result on the result screen. The other stops the cloud server so
 * that the request fails and the invalid-model popup shows; it then restarts all the servers.
 */
package com.ge.cafe.commissioning;

import static com.ge.cafe.commissioning.CommissioningCloud.await;
import static com.ge.cafe.commissioning.CommissioningRig.app;
import static com.ge.cafe.commissioning.CommissioningRig.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import com.ge.cafe.R;
import com.ge.cafe.appliance3.ApplianceType;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** Does my appliance take a Connect module? The model number, checked with the cloud. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommissioningBuyAcmModelCheckActivityTest {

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
  }

  @After
  public void tearDown() throws Exception {
    CommissioningCloud.signOut();
  }

  /** From the welcome screen: "do I have a module?", then the link to check the model number. */
  private static CommissioningBuyAcmModelCheckActivity openModelCheck() throws Exception {
    // Walks from the welcome screen for a FridgeConnectPlus to the have-module screen.
    CommissioningHaveAcmActivity haveModule = CommissioningStepFlowTest.openFromWelcome(
        ApplianceType.FridgeConnectPlus, CommissioningHaveAcmActivity.class);
    haveModule.findViewById(R.id.commissioning_text_content).performClick();
    // follow takes the intent the have-module screen started and opens that activity, which must
    // be the model check.
    return follow(haveModule, CommissioningBuyAcmModelCheckActivity.class);
  }

  @Test
  public void modelNumberCheckTellsWhetherTheApplianceTakesTheModule() throws Exception {
    CommissioningBuyAcmModelCheckActivity check = openModelCheck();

    // The button starts disabled while the field is empty; setting text enables it.
    assertFalse(check.findViewById(R.id.commissioning_modelcheck_button).isEnabled());
    ((EditText) check.findViewById(R.id.commissioning_modelcheck_edit)).setText("cdt865p2ns1");
    check.findViewById(R.id.commissioning_modelcheck_button).performClick();
    // peek leaves the intent queued so that follow can take it on the next line.
    await("the result", () -> shadowOf(check).peekNextStartedActivity() != null);
    // The default of false means only a result of true, as sent by the activity, passes.
    assertTrue(follow(check, CommissioningModelCheckResultActivity.class).getIntent().getBooleanExtra("check_result", false));

    ((EditText) check.findViewById(R.id.commissioning_modelcheck_edit)).setText("XYZ123");
    check.findViewById(R.id.commissioning_modelcheck_button).performClick();
    await("the result", () -> shadowOf(check).peekNextStartedActivity() != null);
    // The default is now true, so only an explicit false passes.
    assertFalse(follow(check, CommissioningModelCheckResultActivity.class).getIntent().getBooleanExtra("check_result", true));
  }

  @Test
  public void modelNumberThatCannotBeCheckedShowsTheInvalidModelPopup() throws Exception {
    CommissioningBuyAcmModelCheckActivity check = openModelCheck();
    ((EditText) check.findViewById(R.id.commissioning_modelcheck_edit)).setText("cdt865p2ns1");

    // Only the cloud server stops, so the model request fails while the rest of the setup holds.
    CommissioningCloud.standIns.cloud.stop();
    try {
      check.findViewById(R.id.commissioning_modelcheck_button).performClick();
      await("the popup", () -> ShadowDialog.getLatestDialog() != null);
      assertEquals(check.getString(R.string.popup_modelNumberOops_contents),
          ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    } finally {
      // Stop and start, not a restart of the cloud server alone: the servers and the app's cloud
      // client are rebuilt for the remaining tests and for stopStandIns.
      CommissioningCloud.stop();
      CommissioningCloud.start();
    }
  }
}
