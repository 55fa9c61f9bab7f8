/*
 * Lists saved apps in a RecyclerView with icon, name, size and a selection checkbox. Selection
 * lives on each AppsModel: binding copies it into the checkbox, and the checkbox listener writes
 * changes back and reports them to OnItemChecked. Three inputs read the row position from view
 * tags set in onBindViewHolder: the checkbox, the install area, which reports to OnGetItemPosition
 * with "install", and the row itself, which reports to RecyclerClickListener. When filterType
 * matches the my_app string, a row tap also toggles the checkbox through that same listener.
 */
package Adaptors;

import AppDelegate.AppDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import interfaces.OnGetItemPosition;
import interfaces.OnItemChecked;
import interfaces.RecyclerClickListener;

import java.util.ArrayList;

import model.AppsModel;

import uninstall.apps.uninstall.free.R;

public class SavedAppsAdaptor extends RecyclerView.Adapter<SavedAppsAdaptor.MyViewHolder> {

    /**
     * The caller's list itself; selection flags set here land in it.
     */
    ArrayList<AppsModel> apps = new ArrayList<>();
    /**
     * A shallow snapshot taken at construction, holding the same AppsModel objects as apps, so it
     * shares their selection flags.
     */
    ArrayList<AppsModel> appsCopy = new ArrayList<>();
    Context context;
    String filterType;
    OnItemChecked itemCheckedListener;
    RecyclerClickListener recyclerClickListener;
    OnGetItemPosition positionGetter;

    public SavedAppsAdaptor(Context context, ArrayList<AppsModel> apps, String filterType, OnItemChecked itemCheckedListener, RecyclerClickListener recyclerClickListener, OnGetItemPosition positionGetter) {

        this.apps = apps;
        this.appsCopy.clear();
        this.appsCopy.addAll(apps);
        this.context = context;
        this.filterType = filterType;
        this.itemCheckedListener = itemCheckedListener;
        this.recyclerClickListener = recyclerClickListener;
        this.positionGetter = positionGetter;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_apk_item_cell, parent, false);
        return new MyViewHolder(view);
    }


    /**
     * One instance serves every row's checkbox; the position is parsed from the tag set at bind.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = 0;
            try {
                position = Integer.parseInt(buttonView.getTag().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            buttonView.setChecked(isChecked);
            // Written back so the next bind restores the checkbox state for this app.
            apps.get(position).setSelected(isChecked);
            itemCheckedListener.onItemSelectedAtPosition(isChecked, position);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            // Reports the install area tap with the position from the tag set at bind.
            positionGetter.getItemPosition("install", position);

        }
    };

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        AppsModel model = apps.get(position);

        // No icon is loaded here; the row shows whatever bitmap the model already holds.
        holder.iconView.setImageBitmap(model.getBitmap());
        holder.nameText.setText(model.getAppName());
        // The size is prefixed with the localized size label and a colon.
        holder.sizeText.setText(context.getString(R.string.size) + ": " + AppDelegate.humanReadableByteCount(model.getTotalSize()));
        // The checkbox is set from the model with its listener detached, so a recycled row shows
        // this app's selection and binding reports no toggle.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(model.isSelected());
        holder.checkBox.setTag(position);
        holder.checkBox.setOnCheckedChangeListener(checkedListener);
        holder.installLayout.setTag(position);
        holder.installLayout.setOnClickListener(clickListener);
        // Read by MyViewHolder.onClick; the checkbox and the install area carry their own position
        // tags.
        holder.rootView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconView;
        TextView nameText;
        TextView sizeText;
        RelativeLayout installLayout;
        CheckBox checkBox;
        View rootView;

        public MyViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.appImg);
            nameText = itemView.findViewById(R.id.appNameTxt);
            sizeText = itemView.findViewById(R.id.sizeTxt);
            installLayout = itemView.findViewById(R.id.installRel);
            checkBox = itemView.findViewById(R.id.checkbox);
            rootView = itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            Integer position = (Integer) v.getTag();
            // The checkbox is looked up inside the tapped row view, so it belongs to this row.
            CheckBox checkBox = v.findViewById(R.id.checkbox);
            // Only under the my_app filter does a tap flip the checkbox; setChecked fires
            // checkedListener, which updates the model and reports the change before onClickItem
            // runs.
            if (filterType.equalsIgnoreCase(context.getResources().getString(R.string.my_app))) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
            }
            // Reported for every filter type, after any toggle.
            recyclerClickListener.onClickItem(position);
        }
    }
}
