// Stand-in for the Maps SDK Marker: a pin added by GoogleMap.addMarker. It keeps the position,
// title and snippet it was given. The map that holds it subclasses it (the SDK uses an internal
// delegate instead), so remove and showInfoWindow act on that map.
package com.google.android.gms.maps.model;

public abstract class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;

    protected Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * Takes the marker off its map. Safe from any thread: the map's view is updated on the main
     * thread.
     */
    public abstract void remove();

    public abstract void showInfoWindow();
}
