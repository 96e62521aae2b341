/*
 * Covers what a signed-in patron does with reservations, starting from the app's start: listing
 * them, opening details, changing the last-needed date and pick-up library, cancelling, and
 * reactivating a suspended one. It reuses the CheckoutsJobsTest helpers for sign-in, list rows,
 * dialogs and handing an activity's result back to its caller. Each test opens the list with
 * reservations(), taps a row by its text with open(), works the details screen, and carries each
 * result back to its caller with returnResult. Dates are checked relative to today, so the
 * expected values move with the day the tests run.
 */
package com.branolor.lcsd.hkplmobileapp;

import static com.branolor.lcsd.hkplmobileapp.CheckoutsJobsTest.lastDialog;
import static com.branolor.lcsd.hkplmobileapp.CheckoutsJobsTest.returnResult;
import static com.branolor.lcsd.hkplmobileapp.CheckoutsJobsTest.row;
import static com.branolor.lcsd.hkplmobileapp.CheckoutsJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.myaccount.ReservationsDetailsActivity;
import com.branolor.lcsd.hkplmobileapp.myaccount.ReservationsDetailsCancelResultActivity;
import com.branolor.lcsd.hkplmobileapp.myaccount.ReservationsDetailsModifyResultActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.List;

import stubs.libraryservice.LibraryService;

/** Reservations list, details, modify, cancel, activate; from the app's start, signed in. */
@RunWith(RobolectricTestRunner.class)
public class ReservationsJobsTest {
    @AfterClass
    public static void stopService() {
        // Runs once after all tests, so the same service answers every test in the class.
        LibraryService.stop();
    }

    static Activity reservations() throws Exception {
        Activity home = CheckoutsJobsTest.signedIn();
        CheckoutsJobsTest.openMenu(home, "Reservations");
        CheckoutsJobsTest.skipStarted(home);
        return home;
    }

    /** Taps the reservation row that shows this text and returns the details screen. */
    static Activity open(Activity home, String text) {
        // row() gives the view to click; the loop also finds its adapter position, stopping at the
        // first row whose texts contain the text, because performItemClick needs both the position
        // and the id.
        ListView list = home.findViewById(R.id.reservations_list);
        View row = row(list, text);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount() && position < 0; i++) {
            position = AppDriver.texts(list.getAdapter().getView(i, null, list)).contains(text) ? i : -1;
        }
        list.performItemClick(row, position, position);
        return AppDriver.followStarted(home, 5000);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Turns the picker's wheels (day, month, year) to a date as a user does. */
    static void pick(Activity picker, LocalDate date) throws Exception {
        ViewGroup wheels = picker.findViewById(R.id.reservations_details_modify_needed_date_picker);
        // setValueInternal is private to NumberPicker, so reflection is used; passing true
        // notifies the picker's change listener, as a real turn of the wheel does.
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        // The wheels are children 2, 1 and 0 for year, month and day; the month wheel counts from
        // zero, so March (3) is set as 2.
        turn.invoke(wheels.getChildAt(2), date.getYear(), true);
        turn.invoke(wheels.getChildAt(1), date.getMonthValue() - 1, true);
        turn.invoke(wheels.getChildAt(0), date.getDayOfMonth(), true);
    }

    /** Taps the pick-up library button and the library with this name in the list it opens. */
    static void pickup(Activity details, String library) {
        details.findViewById(R.id.reservations_details_pickup_location_btn).performClick();
        Activity libraries = AppDriver.followStarted(details, 5000);
        ListView list = libraries.findViewById(R.id.manage_account_default_library_listView);
        // The loop does not stop at the first match, so every row that shows this name is tapped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppDriver.texts(list.getAdapter().getView(i, null, list)).contains(library)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // Hands the library list's result back to the details screen, as its return would, so the
        // choice shows there.
        returnResult(details, libraries);
    }

    /** Confirms the details screen's Yes/No dialog and waits for the reply. */
    static void confirm() {
        // The positive button is the Yes of the dialog; the idle gives the service's reply up to
        // two seconds to arrive.
        lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(2000);
    }

    @Test
    public void reservationsListedAndDetailsShown() throws Exception {
        Activity home = reservations();

        List<List<String>> rows = rows(home.findViewById(R.id.reservations_list));
        // The patron has three reservations, and the first row's second text must carry the
        // ready-for-pick-up date.
        assertEquals(3, rows.size());
        assertTrue(rows.toString(), rows.get(0).get(1).startsWith("Ready for pick-up until"));
        Activity details = open(home, "Waiting");
        assertEquals(ReservationsDetailsActivity.class, details.getClass());
        // Placed five days ago and needed until 120 days from today, as dates relative to the day
        // the test runs.
        assertEquals(LocalDate.now().minusDays(5).toString(), text(details, R.id.reservations_details_date_placed_content));
        assertEquals(LocalDate.now().plusDays(120).toString(), text(details, R.id.reservations_details_last_needed_date_content));
        assertEquals("Harbour Central Library", text(details, R.id.reservations_details_pickup_location_content));
        assertEquals("2", text(details, R.id.reservations_details_place_in_queue_content));
        assertEquals(View.VISIBLE, details.findViewById(R.id.reservations_details_modify_btn).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.reservations_details_deactivate_btn).getVisibility());

