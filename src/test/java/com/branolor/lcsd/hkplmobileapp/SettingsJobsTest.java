/*
 * Checks the settings screens in the running shell: language, font size and colour template, plus
 * the library and list picker activities. Menu, text and waiting helpers come from HomeJobsTest.
 * Each picker test calls startedBy before its tap; open then searches startedBy for the picker's
 * intent, records it and builds the picker from it with Robolectric. After the test taps through a
 * picker, returnResult checks that it finished and delivers its code and data to the caller with
 * the recorded request. Saved settings are read back from the "app" shared preferences.
 */
package com.branolor.lcsd.hkplmobileapp;

import static com.branolor.lcsd.hkplmobileapp.HomeJobsTest.content;
import static com.branolor.lcsd.hkplmobileapp.HomeJobsTest.menu;
import static com.branolor.lcsd.hkplmobileapp.HomeJobsTest.menuTitles;
import static com.branolor.lcsd.hkplmobileapp.HomeJobsTest.settle;
import static com.branolor.lcsd.hkplmobileapp.HomeJobsTest.startedBy;
import static com.branolor.lcsd.hkplmobileapp.HomeJobsTest.text;
import static com.branolor.lcsd.hkplmobileapp.HomeJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.libraryservice.LibraryService;

/** Language, font size, colour template, library picker and list picker, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    @AfterClass
    public static void stopService() {
        LibraryService.stop();
    }

    private static Fragment navigationMenu(FragmentActivity home) {
        // The left pane holds the navigation menu fragment; the language test compares its
        // identity to tell whether the menu was rebuilt.
        return home.getSupportFragmentManager().findFragmentById(R.id.leftpane);
    }

    private static float entrySize(Activity home, int row) {
        ListView menu = home.findViewById(R.id.navigation_menu_list);
        // Builds the menu row fresh through the adapter and returns its entry text size, in pixels
        // as TextView.getTextSize gives it.
        return ((TextView) menu.getAdapter().getView(row, null, menu).findViewById(R.id.menu_item_entry_text)).getTextSize();
    }

    /** Opens the picker a screen started and hands back the result it finishes with, as the system does. */
    private static <T extends Activity> T open(Activity caller, Class<T> picker, List<Intent> request) {
        // The first started intent whose component class matches the picker is used. It is
        // recorded in request for returnResult and drives a real setup of the picker activity.
        for (Intent intent : startedBy(caller)) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(picker.getName())) {
                request.add(intent);
                return Robolectric.buildActivity(picker, intent).setup().get();
            }
        }
        // Fails when the caller started no intent naming this picker.
        throw new AssertionError(picker.getSimpleName() + " not started");
    }

    private static void returnResult(Activity caller, Intent request, Activity picker) {
        // A picker that has not finished has no result to hand back yet.
        assertTrue(picker.isFinishing());
        // Delivers the picker's code and data with the recorded request intent, then idles so the
        // caller can redraw.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppDriver.idle(100);
    }

    private static void tapRow(ListView list, int row) {
        // Clicks a freshly built row with position and id both set to the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void languageRebuildsMenuAndScreenAndLaterRequestsSendItsCode() throws Exception {
        // Signing in first means the later refresh also sends a signinPP request, whose language
        // field can then be checked.
        FragmentActivity home = (FragmentActivity) AppDriver.signIn(AppDriver.startToHome(s -> { }), "A100000009", "8642");
        menu(home, "Language");
        assertEquals(View.VISIBLE, home.findViewById(R.id.language_setting_en_img).getVisibility());
        Fragment englishMenu = navigationMenu(home);
        // Choosing the language already in use must leave the same menu fragment in place.
        home.findViewById(R.id.language_setting_en_btn).performClick();
        AppDriver.idle(100);
        assertSame(englishMenu, navigationMenu(home));

        // Traditional Chinese is stored as "zh_TW" under "lang". The menu fragment is replaced,
        // and the title, content and menu are redrawn in that language, with the tick on its row.
        home.findViewById(R.id.language_setting_tc_btn).performClick();
        AppDriver.idle(300);
        assertEquals("zh_TW", home.getSharedPreferences("app", 0).getString("lang", ""));
        assertNotSame(englishMenu, navigationMenu(home));
        assertEquals("語言", text(home, R.id.top_bar_title));
        assertTrue(content(home) instanceof LangSettingsFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.language_setting_tc_img).getVisibility());
        List<String> titles = menuTitles(home);
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("主頁", "語言", "字體大小")));
        assertFalse(titles.contains("Language"));

        menu(home, "主頁");
        AppDriver.idle(500);
        assertEquals("逾期", text(home, R.id.summary_overdue_label));
        // lastRequests keeps the last request per service name, so a new object for both names
        // shows that refresh sent fresh requests. Both must carry "tc".
        Object before = LibraryService.lastRequests.get("getResourcesUpdate");
        Object signInBefore = LibraryService.lastRequests.get("signinPP");
        home.findViewById(R.id.top_bar_refresh).performClick();
        waitFor("refresh", () -> LibraryService.lastRequests.get("getResourcesUpdate") != before
                && LibraryService.lastRequests.get("signinPP") != signInBefore);
        assertEquals("tc", LibraryService.lastRequests.get("getResourcesUpdate").get("language"));
        assertEquals("tc", LibraryService.lastRequests.get("signinPP").get("language"));

        menu(home, "語言");
        // Simplified Chinese is stored as "zh_CN"; the menu header bitmap must come from
        // menu_header_sc.
        home.findViewById(R.id.language_setting_sc_btn).performClick();
        AppDriver.idle(300);
        assertEquals("zh_CN", home.getSharedPreferences("app", 0).getString("lang", ""));
        ImageView header = home.findViewById(R.id.navigation_menu_header);
        assertEquals(R.drawable.menu_header_sc, shadowOf(((BitmapDrawable) header.getDrawable()).getBitmap()).getCreatedFromResId());
        assertEquals("语言", text(home, R.id.top_bar_title));
        assertTrue(menuTitles(home).containsAll(Arrays.asList("主页", "语言", "字体大小")));
        menu(home, "主页");
        AppDriver.idle(500);
        assertEquals("主页", text(home, R.id.top_bar_title));

        menu(home, "语言");
        // Switching back to English restores the English title and menu titles.
        home.findViewById(R.id.language_setting_en_btn).performClick();
        AppDriver.idle(300);
        assertEquals("Language", text(home, R.id.top_bar_title));
        assertTrue(menuTitles(home).contains("Home"));
    }

    private static void dragToLargest(Activity screen) {
        SeekBar bar = screen.findViewById(R.id.font_size_controller);
        // setProgress alone moves the bar; the stop-tracking callback is then invoked by hand as
        // the end of a drag.
        bar.setProgress(bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        AppDriver.idle(200);
    }

    @Test
    public void fontSizeChangesMenuAndTopBarAlsoWhenOpenedFromAnotherScreensMenu() throws Exception {
        FragmentActivity home = AppDriver.startToHome(s -> { });
        TextView title = home.findViewById(R.id.top_bar_title);
        float titleSize = title.getTextSize();
        float entrySize = entrySize(home, 0);
        menu(home, "Font Size");
        dragToLargest(home);
        SharedPreferences prefs = home.getSharedPreferences("app", 0);
        // The largest size is stored under "userFontSize" and mirrored in HkplMobileGlob.fontSize,
        // with a positive "fontSizeDiff"; the top bar title grows at once.
        int largest = prefs.getInt("userFontSize", 0);
        assertEquals(largest, HkplMobileGlob.fontSize);
        assertTrue(prefs.getInt("fontSizeDiff", 0) > 0);
        assertTrue(title.getTextSize() > titleSize);
        // Reopening the menu rebuilds its rows, which must now draw larger than before the change.
        home.findViewById(R.id.menu_button).performClick();
        settle(home);
        assertTrue(entrySize(home, 0) > entrySize);

        // Search results' own menu restarts the shell with the entry's group and position.
        prefs.edit().putInt("userFontSize", 0).commit();
        // The extras give a menu group and position; with 4 and 3, the shell must open straight on
        // the font size screen.
        Intent fromResults = new Intent(home, SlidingActivity.class).putExtra("menuType", 4).putExtra("menuPosition", 3);
        FragmentActivity shell = Robolectric.buildActivity(SlidingActivity.class, fromResults).setup().get();
        assertTrue(content(shell) instanceof FontSizeSettingsFragment);
        dragToLargest(shell);
        assertEquals(largest, prefs.getInt("userFontSize", 0));
    }

    private static int fill(View button) {
        // Reads the fill of the button's first background state: its GradientDrawable's default
        // colour.
        DrawableContainer.DrawableContainerState states = (DrawableContainer.DrawableContainerState) button.getBackground().getConstantState();
        return ((GradientDrawable) states.getChildren()[0]).getColor().getDefaultColor();
    }

    @Test
    public void colourTemplateRecoloursTopBarMenuAndButtons() throws Exception {
        FragmentActivity home = AppDriver.startToHome(s -> { });
        int blue = home.getColor(R.color.template_blue_n);
        menu(home, "Colour Theme");
        // The first template's tick shows by default. Pressing the third button stores "B", moves
        // the tick, and paints the top bar and menu entries with template_blue_n.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tick_1).getVisibility());
        home.findViewById(R.id.btn_3).performClick();
        AppDriver.idle(200);
        assertEquals("B", home.getSharedPreferences("app", 0).getString("CurrentColorTemplate", ""));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tick_3).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tick_1).getVisibility());
        assertEquals(blue, ((ColorDrawable) home.findViewById(R.id.top_bar).getBackground()).getColor());
        ListView menuList = home.findViewById(R.id.navigation_menu_list);
        View entry = menuList.getAdapter().getView(0, null, menuList).findViewById(R.id.menu_item_entry_layout);
        assertEquals(blue, ((ColorDrawable) entry.getBackground()).getColor());

        menu(home, "Advanced Search");
        // Screens opened later use the template as well: the advanced search reset button is
        // filled with the same blue.
        assertEquals(blue, fill(home.findViewById(R.id.adv_search_reset_btn)));
    }

    @Test
    public void libraryPickerReturnsPickedLibrariesWithCountsPerTab() throws Exception {
        FragmentActivity home = AppDriver.startToHome(s -> { });
        menu(home, "Advanced Search");
        startedBy(home);
        home.findViewById(R.id.adv_search_library_btn).performClick();
        List<Intent> request = new ArrayList<>();
        LibraryActivity picker = open(home, LibraryActivity.class, request);
        TabHost tabs = picker.findViewById(android.R.id.tabhost);
        // A visitor gets three library tabs; each tab title gains the count of rows picked in it,
        // such as two taps in the first tab giving "(2)".
        assertEquals(3, tabs.getTabWidget().getTabCount());
        String hk = picker.getString(R.string.library_hk_label);
        String kln = picker.getString(R.string.library_kln_label);
        assertEquals(hk, text(tabs.getTabWidget().getChildTabViewAt(0), R.id.tabTitleText));

        tapRow(picker.findViewById(R.id.manage_account_default_library_listView), 0);
        tapRow(picker.findViewById(R.id.manage_account_default_library_listView), 1);
        assertEquals(hk + " (2)", text(tabs.getTabWidget().getChildTabViewAt(0), R.id.tabTitleText));
        tabs.setCurrentTab(1);
        AppDriver.idle(100);
        tapRow(picker.findViewById(R.id.manage_account_default_library_listView), 0);
        assertEquals(kln + " (1)", text(tabs.getTabWidget().getChildTabViewAt(1), R.id.tabTitleText));
        picker.findViewById(R.id.manage_account_default_library_ok).performClick();
        // The OK button returns all three picked library ids, and the button on the search form
        // then shows the multiple-choice label.
        assertEquals(3, shadowOf(picker).getResultIntent().getStringArrayListExtra("libId").size());
        returnResult(home, request.get(0), picker);
        assertEquals(home.getString(R.string.adv_search_multiple_label), text(home, R.id.adv_search_library_btn));

        // Single choice (the default library of a reader whose account is saved on the device): one tap picks and returns.
        home.findViewById(R.id.top_bar_user).performClick();
        Activity signIn = AppDriver.followStarted(home, 5000);
        ((TextView) signIn.findViewById(R.id.signin_dialog_login)).setText("A100000009");
        ((TextView) signIn.findViewById(R.id.signin_dialog_password)).setText("8642");
        ((TextView) signIn.findViewById(R.id.signin_dialog_name)).setText("Wai Man");
        ((android.widget.CheckBox) signIn.findViewById(R.id.signin_dialog_saveacc)).setChecked(true);
        signIn.findViewById(R.id.signin_dialog_signin_btn).performClick();
        // Polls up to 100 times for the identity-notice dialog that signing in raises, then
        // confirms it.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().findViewById(R.id.signin_dialog_hkid_notice_confirm_btn) == null; i++) {
            AppDriver.idle(50);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.signin_dialog_hkid_notice_confirm_btn).performClick();
        // Signing in starts a new shell, so later steps use that activity as home.
        home = (FragmentActivity) AppDriver.followStarted(signIn, 20000);
        menu(home, home.getResources().getStringArray(R.array.menu_titles_infosettings)[0]);
        startedBy(home);
        home.findViewById(R.id.manage_account_default_library_change).performClick();
        request.clear();
        picker = open(home, LibraryActivity.class, request);
        tabs = picker.findViewById(android.R.id.tabhost);
        // This path shows four tabs, and one tap on the first library picks it, returns a single
        // id and finishes the picker.
        assertEquals(4, tabs.getTabWidget().getTabCount());
        ListView hkList = picker.findViewById(R.id.manage_account_default_library_listView);
        String name = text(hkList.getAdapter().getView(0, null, hkList), R.id.common_list_selection_title);
        tapRow(hkList, 0);
        assertEquals(1, shadowOf(picker).getResultIntent().getStringArrayListExtra("libId").size());
        returnResult(home, request.get(0), picker);
        // The default-library button then shows the name of the row that was tapped.
        assertEquals(name, text(home, R.id.manage_account_default_library_change));
    }

    @Test
    public void listPickerReturnsOneChoiceAtOnceAndSeveralOnBack() throws Exception {
        FragmentActivity home = AppDriver.startToHome(s -> { });
        menu(home, "Advanced Search");
        String[] fields = home.getResources().getStringArray(R.array.adv_search_search_field_title_list);
        startedBy(home);
        home.findViewById(R.id.adv_search_search_field_btn).performClick();
        List<Intent> request = new ArrayList<>();
        ListSelectionActivity picker = open(home, ListSelectionActivity.class, request);
        ListView rows = picker.findViewById(R.id.common_list_selection_list);
        // The field picker lists one row for each entry of the search-field title array.
        assertEquals(fields.length, rows.getCount());
        tapRow(rows, 1);
        // A single-choice picker finishes on one tap, and the form button shows the chosen field.
        returnResult(home, request.get(0), picker);
        assertEquals(fields[1], text(home, R.id.adv_search_search_field_btn));

        home.findViewById(R.id.adv_search_format_btn).performClick();
        request.clear();
        picker = open(home, ListSelectionActivity.class, request);
        rows = picker.findViewById(R.id.common_list_selection_list);
        // The format picker stays open after two taps. Its back button returns both in
        // "selectedList", and the form shows the multiple-choice label.
        tapRow(rows, 0);
        tapRow(rows, 1);
        assertFalse(picker.isFinishing());
        picker.findViewById(R.id.top_bar_common_list_selection_back).performClick();
        assertEquals(2, shadowOf(picker).getResultIntent().getStringArrayListExtra("selectedList").size());
        returnResult(home, request.get(0), picker);
        assertEquals(home.getString(R.string.adv_search_multiple_label), text(home, R.id.adv_search_format_btn));
    }
}
