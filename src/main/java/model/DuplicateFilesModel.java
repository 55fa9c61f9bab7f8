/*
 * One file in a duplicate listing. fileSize and similarIdDataSize are boxed types, so they stay
 * null until set, unlike the primitive fields.
 */
package model;

import android.graphics.Bitmap;

public class DuplicateFilesModel {

    public String fileName;
    public String filePath;
    public String packageName;
    public Double fileSize;
    public boolean isSelected;
    public long createdOn;
    public String type;
    public String originalHashKey;
    public Bitmap videoThumb;
    public long uniqueHashKey;
    public Integer similarIdDataSize;
    public long headerId;
}
