/*
 * Connects CommissioningStepOtherNetwork's annotated fields to views found under a root view, and
 * forwards name and password text changes and Connect clicks to the activity's handler methods.
 * The constructor looks up each required view and casts it to the field's type, then attaches
 * watchers and a click listener, keeping references to them. unbind reverses this with the same
 * references, clearing the activity's fields and detaching each listener it added.
 */
package com.ge.cafe.commissioning;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class CommissioningStepOtherNetwork_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which lets a second unbind call be detected.
   */
  private CommissioningStepOtherNetwork target;

  /**
   * Views and listeners are kept in fields so unbind can detach exactly the instances attached
   * here.
   */
  private View otherNetworkNameView;

  private TextWatcher otherNetworkNameTextWatcher;

  private View connectButtonView;

  private View passwordView;

  private TextWatcher passwordTextWatcher;

  public CommissioningStepOtherNetwork_ViewBinding(CommissioningStepOtherNetwork target) {
    // Uses the activity window's decor view as the root, so the activity's layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public CommissioningStepOtherNetwork_ViewBinding(final CommissioningStepOtherNetwork target,
      View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.commissioning_text_title, "field 'titleView'", TextView.class);
    // The quoted description names the field and method that need this view and appears in the
    // exception thrown when the id is missing.
    view = Utils.findRequiredView(source, R.id.commissioning_othernetworkname, "field 'otherNetEditView' and method 'onOtherNetworkNameEdited'");
    target.otherNetEditView = Utils.castView(view, R.id.commissioning_othernetworkname, "field 'otherNetEditView'", EditText.class);
    otherNetworkNameView = view;
    // Only afterTextChanged forwards to the activity, matching the AFTER_TEXT_CHANGED callback on
    // onOtherNetworkNameEdited; the other two methods are required by TextWatcher.
    otherNetworkNameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onOtherNetworkNameEdited(editable);
      }
    };
    ((TextView) view).addTextChangedListener(otherNetworkNameTextWatcher);
    view = Utils.findRequiredView(source, R.id.commissioning_button_next, "field 'connectButton' and method 'onClickConnectButton'");
    target.connectButton = Utils.castView(view, R.id.commissioning_button_next, "field 'connectButton'", Button.class);
    connectButtonView = view;
    // ButterKnife's debouncing listener ignores a second click arriving in quick succession, so a
    // double tap does not finish the activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickConnectButton();
      }
    });
    target.securityListView = Utils.findRequiredViewAsType(source, R.id.commissioning_securitylist, "field 'securityListView'", ListView.class);
    target.securitySpinner = Utils.findRequiredViewAsType(source, R.id.commissioning_othernetwork_security, "field 'securitySpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.commissioning_otherpassword, "field 'passwordEditView' and method 'onPasswordEdited'");
    target.passwordEditView = Utils.castView(view, R.id.commissioning_otherpassword, "field 'passwordEditView'", EditText.class);
    passwordView = view;
    // Forwards every completed edit of the password field to onPasswordEdited, which rechecks the
    // length rule and the button.
    passwordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onPasswordEdited(editable);
      }
    };
    ((TextView) view).addTextChangedListener(passwordTextWatcher);
  }

  @Override
  public void unbind() {
    CommissioningStepOtherNetwork target = this.target;
    // Calling unbind twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the activity's view fields so it stops referring to views that may outlive the
    // binding.
    target.titleView = null;
    target.otherNetEditView = null;
    target.connectButton = null;
    target.securityListView = null;
    target.securitySpinner = null;
    target.passwordEditView = null;

    ((TextView) otherNetworkNameView).removeTextChangedListener(otherNetworkNameTextWatcher);
    otherNetworkNameTextWatcher = null;
    otherNetworkNameView = null;
    connectButtonView.setOnClickListener(null);
    connectButtonView = null;
    ((TextView) passwordView).removeTextChangedListener(passwordTextWatcher);
    passwordTextWatcher = null;
    passwordView = null;
  }
}
