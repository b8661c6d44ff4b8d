/*
 * Robolectric tests that drive the add-place wizard the way a user would: they start the app at a
 * coordinate, open the wizard from the main screen, tap its buttons and fill its pages, then check
 * the current page, error texts, toasts and dialogs, and what the test server stored. The private
 * helpers fall into three groups: user steps, lookups of the visible page, and reads from the
 * server. Every tap idles the main looper, so posted page changes, toasts and dialogs have
 * happened before the next assertion. Helpers not declared here, such as startAppAt, follow,
 * waitFor, api, logIn and visibleTexts, are inherited. The page helper depends on PAGES matching
 * the wizard's page order.
 */
package de.tallevik.babyplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import de.tallevik.babyplaces.activities.AddPlaceWizardActivity;
import de.tallevik.babyplaces.activities.LoginEnterCredentialsActivity;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.activities.SearchLocationActivity;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.widgets.adapters.CategoriesListAdapter;
import de.tallevik.babyplaces.widgets.addplace.CommentPage;
import de.tallevik.babyplaces.widgets.addplace.ContactsPage;
import de.tallevik.babyplaces.widgets.addplace.LabelAndAddressPage;
import de.tallevik.babyplaces.widgets.addplace.MainCategoryPage;
import de.tallevik.babyplaces.widgets.addplace.MoreCategoriesPage;
import de.tallevik.babyplaces.widgets.addplace.PlaceLocationPage;

/** The add-place wizard, from the main screen's add-place button to the server. */
@Config(qualifiers = "w411dp-h840dp")
public class AddPlaceWizardTest extends AppTestSupport {

    /**
     * Listed in pager order, so an index from getCurrentItem picks the current page's class; index
     * 3, for example, is MainCategoryPage. If the wizard reorders its pages, page() finds the
     * wrong class or throws.
     */
    private static final Class<?>[] PAGES = {PlaceLocationPage.class, LabelAndAddressPage.class, ContactsPage.class,
            MainCategoryPage.class, MoreCategoriesPage.class, CommentPage.class};

