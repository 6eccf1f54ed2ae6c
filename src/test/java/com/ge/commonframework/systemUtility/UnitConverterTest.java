package com.ge.commonframework.systemUtility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitConverterTest {

  @Test
  public void temperaturesConvertAndRound() {
    assertEquals(100, UnitConverter.fahrenheitToCelsius(212));
    assertEquals(-18, UnitConverter.fahrenheitToCelsius(0));
    assertEquals(212, UnitConverter.celsiusToFahrenheit(100));
    assertEquals(10000, UnitConverter.celsiusToFahrenheit(5538));
  }

  @Test(expected = NumberFormatException.class)
  public void fahrenheitOutOfRangeIsRefused() {
    UnitConverter.fahrenheitToCelsius(10001);
  }

  @Test(expected = NumberFormatException.class)
  public void celsiusOutOfRangeIsRefused() {
    UnitConverter.celsiusToFahrenheit(5539);
  }

  @Test
  public void applianceUnitCodeDecidesTheConversion() {
    assertEquals("100 \u00B0C", UnitConverter.formatTemperature("01", 212));
    assertEquals("212 \u00B0F", UnitConverter.formatTemperature("00", 212));
    assertEquals("-", UnitConverter.formatTemperature("02", 212));
    assertEquals(212, UnitConverter.normalizeTemperature("01", 100));
    assertEquals(100, UnitConverter.normalizeTemperature("00", 100));
    assertEquals(0, UnitConverter.normalizeTemperature("ff", 100));
    assertEquals(100, UnitConverter.toCelsiusIfUnit("01", 212));
    assertEquals(212, UnitConverter.toCelsiusIfUnit("00", 212));
    assertEquals(212, UnitConverter.toFahrenheitIfNeeded(false, 100));
    assertEquals(100, UnitConverter.toFahrenheitIfNeeded(true, 100));
  }

  @Test
  public void lengthPrefixedHexReadsAsText() {
    assertEquals("AB", UnitConverter.hexToAsciiNullTerminated("03414200"));
    assertEquals("AB\u0000", UnitConverter.hexToAsciiRaw("03414200"));
    assertEquals("", UnitConverter.hexToAsciiNullTerminated("0541"));
  }

  @Test
  public void textBecomesLengthPrefixedHexPaddedTo64Digits() {
    assertEquals("4142", UnitConverter.toHexString("AB"));
    String padded = UnitConverter.toLengthPrefixedHex("4142");
    assertEquals(64, padded.length());
    assertEquals("024142", padded.substring(0, 6));
    assertEquals("AB", UnitConverter.hexToAsciiNullTerminated(padded));
    assertEquals("005", UnitConverter.padLeft("5", 3, null));
  }

  @Test
  public void hexBytesBecomeDecimalLists() {
    assertEquals("0/0/2/20/", UnitConverter.toDecimalList("00000214", "/"));
    assertEquals("", UnitConverter.toDecimalList("", "/"));
    assertEquals("20", UnitConverter.hexToIntString("14"));
    assertEquals("", UnitConverter.hexToIntString("zz"));
  }

  @Test
  public void hexByteReadsAsSignedValue() {
    assertEquals("127", UnitConverter.hexToSignedByteString("7f"));
    assertEquals("-128", UnitConverter.hexToSignedByteString("80"));
    assertEquals("-1", UnitConverter.hexToSignedByteString("ff"));
    assertEquals("0", UnitConverter.hexToSignedByteString("00"));
  }
}
