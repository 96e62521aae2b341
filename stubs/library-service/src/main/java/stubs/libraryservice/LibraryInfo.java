/*
 * Stand-in for the library's information services (A1 resources update, H1 library information
 * ZIP, H2 map ZIP, H3 library photo), computed from the files under data/ (libinfo/, libmap/, news.txt,
 * terms.txt). main() writes the app's offline assets (resources, libInfo.zip) from the same code.
 */
package stubs.libraryservice;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubs.libraryservice.Catalogue.el;

public class LibraryInfo {
    /** The app's versionName; A1 announces it unless a test sets announcedVersion. */
    static final String APP_VERSION = "1.0";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] LANGS = {"EN", "TC", "SC"};

    /** Test hook: the currentAndroidVersion A1 announces (e.g. "2.0" to announce a newer app); reset at each start. */
    public static volatile String announcedVersion = APP_VERSION;

    private static Map<String, Element> libs;
    private static byte[] infoZip;
    private static byte[] mapZip;

    static void register(LibraryService s) {
        synchronized (LibraryInfo.class) {
            announcedVersion = APP_VERSION;
            libs = null;
            infoZip = null;
            mapZip = null;
        }
        s.on("getResourcesUpdate", LibraryInfo::resourcesUpdate);
        s.on("libraryInfo", r -> LibraryService.Reply.bytes("application/zip", libInfoZip()));
        s.on("libraryMap", r -> LibraryService.Reply.bytes("application/zip", libMapZip()));
        s.on("libraryPhoto", LibraryInfo::photo);
        s.on("libraryPage", LibraryInfo::page);
    }

    // ---- descriptor data ----

    /** Codes of the libraries a patron can pick up at or search in: static libraries, then mobile libraries. */
    public static List<String> libraryCodes() {
        List<String> codes = new ArrayList<>();
        for (Element lib : libs().values()) {
            if (!lib.hasAttribute("book_dispenser_pickup")) {
                codes.add(lib.getAttribute("code"));
            }
        }
        return codes;
    }

    /** Name of a library (library code, dispenser pickup code or short code) in en, tc or sc; the code itself when unknown. */
    public static String libraryName(String code, String lang) {
        Element lib = lib(code);
        if (lib == null) {
            return code;
        }
        String attr = lang == null ? "en" : lang.toLowerCase();
        return lib.getAttribute(attr.equals("tc") || attr.equals("sc") ? attr : "en");
    }

    /** Short code (descriptor lib@pick) of a library code, the code itself when unknown. */
    public static String shortCode(String code) {
        Element lib = lib(code);
        return lib == null ? code : lib.getAttribute("pick");
    }

    /** Branch code (descriptor lib@bc) of a library code, the code itself when unknown. */
    static String branchCode(String code) {
        Element lib = lib(code);
        return lib == null ? code : lib.getAttribute("bc");
    }

    private static Element lib(String code) {
        for (Element lib : libs().values()) {
            if (lib.getAttribute("code").equals(code) || lib.getAttribute("pick").equals(code)
                    || lib.getAttribute("book_dispenser_pickup").equals(code)) {
                return lib;
            }
        }
        return null;
    }

    /** Every lib element of the descriptor (static, mobile and dispenser), by code. */
    static synchronized Map<String, Element> libs() {
        if (libs == null) {
            Map<String, Element> found = new LinkedHashMap<>();
            for (String section : new String[] {"staticLib", "PickupmobileStop", "bookDispenser"}) {
                for (Element lib : elements(section, "lib")) {
                    found.put(lib.getAttribute("code"), lib);
                }
            }
            libs = found;
        }
        return libs;
    }

    /** The tag elements inside the descriptor's section element. */
    private static List<Element> elements(String section, String tag) {
        List<Element> found = new ArrayList<>();
        Element element = (Element) descriptor().getElementsByTagName(section).item(0);
        NodeList list = element.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            found.add((Element) list.item(i));
        }
        return found;
    }

    static Document descriptor() {
        return document("libinfo/descriptor.xml");
    }

    private static Document document(String name) {
        try (InputStream in = LibraryInfo.class.getResourceAsStream("/data/" + name)) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] data(String name) {
        try (InputStream in = LibraryInfo.class.getResourceAsStream("/data/" + name)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** First line of a datetimefile.txt under data/ (libinfo or libmap). */
    private static String dataDate(String dir) {
        return new String(data(dir + "/datetimefile.txt"), StandardCharsets.UTF_8).split("\n")[0].trim();
    }

    // ---- H1, H2, H3 ----

    /** H1: descriptor.xml, datetimefile.txt, <code>.xml per library, mobile library and dispenser, <stop>.xml per mobile stop, map images. */
    static synchronized byte[] libInfoZip() {
        if (infoZip == null) {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            entries.put("descriptor.xml", data("libinfo/descriptor.xml"));
            entries.put("datetimefile.txt", data("libinfo/datetimefile.txt"));
            for (String code : libs().keySet()) {
                entries.put(code + ".xml", data("libinfo/" + code + ".xml"));
            }
            for (Element stop : elements("mobileStop", "stop")) {
                entries.put(stop.getAttribute("code") + ".xml", data("libinfo/" + stop.getAttribute("code") + ".xml"));
            }
            entries.putAll(maps());
            infoZip = zip(entries);
        }
        return infoZip;
    }

    /** H2: datetimefile.txt of the maps and <code>_M_HIGH_<LANG>.jpg per library and dispenser. */
    static synchronized byte[] libMapZip() {
        if (mapZip == null) {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            entries.put("datetimefile.txt", data("libmap/datetimefile.txt"));
            entries.putAll(maps());
            mapZip = zip(entries);
        }
        return mapZip;
    }

    private static Map<String, byte[]> maps() {
        Map<String, byte[]> maps = new LinkedHashMap<>();
        List<Element> mapped = elements("staticLib", "lib");
        mapped.addAll(elements("bookDispenser", "lib"));
        for (Element lib : mapped) {
            for (String lang : LANGS) {
                maps.put(lib.getAttribute("code") + "_M_HIGH_" + lang + ".jpg",
                        Pictures.map(lib.getAttribute("code"), lib.getAttribute("en"), lang));
            }
        }
        return maps;
    }

    private static byte[] zip(Map<String, byte[]> entries) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                    ZipEntry zipEntry = new ZipEntry(entry.getKey());
                    zipEntry.setTime(0);
                    zip.putNextEntry(zipEntry);
                    zip.write(entry.getValue());
                    zip.closeEntry();
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** H3: photo of libCode in size L, M or H. */
    private static LibraryService.Reply photo(LibraryService.Request r) {
        String code = r.get("libCode");
        if (lib(code) == null) {
            return LibraryService.Reply.notFound();
        }
        return LibraryService.Reply.bytes("image/jpeg", Pictures.photo(code, libraryName(code, "en"), r.get("size")));
    }

    /** The web pages of a library's otherInfo links: facilities, book drop or study room, from the pages of its data file. */
    private static LibraryService.Reply page(LibraryService.Request r) {
        String code = r.get("libCode");
        if (lib(code) == null) {
            return LibraryService.Reply.notFound();
        }
        NodeList pages = ((Element) document("libinfo/" + code + ".xml").getElementsByTagName("pages").item(0))
                .getElementsByTagName(r.get("page"));
        if (pages.getLength() == 0) {
            return LibraryService.Reply.notFound();
        }
        String lang = r.get("lang");
        String text = ((Element) pages.item(0)).getElementsByTagName(lang.equals("tc") || lang.equals("sc") ? lang : "en")
                .item(0).getTextContent();
        return LibraryService.Reply.html("<html><head><meta charset=\"utf-8\"><title>" + LibraryService.esc(libraryName(code, lang))
                + "</title></head><body><h1>" + LibraryService.esc(libraryName(code, lang)) + "</h1><h2>"
                + LibraryService.esc(r.get("page")) + "</h2><p>" + LibraryService.esc(text) + "</p></body></html>");
    }

    // ---- A1 ----

    private static LibraryService.Reply resourcesUpdate(LibraryService.Request r) {
        String announcement = Announcement.current();
        if (announcement != null) {
            return LibraryService.Reply.xml(announcement);
        }
        return LibraryService.Reply.xml(resources(r, LocalDateTime.now()));
    }

    /** The ResourcesUpdate reply for a request at a time. */
    static String resources(LibraryService.Request r, LocalDateTime now) {
        LocalDate today = now.toLocalDate();
        String lastNewsCheck = r.get("libNewsLastUpdateDate");
        int unread = 0;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ResourcesUpdate>\n<error></error>\n<LibraryNews>\n");
        for (Map<String, String> news : blocks("news.txt")) {
            LocalDate from = today.plusDays(Integer.parseInt(news.get("from").replace("+", "")));
            LocalDate to = today.plusDays(Integer.parseInt(news.get("to").replace("+", "")));
            if (today.isBefore(from) || today.isAfter(to)) {
                continue;
            }
            String published = now.plusDays(Integer.parseInt(news.get("published").replace("+", ""))).format(STAMP);
            if (!r.get("isFirstTime").equals("Y") && lastNewsCheck.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")
                    && published.compareTo(lastNewsCheck) > 0) {
                unread++;
            }
            String code = news.get("code");
            xml.append("<item>").append(el("newsCode", code)).append(el("newsType", news.get("type")));
            for (String[] size : new String[][] {{"newsImageLowResPath", "L"}, {"newsImageNormalResPath", "M"}, {"newsImageHighResPath", "H"}}) {
                xml.append(el(size[0], "ImageAction?imageId=" + code + "&type=libraryNews&size=" + size[1]));
            }
            xml.append(el("newsURL", news.get("url.en"))).append(el("newsURLTc", news.get("url.tc")))
                    .append(el("newsURLSc", news.get("url.sc"))).append(el("displayEffectiveFrom", from.toString()))
                    .append(el("displayEffectiveTo", to.toString())).append(el("DESC_EN", news.get("desc.en")))
                    .append(el("DESC_TC", news.get("desc.tc"))).append(el("DESC_SC", news.get("desc.sc"))).append("</item>\n");
        }
        xml.append("</LibraryNews>\n<TermsAndConditions>\n");
        for (Map<String, String> tac : blocks("terms.txt")) {
            xml.append("<tac>").append(el("type", tac.get("type"))).append(el("en", tac.get("en")))
                    .append(el("tc", tac.get("tc"))).append(el("sc", tac.get("sc"))).append("</tac>\n");
        }
        xml.append("</TermsAndConditions>\n");
        xml.append(el("libInfoUpdateAvailable", newer(dataDate("libinfo"), r.get("libInfoLastUpdateDate")) ? "Y" : "N")).append('\n');
        xml.append(el("libMapUpdateAvailable", newer(dataDate("libmap"), r.get("libMapLastUpdateDate")) ? "Y" : "N")).append('\n');
        xml.append(el("libInfoUpdateEstimatedSizeInKB", "" + (libInfoZip().length + 1023) / 1024)).append('\n');
        xml.append(el("libMapUpdateEstimatedSizeInKB", "" + (libMapZip().length + 1023) / 1024)).append('\n');
        xml.append(el("currentAndroidVersion", announcedVersion)).append('\n');
        xml.append(el("unreadLibNewsCount", "" + unread)).append('\n');
        xml.append(el("libNewsNotfLastUpdateDate", now.format(STAMP))).append('\n');
        xml.append(el("MCnt", "" + now.atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli())).append('\n');
        xml.append(el("device", deviceKey(r))).append('\n');
        return xml.append("</ResourcesUpdate>\n").toString();
    }

    /** True when the data's date is later than the date the app has (missing or malformed counts as never). */
    private static boolean newer(String dataDate, String appDate) {
        return !appDate.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") || dataDate.compareTo(appDate) > 0;
    }

    /** The device key the app sent, or a new one derived from its device id. */
    private static String deviceKey(LibraryService.Request r) {
        if (!r.get("devicePkey").isBlank()) {
            return r.get("devicePkey");
        }
        String id = r.get("androidMacAddr").isEmpty() ? r.get("deviceID") : r.get("androidMacAddr");
        return "DK" + UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 20).toUpperCase();
    }

    /** Blocks of "key: value" lines separated by blank lines. */
    private static List<Map<String, String>> blocks(String file) {
        List<Map<String, String>> blocks = new ArrayList<>();
        Map<String, String> current = null;
        for (String line : LibraryService.lines(file)) {
            if (line.startsWith("#")) {
                continue;
            }
            if (line.isBlank()) {
                current = null;
                continue;
            }
            if (current == null) {
                current = new LinkedHashMap<>();
                blocks.add(current);
            }
            int colon = line.indexOf(':');
            current.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        return blocks;
    }

    /**
     * Writes the app's offline assets into the folder given (src/main/assets): "resources", the A1 reply
     * to a first start, and "libInfo.zip", the H1 package.
     */
    public static void main(String[] args) throws IOException {
        Path assets = Paths.get(args.length > 0 ? args[0] : "src/main/assets");
        LibraryService.Request first = new LibraryService.Request("POST", "getResourcesUpdate", new LinkedHashMap<>(), new byte[0]);
        for (String[] field : new String[][] {{"newsLastUpdateDate", "1900-01-01 00:00:00"},
                {"libInfoLastUpdateDate", "1900-01-01 00:00:00"}, {"libMapLastUpdateDate", "1900-01-01 00:00:00"},
                {"language", "en"}, {"isFirstTime", "Y"}, {"libNewsLastUpdateDate", "1900-01-01 00:00:00"}}) {
            first.params.put(field[0], new ArrayList<>(List.of(field[1])));
        }
        Files.createDirectories(assets);
        Files.write(assets.resolve("resources"), resources(first, LocalDateTime.now()).getBytes(StandardCharsets.UTF_8));
        Files.write(assets.resolve("libInfo.zip"), libInfoZip());
    }
}
