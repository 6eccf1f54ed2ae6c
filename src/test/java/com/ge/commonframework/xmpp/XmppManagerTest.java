/*
 * Drives XmppManager end to end with an ApplianceWire in place of a socket. Roster updates, cache
 * replies, publishes and acknowledgements come in as parsed chat messages, and the requests
 * XmppManager sends are read back from the wire's list. Results are checked in ApplianceRegistry
 * and in a recording listener that keeps roster, data and error callbacks in arrival order.
 * XmppManager and the registry keep their state between tests, so setup and teardown reset them.
 * Retries and timeouts are driven by advancing the Robolectric main looper's clock.
 */
package com.ge.commonframework.xmpp;

import static com.ge.commonframework.xmpp.ApplianceWire.cache;
import static com.ge.commonframework.xmpp.ApplianceWire.publish;
import static com.ge.commonframework.xmpp.ApplianceWire.receive;
import static com.ge.commonframework.xmpp.ApplianceWire.reply;
import static com.ge.commonframework.xmpp.ApplianceWire.showRoster;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ge.commonframework.appliance.ApplianceRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Replies reach XmppManager as Smack parses them off the wire and requests leave through the
 * connection's sendPacket (see ApplianceWire).
 */
@RunWith(RobolectricTestRunner.class)
public class XmppManagerTest {
  /**
   * Bare JID of the appliance: the roster entry, the sender of every reply, the target of sent
   * requests and the registry key.
   */
  private static final String FRIDGE = "d828c9000001_1234@xmpp.test";

  private final Recorder recorder = new Recorder();
  private ApplianceWire wire;
  private XmppManager manager;

  @Before
  public void setUp() {
    ApplianceRegistry.getInstance().setContext(RuntimeEnvironment.getApplication());
    ApplianceRegistry.getInstance().clearAppliances();
    // Starts from an empty registry in which only type 03 is registered, so a cache reply naming
    // another type is refused.
    ApplianceRegistry.getInstance().registerKeys("03");
    manager = XmppManager.getInstance();
    // Attaching the wire replaces the connection of the shared XmppManager instance, so sent
    // packets are kept in a list instead of being written.
    wire = new ApplianceWire().attach();
    manager.addListener(recorder);
  }

  @After
  public void tearDown() {
    // Removing the listener and detaching the wire stop this test's recorder and connection from
    // reaching the next test.
    manager.removeListener(recorder);
    ApplianceWire.detach();
    ApplianceRegistry.getInstance().clearAppliances();
  }

  @Test
  public void rosterAndCacheReplyBuildTheAppliance() throws Exception {
    // Putting the JID on the roster adds the appliance to the registry with its presence and gives
    // one roster callback.
    showRoster(FRIDGE, "available");
    assertTrue(ApplianceRegistry.getInstance().containsAppliance(FRIDGE));
    assertEquals("available", ApplianceRegistry.getInstance().getPresence(FRIDGE));
    assertEquals(1, recorder.rosters.size());

    // The cache reply carries the whole ERD table with 0x1004 set to 0025. It fills the type, the
    // model and that ERD, and yields one GET data callback.
    receive(FRIDGE, cache("1", "03", "0x1004", "0025"));

    assertEquals("03", ApplianceRegistry.getInstance().getTypeCode(FRIDGE));
    // the stand-in fridge's model, which the app keeps as the appliance's "serial number"
    assertEquals("CFE28TP2MS1", ApplianceRegistry.getInstance().getSerialNumber(FRIDGE));
    assertEquals("0025", ApplianceRegistry.getInstance().getAttribute(FRIDGE, "0x1004"));
    assertEquals(1, recorder.data.size());
    assertEquals("GET", recorder.data.get(0).getMethod());
    assertTrue(recorder.errors.isEmpty());
  }

  @Test
  public void cacheReplyOfAnUnregisteredTypeDropsTheApplianceAndUnknownTypeKeepsIt() throws Exception {
    showRoster(FRIDGE, "available");
    // ERD 0x0008 holds the type code; ff is unknown, which reports an error but keeps the
    // appliance.
    receive(FRIDGE, reply("1", "GET", "/UUID/cache", "{\"0x0001\":\"\",\"0x0008\":\"ff\"}"));
    assertTrue(ApplianceRegistry.getInstance().containsAppliance(FRIDGE));
    assertEquals(XmppErrorCode.UNKNOWN_APPLIANCE_TYPE, recorder.errors.get(0).getCode());

    // 02 (a washer) is a type the app does not register
    receive(FRIDGE, reply("2", "GET", "/UUID/cache", "{\"0x0001\":\"\",\"0x0008\":\"02\"}"));
    assertFalse(ApplianceRegistry.getInstance().containsAppliance(FRIDGE));
    assertEquals(XmppErrorCode.WRONG_APPLIANCE_TYPE, recorder.errors.get(1).getCode());
    // Neither refused cache reply produces a data callback.
    assertTrue(recorder.data.isEmpty());
  }

