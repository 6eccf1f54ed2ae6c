/*
 * Drives OtaUpdater as a product screen does, with the ApplianceRegistry singleton holding the
 * appliance's ERDs. versions writes the installed and offered versions for FRIDGE; start compares
 * them and reports through the Steps callback. begin calls send writes that an attached
 * ApplianceWire records, and receive feeds PUBLISH messages back as if they came from the
 * appliance. Update progress is kept in the registry as ACM and app status strings, which a new
 * updater reads on start. tearDown unregisters, stops polling and detaches the wire, so no
 * listener or timer carries into other tests.
 */
package com.ge.commonframework.ota;

import static com.ge.commonframework.xmpp.ApplianceWire.publish;
import static com.ge.commonframework.xmpp.ApplianceWire.receive;
import static com.ge.commonframework.xmpp.ApplianceWire.showRoster;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.xmpp.ApplianceWire;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Update steps as a product screen drives them: start, then begin, with the appliance's version
 * ERDs arriving over XMPP. Versions are four bytes: 0x0100 installed and 0x0101 offered (ACM),
 * 0x0103 installed and 0x0104 offered (app), 0x0105 the app update status.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaUpdaterTest {
  private static final String FRIDGE = "d828c9000001_1234@xmpp.test";

  private final ApplianceRegistry registry = ApplianceRegistry.getInstance();
  private final Steps steps = new Steps();
  private ApplianceWire wire;
  private OtaUpdater updater;

  @Before
  public void setUp() {
    registry.setContext(RuntimeEnvironment.getApplication());
    registry.clearAppliances();
    registry.registerKeys("03");
    // Marks the fridge available and gives it type code "03", which matches the registered key, so
    // the updater treats it as a known, online appliance.
    showRoster(FRIDGE, "available");
    registry.setTypeCode(FRIDGE, "03");
    updater = new OtaUpdater();
    updater.setCallback(steps);
  }

  @After
  public void tearDown() {
    updater.unregisterListener();
    updater.stopPolling();
    ApplianceWire.detach();
    registry.clearAppliances();
  }

  @Test
  public void acmUpdateIsOfferedStartedAndEndsWhenTheNewVersionIsReported() throws Exception {
    // ACM 00000214 installed and 00000215 offered, with both app versions equal, so only the ACM
    // update is offered.
    versions("00000214", "00000215", "00000101", "00000101");

    updater.start(FRIDGE);
    assertEquals(Arrays.asList("acmAvailable"), steps.seen);

    // The wire is attached only now, so sent.get(0) is the write that beginAcmUpdate makes.
    wire = new ApplianceWire().attach();
    updater.beginAcmUpdate();
    assertEquals("acmUpdating", steps.last());
    assertTrue(updater.isUpdating());
    // The status holds the offered version's four bytes in decimal: "00000215" is 00 00 02 15,
    // which gives "0/0/2/21/".
    assertEquals("updating:0/0/2/21/", registry.getAcmStatus(FRIDGE));
    // Begins the update by writing "1" to ERD 0x0102 on the appliance's /UUID/erd path.
    assertTrue(wire.sent.get(0).toXML().contains("<uri>/UUID/erd/0x0102</uri><json>{\"0x0102\":\"1\"}</json>"));

    // When the appliance publishes the offered version as installed, the update ends as a success
    // and the status prefix becomes "success:".
    receive(FRIDGE, publish("0x0100", "00000215"));

    assertEquals("acmSuccess", steps.last());
    assertEquals("success:0/0/2/21/", registry.getAcmStatus(FRIDGE));
  }

  @Test
  public void appUpdateIsOfferedAndReportsTheImageErrorTheApplianceGives() throws Exception {
    versions("00000214", "00000214", "00000101", "00000102");
    // The app update status of "00" lets the app update be offered;
    // appUpdateWaitsWhileTheApplianceIsBusy uses "01" instead.
    registry.setApplianceAttribute(FRIDGE, "0x0105", "00");

    updater.start(FRIDGE);
    assertEquals(Arrays.asList("appAvailable"), steps.seen);

    updater.beginAppUpdate();
    assertEquals("appUpdating", steps.last());
    assertEquals("updating", registry.getAppStatus(FRIDGE));

    receive(FRIDGE, publish("0x0105", "02"));
    // The image failure is reported only after main-looper time passes, so ten seconds of it are
    // run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

    assertEquals("appImageFail", steps.last());
    assertEquals("fail:ImageError", registry.getAppStatus(FRIDGE));
  }

  @Test
  public void appUpdateWaitsWhileTheApplianceIsBusy() {
    versions("00000214", "00000214", "00000101", "00000102");
    registry.setApplianceAttribute(FRIDGE, "0x0105", "01");

    updater.start(FRIDGE);

    // With status "01", the offered app version is not offered, and only appNoUpdate is reported.
    assertEquals(Arrays.asList("appNoUpdate"), steps.seen);
  }

  @Test
  public void storedStateIsReportedOnStart() {
    versions("00000214", "00000215", "00000101", "00000101");

    // A stored ACM failure is reported on start as acmFail, with no new offer.
    registry.setAcmStatus(FRIDGE, "fail:0/0/2/21/");
    updater.start(FRIDGE);
    assertEquals("acmFail", steps.last());

    // the appliance reports the offered version after all: the update went through
    registry.setApplianceAttribute(FRIDGE, "0x0100", "00000215");
    // A second updater reads the same stored status, but now the installed version equals the
    // offered one, so it reports acmSuccess. It is unregistered at once because tearDown handles
    // only the first updater.
    OtaUpdater restarted = new OtaUpdater();
    restarted.setCallback(steps);
    restarted.start(FRIDGE);
    restarted.unregisterListener();
    assertEquals("acmSuccess", steps.last());
  }

  @Test
  public void snoozedUpdateIsNotOfferedAgain() {
    versions("00000214", "00000215", "00000101", "00000101");
    updater.start(FRIDGE);

    // snoozeUpdate stores a snooze value in the registry, and the next start offers nothing while
    // it is set.
    updater.snoozeUpdate();
    steps.seen.clear();
    updater.start(FRIDGE);

    assertTrue(steps.seen.isEmpty());
    assertFalse(registry.getSnooze(FRIDGE).isEmpty());
  }

  @Test
  public void sameVersionsOfferNothing() {
    versions("00000214", "00000214", "00000101", "00000101");

    updater.start(FRIDGE);

    // With equal versions the ACM side reports nothing, and the app side reports appNoUpdate.
    assertEquals(Arrays.asList("appNoUpdate"), steps.seen);
  }

  /**
   * Writes the four version ERDs straight into the registry, as cached values the updater reads on
   * start.
   */
  private void versions(String acmInstalled, String acmOffered, String appInstalled, String appOffered) {
    registry.setApplianceAttribute(FRIDGE, "0x0100", acmInstalled);
    registry.setApplianceAttribute(FRIDGE, "0x0101", acmOffered);
    registry.setApplianceAttribute(FRIDGE, "0x0103", appInstalled);
    registry.setApplianceAttribute(FRIDGE, "0x0104", appOffered);
  }

  /**
   * Records each callback's name in order; last() throws when nothing has been recorded.
   */
  private static class Steps implements OtaCallback {
    final List<String> seen = new ArrayList<>();

    String last() {
      return seen.get(seen.size() - 1);
    }

    public void onAcmUpdateAvailable() { seen.add("acmAvailable"); }
    public void onAcmUpdating() { seen.add("acmUpdating"); }
    public void onAcmSuccess() { seen.add("acmSuccess"); }
    public void onAcmFail() { seen.add("acmFail"); }
    public void onAppUpdateAvailable() { seen.add("appAvailable"); }
    public void onAppSuccess() { seen.add("appSuccess"); }
    public void onAppWritingFail() { seen.add("appWritingFail"); }
    public void onAppImageFail() { seen.add("appImageFail"); }
    public void onAppUpdating() { seen.add("appUpdating"); }
    public void onAppNoUpdate() { seen.add("appNoUpdate"); }
    public void onAcmForcedUpdate() { seen.add("acmForced"); }
  }
}
