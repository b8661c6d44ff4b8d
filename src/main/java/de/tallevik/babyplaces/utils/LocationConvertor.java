/*
 * Tests whether a Location falls inside a rectangular map span, and converts between Location
 * (degrees as doubles) and GeoPoint (integer microdegrees, degrees times 1E6).
 * isLocationInsideVisibleSpan turns the Location into a GeoPoint through fromLocation and compares
 * it with a box centred on the given point.
 */
package de.tallevik.babyplaces.utils;

import android.location.Location;

import com.google.android.maps.GeoPoint;

public class LocationConvertor {
	public static boolean isLocationInsideVisibleSpan(Location loc, GeoPoint center,
			int latSpan, int lonSpan) {
		
		// Half the span goes on each side of the centre. For example, centre latitude 52000000
		// with latSpan 1000000 gives the range 51500000 to 52500000, and a point exactly on an
		// edge counts as inside.
		double mDiffLat = latSpan / (double) 2;
		double mDiffLon = lonSpan / (double) 2;
		
		double mMaxLat = center.getLatitudeE6() + mDiffLat;
		double mMinLat = center.getLatitudeE6() - mDiffLat;
		double mMinLon = center.getLongitudeE6() - mDiffLon;
		double mMaxLon = center.getLongitudeE6() + mDiffLon;
		
		// A null loc becomes GeoPoint(0, 0) here, so it is tested as that point.
		GeoPoint geopoint = fromLocation(loc);
		
		double mLocLat = geopoint.getLatitudeE6();
		double mLocLon = geopoint.getLongitudeE6();
			
		if (mLocLat > mMaxLat) {
			return false;
		}else if (mLocLat < mMinLat) {
			return false;
		}else if (mLocLon < mMinLon) {
			return false;
		}else if (mLocLon > mMaxLon) {
			return false;
		}else {
			return true;
		}				
		
	}
	
	/**
	 * This function will return a Location object based on a GeoPoint.
	 * 
	 * @param point geopoint
	 * @return location
	 */
	public static Location fromGeoPoint(GeoPoint point) {
		Location result;
		
		if (point != null) {
			result = new Location("geopoint");
			result.setLatitude(point.getLatitudeE6() / 1E6);
			result.setLongitude(point.getLongitudeE6() / 1E6);
		}else {
			result = new Location("empty");
		}
		return result;
	}
	
	/**
	 * This method creates a GeoPoint from Location.
	 * @param loc location
	 * @return GeoPoint
	 */
	public static GeoPoint fromLocation(Location loc){
		GeoPoint mLoc;
		
		if (loc != null) {
			// The int cast truncates toward zero, so 13.4049999 degrees becomes 13404999
			// microdegrees rather than being rounded up.
			mLoc = new GeoPoint((int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6));
		}else {
			mLoc = new GeoPoint(0, 0);
		}
		return mLoc;
	}
}
