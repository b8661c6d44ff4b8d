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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookStandIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import de.tallevik.babyplaces.activities.LoginEnterCredentialsActivity;
import de.tallevik.babyplaces.activities.LoginMenuActivity;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.activities.PlaceDetailsActivity;
import de.tallevik.babyplaces.activities.RegisterEnterCredentialsActivity;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.fragments.MyPlaceListFragment;
import de.tallevik.babyplaces.fragments.NearbyPlaceListFragment;
import de.tallevik.babyplaces.localstorage.SessionStorage;
import de.tallevik.babyplaces.model.auth.FacebookUser;
import de.tallevik.babyplaces.model.auth.User;
import server.StandInServer;

/** Accounts: registration, email and Facebook login, the login-required dialog, the account screen, favourites, session restore. */
public class AccountsTest extends AppTestSupport {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        // EventBus and the one-dialog flag are process-wide; leave nothing behind for the next test.
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed()) opened.get(i).pause().stop().destroy();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void registrationFromTheAccountScreenLogsTheNewUserIn() {
        ActivityController<LoginMenuActivity> account = openAccountScreen(mainScreen());
        RegisterEnterCredentialsActivity register = tapAndOpen(account, R.id.register_account, RegisterEnterCredentialsActivity.class);
        fillRegistration(register, "ben", "ben@example.org", "sandkasten7", "sandkasten7", true);
        register.findViewById(R.id.login).performClick();
        waitFor("registration to finish", register::isFinishing);
        back(account);

        User user = BabyPlacesApplication.getUser_2();
        assertTrue(user.isLoggedIn());
        assertEquals(List.of("ben", "ben@example.org"), userPane(account.get()));
        assertEquals("stored on the server with its password", 0, login("ben@example.org", "sandkasten7").get("code").getAsInt());
        assertEquals(403, login("ben@example.org", "sandkasten8").get("code").getAsInt());
    }

    @Test
    public void emailLoginFromTheAccountScreenStoresTheSession() {
        ActivityController<LoginMenuActivity> account = openAccountScreen(mainScreen());
        assertEquals(0, ((ViewSwitcher) account.get().findViewById(R.id.menu_container_ref)).getDisplayedChild());
        LoginEnterCredentialsActivity login = tapAndOpen(account, R.id.login_account, LoginEnterCredentialsActivity.class);
        type(login, R.id.email, "anna@example.org");
        type(login, R.id.password, "geheim123");
        login.findViewById(R.id.login).performClick();
        waitFor("login to finish", login::isFinishing);
        back(account);

        assertEquals(List.of("anna", "anna@example.org"), userPane(account.get()));
        User stored = SessionStorage.restoreSession(RuntimeEnvironment.getApplication());
        assertEquals("anna", stored.getUsername());
        assertEquals(BabyPlacesApplication.getUser_2().getToken(), stored.getToken());
    }

    @Test
    public void facebookLoginRegistersANewIdentityOnceThenLogsIn() throws Exception {
        ActivityController<LoginMenuActivity> account = openAccountScreen(mainScreen());
        account.get().findViewById(R.id.login_facebook).performClick();
        waitFor("the Facebook login", () -> BabyPlacesApplication.getUser_2() != null);

        assertTrue(BabyPlacesApplication.getUser_2() instanceof FacebookUser);
        assertEquals("account screen shows the name, no email", List.of("Anna B."), userPane(account.get()));
        assertEquals("registered as fb_id_<id> with the derived password", 0, login("1000001@facebook.com", "bpp_1000001").get("code").getAsInt());
        assertEquals(409, post("/register", "username", "fb_id_1000001", "email", "x@example.org", "password", "x").get("code").getAsInt());

        account.get().findViewById(R.id.logout).performClick();
        account.pause().stop().restart().resume(); // another screen and back
        letTheAppsLoadsEnd();
        assertNull("a logout stays a logout", BabyPlacesApplication.getUser_2());
        assertNull(SessionStorage.restoreSession(RuntimeEnvironment.getApplication()));
        account.get().findViewById(R.id.login_facebook).performClick();
        waitFor("the second Facebook login", () -> BabyPlacesApplication.getUser_2() != null);
        assertTrue("logged in, not refused as a duplicate", BabyPlacesApplication.getUser_2().isLoggedIn());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void heartWhenLoggedOutAsksForLoginThenMarksTheFavourite() {
        MainActivity main = mainScreen();
        ActivityController<PlaceDetailsActivity> details = openFromNearby(main, "Café Krümel");
        details.get().findViewById(R.id.add_fav).performClick();

        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        assertEquals(List.of(str(R.string.login_erforderlich), str(R.string.login_with_email), str(R.string.login_with_facebook),
                str(R.string.register), str(R.string.cancel)), visibleTexts(gate.getWindow().getDecorView()));
        gate.findViewById(R.id.login).performClick();
        assertFalse(gate.isShowing());
        LoginEnterCredentialsActivity login = openNext(details.get(), LoginEnterCredentialsActivity.class).get();
        type(login, R.id.email, "anna@example.org");
        type(login, R.id.password, "geheim123");
        login.findViewById(R.id.login).performClick();
        waitFor("login to finish", login::isFinishing);

        back(details);
        waitFor("the heart to fill", () -> heartOf(details) == R.drawable.btn_heart_active);
        assertEquals(List.of("101", "109", "102"), favouriteIds());
        leave(details, main);
        ListView nearby = placeList(main, NearbyPlaceListFragment.class);
        waitFor("the list to reload for the user", () -> likedRows(nearby).containsAll(List.of("Spielplatz am Kollwitzplatz", "Café Krümel")));
        assertTrue("only favourites show the heart", List.of("Spielplatz am Kollwitzplatz", "Café Krümel", "Café Milchzahn").containsAll(likedRows(nearby)));
    }

    @Test
    public void registrationFromTheLoginDialogThenTheHeartMarksTheNewUsersFavourite() {
        ActivityController<PlaceDetailsActivity> details = openFromNearby(mainScreen(), "Kinderbauernhof am Mauerpark");
        details.get().findViewById(R.id.add_fav).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.create_account).performClick();
        RegisterEnterCredentialsActivity register = openNext(details.get(), RegisterEnterCredentialsActivity.class).get();
        fillRegistration(register, "carla", "carla@example.org", "rutsche42", "rutsche42", true);
        register.findViewById(R.id.login).performClick();
        waitFor("registration to finish", register::isFinishing);
        back(details);
        assertEquals(R.drawable.btn_heart_inactive, heartOf(details));

        details.get().findViewById(R.id.add_fav).performClick();
        waitFor("the heart to fill", () -> heartOf(details) == R.drawable.btn_heart_active);
        assertEquals(List.of("104"), favouriteIds("carla@example.org", "rutsche42"));
        assertEquals("the other user's favourites stay", List.of("101", "109"), favouriteIds());
    }

    @Test
    public void facebookLoginFromTheLoginDialogMarksTheFavourite() throws Exception {
        ActivityController<PlaceDetailsActivity> details = openFromNearby(mainScreen(), "Kletterhafen Indoor-Spielplatz");
        details.get().findViewById(R.id.add_fav).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.login_facebook).performClick();
        waitFor("the heart to fill", () -> heartOf(details) == R.drawable.btn_heart_active);
        assertTrue(BabyPlacesApplication.getUser_2() instanceof FacebookUser);

        details.pause().stop().restart().resume(); // another screen and back
        letTheAppsLoadsEnd();
        assertEquals("the favourite stays set", R.drawable.btn_heart_active, heartOf(details));
        assertEquals(List.of("106"), favouriteIds("1000001@facebook.com", "bpp_1000001"));
    }

    @Test
    public void myPlacesListsTheFavouritesAndTheHeartRemovesOne() {
        logIn("anna@example.org", "geheim123");
        MainActivity main = mainScreen();
        ListView myPlaces = openMyPlaces(main);
        waitFor("anna's favourites", () -> myPlaces.getCount() == 2);
        assertEquals("nearest first", List.of("Spielplatz am Kollwitzplatz", "Café Milchzahn"), rowTitles(myPlaces));

        ActivityController<PlaceDetailsActivity> details = tapRow(main, myPlaces, "Spielplatz am Kollwitzplatz");
        assertEquals(R.drawable.btn_heart_active, heartOf(details));
        details.get().findViewById(R.id.add_fav).performClick();
        waitFor("the heart to empty", () -> heartOf(details) == R.drawable.btn_heart_inactive);
        assertEquals(List.of("109"), favouriteIds());

        leave(details, main);
        waitFor("the list to reload", () -> myPlaces.getCount() == 1);
        assertEquals(List.of("Café Milchzahn"), rowTitles(myPlaces));
    }

    @Test
    public void logoutOnTheAccountScreenClearsTheStoredSession() {
        logIn("anna@example.org", "geheim123");
        ActivityController<LoginMenuActivity> account = openAccountScreen(mainScreen());
        assertEquals(List.of("anna", "anna@example.org"), userPane(account.get()));

        account.get().findViewById(R.id.logout).performClick();

        assertEquals(0, ((ViewSwitcher) account.get().findViewById(R.id.menu_container_ref)).getDisplayedChild());
        assertNull(BabyPlacesApplication.getUser_2());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).contains("user"));
        assertNull(SessionStorage.restoreSession(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aRestartedAppLogsTheStoredUserInAgain() {
        logIn("anna@example.org", "geheim123");
        String token = BabyPlacesApplication.getUser_2().getToken();

        BabyPlacesApplication restarted = restartApplication();
        assertTrue(BabyPlacesApplication.getInstance() == restarted);
        assertEquals("anna", BabyPlacesApplication.getUser_2().getUsername());
        assertEquals(token, BabyPlacesApplication.getUser_2().getToken());

        MainActivity main = mainScreen();
        ListView myPlaces = openMyPlaces(main);
        waitFor("favourites with the restored token", () -> myPlaces.getCount() == 2);
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void registrationChecksItsFieldsAndTheServerRefusesATakenName() {
        RegisterEnterCredentialsActivity register = launch(RegisterEnterCredentialsActivity.class);
        fillRegistration(register, "ben", "ben@example.org", "sandkasten7", "sandkasten7", false);
        register.findViewById(R.id.login).performClick();
        assertRefused(register, R.string.input_error, R.string.fill_all_fields);
        fillRegistration(register, "ben", "ben@example.org", "sandkasten7", "sandkasten", true);
        register.findViewById(R.id.login).performClick();
        assertRefused(register, R.string.input_error, R.string.fill_all_fields);
        fillRegistration(register, "", "ben@example.org", "sandkasten7", "sandkasten7", true);
        register.findViewById(R.id.login).performClick();
        assertRefused(register, R.string.input_error, R.string.fill_all_fields);

        fillRegistration(register, "Anna", "neu@example.org", "sandkasten7", "sandkasten7", true);
        register.findViewById(R.id.login).performClick();
        waitFor("the server's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertRefused(register, R.string.registration_error, R.string.registration_error_default_message);
        assertNull(BabyPlacesApplication.getUser_2());
        assertEquals(403, login("neu@example.org", "sandkasten7").get("code").getAsInt());
    }

    @Test
    public void emailLoginRefusesEmptyFieldsAWrongPasswordAndAServerThatIsDown() {
        LoginEnterCredentialsActivity login = launch(LoginEnterCredentialsActivity.class);
        type(login, R.id.email, "anna@example.org");
        type(login, R.id.password, "");
        login.findViewById(R.id.login).performClick();
        assertRefused(login, R.string.input_error, R.string.fill_all_fields);

        type(login, R.id.password, "geheim124");
        login.findViewById(R.id.login).performClick();
        waitFor("the server's refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertRefused(login, R.string.login_error, R.string.login_error_default_message);

        server.stop();
        type(login, R.id.password, "geheim123");
        login.findViewById(R.id.login).performClick();
        waitFor("the failed request", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertRefused(login, R.string.login_error, R.string.login_error_default_message);
        assertNull(BabyPlacesApplication.getUser_2());
        assertFalse(login.isFinishing());
        server = StandInServer.start(8480);
    }

    @Test
    public void forgotPasswordOpensItsPage() {
        LoginEnterCredentialsActivity login = launch(LoginEnterCredentialsActivity.class);
        login.findViewById(R.id.forgot_password).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(str(R.string.forgot_password_url), page.getDataString());
    }

    @Test
    public void facebookLoginShowsTheSignInErrorAndIgnoresACancel() {
        ActivityController<LoginMenuActivity> account = openAccountScreen(mainScreen());
        FacebookStandIn.cancelNextLogin();
        account.get().findViewById(R.id.login_facebook).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(BabyPlacesApplication.getUser_2());

        FacebookStandIn.failNextLogin("Netzwerk nicht erreichbar");
        account.get().findViewById(R.id.login_facebook).performClick();
        waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.facebook_error), shadowOf(dialog).getTitle().toString());
        assertEquals("Netzwerk nicht erreichbar", shadowOf(dialog).getMessage().toString());
        assertEquals(0, ((ViewSwitcher) account.get().findViewById(R.id.menu_container_ref)).getDisplayedChild());
    }

    @Test
    public void myPlacesWhenLoggedOutOrWithAnUnknownTokenShowsTheEmptyList() {
        MainActivity main = mainScreen();
        ListView myPlaces = openMyPlaces(main);
        View empty = ((View) myPlaces.getParent()).findViewById(R.id.empty_fav_list);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, myPlaces.getCount());

        logIn("anna@example.org", "geheim123");
        server.stop();
        server = StandInServer.start(8480); // a restarted server no longer knows the token
        controllerOf(main).pause().resume();
        waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(str(R.string.network_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, myPlaces.getCount());
    }

    @Test
    public void heartTapThatFailsKeepsTheHeartAndShowsTheNetworkError() {
        logIn("anna@example.org", "geheim123");
        MainActivity main = mainScreen();
        ListView myPlaces = openMyPlaces(main);
        waitFor("anna's favourites", () -> myPlaces.getCount() == 2);
        ActivityController<PlaceDetailsActivity> details = tapRow(main, myPlaces, "Café Milchzahn");
        server.stop();
        details.get().findViewById(R.id.add_fav).performClick();
        waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(str(R.string.network_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(R.drawable.btn_heart_active, heartOf(details));
        server = StandInServer.start(8480);
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity mainScreen() {
        placeDeviceAt(52.53, 13.41); // Berlin, Prenzlauer Berg
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> ActivityController<T> controllerOf(T activity) {
        for (ActivityController<?> c : opened) if (c.get() == activity) return (ActivityController<T>) c;
        throw new AssertionError("not opened here: " + activity);
    }

    private <T extends Activity> T launch(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type)).get();
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Taps the view and opens the activity it starts over the current one. */
    private <T extends Activity> T tapAndOpen(ActivityController<?> from, int viewId, Class<T> type) {
        from.get().findViewById(viewId).performClick();
        return openNext(from.get(), type).get();
    }

    /** Opens the activity that the given one started, over it. */
    private <T extends Activity> ActivityController<T> openNext(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        controllerOf(from).pause();
        return start(type, next[0]);
    }

    /** The screen on top has closed: the one below comes back. */
    private void back(ActivityController<?> below) {
        below.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<LoginMenuActivity> openAccountScreen(MainActivity main) {
        ListView menu = main.findViewById(android.R.id.list);
        waitFor("the menu entries", () -> rowIndex(menu, str(R.string.account_settings)) >= 0);
        tapRow(menu, str(R.string.account_settings));
        return openNext(main, LoginMenuActivity.class);
    }

    private static ListView openMyPlaces(MainActivity main) {
        openTab(main, R.string.place_list_my_places);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.places_view_pager)).getCurrentItem());
        return placeList(main, MyPlaceListFragment.class);
    }

    private ActivityController<PlaceDetailsActivity> openFromNearby(MainActivity main, String name) {
        openTab(main, R.string.place_list_nearby);
        ListView list = placeList(main, NearbyPlaceListFragment.class);
        waitFor("nearby places", () -> rowTitles(list).contains(name));
        return tapRow(main, list, name);
    }

    /** Opens the bottom drawer on the tab with that title. */
    private static void openTab(MainActivity main, int title) {
        main.findViewById(R.id.btn_bottom_arrow).performClick();
        findText(main.findViewById(R.id.sliding_tabs), str(title)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView placeList(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(R.id.place_list);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private ActivityController<PlaceDetailsActivity> tapRow(MainActivity main, ListView list, String title) {
        tapRow(list, title);
        ActivityController<PlaceDetailsActivity> details = openNext(main, PlaceDetailsActivity.class);
        waitFor("the place to load", () -> details.get().findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        return details;
    }

    private static int heartOf(ActivityController<PlaceDetailsActivity> details) {
        return shadowOf(((ImageView) details.get().findViewById(R.id.add_fav)).getDrawable()).getCreatedFromResId();
    }

    /** Back from the details screen to the main screen. */
    private void leave(ActivityController<PlaceDetailsActivity> details, MainActivity main) {
        details.get().finish();
        details.pause().stop().destroy();
        controllerOf(main).resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Titles of the rows that show the favourite heart. */
    private static List<String> likedRows(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View like = row.findViewById(R.id.like_icon);
            if (like != null && like.getVisibility() == View.VISIBLE) titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static void tapRow(AdapterView<?> list, String text) {
        int position = rowIndex(list, text);
        assertTrue("no row " + text, position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int rowIndex(AdapterView<?> list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (findText(list.getAdapter().getView(i, null, list), text) != null) return i;
        }
        return -1;
    }

    private static List<String> rowTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.title);
            if (title != null && title.getText().length() > 0) titles.add(title.getText().toString());
        }
        return titles;
    }

    private static View findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equalsIgnoreCase(text.trim())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Logs in on the app's email login screen. */
    private void logIn(String email, String password) {
        LoginEnterCredentialsActivity login = launch(LoginEnterCredentialsActivity.class);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        waitFor("login to finish", login::isFinishing);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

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
        assertFalse(screen.isFinishing());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
    }

    /** Username and (for email accounts) the email address in the account screen's logged-in pane. */
    private static List<String> userPane(Activity account) {
        ViewSwitcher switcher = account.findViewById(R.id.menu_container_ref);
        assertEquals(1, switcher.getDisplayedChild());
        List<String> texts = visibleTexts(switcher.getCurrentView());
        texts.remove(str(R.string.logout));
        return texts;
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A new Application over the same stored data, as after the process was ended and the app started again. */
    private static BabyPlacesApplication restartApplication() {
        BabyPlacesApplication fresh = new BabyPlacesApplication();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, fresh, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        fresh.onCreate();
        return fresh;
    }

    // ---------------------------------------------------------------- the server over HTTP

    private static List<String> favouriteIds() {
        return favouriteIds("anna@example.org", "geheim123");
    }

    private static List<String> favouriteIds(String email, String password) {
        List<String> ids = new ArrayList<>();
        String token = login(email, password).get("token").getAsString();
        post("/favourites/list", "user_token", token).getAsJsonArray("objects")
                .forEach(p -> ids.add(p.getAsJsonObject().get("identifier").getAsString()));
        return ids;
    }

    private static JsonObject login(String email, String password) {
        return post("/login", "email", email, "password", password);
    }

    private static JsonObject post(String path, String... form) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        try {
            HttpResponse<String> response = HttpClient.newHttpClient().send(
                    HttpRequest.newBuilder(URI.create("http://localhost:8480/api/v2/babyplaces_api" + path))
                            .header("Content-Type", "application/x-www-form-urlencoded")
                            .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(),
                    HttpResponse.BodyHandlers.ofString());
            return JsonParser.parseString(response.body()).getAsJsonObject();
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
