/*
 * Drives the failure screen for a chosen appliance type and follows its two help links. The
 * solid-light help's button opens the dashboard, flagged as coming from the failure screen. The
 * flashing-light help's retry button goes to different places depending on the status text in
 * CommissioningSettings and on the stored appliance type. openOops stores that type before
 * building the screen, and setUp resets the static status so that one test's value cannot steer
 * the next.
 */
package com.ge.cafe.commissioning;

import static com.ge.cafe.commissioning.CommissioningRig.app;
import static com.ge.cafe.commissioning.CommissioningRig.click;
import static com.ge.cafe.commissioning.CommissioningRig.follow;
import static com.ge.cafe.commissioning.CommissioningRig.tapLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ge.cafe.R;
import com.ge.cafe.appliance3.ApplianceType;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The failure screens the connecting screen ends on, and the help they link to. */
@RunWith(RobolectricTestRunner.class)
public class CommissioningOopsFailedActivityTest {

  @Before
  public void setUp() {
    CommissioningRig.device();
    // Static fields outlive a test. Clearing them makes an empty status the starting point, and
    // the no-status test relies on that.
    CommissioningSettings.statusText = "";
    CommissioningSettings.statusFlag = false;
  }

  @After
  public void tearDown() {
    // Closes the test's screens and drops the XMPP listeners that they and the application
    // registered, so none of them reacts during a later test.
    CommissioningRig.leave();
  }

  @Test
  public void solidLightHelpLeadsBackToTheDashboard() {
    CommissioningOopsFailedActivity oops = openOops(ApplianceType.Knob);

    // tapLink fires the first clickable span in the text and then idles the main looper, so the
    // help screen's start is already recorded when follow reads it.
    tapLink(oops.getWindow().getDecorView(), R.id.commissioningoopsfailedSolid);
    CommissioningSolidFailedActivity solid = follow(oops, CommissioningSolidFailedActivity.class);
    click(solid, R.id.comissioningSolidButton);

    // getNextStartedActivity consumes the intent it returns, so each call sees the next start that
    // has not been read yet.
    Intent dashboard = shadowOf(solid).getNextStartedActivity();
    assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
    assertTrue(dashboard.getBooleanExtra("fromCommissioningOops", false));
  }

  @Test
  public void flashingLightRetryGoesBackToTheModuleStepOnceThenToTheDashboard() {
    // With a non-empty status, the first retry reopens the module step and the second tap of the
    // same button opens the dashboard.
    CommissioningSettings.statusText = "GEnetwork";
    CommissioningOopsFailedActivity oops = openOops(ApplianceType.Knob);

    CommissioningFlashFailedActivity flash = retryFromTheFlashingLightHelp(oops);
    // follow asserts that step 2 was started and consumes that intent, so the check after the
    // second tap sees only what that tap started.
    follow(flash, CommissioningStep2of5Activity.class);

    click(flash, R.id.comissioningFlashRetryButton);
    assertEquals(DashboardActivity.class.getName(), shadowOf(flash).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void flashingLightRetryWithNoStatusOpensOnlyTheDashboard() {
    CommissioningOopsFailedActivity oops = openOops(ApplianceType.Knob);

    CommissioningFlashFailedActivity flash = retryFromTheFlashingLightHelp(oops);

    // With the status left empty by setUp, one retry starts the dashboard. The next assertion
    // shows that nothing else was queued after it.
    assertEquals(DashboardActivity.class.getName(), shadowOf(flash).getNextStartedActivity().getComponent().getClassName());
    assertNull(shadowOf(flash).getNextStartedActivity());
  }

  @Test
  public void flashingLightRetryOfThePagerFlowHandsRetryBackThroughTheOopsScreen() {
    CommissioningOopsFailedActivity oops = openOops(ApplianceType.Hood);

    CommissioningFlashFailedActivity flash = retryFromTheFlashingLightHelp(oops);
    // In the Hood flow, the help screen does not start a screen for this retry. Instead it sets
    // result code 24 for the screen that opened it for a result.
    assertEquals(24, shadowOf(flash).getResultCode());

    // receiveResult finds the request by the intent the failure screen started for a result and
    // delivers 24 to it, as Android would when the help finishes. The failure screen then passes
    // 24 on as its own result and finishes.
    shadowOf(oops).receiveResult(shadowOf(oops).getNextStartedActivityForResult().intent, 24, null);
    assertEquals(24, shadowOf(oops).getResultCode());
    assertTrue(oops.isFinishing());
  }

  /**
   * Opens the flashing-light help from the failure screen and taps retry once. It returns the help
   * screen so the caller can inspect what it started or the result it set.
   */
  private static CommissioningFlashFailedActivity retryFromTheFlashingLightHelp(CommissioningOopsFailedActivity oops) {
    tapLink(oops.getWindow().getDecorView(), R.id.commissioningoopsfailedFlash);
    CommissioningFlashFailedActivity flash = follow(oops, CommissioningFlashFailedActivity.class);
    click(flash, R.id.comissioningFlashRetryButton);
    return flash;
  }

  private static CommissioningOopsFailedActivity openOops(ApplianceType type) {
    // The type is stored first so the failure screen and its help work in that type's flow.
    // buildActivity(...).setup() then runs create, start and resume.
    CommissioningSelectApplianceActivity.storeSelectedAppliance(app(), type);
    return Robolectric.buildActivity(CommissioningOopsFailedActivity.class,
        new Intent(app(), CommissioningOopsFailedActivity.class)).setup().get();
  }

}
