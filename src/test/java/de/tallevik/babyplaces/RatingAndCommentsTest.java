/*
 * Robolectric tests drive the place details screen through rating, adding a rated category,
 * reading and writing comments, and sharing, with a local test server as the backend. Every test
 * starts the app at the same coordinates and opens a place by its title, then finds and clicks
 * views by their visible German text. Dialog fragments are fetched by tag once their view exists,
 * and alerts are read from the latest shown dialog. After the UI settles, api calls check what the
 * server stored. Stopping or restarting the server forces the error paths.
 */
package de.tallevik.babyplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import de.tallevik.babyplaces.activities.LoginEnterCredentialsActivity;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.activities.PlaceDetailsActivity;
import de.tallevik.babyplaces.model.PlaceComment;
import de.tallevik.babyplaces.widgets.DetailRatingItemCell;
import de.tallevik.babyplaces.widgets.placedetails.PlaceCommentCell;
import de.tallevik.babyplaces.widgets.placedetails.ViewPlaceRatingCell;
import server.StandInServer;

/** On the place details screen: rate a place, add a category with a rating, comments, share. */
public class RatingAndCommentsTest extends AppTestSupport {
    // ------------------------------------------------------------------ rate a place

    @Test
    public void ratePlace() {
        PlaceDetailsActivity details = openPlace(startAppAt(52.53, 13.41), "Café Krümel");
        showTab(details, "Bewertungen");
        click(details.getWindow().getDecorView(), "Ort bewerten");
        DialogFragment rate = dialog(details, "rateCategoriesDialog");
        // The rate dialog lists only the categories this place already has, in layout order,
        // because ratingRows walks the view tree depth-first.
        assertEquals(List.of("Cafés", "Wickelräume"), ratingRows(rate.getView()));

        bar(rate.getView(), "Cafés").setRating(2f);
        click(rate.getView(), "Bewerten");
        // The dialog fragment must be removed before the ratings tab is read, so the reload that
        // follows a successful send has had a chance to start.
        waitFor("the rate dialog to close", () -> details.getSupportFragmentManager().findFragmentByTag("rateCategoriesDialog") == null);

        // the details screen reloads the place: (4.0 + 2) / 2 for cafés; the untouched changing room is not sent
        waitFor("the new average on the ratings tab", () -> shownRating(details, "Cafés") == 3f);
        // The waitFor above has already seen the reloaded tab, so this value comes from the same
        // reload and not from the first load.
        assertEquals(3.5f, shownRating(details, "Wickelräume"), 0f);
    }

    @Test
    public void aHalfStarIsShownAndSentAsItIs() {
        PlaceDetailsActivity details = openPlace(startAppAt(52.53, 13.41), "Café Krümel");
        showTab(details, "Bewertungen");
        click(details.getWindow().getDecorView(), "Ort bewerten");
        DialogFragment rate = dialog(details, "rateCategoriesDialog");
        RatingBar cafes = bar(rate.getView(), "Cafés");

        cafes.setRating(1.5f);
        // Reading the bar back shows that the half step is kept by the widget before the send.
        assertEquals(1.5f, cafes.getRating(), 0f);
        click(rate.getView(), "Bewerten");

        // (4.0 + 1.5) / 2
        waitFor("the rate dialog to close", () -> details.getSupportFragmentManager().findFragmentByTag("rateCategoriesDialog") == null);
        // The server's place info is checked as a raw JSON string, so the number must appear
        // exactly as 2.75.
        assertTrue(api("/places/102/info").toString().contains("\"rating\":2.75"));
    }

    @Test
    public void rateWithoutChangingABarShowsTheAlertAndSendsNothing() {
        PlaceDetailsActivity details = openPlace(startAppAt(52.53, 13.41), "Spielplatz am Kollwitzplatz");
        click(details.getWindow().getDecorView(), "Ort bewerten");
        DialogFragment rate = dialog(details, "rateCategoriesDialog");

        click(rate.getView(), "Bewerten");

        // Nothing was moved, so the dialog rejects the send before any request.
        assertEquals("Bitte bewerte mindestens eine Kategorie.", alertText());
        // The dialog is still added, so the user can still change a bar.
        assertTrue(rate.isAdded());
        // The stored rating is still 4.5, which shows that no request reached the server.
        assertTrue(api("/places/101/info").toString().contains("\"rating\":4.5"));
    }

