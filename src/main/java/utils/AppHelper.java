/*
 * Turns an installed app's icon into a Bitmap. The package manager supplies the icon, and a
 * missing package gives null. An icon that already holds a bitmap is returned as it is. Any other
 * drawable is painted onto a new ARGB_8888 bitmap of its own intrinsic size.
 */
package utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class AppHelper {

    /**
     * Returns the icon of the installed app packageName as a Bitmap, or null if the package is
     * not installed.
     */
    public static Bitmap getBitmap(Context context, String packageName) {
        Drawable drawable;
        try {
            drawable = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // The null check sends a BitmapDrawable with no bitmap down the drawing path below rather
        // than returning null.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a size of their own (e.g. a plain color) are drawn at 1x1.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw. A drawable's default bounds are empty, so without this
        // nothing is painted and the bitmap stays transparent.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
