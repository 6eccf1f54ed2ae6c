package com.ge.cafe.commissioning;

/**
 * The "connect to the module's Wi-Fi" step under the name the retry paths (flash failure,
 * unreachable module) and the show-me-how exit return to; it is step 3 of 5 itself.
 */
public class CommissioningStepGEnetwork extends CommissioningStep3of5Activity {
}
