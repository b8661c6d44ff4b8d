/*
 * Acts as the process-wide singleton that sets up shared services and holds state that outlives
 * single activities. The constructor stores the instance, and static accessors such as
 * getDeviceID, getCurrentUser and setUser go through it. onCreate runs the setup steps in a set
 * order. It enables crash reporting, registers the lifecycle listener and loads or creates the
 * device ID. It then restores the session user, configures the image loader, sends device and
 * version analytics events, and initialises the web service and the Places client. The class also
 * caches analytics trackers, runs a first-run check on demand and carries views between
 * activities.
 */
package de.tallevik.babyplaces.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.libraries.places.api.Places;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;
import de.tallevik.babyplaces.R;
import de.tallevik.babyplaces.analytics.BPAnalyticsConstants;
import de.tallevik.babyplaces.localstorage.SessionStorage;
import de.tallevik.babyplaces.location.LocationHolder;
import de.tallevik.babyplaces.model.auth.FacebookUser;
import de.tallevik.babyplaces.model.auth.User;
import de.tallevik.babyplaces.utils.BPFacebookHelper;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.utils.ShareToFacebookHelper;
import de.tallevik.babyplaces.utils.Utils;
import de.tallevik.babyplaces.webservice.WSBabyPlaces;

import java.util.HashMap;
import java.util.UUID;

public class BabyPlacesApplication extends Application {
    private static final String TAG = "BabyPlacesApplication";

    /**
     * Set in the constructor, before onCreate. The static accessors below dereference it without a
     * null check.
     */
    private static BabyPlacesApplication instance;
    /**
     * Built during class initialisation. The single Gson instance reads and writes dates as
     * "yyyy-MM-dd HH:mm:ss".
     */
    private static final Gson globalGson = globalGsonFactory();
    public static final boolean doDebugNetwork = false;
    private boolean isDebug = false;
    /**
     * 1024 * 1024 * 8 = 8,388,608 bytes for the image memory cache.
     */
    private static final int MEMORY_CACHE_SIZE = 1024 * 1024 * 8;

    public static final String DEVICE_ID_KEY = "deviceId";
    public static final String BABYPLACES_SAVE_STATE_PREFIX = "baby_places_parcel.";

    private static final String PROPERTY_ID = "UX-XXXXXXXX-X";

    public static int GENERAL_TRACKER = 0x0;

    // Global variable passed between activities
    public RelativeLayout imageView;
    public int maxValue;
    private ViewGroup imgSliderView;
    private ViewGroup mBannerView;
    private boolean isBabyPlaces;
    private boolean needReloadList = false;

    private User user;

    private EventBus mEventBus;
    private String deviceID;

    public BabyPlacesApplication() {
        instance = this;
    }

    /**
     * Chooses between the dev and live base URL resources by isDebug, which starts false and is
     * not changed in this class.
     */
    public String getBaseUrl() {
        return isDebug ? getString(R.string.dev_places_webservice_base_url) : getString(R.string.live_places_webservice_base_url);
    }


    /**
     * The application keeps these references until another call replaces them, so a later activity
     * can read them.
     */
    public void setData(RelativeLayout view, int max) {
        this.imageView = view;
        this.maxValue = max;
    }

    public RelativeLayout getImageView() {
        return imageView;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setImgSliderView(ViewGroup mImgSliderView) {
        this.imgSliderView = mImgSliderView;
    }

    public ViewGroup getImageSliderView() {
        return imgSliderView;
    }

    public void setBannerView(ViewGroup mBannerView) {
        this.mBannerView = mBannerView;
    }

    public ViewGroup getBannerView() {
        return mBannerView;
    }

    public boolean isBabyPlacesApp() {
        return isBabyPlaces;
    }

    public void setReloadList(boolean needReloadList) {
        this.needReloadList = needReloadList;
    }

    public boolean needReloadList() {
        return this.needReloadList;
    }

    public static BabyPlacesApplication getInstance() {
        return instance;
    }

    private ShareToFacebookHelper facebookHelper;
    private LocationHolder locationHelper;

    private static Gson globalGsonFactory() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        return gsonBuilder.create();
    }

    /**
     * Perform some final command on low memory
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc(); // Try to collect some garbage
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so secondary dex files load before onCreate or any class
        // that lives in them.
        MultiDex.install(this);
    }

    /**
     * Uses three loader threads at priority NORM_PRIORITY - 2 (5 - 2 = 3) and caches images in
     * memory and on disk. Empty URIs show the loading drawable. This must run before any
     * ImageLoader display call.
     */
    private void globalImageLoaderFactory() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(R.drawable.loading)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(MEMORY_CACHE_SIZE)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // Turns off HTTP keep-alive for the whole process's URL connections.
        System.setProperty("http.keepAlive", "false");
        // Registered at startup so the listener sees the lifecycle of every activity from the
        // first one on.
        registerActivityLifecycleCallbacks(new AppLifeCircleListener());
        facebookHelper = new ShareToFacebookHelper(this, new String[]{""});

