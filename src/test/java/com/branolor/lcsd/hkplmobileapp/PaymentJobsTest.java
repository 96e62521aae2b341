/*
 * Drives the fee-payment flow of the signed-in account screen end to end under Robolectric, with
 * LibraryService answering as the billing server and Payments setting which methods are offered
 * and what state each transaction is in. Each test signs in and opens the fee list through
 * account(), ticks rows, and taps Pay. It then follows the activity starts that the shadows
 * record, because Robolectric only records a started intent; started() finds the intent and
 * create() or buildActivity brings the screen up. Card pages are fetched over HTTP and their
 * return link is resolved through the manifest, as a browser would. The wallet's readiness and
 * answer are static on PaymentsClient, so each test puts them back afterwards.
 */
package com.branolor.lcsd.hkplmobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.branolor.lcsd.hkplmobileapp.common.GooglePayConfirmActivity;
import com.branolor.lcsd.hkplmobileapp.common.PaymentMethodActivity;
import com.branolor.lcsd.hkplmobileapp.googlepay.ConfirmPaymentActivity;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.libraryservice.LibraryService;
import stubs.libraryservice.Payments;

/**
 * Paying fees from the account screen, against the service's billing stand-ins. Fee rows of patron
 * A100000001: 0 AS100001 7.50, 1 AS100002 150.00, 2 AS100003 20.00, 3 AS100004 (not payable online).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /** What the wallet's payment sheet answers when the user pays (PaymentsClient.setTestPaymentData). */
    private static final String WALLET_ANSWER = "{\"apiVersion\":2,\"apiVersionMinor\":0,\"paymentMethodData\":{\"type\":\"CARD\","
            + "\"description\":\"Visa 1234\",\"info\":{\"cardNetwork\":\"VISA\",\"cardDetails\":\"1234\"},"
            + "\"tokenizationData\":{\"type\":\"PAYMENT_GATEWAY\",\"token\":\"tok_test_1234\"}}}";

    @After
    public void walletAsShipped() {
        // PaymentsClient keeps these settings in static state that outlives a test, so they are
        // cleared after each test; otherwise the Google Pay tests would leave the wallet ready, or
        // a payment answer set, for the tests that follow.
        PaymentsClient.setTestReadyToPay(false);
        PaymentsClient.setTestPaymentData(null);
    }

    @AfterClass
    public static void stopService() {
        // Runs once after every test in the class, so the same service answers all of them.
        LibraryService.stop();
    }

    @Test
    public void methodsComeFromTheService() throws Exception {
        FragmentActivity home = account();
        assertFalse("a fee not payable online has no tick", tickVisible(home, 3));
        // With no fee ticked, Pay stops at an alert instead of opening the method screen; okDialog
        // reads that alert's message and dismisses it.
        home.findViewById(R.id.btn_actionsheet).performClick();
        assertEquals(home.getString(R.string.epayment_select_item), okDialog());

        // Rows 0 and 1 give 7.50 + 150.00 = 157.50, the sum the card page must show in
        // cardPaymentReturnsThroughTheDeepLink.
        tick(home, 0, 1);
        // With no method codes offered, the app must answer with the no-method alert; the idle
        // lets the reply arrive before okDialog reads it.
        Payments.offer();
        home.findViewById(R.id.btn_actionsheet).performClick();
        AppDriver.idle(1000);
        assertEquals(home.getString(R.string.epayment_no_payment_method), okDialog());

        Payments.offer("VISA01", "FPS01");
        Activity methods = pay(home);
        List<String> shown = new ArrayList<>();
        // Buttons are read in this fixed order, so the expected list also checks the order in
        // which offered methods appear, and that only buttons for offered codes are visible.
        for (int id : new int[] {R.id.pay_by_android_pay_btn, R.id.pay_by_visa_btn, R.id.pay_by_master_btn, R.id.pay_by_pps_btn,
                R.id.pay_by_jcb_visa_master_btn, R.id.pay_by_union_pay_btn, R.id.pay_by_alipayqr_btn, R.id.pay_by_wechatqr_btn,
                R.id.pay_by_unionqr_btn, R.id.pay_by_fps_btn}) {
            if (methods.findViewById(id).getVisibility() == View.VISIBLE) {
                shown.add(((TextView) methods.findViewById(id)).getText().toString());
            }
        }
        assertEquals(List.of(methods.getString(R.string.la_pay_visa), methods.getString(R.string.la_pay_fps)), shown);
    }

    @Test
    public void cardPaymentReturnsThroughTheDeepLink() throws Exception {
        FragmentActivity home = account();
        tick(home, 0, 1);
        Activity methods = pay(home);
        methods.findViewById(R.id.pay_by_visa_btn).performClick();
        // A card method is opened as an ACTION_VIEW intent for a web page; started() passes over
        // any other start recorded before it.
        Uri page = started(methods, i -> Intent.ACTION_VIEW.equals(i.getAction())).getData();
        String tx = page.getQueryParameter("tx");
        // The page total is the sum of the two ticked fees: 7.50 + 150.00 = 157.50.
        assertTrue(get(page.toString()).contains("HK$157.50"));

        assertTrue(Payments.markPaid(tx)); // the card was charged
        // The page is fetched again after markPaid so that it now carries the paid outcome and the
        // return link that returnToApp follows.
        Activity result = returnToApp(home, get(page.toString()));
        AppDriver.idle(1500);
        List<String> shown = screen(result);
        assertTrue(shown.toString(), shown.contains(home.getString(R.string.payment_approved)));
        assertTrue(shown.toString(), shown.toString().contains(tx));

        // A refresh must reload the fee list from the service: the two paid amounts must be gone
        // and the total must read $55.00.
        home.findViewById(R.id.top_bar_refresh).performClick();
        AppDriver.idle(1500);
        String account = screen(home).toString();
        assertTrue(account, account.contains("$55.00"));
        assertFalse(account, account.contains("150.00") || account.contains("7.50"));
    }

    @Test
    public void qrPaymentShowsTheCodePollsAndCancels() throws Exception {
        FragmentActivity home = account();
        tick(home, 2);
        Activity methods = pay(home);
        methods.findViewById(R.id.pay_by_fps_btn).performClick();
        // The FPS button starts PaymentQRActivity with an explicit intent; it is built here from
        // that intent so that its controller can be paused and destroyed later.
        Intent qrStart = started(methods, i -> isFor(i, PaymentQRActivity.class));
        ActivityController<PaymentQRActivity> fps = Robolectric.buildActivity(PaymentQRActivity.class, qrStart).setup();
        AppDriver.idle(1000);
        String paymentId = qrStart.getStringExtra("paymentCode");
        // The QR image must encode the method, the payment id, the currency and row 2's amount,
        // with fields split by "|".
        assertEquals("FPS|" + paymentId + "|HKD|20.00", qrText((ImageView) fps.get().findViewById(R.id.imageView)));
        assertTrue(screen(fps.get()).toString(), screen(fps.get()).contains(home.getString(R.string.epayment_paymentid) + " " + paymentId));
        // While the QR screen is showing, the transaction stays in progress on the service.
        assertEquals("INPR", Payments.status(qrStart.getStringExtra("txID")));

        fps.get().findViewById(R.id.btn_qr_cancel).performClick();
        AppDriver.idle(200);
        // The cancel button first asks for confirmation; only after "Yes" may the service mark the
        // transaction CANC.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Yes"
        AppDriver.idle(1500);
        assertEquals("CANC", Payments.status(qrStart.getStringExtra("txID")));
        assertTrue(screen(fps.get()).contains(home.getString(R.string.payment_cancelled)));
        fps.pause().stop().destroy(); // ends the polling thread

        methods = pay(home);
        methods.findViewById(R.id.pay_by_alipayqr_btn).performClick();
        qrStart = started(methods, i -> isFor(i, PaymentQRActivity.class));
        assertTrue(Payments.markPaid(qrStart.getStringExtra("txID"))); // paid in the wallet app before the first poll
        ActivityController<PaymentQRActivity> alipay = Robolectric.buildActivity(PaymentQRActivity.class, qrStart).setup();
        // Each poll runs during idle time, so 1500 ms gives the first poll the chance to find the
        // transaction already paid and show the approved receipt.
        AppDriver.idle(1500);
        List<String> shown = screen(alipay.get());
        assertTrue(shown.toString(), shown.contains(home.getString(R.string.payment_approved)));
        assertTrue(shown.toString(), shown.toString().contains(qrStart.getStringExtra("txID")));
        alipay.pause().stop().destroy();
    }

    @Test
    public void googlePaySendsTheWalletAnswer() throws Exception {
        FragmentActivity home = account();
        tick(home, 2);
        Activity methods = pay(home);
        // While the wallet reports not ready, the Google Pay button is hidden, so the test closes
        // this screen and opens a new one after making it ready.
        assertEquals("wallet not ready", View.GONE, methods.findViewById(R.id.pay_by_android_pay_btn).getVisibility());
        methods.findViewById(R.id.close_btn).performClick();

        PaymentsClient.setTestReadyToPay(true);
        PaymentsClient.setTestPaymentData(WALLET_ANSWER);
        methods = pay(home);
        methods.findViewById(R.id.pay_by_android_pay_btn).performClick();
        Activity confirm = create(started(methods, i -> isFor(i, ConfirmPaymentActivity.class)));
        // The confirm screen shows the fee description and its amount both as "20.00" and as
        // "20.0".
        assertTrue(screen(confirm).toString(), screen(confirm).containsAll(List.of("Card replacement fee", "20.00", "20.0")));
        confirm.findViewById(R.id.googlepay_button).performClick();
        Activity receipt = create(started(confirm, i -> isFor(i, GooglePayConfirmActivity.class)));
        // This is the first and only transaction of this test, the one the wallet answer was sent
        // with.
        String tx = Payments.transactionIds().get(0);
        assertEquals("INPR", Payments.status(tx)); // a payment token came with the wallet data
        List<String> shown = screen(receipt);
        assertTrue(shown.toString(), shown.contains(home.getString(R.string.payment_in_progress)));
        assertTrue(shown.toString(), shown.toString().contains(tx));
    }

    @Test
    public void unfinishedPaymentsAreRefused() throws Exception {
        FragmentActivity home = account();
        tick(home, 0);
        Activity methods = pay(home);
        // The Master card page is opened and never finished, so its transaction stays unfinished
        // for the rest of the test.
        methods.findViewById(R.id.pay_by_master_btn).performClick();
        Uri page = started(methods, i -> Intent.ACTION_VIEW.equals(i.getAction())).getData();

        methods = pay(home); // the first payment page is still open
        methods.findViewById(R.id.pay_by_visa_btn).performClick();
        AppDriver.idle(1000);
        // While that card payment is unfinished, every further attempt, by card here and by FPS
        // below, is refused with the same in-process alert.
        assertEquals(home.getString(R.string.EPAY_IN_PROCESS), okDialog());
        methods = pay(home);
        methods.findViewById(R.id.pay_by_fps_btn).performClick();
        AppDriver.idle(1000);
        assertEquals(home.getString(R.string.EPAY_IN_PROCESS), okDialog());

        String tx = page.getQueryParameter("tx");
        // The form the card page posts with action=cancel: the page's tx and w parameters sent
        // back, answered by a page that carries the return link.
        Activity result = returnToApp(home, post(LibraryService.BASE + "web/cardPaymentSubmit",
                "tx=" + tx + "&w=" + page.getQueryParameter("w") + "&action=cancel"));
        AppDriver.idle(1500);
        TextView notes = result.findViewById(R.id.item_details_reserve_confirm_notes);
        assertEquals(home.getString(R.string.payment_cancelled), notes.getText().toString());
        // Besides the cancelled text, the note's colour is checked as the ARGB value 0xFFFF0000.
        assertEquals(0xFFFF0000, notes.getCurrentTextColor());

        PaymentsClient.setTestReadyToPay(true); // the user closes the wallet's payment sheet
        methods = pay(home);
        methods.findViewById(R.id.pay_by_android_pay_btn).performClick();
        Activity sheetClosed = create(started(methods, i -> isFor(i, ConfirmPaymentActivity.class)));
        // No payment data is set, so the wallet sheet returns nothing to pay with: no new
        // transaction may be created, and the button must be clickable again for a retry.
        sheetClosed.findViewById(R.id.googlepay_button).performClick();
        AppDriver.idle(500);
        assertEquals(List.of(tx), Payments.transactionIds());
        assertTrue(sheetClosed.findViewById(R.id.googlepay_button).isClickable());

        methods = pay(home);
        methods.findViewById(R.id.pay_by_android_pay_btn).performClick();
        // The intent is taken before the wallet is made unavailable, so readiness is checked again
        // when the confirm screen is created; the screen then shows a toast and hides the wallet
        // button holder.
        Intent confirmStart = started(methods, i -> isFor(i, ConfirmPaymentActivity.class));
        PaymentsClient.setTestReadyToPay(false); // the wallet went away meanwhile
        Activity confirm = create(confirmStart);
        assertEquals(home.getString(R.string.GooglePayIsNotAvailable), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, confirm.findViewById(R.id.wallet_button_holder).getVisibility());
    }

    // ---------------------------------------------------------------- the user's and the browser's part

    /** Starts the app, signs in as A100000001 and opens "Fines and Fees" from the menu. */
    static FragmentActivity account() throws Exception {
        // Starts the app at the home screen, signs in as A100000001, and opens the third entry of
        // the my-account menu, "Fines and Fees".
        FragmentActivity home = (FragmentActivity) AppDriver.signIn(AppDriver.startToHome(s -> { }), "A100000001", "1234");
        openMenu(home, home.getResources().getStringArray(R.array.menu_titles_myaccount)[2]);
        return home;
    }

    /** Opens the menu with its button and taps the entry with this title, as a user does. */
    static void openMenu(FragmentActivity home, String title) {
        AppDriver.openMenu(home, title, 2000);
    }

    static boolean tickVisible(FragmentActivity home, int row) {
        ListView list = home.findViewById(R.id.account_list);
        // getView is called with a null convertView, so a fresh row is built from the adapter's
        // current state rather than read from the row on screen.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.btn_pay_item).getVisibility() == View.VISIBLE;
    }

    /** Taps the pay ticks of these fee rows. */
    static void tick(FragmentActivity home, int... rows) {
        ListView list = home.findViewById(R.id.account_list);
        for (int row : rows) {
            View tick = list.getAdapter().getView(row, null, list).findViewById(R.id.btn_pay_item);
            // Stops the test at once if the row has no pay tick, as row 3 does, instead of
            // clicking a hidden view.
            assertEquals(View.VISIBLE, tick.getVisibility());
            tick.performClick();
        }
    }

    /** Taps Pay and returns the payment method screen it opens. */
    static Activity pay(FragmentActivity home) {
        home.findViewById(R.id.btn_actionsheet).performClick();
        // Tapping Pay only records the start of PaymentMethodActivity; create brings that screen
        // up so its buttons can be tapped.
        Activity methods = create(started(home, i -> isFor(i, PaymentMethodActivity.class)));
        AppDriver.idle(200);
        return methods;
    }

    /** The message of the alert shown last; taps its OK. */
    static String okDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message is read before OK is tapped because the tap dismisses the dialog; the short
        // idle lets that dismissal run.
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        return message;
    }

    /** Waits for an activity start the test wants (others, e.g. the news screen, are passed over). */
    static Intent started(Activity from, Predicate<Intent> wanted) {
        // Waits for up to 200 rounds of 50 ms, about 10 seconds. Each round drains every start
        // recorded so far, and unwanted starts are used up along the way, so a later call never
        // sees them again.
        for (int i = 0; i < 200; i++) {
            AppDriver.idle(50);
            for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
                if (wanted.test(next)) {
                    return next;
                }
            }
        }
        // On timeout the failure message carries the texts of the last dialog shown, which is
        // usually the reason no screen was started.
        throw new AssertionError("nothing wanted started; shown: " + AppDriver.texts(AppDriver.lastDialogView()));
    }

    static boolean isFor(Intent intent, Class<?> type) {
        // Implicit intents such as ACTION_VIEW have no component, so that is checked first to
        // avoid a null pointer.
        return intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName());
    }

    @SuppressWarnings("unchecked")
    static Activity create(Intent intent) {
        try {
            // Only explicit intents work here, since the class to build comes from the intent's
            // component; setup() runs the activity through create, start and resume.
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
            AppDriver.idle(500);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static List<String> screen(Activity activity) {
        return AppDriver.texts(activity.getWindow().getDecorView());
    }

    /** The browser follows the page's link back to the app: the intent resolves through the manifest's deep link. */
    static Activity returnToApp(Activity home, String page) {
        // The page is HTML, so the captured link still has "&amp;" between its query parameters
        // and must be unescaped before it is parsed.
        Matcher link = Pattern.compile("href=\"([^\"]+)\">Return to the app").matcher(page);
        assertTrue(page, link.find());
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1).replace("&amp;", "&")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // With CATEGORY_BROWSABLE, only activities that declare the link as a browsable deep link
        // match, and exactly one must match. Its class name is then set so that create can build
        // it.
        List<ResolveInfo> found = home.getPackageManager().queryIntentActivities(back, 0);
        assertEquals(1, found.size());
        return create(back.setClassName(home, found.get(0).activityInfo.name));
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Turning on output makes HttpURLConnection send the form as a POST body instead of doing
        // a GET.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The text of the QR code an image view shows. */
    static String qrText(ImageView view) throws Exception {
        // Works only when the view holds a BitmapDrawable; the ARGB pixels are binarised and read
        // by zxing, and decode throws if no QR code is found.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
