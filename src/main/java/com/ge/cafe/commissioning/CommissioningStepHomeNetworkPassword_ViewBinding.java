/*
 * Connects the password activity to its layout. The constructor finds the title, content, input
 * and connect button and stores them in the activity's fields. It makes every edit of the input
 * call checkPassword and sends clicks on the connect button to onClickConnectButton. Clicks on the
 * password layout and on its label both go to byPass. Each view and listener it attaches is kept
 * in a field, so unbind can detach them and clear the activity's views; unbind may run only once.
 */
package com.ge.cafe.commissioning;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class CommissioningStepHomeNetworkPassword_ViewBinding implements Unbinder {
  private CommissioningStepHomeNetworkPassword target;

  private View passwordInputView;

  private TextWatcher passwordTextWatcher;

  private View nextButtonView;

  private View passwordLayoutView;

  private View passwordTextView;

  public CommissioningStepHomeNetworkPassword_ViewBinding(CommissioningStepHomeNetworkPassword target) {
    // The window's decor view is the root of the lookups, so every id in the content layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public CommissioningStepHomeNetworkPassword_ViewBinding(final CommissioningStepHomeNetworkPassword target,
      View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.commissioning_text_title, "field 'titleView'", TextView.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.commissioning_text_content, "field 'contentView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.commissioning_ap_password_input, "field 'homePassword' and method 'checkPassword'");
    target.homePassword = Utils.castView(view, R.id.commissioning_ap_password_input, "field 'homePassword'", EditText.class);
    passwordInputView = view;
    // Only afterTextChanged does any work. It passes the whole Editable, whose length
    // checkPassword compares with the minimum for the security type.
    passwordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.checkPassword(s);
      }
    };
    ((TextView) view).addTextChangedListener(passwordTextWatcher);
    view = Utils.findRequiredView(source, R.id.commissioning_button_next, "field 'connectButton' and method 'onClickConnectButton'");
    target.connectButton = Utils.castView(view, R.id.commissioning_button_next, "field 'connectButton'", Button.class);
    nextButtonView = view;
    // Debounced so that a double tap does not call setResult and finish twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickConnectButton();
      }
    });
    // The layout and its label both lead to byPass, so a tap anywhere around the field focuses the
    // input.
    view = Utils.findRequiredView(source, R.id.commissioning_ap_password_layout, "method 'byPass'");
    passwordLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.byPass();
      }
    });
    view = Utils.findRequiredView(source, R.id.commissioning_text_ap_password, "method 'byPass'");
    passwordTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.byPass();
      }
    });
  }

  @Override
  public void unbind() {
    CommissioningStepHomeNetworkPassword target = this.target;
    // target is set to null just below, so a second unbind fails here instead of touching cleared
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.contentView = null;
    target.homePassword = null;
    target.connectButton = null;

    ((TextView) passwordInputView).removeTextChangedListener(passwordTextWatcher);
    passwordTextWatcher = null;
    passwordInputView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    passwordLayoutView.setOnClickListener(null);
    passwordLayoutView = null;
    passwordTextView.setOnClickListener(null);
    passwordTextView = null;
  }
}
