/*
 * Each test drives the book dispenser screens from a fresh app start. The start restarts the
 * library service with its shipped data, so every test sees the same sites, titles and warnings.
 * The flow goes from the catalogue menu to the search form and its warning dialog about closed
 * sites. From there it covers the location and shelf pickers, whose results are handed back by
 * hand, and the results screen with paging, rotation, sorting and the empty case. The library
 * information route to a dispenser's details and tabs is tested last.
 */
package com.branolor.lcsd.hkplmobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.branolor.lcsd.hkplmobileapp.catalog.BookDispenserSearchResultsActivity;
import com.branolor.lcsd.hkplmobileapp.catalog.ItemDetailsActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import stubs.libraryservice.LibraryService;

/**
 * Robolectric simulates the activities, dialogs and main looper in the JVM, which is why every
 * wait here is a call to AppDriver.idle.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDispenserJobsTest {
    @AfterClass
    public static void stopService() {
        // Each startToHome stops and restarts the service, so only the service left running by the
        // last test needs stopping, once after the whole class.
        LibraryService.stop();
    }

    /** Menu "Catalogue" › "Book dispensers"; returns the home screen showing the search form. */
    static FragmentActivity searchForm() throws Exception {
        FragmentActivity home = AppDriver.startToHome(screen -> { });
        // The shared menu helper gets the catalogue titles array and position 3; the javadoc above
        // names the entry it is meant to reach.
        NewAdditionJobsTest.openMenu(home, R.array.menu_titles_catalogue, 3);
        return home;
    }

    /** Opens a picker with its button, taps the row with the text, and hands the choice back. */
    static void pick(FragmentActivity home, int button, String choice) {
        home.findViewById(button).performClick();
        Activity picker = AppDriver.followStarted(home, 5000);
        NewAdditionJobsTest.tapRow((ListView) picker.findViewById(R.id.common_list_selection_list), choice);
        // The picker must have finished itself after the tap, or it set no result worth handing
        // back.
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver a finished screen's result to its starter, so the picker's
        // intent, result code and data are passed to the home's result handling here.
        shadowOf(home).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // This lets the home screen apply the choice, such as updating the picker button's text,
        // before the caller reads it.
        AppDriver.idle(300);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The titles of the result rows. */
    static List<String> titles(Activity results) {
        ExpandableListView list = results.findViewById(R.id.mylist_details_listv_2);
        String[] titles = new String[list.getExpandableListAdapter().getGroupCount()];
        for (int i = 0; i < titles.length; i++) {
            // Passing a null convert view makes the adapter build a fresh group row for every
            // index, independent of what the list has laid out.
            View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            titles[i] = ((TextView) row.findViewById(R.id.lblListHeader)).getText().toString();
        }
        return Arrays.asList(titles);
    }

    @Test
    public void searchWithServiceParametersWarnsOfClosedSites() throws Exception {
        // Opening the form shows a warning dialog at once; it is read from the latest dialog
        // rather than from any handle kept by the test.
        FragmentActivity home = searchForm();
        View warning = AppDriver.lastDialogView();
        String shown = ((TextView) warning.findViewById(R.id.about_disclaimer_content)).getText().toString();
        // The warning must hold the full return bin label formatted with the site name, and the
        // main dispenser message followed by the same name.
        assertTrue(shown, shown.contains(String.format(home.getString(R.string.lbl_book_dispenser_table_full_return_bin_label),
                "-Sha Tin Town Hall Book Dispenser")));
        assertTrue(shown, shown.contains(home.getString(R.string.BD_MAIN_MSG) + "-Sha Tin Town Hall Book Dispenser"));
        warning.findViewById(R.id.about_disclaimer_close).performClick();
        // The latest dialog is still the warning, so after the close tap it must report that it is
        // no longer showing.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Available", text(home, R.id.btn_book_dispenser_status));

        pick(home, R.id.btn_book_dispenser_location, "Quarry Bay Station Book Dispenser");
        pick(home, R.id.btn_book_dispenser_layer, "Top shelf");
        assertEquals("Quarry Bay Station Book Dispenser", text(home, R.id.btn_book_dispenser_location));
        assertEquals("Top shelf", text(home, R.id.btn_book_dispenser_layer));
        ((CheckBox) home.findViewById(R.id.chk_selected_book)).setChecked(true);
        ((TextView) home.findViewById(R.id.txt_author)).setText("e");
        home.findViewById(R.id.adv_search_search_btn).performClick();
        Activity results = AppDriver.followStarted(home, 5000);
        AppDriver.idle(1500);
        assertEquals(BookDispenserSearchResultsActivity.class, results.getClass());
        // The results screen receives codes in its extras, not the texts shown on the form's
        // buttons.
        assertEquals("BDQB", results.getIntent().getStringExtra("selectedLocation"));
        assertEquals("1", results.getIntent().getStringExtra("selectedStatus"));
        // With the shelf, the selected-book box and the author "e" applied, exactly one numbered
        // title is left.
        assertEquals(Arrays.asList("1. Pride and Prejudice"), titles(results));
    }

    @Test
    public void browseAllPagedSortedRowOpensDetailsAndNoMatchSaysSo() throws Exception {
        FragmentActivity home = searchForm();
        AppDriver.lastDialogView().findViewById(R.id.about_disclaimer_close).performClick();
        home.findViewById(R.id.btn_browse_all).performClick();
        Activity results = AppDriver.followStarted(home, 5000);
        AppDriver.idle(1500);
        // Browsing everything yields 13 titles in pages of 10, so page 1 shows 10 rows.
        assertEquals("Page 1 of 2", text(results, R.id.txt_page).trim());
        assertEquals(10, titles(results).size());
        Configuration turned = new Configuration(results.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The method is called directly and nothing is recreated, so the rows must survive in the
        // same activity.
        results.onConfigurationChanged(turned); // the screen handles rotation itself
        assertEquals(10, titles(results).size());
        ExpandableListView list = results.findViewById(R.id.mylist_details_listv_2);
        // Selecting the tenth row (index 9) reaches the end of the first page, which makes the
        // screen load page 2 and append it: 10 + 3 = 13 rows.
        list.setSelection(9);
        AppDriver.idle(1500);
        assertEquals("Page 2 of 2", text(results, R.id.txt_page).trim());
        assertEquals(13, titles(results).size());

        results.findViewById(R.id.btn_sort).performClick();
        Activity sort = AppDriver.followStarted(results, 5000);
        // The sort picker is started by the results screen, so its result goes back to the results
        // screen rather than to home.
        NewAdditionJobsTest.tapRow((ListView) sort.findViewById(R.id.common_list_selection_list), "Title");
        shadowOf(results).receiveResult(sort.getIntent(), shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        AppDriver.idle(1500);
        assertEquals("Sort by: Title", text(results, R.id.btn_sort));
        assertEquals(Arrays.asList("1. Alice's Adventures in Wonderland", "2. Cooking with Rice : everyday Cantonese dishes"),
                titles(results).subList(0, 2));

        NewAdditionJobsTest.tapRow(list, "1. Alice's Adventures in Wonderland");
        // The tap only starts the details screen; the test checks the started intent without
        // building that screen.
        Intent details = shadowOf(results).getNextStartedActivity();
        assertEquals(ItemDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("0001000014", details.getStringExtra("bibId"));

        ((TextView) home.findViewById(R.id.txt_title)).setText("no such title");
        home.findViewById(R.id.adv_search_search_btn).performClick();
        Activity none = AppDriver.followStarted(home, 5000);
        AppDriver.idle(1500);
        assertEquals(View.VISIBLE, none.findViewById(R.id.txt_no_data).getVisibility());
        // With no match, the no-data text appears, the page indicator is gone and the list has no
        // groups.
        assertEquals(View.GONE, none.findViewById(R.id.txt_page).getVisibility());
        assertEquals(0, titles(none).size());
    }

    @Test
    public void dispenserLocationsFromLibraryInformation() throws Exception {
        FragmentActivity home = AppDriver.startToHome(screen -> { });
        NewAdditionJobsTest.openMenu(home, R.array.menu_titles_libinfo, 0);
        // The region list's rows carry their own click listeners, so the tap goes to the built
        // row, not through the list's item click.
        tapAdapterRow(home.findViewById(R.id.statiLibRegionListView), home.getString(R.string.lbl_book_dispenser_header));
        Activity district = AppDriver.followStarted(home, 5000);
        ListView sites = district.findViewById(R.id.library_information_district_listview);
        // The district list shows the dispenser header followed by the two sites, in that order.
        assertEquals(Arrays.asList(district.getString(R.string.lbl_book_dispenser_header), "Quarry Bay Station Book Dispenser",
                "Sha Tin Town Hall Book Dispenser"), AppDriver.texts(sites));
        tapAdapterRow(sites, "Quarry Bay Station Book Dispenser");
        Activity details = AppDriver.followStarted(district, 5000);
        AppDriver.idle(500);
        TabHost tabs = details.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("facilities");
        // Asking for the "facilities" tab leaves a different tab current, which shows that no such
        // tab exists for a dispenser.
        assertNotEquals("facilities", tabs.getCurrentTabTag());
        tabs.setCurrentTabByTag("opening");
        AppDriver.idle(500);
        List<String> shown = AppDriver.texts(details.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Quarry Bay Station Book Dispenser"));
        // The opening hours tab must show the site's name and the open-all-day label.
        assertTrue(shown.toString(), shown.contains(details.getString(R.string.static_library_info_open_24x7_label)));
    }

    /** Taps the row (its own click listener) that the list's adapter builds with the text. */
    static void tapAdapterRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppDriver.texts(row).contains(text)) {
                // Clicking the freshly built row fires the listener the adapter set on it; the row
                // is never attached to the list.
                row.performClick();
                return;
            }
        }
        // The message names the list so that a failure shows where the text was looked for.
        throw new AssertionError(text + " not in " + list);
    }
}
