/*
 * Robolectric tests that drive the app through its screens against a stub library service. Each
 * test signs in with the helpers from CheckoutsJobsTest, opens a menu entry and asserts what the
 * screen shows. The expected data comes from the stub: 14 history rows, four fee rows totalling
 * $212.50, and a second card that has no checkouts, reservations or fees. The service is stopped
 * once, after the last test of the class has run.
 */
package com.branolor.lcsd.hkplmobileapp;

import static com.branolor.lcsd.hkplmobileapp.CheckoutsJobsTest.openMenu;
import static com.branolor.lcsd.hkplmobileapp.CheckoutsJobsTest.returnResult;
import static com.branolor.lcsd.hkplmobileapp.CheckoutsJobsTest.row;
import static com.branolor.lcsd.hkplmobileapp.CheckoutsJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.common.PaymentMethodActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.libraryservice.LibraryService;

/** Transaction history (paged, sorted) and fees picked for payment; from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @AfterClass
    public static void stopService() {
        LibraryService.stop();
    }

    /**
     * Returns the home activity itself, not a new screen, because the menu entry shows its content
     * inside home; that is why the tests look up their list views on home.
     */
    static Activity screen(String menuTitle) throws Exception {
        Activity home = CheckoutsJobsTest.signedIn();
        openMenu(home, menuTitle);
        CheckoutsJobsTest.skipStarted(home);
        return home;
    }

    @Test
    public void historyPagedAndSorted() throws Exception {
        Activity home = screen("Transaction History");
        ListView list = home.findViewById(R.id.transaction_histories_list);
        assertTrue(AppDriver.texts(home.getWindow().getDecorView()).contains("Results: 14"));
        // The first page holds 10 of the 14 results.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("1. Alice's Adventures in Wonderland", rows(list).get(0).get(0));

        // Selecting row 9, the last of the first page, makes the list load more; after idling 2000
        // ms the adapter holds all 14 rows, the first 10 plus the remaining 4.
        list.setSelection(9); // the user scrolls to the last row: the next page is added
        AppDriver.idle(2000);
        assertEquals(14, list.getAdapter().getCount());

        home.findViewById(R.id.transaction_history_sort_by_btn).performClick();
        Activity sorts = AppDriver.followStarted(home, 5000);
        assertEquals("Sort by", ((TextView) sorts.findViewById(R.id.top_bar_common_list_selection_title)).getText().toString());
        ListView choices = sorts.findViewById(R.id.common_list_selection_list);
        choices.performItemClick(row(choices, "Title"), 2, 2);
        returnResult(home, sorts);
        assertEquals("Sort by: Title", ((TextView) home.findViewById(R.id.transaction_history_sort_by_btn)).getText().toString());
        // After sorting by title the list is back to one page of 10 and renumbered from 1, so the
        // former first row is now second.
        List<List<String>> sorted = rows(list);
        assertEquals(10, sorted.size());
        assertEquals("1. A Tale of Two Cities", sorted.get(0).get(0));
        assertEquals("2. Alice's Adventures in Wonderland", sorted.get(1).get(0));
    }

    @Test
    public void feesListedAndPickedForPayment() throws Exception {
        Activity home = screen("Fines and Fees");
        ListView list = home.findViewById(R.id.account_list);
        assertTrue(AppDriver.texts(home.getWindow().getDecorView()).contains("Outstanding Items $212.50"));
        assertEquals(4, list.getAdapter().getCount());
        // A fee whose pay button is hidden cannot be picked: here the damaged-item charge hides
        // its button while the overdue fine shows one.
        View unpayable = row(list, "Damaged item charge").findViewById(R.id.btn_pay_item);
        assertEquals(View.GONE, unpayable.getVisibility());
        assertEquals(View.VISIBLE, row(list, "Overdue fine").findViewById(R.id.btn_pay_item).getVisibility());
        // With nothing picked, the action button only shows a dialog asking the user to select an
        // item.
        home.findViewById(R.id.btn_actionsheet).performClick();
        assertTrue(AppDriver.texts(AppDriver.lastDialogView()).contains(home.getString(R.string.epayment_select_item)));

        row(list, "Overdue fine").findViewById(R.id.btn_pay_item).performClick();
        row(list, "Card replacement fee").findViewById(R.id.btn_pay_item).performClick();
        home.findViewById(R.id.btn_actionsheet).performClick();
        AppDriver.idle(2000);
        // With two fees picked, the same button starts PaymentMethodActivity and passes the picked
        // fees as JSON under payListItemJson; that JSON must hold the two picked reference numbers
        // and not the third.
        Intent pay = shadowOf(home).getNextStartedActivity();
        assertEquals(PaymentMethodActivity.class.getName(), pay.getComponent().getClassName());
        String picked = pay.getStringExtra("payListItemJson");
        assertTrue(picked, picked.contains("AS100001") && picked.contains("AS100003") && !picked.contains("AS100002"));
    }

    @Test
    public void newReaderSeesNothingFoundNotices() throws Exception {
        // Signs in the card that the stub holds with nothing on loan, so each screen shows its
        // empty state: a dialog for checkouts and for fees, and a visible empty view for
        // reservations.
        Activity home = CheckoutsJobsTest.signedIn("A100000009", "8642");
        openMenu(home, "Checkouts");
        assertTrue(AppDriver.texts(AppDriver.lastDialogView()).contains("You have no checkouts."));
        // The checkouts dialog is dismissed, so the last dialog read further down is the fees
        // dialog.
        CheckoutsJobsTest.lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        openMenu(home, "Reservations");
        assertEquals(View.VISIBLE, home.findViewById(R.id.reservations_list_empty).getVisibility());

        openMenu(home, "Fines and Fees");
        assertTrue(AppDriver.texts(AppDriver.lastDialogView()).contains("You have no outstanding balance."));
    }
}