    @Test
    public void aFailedRatingShowsTheNetworkErrorDialog() {
        PlaceDetailsActivity details = openPlace(startAppAt(52.53, 13.41), "Spielplatz am Kollwitzplatz");
        click(details.getWindow().getDecorView(), "Ort bewerten");
        DialogFragment rate = dialog(details, "rateCategoriesDialog");
        bar(rate.getView(), "Spielplätze").setRating(3f);
        // The server stops after the bar is set but before the send, so only the request itself
        // fails.
        server.stop();

        click(rate.getView(), "Bewerten");

        // The rate dialog closes even though the send failed, and the error comes up as a separate
        // alert.
        waitFor("the rate dialog to close", () -> details.getSupportFragmentManager().findFragmentByTag("rateCategoriesDialog") == null);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("Bitte prüfe deine Internetverbindung.", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // The error alert is dismissed and the looper is drained so the dismissal finishes inside
        // this test.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------ add a category with its rating

    @Test
    public void addCategoryWithRating() {
        MainActivity main = startAppAt(52.53, 13.41);
        // The user logs in first, so choosing a category opens the chooser without the login gate.
        logIn();
        PlaceDetailsActivity details = openPlace(main, "Spielplatz am Kollwitzplatz");
        showTab(details, "Bewertungen");
        click(details.getWindow().getDecorView(), "Weitere Kategorien bewerten");
        DialogFragment chooser = dialog(details, "chooseCategoryDialog");
        // The chooser fills its list asynchronously, and rowTitles stays empty while the adapter
        // is null or has no rows.
        waitFor("the categories from the cache", () -> !rowTitles(chooser).isEmpty());
        // leaves the place does not have yet; no special (partner) category, no "Spielplätze"
        List<String> offered = rowTitles(chooser);
        // Passing the offered list as the message shows all the titles when a category is missing.
        assertTrue(offered.toString(), offered.containsAll(List.of("CAFÉS", "RESTAURANTS", "INDOOR-SPIELPLÄTZE", "WICKELRÄUME", "MUSEEN")));
        assertFalse(offered.contains("SPIELPLÄTZE"));
        assertFalse(offered.contains("FAMILIENZEIT"));

        tapRow(chooser.getView().findViewById(android.R.id.list), "CAFÉS");
        ((RatingBar) chooser.getView().findViewById(R.id.rating_additional)).setRating(4f);
        // Confirm needs both a tapped row and a non-zero rating, as chooserNextNeedsARowAndARating
        // shows.
        chooser.getView().findViewById(R.id.confirm).performClick();

        waitFor("the new category on the ratings tab", () -> shownRating(details, "Cafés") != null);
        assertEquals(4f, shownRating(details, "Cafés"), 0f);
        // The place's existing category keeps its 4.5 beside the new one.
        assertEquals(4.5f, shownRating(details, "Spielplätze"), 0f);
        // The server stores the new category under its identifier, not under its display title.
        assertTrue(api("/places/101/info").toString().contains("\"identifier\":\"cafe\""));
    }

    @Test
    public void addCategoryAsksToLogInFirstAndThenOpensTheChooser() {
        PlaceDetailsActivity details = openPlace(startAppAt(52.53, 13.41), "Spielplatz am Kollwitzplatz");
        click(details.getWindow().getDecorView(), "Weitere Kategorien bewerten");

        // No one is logged in, so the click brings up the login gate. The chooser opens only after
        // the credentials have been entered.
        logInThroughGate(details);

        assertNotNull(dialog(details, "chooseCategoryDialog"));
    }

    @Test
    public void chooserNextNeedsARowAndARating() {
        MainActivity main = startAppAt(52.53, 13.41);
        logIn();
        PlaceDetailsActivity details = openPlace(main, "Café Krümel");
        click(details.getWindow().getDecorView(), "Weitere Kategorien bewerten");
        DialogFragment chooser = dialog(details, "chooseCategoryDialog");
        waitFor("the categories from the cache", () -> !rowTitles(chooser).isEmpty());
        // This place already has the cafés category, so the chooser leaves it out.
        assertFalse(rowTitles(chooser).contains("CAFÉS"));

        chooser.getView().findViewById(R.id.confirm).performClick();
        // With no row tapped, confirm shows the category alert first.
        assertEquals("Bitte wähle eine Kategorie.", alertText());

        tapRow(chooser.getView().findViewById(android.R.id.list), "MUSEEN");
        chooser.getView().findViewById(R.id.confirm).performClick();
        // Once a row is tapped but its bar is still zero, the next check fails and shows the
        // rating alert.
        assertEquals("Bitte bewerte mindestens eine Kategorie.", alertText());

        assertTrue(chooser.isAdded());
        // The dialog stays open and the server has no museum identifier for this place, so neither
        // failed confirm sent anything.
        assertFalse(api("/places/102/info").toString().contains("\"identifier\":\"museum\""));
    }

    // ------------------------------------------------------------------ comments

    @Test
    public void readCommentsPageByPage() {
        String token = token();
        // Ten comments are posted through the API before the screen opens, so the first page the
        // screen fetches already contains them.
        for (int i = 1; i <= 10; i++) api("/places/101/comment", "user_token", token, "text", "Besuch " + i);
        PlaceDetailsActivity details = openPlace(startAppAt(52.53, 13.41), "Spielplatz am Kollwitzplatz");

        showTab(details, "Kommentare");
        // The tab title counts 10 new plus 3 existing comments. List.contains compares with
        // equals, so the trailing space in the title must match exactly.
        waitFor("the comments", () -> tabTitles(details).contains("Kommentare (13) "));
        ListView list = commentList(details);
        // the first page: the ten newest, then the row that loads more
        assertEquals(11, list.getAdapter().getCount());
        for (int i = 0; i < 10; i++) {
            assertTrue(visibleTexts(list.getAdapter().getView(i, null, list)).toString().contains("Besuch "));
        }
        View loadMore = list.getAdapter().getView(10, null, list);
        assertEquals(List.of("Weitere Kommentare laden"), visibleTexts(loadMore));

        loadMore.performClick();

        // After load-more the count is 13. That is 10 plus the 3 older comments, with no load-more
        // row left once nothing remains.
        waitFor("the next page", () -> list.getAdapter().getCount() == 13);
        // Index 10 is the first row of the second page, and each row shows an author-and-date line
        // and then the text.
        assertEquals(List.of("Anna M., 01.08.2024", "Wasserspielplatz ist im Sommer geöffnet."), visibleTexts(list.getAdapter().getView(10, null, list)));
        assertEquals(List.of("Jonas K., 02.06.2024", "Großer Sandkasten, viel Schatten im Sommer."), visibleTexts(list.getAdapter().getView(12, null, list)));
    }

    @Test
    public void aLongCommentOpensToMoreLinesAlsoWhenItsRowIsBuiltAgain() {
        StringBuilder text = new StringBuilder();
        // The text is thirty short sentences, long enough to go past the collapsed line limit the
        // test checks against.
        for (int i = 1; i <= 30; i++) text.append("Satz ").append(i).append(". ");
        api("/places/102/comment", "user_token", token(), "text", text.toString());
        PlaceDetailsActivity details = openPlace(startAppAt(52.53, 13.41), "Café Krümel");
        showTab(details, "Kommentare");
        // The count is one seeded comment plus the long one.
        waitFor("the long comment", () -> tabTitles(details).contains("Kommentare (2) "));
        ListView list = commentList(details);
        waitFor("its row", () -> !views(list, PlaceCommentCell.class, v -> true).isEmpty());

        // Clicking the comment cell expands it. Idling lets the change be applied before maxLines
        // is read.
        views(list, PlaceCommentCell.class, v -> true).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // list.findViewById returns the first text view in the list, which belongs to the row just
        // expanded.
        assertTrue(((TextView) list.findViewById(R.id.text)).getMaxLines() > 4);
        // as the list builds the row again when it scrolls back into view
        View again = list.getAdapter().getView(0, null, list);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) again.findViewById(R.id.text)).getMaxLines() > 4);
    }

    @Test
    public void writeComment() {
        PlaceDetailsActivity details = openPlace(startAppAt(52.53, 13.41), "Café Krümel");
        showTab(details, "Kommentare");
        waitFor("the seeded comment", () -> tabTitles(details).contains("Kommentare (1) "));
        click(details.getWindow().getDecorView(), "Kommentar schreiben");

        // The write button opens the login gate for a user who is not logged in, and the comment
        // dialog follows after the login.
        logInThroughGate(details);
        DialogFragment write = dialog(details, "commentPlaceDialog");
        ((EditText) write.getView().findViewById(R.id.comment)).setText("Hochstühle sind da.");
        write.getView().findViewById(R.id.send).performClick();

        waitFor("the new comment", () -> tabTitles(details).contains("Kommentare (2) "));
        // After a successful send the dialog is removed, and the tab count has already risen to 2.
        assertNull(details.getSupportFragmentManager().findFragmentByTag("commentPlaceDialog"));
        ListView list = commentList(details);
        waitFor("the list to show it", () -> list.getAdapter().getCount() == 2);
        // Row 0 holds the newest comment, so the new text comes first.
        assertTrue(visibleTexts(list.getAdapter().getView(0, null, list)).contains("Hochstühle sind da."));
        assertTrue(api("/places/102/comments?offset=0&limit=10").toString().contains("Hochstühle sind da."));
    }

    @Test
    public void anEmptyCommentShowsTheAlertAndSendsNothing() {
        MainActivity main = startAppAt(52.53, 13.41);
        logIn();
        PlaceDetailsActivity details = openPlace(main, "Café Krümel");
        click(details.getWindow().getDecorView(), "Kommentar schreiben");
        DialogFragment write = dialog(details, "commentPlaceDialog");

        write.getView().findViewById(R.id.send).performClick();

        assertEquals("Bitte gib einen Kommentar ein.", alertText());
        assertTrue(write.isAdded());
        // The total is still 1, so the empty text never reached the server.
        assertTrue(api("/places/102/comments?offset=0&limit=10").toString().contains("\"total\":1"));
    }

    @Test
    public void aCommentTheServerRefusesShowsTheErrorDialog() {
        MainActivity main = startAppAt(52.53, 13.41);
        logIn();
        PlaceDetailsActivity details = openPlace(main, "Café Krümel");
        // the server restarts and no longer knows the session's token
        server.stop();
        server = StandInServer.start(8480);
        click(details.getWindow().getDecorView(), "Kommentar schreiben");
        DialogFragment write = dialog(details, "commentPlaceDialog");
        ((EditText) write.getView().findViewById(R.id.comment)).setText("Hochstühle sind da.");

        write.getView().findViewById(R.id.send).performClick();

        // The alert is looked up by its visible title text because the failure comes back
        // asynchronously.
        waitFor("the error dialog", () -> visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Netzwerkfehler"));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The total is still 1, so the refused comment was not stored.
        assertTrue(api("/places/102/comments?offset=0&limit=10").toString().contains("\"total\":1"));
        // the comment dialog stays with the text, to be sent again
        assertTrue(write.isAdded());
        assertEquals("Hochstühle sind da.", ((EditText) write.getView().findViewById(R.id.comment)).getText().toString());
    }

    @Test
    public void theCommentDialogClosedAtOnceOrTurnedWithTheDevice() {
        MainActivity main = startAppAt(52.53, 13.41);
        logIn();
        PlaceDetailsActivity details = openPlace(main, "Café Krümel");
        click(details.getWindow().getDecorView(), "Kommentar schreiben");
        dialog(details, "commentPlaceDialog").getView().findViewById(R.id.close).performClick();
        // The close click dismisses the dialog, and idle(500) runs before the fragment check so
        // the dismissal can finish.
        idle(500);
        assertNull(details.getSupportFragmentManager().findFragmentByTag("commentPlaceDialog"));

        click(details.getWindow().getDecorView(), "Kommentar schreiben");
        ((EditText) dialog(details, "commentPlaceDialog").getView().findViewById(R.id.comment)).setText("Hochstühle sind da.");
        // recreate destroys the activity and builds a new one, so the dialog has to be fetched
        // from the new instance.
        PlaceDetailsActivity turned = controllerOf(details).recreate().get();
        DialogFragment write = dialog(turned, "commentPlaceDialog");
        // The typed text survives the rebuild through the restored fragment's view state.
        assertEquals("Hochstühle sind da.", ((EditText) write.getView().findViewById(R.id.comment)).getText().toString());
        write.getView().findViewById(R.id.send).performClick();
        // The send from the rebuilt dialog still reaches the server, so the dialog is wired to the
        // new activity.
        waitFor("the comment on the server", () -> api("/places/102/comments?offset=0&limit=10").toString().contains("Hochstühle sind da."));
    }

    // ------------------------------------------------------------------ share

    @Test
    public void sharePlace() {
        PlaceDetailsActivity details = openPlace(startAppAt(52.53, 13.41), "Kindermuseum Entdeckerhaus");
        showTab(details, "Weiteres");

        details.findViewById(R.id.btn_share).performClick();

        // The share button starts an activity, and Robolectric records the intent instead of
        // launching it.
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text contains the place title twice, once in each sentence.
        assertEquals("Schau dir Kindermuseum Entdeckerhaus an! Ich habe Kindermuseum Entdeckerhaus in der BabyPlaces-App gefunden.",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ------------------------------------------------------------------ helpers

    /** From the "login required" dialog: email login with the seeded user. */
    private static void logInThroughGate(PlaceDetailsActivity details) {
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        // The gate is recognised by the login-required string from resources, which keeps this
        // check independent of the dialog's layout.
        assertTrue(visibleTexts(gate.getWindow().getDecorView()).contains(RuntimeEnvironment.getApplication().getString(R.string.login_erforderlich)));
        gate.findViewById(R.id.login).performClick();
        // follow moves to the credentials activity that the login button started, and the seeded
        // user's credentials are entered there.
        enterCredentials(follow(details, LoginEnterCredentialsActivity.class));
    }

    private static List<String> tabTitles(Activity details) {
        // The tab titles include live counts such as the comment total, and the tests poll them
        // with waitFor.
        return visibleTexts(details.findViewById(R.id.sliding_detail_tabs));
    }

    private static void showTab(Activity details, String title) {
        click(details.findViewById(R.id.sliding_detail_tabs), title);
    }

    /** Clicks the first visible text view (or button) whose text starts with the given text. */
    private static void click(View root, String text) {
        // The text is matched by prefix, so a tab title that carries a count still matches.
        // isShown skips views on hidden tabs or under dialogs, and the first match in depth-first
        // order is clicked.
        List<TextView> found = views(root, TextView.class, v -> v.isShown() && v.getText().toString().startsWith(text));
        assertFalse("nothing shows " + text, found.isEmpty());
        found.get(0).performClick();
        // Draining the main looper lets the click's handlers and posted work run before the
        // caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment dialog(PlaceDetailsActivity details, String tag) {
        // The fragment exists before its view is created, so the helper waits for both. Returning
        // earlier would hand callers a null getView().
        waitFor("dialog " + tag, () -> details.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null);
        return (DialogFragment) details.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String alertText() {
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // Only the latest dialog is read, so this is correct only right after the action that
        // raised the alert.
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    /** The category titles of the rate dialog's rows. */
    private static List<String> ratingRows(View root) {
        List<String> titles = new ArrayList<>();
        // Each row's title view is read in tree order, which is the order the dialog lays the rows
        // out.
        for (DetailRatingItemCell cell : views(root, DetailRatingItemCell.class, v -> true)) titles.add(((TextView) cell.findViewById(R.id.title)).getText().toString());
        return titles;
    }

    private static RatingBar bar(View root, String title) {
        List<DetailRatingItemCell> rows = views(root, DetailRatingItemCell.class,
                v -> ((TextView) v.findViewById(R.id.title)).getText().toString().equals(title));
        return (RatingBar) rows.get(0).findViewById(R.id.rating);
    }

    /** The rating a row of the ratings tab shows for a category, null if there is no such row. */
    private static Float shownRating(Activity details, String title) {
        // The search starts at the details pager and keeps only shown rows, so rows on tabs that
        // are not visible are ignored.
        List<ViewPlaceRatingCell> rows = views(details.findViewById(R.id.detail_view_pager), ViewPlaceRatingCell.class,
                v -> v.isShown() && ((TextView) v.findViewById(R.id.title)).getText().toString().equals(title));
        // A Float is returned so that null means the category row is absent, which the category
        // tests poll for.
        return rows.isEmpty() ? null : ((RatingBar) rows.get(0).findViewById(R.id.rating)).getRating();
    }

    /** The titles the chooser's rows show, top to bottom (as the user scrolls through them). */
    private static List<String> rowTitles(DialogFragment chooser) {
        ListView list = chooser.getView().findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        // Every row is built through the adapter with a null convertView, so rows scrolled out of
        // view are included. A null adapter simply yields an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.addAll(visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        return titles;
    }

    private static ListView commentList(Activity details) {
        return views(details.findViewById(R.id.detail_view_pager), ListView.class,
                v -> v.getAdapter() != null && v.getAdapter().getCount() > 0 && v.getAdapter().getItem(0) instanceof PlaceComment).get(0);
    }

    private static <T extends View> List<T> views(View root, Class<T> type, Predicate<T> condition) {
        List<T> found = new ArrayList<>();
        // The root is tested before its children, so results come out in pre-order, the same
        // top-to-bottom order the helpers rely on.
        if (type.isInstance(root) && condition.test(type.cast(root))) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            // The helper recurses through every child of each ViewGroup, including children that
            // are not shown. Only the predicate filters the results.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type, condition));
        }
        return found;
    }
}
