/*
 * Decodes ERD hex strings as the appliances send them with StatusDecoder.decodeByType, which picks
 * a result type from the ERD code. Each test casts the result to the type a screen would cast it
 * to and checks the fields. Fridge, oven and microwave codes are covered. Where numbers are
 * derived, the trace is short: multi-byte fields read big-endian, signed where a value can fall
 * below zero.
 */
package com.ge.cafe.appliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ge.cafe.appliance.model.Bounds;
import com.ge.cafe.appliance.model.Dimensions;
import com.ge.cafe.appliance.model.FlagInfo;
import com.ge.cafe.appliance.model.ProductInfo;
import com.ge.cafe.appliance.model.TextValue;
import com.ge.cafe.appliance2.HoldSetting;
import com.ge.cafe.appliance2.ModeState;
import com.ge.cafe.appliance2.OvenModeSetting;
import com.ge.cafe.appliance2.PanSetting;
import com.ge.cafe.appliance2.TripleValue;
import com.ge.cafe.status.time.BoolWrapper;
import com.ge.cafe.status.time.IntPair;
import com.ge.cafe.status.time.TextRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ERD values as the appliances send them, decoded into the types the screens cast them to. */
@RunWith(RobolectricTestRunner.class)
public class StatusDecoderTest {

  @Test
  public void fridgeErds() {
    // setpoints are signed bytes: fridge 37, freezer -4
    Dimensions setpoints = (Dimensions) StatusDecoder.decodeByType("0x1005", "25fc");
    assertEquals(37, setpoints.width);
    assertEquals(-4, setpoints.height);
    // Only the last two bytes are checked: f8 read signed is -8 and 0a is 10.
    Bounds limits = (Bounds) StatusDecoder.decodeByType("0x100b", "2226f80a");
    assertEquals(-8, limits.right);
    assertEquals(10, limits.bottom);
    // left door open, the others closed
    ProductInfo doors = (ProductInfo) StatusDecoder.decodeByType("0x1016", "01000000");
    assertEquals("Open", doors.name);
    assertEquals("Refrigerator Open", doors.firmware);
    // both ice buckets present, only the first full
    FlagInfo ice = (FlagInfo) StatusDecoder.decodeByType("0x1007", "07");
    assertTrue(ice.enabled && ice.locked);
    assertEquals("Full", ice.label);
    assertEquals("Not Full", ice.note);
    assertEquals("Replace", ((TextValue) StatusDecoder.decodeByType("0x1009", "0001")).value);
  }

  @Test
  public void ovenErds() {
    // Mode byte 02 decodes to its label text.
    OvenModeSetting mode = (OvenModeSetting) StatusDecoder.decodeByType("0x5201", "02");
    assertEquals("Convection Bake", mode.label);
    // mode 05 at 350 °F with a 90-minute timer
    TripleValue cavity = (TripleValue) StatusDecoder.decodeByType("0x5100", "05015e0000005a");
    assertEquals(5, cavity.firstValue);
    assertEquals(350, cavity.secondValue);
    assertEquals(90, cavity.thirdValue);
    // A two-byte value: 005a is 90.
    assertEquals(90, ((HoldSetting) StatusDecoder.decodeByType("0x5105", "005a")).value);
    // The probe reads on, with level 2 matching the last byte 02.
    ModeState probe = (ModeState) StatusDecoder.decodeByType("0x5671", "00000102");
    assertTrue(probe.isOn());
    assertEquals(2, probe.getLevel());
    // Size 3 matches the second byte 03, and the last two bytes abcd come back upper-cased as the
    // id.
    PanSetting pan = (PanSetting) StatusDecoder.decodeByType("0x5773", "0203abcd");
    assertEquals("HestanCuePan", pan.typeName);
    assertEquals(3, pan.size);
    assertEquals("ABCD", pan.id);
  }

  @Test
  public void microwaveErds() {
    // on, popcorn, door open, priority 1
    TextRecord cooking = (TextRecord) StatusDecoder.decodeByType("0x5c11", "01020101");
    assertEquals("On", cooking.title);
    assertEquals("Popcorn", cooking.subtitle);
    assertEquals("Open", cooking.description);
    assertEquals(1, cooking.priority);
    // Each byte is one field: 01 then 05.
    IntPair cookTime = (IntPair) StatusDecoder.decodeByType("0x5c15", "0105");
    assertEquals(1, cookTime.first);
    assertEquals(5, cookTime.second);
    // the kitchen timer's 75 minutes carry into the hours
    com.ge.cafe.status.time.Dimensions timer =
        (com.ge.cafe.status.time.Dimensions) StatusDecoder.decodeByType("0x5c19", "014b");
    // 014b is 1 hour and 0x4b = 75 minutes; 75 minutes carry one hour, so 1 + 1 = 2 hours and 75 -
    // 60 = 15 minutes.
    assertEquals(2, timer.width);
    assertEquals(15, timer.height);
    // Byte 01 decodes to enabled and 00 to not enabled.
    assertTrue(((BoolWrapper) StatusDecoder.decodeByType("0x5c14", "01")).enabled);
    assertFalse(((BoolWrapper) StatusDecoder.decodeByType("0x5c14", "00")).enabled);
  }
}
