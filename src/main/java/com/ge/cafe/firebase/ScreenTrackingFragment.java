package com.ge.cafe.firebase;

import android.support.v4.app.i;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Reports each fragment under its own class name, so every subclass appears as its own screen.
 */
public class ScreenTrackingFragment extends i {

  private FirebaseAnalytics analytics;

  @Override public void x() {
    super.x();
    analytics = FirebaseAnalytics.getInstance(m());
    analytics.setCurrentScreen(m(), getClass().getSimpleName(), null);
  }


}
