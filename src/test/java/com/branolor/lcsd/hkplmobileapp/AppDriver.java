package com.branolor.lcsd.hkplmobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import stubs.libraryservice.LibraryService;

/**
 * The host's part for tests and the start command: starts the library service stand-in, launches the app from
 * its launcher intent as the manifest declares it, lets the main looper and the app's worker threads run, and
 * taps what a user taps (the two terms dialogs). It replaces no class of the app.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** Runs the main looper until nothing is left, waiting for the app's worker threads (network tasks). */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Starts the library service afresh (its data as shipped) and the app from its launcher intent, and follows it
     * through the splash and the terms to the home screen.
     */
    public static FragmentActivity startToHome(Consumer<Object> onScreen) throws Exception {
        LibraryService.stop();
        LibraryService.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcherName = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcherName);
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcherClass, launcher).setup();
        onScreen.accept(splash.get());
        Intent next = null;
        List<Dialog> accepted = new ArrayList<>();
        for (int i = 0; i < 600 && next == null; i++) {
            idle(50);
            SystemClock.sleep(50);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && !accepted.contains(dialog)) {
                View accept = dialog.findViewById(R.id.start_disclaimer_accept_btn);
                if (accept != null) {
                    onScreen.accept(dialog);
                    accepted.add(dialog);
                    accept.performClick();
                }
            }
            Intent started = shadowOf(splash.get()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                next = started;
            }
        }
        if (next == null) {
            throw new AssertionError("the splash did not go on; last dialog: " + texts(lastDialogView()));
        }
        @SuppressWarnings("unchecked")
        Class<? extends FragmentActivity> homeClass =
                (Class<? extends FragmentActivity>) Class.forName(next.getComponent().getClassName());
        FragmentActivity home = Robolectric.buildActivity(homeClass, next).setup().get();
        idle(1500);
        onScreen.accept(home);
        return home;
    }

    /** Waits (running the main looper) until the activity starts one of the app's activities, then creates it. */
    public static Activity followStarted(Activity from, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle(50);
            Intent started = shadowOf(from).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
                    Activity next = Robolectric.buildActivity(type, started).setup().get();
                    idle(300);
                    return next;
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError(from.getClass().getSimpleName() + " started nothing; shown: " + texts(lastDialogView()));
    }

    /** Signs in from the home screen through the top bar's user button and the sign-in screen; returns the new home. */
    public static Activity signIn(Activity home, String card, String pin) {
        home.findViewById(R.id.top_bar_user).performClick();
        Activity signIn = followStarted(home, 5000);
        ((TextView) signIn.findViewById(R.id.signin_dialog_login)).setText(card);
        ((TextView) signIn.findViewById(R.id.signin_dialog_password)).setText(pin);
        signIn.findViewById(R.id.signin_dialog_signin_btn).performClick();
        return followStarted(signIn, 20000);
    }

    /**
     * Opens the menu with the top bar's button (the pane slides as frames pass), taps the entry showing the title,
     * then runs the app for the given time.
     */
    public static void openMenu(Activity home, String title, long millis) {
        home.findViewById(R.id.menu_button).performClick();
        SlidingPaneLayout pane = home.findViewById(R.id.sp);
        for (int i = 0; i < 50 && !pane.isOpen(); i++) {
            SystemClock.sleep(20);
            pane.computeScroll();
        }
        ListView menu = home.findViewById(R.id.navigation_menu_list);
        for (int i = 0; i < menu.getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (texts(row).contains(title)) {
                menu.performItemClick(row, i, i);
                idle(millis);
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    public static View lastDialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : dialog.getWindow().getDecorView();
    }

    /** The texts a user sees in a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
