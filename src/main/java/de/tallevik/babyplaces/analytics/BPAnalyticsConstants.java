/*
 * Defines shared analytics event objects, each created with a fixed category, and sends them as
 * event hits through the application's app tracker. A caller picks a constant and calls trackEvent
 * with an action string. That call writes the stored device ID into the label, sets the action,
 * and sends category, action, label and value as one event. The constants are static, non-final
 * and mutable, so every caller of the same constant shares and overwrites its action and label
 * fields.
 */
package de.tallevik.babyplaces.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.tallevik.babyplaces.app.BabyPlacesApplication;

/**
 * Contains set of predefined events with their category and label that we want to track
 */
public class BPAnalyticsConstants {

    /**
     * Each constant fixes only the category. The action comes from each trackEvent call, and the
     * label is replaced with the device ID.
     */
    public static BPAnalyticsEvent GAT_APP_USAGE_TIME = new BPAnalyticsEvent("Nutzungszeit der App");
    public static BPAnalyticsEvent GAT_APP_VERSION_NUMBER = new BPAnalyticsEvent("App-Versionsnummer");
    public static BPAnalyticsEvent GAT_APP_DEVICE = new BPAnalyticsEvent("Device");

    public static BPAnalyticsEvent GAT_SHOW_PROMOTIONSPLASH = new BPAnalyticsEvent("Pampers Promotion");
    public static BPAnalyticsEvent GAT_PLACE_BUSINESS_TAP_ON_LOGO = new BPAnalyticsEvent("Tap auf Logo bei BusinessPlace");

    public static BPAnalyticsEvent GAT_PLACE_CONTACTS_ROUTE = new BPAnalyticsEvent("Absprung über Route");
    public static BPAnalyticsEvent GAT_PLACE_CONTACTS_PHONE = new BPAnalyticsEvent("Absprung über Anrufen");
    public static BPAnalyticsEvent GAT_PLACE_CONTACTS_WEB = new BPAnalyticsEvent("Absprung über Browser");
    public static BPAnalyticsEvent GAT_PLACE_CONTACTS_EMAIL = new BPAnalyticsEvent("Absprung über E-Mail");

    public static BPAnalyticsEvent GAT_PLACE_SHARE_FACEBOOK = new BPAnalyticsEvent("Tap auf Facebook Teilen Button");

    public static BPAnalyticsEvent GAT_IMPRESSUM_HTML_NOTIFICATION = new BPAnalyticsEvent("HTML-Notification Shown");

    public static BPAnalyticsEvent GAT_CATEGORY_SELECTED = new BPAnalyticsEvent("Tap auf Kategorie");

    public static BPAnalyticsEvent GAT_MAP_VIEW_MODE = new BPAnalyticsEvent("Tap auf List/Satellite/Map-View");
    public static BPAnalyticsEvent GAT_LOAD_BUSINESS_PLACE = new BPAnalyticsEvent("Businessplaces geladen");
    public static BPAnalyticsEvent GAT_CREATE_PLACE = new BPAnalyticsEvent("Tap auf Place anlegen");
    public static BPAnalyticsEvent GAT_MAP_PLACE_PIN_CLICKED = new BPAnalyticsEvent("Tap auf Pin");
    public static BPAnalyticsEvent GAT_PLACE_DETAILS_OPEN = new BPAnalyticsEvent("Place Detailansicht geöffnet");

    /**
     * The fields are package-private, so code in this package can read or change them between
     * sends.
     */
    public static class BPAnalyticsEvent {
        String category;
        String action;
        String label;
        /**
         * This is a boxed Long. The public constructor sets it to -1, and that value is sent with
         * every hit.
         */
        Long value;

        private BPAnalyticsEvent(String category, String action, String label, Long value) {
            this.category = category;
            this.action = action;
            this.label = label;
            this.value = value;
        }

        /**
         * Action and label stay null until the first trackEvent call fills them.
         */
        public BPAnalyticsEvent(String category) {
            this(category, null, null, -1L);
        }

        /**
         * The label is always overwritten with the stored device ID. Because the fields are
         * reassigned on each call, the shared static instances keep the last values sent.
         */
        public void trackEvent(String action) {
            // BabyPlacesApplication.onCreate must already have stored the device ID. Before that,
            // this reads null, so onCreate assigns the ID before it sends its first events.
            this.label = BabyPlacesApplication.getDeviceID();
            this.action = action;
            // The tracker is created on the first request and cached per enum key, so later sends
            // reuse it.
            Tracker tracker = BabyPlacesApplication.getInstance().getTracker(BabyPlacesApplication.TrackerName.APP_TRACKER);
            // The boxed value is passed as the event value; for every public constant that is -1.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(this.label)
                    .setValue(value)
                    .build());
        }
    }
}
