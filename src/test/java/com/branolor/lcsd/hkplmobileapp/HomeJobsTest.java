/*
 * Drives the launcher's home screen under Robolectric against the stub library service. Tests
 * start the app through AppDriver, sign in when needed, and wait for the summary counts, which
 * arrive on worker threads. They then tap home tiles, the refresh button, the back key and menu
 * rows, and check which fragment is in the right pane or which intents were started. The static
 * helpers are shared by all the tests: menu opens the sliding pane, lets it settle, finds a row by
 * its visible title and taps it, and startedBy drains the started-intent queue so each check sees
 * only what the last tap started.
 */
package com.branolor.lcsd.hkplmobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;
import androidx.viewpager.widget.ViewPager;

import com.branolor.lcsd.hkplmobileapp.catalog.AdvancedSearchMainFragment;
import com.branolor.lcsd.hkplmobileapp.catalog.BookDispenserSearchMainFragment;
import com.branolor.lcsd.hkplmobileapp.catalog.ListingMainFragment;
import com.branolor.lcsd.hkplmobileapp.catalog.SavedAdvancedSearchMainFragment;
import com.branolor.lcsd.hkplmobileapp.catalog.SearchMainFragment;
import com.branolor.lcsd.hkplmobileapp.email.EmailNTFragment;
import com.branolor.lcsd.hkplmobileapp.infosettings.AboutFragment;
import com.branolor.lcsd.hkplmobileapp.infosettings.HelpFragment;
import com.branolor.lcsd.hkplmobileapp.infosettings.ManageAccountFragment;
import com.branolor.lcsd.hkplmobileapp.infosettings.NotificationSettingsFragment;
import com.branolor.lcsd.hkplmobileapp.infosettings.SuggestionsFragment;
import com.branolor.lcsd.hkplmobileapp.libinfo.LibraryInfoMainFragment;
import com.branolor.lcsd.hkplmobileapp.libinfo.OtherRenewFragment;
import com.branolor.lcsd.hkplmobileapp.myaccount.AccountFragment;
import com.branolor.lcsd.hkplmobileapp.myaccount.CheckoutsMainFragment;
import com.branolor.lcsd.hkplmobileapp.myaccount.MyListMainFragment;
import com.branolor.lcsd.hkplmobileapp.myaccount.ReservationsMainFragment;
import com.branolor.lcsd.hkplmobileapp.myaccount.TransactionHistoryFragment;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.libraryservice.LibraryService;