        mEventBus = EventBus.getDefault();

        // Must come before the trackEvent calls below, because trackEvent labels each hit with
        // this ID.
        deviceID= getDeviceID(this);

        locationHelper = new LocationHolder(this);

        // Load user from last session
        this.user = SessionStorage.restoreSession(this);
        // determine app variant
        this.isBabyPlaces = getResources().getBoolean(R.bool.is_babyplaces);

        globalImageLoaderFactory();

        // Sends the device name as the action of the device event.
        BPAnalyticsConstants.GAT_APP_DEVICE.trackEvent(getDeviceName());

        WSBabyPlaces.initWithContext(this);

      // The SDK is initialised with the key from resources before a client is created.
      Places.initialize(getApplicationContext(), getString(R.string.googlemaps_sdk_key));
      Places.createClient(this);

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;

            // If the package lookup fails, the error is logged and no version event is sent.
            BPAnalyticsConstants.GAT_APP_VERSION_NUMBER.trackEvent(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogWrapper.w(TAG, "", e);
        }


    }

    public EventBus getEventBus() {
        return mEventBus;
    }

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
    }


    /**
     * Holds one tracker per enum key, each built from the same R.xml.analytics configuration.
     */
    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so two threads cannot create separate trackers for the same key.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(R.xml.analytics);
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }
    /**
     * Example: manufacturer "Acme" with model "Acme X1" gives "Acme X1", and model "X1" gives
     * "Acme X1"; both go through Utils.capitalize. The startsWith match is case-sensitive.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return Utils.capitalize(model);
        } else {
            return Utils.capitalize(manufacturer) + " " + model;
        }
    }

    private boolean firstRun;
    /**
     * A missing or empty stored value means first run. The method then always writes "true", so
     * every later call reports false. apply writes to disk in the background.
     */
    public void checkIfFirstRun() {
        final String PREFS_NAME = "firstrun";
        final String KEY_FIRST_RUN_HERE = "runHereBeforeV2";

        SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String alreadyrun = settings.getString(KEY_FIRST_RUN_HERE, null);

        if (TextUtils.isEmpty(alreadyrun)) {
            firstRun = true;
        } else {
            firstRun = false;
        }

        // mark first time has ran.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_FIRST_RUN_HERE, "true");
        editor.apply();

        try{
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            // Only on a first run under this exact version name, a restored FacebookUser is logged
            // out and cleared. setUser(null) also saves the empty session.
            if(firstRun && versionName.equals("2.6")){
                if(user!=null && user instanceof FacebookUser){
                    BPFacebookHelper.logout(null);
                    setUser(null);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * A random UUID is created once and kept in preferences named after the package. commit writes
     * it to disk before returning. Clearing the app data produces a new ID.
     */
    private String getDeviceID(Context context){
        SharedPreferences prefs = context.getSharedPreferences(getPackageName(), MODE_PRIVATE);
        String id = prefs.getString(DEVICE_ID_KEY,null);
        if(id==null){
            id = UUID.randomUUID().toString();
            prefs.edit().putString(DEVICE_ID_KEY,id).commit();
        }
        return id;
    }

    public static Gson getGson() {
        return globalGson;
    }

    public static ShareToFacebookHelper getFacebookHelper() {
        return getInstance().facebookHelper;
    }


    /**
     * Null until onCreate has loaded the ID.
     */
    public static String getDeviceID() {
        return getInstance().deviceID;
    }

    /**
     * Updates the in-memory user and persists it; passing null clears the stored session.
     */
    public static void setUser(User user) {
        getInstance().user = user;
        SessionStorage.saveSession(instance,user);
    }

    public static User getCurrentUser() {
        return getInstance().user;
    }

    public LocationHolder getLocationHelper() {
        return locationHelper;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }

    /**
     * Checks whether airplane mode is on.
     *
     * @param context context of calling
     * @return true if airplane mode is enabled
     */
    public static boolean isAirplaneModeOn(Context context) {

         // A missing setting reads as 0, and any non-zero value counts as on.
         return Settings.System.getInt(context.getContentResolver(),
                  "airplane_mode_on", 0) != 0;
    }
}
