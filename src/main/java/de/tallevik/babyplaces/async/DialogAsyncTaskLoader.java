/*
 * Base for the app's loaders. It keeps a weak link to the context it was built with, so error
 * dialogs can be shown on that Activity without the loader keeping it alive. Results that are
 * WebServiceResponseBase objects with an error trigger the dialog on delivery, and subclasses call
 * showErrorDialog for other result types.
 */
package de.tallevik.babyplaces.async;

import android.app.Activity;
import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.activities.MainActivity;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.fragments.AsyncErrorDialogFragment;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.webservice.WebServiceResponseBase;

import java.lang.ref.WeakReference;

public abstract class DialogAsyncTaskLoader<T> extends AsyncTaskLoader<T> {
	private static final String TAG = "DialogAsyncTaskLoader";

	private final WeakReference<Context> weakActivityContext;

	public DialogAsyncTaskLoader(Context context) {
		super(context);

		// Loader's own getContext() returns the application context, so this reference is the only
		// way back to the Activity.
		weakActivityContext = new WeakReference<>(context);
	}

	@Override
	public void deliverResult(T data) {
		super.deliverResult(data);

		if (data instanceof WebServiceResponseBase) {
			WebServiceResponseBase base = (WebServiceResponseBase) data;
			if (base.getError() != null) {
				// For example, code 3 with error "timeout" is passed on as "3: timeout".
				showErrorDialog(base.getCode() + ": " + base.getError());
			}
		}
	}

	public void showErrorDialog(String error) {
		// The exception is never thrown; it only gives the log entry a stack trace. The error text
		// goes only to the log, and the dialog shows fixed airplane-mode or network texts.
		final Exception e = new Exception();
		LogWrapper.e("LoaderDialog", this.getClass().getSimpleName() + " : " + error,
				e);

		if (weakActivityContext != null && weakActivityContext.get() != null) {
			final Context context = weakActivityContext.get();

			if (context instanceof Activity) {
				final Activity activity = (Activity) context;

				if (BabyPlacesApplication.isAirplaneModeOn(getContext())) {
					MainActivity.showErrorDialog(
							activity,
							getContext().getString(R.string.airplane_mode_is_active),
							getContext().getString(R.string.check_settings),
							AsyncErrorDialogFragment.SettingsLink.ERROR_DIALOG_SETTINGS_LINK_AIRPLANEMODE);
				} else {
					MainActivity.showErrorDialog(
							activity,
							getContext().getString(R.string.network_error),
							getContext().getString(R.string.check_connection),
							AsyncErrorDialogFragment.SettingsLink.ERROR_DIALOG_SETTINGS_LINK_WIRELESS);
				}
			}
		}
	}
}
