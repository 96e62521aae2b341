/*
 * Stand-in for the library's catalogue services (F search / item details / copies / covers,
 * G new additions and user book lists, I book dispenser), computed from data/catalogue.txt,
 * data/newadditions.txt, data/dispensers.txt and data/labels.txt.
 */
package stubs.libraryservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static stubs.libraryservice.LibraryService.esc;

public class Catalogue {
    static final int PAGE_SIZE = 10;
    static final int COPIES_PAGE_SIZE = 5;
    private static Map<String, BibRecord> records;
    private static Map<String, String[]> labels;

    static void register(LibraryService s) {
        synchronized (Catalogue.class) {
            records = null;
            labels = null;
        }
        s.on("simpleSearch", Catalogue::simpleSearch);
        s.on("advancedSearch", Catalogue::advancedSearch);
        s.on("filterSearch", Catalogue::filterSearch);
        s.on("itemDetails", r -> itemDetails(r, false));
        s.on("itemDetailsISBN", r -> itemDetails(r, true));
        s.on("itemCopies", Catalogue::itemCopies);
        s.on("cover", Catalogue::cover);
        s.on("newAddition", Catalogue::newAdditionLists);
        s.on("newAdditionWeek", Catalogue::newAdditionWeeks);
        s.on("newAdditionBook", Catalogue::newAdditionBooks);
        s.on("bookDispenserParam", Catalogue::dispenserParams);
        s.on("bookDispenserSearch", Catalogue::dispenserSearch);
    }

    // ---- data ----

    /** The record with this bib id (leading zeros optional), null when unknown. */
    public static synchronized BibRecord record(String bibId) {
        if (bibId == null) {
            return null;
        }
        String key = bibId.trim().replaceFirst("^0+", "");
        for (BibRecord record : records()) {
            if (record.bibId.replaceFirst("^0+", "").equals(key)) {
                return record;
            }
        }
        return null;
    }

    /** Every record in data order. */
    public static synchronized Collection<BibRecord> records() {
        if (records == null) {
            records = load();
        }
        return records.values();
    }

    /** The titles of a record's group in data order; the record alone when it has none. */
    static List<BibRecord> group(BibRecord record) {
        List<BibRecord> group = new ArrayList<>();
        for (BibRecord other : records()) {
            if (other == record || !record.group.isEmpty() && other.group.equals(record.group)) {
                group.add(other);
            }
        }
        return group;
    }

    public static String title(String bibId) {
        BibRecord record = record(bibId);
        return record == null ? "" : record.title;
    }

    public static String author(String bibId) {
        BibRecord record = record(bibId);
        return record == null ? "" : record.author;
    }

