/*
 * Drives the app's sign-in flows under Robolectric against the LibraryService stub, checking what
 * each service reply leads the screens to show. The static helpers poll the main looper with
 * until, read the latest dialog, tap its positive button with answer, and pick the next started
 * screen with follow, which then builds that activity. Each test chains them as a user would:
 * start home, tap the user button, fill the sign-in fields, then answer dialogs and follow
 * screens. The stub is stopped once, after all tests have run.
 */
package com.branolor.lcsd.hkplmobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.branolor.lcsd.hkplmobileapp.common.FileHelper;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.libraryservice.LibraryService;

/** The sign-in screen, the forgotten-PIN notice, the forced PIN change and the identity check: what the service's verdict leads to. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    @AfterClass
    public static void stopService() {
        LibraryService.stop();
    }

    // ------------------------------------------------------------------ helpers (also used by AccountsJobsTest)

    /** Runs the main looper (the app's worker threads meanwhile) until the condition holds. */
    static void until(BooleanSupplier done, String what) {
        // Polls at most 400 rounds of idle(50), checking the condition before each round, so a
        // condition that already holds costs no idling.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            AppDriver.idle(50);
        }
        // On timeout the failure message carries the texts of the last dialog view, so a wrong or
        // unexpected dialog shows up in the report.
        assertTrue(what + "; shown: " + AppDriver.texts(AppDriver.lastDialogView()), done.getAsBoolean());
    }

    /**
     * Reads the texts of the latest dialog only while it is showing; with no dialog or a dismissed
     * one it returns an empty list, so callers polling contains() see false instead of failing on
     * null.
     */
    static List<String> dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? AppDriver.texts(d.getWindow().getDecorView()) : List.of();
    }

    /** Waits for a dialog showing the text, then taps its positive button. */
    static void answer(String text) {
        // The latest dialog must be an AlertDialog, or the cast below throws; the short idle
        // afterwards lets the click's handlers run before the caller goes on.
        until(() -> dialog().contains(text), "dialog " + text);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
    }

    /** Waits until the activity starts one of the given type (passing over others it started), then creates it. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // One-element array so the lambda given to until can keep the match between polls.
        Intent[] found = new Intent[1];
        until(() -> {
            // Drains started intents in order; each one that is not the wanted class, or has no
            // component, is consumed and dropped, so later calls will not see it again.
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()) ? i : null;
            }
            return found[0] != null;
        }, from.getClass().getSimpleName() + " starts " + type.getSimpleName());
        // Builds the target with the very intent that started it, so its extras reach the new
        // screen; setup() takes it through create, start and resume.
        T next = Robolectric.buildActivity(type, found[0]).setup().get();
        AppDriver.idle(200);
        return next;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The top bar's user button → the sign-in screen. */
    static SignInActivity signInScreen(Activity home) {
        home.findViewById(R.id.top_bar_user).performClick();
        return follow(home, SignInActivity.class);
    }

    /**
     * Fills card, PIN and display name, then taps sign-in.
     */
    static void submit(Activity signIn, String card, String pin, String name, boolean save) {
        type(signIn, R.id.signin_dialog_login, card);
        type(signIn, R.id.signin_dialog_password, pin);
        type(signIn, R.id.signin_dialog_name, name);
        // The save-account box is only set when enabled; a disabled box keeps whatever state it
        // has.
        if (signIn.findViewById(R.id.signin_dialog_saveacc).isEnabled()) {
            ((CheckBox) signIn.findViewById(R.id.signin_dialog_saveacc)).setChecked(save);
        }
        signIn.findViewById(R.id.signin_dialog_signin_btn).performClick();
    }

    static SlidingActivity signIn(Activity home, String card, String pin) {
        SignInActivity signIn = signInScreen(home);
        submit(signIn, card, pin, "", false);
        return follow(signIn, SlidingActivity.class);
    }

    /** Signs in on the given sign-in screen saving the account under the name; passes the notice that follows. */
    static SlidingActivity save(Activity signIn, String card, String pin, String name) {
        submit(signIn, card, pin, name, true);
        // Waits for the dialog holding the notice's confirm button, since it appears only after
        // the service answers.
        until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.signin_dialog_hkid_notice_confirm_btn) != null,
                "notice after saving");
        ShadowDialog.getLatestDialog().findViewById(R.id.signin_dialog_hkid_notice_confirm_btn).performClick();
        SlidingActivity home = follow(signIn, SlidingActivity.class);
        // Waits for both the summary block to be visible and the checked-out count to be filled,
        // since the summary arrives after the screen is built.
        until(() -> home.findViewById(R.id.summary_account_layout).getVisibility() == View.VISIBLE
                && !text(home, R.id.summary_checked_out_value).isEmpty(), "summary after saving");
        return home;
    }

    /** Opens the menu with its button and taps the entry with this title. */
    static void menu(Activity home, String title) {
        AppDriver.openMenu(home, title, 300);
    }

    static String setting(Activity a, int index) {
        return a.getResources().getStringArray(R.array.menu_titles_infosettings)[index];
    }

    static List<String> menuTexts(Activity home) {
        return AppDriver.texts(home.findViewById(R.id.navigation_menu_list));
    }

    // ------------------------------------------------------------------ jobs

    /** Sign-in without saving: the summary the service computed from the patron's loans, reservations and fees. */
    @Test
    public void signInWithoutSavingShowsTheSummary() throws Exception {
        FragmentActivity start = AppDriver.startToHome(screen -> { });
        SlidingActivity home = signIn(start, "A100000001", "1234");
        // Waits for the checked-out count first; the other values are read only once the summary
        // has been filled.
        until(() -> text(home, R.id.summary_checked_out_value).equals("8"), "summary");

        assertEquals("A100000001", text(home, R.id.summary_lib_card_no));
        assertEquals("2", text(home, R.id.summary_overdue_value));
        assertEquals("1", text(home, R.id.summary_pickup_value));
        assertEquals("$212.50", text(home, R.id.summary_total_balance_value));
        // With two overdue loans the overdue message row is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.summary_overdue_msg_layout).getVisibility());
        assertTrue(menuTexts(home).contains(home.getResources().getStringArray(R.array.menu_titles_myaccount)[0]));
        // Signing in without saving leaves no saved accounts and nothing cached under the
        // library-number key.
        assertEquals(0, ((HkplMobileGlob) home.getApplication()).MA_UserCnt());
        assertEquals("", new FileHelper().readCache(home, home.getString(R.string.app_usr_lib_no)));
        // The access token is keyed with the device key the resources update gave, not only the card and the time.
        LibraryService.Request request = LibraryService.lastRequests.get("signinPP");
        // Recomputes the token from the recorded request: HMAC-SHA256 keyed with devicePkey over
        // login, a bar and LoginDate. %064x pads to 64 hex digits, since the 32-byte result can
        // start with zero bytes that BigInteger drops; signum 1 keeps it positive.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(request.get("devicePkey").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] token = mac.doFinal((request.get("login") + "|" + request.get("LoginDate")).getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%064x", new BigInteger(1, token)), request.get("AccessToken"));
    }

    /** Sign-in when the reply names the card before the counts: the counts that follow it are still read. */
    @Test
    public void signInReadsTheCountsAfterTheCard() throws Exception {
        FragmentActivity start = AppDriver.startToHome(screen -> { });
        // The user element with the card comes before the counts, so the parser must keep reading
        // after it.
        String reply = "<signin><user cardno=\"A100000001\"/><error></error><password>T1</password><checkout>8</checkout>"
                + "<overdue>2</overdue><pickup>1</pickup><balance>212.50</balance><message>0</message></signin>";
        // The same reply is served on all three sign-in paths, so the test holds whichever one the
        // app requests.
        for (String path : new String[] {"signin", "signinPP", "signinWOSummary"}) {
            LibraryService.start().on(path, r -> LibraryService.Reply.xml(reply));
        }
        SlidingActivity home = signIn(start, "A100000001", "1234");
        until(() -> text(home, R.id.summary_checked_out_value).equals("8"), "summary");

        assertEquals("2", text(home, R.id.summary_overdue_value));
        assertEquals("$212.50", text(home, R.id.summary_total_balance_value));
    }

    /** Sign-in saving the account (needs the push token): kept under its name, messages count from the reply. */
    @Test
    public void signInSavingTheAccountKeepsItUnderItsName() throws Exception {
        FragmentActivity start = AppDriver.startToHome(screen -> { });
        SlidingActivity home = save(signInScreen(start), "A100000001", "1234", "Mum");

        assertEquals("Mum", text(home, R.id.summary_lib_card_no));
        assertTrue(menuTexts(home).contains("Mum"));
        String reply = new FileHelper().readCache(home, home.getString(R.string.summaryCacheFilename));
        // (?s) lets .* cross line breaks; the group takes the digits of the message element. With
        // no match replaceAll returns the whole reply unchanged.
        String messages = reply.replaceAll("(?s).*<message>(\\d+)</message>.*", "$1");
        // A nonzero count keeps the wait below from passing on a zero the screen might show
        // anyway.
        assertNotEquals("0", messages);
        until(() -> text(home, R.id.summary_message_value).equals(messages), "message count " + messages);
        // Tapping the card label opens the list of saved accounts, which must hold only the one
        // just saved.
        home.findViewById(R.id.summary_lib_card_no).performClick();
        UserListActivity list = follow(home, UserListActivity.class);
        assertEquals(List.of("Mum"), AppDriver.texts(list.findViewById(R.id.notification_list_content)));
    }

    /** Sign-in: the service's verdict on wrong PIN (e01), lost card (el1), malformed card (el2). */
    @Test
    public void signInShowsTheServicesRefusals() throws Exception {
        SignInActivity signIn = signInScreen(AppDriver.startToHome(screen -> { }));

        // Each refusal is answered before the next try, so the same screen is reused for all
        // three.
        submit(signIn, "A100000001", "9999", "", false);
        answer(signIn.getString(R.string.msg_invalid_account_label));
        submit(signIn, "A100000002", "2468", "", false);
        answer(signIn.getString(R.string.msg_lost_card_account_label));
        submit(signIn, "12345", "1234", "", false);
        answer(signIn.getString(R.string.msg_not_valid_card_no));
        // After three refusals the app still holds no signed-in card.
        assertEquals("", ((HkplMobileGlob) signIn.getApplication()).mUserAccount.getmLibCardNo());
    }

    /** Sign-in: what the screen refuses before calling the service, with the account to be saved or not. */
    @Test
    public void signInChecksTheFieldsOfAnAccountToSave() throws Exception {
        SignInActivity signIn = signInScreen(AppDriver.startToHome(screen -> { }));

        // Missing card and missing PIN are each reported ahead of the display-name check, whether
        // or not the account is to be saved.
        submit(signIn, "", "1234", "", false);
        answer(signIn.getString(R.string.msg_missing_lib_no_label));
        submit(signIn, "A100000001", "", "", false);
        answer(signIn.getString(R.string.msg_missing_password_label));
        // Saving with an empty display name is refused even with card and PIN filled.
        submit(signIn, "A100000001", "1234", "", true);
        answer(signIn.getString(R.string.msg_signin_display_name));
        submit(signIn, "", "1234", "Mum", true);
        answer(signIn.getString(R.string.msg_missing_lib_no_label));
        submit(signIn, "A100000001", "", "Mum", true);
        answer(signIn.getString(R.string.msg_missing_password_label));
        HkplMobileGlob glob = (HkplMobileGlob) signIn.getApplication();
        glob.newApnToken = null; // the push service has not answered yet
        submit(signIn, "A100000001", "1234", "Mum", true);
        answer(signIn.getString(R.string.msg_err_apn_null));
        // The refused save keeps no account and leaves the sign-in screen open.
        assertEquals(0, glob.MA_UserCnt());
        assertFalse(signIn.isFinishing());
    }

    /** Forgotten PIN: the notice, then the browser on the page the service serves. */
    @Test
    public void forgotPasswordOpensTheServicesPage() throws Exception {
        SignInActivity signIn = signInScreen(AppDriver.startToHome(screen -> { }));

        signIn.findViewById(R.id.signin_dialog_forgot_pwd_label).performClick();
        answer(signIn.getString(R.string.FORGET_PWD_WORDINGS));
        // The positive button of the notice starts the browser as the next activity.
        Intent browser = shadowOf(signIn).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Fetches the intent's URL from the stub to prove the page is really served there.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Forgot your PIN?</h1>"));
        }
    }

    /** Sign-in answered ESP, then the forced PIN change: the service wants a strong PIN; after the change only the new PIN signs in. */
    @Test
    public void strongPinDemandLeadsToChangePassword() throws Exception {
        FragmentActivity start = AppDriver.startToHome(screen -> { });
        SignInActivity signIn = signInScreen(start);
        submit(signIn, "A100000003", "1357", "", false);
        ChangePWDActivity change = follow(signIn, ChangePWDActivity.class);
        answer(change.getString(R.string.msg_ESP));
        // The change screen shows the card masked, not in full.
        assertEquals("A100****", text(change, R.id.patron_barcode));

        type(change, R.id.txt_old_pwd, "1357");
        type(change, R.id.txt_new_pwd, "Garden2024");
        type(change, R.id.txt_confirm_pwd, "Garden2024");
        change.findViewById(R.id.btn_confrim).performClick();
        answer(change.getString(R.string.msg_pwd_change_ok));
        // A successful change closes the change screen.
        assertTrue(change.isFinishing());

        SignInActivity again = signInScreen(start);
        // The old PIN is now refused, and only the new one leads home.
        submit(again, "A100000003", "1357", "", false);
        answer(again.getString(R.string.msg_invalid_account_label));
        submit(again, "A100000003", "Garden2024", "", false);
        SlidingActivity home = follow(again, SlidingActivity.class);
        until(() -> text(home, R.id.summary_lib_card_no).equals("A100000003"), "signed in with the new PIN");
    }

    /** PIN change: empty fields and a mismatch stay on the screen; the service refuses weak PINs and PINs holding the card. */
    @Test
    public void changePasswordRefusesEmptyMismatchedAndWeakPins() throws Exception {
        SignInActivity signIn = signInScreen(AppDriver.startToHome(screen -> { }));
        submit(signIn, "A100000003", "1357", "", false);
        ChangePWDActivity change = follow(signIn, ChangePWDActivity.class);
        answer(change.getString(R.string.msg_ESP));

        // Each row is old PIN, new PIN, confirmation and the message expected; the first three are
        // refused by the screen, the next two by the service, and the last uses a wrong old PIN.
        String[][] cases = {
                {"", "Garden2024", "Garden2024", change.getString(R.string.msg_Empty_Old_PWD)},
                {"1357", "Garden2024", "", change.getString(R.string.msg_Empty_New_PWD)},
                {"1357", "Garden2024", "Garden2025", change.getString(R.string.msg_Match_New_PWD)},
                {"1357", "garden", "garden", change.getString(R.string.msg_EWL)},
                {"1357", "A100000003x", "A100000003x", change.getString(R.string.msg_EID)},
                {"2468", "Garden2024", "Garden2024", change.getString(R.string.msg_invalid_account_label)}};
        for (String[] c : cases) {
            // All three fields are retyped each round, so a row never inherits text from the one
            // before.
            type(change, R.id.txt_old_pwd, c[0]);
            type(change, R.id.txt_new_pwd, c[1]);
            type(change, R.id.txt_confirm_pwd, c[2]);
            change.findViewById(R.id.btn_confrim).performClick();
            answer(c[3]);
            // The screen never closes on a refusal; the assertion is labelled with the expected
            // message.
            assertFalse(c[3], change.isFinishing());
        }
    }

    /** Sign-in answered ESP_DOB_ID, then the identity check: the service checks the date of birth (short card) or the HKID (14-character card), then a strong PIN is set. */
    @Test
    public void identityCheckByDateOfBirthOrHkidLeadsToChangePassword() throws Exception {
        SignInActivity signIn = signInScreen(AppDriver.startToHome(screen -> { }));
        submit(signIn, "A100000004", "9753", "", false);
        ValidateAccountActivity check = follow(signIn, ValidateAccountActivity.class);
        answer(check.getString(R.string.msg_ESP));
        assertEquals(View.GONE, check.findViewById(R.id.txt_hkid).getVisibility()); // short card: date of birth only

        // Confirming with no date picked is refused before the service is asked.
        check.findViewById(R.id.btn_confrim).performClick();
        answer(check.getString(R.string.msg_empty_DOB));
        // The month is zero-based, so 5 is shown as 06 on the date button.
        pickDate(check, 1985, 5, 16);
        check.findViewById(R.id.btn_confrim).performClick();
        answer(check.getString(R.string.msg_wrong_DOB));
        pickDate(check, 1985, 5, 15);
        assertEquals("1985-06-15", text(check, R.id.btn_DOB));
        check.findViewById(R.id.btn_confrim).performClick();

        ChangePWDActivity change = follow(check, ChangePWDActivity.class);
        // The old PIN is the one used to sign in.
        type(change, R.id.txt_old_pwd, "9753");
        type(change, R.id.txt_new_pwd, "Harbour88");
        type(change, R.id.txt_confirm_pwd, "Harbour88");
        change.findViewById(R.id.btn_confrim).performClick();
        answer(change.getString(R.string.msg_pwd_change_ok));
        assertTrue(change.isFinishing());

        SignInActivity barcodeSignIn = signInScreen(AppDriver.startToHome(screen -> { }));
        // A 14-character card makes the screen ask for the HKID as well.
        submit(barcodeSignIn, "21990000000011", "5864", "", false);
        ValidateAccountActivity byHkid = follow(barcodeSignIn, ValidateAccountActivity.class);
        answer(byHkid.getString(R.string.msg_ESP));
        assertEquals(View.VISIBLE, byHkid.findViewById(R.id.txt_hkid).getVisibility());
        type(byHkid, R.id.txt_hkid, "K5678901");
        byHkid.findViewById(R.id.btn_confrim).performClick();
        answer(byHkid.getString(R.string.msg_wrong_HKID));
        type(byHkid, R.id.txt_hkid, "K5678900");
        byHkid.findViewById(R.id.btn_confrim).performClick();
        // The right HKID leads on to the change screen; the change itself is not carried out here.
        follow(byHkid, ChangePWDActivity.class);
    }

    /**
     * Opens the picker from the date button; the latest dialog must be a DatePickerDialog, and
     * month0 is zero-based as in DatePicker.
     */
    static void pickDate(Activity screen, int year, int month0, int day) {
        screen.findViewById(R.id.btn_DOB).performClick();
        AppDriver.idle(200);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month0, day);
        // Confirming with the positive button passes the picked date back to the screen; the idle
        // lets it update the button's text.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
    }
}