/** Home tiles, refresh, exit, and every menu entry, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    @AfterClass
    public static void stopService() {
        // Runs once after the last test of the class, not after each test, so every test here runs
        // against the same service, which is stopped only at the end.
        LibraryService.stop();
    }

    /** Lets the sliding pane's open / close animation run to its end. */
    static void settle(Activity home) {
        SlidingPaneLayout pane = home.findViewById(R.id.sp);
        // Eight steps of 100 ms give the pane 800 ms of simulated time. Each step idles the main
        // looper and then calls computeScroll by hand, because nothing in the test draws the view,
        // and drawing is what normally advances the pane's scroller.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pane.computeScroll();
        }
    }

    /** The menu's rows as the user reads them. */
    static List<String> menuTitles(Activity home) {
        ListView menu = home.findViewById(R.id.navigation_menu_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            // Each row is built fresh from the adapter, with no recycled view passed in. The first
            // text AppDriver.texts finds in that row is taken as the title.
            titles.add(AppDriver.texts(menu.getAdapter().getView(i, null, menu)).get(0));
        }
        return titles;
    }

    /** Opens the menu with the top bar's menu button and taps the entry with this title. */
    static void menu(Activity home, String title) {
        // The button toggles the pane, so this helper expects the pane to be closed when it is
        // called. settle runs before the rows are read, and again after the tap so the pane
        // finishes its move before the caller checks the screen.
        home.findViewById(R.id.menu_button).performClick();
        settle(home);
        ListView menu = home.findViewById(R.id.navigation_menu_list);
        List<String> titles = menuTitles(home);
        // indexOf gives -1 when no row has this exact title. The assertion message then lists the
        // titles actually shown, for example when a guest asks for an entry that only signed-in
        // readers see.
        int row = titles.indexOf(title);
        assertTrue(title + " in " + titles, row >= 0);
        // The row view passed is a fresh one from the adapter rather than an on-screen child, so
        // the tap does not depend on the row being laid out.
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, 0);
        settle(home);
        AppDriver.idle(100);
    }

    /** Runs the app until the condition holds (network replies come on worker threads). */
    static void waitFor(String what, BooleanSupplier condition) {
        // Polls for up to 15 seconds of wall-clock time, idling the app for 50 ms between checks.
        // The condition is tested before the first idle, so one that already holds returns at
        // once; on timeout the assertion fails with the label 'what'.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); AppDriver.idle(50)) {
            assertTrue(what, System.currentTimeMillis() < end);
        }
    }

    static Fragment content(FragmentActivity home) {
        // The right pane holds whichever screen a tile or menu row last opened; HomeFragment there
        // means the app is back on Home.
        return home.getSupportFragmentManager().findFragmentById(R.id.rightpane);
    }

    static String text(Activity screen, int id) {
        // Searching the whole decor view also finds views inside the fragment currently shown in
        // the right pane.
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppDriver.idle(100);
    }

    static String alertMessage() {
        // Reads the platform's standard message view, so it only works for dialogs that set a
        // message; for other dialogs findViewById returns null and the call throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Every activity the screen started since the last call, permission requests aside. */
    static List<Intent> startedBy(Activity screen) {
        List<Intent> started = new ArrayList<>();
        // Robolectric queues every started intent; pulling until null empties the queue. This is
        // why callers call startedBy once before a tap to discard older intents. Permission
        // requests are skipped so they never count among the screens a tap opened.
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
                started.add(i);
            }
        }
        return started;
    }

    /**
     * Taps a home tile and checks that the right pane switched to the expected screen. It then
     * presses the top bar's back button and checks Home is back; the longer idle after back lets
     * the return finish before the check.
     */
    private static void tapAndGoHome(FragmentActivity home, int tile, Class<?> opens) {
        home.findViewById(tile).performClick();
        AppDriver.idle(300);
        assertEquals(opens, content(home).getClass());
        home.findViewById(R.id.top_bar_back).performClick();
        AppDriver.idle(500);
        assertEquals(HomeFragment.class, content(home).getClass());
    }

    @Test
    public void homeTilesShowTheAccountCountsAndOpenTheirScreens() throws Exception {
        // This reader's account has nonzero counts, so each tile opens its screen instead of the
        // empty-count message checked in zeroCountsGiveTheirMessages.
        FragmentActivity home = (FragmentActivity) AppDriver.signIn(AppDriver.startToHome(s -> { }), "A100000001", "1234");
        // The counts are filled in after the service replies, so the test waits for the overdue
        // value before reading all four.
        waitFor("counts", () -> "2".equals(text(home, R.id.summary_overdue_value)));
        assertEquals("1", text(home, R.id.summary_pickup_value));
        assertEquals("$212.50", text(home, R.id.summary_total_balance_value));
        assertEquals("8", text(home, R.id.summary_checked_out_value));

        tapAndGoHome(home, R.id.summary_overdue_btn, CheckoutsMainFragment.class);
        tapAndGoHome(home, R.id.summary_pickup_btn, ReservationsMainFragment.class);
        tapAndGoHome(home, R.id.summary_total_balance_btn, AccountFragment.class);
        tapAndGoHome(home, R.id.summary_checked_out_btn, CheckoutsMainFragment.class);
        // The overdue message banner opens the same checkouts screen as the overdue tile; after
        // the round trip its layout is gone.
        tapAndGoHome(home, R.id.summary_overdue_msg_btn, CheckoutsMainFragment.class);
        assertEquals(View.GONE, home.findViewById(R.id.summary_overdue_msg_layout).getVisibility());

        // Signed in without saving the card on the device: no message list.
        home.findViewById(R.id.summary_message_btn).performClick();
        AppDriver.idle(100);
        assertEquals(home.getString(R.string.notification_empty_msg), alertMessage());
    }

    @Test
    public void zeroCountsGiveTheirMessages() throws Exception {
        // This reader's counts are all zero, which the test detects by waiting for the checked-out
        // value to read 0.
        FragmentActivity home = (FragmentActivity) AppDriver.signIn(AppDriver.startToHome(s -> { }), "A100000009", "8642");
        waitFor("counts", () -> "0".equals(text(home, R.id.summary_checked_out_value)));
        // Each pair is a tile and the message it must show when its count is zero. Pressing OK
        // must leave HomeFragment in the right pane, meaning no screen was opened.
        int[][] tiles = {{R.id.summary_overdue_btn, R.string.msg_no_overdue_item}, {R.id.summary_pickup_btn, R.string.msg_no_pickup_item},
                {R.id.summary_total_balance_btn, R.string.msg_no_outstand_balance}, {R.id.summary_checked_out_btn, R.string.msg_no_checked_out_item}};
        for (int[] tile : tiles) {
            home.findViewById(tile[0]).performClick();
            AppDriver.idle(100);
            assertEquals(home.getString(tile[1]), alertMessage());
            answer(AlertDialog.BUTTON_POSITIVE);
            assertEquals(HomeFragment.class, content(home).getClass());
        }
    }

    @Test
    public void refreshLoadsTheNewsAgainAndTheMenuBadgesLibraryInfoAndMapUpdates() throws Exception {
        FragmentActivity home = (FragmentActivity) AppDriver.signIn(AppDriver.startToHome(s -> { }), "A100000009", "8642");
        // Deleting the cached resources file gives the refresh an observable effect: the test
        // later waits for the file to be written again. The assertTrue on delete also proves that
        // start-up had already written it.
        File cached = new File(home.getFilesDir(), "resources");
        assertTrue(cached.delete());
        // The recorded request object is kept so assertNotSame can show that the refresh sent a
        // new getResourcesUpdate request.
        Object before = LibraryService.lastRequests.get("getResourcesUpdate");
        // The library information the app holds is older than the service's (its maps were never loaded).
        home.getSharedPreferences("app", 0).edit().putString("libInfoLastUpdateDate", "2020-01-01 00:00:00").commit();

        home.findViewById(R.id.top_bar_refresh).performClick();
        waitFor("news cached again", cached::exists);
        assertNotSame(before, LibraryService.lastRequests.get("getResourcesUpdate"));
        ViewPager pager = home.findViewById(R.id.summary_pager);
        // The news pager must have at least one page, and there must be one selection dot per
        // page.
        assertTrue(pager.getAdapter().getCount() > 0);
        assertEquals(pager.getAdapter().getCount(), ((ViewGroup) home.findViewById(R.id.summary_news_select_dots)).getChildCount());

        // Choosing the first general entry returns to Home, the same screen checkGroup expects for
        // it, and the menu must be reopened before the badge can be read.
        menu(home, home.getResources().getStringArray(R.array.menu_titles_general)[0]);
        home.findViewById(R.id.menu_button).performClick();
        settle(home);
        ListView menu = home.findViewById(R.id.navigation_menu_list);
        int row = menuTitles(home).indexOf(home.getResources().getStringArray(R.array.menu_titles_libinfo)[0]);
        // The first library-info row has a badge view. After the refresh with the old stored date,
        // it must read 2.
        assertEquals("2", text(menu.getAdapter().getView(row, null, menu), R.id.menu_lib_update));
    }

    @Test
    public void backOnHomeAsksBeforeExiting() throws Exception {
        FragmentActivity home = AppDriver.startToHome(s -> { });
        // A fresh start leaves one dialog recorded. It is kept so later checks can show that back
        // did not open a new dialog.
        Dialog terms = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.menu_button).performClick();
        settle(home);
        // With the menu open, back only closes the pane: afterwards the pane is shut and the
        // latest dialog is still the same one.
        home.onBackPressed();
        settle(home);
        assertFalse(((SlidingPaneLayout) home.findViewById(R.id.sp)).isOpen());
        assertEquals(terms, ShadowDialog.getLatestDialog());

        menu(home, "Language");
        // From another screen, back returns to Home without asking anything.
        home.onBackPressed();
        AppDriver.idle(200);
        assertEquals(HomeFragment.class, content(home).getClass());
        assertEquals(terms, ShadowDialog.getLatestDialog());

        // Only back on Home asks to exit. No keeps the activity running; a second back followed by
        // Yes finishes it.
        home.onBackPressed();
        assertEquals(home.getString(R.string.msg_confirm_exit_content), alertMessage());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    /** Taps each entry of a group and checks the screen it opens (a fragment class, or a browser URL then Home). */
    private static void checkGroup(FragmentActivity home, int titles, Object... opens) {
        Resources res = home.getResources();
        String[] names = res.getStringArray(titles);
        // The entries in opens line up with the group's title array by index. A null entry skips
        // that title, and titles past the end of opens are never tapped.
        for (int i = 0; i < opens.length; i++) {
            if (opens[i] == null) {
                continue;
            }
            // Drains older intents so that 'started' below holds only what this one tap started.
            startedBy(home);
            menu(home, names[i]);
            List<Intent> started = startedBy(home);
            // An Integer is a string resource holding a URL. In that case the app must stay on
            // Home, and some started intent must carry that URL as its data.
            if (opens[i] instanceof Integer) {
                assertEquals(names[i], HomeFragment.class, content(home).getClass());
                String url = res.getString((Integer) opens[i]);
                assertTrue(names[i] + started, started.stream().anyMatch(intent -> url.equals(intent.getDataString())));
            } else {
                assertEquals(names[i], opens[i], content(home).getClass());
            }
        }
    }

    @Test
    public void everyMenuEntryOpensItsScreenForGuestsAndSignedInReaders() throws Exception {
        FragmentActivity home = AppDriver.startToHome(s -> { });
        String[] settings = home.getResources().getStringArray(R.array.menu_titles_infosettings);
        List<String> guestMenu = menuTitles(home);
        // Settings entries 0, 9 and 10 and the first my-account entry must be missing from the
        // guest menu; the later checks show them for the signed-in reader.
        for (String signedInOnly : new String[] {settings[0], settings[9], settings[10], home.getResources().getStringArray(R.array.menu_titles_myaccount)[0]}) {
            assertFalse(signedInOnly, guestMenu.contains(signedInOnly));
        }
        checkGroup(home, R.array.menu_titles_general, HomeFragment.class);
        // 2/4 Scan Search is left to the scan job (its zbar library does not load on the JVM).
        checkGroup(home, R.array.menu_titles_catalogue, SearchMainFragment.class, AdvancedSearchMainFragment.class,
                SavedAdvancedSearchMainFragment.class, BookDispenserSearchMainFragment.class, null);
        checkGroup(home, R.array.menu_titles_libinfo, LibraryInfoMainFragment.class, R.string.library_notices_url,
                R.string.lm_online_registration_url, ListingMainFragment.class, R.string.lm_book_suggestion_url, OtherRenewFragment.class);
        // Settings entry 0 is null here because guests do not see it; it is checked after sign-in,
        // where it opens ManageAccountFragment.
        checkGroup(home, R.array.menu_titles_infosettings, null, NotificationSettingsFragment.class, EmailNTFragment.class,
                FontSizeSettingsFragment.class, LangSettingsFragment.class, ColorTemplateFragment.class, SuggestionsFragment.class,
                AboutFragment.class, HelpFragment.class);

        home = (FragmentActivity) AppDriver.signIn(home, "A100000001", "1234");
        // After sign-in, the menu's first row shows the reader's card number.
        assertEquals("A100000001", menuTitles(home).get(0));
        checkGroup(home, R.array.menu_titles_myaccount, CheckoutsMainFragment.class, ReservationsMainFragment.class,
                AccountFragment.class, MyListMainFragment.class, TransactionHistoryFragment.class);
        checkGroup(home, R.array.menu_titles_infosettings, ManageAccountFragment.class);

        startedBy(home);
        // Settings entry 9 leaves Home in the right pane and starts ChangePWDActivity as a
        // separate activity, with ChangePWDFrom set to Menu. findFirst().get() throws if no such
        // intent was started.
        menu(home, settings[9]);
        assertEquals(HomeFragment.class, content(home).getClass());
        Intent changePin = startedBy(home).stream().filter(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(ChangePWDActivity.class.getName())).findFirst().get();
        assertEquals("Menu", changePin.getStringExtra("ChangePWDFrom"));

        // Settings entry 10 asks in a dialog to remove the saved account instead of opening a
        // screen.
        menu(home, settings[10]);
        assertEquals(HomeFragment.class, content(home).getClass());
        assertEquals(home.getString(R.string.manage_account_confirm_remove_single_acc_label), alertMessage());
    }

    @Test
    public void searchResultsMenuRestartsTheShellOnTheChosenEntry() throws Exception {
        FragmentActivity home = (FragmentActivity) AppDriver.signIn(AppDriver.startToHome(s -> { }), "A100000009", "8642");
        // Each row is {menuType, menuPosition, expected}. A URL resource means Home plus a browser
        // intent. ListingMainFragment means that screen with nothing started. ChangePWDActivity
        // means Home plus an intent to that activity carrying the signed-in card as its patron
        // extra.
        Object[][] entries = {{3, 1, R.string.library_notices_url}, {3, 2, R.string.lm_online_registration_url},
                {3, 3, ListingMainFragment.class}, {3, 4, R.string.lm_book_suggestion_url}, {4, 9, ChangePWDActivity.class}};
        for (Object[] entry : entries) {
            // What SearchResultsActivity.leftMenuClick sends for a tap on its menu.
            Intent intent = new Intent(home, SlidingActivity.class).putExtra("menuType", (int) entry[0]).putExtra("menuPosition", (int) entry[1]);
            // A new SlidingActivity is built for each entry from these extras. Its started intents
            // are summarised as class name plus patron extra, or as their data URL when they name
            // no component.
            FragmentActivity shell = Robolectric.buildActivity(SlidingActivity.class, intent).setup().get();
            AppDriver.idle(100);
            List<String> started = new ArrayList<>();
            for (Intent i : startedBy(shell)) {
                started.add(i.getComponent() != null ? i.getComponent().getClassName() + " " + i.getStringExtra("patron") : i.getDataString());
            }
            if (entry[2] instanceof Integer) {
                assertEquals(HomeFragment.class, content(shell).getClass());
                assertTrue(started.toString(), started.contains(home.getString((Integer) entry[2])));
            } else if (entry[2] == ListingMainFragment.class) {
                assertEquals(ListingMainFragment.class, content(shell).getClass());
                assertTrue(started.toString(), started.isEmpty());
            } else {
                assertEquals(HomeFragment.class, content(shell).getClass());
                assertTrue(started.toString(), started.contains(ChangePWDActivity.class.getName() + " A100000009"));
            }
        }
    }
}
