/*
 * Title and selection flag of one group; a new group starts selected.
 */
package model;

public class CleanerActivityGroupDataModel {

    public String groupTitle;
    public boolean isGroupSelected = true;
}
