/*
 * Exercises the Suggestions, Help, About, e-resources and Email Notification screens against the
 * stub library service. It uses the helpers imported from NotificationJobsTest to start the app,
 * open menu entries, read and answer dialogs, and open the activities a screen started. Most tests
 * check both sides: what the screen shows, and what the service stored or serves, read back
 * through call. The expected dialog texts are written as the message followed by each button
 * label, separated by '|'.
 */
package com.branolor.lcsd.hkplmobileapp;

import static com.branolor.lcsd.hkplmobileapp.NotificationJobsTest.answer;
import static com.branolor.lcsd.hkplmobileapp.NotificationJobsTest.call;
import static com.branolor.lcsd.hkplmobileapp.NotificationJobsTest.dialogText;
import static com.branolor.lcsd.hkplmobileapp.NotificationJobsTest.open;
import static com.branolor.lcsd.hkplmobileapp.NotificationJobsTest.openMenu;
import static com.branolor.lcsd.hkplmobileapp.NotificationJobsTest.start;
import static com.branolor.lcsd.hkplmobileapp.NotificationJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.branolor.lcsd.hkplmobileapp.infosettings.HelpDetailsActivity;
import com.branolor.lcsd.hkplmobileapp.infosettings.HelpSubActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.libraryservice.LibraryService;
import stubs.libraryservice.Notifications;

