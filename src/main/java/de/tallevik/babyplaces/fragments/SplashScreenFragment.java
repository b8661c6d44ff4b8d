/*
 * Shows the splash layout while a loader fetches a what's-new url, then routes to the app tour,
 * the what's-new screen or straight to closing the splash. onActivityCreated records the start
 * time and starts the loader. onLoadFinished derives a delay from that timestamp and posts a
 * navigation runnable to the handler. whatsNewUrl carries the loaded url from that runnable to
 * onActivityResult, which chains the app tour into the what's-new screen when both apply.
 * onDestroy clears the handler so a pending navigation is dropped once the fragment is gone.
 */
package de.tallevik.babyplaces.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.async.WhatsNewNotificationLoader;
import de.tallevik.babyplaces.utils.LogWrapper;

public class SplashScreenFragment extends Fragment{
    /**
     * Lower bound on the posted delay: even when loading ran past the show time, navigation still
     * waits this long.
     */
    private static final long MINIMUM_DELAY_VALUE_MS = 500;
	/**
	 * Target total time the splash stays up, counted from onActivityCreated rather than from the
	 * end of loading.
	 */
	private static final int SPLASH_SCREEN_SHOW_TIME = 2000;

    /**
     * Set in onActivityCreated; onLoadFinished subtracts it from the current time to find how much
     * show time is left.
     */
    private long onStartTimestamp = 0;

	private String whatsNewUrl;
	Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_splashscreen, container, false);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Promotion info is sent on every result that reaches this fragment, including request
		// codes it does not handle.
		PromotionSplashScreenFragment.sendPromotionInfo("Splashscreen");

		if (requestCode == MainActivity.REQUEST_APPTOUR_SCREEN) {
			if(whatsNewUrl != null) {
				MainActivity.openWhatsNewNotificationScreen(this, whatsNewUrl);
			} else {
				finishSplashScreen();
			}
		} else if (requestCode == MainActivity.REQUEST_WHATSNEW_SCREEN) {
			finishSplashScreen();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void finishSplashScreen() {
		MainActivity.closeSplashScreen(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        onStartTimestamp = System.currentTimeMillis();

		Resources res = getResources();
		// The sponsor area is only changed when show_sponsor is true; otherwise it keeps the
		// visibility the layout gives it.
		boolean sponsorEnabled = res.getBoolean(R.bool.show_sponsor);
		if (sponsorEnabled) {
			View sponsorArea = getView().findViewById(R.id.sponsor_area);
			sponsorArea.setVisibility(View.VISIBLE);
		}

		// restartLoader discards any earlier loader with id 0, so each activity creation runs a
		// fresh check instead of reusing an old result.
		getLoaderManager().restartLoader(0, null, new LoaderManager.LoaderCallbacks<String>() {

			@Override
			public Loader<String> onCreateLoader(int id, Bundle args) {
	            LogWrapper.d("lifecycle", "creating WhatsNewNotificationLoader", new Exception());
				return new WhatsNewNotificationLoader(getActivity(), getString(R.string.whatsnew_url));
			}

			@Override
			public void onLoadFinished(Loader<String> loader, final String url) {

				// The loader is destroyed as soon as its result arrives, so this result is handled
				// once.
				getLoaderManager().destroyLoader(0);

                // Example: if loading finished 300 ms after start, 2000 - 300 = 1700 ms remain; if
                // it took 1800 ms, only 200 ms remain, and the clamp below raises that to 500.
                long showTimeLeft = SPLASH_SCREEN_SHOW_TIME - (System.currentTimeMillis() - onStartTimestamp);
                if (showTimeLeft < MINIMUM_DELAY_VALUE_MS) {
                    showTimeLeft = MINIMUM_DELAY_VALUE_MS;
                }

                Runnable openScreenRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The url is stored here so that onActivityResult, after the app tour
                        // returns with REQUEST_APPTOUR_SCREEN, can still show the what's-new
                        // screen.
                        whatsNewUrl = url;

                        PromotionSplashScreenFragment.sendPromotionInfo("Splashscreen");

                        // On a first run the app tour takes precedence over the what's-new screen,
                        // even when a url was loaded.
                        if (BabyPlacesApplication.getInstance().isFirstRun()) {
                            MainActivity.openAppTourWizardScreen(SplashScreenFragment.this);
                        } else if (url != null) {
                            MainActivity.openWhatsNewNotificationScreen(SplashScreenFragment.this, url);
                        } else {
                            finishSplashScreen();
                        }
                    }
                };

                // The runnable is posted to a Handler created on the main thread, so navigation
                // runs on the UI thread after the delay; onDestroy removes it.
                handler.postDelayed(openScreenRunnable, showTimeLeft);
            }

			@Override
			public void onLoaderReset(Loader<String> loader) {
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A recreated splash starts its own check; this one must not navigate any more.
		handler.removeCallbacksAndMessages(null);
	}
}
