/*
 * Robolectric tests of the saved-account flows, driven through screens with SignInJobsTest helpers
 * against the stub library service. Patrons.tokenValid lets a test check, on the service side,
 * whether a token issued to the app is still live or has ended. Most tests start from startSaved,
 * which signs one card in with saving on and a display name; addAccount adds more accounts through
 * the saved-account list. Token checks compare the value the app stores, via MA_GetUserPwd or the
 * user account's encrypted password, before and after an action: a changed value means the app
 * signed in again.
 */
package com.branolor.lcsd.hkplmobileapp;

import static com.branolor.lcsd.hkplmobileapp.SignInJobsTest.answer;
import static com.branolor.lcsd.hkplmobileapp.SignInJobsTest.follow;
import static com.branolor.lcsd.hkplmobileapp.SignInJobsTest.menu;
import static com.branolor.lcsd.hkplmobileapp.SignInJobsTest.menuTexts;
import static com.branolor.lcsd.hkplmobileapp.SignInJobsTest.save;
import static com.branolor.lcsd.hkplmobileapp.SignInJobsTest.setting;
import static com.branolor.lcsd.hkplmobileapp.SignInJobsTest.signIn;
import static com.branolor.lcsd.hkplmobileapp.SignInJobsTest.signInScreen;
import static com.branolor.lcsd.hkplmobileapp.SignInJobsTest.text;
import static com.branolor.lcsd.hkplmobileapp.SignInJobsTest.type;
import static com.branolor.lcsd.hkplmobileapp.SignInJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.branolor.lcsd.hkplmobileapp.infosettings.ManageAccountFragment;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubs.libraryservice.LibraryService;
import stubs.libraryservice.Patrons;

