/*
 * These tests cover the checkouts screen for a signed-in patron: the loan quota, the renewable and
 * other lists, overdue marking, renewing ticked items, group renewal and the idle timeout. The
 * setup runs signedIn, which starts the app on fresh service data, drops the screens the home
 * opened by itself, signs in, and then opens the Checkouts menu. Renewal screens are created with
 * followStarted, and their results reach the home only through returnResult, because Robolectric
 * does not route them. Expected dates are computed from today, so they must match how the service
 * counts due dates.
 */
package com.branolor.lcsd.hkplmobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubs.libraryservice.LibraryService;

/** Checkouts, renewing ticked items, group renewal; from the app's start, signed in. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutsJobsTest {
    /**
     * The value is fixed when the class loads, as an ISO date such as 14 days after today, and
     * must equal the due date the service sets after a renewal. A run that crosses midnight would
     * compare against yesterday's value.
     */
    static final String DUE_AFTER_RENEWAL = LocalDate.now().plusDays(14).toString();

    @AfterClass
    public static void stopService() {
        LibraryService.stop();
    }

    /** Starts the app, signs in as the normal patron and returns the home screen. */
    static Activity signedIn() throws Exception {
        // This card and PIN belong to the patron whose loans the assertions below expect.
        return signedIn("A100000001", "1234");
    }

    static Activity signedIn(String card, String pin) throws Exception {
        Activity start = AppDriver.startToHome(screen -> { });
        // Screens the start screen opened by itself are dropped, so the followStarted call inside
        // signIn picks up the sign-in screen.
        skipStarted(start);
        Activity home = AppDriver.signIn(start, card, pin);
        // A successful sign-in starts a new SlidingActivity; any other class means the sign-in
        // failed.
        assertEquals(SlidingActivity.class, home.getClass());
        return home;
    }

    /** Forgets the screens an activity started by itself (the home screen opens the news). */
    static void skipStarted(Activity activity) {
        // Each call pops one started intent, so the loop ends at the first empty queue, idling
        // between pops in case more starts are queued.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            AppDriver.idle(50);
        }
    }

    /** Opens the menu with the top bar's button (the pane slides as frames pass) and taps the entry. */
    static void openMenu(Activity home, String title) {
        // The 2500 ms wait gives the screen time to load its data from the service.
        AppDriver.openMenu(home, title, 2500);
    }

    /** Every row of a list as the texts it shows. */
    static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        // A list with no adapter yet gives an empty result rather than an exception.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(AppDriver.texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The row view that shows this text. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppDriver.texts(row).contains(text)) {
                return row;
            }
        }
        // The failure message lists every row's texts, which shows what the list held instead.
        throw new AssertionError(text + " not in " + rows(list));
    }

    static AlertDialog lastDialog() {
        // The cast assumes the newest dialog is an AlertDialog; any other dialog type fails with a
        // ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    static void returnResult(Activity from, Activity finished) {
        // The screen must have finished itself; otherwise its result code and data are not final.
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        AppDriver.idle(2500);
    }

    static Activity checkouts() throws Exception {
        Activity home = signedIn();
        openMenu(home, "Checkouts");
        // Screens started while the menu opened are dropped, so the next followStarted from the
        // home sees only a renewal screen.
        skipStarted(home);
        return home;
    }

    static void tick(Activity home, String barcode) {
        // The row is found by its barcode text, and its checkbox is clicked so that both the tick
        // and its listener run.
        row(home.findViewById(R.id.checkout_renewableListView), barcode)
                .findViewById(R.id.checkout_renewable_checkbox).performClick();
    }

    static Activity renew(Activity home) {
        home.findViewById(R.id.checkout_renew_button).performClick();
        // The renewal goes through the service, hence the longer 15 s wait.
        return AppDriver.followStarted(home, 15000);
    }

    @Test
    public void checkoutsListedWithOverdueMarked() throws Exception {
        Activity home = checkouts();

        // The quota's first number is the loan count: 5 renewable plus 3 other rows make 8.
        assertEquals("8/30", ((TextView) home.findViewById(R.id.loan_quota)).getText().toString());
        ListView renewable = home.findViewById(R.id.checkout_renewableListView);
        ListView other = home.findViewById(R.id.checkout_nonRenewableListView);
        assertEquals(5, renewable.getAdapter().getCount());
        assertEquals(3, other.getAdapter().getCount());
        TextView due = row(renewable, "30001000012").findViewById(R.id.checkout_renewable_due_date);
        // An item due three days ago shows its date with "(Overdue)" appended and in red.
        assertEquals(LocalDate.now().minusDays(3) + " (Overdue)", due.getText().toString());
        assertEquals(Color.RED, due.getCurrentTextColor());
        assertTrue(AppDriver.texts(row(other, "30001000052")).contains("Reserved by another reader"));

        home.findViewById(R.id.checkout_renew_button).performClick();
        // Tapping renew with nothing ticked only shows a dialog asking for a selection.
        assertTrue(AppDriver.texts(AppDriver.lastDialogView()).contains("Please select the items to renew."));
    }

    @Test
    public void renewTickedItemsMovesDueDates() throws Exception {
        Activity home = checkouts();
        tick(home, "30001000023");
        tick(home, "30001000101");
        // The button counts the ticked items; the label keeps a trailing space.
        assertEquals("Renew (2) ", ((TextView) home.findViewById(R.id.checkout_renew_button)).getText().toString());

        Activity renewed = renew(home);
        assertEquals(RenewActivity.class, renewed.getClass());
        // The renewal result carries a reference starting with "RN".
        assertTrue(((TextView) renewed.findViewById(R.id.renew_reference)).getText().toString().startsWith("RN"));
        assertEquals("2 item(s) renewed.", ((TextView) renewed.findViewById(R.id.renew_listview_title)).getText().toString());
        List<List<String>> rows = rows(renewed.findViewById(R.id.renew_listview));
        assertEquals(2, rows.size());
        for (List<String> row : rows) {
            assertTrue(row.toString(), row.contains(DUE_AFTER_RENEWAL) && row.contains("Renewed"));
        }

        renewed.findViewById(R.id.renew_done).performClick();
        // Once the result is handed back, the home reloads its list, so the renewed row shows the
        // new due date.
        returnResult(home, renewed);
        ListView list = home.findViewById(R.id.checkout_renewableListView);
        assertTrue(AppDriver.texts(row(list, "30001000101")).contains(DUE_AFTER_RENEWAL));
    }

    @Test
    public void groupRenewAsksThenRenewsTheSet() throws Exception {
        Activity home = checkouts();
        tick(home, "30001000183");

        // Ticking an item of a set first opens the group renewal question instead of renewing.
        Activity declined = renew(home);
        assertEquals(GroupRenewActivity.class, declined.getClass());
        declined.findViewById(R.id.group_renew_no).performClick();
        returnResult(home, declined);
        assertNull(shadowOf(home).peekNextStartedActivity());
        // Declining starts nothing further and leaves the renew button usable for a second try.
        assertTrue(home.findViewById(R.id.checkout_renew_button).isEnabled());

        Activity group = renew(home);
        List<List<String>> rows = rows(group.findViewById(R.id.group_renew_listview));
        // The question lists the set's title row followed by its two members, in that order.
        assertEquals("[[Hiking set], [Hiking the Hong Kong Country Parks], [香港郊野公園行山路線]]", rows.toString());
        group.findViewById(R.id.group_renew_sure).performClick();
        returnResult(home, group);

        // After the confirmation result comes back, the home itself starts the renewal result
        // screen.
        Activity renewed = AppDriver.followStarted(home, 15000);
        assertEquals(RenewActivity.class, renewed.getClass());
        // Of the set, one item renews and one fails, and the failure line comes first in the
        // title.
        assertEquals("1 item(s) could not be renewed.\n1 item(s) renewed.",
                ((TextView) renewed.findViewById(R.id.renew_listview_title)).getText().toString());
        ListView list = renewed.findViewById(R.id.renew_listview);
        assertTrue(AppDriver.texts(row(list, "30001000183")).contains("Renewed"));
        assertTrue(AppDriver.texts(row(list, "30001000324")).contains("Renewal failed"));
    }

    @Test
    public void overdueItemsRenewOnlyAfterConfirming() throws Exception {
        Activity home = checkouts();
        tick(home, "30001000012");
        home.findViewById(R.id.checkout_renew_button).performClick();
        AppDriver.idle(2500);
        assertTrue(AppDriver.texts(AppDriver.lastDialogView()).contains(home.getString(R.string.confirm_overdue_renew)));
        // Until the overdue warning is confirmed, no renewal screen has been started.
        assertNull(shadowOf(home).peekNextStartedActivity());

        // The positive button accepts the warning, and only then does the renewal start.
        lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity renewed = AppDriver.followStarted(home, 15000);
        List<List<String>> rows = rows(renewed.findViewById(R.id.renew_listview));
        assertEquals(1, rows.size());
        assertTrue(rows.toString(), rows.get(0).contains("30001000012") && rows.get(0).contains(DUE_AFTER_RENEWAL));
    }

    @Test
    public void afterHalfAnHourIdleCheckoutsGoHome() throws Exception {
        Activity home = signedIn();
        ((HkplMobileGlob) home.getApplication()).lastActiveTime =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() - 31 * 60 * 1000);
        openMenu(home, "Checkouts");

        // Opening Checkouts after the idle limit shows the home fragment in the right pane instead
        // of the loans.
        assertTrue(((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentById(R.id.rightpane) instanceof HomeFragment);
        // The stored card number is cleared to empty, and the menu drops its Checkouts entry, so
        // the patron is signed out.
        assertEquals("", ((HkplMobileGlob) home.getApplication()).mUserAccount.getmLibCardNo());
        assertFalse(AppDriver.texts(home.findViewById(R.id.navigation_menu_list)).contains("Checkouts"));
    }
}
