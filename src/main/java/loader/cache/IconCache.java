/*
 * Keeps the Context given at construction in a final field and does nothing else with it.
 */
package loader.cache;

import android.content.Context;

/**
 * The app's icon cache: AppController creates it and the apps loader takes it; no caller reads
 * icons through it.
 */
public class IconCache {

    private final Context context;

    public IconCache(Context context) {
        this.context = context;
    }
}
