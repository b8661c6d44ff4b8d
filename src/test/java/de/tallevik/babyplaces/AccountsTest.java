/*
 * Robolectric tests that drive the account screens through their views and check each outcome both
 * in the UI and on the test server, which they query directly with login and favourites calls.
 * Most tests start the app at a fixed location, tap through activities and dialogs, and wait for
 * asynchronous results before asserting. Some tests stop the server to force network failures and
 * start it again at the end, so later tests find it running. favouriteIds and loginAnswer log in
 * afresh on every call and do not depend on the app's session.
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
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.facebook.FacebookStandIn;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import de.tallevik.babyplaces.activities.LoginEnterCredentialsActivity;
import de.tallevik.babyplaces.activities.LoginMenuActivity;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.activities.PlaceDetailsActivity;
import de.tallevik.babyplaces.activities.RegisterEnterCredentialsActivity;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.localstorage.SessionStorage;
import de.tallevik.babyplaces.model.auth.FacebookUser;
import de.tallevik.babyplaces.model.auth.User;
import server.StandInServer;

/** Accounts: registration, email and Facebook login, the login-required dialog, the account screen, favourites, session restore. */
public class AccountsTest extends AppTestSupport {

    // ---------------------------------------------------------------- what a user does

    @Test
    public void registrationFromTheAccountScreenLogsTheNewUserIn() {
        LoginMenuActivity account = openAccountScreen(mainScreen());
        RegisterEnterCredentialsActivity register = tapAndOpen(account, R.id.register_account, RegisterEnterCredentialsActivity.class);
        fillRegistration(register, "ben", "ben@example.org", "sandkasten7", "sandkasten7", true);
        register.findViewById(R.id.login).performClick();
        // A successful registration finishes its activity, so isFinishing marks the end of the
        // round trip.
        waitFor("registration to finish", register::isFinishing);
        // Back on the account screen, userPane requires the logged-in view, child 1 of the
        // switcher.
        back(account, register);

        User user = BabyPlacesApplication.getCurrentUser();
        assertTrue(user.isLoggedIn());
        assertEquals(List.of("ben", "ben@example.org"), userPane(account));
        // A direct login with the new credentials proves the account exists on the server; code 0
        // is the envelope's success value.
        assertEquals("stored on the server with its password", 0, loginAnswer("ben@example.org", "sandkasten7").get("code").getAsInt());
        // A 403 for a password that differs only in its last character shows the real password was
        // stored.
        assertEquals(403, loginAnswer("ben@example.org", "sandkasten8").get("code").getAsInt());
    }

    @Test
    public void emailLoginFromTheAccountScreenStoresTheSession() {
        LoginMenuActivity account = openAccountScreen(mainScreen());
        // Child 0 of the switcher is the logged-out menu, the precondition for tapping login.
        assertEquals(0, ((ViewSwitcher) account.findViewById(R.id.menu_container_ref)).getDisplayedChild());
        LoginEnterCredentialsActivity login = tapAndOpen(account, R.id.login_account, LoginEnterCredentialsActivity.class);
        enterCredentials(login);
        back(account, login);

        assertEquals(List.of("anna", "anna@example.org"), userPane(account));
        // Reads the persisted session as a restarted process would and compares it with the user
        // in memory.
        User stored = SessionStorage.restoreSession(RuntimeEnvironment.getApplication());
        assertEquals("anna", stored.getUsername());
        assertEquals(BabyPlacesApplication.getCurrentUser().getToken(), stored.getToken());
    }

