/*
 * Loads one page of comments for a place, bounded by the offset and limit fixed at construction,
 * so a different page needs a new loader. The done flag keeps later starts from fetching the same
 * page again.
 */
package de.tallevik.babyplaces.async;

import android.content.Context;

import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceComment;
import de.tallevik.babyplaces.webservice.WSBabyPlaces;
import de.tallevik.babyplaces.webservice.WebServiceResponseArray;

public class PlaceCommentsLoader extends DialogAsyncTaskLoader<WebServiceResponseArray<PlaceComment>> {
    private final Place place;
    private final int offset;
    private final int limit;
    private boolean done = false;

    public PlaceCommentsLoader(Context context, Place place, int offset, int limit) {
        super(context);

        this.place = place;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        if (!done) {
            forceLoad();
        }
    }

    @Override
    public WebServiceResponseArray<PlaceComment> loadInBackground() {
        // The flag is set before the request, so any start that comes after this point does not
        // force another load.
        done = true;

        return WSBabyPlaces.placeComments(this.place, this.offset, this.limit);
    }
}
