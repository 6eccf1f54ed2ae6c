package com.ge.commonframework.xmpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Xml;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

import standin.StandIns;
import standin.devices.ApplianceStandIn;

/**
 * Test side of XmppManager's link to appliances: a connection that is up and keeps the packets
 * sent instead of writing them to a socket, roster updates, and chat messages parsed by Smack as
 * they come off the wire, handed to the chat listener XmppConnect registers after login.
 */
public class ApplianceWire extends XMPPConnection {
  public final List<Packet> sent = new ArrayList<>();

  public ApplianceWire() {
    super(new ConnectionConfiguration("xmpp.test", 5222));
  }

  /** Puts this connection under XmppManager, as a successful login does. */
  public ApplianceWire attach() {
    XmppManager.getInstance().connection = this;
    return this;
  }

  public static void detach() {
    XmppManager.getInstance().connection = null;
  }

  @Override
  public boolean isConnected() {
    return true;
  }

  @Override
  public void sendPacket(Packet packet) {
    sent.add(packet);
  }

  public static void showRoster(String jid, String presence) {
    ArrayList<XmppRosterResponse> roster = new ArrayList<>();
    roster.add(new XmppRosterResponse(jid, presence));
    XmppManager.getInstance().rosters = roster;
    XmppManager.getInstance().updateRoster();
  }

  /** A reply to a request: 9 blocks once Smack has read the body. */
  public static String reply(String id, String method, String uri, String json) {
    return "<body><response><id>" + id + "</id><method>" + method + "</method><uri>" + uri
        + "</uri><json>" + json + "</json></response></body>";
  }

  /**
   * The reply to a cache request of the stand-ins' appliance of this type (or with this MAC): its
   * whole ERD table, with the given ERD/value pairs changed on it first.
   */
  public static String cache(String id, String typeOrMac, String... erds) {
    ApplianceStandIn appliance = StandIns.appliance(typeOrMac);
    for (int i = 0; i < erds.length; i += 2) {
      appliance.change(erds[i], erds[i + 1]);
    }
    String[] reply = new String[1];
    appliance.handle(id, "GET", "/UUID/cache", null, body -> reply[0] = body);
    return reply[0];
  }

  /** The ERD/value pairs of JSON members (",\"0x..\":\"..\""). */
  public static String[] pairs(String members) {
    List<String> pairs = new ArrayList<>();
    Matcher m = Pattern.compile("\"(0x[0-9a-fA-F]{4})\":\"([^\"]*)\"").matcher(members);
    while (m.find()) {
      pairs.add(m.group(1));
      pairs.add(m.group(2));
    }
    return pairs.toArray(new String[0]);
  }

  /** A change the appliance reports by itself: 7 blocks once Smack has read the body. */
  public static String publish(String erd, String value) {
    return "<body><publish><method>PUBLISH</method><uri>/UUID/erd/" + erd + "</uri><json>{\"" + erd
        + "\":\"" + value + "\"}</json></publish></body>";
  }

  /** Delivers a chat message from the appliance and runs what XmppManager posts for it. */
  public static void receive(String from, String body) throws Exception {
    XmlPullParser parser = Xml.newPullParser();
    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
    parser.setInput(new StringReader("<message from=\"" + from + "/rsc\" to=\"me@xmpp.test\" type=\"chat\">"
        + body + "</message>"));
    parser.next();
    Packet message = PacketParserUtils.parseMessage(parser);
    Field field = XmppConnect.class.getDeclaredField("onMessageListener");
    field.setAccessible(true);
    ((PacketListener) field.get(XmppManager.getInstance())).processPacket(message);
    shadowOf(Looper.getMainLooper()).idle();
  }
}
