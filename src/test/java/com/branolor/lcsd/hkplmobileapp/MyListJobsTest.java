/*
 * Robolectric tests for the My Lists screens: each test signs in, opens "My Lists", then drives
 * the lists screen, a list's detail screen and an item's detail screen by tapping rows, ticking
 * remove checkboxes and confirming dialogs. It uses CheckoutsJobsTest's helpers for sign-in, the
 * menu, dialogs and row texts. The assertions expect the library service to start with two lists,
 * "Holiday reading" with 3 items and "Cooking" with 2. Because each test changes those lists, each
 * test starts again from myLists rather than sharing screens.
 */
package com.branolor.lcsd.hkplmobileapp;

import static com.branolor.lcsd.hkplmobileapp.CheckoutsJobsTest.lastDialog;
import static com.branolor.lcsd.hkplmobileapp.CheckoutsJobsTest.openMenu;
import static com.branolor.lcsd.hkplmobileapp.CheckoutsJobsTest.row;
import static com.branolor.lcsd.hkplmobileapp.CheckoutsJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.branolor.lcsd.hkplmobileapp.catalog.AddToMyListActivity;
import com.branolor.lcsd.hkplmobileapp.catalog.ItemDetailsActivity;
import com.branolor.lcsd.hkplmobileapp.myaccount.MyListDetailActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.libraryservice.LibraryService;

/** My lists (created from an item's page, removed) and list items (removed, e-mailed). */
@RunWith(RobolectricTestRunner.class)
public class MyListJobsTest {
    /**
     * Runs once after every test in the class, so the library service does not outlive these
     * tests.
     */
    @AfterClass
    public static void stopService() {
        LibraryService.stop();
    }

    /**
     * The returned activity is the signed-in home screen, now showing the lists pane. Every test
     * in this class starts from here.
     */
    static Activity myLists() throws Exception {
        Activity home = CheckoutsJobsTest.signedIn();
        openMenu(home, "My Lists");
        CheckoutsJobsTest.skipStarted(home);
        return home;
    }

