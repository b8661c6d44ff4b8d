// Stand-in for the Maps API v1 MapActivity: the Activity base a MapView lived in. Used only by
// legacy code the app never reaches.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
}
