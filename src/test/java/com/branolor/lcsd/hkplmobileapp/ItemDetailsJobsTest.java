/*
 * Robolectric tests that reach the catalogue's item details screen by searching from the home menu
 * and tapping the first result, then check its behaviour: the author link, tabs, cover and share,
 * paged copies with sort and filter, branch links, and reservations of items, volumes and groups.
 * They also cover adding to saved lists, and the guest, refused and no-copy cases. Each test
 * builds its path from the static helpers here and in SearchJobsTest, starting as a guest or
 * signed in. Before any click that starts an activity, forgetStarted is called on the starting
 * screen, and followStarted then yields the new one. Expected titles, counts and lists are the
 * catalogue content LibraryService returns.
 */
package com.branolor.lcsd.hkplmobileapp;

import static com.branolor.lcsd.hkplmobileapp.SearchJobsTest.dialogText;
import static com.branolor.lcsd.hkplmobileapp.SearchJobsTest.pickLibrary;
import static com.branolor.lcsd.hkplmobileapp.SearchJobsTest.pickList;
import static com.branolor.lcsd.hkplmobileapp.SearchJobsTest.rows;
import static com.branolor.lcsd.hkplmobileapp.SearchJobsTest.text;
import static com.branolor.lcsd.hkplmobileapp.SearchJobsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.branolor.lcsd.hkplmobileapp.catalog.ItemDetailsActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubs.libraryservice.LibraryService;