    /**
     * The user is not logged in here, so finishing brings up the login gate before anything is
     * uploaded.
     */
    @Test
    public void addingAPlaceThroughAllPagesAndTheLoginGate() throws Exception {
        AddPlaceWizardActivity wizard = openWizard(startAppAt(52.53, 13.41));
        Button next = wizard.findViewById(R.id.next);

        // Location: the autocomplete widget finds the café, and picking it moves the map there.
        pickSuggestion(wizard, "Sonnenschein", "Familiencafé Sonnenschein, Torstraße 82, Berlin, Deutschland");
        // The picked suggestion must move the camera to the café; a latitude within 1e-6 of
        // 52.5291 counts as arrived.
        waitFor("the map at the café", () -> Math.abs(googleMap(wizard).getCameraPosition().target.latitude - 52.5291) < 1e-6);
        // The name and the zip with city on page 1 come from the lookup that runs when the
        // location page is left.
        leaveLocationPage(wizard);
        assertTrue(visibleTexts(page(wizard)).containsAll(List.of("Familiencafé Sonnenschein", "10119 Berlin")));
        tap(wizard, next);
        // The contacts page, index 2, is prefilled with the phone and website of the picked
        // suggestion.
        assertTrue(visibleTexts(page(wizard)).containsAll(List.of("030 9998887", "http://sonnenschein.localhost/")));
        // Going back must keep the name that was entered, so a page's fields survive paging away
        // and back.
        tap(wizard, wizard.findViewById(R.id.prev)); // back one page: the name is still there
        assertEquals(1, pager(wizard).getCurrentItem());
        assertEquals("Familiencafé Sonnenschein", ((EditText) page(wizard).findViewById(R.id.place_name)).getText().toString());
        tap(wizard, next);
        ((EditText) page(wizard).findViewById(R.id.email)).setText("hallo@sonnenschein.localhost");
        tap(wizard, next);
        chooseMainCategory(wizard, "CAFÉS", 4);
        tap(wizard, next);
        addCategory(wizard, "WICKELRÄUME", 3);
        waitFor("the added category", () -> visibleTexts(page(wizard)).contains("Wickelräume"));
        tap(wizard, next);
        ((EditText) page(wizard).findViewById(R.id.comment)).setText("Mit Wickeltisch und Spielecke.");
        // On the last page the next button is relabelled with the "fertig" string, and the tap
        // below submits.
        assertEquals(wizard.getString(R.string.fertig), next.getText().toString());

        // Finishing while logged out shows the gate dialog, fetched as the latest dialog; its
        // login button leads to the credentials screen.
        tap(wizard, next);
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        gate.findViewById(R.id.login).performClick();
        enterCredentials(follow(wizard, LoginEnterCredentialsActivity.class));

        waitFor("the finish view", () -> wizard.findViewById(R.id.finish_view).isShown());
        assertTrue(visibleTexts(wizard.findViewById(R.id.finish_view)).contains(wizard.getString(R.string.place_was_created)));
        JsonObject stored = storedPlace("Familiencafé Sonnenschein");
        // The server holds street and number separated by a comma, not in the "Torstraße 82" form
        // of the suggestion.
        assertEquals("Torstraße, 82", stored.get("address").getAsString());
        assertEquals("10119", stored.get("zipcode").getAsString());
        assertEquals("Berlin", stored.get("city").getAsString());
        assertEquals("030 9998887", stored.get("phone").getAsString());
        assertEquals("http://sonnenschein.localhost/", stored.get("website").getAsString());
        assertEquals("hallo@sonnenschein.localhost", stored.get("email").getAsString());
        // The main category is listed first, and float ratings read as "4.0"; see ratings().
        assertEquals(List.of("cafe:4.0", "wickelraum:3.0"), ratings(stored));
        // The comment is not part of the place object, so it is read from the place's comments
        // endpoint, first entry.
        assertEquals("Mit Wickeltisch und Spielecke.", api("/places/" + stored.get("identifier").getAsString() + "/comments?offset=0&limit=10")
                .getAsJsonArray("objects").get(0).getAsJsonObject().get("text").getAsString());

        wizard.findViewById(R.id.btn_done).performClick();
        assertTrue(wizard.isFinishing());
    }

    /**
     * When the user is already logged in, finishing uploads at once, so no dialog is expected at
     * any point in this test.
     */
    @Test
    public void whenLoggedInThePlaceIsUploadedAtOnceAndAppearsInTheSearchAndOnTheMap() throws Exception {
        MainActivity main = startAppAt(52.538, 13.41); // Kastanienallee 30
        logIn();
        AddPlaceWizardActivity wizard = openWizard(main);

        fillAndFinish(wizard, "Elterncafé Kastanie");

        waitFor("the finish view", () -> wizard.findViewById(R.id.finish_view).isShown());
        assertNull(ShadowDialog.getLatestDialog());
        String id = storedPlace("Elterncafé Kastanie").get("identifier").getAsString();
        wizard.findViewById(R.id.btn_done).performClick();
        assertTrue(wizard.isFinishing());

        // Searches for the new place by name, picks the address row and hands the result back to
        // the main screen, which should then show a marker whose snippet is the place's
        // identifier.
        main.findViewById(R.id.btn_search).performClick();
        SearchLocationActivity search = follow(main, SearchLocationActivity.class);
        EditText field = search.findViewById(R.id.search_terms);
        field.setText("Kastanie");
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitFor("the new place in the search", () -> visibleTexts(search.findViewById(R.id.babyplaces_list)).contains("Elterncafé Kastanie"));
        tapRow(search.findViewById(R.id.places_list), "Kastanienallee 30, Berlin, Deutschland");
        returnResult(main, search);
        waitFor("the new place on the map", () -> googleMap(main).getMarkers().stream().anyMatch(m -> id.equals(m.getSnippet())));
    }

