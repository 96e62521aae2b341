/*
 * Drives the app's launch sequence under Robolectric and checks the privacy policy and disclaimer
 * dialogs, the start with the library service down, maintenance and bulletin announcements, and
 * the forced update. Each test resets the service with LibraryService.stop and start, then sets
 * the announcement or announced version it needs before launching. Robolectric gives each test
 * fresh app files and preferences, so every test meets the terms dialogs again. The helpers keep
 * idling the main looper through AppDriver until a new dialog shows or an activity is started, so
 * assertions wait for the splash's background work to finish.
 */
package com.branolor.lcsd.hkplmobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.push.notification.RegistrationIntentService;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.libraryservice.Announcement;
import stubs.libraryservice.LibraryInfo;
import stubs.libraryservice.LibraryService;

/** Terms, the service down, maintenance / bulletin announcements and the forced version check, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Only the opening of each terms text is compared, through startsWith, so the rest of the text
     * may change without breaking the tests.
     */
    private static final String POLICY = "Personal data collected through this app";
    private static final String DISCLAIMER = "The information in this app is provided for reference only.";

    /**
     * Stops the service once after all tests so that a running service does not carry over into
     * the next test class.
     */
    @AfterClass
    public static void stopService() {
        LibraryService.stop();
    }

    /** Launches the splash from the launcher intent, as the home screen of the device does. */
    private static StartActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so the splash's start work
        // is already queued when this returns.
        return Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
    }

    /** Waits for a showing dialog other than the one given. */
    private static Dialog nextDialog(Dialog other) {
        // Polls at most 200 times, idling 50 ms each round, before giving up.
        for (int i = 0; i < 200; i++) {
            AppDriver.idle(50);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog passed in is skipped because it can still be the latest one, for example
            // the policy dialog just after its accept button is clicked; hidden dialogs are
            // skipped too.
            if (dialog != null && dialog != other && dialog.isShowing()) {
                return dialog;
            }
        }
        // The failure message lists the texts of the last dialog view, to show what the app was
        // stuck on.
        throw new AssertionError("no dialog; last: " + AppDriver.texts(AppDriver.lastDialogView()));
    }

    /** Waits until the activity starts another one (the notification permission request aside). */
    private static Intent started(Activity from) {
        // Allows 10000 ms of wall-clock time, unlike nextDialog, which counts rounds.
        Intent intent = startedWithin(from, 10000);
        if (intent == null) {
            throw new AssertionError("nothing started; shown: " + AppDriver.texts(AppDriver.lastDialogView()));
        }
        return intent;
    }

    private static Intent startedWithin(Activity from, long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            AppDriver.idle(50);
            // Each call takes the next intent off Robolectric's queue of started activities, so no
            // start is seen twice.
            Intent intent = shadowOf(from).getNextStartedActivity();
            // Permission request intents are taken off the queue and dropped, so a runtime
            // permission request never counts as the splash moving on.
            if (intent != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                return intent;
            }
        }
        // Null lets a test assert that nothing started in the given time.
        return null;
    }

    private static String content(Dialog terms) {
        // Both terms dialogs show their text in the same start_disclaimer_content view.
        return ((TextView) terms.findViewById(R.id.start_disclaimer_content)).getText().toString();
    }

    private static String message(Dialog alert) {
        // android.R.id.message is the message view of a platform AlertDialog.
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    /** Accepts the two terms dialogs (privacy policy, then disclaimer) and returns what the splash starts. */
    private static Intent acceptTerms(StartActivity splash) {
        Dialog policy = nextDialog(null);
        assertTrue(content(policy), content(policy).startsWith(POLICY));
        policy.findViewById(R.id.start_disclaimer_accept_btn).performClick();
        // Passing the policy dialog makes the wait skip it and return only the disclaimer that
        // follows it.
        Dialog disclaimer = nextDialog(policy);
        assertTrue(content(disclaimer), content(disclaimer).startsWith(DISCLAIMER));
        disclaimer.findViewById(R.id.start_disclaimer_accept_btn).performClick();
        return started(splash);
    }

    @Test
    public void termsNeedTwoAcceptsRejectKeepsTheSplashAndUnchangedTermsAreNotAskedAgain() throws Exception {
        LibraryService.stop();
        // Stopping before starting resets the service even if an earlier test left it running.
        LibraryService.start();
        StartActivity splash = launch();
        // The push registration it starts in the foreground shows its notification on the app's channel.
        Intent registration = shadowOf(splash).getNextStartedService();
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class, registration).create().get();
        assertEquals("20180724", shadowOf(service).getLastForegroundNotification().getChannelId());
        Dialog policy = nextDialog(null);
        assertTrue(content(policy).startsWith(POLICY));
        // The policy dialog is not cancelable, so Back cannot get past the terms.
        assertFalse(shadowOf(policy).isCancelable());

        policy.findViewById(R.id.start_disclaimer_reject_btn).performClick();
        Dialog alert = nextDialog(policy);
        // Rejecting shows an alert over the policy dialog instead of closing it.
        assertEquals(splash.getString(R.string.about_read_term_msg), message(alert));
        ((AlertDialog) alert).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(200);
        assertFalse(alert.isShowing());
        // After the alert's OK button the policy dialog is still showing and the splash has
        // started nothing, so the user must accept.
        assertTrue(policy.isShowing());
        assertNull(startedWithin(splash, 300));

        policy.findViewById(R.id.start_disclaimer_accept_btn).performClick();
        Dialog disclaimer = nextDialog(policy);
        assertTrue(content(disclaimer).startsWith(DISCLAIMER));
        disclaimer.findViewById(R.id.start_disclaimer_reject_btn).performClick();
        // The disclaimer is rejected the same way, and it too stays in place.
        assertEquals(splash.getString(R.string.about_read_term_msg), message(nextDialog(disclaimer)));
        assertNull(startedWithin(splash, 300));
        disclaimer.findViewById(R.id.start_disclaimer_accept_btn).performClick();
        assertEquals(SlidingActivity.class.getName(), started(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The tac file is written only after both terms are accepted; the outdated-version test
        // checks that it is missing there.
        assertTrue(new File(splash.getFilesDir(), "tac").exists());
        assertTrue(new File(splash.getFilesDir(), "resources").exists());
        // The stored devicePkey preference must begin with "DK".
        assertTrue(splash.getSharedPreferences("app", 0).getString("devicePkey", "").startsWith("DK"));

        // The next start finds the accepted terms unchanged and goes straight on.
        Dialog last = ShadowDialog.getLatestDialog();
        StartActivity again = launch();
        assertEquals(SlidingActivity.class.getName(), started(again).getComponent().getClassName());
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withTheServiceDownTheSplashUsesTheStoredResourcesAndGoesOn() throws Exception {
        LibraryService.stop();
        StartActivity splash = launch();
        // With the service stopped the terms are still shown and the start still reaches
        // SlidingActivity.
        assertEquals(SlidingActivity.class.getName(), acceptTerms(splash).getComponent().getClassName());
        assertTrue(new File(splash.getFilesDir(), "resources").exists());
        // The English policy text is stored under the policy_Dialog_en preference even though the
        // service is down.
        assertFalse(splash.getSharedPreferences("app", 0).getString("policy_Dialog_en", "").isEmpty());
    }

    @Test
    public void maintenanceAnnouncementOpensTheNamedPageThenTheStartGoesOn() throws Exception {
        LibraryService.stop();
        LibraryService.start();
        Announcement.set("M");
        StartActivity splash = launch();
        // An "M" announcement makes the splash open the maintenance page before any terms dialog.
        Intent page = started(splash);
        assertEquals(LoadBalancerMaintenanceActivity.class.getName(), page.getComponent().getClassName());
        // The expected address is the service's BASE plus the maintenance path and lang=en.
        String url = LibraryService.BASE + "web/maintenance?lang=en";
        assertEquals(url, page.getStringExtra("url"));

        Announcement.set(null);
        // An announcement without a page address leaves no loading dialog in the way of Back.
        Robolectric.buildActivity(LoadBalancerMaintenanceActivity.class, new Intent(page).putExtra("url", (String) null)).setup();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        LoadBalancerMaintenanceActivity maintenance = Robolectric.buildActivity(LoadBalancerMaintenanceActivity.class, page).setup().get();
        WebView web = maintenance.findViewById(R.id.news_webView1);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        maintenance.findViewById(R.id.top_bar_pop_up_back).performClick();
        assertTrue(maintenance.isFinishing());
        // Feeds RESULT_CANCELED back to the splash, as if the maintenance activity had returned,
        // and the terms must follow.
        shadowOf(splash).receiveResult(page, Activity.RESULT_CANCELED, null);
        assertEquals(SlidingActivity.class.getName(), acceptTerms(splash).getComponent().getClassName());
    }

    @Test
    public void bulletinAnnouncementShowsItsTextThenTheStartGoesOn() throws Exception {
        LibraryService.stop();
        LibraryService.start();
        Announcement.set("B");
        StartActivity splash = launch();
        AlertDialog bulletin = (AlertDialog) nextDialog(null);
        assertEquals("The library system is under maintenance. Please try again later.", message(bulletin));
        // While the bulletin shows, nothing is started; its OK button lets the start go on.
        assertNull(startedWithin(splash, 300));
        bulletin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(SlidingActivity.class.getName(), acceptTerms(splash).getComponent().getClassName());
    }

    @Test
    public void newerAppVersionBlocksTheStart() throws Exception {
        LibraryService.stop();
        LibraryService.start();
        // An announced version of 1.1 makes the splash show the outdated-version dialog.
        LibraryInfo.announcedVersion = "1.1";
        StartActivity splash = launch();
        AlertDialog outdated = (AlertDialog) nextDialog(null);
        assertEquals(splash.getString(R.string.start_outdated_version_msg), message(outdated));
        assertNull(startedWithin(splash, 500));
        // With the start blocked, the terms are never accepted, so no tac file exists.
        assertFalse(new File(splash.getFilesDir(), "tac").exists());

        outdated.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = started(splash);
        // OK opens an ACTION_VIEW intent with data, and the splash finishes.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertNotNull(store.getData());
        assertTrue(splash.isFinishing());
    }
}
