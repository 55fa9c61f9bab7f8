/*
 * Lists apps in a RecyclerView, one row per AppsModel, showing its icon, its name parsed as HTML
 * and an uninstall area. Row clicks go to the RecyclerClickListener, and taps on the uninstall
 * area go to OnGetItemPosition with the action key "uninstall". Both report the position that
 * onBindViewHolder stored in the tapped view's tag. Icons missing from a model are fetched by
 * BitmapLoadTask and cached on the model, and notifyMe can swap in a new list.
 */
package Adaptors;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import interfaces.OnGetItemPosition;
import interfaces.RecyclerClickListener;

import java.util.ArrayList;

import model.AppsModel;

import uninstall.apps.uninstall.free.R;

import utils.AppHelper;

public class AppSpecificCategoryAdaptor extends RecyclerView.Adapter<AppSpecificCategoryAdaptor.MyViewHolder> {
    private RecyclerClickListener itemClickListener;
    private OnGetItemPosition positionListener;
    /**
     * Same list object the caller passed in, or last gave to notifyMe; an adapter position indexes
     * it directly.
     */
    private ArrayList<AppsModel> models = new ArrayList<>();
    private Context context;

    public AppSpecificCategoryAdaptor(Context context, ArrayList<AppsModel> models, RecyclerClickListener itemClickListener, OnGetItemPosition positionListener) {
        this.models = models;
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.positionListener = positionListener;
    }

    /**
     * Swaps in a new list and redraws every row.
     */
    public void notifyMe(ArrayList<AppsModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    /**
     * Redraws every row from the current list, for when that same list or its models were changed
     * in place.
     */
    public void notifyMe_ExistingDataSet() {
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView appImage;
        TextView appName;
        RelativeLayout installLayout;
        View rootView;

        public MyViewHolder(View view) {
            super(view);
            appImage = view.findViewById(R.id.appImg);
            appName = view.findViewById(R.id.appNameTxt);
            installLayout = view.findViewById(R.id.installRel);
            rootView = view;
            // Whole-row clicks are handled by onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // v is the row view, and onBindViewHolder set its tag to the bound position.
            Integer tag = (Integer) v.getTag();
            itemClickListener.onClickItem(tag);
        }

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_specific_category_item_cell, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final AppsModel model = models.get(position);
        // A missing icon is loaded off the main thread. Until it arrives, the setImageBitmap below
        // is given null, which clears any icon left on a recycled row. The icon view carries the
        // model it shows, so a load that ends after the row moved on is not shown.
        holder.appImage.setTag(R.id.appImg, model);
        if (model.getBitmap() == null)
            new BitmapLoadTask(model, holder.appImage).execute();
        holder.appImage.setImageBitmap(model.getBitmap());
        // This plain tag is separate from the appImg-keyed tag above, so storing the position here
        // does not disturb the model check in BitmapLoadTask.
        holder.appImage.setTag(position);
        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24 (N); older
        // releases take the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.appName.setText(Html.fromHtml(model.getAppName(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.appName.setText(Html.fromHtml(model.getAppName()));
        }
        // The install area and the row both carry the position, which clickListener and
        // MyViewHolder.onClick read back.
        holder.installLayout.setTag(position);
        holder.installLayout.setOnClickListener(clickListener);
        holder.rootView.setTag(position);
    }

    /**
     * Shared by every row's install area: reports the action key "uninstall" with the position
     * taken from the tapped view's tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(final View view) {
            Integer pos = (Integer) view.getTag();
            positionListener.getItemPosition("uninstall", pos);
        }
    };


    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Fetches the icon for the model's package in the background and stores it on the model, so
     * later binds reuse it. The result is shown on the ImageView passed in at creation while that
     * view still shows the model.
     */
    class BitmapLoadTask extends AsyncTask<Void, Void, Void> {
        AppsModel model;
        Bitmap bitmap;
        ImageView imageView;

        public BitmapLoadTask(AppsModel model, ImageView imageView) {
            this.model = model;
            this.imageView = imageView;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread; AppHelper.getBitmap resolves the icon from the package
            // name.
            bitmap = AppHelper.getBitmap(context, model.getPackageName());
            model.setBitmap(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // == compares identity: once the row is rebound, its keyed tag holds a different model
            // object, and the late icon is dropped.
            if (imageView.getTag(R.id.appImg) == model)
                imageView.setImageBitmap(model.getBitmap());
        }
    }
}