    /**
     * Page 1 is reached without picking a suggestion, so the address must come from the map centre
     * at Kastanienallee 30.
     */
    @Test
    public void theAddressComesFromTheMapCentreAndTheNameNeedsThreeCharacters() throws Exception {
        AddPlaceWizardActivity wizard = openWizard(startAppAt(52.538, 13.41)); // Kastanienallee 30
        Button next = wizard.findViewById(R.id.next);
        leaveLocationPage(wizard);
        waitFor("the address at the map centre", () -> visibleTexts(page(wizard)).containsAll(List.of("Kastanienallee 30", "10435 Berlin")));

        EditText name = page(wizard).findViewById(R.id.place_name);
        name.setText("Ab");
        // "Ab" has two characters, so the tap is refused: the pager stays at 1 and the field shows
        // the fill-in-name error.
        tap(wizard, next);
        assertEquals(1, pager(wizard).getCurrentItem());
        assertEquals(wizard.getString(R.string.please_fill_in_name_of_the_place), name.getError().toString());

        name.setText("Abc");
        // The error clears as soon as the text changes, before any tap.
        assertNull(name.getError());
        tap(wizard, next);
        assertEquals(2, pager(wizard).getCurrentItem());
    }

    /**
     * Both contact fields are checked on the same tap: "anna at example" and "kastanie" each get
     * their own error, and the pager stays at 2.
     */
    @Test
    public void contactsMustLookLikeAnEmailAddressAndAWebsite() throws Exception {
        AddPlaceWizardActivity wizard = openWizard(startAppAt(52.538, 13.41));
        Button next = wizard.findViewById(R.id.next);
        namePlace(wizard, "Elterncafé Kastanie");
        tap(wizard, next);
        EditText email = page(wizard).findViewById(R.id.email);
        EditText website = page(wizard).findViewById(R.id.website);
        email.setText("anna at example");
        website.setText("kastanie");

        tap(wizard, next);
        assertEquals(2, pager(wizard).getCurrentItem());
        assertEquals(wizard.getString(R.string.please_enter_valid_email_address_), email.getError().toString());
        assertEquals(wizard.getString(R.string.please_enter_valid_website_address_), website.getError().toString());

        email.setText("anna@example.org");
        website.setText("www.kastanie.localhost");
        tap(wizard, next);
        assertEquals(3, pager(wizard).getCurrentItem());
    }

    @Test
    public void aMainCategoryWithARatingIsNeeded() throws Exception {
        AddPlaceWizardActivity wizard = openWizard(startAppAt(52.538, 13.41));
        Button next = wizard.findViewById(R.id.next);
        namePlace(wizard, "Elterncafé Kastanie");
        tap(wizard, next);
        tap(wizard, next);

        // After two taps the pager is on the main-category page; leaving it with no category
        // chosen is refused with a toast.
        tap(wizard, next);
        assertEquals(3, pager(wizard).getCurrentItem());
        assertEquals(wizard.getString(R.string.please_choose_main_category_), ShadowToast.getTextOfLatestToast());

        // Clears the recorded toast, so the next check sees a new toast and not the one above.
        ShadowToast.reset();
        // A category without a rating is still refused with the same toast; only setting the
        // rating lets the pager move to 4.
        tapRow(page(wizard).findViewById(android.R.id.list), "CAFÉS");
        tap(wizard, next);
        assertEquals(3, pager(wizard).getCurrentItem());
        assertEquals(wizard.getString(R.string.please_choose_main_category_), ShadowToast.getTextOfLatestToast());

        ((RatingBar) page(wizard).findViewById(R.id.rating)).setRating(2);
        tap(wizard, next);
        assertEquals(4, pager(wizard).getCurrentItem());
    }

