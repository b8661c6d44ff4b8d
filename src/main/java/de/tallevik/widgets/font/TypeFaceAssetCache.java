/*
 * Loads font files from the app's assets once per path and keeps them in a static map, so views
 * share them.
 */
package de.tallevik.widgets.font;

import android.content.Context;
import android.graphics.Typeface;

import de.tallevik.babyplaces.utils.LogWrapper;

import java.util.HashMap;
import java.util.Map;

public class TypeFaceAssetCache {
    private static final String TAG = TypeFaceAssetCache.class.getSimpleName();

    protected static Map<String,Typeface> typefaceCache = new HashMap<String,Typeface>();

    /**
     * On a miss it creates the typeface and caches it. If creation throws, the error is logged and
     * null is returned, and because nothing is stored, the load is tried again on the next call
     * for that path.
     */
    public static Typeface getTypeface(Context context, String fontAssetPath) {
        if(typefaceCache.get(fontAssetPath) == null) {
            try {
                Typeface tempTypeface = Typeface.createFromAsset(context.getAssets(), fontAssetPath);

                typefaceCache.put(fontAssetPath, tempTypeface);
            }
            catch(Exception e) {
                LogWrapper.v(TAG, "error creating TypeFace from assets: " + fontAssetPath, e);
            }
        }
        return typefaceCache.get(fontAssetPath);
    }

}
