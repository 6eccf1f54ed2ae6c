/*
 * Binds DishwasherDRSFragment's annotated fields and click methods; ButterKnife.bind finds this
 * class by its name. The constructor looks up each view id in the inflated layout, casts it to the
 * field's type and attaches debounced click listeners for the three clickable ids. unbind reverses
 * this.
 */
package com.ge.cafe.applianceUI.Dishwasher;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.StyledTextView;

public class DishwasherDRSFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which marks the binding as cleared.
   */
  private DishwasherDRSFragment target;

  /**
   * The clickable views are kept so unbind can detach their listeners.
   */
  private View layoutDishwasherPodsView;
  private View layoutCurrentPodView;
  private View manageDrsButtonView;

  public DishwasherDRSFragment_ViewBinding(final DishwasherDRSFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has the wrong type; the quoted
    // text is used in that exception's message.
    target.textContent = Utils.findRequiredViewAsType(source, R.id.dishwasher_drs_content, "field 'textContent'", StyledTextView.class);
    target.textDisable = Utils.findRequiredViewAsType(source, R.id.dishwasher_drs_disable, "field 'textDisable'", StyledTextView.class);
    target.textReorder = Utils.findRequiredViewAsType(source, R.id.dishwasher_drs_reorder, "field 'textReorder'", StyledTextView.class);
    View view;
    // This view is both a field and a click target, so it is looked up once, then cast and given a
    // listener.
    view = Utils.findRequiredView(source, R.id.layoutDishwasherPods, "field 'layoutDishwasherPods' and method 'onClickLayoutDishwasherPods'");
    target.layoutDishwasherPods = Utils.castView(view, R.id.layoutDishwasherPods, "field 'layoutDishwasherPods'", RelativeLayout.class);
    layoutDishwasherPodsView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the first
    // one, so a double tap opens the picker only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLayoutDishwasherPods();
      }
    });
    target.podTitle = Utils.findRequiredViewAsType(source, R.id.dishwasherPodsTitle, "field 'podTitle'", StyledTextView.class);
    target.podValue = Utils.findRequiredViewAsType(source, R.id.dishwasherPodsValue, "field 'podValue'", StyledTextView.class);
    view = Utils.findRequiredView(source, R.id.layoutCurrentPod, "field 'layoutCurrentPod' and method 'onClickLayoutCurrentPod'");
    target.layoutCurrentPod = Utils.castView(view, R.id.layoutCurrentPod, "field 'layoutCurrentPod'", RelativeLayout.class);
    layoutCurrentPodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLayoutCurrentPod();
      }
    });
    target.currentPodValue = Utils.findRequiredViewAsType(source, R.id.dishwasherCurrentPodValue, "field 'currentPodValue'", StyledTextView.class);
    target.layoutManageButton = Utils.findRequiredViewAsType(source, R.id.layout_button_manage_drs, "field 'layoutManageButton'", RelativeLayout.class);
    // The manage button has no field of its own; only its enclosing layout is bound as
    // layoutManageButton.
    view = Utils.findRequiredView(source, R.id.button_manage_drs, "method 'onButtonManageDrsClicked'");
    manageDrsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButtonManageDrsClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DishwasherDRSFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textContent = null;
    target.textDisable = null;
    target.textReorder = null;
    target.layoutDishwasherPods = null;
    target.podTitle = null;
    target.podValue = null;
    target.layoutCurrentPod = null;
    target.currentPodValue = null;
    target.layoutManageButton = null;

    // Detaching the listeners stops the views from calling into the fragment after its view is
    // destroyed.
    layoutDishwasherPodsView.setOnClickListener(null);
    layoutDishwasherPodsView = null;
    layoutCurrentPodView.setOnClickListener(null);
    layoutCurrentPodView = null;
    manageDrsButtonView.setOnClickListener(null);
    manageDrsButtonView = null;
  }
}
