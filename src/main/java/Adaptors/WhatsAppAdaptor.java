/*
 * Shows one RecyclerView row per media category, each with the type as its title, an icon, and an
 * HTML details line giving the item count and occupied size. The constructor builds seven colored
 * labels once, and onBindViewHolder picks the label, size field and icon by comparing model.type,
 * ignoring case, with six category strings. Each bound holder records its position and is stored
 * as the tag of its row and of its clean text. A row tap reports that position to the
 * RecyclerClickListener, and a tap on the clean text reports the model's type and position to the
 * OnGetItemPosition callback.
 */
package Adaptors;

import AppDelegate.AppDelegate;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import interfaces.OnGetItemPosition;
import interfaces.RecyclerClickListener;

import java.util.ArrayList;
import java.util.List;

import model.WhatsAppCategoryModel;

import uninstall.apps.uninstall.free.R;

public class WhatsAppAdaptor extends RecyclerView.Adapter<WhatsAppAdaptor.MyViewHolder>{

    /**
     * Replaced by the constructor's list, which is held by reference; getItemCount and every bind
     * read it, so changes to that list show only after the caller notifies the adapter.
     */
    private List<WhatsAppCategoryModel> models = new ArrayList<>();
    private Context context;
    private String title;
    /**
     * Receives row taps from MyViewHolder.onClick, with the position stored at the last bind.
     */
    private RecyclerClickListener itemClickCallback;
    /**
     * Receives taps on the clean text through cleanClickListener, with the model's type and
     * position.
     */
    private OnGetItemPosition itemPositionListener;
    /**
     * Built once in the constructor and reused by the binds, so resource lookups and coloring are
     * not repeated per row.
     */
    private String imagesLabel,videoLabel,audioLabel,voiceLabel,statusImagesLabel,statusVideosLabel,occupiedLabel;

