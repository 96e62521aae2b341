/*
 * Stand-in for the library's notification and suggestion services (J1-J8, N): patron
 * notifications derived from the patrons' loans and reservations, library-news notifications and news
 * images from data/news.txt, notification settings, and stored suggestions.
 */
package stubs.libraryservice;

import stubs.libraryservice.LibraryService.Reply;
import stubs.libraryservice.LibraryService.Request;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static stubs.libraryservice.Patrons.el;
import static stubs.libraryservice.Patrons.reply;

public class Notifications {
    /** Per device (devicePkey, else push token): news codes removed, news codes fetched, library news on/off. */
    static final Map<String, Set<String>> removedNews = new LinkedHashMap<>();
    static final Map<String, Set<String>> seenNews = new LinkedHashMap<>();
    static final Map<String, Boolean> newsEnabled = new LinkedHashMap<>();
    /** Suggestions received (N), each as its form fields. */
    static final List<Map<String, String>> suggestions = new ArrayList<>();

    static void register(LibraryService s) {
        removedNews.clear();
        seenNews.clear();
        newsEnabled.clear();
        suggestions.clear();
        Patrons.on(s, "notificationGet", Notifications::notifications);
        Patrons.on(s, "notificationCnt", Notifications::count);
        Patrons.on(s, "libNewsNotificationGet", Notifications::libraryNews);
        Patrons.on(s, "removeNotification", Notifications::remove);
        Patrons.on(s, "removeAllNotification", Notifications::remove);
        Patrons.on(s, "removeLibNewsNotification", Notifications::removeNews);
        Patrons.on(s, "notificationUpdate", Notifications::settings);
        Patrons.on(s, "ImageAction", Notifications::newsImage);
        Patrons.on(s, "suggestion", Notifications::suggestion);
    }

    /** The suggestions received since the service started (for tests). */
    public static List<Map<String, String>> suggestions() {
        synchronized (Patrons.class) {
            return new ArrayList<>(suggestions);
        }
    }

    // ---------------------------------------------------------------- J1, J4, J6 patron notifications

    /**
     * The patron's notifications as date → (type → item count): overdue items (the day after the due
     * date), items due within the notice days, loans reserved by another reader, reservations ready
     * for pick-up; less the types switched off and the ones the patron removed.
     */
    static Map<String, Map<String, Integer>> list(Patron p) {
        LocalDate today = Patrons.today;
        Map<String, Map<String, Integer>> byDate = new TreeMap<>(java.util.Comparator.reverseOrder());
        for (Patron.Checkout c : p.checkouts) {
            if (c.overdue(today)) {
                if (p.notifies("overdue")) {
                    add(p, byDate, c.due.plusDays(1), "overDue");
                }
            } else if (!c.due.isAfter(today.plusDays(p.dueDateDays)) && p.notifies("dueDate")) {
                add(p, byDate, c.due.minusDays(p.dueDateDays), "dueDate" + p.dueDateDays);
            }
            if (c.reservedByOther != null && p.notifies("reserved")) {
                add(p, byDate, c.reservedByOther, "itemHasBeenReserved");
            }
        }
        for (Patron.Reservation res : p.reservations) {
            if (res.status.equals("ready") && p.notifies("pickUp")) {
                add(p, byDate, res.readySince, "pickUp");
            }
        }
        return byDate;
    }

    private static void add(Patron p, Map<String, Map<String, Integer>> byDate, LocalDate date, String type) {
        if (!p.deletedNotifications.contains(key(type, date.toString()))) {
            byDate.computeIfAbsent(date.toString(), k -> new LinkedHashMap<>()).merge(type, 1, Integer::sum);
        }
    }

    static String key(String type, String date) {
        return type + "|" + date.replace("-", "");
    }

    /** Notifications the patron has not fetched yet (B1 message). */
    static int unread(Patron p) {
        int unread = 0;
        for (Map.Entry<String, Map<String, Integer>> day : list(p).entrySet()) {
            for (String type : day.getValue().keySet()) {
                unread += p.seenNotifications.contains(key(type, day.getKey())) ? 0 : 1;
            }
        }
        return unread;
    }

