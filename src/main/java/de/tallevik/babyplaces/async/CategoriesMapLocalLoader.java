/*
 * Reads the stored category map off the main thread through the loader framework.
 */
package de.tallevik.babyplaces.async;

import android.content.Context;

import de.tallevik.babyplaces.localstorage.CategoriesStorage;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;

import java.util.Map;

/**
 * Loads the locally stored category map (identifier to definition), without any network call.
 */
public class CategoriesMapLocalLoader extends DialogAsyncTaskLoader<Map<String, PlaceCategoryDefinition>> {

	public CategoriesMapLocalLoader(Context context) {
		super(context);
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// Calling forceLoad on every start runs loadInBackground again, so storage is reread each
		// time the loader starts.
		forceLoad();
	}

	@Override
	public Map<String, PlaceCategoryDefinition> loadInBackground() {
		return CategoriesStorage.getCategoriesMap(getContext());
	}
}
