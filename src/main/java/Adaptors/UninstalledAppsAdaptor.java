/*
 * Shows AppsModel rows with an icon, a name, an uninstall time and a checkbox. Selection lives in
 * each model, which the checkbox listener updates through setSelected before reporting to
 * OnItemChecked. Row taps go to RecyclerClickListener. Only when appType equals the my_app string,
 * ignoring case, does a row tap also toggle the checkbox first. Positions are kept as Integer tags
 * on the checkbox and the row root, written during bind.
 */
package Adaptors;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import interfaces.OnGetItemPosition;
import interfaces.OnItemChecked;
import interfaces.RecyclerClickListener;

import java.util.ArrayList;

import model.AppsModel;

import uninstall.apps.uninstall.free.R;

public class UninstalledAppsAdaptor extends RecyclerView.Adapter<UninstalledAppsAdaptor.MyViewHolder> {

    /**
     * This is the caller's list itself, and it is what gets rendered.
     */
    ArrayList<AppsModel> apps = new ArrayList<>();
    /**
     * A separate snapshot of the elements as they were at construction; later edits to apps do not
     * change its contents.
     */
    ArrayList<AppsModel> appsCopy = new ArrayList<>();

    Context context;
    /**
     * Compared against the my_app string resource in MyViewHolder.onClick to decide whether a row
     * tap toggles the selection.
     */
    String appType;
    OnItemChecked itemCheckedListener;
    RecyclerClickListener clickListener;
    OnGetItemPosition positionGetter;

    public UninstalledAppsAdaptor(Context context,ArrayList<AppsModel> apps, String appType,OnItemChecked listener,RecyclerClickListener clickListener,OnGetItemPosition positionGetter) {
        this.apps = apps;
        // Clearing and then addAll copies element references, so appsCopy shares the models but
        // not the list itself.
        this.appsCopy.clear();
        this.appsCopy.addAll(apps);
        this.context = context;
        this.appType = appType;
        this.itemCheckedListener = listener;
        this.clickListener = clickListener;
        this.positionGetter = positionGetter;
    }


    @Override
    public UninstalledAppsAdaptor.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.uninstall_app_item_cell, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(UninstalledAppsAdaptor.MyViewHolder holder, int position) {
        AppsModel model = apps.get(position);
        holder.icon.setImageBitmap(model.getBitmap());
        holder.appName.setText(model.getAppName());
        holder.dateTime.setText(model.getUninstallTime());
        // The checkbox is set from the model with its listener detached, so a recycled row shows
        // this app's selection and binding reports no toggle.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(model.isSelected());
        // The Integer position tag is read back by checkedChangeListener through its string form.
        holder.checkBox.setTag(position);
        holder.checkBox.setOnCheckedChangeListener(checkedChangeListener);
        // The row tag is read by MyViewHolder.onClick.
        holder.rootView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * One listener serves every row's checkbox, and the tag identifies which model to update.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = 0;
            try {
                // The tag is the Integer set at bind, so its string form parses back to the same
                // index; for example, 3 becomes "3" and then 3.
                position = Integer.parseInt(buttonView.getTag().toString());
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            buttonView.setChecked(isChecked);
            // Storing the state in the model lets onBindViewHolder restore it when the view is
            // recycled.
            apps.get(position).setSelected(isChecked);
            itemCheckedListener.onItemSelectedAtPosition(isChecked, position);
        }
    };


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView appName,dateTime;
        CheckBox checkBox;
        View rootView;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.appImg);
            appName = itemView.findViewById(R.id.appNameTxt);
            dateTime = itemView.findViewById(R.id.dateTimeTxt);
            checkBox = itemView.findViewById(R.id.checkbox);
            rootView = itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The view is the row root, whose tag is the position from the last bind.
            int position = (int) view.getTag();

            CheckBox checkbox = view.findViewById(R.id.checkbox);
            // Only for the my_app type does a tap toggle the checkbox; that toggle triggers
            // checkedChangeListener, so the model and itemCheckedListener update before
            // onClickItem. Other types only report the click.
            if(appType.equalsIgnoreCase(context.getResources().getString(R.string.my_app))){
                if (checkbox.isChecked()) {
                    checkbox.setChecked(false);
                } else {
                    checkbox.setChecked(true);
                }
            }
            clickListener.onClickItem(position);
        }
    }

}
