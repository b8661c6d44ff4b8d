// Stand-in for Firebase Crashlytics: while collection is enabled, an uncaught exception is written
// as a crash report (time, thread, stack trace) to a file in <java.io.tmpdir>/crashlytics, and
// then handed on to the handler that was installed before. Nothing is sent anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private volatile boolean collectionEnabled;
    private boolean handlerInstalled;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        if (enabled && !handlerInstalled) {
            handlerInstalled = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    if (collectionEnabled) {
                        writeReport(thread, throwable);
                    }
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            });
        }
    }

    private static void writeReport(Thread thread, Throwable throwable) {
        Date now = new Date();
        File dir = new File(System.getProperty("java.io.tmpdir"), "crashlytics");
        dir.mkdirs();
        File report = new File(dir, "crash-" + now.getTime() + ".txt");
        PrintWriter out = null;
        try {
            out = new PrintWriter(new FileWriter(report));
            out.println("time: " + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(now));
            out.println("thread: " + thread.getName());
            throwable.printStackTrace(out);
        } catch (IOException e) {
            Log.e(TAG, "could not write crash report " + report, e);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
