/*
 * Stand-in for the library's online payment services (K1-K7) and its card payment web page.
 * A payment request creates a transaction for the patron's selected fees (found by their assessment ids
 * in orderList). No money moves here: a transaction stays in progress, or ends rejected or cancelled,
 * until a test calls Payments.markPaid(txId); then it is approved and its fees leave the account.
 * Methods offered come from data/payment.txt; the QR code is drawn with ZXing.
 */
package stubs.libraryservice;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import stubs.libraryservice.LibraryService.Reply;
import stubs.libraryservice.LibraryService.Request;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import static stubs.libraryservice.LibraryService.esc;
import static stubs.libraryservice.Patrons.el;
import static stubs.libraryservice.Patrons.reply;

public class Payments {
    /** The app's deep link for the end of a card payment (manifest: scheme hkplpay, host payment). */
    static final String RETURN_LINK = "hkplpay://payment";
    static final String[] CARD_SUBTYPES = {"visa", "mastercard", "pps", "jcb_creditcard", "union_creditcard"};

    /** One payment attempt. */
    static class Transaction {
        String id;
        String card;
        String method;
        /** INPR in progress, APPR approved, REJT rejected, CANC cancelled. */
        String status = "INPR";
        String description = "Payment in progress";
        String webToken;
        String paymentId;
        final List<Patron.Fee> fees = new ArrayList<>();

        String amount() {
            long cents = 0;
            for (Patron.Fee f : fees) {
                cents += Math.round(Double.parseDouble(f.balance.replace(",", "")) * 100);
            }
            return String.format("%d.%02d", cents / 100, cents % 100);
        }
    }

    static final Map<String, Transaction> transactions = new LinkedHashMap<>();
    private static int serial;
    /** Codes of the methods a test left active (see offer); null: as data/payment.txt says. */
    private static List<String> offered;

    static void register(LibraryService s) {
        transactions.clear();
        serial = 0;
        offered = null;
        Patrons.on(s, "paymentMethod", Payments::methods);
        Patrons.on(s, "creditCardPaymentRequest", Payments::cardRequest);
        Patrons.on(s, "paymentRequest", Payments::googlePayRequest);
        Patrons.on(s, "paymentStatus", Payments::status);
        Patrons.on(s, "fpsPaymentRequest", Payments::qrRequest);
        Patrons.on(s, "ldwPaymentRequest", Payments::qrRequest);
        Patrons.on(s, "enquiryFpsAndLwdPaymentStatus", Payments::qrStatus);
        Patrons.on(s, "cancelFpsAndLdwPayment", Payments::qrCancel);
        Patrons.on(s, "web/cardPayment", Payments::cardPage);
        Patrons.on(s, "web/cardPaymentSubmit", Payments::cardSubmit);
    }

    /** Test hook: the payment succeeded; its fees are settled and leave the account. False when unknown. */
    public static boolean markPaid(String txId) {
        synchronized (Patrons.class) {
            Transaction tx = transactions.get(txId);
            if (tx == null) {
                return false;
            }
            tx.status = "APPR";
            tx.description = "Payment approved";
            Patrons.find(tx.card).fees.removeAll(tx.fees);
            return true;
        }
    }

    /** Test hook: only these methods of data/payment.txt stay active (none: no method) until the service restarts. */
    public static void offer(String... codes) {
        synchronized (Patrons.class) {
            offered = List.of(codes);
        }
    }

    /** Status code of a transaction (INPR, APPR, REJT, CANC), null when unknown. */
    public static String status(String txId) {
        synchronized (Patrons.class) {
            Transaction tx = transactions.get(txId);
            return tx == null ? null : tx.status;
        }
    }

    /** Ids of the transactions created so far, oldest first. */
    public static List<String> transactionIds() {
        synchronized (Patrons.class) {
            return new ArrayList<>(transactions.keySet());
        }
    }

    // ---------------------------------------------------------------- K1

    static Reply methods(Request r) {
        Patron p = Patrons.find(r.get("libCardNo"));
        String error = Patrons.check(r.get("libCardNo"), p, r.get("password"), true);
        if (error.isEmpty() && p.paymentBlock) {
            error = "p02";
        }
        if (!error.isEmpty()) {
            return reply("availablePaymentMethods", el("error", error));
        }
        Map<String, String> settings = settings();
        StringBuilder body = new StringBuilder(el("error", ""));
        for (String status : new String[] {"creditCardStatus", "googlePayStatus", "applePayStatus", "fPSStatus",
                "weChatPayStatus", "aliPayStatus", "unionPayStatus"}) {
            body.append(el(status, settings.getOrDefault(status, "D")));
        }
        for (String[] method : methodList()) {
            body.append("<availablePaymentMethod>").append(el("code", method[0])).append(el("subtype", method[1]))
                    .append(el("active", method[2])).append("</availablePaymentMethod>");
        }
        return reply("availablePaymentMethods", body.toString());
    }