    static Reply notifications(Request r) {
        Patron p = Patrons.find(r.get("patronBarcode"));
        String error = p == null ? Patrons.cardError(r.get("patronBarcode")) : p.lost() ? "el1" : "";
        if (!error.isEmpty()) {
            return reply("notifications", el("error", error));
        }
        StringBuilder days = new StringBuilder();
        for (Map.Entry<String, Map<String, Integer>> day : list(p).entrySet()) {
            days.append("<notification date=\"").append(day.getKey()).append("\">");
            for (Map.Entry<String, Integer> item : day.getValue().entrySet()) {
                days.append("<item type=\"").append(item.getKey()).append("\" itemCount=\"").append(item.getValue()).append("\"/>");
                p.seenNotifications.add(key(item.getKey(), day.getKey()));
            }
            days.append("</notification>");
        }
        return reply("notifications", el("error", "") + el("NotfLastUpdateDate", now()) + days);
    }

    /** J4a (nType, nDate) and J4b (pairs nTypeArray, nDateArray): the removed notifications stay removed. */
    static Reply remove(Request r) {
        Patron p = Patrons.find(r.get("libCardNo"));
        String error = Patrons.check(r.get("libCardNo"), p, r.get("password"), true);
        if (error.isEmpty()) {
            if (!r.get("nType").isEmpty()) {
                p.deletedNotifications.add(key(r.get("nType"), r.get("nDate")));
            }
            List<String> types = r.all("nTypeArray");
            List<String> dates = r.all("nDateArray");
            for (int i = 0; i < types.size() && i < dates.size(); i++) {
                p.deletedNotifications.add(key(types.get(i), dates.get(i)));
            }
        }
        return result(error);
    }

    /** J6 (member, with libCardNo) and J7 (guest device) share one path. */
    static Reply settings(Request r) {
        newsEnabled.put(device(r), !r.get("enableLibraryNewsNotification").equals("N"));
        if (!r.params.containsKey("libCardNo")) {
            return result("");
        }
        Patron p = Patrons.find(r.get("libCardNo"));
        String error = Patrons.check(r.get("libCardNo"), p, r.get("password"), true);
        if (error.isEmpty()) {
            p.notify.put("overdue", !r.get("enableOverdueNotification").equals("N"));
            p.notify.put("dueDate", !r.get("enableDueDateNotification").equals("N"));
            p.notify.put("reserved", !r.get("enableItemHasBeenReservedNotification").equals("N"));
            p.notify.put("pickUp", !r.get("enablePickUpNotification").equals("N"));
            int days = Patrons.number(r.get("dueDateNotificationDays"), p.dueDateDays);
            p.dueDateDays = Math.max(0, Math.min(3, days));
        }
        return result(error);
    }

    static Reply result(String error) {
        return reply("Result result=\"" + (error.isEmpty() ? "success" : "fail") + "\"", el("error", error));
    }

    // ---------------------------------------------------------------- J2, J3, J5, J8 library news

    /** The device a news request comes from: its devicePkey, else its push token. */
    static String device(Request r) {
        return r.get("devicePkey").isEmpty() ? r.get("apnToken") : r.get("devicePkey");
    }

    /** News items of data/news.txt now on show and not removed on this device, as field maps. */
    static List<Map<String, String>> currentNews(String device) {
        List<Map<String, String>> current = new ArrayList<>();
        Set<String> removed = removedNews.getOrDefault(device, new HashSet<>());
        for (Map<String, String> item : news()) {
            LocalDate from = Patrons.today.plusDays(Long.parseLong(item.get("from").replace("+", "")));
            LocalDate to = Patrons.today.plusDays(Long.parseLong(item.get("to").replace("+", "")));
            if (!from.isAfter(Patrons.today) && !to.isBefore(Patrons.today) && !removed.contains(item.get("code"))) {
                item.put("start", from + " 00:00:00");
                item.put("end", to + " 23:59:59");
                item.put("date", Patrons.today.plusDays(Long.parseLong(item.get("published").replace("+", ""))) + " 00:00:00");
                current.add(item);
            }
        }
        return current;
    }

