// Stand-in for Google (Universal) Analytics, which is shut down: hands out Trackers that record
// their hits in memory and send nothing anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The tracker configuration (tracking id) in the XML resource is not read; nothing is sent.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
