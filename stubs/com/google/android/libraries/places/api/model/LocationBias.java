// Stand-in for the Places SDK location bias type (RectangularBounds is the one kind the app uses).
package com.google.android.libraries.places.api.model;

public interface LocationBias {
}