    /** The record with this ISBN-13 or ISBN-10 (hyphens and spaces ignored), null when unknown. */
    public static BibRecord byIsbn(String isbn) {
        String key = isbn == null ? "" : isbn.replaceAll("[^0-9Xx]", "");
        if (key.length() == 10) {
            String body = "978" + key.substring(0, 9);
            int sum = 0;
            for (int i = 0; i < 12; i++) {
                sum += (body.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
            }
            key = body + (10 - sum % 10) % 10;
        }
        for (BibRecord record : records()) {
            if (!key.isEmpty() && record.isbn.equals(key)) {
                return record;
            }
        }
        return null;
    }

    /** Cover URL of a record; "SC.GIF" names the small size, which the app may swap for "MC.GIF". */
    static String coverLink(BibRecord record) {
        return LibraryService.BASE + "cover?img=" + record.bibId + "_SC.GIF";
    }

    /** Display text of a code from data/labels.txt in en, tc or sc; the last part of the key when unknown. */
    static synchronized String label(String key, String lang) {
        if (labels == null) {
            Map<String, String[]> loaded = new LinkedHashMap<>();
            for (String line : LibraryService.lines("labels.txt")) {
                if (!line.startsWith("#") && !line.isBlank()) {
                    String[] parts = line.split("\\|");
                    loaded.put(parts[0].trim(), new String[] {parts[1].trim(), parts[2].trim(), parts[3].trim()});
                }
            }
            labels = loaded;
        }
        String[] texts = labels.get(key);
        if (texts == null) {
            return key.substring(key.indexOf('.') + 1);
        }
        return texts[langIndex(lang)];
    }

    /** 0 for en (and anything else), 1 for tc, 2 for sc. */
    static int langIndex(String lang) {
        return "tc".equalsIgnoreCase(lang) ? 1 : "sc".equalsIgnoreCase(lang) ? 2 : 0;
    }

    private static Map<String, BibRecord> load() {
        Map<String, BibRecord> loaded = new LinkedHashMap<>();
        BibRecord current = null;
        for (String line : LibraryService.lines("catalogue.txt")) {
            if (line.startsWith("#")) {
                continue;
            }
            if (line.isBlank()) {
                current = null;
                continue;
            }
            int colon = line.indexOf(':');
            String key = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            if (current == null) {
                current = new BibRecord();
            }
            switch (key) {
                case "bib": current.bibId = value; loaded.put(value, current); break;
                case "title": current.title = value; break;
                case "author": current.author = value; break;
                case "subject": current.subjects.add(value); break;
                case "isbn": current.isbn = value; break;
                case "format": current.format = value; break;
                case "language": current.language = value; break;
                case "publisher": current.publisher = value; break;
                case "place": current.place = value; break;
                case "year": current.year = value; break;
                case "edition": current.edition = value; break;
                case "callNo": current.callNumber = value; break;
                case "collection": current.collection = value; break;
                case "itemClass": current.itemClass = value; break;
                case "added": current.added = value; break;
                case "category": current.category = value; break;
                case "notes": current.notes = value; break;
                case "group": current.group = value; break;
                case "copy":
                    String[] parts = (value + " ").split("\\|");
                    current.copies.add(new BibRecord.Copy(parts[0].trim(), parts[1].trim(), parts[2].trim(),
                            parts.length > 3 ? parts[3].trim() : ""));
                    break;
                default:
                    break;
            }
        }
        return loaded;
    }


    /** Rows of a "kind: a | b | c" data file with the given kind, split and trimmed. */
    static List<String[]> rows(String file, String kind) {
        List<String[]> rows = new ArrayList<>();
        for (String line : LibraryService.lines(file)) {
            if (line.startsWith(kind + ":")) {
                String[] parts = line.substring(kind.length() + 1).split("\\|", -1);
                for (int i = 0; i < parts.length; i++) {
                    parts[i] = parts[i].trim();
                }
                rows.add(parts);
            }
        }
        return rows;
    }

    static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String el(String name, String text) {
        return "<" + name + ">" + esc(text) + "</" + name + ">";
    }

    // ---- F1-F3 search ----

    private static LibraryService.Reply simpleSearch(LibraryService.Request r) {
        String announcement = Announcement.current();
        if (announcement != null) {
            return LibraryService.Reply.xml(announcement);
        }
        Search.Query q = new Search.Query();
        String criteria = r.get("criteria").replaceAll("\\s+", " ").trim();
        if (!criteria.isEmpty()) {
            q.clauses.add("any:" + criteria);
        }
        return LibraryService.Reply.xml(results(q, number(r.get("page"), 1), r.get("language")));
    }

    private static LibraryService.Reply advancedSearch(LibraryService.Request r) {
        Search.Query q = new Search.Query();
        String criteria = r.get("criteria").replaceAll("\\s+", " ").trim();
        Set<String> fields = new LinkedHashSet<>();
        for (String type : r.all("type")) {
            fields.add(Search.field(type));
        }
        if (fields.isEmpty() || fields.contains("text")) {
            fields.clear();
            fields.add("text");
        }
        String match = Search.match(r.all("match").isEmpty() ? "MUST" : r.all("match").get(0));
        if (!criteria.isEmpty()) {
            q.clauses.add("adv:" + match + ":" + String.join(",", fields) + ":" + criteria);
        }
        addLimits(q, "fmt", r.all("format"));
        addLimits(q, "lib", r.all("libLocation"));
        addLimits(q, "col", r.all("collection"));
        addLimits(q, "cls", r.all("itemclass"));
        return LibraryService.Reply.xml(results(q, number(r.get("page"), 1), r.get("language")));
    }

    private static void addLimits(Search.Query q, String kind, List<String> values) {
        for (String value : values) {
            if (!value.isBlank() && !value.equals("-1")) {
                q.clauses.add(kind + ":" + value.trim());
            }
        }
    }

    private static LibraryService.Reply filterSearch(LibraryService.Request r) {
        Search.Query q = Search.merge(r.all("filterLink"));
        return LibraryService.Reply.xml(results(q, number(r.get("page"), 1), r.get("language")));
    }

    /** The searchResults reply of F1-F3 for a query and a 1-based page. */
    static String results(Search.Query q, int page, String lang) {
        List<BibRecord> found = Search.run(q);
        page = Math.max(1, page);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<searchResults>");
        xml.append("<error></error>").append(el("uri", q.encode())).append(el("total", "" + found.size()))
                .append(el("page-size", "" + PAGE_SIZE)).append(el("page", "" + page)).append("\n<items>\n");
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            xml.append(item(found.get(i), lang, true)).append('\n');
        }
        xml.append("</items>\n<filter>");
        facet(xml, "publicationYear", "year", "year", q, found, lang);
        facet(xml, "language", "lang", "lang", q, found, lang);
        facet(xml, "publicationPlace", "place", "place", q, found, lang);
        facet(xml, "format", "format", "fmt", q, found, lang);
        facet(xml, "library", "lib", "lib", q, found, lang);
        facet(xml, "itemClass", "class", "cls", q, found, lang);
        xml.append("</filter>\n<remove>");
        for (String clause : q.clauses) {
            Search.Query without = q.copy();
            without.clauses.remove(clause);
            without.clauses.add("drop:" + clause);
            xml.append("<removeTerm>").append(el("key", termText(clause, lang))).append(el("value", without.encode()))
                    .append("</removeTerm>");
        }
        xml.append("</remove>\n<sorts>");
        for (String sort : Search.SORTS) {
            Search.Query sortOnly = new Search.Query();
            sortOnly.sort = sort;
            xml.append("<sort>").append(el("key", sort)).append(el("value", sortOnly.encode())).append("</sort>");
        }
        xml.append("</sorts>\n</searchResults>\n");
        return xml.toString();
    }

