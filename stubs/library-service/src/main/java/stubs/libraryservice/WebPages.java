/*
 * Stand-in for the library's web pages that the app opens in the browser or a WebView (string resources
 * forgot_pwd_URL, library_notices_url, lm_online_registration_url, lm_book_suggestion_url,
 * mobile_library_info_notes_url, email_alert_auto_login_*_link, mobile_payment_service_link; the
 * maintenance page of the announcement; the news pages of data/news.txt; the help pages of the help_site_url
 * setting, data/web/help.txt; the e-resource pages, data/web/eresources.txt). Fixed pages are the files under
 * data/web/; the card payment page is in Payments.
 */
package stubs.libraryservice;

import stubs.libraryservice.LibraryService.Reply;
import stubs.libraryservice.LibraryService.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubs.libraryservice.LibraryService.esc;

public class WebPages {
    static final List<String> PAGES = List.of("forgotPassword", "notices", "registration", "bookSuggestion",
            "mobileLibraryNotes", "emailAlertAutoLoginEnabled", "emailAlertAutoLoginDisabled", "mobilePaymentService");

    static void register(LibraryService s) {
        for (String page : PAGES) {
            s.on("web/" + page + ".html", r -> Reply.html(String.join("\n", LibraryService.lines("web/" + page + ".html"))));
        }
        s.on("web/maintenance", WebPages::maintenance);
        for (Map<String, String> item : Notifications.news()) {
            s.on("web/news/" + item.get("code"), r -> newsPage(item, r));
        }
        for (String[] page : table("web/help.txt")) {
            s.on("help/" + page[0].replace("{lang}", "en").replace("{_tc}", ""), r -> page(page[1], page[2]));
            s.on("help/" + page[0].replace("{lang}", "tc").replace("{_tc}", "_tc"), r -> page(page[3], page[4]));
        }
        for (String[] page : table("web/eresources.txt")) {
            s.on(page[0], r -> page(page[1], page[2]));
        }
    }

    /** The lines of a data file other than comments, split at "|". */
    static List<String[]> table(String name) {
        List<String[]> rows = new ArrayList<>();
        for (String line : LibraryService.lines(name)) {
            if (!line.startsWith("#") && !line.isBlank()) {
                rows.add(line.split("\\s*\\|\\s*"));
            }
        }
        return rows;
    }

    /** A page of a title and one paragraph. */
    static Reply page(String title, String text) {
        return Reply.html(head(title) + "<h1>" + esc(title) + "</h1><p>" + esc(text) + "</p></body></html>");
    }

    /** Start of a page: doctype, head with the title, body start tag. */
    static String head(String title) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title></head><body>";
    }

    /** The page the maintenance announcement (type M) points at, in the language asked for. */
    static Reply maintenance(Request r) {
        Map<String, String> text = Announcement.texts();
        String lang = lang(r);
        return Reply.html(head(text.get("title." + lang)) + "<h1>" + esc(text.get("title." + lang)) + "</h1><p>"
                + esc(text.get("content." + lang)) + "</p><p>" + esc(text.get("remarks")) + " ("
                + esc(text.get("lastmodifydate")) + ")</p></body></html>");
    }

    /** The pop-up page of a news item: its text and display period. */
    static Reply newsPage(Map<String, String> item, Request r) {
        String lang = lang(r);
        String text = item.getOrDefault("desc." + lang, "");
        String from = Patrons.today.plusDays(Long.parseLong(item.get("from").replace("+", ""))).toString();
        String to = Patrons.today.plusDays(Long.parseLong(item.get("to").replace("+", ""))).toString();
        return Reply.html(head(text) + "<h1>" + esc(text) + "</h1><p>" + esc(from) + " – " + esc(to) + "</p></body></html>");
    }

    static String lang(Request r) {
        String lang = r.get("lang");
        return lang.equals("tc") || lang.equals("sc") ? lang : "en";
    }
}
