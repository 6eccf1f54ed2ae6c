/*
 * Checks how the hood's mode classes read ERD values for a given jid from the appliance registry.
 * The test gives the registry the app context and clears it, then registers the "0f" keys. It
 * attaches an ApplianceWire, reports the hood's jid as available on the roster and delivers a
 * cache reply of ERD and value pairs. Each mode class's forAppliance then reads its value for that
 * jid from what the reply left in the registry. tearDown detaches the wire and clears the registry
 * so the next test starts empty.
 */
package com.ge.cafe.mode;

import static com.ge.commonframework.xmpp.ApplianceWire.receive;
import static com.ge.commonframework.xmpp.ApplianceWire.showRoster;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.xmpp.ApplianceWire;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hood's ERDs as the hood screen reads them: from its cache reply, by jid. */
@RunWith(RobolectricTestRunner.class)
public class HoodModeTest {
  /**
   * The jid the roster reports as available and every forAppliance lookup uses.
   */
  private static final String HOOD = "d828c900000f_1234@xmpp.test";

  @After
  public void tearDown() {
    ApplianceWire.detach();
    ApplianceRegistry.getInstance().clearAppliances();
  }

  @Test
  public void hoodErds() throws Exception {
    // The registry is given a context before it is cleared or loaded.
    ApplianceRegistry.getInstance().setContext(RuntimeEnvironment.getApplication());
    ApplianceRegistry.getInstance().clearAppliances();
    ApplianceRegistry.getInstance().registerKeys("0f");
    new ApplianceWire().attach();
    showRoster(HOOD, "available");
    // After the two leading arguments, the arguments come in ERD address and value pairs.
    receive(HOOD, ApplianceWire.cache("1", "0f", "0x5b00", "02", "0x5b02", "01", "0x5b03", "05", "0x5b04", "01",
        "0x5b01", "03", "0x500f", "02", "0x5020", "03"));

    // Each forAppliance call reads its value from what the cache reply stored for the jid.
    FanSpeed fan = FanSpeed.forAppliance(HOOD);
    assertEquals("Medium", fan.getLabel(fan.value));
    assertTrue(fan.isOn());
    BrightnessLevel light = BrightnessLevel.forAppliance(HOOD);
    assertEquals("Dim", light.getLabel(light.value));
    OptionFlags options = OptionFlags.forAppliance(HOOD);
    assertTrue(options.optionOne && options.optionThree);
    assertFalse(options.optionTwo);
    assertTrue(ToggleValue.forAppliance(HOOD).on);
    PermissionFlags permissions = PermissionFlags.forAppliance(HOOD);
    assertTrue(permissions.read && permissions.write);
    assertFalse(permissions.execute);
    // bit 2 of the mode code names the lower oven's timer ERD
    ModeCode code = ModeCode.forAppliance(HOOD);
    assertEquals("0x5205", code.getCode(code.value));
    DeviceFlags device = DeviceFlags.forAppliance(HOOD);
    assertTrue(device.enabled && device.visible);
    assertFalse(device.locked);
  }
}
