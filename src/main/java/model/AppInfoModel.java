/*
 * Mutable holder for an app's icon, names, context, permission list and permission count. name and
 * categoryTitle start as empty strings. noOfPermission is a separate field and is not kept in step
 * with permissions.
 */
package model;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class AppInfoModel {
    public Bitmap icon;
    public String name = "";
    public String context;
    public String packageName;
    public String categoryTitle = "";
    public int noOfPermission;
    public ArrayList<String> permissions = new ArrayList<>();
}