    // ---------------------------------------------------------------- K2 and the card payment page

    static Reply cardRequest(Request r) {
        Patron p = Patrons.find(r.get("libCardNo"));
        String error = Patrons.check(r.get("libCardNo"), p, r.get("password"), true);
        String[] method = method(r.get("paymentmethod"));
        if (error.isEmpty() && (method == null || !List.of(CARD_SUBTYPES).contains(method[1].toLowerCase())
                || !enabled("creditCardStatus"))) {
            error = "p02";
        }
        String conflict = error.isEmpty() ? conflict(p, r.get("orderList")) : "";
        if (error.isEmpty() && conflict.isEmpty() && order(p, r.get("orderList")).isEmpty()) {
            error = "e03";
        }
        if (!error.isEmpty() || !conflict.isEmpty()) {
            return paymentRequest(error, conflict, conflict.isEmpty() ? "" : description(conflict), "", conflict);
        }
        Transaction tx = create(p, method[0], r.get("orderList"));
        String url = LibraryService.BASE + "web/cardPayment?tx=" + tx.id + "&w=" + tx.webToken;
        return paymentRequest("", "000", "Payment request accepted", tx.id, url);
    }

    static Reply paymentRequest(String error, String code, String description, String txId, String url) {
        return reply("paymentrequest", el("error", error) + el("resultcode", code) + el("resultdesc", description)
                + el("txID", txId) + el("redirecturl", url));
    }

    /** The card payment page of a transaction: the fees, the total, a card form, Pay and Cancel. */
    static Reply cardPage(Request r) {
        Transaction tx = transactions.get(r.get("tx"));
        if (tx == null || !tx.webToken.equals(r.get("w"))) {
            return Reply.notFound();
        }
        StringBuilder page = new StringBuilder(WebPages.head("Library fee payment"));
        page.append("<h1>Library fee payment</h1><p>Transaction ").append(esc(tx.id)).append("</p><table>");
        for (Patron.Fee f : tx.fees) {
            String title = Catalogue.title(f.bibId);
            page.append("<tr><td>").append(esc(f.type)).append(title.isEmpty() ? "" : " – " + esc(title))
                    .append("</td><td>HK$").append(esc(f.balance)).append("</td></tr>");
        }
        page.append("<tr><th>Total</th><th>HK$").append(tx.amount()).append("</th></tr></table>");
        if (tx.status.equals("INPR")) {
            page.append("<form method=\"post\" action=\"cardPaymentSubmit\">")
                    .append("<input type=\"hidden\" name=\"tx\" value=\"").append(esc(tx.id)).append("\">")
                    .append("<input type=\"hidden\" name=\"w\" value=\"").append(esc(tx.webToken)).append("\">")
                    .append("<p><label>Card number <input name=\"cardNumber\" inputmode=\"numeric\"></label></p>")
                    .append("<p><label>Expiry (MM/YY) <input name=\"expiry\"></label></p>")
                    .append("<p><label>Security code <input name=\"cvv\" inputmode=\"numeric\"></label></p>")
                    .append("<p><button name=\"action\" value=\"pay\">Pay</button> ")
                    .append("<button name=\"action\" value=\"cancel\">Cancel</button></p></form>");
        } else {
            page.append("<p>").append(esc(tx.description)).append(".</p><p><a href=\"").append(esc(returnLink(tx)))
                    .append("\">Return to the app</a></p>");
        }
        return Reply.html(page.append("</body></html>").toString());
    }

    /** Pay or Cancel on the card page; the page then sends the browser back to the app's deep link. */
    static Reply cardSubmit(Request r) {
        Transaction tx = transactions.get(r.get("tx"));
        if (tx == null || !tx.webToken.equals(r.get("w"))) {
            return Reply.notFound();
        }
        // The card number, expiry and security code posted by the form are never read. Cancel
        // marks the transaction cancelled, and any other action on an in-progress transaction
        // declines it, so no card is charged here, unlike a real card payment page. Only markPaid
        // ever sets APPR in this class.
        if (tx.status.equals("INPR") && r.get("action").equals("cancel")) {
            tx.status = "CANC";
            tx.description = "Payment cancelled";
        } else if (tx.status.equals("INPR")) {
            tx.status = "REJT";
            tx.description = "The card payment was declined";
        }
        String link = esc(returnLink(tx));
        return Reply.html(WebPages.head("Library fee payment").replace("</head>",
                "<meta http-equiv=\"refresh\" content=\"0; url=" + link + "\"></head>")
                + "<h1>" + esc(tx.description) + "</h1><p><a href=\"" + link + "\">Return to the app</a></p></body></html>");
    }

