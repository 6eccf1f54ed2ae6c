/*
 * Adds the send button's click handler on top of the base binding. After the base fields are
 * bound, a debouncing listener forwards clicks to onClickSendButton. unbind removes that listener
 * before the base clears the fields.
 */
package com.ge.cafe.applianceUI.scanToCook;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class ScanToCookInstructionRecipeFragment_ViewBinding extends ScanToCookBaseFragment_ViewBinding {
  private ScanToCookInstructionRecipeFragment target;

  private View sendButtonView;

  public ScanToCookInstructionRecipeFragment_ViewBinding(ScanToCookInstructionRecipeFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.sendButton, "method 'onClickSendButton'");
    sendButtonView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a fast double tap does not call
    // onClickSendButton twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSendButton();
      }
    });
  }

  @Override
  public void unbind() {
    // This class keeps its own target reference, so a second unbind throws here before the
    // listener cleanup or the base unbind runs.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    sendButtonView.setOnClickListener(null);
    sendButtonView = null;

    super.unbind();
  }
}