/**
 * The tests reach the details screen by clicking through search and results, not by launching it
 * with an intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailsJobsTest {
    /**
     * Runs once, after all tests of this class have finished.
     */
    @AfterClass
    public static void stopService() {
        LibraryService.stop();
    }

    /** Searches the keyword from the menu of this home screen and opens the first result. */
    static Activity details(Activity home, String keyword) {
        // The results screen comes from a search run through the home screen's menu.
        Activity results = SearchJobsTest.search(home, keyword);
        ListView list = results.findViewById(R.id.search_results_list);
        // Cleared just before the click, so the followStarted call below picks up the activity
        // this click starts and not one started earlier by the search.
        SearchJobsTest.forgetStarted(results);
        // getView builds a fresh row for position 0, which performItemClick hands to the list's
        // item listener as if the first result were tapped.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity details = AppDriver.followStarted(results, 5000);
        // Extra idle time lets the details screen fill its views before callers read them.
        AppDriver.idle(1500);
        return details;
    }

    static Activity guestDetails(String keyword) throws Exception {
        // Guest session: home is reached with a no-op setup callback and nobody signed in.
        return details(AppDriver.startToHome(screen -> { }), keyword);
    }

    static Activity signedInDetails(String keyword) throws Exception {
        // Signs in with the same account that the reservation and My List tests rely on, then
        // searches.
        return details(AppDriver.signIn(AppDriver.startToHome(screen -> { }), "A100000001", "1234"), keyword);
    }

    /** The general tab's row with this label. */
    static View generalRow(Activity details, String label) {
        ListView general = details.findViewById(R.id.item_details_general_list);
        for (int i = 0; i < general.getCount(); i++) {
            View row = general.getAdapter().getView(i, null, general);
            // Only the first text of each row, its label, is compared; a row with no texts would
            // make get(0) throw rather than be skipped.
            if (AppDriver.texts(row).get(0).equals(label)) {
                return row;
            }
        }
        // Fails the test outright when the general tab has no row with that label.
        throw new AssertionError("no row " + label);
    }

    static ListView copiesTab(Activity details) {
        ((TabHost) details.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        // Half a second of idle time lets the tab switch and fill the copies list before it is
        // returned.
        AppDriver.idle(500);
        return details.findViewById(R.id.item_details_copies_list);
    }

    /** Taps the button and returns the activity it starts. */
    static Activity tap(Activity from, int button) {
        // Clears earlier started intents so followStarted returns the activity this button starts.
        SearchJobsTest.forgetStarted(from);
        from.findViewById(button).performClick();
        return AppDriver.followStarted(from, 5000);
    }

    /** From the details: Reserve, then the pick-up library from the picker; returns the reservation screen. */
    static Activity reserveWithPickup(Activity details) {
        // Shared first steps of the reservation tests that need a pick-up library before
        // continuing.
        Activity reserve = tap(details, R.id.item_details_reserve_btn);
        pickLibrary(reserve, R.id.item_details_reserve_location_btn, "Wan Chai Public Library");
        return reserve;
    }

    static boolean listed(List<List<String>> rows, String text) {
        // List.contains compares whole texts, so a row matches only when one of its texts equals
        // text exactly, not when a text merely includes it.
        return rows.stream().anyMatch(row -> row.contains(text));
    }

    @Test
    public void linkedSearchFromTheAuthor() throws Exception {
        Activity details = guestDetails("nineteen eighty");
        View author = generalRow(details, "Author");
        SearchJobsTest.forgetStarted(details);
        ((ViewGroup) author.findViewById(R.id.item_details_general_list_item_content)).getChildAt(0).performClick();
        Activity results = AppDriver.followStarted(details, 5000);
        AppDriver.idle(1500);
        // The linked search finds two titles, and the keyword label shows the author in catalogue
        // name order.
        assertEquals("Results: 2", text(results, R.id.search_results_result_label));
        assertEquals("Search: Orwell, George", text(results, R.id.search_results_keyword_label));
        assertEquals(List.of("Nineteen Eighty-Four", "Animal Farm : a fairy story"), titles(results));
    }

    @Test
    public void itemDetailsWithTabsCoverAndShare() throws Exception {
        Activity details = guestDetails("pride");
        List<String> shown = AppDriver.texts(details.getWindow().getDecorView());
        // Tab captions carry the copy count, so "Copies (4)" also checks how many copies this item
        // has.
        assertTrue(shown.toString(), shown.containsAll(List.of("Pride and Prejudice", "Reserve", "Add to My List", "General", "Copies (4)")));
        assertEquals(List.of("ISBN", "9780141439518"), AppDriver.texts(generalRow(details, "ISBN")));
        AppDriver.idle(1000);
        ImageView cover = details.findViewById(R.id.item_details_image);
        // A width above 1 shows that a decoded cover bitmap was set on the image view.
        assertTrue(((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() > 1);

        details.findViewById(R.id.top_bar_item_details_share).performClick();
        // Share starts a chooser; the send intent itself travels in the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(details).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Pride and Prejudice\n"));
        // The shared text must carry this record's id parameter after the title line.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=chamo:1000001"));

        // A second instance built from the same intent is recreated, as on a configuration change,
        // and must still show title, tabs and copy count.
        ActivityController<ItemDetailsActivity> again = Robolectric.buildActivity(ItemDetailsActivity.class, details.getIntent()).setup();
        AppDriver.idle(1500);
        again.recreate();
        AppDriver.idle(1500);
        shown = AppDriver.texts(again.get().getWindow().getDecorView());
        assertTrue("recreated: " + shown, shown.containsAll(List.of("Pride and Prejudice", "General", "Copies (4)")));
    }

    @Test
    public void copiesPagedFilteredAndSorted() throws Exception {
        Activity details = guestDetails("encyclopaedia");
        ListView copies = copiesTab(details);
        // The first page of copies holds five rows.
        assertEquals(5, copies.getCount());
        // Selecting the last row, index 4, reaches the end of the list, after which a further copy
        // is loaded and the count becomes 6.
        copies.setSelection(4);
        AppDriver.idle(1500);
        assertEquals(6, copies.getCount());

        pickList(details, R.id.item_details_copies_list_sort_by_btn, "Unit");
        List<String> units = new ArrayList<>();
        for (List<String> row : rows(copies)) {
            // Takes the text after the "Unit" label and keeps its first three characters, e.g.
            // "v.2 / 30001000222" gives "v.2"; if a row had no "Unit", indexOf's -1 plus 1 would
            // read the row's first text instead.
            units.add(row.get(row.indexOf("Unit") + 1).substring(0, 3));
        }
        assertEquals(List.of("v.1", "v.1", "v.2", "v.2", "v.3"), units);

        pickList(details, R.id.item_details_copies_list_filter_btn, "Sha Tin Public Library");
        AppDriver.idle(500);
        // The filter keeps only copies held at the chosen library, and the tab caption drops to
        // match.
        assertEquals(2, copies.getCount());
        assertTrue(rows(copies).stream().allMatch(row -> row.contains("Sha Tin Public Library")));
        assertTrue(AppDriver.texts(details.getWindow().getDecorView()).contains("Copies (2)"));
    }

    @Test
    public void branchOfALocationOpensTheLibrary() throws Exception {
        Activity details = guestDetails("pride");
        SearchJobsTest.forgetStarted(details);
        // Tapping the Location row opens a list of branches; here it has four rows.
        generalRow(details, "Location").performClick();
        Activity branches = AppDriver.followStarted(details, 5000);
        ListView list = branches.findViewById(R.id.library_branch_listView);
        assertEquals(4, list.getCount());
        assertTrue(rows(list).toString(), rows(list).get(0).contains("Harbour Central Library"));
        SearchJobsTest.forgetStarted(branches);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity library = AppDriver.followStarted(branches, 5000);
        // The library screen is keyed by the libCode extra; the first branch row carries code CEN.
        assertEquals("CEN", library.getIntent().getStringExtra("libCode"));
        assertTrue(AppDriver.texts(library.getWindow().getDecorView()).contains("Harbour Central Library"));
    }

    @Test
    public void reserveAnItemWithPickupAndDate() throws Exception {
        Activity details = signedInDetails("jane eyre");
        Activity reserve = tap(details, R.id.item_details_reserve_btn);
        // Continuing before a pick-up library is chosen stops with a prompt dialog instead of
        // going on.
        reserve.findViewById(R.id.item_details_reserve_continue_btn).performClick();
        assertTrue(dialogText().contains(reserve.getString(R.string.item_details_pls_select_location)));

        pickLibrary(reserve, R.id.item_details_reserve_location_btn, "Wan Chai Public Library");
        assertEquals("Wan Chai Public Library", text(reserve, R.id.item_details_reserve_location_btn));
        Activity date = tap(reserve, R.id.item_details_reserve_expiry_date_btn);
        date.findViewById(R.id.reservations_details_modify_needed_date_done_btn).performClick();
        // Delivers the date screen's result to the reservation screen so its date button updates.
        SearchJobsTest.returnResult(reserve, date);
        // Done was pressed without changing anything, so the expected date is the one the date
        // screen starts with: 270 days after today.
        String neededBy = LocalDate.now().plusDays(270).toString();
        assertEquals(neededBy, text(reserve, R.id.item_details_reserve_expiry_date_btn));

        Activity confirm = tap(reserve, R.id.item_details_reserve_continue_btn);
        List<String> shown = AppDriver.texts(confirm.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(confirm.getString(R.string.item_details_reserve_success)));
        // A successful reservation shows a reference number, "Reference no.: HD" followed by one
        // or more digits.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("Reference no\\.: HD\\d+")));

        // The go-to-list button leads to home, whose reservations list must now include the title.
        Activity home = tap(confirm, R.id.item_details_reserve_confirm_go_to_reservation_list_btn);
        AppDriver.idle(1000);
        List<List<String>> listed = rows(home.findViewById(R.id.reservations_list));
        assertTrue(listed.toString(), listed(listed, "Jane Eyre"));
    }

    @Test
    public void reserveAVolume() throws Exception {
        Activity details = signedInDetails("encyclopaedia");
        // A multi-volume item labels its reserve button for volumes.
        assertEquals(details.getString(R.string.item_details_reserve_volume_label), text(details, R.id.item_details_reserve_btn));
        details.findViewById(R.id.item_details_reserve_btn).performClick();
        AppDriver.idle(300);
        // For such an item the button starts no screen; it switches to tab 1, the copies, so a
        // volume can be chosen.
        assertEquals(1, ((TabHost) details.findViewById(android.R.id.tabhost)).getCurrentTab());
        ListView copies = details.findViewById(R.id.item_details_copies_list);
        // Row 1 is the copy shown as v.2.
        View v2 = copies.getAdapter().getView(1, null, copies);
        assertTrue(AppDriver.texts(v2).toString(), AppDriver.texts(v2).contains("v.2 / 30001000222"));
        SearchJobsTest.forgetStarted(details);
        // Each copy row has its own reserve button, which starts a reservation for that copy's
        // volume.
        v2.findViewById(R.id.item_details_copies_list_item_reserve_btn).performClick();
        Activity reserve = AppDriver.followStarted(details, 5000);
        pickLibrary(reserve, R.id.item_details_reserve_location_btn, "Wan Chai Public Library");
        Activity confirm = tap(reserve, R.id.item_details_reserve_continue_btn);
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains(confirm.getString(R.string.item_details_reserve_success)));
        Activity home = tap(confirm, R.id.item_details_reserve_confirm_go_to_reservation_list_btn);
        AppDriver.idle(1000);
        // The reservation row holds title, volume and status as separate texts, and contains
        // compares the whole row.
        assertTrue(rows(home.findViewById(R.id.reservations_list)).contains(
                List.of("Encyclopaedia of World Geography", "v.2", "Waiting")));
    }

    @Test
    public void groupReservation() throws Exception {
        Activity details = signedInDetails("cooking with rice");
        Activity reserve = reserveWithPickup(details);
        // For this title, continuing opens a group reservation screen instead of the confirmation.
        Activity group = tap(reserve, R.id.item_details_reserve_continue_btn);
        assertEquals("ItemDetailsReservationGroupActivity", group.getClass().getSimpleName());
        group.findViewById(R.id.item_details_reserve_group_checkbox).performClick();
        group.findViewById(R.id.item_details_reserve_group_accept_btn).performClick();
        SearchJobsTest.forgetStarted(reserve);
        // The group screen's result is handed back to the reservation screen, which then starts
        // the confirmation; forgetStarted above clears older intents first.
        SearchJobsTest.returnResult(reserve, group);
        Activity confirm = AppDriver.followStarted(reserve, 5000);
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains(confirm.getString(R.string.item_details_reserve_success)));
        Activity home = tap(confirm, R.id.item_details_reserve_confirm_go_to_reservation_list_btn);
        AppDriver.idle(1000);
        List<List<String>> listed = rows(home.findViewById(R.id.reservations_list));
        // The group reservation lists two records, the English title and a Chinese title, and both
        // must appear.
        assertTrue(listed.toString(), listed(listed, "Cooking with Rice : everyday Cantonese dishes") && listed(listed, "粵菜家常一百味"));
    }

    @Test
    public void addToMyListNewAndExisting() throws Exception {
        Activity home = AppDriver.signIn(AppDriver.startToHome(screen -> { }), "A100000001", "1234");
        Activity details = details(home, "little women");
        Activity add = tap(details, R.id.item_details_add_to_my_list_btn);
        // The account starts with two saved lists, in this order.
        assertEquals(List.of(List.of("Holiday reading"), List.of("Cooking")), rows(add.findViewById(R.id.lst_view_exists)));
        add.findViewById(R.id.btn_create_new).performClick();
        // Confirming with an empty name shows the naming prompt instead of creating a list.
        add.findViewById(R.id.btn_cfm_create).performClick();
        assertTrue(dialogText().contains(add.getString(R.string.mylist_nameing_input)));
        EditText name = add.findViewById(R.id.etxt_create_name);
        shadowOf(add).setCurrentFocus(name); // the user taps the box to type in it
        name.setText("Classics");
        add.findViewById(R.id.btn_cfm_create).performClick();
        AppDriver.idle(1000);
        // The result message quotes the name of the list the item went into.
        assertEquals("The item has been added to \"Classics\".", text(add, R.id.txt_result_msg));
        add.findViewById(R.id.top_bar_mylist_details_back).performClick();

        // Opening Add to My List again and tapping an existing list adds the item without a naming
        // step.
        add = tap(details, R.id.item_details_add_to_my_list_btn);
        SearchJobsTest.tapRow(add.findViewById(R.id.lst_view_exists), "Cooking");
        AppDriver.idle(1000);
        assertEquals("The item has been added to \"Cooking\".", text(add, R.id.txt_result_msg));

        SearchJobsTest.openMenu(home, 1, 3);
        AppDriver.idle(1000);
        ListView lists = home.findViewById(R.id.mylistView);
        // Cooking has grown by this item, and Classics is new with only this item; "1 items" is
        // the text exactly as shown.
        assertEquals(List.of(List.of("Holiday reading", "3 items"), List.of("Cooking", "3 items"), List.of("Classics", "1 items")),
                rows(lists));
        SearchJobsTest.forgetStarted(home);
        // Position 2 is the Classics row.
        lists.performItemClick(lists.getAdapter().getView(2, null, lists), 2, 2);
        Activity classics = AppDriver.followStarted(home, 5000);
        AppDriver.idle(1000);
        assertTrue(rows(classics.findViewById(R.id.mylist_details_listv)).get(0).contains("1. Little Women"));
    }

    @Test
    public void reservingAsGuestSignsInFirstThenAsksForThePickup() throws Exception {
        Activity details = guestDetails("jane eyre");
        Activity reserve = tap(details, R.id.item_details_reserve_btn);
        // A guest who continues is sent to the sign-in screen first.
        Activity signIn = tap(reserve, R.id.item_details_reserve_continue_btn);
        assertEquals(SignInActivity.class, signIn.getClass());
        ((EditText) signIn.findViewById(R.id.signin_dialog_login)).setText("A100000001");
        ((EditText) signIn.findViewById(R.id.signin_dialog_password)).setText("1234");
        signIn.findViewById(R.id.signin_dialog_signin_btn).performClick();
        AppDriver.idle(2000);
        SearchJobsTest.forgetStarted(reserve);
        // Returning the sign-in result brings the flow back to the reservation screen, which now
        // asks for a pick-up library.
        SearchJobsTest.returnResult(reserve, signIn);
        AppDriver.idle(1000);
        assertTrue(dialogText().contains(reserve.getString(R.string.item_details_pls_select_location)));
        // No further screen may start, because no pick-up library has been chosen yet.
        assertEquals(null, shadowOf(reserve).getNextStartedActivity());
    }

    @Test
    public void refusedReservationShowsTheFailureWithoutTheListButton() throws Exception {
        Activity details = signedInDetails("pride");
        Activity reserve = reserveWithPickup(details);
        // The service refuses this reservation, so the confirmation screen reports failure.
        Activity confirm = tap(reserve, R.id.item_details_reserve_continue_btn);
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains(confirm.getString(R.string.item_details_reserve_failed)));
        // On failure the go-to-list button is GONE, not just disabled.
        assertEquals(View.GONE, confirm.findViewById(R.id.item_details_reserve_confirm_go_to_reservation_list_btn).getVisibility());
    }

    @Test
    public void itemWithoutCopiesCannotBeReservedAndSortsNothing() throws Exception {
        Activity details = guestDetails("digital photography");
        assertTrue(AppDriver.texts(details.getWindow().getDecorView()).contains("Copies (0)"));
        // With no copies, the reserve button is disabled.
        assertFalse(details.findViewById(R.id.item_details_reserve_btn).isEnabled());
        ListView copies = copiesTab(details);
        // The copies filter is hidden when there are no copies.
        assertEquals(View.GONE, details.findViewById(R.id.item_details_copies_list_filter_btn).getVisibility());
        pickList(details, R.id.item_details_copies_list_sort_by_btn, "Call Number");
        // Sorting an empty copies list leaves it empty and the caption at zero.
        assertEquals(0, copies.getCount());
        assertTrue(AppDriver.texts(details.getWindow().getDecorView()).contains("Copies (0)"));
    }
}
