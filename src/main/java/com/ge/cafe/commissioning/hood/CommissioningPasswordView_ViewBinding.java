/*
 * Binds CommissioningPasswordView's input, image, description and Next button, and resolves its
 * two colours from the view's context. The input gets a text watcher that calls checkPassword
 * after each edit, and the Next button gets a debouncing click listener that calls next(). unbind
 * removes the watcher and the click listener and nulls the four view fields, leaving the int
 * colours in place, and it may run only once.
 */
package com.ge.cafe.commissioning.hood;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class CommissioningPasswordView_ViewBinding implements Unbinder {
  private CommissioningPasswordView target;

  private View passwordInputView;

  private TextWatcher passwordInputTextWatcher;

  private View nextButtonView;

  public CommissioningPasswordView_ViewBinding(CommissioningPasswordView target) {
    // The view itself is the search root, so this must run after initViews has inflated the
    // layout.
    this(target, target);
  }

  public CommissioningPasswordView_ViewBinding(final CommissioningPasswordView target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.password_view, "field 'passwordInput' and method 'checkPassword'");
    target.passwordInput = Utils.castView(view, R.id.password_view, "field 'passwordInput'", EditText.class);
    passwordInputView = view;
    // Only afterTextChanged is forwarded, once per change, whether the user typed or setText was
    // called.
    passwordInputTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.checkPassword(p0);
      }
    };
    ((TextView) view).addTextChangedListener(passwordInputTextWatcher);
    target.mainImageView = Utils.findRequiredViewAsType(source, R.id.commissioning_image_view, "field 'mainImageView'", ImageView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.next_button, "field 'nextButton' and method 'next'");
    target.nextButton = Utils.castView(view, R.id.next_button, "field 'nextButton'", Button.class);
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    // Both colours are read through ContextCompat with the view's context, which resolves them the
    // same way on all API levels.
    Context context = source.getContext();
    target.warningColor = ContextCompat.getColor(context, R.color.colorWarning);
    target.normalColor = ContextCompat.getColor(context, R.color.colorPrimaryText);
  }

  @Override
  public void unbind() {
    CommissioningPasswordView target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.passwordInput = null;
    target.mainImageView = null;
    target.descriptionView = null;
    target.nextButton = null;

    ((TextView) passwordInputView).removeTextChangedListener(passwordInputTextWatcher);
    passwordInputTextWatcher = null;
    passwordInputView = null;
    // The click listener is cleared so a late tap does not call next() after unbind.
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
