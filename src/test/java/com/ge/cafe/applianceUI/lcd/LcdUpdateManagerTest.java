/*
 * Exercises the shared LcdUpdateManager against ShellCloud and ShellAppliances. Each test adds an
 * oven with chosen 0x0106, 0x0107 and 0x0108 values, then calls checkUpdate, startUpdate or
 * holdUpdate. Events records every ApplianceUpdateListener callback as a word. Write replies and
 * status publishes are fed back through ApplianceWire, and the main looper is advanced so the
 * manager's delayed handling runs. Because the manager is one instance for all tests, setUp signs
 * in again and re-attaches the context and callback, and tearDown clears the last oven's status
 * and unregisters the listener before the appliances close.
 */
package com.ge.cafe.applianceUI.lcd;

import static com.ge.commonframework.xmpp.ApplianceWire.publish;
import static com.ge.commonframework.xmpp.ApplianceWire.receive;
import static com.ge.commonframework.xmpp.ApplianceWire.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.applianceUI.Oven.OvenMainActivity;

import com.ge.cafe.applianceUI.ShellAppliances;
import com.ge.cafe.applianceUI.ShellCloud;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;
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
 * The oven LCD update as the oven's main screen drives it: checkUpdate once the app has nothing
 * to update, startUpdate on Apply, holdUpdate on Later. The oven reports its LCD firmware in
 * 0x0106 (installed) and 0x0107 (offered), and the update status in 0x0108.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LcdUpdateManagerTest {
  /**
   * Callback words in arrival order; tests compare whole lists where they must prove that no extra
   * callback fired.
   */
  private final Events events = new Events();
  /**
   * The same instance in every test, which is why its status and listener are reset in tearDown.
   */
  private final LcdUpdateManager manager = LcdUpdateManager.getInstance();
  private ShellAppliances appliances;
  /**
   * The most recently added oven, so tearDown can clear that oven's status in the manager.
   */
  private String lastJid = "";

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
    manager.setContext(RuntimeEnvironment.getApplication());
    manager.setCallback(events);
  }

  @After
  public void tearDown() throws Exception {
    // Clears the status the manager holds for the last oven; the success test shows such a result
    // stands until cleared, so it would otherwise leak into the next test.
    manager.setStatus(lastJid, "");
    manager.unregisterListener();
    ShellAppliances.close();
  }

  /**
   * Adds an available oven of type "07" with the three ERDs spliced into the ERD fragment; for
   * example oven("01000000", "01000100", "00") gives an idle oven whose offered image differs from
   * the installed one.
   */
  private String oven(String installed, String offered, String status) throws Exception {
    lastJid = appliances.add("07", "available",
        ",\"0x0106\":\"" + installed + "\",\"0x0107\":\"" + offered + "\",\"0x0108\":\"" + status + "\"");
    return lastJid;
  }

  @Test
  public void theOvenScreenOffersTheLcdUpdateAndStartsItOnApply() throws Exception {
    // the cloud knows the oven's model, so its screen stays open
    lastJid = appliances.add("d828c9000007@127.0.0.1", "07", "available",
        ",\"0x0106\":\"01000000\",\"0x0107\":\"01000100\",\"0x0108\":\"00\"");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), OvenMainActivity.class);
    intent.putExtra("SelectedJid", lastJid);
    // Starts the oven screen with only SelectedJid, unlike KitchenWire.open, which also passes
    // SourceActivity.
    Activity oven = ShellAppliances.start(intent);
    // the screen's cache request answered: the update checks run on it
    appliances.answerCache(lastJid, "07", ",\"0x0106\":\"01000000\",\"0x0107\":\"01000100\",\"0x0108\":\"00\"");
    // Idling lets the checks driven by the cache reply post the offer dialog before it is read.
    shadowOf(Looper.getMainLooper()).idle();

    MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
    assertEquals(oven.getString(R.string.popup_available_appliance_contents), offer.getContentView().getText().toString());
    // Sent packets are cleared so that index 0 below is the first packet Apply sends.
    appliances.wire.sent.clear();
    offer.getActionButton(DialogAction.POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(appliances.wire.sent.get(0).toXML().contains("<uri>/UUID/erd/0x0108</uri><json>{\"0x0108\":\"1\"}</json>"));
    MaterialDialog updating = (MaterialDialog) ShadowDialog.getLatestDialog();
    assertEquals(oven.getString(R.string.popup_app_updating_contents), updating.getContentView().getText().toString());
  }

  @Test
  public void anOfferedUpdateIsStartedAndItsSuccessReportedOnce() throws Exception {
    String oven = oven("01000000", "01000100", "00");
    // An idle oven with differing installed and offered versions yields exactly one
    // onUpdateComplete, recorded as "offered".
    manager.checkUpdate(oven);
    assertEquals(List.of("offered"), events.seen);

    manager.startUpdate();
    // The last packet sent is the status write; its request id is needed to build the matching
    // reply.
    Packet sent = appliances.wire.sent.get(appliances.wire.sent.size() - 1);
    assertTrue(sent.toXML().contains("<method>POST</method><uri>/UUID/erd/0x0108</uri><json>{\"0x0108\":\"1\"}</json>"));
    assertEquals("updating", events.last());

    // the oven takes the write, then reports the update done
    receive(oven, reply(requestId(sent), "POST", "/UUID/erd/0x0108", "{\"0x0108\":\"1\"}"));
    receive(oven, publish("0x0108", "00"));
    // Ten seconds of looper time let the manager's delayed status handling run before the result
    // is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    assertEquals("success", events.last());

    // the result stands until the screen clears it, as the oven's Done button does
    manager.checkUpdate(oven);
    assertEquals("success", events.last());
    // Clearing the status and then publishing the offered version as installed makes the next
    // check see equal versions, so only "none" follows once the list is cleared.
    manager.setStatus(oven, "");
    receive(oven, publish("0x0106", "01000100"));
    events.seen.clear();
    manager.checkUpdate(oven);
    assertEquals(List.of("none"), events.seen);
  }

  @Test
  public void aFailedWriteIsReportedAsSuch() throws Exception {
    String oven = oven("01000000", "01000100", "00");
    manager.checkUpdate(oven);
    manager.startUpdate();
    Packet sent = appliances.wire.sent.get(appliances.wire.sent.size() - 1);

    receive(oven, reply(requestId(sent), "POST", "/UUID/erd/0x0108", "{\"0x0108\":\"1\"}"));
    // A status of 03 after the accepted write ends in onWritingFail rather than success.
    receive(oven, publish("0x0108", "03"));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

    assertEquals("writingFail", events.last());
  }

  @Test
  public void nothingIsOfferedForTheSameVersionABusyOvenOrAHeldUpdate() throws Exception {
    // Equal installed and offered versions give "none".
    manager.checkUpdate(oven("01000100", "01000100", "00"));
    // newer, but the oven's status is not idle
    manager.checkUpdate(oven("01000000", "01000100", "02"));
    assertEquals(List.of("none", "none"), events.seen);

    String held = oven("01000000", "01000100", "00");
    manager.checkUpdate(held);
    // After holdUpdate, the second check on the same oven fires no callback at all, so the list
    // keeps three entries with the first check's "offered" last.
    manager.holdUpdate();
    manager.checkUpdate(held);
    assertEquals(List.of("none", "none", "offered"), events.seen);
  }

  /**
   * Takes the text between "<request><id>" and the next "</id>" in the packet's XML, so the reply
   * can name the request it answers.
   */
  private static String requestId(Packet sent) {
    String xml = sent.toXML();
    int start = xml.indexOf("<request><id>") + "<request><id>".length();
    return xml.substring(start, xml.indexOf("</id>", start));
  }

  /**
   * Maps each listener callback to one word; onUpdateComplete is the callback a check fires when
   * it finds an update, so it is recorded as "offered".
   */
  private static class Events implements ApplianceUpdateListener {
    final List<String> seen = new ArrayList<>();

    /**
     * Throws IndexOutOfBoundsException if nothing has been recorded yet.
     */
    String last() {
      return seen.get(seen.size() - 1);
    }

    @Override public void onSuccess() { seen.add("success"); }
    @Override public void onUpdating() { seen.add("updating"); }
    @Override public void onImageFail() { seen.add("imageFail"); }
    @Override public void onWritingFail() { seen.add("writingFail"); }
    @Override public void onUpdateComplete() { seen.add("offered"); }
    @Override public void onNoUpdate() { seen.add("none"); }
  }
}
