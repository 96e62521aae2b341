/*
 * Checks that the full launch from the launcher reaches the home screen, through
 * AppDriver.startToHome with an empty callback, and that the navigation menu lists every catalogue
 * title.
 */
package com.branolor.lcsd.hkplmobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.libraryservice.LibraryService;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @AfterClass
    public static void stopService() {
        LibraryService.stop();
    }

    @Test
    public void launcherReachesHomeWithMenu() throws Exception {
        FragmentActivity home = AppDriver.startToHome(screen -> { });

        assertEquals(SlidingActivity.class, home.getClass());
        // The rightpane container must hold a HomeFragment.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.rightpane) instanceof HomeFragment);
        ListView menu = home.findViewById(R.id.navigation_menu_list);
        List<String> shown = AppDriver.texts(menu);
        for (String title : home.getResources().getStringArray(R.array.menu_titles_catalogue)) {
            // Every title in menu_titles_catalogue must be shown; the failure message lists the
            // titles actually shown.
            assertTrue(title + " in " + shown, shown.contains(title));
        }
    }
}
