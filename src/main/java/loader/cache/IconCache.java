package loader.cache;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

import utils.AppHelper;

/**
 * Keeps app icons in memory, keyed by package name.
 */
public class IconCache {

    private final Context context;
    private final HashMap<String, Bitmap> icons = new HashMap<>();

    public IconCache(Context context) {
        this.context = context;
    }

    /**
     * Loads the icon on first request and returns the kept one afterwards. A package that is not
     * installed gives null and is not kept.
     */
    public synchronized Bitmap getIcon(String packageName) {
        Bitmap icon = icons.get(packageName);
        if (icon == null) {
            icon = AppHelper.getBitmap(context, packageName);
            if (icon != null) {
                icons.put(packageName, icon);
            }
        }
        return icon;
    }
}
