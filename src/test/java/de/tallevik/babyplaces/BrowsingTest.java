/*
 * Runs Robolectric tests of browsing the main screen against the HTTP server that AppTestSupport
 * starts for each test on port 8480. Most tests place the device, start the app through its first
 * screens with startApp or openMainScreen, act on views, the map or the bottom lists, and then
 * assert on marker titles, list rows, started intents or shown dialogs. The helpers at the end
 * poll through waitFor: until the loading banner stays hidden, until the marker set stops
 * changing, until a menu row can be scrolled into view. Tests that stop the server and start a new
 * one store it back in the inherited field, so the @After step stops the newest one.
 */
package de.tallevik.babyplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.activities.PlaceDetailsActivity;
import de.tallevik.babyplaces.localstorage.CategoriesStorage;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.PlaceCategoryRating;
import de.tallevik.babyplaces.webservice.WSBabyPlaces;
import de.tallevik.babyplaces.webservice.WebServiceBase;
import de.tallevik.babyplaces.webservice.WebServiceResponseArray;
import de.tallevik.babyplaces.widgets.adapters.PlacesListAdapter;
import de.tallevik.babyplaces.widgets.placedetails.ContactInfoItemAnimatedCell;
import server.StandInServer;

/**
 * Browsing from the main screen: the category menu, the map, the bottom lists, a place's details
 * with its contact actions, and the error dialogs, all against the stand-in server.
 */
@Config(qualifiers = "w411dp-h840dp")
public class BrowsingTest extends AppTestSupport {

    /**
     * Place names the tests expect around 52.53, 13.41; used as the expected marker set, and their
     * count as the expected row count.
     */
    private static final List<String> BERLIN = Arrays.asList("Spielplatz am Kollwitzplatz", "Café Krümel",
            "Kindermuseum Entdeckerhaus", "Kinderbauernhof am Mauerpark", "Babywelt Mitte",
            "Kletterhafen Indoor-Spielplatz", "Familienzeit Lounge");

    /**
     * An array because it goes straight into waitForMarkers' varargs.
     */
    private static final String[] MUNICH = {"Spielplatz im Englischen Garten", "Café Milchzahn", "Mitmachmuseum an der Isar",
            "Tiergarten an der Isar", "Familienladen Schwabing"};

    // ------------------------------------------------------------------ category menu

    @Test
    public void pickingACategoryReloadsMapAndListsWithThatFilter() {
        placeDeviceAt(52.53, 13.41);
        // openMainScreen, unlike startApp, also waits until the markers stop changing.
        MainActivity main = openMainScreen();

        // Only rows the menu list has laid out are read, so containsAll checks the labels that are
        // visible now.
        List<String> menu = visibleTexts(main.findViewById(android.R.id.list));
        assertTrue(menu.containsAll(Arrays.asList("ALLE ORTE", "ESSEN & TRINKEN", "SPIELEN", "WICKELN & STILLEN",
                "AUSFLÜGE & KULTUR", "EINKAUFEN", "PARTNER")));
        // The menu must not show this label even though the category exists.
        assertFalse("meta categories stay out of the menu", menu.contains("GEHEIMTIPPS"));
        // The categories fetched at start are also cached and looked up here by identifier.
        Map<String, PlaceCategoryDefinition> cached = CategoriesStorage.getCategoriesMap(main);
        assertEquals("Spielplätze", cached.get("spielplatz").getTitle());
        assertEquals("Cafés", cached.get("cafe").getTitle());

        // the first close of the menu picks all places
        main.findViewById(R.id.layout_toggle).performClick();
        assertTrue(isShownSelected(main, "ALLE ORTE"));
        waitForMarkers(main, BERLIN.toArray(new String[0]));

        // The toggle reopens the menu before each pick; tapMenuRow fails if the row cannot be
        // found.
        main.findViewById(R.id.layout_toggle).performClick();
        tapMenuRow(main, "SPIELEN");
        waitForMarkers(main, "Spielplatz am Kollwitzplatz", "Kinderbauernhof am Mauerpark", "Kletterhafen Indoor-Spielplatz");
        // Compared as sets, since the order of the nearby list is checked in its own test.
        assertEquals(set("Spielplatz am Kollwitzplatz", "Kinderbauernhof am Mauerpark", "Kletterhafen Indoor-Spielplatz"),
                new HashSet<>(listRows(main, 1)));
        assertTrue(isShownSelected(main, "SPIELEN"));

        main.findViewById(R.id.layout_toggle).performClick();
        // The group indicator expands the group, so its child row "CAFÉS" becomes a row that
        // menuRow can find.
        menuRow(main, "ESSEN & TRINKEN").findViewById(R.id.group_indicator).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapMenuRow(main, "CAFÉS");
        waitForMarkers(main, "Café Krümel", "Kletterhafen Indoor-Spielplatz");
        assertEquals(set("Café Krümel", "Kletterhafen Indoor-Spielplatz"), new HashSet<>(listRows(main, 1)));
        // A new pick takes the selected colour away from the previous one.
        assertFalse(isShownSelected(main, "SPIELEN"));

        main.findViewById(R.id.layout_toggle).performClick();
        tapMenuRow(main, "ALLE ORTE");
        waitForMarkers(main, BERLIN.toArray(new String[0]));
        assertTrue(isShownSelected(main, "ALLE ORTE"));
        assertFalse(isShownSelected(main, "CAFÉS"));
    }

