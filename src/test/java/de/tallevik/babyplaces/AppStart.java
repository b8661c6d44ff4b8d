/*
 * Starts the app from its launcher intent inside Robolectric, with native graphics and a fixed
 * 411×840 dp screen. It then walks the first screens in order: the splash, the app tour and the
 * what's new page where the splash starts them, and finally the main screen. start() drives that
 * path with the helpers inherited from AppTestSupport, which build each activity and remember its
 * controller. At each stop, show() prints the visible view tree through the recursive dump() and
 * draws the window into a PNG under target/screenshots.
 */
package de.tallevik.babyplaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import de.tallevik.babyplaces.activities.AppTourWizardActivity;
import de.tallevik.babyplaces.activities.SplashScreenActivity;
import de.tallevik.babyplaces.activities.WebViewActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: launches the manifest's launcher activity under Robolectric with the
 * stand-in server running, goes through the splash (and, on a first run, the tour and what's new)
 * to the main screen, prints what each screen shows and writes screenshots to target/screenshots.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h840dp")
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        placeDeviceAt(52.53, 13.41); // Berlin, Prenzlauer Berg
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launcher intent's component, so the test starts whichever
        // activity the manifest marks as launcher; asSubclass throws if that class is not an
        // Activity.
        Activity main = launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        Activity splash = follow(main, SplashScreenActivity.class);
        show("Splash", splash);
        // peek leaves the started intent queued, so the next line can read it and follow() can
        // still take it later.
        waitFor("the splash to move on", () -> splash.isFinishing() || shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).peekNextStartedActivity();
        // The tour runs only when the splash chose it; after the tour's result is handed back, the
        // splash's next start is read again, because it may now open the what's new page.
        if (next != null && next.getComponent().getClassName().equals(AppTourWizardActivity.class.getName())) {
            Activity tour = follow(splash, AppTourWizardActivity.class);
            show("App tour", tour);
            androidx.viewpager.widget.ViewPager pager = tour.findViewById(R.id.pager);
            // Jumps to the last page without animation; the button is looked up only after
            // waiting, because the page holding it may not exist until the pager has built it.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            waitFor("the tour's last page", () -> tour.findViewById(R.id.lets_go) != null);
            tour.findViewById(R.id.lets_go).performClick();
            // The splash hears that the tour ended only through this delivered result.
            returnResult(splash, tour);
            next = shadowOf(splash).peekNextStartedActivity();
        }
        if (next != null && next.getComponent().getClassName().equals(WebViewActivity.class.getName())) {
            Activity whatsNew = follow(splash, WebViewActivity.class);
            show("What's new", whatsNew);
            whatsNew.findViewById(R.id.back).performClick();
            returnResult(splash, whatsNew);
        }
        waitFor("the splash to close", splash::isFinishing);
        // More than eight visible texts in the window is taken as the sign that the category menu
        // and places have arrived.
        waitFor("categories and places on the main screen", () -> visibleTexts(main.getWindow().getDecorView()).size() > 8
                && !((com.google.android.gms.maps.MapFragment) main.getFragmentManager().findFragmentById(R.id.map)).getView().toString().isEmpty());
        // Markers are counted as child views of the map fragment's view.
        waitFor("markers on the map", () -> ((ViewGroup) main.getFragmentManager().findFragmentById(R.id.map).getView()).getChildCount() > 0);
        show("Main screen", main);
    }

    /**
     * Prints a heading, the view tree and the screenshot's path; the bitmap is drawn from the
     * decor view, so it shows the whole window.
     */
    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ") ===");
        dump(root, "");
        // Bitmap.createBitmap rejects a zero width or height, which a view that was never laid out
        // has, so each side is at least 1 px.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The name is lower-cased and every run of non-letters becomes one hyphen: "What's new"
        // gives "what-s-new.png" and "Main screen" gives "main-screen.png".
        File file = new File("target/screenshots/" + name.toLowerCase().replaceAll("[^a-z]+", "-") + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /**
     * A hidden view ends the walk for its whole subtree; a visible view with no id, text or
     * description is not printed, yet its children still are, each level two spaces deeper.
     */
    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            // Only positive ids are looked up, so View.NO_ID (-1) adds nothing.
            if (v.getId() > 0) id = " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            // views made in code carry ids of their own
        }
        // Empty text is left out, so layout-only TextViews print nothing of their own.
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "";
        String description = v.getContentDescription() != null ? " [" + v.getContentDescription() + "]" : "";
        if (!id.isEmpty() || !text.isEmpty() || !description.isEmpty()) {
            System.out.println(indent + v.getClass().getSimpleName() + id + text + description);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
