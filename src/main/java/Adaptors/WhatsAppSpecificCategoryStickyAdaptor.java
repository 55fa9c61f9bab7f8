/*
 * Feeds a sticky-header grid of file entries grouped by each model's headerId: a header shows the
 * group's date, summed size and a select-all box, and each cell shows a thumbnail, a checkbox and
 * a selection overlay. Selection state lives in the models: a cell checkbox sets one item's
 * isSelected, a header checkbox sets isSelected on every item of its group, and both then redraw
 * the grid so headers and overlays follow. Thumbnails depend on categoryType: images go through
 * AppDelegate.loadImageWithPicassoGrid, videos through ImageLoader with the bitmap cached in the
 * model, and other types get a placeholder. Cell taps and check changes are reported by position
 * to the two callbacks.
 */
package Adaptors;

import AppDelegate.AppDelegate;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import interfaces.OnItemChecked;
import interfaces.RecyclerClickListener;

import java.util.ArrayList;

import model.WhatsAppDataModel;

import uninstall.apps.uninstall.free.R;

public class WhatsAppSpecificCategoryStickyAdaptor extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference from the constructor or notifyMe; selection flags are written straight
     * into these model objects.
     */
    private ArrayList<WhatsAppDataModel> models = new ArrayList<>();
    private Context context;
    private OnItemChecked itemCheckedListener;
    private String categoryType;
    private RecyclerClickListener clickListener;

    public WhatsAppSpecificCategoryStickyAdaptor(Context context, ArrayList<WhatsAppDataModel> models , String categoryType, OnItemChecked listener
    ,RecyclerClickListener clickListener) {
        inflater = LayoutInflater.from(context);
        this.models = models;
        this.context = context;
        this.itemCheckedListener = listener;
        this.clickListener = clickListener;
        this.categoryType = categoryType;
    }

    public void notifyMe(ArrayList<WhatsAppDataModel> models){
        this.models = models;
        notifyDataSetChanged();
    }


    /**
     * Redraws from the same list after selection flags have changed in place.
     */
    public void notifyMe_ExistingDataSet(){
        notifyDataSetChanged();
    }


    /**
     * The view type depends only on categoryType, so every cell of one adapter gets the same type:
     * 1 for the audio category, 0 otherwise.
     */
    @Override
    public int getItemViewType(int position) {
        if(categoryType.equalsIgnoreCase(context.getResources().getString(R.string.audio_messages))){
            return 1;
        }
        return 0;
    }

    /**
     * Two view types, so that the audio type 1 has its own place in the grid's recycler.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * holder.position is the position getHeaderView was last called with for this header view;
     * only that item gets isGroupSelected, while isSelected changes for its whole group.
     */
    private CompoundButton.OnCheckedChangeListener groupCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton check, boolean isChecked) {
            HeaderHolder holder = null;
            Integer position = 0;
            try {
                holder = (HeaderHolder) check.getTag();
                position = holder.position;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            check.setChecked(isChecked);

            WhatsAppDataModel  model = models.get(position);
            model.isGroupSelected = isChecked;
            holder.checkBox.setChecked(isChecked);

            // Example: a group of three items with headerId 5 becomes fully selected or fully
            // cleared, then the grid redraws so each cell's overlay and this header's box follow.
            setHeaderSelection(models , models.get(position).headerId , isChecked);
            itemCheckedListener.onItemSelectedAtPosition(isChecked , position);
        }
    };


    private CompoundButton.OnCheckedChangeListener itemCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton check, boolean isChecked) {
            ChildHolder holder = null;
            Integer position = 0;
            try {
                holder = (ChildHolder) check.getTag();
                position = holder.position;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            check.setChecked(isChecked);
            models.get(position).isSelected = isChecked;
            holder.checkBox.setChecked(isChecked);

            // Redrawing lets the header above recompute whether its whole group is now selected,
            // and updates this cell's overlay.
            notifyMe_ExistingDataSet();

            itemCheckedListener.onItemSelectedAtPosition(isChecked , position);
        }
    };

    /**
     * Items sharing a headerId fall under one header; the value is used for grouping and matching,
     * not shown.
     */
    @Override
    public long getHeaderId(int position) {
        return models.get(position).headerId;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the model; code that needs the model indexes models
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        // Header views are recycled like cells: a fresh one has its child views looked up once and
        // stored as its tag.
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = inflater.inflate(R.layout.whatsapp_specific_category_header_item_cell, parent, false);
            holder.dateText = convertView.findViewById(R.id.dateTxt);
            holder.freeableText = convertView.findViewById(R.id.freeableMemoryTxt);
            holder.totalText = convertView.findViewById(R.id.totalItemTxt);
            holder.checkBox = convertView.findViewById(R.id.headerCheckbox);
            holder.expandImage = convertView.findViewById(R.id.expandCollapseImg);
            holder.checkImage = convertView.findViewById(R.id.checkImg);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        holder.position = position;

        // Cleared before setChecked so that restoring state fires no listener. It is attached again
        // once the tag is set.
        holder.checkBox.setOnCheckedChangeListener(null);
        // Checked when every item of the group that has this item's type is selected.
        holder.checkBox.setChecked(isHeaderTypeSelected(models , models.get(position).headerId , models.get(position).type));

        holder.checkBox.setTag(holder);
        holder.checkBox.setOnCheckedChangeListener(groupCheckListener);
          // The image applies the same test as the checkbox, which scans the whole list again.
          if(isHeaderTypeSelected(models , models.get(position).headerId , models.get(position).type)){
              holder.checkImage.setImageResource(R.drawable.checkbox_selected);
          }
        else {
              holder.checkImage.setImageResource(R.drawable.checkbox_off);
          }

        // The date comes from the createdOn of the item at this position, formatted as
        // day.month.year.
        holder.dateText.setText(AppDelegate.convertMillisToDate(models.get(position).createdOn , "dd.MM.yyyy"));

        // A full scan on each header bind; the summed size covers every item with this headerId,
        // whatever its type.
        ArrayList<WhatsAppDataModel> datas = filterByHeader(models , models.get(position).headerId);
        showTotalSize(datas , holder.freeableText);

        Log.v("header_data ", models.get(position).createdOn+" "+datas.size());
        // A header tap only shows a toast; selection goes through the checkbox.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppDelegate.showToast(context, "called");
            }
        });
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.whatsapp_specific_category_child_grid_item_cell, parent, false);
            holder.thumbnailImage = convertView.findViewById(R.id.gridimg);
            holder.playImage = convertView.findViewById(R.id.playImg);
            holder.checkBox = convertView.findViewById(R.id.gridCheckBox);
            holder.overlayView = convertView.findViewById(R.id.viewOverlay);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        WhatsAppDataModel model = models.get(position);
        // The thumbnail view carries the model it shows, so a video load that ends after the cell
        // moved on is not shown.
        holder.thumbnailImage.setTag(R.id.gridimg, model);

        if(categoryType.equalsIgnoreCase(context.getResources().getString(R.string.images_messages))
                || categoryType.equalsIgnoreCase(context.getResources().getString(R.string.whats_status_images))){
            holder.playImage.setVisibility(View.GONE);
            AppDelegate.loadImageWithPicassoGrid(context, "file://"+model.filepath, 250, 250, holder.thumbnailImage);
        }
        else if(categoryType.equalsIgnoreCase(context.getResources().getString(R.string.video_messages))
                || categoryType.equalsIgnoreCase(context.getResources().getString(R.string.whats_status_videos))){
            // Both video categories show the play icon over the thumbnail.
            holder.playImage.setVisibility(View.VISIBLE);
            if(model.videoThumb != null){
                holder.thumbnailImage.setImageBitmap(model.videoThumb);
            }else{
                // The loader caches its result in the model, so later binds of this item skip
                // straight to setImageBitmap.
                new ImageLoader(model.filepath , holder.thumbnailImage , model).execute();
            }
        }
        else{
            // Any other category, such as audio, gets the placeholder image and no play icon.
            holder.playImage.setVisibility(View.GONE);
           holder.thumbnailImage.setImageResource(R.drawable.no_image);
        }

        holder.position = position;

        // Detached before restoring state, so the recycled box's change neither marks this item
        // nor calls back with its position.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(model.isSelected);

        holder.checkBox.setTag(holder);
        holder.checkBox.setOnCheckedChangeListener(itemCheckListener);
        // The overlay follows isSelected at bind; checkbox changes reach it through the redraw in
        // itemCheckListener.
        if(model.isSelected){
            holder.overlayView.setVisibility(View.VISIBLE);
        }
        else {
            holder.overlayView.setVisibility(View.GONE);
        }

        // The same listener is set on each cell; the tag tells it which holder, and so which
        // position, was tapped.
        holder.rootView = convertView;
        holder.rootView.setOnClickListener(itemClickListener);
        holder.rootView.setTag(holder);

        return convertView;
    }


    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ChildHolder holder = null;
            Integer position = 0;
            try {
                holder = (ChildHolder) view.getTag();
                position = holder.position;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            clickListener.onClickItem(position);
        }
    };

    /**
     * Keeps list order; a headerId that no item has gives an empty list.
     */
    private ArrayList<WhatsAppDataModel> filterByHeader(ArrayList<WhatsAppDataModel> models , long headerId){
        ArrayList<WhatsAppDataModel> itemList = new ArrayList<>();
        for(WhatsAppDataModel model : models){
            if (model.headerId == headerId){
                itemList.add(model);
            }
        }
        return itemList;
    }

    /**
     * Sets isSelected only; the caller sets isGroupSelected on one item.
     */
    private void setHeaderSelection(ArrayList<WhatsAppDataModel> models , long headerId , boolean isChecked){
        for(WhatsAppDataModel model : models){
            if(model.headerId == headerId)
                model.isSelected = isChecked;
        }
        notifyMe_ExistingDataSet();
    }

    /**
     * Only items in the group whose type equals type, ignoring case, are checked, and the scan
     * stops at the first unselected one. With no such items it returns true. Example: flags true,
     * false, true give false at the second item.
     */
    private boolean isHeaderTypeSelected(ArrayList<WhatsAppDataModel> models , long headerId , String type){
        boolean status = true;

        for(WhatsAppDataModel model : models){
            if (model.headerId == headerId){
                if(model.type.equalsIgnoreCase(type)){
                    if(!model.isSelected){
                        status = false;
                        break;
                    }
                }
            }
        }

        return status;
    }


    /**
     * Sums in a double, then the (long) cast drops any fraction: sizes 1000 and 2048 pass 3048 to
     * humanReadableByteCount, and an empty list passes 0.
     */
    private void showTotalSize(ArrayList<WhatsAppDataModel> datas , TextView view){
        double totalSize = 0;
        for(WhatsAppDataModel model: datas){
            totalSize += model.size;
        }
        view.setText(AppDelegate.humanReadableByteCount((long) totalSize));
    }


    /**
     * Views of one header cell, kept as its tag; position is the one from the latest
     * getHeaderView.
     */
    class HeaderHolder {
        TextView dateText;
        TextView freeableText;
        TextView totalText;
        ImageView expandImage;
        ImageView checkImage;
        CheckBox checkBox;
        Integer position;
    }

    /**
     * Views of one grid cell, kept as the tag of the cell and of its checkbox so that listeners
     * can find the position.
     */
    class ChildHolder {
        ImageView thumbnailImage;
        ImageView playImage;
        CheckBox checkBox;
        Integer position;
        View rootView;
        View overlayView;
    }


    /**
     * Builds a MICRO_KIND video thumbnail in doInBackground. onPostExecute runs on the main
     * thread, caches the thumbnail in the model that was at position when the loader was made,
     * and shows it while the target still shows that model. If createVideoThumbnail returns null,
     * null is cached and the next bind starts another loader.
     */
    public class ImageLoader extends AsyncTask<Void , Void , Void>{

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the main thread.
         */
        private Bitmap thumbnail = null;
        private String filePath;
        private ImageView target;
        private WhatsAppDataModel model;

        public ImageLoader(String filePath , ImageView target , WhatsAppDataModel model){
            this.filePath = filePath;
            this.target = target;
            this.model = model;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            thumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // An identity check: only the very model object tagged when the loader was made
            // matches, not an equal copy.
            if (target.getTag(R.id.gridimg) == model)
                target.setImageBitmap(thumbnail);
            model.videoThumb = thumbnail;

        }
    }

}
