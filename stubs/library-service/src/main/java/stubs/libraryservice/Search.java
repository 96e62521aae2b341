/*
 * Stand-in search engine of the replacement library service (F1-F3): a query is a list of
 * clauses, carried by the app as an opaque, self-contained value (the results' filter and page links) that the search reads back.
 *
 * Clauses (one per line before encoding):
 *   any:WORDS                 simple search, every word in title, author, subject or ISBN
 *   adv:MATCH:FIELDS:TEXT     advanced search; MATCH all/any/phrase/none words, FIELDS comma-separated
 *   fmt:V  col:V  cls:V  lib:CODE  year:V  lang:V  place:V   limits; values of one kind are or-ed
 *   sort:KEY                  order of the results
 *   drop:CLAUSE               removes CLAUSE when queries are merged (remove-term values)
 */
package stubs.libraryservice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

class Search {
    static final String[] SORTS = {"relevance", "recentAddItemFirst", "author", "title", "oldPublishDateFirst", "newPublishDateFirst"};

    /** A query: its clauses (sort excluded) and its sort key. */
    static class Query {
        final Set<String> clauses = new LinkedHashSet<>();
        String sort = "";

        Query copy() {
            Query q = new Query();
            q.clauses.addAll(clauses);
            q.sort = sort;
            return q;
        }

        Query with(String clause) {
            Query q = copy();
            q.clauses.add(clause);
            return q;
        }

