package com.ge.cafe.commissioning;

import static com.ge.cafe.commissioning.CommissioningRig.follow;
import static com.ge.cafe.commissioning.CommissioningRig.tapLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.ge.cafe.R;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.cafe.commissioning.screens.ConnectionFailedDetailFragment;
import com.ge.cafe.commissioning.screens.ConnectionFailedSolidFragment;
import com.ge.cafe.commissioning.screens.WelcomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cap-touch fridge flow: one activity that shows its steps as fragments. */
@RunWith(RobolectricTestRunner.class)
public class CommissioningFridgeCapTouchMainActivityTest {

  @Before
  public void setUp() {
    CommissioningRig.device();
  }

  @Test
  public void failedConnectionExplainsTheLightsAndStartsOverOrLeaves() {
    CommissioningFridgeCapTouchMainActivity host = open();
    // as a failure while connecting shows it
    host.showStep(14, true);
    idle();

    tapLink(step(host).getView(), R.id.commissioning_connection_failed_flashing_content);
    assertTrue(step(host) instanceof ConnectionFailedDetailFragment);
    step(host).getView().findViewById(R.id.commissioning_captouch_connection_failed_detail_button).performClick();
    idle();
    assertTrue(step(host) instanceof WelcomeFragment);

    host.showStep(14, true);
    idle();
    tapLink(step(host).getView(), R.id.commissioning_connection_failed_solid_content);
    assertTrue(step(host) instanceof ConnectionFailedSolidFragment);
    step(host).getView().findViewById(R.id.commissioning_captouch_connection_failed_detail_button).performClick();
    Intent dashboard = shadowOf(host).getNextStartedActivity();
    assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
    assertTrue(dashboard.getBooleanExtra("fromCommissioningOops", false));
  }

  /** From the appliance chooser, where the cap-touch fridge was picked. */
  static CommissioningFridgeCapTouchMainActivity open() {
    CommissioningSelectApplianceActivity chooser = CommissioningRig.openFromDashboard();
    CommissioningSelectApplianceActivityTest.clickChild(chooser, 0, 1);
    return follow(chooser, CommissioningFridgeCapTouchMainActivity.class);
  }

  static Fragment step(CommissioningFridgeCapTouchMainActivity host) {
    return host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