/** Saved accounts, the home summary, log out, change password, manage account. */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest {
    @AfterClass
    public static void stopService() {
        LibraryService.stop();
    }

    /**
     * Starts the app to Home with no extra setup, opens sign-in, and saves card A100000001 with
     * PIN 1234 under the display name "Mum".
     */
    static SlidingActivity startSaved() throws Exception {
        return save(signInScreen(AppDriver.startToHome(screen -> { })), "A100000001", "1234", "Mum");
    }

    /** Home's card number → the saved-account list → Add → sign-in screen (saving is fixed on). */
    static SlidingActivity addAccount(Activity home, String card, String pin, String name) {
        home.findViewById(R.id.summary_lib_card_no).performClick();
        UserListActivity list = follow(home, UserListActivity.class);
        list.findViewById(R.id.top_bar_add_account).performClick();
        SignInActivity signIn = follow(list, SignInActivity.class);
        assertFalse(signIn.findViewById(R.id.signin_dialog_saveacc).isEnabled());
        return save(signIn, card, pin, name);
    }

    /**
     * Opens the list the same way addAccount does, but returns the list screen without adding
     * anything.
     */
    static UserListActivity accounts(Activity home) {
        home.findViewById(R.id.summary_lib_card_no).performClick();
        return follow(home, UserListActivity.class);
    }

    /**
     * The tests treat each text as one row's display name, so an index into this list is used as
     * that row's position.
     */
    static List<String> rows(UserListActivity list) {
        return AppDriver.texts(list.findViewById(R.id.notification_list_content));
    }

    /**
     * The application object holds the shared account state (current user, saved accounts, tokens,
     * pictures, names), which the tests read directly.
     */
    static HkplMobileGlob glob(Activity a) {
        return (HkplMobileGlob) a.getApplication();
    }

    /**
     * Waits until the loading indicator is no longer shown and the summary block is, meaning the
     * sign-in and the summary load have both ended.
     */
    static void waitSummary(Activity home) {
        until(() -> home.findViewById(R.id.top_bar_loading).getVisibility() != View.VISIBLE
                && home.findViewById(R.id.summary_account_layout).getVisibility() == View.VISIBLE, "summary");
    }

    /** After 30 idle minutes Home signs the saved account in again with its token; Refresh does so too. */
    @Test
    public void homeSignsTheSavedAccountInAgainWithItsToken() throws Exception {
        SlidingActivity home = startSaved();
        HkplMobileGlob glob = glob(home);
        // Token stored for the saved card before the timeout; the test then waits until the app
        // holds a different one.
        String token = glob.MA_GetUserPwd("A100000001");

        // A last-active time far in the past puts the app well beyond the idle limit, so opening
        // Home signs in again instead of reusing the session.
        glob.lastActiveTime = "2000-01-01 00:00:00"; // the user left the app alone for more than 30 minutes
        // Opens the first general menu entry, which this test uses as Home.
        menu(home, home.getResources().getStringArray(R.array.menu_titles_general)[0]);
        until(() -> !glob.MA_GetUserPwd("A100000001").equals(token), "new token from the service");
        waitSummary(home);
        assertEquals("A100000001", glob.mUserAccount.getmLibCardNo());
        assertEquals("Mum", text(home, R.id.summary_lib_card_no));
        assertEquals("$212.50", text(home, R.id.summary_total_balance_value));
        // The new token must be live on the service, not merely changed inside the app.
        assertTrue(Patrons.tokenValid(glob.MA_GetUserPwd("A100000001")));

        // Refresh is checked against the token that the re-sign-in just produced, so it must issue
        // yet another one.
        String second = glob.MA_GetUserPwd("A100000001");
        home.findViewById(R.id.top_bar_refresh).performClick();
        until(() -> !glob.MA_GetUserPwd("A100000001").equals(second), "refresh signs in again");
        waitSummary(home);
        assertEquals("8", text(home, R.id.summary_checked_out_value));
    }

    /** A row of the saved-account list signs that account in with its stored token. */
    @Test
    public void savedAccountListSwitchesToTheTappedAccount() throws Exception {
        // Adding a second account makes it current, so switching back to the first is a real
        // change of account.
        SlidingActivity home = addAccount(startSaved(), "A100000005", "1111", "Tai");
        assertEquals("Tai", text(home, R.id.summary_lib_card_no));

        UserListActivity list = accounts(home);
        ListView rows = list.findViewById(R.id.notification_list_content);
        int mum = rows(list).indexOf("Mum");
        // Passes no row view, only the position taken from the list texts.
        rows.performItemClick(null, mum, mum);
        SlidingActivity switched = follow(list, SlidingActivity.class);
        waitSummary(switched);
        assertEquals("A100000001", glob(switched).mUserAccount.getmLibCardNo());
        assertEquals("Mum", text(switched, R.id.summary_lib_card_no));
        // Two overdue items belong to the first card, showing that the summary was reloaded for it
        // and not left over from the added account.
        assertEquals("2", text(switched, R.id.summary_overdue_value));
        assertTrue(menuTexts(switched).contains("Mum"));
    }

    /** Add signs in and saves another account; with five saved a sixth is refused. */
    @Test
    public void addingAccountsStopsAtFive() throws Exception {
        // Begins with one saved account; the loop adds four more, reaching five, and each add
        // leaves the new account current, as its name in the summary shows.
        SlidingActivity home = startSaved();
        String[][] more = {{"A100000005", "1111", "Tai"}, {"A100000006", "2222", "Fong"},
                {"A100000007", "3333", "Ho"}, {"A100000008", "4444", "Sze"}};
        for (String[] account : more) {
            home = addAccount(home, account[0], account[1], account[2]);
            assertEquals(account[2], text(home, R.id.summary_lib_card_no));
        }
        UserListActivity list = accounts(home);
        assertEquals(5, rows(list).size());
        assertTrue(rows(list).containsAll(List.of("Mum", "Tai", "Fong", "Ho", "Sze")));

        // Drains the activity starts recorded so far, so the null check below sees only what the
        // sixth Add would start.
        while (shadowOf(list).getNextStartedActivity() != null) {
            // screens started earlier
        }
        list.findViewById(R.id.top_bar_add_account).performClick();
        // The sixth Add shows the limit message instead of opening sign-in, so no screen is
        // started.
        answer(list.getString(R.string.msg_max_account));
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    /** The delete mark of a row, confirmed, signs that account out on the service and forgets it. */
    @Test
    public void removingASavedAccountSignsItOut() throws Exception {
        SlidingActivity home = addAccount(startSaved(), "A100000005", "1111", "Tai");
        // The first card's token is checked live here and checked ended after removal.
        String mumToken = glob(home).MA_GetUserPwd("A100000001");
        assertTrue(Patrons.tokenValid(mumToken));

        UserListActivity list = accounts(home);
        ListView rows = list.findViewById(R.id.notification_list_content);
        // getChildAt counts visible children, and these match positions here because nothing
        // scrolls the two-row list.
        rows.getChildAt(rows(list).indexOf("Mum")).findViewById(R.id.saved_account_list_item_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removal is complete once only the second account's name is left in the list.
        until(() -> rows(list).equals(List.of("Tai")), "list without Mum");
        assertFalse(Patrons.tokenValid(mumToken));
        // The remaining account becomes current and is the only one saved.
        assertEquals("A100000005", glob(list).mUserAccount.getmLibCardNo());
        assertEquals(1, glob(list).MA_UserCnt());
    }

    /** Menu Log out, confirmed: sign-out call ends the session, the account is gone, Home as a guest. */
    @Test
    public void logOutEndsTheSessionAndForgetsTheAccount() throws Exception {
        SlidingActivity home = startSaved();
        // Session token as the app holds it; after logging out it must no longer be valid on the
        // service.
        String token = glob(home).mUserAccount.getmEncryptedPassword();

        // Opens the settings entry at index 10, which this test uses as Log out.
        menu(home, setting(home, 10));
        answer(home.getString(R.string.manage_account_confirm_remove_acc_yes_btn));
        // An empty card number marks the signed-out, guest state.
        until(() -> glob(home).mUserAccount.getmLibCardNo().isEmpty(), "signed out");
        assertFalse(Patrons.tokenValid(token));
        assertEquals(0, glob(home).MA_UserCnt());
        AppDriver.idle(500);
        // The sign-in user button is shown again, as it is for a guest.
        assertEquals(View.VISIBLE, home.findViewById(R.id.top_bar_user).getVisibility());
        assertFalse(menuTexts(home).contains("Mum"));
    }

    /** Change password from the menu: the service changes the PIN and issues a token the app keeps using. */
    @Test
    public void changePasswordFromTheMenuKeepsTheAccountSignedIn() throws Exception {
        // Signs in without saving, since this test needs no saved account.
        SlidingActivity home = signIn(AppDriver.startToHome(screen -> { }), "A100000001", "1234");
        waitSummary(home);
        // Token from before the change; the test expects the service to end it once the PIN
        // changes.
        String before = glob(home).mUserAccount.getmEncryptedPassword();

        menu(home, setting(home, 9));
        ChangePWDActivity change = follow(home, ChangePWDActivity.class);
        assertEquals(View.VISIBLE, change.findViewById(R.id.top_bar_back).getVisibility());
        type(change, R.id.txt_old_pwd, "1234");
        type(change, R.id.txt_new_pwd, "Reading2024");
        type(change, R.id.txt_confirm_pwd, "Reading2024");
        change.findViewById(R.id.btn_confrim).performClick();
        // The success message is the variant without re-login, and the change screen then
        // finishes.
        answer(change.getString(R.string.msg_pwd_change_ok_WO_RELOGIN));
        assertTrue(change.isFinishing());
        assertFalse(Patrons.tokenValid(before));
        // The app has replaced its stored token with the one the change issued, and that token is
        // live.
        String after = glob(home).mUserAccount.getmEncryptedPassword();
        assertTrue(Patrons.tokenValid(after));

        home.findViewById(R.id.top_bar_refresh).performClick();
        // Refresh works with the new token, as shown by that token being replaced once more.
        until(() -> !glob(home).mUserAccount.getmEncryptedPassword().equals(after), "refresh with the new token");
        waitSummary(home);
        assertEquals("8", text(home, R.id.summary_checked_out_value));
    }

    /** Saved accounts not yet confirmed under the current policy are signed in again, one row each. */
    @Test
    public void savedAccountsAreConfirmedAgainAfterAPolicyChange() throws Exception {
        SlidingActivity home = startSaved();
        // An app version from before the policy change left the confirmation unset.
        home.getSharedPreferences("app", 0).edit().remove("PP_Checked").commit();

        // With the flag removed, opening Home starts AccountSummaryActivity, which lists the saved
        // accounts to confirm.
        menu(home, home.getResources().getStringArray(R.array.menu_titles_general)[0]);
        AccountSummaryActivity confirm = follow(home, AccountSummaryActivity.class);
        ListView rows = confirm.findViewById(R.id.notification_list_content);
        assertTrue(AppDriver.texts(rows).contains("Mum"));
        String token = glob(home).MA_GetUserPwd("A100000001");
        // Tapping the only row signs that account in again; once no row is left, the screen
        // finishes and stores "Y" under PP_Checked.
        rows.performItemClick(null, 0, 0);
        until(confirm::isFinishing, "all accounts confirmed");
        assertEquals("Y", home.getSharedPreferences("app", 0).getString("PP_Checked", ""));
        assertNotEquals(token, glob(home).MA_GetUserPwd("A100000001"));

        // Robolectric does not deliver results on its own, so the test takes Home's start request
        // and hands back the confirm screen's result code and data.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(request, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        waitSummary(home);
        assertEquals("Mum", text(home, R.id.summary_lib_card_no));
    }

    /** Manage account: new name (menu header), picture from the gallery, default library; then Remove signs out. */
    @Test
    public void manageAccountSavesNamePictureLibraryAndRemoves() throws Exception {
        SlidingActivity home = startSaved();
        menu(home, setting(home, 0));
        assertEquals("A100000001", text(home, R.id.manage_account_saved_lib_card));
        assertEquals("Mum", text(home, R.id.manage_account_display_name));

        // Writes a real 8x8 PNG so that the app has a file to decode when the gallery result
        // points at it.
        File picture = new File(home.getFilesDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri chosen = Uri.parse("content://gallery/images/7");
        // A one-row cursor whose only known column is MediaStore DATA, returning the file's path;
        // the assertion below expects the account to store exactly that path.
        shadowOf(home.getContentResolver()).setCursor(chosen, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return column.equals(MediaStore.Images.Media.DATA) ? 0 : -1; }
            @Override public String getString(int column) { return picture.getPath(); }
            @Override public int getCount() { return 1; }
            @Override public void close() { }
        });
        // Granted in advance so that the gallery pick is not stopped by a permission request.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        home.findViewById(R.id.manage_account_edit_profile_textview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.manage_account_edit_image_change_btn).performClick();
        // The change button starts an ACTION_PICK request, which the test answers with RESULT_OK
        // and the content URI.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        assertTrue(((ImageView) home.findViewById(R.id.manage_account_profile)).getDrawable() instanceof BitmapDrawable);
        // The account keeps the file path, not the content URI.
        assertEquals(picture.getPath(), glob(home).MA_GetUserPic("A100000001"));

        home.findViewById(R.id.manage_account_default_library_change).performClick();
        LibraryActivity libraries = follow(home, LibraryActivity.class);
        ListView branches = libraries.findViewById(R.id.manage_account_default_library_listView);
        // Picking the first branch finishes the library screen; its result is handed back to Home
        // by hand, as with the gallery.
        branches.performItemClick(branches.getChildAt(0), 0, 0);
        assertTrue(libraries.isFinishing());
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                shadowOf(libraries).getResultCode(), shadowOf(libraries).getResultIntent());
        // The choice is saved under defaultLib, and the button then shows a library instead of the
        // choose prompt.
        String library = home.getSharedPreferences("app", 0).getString("defaultLib", "");
        assertFalse(library.isEmpty());
        assertNotEquals(home.getString(R.string.lb_choose_library), text(home, R.id.manage_account_default_library_change));

        // Done saves the typed name, returns to HomeFragment, and the menu header shows the new
        // name.
        type(home, R.id.manage_account_display_name, "Mother");
        home.findViewById(R.id.manage_account_done).performClick();
        AppDriver.idle(500);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.rightpane) instanceof HomeFragment);
        assertTrue(menuTexts(home).contains("Mother"));
        assertEquals("Mother", glob(home).MA_GetUserDisplayName("A100000001"));

        // Remove, started from manage account, ends the token on the service, leaves no saved
        // account and blanks the current card number.
        String token = glob(home).mUserAccount.getmEncryptedPassword();
        menu(home, setting(home, 0));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.rightpane) instanceof ManageAccountFragment);
        home.findViewById(R.id.manage_account_delete).performClick();
        answer(home.getString(R.string.manage_account_confirm_remove_acc_yes_btn));
        until(() -> glob(home).MA_UserCnt() == 0, "account removed");
        assertFalse(Patrons.tokenValid(token));
        assertEquals("", glob(home).mUserAccount.getmLibCardNo());
        AppDriver.idle(300);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.rightpane) instanceof HomeFragment);
    }
}
