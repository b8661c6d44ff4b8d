/*
 * Posts one comment text for a place on behalf of a user and returns the server's response.
 * Because that response is a WebServiceResponseBase, the base class's deliverResult shows a dialog
 * when it carries an error.
 */
package de.tallevik.babyplaces.async;

import android.content.Context;

import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.auth.User;
import de.tallevik.babyplaces.webservice.WSBabyPlaces;
import de.tallevik.babyplaces.webservice.WebServiceResponseBase;

public class CommentPlaceLoader extends DialogAsyncTaskLoader<WebServiceResponseBase> {
    private final Place place;
    private final User user;
    private final String text;

    public CommentPlaceLoader(Context context, Place place, User user, String text) {
        super(context);

        this.place = place;
        this.user = user;
        this.text = text;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        forceLoad();
    }

    @Override
    public WebServiceResponseBase loadInBackground() {
        // The place is identified to the server by its identifier string.
        return WSBabyPlaces.placeComment(place.getIdentifier(),user,text);
    }
}
