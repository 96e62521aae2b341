/*
 * Robolectric tests for notifications: the personal message list fed from the patron's items, the
 * library-news badge and list, the notification settings for a guest and for a saved account, the
 * news slides on first start, and push messages turned into system notifications. The helpers
 * start the app and drain the intents it started by itself, sign in with "save this account", open
 * menu entries, and run Robolectric's activities and services from captured intents. Because
 * Robolectric only records started activities, a test takes each intent with started or
 * followStarted and builds the screen itself with open. call sends requests straight to
 * LibraryService.BASE, so a test can check what the service holds after the app acted.
 */
package com.branolor.lcsd.hkplmobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;
import androidx.viewpager.widget.ViewPager;

import com.branolor.lcsd.hkplmobileapp.infosettings.NotificationListActivity;
import com.branolor.lcsd.hkplmobileapp.infosettings.pushStartActivity;
import com.branolor.lcsd.hkplmobileapp.myaccount.CheckoutsMainFragment;
import com.branolor.lcsd.hkplmobileapp.news.PopUpActivity;
import com.branolor.lcsd.hkplmobileapp.push.notification.GcmIntentService;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubs.libraryservice.LibraryService;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    /**
     * Runs once after every test in the class, so the library service does not outlive these
     * tests.
     */
    @AfterClass
    public static void stopService() {
        LibraryService.stop();
    }

    // ------------------------------------------------------------ helpers shared with InfoJobsTest

    /** Starts the app to home and forgets what home started by itself (sign-in prompt, news pop-up). */
    static FragmentActivity start() throws Exception {
        FragmentActivity home = AppDriver.startToHome(screen -> { });
        // Passing null drains every intent home has started so far, so later lookups see only what
        // the test triggers.
        started(home, null);
        return home;
    }

    /** The next activity the given one started of the given class (null: drops all started so far). */
    static Intent started(Activity from, Class<?> type) {
        Intent intent;
        // Each getNextStartedActivity call removes one intent from the queue. Intents of other
        // classes are consumed and lost, and intents with no component are skipped. The result is
        // null once the queue is empty or when type is null.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (type != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume. The idle lets its loading
        // finish before the caller asserts.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppDriver.idle(1500);
        return activity;
    }

    /** Signs in on the sign-in screen with "save this account" ticked, confirms the notice; returns the new home. */
    static Activity signInSaved(Activity signIn, String card, String pin) {
        ((TextView) signIn.findViewById(R.id.signin_dialog_login)).setText(card);
        ((TextView) signIn.findViewById(R.id.signin_dialog_password)).setText(pin);
        ((TextView) signIn.findViewById(R.id.signin_dialog_name)).setText("Reader " + card);
        ((CheckBox) signIn.findViewById(R.id.signin_dialog_saveacc)).setChecked(true);
        // After the click, the loop polls up to 100 times, idling 100 between polls. Each pass
        // confirms the ID-card notice dialog if it is showing, then looks for the started
        // SlidingActivity.
        signIn.findViewById(R.id.signin_dialog_signin_btn).performClick();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            AppDriver.idle(100);
            Dialog notice = ShadowDialog.getLatestDialog();
            if (notice != null && notice.isShowing() && notice.findViewById(R.id.signin_dialog_hkid_notice_confirm_btn) != null) {
                notice.findViewById(R.id.signin_dialog_hkid_notice_confirm_btn).performClick();
            }
            next = started(signIn, SlidingActivity.class);
        }
        // The new home is built from the captured intent, and whatever it starts by itself is
        // drained.
        Activity home = open(SlidingActivity.class, next);
        started(home, null);
        return home;
    }

    static Activity signInSaved(Activity home) {
        // The top bar's user button starts the sign-in screen; the saved account is card
        // A100000001 with PIN 1234.
        home.findViewById(R.id.top_bar_user).performClick();
        return signInSaved(AppDriver.followStarted(home, 5000), "A100000001", "1234");
    }

    /** Opens a menu entry by its title as a user does: menu button, then the row. */
    static void openMenu(Activity home, String title) {
        SlidingPaneLayout pane = home.findViewById(R.id.sp);
        home.findViewById(R.id.menu_button).performClick();
        // The pane is settled after the menu button, so the menu is fully open before its rows are
        // read.
        settle(pane);
        ListView menu = home.findViewById(R.id.navigation_menu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Rows are built from the adapter, so an entry outside the laid-out part of the menu
            // is still found.
            if (AppDriver.texts(menu.getAdapter().getView(i, null, menu)).contains(title)) {
                // The click passes no view and uses the index as both position and id. The pane is
                // then settled closed and the new screen gets 1500 to load.
                menu.performItemClick(null, i, i);
                settle(pane);
                AppDriver.idle(1500);
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Runs the pane's slide to its end (the frames Robolectric does not draw). */
    static void settle(SlidingPaneLayout pane) {
        // Forty steps of 25 ms move the main looper 1000 ms in all, and computeScroll moves the
        // pane's slide one step each time.
        for (int i = 0; i < 40; i++) {
            pane.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    static String dialogText() {
        // Joins every text in the last dialog with "|", so a message and its buttons read like
        // "Remove the selected messages?|No|Yes".
        return String.join("|", AppDriver.texts(AppDriver.lastDialogView()));
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppDriver.idle(2000);
    }

    static String prefs(Activity activity, String key) {
        // Reads the "app" preferences in mode 0 (private); a missing key gives "".
        return activity.getSharedPreferences("app", 0).getString(key, "");
    }

    /** A call to the library service as the app makes it (form POST), for what the service now holds. */
    static String call(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(LibraryService.BASE + path).openConnection();
        // With a form, doOutput makes HttpURLConnection send it as a POST body; with null the
        // request is a plain GET.
        connection.setDoOutput(form != null);
        if (form != null) {
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The whole reply is read as UTF-8. A reply with an error status makes getInputStream
        // throw, which fails the test.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------ helpers of this class

    static String day(int offset) {
        // ISO date relative to today; e.g. day(-3) is three days before the run day, matching the
        // dates on rows the service builds from the patron's items.
        return LocalDate.now().plusDays(offset).toString();
    }

    static List<String> rows(Activity list, int listId) {
        ListView view = list.findViewById(listId);
        List<String> rows = new ArrayList<>();
        // A list with no adapter yet gives an empty result rather than failing.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            // A row's texts are joined with spaces, so a row reads as its date followed by its
            // message.
            rows.add(String.join(" ", AppDriver.texts(view.getAdapter().getView(i, null, view))));
        }
        return rows;
    }

    static View row(Activity list, int listId, int position) {
        // Indexes the laid-out children, so the position counts from the first row on screen, not
        // from the adapter's start.
        return ((ListView) list.findViewById(listId)).getChildAt(position);
    }

    // ------------------------------------------------------------ jobs

    @Test
    public void personalNotificationsComeFromThePatronsItemsAndAreRemovedOnTheService() throws Exception {
        Activity home = signInSaved(start());
        home.findViewById(R.id.summary_message_btn).performClick();
        Activity list = AppDriver.followStarted(home, 5000);
        AppDriver.idle(1500);
        // The seven messages are shown oldest first, each with its day.
        assertEquals(List.of(day(-3) + " 1 item(s) due in 3 days.", day(-2) + " 1 item(s) overdue.",
                day(-2) + " 2 item(s) due in 3 days.", day(-1) + " 1 item(s) due in 3 days.",
                day(-1) + " 1 of your checked-out item(s) reserved by other readers.",
                day(-1) + " 1 reserved item(s) ready for pick-up.", day(0) + " 1 item(s) overdue."),
                rows(list, R.id.notification_list_content));

        // Row 1 is the overdue message of day -2; its delete button removes only that message.
        row(list, R.id.notification_list_content, 1).findViewById(R.id.notification_list_item_delete_btn).performClick();
        AppDriver.idle(2000);
        List<String> left = rows(list, R.id.notification_list_content);
        assertEquals(6, left.size());
        assertFalse(left.contains(day(-2) + " 1 item(s) overdue."));

        list.findViewById(R.id.btn_remove_all).performClick();
        assertEquals("Remove the selected messages?|No|Yes", dialogText());
        // After "Yes", the list is empty and shows its no-messages text, and the service no longer
        // returns any item for this patron.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(), rows(list, R.id.notification_list_content));
        assertTrue(AppDriver.texts(list.getWindow().getDecorView()).contains("You have no messages."));
        assertFalse(call("notificationGet", "patronBarcode=A100000001").contains("<item"));
    }

    @Test
    public void libraryNewsBadgeListOpenAndDelete() throws Exception {
        FragmentActivity home = start();
        // The badge shows the count of unread library news, 3 here.
        assertEquals(List.of("3"), AppDriver.texts(home.findViewById(R.id.menu_lib_news_notf_layout)));
        home.findViewById(R.id.menu_lib_news_notf_layout).performClick();
        Activity list = AppDriver.followStarted(home, 5000);
        AppDriver.idle(1500);
        List<String> rows = rows(list, R.id.lib_news_notification_list_content);
        assertEquals(3, rows.size());
        assertTrue(rows.get(0), rows.get(0).endsWith("Winter reading programme: borrow five books and collect a bookmark."));

        // Deleting the first news removes it on the service for this device, identified by the
        // devicePkey in preferences; 102 then becomes the first row.
        row(list, R.id.lib_news_notification_list_content, 0).findViewById(R.id.lib_news_notification_list_item_delete_btn).performClick();
        AppDriver.idle(2000);
        rows = rows(list, R.id.lib_news_notification_list_content);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).endsWith("Harbour Central Library opens a new study room on the fourth floor."));
        String device = "devicePkey=" + prefs(home, "devicePkey");
        assertFalse(call("libNewsNotificationGet", device).contains("<newsCode>101<"));
        assertTrue(call("libNewsNotificationGet", device).contains("<newsCode>102<"));

        // Tapping a news row starts the pop-up with the news page URL in the app's language and
        // finishes the list.
        row(list, R.id.lib_news_notification_list_content, 0).performClick();
        Intent popUp = started(list, PopUpActivity.class);
        assertEquals(LibraryService.BASE + "web/news/102?lang=en", popUp.getStringExtra("url"));
        assertTrue(list.isFinishing());
        Activity page = open(PopUpActivity.class, popUp);
        WebView web = page.findViewById(R.id.news_webView1);
        assertEquals(popUp.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        assertTrue(call("web/news/102?lang=en", null).contains("Harbour Central Library opens a new study room"));

        // With no active network, the pop-up shows the no-network dialog instead of loading, and
        // finishes after OK.
        shadowOf(page.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity offline = open(PopUpActivity.class, popUp);
        assertEquals("No network connection. Please check your network settings.|OK", dialogText());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void settingsSavedForGuestAndSavedAccountOnServiceAndInPrefs() throws Exception {
        FragmentActivity home = start();
        openMenu(home, "Notification Settings");
        // As a guest the screen offers sign-in and hides the saved-account options.
        assertEquals(View.VISIBLE, home.findViewById(R.id.notification_login_linearlayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.notification_save_account_layout).getVisibility());
        // Unticks library news. After saving, the preference is "N" and the service counts 0 news
        // for this device.
        home.findViewById(R.id.notification_library_news_checkbox).performClick();
        home.findViewById(R.id.btnConfirm).performClick();
        AppDriver.idle(2000);
        assertEquals("Notification settings have been saved.|OK", dialogText());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("N", prefs(home, "notificationLibraryNews"));
        assertTrue(call("notificationCnt", "devicePkey=" + prefs(home, "devicePkey")).contains("<LibNotfCnt>0<"));

        // The settings screen's sign-in button starts SignInActivity, which is then built from
        // that captured intent.
        home.findViewById(R.id.notification_signin_button).performClick();
        AppDriver.idle(1500);
        Activity member = signInSaved(open(SignInActivity.class, started(home, SignInActivity.class)), "A100000001", "1234");
        openMenu(member, "Notification Settings");
        View dayRow = member.findViewById(R.id.notification_day_layout);
        assertEquals(View.VISIBLE, member.findViewById(R.id.notification_save_account_layout).getVisibility());
        assertTrue(((CheckBox) member.findViewById(R.id.notification_due_date_checkbox)).isChecked());
        assertEquals(View.VISIBLE, dayRow.getVisibility());
        // Unticking due-date reminders hides the day row; ticking it again at the end shows it.
        member.findViewById(R.id.notification_due_date_checkbox).performClick();
        assertEquals(View.GONE, dayRow.getVisibility());
        member.findViewById(R.id.notification_overdue_checkbox).performClick();
        member.findViewById(R.id.btnConfirm).performClick();
        AppDriver.idle(2000);
        assertEquals("Notification settings have been saved.|OK", dialogText());
        assertEquals("N", prefs(member, "notificationDueDate"));
        assertEquals("N", prefs(member, "notificationOverdue"));
        // The service then returns no due-date or overdue messages but still returns pick-up
        // messages, so the settings took effect on the service.
        String notifications = call("notificationGet", "patronBarcode=A100000001");
        assertFalse(notifications.contains("overDue") || notifications.contains("dueDate"));
        assertTrue(notifications.contains("pickUp"));
        member.findViewById(R.id.notification_due_date_checkbox).performClick();
        assertEquals(View.VISIBLE, dayRow.getVisibility());
    }

    @Test
    public void newsSlidesOnFirstHomeVisitWithImageFromService() throws Exception {
        FragmentActivity home = AppDriver.startToHome(screen -> { });
        // a missing picture decodes to nothing, as on a device (Robolectric's default decodes any file name)
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        // News slides are started by home on its first visit; the test builds NewsActivity from
        // the intent home started.
        Activity news = open(com.branolor.lcsd.hkplmobileapp.news.NewsActivity.class,
                started(home, com.branolor.lcsd.hkplmobileapp.news.NewsActivity.class));
        AppDriver.idle(2000);
        ViewPager pager = news.findViewById(R.id.news_pager);
        assertEquals(1, pager.getAdapter().getCount());
        View image = pager.getChildAt(0).findViewById(R.id.newsImage);
        // Waits up to 50 passes of 100 for the image to be saved as news103_en in the files
        // directory.
        for (int i = 0; i < 50 && !new File(news.getFilesDir(), "news103_en").exists(); i++) {
            AppDriver.idle(100);
        }
        assertTrue(new File(news.getFilesDir(), "news103_en").length() > 0);
        // Tapping the slide image opens the news page in a browser through ACTION_VIEW.
        image.performClick();
        Intent browser = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(LibraryService.BASE + "web/news/103?lang=en", browser.getDataString());
    }

    @Test
    public void pushPostsNotificationsThatOpenTheListOrTheNews() throws Exception {
        Activity home = signInSaved(start());
        NotificationManager manager = home.getSystemService(NotificationManager.class);
        // Values are sent URL-encoded and shown decoded. The third push has no message, and only
        // two notifications are posted.
        push(home, "patron", "A100000001", "type", "overDue", "message", "You%20have%20overdue%20items");
        push(home, "type", "LibraryNews", "message", "New%20study%20room", "URL", "http%3A%2F%2F127.0.0.1%3A18765%2Fweb%2Fnews%2F102");
        push(home, "patron", "A100000001", "type", "pickUp");
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(2, posted.size());
        // The order of posted notifications is not assumed; the personal one is picked out by its
        // text.
        Notification personal = posted.get(0).extras.getString(Notification.EXTRA_TEXT).equals("You have overdue items") ? posted.get(0) : posted.get(1);
        Notification news = personal == posted.get(0) ? posted.get(1) : posted.get(0);
        // Both kinds of push post to the same notification channel.
        assertEquals("20180724", personal.getChannelId());
        assertEquals("20180724", news.getChannelId());
        // The news notification's tap opens its URL in a browser.
        Intent browser = shadowOf(news.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(LibraryService.BASE + "web/news/102", browser.getDataString());

        // The personal notification's tap carries the patron barcode, and the list opens with all
        // seven messages.
        Intent tap = shadowOf(personal.contentIntent).getSavedIntent();
        assertEquals("A100000001", tap.getStringExtra("NotificationPatron"));
        Activity list = open(NotificationListActivity.class, tap);
        assertEquals(7, rows(list, R.id.notification_list_content).size());
        // A push that arrives while the list is open updates home's message count to 7.
        push(home, "patron", "A100000001", "type", "pickUp", "message", "Ready");
        AppDriver.idle(500);
        assertEquals("7", ((TextView) home.findViewById(R.id.summary_message_value)).getText().toString());
        // Row 1 is an overdue message; tapping it opens the checkouts screen with
        // CheckoutsMainFragment in the right pane.
        row(list, R.id.notification_list_content, 1).performClick();
        FragmentActivity checkouts = (FragmentActivity) AppDriver.followStarted(list, 5000);
        assertTrue(checkouts.getSupportFragmentManager().findFragmentById(R.id.rightpane) instanceof CheckoutsMainFragment);

        // pushStartActivity forwards straight to StartActivity and finishes itself.
        Activity entry = open(pushStartActivity.class, new Intent(home, pushStartActivity.class));
        assertEquals(StartActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());

        // A library-news message through the legacy receiver: the service it starts goes into the foreground.
        home.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(home.getPackageName())
                .putExtra("type", "LibraryNews").putExtra("message", "Open%20day").putExtra("URL", "http%3A%2F%2F127.0.0.1%3A18765%2Fweb%2Fnews%2F102"));
        // The broadcast may start other services too, so the loop skips started services until it
        // reaches GcmIntentService.
        AppDriver.idle(100);
        Intent legacy = shadowOf(home).getNextStartedService();
        while (!GcmIntentService.class.getName().equals(legacy.getComponent().getClassName())) {
            legacy = shadowOf(home).getNextStartedService();
        }
        // Creating the service from that intent must put it in the foreground on the same channel
        // as the posted notifications.
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, legacy).create().get();
        assertEquals("20180724", shadowOf(service).getLastForegroundNotification().getChannelId());
    }

    /** Delivers a push through the messaging service the manifest names for MESSAGING_EVENT. */
    static void push(Activity context, String... data) throws Exception {
        // Extras are added from data in key and value pairs, so data must have an even length. The
        // "from" extra marks the push as sent to "/topics/global".
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName())
                .putExtra("from", "/topics/global");
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        // The service class is resolved through the package manager from the manifest, so the test
        // goes through whichever service handles MESSAGING_EVENT.
        String service = context.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        // The service is created and given one start command with flags 0 and start id 1, as the
        // system would deliver the push.
        Robolectric.buildService(Class.forName(service).asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
    }

    @Test
    public void pushForNoSavedAccountAsksToSignIn() throws Exception {
        FragmentActivity home = start();
        push(home, "type", "overDue", "message", "Overdue");
        // With no saved account the overdue push is still posted. Its tap opens the list, which
        // asks the user to sign in again and shows no rows.
        Notification posted = shadowOf(home.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        Activity list = open(NotificationListActivity.class, shadowOf(posted.contentIntent).getSavedIntent());
        assertEquals("Messages cannot be shown because the account has signed out. Please sign in again.|OK", dialogText());
        assertEquals(List.of(), rows(list, R.id.notification_list_content));
    }
}
