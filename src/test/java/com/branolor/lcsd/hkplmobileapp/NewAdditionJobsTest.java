/*
 * Robolectric tests for the new-additions screens: the category listing under "Library
 * information", with expandable groups and bookmarks; the latest and weekly book lists of a
 * category; the user book-lists tab with paging; the no-result dialogs; and the announcement shown
 * in place of the list. The helpers open a menu entry by its index in a string-array resource,
 * find laid-out rows by their text and tap them with the right adapter position. Most tests start
 * the app again with AppDriver.startToHome and reach the listing through categories. The library
 * service is stopped once after all tests.
 */
package com.branolor.lcsd.hkplmobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.branolor.lcsd.hkplmobileapp.catalog.ItemDetailsActivity;
import com.branolor.lcsd.hkplmobileapp.catalog.NewAdditionBookListActivity;
import com.branolor.lcsd.hkplmobileapp.catalog.NewAdditionWeekListActivity;
import com.branolor.lcsd.hkplmobileapp.catalog.UserBookListActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubs.libraryservice.Announcement;
import stubs.libraryservice.LibraryService;

@RunWith(RobolectricTestRunner.class)
public class NewAdditionJobsTest {
    /**
     * Runs once after every test in the class, so the library service does not outlive these
     * tests.
     */
    @AfterClass
    public static void stopService() {
        LibraryService.stop();
    }

    /** Opens a menu entry as a user: the menu button, then the row showing the entry's title. */
    static void openMenu(FragmentActivity home, int titles, int position) {
        // The entry's title is looked up in the given string array at the given position, so the
        // test follows the shown text. The value 2000 is passed to AppDriver.openMenu as its wait.
        AppDriver.openMenu(home, home.getResources().getStringArray(titles)[position], 2000);
    }

    /** The shown row of a list that holds the text. */
    static View row(AdapterView<?> list, String text) {
        // Only laid-out children (getChildCount) are searched, unlike the adapter-based search in
        // MyListJobsTest. A row scrolled out of view is not found, which is why the paging test
        // calls setSelection before tapping.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + AppDriver.texts(list));
    }

