/*
 * Adds a place to, or removes it from, the current user's favourites on the server, as chosen by
 * the action passed in. A response error is shown as a dialog on delivery.
 */
package de.tallevik.babyplaces.async;

import android.content.Context;

import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.webservice.WSBabyPlaces;
import de.tallevik.babyplaces.webservice.WebServiceResponseBase;

public class AddRemovePlaceToFavourite extends DialogAsyncTaskLoader<WebServiceResponseBase> {
    /**
     * ADD and DELETE are the action values handed unchanged to WSBabyPlaces.favouriteAddRemove.
     */
    public static int ADD = 1;
    public static int DELETE = 2;
    private final String placeId;
    private final int action;

    public AddRemovePlaceToFavourite(Context context, final String placeId, final int action) {
        super(context);

        this.placeId = placeId;
        this.action = action;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        forceLoad();
    }

    @Override
    public WebServiceResponseBase loadInBackground() {
        // The user is read from the application at load time, not captured in the constructor.
        return WSBabyPlaces.favouriteAddRemove(action, BabyPlacesApplication.getCurrentUser(), placeId);
    }

    @Override
    public void deliverResult(WebServiceResponseBase data) {
        super.deliverResult(data);

        if (data != null && data.getError() != null) {
            showErrorDialog(data.getError());
        }
    }
}
