/*
 * Plain holder pairing an app's package and activity name with its display name and icon.
 */
package model;

import android.graphics.drawable.Drawable;

public class AppChoserModel {
    public String activityName;
    public Drawable icon;
    public String name;
    public String packageName;
}