    /** Taps the shown row of a list that holds the text. */
    static void tapRow(AdapterView<?> list, String text) {
        View row = row(list, text);
        // The adapter position is taken from the view itself, so the click carries the same
        // position and item id a real tap would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Menu "Library information" › "Collection highlights": the listing, new-additions tab, groups open. */
    static ExpandableListView categories(FragmentActivity home) {
        // Entry 3 of menu_titles_libinfo opens the listing; its category view is looked up on
        // home, not on a new activity.
        openMenu(home, R.array.menu_titles_libinfo, 3);
        return home.findViewById(R.id.new_addition_category_list_exp);
    }

    static void expand(ExpandableListView list, String group) {
        tapRow(list, group);
        // Idles 300 so the expanded group's child rows are laid out before a caller searches them.
        AppDriver.idle(300);
    }

    static String text(Activity screen, int id) {
        // The view must be a TextView; any other view type makes the cast throw.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Latest additions of "English fiction", opened from its category. */
    static Activity latestFiction(FragmentActivity home) {
        ExpandableListView list = categories(home);
        expand(list, "Books for adults");
        tapRow(list, "English fiction");
        // Tapping a category starts the book list from home; the idle after it lets the list load
        // before callers assert.
        Activity books = AppDriver.followStarted(home, 5000);
        AppDriver.idle(1500);
        return books;
    }

    @Test
    public void categoriesGroupedWithBookmarksFirstKeptAcrossStarts() throws Exception {
        FragmentActivity home = AppDriver.startToHome(screen -> { });
        ExpandableListView list = categories(home);
        // At first only the three groups are shown, all collapsed.
        assertEquals(Arrays.asList("Books for adults", "Children and young people", "Multimedia"), AppDriver.texts(list));

        expand(list, "Books for adults");
        // The star on the "Mysteries" row bookmarks it. A bookmarks group then appears first with
        // "Mysteries" under it, so "Mysteries" is shown twice, once there and once under its own
        // group.
        row(list, "Mysteries").findViewById(R.id.icon_star).performClick();
        AppDriver.idle(300);
        String bookmarks = home.getString(R.string.new_addition_book_list_bookmark);
        assertEquals(Arrays.asList(bookmarks, "Mysteries", "Books for adults", "English fiction", "Mysteries"),
                AppDriver.texts(list).subList(0, 5));

        // A fresh start must still show the bookmark first, so the bookmark outlives the app's
        // restart.
        home = AppDriver.startToHome(screen -> { });
        list = categories(home);
        assertEquals(Arrays.asList(bookmarks, "Mysteries", "Books for adults"), AppDriver.texts(list).subList(0, 3));
        tapRow(list, "Mysteries");
        Activity books = AppDriver.followStarted(home, 5000);
        // The bookmarked row starts the book list with the same category key the service gives
        // "Mysteries".
        assertEquals("NA02", books.getIntent().getStringExtra("fkey"));
    }

    @Test
    public void categoryShowsItsLatestBooksAndRowOpensDetails() throws Exception {
        Activity books = latestFiction(AppDriver.startToHome(screen -> { }));
        assertEquals(NewAdditionBookListActivity.class, books.getClass());
        assertEquals("English fiction", text(books, R.id.new_addition_book_list_type_label));
        assertEquals(books.getString(R.string.new_addition_book_list_latest), text(books, R.id.new_addition_book_list_week_label));
        ListView list = books.findViewById(R.id.new_addition_book_list);
        List<String> shown = AppDriver.texts(list);
        assertTrue(shown.toString(), shown.contains("The Adventures of Tom Sawyer"));
        assertTrue(shown.toString(), shown.contains("Jane Eyre"));
        // The category has three books, and two of them are checked by title.
        assertEquals(3, list.getAdapter().getCount());
        // trim() drops the spaces the header shows around its text.
        assertEquals("Page 1 of 1", text(books, R.id.new_addition_book_list_header_page).trim());

        tapRow(list, "Jane Eyre");
        // A tapped book row starts the item details screen, passing the book's id as the "bibId"
        // extra.
        Intent details = shadowOf(books).getNextStartedActivity();
        assertEquals(ItemDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("0001000006", details.getStringExtra("bibId"));
    }

    @Test
    public void calendarListsWeeksAndWeekShowsItsBooks() throws Exception {
        Activity latest = latestFiction(AppDriver.startToHome(screen -> { }));
        // The top bar's history button on the latest list opens the list of weeks for the same
        // category.
        latest.findViewById(R.id.top_bar_history).performClick();
        Activity weeks = AppDriver.followStarted(latest, 5000);
        AppDriver.idle(1500);
        assertEquals(NewAdditionWeekListActivity.class, weeks.getClass());
        ListView list = weeks.findViewById(R.id.new_addition_week_list);
        List<String> shown = AppDriver.texts(list);
        // The service has 8 weeks for this category, the newest first.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("Week 2 of December, 2026", shown.get(0));
        assertEquals("English fiction", text(weeks, R.id.new_addition_week_list_heading));

        // the week screen's own calendar opens the weeks again
        weeks.findViewById(R.id.top_bar_history).performClick();
        Activity again = AppDriver.followStarted(weeks, 5000);
        AppDriver.idle(1500);
        assertEquals(shown, AppDriver.texts(again.findViewById(R.id.new_addition_week_list)));

        // after the process is killed in the background, the screen comes back from its saved state
        Bundle saved = new Bundle();
        // Imitates the process being killed: one instance built from the same intent saves its
        // state into the bundle, and a second is rebuilt from that bundle alone.
        Robolectric.buildActivity(NewAdditionWeekListActivity.class, weeks.getIntent()).setup().saveInstanceState(saved);
        Activity restored = Robolectric.buildActivity(NewAdditionWeekListActivity.class, weeks.getIntent()).setup(saved).get();
        AppDriver.idle(1500);
        assertEquals("English fiction", text(restored, R.id.new_addition_week_list_heading));
        assertEquals(shown, AppDriver.texts(restored.findViewById(R.id.new_addition_week_list)));

        // Taps a week on the first weeks screen, which starts that week's book list.
        tapRow(list, "Week 1 of December, 2026");
        Activity week = AppDriver.followStarted(weeks, 5000);
        AppDriver.idle(1500);
        assertEquals(week.getString(R.string.new_addition_book_list_title_week), text(week, R.id.top_bar_title));
        assertEquals("Week 1 of December, 2026", text(week, R.id.new_addition_book_list_week_label));
        // The week's book list hides the history button, so a calendar cannot be opened from
        // inside a single week.
        assertEquals(View.GONE, week.findViewById(R.id.top_bar_history).getVisibility());
        List<String> books = AppDriver.texts(week.findViewById(R.id.new_addition_book_list));
        assertTrue(books.toString(), books.contains("Jane Eyre") && books.contains("Frankenstein, or, The modern Prometheus"));
        assertEquals(2, ((ListView) week.findViewById(R.id.new_addition_book_list)).getAdapter().getCount());
    }

    /** Menu › listing › "Book lists" tab. */
    static ListView userLists(FragmentActivity home) {
        // categories opens the listing screen; tab 1 is the user book-lists tab.
        categories(home);
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppDriver.idle(2000);
        return home.findViewById(R.id.user_list);
    }

    @Test
    public void userListsShowTheirBooksPagedAndRowOpensDetails() throws Exception {
        FragmentActivity home = AppDriver.startToHome(screen -> { });
        ListView lists = userLists(home);
        assertEquals(Arrays.asList("Classics everyone should read", "Discover Hong Kong", "Detectives and mysteries",
                "Reading for the new year"), AppDriver.texts(lists));

        tapRow(lists, "Classics everyone should read");
        Activity books = AppDriver.followStarted(home, 5000);
        AppDriver.idle(1500);
        assertEquals(UserBookListActivity.class, books.getClass());
        assertEquals("Classics everyone should read", text(books, R.id.user_book_list_type_label));
        assertEquals("Page 1 of 1", text(books, R.id.user_book_list_header_page).trim());
        ListView list = books.findViewById(R.id.user_book_list);
        // The first page holds 10 rows. Selecting row 9, the last one, loads the next page, so the
        // adapter grows to 12.
        assertEquals(10, list.getAdapter().getCount());
        list.setSelection(9);
        AppDriver.idle(1500);
        assertEquals(12, list.getAdapter().getCount());

        list.setSelection(11); // the second page's rows
        AppDriver.idle(100);
        // "Animal Farm" is on the second page; it can be found only after the selection has
        // brought its row into the laid-out children.
        tapRow(list, "Animal Farm : a fairy story");
        Intent details = shadowOf(books).getNextStartedActivity();
        assertEquals(ItemDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("0001000003", details.getStringExtra("bibId"));
    }

    /** The message of the dialog shown last, closed with its button. */
    static String dialogMessage() {
        // The message is read before button1 closes the dialog, so the next dialog the test awaits
        // becomes the latest one.
        View dialog = AppDriver.lastDialogView();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.findViewById(android.R.id.button1).performClick();
        return message;
    }

    @Test
    public void nothingFoundShowsEachScreensNoResultMessage() throws Exception {
        FragmentActivity home = AppDriver.startToHome(screen -> { });
        ExpandableListView list = categories(home);
        expand(list, "Multimedia");
        // "Multimedia" › "E-books" has no additions at the service, so the book list shows its
        // no-result dialog.
        tapRow(list, "E-books");
        Activity books = AppDriver.followStarted(home, 5000);
        AppDriver.idle(1500);
        assertEquals(books.getString(R.string.new_addition_book_list_no_result_label), dialogMessage());

        // The history button still opens the weeks for the empty category, which shows its own
        // no-result dialog.
        books.findViewById(R.id.top_bar_history).performClick();
        Activity weeks = AppDriver.followStarted(books, 5000);
        AppDriver.idle(1500);
        assertEquals(weeks.getString(R.string.new_addition_week_no_result_label), dialogMessage());

        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppDriver.idle(2000);
        tapRow((ListView) home.findViewById(R.id.user_list), "Reading for the new year");
        Activity listBooks = AppDriver.followStarted(home, 5000);
        AppDriver.idle(1500);
        assertEquals(listBooks.getString(R.string.user_book_list_no_result_label), dialogMessage());
    }

    @Test
    public void announcementOnNewAdditionsIsShownInsteadOfTheList() throws Exception {
        FragmentActivity home = AppDriver.startToHome(screen -> { });
        // The announcement is set on the service before the listing is opened; finally clears it
        // with null so later tests see no announcement.
        Announcement.set("B");
        try {
            ExpandableListView list = categories(home);
            // With the announcement set, the listing shows no groups, only the maintenance
            // message.
            assertEquals(0, list.getChildCount());
            assertEquals("The library system is under maintenance. Please try again later.", dialogMessage());
        } finally {
            Announcement.set(null);
        }
    }
}