    @Test
    public void facebookLoginRegistersANewIdentityOnceThenLogsIn() throws Exception {
        LoginMenuActivity account = openAccountScreen(mainScreen());
        account.findViewById(R.id.login_facebook).performClick();
        // The login finishes asynchronously; a current user appears only after the server round
        // trip.
        waitFor("the Facebook login", () -> BabyPlacesApplication.getCurrentUser() != null);

        assertTrue(BabyPlacesApplication.getCurrentUser() instanceof FacebookUser);
        assertEquals("account screen shows the name, no email", List.of("Anna B."), userPane(account));
        // The identity is registered with an email and password derived from the account id, so a
        // direct login with them proves the registration happened.
        assertEquals("registered as fb_id_<id> with the derived password", 0, loginAnswer("1000001@facebook.com", "bpp_1000001").get("code").getAsInt());

        account.findViewById(R.id.logout).performClick();
        // Taking the screen through stop, restart and resume runs its resume path, which must not
        // bring the cleared session back.
        controllerOf(account).pause().stop().restart().resume(); // another screen and back
        letTheAppsLoadsEnd();
        assertNull("a logout stays a logout", BabyPlacesApplication.getCurrentUser());
        assertNull(SessionStorage.restoreSession(RuntimeEnvironment.getApplication()));
        account.findViewById(R.id.login_facebook).performClick();
        waitFor("the second Facebook login", () -> BabyPlacesApplication.getCurrentUser() != null);
        // The second login meets an identity that already exists on the server and must log in
        // rather than fail at registration.
        assertTrue("logged in, not refused as a duplicate", BabyPlacesApplication.getCurrentUser().isLoggedIn());
        // No alert dialog at all means no error was shown along the way.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void heartWhenLoggedOutAsksForLoginThenMarksTheFavourite() {
        MainActivity main = mainScreen();
        PlaceDetailsActivity details = openPlace(main, "Café Krümel");
        // Tapping the heart while logged out opens the login-required dialog instead of calling
        // the server.
        details.findViewById(R.id.add_fav).performClick();

        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        // The dialog's visible texts in order: the heading, the three ways in, then cancel.
        assertEquals(List.of(str(R.string.login_erforderlich), str(R.string.login_with_email), str(R.string.login_with_facebook),
                str(R.string.register), str(R.string.cancel)), visibleTexts(gate.getWindow().getDecorView()));
        gate.findViewById(R.id.login).performClick();
        // Choosing email login closes the dialog before the login activity opens.
        assertFalse(gate.isShowing());
        LoginEnterCredentialsActivity login = leaveFor(details, LoginEnterCredentialsActivity.class);
        enterCredentials(login);
        back(details, login);
        // After returning, the pending favourite is set for the newly logged-in user without a
        // second tap.
        waitFor("the heart to fill", () -> heartOf(details) == R.drawable.btn_heart_active);
        // Favourites come back in the order they were set, so the new place follows the account's
        // two existing ones.
        assertEquals(List.of("101", "109", "102"), favouriteIds());
        back(main, details);
        ListView nearby = placeList(main, 1);
        // The nearby list reloads for the user, and every favourite in it must show the heart.
        waitFor("the list to reload for the user", () -> likedRows(nearby).containsAll(List.of("Spielplatz am Kollwitzplatz", "Café Krümel")));
        // The reverse check: no row outside the account's favourites may show a heart.
        assertTrue("only favourites show the heart", List.of("Spielplatz am Kollwitzplatz", "Café Krümel", "Café Milchzahn").containsAll(likedRows(nearby)));
    }

    @Test
    public void registrationFromTheLoginDialogThenTheHeartMarksTheNewUsersFavourite() {
        PlaceDetailsActivity details = openPlace(mainScreen(), "Kinderbauernhof am Mauerpark");
        details.findViewById(R.id.add_fav).performClick();
        // Chooses account creation in the login-required dialog instead of logging in.
        ShadowDialog.getLatestDialog().findViewById(R.id.create_account).performClick();
        RegisterEnterCredentialsActivity register = leaveFor(details, RegisterEnterCredentialsActivity.class);
        fillRegistration(register, "carla", "carla@example.org", "rutsche42", "rutsche42", true);
        register.findViewById(R.id.login).performClick();
        waitFor("registration to finish", register::isFinishing);
        back(details, register);
        // Unlike a login, registering does not complete the pending favourite; the heart stays
        // empty until it is tapped again.
        assertEquals(R.drawable.btn_heart_inactive, heartOf(details));

        details.findViewById(R.id.add_fav).performClick();
        waitFor("the heart to fill", () -> heartOf(details) == R.drawable.btn_heart_active);
        // Checked per account: the new user has only this one place.
        assertEquals(List.of("104"), favouriteIds("carla@example.org", "rutsche42"));
        assertEquals("the other user's favourites stay", List.of("101", "109"), favouriteIds());
    }

