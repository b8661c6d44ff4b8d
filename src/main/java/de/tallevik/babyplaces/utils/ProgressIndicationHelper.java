/*
 * Keeps a progress indicator visible while any registered holder object is active, using a set as
 * a reference count. startProgress shows the indicator through the subject when the set goes from
 * empty to non-empty, and stopProgress hides it when the set becomes empty. Both post the change
 * to the UI thread and return their argument, so a call can wrap an expression.
 */
package de.tallevik.babyplaces.utils;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class ProgressIndicationHelper {
	
	private final static String TAG = ProgressIndicationHelper.class.getSimpleName();
	
	public interface IHasProgressIndicator {
		void setProgressIndication(boolean showProgress);
	}
	
	
	private final IHasProgressIndicator subject;
	private Activity context;
	/**
	 * Set semantics: starting the same holder twice counts once, and a single stopProgress removes
	 * it.
	 */
	private Set<Object> progressHolders = new HashSet<Object>();
	
	public ProgressIndicationHelper(Activity context, IHasProgressIndicator subject) {
		this.context = context;
		this.subject = subject;
	}
	
	public <T> T startProgress(final T progressHolder) {
		LogWrapper.w(TAG, "startProgress: " + progressHolder);
		// A null holder is ignored and returned unchanged, and nothing is shown.
		if (progressHolder != null)
		{
			boolean firstProgressHolder = progressHolders.isEmpty();
			progressHolders.add(progressHolder);
			if (firstProgressHolder) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						subject.setProgressIndication(true);
					}
				});
			}
		}
		return progressHolder;
	}

	public <T> T stopProgress(final T progressHolder) {
		LogWrapper.w(TAG, "stopProgress: " + progressHolder);
		// Removing an unknown or null holder while the set is already empty still posts a hide.
		progressHolders.remove(progressHolder);
		// only hide the indicator once no holder is left
		if (progressHolders.isEmpty()) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					subject.setProgressIndication(false);
				}
			});
		}
		return progressHolder;
	}


}
