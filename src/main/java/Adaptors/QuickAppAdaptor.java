/*
 * Shows apps in a RecyclerView with name, icon and combined size, and reports taps by position.
 * Icons are fetched on first bind and cached on each AppsModel, so later binds reuse them. Taps
 * pass the position from the row tag to QuickAppClickListener with true as the second argument.
 */
package Adaptors;

import AppDelegate.AppDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import interfaces.QuickAppClickListener;

import java.util.ArrayList;

import model.AppsModel;

import uninstall.apps.uninstall.free.R;

import utils.AppHelper;

public class QuickAppAdaptor extends RecyclerView.Adapter<QuickAppAdaptor.MyViewHolder> {


    Context context;
    ArrayList<AppsModel> apps = new ArrayList<>();
    QuickAppClickListener clickListener;

    public QuickAppAdaptor(Context context, ArrayList<AppsModel> apps, QuickAppClickListener clickListener) {
        this.apps = apps;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quick_app_item_cell, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        AppsModel model = apps.get(position);
        holder.nameText.setText(model.getAppName());
        // The first bind of an app loads its icon by package name and stores it on the model;
        // later binds skip the lookup unless that result was null.
        if (model.getBitmap() == null) {
            model.setBitmap(AppHelper.getBitmap(context, model.getPackageName()));
        }
        holder.iconView.setImageBitmap(model.getBitmap());
        // The size shown is getTotalSize plus getExtotalSize; for example, 3000000 and 1000000
        // bytes format as 4000000 bytes.
        holder.sizeText.setText(AppDelegate.humanReadableByteCount(model.getTotalSize() + model.getExtotalSize()));
        // Read back in onClick as the position to report; it is refreshed on every bind so
        // recycled rows report correctly.
        holder.rootView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText, sizeText;
        ImageView iconView;
        View rootView;

        public MyViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.appImg);
            nameText = itemView.findViewById(R.id.appNameTxt);
            sizeText = itemView.findViewById(R.id.sizeTxt);
            rootView = itemView;
            // One listener per holder; the position comes from the row tag, not the holder.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            clickListener.onClickItem(position, true);
        }
    }
}