  @Test
  public void publishMergesTheChangedErd() throws Exception {
    showRoster(FRIDGE, "available");
    // A publish needs no earlier cache reply: the single ERD is merged into the registry and
    // reported with its key and value.
    receive(FRIDGE, publish("0x1004", "0030"));

    assertEquals("0030", ApplianceRegistry.getInstance().getAttribute(FRIDGE, "0x1004"));
    assertEquals("0x1004", recorder.data.get(0).getErdKey());
    assertEquals("0030", recorder.data.get(0).getErdValue());
  }

  @Test
  public void attributeWriteSendsPostRequestAndStaleCacheDoesNotRevertIt() throws Exception {
    showRoster(FRIDGE, "available");
    receive(FRIDGE, cache("1", "03", "0x1004", "0025"));

    ApplianceRegistry.getInstance().setApplianceAttribute(FRIDGE, "0x1004", "0040");

    Message sent = (Message) wire.sent.get(0);
    assertEquals(FRIDGE, sent.getTo());
    assertEquals(Message.Type.chat, sent.getType());
    // The id in the sent request is what the acknowledgement below must echo to be matched to this
    // write.
    String id = requestId(sent);
    assertTrue(sent.toXML().contains("<body><request><id>" + id + "</id><method>POST</method>"
        + "<uri>/UUID/erd/0x1004</uri><json>{\"0x1004\":\"0040\"}</json></request></body>"));

    // a cache read before the appliance applied the write still shows the old value
    receive(FRIDGE, cache("2", "03", "0x1004", "0025"));
    assertEquals("0040", ApplianceRegistry.getInstance().getAttribute(FRIDGE, "0x1004"));

    // acknowledged, then published: tracking ends, so a later cache value is taken as it comes
    receive(FRIDGE, reply(id, "POST", "/UUID/erd/0x1004", "{\"0x1004\":\"0040\"}"));
    receive(FRIDGE, publish("0x1004", "0040"));
    receive(FRIDGE, cache("3", "03", "0x1004", "0050"));
    assertEquals("0050", ApplianceRegistry.getInstance().getAttribute(FRIDGE, "0x1004"));
  }

  @Test
  public void unansweredCacheRequestIsSentAgainThenReportedAsTimeOut() throws Exception {
    showRoster(FRIDGE, "available");

    // The request goes out at once. The 10-second steps below show one resend within the first
    // step and a timeout error naming the JID within the second.
    manager.requestCache(FRIDGE);
    assertEquals(1, wire.sent.size());
    assertTrue(wire.sent.get(0).toXML().contains("<method>GET</method><uri>/UUID/cache</uri></request></body>"));

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    assertEquals(2, wire.sent.size());
    assertTrue(recorder.errors.isEmpty());

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    assertEquals(XmppErrorCode.REQUEST_CACHE_TIME_OUT, recorder.errors.get(0).getCode());
    assertEquals(FRIDGE, recorder.errors.get(0).getJid());
  }

  @Test
  public void cacheReplyCancelsTheRetry() throws Exception {
    showRoster(FRIDGE, "available");
    manager.requestCache(FRIDGE);
    // A cache reply for the requested appliance stops both the resend and the timeout, so 30
    // seconds of looper time later nothing more has been sent.
    receive(FRIDGE, cache("1", "03"));

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    assertEquals(1, wire.sent.size());
    assertTrue(recorder.errors.isEmpty());
  }

  @Test
  public void nothingIsSentToAnUnavailableAppliance() throws Exception {
    showRoster(FRIDGE, "unavailable");

    // With the roster presence unavailable, the POST never reaches the wire and is reported as an
    // error instead.
    manager.sendData("POST", "0x1004", "0040", FRIDGE);

    assertTrue(wire.sent.isEmpty());
    assertEquals(XmppErrorCode.APPLIANCE_PRESENCE_UNAVAILABLE, recorder.errors.get(0).getCode());
  }

  /**
   * Takes the text between the request's id tags; the message XML must contain a request element.
   */
  private static String requestId(Message sent) {
    String xml = sent.toXML();
    int start = xml.indexOf("<request><id>") + "<request><id>".length();
    return xml.substring(start, xml.indexOf("</id>", start));
  }

  /**
   * Keeps every callback in arrival order, so tests can index the first or second error.
   */
  private static class Recorder extends XmppListener {
    final List<ArrayList<XmppRosterResponse>> rosters = new ArrayList<>();
    final List<XmppDataResponse> data = new ArrayList<>();
    final List<XmppError> errors = new ArrayList<>();

    @Override
    public void onRosterUpdated(ArrayList<XmppRosterResponse> xmppRoster) {
      rosters.add(xmppRoster);
    }

    @Override
    public void onReceivedData(XmppDataResponse dataResponse) {
      data.add(dataResponse);
    }

    @Override
    public void onError(XmppError xmppError) {
      errors.add(xmppError);
    }
  }
}