    /** Taps the row that shows this text and returns the screen it starts. */
    static Activity open(Activity from, ListView list, String text) {
        // Each row view is built fresh with getView(i, null, list) instead of reading laid-out
        // children, so a row that is not on screen is still found. The first row whose texts
        // contain the text wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppDriver.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                // The loop index is passed as both the position and the id of the click.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // The tapped row starts a new activity; followStarted builds it from home with a
                // 15000 limit.
                return AppDriver.followStarted(from, 15000);
            }
        }
        // When no row matches, the failure lists the texts of every row.
        throw new AssertionError(text + " not in " + rows(list));
    }

    static void tick(ListView list, String text) {
        // Ticks the row's own remove checkbox. The remove and e-mail buttons then act on the
        // ticked rows.
        row(list, text).findViewById(R.id.mylist_remove_checkbox).performClick();
    }

    /** The title of a numbered row text ("1. title"). */
    static String title(String numbered) {
        // Example: for "1. Cooking with Rice : everyday Cantonese dishes", indexOf(". ") is 1, so
        // the substring starts at 3 and gives "Cooking with Rice : everyday Cantonese dishes".
        return numbered.substring(numbered.indexOf(". ") + 2);
    }

    static void confirm() {
        // Presses the positive button of the last dialog, then idles 2000 so the removal finishes
        // before the caller asserts.
        lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(2000);
    }

    @Test
    public void listCreatedFromAnItemsPage() throws Exception {
        Activity home = myLists();
        // These are the two lists the service starts with, in the order shown.
        assertEquals("[[Holiday reading, 3 items], [Cooking, 2 items]]", rows(home.findViewById(R.id.mylistView)).toString());
        Activity items = open(home, home.findViewById(R.id.mylistView), "Cooking");
        Activity item = open(items, items.findViewById(R.id.mylist_details_listv), "1. Cooking with Rice : everyday Cantonese dishes");
        assertEquals(ItemDetailsActivity.class, item.getClass());

        // The add-to-list button on the item page starts AddToMyListActivity, where a new list is
        // created for this item.
        item.findViewById(R.id.item_details_add_to_my_list_btn).performClick();
        Activity add = AppDriver.followStarted(item, 15000);
        assertEquals(AddToMyListActivity.class, add.getClass());
        add.findViewById(R.id.btn_create_new).performClick();
        AppDriver.idle(200);
        EditText name = add.findViewById(R.id.etxt_create_name);
        name.requestFocus();
        shadowOf(add).setCurrentFocus(name); // Robolectric's activity does not follow the window's focus
        name.setText("Weekend");
        add.findViewById(R.id.btn_cfm_create).performClick();
        AppDriver.idle(2000);
        assertTrue(AppDriver.texts(add.getWindow().getDecorView()).toString(),
                AppDriver.texts(add.getWindow().getDecorView()).contains("The item has been added to \"Weekend\"."));

        // Reopening the menu entry reloads the lists, so the new list shows with the one item just
        // added.
        openMenu(home, "My Lists");
        assertEquals("[[Holiday reading, 3 items], [Cooking, 2 items], [Weekend, 1 items]]",
                rows(home.findViewById(R.id.mylistView)).toString());
    }

    @Test
    public void removeTickedLists() throws Exception {
        Activity home = myLists();
        ListView lists = home.findViewById(R.id.mylistView);
        // Pressing remove with nothing ticked only shows a prompt and removes nothing.
        home.findViewById(R.id.btn_remove).performClick();
        assertTrue(AppDriver.texts(AppDriver.lastDialogView()).contains("Please select at least one item."));

        tick(lists, "Cooking");
        home.findViewById(R.id.btn_remove).performClick();
        confirm();
        assertEquals("[[Holiday reading, 3 items]]", rows(lists).toString());
        tick(lists, "Holiday reading");
        home.findViewById(R.id.btn_remove).performClick();
        confirm();
        // Removing the last list leaves the adapter empty, and the screen then shows its no-lists
        // message.
        assertEquals(0, lists.getAdapter().getCount());
        assertTrue(AppDriver.texts(AppDriver.lastDialogView()).contains("You have no lists yet."));
    }

    @Test
    public void listItemsEmailedAndRemoved() throws Exception {
        Activity home = myLists();
        Activity items = open(home, home.findViewById(R.id.mylistView), "Holiday reading");
        assertEquals(MyListDetailActivity.class, items.getClass());
        ListView list = items.findViewById(R.id.mylist_details_listv);
        List<List<String>> shown = rows(list);
        assertEquals(3, shown.size());
        items.findViewById(R.id.btn_email).performClick();
        assertTrue(AppDriver.texts(AppDriver.lastDialogView()).contains("Please select at least one item."));

        // The row texts are kept before ticking, because removal later renumbers the rows.
        String first = shown.get(0).get(0);
        String second = shown.get(1).get(0);
        String third = shown.get(2).get(0);
        tick(list, first);
        tick(list, third);
        items.findViewById(R.id.btn_email).performClick();
        // E-mail goes out as a chooser that wraps an ACTION_SEND intent with an HTML page
        // attached.
        Intent chooser = shadowOf(items).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("message/rfc822", send.getType());
        Uri attached = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.branolor.lcsd.hkplmobileapp.fileprovider/documents_temp/mylist.html", attached.toString());
        // The attachment's content URI maps to temp/mylist.html under the app's external documents
        // directory, so the test reads the written page from there.
        File page = new File(items.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "temp/mylist.html");
        String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
        // The page must hold only the ticked titles, the first and third, and not the second.
        assertTrue(html, html.contains(title(first)) && html.contains(title(third)) && !html.contains(title(second)));

        // The first and third rows are still ticked from the e-mail step, so remove deletes them.
        // The second becomes the only row, renumbered "1.".
        items.findViewById(R.id.btn_remove).performClick();
        confirm();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1. " + title(second), rows(list).get(0).get(0));
    }
}
