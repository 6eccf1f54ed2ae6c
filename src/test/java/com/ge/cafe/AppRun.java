package com.ge.cafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.account.ExternalSignInActivity;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.commonframework.xmpp.XmppManager;

import java.security.Security;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIns;

/**
 * The README's start command: the stand-ins, then the app as a phone runs it (Robolectric makes
 * the application from the manifest, then the launcher activity starts). It follows every
 * activity the app starts and prints each screen it reaches with its visible texts; where a
 * person would act (the sign-in button and page, a dialog's OK) it does what a person would. It
 * ends on the dashboard once the appliances' status stops changing. Not a test: surefire runs it only when
 * asked by name (mvn test -Dtest=AppRun).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppRun {
  /**
   * Shared by the whole class; started before the test and stopped after it.
   */
  private static StandIns standIns;
  /**
   * The open screens, with the top one at the head: push adds to the head and peek reads it.
   */
  private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
  /**
   * Keyed by the screen that started another one for a result, so close() can deliver that result
   * when the started screen goes away.
   */
  private final Map<Activity, ShadowActivity.IntentForResult> waitingForResult = new HashMap<>();
  /**
   * WelcomeActivity instances whose sign-in button has already been tapped, so each instance is
   * tapped only once.
   */
  private final Set<Activity> acted = new HashSet<>();
  /**
   * The last printed screen line; print() compares against it to print only changes.
   */
  private String shown = "";
  /**
   * The last dialog answered, so the same dialog is not printed and pressed on every turn.
   */
  private Dialog answered;

  @BeforeClass
  public static void startStandIns() throws Exception {
    Security.removeProvider("Conscrypt");
    standIns = new StandIns(0);
    System.setProperty(StandIns.SETTING, standIns.setting());
  }

  @AfterClass
  public static void stopStandIns() throws Exception {
    standIns.stop();
  }

  @Test
  public void run() throws Exception {
    open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
    // Hard limit on the run, whatever the app does.
    long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(180);
    // The deadline after which an unchanged dashboard ends the run. Every newly printed screen
    // moves it to 5 s from then; for example, a print at t = 10 s lets the run end on the first
    // quiet turn after t = 15 s.
    long settled = end;
    while (System.currentTimeMillis() < end && !screens.isEmpty()) {
      // Advances the main looper's clock by 250 ms and runs the tasks that fall due.
      ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
      Thread.sleep(50);
      Activity top = screens.peek().get();
      if (print(top)) {
        settled = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5);
      } else if (top instanceof DashboardActivity && System.currentTimeMillis() > settled) {
        System.out.println("== the dashboard shows the account's appliances; the run ends here");
        XmppManager.getInstance().disconnect();
        return;
      }
      // After a dialog is answered the turn restarts, so the screen is printed again once the
      // answer has taken effect.
      if (answerDialog()) {
        continue;
      }
      // acted.add is false for an instance already tapped.
      if (top instanceof WelcomeActivity && acted.add(top)) {
        System.out.println("   (taps " + ((TextView) top.findViewById(R.id.buttonSignIn)).getText() + ")");
        top.findViewById(R.id.buttonSignIn).performClick();
      }
      // This runs on every turn; signInOnThePage returns at once until a page has loaded and after
      // it has been submitted.
      if (top instanceof ExternalSignInActivity) {
        signInOnThePage((WebView) top.findViewById(R.id.webview));
      }
      // Takes the next activity this screen started. A plain startActivity records a request code
      // of -1, so only a non-negative code marks a start for result.
      ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
      if (next != null && next.requestCode >= 0) {
        waitingForResult.put(top, next);
      }
      // The finishing screen is closed before the new one opens, so the new screen lands above the
      // correct one. For example, a splash that starts the welcome screen and finishes leaves only
      // the welcome screen.
      if (top.isFinishing() || top.isDestroyed()) {
        close();
      }
      if (next != null) {
        open(next.intent);
      }
    }
    System.out.println("== stopped: " + (screens.isEmpty() ? "the app closed" : "time is up"));
  }

  private void open(Intent intent) {
    // An intent with CLEAR_TASK replaces the whole stack, as on a phone. Otherwise the covered
    // screen is paused and stopped.
    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
      while (!screens.isEmpty()) {
        close();
      }
    } else if (!screens.isEmpty()) {
      screens.peek().pause().stop();
    }
    try {
      // The intent must name its component. The class is loaded from that name and must be an
      // Activity.
      Class<? extends Activity> type =
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      // setup() runs create, start and resume, so the new screen is shown before the next turn.
      screens.push(Robolectric.buildActivity(type, intent).setup());
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The top screen closes; the one below gets its result, as a phone hands it back. */
  private void close() {
    ActivityController<? extends Activity> closing = screens.pop();
    Activity closed = closing.get();
    // A screen that already destroyed itself is not driven through pause and stop again.
    if (!closed.isDestroyed()) {
      closing.pause().stop().destroy();
    }
    if (!screens.isEmpty()) {
      ActivityController<? extends Activity> below = screens.peek();
      // Removed whether or not a result follows, so a stale request is never delivered later.
      ShadowActivity.IntentForResult forResult = waitingForResult.remove(below.get());
      // The screen below restarts and receives any result before it resumes, the order Android
      // uses.
      below.restart();
      if (forResult != null) {
        shadowOf(below.get()).receiveResult(forResult.intent, shadowOf(closed).getResultCode(),
            shadowOf(closed).getResultIntent());
      }
      below.resume();
    }
  }

  /** What a person types on the sign-in page; the page then redirects back to the app. */
  private void signInOnThePage(WebView page) throws Exception {
    // The address the app last loaded in its WebView, or null before any load.
    String loaded = shadowOf(page).getLastLoadedUrl();
    // The "done:" prefix marks a page that has already been submitted, so the form is posted only
    // once per page.
    if (loaded == null || loaded.startsWith("done:")) {
      return;
    }
    Uri uri = Uri.parse(loaded);
    System.out.println("   (signs in on the page as " + StandIns.EMAIL + ")");
    String redirect = StandIns.submitSignInPage(loaded.split("\\?")[0], uri.getQueryParameter("client_id"),
        uri.getQueryParameter("state"), uri.getQueryParameter("redirect_uri"), StandIns.EMAIL);
    // Marks this page as handled for the next turns.
    page.loadUrl("done:" + loaded);
    // Hands the redirect address to the app's WebViewClient as a page starting, as a real WebView
    // would when the page redirects.
    shadowOf(page).getWebViewClient().onPageStarted(page, redirect, null);
  }

  /** A dialog the app shows is printed, then answered with its positive button. */
  private boolean answerDialog() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    // Nothing is returned for no dialog, the dialog already answered, or one no longer showing.
    if (dialog == null || dialog == answered || !dialog.isShowing()) {
      return false;
    }
    answered = dialog;
    System.out.println("   dialog: " + texts(dialog.getWindow().getDecorView()));
    // Only a MaterialDialog gets its positive button pressed, and only if that button is visible.
    // Other dialogs are printed but not acted on.
    if (dialog instanceof MaterialDialog) {
      View ok = ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE);
      if (ok != null && ok.getVisibility() == View.VISIBLE) {
        System.out.println("   (presses " + ((TextView) ok).getText() + ")");
        ok.performClick();
      }
    }
    // True even when no button was pressed, so run() starts a new turn.
    return true;
  }

  /** Prints the screen when it shows something new; says whether it did. */
  private boolean print(Activity screen) {
    // Names of the visible fragments, e.g. " with LoginFragment, InfoFragment". The leading " with
    // " is added only before the first name.
    StringBuilder fragments = new StringBuilder();
    if (screen instanceof FragmentActivity) {
      for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
        if (fragment != null && fragment.isVisible()) {
          fragments.append(fragments.length() == 0 ? " with " : ", ").append(fragment.getClass().getSimpleName());
        }
      }
    }
    // e.g. "WelcomeActivity: [Sign in] [Create account] ".
    String now = screen.getClass().getSimpleName() + fragments + ": " + texts(screen.getWindow().getDecorView());
    // An unchanged screen is not printed again and does not move the dashboard deadline.
    if (now.equals(shown)) {
      return false;
    }
    shown = now;
    System.out.println("== " + now);
    return true;
  }

  private static String texts(View view) {
    // A hidden view contributes nothing, and neither do its children.
    if (view.getVisibility() != View.VISIBLE) {
      return "";
    }
    StringBuilder out = new StringBuilder();
    // Only non-empty texts are kept, with line breaks turned into spaces so each screen prints on
    // one line.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.append('[').append(((TextView) view).getText().toString().replace('\n', ' ')).append("] ");
    }
    // Depth-first, with children in layout order, so the texts read in the order the views are
    // nested.
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        out.append(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return out.toString();
  }
}
