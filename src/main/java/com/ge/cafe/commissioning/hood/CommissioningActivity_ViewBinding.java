/*
 * Connects CommissioningActivity's titleView and viewPager fields to views in its window and
 * registers a page-change listener that calls onPageChanged. unbind clears the fields and removes
 * that listener, and it may run only once.
 */
package com.ge.cafe.commissioning.hood;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.BlockableViewPager;

public class CommissioningActivity_ViewBinding implements Unbinder {
  private CommissioningActivity target;

  private View pagerView;

  private ViewPager.OnPageChangeListener pageChangeListener;

  public CommissioningActivity_ViewBinding(CommissioningActivity target) {
    // The root is the window's decor view, so the lookups succeed only after setContentView;
    // onCreate calls bind right after it.
    this(target, target.getWindow().getDecorView());
  }

  public CommissioningActivity_ViewBinding(final CommissioningActivity target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.commissioning_pager, "field 'viewPager' and method 'onPageChanged'");
    target.viewPager = Utils.castView(view, R.id.commissioning_pager, "field 'viewPager'", BlockableViewPager.class);
    pagerView = view;
    // Only onPageSelected is forwarded, so onPageChanged runs once for each selected page and not
    // on every scroll step.
    pageChangeListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        target.onPageChanged(position);
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    };
    ((ViewPager) view).addOnPageChangeListener(pageChangeListener);
  }

  @Override
  public void unbind() {
    CommissioningActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.viewPager = null;

    ((ViewPager) pagerView).removeOnPageChangeListener(pageChangeListener);
    pageChangeListener = null;
    pagerView = null;
  }
}
