/*
 * Binds the fragment's pod picker field and the save button's click handler from a layout view,
 * and clears both again in unbind. unbind can only run once, because the first call sets target to
 * null and a second call then throws.
 */
package com.ge.cafe.applianceUI.Dishwasher;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.StyledNumberPicker;

public class DishwasherDRSPodValueFragment_ViewBinding implements Unbinder {
  private DishwasherDRSPodValueFragment target;

  private View podSaveButtonView;

  public DishwasherDRSPodValueFragment_ViewBinding(DishwasherDRSPodValueFragment target, View source) {
    this.target = target;

    target.podPicker = Utils.findRequiredViewAsType(source, R.id.dishwasher_pod_picker, "field 'podPicker'", StyledNumberPicker.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button_drs_pod_save, "method 'onPodSaveButtonClicked' and method 'onClickButtonDrsPodSave'");
    podSaveButtonView = view;
    // One debounced listener calls both save handlers, always in this order: first
    // onPodSaveButtonClicked, then onClickButtonDrsPodSave.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPodSaveButtonClicked();
        target.onClickButtonDrsPodSave();
      }
    });
  }

  @Override
  public void unbind() {
    DishwasherDRSPodValueFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.podPicker = null;

    podSaveButtonView.setOnClickListener(null);
    podSaveButtonView = null;
  }
}