@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {
    @AfterClass
    public static void stopService() {
        // Stops the stub service once, after all tests in this class have run.
        LibraryService.stop();
    }

    /**
     * Sets the text directly rather than typing it, so the field's text watchers still run but no
     * key events are sent.
     */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Submits the form and waits 1.5 s of app time for the checks or the send. It then captures
     * the dialog text and presses the positive button, so the next submit starts with no dialog
     * open; the captured text is returned.
     */
    static String submitSuggestion(Activity home) {
        home.findViewById(R.id.suggestion_submit_btn).performClick();
        AppDriver.idle(1500);
        String shown = dialogText();
        answer(AlertDialog.BUTTON_POSITIVE);
        return shown;
    }

    static Object rightPane(FragmentActivity home) {
        // Returned as Object because callers only test it with instanceof.
        return home.getSupportFragmentManager().findFragmentById(R.id.rightpane);
    }

    @Test
    public void suggestionWithReplyDetailsIsStoredByTheService() throws Exception {
        FragmentActivity home = start();
        openMenu(home, "Suggestions");
        // Ticking the reply box makes a name and a contact required, as the next test shows. All
        // four fields are filled here so the first send succeeds.
        home.findViewById(R.id.reply_checkbox).performClick();
        type(home, R.id.suggestion_name_text, "Chan Siu Ming");
        type(home, R.id.suggestion_email_text, "siuming.chan@example.com");
        type(home, R.id.suggestion_contact_num_text, "21234567");
        type(home, R.id.suggestion_content_text, "Please open on Sunday mornings.");
        home.findViewById(R.id.suggestion_submit_btn).performClick();
        AppDriver.idle(2000);
        // The dialog is read before it is answered. By then the service has stored the suggestion
        // and the content field is empty; only pressing OK brings back Home.
        assertEquals("Thank you. Your suggestion has been sent.|OK", dialogText());
        // Notifications.suggestions() lists what the service received, each entry a map from form
        // field names to the submitted values.
        Map<String, String> got = Notifications.suggestions().get(0);
        assertEquals("Chan Siu Ming", got.get("name"));
        assertEquals("siuming.chan@example.com", got.get("email"));
        assertEquals("21234567", got.get("contactNumber"));
        assertEquals("Please open on Sunday mornings.", got.get("suggestion"));
        assertEquals("", ((TextView) home.findViewById(R.id.suggestion_content_text)).getText().toString());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(rightPane(home) instanceof HomeFragment);
    }

    @Test
    public void suggestionChecksGiveTheirMessagesThenTheSendGoesHome() throws Exception {
        FragmentActivity home = start();
        openMenu(home, "Suggestions");
        home.findViewById(R.id.reply_checkbox).performClick();
        // Each submit supplies one more field and meets the next check in order: name, then a
        // contact, then phone format, then email format, then content.
        assertEquals("Please enter your name.|OK", submitSuggestion(home));
        type(home, R.id.suggestion_name_text, "Chan");
        assertEquals("To get a reply, please enter a phone number or email address.|OK", submitSuggestion(home));
        type(home, R.id.suggestion_contact_num_text, "2123 4567");
        // A number containing a space is rejected as a phone number.
        assertEquals("Please enter a valid phone number.|OK", submitSuggestion(home));
        // The phone is cleared before the email is tried, so the bad number no longer blocks the
        // form; 'chan@example' is still rejected as an email address.
        type(home, R.id.suggestion_contact_num_text, "");
        type(home, R.id.suggestion_email_text, "chan@example");
        assertEquals("Please enter a valid email address.|OK", submitSuggestion(home));
        type(home, R.id.suggestion_email_text, "chan@example.com");
        assertEquals("Please enter your suggestion.|OK", submitSuggestion(home));
        // None of the rejected submits reached the service.
        assertEquals(List.of(), Notifications.suggestions());

        type(home, R.id.suggestion_content_text, "More seats");
        assertEquals("Thank you. Your suggestion has been sent.|OK", submitSuggestion(home));
        assertEquals("chan@example.com", Notifications.suggestions().get(0).get("email"));
        assertTrue(rightPane(home) instanceof HomeFragment);
    }

    @Test
    public void helpEntriesSubListsAndPagesServedByTheService() throws Exception {
        FragmentActivity home = start();
        openMenu(home, "Help");
        ListView main = home.findViewById(R.id.helpListView);
        // The main list has 16 entries, and the last is About the App.
        assertEquals(16, main.getAdapter().getCount());
        assertEquals("About the App", main.getAdapter().getItem(15));

        // Passing a null view still reaches the list's click listener. Position 7 starts a
        // sub-list activity whose rows must match the help_reservation_list array, and topic 2
        // there opens a detail page.
        main.performItemClick(null, 7, 7);
        Activity sub = open(HelpSubActivity.class, started(home, HelpSubActivity.class));
        ListView topics = sub.findViewById(R.id.help_sub_content);
        assertEquals(Arrays.asList(home.getResources().getStringArray(R.array.help_reservation_list)), AppDriver.texts(topics));
        topics.performItemClick(null, 2, 2);
        assertPage(open(HelpDetailsActivity.class, started(sub, HelpDetailsActivity.class)),
                "Modify or Cancel Reservations", "misc/mobile-app/android-help-en/modifyReservations.html", "<h1>Modify or cancel reservations</h1>");

        // Positions 5 and 12 open detail pages directly, without a sub-list. Position 12's page
        // comes from a path outside the app's help folder.
        main.performItemClick(null, 5, 5);
        assertPage(open(HelpDetailsActivity.class, started(home, HelpDetailsActivity.class)),
                "View Checkouts", "misc/mobile-app/android-help-en/viewCheckout.html", "<h1>View checkouts</h1>");
        main.performItemClick(null, 12, 12);
        assertPage(open(HelpDetailsActivity.class, started(home, HelpDetailsActivity.class)),
                "Password / PIN", "mobile/en/about-us/services/lending/password-pin.html", "<h1>Password / PIN</h1>");
    }

    @Test
    public void helpPagesOnTheWebWarnWhenOffline() throws Exception {
        FragmentActivity home = start();
        openMenu(home, "Help");
        // With no active network, position 13 shows the offline dialog and starts nothing, while
        // position 5 still starts HelpDetailsActivity.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ListView main = home.findViewById(R.id.helpListView);
        main.performItemClick(null, 13, 13);
        assertEquals("No network connection. Please check your network settings.|OK", dialogText());
        assertNull(shadowOf(home).getNextStartedActivity());
        main.performItemClick(null, 5, 5);
        assertEquals(HelpDetailsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Checks the pop-up title, and that the WebView last loaded the service base plus 'help/' plus
     * the path. Cutting the base off that URL gives the relative path that call fetches, and the
     * reply must contain the expected heading.
     */
    static void assertPage(Activity page, String title, String path, String content) throws Exception {
        assertEquals(title, ((TextView) page.findViewById(R.id.top_bar_pop_up_title)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.news_webView1)).getLastLoadedUrl();
        assertEquals(LibraryService.BASE + "help/" + path, url);
        assertTrue(call(url.substring(LibraryService.BASE.length()), null).contains(content));
    }

    @Test
    public void aboutShowsVersionAndTheTermsFromTheService() throws Exception {
        FragmentActivity home = start();
        openMenu(home, "About");
        // The expected version is read from the installed package info, so the check follows
        // whatever versionName the build carries.
        String version = home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionName;
        assertEquals("Version " + version, ((TextView) home.findViewById(R.id.about_app_version)).getText().toString());
        home.findViewById(R.id.about_disclaimer_btn).performClick();
        // The disclaimer must start with the type 8 terms text from the service, and the privacy
        // policy with the type 9 text.
        assertTrue(dialogText(), dialogText().startsWith(term(8)));
        home.findViewById(R.id.about_privacy_policy_btn).performClick();
        assertTrue(dialogText(), dialogText().startsWith(term(9)));
    }

    /** The English text of a terms block as the service's data gives it. */
    static String term(int type) throws Exception {
        // Finds the first <type>N</type> in the getResourcesUpdate reply and takes the text of the
        // first <en> element after it. If any of these tags is missing, indexOf gives -1 and
        // substring throws, so the reply must contain all of them.
        String reply = call("getResourcesUpdate", "language=en");
        String tac = reply.substring(reply.indexOf("<type>" + type + "</type>"));
        return tac.substring(tac.indexOf("<en>") + 4, tac.indexOf("</en>"));
    }

    @Test
    public void eResourcesOpenSitesOrAskToInstallApps() throws Exception {
        FragmentActivity home = start();
        home.findViewById(R.id.btn_eResource).performClick();
        AppDriver.idle(1000);
        ExpandableListView list = home.findViewById(R.id.lvExp);
        assertEquals(List.of("Online Databases", "E-Books Collection", "Reading App", "Audiobooks App",
                "E-Magazines App", "Children's Reading App"), AppDriver.texts(list));
        // Child 0 opens its site directly: the started intent's data must be app_1_URL, and the
        // service also serves a page for it under eresource/app1. The null check makes a missing
        // intent fail as an assertion instead of a NullPointerException.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent site = shadowOf(home).getNextStartedActivity();
        assertEquals(home.getString(R.string.app_1_URL), site == null ? null : site.getDataString());
        assertTrue(call("eresource/app1", null).contains("<h1>Online Databases</h1>"));

        // The app behind child 2 is not installed on the test device, so the screen asks first.
        // Yes starts an ACTION_VIEW intent on the install URL.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("Reading App is not installed on this device. Install it now?|No|Yes", dialogText());
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(home.getString(R.string.app_3_Install_URL), install.getDataString());
    }

    @Test
    public void emailReminderLoadedChangedDisabledAndEnabledOnTheService() throws Exception {
        FragmentActivity guest = start();
        openMenu(guest, "Email Notification");
        // A guest sees the not-auto-login text. Signing in from this screen's login button with
        // the card saved on the device lets the next visit load the reader's setting.
        assertTrue(AppDriver.texts(guest.findViewById(R.id.rightpane)).contains(guest.getString(R.string.NotAutoLoginDesp)));
        guest.findViewById(R.id.login_bt).performClick();
        AppDriver.idle(1500);
        FragmentActivity home = (FragmentActivity) NotificationJobsTest.signInSaved(open(SignInActivity.class, started(guest, SignInActivity.class)), "A100000001", "1234");
        openMenu(home, "Email Notification");
        AppDriver.idle(1500);
        TextView address = home.findViewById(R.id.email_address_et);
        View reminder = home.findViewById(R.id.opt_selector);
        assertTrue(((android.widget.CheckBox) reminder).isChecked());
        assertEquals("siuming.chan@example.com", address.getText().toString());

        // Changing the address and saving asks for confirmation. The service's setting must then
        // hold YES together with the new address.
        address.setText("amy@example.org");
        home.findViewById(R.id.save_bt).performClick();
        assertEquals("Change the email address for library notices?|No|Yes", dialogText());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Your settings have been saved.|Confirm", dialogText());
        assertTrue(setting().contains("<maEmailDueDateReminder>YES<") && setting().contains("amy@example.org"));

        // An ACTION_UP touch on the selector toggles the reminder. Turning it off asks first,
        // stores NO on the service and hides the address field.
        reminder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("Stop receiving library notices by email?|No|Yes", dialogText());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Your settings have been saved.|Confirm", dialogText());
        assertTrue(setting().contains("<maEmailDueDateReminder>NO<"));
        assertEquals(View.GONE, address.getVisibility());

        // The selector is touched again to turn the reminder back on. After the address is edited,
        // an invalid address is rejected before any confirmation, and a valid one is confirmed
        // with a different question than a plain address change.
        reminder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        home.findViewById(R.id.save_bt).performClick();
        AppDriver.idle(200);
        address.setText("amy@example");
        home.findViewById(R.id.save_bt).performClick();
        assertEquals("Please enter a valid email address.|OK", dialogText());
        answer(AlertDialog.BUTTON_POSITIVE);
        address.setText("amy.chan@example.org");
        home.findViewById(R.id.save_bt).performClick();
        assertEquals("Receive library notices at this email address?|No|Yes", dialogText());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Your settings have been saved.|Confirm", dialogText());
        assertTrue(setting().contains("<maEmailDueDateReminder>YES<") && setting().contains("amy.chan@example.org"));
    }

    static String setting() throws Exception {
        // Reads the setting straight from the service with this reader's card and PIN, so the
        // checks see what was stored rather than what the screen shows.
        return call("getDueDateReminderSetting?libCardNo=A100000001&password=1234", null);
    }
}
