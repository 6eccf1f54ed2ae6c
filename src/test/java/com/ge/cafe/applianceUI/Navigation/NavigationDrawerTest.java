package com.ge.cafe.applianceUI.Navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ge.cafe.R;
import com.ge.cafe.applianceUI.ApplianceMainActivity;
import com.ge.cafe.applianceUI.NotificationHistoryFragment;
import com.ge.cafe.applianceUI.ShellAppliances;
import com.ge.cafe.applianceUI.ShellCloud;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.cafe.applianceUI.hood.HoodMainActivity;
import com.ge.cafe.applianceUI.microwave.MicrowaveMainActivity;
import com.ge.cafe.commissioning.CommissioningCheckModelNumberActivity;
import com.ge.cafe.commissioning.CommissioningSelectApplianceActivity;
import com.ge.cafe.settings.SettingsMainActivity;
import com.ge.commonframework.xmpp.ApplianceWire;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * The drawer of an appliance screen, opened as a dashboard card opens the hood's screen, with the
 * cloud stand-in signed in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NavigationDrawerTest {
  private final String hood = "d828c900000f_" + ShellCloud.standIns.account.userId + "@127.0.0.1";
  /**
   * A jid with no user part, used for the microwave added next to the hood.
   */
  private static final String MICROWAVE = "d828c9000004@127.0.0.1";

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
    // Sign-in runs for each test against the cloud the whole class shares, before any appliance is
    // added.
    ShellCloud.signIn();
    appliances = new ShellAppliances();
  }

  @After
  public void tearDown() throws Exception {
    ShellAppliances.close();
  }

  private static ApplianceMainActivity openHood(String jid) throws Exception {
    // The extras are those a dashboard card sends: the jid to show and the screen it came from.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), HoodMainActivity.class);
    intent.putExtra("SelectedJid", jid);
    intent.putExtra("SourceActivity", "DashboardActivity");
    return ShellAppliances.start(intent);
  }

  private static RecyclerView rows(ApplianceMainActivity screen) {
    RecyclerView list = screen.findViewById(R.id.drawerListSubmenu);
    // Exact specs of 800 by 2000 pixels, followed by a layout, make the list bind view holders;
    // rows below that height would have none, and labels() would throw on them.
    list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 800, 2000);
    return list;
  }

  private static List<String> labels(ApplianceMainActivity screen) {
    RecyclerView list = rows(screen);
    List<String> labels = new ArrayList<>();
    // Walks every adapter position and reads each row's listText label.
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
      labels.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.listText)).getText().toString());
    }
    return labels;
  }

  private static void tapRow(ApplianceMainActivity screen, int position) {
    rows(screen).findViewHolderForAdapterPosition(position).itemView.performClick();
    // A second of looper time lets the click's handling and any delayed work run before the test
    // looks again.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  /** Runs the frames of the drawer's slide, as drawing would. */
  private static void settle(DrawerLayout drawer) {
    // 100 frames of 16 ms make 1.6 seconds of slide; calling computeScroll after each frame
    // advances the drawer's settling, which otherwise only happens when the view is drawn.
    for (int frame = 0; frame < 100; frame++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      drawer.computeScroll();
    }
    // A last idle runs the work the drawer posts once it has settled.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void sectionsFollowTheApplianceAvailability() throws Exception {
    // An available hood gets Monitor & Control, Notifications, Notification History and Product
    // Info under its header; an unavailable hood gets only Troubleshooting.
    ApplianceMainActivity online = openHood(appliances.add("0f", "available"));
    assertEquals(List.of("Hood", "Monitor & Control", "Notifications", "Notification History", "Product Info"),
        labels(online));

    ApplianceMainActivity offline = openHood(appliances.add("0f", "unavailable"));
    assertEquals(List.of("Hood", "Troubleshooting"), labels(offline));
  }

  @Test
  public void notificationHistoryOpensWhenTheDrawerClosesAndShowsTheCloudsMessages() throws Exception {
    ApplianceMainActivity screen = openHood(appliances.add(hood, "0f", "available", ""));
    DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
    // Opened without animation, so the drawer is fully open at once.
    drawer.openDrawer(Gravity.START, false);
    assertTrue(drawer.isDrawerOpen(Gravity.START));

    // Row 3 is Notification History, following the order asserted in
    // sectionsFollowTheApplianceAvailability.
    tapRow(screen, 3);
    // The fragment only appears once the drawer has finished closing, so the slide must be run
    // first.
    settle(drawer);

    assertFalse(drawer.isDrawerOpen(Gravity.START));
    assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NotificationHistoryFragment);
    LinearLayout history = screen.findViewById(R.id.layoutHistory);
    // History rows come from the cloud off the main thread, so the test polls for them instead of
    // idling once.
    ShellCloud.await(() -> history.getChildCount() > 0);
    assertEquals("Hood was added", ((TextView) history.getChildAt(0).findViewById(R.id.history_message)).getText().toString());
  }

  @Test
  public void anotherApplianceOpensOnceTheCloudKnowsItsModel() throws Exception {
    appliances.add(MICROWAVE, "04", "available", "");
    ApplianceMainActivity screen = openHood(appliances.add(hood, "0f", "available", ""));
    // Clearing the sent stanzas makes index 0 below the first stanza sent after the taps.
    appliances.wire.sent.clear();

    // Tapping the header row opens the appliance list, which then holds both appliances.
    tapRow(screen, 0);
    assertEquals(List.of("Microwave", "Hood"), labels(screen));
    tapRow(screen, 0);
    // The microwave screen only starts after a cloud reply, so the test waits for a started
    // intent.
    ShellCloud.await(() -> shadowOf(screen).peekNextStartedActivity() != null);

    Intent next = shadowOf(screen).getNextStartedActivity();
    assertEquals(MicrowaveMainActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(MICROWAVE, next.getStringExtra("SelectedJid"));
    assertEquals("available", next.getStringExtra("SelectedPresence"));
    // The hood screen finishes, so the microwave screen takes its place.
    assertTrue(screen.isFinishing());
    // the checked model is written back to the appliance, length-prefixed
    assertTrue(appliances.wire.sent.get(0).toXML().contains("<uri>/UUID/erd/0x0001</uri><json>{\"0x0001\":\"0b43564d3531375032"));
  }

  @Test
  public void anotherApplianceWithoutSerialGoesToTheModelNumberCheck() throws Exception {
    // Here the microwave is announced directly on the wire, with an empty 0x0001 in its cache,
    // instead of being added to the cloud.
    String hood = appliances.add("0f", "available");
    String microwave = "d828c9000004_1@xmpp.test";
    ApplianceWire.showRoster(microwave, "available");
    ApplianceWire.receive(microwave, ApplianceWire.cache("m", "04", "0x0001", ""));
    ApplianceMainActivity screen = openHood(hood);

    tapRow(screen, 0);
    assertEquals(List.of("Hood", "Microwave"), labels(screen));
    // In this list the microwave is row 1; with no serial, the tap goes to the model number check
    // and passes the microwave screen as the destination after it.
    tapRow(screen, 1);

    Intent next = shadowOf(screen).getNextStartedActivity();
    assertEquals(CommissioningCheckModelNumberActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(microwave, next.getStringExtra("SelectedJid"));
    assertEquals(MicrowaveMainActivity.class.getName(), next.getStringExtra("DestinationActivity"));
    assertTrue(screen.isFinishing());
  }

  @Test
  public void settingsAndAddApplianceButtonsAndHomeOpenTheirScreens() throws Exception {
    ApplianceMainActivity screen = openHood(appliances.add("0f", "available"));

    screen.findViewById(R.id.buttonSetting).performClick();
    assertEquals(SettingsMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    screen.findViewById(R.id.buttonAddAppliance).performClick();
    assertEquals(CommissioningSelectApplianceActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    // the menu's Home goes up to the dashboard, the screen's parent
    shadowOf(screen).clickMenuItem(R.id.action_home);
    // Home is checked through the parent activity intent, not through a started intent.
    assertEquals(DashboardActivity.class.getName(), screen.getParentActivityIntent().getComponent().getClassName());
  }
}
