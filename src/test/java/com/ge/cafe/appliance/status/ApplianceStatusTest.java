package com.ge.cafe.appliance.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ge.commonframework.systemUtility.UnitConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dishwasher ERDs in the forms the dishwasher screen hands over (decimal or bit strings). */
@RunWith(RobolectricTestRunner.class)
public class ApplianceStatusTest {

  @Test
  public void dishwasherErds() {
    PhaseStatus phase = (PhaseStatus) ApplianceStatus.decode("0x300e", UnitConverter.hexToIntString("03"));
    assertEquals("Main Wash", phase.phase);
    ModeStatus mode = (ModeStatus) ApplianceStatus.decode("0x3001", UnitConverter.hexToIntString("05"));
    assertEquals("Cycle Active", mode.mode);
    // dose level digit 2 as four bits: 0010, the third bit set means low
    RinseAgentStatus rinse = (RinseAgentStatus) ApplianceStatus.decode("0x3003", "0010");
    assertEquals("Low", rinse.rinse);
    // the first flag reads the other way round: 0 is enabled
    EnableStatus flags = (EnableStatus) ApplianceStatus.decode("0x3007", "0100");
    assertEquals("Enabled", flags.firstFlag);
    assertEquals("Disabled", flags.lastFlag);
    assertFalse(((FlagStatus) ApplianceStatus.decode("0x304e", "00")).isEnabled());
    assertTrue(((FlagStatus) ApplianceStatus.decode("0x304e", "01")).isEnabled());
  }
}
