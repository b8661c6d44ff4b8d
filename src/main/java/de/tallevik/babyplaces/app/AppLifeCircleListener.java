/*
 * Watches every activity's lifecycle to notice when the app returns from the background, then acts
 * once on the next resume of a regular activity. onActivityStopped sets the shared showSplash flag
 * when no started activity remains visible. The next onActivityResumed of a non-splash activity
 * consumes the flag. Depending on a resource boolean, it either launches the promotion splash or
 * runs a loader that fetches a what's-new URL and opens the notification screen for it.
 */
package de.tallevik.babyplaces.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.activities.PromotionSplashActivity;
import de.tallevik.babyplaces.activities.SplashScreenActivity;
import de.tallevik.babyplaces.async.WhatsNewNotificationLoader;
import de.tallevik.babyplaces.utils.LogWrapper;

public class AppLifeCircleListener implements Application.ActivityLifecycleCallbacks {
    private final static String TAG = "AppLifeCircleListener";

    private int resumed;
    private int paused;
    private int started;
    private int stopped;
    /**
     * Written by onActivityStopped and onActivityCreated, and read and cleared by
     * onActivityResumed.
     */
    boolean showSplash=false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        System.out.println("create: " + activity);
        if (activity instanceof MainActivity) {
            // Creation comes before resume, so a newly created MainActivity never acts on a flag
            // left over from an earlier stop.
            showSplash=false;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
        // Splash screens are counted but never consume the flag, so it stays set until a regular
        // activity resumes.
        if (activity instanceof PromotionSplashActivity || activity instanceof SplashScreenActivity) return;
        // showSplash is set when the last started activity stopped, i.e. the app went to the background.
        if (showSplash) {
            // Both branches clear the flag before acting, so a later resume does not repeat the
            // splash or the check.
            if (activity.getResources().getBoolean(R.bool.show_sponsor)) {
                LogWrapper.d(TAG, "Show promotion splash");
                showSplash=false;
                activity.startActivity(new Intent(activity, PromotionSplashActivity.class));
            }else {
                showSplash=false;
                // Loaders need a FragmentActivity; for any other activity the flag is cleared and
                // nothing is checked.
                if(activity instanceof FragmentActivity)
                    checkNotifications((FragmentActivity) activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stopped++;
        if(!(activity instanceof PromotionSplashActivity || activity instanceof SplashScreenActivity)) {
            // Example: a single activity starts (started=1) and stops (stopped=1), and 1<=1 sets
            // the flag. Switching from A to B starts B (started=2) before A stops (stopped=1), and
            // 2>1 leaves the flag false. If the flag is already true, another stop clears it.
            if (!showSplash && started <= stopped) {
                showSplash = true;
            }else {
                showSplash=false;
            }
        }else{
            // Stopping a splash screen always clears the flag, so leaving the promotion splash
            // does not schedule it again.
            showSplash=false;
        }
        System.out.println("stop: Application is visible: " + (started > stopped) +
                " " +activity.getClass().getSimpleName() + " "+showSplash);
    }

    @Override
    public void onActivityDestroyed(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    private void checkNotifications(final FragmentActivity activity) {
        // Restarting under id 999 drops any earlier loader with that id, so each qualifying resume
        // runs a fresh check.
        activity.getSupportLoaderManager().restartLoader(999, null, new LoaderManager.LoaderCallbacks<String>() {

            @Override
            public Loader<String> onCreateLoader(int i, Bundle bundle) {
                String url = activity.getString(R.string.whatsnew_url);
                return new WhatsNewNotificationLoader(activity, url);
            }

            @Override
            public void onLoadFinished(Loader<String> loader, String url) {
                // Destroying the loader after delivery keeps the LoaderManager from delivering the
                // same result again on a later restart of the activity.
                activity.getSupportLoaderManager().destroyLoader(999);

                // A null result means there is nothing new to show.
                if (url != null)
                    MainActivity.openWhatsNewNotificationScreen(activity, url);
            }

            @Override
            public void onLoaderReset(Loader<String> loader) {
            }
        });
    }
}
