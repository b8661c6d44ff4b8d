/*
 * Robolectric tests for what happens around app start: splash screen, tour, what's-new page,
 * promotion splash, menu web pages, in-app browser, sponsor banner, analytics hits and location
 * updates. Each test launches MainActivity, directly or through startApp, and follows each intent
 * that an activity starts. Results go back with returnResult, the way real navigation would.
 * Whether what's-new or the tour appear depends on earlier launches within the same test and on
 * items added to the test server. Analytics checks read Tracker.SENT_HITS, filtered by category
 * through hits, and menu groups are tapped by position through clickMenuEntry.
 */
package de.tallevik.babyplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;

import de.tallevik.babyplaces.activities.AppTourWizardActivity;
import de.tallevik.babyplaces.activities.InAppBrowserActivity;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.activities.PromotionSplashActivity;
import de.tallevik.babyplaces.activities.SplashScreenActivity;
import de.tallevik.babyplaces.activities.WebViewActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.Map;

/** Start sequence, tour, what's new, sponsor, web pages, background work. */
public class StartSequenceTest extends AppTestSupport {

    @Test
    public void firstRunGoesThroughTourAndWhatsNewToTheMainScreen() {
        // The device location is set before launch, so the first map load already has a Berlin
        // fix.
        placeDeviceAt(52.53, 13.41);
        MainActivity main = launch(MainActivity.class);
        // On a first run the main screen starts the splash, which shows the sponsor area.
        SplashScreenActivity splash = follow(main, SplashScreenActivity.class);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.sponsor_area).getVisibility());

        AppTourWizardActivity tour = follow(splash, AppTourWizardActivity.class);
        finishTour(tour);
        // Handing the tour's result back lets the splash go on to the what's-new page.
        returnResult(splash, tour);

        WebViewActivity whatsNew = follow(splash, WebViewActivity.class);
        // The page address reaches WebViewActivity as the intent's url extra. The title comes from
        // a string resource.
        assertEquals("http://localhost:8480/pages/whatsnew-2.html", whatsNew.getIntent().getStringExtra("url"));
        assertEquals(main.getString(R.string.whatsnew_title), ((TextView) whatsNew.findViewById(R.id.title)).getText());
        whatsNew.findViewById(R.id.back).performClick();
        returnResult(splash, whatsNew);
        // The splash finishes only after the what's-new page has been closed.
        waitFor("the splash to close", splash::isFinishing);

        waitFor("the menu's categories", () -> visibleTexts(main.findViewById(R.id.left_pane)).contains("SPIELEN"));
        waitFor("the markers of the Berlin places", () -> markerTitles(main).contains("Café Krümel"));
    }

    @Test
    public void laterRunShowsWhatsNewOnlyForANewItem() {
        // startApp has already gone through the first-run sequence, so this second launch shows
        // neither the tour nor an old what's-new item.
        startApp();
        MainActivity second = launch(MainActivity.class);
        SplashScreenActivity splash = follow(second, SplashScreenActivity.class);
        waitFor("the splash to close", splash::isFinishing);
        assertNull("no tour and no what's-new page", shadowOf(splash).getNextStartedActivity());

        // An item dated now counts as new, so only the third launch shows a what's-new page, with
        // the added item's url.
        server.addWhatsNewItem("Neu", "http://localhost:8480/pages/whatsnew-3.html", new Date());
        MainActivity third = launch(MainActivity.class);
        SplashScreenActivity thirdSplash = follow(third, SplashScreenActivity.class);
        WebViewActivity whatsNew = follow(thirdSplash, WebViewActivity.class);
        assertEquals("http://localhost:8480/pages/whatsnew-3.html", whatsNew.getIntent().getStringExtra("url"));
    }

    @Test
    public void aTurnOfTheDeviceDuringTheSplashLeavesOnlyTheNewSplashToGoOn() {
        startApp();
        server.addWhatsNewItem("Neu", "http://localhost:8480/pages/whatsnew-3.html", new Date());
        MainActivity again = launch(MainActivity.class);
        SplashScreenActivity splash = follow(again, SplashScreenActivity.class);
        letTheAppsLoadsEnd(); // the check is done; the splash waits out its time
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // recreate rebuilds the splash as a configuration change does and returns the new
        // instance. That new splash must close on its own, since the old one's check has already
        // ended.
        SplashScreenActivity turned = controllerOf(splash).recreate().get();
        waitFor("the new splash to close", turned::isFinishing);
    }

    @Test
    public void menuShowsTheTourAgain() {
        MainActivity main = startApp();
        clickMenuEntry(main, 5);
        AppTourWizardActivity tour = follow(main, AppTourWizardActivity.class);
        ViewPager pager = tour.findViewById(R.id.pager);
        assertEquals(7, pager.getAdapter().getCount());
        finishTour(tour);
        // Once the tour is finished on its last page, the page indicator is hidden.
        assertEquals(View.INVISIBLE, tour.findViewById(R.id.indicator).getVisibility());
    }

    @Test
    public void promotionSplashShowsOncePerReturnToTheForeground() {
        MainActivity main = launch(MainActivity.class);
        // The controller drives the lifecycle by hand. The loop below drains the intents from the
        // launch splash, so later reads see only new starts.
        ActivityController<MainActivity> controller = controllerOf(main);
        while (shadowOf(main).getNextStartedActivity() != null) ; // the launch splash

        // Stopping and then restarting counts as leaving the app and returning to the foreground,
        // which starts the promotion splash.
        controller.pause().stop();
        controller.restart().start().resume();
        PromotionSplashActivity promotion = follow(main, PromotionSplashActivity.class);
        assertEquals(View.VISIBLE, promotion.findViewById(R.id.sponsor_area).getVisibility());
        waitFor("the promotion to close", promotion::isFinishing);
        assertTrue(hits("Pampers Promotion").contains("Splashscreen"));

        // Only pause and resume here, with no stop in between: this return must not show the
        // promotion again.
        controller.pause();
        controller.resume();
        assertNull("no promotion again after the promotion itself", shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void menuOpensTheWebPagesWithTheirTitles() {
        MainActivity main = startApp();
        // Each row holds a menu group counted from the end, then the url resource and the title
        // resource. For example, {4, about_url, about_title} taps the fourth group from the end
        // and expects the about page.
        int[][] entries = {{4, R.string.about_url, R.string.about_title}, {3, R.string.places_imprint_url, R.string.places_imprint},
                {2, R.string.places_privacy_url, R.string.places_privacy}, {1, R.string.places_terms_url, R.string.places_terms_conditions}};
        for (int[] entry : entries) {
            clickMenuEntry(main, entry[0]);
            WebViewActivity page = follow(main, WebViewActivity.class);
            assertEquals(main.getString(entry[2]), ((TextView) page.findViewById(R.id.title)).getText());
            // The shadow WebView records the last address passed to loadUrl, so this checks which
            // page was requested.
            assertEquals(main.getString(entry[1]), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        }
        clickMenuEntry(main, 6); // account, then register: the licence link
        Activity account = follow(main, de.tallevik.babyplaces.activities.LoginMenuActivity.class);
        account.findViewById(R.id.register_account).performClick();
        Activity register = follow(account, de.tallevik.babyplaces.activities.RegisterEnterCredentialsActivity.class);
        register.findViewById(R.id.license_link).performClick();
        WebViewActivity licence = follow(register, WebViewActivity.class);
        assertEquals(main.getString(R.string.agb_title), ((TextView) licence.findViewById(R.id.title)).getText());
        assertEquals(main.getString(R.string.agb_url), shadowOf((WebView) licence.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void linksOnAWebPageOpenTheInAppBrowserWithBackAndForward() {
        MainActivity main = startApp();
        clickMenuEntry(main, 4);
        WebViewActivity about = follow(main, WebViewActivity.class);
        WebView aboutView = about.findViewById(R.id.webview);
        // The link has no scheme. The next assertion shows that the in-app browser loads it with
        // the http scheme added.
        shadowOf(aboutView).getWebViewClient().shouldOverrideUrlLoading(aboutView, "localhost:8480/pages/imprint.html");

        InAppBrowserActivity browser = follow(about, InAppBrowserActivity.class);
        WebView web = browser.findViewById(R.id.webview);
        assertEquals("http://localhost:8480/pages/imprint.html", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView does not load pages, so history entries are pushed by hand to
        // stand for the loaded pages.
        shadowOf(web).pushEntryToHistory("http://localhost:8480/pages/imprint.html"); // the page loads
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8480/pages/privacy.html");
        assertEquals("http://localhost:8480/pages/privacy.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("http://localhost:8480/pages/privacy.html");
        // The button states are asserted only after a progress of 100 is reported, which is when
        // the browser updates them.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(browser.findViewById(R.id.navigate_back).isEnabled());
        assertFalse(browser.findViewById(R.id.navigate_forward).isEnabled());
        browser.findViewById(R.id.navigate_back).performClick();
        // The shadow counts goBack calls, so this checks that the back button called goBack once.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(browser.findViewById(R.id.navigate_forward).isEnabled());
        browser.findViewById(R.id.navigate_forward).performClick();
        assertEquals(1, shadowOf(web).getGoForwardInvocations());

        // A link with a mail scheme is not loaded in the WebView. It is handed on as an intent
        // carrying the same data string.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@example.org");
        Intent mail = shadowOf(browser).getNextStartedActivity();
        assertEquals("mailto:info@example.org", mail.getDataString());
    }

    @Test
    public void sponsorBannerInTheMenuOffersThePromotionApp() {
        MainActivity main = startApp();
        // The banner hit is already sent while the main screen starts.
        assertTrue(hits("Pampers Promotion").contains("Banner"));
        main.findViewById(R.id.btn_install_app).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        // The install button opens the store page through a market URI and sends a download hit.
        assertEquals("market://details?id=de.pampers.app", store.getDataString());
        assertTrue(hits("Pampers Promotion").contains("Download App"));
    }

    @Test
    public void analyticsRecordTheStartTheScreensAndTheChosenCategory() {
        MainActivity main = startApp();
        // The action of the first hit in the version category carries the app's version name.
        assertEquals("2.8", hits("App-Versionsnummer").get(0));
        // Exactly one device hit per start.
        assertEquals(1, hits("Device").size());
        String deviceId = Tracker.SENT_HITS.get(0).get("label");
        // A 36-character string of lowercase hex digits and hyphens, the shape of a textual UUID.
        assertTrue(deviceId.matches("[0-9a-f-]{36}"));
        // The id is kept in shared preferences named after the package, in mode 0 (private), under
        // the key deviceId.
        assertEquals("kept for later starts", deviceId, main.getSharedPreferences(main.getPackageName(), 0).getString("deviceId", null));
        assertTrue(Tracker.SENT_HITS.stream().anyMatch(hit -> "MainActivity".equals(hit.get("screen"))));

        clickMenuEntry(main, -3); // the third category from the top: "spielen"
        assertEquals("spielen", hits("Tap auf Kategorie").get(0));
        // Every hit that has a label carries the same device id.
        assertTrue(Tracker.SENT_HITS.stream().allMatch(hit -> hit.get("label") == null || deviceId.equals(hit.get("label"))));
    }

    @Test
    public void locationUpdatesReachTheMapAndLocateMe() {
        MainActivity main = startApp();
        GoogleMap map = googleMap(main);
        waitFor("the map at the code's fallback location", () -> map.getCameraPosition().target.latitude == 51.0);
        assertFalse("no location permission yet", map.isMyLocationEnabled());
        // Before any fix arrives, the app asks for fine location first in its most recent
        // permission request.
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        placeDeviceAt(48.14, 11.58); // the user grants access, and a fix in München arrives
        Location munich = new Location(LocationManager.GPS_PROVIDER);
        munich.setLatitude(48.14);
        munich.setLongitude(11.58);
        munich.setTime(System.currentTimeMillis());
        // The fix goes straight to the application's location helper instead of going through the
        // LocationManager.
        de.tallevik.babyplaces.app.BabyPlacesApplication.getInstance().getLocationHelper().onLocationChanged(munich);
        waitFor("the map's location layer", map::isMyLocationEnabled);

        main.findViewById(R.id.btn_position).performClick();
        waitFor("the München places", () -> markerTitles(main).contains("Café Milchzahn"));
        // The position button moves the camera to the new fix, checked to 1e-6 degrees.
        assertEquals(48.14, map.getCameraPosition().target.latitude, 1e-6);
    }

    // --- helpers ---

    private static void finishTour(AppTourWizardActivity tour) {
        ViewPager pager = tour.findViewById(R.id.pager);
        // Jumping to the last page without animation (false) makes the lets_go button appear
        // without stepping through each page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        waitFor("the tour's last page", () -> tour.findViewById(R.id.lets_go) != null);
        tour.findViewById(R.id.lets_go).performClick();
        // Tapping lets_go finishes the tour activity itself.
        assertTrue(tour.isFinishing());
    }

    /** Taps a group of the menu: counted from the end when positive (1 = terms), from the top when negative. */
    private static void clickMenuEntry(Activity main, int group) {
        ExpandableListView list = main.findViewById(R.id.left_pane).findViewById(android.R.id.list);
        int count = list.getExpandableListAdapter().getGroupCount();
        // Positive values count back from the group count: with eight groups, group 1 gives
        // position 7, the last group.
        int position = group > 0 ? count - group : -group - 1 + 1;
        // performItemClick takes a flat list position, which differs from the group index once
        // groups above it are expanded. Packing the group position and converting it keeps the tap
        // on the right group.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(position));
        list.performItemClick(null, flat, list.getExpandableListAdapter().getGroupId(position));
        // Runs the work that the click posted before the caller follows the started activity.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Returns the action of each sent hit whose category matches, in the order sent. The list is
     * empty when none match.
     */
    private static java.util.List<String> hits(String category) {
        java.util.List<String> actions = new java.util.ArrayList<>();
        for (Map<String, String> hit : Tracker.SENT_HITS) if (category.equals(hit.get("category"))) actions.add(hit.get("action"));
        return actions;
    }
}