    static String returnLink(Transaction tx) {
        return RETURN_LINK + "?p=" + URLEncoder.encode(tx.card, StandardCharsets.UTF_8) + "&w=" + tx.webToken
                + "&TRANSACTION_ID=" + tx.id;
    }

    // ---------------------------------------------------------------- K6, K7

    static Reply googlePayRequest(Request r) {
        Patron p = Patrons.find(r.get("libCardNo"));
        String error = Patrons.check(r.get("libCardNo"), p, r.get("password"), true);
        String[] method = method(r.get("paymentmethod"));
        if (error.isEmpty() && (method == null || !method[1].equals("AndroidPay") || !enabled("googlePayStatus"))) {
            error = "p02";
        }
        String conflict = error.isEmpty() ? conflict(p, r.get("orderList")) : "";
        if (error.isEmpty() && conflict.isEmpty() && order(p, r.get("orderList")).isEmpty()) {
            error = "e03";
        }
        if (!error.isEmpty() || !conflict.isEmpty()) {
            return paymentRequest(error, conflict, conflict.isEmpty() ? "" : description(conflict), "", "");
        }
        Transaction tx = create(p, method[0], r.get("orderList"));
        // Only the presence of a non-empty "token" field in paymentData is checked, and the token
        // is never sent on for processing, unlike real Google Pay handling. An accepted request
        // therefore returns INPR and stays in progress until a test calls markPaid.
        if (!Pattern.compile("\"token\"\\s*:\\s*\"[^\"]+\"").matcher(r.get("paymentData")).find()) {
            tx.status = "REJT";
            tx.description = "No payment token was received";
        }
        return paymentRequest("", tx.status, tx.description, tx.id, "");
    }

    static Reply status(Request r) {
        Patron p = Patrons.find(r.get("libCardNo"));
        String error = Patrons.check(r.get("libCardNo"), p, r.get("password"), true);
        Transaction tx = transactions.get(r.get("txID"));
        if (error.isEmpty() && (tx == null || !tx.card.equals(p.card) || !tx.webToken.equals(r.get("webToken")))) {
            error = "e03";
        }
        if (!error.isEmpty()) {
            return reply("paymentstatus", el("error", error));
        }
        return reply("paymentstatus", el("error", "") + el("resultcode", tx.status) + el("resultdesc", tx.description)
                + el("txID", tx.id) + el("redirecturl", ""));
    }

    // ---------------------------------------------------------------- K3, K4, K5 QR payment

    static Reply qrRequest(Request r) throws Exception {
        Patron p = Patrons.find(r.get("libCardNo"));
        String error = Patrons.check(r.get("libCardNo"), p, r.get("password"), true);
        String[] method = method(r.get("paymentMethod"));
        String subtype = method == null ? "" : method[1].toLowerCase();
        boolean fps = r.get("cardType").equals("fps");
        boolean allowed = fps ? subtype.equals("fps") && enabled("fPSStatus")
                : subtype.equals("alipay-qr") ? enabled("aliPayStatus")
                : subtype.equals("wechatpay-qr") ? enabled("weChatPayStatus")
                : subtype.equals("unionpay-qr") && enabled("unionPayStatus");
        if (error.isEmpty() && !allowed) {
            error = "p02";
        }
        String conflict = error.isEmpty() ? conflict(p, r.get("orderList")) : "";
        if (error.isEmpty() && conflict.isEmpty() && order(p, r.get("orderList")).isEmpty()) {
            error = "e03";
        }
        if (!error.isEmpty() || !conflict.isEmpty()) {
            String code = conflict.isEmpty() ? error : conflict;
            return reply("paymentrequest", el("error", code) + el("fpsqrcodeimgbase64", "") + el("ldwqrcodeimgbase64", "")
                    + el("paymentid", "") + el("txID", "") + el("webtoken", "") + el("resultcode", code));
        }
        Transaction tx = create(p, method[0], r.get("orderList"));
        String qr = qrPng(subtype.toUpperCase() + "|" + tx.paymentId + "|HKD|" + tx.amount());
        return reply("paymentrequest", el("error", "") + el("fpsqrcodeimgbase64", fps ? qr : "")
                + el("ldwqrcodeimgbase64", fps ? "" : qr) + el("paymentid", tx.paymentId) + el("txID", tx.id)
                + el("webtoken", tx.webToken) + el("resultcode", "200"));
    }

