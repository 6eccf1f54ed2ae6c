package com.ge.cafe.applianceUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.applianceUI.Fridge.FridgeMainActivity;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.cafe.applianceUI.hood.HoodMainActivity;
import com.ge.cafe.commissioning.CommissioningSelectApplianceActivity;
import com.ge.commonframework.appliance.ApplianceRegistry;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The Wi-Fi module's troubleshooting paths from an appliance that is offline. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WifiModuleTest {
  private ShellAppliances appliances;

  @BeforeClass
  public static void startCloud() throws Exception {
    ShellCloud.start();
  }

  @AfterClass
  public static void stopCloud() throws Exception {
    ShellCloud.stop();
  }

  @Before
  public void setUp() throws Exception {
    ShellCloud.signIn();
    appliances = new ShellAppliances();
  }

  @After
  public void tearDown() throws Exception {
    ShellAppliances.close();
  }

  private static void tap(Activity screen, int id) {
    screen.findViewById(id).performClick();
    // Idles after the click so the work it posts has run before the test reads the next started
    // activity.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static String text(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  @Test
  public void disconnectThenReinstallTheModuleAndCommission() throws Exception {
    // The jid is generated, and the cache reply changes no ERDs.
    String hood = appliances.add("0f", "unavailable");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), HoodMainActivity.class);
    intent.putExtra("SelectedJid", hood);
    Activity hoodScreen = ShellAppliances.start(intent);

    // offline: the screen opens on troubleshooting
    tap(hoodScreen, R.id.disconnect_reconnect_module_button);
    // getNextStartedActivity takes the intent off the recorded list, so each started intent is
    // read once.
    Activity disconnect = ShellAppliances.start(shadowOf(hoodScreen).getNextStartedActivity());
    assertEquals(disconnect.getString(R.string.fragment_disconnect_header), text(disconnect, R.id.commissioning_text_title));

    tap(disconnect, R.id.commissioning_button_next);
    Intent reinstallIntent = shadowOf(disconnect).getNextStartedActivity();
    assertEquals(ReInstallConnectPlus.class.getName(), reinstallIntent.getComponent().getClassName());
    // The reinstall screen receives the same jid the hood screen was opened with.
    assertEquals(hood, reinstallIntent.getStringExtra("SelectedJid"));
    Activity reinstall = ShellAppliances.start(reinstallIntent);
    assertEquals("Reconnect to Wi-Fi", text(reinstall, R.id.commissioning_text_title));
    assertFalse(text(reinstall, R.id.commissioning_text_content).contains("refrigerator"));

    // no appliance type stored since the dashboard: commissioning starts by asking for it
    tap(reinstall, R.id.commissioning_button_next);
    assertEquals(CommissioningSelectApplianceActivity.class.getName(),
        shadowOf(reinstall).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void removeTakesTheApplianceOffTheAccountAndReturnsToTheDashboard() throws Exception {
    String fridge = appliances.add("d828c9000003_" + ShellCloud.standIns.account.userId + "@127.0.0.1", "03", "unavailable", "");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), FridgeMainActivity.class);
    intent.putExtra("SelectedJid", fridge);
    Activity fridgeScreen = ShellAppliances.start(intent);

    tap(fridgeScreen, R.id.button_remove_connectplus);
    Intent removeIntent = shadowOf(fridgeScreen).getNextStartedActivity();
    assertEquals(RemoveConnectPlus.class.getName(), removeIntent.getComponent().getClassName());
    Activity remove = ShellAppliances.start(removeIntent);
    tap(remove, R.id.remove_appliance_yes);
    // Removal goes through the cloud on another thread, so the main looper is run until an
    // activity is started, for up to 800 rounds of 25 ms, about 20 seconds.
    // peekNextStartedActivity leaves the intent in place for the check below.
    ShellCloud.await(() -> shadowOf(remove).peekNextStartedActivity() != null);

    assertEquals(DashboardActivity.class.getName(), shadowOf(remove).getNextStartedActivity().getComponent().getClassName());
    assertFalse(ApplianceRegistry.getInstance().containsAppliance(fridge));
    assertNull(ShellCloud.standIns.account.appliance("D828C9000003"));
  }
}
