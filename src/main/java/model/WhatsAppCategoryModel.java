/*
 * Per-category totals: six double size fields by media kind, plus an item count.
 */
package model;

public class WhatsAppCategoryModel {

    public String type;
    public double voicesize,videosize,imagesize,audiosize,statusvideosize,statusimagesize;
    public int totalCount;
}
