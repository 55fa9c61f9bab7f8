/*
 * Binds a two-level checklist of cleanup candidates to an expandable list, where each group is a
 * category header and its children come from the map keyed by that group object. Selection lives
 * in boolean flags on the model objects, and the flag used depends on the category, found by
 * comparing a child's headerId or a group's title, ignoring case, to string resources. Ticking a
 * group sets the flag on every item of that category in the flat allChildren list. Ticking a child
 * sets its own flag, then recomputes whether the whole category counts as selected. Both paths
 * report to the OnChildItemChecked listener and redraw the list, and each group row's size text is
 * summed again from allChildren when it is bound.
 */
package Adaptors;

import AppDelegate.AppDelegate;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import interfaces.OnChildItemChecked;

import java.util.ArrayList;
import java.util.HashMap;

import model.CleanerActivityDataModel;
import model.CleanerActivityGroupDataModel;

import uninstall.apps.uninstall.free.R;

import utils.AppHelper;

public class CleanerExpandableAdaptor extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<CleanerActivityGroupDataModel> groups;
    /**
     * Every group in groups must be a key here, because child counts and child lookups go through
     * this map by group object.
     */
    private HashMap<CleanerActivityGroupDataModel, ArrayList<CleanerActivityDataModel>> childrenByGroup;
    /**
     * Flat list of the items from every category, filtered by headerId for group-wide selection,
     * selection checks and size totals; the constructor replaces this initial empty list.
     */
    private ArrayList<CleanerActivityDataModel> allChildren = new ArrayList<CleanerActivityDataModel>();
    /**
     * Assigned from the context each time a new row has to be inflated.
     */
    LayoutInflater inflater;
     /**
      * Receives every checkbox change, from group rows and child rows alike.
      */
     OnChildItemChecked childItemListener;

    public CleanerExpandableAdaptor(Context context,
                                    ArrayList<CleanerActivityGroupDataModel> groups,
                                    HashMap<CleanerActivityGroupDataModel, ArrayList<CleanerActivityDataModel>> childrenByGroup,
                                    ArrayList<CleanerActivityDataModel> allChildren , OnChildItemChecked childListener) {
        this.context = context;
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
        this.allChildren = allChildren;
        this.childItemListener = childListener;
    }

    /**
     * Swaps in all three collections together and redraws, so the group list, the map and the flat
     * list stay in step for the next bind.
     */
    public void notifyMe(ArrayList<CleanerActivityGroupDataModel> groups,
                         HashMap<CleanerActivityGroupDataModel, ArrayList<CleanerActivityDataModel>> childrenByGroup,
                         ArrayList<CleanerActivityDataModel> allChildren) {
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
        this.allChildren = allChildren;
        notifyDataSetChanged();
    }
    /**
     * Redraws from the current collections; used after selection flags on the shared model objects
     * change.
     */
    public void notifyMe_ExistingDataSet() {
        notifyDataSetChanged();
    }

    public int getGroupCount() {
        return groups.size();
    }

    public int getChildrenCount(int groupPosition) {
        // A group with no entry in the map makes get return null here.
        return childrenByGroup.get(groups.get(groupPosition)).size();
    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return childrenByGroup.get(groups.get(groupPosition)).get(
                childPosition);
    }

    /**
     * Ids are plain positions, so child ids repeat across groups; hasStableIds returning false
     * tells the list not to rely on them.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        ParentHolder holder;
        // A new row inflates the layout once and caches its views in a ParentHolder stored as the
        // row tag; a recycled row takes the holder back from that tag.
        if (convertView == null) {
            holder = new ParentHolder();
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cleaner_list_group, null);
            holder.titleView =  convertView.findViewById(R.id.listTitle);
            holder.sizeView =  convertView.findViewById(R.id.sizeTxt);
            holder.checkBox = convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (ParentHolder) convertView.getTag();
        }

        CleanerActivityGroupDataModel group = (CleanerActivityGroupDataModel) getGroup(groupPosition);

        // Position and title are kept on the holder because the single shared groupCheckListener
        // finds out which group changed only through this holder.
        holder.groupPosition = groupPosition;
        holder.groupTitle = group.groupTitle;

        holder.titleView.setText(Html.fromHtml(group.groupTitle));
        // The total covers only selected items of this category; for example, selected APK items
        // of 1000 and 2000 bytes plus an unselected one of 500 give 3000. A title matching none of
        // the summed categories, such as process, shows a total of 0.
        updateSizeText(holder.sizeView,allChildren,group.groupTitle);
        // The listener is detached first so that setting the checkbox from the model while binding
        // a recycled row is not treated as a user toggle.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(group.isGroupSelected);

        // The checkbox carries the holder so the listener can read the group position and title
        // from the button alone.
        holder.checkBox.setTag(holder);
        holder.checkBox.setOnCheckedChangeListener(groupCheckListener);


        holder.rowView = convertView;
        holder.rowView.setTag(holder);

        return convertView;
    }


    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder ;
        if (convertView == null) {
            holder = new ChildHolder();
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cleaner_list_child_item, null);
            holder.titleView =  convertView
                   .findViewById(R.id.appNameTxt);
            holder.countView =  convertView
                    .findViewById(R.id.appsCountTxt);
            holder.sizeView =  convertView
                    .findViewById(R.id.sizeTxt);
            holder.iconView = convertView.findViewById(R.id.collapsingImg);
            holder.checkBox = convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // Looked up through the same map as the child count, so the child list must match what
        // getChildrenCount reported.
        CleanerActivityDataModel child = (CleanerActivityDataModel) getChild(groupPosition,
                childPosition);

        holder.childPosition = childPosition;
        holder.groupPosition = groupPosition;
        holder.headerId = child.headerId;
        // The count text is hidden in every child row.
        holder.countView.setVisibility(View.GONE);
        holder.titleView.setTag(groupPosition);
        // The listener is detached before the checkbox is set from the model below, so binding a
        // row is not reported as a user toggle.
        holder.checkBox.setOnCheckedChangeListener(null);

        AppDelegate.Log("cleaner_expand "," called ");

        // Each category reads its own selection flag, name, size and icon fields from the same
        // model class.
        if(child.headerId.equalsIgnoreCase(context.getResources().getString(R.string.cache)))
        {
            holder.checkBox.setChecked(child.isCacheFolderSelected);
            holder.titleView.setText(child.cacheAppName);
            holder.sizeView.setText(AppDelegate.humanReadableByteCount(child.totalCacheSize));

            // A bitmap already on the model is used; otherwise the icon is fetched by package name
            // each time the row is bound.
            if(child.bitmap!= null)
            {
                holder.iconView.setImageBitmap(child.bitmap);
            }
            else
            {
                holder.iconView.setImageBitmap(AppHelper.getBitmap(context,child.packageName));
            }




        }
        else if(child.headerId.equalsIgnoreCase(context.getResources().getString(R.string.apk)))
        {
            holder.checkBox.setChecked(child.isApkSelected);
            holder.titleView.setText(child.appName);
            holder.sizeView.setText(AppDelegate.humanReadableByteCount(child.appFileSize));

            if(child.apkBitmap!= null)
            {
                holder.iconView.setImageBitmap(child.apkBitmap);
            }
            else
            {
                holder.iconView.setImageBitmap(AppHelper.getBitmap(context,child.apkPackageName));
            }
        }
        else if(child.headerId.equalsIgnoreCase(context.getResources().getString(R.string.process)))
        {
            holder.checkBox.setChecked(child.isProcessSelected);
            holder.titleView.setText(child.processAppName);
            // Process rows have no size, so the text is cleared so that no size is left over from
            // a recycled row.
            holder.sizeView.setText("");
            holder.iconView.setImageResource(R.drawable.icn_process);

        }
        else if(child.headerId.equalsIgnoreCase(context.getResources().getString(R.string.thumbs)))
        {
            holder.checkBox.setChecked(child.isThumbSelected);
            holder.titleView.setText(child.thumbnailName);

            // The thumbnail is loaded from its local path, given the file scheme, at 100 by 100.
            AppDelegate.loadImageWithPicassoGrid(context,"file://"+child.pathOfThumnail,100,100,holder.iconView);
            holder.sizeView.setText(AppDelegate.humanReadableByteCount(child.thumbnailSize));

        }
        else if(child.headerId.equalsIgnoreCase(context.getResources().getString(R.string.empty)))
        {
            holder.checkBox.setChecked(child.isEmptyFolderSelected);
            holder.titleView.setText(child.emptyFolderPath);
            holder.sizeView.setText(AppDelegate.humanReadableByteCount(child.emptyFolderSize));
            // Empty-folder rows use a fixed folder icon.
            holder.iconView.setImageResource(R.drawable.icn_folder);
        }



        // The listener is attached again only after the checkbox reflects the model.
        holder.checkBox.setTag(holder);
        holder.checkBox.setOnCheckedChangeListener(childCheckListener);


        holder.rowView = convertView;
        holder.rowView.setTag(holder);

        return convertView;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Cached views of a group row plus the position and title that identify its group; stored as
     * the tag of both the row and its checkbox.
     */
    public class ParentHolder {
        public TextView titleView;
        public TextView sizeView;
        public CheckBox checkBox;
        public int groupPosition;
        public View rowView;
        public String groupTitle;
    }

    /**
     * Cached views of a child row; headerId is what picks the selection flag that a toggle
     * updates.
     */
    public class ChildHolder  {
        public TextView titleView;
        public TextView countView;
        public TextView sizeView;
        public ImageView iconView;
        public CheckBox checkBox;
        public int groupPosition;
        public int childPosition;
        public View rowView;
        public String headerId;
    }



    /**
     * Sets the group flag and the matching flag on every item of the category, then notifies the
     * listener with the new state, 0, the group position and the category title. setTypeSelected
     * redraws the list, so child checkboxes rebind from the updated flags.
     */
    private CompoundButton.OnCheckedChangeListener groupCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ParentHolder parentHolder = new ParentHolder();
            int groupPosition=0;
            String type="";
            try{
                 parentHolder = (ParentHolder) buttonView.getTag();
                 groupPosition = parentHolder.groupPosition;
                 type = parentHolder.groupTitle;

                }catch (NumberFormatException e){
                e.printStackTrace();
            }
            buttonView.setChecked(isChecked);
            CleanerActivityGroupDataModel group = (CleanerActivityGroupDataModel) getGroup(groupPosition);
            group.isGroupSelected = isChecked;
            // The group title is used as the category, so it must match the children's headerId
            // values for any item to change.
            setTypeSelected(allChildren,type,isChecked);
            AppDelegate.Log("group_selected ",group.groupTitle +" "+group.isGroupSelected);
            childItemListener.onItemChildSelectedAtPosition(isChecked,0,groupPosition,type);

        }
    };

    /**
     * Sets the toggled item's own flag, passes the change to the listener, then derives the group
     * checkbox state from all items of that category.
     */
    private CompoundButton.OnCheckedChangeListener childCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ChildHolder childHolder =new ChildHolder();
            int groupPosition=0;
            int childPos=0;
            String type="";
            try{
                childHolder = (ChildHolder) buttonView.getTag();
                 groupPosition = childHolder.groupPosition;
                 childPos = childHolder.childPosition;
                type= childHolder.headerId;

            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            buttonView.setChecked(isChecked);
            CleanerActivityDataModel child = (CleanerActivityDataModel) getChild(groupPosition,
                    childPos);

            // The row's headerId selects which of the five flags this toggle writes.
            if(type.equalsIgnoreCase(context.getResources().getString(R.string.cache)))
            {
                child.isCacheFolderSelected = isChecked;
            }
            else if(type.equalsIgnoreCase(context.getResources().getString(R.string.apk)))
            {
                child.isApkSelected = isChecked;
            }
            else if(type.equalsIgnoreCase(context.getResources().getString(R.string.process)))
            {
                child.isProcessSelected = isChecked;
            }
            else if(type.equalsIgnoreCase(context.getResources().getString(R.string.thumbs)))
            {
                child.isThumbSelected = isChecked;
            }
            else if(type.equalsIgnoreCase(context.getResources().getString(R.string.empty)))
            {
                child.isEmptyFolderSelected = isChecked;
            }

            // The listener is told before the group state is recomputed.
            childItemListener.onItemChildSelectedAtPosition(isChecked,groupPosition,childPos,type);

            CleanerActivityGroupDataModel group = (CleanerActivityGroupDataModel) getGroup(groupPosition);
            // The group stays checked only when every item of the category is selected; for
            // example, with three APK items of which two are selected, the state is partial and
            // the group is unchecked.
            if(getGroupSelectionState(allChildren,type).
                    equalsIgnoreCase(context.getResources().getString(R.string.group_selected)))
            {
                group.isGroupSelected = true;
            }
            else
            {
                group.isGroupSelected = false;
            }
            // The redraw refreshes the group checkbox and its size total.
            notifyMe_ExistingDataSet();
        }
    };

    /**
     * Adds up the size field of the category named by value, counting only items whose headerId
     * matches and whose flag is set, and writes the total as a human-readable byte count.
     */
    private void updateSizeText(TextView textView,ArrayList<CleanerActivityDataModel> children, String value)
    {
        long size = 0;

        if(value.equalsIgnoreCase(context.getResources().getString(R.string.apk)))
        {
            for (CleanerActivityDataModel child:children) {
                size = child.headerId.equalsIgnoreCase(value) && child.isApkSelected  ?
                        size + child.appFileSize : size;
            }
        }
        else  if(value.equalsIgnoreCase(context.getResources().getString(R.string.thumbs)))
        {
            for (CleanerActivityDataModel child:children) {
                size = child.headerId.equalsIgnoreCase(value) && child.isThumbSelected  ?
                        size + child.thumbnailSize : size;
            }

        }
        else  if(value.equalsIgnoreCase(context.getResources().getString(R.string.cache)))
        {
            for (CleanerActivityDataModel child:children) {
                size = child.headerId.equalsIgnoreCase(value) && child.isCacheFolderSelected  ?
                        size + child.totalCacheSize : size;
            }

        }
        else  if(value.equalsIgnoreCase(context.getResources().getString(R.string.empty)))
        {
            for (CleanerActivityDataModel child:children) {
                size = child.headerId.equalsIgnoreCase(value) && child.isEmptyFolderSelected  ?
                        size + child.emptyFolderSize : size;
            }

        }


        textView.setText(AppDelegate.humanReadableByteCount(size));


    }
    /**
     * Sets one category's flag on every matching item. Any value that is not apk, thumbs, cache or
     * process writes the empty-folder flag, though still only on items whose headerId equals
     * value. It ends with a redraw.
     */
    private void setTypeSelected(ArrayList<CleanerActivityDataModel> children, String value,boolean selected)
    {

        if(value.equalsIgnoreCase(context.getResources().getString(R.string.apk)))
        {
            for (CleanerActivityDataModel child:children) {
                if(child.headerId.equalsIgnoreCase(value))
                {
                    child.isApkSelected = selected;
                }

            }
        }
        else  if(value.equalsIgnoreCase(context.getResources().getString(R.string.thumbs)))
        {
            for (CleanerActivityDataModel child:children) {
                if(child.headerId.equalsIgnoreCase(value))
                {
                    child.isThumbSelected = selected;
                }
            }

        }
        else  if(value.equalsIgnoreCase(context.getResources().getString(R.string.cache)))
        {
            for (CleanerActivityDataModel child:children) {
                if(child.headerId.equalsIgnoreCase(value))
                {
                    child.isCacheFolderSelected =selected;
                }
            }

        }
        else  if(value.equalsIgnoreCase(context.getResources().getString(R.string.process)))
        {
            for (CleanerActivityDataModel child:children) {
                if(child.headerId.equalsIgnoreCase(value))
                {
                    child.isProcessSelected = selected;
                }
            }

        }
        else
        {
            for (CleanerActivityDataModel child:children) {
                if(child.headerId.equalsIgnoreCase(value))
                {
                    child.isEmptyFolderSelected = selected;
                }
            }
        }
        notifyMe_ExistingDataSet();
    }

    /**
     * Both flags start true; each matching item that is selected clears hasUnselected and each one
     * that is not clears hasSelected. All selected gives group_selected, none gives
     * group_unselected, and a mix gives group_partial_selected.
     */
    private String getGroupSelectionState(ArrayList<CleanerActivityDataModel> children,String value) {

        boolean hasSelected = true, hasUnselected = true;
        String state = "";
        if(value.equalsIgnoreCase(context.getResources().getString(R.string.apk)))
        {
          for (CleanerActivityDataModel child:children) {
                if(child.headerId.equalsIgnoreCase(value))
                {
                    if (child.isApkSelected    ) {
                        hasUnselected = false;
                    } else {
                        hasSelected = false;
                    }
                }
            }
        }
        else  if(value.equalsIgnoreCase(context.getResources().getString(R.string.thumbs)))
        {
            for (CleanerActivityDataModel child:children) {
                if(child.headerId.equalsIgnoreCase(value))
                {
                    if (child.isThumbSelected    ) {
                        hasUnselected = false;
                    } else {
                        hasSelected = false;
                    }
                }
            }

        }
        else  if(value.equalsIgnoreCase(context.getResources().getString(R.string.cache)))
        {
            for (CleanerActivityDataModel child:children) {
                if(child.headerId.equalsIgnoreCase(value))
                {
                    if (child.isCacheFolderSelected    ) {
                        hasUnselected = false;
                    } else {
                        hasSelected = false;
                    }
                }
            }

        }
        else  if(value.equalsIgnoreCase(context.getResources().getString(R.string.process)))
        {
            for (CleanerActivityDataModel child:children) {
                if(child.headerId.equalsIgnoreCase(value))
                {
                    if (child.isProcessSelected    ) {
                        hasUnselected = false;
                    } else {
                        hasSelected = false;
                    }
                }
            }

        }
        else
        {
            for (CleanerActivityDataModel child:children) {
                if(child.headerId.equalsIgnoreCase(value))
                {
                    if (child.isEmptyFolderSelected    ) {
                        hasUnselected = false;
                    } else {
                        hasSelected = false;
                    }
                }
            }
        }

        // hasSelected is checked first, so a category with no matching items at all, where both
        // flags stay true, reports group_selected.
        if (hasSelected)
            state =context.getResources().getString(R.string.group_selected);
        else if (hasUnselected)
            state = context.getResources().getString(R.string.group_unselected);
        else
            state = context.getResources().getString(R.string.group_partial_selected);

        return state;
    }


}
