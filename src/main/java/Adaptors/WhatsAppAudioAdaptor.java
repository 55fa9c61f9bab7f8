/*
 * Lists file entries as RecyclerView rows, each with a name and a checkbox whose state lives in
 * the model's isSelected flag. Binding restores the box from the model, while checkbox changes
 * write back to the model and report the position to OnItemChecked; row taps report the position
 * to RecyclerClickListener. notifyMe swaps in a new list and redraws every row.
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
import android.widget.TextView;

import interfaces.OnItemChecked;
import interfaces.RecyclerClickListener;

import java.util.ArrayList;

import model.WhatsAppDataModel;

import uninstall.apps.uninstall.free.R;

public class WhatsAppAudioAdaptor extends RecyclerView.Adapter<WhatsAppAudioAdaptor.MyViewHolder>{

    ArrayList<WhatsAppDataModel> models = new ArrayList<>();
    Context context;
    String title;
    OnItemChecked itemCheckedListener;
    RecyclerClickListener clickListener;

    /**
     * Shared by every row's checkbox; it finds the row through the tag set at bind. Calling
     * setChecked with the box's current value does not fire the listener again.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton check, boolean isChecked) {
            MyViewHolder holder = null;
            Integer position = 0;
            try {
                holder = (MyViewHolder) check.getTag();
                position = holder.position;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            check.setChecked(isChecked);
            models.get(position).isSelected = isChecked;
            itemCheckedListener.onItemSelectedAtPosition(isChecked, position);
        }
    };

    public WhatsAppAudioAdaptor(Context context, ArrayList<WhatsAppDataModel> models, String title, OnItemChecked listener , RecyclerClickListener clickListener) {
        this.models = models;
        this.context = context;
        this.title = title;
        this.itemCheckedListener = listener;
        this.clickListener = clickListener;
    }

    /**
     * Holds the given list by reference and rebinds all rows; positions reported by later taps
     * index this new list.
     */
    public void notifyMe(ArrayList<WhatsAppDataModel> models){
        this.models = models;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.whatsapp_specific_category_child_item_cell, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position){
        WhatsAppDataModel model = models.get(position);

        holder.nameText.setText(model.name);
        holder.sizeText.setText(AppDelegate.humanReadableByteCount((long) model.size));

        // Detached first so restoring the saved state on a recycled row does not write into the
        // model or call itemCheckedListener with this row's position.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(model.isSelected);
        holder.checkBox.setTag(holder);
        holder.checkBox.setOnCheckedChangeListener(checkListener);

        // Read by both tap handlers; the row's tag points back to this holder.
        holder.position = position;
        holder.rootView.setTag(holder);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CheckBox checkBox;
        TextView sizeText , nameText;
        View rootView;
        int position;

        public MyViewHolder(View itemView){
            super(itemView);
            checkBox = itemView.findViewById(R.id.showCheckedImg);
            nameText = itemView.findViewById(R.id.fileNameTxt);
            sizeText = itemView.findViewById(R.id.sizeTxt);
            // Hidden once per holder; binds still set its text, but it stays GONE.
            sizeText.setVisibility(View.GONE);
            rootView = itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            MyViewHolder holder = null;
            Integer position = 0;
            try {
                // view is itemView, tagged with this holder at bind.
                holder = (MyViewHolder) view.getTag();
                position = holder.position;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            clickListener.onClickItem(position);
        }
    }
}
