/*
 * Stand-in for the library's load-balancer / maintenance announcement (the reply the app's
 * LBMessageXmlParser reads in place of any other): while a test has set a type, the calls A1, B1, F1, G1-G5
 * and I1 answer with this announcement instead of their reply.
 * Texts come from data/announcement.txt; the maintenance page it points at is served by Patrons (web/maintenance).
 */
package stubs.libraryservice;

import java.util.LinkedHashMap;
import java.util.Map;

public class Announcement {
    private static volatile String type;

    /** Switches the announcement on with a type ("M" maintenance page, "B" message dialog), or off with null. */
    public static void set(String announcementType) {
        type = announcementType;
    }

    /** The announcement body to send instead of a reply, null when none is set. */
    public static String current() {
        String t = type;
        if (t == null) {
            return null;
        }
        Map<String, String> text = texts();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><announcement>");
        xml.append("<type>").append(LibraryService.esc(t)).append("</type>");
        xml.append("<remarks><en>").append(LibraryService.esc(text.get("remarks"))).append("</en><lastmodifydate>")
                .append(LibraryService.esc(text.get("lastmodifydate"))).append("</lastmodifydate></remarks>");
        xml.append("<URL>");
        for (String lang : new String[] {"en", "tc", "sc"}) {
            xml.append('<').append(lang).append('>').append(LibraryService.esc(LibraryService.BASE + "web/maintenance?lang=" + lang))
                    .append("</").append(lang).append('>');
        }
        xml.append("</URL><content>");
        for (String lang : new String[] {"en", "tc", "sc"}) {
            xml.append('<').append(lang).append('>').append(LibraryService.esc(text.get("content." + lang)))
                    .append("</").append(lang).append('>');
        }
        xml.append("</content><source>").append(LibraryService.esc(text.get("source"))).append("</source>");
        xml.append("<error>").append(LibraryService.esc(t)).append("</error></announcement>");
        return xml.toString();
    }

    /** Fields of data/announcement.txt. */
    static Map<String, String> texts() {
        Map<String, String> text = new LinkedHashMap<>();
        for (String line : LibraryService.lines("announcement.txt")) {
            int colon = line.indexOf(':');
            if (!line.startsWith("#") && colon > 0) {
                text.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return text;
    }
}
