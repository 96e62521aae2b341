/*
 * Runs the catalogue's keyword, advanced and saved searches end to end against the LibraryService
 * stub, and covers paging, filtering, sorting, term removal and the maintenance and offline cases.
 * The static helpers act as a user does: openMenu taps a menu title by group and position,
 * typeAndSearch fills the box and taps search, and results follows the next started screen and
 * waits for its reply. Because followStarted takes the next queued intent, forgetStarted must
 * empty the queue before any tap whose screen is to be followed. Pickers are separate activities,
 * so pick drives one and returnResult hands its result back to the host.
 */
package com.branolor.lcsd.hkplmobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.branolor.lcsd.hkplmobileapp.adapter.SearchResultsMainListAdapter;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.libraryservice.Announcement;
import stubs.libraryservice.LibraryService;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * Indexed by menu group: index 2 is the catalogue titles used by the search tests, so the
     * order must match the group numbers callers pass.
     */
    private static final int[] MENUS = {R.array.menu_titles_general, R.array.menu_titles_myaccount,
            R.array.menu_titles_catalogue, R.array.menu_titles_libinfo, R.array.menu_titles_infosettings};

    @AfterClass
    public static void stopService() {
        LibraryService.stop();
    }

    /** Opens the menu with its button and taps an entry (group, position in group) as a user does. */
    static void openMenu(Activity home, int group, int position) {
        // The title is looked up from resources, so the tap follows the current language; (2, 0)
        // is the keyword search entry.
        AppDriver.openMenu(home, home.getResources().getStringArray(MENUS[group])[position], 500);
    }

    /**
     * Forgets the screens started so far (the home screen may have opened the news), so that the next one
     * followed is the one the next tap starts.
     */
    static void forgetStarted(Activity activity) {
        // getNextStartedActivity removes one queued intent per call and returns null once the
        // queue is empty, so an empty loop body is enough.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Types a keyword in the simple search box and taps the search button. */
    static void typeAndSearch(Activity home, String keyword) {
        forgetStarted(home);
        ((EditText) home.findViewById(R.id.simple_search_text)).setText(keyword);
        home.findViewById(R.id.simple_search_button).performClick();
    }

    static Activity results(Activity from) {
        // Follows the screen the last tap started, then idles so the search reply has reached the
        // list before anything is asserted.
        Activity results = AppDriver.followStarted(from, 5000);
        AppDriver.idle(1500);
        return results;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String dialogText() {
        // Joins the texts of the latest dialog into one printed list, so callers check message
        // containment against that string.
        return String.valueOf(AppDriver.texts(AppDriver.lastDialogView()));
    }

    /** Titles of the result rows the list holds. */
    static List<String> titles(Activity results) {
        ListView list = results.findViewById(R.id.search_results_list);
        SearchResultsMainListAdapter adapter = (SearchResultsMainListAdapter) list.getAdapter();
        List<String> titles = new ArrayList<>();
        // A list with no adapter, as when a search is refused, gives an empty title list instead
        // of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(adapter.getItem(i).getTitle());
        }
        return titles;
    }

    /** Taps the row showing this text, as a user taps it. */
    static void tapRow(ListView list, String text) {
        // Each row is built fresh by the adapter with no recycled view. The first row whose texts
        // contain the string is clicked, with position and id both set to its index.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppDriver.texts(row).contains(text)) {
                list.performItemClick(row, i, i);
                AppDriver.idle(100);
                return;
            }
        }
        // A missing choice fails here with the text asked for, rather than later at a less clear
        // assertion.
        throw new AssertionError("no row " + text);
    }

    /**
     * Taps a button that opens a picker, taps these rows in the picker's list, leaves it by its back button
     * when it is still open, and hands its result back to the host.
     */
    static void pick(Activity host, int button, int listId, int backId, String... rows) {
        // Emptying the queue makes followStarted land on the picker and not on an earlier screen.
        forgetStarted(host);
        host.findViewById(button).performClick();
        Activity picker = AppDriver.followStarted(host, 5000);
        for (String row : rows) {
            tapRow(picker.findViewById(listId), row);
        }
        // A single-choice picker finishes on the tap itself, so back is pressed only when a
        // multi-choice picker is still open.
        if (!picker.isFinishing()) {
            picker.findViewById(backId).performClick();
        }
        returnResult(host, picker);
    }

    /** Hands the result of a finished activity back to the one that started it. */
    static void returnResult(Activity host, Activity finished) {
        // The host receives the picker's own starting intent as the request, plus its result code
        // and data; the idle lets the host redraw its button labels.
        shadowOf(host).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppDriver.idle(300);
    }

    static void pickList(Activity host, int button, String... rows) {
        pick(host, button, R.id.common_list_selection_list, R.id.top_bar_common_list_selection_back, rows);
    }

    static void pickLibrary(Activity host, int button, String... rows) {
        pick(host, button, R.id.manage_account_default_library_listView, R.id.top_bar_manage_account_default_library_back, rows);
    }

    @Test
    public void keywordSearchWithHistory() throws Exception {
        FragmentActivity home = AppDriver.startToHome(screen -> { });
        openMenu(home, 2, 0);

        // Three spaces count as a missing keyword, so a dialog appears and no search runs.
        typeAndSearch(home, "   ");
        assertTrue(dialogText().contains(home.getString(R.string.msg_missing_search_keyword)));

        typeAndSearch(home, "orwell");
        Activity orwell = results(home);
        assertEquals("Results: 2", text(orwell, R.id.search_results_result_label));
        List<String> orwellTitles = titles(orwell);
        // The stub answers this keyword with exactly these two titles, in this order.
        assertEquals(List.of("Nineteen Eighty-Four", "Animal Farm : a fairy story"), orwellTitles);
        // The extra idle gives covers time to load; the first visible row's cover must be a bitmap
        // wider than one pixel.
        AppDriver.idle(1500);
        ListView list = orwell.findViewById(R.id.search_results_list);
        ImageView cover = list.getChildAt(0).findViewById(R.id.search_results_list_item_book_icon);
        assertTrue(cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() > 1);
        orwell.finish();

        typeAndSearch(home, "dickens");
        Activity dickens = results(home);
        assertEquals("Results: 2", text(dickens, R.id.search_results_result_label));
        // The second search shares no titles with the first, which shows the list was replaced,
        // not appended to.
        assertTrue(titles(dickens).toString(), titles(dickens).stream().noneMatch(orwellTitles::contains));
        dickens.finish();

        EditText box = home.findViewById(R.id.simple_search_text);
        // Emptying the box and focusing it shows the history list, most recent keyword first.
        box.setText("");
        box.requestFocus();
        AppDriver.idle(300);
        ListView history = home.findViewById(R.id.search_history_list);
        assertEquals("dickens", history.getItemAtPosition(0));
        assertEquals("orwell", history.getItemAtPosition(1));
        forgetStarted(home);
        // Tapping the older history entry reruns that search, and it must give the same titles as
        // the first run.
        history.performItemClick(null, 1, 1);
        Activity again = results(home);
        assertEquals(orwellTitles, titles(again));
        again.finish();

        // A keyword with no matches still starts the results screen, and that screen reports the
        // empty result through a dialog.
        typeAndSearch(home, "zzzqx");
        results(home);
        assertTrue(dialogText().contains(home.getString(R.string.search_results_no_search_result_label)));
    }

    @Test
    public void advancedSearch() throws Exception {
        FragmentActivity home = AppDriver.startToHome(screen -> { });
        openMenu(home, 2, 1);
        EditText term = home.findViewById(R.id.adv_search_search_field_edit_text);
        term.setText("the");
        // Each choice goes through its picker activity; the library comes from the library picker,
        // whose list and back button have other ids.
        pickList(home, R.id.adv_search_search_field_btn, "Title");
        pickList(home, R.id.adv_search_search_match_btn, "All of the words (AND)");
        pickList(home, R.id.adv_search_format_btn, "Book");
        pickList(home, R.id.adv_search_collection_btn, "Adult");
        pickList(home, R.id.adv_search_item_class_btn, "Lending");
        pickLibrary(home, R.id.adv_search_library_btn, "Harbour Central Library");
        forgetStarted(home);
        home.findViewById(R.id.adv_search_search_btn).performClick();
        Activity results = results(home);
        assertEquals(List.of("Murder on the Links", "Moby-Dick, or, The whale"), titles(results));
        assertEquals("Results: 2", text(results, R.id.search_results_result_label));
        // The term list must show a row for each filter chosen; containsAll lets it hold other
        // rows as well, such as the keyword.
        assertTrue(AppDriver.texts(results.findViewById(R.id.search_results_remove_term_list)).containsAll(
                List.of("Format: Book", "Library: Harbour Central Library", "Collection: Adult", "Item class: Lending")));
    }

    static AlertDialog alert() {
        // The latest dialog Robolectric saw, cast on the assumption that the app builds
        // AlertDialogs.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The idle lets any dialog the press opens next appear before the caller asks for it.
        AppDriver.idle(300);
    }

    @Test
    public void saveListRerunAndDeleteSavedSearch() throws Exception {
        FragmentActivity home = AppDriver.startToHome(screen -> { });
        openMenu(home, 2, 2);
        // No saved searches yet, so the empty-list marker is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_no_record).getVisibility());

        openMenu(home, 2, 1);
        ((EditText) home.findViewById(R.id.adv_search_search_field_edit_text)).setText("doyle");
        pickList(home, R.id.adv_search_search_field_btn, "Author");
        // Saving asks twice: a confirmation, then a second, separate dialog with a name field.
        // assertNotEquals proves the second is a new dialog, not the first still open.
        home.findViewById(R.id.top_bar_save).performClick();
        AlertDialog ask = alert();
        press(ask, AlertDialog.BUTTON_POSITIVE);
        AlertDialog askAgain = alert();
        assertNotEquals(ask, askAgain);
        assertTrue(askAgain.isShowing());
        editText(askAgain.getWindow().getDecorView()).setText("Doyle by author");
        press(askAgain, AlertDialog.BUTTON_POSITIVE);

        openMenu(home, 2, 2);
        ListView saved = home.findViewById(R.id.transaction_histories_list);
        assertEquals(View.GONE, home.findViewById(R.id.txt_no_record).getVisibility());
        View row = saved.getAdapter().getView(0, null, saved);
        assertEquals(List.of("Doyle by author"), AppDriver.texts(row));
        // Tapping a saved search's title loads its terms back into the advanced form, restoring
        // both the text and the chosen field.
        row.findViewById(R.id.search_results_remove_term_title).performClick();
        AppDriver.idle(500);
        assertEquals("doyle", text(home, R.id.adv_search_search_field_edit_text));
        assertEquals("Author", text(home, R.id.adv_search_search_field_btn));
        forgetStarted(home);
        home.findViewById(R.id.adv_search_search_btn).performClick();
        Activity results = results(home);
        assertEquals(List.of("The Adventures of Sherlock Holmes", "The Hound of the Baskervilles"), titles(results));

        openMenu(home, 2, 2);
        saved = home.findViewById(R.id.transaction_histories_list);
        // Removing a saved search asks for confirmation; after the positive press the list is
        // empty again.
        saved.getAdapter().getView(0, null, saved).findViewById(R.id.search_results_remove_term_remove_button).performClick();
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_no_record).getVisibility());
    }

    /**
     * Depth-first through the view tree; returns the first EditText in child order, or null when
     * there is none.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Activity searchFromMenu(String keyword) throws Exception {
        // Starts a fresh app at home, then runs the keyword search on it.
        return search(AppDriver.startToHome(screen -> { }), keyword);
    }

    /** Opens the keyword search from the menu and searches. */
    static Activity search(Activity home, String keyword) {
        openMenu(home, 2, 0);
        typeAndSearch(home, keyword);
        return results(home);
    }

    /** The texts of each row of a list, as its adapter draws them. */
    static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        // Every row is built fresh through the adapter, so the texts are what it draws even for
        // rows that are off screen.
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(AppDriver.texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    @Test
    public void pageThroughResults() throws Exception {
        Activity results = searchFromMenu("the");
        assertEquals("Results: 14", text(results, R.id.search_results_result_label));
        ListView list = results.findViewById(R.id.search_results_list);
        // The first page shows 10 of the 14 results; selecting the last row loads the rest, giving
        // 14 rows with no repeated title.
        assertEquals(10, list.getCount());
        list.setSelection(9);
        AppDriver.idle(1500);
        assertEquals(14, list.getCount());
        assertEquals(14, new java.util.HashSet<>(titles(results)).size());
        list.setSelection(13);
        AppDriver.idle(500);
        // After scrolling to the end, the list shows the text "14 " and the go-to-top button is
        // visible.
        assertTrue(AppDriver.texts(list).contains("14 "));
        assertEquals(View.VISIBLE, results.findViewById(R.id.btnGoTop).getVisibility());
    }

    @Test
    public void filterAndSortFromTheReply() throws Exception {
        FragmentActivity results = (FragmentActivity) searchFromMenu("the");
        results.findViewById(R.id.top_bar_search_results_filter_btn).performClick();
        // The sorting choice is a single-choice picker, so pickList hands its result back without
        // pressing back.
        pickList(results, R.id.search_results_filter_sorting_btn, "Title");
        forgetStarted(results);
        results.findViewById(R.id.search_results_filter_format_btn).performClick();
        Activity formats = AppDriver.followStarted(results, 5000);
        ListView choices = formats.findViewById(R.id.common_list_selection_list);
        // The format picker shows a heading, then each format with its count from the current
        // reply.
        assertEquals(List.of("Format", "Audiobook (1)", "Book (12)", "Compact disc (1)"),
                AppDriver.texts(formats.getWindow().getDecorView()));
        tapRow(choices, "Book (12)");
        returnResult(results, formats);
        results.findViewById(R.id.top_bar_search_results_filter_done_btn).performClick();
        AppDriver.idle(1500);
        // Filtering to Book leaves 12 results, in case-insensitive title order, dropping a title
        // of another format.
        assertEquals("Results: 12", text(results, R.id.search_results_result_label));
        List<String> titles = titles(results);
        List<String> sorted = new ArrayList<>(titles);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, titles);
        assertTrue(titles.contains("Moby-Dick, or, The whale") && !titles.contains("Whale Songs of the South China Sea"));

        // One tap on the chosen sorting clears it and closes the list.
        results.findViewById(R.id.top_bar_search_results_filter_btn).performClick();
        forgetStarted(results);
        results.findViewById(R.id.search_results_filter_sorting_btn).performClick();
        Activity sorting = AppDriver.followStarted(results, 5000);
        tapRow(sorting.findViewById(R.id.common_list_selection_list), "Title");
        // The sorting picker closes on the single tap, before any back press.
        assertTrue(sorting.isFinishing());
        returnResult(results, sorting);
        // With the sorting cleared, the sorting button is left with no label.
        assertEquals("", text(results, R.id.search_results_filter_sorting_btn));
    }

    @Test
    public void removeASearchTerm() throws Exception {
        Activity results = searchFromMenu("orwell");
        ListView terms = results.findViewById(R.id.search_results_remove_term_list);
        View term = terms.getAdapter().getView(0, null, terms);
        // The keyword search shows its one term as a removable row.
        assertEquals(List.of("Keyword: orwell"), AppDriver.texts(term));
        term.findViewById(R.id.search_results_remove_term_remove_button).performClick();
        AppDriver.idle(1500);
        // Removing the only term reruns the search without it, gives 38 results and hides the term
        // list.
        assertEquals("Results: 38", text(results, R.id.search_results_result_label));
        assertEquals(View.GONE, results.findViewById(R.id.search_results_remove_list_layout).getVisibility());
    }

    @Test
    public void searchUnderMaintenanceOrOfflineShowsWhy() throws Exception {
        FragmentActivity home = AppDriver.startToHome(screen -> { });
        openMenu(home, 2, 0);
        // With the stub's announcement set to "B", searching shows the maintenance message and the
        // results list gets no adapter. The finally block clears it so later searches are not
        // affected.
        Announcement.set("B");
        try {
            typeAndSearch(home, "orwell");
            Activity results = results(home);
            assertTrue(dialogText().contains("The library system is under maintenance. Please try again later."));
            assertEquals(null, ((ListView) results.findViewById(R.id.search_results_list)).getAdapter());
            results.finish();
        } finally {
            Announcement.set(null);
        }

        ShadowConnectivityManager network = shadowOf(home.getSystemService(ConnectivityManager.class));
        // A null active network means no connection: the app shows its no-connection dialog and
        // starts no results screen.
        network.setActiveNetworkInfo(null);
        typeAndSearch(home, "orwell");
        AppDriver.idle(500);
        assertTrue(dialogText().contains(home.getString(R.string.msg_no_connection_label)));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