    static Reply count(Request r) {
        String device = device(r);
        int count = 0;
        if (newsEnabled.getOrDefault(device, true)) {
            for (Map<String, String> item : currentNews(device)) {
                count += seenNews.getOrDefault(device, new HashSet<>()).contains(item.get("code")) ? 0 : 1;
            }
        }
        return reply("notifications", el("error", "") + el("LibNotfCnt", count) + el("NotfCnt", ""));
    }

    static Reply libraryNews(Request r) {
        String device = device(r);
        StringBuilder items = new StringBuilder();
        for (Map<String, String> item : currentNews(device)) {
            seenNews.computeIfAbsent(device, k -> new HashSet<>()).add(item.get("code"));
            items.append("<notification>").append(el("newsCode", item.get("code")))
                    .append(el("notificationStartTime", item.get("start"))).append(el("notificationEndTime", item.get("end")))
                    .append(el("notificationDate", item.get("date")));
            for (String lang : new String[] {"en", "tc", "sc"}) {
                String tag = Character.toUpperCase(lang.charAt(0)) + lang.substring(1);
                items.append(el("news" + tag, item.getOrDefault("desc." + lang, "")));
            }
            for (String lang : new String[] {"en", "tc", "sc"}) {
                String tag = Character.toUpperCase(lang.charAt(0)) + lang.substring(1);
                items.append(el("url" + tag, item.getOrDefault("url." + lang, "")));
            }
            items.append(el("newsStatus", "A")).append("</notification>");
        }
        return reply("notifications", el("error", "") + el("libNewsNotfLastUpdateDate", now()) + items);
    }

    static Reply removeNews(Request r) {
        removedNews.computeIfAbsent(device(r), k -> new HashSet<>()).add(r.get("newsCode"));
        return result("");
    }

    /** J8: a picture for a news item of data/news.txt; size L, M or H sets its width. */
    static Reply newsImage(Request r) throws Exception {
        Map<String, String> item = null;
        for (Map<String, String> candidate : news()) {
            if (candidate.get("code").equals(r.get("imageId"))) {
                item = candidate;
            }
        }
        if (item == null) {
            return Reply.notFound();
        }
        int width = r.get("size").equals("L") ? 320 : r.get("size").equals("M") ? 480 : 720;
        BufferedImage image = new BufferedImage(width, width / 2, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((item.get("code") + r.get("language")).hashCode() % 360 / 360f, 0.45f, 0.85f)));
        g.fillRect(0, 0, width, width / 2);
        g.setColor(Color.WHITE);
        g.fillRect(width / 10, width / 5, width * 8 / 10, width / 10);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Reply.bytes("image/png", png.toByteArray());
    }

    /** The blocks of data/news.txt as field maps (code, type, from, to, published, url.*, desc.*). */
    static List<Map<String, String>> news() {
        List<Map<String, String>> items = new ArrayList<>();
        Map<String, String> item = null;
        for (String line : LibraryService.lines("news.txt")) {
            int colon = line.indexOf(':');
            if (line.startsWith("#") || colon < 0) {
                item = null;
                continue;
            }
            if (item == null) {
                item = new LinkedHashMap<>();
                items.add(item);
            }
            item.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        return items;
    }

    // ---------------------------------------------------------------- N suggestions

    static Reply suggestion(Request r) {
        if (r.get("suggestion").isBlank()) {
            return result("e03");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (String name : r.params.keySet()) {
            fields.put(name, r.get(name));
        }
        suggestions.add(fields);
        return result("");
    }

    static String now() {
        return LocalDateTime.now().format(Patrons.TIMESTAMP);
    }
}
