/*
 * On every resume, reports each fragment subclass to Firebase Analytics as the current screen,
 * named by its runtime simple class name.
 */
package com.ge.cafe.firebase;

import android.support.v4.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ScreenTrackingFragment extends Fragment {

  private FirebaseAnalytics analytics;

  @Override public void onResume() {
    super.onResume();
    analytics = FirebaseAnalytics.getInstance(getActivity());
    analytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), null);
  }


}
