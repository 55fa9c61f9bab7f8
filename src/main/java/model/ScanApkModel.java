/*
 * Plain holder for an APK file's name, path, size and selection flag.
 */
package model;

public class ScanApkModel {

    public String appName;
    public String appfilePath;
    public long appFileSize;
    public boolean isSelected;
}
