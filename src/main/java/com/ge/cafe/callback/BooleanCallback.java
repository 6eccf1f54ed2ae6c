/*
 * Single-method callback that hands a boolean outcome back to its caller.
 */
package com.ge.cafe.callback;

public interface BooleanCallback {
    void onResult(boolean result);
}
