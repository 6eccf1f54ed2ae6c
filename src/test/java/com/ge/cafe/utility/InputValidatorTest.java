/*
 * Checks that isNonZeroValue accepts any text holding a character other than '0', such as "007",
 * "10" or letters, and rejects all-zero text and the empty string.
 */
package com.ge.cafe.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InputValidatorTest {

  @Test
  public void onlyTextWithSomethingOtherThanZerosIsANonZeroValue() {
    assertTrue(InputValidator.isNonZeroValue("007"));
    assertTrue(InputValidator.isNonZeroValue("10"));
    assertTrue(InputValidator.isNonZeroValue("POPCORN"));

    assertFalse(InputValidator.isNonZeroValue("000"));
    assertFalse(InputValidator.isNonZeroValue("0"));
    assertFalse(InputValidator.isNonZeroValue(""));
  }
}