    /**
     * Covers the chooser dialog's empty confirm, three additions and two deletions, and an emptied
     * comment, then checks what reached the server.
     */
    @Test
    public void moreCategoriesAreChosenRatedAndDeleted() throws Exception {
        MainActivity main = startAppAt(52.538, 13.41);
        logIn();
        AddPlaceWizardActivity wizard = openWizard(main);
        Button next = wizard.findViewById(R.id.next);
        namePlace(wizard, "Elterncafé Kastanie");
        tap(wizard, next);
        tap(wizard, next);
        chooseMainCategory(wizard, "CAFÉS", 2.5f); // the bar keeps half stars
        assertEquals(2.5f, ((RatingBar) page(wizard).findViewById(R.id.rating)).getRating(), 0f);
        tap(wizard, next);

        page(wizard).findViewById(R.id.button).performClick(); // add more categories
        View dialog = chooser(wizard);
        // Confirming with no category picked shows an alert instead of closing the chooser; it is
        // dismissed and the chooser closed before real additions.
        dialog.findViewById(R.id.confirm).performClick(); // nothing chosen yet
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(wizard.getString(R.string.please_select_some_category_), shadowOf(alert).getMessage().toString());
        alert.dismiss();
        dialog.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        addCategory(wizard, "WICKELRÄUME", 3);
        addCategory(wizard, "SPIELPLÄTZE", 4);
        addCategory(wizard, "TIERPARKS", 5);
        waitFor("the added categories", () -> visibleTexts(page(wizard)).containsAll(List.of("Wickelräume", "Spielplätze", "Tierparks")));
        deleteCategory(wizard, "Wickelräume");
        // After the first delete, the remaining rows shift up; deleteCategory matches by text, so
        // it finds the row wherever it now sits.
        deleteCategory(wizard, "Spielplätze"); // its row now shows in the first row's cell

        tap(wizard, next);
        EditText comment = page(wizard).findViewById(R.id.comment);
        comment.setText("Mit Wickeltisch.");
        // A comment that was typed and then cleared must not be sent; the comments total below is
        // 0.
        comment.setText("");
        tap(wizard, next);
        waitFor("the finish view", () -> wizard.findViewById(R.id.finish_view).isShown());
        JsonObject stored = storedPlace("Elterncafé Kastanie");
        // Only the main category and Tierparks remain; Tierparks is stored under the identifier
        // "zoo".
        assertEquals(List.of("cafe:2.5", "zoo:5.0"), ratings(stored));
        assertEquals(0, api("/places/" + stored.get("identifier").getAsString() + "/comments?offset=0&limit=10").get("total").getAsInt());
    }

    /**
     * Items added to the list the adapter was built with show in the ListView after
     * notifyDataSetChanged, so the adapter reads that list and does not keep its own.
     */
    @Test
    public void theCategoryListTellsItsListTheNewCount() {
        List<PlaceCategoryDefinition> categories = new ArrayList<>(List.of(new PlaceCategoryDefinition("1", "Cafés", "cafe")));
        CategoriesListAdapter adapter = new CategoriesListAdapter(RuntimeEnvironment.getApplication(), categories);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        list.setAdapter(adapter);
        categories.add(new PlaceCategoryDefinition("2", "Zoos", "zoo"));
        adapter.notifyDataSetChanged();
        assertEquals(2, list.getCount());
    }