    /**
     * One listener shared by all rows; it finds the row from the view's tag rather than holding a
     * position of its own.
     */
    private View.OnClickListener cleanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MyViewHolder holder = null;
            Integer position = 0;
            try {
                holder = (MyViewHolder) view.getTag();
                position = holder.position;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The position indexes the current list, so the callback gets the type of the model
            // now at that index; position 2 yields models.get(2).type.
            WhatsAppCategoryModel model  = models.get(position);
            itemPositionListener.getItemPosition(model.type, position);
        }
    };

    public WhatsAppAdaptor(Context context , List<WhatsAppCategoryModel> models , String title , RecyclerClickListener clickListener
    ,OnGetItemPosition callback) {
        this.models = models;
        this.context = context;
        this.title = title;
        this.itemClickCallback = clickListener;
        this.itemPositionListener = callback;
        // The color int is turned into its decimal text (a negative number for a fully opaque
        // color) before being passed to getColoredSpanned; the result becomes part of the HTML
        // string built in onBindViewHolder.
        imagesLabel = AppDelegate.getColoredSpanned(context.getResources().getString(R.string.images_messages) , ContextCompat.getColor(context, R.color.light_gray)+"");
        videoLabel = AppDelegate.getColoredSpanned(context.getResources().getString(R.string.video_messages) , ContextCompat.getColor(context, R.color.light_gray)+"");
        audioLabel = AppDelegate.getColoredSpanned(context.getResources().getString(R.string.audio_messages) , ContextCompat.getColor(context, R.color.light_gray)+"");
        voiceLabel = AppDelegate.getColoredSpanned(context.getResources().getString(R.string.voice_messages) , ContextCompat.getColor(context, R.color.light_gray)+"");
        statusImagesLabel = AppDelegate.getColoredSpanned(context.getResources().getString(R.string.whats_status_images) , ContextCompat.getColor(context, R.color.light_gray)+"");
        statusVideosLabel = AppDelegate.getColoredSpanned(context.getResources().getString(R.string.whats_status_videos) , ContextCompat.getColor(context, R.color.light_gray)+"");
        occupiedLabel = AppDelegate.getColoredSpanned(context.getResources().getString(R.string.occupied) , ContextCompat.getColor(context, R.color.light_gray)+"");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.whatsapp_item_cell, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Stored first so both tap paths read the position this holder was last bound to.
        holder.position = position;
        WhatsAppCategoryModel model = models.get(position);
        holder.typeText.setText(model.type);

        // Android N and later use the flags overload of Html.fromHtml; older versions use the
        // single-argument form. Both branches build the same string.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N) {
            // The type shown as the title also selects the branch: it is compared, ignoring case,
            // with each localized category string in turn.
            if(model.type.equalsIgnoreCase(context.getResources().getString(R.string.images_messages))) {
                // Example: totalCount 12 and imagesize 2048.7 give "12 " + imagesLabel + ", " +
                // occupiedLabel + " " + humanReadableByteCount(2048); the (long) cast drops any
                // fraction.
                holder.detailsText.setText(Html.fromHtml(model.totalCount + " " + imagesLabel + ", " + occupiedLabel + " " + AppDelegate.humanReadableByteCount((long) model.imagesize) , Html.FROM_HTML_MODE_LEGACY));
                holder.imageView.setImageResource(R.drawable.file_images);
            }
            if(model.type.equalsIgnoreCase(context.getResources().getString(R.string.video_messages))) {
                holder.detailsText.setText(Html.fromHtml(model.totalCount + " " + videoLabel + ", "+ occupiedLabel + " " + AppDelegate.humanReadableByteCount((long) model.videosize),Html.FROM_HTML_MODE_LEGACY));
                holder.imageView.setImageResource(R.drawable.file_videos);
            }
            if(model.type.equalsIgnoreCase(context.getResources().getString(R.string.audio_messages))) {
                holder.detailsText.setText(Html.fromHtml(model.totalCount + " " + audioLabel + ", "+ occupiedLabel + " " + AppDelegate.humanReadableByteCount((long) model.audiosize),Html.FROM_HTML_MODE_LEGACY));
                holder.imageView.setImageResource(R.drawable.file_audio);
            }
            if(model.type.equalsIgnoreCase(context.getResources().getString(R.string.voice_messages))) {
                holder.detailsText.setText(Html.fromHtml(model.totalCount + " " + voiceLabel + ", "+ occupiedLabel + " " + AppDelegate.humanReadableByteCount((long) model.voicesize),Html.FROM_HTML_MODE_LEGACY));
                // Voice messages share the audio icon, and the status branches below reuse the
                // image and video icons; only the label and size field differ.
                holder.imageView.setImageResource(R.drawable.file_audio);
            }
            if(model.type.equalsIgnoreCase(context.getResources().getString(R.string.whats_status_images))) {
                holder.detailsText.setText(Html.fromHtml(model.totalCount + " " + statusImagesLabel + ", "+ occupiedLabel + " " + AppDelegate.humanReadableByteCount((long) model.statusimagesize),Html.FROM_HTML_MODE_LEGACY));
                holder.imageView.setImageResource(R.drawable.file_images);
            }
            if(model.type.equalsIgnoreCase(context.getResources().getString(R.string.whats_status_videos))) {
                holder.detailsText.setText(Html.fromHtml(model.totalCount + " " + statusVideosLabel + ", "+ occupiedLabel + " "+ AppDelegate.humanReadableByteCount((long) model.statusvideosize),Html.FROM_HTML_MODE_LEGACY));
                holder.imageView.setImageResource(R.drawable.file_videos);
            }

        } else {
            if(model.type.equalsIgnoreCase(context.getResources().getString(R.string.images_messages))) {
                holder.detailsText.setText(Html.fromHtml(model.totalCount + " " + imagesLabel + ", "+ occupiedLabel + " " + AppDelegate.humanReadableByteCount((long) model.imagesize)));
                holder.imageView.setImageResource(R.drawable.file_images);
            }
            if(model.type.equalsIgnoreCase(context.getResources().getString(R.string.video_messages))) {
                holder.detailsText.setText(Html.fromHtml(model.totalCount + " " + videoLabel + ", "+ occupiedLabel + " " + AppDelegate.humanReadableByteCount((long) model.videosize)));
                holder.imageView.setImageResource(R.drawable.file_videos);
            }
            if(model.type.equalsIgnoreCase(context.getResources().getString(R.string.audio_messages))) {
                holder.detailsText.setText(Html.fromHtml(model.totalCount + " " + audioLabel + ", "+ occupiedLabel + " " + AppDelegate.humanReadableByteCount((long) model.audiosize)));
                holder.imageView.setImageResource(R.drawable.file_audio);
            }
            if(model.type.equalsIgnoreCase(context.getResources().getString(R.string.voice_messages))) {
                holder.detailsText.setText(Html.fromHtml(model.totalCount + " " + voiceLabel + ", "+ occupiedLabel + " " + AppDelegate.humanReadableByteCount((long) model.voicesize)));
                holder.imageView.setImageResource(R.drawable.file_audio);
            }
            if(model.type.equalsIgnoreCase(context.getResources().getString(R.string.whats_status_images))) {
                holder.detailsText.setText(Html.fromHtml(model.totalCount + " " + statusImagesLabel + ", "+ occupiedLabel + " " + AppDelegate.humanReadableByteCount((long) model.statusimagesize)));
                holder.imageView.setImageResource(R.drawable.file_images);
            }
            if(model.type.equalsIgnoreCase(context.getResources().getString(R.string.whats_status_videos))) {
                holder.detailsText.setText(Html.fromHtml(model.totalCount + " " + statusVideosLabel + ", "+ occupiedLabel + " "+ AppDelegate.humanReadableByteCount((long) model.statusvideosize)));
                holder.imageView.setImageResource(R.drawable.file_videos);
            }

        }

        // The holder travels in the tag so cleanClickListener reads holder.position at tap time, not a
        // position captured at bind.
        holder.cleanText.setTag(holder);
        holder.cleanText.setOnClickListener(cleanClickListener);

        // MyViewHolder.onClick reads this tag; without it onClick would find no holder to take the
        // position from.
        holder.rootView.setTag(holder);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }


    /**
     * Keeps the bound position and handles taps on the whole row. Taps on the clean text go to the
     * adapter's cleanClickListener instead.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Position from the last onBindViewHolder, read by both tap handlers.
         */
        int position;
        TextView typeText , detailsText, cleanText;
        ImageView imageView;
        View rootView;

        public MyViewHolder(View itemView) {
            super(itemView);

            typeText = itemView.findViewById(R.id.typeTxt);
            detailsText = itemView.findViewById(R.id.detailsTxt);
            cleanText = itemView.findViewById(R.id.cleanTxt);
            imageView = itemView.findViewById(R.id.img);
            rootView = itemView;
            // Registered once per holder; the row's tag, set at bind, tells onClick which holder
            // and position were tapped.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            MyViewHolder holder = null;
            Integer position = 0;
            try {
                // view is itemView, whose tag onBindViewHolder sets to this same holder.
                holder = (MyViewHolder) view.getTag();
                position = holder.position;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            itemClickCallback.onClickItem(position);
        }
    }
}
