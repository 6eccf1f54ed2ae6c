/*
 * Receives card taps and card action-button presses from the adapter.
 */
package com.ge.cafe.applianceUI.dashboard;

import android.view.View;

public interface CardClickListener {
  void onItemClick(View view, int position);
  void onItemAction(View view, String applianceId, int position);
}
