/*
 * Binds the favorite setting fragment's three text views and its start, delete and edit buttons,
 * routing clicks to onStartButtonClicked and onViewClicked through debouncing listeners. The start
 * button is found with plain findViewById and bound only if present, matching @Optional; delete
 * and edit are required. unbind clears the fields and listeners once and skips the start button
 * when it was never bound.
 */
package com.ge.cafe.applianceUI.Oven;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class OvenPrecisionCookFavoriteSettingFragment_ViewBinding implements Unbinder {
  private OvenPrecisionCookFavoriteSettingFragment target;

  private View startButton;
  private View deleteButton;
  private View editButton;

  public OvenPrecisionCookFavoriteSettingFragment_ViewBinding(final OvenPrecisionCookFavoriteSettingFragment target,
      View source) {
    this.target = target;

    View view;
    target.targetCookingTimeView = Utils.findRequiredViewAsType(source, R.id.precision_cooking_cook_time, "field 'targetCookingTimeView'", TextView.class);
    target.targetCookingTemperatureView = Utils.findRequiredViewAsType(source, R.id.precision_cooking_target_temperature, "field 'targetCookingTemperatureView'", TextView.class);
    target.favoriteNoteView = Utils.findRequiredViewAsType(source, R.id.favorite_note_description, "field 'favoriteNoteView'", TextView.class);
    // A plain lookup rather than findRequiredView, so a missing btn_start leaves startButton null
    // instead of throwing.
    view = source.findViewById(R.id.btn_start);
    if (view != null) {
      startButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onStartButtonClicked();
        }
      });
    }
    view = Utils.findRequiredView(source, R.id.delete, "method 'onViewClicked'");
    deleteButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so that onViewClicked can switch on its id; delete and
        // edit share that handler.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit, "method 'onViewClicked'");
    editButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    OvenPrecisionCookFavoriteSettingFragment target = this.target;
    // target was cleared by the first call, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.targetCookingTimeView = null;
    target.targetCookingTemperatureView = null;
    target.favoriteNoteView = null;

    // This null check mirrors the optional lookup in the constructor.
    if (startButton != null) {
      startButton.setOnClickListener(null);
      startButton = null;
    }
    deleteButton.setOnClickListener(null);
    deleteButton = null;
    editButton.setOnClickListener(null);
    editButton = null;
  }
}
