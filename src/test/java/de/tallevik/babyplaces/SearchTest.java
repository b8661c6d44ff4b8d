/*
 * Robolectric UI tests for the search screen opened from the map's search button. Each test starts
 * the app at a Berlin coordinate and follows the started SearchLocationActivity. It types terms
 * and fires the keyboard's search action, then picks an address suggestion, the current-location
 * entry or a place, or closes the screen. The search screen's result goes back to MainActivity
 * through returnResult before the map is checked. Map outcomes are read from marker snippets,
 * compared with the BERLIN and MUENCHEN id sets, and from the camera target within 1e-4 degrees.
 * Anything that depends on loading is awaited with waitFor rather than asserted at once.
 */
package de.tallevik.babyplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.activities.PlaceDetailsActivity;
import de.tallevik.babyplaces.activities.SearchLocationActivity;

/** Searching a location or a place from the map's search button. */
public class SearchTest extends AppTestSupport {

    /**
     * Ids that marker snippets carry for the places around each city. The tests only use them with
     * containsAll, so other markers on the map do not fail a check.
     */
    private static final Set<String> BERLIN = new TreeSet<>(List.of("101", "102", "103", "104", "105", "106", "107"));
    private static final Set<String> MUENCHEN = new TreeSet<>(List.of("108", "109", "110", "111", "112"));

    @Test
    public void choosingASuggestionMovesTheMapThereAndLoadsItsPlaces() {
        // This coordinate is also the camera target that the later tests expect when the map is
        // back in Berlin.
        MainActivity main = startAppAt(52.53, 13.41);
        SearchLocationActivity search = openSearch(main);

        search(search, "platz");
        // Waiting for the place list to be shown before reading either list means the suggestions
        // are read after the search has produced its results.
        waitFor("places found by name", () -> search.findViewById(R.id.babyplaces_list).isShown());
        List<String> suggestions = visibleTexts(search.findViewById(R.id.places_list));
        // containsAll, not equals, because the suggestion list also holds the current-location
        // entry in row 0, as later tests rely on.
        assertTrue(suggestions.toString(), suggestions.containsAll(List.of("Alexanderplatz 1, Berlin, Deutschland", "Marienplatz 1, München, Deutschland")));
        // The first row is the list's header text, followed by the matching place names in the
        // order shown.
        assertEquals(List.of("BabyPlaces", "Spielplatz am Kollwitzplatz", "Kletterhafen Indoor-Spielplatz"), visibleTexts(search.findViewById(R.id.babyplaces_list)));

        tapRow(search.findViewById(R.id.places_list), "Marienplatz 1, München, Deutschland");
        // The main screen only acts on the choice once the search activity's result is handed back
        // to it.
        returnResult(main, search);

        waitFor("the places of München on the map", () -> markedPlaces(main).containsAll(MUENCHEN));
        // A tolerance of 1e-4 degrees is about 11 m of latitude, so only a move to the chosen
        // address passes.
        assertNear(new LatLng(48.1374, 11.5755), googleMap(main).getCameraPosition().target);
    }

    @Test
    public void theChosenLocationIsInTheHistoryAndTheCurrentLocationEntryLeadsBack() {
        MainActivity main = mainScreenMovedToMarienplatz();

        SearchLocationActivity again = openSearch(main);
        ListView list = again.findViewById(R.id.places_list);
        // The history entry carries the postcode, unlike the suggestion text that was tapped. Both
        // the history and the current Berlin address must be listed before row 0 is used.
        waitFor("the history and the current address", () -> visibleTexts(list).contains("Marienplatz 1, 80331 München, Deutschland")
                && visibleTexts(list).contains("Torstraße 82, 10119 Berlin, Deutschland"));

        list.getChildAt(0).performClick(); // the current-location entry
        returnResult(main, again);
        // Choosing the current-location entry takes the map from München back to the start point
        // and reloads the Berlin places.
        waitFor("the places of Berlin on the map", () -> markedPlaces(main).containsAll(BERLIN));
        assertNear(new LatLng(52.53, 13.41), googleMap(main).getCameraPosition().target);
    }

    @Test
    public void closingTheSearchLeavesTheMapWhereItIs() {
        MainActivity main = mainScreenMovedToMarienplatz();
        // Recentring on the device first puts the map in Berlin, away from the München entry in
        // the history. The final assertion can then show that closing changed nothing.
        main.findViewById(R.id.btn_position).performClick();
        waitFor("the places of Berlin on the map", () -> markedPlaces(main).containsAll(BERLIN));

        SearchLocationActivity again = openSearch(main);
        again.findViewById(R.id.close).performClick();
        returnResult(main, again);

        assertNear(new LatLng(52.53, 13.41), googleMap(main).getCameraPosition().target);
    }

