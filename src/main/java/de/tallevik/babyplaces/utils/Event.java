/*
 * Message types grouped as nested static classes. Most carry no data, so the class itself is the
 * message; UpdatedPlaceList carries a list of places with a total and the selected categories, and
 * DeleteExistingPin carries a place id.
 */
package de.tallevik.babyplaces.utils;

import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.PlaceCategoryDefinition;

import java.util.List;

public class Event {

    public static class UpdatedPlaceList {
        public List<Place> places;
        public List<PlaceCategoryDefinition> selectedCategories;
        /**
         * Kept apart from places, so it can differ from places.size(); nothing here ties the two
         * together.
         */
        public int total;

        /**
         * places is stored by reference, so later changes to that list show through this event.
         */
        public UpdatedPlaceList(List<Place> places, int total,
                                List<PlaceCategoryDefinition> selectedCategories) {
            this.total = total;
            this.places = places;
            // Stored by reference like places, so later changes to the caller's list also show
            // through.
            this.selectedCategories = selectedCategories;
        }
    }

    public static class OnAddPlaceClick {
        public OnAddPlaceClick() {
        }
    }

    public static class OnOpenCloseBottomSliderClick {
        public OnOpenCloseBottomSliderClick() {
        }
    }

    public static class StartLoadingData {
        public StartLoadingData() {
        }
    }

    public static class FinishLoadingData {
        public FinishLoadingData() { }
    }

    public static class RestartAppendingEndlessAdapter {
        public RestartAppendingEndlessAdapter() {
        }
    }

    public static class LoadDataDone {
        public LoadDataDone() {
        }
    }
    public static class OnLoggedIn {
        public OnLoggedIn() {
        }
    }
    public static class AddComment {
        public AddComment() {
        }
    }

    public static class AddToFav {
        public AddToFav() {
        }
    }

    public static class AddPlace {
        public AddPlace() {
        }
    }

    public static class AddCategorie {
        public AddCategorie() {
        }
    }

    public static class DeleteExistingPin {
        /**
         * Stored exactly as passed to the constructor, null included.
         */
        public String id;

        public DeleteExistingPin(String placeId) {
            id = placeId;
        }
    }

    public static class LoadNextPlacesPeriod {
        public LoadNextPlacesPeriod() { }
    }

    /**
     * Neither this nor NetworkConnectivityChanged carries a location or connectivity state; only
     * the event type is conveyed.
     */
    public static class GPSLocationChanged {
        public GPSLocationChanged() {}
    }

    public static class NetworkConnectivityChanged {
        public NetworkConnectivityChanged() {}
    }
}
