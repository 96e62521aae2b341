/*
 * Stand-in for the library's patron services (B sign-in and account, C checkouts and renew,
 * D reservations, E my lists, M e-mail reminder), computed from data/patrons.txt and kept in memory;
 * register() also starts the notification (J, N), payment (K) and web page parts with fresh state.
 */
package stubs.libraryservice;

import stubs.libraryservice.LibraryService.Call;
import stubs.libraryservice.LibraryService.Reply;
import stubs.libraryservice.LibraryService.Request;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Patrons {
    static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int LOAN_DAYS = 14;
    static final int PAGE_SIZE = 10;

    /** The day the data's day offsets count from (the day the service started). */
    static LocalDate today;
    static final Map<String, Patron> patrons = new LinkedHashMap<>();
    /** Issued sign-in tokens → card number. */
    static final Map<String, String> tokens = new LinkedHashMap<>();
    private static int serial;

    static void register(LibraryService s) {
        synchronized (Patrons.class) {
            today = LocalDate.now();
            patrons.clear();
            tokens.clear();
            serial = 0;
            load();
            Announcement.set(null);
        }
        for (String path : new String[] {"signin", "signinPP", "signinWOSummary"}) {
            on(s, path, Patrons::signIn);
        }
        on(s, "account", Patrons::account);
        on(s, "changePWD", Patrons::changePin);
        on(s, "validatePatron", Patrons::validate);
        on(s, "signout", Patrons::signOut);
        on(s, "transactionHistory", Patrons::history);
        on(s, "checkout", Patrons::checkouts);
        on(s, "renew", Patrons::renew);
        on(s, "reservationsList", Patrons::reservations);
        on(s, "reservationsModify", Patrons::modifyReservation);
        on(s, "reservationsCancel", Patrons::cancelReservation);
        on(s, "reservationsActivate", Patrons::activateReservation);
        on(s, "reserveItem", Patrons::reserve);
        on(s, "myList", Patrons::myList);
        on(s, "addMyListItem", Patrons::addListItem);
        on(s, "removeMyList", Patrons::removeLists);
        on(s, "myListDetails", Patrons::listDetails);
        on(s, "removeMyListItem", Patrons::removeListItems);
        on(s, "getDueDateReminderSetting", Patrons::emailSetting);
        on(s, "updateDueDateReminderSetting", Patrons::updateEmailSetting);
        Notifications.register(s);
        Payments.register(s);
        WebPages.register(s);
    }

    /** Registers a call that runs alone, as every call reads or changes the shared state. */
    static void on(LibraryService s, String path, Call call) {
        s.on(path, request -> {
            synchronized (Patrons.class) {
                return call.handle(request);
            }
        });
    }

    // ---------------------------------------------------------------- B. sign-in and account

    static Reply signIn(Request r) {
        String announcement = Announcement.current();
        if (announcement != null) {
            return Reply.xml(announcement);
        }
        Patron p = find(r.get("login"));
        boolean plain = !r.get("isEncrypted").equals("Y");
        String error = check(r.get("login"), p, r.get("password"), plain);
        if (error.isEmpty() && r.get("checkStrongPwd").equals("Y") && !p.needs.isEmpty()) {
            error = p.needs.equals("ESP_DOB_ID") && p.validated ? "ESP" : p.needs;
        }
        if (!error.isEmpty()) {
            return reply("signin", el("error", error));
        }
        return summary(p, issue(p));
    }

    /** The sign-in reply: counts of the account and the token to send as password from now on. */
    static Reply summary(Patron p, String token) {
        int overdue = 0;
        for (Patron.Checkout c : p.checkouts) {
            overdue += c.overdue(today) ? 1 : 0;
        }
        int ready = 0;
        for (Patron.Reservation res : p.reservations) {
            ready += res.status.equals("ready") ? 1 : 0;
        }
        return reply("signin", el("error", "") + el("password", token) + el("checkout", p.checkouts.size())
                + el("overdue", overdue) + el("pickup", ready) + el("balance", p.balance())
                + el("message", Notifications.unread(p)) + "<user cardno=\"" + LibraryService.esc(p.card) + "\"/>");
    }

    static Reply account(Request r) {
        Patron p = find(r.get("libCardNo"));
        String error = check(r.get("libCardNo"), p, r.get("password"), true);
        if (!error.isEmpty()) {
            return reply("account balance=\"0.00\"", el("error", error));
        }
        StringBuilder items = new StringBuilder();
        for (Patron.Fee f : p.fees) {
            String title = Catalogue.title(f.bibId);
            items.append("<item>").append(el("name", title.isEmpty() ? f.type : title)).append(el("type", f.type))
                    .append(el("date", f.date)).append(el("fee", f.fee)).append(el("balance", f.balance))
                    .append(el("notes", f.notes)).append(el("assessmentId", f.assessmentId))
                    .append(el("enabled", f.payable ? "true" : "false")).append(el("itemId", f.barcode))
                    .append(el("barcode", f.barcode)).append(el("bibId", f.bibId)).append("</item>");
        }
        return reply("account balance=\"" + p.balance() + "\"", el("error", "") + items
                + el("paymentBlock", String.valueOf(p.paymentBlock)));
    }

    static Reply changePin(Request r) {
        Patron p = find(r.get("patron"));
        String error = check(r.get("patron"), p, r.get("oldPassword"), true);
        String pin = r.get("newPassword");
        if (error.isEmpty() && p.needs.equals("ESP_DOB_ID") && !p.validated) {
            error = "ESP_DOB_ID";
        } else if (error.isEmpty() && containsIdentity(p, pin)) {
            error = "EID";
        } else if (error.isEmpty() && (!strong(pin) || pin.equals(p.pin))) {
            error = "EWL";
        }
        if (!error.isEmpty()) {
            return reply("signin", el("error", error));
        }
        p.pin = pin;
        p.needs = "";
        p.validated = false;
        tokens.values().removeIf(card -> card.equals(p.card));
        return summary(p, issue(p));
    }

    /** A strong PIN: 8 to 20 characters with letters and digits. */
    static boolean strong(String pin) {
        return pin.length() >= 8 && pin.length() <= 20 && pin.matches(".*[A-Za-z].*") && pin.matches(".*[0-9].*");
    }

    /** True when the PIN contains the card number, HKID or date of birth. */
    static boolean containsIdentity(Patron p, String pin) {
        String text = pin.toUpperCase();
        return text.contains(p.card) || (!p.hkid.isEmpty() && text.contains(p.hkid))
                || (!p.dob.isEmpty() && text.contains(p.dob.replace("-", "")));
    }

    static Reply validate(Request r) {
        Patron p = find(r.get("patron"));
        String error = p == null ? cardError(r.get("patron")) : p.lost() ? "el1" : "";
        String hkid = r.get("HKID").toUpperCase().replaceAll("[^A-Z0-9]", "");
        String dob = r.get("DOB").trim();
        if (error.isEmpty() && !hkid.isEmpty() && !hkid.equals(p.hkid)) {
            error = "EHKID";
        } else if (error.isEmpty() && !dob.isEmpty() && !dob.equals(p.dob)) {
            error = "EDOB";
        } else if (error.isEmpty() && hkid.isEmpty() && dob.isEmpty()) {
            error = "EHKID";
        }
        if (!error.isEmpty()) {
            return reply("signin", el("error", error));
        }
        p.validated = true;
        return reply("signin", el("error", "") + "<user cardno=\"" + LibraryService.esc(p.card) + "\"/>");
    }

    /** Test hook: whether a sign-in token is still accepted (sign-out and PIN changes end it). */
    public static synchronized boolean tokenValid(String token) {
        return tokens.containsKey(token);
    }

    static Reply signOut(Request r) {
        Patron p = find(r.get("libCardNo"));
        String error = check(r.get("libCardNo"), p, r.get("password"), true);
        if (error.isEmpty()) {
            tokens.remove(r.get("password"));
        }
        return reply("Result result=\"" + (error.isEmpty() ? "success" : "fail") + "\"", el("error", error));
    }

    static Reply history(Request r) {
        Patron p = find(r.get("libCardNo"));
        String error = check(r.get("libCardNo"), p, r.get("password"), true);
        if (!error.isEmpty()) {
            return reply("transactionHistories", el("error", error));
        }
        List<Patron.History> lines = new ArrayList<>(p.history);
        Comparator<Patron.History> byDate = Comparator.comparing(h -> h.dateTime);
        if (r.get("sortBy").equals("title")) {
            lines.sort(Comparator.comparing((Patron.History h) -> Catalogue.title(h.bibId)).thenComparing(byDate.reversed()));
        } else if (r.get("sortBy").equals("dateAsc")) {
            lines.sort(byDate);
        } else {
            lines.sort(byDate.reversed());
        }
        int maxPage = (lines.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int page = Math.max(1, Math.min(number(r.get("page"), 1), Math.max(maxPage, 1)));
        StringBuilder items = new StringBuilder();
        for (Patron.History h : page(lines, page, PAGE_SIZE)) {
            items.append("<item>").append(el("dateTime", h.dateTime)).append(el("bib", h.bibId))
                    .append(el("title", Catalogue.title(h.bibId))).append(el("type", h.type))
                    .append(el("itemBarcode", h.barcode)).append(el("referenceNumber", h.reference))
                    .append(el("location", h.library.isEmpty() ? "" : LibraryInfo.libraryName(h.library, "en")))
                    .append(el("channel", h.channel)).append(el("renewalCount", h.renewals)).append("</item>");
        }
        return reply("transactionHistories", el("error", "") + el("total", lines.size()) + el("page", page)
                + el("maxPage", maxPage) + el("page-size", PAGE_SIZE) + items);
    }

    // ---------------------------------------------------------------- C. checkouts and renew

    static Reply checkouts(Request r) {
        Patron p = find(r.get("libCardNo"));
        String error = check(r.get("libCardNo"), p, r.get("password"), true);
        if (!error.isEmpty()) {
            return reply("items", el("error", error));
        }
        p.checkouts.sort(Comparator.comparing((Patron.Checkout c) -> c.due));
        StringBuilder items = new StringBuilder();
        for (Patron.Checkout c : p.checkouts) {
            items.append(loan("item", c));
        }
        return reply("items count=\"" + p.checkouts.size() + "\"", el("error", "")
                + el("loanQuota", p.checkouts.size() + "/" + p.loanQuota) + items);
    }

    /** A loan as a C1/C2 item element. */
    static String loan(String tag, Patron.Checkout c) {
        String refusal = c.refusal();
        return "<" + tag + ">" + el("barcode", c.barcode) + el("name", Catalogue.title(c.bibId)) + el("bib", c.bibId)
                + el("dueDate", c.due) + el("overdueFlag", c.overdue(today) ? "Y" : "N")
                + el("renewalTimes", c.renewals) + el("renewalItem", refusal.isEmpty() ? "Y" : "N")
                + el("renewalReason", refusal) + "</" + tag + ">";
    }

    /**
     * C2 dialogue: items of a group are first listed (groupRenewal N) and renewed together once the
     * request says groupRenewal Y; overdue items need confirmRenewOverdue Y; then the renewal is done.
     */
    static Reply renew(Request r) {
        Patron p = find(r.get("libCardNo"));
        String error = check(r.get("libCardNo"), p, r.get("password"), true);
        List<Patron.Checkout> selected = new ArrayList<>();
        if (error.isEmpty()) {
            for (String barcode : r.all("renewBarcode")) {
                Patron.Checkout c = p.checkout(barcode.trim());
                if (c != null && !selected.contains(c)) {
                    selected.add(c);
                }
            }
            error = selected.isEmpty() ? "e03" : "";
        }
        if (!error.isEmpty()) {
            return reply("items", el("error", error));
        }
        Map<String, List<Patron.Checkout>> groups = new LinkedHashMap<>();
        for (Patron.Checkout c : selected) {
            if (!c.group.isEmpty()) {
                for (Patron.Checkout member : p.checkouts) {
                    if (member.group.equals(c.group)) {
                        groups.computeIfAbsent(c.group, k -> new ArrayList<>());
                        if (!groups.get(c.group).contains(member)) {
                            groups.get(c.group).add(member);
                        }
                    }
                }
            }
        }
        if (!groups.isEmpty() && !r.get("groupRenewal").equals("Y")) {
            StringBuilder items = new StringBuilder();
            for (Map.Entry<String, List<Patron.Checkout>> group : groups.entrySet()) {
                items.append("<item>").append(el("name", group.getKey()));
                for (Patron.Checkout member : group.getValue()) {
                    items.append("<subItem>").append(el("name", Catalogue.title(member.bibId))).append("</subItem>");
                }
                items.append("</item>");
            }
            return reply("items", el("error", "") + el("groupRenewal", "N") + items);
        }
        for (List<Patron.Checkout> members : groups.values()) {
            for (Patron.Checkout member : members) {
                if (!selected.contains(member)) {
                    selected.add(member);
                }
            }
        }
        boolean overdue = false;
        for (Patron.Checkout c : selected) {
            overdue |= c.overdue(today);
        }
        if (overdue && !r.get("confirmRenewOverdue").equals("Y")) {
            return reply("items", el("error", "") + el("groupRenewal", "") + el("overdueExists", "Y"));
        }
        String reference = "RN" + today.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", ++serial);
        StringBuilder items = new StringBuilder();
        for (Patron.Checkout c : selected) {
            if (c.refusal().isEmpty()) {
                c.due = today.plusDays(LOAN_DAYS);
                c.renewals++;
                Patron.History h = new Patron.History();
                h.dateTime = LocalDateTime.now().format(TIMESTAMP);
                h.type = "Renewal";
                h.barcode = c.barcode;
                h.bibId = c.bibId;
                h.channel = "Mobile app";
                h.renewals = String.valueOf(c.renewals);
                h.reference = reference;
                p.history.add(h);
                items.append(loan("item", c));
            } else {
                items.append(loan("faileditem", c));
            }
        }
        return reply("items", el("error", "") + el("reference", reference) + el("groupRenewal", "")
                + el("overdueExists", overdue ? "Y" : "N") + items);
    }

    // ---------------------------------------------------------------- D. reservations

    static Reply reservations(Request r) {
        Patron p = find(r.get("libCardNo"));
        String error = check(r.get("libCardNo"), p, r.get("password"), true);
        if (!error.isEmpty()) {
            return reply("items", el("error", error));
        }
        StringBuilder items = new StringBuilder();
        for (Patron.Reservation res : p.reservations) {
            boolean ready = res.status.equals("ready");
            String status = ready ? "Ready for pick-up until " + res.readySince.plusDays(7)
                    : res.status.equals("suspended") ? "Suspended" : "Waiting";
            items.append("<item>").append(el("name", Catalogue.title(res.bibId))).append(el("bib", res.bibId))
                    .append(el("units", res.unit)).append(el("reservedDate", res.placed))
                    .append(el("expiryDate", res.expiry)).append(el("pickupLibraryId", LibraryInfo.shortCode(res.pickup)))
                    .append(el("statusCode", status)).append(el("queuePlace", ready ? "" : String.valueOf(res.queue)))
                    .append(el("canModify", ready ? "N" : "Y")).append(el("canCancel", "Y"))
                    .append(el("ActivateMode", ready ? "" : res.status.equals("suspended") ? "A" : "D")).append("</item>");
        }
        return reply("items", el("error", "") + items);
    }

    static Reply modifyReservation(Request r) {
        Patron p = find(r.get("libCardNo"));
        String error = check(r.get("libCardNo"), p, r.get("password"), true);
        Patron.Reservation res = error.isEmpty() ? p.reservation(r.get("itemBibId"), r.get("unit")) : null;
        String library = r.get("pickUpLibraryId");
        LocalDate expiry = parseDate(r.get("expiryDate"));
        if (error.isEmpty() && (res == null || res.status.equals("ready") || !LibraryInfo.libraryCodes().contains(library))) {
            error = "e03";
        }
        if (!error.isEmpty()) {
            return reply("reservation", el("error", error));
        }
        String notes;
        String success = "Y";
        if (expiry == null || !expiry.isAfter(today)) {
            success = "N";
            notes = "The last needed date must be a date after today.";
        } else {
            res.pickup = library;
            res.expiry = expiry;
            notes = "Pick-up library: " + LibraryInfo.libraryName(library, "en") + ". Last needed date: " + expiry + ".";
        }
        return reply("reservation", el("error", "") + el("refNo", res.refNo) + el("itemBibId", res.bibId)
                + el("selectedPickUpLib", res.pickup) + el("selectedExpiryDate", res.expiry)
                + el("successInd", success) + el("notes", notes));
    }

    static Reply cancelReservation(Request r) {
        Patron p = find(r.get("libCardNo"));
        String error = check(r.get("libCardNo"), p, r.get("password"), true);
        Patron.Reservation res = error.isEmpty() ? p.reservation(r.get("itemBibId"), r.get("unit")) : null;
        if (error.isEmpty() && res == null) {
            error = "e03";
        }
        if (!error.isEmpty()) {
            return reply("cancelReservation", el("error", error));
        }
        p.reservations.remove(res);
        return reply("cancelReservation", el("error", "") + el("refNo", res.refNo)
                + el("notes", "The reservation of " + Catalogue.title(res.bibId) + " has been cancelled."));
    }

    /** D4: the same request activates a suspended reservation and suspends an active one. */
    static Reply activateReservation(Request r) {
        Patron p = find(r.get("libCardNo"));
        String error = check(r.get("libCardNo"), p, r.get("password"), true);
        Patron.Reservation res = error.isEmpty() ? p.reservation(r.get("itemBibId"), r.get("unit")) : null;
        if (error.isEmpty() && (res == null || res.status.equals("ready"))) {
            error = "e03";
        }
        if (!error.isEmpty()) {
            return reply("cancelReservation", el("error", error));
        }
        res.status = res.status.equals("suspended") ? "waiting" : "suspended";
        return reply("cancelReservation", el("error", "") + el("refNo", res.refNo)
                + el("notes", "The reservation is now " + (res.status.equals("waiting") ? "active." : "suspended.")));
    }

    /**
     * D5: a title with volumes asks first (groupReserve N) whether to reserve every volume (Y) or any one (N);
     * a title of a group (catalogue field group) asks whether to reserve every title of the group (Y) or this one (N).
     */
    static Reply reserve(Request r) {
        Patron p = find(r.get("libCardNo"));
        String error = check(r.get("libCardNo"), p, r.get("password"), true);
        BibRecord record = error.isEmpty() ? Catalogue.record(r.get("itemBibId")) : null;
        String library = r.get("pickUpLibraryId");
        if (error.isEmpty() && record == null) {
            error = "e02";
        } else if (error.isEmpty() && !LibraryInfo.libraryCodes().contains(library)) {
            error = "e03";
        }
        if (!error.isEmpty()) {
            return reply("reservation", el("error", error));
        }
        String unit = r.get("issues").trim();
        List<String> units = new ArrayList<>();
        for (BibRecord.Copy copy : record.copies) {
            if (!copy.unit.isEmpty() && !units.contains(copy.unit)) {
                units.add(copy.unit);
            }
        }
        if (unit.isEmpty() && !units.isEmpty() && r.get("groupReserve").isEmpty()) {
            StringBuilder subItems = new StringBuilder();
            for (String u : units) {
                subItems.append("<item>").append(el("name", record.title + " " + u)).append("</item>");
            }
            return reply("reservation", el("error", "") + el("groupReserve", "N") + el("itemBibId", record.bibId)
                    + "<subItems>" + subItems + "</subItems>");
        }
        List<BibRecord> group = Catalogue.group(record);
        if (unit.isEmpty() && group.size() > 1 && r.get("groupReserve").isEmpty()) {
            StringBuilder subItems = new StringBuilder();
            for (BibRecord member : group) {
                subItems.append("<item>").append(el("name", member.title)).append("</item>");
            }
            return reply("reservation", el("error", "") + el("groupReserve", "N") + el("itemBibId", record.bibId)
                    + "<subItems>" + subItems + "</subItems>");
        }
        List<BibRecord> titles = unit.isEmpty() && r.get("groupReserve").equals("Y") ? group : List.of(record);
        List<String> wanted = new ArrayList<>();
        if (unit.isEmpty() && r.get("groupReserve").equals("Y") && !units.isEmpty()) {
            wanted.addAll(units);
        } else {
            wanted.add(unit);
        }
        LocalDate expiry = r.get("expiryDate").isEmpty() ? today.plusDays(180) : parseDate(r.get("expiryDate"));
        String refusal = "";
        boolean reservable = false;
        for (BibRecord.Copy copy : record.copies) {
            reservable |= !copy.status.equals("Reference only") && !copy.status.equals("Missing");
        }
        if (!reservable) {
            refusal = "This item cannot be reserved.";
        } else if (expiry == null || !expiry.isAfter(today)) {
            refusal = "The last needed date must be a date after today.";
        }
        String notes = "";
        String refNo = "";
        for (BibRecord title : titles) for (String u : wanted) {
            String conflict = refusal.isEmpty() ? conflict(p, title, u) : refusal;
            if (!conflict.isEmpty()) {
                notes = notes.isEmpty() ? conflict : notes;
                continue;
            }
            Patron.Reservation res = new Patron.Reservation();
            res.bibId = title.bibId;
            res.unit = u;
            res.pickup = library;
            res.placed = today;
            res.expiry = expiry;
            res.status = "waiting";
            res.queue = 1;
            for (Patron other : patrons.values()) {
                res.queue += other.reservation(title.bibId, u) != null ? 1 : 0;
            }
            res.refNo = refNo = "HD" + nextSerial();
            p.reservations.add(res);
        }
        if (!refNo.isEmpty()) {
            notes = "Reservation placed. Pick-up library: " + LibraryInfo.libraryName(library, "en") + ".";
        }
        return reply("reservation", el("error", "") + el("groupReserve", "") + el("refNo", refNo)
                + el("itemBibId", record.bibId) + el("selectedPickupLib", library)
                + el("selectedExpiryDate", expiry == null ? r.get("expiryDate") : expiry.toString())
                + el("successInd", refNo.isEmpty() ? "N" : "Y") + el("notes", notes));
    }

    /** Why the patron cannot reserve this unit ("" whole title) of the record: on loan to or reserved by them; "" when free. */
    static String conflict(Patron p, BibRecord record, String unit) {
        for (Patron.Checkout c : p.checkouts) {
            for (BibRecord.Copy copy : record.copies) {
                if (copy.barcode.equals(c.barcode) && (unit.isEmpty() || unit.equals(copy.unit))) {
                    return "You have already borrowed this item.";
                }
            }
        }
        return p.reservation(record.bibId, unit) != null ? "You have already reserved this item." : "";
    }

    // ---------------------------------------------------------------- E. my lists

    static Reply myList(Request r) {
        Patron p = find(r.get("libCardNo"));
        String error = check(r.get("libCardNo"), p, r.get("password"), true);
        return error.isEmpty() ? lists(p, number(r.get("page"), 1)) : reply("myList", el("error", error));
    }

    /** One page (10 lists) of the patron's lists. */
    static Reply lists(Patron p, int page) {
        List<String> names = new ArrayList<>(p.lists.keySet());
        int maxPage = Math.max(1, (names.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        StringBuilder lists = new StringBuilder();
        for (String name : page(names, Math.min(page, maxPage), PAGE_SIZE)) {
            lists.append("<list>").append(el("name", name)).append(el("itemCount", p.lists.get(name).size())).append("</list>");
        }
        return reply("myList", el("error", "") + el("listCount", names.size()) + "<lists>" + lists + "</lists>");
    }

    static Reply addListItem(Request r) {
        Patron p = find(r.get("libCardNo"));
        String error = check(r.get("libCardNo"), p, r.get("password"), true);
        String name = r.get("listName").trim();
        BibRecord record = Catalogue.record(r.get("bibId"));
        if (error.isEmpty() && (name.isEmpty() || record == null)) {
            error = name.isEmpty() ? "Please enter a list name." : "Item not found.";
        } else if (error.isEmpty() && r.get("isNewList").equals("N") && !p.lists.containsKey(name)) {
            error = "The list \"" + name + "\" does not exist.";
        }
        if (error.isEmpty()) {
            List<String> list = p.lists.computeIfAbsent(name, k -> new ArrayList<>());
            if (!list.contains(record.bibId)) {
                list.add(record.bibId);
            }
        }
        return reply("addMyListItem", el("error", error) + el("success", error.isEmpty() ? "Y" : "N"));
    }

    static Reply removeLists(Request r) {
        Patron p = find(r.get("libCardNo"));
        String error = check(r.get("libCardNo"), p, r.get("password"), true);
        if (!error.isEmpty()) {
            return reply("myList", el("error", error));
        }
        for (String name : r.all("listName")) {
            p.lists.remove(name);
        }
        return lists(p, number(r.get("page"), 1));
    }

    static Reply listDetails(Request r) {
        Patron p = find(r.get("libCardNo"));
        String error = check(r.get("libCardNo"), p, r.get("password"), true);
        List<String> list = error.isEmpty() ? p.lists.get(r.get("listName")) : null;
        if (error.isEmpty() && list == null) {
            error = "e03";
        }
        if (!error.isEmpty()) {
            return reply("myListDetails", el("error", error));
        }
        return reply("myListDetails", el("error", "") + el("itemCount", list.size())
                + "<items>" + listItems(list, number(r.get("itemInPage"), 1)) + "</items>");
    }

    static Reply removeListItems(Request r) {
        Patron p = find(r.get("libCardNo"));
        String error = check(r.get("libCardNo"), p, r.get("password"), true);
        List<String> list = error.isEmpty() ? p.lists.get(r.get("listName")) : null;
        if (error.isEmpty() && list == null) {
            error = "The list \"" + r.get("listName") + "\" does not exist.";
        }
        if (!error.isEmpty()) {
            return reply("removeMyListItem", el("error", error));
        }
        int removed = 0;
        for (String bibId : r.all("bibId")) {
            BibRecord record = Catalogue.record(bibId);
            removed += list.remove(record == null ? bibId : record.bibId) ? 1 : 0;
        }
        int maxPage = Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return reply("removeMyListItem", el("error", "") + el("success", "Y")
                + el("message", removed + " item(s) removed from " + r.get("listName") + ".")
                + "<items>" + listItems(list, Math.min(number(r.get("itemInPage"), 1), maxPage)) + "</items>");
    }

    /** One page (10) of list entries as E4 item elements. */
    static String listItems(List<String> list, int page) {
        StringBuilder items = new StringBuilder();
        for (String bibId : page(list, page, PAGE_SIZE)) {
            BibRecord record = Catalogue.record(bibId);
            items.append("<item>").append(el("name", record == null ? "" : record.title))
                    .append(el("author", record == null ? "" : record.author)).append(el("bibId", bibId))
                    .append(el("edition", record == null ? "" : record.edition))
                    .append(el("publication", record == null ? "" : record.publication()))
                    .append(el("CallNo", record == null ? "" : record.callNumber)).append("</item>");
        }
        return items.toString();
    }

    // ---------------------------------------------------------------- M. e-mail due-date reminder

    static Reply emailSetting(Request r) {
        Patron p = find(r.get("libCardNo"));
        String error = check(r.get("libCardNo"), p, r.get("password"), true);
        if (!error.isEmpty()) {
            return reply("dueDateReminderSetting", el("error", error));
        }
        return reply("dueDateReminderSetting", el("maEmailDueDateReminder", p.emailReminder)
                + el("chamoPrimaryAddressEmail", p.email) + el("chamoCommunicationPreference", p.commPref) + el("error", ""));
    }

    /** M2: success is a one-character error element ("0"). */
    static Reply updateEmailSetting(Request r) {
        Patron p = find(r.get("libCardNo"));
        String error = check(r.get("libCardNo"), p, r.get("password"), true);
        String type = r.get("updateType");
        String email = r.get("email").trim();
        if (error.isEmpty() && type.equals("ENABLE") && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            error = "e03";
        }
        if (error.isEmpty()) {
            if (type.equals("ENABLE")) {
                p.emailReminder = "YES";
                p.commPref = "EMAIL";
                p.email = email.isEmpty() ? p.email : email;
            } else if (type.equals("DISABLE_APP_ONLY")) {
                p.emailReminder = "NO";
            } else if (type.equals("DISABLE_APP_AND_LIB")) {
                p.emailReminder = "NO";
                p.commPref = "PAPER_MAIL";
            } else {
                error = "e03";
            }
        }
        return reply("Result", el("error", error.isEmpty() ? "0" : error));
    }

    // ---------------------------------------------------------------- shared helpers

    /** The patron with this card number (any case), null when unknown. */
    static Patron find(String card) {
        return patrons.get(card == null ? "" : card.trim().toUpperCase());
    }

    /**
     * Error code for a card and password: el2 malformed card, e01 unknown card or wrong password,
     * el1 lost card, "" when fine. The password is a token issued at sign-in or, when pinAllowed, the PIN.
     */
    static String check(String card, Patron p, String password, boolean pinAllowed) {
        if (p == null) {
            return cardError(card);
        }
        boolean token = p.card.equals(tokens.get(password));
        if (!token && !(pinAllowed && p.pin.equals(password))) {
            return "e01";
        }
        return p.lost() ? "el1" : "";
    }

    /** el2 for a card number of the wrong form (a letter and nine digits, or a 14-digit barcode), e01 for an unknown one. */
    static String cardError(String card) {
        return card != null && card.trim().matches("[A-Za-z][0-9]{9}|[0-9]{14}") ? "e01" : "el2";
    }

    static String issue(Patron p) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, p.card);
        return token;
    }

    static String nextSerial() {
        return String.format("%06d", ++serial);
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static LocalDate parseDate(String text) {
        try {
            return LocalDate.parse(text.trim());
        } catch (Exception e) {
            return null;
        }
    }

    static String el(String name, Object text) {
        return "<" + name + ">" + LibraryService.esc(String.valueOf(text)) + "</" + name + ">";
    }

    /** An XML reply; open is the root start tag's content (name and attributes). */
    static Reply reply(String open, String body) {
        String root = open.split(" ")[0];
        return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + open + ">" + body + "</" + root + ">");
    }

    // ---------------------------------------------------------------- data

    private static void load() {
        Patron p = null;
        for (String line : LibraryService.lines("patrons.txt")) {
            if (line.startsWith("#")) {
                continue;
            }
            if (line.isBlank()) {
                p = null;
                continue;
            }
            int colon = line.indexOf(':');
            String key = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            String[] f = (value + " ").split("\\|", -1);
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].trim();
            }
            if (p == null) {
                p = new Patron();
            }
            switch (key) {
                case "card": p.card = value.toUpperCase(); patrons.put(p.card, p); break;
                case "pin": p.pin = value; break;
                case "name": p.name = value; break;
                case "email": p.email = value; break;
                case "emailReminder": p.emailReminder = value; break;
                case "commPref": p.commPref = value; break;
                case "status": p.status = value; break;
                case "needs": p.needs = value; break;
                case "dob": p.dob = value; break;
                case "hkid": p.hkid = value.toUpperCase().replaceAll("[^A-Z0-9]", ""); break;
                case "loanQuota": p.loanQuota = Integer.parseInt(value); break;
                case "paymentBlock": p.paymentBlock = Boolean.parseBoolean(value); break;
                case "checkout":
                    Patron.Checkout c = new Patron.Checkout();
                    c.barcode = f[0];
                    c.bibId = f[1];
                    c.due = day(f[2]);
                    c.renewals = Integer.parseInt(f[3]);
                    c.renewalsAllowed = Integer.parseInt(f[4]);
                    c.reservedByOther = f[5].isEmpty() ? null : day(f[5]);
                    c.group = f.length > 6 ? f[6] : "";
                    p.checkouts.add(c);
                    break;
                case "reservation":
                    Patron.Reservation res = new Patron.Reservation();
                    res.bibId = f[0];
                    res.unit = f[1];
                    res.pickup = f[2];
                    res.placed = day(f[3]);
                    res.expiry = day(f[4]);
                    res.status = f[5];
                    res.queue = Integer.parseInt(f[6]);
                    res.readySince = f.length > 7 && !f[7].isEmpty() ? day(f[7]) : null;
                    res.refNo = "HD" + nextSerial();
                    p.reservations.add(res);
                    break;
                case "fee":
                    Patron.Fee fee = new Patron.Fee();
                    fee.assessmentId = f[0];
                    fee.type = f[1];
                    fee.barcode = f[2];
                    fee.bibId = f[3];
                    fee.date = day(f[4]);
                    fee.fee = f[5];
                    fee.balance = f[6];
                    fee.payable = f[7].equals("Y");
                    fee.notes = f.length > 8 ? f[8] : "";
                    p.fees.add(fee);
                    break;
                case "list":
                    List<String> bibs = new ArrayList<>();
                    for (String bib : f[1].split(",")) {
                        if (!bib.isBlank()) {
                            bibs.add(bib.trim());
                        }
                    }
                    p.lists.put(f[0], bibs);
                    break;
                case "history":
                    Patron.History h = new Patron.History();
                    h.dateTime = day(f[0]) + " " + f[1];
                    h.type = f[2];
                    h.barcode = f[3];
                    h.bibId = f[4];
                    h.library = f[5];
                    h.channel = f[6];
                    h.renewals = f[7];
                    h.reference = "CH" + nextSerial();
                    p.history.add(h);
                    break;
                default:
                    break;
            }
        }
    }

    /** The date a day offset of the data stands for. */
    private static LocalDate day(String offset) {
        return today.plusDays(Long.parseLong(offset.trim()));
    }

}
