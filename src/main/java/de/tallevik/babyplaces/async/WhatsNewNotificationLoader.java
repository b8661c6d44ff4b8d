/*
 * Checks a news feed in the background and returns the link from WhatsNewNotificationManager only
 * when checkFeed reports true; otherwise, or if anything throws, it returns null.
 */
package de.tallevik.babyplaces.async;

import android.content.Context;

import de.tallevik.babyplaces.localstorage.WhatsNewNotificationManager;
import de.tallevik.babyplaces.utils.LogWrapper;

public class WhatsNewNotificationLoader extends DialogAsyncTaskLoader<String> {


    private String feedUrl;
    private static final String TAG = "WhatsNewNotificationLoader";

    public WhatsNewNotificationLoader(Context context, String feedUrl) {
        super(context);

        this.feedUrl = feedUrl;
    }

    @Override
    protected void onStartLoading() {

        super.onStartLoading();
        forceLoad();

    }

    @Override
    public String loadInBackground() {
        try {
            if (WhatsNewNotificationManager.checkFeed(getContext(), feedUrl)) {
                return WhatsNewNotificationManager.getLink(getContext());
            }

        } catch (Exception e) {
            // Exceptions are only logged, so to the caller a failing check looks the same as no
            // news.
            LogWrapper.w(TAG, "", e);
        }

        return null;
    }
}