    /** One result row: title, author (with its search link), bib, publication, format, cover and copies. */
    static String item(BibRecord record, String lang, boolean withCopies) {
        StringBuilder xml = new StringBuilder("<item>");
        xml.append(el("title", record.title)).append(el("author", record.author))
                .append(el("authorLink", authorQuery(record.author).encode())).append(el("bib", record.bibId))
                .append(el("publication", record.publication())).append(el("type", record.format))
                .append(el("imageLink", coverLink(record)));
        if (withCopies) {
            Map<String, Integer> perLibrary = new LinkedHashMap<>();
            for (BibRecord.Copy copy : record.copies) {
                perLibrary.merge(copy.library, 1, Integer::sum);
            }
            xml.append("<copies count=\"").append(record.copies.size()).append("\">");
            for (Map.Entry<String, Integer> entry : perLibrary.entrySet()) {
                xml.append("<copy>").append(el("library", LibraryInfo.libraryName(entry.getKey(), lang)))
                        .append(el("count", "" + entry.getValue())).append("</copy>");
            }
            xml.append("</copies>");
        }
        return xml.append("</item>").toString();
    }

    static Search.Query authorQuery(String author) {
        Search.Query q = new Search.Query();
        q.clauses.add("adv:phrase:author:" + author);
        return q;
    }

