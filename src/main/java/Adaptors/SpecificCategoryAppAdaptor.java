/*
 * Lists AppInfoModel entries, each with an icon, a name, a permission count and an uninstall area.
 * A tap on the uninstall area goes to OnGetItemPosition with the action "uninstall" and the row
 * position. A tap elsewhere on the row goes to RecyclerClickListener with the same position.
 * Positions come from view tags written in onBindViewHolder.
 */
package Adaptors;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import interfaces.OnGetItemPosition;
import interfaces.OnItemChecked;
import interfaces.RecyclerClickListener;

import java.util.ArrayList;

import model.AppInfoModel;

import uninstall.apps.uninstall.free.R;

public class SpecificCategoryAppAdaptor extends RecyclerView.Adapter<SpecificCategoryAppAdaptor.MyViewHolder> {

    /**
     * This is the caller's list itself, and it is what gets rendered.
     */
    ArrayList<AppInfoModel> apps = new ArrayList<>();
    /**
     * A separate snapshot of the elements as they were at construction; later edits to apps do not
     * change its contents.
     */
    ArrayList<AppInfoModel> appsCopy = new ArrayList<>();

    Context context;
    OnItemChecked itemCheckedListener;
    RecyclerClickListener clickListener;
    OnGetItemPosition positionGetter;

    public SpecificCategoryAppAdaptor(Context context,ArrayList<AppInfoModel> apps, RecyclerClickListener clickListener,OnGetItemPosition positionGetter) {
        this.apps = apps;
        // Clearing and then addAll copies element references into this adapter's own list, so it
        // shares the model objects but not the list structure.
        this.appsCopy.clear();
        this.appsCopy.addAll(apps);
        this.context = context;
        this.clickListener = clickListener;
        this.positionGetter = positionGetter;
    }

    @Override
    public SpecificCategoryAppAdaptor.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.child_item_cell, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SpecificCategoryAppAdaptor.MyViewHolder holder, int position) {
        AppInfoModel model = apps.get(position);

        holder.appName.setText(model.name);
        holder.icon.setImageBitmap(model.icon);
        // For example, a noOfPermission of 5 shows as "5 " followed by the permission string
        // resource.
        holder.appsCount.setText(model.noOfPermission + " " + context.getResources().getString(R.string.permission));
        // The position tag lets the shared uninstallClickListener identify the row; because this
        // area has its own click listener, taps on it do not reach the row's listener.
        holder.installLayout.setTag(position);
        holder.installLayout.setOnClickListener(uninstallClickListener);
        // The row tag is read by MyViewHolder.onClick.
        holder.rootView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }


    /**
     * One listener serves every row's uninstall area and reports the row position under the action
     * "uninstall".
     */
    private View.OnClickListener uninstallClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            positionGetter.getItemPosition("uninstall",position);
        }
    };


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView appName,appsCount;
        RelativeLayout installLayout;
        View rootView;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.collapsingImg);
            appName = itemView.findViewById(R.id.appNameTxt);
            appsCount = itemView.findViewById(R.id.appsCountTxt);
            installLayout = itemView.findViewById(R.id.installRel);
            rootView = itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The view is the row root, and its tag is the position from the last bind.
            int position = (int) view.getTag();
            clickListener.onClickItem(position);
        }
    }
}
