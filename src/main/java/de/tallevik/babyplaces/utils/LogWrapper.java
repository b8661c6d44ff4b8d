/*
 * Wraps each android.util.Log level (d, e, i, v, w, wtf, with and without a Throwable) so that
 * messages are written only when the app is a debuggable build. shouldEnable makes the decision
 * once, when the class is initialised, and keeps it in the static enabled flag. Every wrapper
 * method checks that flag and drops the message when it is false.
 */
package de.tallevik.babyplaces.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import de.tallevik.babyplaces.app.BabyPlacesApplication;

public class LogWrapper {
	
	//The Tag
	private final static String TAG = LogWrapper.class.getSimpleName();
	
    /**
     * Evaluated once, when LogWrapper is first used, from BabyPlacesApplication.getInstance() at
     * that moment, and not reassigned afterwards. TAG sits above this field because static fields
     * initialise in textual order, and shouldEnable may log with TAG.
     */
    private static boolean enabled = shouldEnable();
    
    public static void d(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
    
    public static void d(String tag, String message, Throwable tr) {
        if (enabled) {
            Log.d(tag, message, tr);
        }
    }

    public static void e(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable tr) {
        if (enabled) {
            Log.e(tag, message, tr);
        }
    }

    public static void i(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void i(String tag, String message, Throwable tr) {
        if (enabled) {
            Log.i(tag, message, tr);
        }
    }
    
    public static void v(String tag, String message) {
        if (enabled) {
            Log.v(tag, message);
        }
    }

    public static void v(String tag, String message, Throwable tr) {
        if (enabled) {
            Log.v(tag, message, tr);
        }
    }
    
    public static void w(String tag, String message) {
        if (enabled) {
            Log.w(tag, message);
        }
    }

    public static void w(String tag, String message, Throwable tr) {
        if (enabled) {
            Log.w(tag, message, tr);
        }
    }
    
    public static void wtf(String tag, String message) {
        if (enabled) {
            Log.wtf(tag, message);
        }
    }

    public static void wtf(String tag, String message, Throwable tr) {
        if (enabled) {
            Log.wtf(tag, message, tr);
        }
    }

    private static boolean shouldEnable() {
    	// logging is only enabled for debuggable builds
        try {
        	BabyPlacesApplication app = BabyPlacesApplication.getInstance();
            // A nonzero result from masking the application flags with FLAG_DEBUGGABLE means the
            // package is marked debuggable.
            return (0 != (BabyPlacesApplication.getInstance().getPackageManager()
            		.getApplicationInfo(app.getPackageName(), 0).flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            // Logs through Log directly, because enabled has not been assigned yet while this call
            // runs.
            Log.e(TAG, "Failed to init LogWrapper, default to disable.", e);
        }
        return false;
    }
}