    /** K4: resultcode 200 with the transaction's status in the JSON of paymentdetail. */
    static Reply qrStatus(Request r) {
        Patron p = Patrons.find(r.get("libCardNo"));
        String error = Patrons.check(r.get("libCardNo"), p, r.get("password"), true);
        Transaction tx = transactions.get(r.get("transactionid"));
        if (error.isEmpty() && (tx == null || !tx.card.equals(p.card) || !tx.webToken.equals(r.get("webToken")))) {
            error = "e03";
        }
        String detail = "{\"paymentid\":\"" + (error.isEmpty() ? tx.paymentId : "") + "\",\"result\":{\"paymentstatuscode\":\""
                + (error.isEmpty() ? tx.status : "") + "\"}}";
        return reply("paymentenquiry", el("transactionid", r.get("transactionid")) + el("paymentdetail", detail)
                + el("resultcode", error.isEmpty() ? "200" : error));
    }

    /** K5: resultcode 000 and reason success when an unfinished transaction is cancelled. */
    static Reply qrCancel(Request r) {
        Patron p = Patrons.find(r.get("libCardNo"));
        String error = Patrons.check(r.get("libCardNo"), p, r.get("password"), true);
        Transaction tx = transactions.get(r.get("transactionid"));
        if (error.isEmpty() && (tx == null || !tx.card.equals(p.card) || !tx.webToken.equals(r.get("webToken"))
                || !tx.paymentId.equals(r.get("paymentid")))) {
            error = "e03";
        }
        if (error.isEmpty() && !tx.status.equals("INPR")) {
            return reply("cancelpayment", el("resultcode", "001") + el("reason", "The payment has already ended: " + tx.status));
        }
        if (!error.isEmpty()) {
            return reply("cancelpayment", el("resultcode", error) + el("reason", "fail"));
        }
        tx.status = "CANC";
        tx.description = "Payment cancelled";
        return reply("cancelpayment", el("resultcode", "000") + el("reason", "success"));
    }

    // ---------------------------------------------------------------- shared

    /** The patron's payable fees whose assessment ids appear in the order. */
    static List<Patron.Fee> order(Patron p, String orderList) {
        List<Patron.Fee> fees = new ArrayList<>();
        for (Patron.Fee f : p.fees) {
            if (f.payable && mentions(orderList, f.assessmentId)) {
                fees.add(f);
            }
        }
        return fees;
    }

    /** EPAY_DUPLICATED when a fee of the order was paid already, EPAY_IN_PROCESS when one is in an unfinished payment. */
    static String conflict(Patron p, String orderList) {
        String conflict = "";
        for (Transaction tx : transactions.values()) {
            for (Patron.Fee f : tx.card.equals(p.card) ? tx.fees : new ArrayList<Patron.Fee>()) {
                if (mentions(orderList, f.assessmentId) && tx.status.equals("APPR")) {
                    return "EPAY_DUPLICATED";
                } else if (mentions(orderList, f.assessmentId) && tx.status.equals("INPR")) {
                    conflict = "EPAY_IN_PROCESS";
                }
            }
        }
        return conflict;
    }

    static String description(String conflict) {
        return conflict.equals("EPAY_DUPLICATED") ? "The selected fees have been paid already"
                : "A payment of the selected fees is in progress";
    }

    static boolean mentions(String text, String id) {
        return Pattern.compile("(?<![A-Za-z0-9])" + Pattern.quote(id) + "(?![A-Za-z0-9])").matcher(text).find();
    }

    static Transaction create(Patron p, String method, String orderList) {
        Transaction tx = new Transaction();
        tx.id = "TX" + Patrons.today.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", ++serial);
        tx.card = p.card;
        tx.method = method;
        tx.webToken = UUID.randomUUID().toString().replace("-", "");
        tx.paymentId = "PM" + String.format("%08d", serial);
        tx.fees.addAll(order(p, orderList));
        transactions.put(tx.id, tx);
        return tx;
    }

    /** An active method of data/payment.txt by code: {code, subtype, active}; null when unknown or inactive. */
    static String[] method(String code) {
        for (String[] method : methodList()) {
            if (method[0].equals(code) && method[2].equals("Y")) {
                return method;
            }
        }
        return null;
    }

    static boolean enabled(String channel) {
        return settings().getOrDefault(channel, "D").equals("E");
    }

    static List<String[]> methodList() {
        List<String[]> methods = new ArrayList<>();
        for (String line : LibraryService.lines("payment.txt")) {
            if (line.startsWith("method:")) {
                String[] f = line.substring("method:".length()).split("\\|");
                String active = offered == null ? f[2].trim() : offered.contains(f[0].trim()) ? "Y" : "N";
                methods.add(new String[] {f[0].trim(), f[1].trim(), active});
            }
        }
        return methods;
    }

    static Map<String, String> settings() {
        Map<String, String> settings = new LinkedHashMap<>();
        for (String line : LibraryService.lines("payment.txt")) {
            int colon = line.indexOf(':');
            if (!line.startsWith("#") && colon > 0 && !line.startsWith("method:")) {
                settings.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return settings;
    }

    /** A QR code of the text as base64 PNG. */
    static String qrPng(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
