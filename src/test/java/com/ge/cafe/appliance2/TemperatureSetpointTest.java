/*
 * Checks that a setpoint written by TemperatureSetpoint.encode reads back the same through
 * TemperatureSetpoint.parse. The encoded string is stored as an attribute of an oven in the shared
 * ApplianceRegistry, and tearDown clears that registry so no appliance carries over to another
 * test.
 */
package com.ge.cafe.appliance2;

import static org.junit.Assert.assertEquals;

import com.ge.commonframework.appliance.ApplianceRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pan's setpoint as the precision start writes it and the oven screen reads it back. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureSetpointTest {
  /**
   * The registry key under which the oven and its attributes are stored.
   */
  private static final String OVEN = "d828c9000007_1234@xmpp.test";

  @After
  public void tearDown() {
    ApplianceRegistry.getInstance().clearAppliances();
  }

  @Test
  public void encodedSetpointParsesBack() {
    String encoded = TemperatureSetpoint.encode(350);
    // 015e is 350, followed by the bytes 01, 64 and 00 and then a run of FF.
    assertEquals("015e016400FFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", encoded);

    ApplianceRegistry registry = ApplianceRegistry.getInstance();
    // The registry needs a context before it takes appliances; it is cleared first so the oven is
    // its only entry.
    registry.setContext(RuntimeEnvironment.getApplication());
    registry.clearAppliances();
    registry.addAppliance(OVEN, "available");
    registry.setApplianceAttribute(OVEN, "0x5779", encoded);
    TemperatureSetpoint setpoint = TemperatureSetpoint.parse(OVEN, "0x5779");

    assertEquals(350, setpoint.temperature);
    assertEquals("01", setpoint.primary);
    assertEquals("64", setpoint.secondary);
    assertEquals("00", setpoint.tertiary);
    // nothing stored: the defaults
    assertEquals(0, TemperatureSetpoint.parse(OVEN, "0x577a").temperature);
  }
}
