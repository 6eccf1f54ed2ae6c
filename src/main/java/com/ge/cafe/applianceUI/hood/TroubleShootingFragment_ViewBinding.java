/*
 * Connects TroubleShootingFragment to its inflated layout. The constructor looks up the labels,
 * content layouts and support text, binds each of the two expand buttons both as an ImageView
 * field and as a click target, wires the two action buttons and loads the arrow drawable. The four
 * clickable views are kept so that unbind can detach their listeners after it clears the
 * fragment's fields. An instance binds once and can be unbound only once.
 */
package com.ge.cafe.applianceUI.hood;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class TroubleShootingFragment_ViewBinding implements Unbinder {
  private TroubleShootingFragment target;

  private View flashExpandButton;
  private View noWifiExpandButton;
  private View disconnectReconnectButton;
  private View reconnectWifiButton;

  public TroubleShootingFragment_ViewBinding(final TroubleShootingFragment target, View source) {
    this.target = target;

    target.flashTextLabel = Utils.findRequiredViewAsType(source, R.id.flash_text_label, "field 'flashTextLabel'", TextView.class);
    View view;
    // The expand button is looked up once and then cast, because the same view serves both as the
    // flashLabelIcon field and as the toggle's click target. castView throws if the view is not an
    // ImageView.
    view = Utils.findRequiredView(source, R.id.flash_expand_button, "field 'flashLabelIcon' and method 'toggleFlashErrorDescriptions'");
    target.flashLabelIcon = Utils.castView(view, R.id.flash_expand_button, "field 'flashLabelIcon'", ImageView.class);
    flashExpandButton = view;
    // Debouncing ignores clicks that arrive before the previous one has been handled, so a quick
    // double tap does not toggle the section twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleFlashErrorDescriptions();
      }
    });
    // The content layouts are bound as plain View fields, so no type cast is needed.
    target.flashContentLayout = Utils.findRequiredView(source, R.id.flash_content_layout, "field 'flashContentLayout'");
    target.noWifiTextLabel = Utils.findRequiredViewAsType(source, R.id.no_wifi_text_label, "field 'noWifiTextLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.no_wifi_expand_button, "field 'noWifiLabelIcon' and method 'toggleFNoWifiErrorDescriptions'");
    target.noWifiLabelIcon = Utils.castView(view, R.id.no_wifi_expand_button, "field 'noWifiLabelIcon'", ImageView.class);
    noWifiExpandButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleFNoWifiErrorDescriptions();
      }
    });
    target.noWifiContentLayout = Utils.findRequiredView(source, R.id.no_wifi_content_layout, "field 'noWifiContentLayout'");
    target.customerSupportText = Utils.findRequiredViewAsType(source, R.id.text_customer_support, "field 'customerSupportText'", TextView.class);
    // The two action buttons have no fields in the fragment, so only this binding keeps references
    // to them.
    view = Utils.findRequiredView(source, R.id.disconnect_reconnect_module_button, "method 'onClickedDisconnectAndReconnectModuleButton'");
    disconnectReconnectButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickedDisconnectAndReconnectModuleButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.reconnect_wifi_button, "method 'onClickedReconnectButton'");
    reconnectWifiButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickedReconnectButton();
      }
    });

    Context context = source.getContext();
    // ContextCompat loads the vector drawable through the support library for whatever platform
    // version is running.
    target.expandIcon = ContextCompat.getDrawable(context, R.drawable.vector_ic_arrow_down_black_24dp);
  }

  @Override
  public void unbind() {
    TroubleShootingFragment target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every view field is cleared here; the expandIcon drawable stays set.
    target.flashTextLabel = null;
    target.flashLabelIcon = null;
    target.flashContentLayout = null;
    target.noWifiTextLabel = null;
    target.noWifiLabelIcon = null;
    target.noWifiContentLayout = null;
    target.customerSupportText = null;

    // Removing the listeners stops the old buttons from calling into the fragment.
    flashExpandButton.setOnClickListener(null);
    flashExpandButton = null;
    noWifiExpandButton.setOnClickListener(null);
    noWifiExpandButton = null;
    disconnectReconnectButton.setOnClickListener(null);
    disconnectReconnectButton = null;
    reconnectWifiButton.setOnClickListener(null);
    reconnectWifiButton = null;
  }
}
