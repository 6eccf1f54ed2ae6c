/*
 * Connects ProductInfoFragment to its inflated layout. The constructor looks up six text views and
 * three buttons by id, sends each button's clicks to its fragment method and loads two strings
 * from resources. The button views are kept so that unbind can detach their listeners after it
 * clears the fragment's view fields. An instance binds once and can be unbound only once.
 */
package com.ge.cafe.applianceUI.hood;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class ProductInfoFragment_ViewBinding implements Unbinder {
  private ProductInfoFragment target;

  private View editNicknameButton;
  private View softwareUpdateButton;
  private View removeApplianceButton;

  /**
   * Each findRequired call throws when the id is absent from source, and the message names the
   * field or method. A layout without one of these ids therefore fails at bind time.
   */
  public ProductInfoFragment_ViewBinding(final ProductInfoFragment target, View source) {
    this.target = target;

    target.productNameTextView = Utils.findRequiredViewAsType(source, R.id.appliance_text_view, "field 'productNameTextView'", TextView.class);
    target.nickNameTextView = Utils.findRequiredViewAsType(source, R.id.nick_name_text_view, "field 'nickNameTextView'", TextView.class);
    target.modelNumberTextView = Utils.findRequiredViewAsType(source, R.id.model_number_text_view, "field 'modelNumberTextView'", TextView.class);
    target.serialNumberTextView = Utils.findRequiredViewAsType(source, R.id.serial_number_text_view, "field 'serialNumberTextView'", TextView.class);
    target.softwareVersionTextView = Utils.findRequiredViewAsType(source, R.id.software_version_text_view, "field 'softwareVersionTextView'", TextView.class);
    target.wiFiNumberTextView = Utils.findRequiredViewAsType(source, R.id.wifi_version_text_view, "field 'wiFiNumberTextView'", TextView.class);
    View view;
    // The local view variable is reused for each button. The matching field keeps a reference for
    // unbind.
    view = Utils.findRequiredView(source, R.id.btn_edit_nickname, "method 'onEditNicknameButtonClicked'");
    editNicknameButton = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous click has been
    // handled. This keeps a quick double tap from running the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditNicknameButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_software_update, "method 'onSoftwareUpdateButtonClicked'");
    softwareUpdateButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSoftwareUpdateButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_remove_appliance, "method 'onRemoveApplianceButtonClicked'");
    removeApplianceButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemoveApplianceButtonClicked();
      }
    });

    // The strings are read through the source view's context, so they follow that context's
    // current resources.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.undefinedMessage = res.getString(R.string.fragment_dishwasher_product_info_undefined);
    target.hood = res.getString(R.string.label_hood);
  }

  @Override
  public void unbind() {
    // A second call finds target already null and throws.
    ProductInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are null, any use of them in the fragment after unbind throws
    // NullPointerException.
    target.productNameTextView = null;
    target.nickNameTextView = null;
    target.modelNumberTextView = null;
    target.serialNumberTextView = null;
    target.softwareVersionTextView = null;
    target.wiFiNumberTextView = null;

    // Removing the listeners stops the old views from calling into the fragment.
    editNicknameButton.setOnClickListener(null);
    editNicknameButton = null;
    softwareUpdateButton.setOnClickListener(null);
    softwareUpdateButton = null;
    removeApplianceButton.setOnClickListener(null);
    removeApplianceButton = null;
  }
}
