/*
 * Robolectric tests of the library information section, reached from home through the menu:
 * libraries by district with their detail tabs, map, static map, call and email; mobile library
 * stops for today and the coming days, checked against weekday, Sunday and holiday rules; and
 * nearest libraries from simulated locations. Further tests cover downloads of information and map
 * updates and their failures, and the menu pages for renewal methods, notices, registration and
 * book suggestions. Expected texts are the content LibraryService returns, and holidays() reads
 * holiday dates from the same descriptor resource, so date-dependent checks hold on any day they
 * run. The helpers at the end turn list views into rows of texts, click rows by text, read started
 * intents, fetch service pages and wait for the Google map.
 */
package com.branolor.lcsd.hkplmobileapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.branolor.lcsd.hkplmobileapp.libinfo.CustmapActivity;
import com.branolor.lcsd.hkplmobileapp.libinfo.OtherRenewFragment;
import com.branolor.lcsd.hkplmobileapp.libinfo.StaticLibraryInformationDetailsActivity;
import com.branolor.lcsd.hkplmobileapp.libinfo.StaticmapActivity;
import com.branolor.lcsd.hkplmobileapp.news.PopUpActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.libraryservice.LibraryService;

/** Library information, from the app's start through the menu "Library Information". */
@RunWith(RobolectricTestRunner.class)
public class LibraryInfoJobsTest {
    /**
     * Menu title used by every test that opens this section.
     */
    private static final String LIBRARY_INFO = "Library Information";

    @AfterClass
    public static void stopService() {
        // Runs once after all tests of this class have finished.
        LibraryService.stop();
    }

    // ---- libraries by district ----