    @Test
    public void choosingAPlaceOpensItsDetails() {
        MainActivity main = startAppAt(52.53, 13.41);
        SearchLocationActivity search = openSearch(main);
        search(search, "Krümel");

        tapRow(search.findViewById(R.id.babyplaces_list), "Café Krümel");

        PlaceDetailsActivity details = follow(search, PlaceDetailsActivity.class);
        waitFor("the place's details", () -> visibleTexts(details.getWindow().getDecorView()).stream().anyMatch(t -> t.equalsIgnoreCase("Café Krümel")));
    }

    @Test
    public void atMostThreeSuggestionsAndPlacesPagedByFive() {
        MainActivity main = startAppAt(52.53, 13.41);
        SearchLocationActivity search = openSearch(main);
        search(search, "e"); // every address of the Places replacement, all seven Berlin places
        waitFor("places found by name", () -> search.findViewById(R.id.babyplaces_list).isShown());

        ListView suggestions = search.findViewById(R.id.places_list);
        assertEquals(1 + 3, suggestions.getCount()); // the current-location entry and three suggestions
        ListView places = search.findViewById(R.id.babyplaces_list);
        List<String> firstPage = visibleTexts(places);
        assertEquals(firstPage.toString(), 1 + 5 + 1, firstPage.size()); // header, five places, "show more"
        // Index 6 is the seventh row, after the header at 0 and five places at 1 to 5.
        assertEquals(search.getString(R.string.show_more_baby_places), firstPage.get(6));

        search.findViewById(R.id.show_more_places).performClick();
        // Eight rows here: the header plus all seven places. Since this is the last page, the
        // count no longer includes a show-more row.
        waitFor("the next page", () -> places.getAdapter().getCount() == 1 + 7); // the last one: no "show more"
        List<String> all = visibleTexts(places);
        assertTrue(all.toString(), all.containsAll(List.of("Spielplatz am Kollwitzplatz", "Café Krümel", "Kindermuseum Entdeckerhaus",
                "Kinderbauernhof am Mauerpark", "Babywelt Mitte", "Kletterhafen Indoor-Spielplatz", "Familienzeit Lounge")));
    }

    @Test
    public void aSearchWithTheServerDownShowsTheNetworkError() {
        MainActivity main = startAppAt(52.53, 13.41);
        SearchLocationActivity search = openSearch(main);
        // The server is stopped only after the search screen has opened, so it is the search
        // request itself that fails.
        server.stop();

        search(search, "platz");

        waitFor("an error dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains(search.getString(R.string.network_error)));
        // On failure the place list stays hidden, not merely empty.
        assertFalse(search.findViewById(R.id.babyplaces_list).isShown());
        dialog.dismiss();
        // Runs the tasks that the dismissal posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SearchLocationActivity openSearch(MainActivity main) {
        main.findViewById(R.id.btn_search).performClick();
        // Takes the activity that the main screen started on the tap, typed as the search screen.
        return follow(main, SearchLocationActivity.class);
    }

    /** Types the text and presses the keyboard's search key. */
    private static void search(SearchLocationActivity search, String text) {
        EditText field = search.findViewById(R.id.search_terms);
        field.setText(text);
        // Firing the search editor action is what starts the search here. The text set just before
        // is what gets searched.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The places on the map, by the identifier each marker carries as its snippet. */
    private static Set<String> markedPlaces(MainActivity main) {
        Set<String> ids = new TreeSet<>();
        // Snippets, not titles, hold the place ids. Collecting them in a set drops repeats when
        // several markers share an id.
        googleMap(main).getMarkers().forEach(m -> ids.add(m.getSnippet()));
        return ids;
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        // Both coordinates use the same 1e-4 degree tolerance, so small rounding in the camera
        // position does not fail the test.
        assertEquals(expected.latitude, actual.latitude, 1e-4);
        assertEquals(expected.longitude, actual.longitude, 1e-4);
    }

    /** From Berlin, searches Marienplatz and chooses it: the map moves to München. */
    private static MainActivity mainScreenMovedToMarienplatz() {
        MainActivity main = startAppAt(52.53, 13.41);
        SearchLocationActivity search = openSearch(main);
        search(search, "Marienplatz");
        tapRow(search.findViewById(R.id.places_list), "Marienplatz 1, München, Deutschland");
        returnResult(main, search);
        waitFor("the places of München on the map", () -> markedPlaces(main).containsAll(MUENCHEN));
        return main;
    }
}
