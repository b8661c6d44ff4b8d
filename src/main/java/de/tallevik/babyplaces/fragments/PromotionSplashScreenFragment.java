/*
 * Shows a splash layout, finishes the hosting activity after two seconds, and reports the showing
 * to analytics and to a pixel tracker. onActivityCreated shows the sponsor area when the
 * show_sponsor resource is true and schedules the finish. Any activity result also finishes at
 * once. sendPromotionInfo is static, so it can be called with other labels.
 */
package de.tallevik.babyplaces.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.analytics.BPAnalyticsConstants;
import de.tallevik.babyplaces.webservice.WSBabyPlaces;

public class PromotionSplashScreenFragment extends Fragment {
	private static final long MINIMUM_DELAY_VALUE_MS = 500;
	/**
	 * Given in milliseconds, the unit that postDelayed uses.
	 */
	private static final int SPLASH_SCREEN_SHOW_TIME = 2000;

    Handler handler = new Handler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_splashscreen, container, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Finishes for any request or result code.
		finishSplashScreen();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getResources().getBoolean(R.bool.show_sponsor)) {
			getView().findViewById(R.id.sponsor_area).setVisibility(View.VISIBLE);
		}
		// The posted runnable is removed by an earlier finish and when the fragment is destroyed.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finishSplashScreen();
			}
		}, SPLASH_SCREEN_SHOW_TIME);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	private void finishSplashScreen() {
		// Clears the scheduled finish, so it cannot run a second time after an early finish.
		handler.removeCallbacksAndMessages(null);
		Activity activity = getActivity();
		// getActivity is null once the fragment is detached; the tracking below is still sent.
		if (activity != null) {
			activity.finish();
		}
		sendPromotionInfo("Splashscreen");
	}

	public static void sendPromotionInfo(String trackerLabel) {
		BPAnalyticsConstants.GAT_SHOW_PROMOTIONSPLASH.trackEvent(trackerLabel);
		WSBabyPlaces.sendPromotionPixelTrackerInfos(trackerLabel);
	}

}
