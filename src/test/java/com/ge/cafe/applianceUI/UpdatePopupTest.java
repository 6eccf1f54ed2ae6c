package com.ge.cafe.applianceUI;

import static com.ge.commonframework.xmpp.ApplianceWire.publish;
import static com.ge.commonframework.xmpp.ApplianceWire.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.applianceUI.hood.HoodMainActivity;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * Software-update popups on the hood's screen (its model known to the cloud): the Wi-Fi module
 * (ACM) reports installed 0.0.2.20 (0x0100) and offers 0.0.2.21 (0x0101).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UpdatePopupTest {
  private static final String ACM_OFFER = ",\"0x0100\":\"00000214\",\"0x0101\":\"00000215\"";

  private ShellAppliances appliances;
  private String hood;
  private HoodMainActivity screen;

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
    // The registry was cleared in the constructor, so the hood is its only appliance.
    hood = appliances.add("d828c900000f@127.0.0.1", "0f", "available", "");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), HoodMainActivity.class);
    intent.putExtra("SelectedJid", hood);
    screen = ShellAppliances.start(intent);
    // the screen's own cache request, answered: the update check runs on it
    appliances.answerCache(hood, "0f", ACM_OFFER);
    // Cleared so the tests see only the packets sent after the popup appeared.
    appliances.wire.sent.clear();
  }

  @After
  public void tearDown() throws Exception {
    ShellAppliances.close();
  }

  private static MaterialDialog popup() {
    return (MaterialDialog) ShadowDialog.getLatestDialog();
  }

  private static void press(DialogAction action) {
    // Idles so that the button's handler and the work it posts have run; the latest dialog is
    // taken to be the popup.
    popup().getActionButton(action).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void anOfferedUpdateIsAppliedAndItsEndReported() throws Exception {
    assertEquals(screen.getString(R.string.popup_available_contents), popup().getContentView().getText().toString());

    press(DialogAction.POSITIVE);
    // POSITIVE sends the ERD write 0x0102 = 1 as the first packet, and the popup stays open while
    // the update runs.
    assertTrue(appliances.wire.sent.get(0).toXML().contains("<uri>/UUID/erd/0x0102</uri><json>{\"0x0102\":\"1\"}</json>"));
    assertTrue(popup().isShowing());

    // The installed version now reports the offered value 00000215, which turns the popup into its
    // done message.
    receive(hood, publish("0x0100", "00000215"));
    assertEquals(screen.getString(R.string.popup_done_contents), popup().getContentView().getText().toString());
    press(DialogAction.POSITIVE);
    assertFalse(popup().isShowing());
    assertEquals("", ApplianceRegistry.getInstance().getAcmStatus(hood));
  }

  @Test
  public void laterPutsTheOfferOffAndSendsNothing() throws Exception {
    // NEGATIVE is Later: it closes the popup, sends no ERD write, and stores a non-empty snooze
    // for the hood.
    press(DialogAction.NEGATIVE);

    assertFalse(popup().isShowing());
    assertTrue(appliances.wire.sent.isEmpty());
    assertFalse(ApplianceRegistry.getInstance().getSnooze(hood).isEmpty());
  }
}
