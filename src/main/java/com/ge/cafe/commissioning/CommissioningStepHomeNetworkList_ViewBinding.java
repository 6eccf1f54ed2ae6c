/*
 * Wires the network-list activity to its layout. The constructor finds the title, question and
 * list views by id and stores them in the activity's fields. It sends touches on the list to
 * handleListViewTouchEvent and refresh-button clicks to updateNetworkList. unbind undoes this
 * once, clearing the view fields and both listeners; a second call throws.
 */
package com.ge.cafe.commissioning;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ge.cafe.R;

public class CommissioningStepHomeNetworkList_ViewBinding implements Unbinder {
  private CommissioningStepHomeNetworkList target;

  private View networkListView;

  private View refreshButtonView;

  public CommissioningStepHomeNetworkList_ViewBinding(CommissioningStepHomeNetworkList target) {
    // The window's decor view is the root of the search, so every id in the activity's content
    // layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  public CommissioningStepHomeNetworkList_ViewBinding(final CommissioningStepHomeNetworkList target, View source) {
    this.target = target;

    View view;
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.commissioning_text_title, "field 'titleTextView'", TextView.class);
    target.questionTextView = Utils.findRequiredViewAsType(source, R.id.commissioning_question, "field 'questionTextView'", TextView.class);
    // The list is fetched once as a plain View and then cast, so the same reference can be kept
    // for removing the touch listener in unbind.
    view = Utils.findRequiredView(source, R.id.commissioning_list, "field 'homeNetListView' and method 'handleListViewTouchEvent'");
    target.homeNetListView = Utils.castView(view, R.id.commissioning_list, "field 'homeNetListView'", ListView.class);
    networkListView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The activity's handler passes the event to the list itself and then returns true, so
        // this listener consumes every touch on the list.
        return target.handleListViewTouchEvent(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.commissioning_button_refresh, "method 'updateNetworkList'");
    refreshButtonView = view;
    // Debounced so that a quick double tap does not start two NetworkListTask requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.updateNetworkList();
      }
    });
  }

  @Override
  public void unbind() {
    CommissioningStepHomeNetworkList target = this.target;
    // target is set to null just below, so this check makes any later call fail at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.questionTextView = null;
    target.homeNetListView = null;

    networkListView.setOnTouchListener(null);
    networkListView = null;
    refreshButtonView.setOnClickListener(null);
    refreshButtonView = null;
  }
}
