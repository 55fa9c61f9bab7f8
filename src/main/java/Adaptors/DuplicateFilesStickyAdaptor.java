/*
 * Feeds a sticky-header list of duplicate files: each row shows one DuplicateFilesModel, and every
 * header sums the count and size of all models sharing that row's headerId. Row views are recycled
 * through an ItemHolder kept in the view tags, and the same holder is set on the checkbox and the
 * root view so the shared listeners can read the row's current position from it. Checkbox changes
 * are written back to the model's isSelected and reported to OnItemChecked. Thumbnail-area taps go
 * to OnGetItemPosition with "open", and row taps go to RecyclerClickListener. Video thumbnails are
 * built once by ImageLoader and cached on the model.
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

import interfaces.OnGetItemPosition;
import interfaces.OnItemChecked;
import interfaces.RecyclerClickListener;

import java.util.ArrayList;

import model.DuplicateFilesModel;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import uninstall.apps.uninstall.free.R;

public class DuplicateFilesStickyAdaptor extends BaseAdapter implements StickyListHeadersAdapter {


    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list itself, not a copy, so selection flags written here are seen by the
     * caller's list and the reverse.
     */
    private ArrayList<DuplicateFilesModel> models = new ArrayList<>();
    private OnItemChecked itemCheckedListener;
    private RecyclerClickListener recyclerClickListener;
    private OnGetItemPosition positionGetter;

    public DuplicateFilesStickyAdaptor(Context context, ArrayList<DuplicateFilesModel> models, OnItemChecked itemCheckedListener, RecyclerClickListener recyclerClickListener, OnGetItemPosition positionGetter) {

        inflater = LayoutInflater.from(context);
        this.models = models;
        this.context = context;
        this.itemCheckedListener = itemCheckedListener;
        this.recyclerClickListener = recyclerClickListener;
        this.positionGetter = positionGetter;
    }

    /**
     * Swaps in a new list reference and redraws; later checkbox changes and header totals use this
     * new list.
     */
    public void notifyMe(ArrayList<DuplicateFilesModel> newData) {
        models = newData;
        notifyDataSetChanged();
    }

    /**
     * For when models in the current list were changed in place, such as selection flags or header
     * ids, and only a redraw is needed.
     */
    public void notifyMe_ExistingDataSet() {
        notifyDataSetChanged();
    }

    /**
     * One instance serves every row's checkbox; the row is found through the ItemHolder that
     * getView tags on the checkbox before attaching this listener.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = 0;
            ItemHolder holder = null;

            try {
                holder = (ItemHolder) buttonView.getTag();
                position = holder.position;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            buttonView.setChecked(isChecked);
            // Storing the flag on the model lets getView restore the checkbox when this position
            // is bound again into any recycled row.
            models.get(position).isSelected = isChecked;
            holder.checkBox.setChecked(isChecked);
            // Reported after the model is updated, so the listener already sees the new isSelected
            // value.
            itemCheckedListener.onItemSelectedAtPosition(isChecked, position);
        }
    };

    /**
     * Bound to the thumbnail click area, whose tag is the plain Integer position set in getView,
     * not a holder.
     */
    private View.OnClickListener openClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {


            Integer position = (Integer) view.getTag();
            positionGetter.getItemPosition("open", position);

        }
    };

    /**
     * Row taps: the root view's tag is the ItemHolder set last in getView, and its position field
     * gives the row.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {


            int position;
            ItemHolder holder = (ItemHolder) view.getTag();
            try {
                position = holder.position;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                position = 0;
            }

            recyclerClickListener.onClickItem(position);

        }
    };


    /**
     * The id comes straight from the model, so grouping follows the headerId values in list order.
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
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Caches the header's child views in its tag so a recycled header skips the findViewById
     * lookups.
     */
    class HeaderHolder {
        TextView headerTitleText;
        TextView freeableSizeText;
        TextView totalItemsText;
        ImageView expandCollapseView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = inflater.inflate(R.layout.duplicate_header_item_cell, parent, false);

            holder.headerTitleText = convertView.findViewById(R.id.freeableMemoryTitleTxt);
            holder.freeableSizeText = convertView.findViewById(R.id.freeableMemoryTxt);
            holder.totalItemsText = convertView.findViewById(R.id.totalItemTxt);
            holder.expandCollapseView = convertView.findViewById(R.id.expandCollapseImg);

            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        // Totals are recomputed on each header bind by scanning the whole list; for example, three
        // models with headerId 7 and sizes of 1, 1 and 2 MB give 3 items and 4 MB.
        ArrayList<DuplicateFilesModel> itemsList = filterByHeader(models, models.get(position).headerId);

        holder.totalItemsText.setText(itemsList.size() + " Items");

        // Sets the items text again with the "item(s)" wording and fills in the summed size.
        updateHeaderTotals(itemsList, holder.freeableSizeText, holder.totalItemsText);
        Log.v("header_data ", models.get(position).headerId + " " + itemsList.size());

        return convertView;
    }

    /**
     * position is rewritten on every bind, so listeners reading it get the row's current position,
     * not the one the holder was created for.
     */
    class ItemHolder {
        TextView nameText, dateText, sizeText, pathText;
        ImageView thumbnailView;
        Integer position;
        CheckBox checkBox;
        View rootView;
        View clickArea;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = inflater.inflate(R.layout.duplicate_child_item_cell, parent, false);

            holder.nameText = convertView.findViewById(R.id.fileNameTxt);
            holder.dateText = convertView.findViewById(R.id.dateTxt);
            holder.sizeText = convertView.findViewById(R.id.sizeTxt);
            holder.pathText = convertView.findViewById(R.id.filePathTxt);
            holder.thumbnailView = convertView.findViewById(R.id.img);
            holder.checkBox = convertView.findViewById(R.id.showCheckedImg);
            holder.clickArea = convertView.findViewById(R.id.imageClick);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        DuplicateFilesModel model = models.get(position);
        // The thumbnail view carries the model it shows, so a video load that ends after the row
        // moved on is not shown.
        holder.thumbnailView.setTag(R.id.img, model);
        // The thumbnail is chosen by comparing model.type case-insensitively with localized string
        // resources; the first match wins, and any other type gets the not-found icon.
        if (model.type.equalsIgnoreCase(context.getResources().getString(R.string.images))) {
            String path = "file://" + model.filePath;
            AppDelegate.loadImageWithPicassoGrid(context, path, 250, 250, holder.thumbnailView);
        } else if (model.type.equalsIgnoreCase(context.getResources().getString(R.string.apk))) {
            // APK rows look their icon up by package name on every bind; nothing is cached on the
            // model.
            holder.thumbnailView.setImageBitmap(AppDelegate.getBitmap(context, models.get(position).packageName));
        } else if (model.type.equalsIgnoreCase(context.getResources().getString(R.string.audios))) {
            holder.thumbnailView.setImageResource(R.drawable.file_audio);

        } else if (model.type.equalsIgnoreCase(context.getResources().getString(R.string.videos))) {

            // A bitmap stored by an earlier ImageLoader run is reused; only a null cache starts a
            // new task.
            if (model.videoThumb != null) {
                holder.thumbnailView.setImageBitmap(model.videoThumb);
            } else {
                // The view and the model at this position are captured now and used when the task
                // finishes.
                new ImageLoader(models.get(position).filePath, holder.thumbnailView, model).execute();
            }

        } else if (model.type.equalsIgnoreCase(context.getResources().getString(R.string.document))) {
            holder.thumbnailView.setImageResource(R.drawable.file_documents);
        } else if (model.type.equalsIgnoreCase(context.getResources().getString(R.string.zip))) {
            holder.thumbnailView.setImageResource(R.drawable.file_archive);
        } else if (model.type.equalsIgnoreCase(context.getResources().getString(R.string.gifs))) {
            AppDelegate.loadImageImmediateWithGlid(context, model.filePath, holder.thumbnailView);
        } else {
            holder.thumbnailView.setImageResource(R.drawable.ic_not_found);
        }
        holder.nameText.setText(model.fileName);
        holder.pathText.setText(model.filePath);
        holder.sizeText.setText(AppDelegate.humanReadableByteCount(model.fileSize));
        // The pattern is day/month/year with a 12-hour clock and an am/pm marker.
        holder.dateText.setText(AppDelegate.getDateFromMillis(models.get(position).createdOn, "dd/MM/yyyy hh:mm a"));
        holder.position = position;

        // The listener is detached before setChecked, so binding sets the restored state without
        // reporting a selection change to the item-checked listener.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(model.isSelected);
        // The tag is the holder, not a number, so checkedListener reads the position stored in
        // holder.position just above.
        holder.checkBox.setTag(holder);
        holder.checkBox.setOnCheckedChangeListener(checkedListener);

        // A bare Integer here matches the cast in openClickListener.
        holder.clickArea.setTag(position);
        holder.clickArea.setOnClickListener(openClickListener);

        holder.rootView = convertView;
        holder.rootView.setOnClickListener(itemClickListener);
        // The root keeps the same holder as its tag, which serves both view recycling and
        // itemClickListener.
        holder.rootView.setTag(holder);


        return convertView;
    }


    /**
     * Linear scan that keeps list order; it returns an empty list when no model has the id.
     */
    private ArrayList<DuplicateFilesModel> filterByHeader(ArrayList<DuplicateFilesModel> items, long headerId) {
        ArrayList<DuplicateFilesModel> itemList = new ArrayList<>();
        for (DuplicateFilesModel model : items) {
            if (model.headerId == headerId) {
                itemList.add(model);
            }
        }
        return itemList;

    }

    /**
     * updates header total size and total items
     */
    private void updateHeaderTotals(ArrayList<DuplicateFilesModel> currentDataSet, TextView totalSizeTextView, TextView totalItemsTextView) {

        // Reads, for example, "3 item(s)".
        totalItemsTextView.setText("" + currentDataSet.size() + " " + "item(s)");

        // Summed as a double and cast back to long for formatting; for example, sizes of 1024 and
        // 2048 give 3072.
        double totalSize = 0;
        for (DuplicateFilesModel model : currentDataSet) {
            totalSize += model.fileSize;
        }
        totalSizeTextView.setText(AppDelegate.humanReadableByteCount((long) totalSize));
    }

    /**
     * Builds a MICRO_KIND video thumbnail off the main thread, then stores it on the model and
     * shows it on the main thread while the view still shows that model.
     */
    public class ImageLoader extends AsyncTask<Void, Void, Void> {

        private String filePath;
        private ImageView imageView;
        private Bitmap thumbnail = null;
        private DuplicateFilesModel model;

        public ImageLoader(String filePath, ImageView imageView, DuplicateFilesModel model) {
            this.filePath = filePath;
            this.imageView = imageView;
            this.model = model;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread and asks for a small MICRO_KIND frame; the result can be
            // null when no frame is read, and that null is then shown and stored.
            thumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A reference comparison with the tag set in getView: if the recycled view now shows
            // another model, the bitmap is only cached, not displayed.
            if (imageView.getTag(R.id.img) == model)
                imageView.setImageBitmap(thumbnail);
            // Cached even when not shown, so the next bind of this model skips the task unless the
            // result was null.
            model.videoThumb = thumbnail;
        }
    }
}