    @Test
    @Config(qualifiers = "+xxhdpi") // a screen wide enough to drag the pane past the 350 px threshold
    public void draggingTheMenuPaneFollowsTheFinger() {
        MainActivity main = startApp();
        View list = main.findViewById(android.R.id.list);
        View pane = main.findViewById(R.id.left_pane);
        int start = pane.getLayoutParams().width;
        // Down at x = 1100, then moves to 700 and 680, all at y = 300: the finger travels 1100 −
        // 680 = 420 px, which is the width the pane is expected to lose.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 1100}, {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_MOVE, 680}}) {
            // The events go to the menu list, not to the pane, so the drag works through the
            // list's own touch handling.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], step[1], 300, 0));
        }
        assertEquals("the pane is 420 px narrower, as far as the finger went", start - 420, pane.getLayoutParams().width);
    }

    @Test
    public void aCategoryWithNoPlaceNearbyEmptiesMapAndLists() {
        // Munich coordinates, where no place of the category tapped below exists.
        placeDeviceAt(48.15, 11.58);
        MainActivity main = openMainScreen();
        main.findViewById(R.id.layout_toggle).performClick();
        // The first toggle closes the menu and picks all places; the second opens it again.
        main.findViewById(R.id.layout_toggle).performClick();
        menuRow(main, "WICKELN & STILLEN").findViewById(R.id.group_indicator).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapMenuRow(main, "STILLRÄUME");
        waitFor("no marker of another category", () -> markerTitles(main).isEmpty());
        // The recommendations tab (0) and the nearby tab (1) must both be empty.
        assertTrue(listRows(main, 0).isEmpty());
        assertTrue(listRows(main, 1).isEmpty());

        main.findViewById(R.id.layout_toggle).performClick();
        tapMenuRow(main, "ALLE ORTE");
        waitForMarkers(main, MUNICH);
        // The nearby list must hold each Munich place again.
        assertEquals(MUNICH.length, listRows(main, 1).size());
    }

    @Test
    public void categoriesThatArriveAfterAStartWithoutThemPickAllPlaces() {
        // With the server down during start, the category load fails and the error dialog appears.
        server.stop();
        placeDeviceAt(52.53, 13.41);
        MainActivity main = startApp();
        waitForErrorDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // A new server on the same port, stored in the field so that @After stops this one.
        server = StandInServer.start(8480);

        // the connection comes back
        de.tallevik.babyplaces.app.BabyPlacesApplication.getInstance().getEventBus()
                .post(new de.tallevik.babyplaces.utils.Event.NetworkConnectivityChanged());
        // all places are picked again, so the map loads them
        waitForMarkers(main, BERLIN.toArray(new String[0]));
        assertTrue(visibleTexts(main.findViewById(android.R.id.list)).contains("SPIELEN"));
    }

    @Test
    public void mapShowsThePlacesAroundTheDeviceAndReloadsOnlyWhenMovedFar() throws Exception {
        placeDeviceAt(52.53, 13.41);
        MainActivity main = openMainScreen();
        GoogleMap map = googleMap(main);
        // The camera starts on the device's fix at zoom 17.
        assertEquals(52.53, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(13.41, map.getCameraPosition().target.longitude, 1e-6);
        assertEquals(17f, map.getCameraPosition().zoom, 0f);
        waitForMarkers(main, BERLIN.toArray(new String[0]));

        // a place added meanwhile shows only once the map reloads
        addPlaces(1, 52.531, 13.411, "Neuer Spielplatz");
        // A move of about 0.005° counts as small; the following second gives a reload time to
        // show, had one started.
        moveCamera(map, 52.535, 13.415);
        idle(1000);
        assertFalse("a small move keeps the loaded places", markerTitles(main).contains("Neuer Spielplatz 1"));

        // A move to Munich is far enough to reload.
        moveCamera(map, 48.14, 11.58);
        waitForMarkers(main, MUNICH);

        // Returning reloads Berlin, now with the added place; addPlaces numbers its names from 1,
        // hence "Neuer Spielplatz 1" and one more marker than BERLIN holds.
        moveCamera(map, 52.53, 13.41);
        waitFor("the new place's marker", () -> markerTitles(main).contains("Neuer Spielplatz 1"));
        assertEquals(BERLIN.size() + 1, markerTitles(main).size());
    }

    @Test
    public void crowdedAreaLoadsInPagesAndWidensTheRadius() throws Exception {
        // 51 added places plus the seven of BERLIN make the 58 places the assertions below count.
        addPlaces(51, 52.53, 13.41, "Spielecke");
        placeDeviceAt(52.53, 13.41);
        MainActivity main = openMainScreen();

        // 20 of 58 first, then one wider page up to 50
        waitFor("the widened page", () -> markerTitles(main).size() == 50);
        // The count must stay at 50 once the wider page is in, with no further load.
        idle(1000);
        assertEquals(50, markerTitles(main).size());

        showPlaceList(main, 1);
        assertEquals(50, listRows(main, 1).size());
        // Scrolling to the end shows the load-more row, which starts loading the next page.
        scrollToEnd(main, 1);
        waitFor("the next page in the list", () -> listRows(main, 1).size() == 58);
        waitFor("the next page's markers", () -> markerTitles(main).size() == 58);
    }

    @Test
    public void aMoveWhileTheFirstLoadRunsStillLoadsItsArea() {
        // No fix is placed, so the map stays at a fallback position with nothing around it.
        MainActivity main = startApp();
        GoogleMap map = googleMap(main);
        idle(500);
        assertTrue("nothing around the fallback", markerTitles(main).isEmpty());

        // back in the app, the map is panned to Berlin while the resume load still runs
        controllerOf(main).pause().resume();
        // The pan happens while the load started by resume may still be running.
        moveCamera(map, 52.53, 13.41);
        waitForMarkers(main, BERLIN.toArray(new String[0]));
    }

    @Test
    public void theMapSwitchTogglesTheSatelliteView() {
        MainActivity main = startAppAt(52.53, 13.41);
        GoogleMap map = googleMap(main);
        // Each click flips between hybrid and normal.
        main.findViewById(R.id.btn_map_switch).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        main.findViewById(R.id.btn_map_switch).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void locateMeWithoutPermissionExplainsAndLeadsToTheSettings() {
        MainActivity main = startApp();
        // The shadow package manager decides what the app is told about showing a rationale.
        org.robolectric.shadows.ShadowApplicationPackageManager pm = (org.robolectric.shadows.ShadowApplicationPackageManager)
                shadowOf(main.getPackageManager());
        answerLocationRequest(main, false); // the request on opening is refused silently
        // Refusing the first request must show no dialog.
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());

        // refused once more: the app explains and asks again
        pm.setShouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION, true);
        main.findViewById(R.id.btn_position).performClick();
        // After the button press, the app's new request is answered with a refusal; the rationale
        // dialog is expected next.
        answerLocationRequest(main, false);
        android.app.AlertDialog rationale = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.locate_me_permissions_rationale), shadowOf(rationale).getMessage());
        rationale.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // refused for good: only the settings can grant it
        pm.setShouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION, false);
        // Accepting the rationale sends a new request, and this refusal comes with the rationale
        // flag off.
        answerLocationRequest(main, false);
        android.app.AlertDialog settings = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.locate_me_permissions_settings), shadowOf(settings).getMessage());
        settings.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings button must open the app's details page in the system settings.
        Intent open = nextStarted(main);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open.getAction());
        assertEquals("package:" + main.getPackageName(), open.getDataString());
    }

    /** Answers the app's pending location permission request the way the system's dialog does. */
    private static void answerLocationRequest(MainActivity main, boolean granted) {
        // Drains every intent started for a result, keeping the last permission request; draining
        // also keeps older requests from being mistaken for the next one.
        Intent request = null;
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        while ((started = shadowOf(main).getNextStartedActivityForResult()) != null) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.intent.getAction())) request = started.intent;
        }
        assertNotNull("the app asked for the location", request);
        // The answer carries the requested permission and its result in two arrays of the same
        // length, as the system's answer does.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {granted
                        ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED});
        // Handed back as the result of that request, so the app sees the permission outcome.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------ bottom lists

    @Test
    public void bottomListsShowTheMapsPlacesSorted() {
        placeDeviceAt(52.53, 13.41);
        MainActivity main = openMainScreen();
        // Opens the bottom drawer; the pause lets it finish opening.
        main.findViewById(R.id.btn_bottom_arrow).performClick();
        idle(500);
        assertTrue(((android.widget.SlidingDrawer) main.findViewById(R.id.sliding_bottom_menu)).isOpened());

        // rated 4 or more, business places first, then by distance
        assertEquals(Arrays.asList("Babywelt Mitte", "Spielplatz am Kollwitzplatz", "Familienzeit Lounge", "Café Krümel",
                "Kinderbauernhof am Mauerpark", "Kindermuseum Entdeckerhaus"), listRows(main, 0));
        // The nearby tab is ordered by distance alone.
        showPlaceList(main, 1);
        assertEquals(Arrays.asList("Spielplatz am Kollwitzplatz", "Familienzeit Lounge", "Café Krümel",
                "Kinderbauernhof am Mauerpark", "Babywelt Mitte", "Kletterhafen Indoor-Spielplatz", "Kindermuseum Entdeckerhaus"),
                listRows(main, 1));
        // The first row is the nearest place; its distance text is measured from the device's fix.
        TextView distance = placeList(main, 1).getChildAt(0).findViewById(R.id.distance);
        assertEquals("871 m", distance.getText().toString());
    }

    @Test
    public void loadMoreAtTheEndOfThePlacesStopsAndTheMapStillReloads() {
        placeDeviceAt(52.53, 13.41);
        MainActivity main = openMainScreen();
        showPlaceList(main, 1);
        // With all seven places already loaded, reaching the end must not add rows.
        scrollToEnd(main, 1);
        waitForLoading(main);
        assertEquals(BERLIN.size(), listRows(main, 1).size());

        // Even after the list has run out of places, a far camera move must still reload the map.
        moveCamera(googleMap(main), 48.14, 11.58);
        waitForMarkers(main, MUNICH);
    }

    @Test
    public void theLoadMoreRowGoesOnceTheListHoldsMoreThanTheTotal() {
        addPlaces(1, 52.64, 13.41, "Spielwiese am Stadtrand"); // beyond the map's radius, within twice it
        placeDeviceAt(52.53, 13.41);
        MainActivity main = openMainScreen();
        showPlaceList(main, 1);
        scrollToEnd(main, 1);
        // The wider page brings in the one place beyond the map's radius.
        waitFor("the widened page", () -> listRows(main, 1).size() == BERLIN.size() + 1);

        // back in the app: the resume load counts only the places within the map's radius
        controllerOf(main).pause().resume();
        waitForLoading(main);
        scrollToEnd(main, 1);
        idle(500);
        // getCount includes the load-more row while it shows, so BERLIN.size() + 1 = 8 means the
        // eight places remain and the row is gone.
        assertEquals(BERLIN.size() + 1, placeList(main, 1).getAdapter().getCount());
    }

    // ------------------------------------------------------------------ place details

    @Test
    public void tappingAMarkerTwiceOpensThePlacesDetails() {
        placeDeviceAt(52.53, 13.41);
        MainActivity main = openMainScreen();
        // Markers are found as image views of the map with the title as content description.
        marker(main, "Babywelt Mitte").performClick();
        idle(300);
        // No activity may start after only one tap.
        assertNull("the first tap only picks the marker", shadowOf(main).peekNextStartedActivity());
        marker(main, "Babywelt Mitte").performClick();
        // leaveFor also sends the main screen to the background.
        PlaceDetailsActivity details = leaveFor(main, PlaceDetailsActivity.class);
        waitFor("the place to load", () -> details.findViewById(R.id.loading_layout).getVisibility() == View.GONE);

        assertEquals("Babywelt Mitte", ((TextView) details.findViewById(R.id.detail_title)).getText().toString());
        // Two photos in the slider.
        assertEquals(2, ((ViewPager) details.findViewById(R.id.img_slider).findViewById(R.id.pager)).getAdapter().getCount());
        // The comments tab's title carries the comment count.
        assertEquals(Arrays.asList("Beschreibung", "Bewertungen", "Info", "Kommentare (1)", "Weiteres"), tabTitles(details));
        assertEquals(Arrays.asList("Alles für die ersten Jahre: Kinderwagen, Autositze und Beratung. Mit Wickel- und Stillraum."),
                visibleTexts(tab(details, "Beschreibung")));
        // a business place's banner links to its page
        waitFor("the banner", () -> details.findViewById(R.id.banner_view).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.banner_img).performClick();
        // The link points at the port of the server started for this test.
        assertEquals("http://localhost:" + server.port() + "/pages/about.html", nextStarted(details).getDataString());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void detailsOfASpecialPlaceAndOfAPlaceWithoutPhotos() {
        placeDeviceAt(52.53, 13.41);
        MainActivity main = openMainScreen();
        // a partner place: its banner, its special category left out of the tabs
        PlaceDetailsActivity lounge = openPlace(main, "Familienzeit Lounge");
        // No description tab for this place.
        assertEquals(Arrays.asList("Bewertungen", "Info", "Kommentare (0)", "Weiteres"), tabTitles(lounge));
        // Each rating row reads as the category title and the RatingBar's float value.
        assertEquals(Arrays.asList("Stillräume 4.5"), ratingRows(tab(lounge, "Bewertungen").findViewById(R.id.list)));
        waitFor("the banner", () -> lounge.findViewById(R.id.banner_view).getVisibility() == View.VISIBLE);
        // Closes the details and brings the main screen back before the next place opens.
        back(main, lounge);

        // no photos: the picture of its first category; no banner; only the contact rows it has
        PlaceDetailsActivity museum = openPlace(main, "Kindermuseum Entdeckerhaus");
        ViewPager gallery = museum.findViewById(R.id.img_slider).findViewById(R.id.pager);
        // A single gallery page holds the category picture.
        assertEquals(1, gallery.getAdapter().getCount());
        waitFor("the category picture", () -> shownColor(gallery.getChildAt(0).findViewById(R.id.image)) != null);
        // assertColor accepts each channel within 11 of the given value.
        assertColor(156, 40, 177, shownColor(gallery.getChildAt(0).findViewById(R.id.image)));
        assertEquals(View.GONE, museum.findViewById(R.id.banner_view).getVisibility());
        View info = tab(museum, "Info");
        assertEquals(View.VISIBLE, info.findViewById(R.id.contact_container).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.email_container).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.homepage_container).getVisibility());
    }

    /**
     * The whole test is bounded at 120 s.
     */
    @Test(timeout = 120000)
    public void aBusinessPlaceThatCannotBeLoadedShowsTheNetworkDialog() {
        placeDeviceAt(48.15, 11.58);
        MainActivity main = openMainScreen();
        // The server stops after the markers are in, so only the details load fails.
        server.stop();
        marker(main, "Familienladen Schwabing").performClick();
        idle(300);
        marker(main, "Familienladen Schwabing").performClick();
        PlaceDetailsActivity details = leaveFor(main, PlaceDetailsActivity.class);
        android.app.AlertDialog dialog = waitForErrorDialog();
        assertEquals(main.getString(R.string.network_error), shadowOf(dialog).getTitle().toString());
        // The title shows even though loading failed.
        assertEquals("Familienladen Schwabing", ((TextView) details.findViewById(R.id.detail_title)).getText().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPlaceOpenedBeforeAnyCategoriesAreStoredStillLoads() {
        placeDeviceAt(52.53, 13.41);
        MainActivity main = startApp();
        // as on a first run whose categories list has not been stored yet
        main.getSharedPreferences("categories", 0).edit().clear().commit();
        PlaceDetailsActivity details = openPlace(main, "Café Krümel");
        assertEquals("Café Krümel", ((TextView) details.findViewById(R.id.detail_title)).getText().toString());
    }

    @Test
    public void twoRowsTappedQuicklyOpenTwoDetailsEachWithItsOwnInfo() {
        placeDeviceAt(52.53, 13.41);
        MainActivity main = openMainScreen();
        ListView nearby = showPlaceList(main, 1);
        // Both taps happen before any details screen is launched, so two start requests are
        // queued.
        tapRow(nearby, "Café Krümel");
        tapRow(nearby, "Spielplatz am Kollwitzplatz");
        // leaveFor takes the first queued details screen; follow below takes the second.
        PlaceDetailsActivity first = leaveFor(main, PlaceDetailsActivity.class);
        waitFor("the first place to load", () -> first.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertInfoOfItsOwnPlace(first);

        PlaceDetailsActivity second = follow(main, PlaceDetailsActivity.class);
        // The first details screen goes to the background under the second.
        controllerOf(first).pause().stop();
        waitFor("the second place to load", () -> second.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertInfoOfItsOwnPlace(second);
        // Each screen must hold its own place.
        assertFalse(second.getPlace().getIdentifier().equals(first.getPlace().getIdentifier()));
    }

    /**
     * The place with identifier "102" is the café; each screen must show its own address text and
     * none of the other place's, and the failure message is the whole Info text.
     */
    private static void assertInfoOfItsOwnPlace(PlaceDetailsActivity details) {
        String info = visibleTexts(tab(details, "Info")).toString();
        boolean cafe = "102".equals(details.getPlace().getIdentifier());
        assertTrue(info, info.contains(cafe ? "Kastanienallee 12" : "Kollwitzplatz"));
        assertFalse(info, info.contains(cafe ? "Kollwitzplatz" : "Kastanienallee"));
    }

    @Test
    public void swipingThroughThePhotosKeepsOnlyThePagesNextToTheShownOne() {
        PlaceDetailsActivity details = openPlace(startAppAt(52.53, 13.41), "Café Krümel");
        ViewPager gallery = details.findViewById(R.id.img_slider).findViewById(R.id.pager);
        // Three photos for this place.
        assertEquals(3, gallery.getAdapter().getCount());
        // The walk ends on page 0; with ViewPager's default offscreen limit of one page, only
        // pages 0 and 1 stay as children.
        for (int page : new int[] {1, 2, 1, 0}) {
            gallery.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, gallery.getChildCount());
    }

    @Test
    public void aRecycledRowShowsNothingOfThePlaceBefore() {
        // Four places built in memory: a business place with a rating and a photo, a business
        // place with neither, and the same two cases for a place that is not a business.
        Place rated = new Place();
        rated.setIsBusinessPlace("1");
        rated.setName("Babywelt Mitte");
        rated.setCategories(new ArrayList<>(List.of(new PlaceCategoryRating("babyfachmarkt", "Babyfachmärkte", "images/einkaufen/", "0,150,136", 4f))));
        rated.setSlideImages(List.of("images/slides/3.jpg"));
        Place bare = new Place();
        bare.setIsBusinessPlace("1");
        bare.setName("Neuer Laden");
        Place ratedPlayground = new Place();
        ratedPlayground.setCategories(new ArrayList<>(List.of(new PlaceCategoryRating("spielplatz", "Spielplätze", "images/spielen/", "59,125,216", 4.5f))));
        Place barePlayground = new Place();
        PlacesListAdapter adapter = new PlacesListAdapter(RuntimeEnvironment.getApplication(), List.of(rated, bare, ratedPlayground, barePlayground));
        ListView list = new ListView(RuntimeEnvironment.getApplication());

        View row = adapter.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rating_business).getVisibility());
        // The adapter must reuse the row it was given.
        assertSame(row, adapter.getView(1, row, list));
        assertEquals("Neuer Laden", ((TextView) row.findViewById(R.id.title_business)).getText().toString());
        assertNotEquals(View.VISIBLE, row.findViewById(R.id.rating_business).getVisibility());
        // With no category, the icon falls back to the all_places drawable.
        assertEquals(R.drawable.all_places, shadowOf(((ImageView) row.findViewById(R.id.icon_business)).getDrawable()).getCreatedFromResId());
        assertNull(((ImageView) row.findViewById(R.id.image_business)).getDrawable());

        adapter.getView(2, row, list);
        // A rated non-business row gets a coloured cell background, and the next bare one must get
        // a fully transparent one.
        assertNotEquals(0, ((android.graphics.drawable.ColorDrawable) row.findViewById(R.id.cell_root).getBackground()).getAlpha());
        adapter.getView(3, row, list);
        assertEquals(0, ((android.graphics.drawable.ColorDrawable) row.findViewById(R.id.cell_root).getBackground()).getAlpha());
    }

    // ------------------------------------------------------------------ contact actions

    @Test
    public void theAddressActionWritesTheCoordinatesWithADotOnAGermanDevice() {
        // The default locale is changed for the whole JVM, so it is restored in finally for the
        // tests that follow.
        java.util.Locale before = java.util.Locale.getDefault();
        // The German locale writes decimals with a comma, which the geo URI must not pick up.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            // A plain activity serves only as the context the action starts its intent from.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Place place = new Place();
            place.setLatitude(52.539);
            place.setLongitude(13.409);
            new ContactInfoItemAnimatedCell.Action_Address(activity, place).onClick(null);
            // Six decimals, with dots.
            assertTrue(nextStarted(activity).getDataString().startsWith("geo:52.539000,13.409000?q="));
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    public void contactActionsFireTheIntentsBuiltFromThePlace() throws Exception {
        placeDeviceAt(52.53, 13.41);
        MainActivity main = openMainScreen();
        PlaceDetailsActivity details = openPlace(main, "Café Krümel");
        View info = tab(details, "Info");

        info.findViewById(R.id.call_icon).performClick();
        // The call icon first asks for confirmation, with the number as the dialog title.
        android.app.AlertDialog call = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("030 1234567", shadowOf(call).getTitle().toString());
        call.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("cancel calls nobody", shadowOf(details).peekNextStartedActivity());
        info.findViewById(R.id.call_icon).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming dials the place's number.
        assertIntent(Intent.ACTION_DIAL, "tel:030 1234567", nextStarted(details));

        info.findViewById(R.id.mail_icon).performClick();
        // Mail goes through a chooser that wraps the SENDTO intent.
        Intent chooser = nextStarted(details);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertIntent(Intent.ACTION_SENDTO, "mailto:hallo@kruemel.example.org", chooser.getParcelableExtra(Intent.EXTRA_INTENT));

        info.findViewById(R.id.website_icon).performClick();
        assertIntent(Intent.ACTION_VIEW, "http://localhost/kruemel", nextStarted(details));
        info.findViewById(R.id.address_icon).performClick();
        assertIntent(Intent.ACTION_VIEW, "geo:0,0?q=52.539,13.409(Café Krümel) ", nextStarted(details));
        info.findViewById(R.id.btn_start_navigation).performClick();
        // Navigation runs from the device's fix (saddr) to the place (daddr).
        assertIntent(Intent.ACTION_VIEW, "http://maps.google.com/maps?saddr=52.53,13.41&daddr=52.539,13.409", nextStarted(details));

        tab(details, "Weiteres").findViewById(R.id.btn_problem).performClick();
        Intent report = nextStarted(details);
        assertEquals(Intent.ACTION_SENDTO, report.getAction());
        // The report address is decoded before the comparison, so subject and body can be read as
        // plain text.
        assertEquals("mailto:report@example.org?subject=Problem mit Café Krümel (102)&body=Ich möchte ein Problem mit Café Krümel melden:&cc=team@example.org",
                java.net.URLDecoder.decode(report.getDataString(), "UTF-8"));
    }

    // ------------------------------------------------------------------ error dialogs

    @Test
    public void serverDownShowsTheNetworkDialog() {
        server.stop();
        placeDeviceAt(52.53, 13.41);
        MainActivity main = startApp();
        android.app.AlertDialog dialog = waitForErrorDialog();
        assertEquals(main.getString(R.string.network_error), shadowOf(dialog).getTitle().toString());
        assertEquals(main.getString(R.string.check_connection), shadowOf(dialog).getMessage().toString());
        assertTrue(markerTitles(main).isEmpty());
        idle(500);
        // Every load that failed during start must share this one dialog.
        assertEquals("one dialog for all failed loads", 1, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
        // The negative button leads to the wireless settings.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, nextStarted(main).getAction());
    }

    @Test
    public void anErrorAnswerReachesTheCallerWithItsStatusAndBody() throws Exception {
        // An unknown path: the server answers 404 with its message in the body.
        WebServiceResponseArray<Place> get = WSBabyPlaces.doGetRequestForArray("/api/v2/babyplaces_api/nothing", null,
                new WebServiceResponseArray<Place>(), Place.class);
        assertEquals(404, get.getCode());
        assertTrue(get.getError(), get.getError().contains("Unbekannte Funktion: GET /nothing"));

        // a server whose status line has no reason phrase
        com.sun.net.httpserver.HttpServer bare = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", 0), 0);
        // A length of -1 sends status 599 with no body.
        bare.createContext("/", ex -> { ex.sendResponseHeaders(599, -1); ex.close(); });
        bare.start();
        try {
            WebServiceResponseArray<Place> post = WSBabyPlaces.doPostRequestForArray("http://localhost:" + bare.getAddress().getPort(), "/list",
                    null, new java.util.HashMap<String, String>(), new WebServiceResponseArray<Place>(), Place.class);
            assertEquals(599, post.getCode());
        } finally {
            bare.stop(0);
        }
    }

    @Test
    public void parameterValuesAreUrlEncoded() throws Exception {
        // A LinkedHashMap keeps the insertion order, so the expected string has a fixed order.
        Map<String, String> parameters = new java.util.LinkedHashMap<>();
        parameters.put("text", "Kaffee & Kuchen = 2 #1");
        parameters.put("user_token", "a+b");
        // Form encoding is expected: spaces become +, & becomes %26, = becomes %3D, # becomes %23
        // and + becomes %2B.
        assertEquals("text=Kaffee+%26+Kuchen+%3D+2+%231&user_token=a%2Bb", WebServiceBase.buildParametersString(parameters, null).toString());
    }

    @Test
    public void airplaneModeShowsTheAirplaneDialog() {
        server.stop();
        android.content.ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        // With the server down and airplane mode on, the airplane dialog must win over the network
        // one.
        android.provider.Settings.Global.putInt(settings, android.provider.Settings.Global.AIRPLANE_MODE_ON, 1);
        // a device answers System reads of this moved setting from Global; Robolectric keeps the two apart
        android.provider.Settings.System.putInt(settings, "airplane_mode_on", 1);
        placeDeviceAt(52.53, 13.41);
        MainActivity main = startApp();
        android.app.AlertDialog dialog = waitForErrorDialog();
        assertEquals(main.getString(R.string.airplane_mode_is_active), shadowOf(dialog).getTitle().toString());
        assertEquals(main.getString(R.string.check_settings), shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextStarted(main).getAction());
    }

    // ------------------------------------------------------------------ helpers

    private static List<String> tabTitles(Activity details) {
        List<String> titles = new ArrayList<>();
        // Tab titles may carry whitespace around them, so they are trimmed.
        for (String t : visibleTexts(details.findViewById(R.id.sliding_detail_tabs))) titles.add(t.trim());
        return titles;
    }

    /** The rows of the ratings tab: category and stars. */
    private static List<String> ratingRows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Only rows that are laid out are read; rows with no title or rating view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            android.widget.RatingBar stars = list.getChildAt(i).findViewById(R.id.rating);
            if (title != null && stars != null) rows.add(title.getText() + " " + stars.getRating());
        }
        return rows;
    }

    /** The colour in the middle of the image view's picture, or null while it shows none. */
    private static int[] shownColor(ImageView view) {
        // Null while the view is hidden or has no bitmap, so it can be used as a waitFor
        // condition.
        if (view.getVisibility() != View.VISIBLE || !(view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable)) return null;
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        // The centre pixel stands for the picture's colour.
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return new int[] {android.graphics.Color.red(c), android.graphics.Color.green(c), android.graphics.Color.blue(c)};
    }

    private static void assertColor(int r, int g, int b, int[] shown) {
        assertNotNull(shown);
        assertTrue(Arrays.toString(shown), Math.abs(shown[0] - r) < 12 && Math.abs(shown[1] - g) < 12 && Math.abs(shown[2] - b) < 12);
    }

    private static void assertIntent(String action, String data, Intent intent) {
        assertEquals(action, intent.getAction());
        // Scheme plus scheme-specific part is the decoded form of the URI, so a number with a
        // space such as "tel:030 1234567" compares as written.
        assertEquals(data, intent.getData().getScheme() + ":" + intent.getData().getSchemeSpecificPart());
    }

    private static android.app.AlertDialog waitForErrorDialog() {
        // Only a showing AlertDialog counts; a dismissed one that is still the latest is ignored.
        waitFor("an error dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        return (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Taps the details tab with the title and returns its page. */
    private static View tab(Activity details, String title) {
        // The strip's child index of a tab equals its page index, which the fragment tag
        // "android:switcher:<pager id>:<index>" built by FragmentPagerAdapter uses.
        ViewGroup strip = (ViewGroup) ((ViewGroup) details.findViewById(R.id.sliding_detail_tabs)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i) instanceof TextView && title.equals(((TextView) strip.getChildAt(i)).getText().toString().trim())) {
                strip.getChildAt(i).performClick();
                // The pause lets the pager switch and create the page before it is looked up.
                idle(200);
                return ((FragmentActivity) details).getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.detail_view_pager + ":" + i).getView();
            }
        }
        // Fails when no tab carries the title.
        throw new AssertionError("no tab " + title);
    }


    /**
     * Waits for the first marker, then for loading to stay quiet, then until the marker list reads
     * the same five times in a row.
     */
    private static MainActivity openMainScreen() {
        MainActivity main = startApp();
        waitFor("markers on the map", () -> !markerTitles(main).isEmpty());
        waitForLoading(main);
        // One-element containers hold the state that the lambda changes between polls.
        List<List<String>> seen = new ArrayList<>(Arrays.asList(new ArrayList<String>()));
        int[] same = {0};
        waitFor("all markers", () -> {
            List<String> now = markerTitles(main);
            // The first reading differs from the empty start, so five more equal readings, roughly
            // 70 ms apart, are needed.
            same[0] = now.equals(seen.get(0)) ? same[0] + 1 : 0;
            seen.set(0, now);
            return same[0] >= 5;
        });
        return main;
    }

    /** The next activity the app started (the system's permission dialogs left out). */
    private static Intent nextStarted(Activity activity) {
        // getNextStartedActivity removes what it returns, so each call moves past one intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Fails when nothing but permission requests were started.
        assertNotNull("an activity was started", intent);
        return intent;
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    // the category menu

    private static View menuRow(MainActivity main, String text) {
        // Scrolls down half a list height at a time, up to 20 times, then up the same way; null
        // when the row never shows.
        ExpandableListView list = main.findViewById(android.R.id.list);
        View row = visibleMenuRow(list, text);
        for (int i = 0; row == null && i < 20 && list.canScrollList(1); i++) {
            list.scrollListBy(list.getHeight() / 2);
            row = visibleMenuRow(list, text);
        }
        for (int i = 0; row == null && i < 20 && list.canScrollList(-1); i++) {
            list.scrollListBy(-list.getHeight() / 2);
            row = visibleMenuRow(list, text);
        }
        return row;
    }

    private static View visibleMenuRow(ExpandableListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.text);
            // An exact, case-sensitive match, unlike findText.
            if (label != null && text.contentEquals(label.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** A tap on a row of the menu list. */
    private static void tapMenuRow(MainActivity main, String text) {
        ExpandableListView list = main.findViewById(android.R.id.list);
        View row = menuRow(main, text);
        assertNotNull("menu row " + text, row);
        // getPositionForView gives the flat position, which is what performItemClick and
        // getItemIdAtPosition expect.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isShownSelected(MainActivity main, String text) {
        TextView label = menuRow(main, text).findViewById(R.id.text);
        // A selected row shows its label in the white text colour.
        return label.getCurrentTextColor() == ContextCompat.getColor(main, R.color.text_color_white);
    }

    // the map

    private static ViewGroup mapView(Activity main) {
        return (ViewGroup) main.getFragmentManager().findFragmentById(R.id.map).getView();
    }

    private static void moveCamera(GoogleMap map, double latitude, double longitude) {
        // A move with no animation, then the looper runs so the app's camera listeners fire.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View marker(Activity main, String title) {
        ViewGroup map = mapView(main);
        for (int i = 0; i < map.getChildCount(); i++) {
            View v = map.getChildAt(i);
            // Only image views whose content description equals the title count as that marker.
            if (v instanceof ImageView && v.getContentDescription() != null && title.contentEquals(v.getContentDescription())) return v;
        }
        return null;
    }

    /** Waits until no places load for a while (the loading banner stays hidden). */
    private static void waitForLoading(Activity main) {
        View banner = main.findViewById(R.id.loading_banner);
        int[] quiet = {0};
        waitFor("the places to finish loading", () -> {
            // Each reading with the banner showing starts the count again, so ten hidden readings
            // in a row, about 700 ms, count as done.
            quiet[0] = banner.getVisibility() == View.VISIBLE ? 0 : quiet[0] + 1;
            return quiet[0] >= 10;
        });
    }

    /**
     * Compares as sets, so a marker shown twice counts once.
     */
    private static void waitForMarkers(Activity main, String... titles) {
        waitForLoading(main);
        Set<String> expected = set(titles);
        try {
            // a marker whose icon arrives after the next load started can stand twice (a race of the app's own)
            waitFor("markers " + expected, () -> expected.equals(new HashSet<>(markerTitles(main))));
        } catch (AssertionError e) {
            // The failure message also lists the titles that were shown.
            throw new AssertionError(e.getMessage() + ", shown: " + markerTitles(main));
        }
    }

    // the bottom lists

    /** The places in the tab's rows, in order. */
    private static List<String> listRows(FragmentActivity main, int tab) {
        ListView list = placeList(main, tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows whose item is not a Place, such as the load-more row with its null item, are
            // skipped.
            if (list.getAdapter().getItem(i) instanceof Place) names.add(((Place) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void scrollToEnd(MainActivity main, int tab) {
        ListView list = placeList(main, tab);
        // At most 50 half-height scrolls, so an endless list still stops.
        for (int i = 0; i < 50 && list.canScrollList(1); i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the stand-in server

    /** Adds places around the point through the server's own add-place call, as a logged-in user. */
    private static void addPlaces(int count, double latitude, double longitude, String name) {
        // One token serves every add call.
        String token = token();
        for (int i = 1; i <= count; i++) {
            // i % 10 sets the latitude offset and i / 10 the longitude offset, in steps of 0.001°:
            // i = 1 gives +0.001, +0; i = 23 gives +0.003, +0.002. Each place is a playground
            // rated 4, named with a space and its number, such as "Spielecke 1".
            String place = "{\"user_token\":\"" + token + "\",\"place\":{\"name\":\"" + name + " " + i + "\",\"latitude\":"
                    + (latitude + (i % 10) * 0.001) + ",\"longitude\":" + (longitude + (i / 10) * 0.001)
                    + ",\"categories\":[{\"identifier\":\"spielplatz\",\"rating\":4}]}}";
            api("/places/add", "place", place);
        }
    }
}
