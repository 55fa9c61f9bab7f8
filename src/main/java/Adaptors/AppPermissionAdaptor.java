/*
 * Shows a list of strings in a RecyclerView, one per row, each set into the pointTxt text view of
 * an inflated app_permission_item_cell layout. The list given to the constructor is kept by
 * reference and read on every bind and count, so after changing it the caller has to call one of
 * the adapter's notify methods.
 */
package Adaptors;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uninstall.apps.uninstall.free.R;

public class AppPermissionAdaptor extends RecyclerView.Adapter<AppPermissionAdaptor.MyViewHolder> {

    /**
     * Holds the caller's list itself, not a copy; getItemCount calls size on it, so it must not be
     * null.
     */
    List<String> items = new ArrayList<>();
    Context context;
    public AppPermissionAdaptor(Context context, List<String> items) {
        this.items = items;
        this.context=context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder  {
        TextView pointText;
        public MyViewHolder(View view) {
            super(view);
            pointText=view.findViewById(R.id.pointTxt);
        }



    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_permission_item_cell, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AppPermissionAdaptor.MyViewHolder holder, int position) {


            holder.pointText.setText(items.get(position));




    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
