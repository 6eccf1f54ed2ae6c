/*
 * Base card for one dashboard appliance. Subclasses supply attribute handling, images, theme and
 * redraw logic, while this class holds the nickname and online flag they render.
 */
package com.ge.cafe.applianceUI.dashboard;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class ApplianceCardView extends CardView {
  protected String nickName = "";
  protected boolean isOnline;
  public ApplianceCardView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // applyAttributes runs inside the constructor, before a subclass's own field initializers, so
    // implementations cannot rely on those fields yet.
    applyAttributes(attrs);
  }

  abstract void applyAttributes(AttributeSet attrs);

  public abstract void refreshView();

  public abstract void setApplianceImage(String uriString);

  public abstract void setCardImage(int resourceId);

  public abstract void setImageColorFilter(int colorRes);
  /**
   * Sets the appliance card color theme
   */
  public abstract void setThemeColor(int colorPrimary);

  public void setIsOnline(boolean isOnline) {
    this.isOnline = isOnline;
    // Changing the online flag redraws at once. The nickname setters do not redraw, so the adapter
    // sets the nickname first.
    refreshView();
  }



  @Override protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
    FrameLayout.LayoutParams params = super.generateDefaultLayoutParams();
    // Cards always fill the parent's width, whatever the default params say.
    params.width = FrameLayout.LayoutParams.MATCH_PARENT;

    return params;
  }

  public void setNickName(int resId) {
    nickName = getContext().getString(resId);
  }

  public void setNickName(String nick) {
    nickName = nick;
  }

  public void setNickName(Spanned spanned) {
    nickName = spanned.toString();
  }
}