    /** A facet list: each value not yet in the query, with its record count, linking to the query narrowed to it. */
    private static void facet(StringBuilder xml, String listTag, String tag, String kind, Search.Query q,
                              List<BibRecord> found, String lang) {
        Map<String, Integer> counts = new TreeMap<>();
        for (BibRecord record : found) {
            Set<String> values = new LinkedHashSet<>();
            switch (kind) {
                case "year": values.add(record.year); break;
                case "lang": values.add(record.language); break;
                case "place": values.add(record.place); break;
                case "fmt": values.add(record.format); break;
                case "cls": values.add(record.itemClass); break;
                default:
                    for (BibRecord.Copy copy : record.copies) {
                        values.add(copy.library);
                    }
            }
            for (String value : values) {
                counts.merge(value, 1, Integer::sum);
            }
        }
        StringBuilder entries = new StringBuilder();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            String clause = kind + ":" + entry.getKey();
            if (!q.clauses.contains(clause)) {
                entries.append('<').append(tag).append('>').append(el("key", valueText(kind, entry.getKey(), lang)
                        + " (" + entry.getValue() + ")")).append(el("value", q.with(clause).encode()))
                        .append("</").append(tag).append('>');
            }
        }
        if (entries.length() > 0) {
            xml.append('<').append(listTag).append('>').append(entries).append("</").append(listTag).append('>');
        }
    }

    private static String valueText(String kind, String value, String lang) {
        switch (kind) {
            case "lang": return label("lang." + value, lang);
            case "fmt": return label("format." + value.toUpperCase(), lang);
            case "cls": return label("cls." + value.toUpperCase(), lang);
            case "col": return label("col." + value.toUpperCase(), lang);
            case "lib": return LibraryInfo.libraryName(value, lang);
            default: return value;
        }
    }

    /** "Keyword: orwell", "Library: Sha Tin Public Library", ... */
    private static String termText(String clause, String lang) {
        int colon = clause.indexOf(':');
        String kind = clause.substring(0, colon);
        String arg = clause.substring(colon + 1);
        if (kind.equals("adv")) {
            arg = arg.split(":", 3)[2];
        }
        return label("term." + kind, lang) + ": " + (kind.equals("any") || kind.equals("adv") ? arg : valueText(kind, arg, lang));
    }

    // ---- F4, F5 item details and copies; F6 covers ----

    private static LibraryService.Reply itemDetails(LibraryService.Request r, boolean byIsbn) {
        String lang = r.get("language");
        BibRecord record = byIsbn ? byIsbn(r.get("isbn")) : record(r.get("bibId"));
        if (record == null) {
            return LibraryService.Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<itemDetails><error>e02</error>"
                    + "<itemInfo><infos></infos></itemInfo><details></details></itemDetails>\n");
        }
        boolean volumes = record.hasVolumes();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<itemDetails><error></error>\n<itemInfo>");
        xml.append(el("title", record.title)).append(el("imageLink", coverLink(record).replace("SC.GIF", "MC.GIF")))
                .append(el("canReserve", reservable(record) ? "Y" : "N")).append(el("hasVolume", volumes ? "Y" : "N"))
                .append(el("sortBy", volumes ? "unit" : "library")).append("\n<infos>\n");
        info(xml, label("info.title", lang), "Title", record.title, "");
        info(xml, label("info.author", lang), "Author", record.author, authorQuery(record.author).encode());
        if (!record.edition.isEmpty()) {
            info(xml, label("info.edition", lang), "Edition", record.edition, "");
        }
        info(xml, label("info.publication", lang), "Publication", record.publication(), "");
        xml.append("<info>").append(el("label", label("info.subject", lang))).append(el("type", "Subject")).append("<values>");
        for (String subject : record.subjects) {
            Search.Query q = new Search.Query();
            q.clauses.add("adv:phrase:subject:" + subject);
            xml.append("<value>").append(el("label", subject)).append(el("link", q.encode())).append("</value>");
        }
        xml.append("</values></info>\n");
        info(xml, label("info.isbn", lang), "ISBN", record.isbn, "");
        info(xml, label("info.callno", lang), "CallNumber", record.callNumber, "");
        info(xml, label("info.format", lang), "Format", label("format." + record.format, lang), "");
        info(xml, label("info.language", lang), "Language", label("lang." + record.language, lang), "");
        if (!record.copies.isEmpty()) {
            Map<String, Integer> perBranch = new LinkedHashMap<>();
            for (BibRecord.Copy copy : record.copies) {
                perBranch.merge(LibraryInfo.branchCode(copy.library), 1, Integer::sum);
            }
            StringBuilder locations = new StringBuilder();
            for (Map.Entry<String, Integer> entry : perBranch.entrySet()) {
                locations.append(locations.length() == 0 ? "" : " ").append(entry.getKey()).append('(').append(entry.getValue()).append(')');
            }
            info(xml, label("info.location", lang), "Location", locations.toString(), "");
        }
        info(xml, label("info.bibid", lang), "BibID", record.bibId, "");
        xml.append("</infos></itemInfo>\n");
        copies(xml, record, "", 0, "", lang);
        xml.append("\n<details>");
        xml.append("<detail>").append(el("name", label("info.notes", lang))).append(el("content", record.notes)).append("</detail>");
        xml.append("<detail>").append(el("name", label("info.added", lang))).append(el("content", record.added)).append("</detail>");
        xml.append("</details>\n</itemDetails>\n");
        return LibraryService.Reply.xml(xml.toString());
    }

    private static void info(StringBuilder xml, String label, String type, String value, String link) {
        xml.append("<info>").append(el("label", label)).append(el("type", type)).append("<values><value>")
                .append(el("label", value)).append(el("link", link)).append("</value></values></info>\n");
    }

    /** Whole-record reservation: some copy can circulate and the record is not online-only. */
    static boolean reservable(BibRecord record) {
        for (BibRecord.Copy copy : record.copies) {
            if (copyReservable(copy)) {
                return true;
            }
        }
        return false;
    }

    private static boolean copyReservable(BibRecord.Copy copy) {
        return !copy.status.equals("Reference only") && !copy.status.equals("Missing");
    }

    private static LibraryService.Reply itemCopies(LibraryService.Request r) {
        BibRecord record = record(r.get("bibId"));
        if (record == null) {
            return LibraryService.Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<itemDetails><error>e02</error>"
                    + "<copies><count>0</count><copies-size>" + COPIES_PAGE_SIZE + "</copies-size></copies></itemDetails>\n");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<itemDetails><error></error>\n");
        copies(xml, record, r.get("library"), Math.max(0, number(r.get("page"), 0)), r.get("sort"), r.get("language"));
        return LibraryService.Reply.xml(xml.append("\n</itemDetails>\n").toString());
    }

    /** The copies element: copies held at library ("" = all), sorted, 0-based page. */
    private static void copies(StringBuilder xml, BibRecord record, String library, int page, String sort, String lang) {
        List<BibRecord.Copy> list = new ArrayList<>();
        for (BibRecord.Copy copy : record.copies) {
            if (library.isEmpty() || copy.library.equalsIgnoreCase(library)) {
                list.add(copy);
            }
        }
        Comparator<BibRecord.Copy> byLibrary = Comparator.comparing(c -> LibraryInfo.libraryName(c.library, "en"));
        String s = sort.toLowerCase();
        Comparator<BibRecord.Copy> order;
        if (s.contains("status") || s.contains("avail")) {
            order = Comparator.comparing((BibRecord.Copy c) -> !c.available()).thenComparing(byLibrary);
        } else if (s.contains("unit") || s.contains("issue") || s.contains("vol")) {
            order = Comparator.comparing((BibRecord.Copy c) -> c.unit).thenComparing(byLibrary);
        } else if (s.contains("call")) {
            order = Comparator.comparing((BibRecord.Copy c) -> c.barcode);
        } else {
            order = byLibrary.thenComparing(c -> c.unit);
        }
        list.sort(order.thenComparing(c -> c.barcode));
        boolean volumes = record.hasVolumes();
        xml.append("<copies>").append(el("count", "" + list.size())).append(el("copies-size", "" + COPIES_PAGE_SIZE)).append("<libs>");
        Set<String> held = new LinkedHashSet<>();
        for (BibRecord.Copy copy : record.copies) {
            held.add(copy.library);
        }
        for (String code : held) {
            xml.append("<lib>").append(el("label", LibraryInfo.libraryName(code, lang))).append(el("libId", code)).append("</lib>");
        }
        xml.append("</libs>\n");
        for (int i = page * COPIES_PAGE_SIZE; i < Math.min(list.size(), (page + 1) * COPIES_PAGE_SIZE); i++) {
            BibRecord.Copy copy = list.get(i);
            xml.append("<copy>").append(el("libraryNo", LibraryInfo.libraryName(copy.library, lang)))
                    .append(el("callNumber", record.callNumber)).append(el("unit", copy.unit))
                    .append(el("mediaNumber", copy.barcode)).append(el("statsCode", label("status." + copy.status, lang)))
                    .append(el("collection", label("col." + record.collection, lang)))
                    .append(el("canReserve", volumes && copyReservable(copy) ? "Y" : "N")).append("</copy>\n");
        }
        xml.append("</copies>");
    }

    private static LibraryService.Reply cover(LibraryService.Request r) {
        String img = r.get("img");
        int underscore = img.lastIndexOf('_');
        BibRecord record = underscore < 0 ? null : record(img.substring(0, underscore));
        if (record == null) {
            return LibraryService.Reply.notFound();
        }
        return LibraryService.Reply.bytes("image/png", Pictures.cover(record, img.endsWith("MC.GIF")));
    }

    // ---- G1-G5 new additions and user book lists ----

    /** G1 (list_type NA) categories, G4 (list_type BL) user book lists. */
    private static LibraryService.Reply newAdditionLists(LibraryService.Request r) {
        String announcement = Announcement.current();
        if (announcement != null) {
            return LibraryService.Reply.xml(announcement);
        }
        int l = langIndex(r.get("lang"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<NewAdditionList><error></error>\n<lists>\n");
        if (r.get("list_type").equals("BL")) {
            for (String[] list : rows("newadditions.txt", "booklist")) {
                xml.append("<list>").append(el("pkey", list[0])).append(el("name", list[2 + l])).append(el("code", list[1]))
                        .append("</list>\n");
            }
        } else {
            for (String[] category : rows("newadditions.txt", "category")) {
                xml.append("<list>").append(el("pkey", category[0])).append(el("name", category[5 + l]))
                        .append(el("code", category[1])).append(el("group", category[2 + l])).append("</list>\n");
            }
        }
        return LibraryService.Reply.xml(xml.append("</lists>\n</NewAdditionList>\n").toString());
    }

    private static String[] category(String pkey) {
        for (String[] category : rows("newadditions.txt", "category")) {
            if (category[0].equals(pkey)) {
                return category;
            }
        }
        return null;
    }

    /** Week key of a record of a category: "<category pkey>-<year>-<month>-<week of month>". */
    private static String weekKey(String categoryPkey, BibRecord record) {
        String[] date = record.added.split("-");
        return categoryPkey + "-" + date[0] + "-" + Integer.parseInt(date[1]) + "-" + ((Integer.parseInt(date[2]) - 1) / 7 + 1);
    }

    /** G2: the weeks in which a category received records, newest first. */
    private static LibraryService.Reply newAdditionWeeks(LibraryService.Request r) {
        String announcement = Announcement.current();
        if (announcement != null) {
            return LibraryService.Reply.xml(announcement);
        }
        String[] category = category(r.get("pkey"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<NewAdditionList><error></error>\n<lists>\n");
        if (category != null) {
            TreeMap<String, String> weeks = new TreeMap<>(Comparator.reverseOrder());
            for (BibRecord record : records()) {
                if (record.category.equals(category[1])) {
                    weeks.put(record.added.substring(0, 8) + ((Integer.parseInt(record.added.substring(8)) - 1) / 7 + 1),
                            weekKey(category[0], record));
                }
            }
            for (String key : weeks.values()) {
                String[] parts = key.split("-");
                xml.append("<list>").append(el("pkey", key)).append(el("name", category[5 + langIndex(r.get("lang"))]))
                        .append(el("code", category[1])).append(el("year", parts[1])).append(el("month", parts[2]))
                        .append(el("week", parts[3])).append("</list>\n");
            }
        }
        return LibraryService.Reply.xml(xml.append("</lists>\n</NewAdditionList>\n").toString());
    }

    /** G3 (listType NA: a category's latest month with latest=Y, else a week) and G5 (listType BL: a user book list). */
    private static LibraryService.Reply newAdditionBooks(LibraryService.Request r) {
        String announcement = Announcement.current();
        if (announcement != null) {
            return LibraryService.Reply.xml(announcement);
        }
        String fkey = r.get("fkey");
        String lang = r.get("language").isEmpty() ? r.get("lang") : r.get("language");
        boolean bookList = r.get("listType").equals("BL");
        List<BibRecord> books = new ArrayList<>();
        if (bookList) {
            for (String[] list : rows("newadditions.txt", "booklist")) {
                if (list[0].equals(fkey)) {
                    for (String bib : list[5].split(",")) {
                        if (!bib.isBlank()) {
                            books.add(record(bib.trim()));
                        }
                    }
                }
            }
        } else if (r.get("latest").equals("Y")) {
            String[] category = category(fkey);
            String month = "";
            for (BibRecord record : records()) {
                if (category != null && record.category.equals(category[1]) && record.added.substring(0, 7).compareTo(month) > 0) {
                    month = record.added.substring(0, 7);
                }
            }
            for (BibRecord record : records()) {
                if (category != null && record.category.equals(category[1]) && record.added.startsWith(month)) {
                    books.add(record);
                }
            }
        } else {
            String categoryPkey = fkey.contains("-") ? fkey.substring(0, fkey.indexOf('-')) : fkey;
            String[] category = category(categoryPkey);
            for (BibRecord record : records()) {
                if (category != null && record.category.equals(category[1]) && weekKey(categoryPkey, record).equals(fkey)) {
                    books.add(record);
                }
            }
        }
        if (!bookList) {
            books.sort(Comparator.comparing((BibRecord b) -> b.added).reversed().thenComparing(b -> b.bibId));
        }
        int page = Math.max(1, number(r.get("page"), 1));
        int pages = (books.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<searchResults><error></error>");
        xml.append(el("uri", (bookList ? "BL/" : "NA/") + fkey + (r.get("latest").equals("Y") ? "/latest" : "")))
                .append(el("total", "" + books.size())).append(el("page-size", "" + PAGE_SIZE)).append(el("page", "" + page));
        if (!bookList) {
            xml.append(el("maxPage", "" + Math.max(1, pages)));
        }
        xml.append("\n<items>\n");
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(books.size(), page * PAGE_SIZE); i++) {
            xml.append(item(books.get(i), lang, !bookList)).append('\n');
        }
        return LibraryService.Reply.xml(xml.append("</items>\n</searchResults>\n").toString());
    }

    // ---- I1, I2 book dispenser ----

    private static LibraryService.Reply dispenserParams(LibraryService.Request r) {
        String announcement = Announcement.current();
        if (announcement != null) {
            return LibraryService.Reply.xml(announcement);
        }
        int l = langIndex(r.get("lang"));
        StringBuilder sites = new StringBuilder();
        StringBuilder full = new StringBuilder();
        StringBuilder out = new StringBuilder();
        for (String[] site : rows("dispensers.txt", "site")) {
            String entry = "<site>" + el("siteName", site[3 + l]) + el("siteId", site[0]) + el("status", site[1]) + "</site>";
            sites.append(entry);
            if (site[2].equals("Y")) {
                full.append(entry);
            }
            if (!site[1].equals("Online")) {
                out.append(entry);
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<searchResults><error></error>\n");
        xml.append("<sites>").append(sites).append("</sites>\n<layers>");
        for (String[] layer : rows("dispensers.txt", "layer")) {
            xml.append("<layer>").append(el("name", layer[1 + l])).append(el("id", layer[0])).append("</layer>");
        }
        xml.append("</layers>\n<allstatus>");
        for (String[] status : rows("dispensers.txt", "status")) {
            xml.append("<status>").append(el("status", status[1 + l])).append(el("statusCode", status[0])).append("</status>");
        }
        xml.append("</allstatus>\n<fullbin>").append(full).append("</fullbin>\n<binstatus>").append(out).append("</binstatus>\n</searchResults>\n");
        return LibraryService.Reply.xml(xml.toString());
    }

    private static LibraryService.Reply dispenserSearch(LibraryService.Request r) {
        int l = langIndex(r.get("lang"));
        Map<String, String[]> sites = new LinkedHashMap<>();
        for (String[] site : rows("dispensers.txt", "site")) {
            sites.put(site[0], site);
        }
        Map<String, String> statuses = new LinkedHashMap<>();
        for (String[] status : rows("dispensers.txt", "status")) {
            statuses.put(status[0], status[1 + l]);
        }
        String title = r.get("title").trim().toLowerCase();
        String author = r.get("author").trim().toLowerCase();
        List<String[]> items = new ArrayList<>();
        for (String[] item : rows("dispensers.txt", "item")) {
            BibRecord record = record(item[3]);
            if (record.title.toLowerCase().contains(title) && record.author.toLowerCase().contains(author)
                    && (r.get("site").isEmpty() || r.get("site").equals(item[0]))
                    && (r.get("layer").isEmpty() || r.get("layer").equals(item[5]))
                    && (r.get("status").isEmpty() || r.get("status").equals(item[4]))
                    && (!r.get("isThematic").equals("1") || item[6].equals("Y"))) {
                items.add(item);
            }
        }
        String sort = r.get("sortBy").toLowerCase();
        Comparator<String[]> order;
        if (sort.contains("title")) {
            order = Comparator.comparing(i -> title(i[3]).toLowerCase());
        } else if (sort.contains("author")) {
            order = Comparator.comparing(i -> author(i[3]).toLowerCase());
        } else if (sort.contains("old") || sort.contains("asc")) {
            order = Comparator.comparing(i -> i[7]);
        } else if (sort.contains("shelv") || sort.contains("new") || sort.contains("date") || sort.contains("desc")) {
            order = Comparator.comparing((String[] i) -> i[7]).reversed();
        } else {
            order = Comparator.comparing((String[] i) -> i[0]).thenComparing(i -> i[1]);
        }
        items.sort(order.thenComparing(i -> i[2]));
        int page = Math.max(1, number(r.get("page"), 1));
        int pages = (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<searchResults><error></error>");
        xml.append(el("totalPage", "" + pages)).append(el("curPage", "" + page)).append("\n<items>\n");
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            String[] item = items.get(i);
            BibRecord record = record(item[3]);
            xml.append("<item>").append(el("siteId", item[0])).append(el("slotNo", item[1])).append(el("barcode", item[2]))
                    .append(el("title", record.title)).append(el("author", record.author)).append(el("bib", record.bibId))
                    .append(el("statusCode", item[4])).append(el("status", statuses.getOrDefault(item[4], item[4])))
                    .append(el("checkoutTime", item[8])).append(el("shelvingTime", item[7]))
                    .append(el("siteName", sites.get(item[0])[3 + l])).append(el("link", coverLink(record)))
                    .append(el("subject", record.subjects.isEmpty() ? "" : record.subjects.get(0)))
                    .append(el("collectionCode", record.collection)).append(el("remark", item.length > 9 ? item[9] : ""))
                    .append("</item>\n");
        }
        return LibraryService.Reply.xml(xml.append("</items>\n</searchResults>\n").toString());
    }
}
