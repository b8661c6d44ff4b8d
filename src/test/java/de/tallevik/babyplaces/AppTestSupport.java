package de.tallevik.babyplaces;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookStandIn;
import com.google.android.gms.analytics.Tracker;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** Starts the stand-in server for each test and helps to follow the app from screen to screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start(8480);
    }

    @After
    public void stopServer() throws Exception {
        letTheAppsLoadsEnd();
        server.stop();
        Tracker.SENT_HITS.clear(); // the next test's application records its start hits before @Before
        FacebookStandIn.reset();
        // A new process would start with a fresh EventBus: activities of this test that were never
        // destroyed must not get the next test's events.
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
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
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
    public static void letTheAppsLoadsEnd() throws Exception {
        java.lang.reflect.Field field = Class.forName("androidx.loader.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
        field.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) field.get(null);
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

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Launches the app as the launcher does and goes through the splash (and, on a first run, the tour and
     *  what's new) to the main screen with its category menu. */
    public static de.tallevik.babyplaces.activities.MainActivity startApp() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        de.tallevik.babyplaces.activities.MainActivity main = launch(de.tallevik.babyplaces.activities.MainActivity.class, launcher);
        Activity splash = follow(main, de.tallevik.babyplaces.activities.SplashScreenActivity.class);
        waitFor("the splash to move on", () -> splash.isFinishing() || shadowOf(splash).peekNextStartedActivity() != null);
        if (!splash.isFinishing()) {
            Activity tour = follow(splash, de.tallevik.babyplaces.activities.AppTourWizardActivity.class);
            androidx.viewpager.widget.ViewPager pager = tour.findViewById(R.id.pager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            waitFor("the tour's last page", () -> tour.findViewById(R.id.lets_go) != null);
            tour.findViewById(R.id.lets_go).performClick();
            returnResult(splash, tour);
            Activity whatsNew = follow(splash, de.tallevik.babyplaces.activities.WebViewActivity.class);
            whatsNew.findViewById(R.id.back).performClick();
            returnResult(splash, whatsNew);
        }
        waitFor("the splash to close", splash::isFinishing);
        waitFor("the category menu", () -> visibleTexts(main.findViewById(R.id.left_pane)).contains("SPIELEN"));
        return main;
    }

    /** Hands the finished activity's result back to the activity that started it, as the system does. */
    public static void returnResult(Activity caller, Activity child) {
        waitFor(child.getClass().getSimpleName() + " to finish", child::isFinishing);
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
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
}
