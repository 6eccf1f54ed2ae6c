/*
 * Checks how CafeApplication reacts to the app being hidden and shown again, and to an XMPP login
 * failure. Each test uses a local ServerSocket as the XMPP server, and setUp stores XMPP
 * credentials pointing at it. AsyncTasks are held on a paused executor until a test runs them.
 * tearDown closes that server, waits for any connect thread to give up, and clears the screens,
 * XMPP, appliance and executor state, so the next test starts empty.
 */
package com.ge.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.cafe.settings.SettingsMainActivity;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.xmpp.ApplianceWire;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.commonframework.xmpp.XmppManager;

import java.net.ServerSocket;
import java.net.Socket;

import org.jivesoftware.smack.SmackConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Leaving the app and coming back, through CafeApplication's lifecycle callbacks as the system
 * drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class CafeApplicationTest {
  /**
   * JID of the one appliance placed on the roster.
   */
  private static final String FRIDGE = "d828c9000001_1234@xmpp.test";

  private CafeApplication app;
  private ServerSocket xmppServer;
  /**
   * Holds AsyncTask work until runAll(), so a test chooses when background work happens.
   */
  private final PausedExecutorService background = new PausedExecutorService();

  @Before
  public void setUp() throws Exception {
    SharedUiStandIns.forgetScreens();
    app = (CafeApplication) RuntimeEnvironment.getApplication();
    ShadowPausedAsyncTask.overrideExecutor(background);
    // The connect thread waits this long for a server that has hung up
    SmackConfiguration.setPacketReplyTimeout(500);
    // Port 0 makes the socket bind to any free local port.
    xmppServer = new ServerSocket(0);
    // accept() waits at most 10 s before throwing, so a missing reconnect fails the test instead
    // of hanging.
    xmppServer.setSoTimeout(10000);
    // The stored credentials point the app's XMPP connection at this socket's port on localhost.
    DataManager.StoreDataToLocal(app, "xmppCredential", "{jid:\"user_1234@xmpp.test\", jidPassword:\"pw\", "
        + "xmppAddress:\"localhost\", xmppPort:\"" + xmppServer.getLocalPort() + "\"}");
  }

  @After
  public void tearDown() throws Exception {
    xmppServer.close();
    // The connect thread gives up once its socket is gone
    for (int i = 0; i < 100 && XmppManager.getInstance().isConnecting(); i++) {
      Thread.sleep(50);
    }
    SharedUiStandIns.forgetScreens();
    XmppManager.getInstance().disconnect();
    ApplianceWire.detach();
    ApplianceRegistry.getInstance().clearAppliances();
    background.shutdown();
    // Restores the 5000 ms reply timeout for later tests.
    SmackConfiguration.setPacketReplyTimeout(5000);
  }

  @Test
  public void leavingTheDashboardClosesXmppAndComingBackConnectsAgain() throws Exception {
    // The fridge is on the roster as available and has sent one cache message before the dashboard
    // opens.
    new ApplianceWire().attach();
    ApplianceWire.showRoster(FRIDGE, "available");
    ApplianceWire.receive(FRIDGE, ApplianceWire.cache("1", "03", "0x1004", "0025"));
    ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();

    // Leaving the app: the dashboard is paused and stopped, the system reports the UI as hidden,
    // and the queued background work runs.
    dashboard.pause().stop();
    app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
    background.runAll();

    assertFalse(XmppManager.getInstance().isConnected());
    // After leaving, the fridge's 0x1004 attribute reads as empty.
    assertEquals("", ApplianceRegistry.getInstance().getAttribute(FRIDGE, "0x1004"));

    dashboard.restart();

    // Passes only if the app opens a new connection to the socket within the 10 s timeout.
    // Otherwise accept() throws and the test fails.
    try (Socket fromApp = xmppServer.accept()) {
      assertTrue(fromApp.isConnected());
    }
  }

  @Test
  public void refusedXmppCredentialsSendTheUserToSignIn() throws Exception {
    // The settings screen is open and resumed when the error arrives.
    ActivityController<SettingsMainActivity> settings = Robolectric.buildActivity(SettingsMainActivity.class).setup();

    // As the connect thread reports a failed login
    Thread connectThread = new Thread(() -> XmppManager.getInstance().sendUpdate("onError", new XmppError("user_1234@xmpp.test", 7)));
    // The error is sent from a thread other than the main one, as a connect thread would send it.
    // join() waits until it has been sent.
    connectThread.start();
    connectThread.join();
    // Runs what the error posted to the main thread, which includes showing the dialog.
    shadowOf(Looper.getMainLooper()).idle();

    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // Pressing OK must open the welcome screen and finish the settings screen.
    dialog.getActionButton(DialogAction.POSITIVE).performClick();
    assertEquals(WelcomeActivity.class.getName(),
        shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());
    assertTrue(settings.get().isFinishing());
  }
}