    @Test
    public void aFailedUploadShowsTheErrorAndKeepsTheWizardOpen() throws Exception {
        MainActivity main = startAppAt(52.538, 13.41);
        logIn();
        AddPlaceWizardActivity wizard = openWizard(main);
        // With the server stopped, the upload in fillAndFinish fails, so the wizard must show the
        // error toast and keep the pager rather than the finish view.
        server.stop();

        fillAndFinish(wizard, "Elterncafé Kastanie");

        waitFor("the error toast", () -> wizard.getString(R.string.error_add_place).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wizard.findViewById(R.id.finish_view).isShown());
        assertTrue(wizard.findViewById(R.id.pager).isShown());
        assertFalse(wizard.isFinishing());
        // The failure also brings up a network-error dialog, which is closed so nothing stays
        // showing.
        ShadowDialog.getLatestDialog().dismiss(); // the network error shown with it
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTurnOfTheDeviceKeepsThePageAndTheEnteredData() throws Exception {
        AddPlaceWizardActivity wizard = openWizard(startAppAt(52.538, 13.41));
        namePlace(wizard, "Elterncafé Kastanie");
        tap(wizard, wizard.findViewById(R.id.next));
        ((EditText) page(wizard).findViewById(R.id.email)).setText("hallo@kastanie.localhost");
        tap(wizard, wizard.findViewById(R.id.next));

        // Recreating the activity stands for a turn of the device; the pager must still be on page
        // 3, and the earlier pages must still hold the entered email and name.
        AddPlaceWizardActivity turned = controllerOf(wizard).recreate().get();
        assertEquals(3, pager(turned).getCurrentItem());
        // Past the first page, prev reads "zuruck"; on the first page it reads "cancel".
        assertEquals(turned.getString(R.string.zuruck), ((Button) turned.findViewById(R.id.prev)).getText().toString());
        tap(turned, turned.findViewById(R.id.prev));
        assertEquals("hallo@kastanie.localhost", ((EditText) page(turned).findViewById(R.id.email)).getText().toString());
        tap(turned, turned.findViewById(R.id.prev));
        assertEquals("Elterncafé Kastanie", ((EditText) page(turned).findViewById(R.id.place_name)).getText().toString());
    }

    /**
     * Both the close button and the back key ask before leaving; only the positive button
     * finishes, and nothing is stored on the server.
     */
    @Test
    public void leavingEarlyAsksFirstAndStoresNothing() throws Exception {
        AddPlaceWizardActivity wizard = openWizard(startAppAt(52.538, 13.41));
        namePlace(wizard, "Elterncafé Kastanie");

        wizard.findViewById(R.id.close).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(wizard.getString(R.string.add_place_wizard_leave_warning_title), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // stay
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wizard.isFinishing());

        tap(wizard, wizard.findViewById(R.id.prev)); // back on the first page, "prev" reads "cancel"
        assertEquals(wizard.getString(R.string.cancel), ((Button) wizard.findViewById(R.id.prev)).getText().toString());
        wizard.onBackPressed();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // leave
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wizard.isFinishing());
        // Searching around the start point for the name finds no place, so leaving early uploaded
        // nothing.
        assertEquals(0, api("/places/list?lat=52.538&long=13.41&radius=50&offset=0&limit=20&name=Kastanie").get("total").getAsInt());
    }

    // ---- steps a user takes

    private static AddPlaceWizardActivity openWizard(MainActivity main) {
        // follow returns the wizard activity started by the add-place button.
        main.findViewById(R.id.btn_mapmenu_addplace).performClick();
        return follow(main, AddPlaceWizardActivity.class);
    }

    /** Names the place on page 1, picks "Cafés" rated 4 as main category and finishes on the last page. */
    private static void fillAndFinish(AddPlaceWizardActivity wizard, String name) throws Exception {
        Button next = wizard.findViewById(R.id.next);
        namePlace(wizard, name);
        tap(wizard, next);
        tap(wizard, next);
        chooseMainCategory(wizard, "CAFÉS", 4);
        tap(wizard, next);
        tap(wizard, next);
        tap(wizard, next);
    }

    /** Leaves the location page and names the place on the next one. */
    private static void namePlace(AddPlaceWizardActivity wizard, String name) throws Exception {
        leaveLocationPage(wizard);
        ((EditText) page(wizard).findViewById(R.id.place_name)).setText(name);
    }

    /**
     * Goes on from the location page and lets the address lookup it starts end, as a user reading
     * the next page does (the category pages take the categories it brings when they are built).
     */
    private static void leaveLocationPage(AddPlaceWizardActivity wizard) throws Exception {
        tap(wizard, wizard.findViewById(R.id.next));
        // Waits for the app's loads to end, because the category pages take the categories this
        // lookup brings when they are built.
        letTheAppsLoadsEnd();
    }