    @Test
    public void facebookLoginFromTheLoginDialogMarksTheFavourite() throws Exception {
        PlaceDetailsActivity details = openPlace(mainScreen(), "Kletterhafen Indoor-Spielplatz");
        details.findViewById(R.id.add_fav).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.login_facebook).performClick();
        // One tap in the dialog both logs in and sets the favourite.
        waitFor("the heart to fill", () -> heartOf(details) == R.drawable.btn_heart_active);
        assertTrue(BabyPlacesApplication.getCurrentUser() instanceof FacebookUser);

        // The heart must still be set after the screen goes through stop, restart and resume.
        controllerOf(details).pause().stop().restart().resume(); // another screen and back
        letTheAppsLoadsEnd();
        assertEquals("the favourite stays set", R.drawable.btn_heart_active, heartOf(details));
        assertEquals(List.of("106"), favouriteIds("1000001@facebook.com", "bpp_1000001"));
    }

    @Test
    public void myPlacesListsTheFavouritesAndTheHeartRemovesOne() {
        // the server lists the favourites in the order they were set: the far one first
        String token = token();
        // Deleting and re-adding place 101 moves it to the end of the server's list, so that order
        // no longer matches distance and the app's own sorting is what gets tested.
        api("/favourites/delete", "user_token", token, "place_id", "101");
        api("/favourites/add", "user_token", token, "place_id", "101");
        logIn();
        MainActivity main = mainScreen();
        ListView myPlaces = showPlaceList(main, 2);
        // The list fills asynchronously after login, so the test waits for both rows.
        waitFor("anna's favourites", () -> myPlaces.getCount() == 2);
        assertEquals("nearest first", List.of("Spielplatz am Kollwitzplatz", "Café Milchzahn"), rowTitles(myPlaces));

        // Opens the place from the My Places list itself, so coming back must refresh that same
        // list.
        PlaceDetailsActivity details = openPlace(main, myPlaces, "Spielplatz am Kollwitzplatz");
        assertEquals(R.drawable.btn_heart_active, heartOf(details));
        details.findViewById(R.id.add_fav).performClick();
        waitFor("the heart to empty", () -> heartOf(details) == R.drawable.btn_heart_inactive);
        assertEquals(List.of("109"), favouriteIds());

        back(main, details);
        // Removing the favourite must reload the list down to one row once the screen is shown
        // again.
        waitFor("the list to reload", () -> myPlaces.getCount() == 1);
        assertEquals(List.of("Café Milchzahn"), rowTitles(myPlaces));
    }

    @Test
    public void myPlacesSortsFavouritesLessThanAMetreApartByDistance() {
        // A third favourite very close to an existing one tests ordering by distances less than a
        // metre apart.
        api("/favourites/add", "user_token", token(), "place_id", "102");
        logIn();
        // between the playground and Café Krümel, about half a metre nearer to the café
        MainActivity main = startAppAt(52.53765, 13.413296);
        ListView myPlaces = showPlaceList(main, 2);
        waitFor("anna's favourites", () -> myPlaces.getCount() == 3);
        // The café comes first although the two distances differ by under a metre, so the sort
        // does not compare them at whole-metre precision.
        assertEquals(List.of("Café Krümel", "Spielplatz am Kollwitzplatz", "Café Milchzahn"), rowTitles(myPlaces));
    }

    @Test
    public void logoutOnTheAccountScreenClearsTheStoredSession() {
        logIn();
        LoginMenuActivity account = openAccountScreen(mainScreen());
        assertEquals(List.of("anna", "anna@example.org"), userPane(account));

        // Logout needs no server answer: everything below is asserted right after the tap, with no
        // wait.
        account.findViewById(R.id.logout).performClick();

        assertEquals(0, ((ViewSwitcher) account.findViewById(R.id.menu_container_ref)).getDisplayedChild());
        assertNull(BabyPlacesApplication.getCurrentUser());
        // The session lives in the private preferences file "session" under the key "user"; logout
        // must remove the key, not just empty it.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).contains("user"));
        assertNull(SessionStorage.restoreSession(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aRestartedAppLogsTheStoredUserInAgain() {
        logIn();
        String token = BabyPlacesApplication.getCurrentUser().getToken();

        // A fresh Application object whose onCreate must read the stored session back.
        BabyPlacesApplication restarted = restartApplication();
        // The new instance must become the one getInstance returns, or later reads would see the
        // old application.
        assertTrue(BabyPlacesApplication.getInstance() == restarted);
        assertEquals("anna", BabyPlacesApplication.getCurrentUser().getUsername());
        assertEquals(token, BabyPlacesApplication.getCurrentUser().getToken());

        MainActivity main = mainScreen();
        ListView myPlaces = showPlaceList(main, 2);
        // Loading the favourites proves the server still accepts the restored token.
        waitFor("favourites with the restored token", () -> myPlaces.getCount() == 2);
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void registrationChecksItsFieldsAndTheServerRefusesATakenName() {
        // Launched on its own, without the main screen, since only the form and the server's
        // answer are tested.
        RegisterEnterCredentialsActivity register = launch(RegisterEnterCredentialsActivity.class);
        // The first three attempts are each refused before any request: license unchecked,
        // confirmation differing, username empty.
        fillRegistration(register, "ben", "ben@example.org", "sandkasten7", "sandkasten7", false);
        register.findViewById(R.id.login).performClick();
        // Refused locally, so assertRefused reads the dialog right after the click, with no wait.
        assertRefused(register, R.string.input_error, R.string.fill_all_fields);
        fillRegistration(register, "ben", "ben@example.org", "sandkasten7", "sandkasten", true);
        register.findViewById(R.id.login).performClick();
        assertRefused(register, R.string.input_error, R.string.fill_all_fields);
        fillRegistration(register, "", "ben@example.org", "sandkasten7", "sandkasten7", true);
        register.findViewById(R.id.login).performClick();
        assertRefused(register, R.string.input_error, R.string.fill_all_fields);

        // The existing account's username with a capital first letter is refused by the server as
        // taken.
        fillRegistration(register, "Anna", "neu@example.org", "sandkasten7", "sandkasten7", true);
        register.findViewById(R.id.login).performClick();
        waitFor("the server's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertRefused(register, R.string.registration_error, R.string.registration_error_default_message);
        assertNull(BabyPlacesApplication.getCurrentUser());
        // A 403 on login confirms the refused registration created no account.
        assertEquals(403, loginAnswer("neu@example.org", "sandkasten7").get("code").getAsInt());
    }

    @Test
    public void emailLoginRefusesEmptyFieldsAWrongPasswordAndAServerThatIsDown() {
        LoginEnterCredentialsActivity login = launch(LoginEnterCredentialsActivity.class);
        type(login, R.id.email, "anna@example.org");
        // An empty password is caught before any request is sent.
        type(login, R.id.password, "");
        login.findViewById(R.id.login).performClick();
        assertRefused(login, R.string.input_error, R.string.fill_all_fields);

        // A wrong password reaches the server and ends in the same login error dialog as the
        // network failure below.
        type(login, R.id.password, "geheim124");
        login.findViewById(R.id.login).performClick();
        waitFor("the server's refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertRefused(login, R.string.login_error, R.string.login_error_default_message);

        // With the server stopped the request itself fails, yet the user sees the same dialog as
        // for a wrong password.
        server.stop();
        type(login, R.id.password, "geheim123");
        login.findViewById(R.id.login).performClick();
        waitFor("the failed request", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertRefused(login, R.string.login_error, R.string.login_error_default_message);
        assertNull(BabyPlacesApplication.getCurrentUser());
        assertFalse(login.isFinishing());
        // Started again on the same port so later tests find the server running.
        server = StandInServer.start(8480);
    }

    @Test
    public void forgotPasswordOpensItsPage() {
        LoginEnterCredentialsActivity login = launch(LoginEnterCredentialsActivity.class);
        login.findViewById(R.id.forgot_password).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page opens in another app through ACTION_VIEW, with the URL taken from the string
        // resources.
        assertEquals(str(R.string.forgot_password_url), page.getDataString());
    }

    @Test
    public void facebookLoginShowsTheSignInErrorAndIgnoresACancel() {
        LoginMenuActivity account = openAccountScreen(mainScreen());
        // A cancelled login must end quietly: no dialog and no user.
        FacebookStandIn.cancelNextLogin();
        account.findViewById(R.id.login_facebook).performClick();
        // Idling the main looper runs any posted callbacks, so the missing dialog is a real
        // absence and not a pending one.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(BabyPlacesApplication.getCurrentUser());

        // A failed login shows the service's error message word for word under the app's own
        // title.
        FacebookStandIn.failNextLogin("Netzwerk nicht erreichbar");
        account.findViewById(R.id.login_facebook).performClick();
        waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.facebook_error), shadowOf(dialog).getTitle().toString());
        assertEquals("Netzwerk nicht erreichbar", shadowOf(dialog).getMessage().toString());
        // After the error the account screen stays on its logged-out pane.
        assertEquals(0, ((ViewSwitcher) account.findViewById(R.id.menu_container_ref)).getDisplayedChild());
    }

    @Test
    public void aCancelledFacebookLoginEndsTheLoginDialogsProgress() {
        LoginMenuActivity account = openAccountScreen(mainScreen());
        // Opens the login dialog directly, hosted by the account screen's first fragment.
        MainActivity.openLoginDialog(account.getSupportFragmentManager().getFragments().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) account.getSupportFragmentManager().findFragmentByTag("loginDialog");
        View progress = dialog.getView().findViewById(R.id.progress);
        FacebookStandIn.cancelNextLogin();
        dialog.getView().findViewById(R.id.login_facebook).performClick();
        // The progress shows at once on the tap; the cancel only arrives once the looper runs.
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // Running the looper delivers the cancel, which must hide the progress again.
        assertEquals(View.GONE, progress.getVisibility());
        assertNull(BabyPlacesApplication.getCurrentUser());
    }

    @Test
    public void myPlacesWhenLoggedOutOrWithAnUnknownTokenShowsTheEmptyList() {
        MainActivity main = mainScreen();
        ListView myPlaces = showPlaceList(main, 2);
        // The empty view is looked up in the list's parent, where the layout places it next to the
        // list.
        View empty = ((View) myPlaces.getParent()).findViewById(R.id.empty_fav_list);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, myPlaces.getCount());

        logIn();
        server.stop();
        // A fresh server instance has lost the tokens it issued, so the app's stored token is
        // unknown to it.
        server = StandInServer.start(8480); // a restarted server no longer knows the token
        // Resuming the main screen reloads My Places with the old token.
        controllerOf(main).pause().resume();
        waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The refused token is reported as a network error, and the list stays empty.
        assertEquals(str(R.string.network_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, myPlaces.getCount());
    }

    @Test
    public void heartTapThatFailsKeepsTheHeartAndShowsTheNetworkError() {
        logIn();
        MainActivity main = mainScreen();
        ListView myPlaces = showPlaceList(main, 2);
        waitFor("anna's favourites", () -> myPlaces.getCount() == 2);
        PlaceDetailsActivity details = openPlace(main, myPlaces, "Café Milchzahn");
        server.stop();
        details.findViewById(R.id.add_fav).performClick();
        waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(str(R.string.network_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // When the removal fails, the heart keeps its set state.
        assertEquals(R.drawable.btn_heart_active, heartOf(details));
        server = StandInServer.start(8480);
    }

    // ---------------------------------------------------------------- helpers

    private static MainActivity mainScreen() {
        return startAppAt(52.53, 13.41); // Berlin, Prenzlauer Berg
    }

    /** Taps the view and opens the activity it starts over the current one. */
    private static <T extends Activity> T tapAndOpen(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        return leaveFor(from, type);
    }

    private static LoginMenuActivity openAccountScreen(MainActivity main) {
        // The account screen is reached through a row of the main screen's list, found by its
        // title text.
        tapRow(main.findViewById(android.R.id.list), str(R.string.account_settings));
        return leaveFor(main, LoginMenuActivity.class);
    }

    private static int heartOf(PlaceDetailsActivity details) {
        // Compares drawables by the resource they were created from, which Robolectric's shadow
        // records.
        return shadowOf(((ImageView) details.findViewById(R.id.add_fav)).getDrawable()).getCreatedFromResId();
    }

    /** Titles of the rows that show the favourite heart. */
    private static List<String> likedRows(ListView list) {
        List<String> titles = new ArrayList<>();
        // The adapter is checked on every pass, so a list without one yields an empty result.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (isLoadMoreRow(list, i)) continue;
            // Each row is built fresh through the adapter, so rows off screen are included too.
            View row = list.getAdapter().getView(i, null, list);
            View like = row.findViewById(R.id.like_icon);
            if (like != null && like.getVisibility() == View.VISIBLE) titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static List<String> rowTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (isLoadMoreRow(list, i)) continue;
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.title);
            if (title != null && title.getText().length() > 0) titles.add(title.getText().toString());
        }
        return titles;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Sets every field on each call, so a later call fully replaces the input of an earlier
     * attempt.
     */
    private static void fillRegistration(Activity a, String username, String email, String password, String confirmation, boolean license) {
        type(a, R.id.username, username);
        type(a, R.id.email, email);
        type(a, R.id.password, password);
        type(a, R.id.password_confirmation, confirmation);
        ((CheckBox) a.findViewById(R.id.license)).setChecked(license);
    }

    /** The app's error dialog with that title and message is up; it is closed again. */
    private static void assertRefused(Activity screen, int title, int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no error dialog", dialog);
        assertEquals(str(title), shadowOf(dialog).getTitle().toString());
        assertEquals(str(message), shadowOf(dialog).getMessage().toString());
        // A refusal must leave the screen open for another try.
        assertFalse(screen.isFinishing());
        dialog.dismiss();
        // Idles the looper so the dismissal is processed before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        // Reset so a later check or wait for the latest alert cannot see this dialog again.
        ShadowAlertDialog.reset();
    }

    /** Username and (for email accounts) the email address in the account screen's logged-in pane. */
    private static List<String> userPane(Activity account) {
        ViewSwitcher switcher = account.findViewById(R.id.menu_container_ref);
        // Fails at once unless the logged-in pane is showing.
        assertEquals(1, switcher.getDisplayedChild());
        List<String> texts = visibleTexts(switcher.getCurrentView());
        // Drops the logout button's label so only the user's own texts remain.
        texts.remove(str(R.string.logout));
        return texts;
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A new Application over the same stored data, as after the process was ended and the app started again. */
    private static BabyPlacesApplication restartApplication() {
        // A new Application attached by reflection to the running one's base context, so it reads
        // the same stored preferences.
        BabyPlacesApplication fresh = new BabyPlacesApplication();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, fresh, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        // onCreate is called by hand, as the system would call it after attaching.
        fresh.onCreate();
        return fresh;
    }

    // ---------------------------------------------------------------- the server

    private static List<String> favouriteIds() {
        return favouriteIds("anna@example.org", "geheim123");
    }

    private static List<String> favouriteIds(String email, String password) {
        List<String> ids = new ArrayList<>();
        // Logs in afresh for a token, so the check does not depend on the app's session.
        String token = loginAnswer(email, password).get("token").getAsString();
        // The identifiers keep the order of the server's list.
        api("/favourites/list", "user_token", token).getAsJsonArray("objects")
                .forEach(p -> ids.add(p.getAsJsonObject().get("identifier").getAsString()));
        return ids;
    }

    private static JsonObject loginAnswer(String email, String password) {
        return api("/login", "email", email, "password", password);
    }
}