        /** The opaque value of this query: "Q" + base64url of its lines. */
        String encode() {
            List<String> lines = new ArrayList<>(clauses);
            if (!sort.isEmpty()) {
                lines.add("sort:" + sort);
            }
            return "Q" + Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Reads an opaque value back; values that are not ours give an empty query. */
    static Query decode(String value) {
        Query q = new Query();
        if (value == null || !value.startsWith("Q")) {
            return q;
        }
        String text;
        try {
            text = new String(Base64.getUrlDecoder().decode(value.substring(1)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return q;
        }
        for (String line : text.split("\n")) {
            if (line.startsWith("sort:")) {
                q.sort = line.substring(5);
            } else if (!line.isEmpty()) {
                q.clauses.add(line);
            }
        }
        return q;
    }

    /**
     * Merges the filterLink values of F3: union of the clauses, the sort of a sort-only value before any
     * other sort, then the drop clauses applied.
     */
    static Query merge(List<String> values) {
        Query merged = new Query();
        String sortOnly = "";
        for (String value : values) {
            Query q = decode(value);
            merged.clauses.addAll(q.clauses);
            if (!q.sort.isEmpty()) {
                if (q.clauses.isEmpty()) {
                    sortOnly = q.sort;
                } else {
                    merged.sort = q.sort;
                }
            }
        }
        if (!sortOnly.isEmpty()) {
            merged.sort = sortOnly;
        }
        for (String clause : new ArrayList<>(merged.clauses)) {
            if (clause.startsWith("drop:")) {
                merged.clauses.remove(clause);
                merged.clauses.remove(clause.substring(5));
            }
        }
        return merged;
    }

    /** Records matching every clause, in the query's order. */
    static List<BibRecord> run(Query q) {
        List<BibRecord> found = new ArrayList<>();
        for (BibRecord record : Catalogue.records()) {
            if (matches(record, q)) {
                found.add(record);
            }
        }
        Comparator<BibRecord> order;
        switch (q.sort) {
            case "recentAddItemFirst": order = Comparator.comparing((BibRecord r) -> r.added).reversed(); break;
            case "author": order = Comparator.comparing((BibRecord r) -> r.author.toLowerCase(Locale.ROOT)); break;
            case "title": order = Comparator.comparing((BibRecord r) -> r.title.toLowerCase(Locale.ROOT)); break;
            case "oldPublishDateFirst": order = Comparator.comparing((BibRecord r) -> r.year); break;
            case "newPublishDateFirst": order = Comparator.comparing((BibRecord r) -> r.year).reversed(); break;
            default: order = Comparator.comparing((BibRecord r) -> -score(r, q)); break;
        }
        found.sort(order.thenComparing(r -> r.bibId));
        return found;
    }

    private static boolean matches(BibRecord record, Query q) {
        Map<String, Boolean> limits = new LinkedHashMap<>();
        for (String clause : q.clauses) {
            int colon = clause.indexOf(':');
            String kind = clause.substring(0, colon);
            String arg = clause.substring(colon + 1);
            switch (kind) {
                case "any":
                    if (!allWords(text(record, "text"), arg)) {
                        return false;
                    }
                    break;
                case "adv":
                    String[] parts = arg.split(":", 3);
                    if (!advanced(record, parts[0], parts[1], parts[2])) {
                        return false;
                    }
                    break;
                case "fmt": case "col": case "cls": case "lib": case "year": case "lang": case "place":
                    limits.merge(kind, limit(record, kind, arg), Boolean::logicalOr);
                    break;
                default:
                    break;
            }
        }
        return !limits.containsValue(false);
    }

    private static boolean limit(BibRecord record, String kind, String value) {
        switch (kind) {
            case "fmt": return record.format.equalsIgnoreCase(value);
            case "col": return record.collection.equalsIgnoreCase(value);
            case "cls": return record.itemClass.equalsIgnoreCase(value);
            case "year": return record.year.equals(value);
            case "lang": return record.language.equalsIgnoreCase(value);
            case "place": return record.place.equals(value);
            default:
                for (BibRecord.Copy copy : record.copies) {
                    if (copy.library.equalsIgnoreCase(value)) {
                        return true;
                    }
                }
                return false;
        }
    }

    private static boolean advanced(BibRecord record, String match, String fields, String criteria) {
        StringBuilder text = new StringBuilder();
        for (String field : fields.split(",")) {
            text.append(text(record, field)).append('\n');
        }
        String haystack = text.toString();
        switch (match) {
            case "any": return anyWord(haystack, criteria);
            case "phrase": return haystack.contains(criteria.toLowerCase(Locale.ROOT).trim());
            case "none": return !anyWord(haystack, criteria);
            default: return allWords(haystack, criteria);
        }
    }

    /** Lower-cased searchable text of a field: title, author, subject, isbn, publisher, callno, series or text (all). */
    static String text(BibRecord record, String field) {
        String value;
        switch (field) {
            case "title": value = record.title; break;
            case "author": value = record.author; break;
            case "subject": value = String.join("\n", record.subjects); break;
            case "isbn": value = record.isbn; break;
            case "publisher": value = record.publisher; break;
            case "callno": value = record.callNumber; break;
            default: value = record.title + "\n" + record.author + "\n" + String.join("\n", record.subjects) + "\n" + record.isbn;
        }
        return value.toLowerCase(Locale.ROOT);
    }

    static List<String> words(String criteria) {
        List<String> words = new ArrayList<>();
        for (String word : criteria.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /** A word matches text starting a word of the haystack; Chinese characters match anywhere. */
    static boolean has(String haystack, String word) {
        if (word.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN)) {
            return haystack.contains(word);
        }
        return Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(word)).matcher(haystack).find();
    }

    private static boolean allWords(String haystack, String criteria) {
        for (String word : words(criteria)) {
            if (!has(haystack, word)) {
                return false;
            }
        }
        return true;
    }

    private static boolean anyWord(String haystack, String criteria) {
        for (String word : words(criteria)) {
            if (has(haystack, word)) {
                return true;
            }
        }
        return false;
    }

    /** Relevance: each query word found in the title counts 3, in the author 2, elsewhere 1. */
    private static int score(BibRecord record, Query q) {
        int score = 0;
        for (String clause : q.clauses) {
            String criteria = clause.startsWith("any:") ? clause.substring(4)
                    : clause.startsWith("adv:") ? clause.split(":", 4)[3] : "";
            for (String word : words(criteria)) {
                score += has(text(record, "title"), word) ? 3 : has(text(record, "author"), word) ? 2 : 1;
            }
        }
        return score;
    }

    /** Maps an advanced-search match value of the app to all, any, phrase or none. */
    static String match(String value) {
        String v = value.toUpperCase(Locale.ROOT);
        if (v.equals("SHOULD") || v.equals("ANY") || v.equals("OR")) {
            return "any";
        }
        if (v.equals("PHRASE") || v.equals("EXACT")) {
            return "phrase";
        }
        if (v.equals("NOT") || v.equals("MUST_NOT") || v.equals("NONE")) {
            return "none";
        }
        return "all";
    }

    /** Maps an advanced-search field value of the app to a field of text(). */
    static String field(String value) {
        String v = value.toLowerCase(Locale.ROOT);
        switch (v) {
            case "title": case "author": case "subject": case "isbn": case "publisher": return v;
            case "callno": case "callnumber": case "call_number": return "callno";
            default: return "text";
        }
    }
}
