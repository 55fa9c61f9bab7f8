/*
 * One media entry with name, type, path, size, icon, thumbnail and timestamps. isSelected and
 * isGroupSelected both start false.
 */
package model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class WhatsAppDataModel implements Serializable {

    public String name;
    public String type;
    public String filepath;
    public double size;
    public boolean isSelected, isGroupSelected;
    public Drawable icon;
    public Bitmap videoThumb;
    public long createdOn;
    public long headerId;
}
