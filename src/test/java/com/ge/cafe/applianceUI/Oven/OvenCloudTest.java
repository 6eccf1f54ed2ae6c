package com.ge.cafe.applianceUI.Oven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.applianceUI.Navigation.NavigationMenu;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.commonframework.appliance.ApplianceRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;
import standin.cloud.CloudStandIn;

/** The oven screens' cloud jobs, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OvenCloudTest {
  /**
   * Set by open(), and again by the range part of the drawer test.
   */
  private OvenMainActivity activity;

  /** A fresh cloud for each test: one removes the oven from the account. */
  @Before
  public void startCloud() throws Exception {
    OvenCloud.start();
  }

  @After
  public void tearDown() throws Exception {
    OvenWire.close();
    // Stopping also resets HttpManager, so the next test's clients reach that test's new cloud
    // ports.
    OvenCloud.stop();
  }

  @Test
  public void notificationSwitchIsSavedAsTheUsersPreference() throws Exception {
    open(OvenCloud.ovenJid(), 1);
    ViewGroup rows = (ViewGroup) activity.findViewById(R.id.layoutGroup);
    assertEquals(3, rows.getChildCount());
    Switch door = (Switch) rows.getChildAt(0).findViewById(R.id.notificationValue);
    assertEquals("07 door", door.getText().toString());

    door.setChecked(false);
    // The switch change is only a queued cloud call until answer() runs it.
    OvenCloud.answer();

    // The preference key is made of "appliance.", the jid's part before the @, ".notification."
    // and the notification's name.
    assertEquals("false", OvenCloud.standIns.account.preferences.get(
        "appliance.d828c9000007_" + OvenCloud.standIns.account.userId + ".notification.door"));
  }

  @Test
  public void notificationSwitchThatCannotBeSavedGoesBack() throws Exception {
    open(OvenCloud.ovenJid(), 1);
    Switch door = (Switch) ((ViewGroup) activity.findViewById(R.id.layoutGroup)).getChildAt(0).findViewById(R.id.notificationValue);

    // With the cloud stopped the save fails, and the failure sets the switch back on.
    OvenCloud.standIns.cloud.stop();
    door.setChecked(false);
    OvenCloud.answer();

    assertTrue(door.isChecked());
  }

  @Test
  public void renamedOvenIsNamedSoInTheCloud() throws Exception {
    open(OvenCloud.ovenJid(), 6);

    activity.findViewById(R.id.btnEditNickname).performClick();
    ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText("Baker");
    // Presses the rename dialog's positive button.
    OvenWire.clickDialog(DialogAction.POSITIVE);
    OvenCloud.answer();

    assertEquals("Baker", cloudOven().nickname);
    // The registry's type for this jid becomes the nickname as well.
    assertEquals("Baker", ApplianceRegistry.getInstance().getApplianceType(OvenCloud.ovenJid()));
  }

  @Test
  public void removedOvenLeavesTheAccountAndTheAppReturnsToTheDashboard() throws Exception {
    open(OvenCloud.ovenJid(), 6);

    activity.findViewById(R.id.btnRemoveAppliance).performClick();
    OvenWire.clickDialog(DialogAction.POSITIVE);
    OvenCloud.answer();

    for (CloudStandIn.Appliance a : OvenCloud.standIns.account.appliances) {
      // The cloud lists appliances by upper-case MAC, matching the jid's leading hex digits.
      assertFalse(a.mac.equals("D828C9000007"));
    }
    assertFalse(ApplianceRegistry.getInstance().containsAppliance(OvenCloud.ovenJid()));
    assertEquals(DashboardActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void nestSignInPageLinksTheAccountAndTheOvenScreenThenListsItsHomes() throws Exception {
    open(OvenCloud.ovenJid(), 8);
    // the account has not linked Nest yet
    assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_nest_signin).getVisibility());

    activity.findViewById(R.id.button_nest_sign_in).performClick();
    OvenNestWebViewActivity web = OvenWire.openNext(activity, OvenNestWebViewActivity.class);
    WebView page = (WebView) web.findViewById(R.id.webview_nest);
    // the user signs in on the page the web view loaded, which then redirects
    String redirect = StandIns.submitNestSignInPage(shadowOf(page).getLastLoadedUrl(), StandIns.EMAIL);
    // Handing the redirect to the page's WebViewClient plays the page's redirect; it finishes the
    // web screen and starts the oven screen.
    shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);

    assertTrue(web.isFinishing());
    Intent back = shadowOf(web).getNextStartedActivity();
    assertEquals(OvenMainActivity.class.getName(), back.getComponent().getClassName());
    assertEquals(OvenCloud.ovenJid(), back.getStringExtra("SelectedJid"));
    // in place of the oven screen that opened the page, not over it
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Robolectric does not run the started intent, so a new oven screen is opened to see the
    // linked state.
    open(OvenCloud.ovenJid(), 8);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_nest_structure).getVisibility());
    NumberPicker homes = (NumberPicker) activity.findViewById(R.id.oven_nest_structure_picker);
    // Compared as sets, so the order in which the homes arrive does not matter.
    assertEquals(new HashSet<>(Arrays.asList("Home", "Cabin")), new HashSet<>(Arrays.asList(homes.getDisplayedValues())));
  }

  @Test
  public void linkedNestAsksForTheHomeAndSavesTheOneChosen() throws Exception {
    // the user has linked Nest and has one home ("structure") there
    String user = OvenCloud.standIns.account.userId;
    // These user-level records mark Nest as linked and list a single home.
    OvenCloud.putDb(user + "/nest", "nest", "active", "true");
    OvenCloud.putDb(user + "/neststructures", "s1", "structureId", "home-1", "structureName", "Lake house");
    open(OvenCloud.ovenJid(), 8);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_nest_structure).getVisibility());
    NumberPicker homes = (NumberPicker) activity.findViewById(R.id.oven_nest_structure_picker);
    assertEquals("Lake house", homes.getDisplayedValues()[0]);

    // Next saves the picked home for this oven and moves on to the controls.
    activity.findViewById(R.id.button_nest_structure_next).performClick();
    OvenCloud.answer();

    // The oven's record is stored under its upper-case MAC, with its values kept as a data array
    // of key/value objects.
    assertEquals("{\"key\":\"structureId\",\"value\":\"home-1\"}",
        OvenCloud.db("D828C9000007/nest", "structure").getAsJsonArray("data").get(0).toString());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_nest_control).getVisibility());
  }

  @Test
  public void nestFeatureTurnedOnIsSavedForTheOven() throws Exception {
    // linked, home chosen for this oven, "eco" supported by that home and saved off
    String user = OvenCloud.standIns.account.userId;
    OvenCloud.putDb(user + "/nest", "nest", "active", "true");
    OvenCloud.putDb(user + "/neststructures", "s1", "structureId", "home-1", "structureName", "Lake house", "eco", "true");
    // This oven already has home-1 chosen, so the screen shows the controls, not the home picker.
    OvenCloud.putDb("D828C9000007/nest", "structure", "structureId", "home-1");
    OvenCloud.putDb("D828C9000007/nest", "eco", "status", "false");
    open(OvenCloud.ovenJid(), 8);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_nest_control).getVisibility());
    ListView features = (ListView) activity.findViewById(R.id.netsDescriptionList);
    // The row is built straight from the adapter because the ListView is never laid out here.
    View eco = features.getAdapter().getView(0, null, features);

    ((Switch) eco.findViewById(R.id.nestFeatureSwitch)).setChecked(true);
    OvenCloud.answer();

    assertEquals("{\"key\":\"status\",\"value\":\"true\"}",
        OvenCloud.db("D828C9000007/nest", "eco").getAsJsonArray("data").get(0).toString());
  }

  @Test
  public void onlyTheOvenWhoseModelWorksWithNestOffersItInTheDrawer() throws Exception {
    open(OvenCloud.ovenJid(), 0);
    // This oven's entry includes section 8, the Nest page; the range opened below, whose jid ends
    // in 17, lacks it.
    assertEquals(List.of(0, 1, 2, 3, 6, 8, 9), drawerSections(OvenCloud.ovenJid()));

    OvenWire.close();
    String range = "d828c9000017_" + OvenCloud.standIns.account.userId + "@127.0.0.1";
    OvenWire.connect(range);
    OvenWire.standIn = OvenWire.RANGE;
    activity = OvenWire.openFromDashboard();
    OvenCloud.answer();
    assertEquals(List.of(0, 1, 2, 3, 6, 9), drawerSections(range));
  }

  /**
   * Collects the section ids of the drawer entry whose jid matches; the jid check sits in the
   * inner loop's condition, so other entries add nothing.
   */
  private static List<Integer> drawerSections(String jid) {
    NavigationMenu menu = NavigationMenu.getInstance();
    List<Integer> sections = new ArrayList<>();
    for (int i = 0; i < menu.getEntryCount(); i++) {
      for (int j = 0; menu.getEntry(i).getJid().equals(jid) && j < menu.getEntry(i).getItemCount(); j++) {
        sections.add(menu.getEntry(i).getItem(j).getId());
      }
    }
    return sections;
  }

  private void open(String jid, int section) throws Exception {
    OvenWire.connect(jid);
    // Sign-in happens after the wire is connected and before the screen opens.
    OvenCloud.signIn();
    activity = OvenWire.openFromDashboard();
    // The first answer() serves the calls made on opening; the second serves those the chosen
    // section makes.
    OvenCloud.answer();
    activity.notifyPageSelected(section);
    shadowOf(Looper.getMainLooper()).idle();
    OvenCloud.answer();
  }

  private static CloudStandIn.Appliance cloudOven() {
    for (CloudStandIn.Appliance a : OvenCloud.standIns.account.appliances) {
      if (a.mac.equals("D828C9000007")) {
        return a;
      }
    }
    // An absent oven fails the test with an AssertionError instead of a NullPointerException in
    // the caller.
    throw new AssertionError("no oven");
  }
}