        // Refresh while offline says so, and the button is back for a retry once the message is closed.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        View refresh = home.findViewById(R.id.top_bar_refresh);
        refresh.performClick();
        assertEquals(home.getString(R.string.msg_no_connection_label), AppDriver.texts(AppDriver.lastDialogView()).get(0));
        lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        // After the message is closed, refresh must be visible again so the user can retry.
        assertEquals(View.VISIBLE, refresh.getVisibility());
    }

    @Test
    public void modifyAcceptsTheLastAllowedDayAndNewPickup() throws Exception {
        Activity home = reservations();
        Activity details = open(home, "Waiting");
        // The last allowed needed date is exactly two years from today.
        LocalDate last = LocalDate.now().plusYears(2);
        details.findViewById(R.id.reservations_details_modify_btn).performClick();

        details.findViewById(R.id.reservations_details_last_needed_date_btn).performClick();
        Activity picker = AppDriver.followStarted(details, 5000);
        // One day past the limit must be refused with the invalid-date alert, and the picker stays
        // open for another try.
        pick(picker, last.plusDays(1));
        picker.findViewById(R.id.reservations_details_modify_needed_date_done_btn).performClick();
        assertTrue(AppDriver.texts(AppDriver.lastDialogView()).contains(picker.getString(R.string.reservations_last_needed_date_invalid)));
        lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pick(picker, last);
        picker.findViewById(R.id.reservations_details_modify_needed_date_done_btn).performClick();
        returnResult(details, picker);
        // The chosen date shows on the details button before it is saved.
        assertEquals(last.toString(), text(details, R.id.reservations_details_last_needed_date_btn));

        pickup(details, "Sheung Wan Public Library");

        // Save sends both changes together; the result screen must echo the new date and library.
        details.findViewById(R.id.reservations_details_save_btn).performClick();
        Activity result = AppDriver.followStarted(details, 15000);
        assertEquals(ReservationsDetailsModifyResultActivity.class, result.getClass());
        assertEquals(last.toString(), text(result, R.id.reservations_details_modify_result_last_needed_date_content));
        assertEquals("Sheung Wan Public Library", text(result, R.id.reservations_details_modify_result_pickup_location_content));
        result.findViewById(R.id.reservations_details_modify_result_done_btn).performClick();
        returnResult(details, result);
        returnResult(home, details);

        // Opening the reservation again after returning to the list shows that the service kept
        // both changes.
        Activity again = open(home, "Waiting");
        assertEquals(last.toString(), text(again, R.id.reservations_details_last_needed_date_content));
        assertEquals("Sheung Wan Public Library", text(again, R.id.reservations_details_pickup_location_content));
    }

    /** A pick-up library chosen and then dropped with Cancel is not sent with a later modification. */
    @Test
    public void cancelledPickupChoiceIsNotSent() throws Exception {
        Activity details = open(reservations(), "Waiting");
        details.findViewById(R.id.reservations_details_modify_btn).performClick();
        pickup(details, "Sheung Wan Public Library");
        // Cancel must restore the library shown before the pick-up choice was made.
        details.findViewById(R.id.reservations_details_cancel_modify_btn).performClick();
        assertEquals("Harbour Central Library", text(details, R.id.reservations_details_pickup_location_content));

        details.findViewById(R.id.reservations_details_modify_btn).performClick();
        // Saving with nothing changed after that cancel must still send the original library, as
        // the result screen shows.
        details.findViewById(R.id.reservations_details_save_btn).performClick();
        Activity result = AppDriver.followStarted(details, 15000);
        assertEquals("Harbour Central Library", text(result, R.id.reservations_details_modify_result_pickup_location_content));
    }

    @Test
    public void cancelRemovesTheReservation() throws Exception {
        Activity home = reservations();
        Activity details = open(home, "Waiting");
        details.findViewById(R.id.reservations_details_cancel_reservation_btn).performClick();
        confirm();

        Activity result = AppDriver.followStarted(details, 15000);
        assertEquals(ReservationsDetailsCancelResultActivity.class, result.getClass());
        // The cancel result must show a reference number with the "HD" prefix.
        assertTrue(text(result, R.id.reservations_details_cancel_reservation_result_ref_no_subtitle).startsWith("Reference no. : HD"));
        result.findViewById(R.id.reservations_details_cancel_reservation_result_done_btn).performClick();
        returnResult(details, result);
        returnResult(home, details);

        List<List<String>> rows = rows(home.findViewById(R.id.reservations_list));
        // Exactly one reservation fewer remains, and none of the remaining rows is the waiting
        // one.
        assertEquals(2, rows.size());
        assertFalse(rows.toString(), rows.toString().contains("Waiting"));
    }

    @Test
    public void activateSuspendedReservation() throws Exception {
        Activity home = reservations();
        Activity details = open(home, "Suspended");
        details.findViewById(R.id.reservations_details_activate_btn).performClick();
        confirm();

        // Once activated, the activate button is hidden and the deactivate button is offered
        // instead, without leaving the details screen.
        assertEquals(View.GONE, details.findViewById(R.id.reservations_details_activate_btn).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.reservations_details_deactivate_btn).getVisibility());
        details.findViewById(R.id.top_bar_reservations_details_back).performClick();
        returnResult(home, details);
        List<List<String>> rows = rows(home.findViewById(R.id.reservations_list));
        // Back on the list, no reservation shows as suspended any more.
        assertFalse(rows.toString(), rows.toString().contains("Suspended"));
    }
}