    private static void tap(AddPlaceWizardActivity wizard, View button) {
        button.performClick();
        // Idling the main looper runs what the click posted, such as a page change, a toast or a
        // dialog, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickSuggestion(AddPlaceWizardActivity wizard, String text, String suggestion) {
        // Assumes the autocomplete fragment's view holds the text field as child 0 and the
        // suggestion list as child 1.
        ViewGroup widget = (ViewGroup) wizard.getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment).getView();
        ((EditText) widget.getChildAt(0)).setText(text);
        tapRow((ListView) widget.getChildAt(1), suggestion);
    }

    private static void chooseMainCategory(AddPlaceWizardActivity wizard, String category, float rating) {
        // The row is tapped before the rating is set.
        tapRow(page(wizard).findViewById(android.R.id.list), category);
        ((RatingBar) page(wizard).findViewById(R.id.rating)).setRating(rating);
    }

    /** Opens the category chooser from the more-categories page, picks and rates one and confirms. */
    private static void addCategory(AddPlaceWizardActivity wizard, String category, float rating) {
        page(wizard).findViewById(R.id.button).performClick();
        View dialog = chooser(wizard);
        tapRow(dialog.findViewById(android.R.id.list), category);
        ((RatingBar) dialog.findViewById(R.id.rating_additional)).setRating(rating);
        // Confirm is clicked on the dialog's decor view; idling then lets the dialog close and the
        // page's list update.
        dialog.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the delete button behind the added category's row. */
    private static void deleteCategory(AddPlaceWizardActivity wizard, String title) {
        ListView rows = page(wizard).findViewById(android.R.id.list);
        // Only rows currently laid out as children are searched, and every row showing the title
        // has its delete button clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (visibleTexts(rows.getChildAt(i)).contains(title)) rows.getChildAt(i).findViewById(R.id.delete).performClick();
        }
        waitFor("the deleted category gone", () -> !visibleTexts(page(wizard)).contains(title));
    }

    private static View chooser(AddPlaceWizardActivity wizard) {
        // Idling first lets the dialog fragment be added, so the lookup by the
        // "chooseCategoryDialog" tag finds it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment chooser = (DialogFragment) wizard.getSupportFragmentManager().findFragmentByTag("chooseCategoryDialog");
        View view = chooser.getDialog().getWindow().getDecorView();
        // The chooser fills its list after it opens, so this waits until at least one category row
        // is there.
        waitFor("the categories to choose from", () -> ((ListView) view.findViewById(android.R.id.list)).getCount() > 0);
        return view;
    }

    // ---- what a user sees

    private static ViewPager pager(AddPlaceWizardActivity wizard) {
        return wizard.findViewById(R.id.pager);
    }

    /** The page the wizard shows now. */
    private static ViewGroup page(AddPlaceWizardActivity wizard) {
        ViewPager pager = pager(wizard);
        // A ViewPager keeps neighbouring pages as children too, so the current page is found by
        // its class from PAGES, not by child index.
        Class<?> type = PAGES[pager.getCurrentItem()];
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) return (ViewGroup) pager.getChildAt(i);
        }
        // Reached when the page of the current index has not been laid out.
        throw new AssertionError("no " + type.getSimpleName() + " in the wizard");
    }

    // ---- what the server stored

    private static JsonObject storedPlace(String name) throws Exception {
        // Always searches around 52.53, 13.41 within radius 50, whichever start point the test
        // used; the name is URL-encoded because of its spaces and umlauts.
        JsonArray found = api("/places/list?lat=52.53&long=13.41&radius=50&offset=0&limit=20&name=" + URLEncoder.encode(name, "UTF-8")).getAsJsonArray("objects");
        // Exactly one match is required; on failure the message is the JSON of what was found.
        assertEquals(found.toString(), 1, found.size());
        return found.get(0).getAsJsonObject();
    }

    private static List<String> ratings(JsonObject place) {
        List<String> ratings = new ArrayList<>();
        for (JsonElement c : place.getAsJsonArray("categories")) {
            // Each entry becomes identifier:rating with the float printed by Java, so a rating of
            // 4 reads "cafe:4.0" and 2.5 reads "cafe:2.5".
            ratings.add(c.getAsJsonObject().get("identifier").getAsString() + ":" + c.getAsJsonObject().get("rating").getAsFloat());
        }
        return ratings;
    }
}
