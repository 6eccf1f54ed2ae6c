/*
 * Listener with two argument-free hooks, onStart and onFinish, for implementers to fill in.
 */
package com.ge.cafe.applianceUI;

public interface ActionListener {
    void onStart();
    void onFinish();
}
