/*
 * Shows a list of permission name strings, one TextView per row. Each name is coloured red when
 * AppDelegate.verifyDangerousPermission reports it as dangerous and dark blue otherwise. The
 * constructor keeps the caller's list by reference, so getItemCount follows that list's current
 * size.
 */
package Adaptors;

import AppDelegate.AppDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uninstall.apps.uninstall.free.R;

public class SpecificAppPermissionAdaptor extends RecyclerView.Adapter<SpecificAppPermissionAdaptor.MyViewHolder> {
    List<String> permissions = new ArrayList<>();
    Context context;

    public SpecificAppPermissionAdaptor(Context context,List<String> permissions) {
        this.permissions = permissions;
        this.context = context;
    }

    @Override
    public SpecificAppPermissionAdaptor.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.specific_app_permission_item_cell, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SpecificAppPermissionAdaptor.MyViewHolder holder, int position) {
        // Both branches set a colour on every bind, so a recycled row never keeps the previous
        // permission's colour.
        if(AppDelegate.verifyDangerousPermission(context,permissions.get(position))){
            holder.permissionText.setTextColor(context.getResources().getColor(R.color.holo_red_dark));
        }
        else {
            holder.permissionText.setTextColor(context.getResources().getColor(R.color.dark_blue_second));
        }
        // The raw permission string is shown unchanged.
        holder.permissionText.setText(permissions.get(position));
    }

    @Override
    public int getItemCount() {
        return permissions.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView permissionText;

        public MyViewHolder(View itemView) {
            super(itemView);
            permissionText = itemView.findViewById(R.id.pointTxt);
        }
    }


}
