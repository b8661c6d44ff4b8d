/*
 * Loads the place categories in the language named by a string resource, flattens them into a map
 * and saves that map in CategoriesStorage, where AddPlaceWizardAddressLookupLoader reads it. The
 * result bundle holds both the list response and the map. A held bundle with a non-empty list is
 * redelivered instead of refetched, and stopping the loader cancels a running load.
 */
package de.tallevik.babyplaces.async;

import android.content.Context;

import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.localstorage.CategoriesStorage;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;
import de.tallevik.babyplaces.model.meta.CategoriesBundle;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.webservice.WSBabyPlaces;
import de.tallevik.babyplaces.webservice.WebServiceResponseBase;

public class CategoriesListLoader extends DialogAsyncTaskLoader<CategoriesBundle> {
	private static final String TAG = CategoriesListLoader.class.getSimpleName();
	CategoriesBundle categories = null;

	public CategoriesListLoader(Context context) {
		super(context);
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();

		LogWrapper.d(TAG, "onStartLoading: ");

		// A bundle counts as reusable only when its list response has at least one object.
		if (categories != null && categories.listCategories != null &&
				categories.listCategories.getObjects() != null && categories.listCategories.getObjects().size() > 0) {
			LogWrapper.d(TAG, "onStartLoading: delivering old result");
			deliverResult(categories);
		} else {
			LogWrapper.d(TAG, "onStartLoading: starting loading new one");
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		super.onStopLoading();

		// Cancelling here means a load still running when the loader stops does not deliver its
		// result.
		cancelLoad();
	}

	@Override
	public CategoriesBundle loadInBackground() {
		LogWrapper.d("load", "CategoriesListLoader.loadInBackground() called");
		CategoriesBundle result = new CategoriesBundle();

		result.listCategories = WSBabyPlaces.categories(getContext().getString(R.string.i18n_webservice_language_selector));
		result.mapCategories = PlaceCategoryDefinition.flattenCategoriesList(result.listCategories.getObjects());

		// The map is saved before returning, so other loaders can read it without a network call.
		CategoriesStorage.putCategoriesMap(getContext(), result.mapCategories);

		return result;
	}

	@Override
	public void deliverResult(CategoriesBundle data) {
		super.deliverResult(data);

		WebServiceResponseBase wsResponse = data.listCategories;
		if (wsResponse.getError() != null) {
			showErrorDialog(wsResponse.getError());
		}
	}


}
