package de.tallevik.babyplaces;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookStandIn;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.tallevik.babyplaces.activities.LoginEnterCredentialsActivity;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.activities.PlaceDetailsActivity;
import server.StandInServer;

/**
 * Starts the stand-in server for each test, follows the app from screen to screen as a user does,
 * and closes what a test left open.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected StandInServer server;

    /** The screens a test opened, oldest first. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() {
        server = StandInServer.start(8480);
    }

    @After
    public void stopServer() throws Exception {
        // A new process would start with no screen and no dialog: close what the test left open, the
        // dialogs first (the app shows one error dialog at a time), then the screens, newest first.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) dialog.dismiss();
        }
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed()) opened.get(i).pause().stop().destroy();
        }
        opened.clear();
        shadowOf(Looper.getMainLooper()).idle();
        letTheAppsLoadsEnd();
        server.stop();
        Tracker.SENT_HITS.clear(); // the next test's application records its start hits before @Before
        FacebookStandIn.reset();
        // ... and with a fresh EventBus, so that nothing of this test gets the next test's events.
        try {
            java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Grants the location permission and gives the device a GPS fix, as a phone at that place has. */
    public static void placeDeviceAt(double latitude, double longitude) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        android.location.LocationManager manager = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Waits until no loader of the app is working any more, before the server stops: the loaders'
     * thread pool and result handler outlive a test, and a late result would land in the next one.
     */
    public static void letTheAppsLoadsEnd() {
        java.util.concurrent.ThreadPoolExecutor pool;
        try {
            java.lang.reflect.Field field = Class.forName("androidx.loader.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
            field.setAccessible(true);
            pool = (java.util.concurrent.ThreadPoolExecutor) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        waitFor("the app's loaders to end", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** Runs the main looper (and lets background loaders work) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run for that long. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(millis + " ms", () -> System.currentTimeMillis() > end);
    }

    // ---------------------------------------------------------------- screens

    /** Waits for the activity to start another one and launches it as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        final Intent[] next = new Intent[1];
        waitFor(type.getSimpleName() + " started from " + from.getClass().getSimpleName(), () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) next[0] = i;
            return next[0] != null;
        });
        return launch(type, next[0]);
    }

    /** As follow, and the screen it was started from goes to the background under it. */
    public static <T extends Activity> T leaveFor(Activity from, Class<T> type) {
        T next = follow(from, type);
        controllerOf(from).pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    /** The screen on top closes (the back key, unless it closed itself) and the one below comes back. */
    public static void back(Activity to, Activity from) {
        if (!from.isFinishing()) from.onBackPressed();
        waitFor(from.getClass().getSimpleName() + " to finish", from::isFinishing);
        controllerOf(from).pause().stop().destroy();
        controllerOf(to).restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controllerOf(T activity) {
        for (ActivityController<?> c : opened) if (c.get() == activity) return (ActivityController<T>) c;
        throw new AssertionError("not opened by the test: " + activity);
    }

    /** Launches the app as the launcher does and goes through the splash (and, on a first run, the tour and
     *  what's new, if the server has it) to the main screen with its category menu. */
    public static MainActivity startApp() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = launch(MainActivity.class, launcher);
        Activity splash = follow(main, de.tallevik.babyplaces.activities.SplashScreenActivity.class);
        Activity tour = followUnlessFinished(splash, de.tallevik.babyplaces.activities.AppTourWizardActivity.class);
        if (tour != null) {
            ViewPager pager = tour.findViewById(R.id.pager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            waitFor("the tour's last page", () -> tour.findViewById(R.id.lets_go) != null);
            tour.findViewById(R.id.lets_go).performClick();
            returnResult(splash, tour);
            Activity whatsNew = followUnlessFinished(splash, de.tallevik.babyplaces.activities.WebViewActivity.class);
            if (whatsNew != null) {
                whatsNew.findViewById(R.id.back).performClick();
                returnResult(splash, whatsNew);
            }
        }
        waitFor("the splash to close", splash::isFinishing);
        letTheAppsLoadsEnd(); // the categories, and the first places
        waitFor("the category menu", () -> visibleTexts(main.findViewById(R.id.left_pane)).contains("ALLE ORTE"));
        return main;
    }

    /** As follow, unless the activity finishes without starting one of that type: null then. */
    private static <T extends Activity> T followUnlessFinished(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName() + " or the end of " + from.getClass().getSimpleName(), () -> {
            for (Intent i; next[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) next[0] = i;
            }
            return next[0] != null || from.isFinishing();
        });
        return next[0] == null ? null : launch(type, next[0]);
    }

    /** Places the device there, starts the app and waits until the map stands there with its places loaded. */
    public static MainActivity startAppAt(double latitude, double longitude) {
        placeDeviceAt(latitude, longitude);
        MainActivity main = startApp();
        waitFor("the map at the device, loaded", () -> googleMap(main).getCameraPosition().zoom == 17
                && !main.findViewById(R.id.loading_banner).isShown());
        return main;
    }

    /** Hands the finished activity's result back to the activity that started it, as the system does. */
    public static void returnResult(Activity caller, Activity child) {
        waitFor(child.getClass().getSimpleName() + " to finish", child::isFinishing);
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the seeded user in on the app's email login screen. */
    public static void logIn() {
        enterCredentials(launch(LoginEnterCredentialsActivity.class));
    }

    /** Types the seeded user's email address and password into the app's login screen and sends them. */
    public static void enterCredentials(Activity login) {
        ((EditText) login.findViewById(R.id.email)).setText("anna@example.org");
        ((EditText) login.findViewById(R.id.password)).setText("geheim123");
        login.findViewById(R.id.login).performClick();
        waitFor("the login to finish", login::isFinishing);
    }

    // ---------------------------------------------------------------- the main screen

    public static GoogleMap googleMap(Activity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor("the map", () -> map[0] != null);
        return map[0];
    }

    public static List<String> markerTitles(Activity main) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : googleMap(main).getMarkers()) titles.add(marker.getTitle());
        return titles;
    }

    /** The list of the bottom drawer's tab: 0 recommendations, 1 nearby, 2 my places. */
    public static ListView placeList(FragmentActivity main, int tab) {
        androidx.fragment.app.Fragment page = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.places_view_pager + ":" + tab);
        return page.getView().findViewById(R.id.place_list);
    }

    /** Opens the bottom drawer on the tab. */
    public static ListView showPlaceList(MainActivity main, int tab) {
        if (!((SlidingDrawer) main.findViewById(R.id.sliding_bottom_menu)).isOpened()) {
            main.findViewById(R.id.btn_bottom_arrow).performClick();
        }
        ((ViewPager) main.findViewById(R.id.places_view_pager)).setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        return placeList(main, tab);
    }

    /** Opens a place's details from the nearby list, as a user does. */
    public static PlaceDetailsActivity openPlace(MainActivity main, String name) {
        return openPlace(main, showPlaceList(main, 1), name);
    }

    public static PlaceDetailsActivity openPlace(MainActivity main, ListView list, String name) {
        tapRow(list, name);
        PlaceDetailsActivity details = leaveFor(main, PlaceDetailsActivity.class);
        waitFor("the place to load", () -> details.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        return details;
    }

    // ---------------------------------------------------------------- what a user sees and taps

    /** Waits for a row that shows the text, scrolls the list to it and taps it. */
    public static void tapRow(ListView list, String text) {
        int[] position = {-1};
        waitFor("a row \"" + text + "\"", () -> {
            for (int p = 0; list.getAdapter() != null && p < list.getCount() && position[0] < 0; p++) {
                if (isLoadMoreRow(list, p)) continue;
                if (findText(list.getAdapter().getView(p, null, list), text) != null) position[0] = p;
            }
            return position[0] >= 0;
        });
        list.setSelection(position[0]);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        View row = list.getChildAt(position[0] - list.getFirstVisiblePosition());
        if (row == null) row = list.getAdapter().getView(position[0], null, list); // a list that is not laid out
        list.performItemClick(row, position[0], list.getItemIdAtPosition(position[0]));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The "load more" row of a places list: showing it loads the next places, so a reading leaves it out. */
    public static boolean isLoadMoreRow(ListView list, int position) {
        return list.getAdapter() instanceof com.commonsware.cwac.endless.EndlessAdapter && list.getAdapter().getItem(position) == null;
    }

    /** The first visible text view below the root that shows the text, whatever its case. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equalsIgnoreCase(text.trim())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of all visible TextViews (and buttons) below a view, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts);
        }
    }

    // ---------------------------------------------------------------- the server, as another client

    /** Calls the stand-in server's web API: a POST of the form's name/value pairs, a GET without them. */
    public static JsonObject api(String path, String... form) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:8480/api/v2/babyplaces_api" + path));
        if (form.length > 0) {
            request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body.toString()));
        }
        try {
            String answer = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
            return JsonParser.parseString(answer).getAsJsonObject();
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A session token of the seeded user. */
    public static String token() {
        return api("/login", "email", "anna@example.org", "password", "geheim123").get("token").getAsString();
    }
}
