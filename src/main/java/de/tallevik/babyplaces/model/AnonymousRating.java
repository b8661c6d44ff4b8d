package de.tallevik.babyplaces.model;

import de.tallevik.babyplaces.webservice.WebServiceResponseBase;

/**
 * Answer of places/{id}/rate/list_anonymous (the ratings this device gave a place's category).
 */
public class AnonymousRating extends WebServiceResponseBase {

    public AnonymousRating() {
    }
}
