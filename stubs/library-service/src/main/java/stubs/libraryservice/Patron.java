/*
 * Stand-in data: one patron of the replacement library service (read from data/patrons.txt) with the
 * state the calls change: PIN, loans, reservations, fees, lists, history, notification settings.
 */
package stubs.libraryservice;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Patron {
    /** An item on loan. */
    public static class Checkout {
        public String barcode;
        public String bibId;
        public LocalDate due;
        public int renewals;
        public int renewalsAllowed;
        /** Day another reader reserved the item, null when nobody did. */
        public LocalDate reservedByOther;
        public String group = "";

        public boolean overdue(LocalDate today) {
            return due.isBefore(today);
        }

        /** Why the item cannot be renewed, "" when it can. */
        public String refusal() {
            if (reservedByOther != null) {
                return "Reserved by another reader";
            }
            if (renewals >= renewalsAllowed) {
                return "Maximum number of renewals reached";
            }
            return "";
        }
    }

    /** A reservation (hold). */
    public static class Reservation {
        public String bibId;
        public String unit = "";
        public String pickup;
        public LocalDate placed;
        public LocalDate expiry;
        /** waiting, suspended or ready. */
        public String status;
        public int queue;
        public LocalDate readySince;
        public String refNo;
    }

    /** A fee on the account. */
    public static class Fee {
        public String assessmentId;
        public String type;
        public String barcode = "";
        public String bibId = "";
        public LocalDate date;
        public String fee;
        public String balance;
        public boolean payable;
        public String notes = "";
    }

    /** A line of the transaction history. */
    public static class History {
        public String dateTime;
        public String type;
        public String barcode;
        public String bibId;
        public String library = "";
        public String channel;
        public String renewals;
        public String reference = "";
    }

    public String card;
    public String pin;
    public String name;
    public String email = "";
    public String emailReminder = "NO";
    public String commPref = "";
    public String status = "active";
    /** "", ESP or ESP_DOB_ID. */
    public String needs = "";
    /** True once an ESP_DOB_ID patron has proved date of birth or HKID. */
    public boolean validated;
    public String dob = "";
    public String hkid = "";
    public int loanQuota;
    public boolean paymentBlock;
    public final List<Checkout> checkouts = new ArrayList<>();
    public final List<Reservation> reservations = new ArrayList<>();
    public final List<Fee> fees = new ArrayList<>();
    public final Map<String, List<String>> lists = new LinkedHashMap<>();
    public final List<History> history = new ArrayList<>();
    /** Notification settings (J6): type → enabled; due-date notice days. */
    public final Map<String, Boolean> notify = new LinkedHashMap<>();
    public int dueDateDays = 3;
    /** Notifications removed by the patron, as "type|yyyyMMdd"; and those already fetched. */
    public final Set<String> deletedNotifications = new HashSet<>();
    public final Set<String> seenNotifications = new HashSet<>();

    public boolean lost() {
        return status.equals("lost");
    }

    public Checkout checkout(String barcode) {
        for (Checkout c : checkouts) {
            if (c.barcode.equals(barcode)) {
                return c;
            }
        }
        return null;
    }

    public Reservation reservation(String bibId, String unit) {
        String key = bibId == null ? "" : bibId.trim().replaceFirst("^0+", "");
        for (Reservation r : reservations) {
            if (r.bibId.replaceFirst("^0+", "").equals(key) && r.unit.equals(unit == null ? "" : unit.trim())) {
                return r;
            }
        }
        return null;
    }

    /** Sum of the fee balances, e.g. "212.50". */
    public String balance() {
        long cents = 0;
        for (Fee f : fees) {
            cents += Math.round(Double.parseDouble(f.balance.replace(",", "")) * 100);
        }
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    public boolean notifies(String type) {
        return notify.getOrDefault(type, true);
    }
}
