/*
 * Binds a list of ScanApkModel entries into RecyclerView rows. Each row shows the app name, the
 * last two path segments, a readable size, a checkbox and a delete button. Selection lives in each
 * model's isSelected flag: the checkbox listener writes it back and reports it to OnItemChecked,
 * and the delete button is visible only while the row is checked. Delete taps go to
 * OnGetItemPosition and row taps go to RecyclerClickListener, each carrying the position stored in
 * a view tag at the last bind. notifyMe swaps the whole list and rebinds.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import interfaces.OnGetItemPosition;
import interfaces.OnItemChecked;
import interfaces.RecyclerClickListener;

import java.util.ArrayList;
import java.util.List;

import model.ScanApkModel;

import uninstall.apps.uninstall.free.R;

public class ScanApkAdaptor extends RecyclerView.Adapter<ScanApkAdaptor.MyViewHolder> {
    /**
     * The list being displayed, held by reference; the constructor and notifyMe replace it with
     * the caller's list rather than copying it.
     */
    ArrayList<ScanApkModel> models = new ArrayList<>();

    Context context;
    String title;
    OnItemChecked itemCheckedListener;
    RecyclerClickListener clickListener;
    OnGetItemPosition positionGetter;

    public ScanApkAdaptor(Context context,ArrayList<ScanApkModel> models, String title,OnItemChecked listener, RecyclerClickListener clickListener,OnGetItemPosition positionGetter) {
        this.models = models;
        this.context = context;
        this.title = title;
        this.itemCheckedListener = listener;
        this.clickListener = clickListener;
        this.positionGetter = positionGetter;
    }

    /**
     * Assigns the caller's list directly and then redraws every row, so later changes the caller
     * makes to that list show up at the next bind.
     */
    public void notifyMe(ArrayList<ScanApkModel> models){
        this.models = models;
        notifyDataSetChanged();
    }

    @Override
    public ScanApkAdaptor.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scan_apk_item_cell, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ScanApkAdaptor.MyViewHolder holder, final int position) {
        ScanApkModel model = models.get(position);
        holder.appName.setText(model.appName);
        // The displayed path joins the last two elements of the split with a slash, so the split
        // must yield at least two elements; for example, elements ending in "Download" and
        // "app.apk" give "Internal Path : Download/app.apk".
        List<String> pathArray = AppDelegate.splitStringWithFormat(model.appfilePath,"/");
        holder.filePath.setText("Internal Path : " + pathArray.get(pathArray.size() - 2) + "/" + pathArray.get(pathArray.size() - 1));
        holder.sizeText.setText(context.getString(R.string.size) + " : " + AppDelegate.humanReadableByteCount(model.appFileSize));
        // The position tag lets the single shared deleteClickListener tell which row was tapped.
        holder.deleteButton.setTag(position);
        holder.deleteButton.setOnClickListener(deleteClickListener);
        holder.position = position;
        // The listener is detached before the checked state is restored, so binding a recycled row
        // does not fire the callback and overwrite another model's selection.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(model.isSelected);
        // This tag holds the holder itself, not a position, because checkedChangeListener needs
        // both the position and the delete button.
        holder.checkBox.setTag(holder);
        holder.checkBox.setOnCheckedChangeListener(checkedChangeListener);
        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
        // when the selection changes.
        if(holder.checkBox.isChecked()){
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        else {
            holder.deleteButton.setVisibility(View.INVISIBLE);
        }
        // The row tag is read by MyViewHolder.onClick to find the bound position.
        holder.rootView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }


    /**
     * One listener serves all rows. It recovers the row from the holder tag, stores the new state
     * in the model and then notifies itemCheckedListener.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = 0;
            MyViewHolder holder = null;
            try {
                holder = (MyViewHolder) buttonView.getTag();
                position = holder.position;
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            buttonView.setChecked(isChecked);
            // Writing the state into the model lets a later bind of a recycled view restore the
            // same checkbox state.
            models.get(position).isSelected = isChecked;
            itemCheckedListener.onItemSelectedAtPosition(isChecked, position);

            // This applies the same visibility rule as onBindViewHolder, so the delete button
            // appears or hides at once without a rebind.
            if(holder != null){
                if(holder.checkBox.isChecked()){
                    holder.deleteButton.setVisibility(View.VISIBLE);
                }
                else {
                    holder.deleteButton.setVisibility(View.INVISIBLE);
                }
            }

        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // The tag is the Integer set at bind time and is forwarded with the action string
            // "delete".
            int position = (int) view.getTag();
            positionGetter.getItemPosition("delete",position);
        }
    };


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView appImage;
        TextView appName,filePath,sizeText;
        CheckBox checkBox;
        int position;
        ImageButton deleteButton;
        View rootView;

        public MyViewHolder(View itemView) {
            super(itemView);
            appImage = itemView.findViewById(R.id.appImg);
            appName = itemView.findViewById(R.id.appNameTxt);
            filePath = itemView.findViewById(R.id.filePathTxt);
            sizeText = itemView.findViewById(R.id.sizeTxt);
            deleteButton = itemView.findViewById(R.id.deleteImg);
            checkBox = itemView.findViewById(R.id.checkbox);
            rootView = itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The view here is the row root, whose tag is the bound position. Calling setChecked
            // triggers checkedChangeListener, so the model and itemCheckedListener are updated
            // before clickListener.onClickItem runs.
            int position = (int) view.getTag();
            CheckBox checkbox = view.findViewById(R.id.checkbox);
            if (checkbox.isChecked()) {
                checkbox.setChecked(false);
            } else {
                checkbox.setChecked(true);
            }
            clickListener.onClickItem(position);
        }
    }


}
