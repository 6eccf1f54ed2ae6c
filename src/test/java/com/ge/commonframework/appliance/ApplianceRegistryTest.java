/*
 * Builds appliances in the registry by the same steps the splash screen takes. Gson parses the
 * list JSON, createApplianceInfo turns each item into an ApplianceInfo, and restoreAppliances
 * keeps those of registered type codes. setUp clears the registry singleton, registers "03" and
 * "07", and stores an XMPP credential whose xmpp.test domain appears in the JIDs the tests look
 * up. The tests then check names, presence, update state that survives a clear, and attributes
 * written while offline.
 */
package com.ge.commonframework.appliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ge.commonframework.dataModel.XMPPCredential;
import com.ge.commonframework.https.jsonstructure.ApplianceItem;
import com.ge.commonframework.https.jsonstructure.ApplianceList;
import com.ge.commonframework.systemUtility.DataManager;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The splash screen's path: the cloud's appliance list (GET /v1/appliance, read by Gson as
 * Retrofit does) becomes ApplianceInfo entries, and restoreAppliances keeps the registered types.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplianceRegistryTest {
  /**
   * Three items; the tests expect the first two to be kept, with codes 03 and 07, and the washer
   * to be left out. The first item's upper-case jid is found under the lower-case key FRIDGE.
   */
  private static final String APPLIANCE_LIST = "{\"items\":["
      + "{\"applianceId\":\"D828C9000001\",\"jid\":\"D828C9000001_1234\",\"nickname\":\"Kitchen\",\"type\":\"Refrigerator\"},"
      + "{\"applianceId\":\"D828C9000002\",\"jid\":\"d828c9000002_1234\",\"nickname\":\"\",\"type\":\"APPL\"},"
      + "{\"applianceId\":\"D828C9000003\",\"jid\":\"d828c9000003_1234\",\"nickname\":\"Laundry\",\"type\":\"Clothes Washer\"}]}";
  private static final String FRIDGE = "d828c9000001_1234@xmpp.test";
  private static final String OVEN = "d828c9000002_1234@xmpp.test";

  /**
   * This is a singleton shared with other test classes, so setUp and tearDown both clear it.
   */
  private final ApplianceRegistry registry = ApplianceRegistry.getInstance();
  private Context context;

  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
    registry.setContext(context);
    registry.clearAppliances();
    // fridge and oven, as the application registers them
    registry.registerKeys("03", "07");
    // Stored under "xmppCredential", where restoring reads the domain that is appended to each
    // item's jid.
    DataManager.StoreDataToLocal(context, "xmppCredential",
        new XMPPCredential("user_1234@xmpp.test", "secret", "xmpp.test", "5222").toString());
  }

  @After
  public void tearDown() {
    registry.clearAppliances();
  }

  @Test
  public void cloudItemsOfRegisteredTypesBecomeAppliances() {
    restoreFromCloud();

    assertEquals(2, registry.getApplianceCount());
    assertEquals("03", registry.getTypeCode(FRIDGE));
    assertEquals("Kitchen", registry.getApplianceType(FRIDGE));
    // No roster has arrived, so presence stays "unknown".
    assertEquals("unknown", registry.getPresence(FRIDGE));
    assertEquals("D828C9000001", registry.getAppliances().get(0).getFirmwareVersion());
    assertEquals("07", registry.getTypeCode(OVEN));
    assertFalse(registry.containsAppliance("d828c9000003_1234@xmpp.test"));
  }

  @Test
  public void restoredApplianceGetsItsStoredUpdateStateBack() {
    restoreFromCloud();
    registry.setSnooze(FRIDGE, "1700000000000");
    registry.setAcmStatus(FRIDGE, "updating:0/0/2/21/");
    registry.setAppStatus(FRIDGE, "fail:ImageError");

    // clearAppliances drops the in-memory entries, yet the values below return after the second
    // restore. They are therefore kept outside those entries, per appliance.
    registry.clearAppliances();
    restoreFromCloud();

    assertEquals("1700000000000", registry.getSnooze(FRIDGE));
    assertEquals("updating:0/0/2/21/", registry.getAcmStatus(FRIDGE));
    assertEquals("fail:ImageError", registry.getAppStatus(FRIDGE));
  }

  @Test
  public void attributeWrittenWhileOfflineIsKeptLocally() {
    restoreFromCloud();

    assertTrue(registry.setApplianceAttribute(FRIDGE, "0x1004", "0025"));
    // An unknown JID is refused with false and is not added as an appliance.
    assertFalse(registry.setApplianceAttribute("d828c9000009_1234@xmpp.test", "0x1004", "0025"));

    assertEquals("0025", registry.getAttribute(FRIDGE, "0x1004"));
    // An attribute that was never written reads as an empty string, not null.
    assertEquals("", registry.getAttribute(OVEN, "0x1004"));
  }

  private void restoreFromCloud() {
    // Parsed with a plain Gson, the same reading Retrofit's converter gives the GET /v1/appliance
    // body.
    ApplianceList list = new Gson().fromJson(APPLIANCE_LIST, ApplianceList.class);
    ArrayList<ApplianceInfo> infos = new ArrayList<>();
    for (ApplianceItem item : list.getItems()) {
      infos.add(registry.createApplianceInfo(item));
    }
    registry.restoreAppliances(infos);
  }
}
