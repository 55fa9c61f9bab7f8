/*
 * Describes one media file or folder entry: file fields, folder fields with image count, and first
 * image and GIF paths. mMimeType starts empty and both flags start false. fileSize and
 * countOfImages are boxed, so they stay null until set.
 */
package model;

import android.graphics.Bitmap;

public class mediaModel {
    public String filePath;
    public String fileName;
    public String packageName;
    public Double fileSize;
    public String folderName;
    public String folderPath;
    public String mExtension;
    public String mMimeType = "";
    public long fileCreatedOn;
    public Integer countOfImages;
    public String firstImagePath;
    public String firstGifPath;
    public Bitmap videoThumb;
    public boolean isSelected = false;
    public boolean isDirector = false;

}
