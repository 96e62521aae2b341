package com.branolor.lcsd.hkplmobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.libraryservice.LibraryService;
import stubs.libraryservice.Notifications;

@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {
    @AfterClass
    public static void stopService() {
        LibraryService.stop();
    }

    static void openMenu(Activity home, String title) {
        SlidingPaneLayout sp = home.findViewById(R.id.sp);
        System.out.println("SP " + sp.getWidth() + "x" + sp.getHeight() + " open=" + sp.isOpen() + " slideable=" + sp.isSlideable() + " c0=" + sp.getChildAt(0).getWidth() + " c1=" + sp.getChildAt(1).getWidth());
        home.findViewById(R.id.menu_button).performClick();
        for (int i = 0; i < 40 && !sp.isOpen(); i++) {
            sp.computeScroll();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
        }
        System.out.println("OPEN " + ((SlidingPaneLayout) home.findViewById(R.id.sp)).isOpen());
        ListView menu = home.findViewById(R.id.navigation_menu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (AppDriver.texts(menu.getAdapter().getView(i, null, menu)).contains(title)) {
                menu.performItemClick(null, i, i);
                AppDriver.idle(1000);
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    static String dialogText() {
        return String.join("|", AppDriver.texts(AppDriver.lastDialogView()));
    }

    @Test
    public void explore() throws Exception {
        FragmentActivity home = AppDriver.startToHome(s -> { });
        openMenu(home, "Suggestions");
        System.out.println("SUGG " + AppDriver.texts(home.findViewById(R.id.rightpane)));
        ((TextView) home.findViewById(R.id.suggestion_content_text)).setText("More seats please");
        home.findViewById(R.id.suggestion_submit_btn).performClick();
        AppDriver.idle(2000);
        System.out.println("SUGG-DLG " + dialogText());
        System.out.println("SUGG-SERVICE " + Notifications.suggestions());
        openMenu(home, "About");
        System.out.println("ABOUT " + AppDriver.texts(home.findViewById(R.id.rightpane)));
        openMenu(home, "Help");
        System.out.println("HELP " + AppDriver.texts(home.findViewById(R.id.rightpane)));
        openMenu(home, "Email Notification");
        System.out.println("EMAIL " + AppDriver.texts(home.findViewById(R.id.rightpane)));
        openMenu(home, "Home");
        System.out.println("HOME " + AppDriver.texts(home.findViewById(R.id.rightpane)));
    }
}
