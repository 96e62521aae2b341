/*
 * Stand-in data: one catalogue record of the replacement library service (read from data/catalogue.txt).
 */
package stubs.libraryservice;

import java.util.ArrayList;
import java.util.List;

public class BibRecord {
    /** One copy of a record: holding library code, barcode, status text and volume ("" when none). */
    public static class Copy {
        public final String library;
        public final String barcode;
        public final String status;
        public final String unit;

        Copy(String library, String barcode, String status, String unit) {
            this.library = library;
            this.barcode = barcode;
            this.status = status;
            this.unit = unit;
        }

        public boolean available() {
            return status.equals("Available");
        }
    }

    public String bibId = "";
    public String title = "";
    public String author = "";
    public final List<String> subjects = new ArrayList<>();
    public String isbn = "";
    /** BOOK, CD, DVD, AUDIOBOOK, EBOOK. */
    public String format = "";
    /** eng or chi. */
    public String language = "";
    public String publisher = "";
    public String place = "";
    public String year = "";
    public String edition = "";
    public String callNumber = "";
    /** ADULT, YA, CHILDREN, REFERENCE. */
    public String collection = "";
    /** CIRC, REF, AV, ONLINE. */
    public String itemClass = "";
    /** Date the record joined the collection, yyyy-MM-dd. */
    public String added = "";
    /** New-addition category code. */
    public String category = "";
    public String notes = "";
    /** Name of the group of titles reserved together ("" none). */
    public String group = "";
    public final List<Copy> copies = new ArrayList<>();

    /** "place : publisher, year". */
    public String publication() {
        return place + " : " + publisher + ", " + year;
    }

    public boolean hasVolumes() {
        for (Copy copy : copies) {
            if (!copy.unit.isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
