package de.tallevik.babyplaces.activities;

import androidx.fragment.app.FragmentActivity;

import de.tallevik.babyplaces.app.BabyPlacesApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Base activity that reports each screen to the app's Analytics tracker when it becomes visible;
 * the screen name is the simple class name of the activity.
 */
public class GATrackedFragmentActivity extends FragmentActivity {

    @Override
    protected void onStart() {
        super.onStart();
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("type", "screen");
        hit.put("screen", getClass().getSimpleName());
        BabyPlacesApplication.getInstance().getTracker(BabyPlacesApplication.TrackerName.APP_TRACKER).send(hit);
    }
}
