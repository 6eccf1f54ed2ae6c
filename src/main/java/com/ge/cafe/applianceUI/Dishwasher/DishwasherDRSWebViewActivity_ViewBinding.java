/*
 * Binds the activity's web view and loading icon, and wires the web view touch and exit button
 * click to the activity's handlers. The one-argument constructor searches the window's decor view.
 * The touch listener returns whatever onTouchWebView returns, so touches are consumed while a page
 * loads. unbind detaches both listeners and clears the fields; a second call throws.
 */
package com.ge.cafe.applianceUI.Dishwasher;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class DishwasherDRSWebViewActivity_ViewBinding implements Unbinder {
  private DishwasherDRSWebViewActivity target;

  private View webViewTouchView;

  private View exitButtonView;

  public DishwasherDRSWebViewActivity_ViewBinding(DishwasherDRSWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  public DishwasherDRSWebViewActivity_ViewBinding(final DishwasherDRSWebViewActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the touch listener. The same view is cast to WebView
    // and kept so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.webview_drs, "field 'webView' and method 'onTouchWebView'");
    target.webView = Utils.castView(view, R.id.webview_drs, "field 'webView'", WebView.class);
    webViewTouchView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouchWebView();
      }
    });
    target.loadingIcon = Utils.findRequiredView(source, R.id.loading_icon, "field 'loadingIcon'");
    view = Utils.findRequiredView(source, R.id.button_exit, "method 'onClickButtonExit'");
    exitButtonView = view;
    // The exit click is debounced, so rapid repeated taps do not start the exit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickButtonExit();
      }
    });
  }

  @Override
  public void unbind() {
    DishwasherDRSWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.loadingIcon = null;

    webViewTouchView.setOnTouchListener(null);
    webViewTouchView = null;
    exitButtonView.setOnClickListener(null);
    exitButtonView = null;
  }
}