    @Test
    public void libraryDetailsShowGeneralHoursServicesAndOpenMapCallAndEmail() throws Exception {
        Activity home = openLibraryInfo();
        // Clicking a region opens its district list, whose rows mix district headings with the
        // libraries under them.
        clickRow(home.findViewById(R.id.statiLibRegionListView), "Hong Kong Island");
        Activity district = AppDriver.followStarted(home, 3000);
        ListView libraries = district.findViewById(R.id.library_information_district_listview);
        // rowTexts joins each row's texts with spaces; every row here compares as a single text.
        assertEquals(List.of("Hong Kong Island", "Central and Western", "Sheung Wan Public Library", "Wan Chai",
                "Harbour Central Library", "Wan Chai Public Library", "Eastern", "Quarry Bay Public Library"), rowTexts(libraries));

        clickRow(libraries, "Harbour Central Library");
        Activity details = AppDriver.followStarted(district, 3000);
        assertTrue(AppDriver.texts(details.getWindow().getDecorView()).containsAll(List.of("Harbour Central Library",
                "(Enquiries) 2921 0001", "(Renewal hotline) 2921 1001", "2921 9001", "cen@library.example",
                "66 Harbour Road, Causeway Bay", "MTR Causeway Bay Station, Exit E; bus 2, 5B, 10.")));

        // CALL_PHONE is granted up front so tapping the phone row places the call straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.static_lib_general_phone1_relativelayout).performClick();
        Intent call = nextStarted(details);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is dialled without the spaces shown on screen: "2921 0001" becomes
        // tel:29210001.
        assertEquals("tel:29210001", call.getDataString());

        details.findViewById(R.id.static_lib_general_email1_linearlayout).performClick();
        // Email also goes through a chooser, with the send intent inside it.
        Intent email = nextStarted(details).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"cen@library.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        details.findViewById(R.id.static_lib_general_address_relativelayout).performClick();
        Activity map = AppDriver.followStarted(details, 3000);
        assertEquals("66 Harbour Road, Causeway Bay", text(map, R.id.top_bar_item_details_title));
        GoogleMap googleMap = map(map);
        MarkerOptions marker = googleMap.getMarkers().get(0);
        assertEquals("Harbour Central Library", marker.getTitle());
        assertEquals(22.2795, marker.getPosition().latitude, 1e-9);
        assertEquals(114.1887, marker.getPosition().longitude, 1e-9);
        // The camera must be at zoom 17 exactly, hence the zero tolerance.
        assertEquals(17f, googleMap.getCameraZoom(), 0f);
        assertFalse("no location permission was given", googleMap.isMyLocationEnabled());

        details.findViewById(R.id.static_lib_general_address_static_map).performClick();
        Activity staticMap = AppDriver.followStarted(details, 3000);
        assertEquals(StaticmapActivity.class, staticMap.getClass());
        // The static map's WebView must have loaded this library's image file.
        assertTrue(shadowOf((WebView) staticMap.findViewById(R.id.staticmap_webView)).getLastLoadedUrl()
                .endsWith("/files/CEN_M_HIGH_EN.jpg"));

        TabHost tabs = details.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        AppDriver.idle(300);
        // Opening hours use the app's own format, with a dot after a and p.
        assertEquals("10:00 a.m. - 09:00 p.m.", text(details, R.id.static_lib_opening_value_mon));
        LocalDate today = LocalDate.now();
        // DayOfWeek ordinals run Monday 0 to Sunday 6, matching the array order; a Wednesday not
        // in holidays() gives ordinal 2 and so ll_wed, while any holiday gives ll_pub.
        int todayRow = holidays().contains(today.toString()) ? R.id.ll_pub
                : new int[] {R.id.ll_mon, R.id.ll_tue, R.id.ll_wed, R.id.ll_thu, R.id.ll_fri, R.id.ll_sat, R.id.ll_sun}[today.getDayOfWeek().ordinal()];
        int yellow = details.getResources().getColor(R.color.light_yellow);
        for (int row : new int[] {R.id.ll_mon, R.id.ll_tue, R.id.ll_wed, R.id.ll_thu, R.id.ll_fri, R.id.ll_sat, R.id.ll_sun, R.id.ll_pub}) {
            View line = details.findViewById(row);
            // A row counts as highlighted only when its background is a ColorDrawable of exactly
            // light_yellow; any other background counts as plain.
            boolean highlighted = line.getBackground() instanceof ColorDrawable && ((ColorDrawable) line.getBackground()).getColor() == yellow;
            // Exactly one row, today's, must be highlighted; the resource entry name identifies
            // the row in a failure message.
            assertEquals(details.getResources().getResourceEntryName(row), row == todayRow, highlighted);
        }

        tabs.setCurrentTab(2);
        AppDriver.idle(300);
        details.findViewById(R.id.static_library_info_servicefacilities_servicefacilities_linearlayout).performClick();
        Intent page = nextStarted(details);
        // The facilities row opens PopUpActivity with this library's facilities page in its url
        // extra.
        assertEquals(PopUpActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18765/libraryPage?libCode=CEN&page=facilities&lang=en", page.getStringExtra("url"));
        // Fetching that page from the service must return the facilities heading.
        assertTrue(get(page.getStringExtra("url")).contains("<h2>facilities</h2>"));
    }

    // ---- mobile library stops ----

    @Test
    public void mobileStopsTodayAndThisWeekFollowTimetableSundaysAndHolidays() throws Exception {
        Activity home = openLibraryInfo();
        clickRow(home.findViewById(R.id.mobileLibRegionListView), "New Territories");
        Activity districts = AppDriver.followStarted(home, 3000);
        ListView list = districts.findViewById(R.id.library_information_district_listview);
        // The district list starts with the region heading, followed by its districts.
        assertEquals(List.of("New Territories", "Yuen Long", "Sha Tin", "Tai Po"), rowTexts(list));
        clickRow(list, "Yuen Long");
        Activity stops = AppDriver.followStarted(districts, 3000);

        // Yuen Long: stop ML1S01 (Tin Shui Wai) serves Mon, Wed, Fri; ML1S02 (Town Square) Tue, Thu and some Saturdays.
        List<String> holidays = holidays();
        LocalDate today = LocalDate.now();
        // The today tab holds a header, today's stop or "No service", then two note rows; the size
        // of 4 fixes this layout.
        List<List<String>> todayRows = rows(stops.findViewById(R.id.mobile_library_info_today_listView));
        assertEquals(List.of("Service today"), todayRows.get(0));
        assertDay(today, holidays, todayRows.get(1));
        assertEquals("notes", 4, todayRows.size());

        ((TabHost) stops.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppDriver.idle(300);
        ListView week = stops.findViewById(R.id.mobile_library_info_this_week_listView);
        List<List<String>> weekRows = rows(week);
        // The week tab opens with the same two note rows as the today tab.
        assertEquals(todayRows.get(2), weekRows.get(0));
        assertEquals(todayRows.get(3), weekRows.get(1));
        // After the notes come 15 days from today, each as a date row followed by its stop row.
        int row = 2;
        for (int i = 0; i < 15; i++) {
            LocalDate day = today.plusDays(i);
            assertEquals(day.toString(), weekRows.get(row++).get(0));
            assertDay(day, holidays, weekRows.get(row++));
        }
        // 2 note rows plus 15 pairs gives 32 rows, and none may follow.
        assertEquals(weekRows.size(), row);

        // Searching starts at index 3, the first stop row, and stops at the first row served by
        // the Tin Shui Wai stop.
        int stop = 3;
        while (!weekRows.get(stop).contains("Tin Shui Wai Park car park, Tin Shui Wai")) {
            stop++;
        }
        week.getAdapter().getView(stop, null, week).performClick();
        Activity map = AppDriver.followStarted(stops, 3000);
        assertEquals("Mobile Library No. 1", map(map).getMarkers().get(0).getTitle());
        assertEquals("Light Rail Tin Shui Wai Stop.", text(map, R.id.text_transport));
        map.findViewById(R.id.txtPhone).performClick();
        // Without CALL_PHONE the first tap only requests the permission, seen as a
        // request-permissions intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(map).getAction());
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, shadowOf(map).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        map.findViewById(R.id.txtPhone).performClick();
        // Once the permission is granted, the tap shows a confirmation dialog, and its positive
        // button, button1, places the call.
        assertEquals("Call the library?\nPhone: 2921 0101", AppDriver.texts(AppDriver.lastDialogView()).get(0));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Intent call = nextStarted(map);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:29210101", call.getDataString());
    }

    /** A day of Yuen Long's timetable: no service on Sundays and holidays, a stop on weekdays. */
    private static void assertDay(LocalDate day, List<String> holidays, List<String> shown) {
        // Sundays and holiday dates show a single "No service" text, compared after trimming.
        if (day.getDayOfWeek() == DayOfWeek.SUNDAY || holidays.contains(day.toString())) {
            assertEquals(day.toString(), "No service", shown.get(0).trim());
        } else if (day.getDayOfWeek() != DayOfWeek.SATURDAY) {
            // getValue runs from Monday 1 to Sunday 7, so odd means Monday, Wednesday or Friday
            // and even means Tuesday or Thursday; e.g. Thursday is 4, so Town Square is expected
            // as the row's second text.
            boolean first = day.getDayOfWeek().getValue() % 2 == 1;
            assertEquals(day.toString(), first ? "Tin Shui Wai Park car park, Tin Shui Wai" : "Town Square, Yuen Long", shown.get(1));
        }
    }

    // ---- nearest libraries ----

    @Test
    public void nearestLibrariesFromLocationFixOrPermissionRowWhenLocationIsOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted, but both GPS and network providers are off, so the list can
        // show only the refresh header and a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Activity home = openLibraryInfo();
        ListView nearby = home.findViewById(R.id.nearbyLibListView);
        assertEquals(List.of(List.of("Refresh", "Nearby libraries"),
                List.of("Turn on location services to see the libraries nearest to you.")), rows(nearby));

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS back on, Refresh starts a new location lookup.
        nearby.getAdapter().getView(0, null, nearby).findViewById(R.id.nearby_lib_refresh).performClick();
        // The main looper clock is advanced 1.1 s after the refresh, before any location is
        // delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.2990);
        fix.setLongitude(114.1720);
        // The simulated location goes to listeners registered with LocationManager; the list then
        // shows the three nearest libraries, nearest first, in metres under 1 km and otherwise in
        // km to two decimals.
        shadowOf(locations).simulateLocation(fix);
        AppDriver.idle(200);
        assertEquals(List.of(List.of("Refresh", "Nearby libraries"), List.of("Tsim Sha Tsui Public Library", "30 m"),
                List.of("Mong Kok Public Library", "2.26 km"), List.of("Wan Chai Public Library", "2.46 km")), rows(nearby));

        // Row 0 is the header, so row 1 is the nearest library; tapping it starts its details,
        // keyed by libCode.
        nearby.getAdapter().getView(1, null, nearby).performClick();
        Intent details = nextStarted(home);
        assertEquals(StaticLibraryInformationDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("TST", details.getStringExtra("libCode"));

        Location dispenser = new Location(LocationManager.GPS_PROVIDER);
        dispenser.setLatitude(22.3828); // Sha Tin Town Hall Book Dispenser, listed under two short codes
        dispenser.setLongitude(114.1878);
        // This time the location is set before Refresh is tapped.
        shadowOf(locations).simulateLocation(dispenser);
        nearby.getAdapter().getView(0, null, nearby).findViewById(R.id.nearby_lib_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        AppDriver.idle(200);
        Set<String> names = new HashSet<>();
        // Rows 1 to 3 are the three nearest entries; subList's end index 4 is exclusive.
        for (List<String> row : rows(nearby).subList(1, 4)) {
            names.add(row.get(0));
        }
        // Three distinct names show that the dispenser appears in only one of these rows.
        assertEquals(names.toString(), 3, names.size());
    }

    // ---- information and map updates ----

    @Test
    public void infoAndMapUpdatesDownloadWhenServiceHasNewerOnes() throws Exception {
        FragmentActivity home = start();
        SharedPreferences prefs = home.getSharedPreferences("app", Context.MODE_PRIVATE);
        // An old last-update date makes the information the service offers newer than what the app
        // has.
        prefs.edit().putString("libInfoLastUpdateDate", "2026-01-01 00:00:00").commit();
        home.findViewById(R.id.top_bar_refresh).performClick();
        AppDriver.idle(2000);
        openMenu(home, LIBRARY_INFO);
        List<String> offered = AppDriver.texts(AppDriver.lastDialogView());
        // After refresh the offer dialog has three texts, the first two being download buttons
        // with counts.
        assertEquals(3, offered.size());
        assertTrue(offered.get(0), offered.get(0).matches("Download library information updates \\(\\d+\\)"));
        assertTrue(offered.get(1), offered.get(1).matches("Download map updates \\(\\d+\\)"));

        // Keeps the descriptor held on the application object so the test can check that the
        // download replaces it.
        Object descriptor = ((HkplMobileGlob) home.getApplication()).libraryInformationXmlResponse;
        ShadowDialog.getLatestDialog().findViewById(R.id.libinfo_update_info_btn).performClick();
        AppDriver.idle(2000);
        assertEquals(List.of("Library information has been updated.", "OK"), AppDriver.texts(AppDriver.lastDialogView()));
        // The stored information date becomes the service's date.
        assertEquals("2026-12-01 09:00:00", prefs.getString("libInfoLastUpdateDate", ""));
        assertNotSame(descriptor, ((HkplMobileGlob) home.getApplication()).libraryInformationXmlResponse);
        View bar = home.findViewById(R.id.library_info_update);
        // The update bar stays visible while the map update is still pending.
        assertEquals(View.VISIBLE, bar.getVisibility());

        bar.performClick();
        // Opening the bar now offers only the map update, two texts in all.
        assertEquals(2, AppDriver.texts(AppDriver.lastDialogView()).size());
        ShadowDialog.getLatestDialog().findViewById(R.id.libinfo_update_map_btn).performClick();
        AppDriver.idle(2000);
        assertEquals(List.of("Maps have been updated.", "OK"), AppDriver.texts(AppDriver.lastDialogView()));
        assertEquals("2026-11-15 09:00:00", prefs.getString("libMapLastUpdateDate", ""));
        // Once both downloads are done, the bar is hidden.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void failedDownloadAndMissingLibraryFileShowError() throws Exception {
        FragmentActivity home = start();
        openMenu(home, LIBRARY_INFO);
        // Stopping LibraryService before accepting the map download makes the download fail and
        // show the error dialog.
        LibraryService.stop();
        ShadowDialog.getLatestDialog().findViewById(R.id.libinfo_update_map_btn).performClick();
        AppDriver.idle(2000);
        assertEquals(List.of("An error occurred. Please try again.", "OK"), AppDriver.texts(AppDriver.lastDialogView()));

        // delete returns true only if WCH.xml was present in the app's files dir, so this also
        // checks that it existed.
        assertTrue(new File(home.getFilesDir(), "WCH.xml").delete());
        clickRow(home.findViewById(R.id.statiLibRegionListView), "Hong Kong Island");
        Activity district = AppDriver.followStarted(home, 3000);
        clickRow(district.findViewById(R.id.library_information_district_listview), "Wan Chai Public Library");
        Activity details = AppDriver.followStarted(district, 3000);
        // Opening Wan Chai Public Library without that file shows the error dialog.
        assertEquals("An error occurred. Please try again.", AppDriver.texts(AppDriver.lastDialogView()).get(0));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppDriver.idle(100);
        // Pressing OK on the error finishes the details screen.
        assertTrue(details.isFinishing());
    }

    // ---- other ways to renew, notices, registration and suggestions ----

    @Test
    public void otherRenewalMethodsShowContentAndDisclaimer() throws Exception {
        FragmentActivity home = start();
        openMenu(home, "Other Renewal Methods");
        // This menu entry puts OtherRenewFragment into the right pane instead of starting an
        // activity.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.rightpane) instanceof OtherRenewFragment);
        String content = home.getString(R.string.other_renew_content);
        // The WebView is loaded with data that includes the other_renew_content string.
        assertTrue(shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadData().data.contains(content));
        home.findViewById(R.id.about_disclaimer_btn).performClick();
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.about_disclaimer_content)
                .startsWith("The information in this app is provided for reference only."));
    }

    @Test
    public void noticesRegistrationAndSuggestionOpenTheirPagesInTheBrowser() throws Exception {
        FragmentActivity home = start();
        // Each pair is a menu title and the service page it must open in the browser.
        String[][] entries = {{"Library Notices", "notices.html"}, {"Online Registration", "registration.html"},
                {"Book Suggestion", "bookSuggestion.html"}};
        for (String[] entry : entries) {
            openMenu(home, entry[0]);
            Intent browser = shadowOf(home).getNextStartedActivity();
            // Other intents may be started first, so they are skipped until the ACTION_VIEW one
            // appears.
            while (!Intent.ACTION_VIEW.equals(browser.getAction())) {
                browser = shadowOf(home).getNextStartedActivity();
            }
            assertEquals("http://127.0.0.1:18765/web/" + entry[1], browser.getDataString());
            // The page must also be served, as HTML.
            assertTrue(get(browser.getDataString()).contains("<html"));
            // The right pane stays on HomeFragment, because these entries hand off to the browser.
            assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.rightpane) instanceof HomeFragment);
        }
    }

    // ---- helpers ----

    static FragmentActivity start() throws Exception {
        return AppDriver.startToHome(s -> { });
    }

    /** Home → menu "Library Information"; the map update the service offers at every start is put off. */
    static FragmentActivity openLibraryInfo() throws Exception {
        FragmentActivity home = start();
        openMenu(home, LIBRARY_INFO);
        // Cancels the update offer that opening this section shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.libinfo_update_cancel_btn).performClick();
        return home;
    }

    static void openMenu(Activity home, String title) {
        AppDriver.openMenu(home, title, 1000);
    }

    static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        // Uses the adapter's count, so rows that are not laid out on screen are built and read
        // too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(AppDriver.texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (List<String> row : rows(list)) {
            texts.add(String.join(" ", row));
        }
        return texts;
    }

    static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // contains matches a whole text in the row, and only the first matching row is
            // clicked.
            if (AppDriver.texts(row).contains(text)) {
                row.performClick();
                return;
            }
        }
        // Fails with the list's row texts so a mismatch shows what was there.
        throw new AssertionError("no row " + text + " in " + rowTexts(list));
    }

    static Intent nextStarted(Activity activity) {
        // Brief idle time lets the click's work start its activity before the queue is read.
        AppDriver.idle(100);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertFalse("nothing started", started == null);
        return started;
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static GoogleMap map(Activity map) {
        // Only CustmapActivity hosts the map fragment read below.
        assertEquals(CustmapActivity.class, map.getClass());
        // A one-element array lets the callback lambda store the map, since a lambda cannot assign
        // a local variable.
        GoogleMap[] ready = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) map).getSupportFragmentManager().findFragmentById(R.id.MapView))
                .getMapAsync(m -> ready[0] = m);
        // Idle time lets the fragment run the callback; if it has not run, null is returned.
        AppDriver.idle(100);
        return ready[0];
    }

    /** The holiday dates (yyyy-MM-dd) of the service's descriptor. */
    static List<String> holidays() throws Exception {
        List<String> dates = new ArrayList<>();
        try (InputStream in = LibraryService.class.getResourceAsStream("/data/libinfo/descriptor.xml")) {
            // Each holiday element's date attribute in yyyy-MM-dd form is captured, as long as no
            // '>' comes before it within the tag.
            Matcher m = Pattern.compile("<holiday [^>]*date=\"(\\d{4}-\\d{2}-\\d{2})").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (m.find()) {
                dates.add(m.group(1));
            }
        }
        return dates;
    }

    static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // The body is decoded as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
