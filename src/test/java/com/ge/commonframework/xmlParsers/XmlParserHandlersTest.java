/*
 * Feeds fixed XML documents through the SAX handlers the commissioning and account code use, and
 * checks what each handler's getResult holds. Every test goes through the parse helper, which runs
 * a new SAX parser over the string and hands back the same handler that received the events. Each
 * parse call gets a handler of its own, so no result carries over from an earlier document. The
 * assertions pin down how element text is mapped into the app's data objects, including trimming,
 * type conversion and field placement.
 */
package com.ge.commonframework.xmlParsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ge.commonframework.appliance.ApplianceInfo;
import com.ge.commonframework.dataModel.UserInfo;
import com.ge.commonframework.dataModel.WifiNetworkInfo;
import com.ge.commonframework.dataModel.XMPPCredential;
import com.ge.commonframework.https.jsonstructure.notification.NotificationData;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/** Each handler reads XML through a SAXParser, as the commissioning and account code feed it. */
public class XmlParserHandlersTest {

  /**
   * Returns the handler it was given, with its own type, so a test can call getResult on the parse
   * call itself; a parse error is thrown and fails the test.
   */
  private static <T extends DefaultHandler> T parse(String xml, T handler) throws Exception {
    SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
    return handler;
  }

  @Test
  public void networkListGivesEachNetworkWithItsSecurityMode() throws Exception {
    // Forty characters, longer than the 32 an SSID keeps after parsing.
    String longSsid = "0123456789012345678901234567890123456789";
    List<WifiNetworkInfo> networks = parse("<networklist>"
        + "<networks><ssid>Home</ssid><securityMode>WPA2-AES</securityMode></networks>"
        + "<networks><ssid>" + longSsid + "</ssid><securityMode>none</securityMode></networks>"
        + "</networklist>", new NetworkListXmlParserHandler()).getResult();

    // One WifiNetworkInfo per networks element, in document order.
    assertEquals(2, networks.size());
    assertEquals("Home", networks.get(0).getSsid());
    assertEquals("WPA2-AES", networks.get(0).getSecurityMode());
    // The 40-character name comes back as its first 32 characters, while the 4-character Home is
    // kept whole.
    assertEquals(longSsid.substring(0, 32), networks.get(1).getSsid());
    assertEquals("none", networks.get(1).getSecurityMode());
  }

  @Test
  public void singleDataTakesTheTextOfTheChosenTag() throws Exception {
    String xml = "<response><macid>D828C9000001</macid><version>1.2.3</version></response>";
    SingleDataXmlParserHandler mac = new SingleDataXmlParserHandler();
    mac.setTag(SingleDataXmlParserHandler.MACID);
    SingleDataXmlParserHandler version = new SingleDataXmlParserHandler();
    // VERSION in capitals still finds the lower-case version element, so the tag match does not
    // depend on case.
    version.setTag("VERSION");

    assertEquals("D828C9000001", parse(xml, mac).getResult());
    assertEquals("1.2.3", parse(xml, version).getResult());
    // With no tag set nothing matches, and the result stays null.
    assertNull(parse(xml, new SingleDataXmlParserHandler()).getResult());
  }

  @Test
  public void applianceListFillsIdModelSerialMacAndType() throws Exception {
    // Two appliances: the first with every element, the second with only a JID and a two-digit
    // type.
    List<ApplianceInfo> appliances = parse("<appliances><appliance>"
        + "<jidfull>d828c9000001_1234@xmpp.test</jidfull><model>MODEL123</model><serial>SN123</serial>"
        + "<mac>D828C9000001</mac><type>APPL</type><nickname>Kitchen</nickname>"
        + "</appliance><appliance><jidfull>d828c9000002_1234@xmpp.test</jidfull><type>03</type></appliance>"
        + "</appliances>", new AppliancesListXmlParserHandler()).getResult();

    assertEquals(2, appliances.size());
    ApplianceInfo oven = appliances.get(0);
    assertEquals("d828c9000001_1234@xmpp.test", oven.getApplianceId());
    // the app keeps the model in the appliance's "serial number" field (as ERD 0x0001 fills it)
    assertEquals("MODEL123", oven.getSerialNumber());
    // Each element fills the field asserted here: serial goes to the model number, mac to the
    // firmware version and nickname to the appliance type.
    assertEquals("SN123", oven.getModelNumber());
    assertEquals("D828C9000001", oven.getFirmwareVersion());
    // The text type APPL reads as code 07, while a two-digit code such as 03 is kept as given.
    assertEquals("07", oven.getTypeCode());
    assertEquals("Kitchen", oven.getApplianceType());
    assertEquals("03", appliances.get(1).getTypeCode());
  }

