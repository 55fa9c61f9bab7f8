/*
 * One flat record reused for several kinds of cleaner rows: APKs, processes, empty folders, cache
 * folders and thumbnails. Each kind has its own item-selected flag, all starting false. Among the
 * group flags only apkGroupSelected starts true. emptyFolderPath starts empty.
 */
package model;

import android.graphics.Bitmap;

public class CleanerActivityDataModel {

    public String headerId, packageName, appName, apkPackageName;
    public long appFileSize;
    public String processName, processAppName, cacheAppName, thumbnailName, cacheFolderPath;
    public long totalCacheSize, thumbnailSize;
    public Bitmap bitmap, thumbBitmap, apkBitmap;
    public String appfilePath, emptyFolderPath = "", pathOfThumnail;
    public boolean isApkSelected = false, isAppInstalled = false, isProcessSelected = false, isEmptyFolderSelected = false, isCacheFolderSelected = false, isThumbSelected = false;
    public int uid, pid;
    public long emptyFolderSize;
    public boolean apkGroupSelected = true, processGroupSelected = false, emptyFolderGroupSelected = false, cacheFolderGroupSelected = false, thumbFolderGroupSelected = false;
}
