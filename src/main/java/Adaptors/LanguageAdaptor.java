/*
 * Lists languages in a RecyclerView and reports taps by adapter position. Each bind stores the
 * position as the row's tag, and the holder's click handler reads it back and passes it to
 * RecyclerClickListener.onClickItem.
 */
package Adaptors;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import interfaces.RecyclerClickListener;

import java.util.ArrayList;
import java.util.List;

import model.LanguageModel;

import uninstall.apps.uninstall.free.R;

public class LanguageAdaptor extends RecyclerView.Adapter<LanguageAdaptor.MyViewHolder> {

    List<LanguageModel> languages = new ArrayList<>();
    Context context;
    RecyclerClickListener clickListener;

    public LanguageAdaptor(Context context, List<LanguageModel> languages, RecyclerClickListener clickListener) {
        this.languages = languages;
        this.context = context;
        this.clickListener = clickListener;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_item_cell, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.nameText.setText(languages.get(position).languageName);
        // The tag is refreshed on every bind, so a recycled row reports its current position
        // rather than the one it was created for.
        holder.rootView.setTag(position);

    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText;
        View rootView;

        public MyViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.pointTxt);
            rootView = itemView;
            // One listener is set per holder when it is created; the position comes from the tag,
            // not from the holder.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            // The tag is unboxed here, so it relies on onBindViewHolder having run for this row.
            clickListener.onClickItem(position);
        }
    }
}
