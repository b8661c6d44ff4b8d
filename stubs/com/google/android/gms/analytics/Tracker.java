// Stand-in for the Google Analytics Tracker: every hit is logged and kept, in sending order, in
// SENT_HITS (shared by all trackers), where a test can read or clear it. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    public static final List<Map<String, String>> SENT_HITS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker() {
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        SENT_HITS.add(hit);
        Log.d(TAG, "hit: " + hit);
    }
}
