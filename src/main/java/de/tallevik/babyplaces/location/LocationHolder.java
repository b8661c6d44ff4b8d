/*
 * Keeps three locations: a search location and a user location that callers set, and a sensor
 * location fed by Android's LocationManager. start() seeds the sensor location from the last known
 * fixes and registers this object for GPS and network updates. stop() removes those registrations,
 * and restart() runs stop() and then start(). Each incoming fix may replace the sensor location,
 * and each one posts a GPSLocationChanged event on the application's event bus. getCurrentLocation
 * prefers the sensor fix, then the user location, then a fixed fallback point;
 * getCurrentLocationOrNull returns null instead of the fallback.
 */
package de.tallevik.babyplaces.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import de.greenrobot.event.EventBus;
import de.tallevik.babyplaces.app.BabyPlacesApplication;
import de.tallevik.babyplaces.utils.Event;
import de.tallevik.babyplaces.utils.LogWrapper;

public class LocationHolder implements LocationListener {

    /**
     * Read from the application singleton when the holder is constructed, so that instance must
     * already exist by then.
     */
    private EventBus mEventBus = BabyPlacesApplication.getInstance().getEventBus();
    // Search location
    private Location mSearchLocation;
    private Location userLocation;
    // Latest fix from the GPS or network provider
    private Location sensorLocation;

    /**
     * Minimum interval and distance for GPS updates: 1000 × 60 × 10 = 600,000 ms (ten minutes) and
     * 100 metres.
     */
    private static final int GPS_PROVIDER_UPDATE_TIME = 1000 * 60 * 10;
    private static final int GPS_PROVIDER_UPDATE_DISTANCE = 100;

    /**
     * Network updates: 1000 × 60 × 2 = 120,000 ms (two minutes) and 200 metres.
     */
    private static final int NETWORK_PROVIDER_UPDATE_TIME = 1000 * 60 * 2;
    private static final int NETWORK_PROVIDER_UPDATE_DISTANCE = 200;

    /**
     * 1000 × 80 = 80,000 ms (80 seconds): how much newer a non-GPS fix must be than the stored fix
     * to replace it.
     */
    private static final int GPS_STALE_TIME = 1000 * 80;

    public interface MyLocationListener {
        void onLocationChanged(Location location);
    }

    private LocationManager locationManager;

    public Location getSearchLocation() {
        return mSearchLocation;
    }

    public void setSearchLocation(Location mSearchLocation) {
        this.mSearchLocation = mSearchLocation;
    }

    public LocationHolder(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Seeds the sensor location from the last known network fix, falling back to the last GPS fix,
     * so a value may exist before any callback arrives. If both are null, any earlier sensor
     * location is cleared. Each provider registers in its own try block, so an exception from one
     * still lets the other register; failures are only logged.
     */
    private void requestUpdates() {
        sensorLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (null == sensorLocation) {
            sensorLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_PROVIDER_UPDATE_TIME, GPS_PROVIDER_UPDATE_DISTANCE, this);
        } catch (Exception ex) {
            LogWrapper.w("location", "", ex);
        }

        try {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, NETWORK_PROVIDER_UPDATE_TIME, NETWORK_PROVIDER_UPDATE_DISTANCE, this);
        } catch (Exception ex) {
            LogWrapper.w("location", "", ex);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.e("GPS", location.getProvider());
        // A GPS fix always replaces the stored fix. Any other provider replaces it only when its
        // timestamp is more than GPS_STALE_TIME later. Example: with a stored fix at t=0, a
        // network fix at t=60 s is dropped and one at t=90 s is kept.
        if (sensorLocation == null) {
            sensorLocation = location;
        } else {
            if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                sensorLocation = location;
            } else {
                // Non-GPS fixes only replace a stored location that has gone stale
                if (location.getTime() - sensorLocation.getTime() > GPS_STALE_TIME) {
                    sensorLocation = location;
                }
            }
        }
        // Posted for every callback, including ones whose fix was dropped.
        mEventBus.post(new Event.GPSLocationChanged());
    }

    /**
     * Fixed point at latitude 51.0, longitude 11.0 under the provider name "dummy"; a new object
     * is built on each call.
     */
    public static Location getDummyLocation() {
        Location dummyLocation = new Location("dummy");
        dummyLocation.setLatitude(51.0);
        dummyLocation.setLongitude(11.0);
        return dummyLocation;
    }

    /**
     * Prefers the sensor fix, then the user location, and never returns null.
     */
    public Location getCurrentLocation() {
        if (sensorLocation != null) {
            return sensorLocation;
        }

        if (userLocation != null) {
            return userLocation;
        }

        return getDummyLocation();
    }

    /**
     * Uses the same order as getCurrentLocation but returns null when neither location is set.
     */
    public Location getCurrentLocationOrNull() {
        if (sensorLocation != null) {
            return sensorLocation;
        }

        if (userLocation != null) {
            return userLocation;
        }

        return null;
    }

    /**
     * Both providers were registered with this same listener, so removing it ends both
     * registrations.
     */
    public void stop() {
        locationManager.removeUpdates(this);
    }

    /**
     * Besides re-registering, this re-reads the last known fixes and replaces the current sensor
     * location with them.
     */
    public void restart() {
        stop();
        start();
    }

    public void start() {
        requestUpdates();
    }

    /**
     * Provider status changes are ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Provider enable events are ignored.
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * Provider disable events are ignored.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }


    public Location getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(Location userLocation) {
        this.userLocation = userLocation;
    }

    public Location getSensorLocation() {
        return sensorLocation;
    }

    /**
     * A value set here can be replaced by the next fix, under the rules in onLocationChanged.
     */
    public void setSensorLocation(Location sensorLocation) {
        this.sensorLocation = sensorLocation;
    }
}
