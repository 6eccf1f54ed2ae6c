/*
 * Opens settings as a user does, from the dashboard's settings menu item. It then builds
 * SettingsMainActivity from the intent the dashboard started and idles the main looper. Rows are
 * tapped with tap, which clicks and idles so fragment changes run. Links are checked through
 * viewed, which asserts that the next started activity is an ACTION_VIEW intent. Each test is set
 * up with a new ShellAppliances and tearDown closes it.
 */
package com.ge.cafe.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.applianceUI.ShellAppliances;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.commonframework.EndpointConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings as the dashboard's menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  @Before
  public void setUp() {
    // Created only for what its constructor sets up; the test needs no reference to it.
    new ShellAppliances();
  }

  /** The dashboard opened here stays registered for XMPP events until this drops it. */
  @After
  public void tearDown() throws Exception {
    ShellAppliances.close();
  }

  private static SettingsMainActivity openSettings() {
    DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    shadowOf(dashboard).clickMenuItem(R.id.action_settings);
    Intent intent = shadowOf(dashboard).getNextStartedActivity();
    SettingsMainActivity settings = Robolectric.buildActivity(SettingsMainActivity.class, intent).setup().get();
    // Idling lets the settings activity's first fragment be attached before a test taps a row.
    shadowOf(Looper.getMainLooper()).idle();
    return settings;
  }

  private static void tap(SettingsMainActivity settings, int id) {
    settings.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static Intent viewed(SettingsMainActivity settings) {
    Intent next = shadowOf(settings).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, next.getAction());
    return next;
  }

  private static String text(SettingsMainActivity settings, int id) {
    return ((TextView) settings.findViewById(id)).getText().toString();
  }

  @Test
  public void manageAccountOpensTheAccountPage() {
    SettingsMainActivity settings = openSettings();
    tap(settings, R.id.main_settings_manage_account);
    assertEquals("https://" + EndpointConfig.getLoginUrl(), viewed(settings).getDataString());
  }

  @Test
  public void aboutShowsTheBuildDateAndNoWifiAddress() {
    SettingsMainActivity settings = openSettings();
    tap(settings, R.id.main_settings_about);
    assertEquals("Aug 3 2018", text(settings, R.id.build_date_value));
    assertEquals("0.0.0.0", text(settings, R.id.ip_address_value));
  }

  @Test
  public void generalAndOpenSourceRowsOpenTheirPages() {
    SettingsMainActivity settings = openSettings();
    tap(settings, R.id.main_settings_general);
    tap(settings, R.id.setting_general_end_user_license_agreement);
    assertEquals("http://www.vendor.example/home-energy-manager/end-user-license-agreement.htm",
        viewed(settings).getDataString());

    tap(settings, R.id.setting_general_open_source_attributions);
    tap(settings, R.id.setting_open_source_license_rxjava_link);
    // The license link is compared with the app's own string resource, not a literal.
    assertEquals(settings.getString(R.string.rxjava_license_link), viewed(settings).getDataString());

    // back: open source, then general, then the main list
    settings.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    // One back press from the open-source page returns to the general fragment, not to the main
    // list.
    assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GeneralFragment);
  }

  @Test
  public void helpShowsTheServicePhoneAsALink() {
    SettingsMainActivity settings = openSettings();
    tap(settings, R.id.main_settings_help);
    Spanned phone = (Spanned) ((TextView) settings.findViewById(R.id.phone_text)).getText();
    // The help text carries the phone number as a tel: link; the first URL span is the one
    // checked.
    assertEquals("tel:18005550100", phone.getSpans(0, phone.length(), URLSpan.class)[0].getURL());
  }
}
