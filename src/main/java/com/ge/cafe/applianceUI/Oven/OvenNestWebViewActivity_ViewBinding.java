/*
 * Wires OvenNestWebViewActivity's views in the form ButterKnife generates. The one-argument
 * constructor binds against the window's decor view: it looks up the WebView, the loading icon and
 * the exit button by id, and forwards touch and click events to the activity's handlers. unbind
 * clears those fields and listeners and may be called only once.
 */
package com.ge.cafe.applianceUI.Oven;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class OvenNestWebViewActivity_ViewBinding implements Unbinder {
  private OvenNestWebViewActivity activity;

  private View touchView;
  private View exitButton;

  public OvenNestWebViewActivity_ViewBinding(OvenNestWebViewActivity target) {
      this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  public OvenNestWebViewActivity_ViewBinding(final OvenNestWebViewActivity target, View source) {
      this.activity = target;

      View view;
      // findRequiredView throws if the id is absent; the description string names the field and
      // method in that error.
      view = Utils.findRequiredView(source, R.id.webview_nest, "field 'webView' and method 'onTouchWebView'");
      target.webView = Utils.castView(view, R.id.webview_nest, "field 'webView'", WebView.class);
      touchView = view;
      view.setOnTouchListener(new android.view.View.OnTouchListener() {
        @Override
        public boolean onTouch(View p0, MotionEvent p1) {
            // The activity's return value decides whether the WebView still receives the touch.
            return target.onTouchWebView();
        }
      });
      target.loadingIcon = Utils.findRequiredView(source, R.id.loading_icon, "field 'loadingIcon'");
      view = Utils.findRequiredView(source, R.id.button_exit, "method 'onClickButtonExit'");
      exitButton = view;
      // DebouncingOnClickListener drops rapid repeat clicks, so the exit handler does not run
      // twice for a double tap.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickButtonExit();
        }
      });
  }

  @Override
  public void unbind() {
    OvenNestWebViewActivity target = this.activity;
    // The first call nulls activity, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.webView = null;
    target.loadingIcon = null;

    touchView.setOnTouchListener(null);
    touchView = null;

    exitButton.setOnClickListener(null);
    exitButton = null;

  }
}
