/*
 * Drives the precision-cooking recipe activity through its views as a user would: views are found
 * by their visible text or by id, tapped, and the start-cooking alert is read through its fragment
 * tag. Each action that clicks something idles the main looper afterwards, so the work a click
 * posts has run before the test checks the result.
 */
package com.ge.cafe.applianceUI.Oven;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ge.cafe.ViewUtility.AlertDialogFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The recipe activity as the user sees it: taps on what shows, the title, the alert shown. */
class PrecisionScreen {
  final ActivityController<OvenPrecisionCookRecipeActivity> controller;

  PrecisionScreen(Intent intent) {
    // setup() takes the activity through to resumed; the idle after it runs what the start posted.
    controller = Robolectric.buildActivity(OvenPrecisionCookRecipeActivity.class, intent).setup();
    idle();
  }

  OvenPrecisionCookRecipeActivity activity() {
    return controller.get();
  }

  /**
   * This is static so that PrecisionOven can idle after clicks on the oven screen as well.
   */
  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Taps the shown text's nearest clickable view (a row, a menu entry or a button). */
  void tap(String text) {
    View view = find(activity().findViewById(android.R.id.content), text);
    if (view == null) {
      throw new AssertionError("not shown: " + text);
    }
    // Climbs from the matched text to its nearest clickable ancestor, or keeps the text itself if
    // it is clickable, since rows and menu entries take the click rather than their labels.
    while (!view.isClickable()) {
      view = (View) view.getParent();
    }
    view.performClick();
    idle();
  }

  void tap(int id) {
    activity().findViewById(id).performClick();
    idle();
  }

  boolean shows(String text) {
    return find(activity().findViewById(android.R.id.content), text) != null;
  }

  @SuppressWarnings("unchecked")
  <T extends View> T view(int id) {
    return (T) activity().findViewById(id);
  }

  String text(int id) {
    return ((TextView) view(id)).getText().toString();
  }

  String title() {
    return text(com.ge.cafe.R.id.nick_name_label);
  }

  /** The start-cooking alert, or null when none shows. */
  AlertDialog alert() {
    // The lookup goes by fragment tag, so only the start-cooking dialog counts and other dialogs
    // leave this null.
    AlertDialogFragment fragment = (AlertDialogFragment) activity().getSupportFragmentManager()
        .findFragmentByTag("tag_start_cooking_notification_dialog");
    return fragment == null ? null : (AlertDialog) fragment.getDialog();
  }

  boolean alertShows(String text) {
    // Searches the dialog's own window, since the alert is not part of the activity's content
    // view.
    return alert() != null && find(alert().getWindow().getDecorView(), text) != null;
  }

  /** Presses the alert's button that carries this label. */
  void answer(String label) {
    AlertDialog alert = alert();
    // Buttons are tried positive, neutral, then negative; the first that exists, carries exactly
    // this label and is visible is pressed, so a hidden button with the same label is skipped.
    for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
        DialogInterface.BUTTON_NEGATIVE}) {
      if (alert.getButton(which) != null && label.equals(alert.getButton(which).getText().toString())
          && alert.getButton(which).getVisibility() == View.VISIBLE) {
        alert.getButton(which).performClick();
        idle();
        return;
      }
    }
    throw new AssertionError("no button " + label);
  }

  private static View find(View view, String text) {
    // A view that is not visible hides its whole subtree, so text inside gone or invisible
    // containers never matches.
    if (view.getVisibility() != View.VISIBLE) {
      return null;
    }
    // The text must match in full; the search is depth first and returns the first match in child
    // order.
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