  @Test
  public void notificationsKeepTheirOrderAndOnlyOneMeansOnByDefault() throws Exception {
    // The first entry has sequence 2, so list order follows the document, not the sequence value.
    List<NotificationData> notifications = parse("<notifications>"
        + "<notification><sequence>2</sequence><name>door</name><displayname>Door open</displayname>"
        + "<description>The door is open</description><defaultvalue>1</defaultvalue></notification>"
        + "<notification><sequence>1</sequence><name>filter</name><defaultvalue>true</defaultvalue></notification>"
        + "</notifications>", new NotificationByProductlineXmlParserHandler()).getResult();

    assertEquals(2, notifications.size());
    NotificationData door = notifications.get(0);
    assertEquals("2", door.getSequence());
    assertEquals("door", door.getName());
    assertEquals("Door open", door.getDisplayName());
    assertEquals("The door is open", door.getDescription());
    // A defaultvalue of 1 reads as true, but the text true reads as false, so only 1 switches a
    // notification on.
    assertTrue(door.getDefaultValue());
    assertFalse(notifications.get(1).getDefaultValue());
  }

  @Test
  public void accountDetailsFillTheProfile() throws Exception {
    UserInfo user = parse("<accountdetails><firstname>Ann</firstname><lastname>Lee</lastname>"
        + "<address>1 Main St</address><address2>Apt 2</address2><city>Springfield</city><state>KY</state>"
        + "<zip>40202</zip><country>US</country><phone>555</phone>"
        + "<challengequestionid1>3</challengequestionid1><challengeanswer1>blue</challengeanswer1>"
        + "<challengequestionid2>7</challengequestionid2><challengeanswer2>cat</challengeanswer2>"
        + "</accountdetails>", new UserInfoXmlParserHandler()).getResult();

    assertEquals("Ann", user.getFirstName());
    assertEquals("Lee", user.getLastName());
    assertEquals("1 Main St", user.getAddress());
    assertEquals("Apt 2", user.getAddress2());
    assertEquals("Springfield", user.getCity());
    assertEquals("KY", user.getState());
    assertEquals("40202", user.getZip());
    assertEquals("US", user.getCountry());
    assertEquals("555", user.getPhone());
    // Question ids come back as ints, 3 and 7, while the answers stay strings.
    assertEquals(3, user.getChallengeQuestion1());
    assertEquals("blue", user.getAnswer1());
    assertEquals(7, user.getChallengeQuestion2());
    assertEquals("cat", user.getAnswer2());
  }

  @Test
  public void xmppCredentialsAreRead() throws Exception {
    // Every child of mobilecredentials is kept as text, the port included.
    XMPPCredential credential = parse("<mobilecredentials><jid>user_1234@xmpp.test</jid>"
        + "<jidpassword>secret</jidpassword><xmppaddress>xmpp.test</xmppaddress><xmppport>5222</xmppport>"
        + "</mobilecredentials>", new XMPPCredentialParserHandler()).getResult();

    assertEquals("user_1234@xmpp.test", credential.getJid());
    assertEquals("secret", credential.getJidPassword());
    assertEquals("xmpp.test", credential.getXmppAddress());
    assertEquals("5222", credential.getXmppPort());
  }

  @Test
  public void challengeQuestionsAndPreferencesAreCollected() throws Exception {
    // Questions are keyed by their numeric id, so lookups use 1 and 2 and not list positions.
    HashMap<Integer, String> questions = parse("<challengequestions>"
        + "<challengequestion><challengequestionid>1</challengequestionid>"
        + "<challengequestiontext>First pet?</challengequestiontext></challengequestion>"
        + "<challengequestion><challengequestionid>2</challengequestionid>"
        + "<challengequestiontext>Home town?</challengequestiontext></challengequestion>"
        + "</challengequestions>", new ChallengeQuestionsXmlParserHandler()).getResult();
    // Each preference becomes its name attribute, a hyphen and its text; a dotted name such as
    // appliance.d828.name is kept whole.
    List<String> preferences = parse("<preferences><preference name=\"units\">metric</preference>"
        + "<preference name=\"appliance.d828.name\">Kitchen</preference></preferences>",
        new PreferencesXmlParserHandler()).getResult();

    assertEquals("First pet?", questions.get(1));
    assertEquals("Home town?", questions.get(2));
    assertEquals("units-metric", preferences.get(0));
    assertEquals("appliance.d828.name-Kitchen", preferences.get(1));
  }
}
