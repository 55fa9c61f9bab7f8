/*
 * Shows a list of apps, each with an icon and a name, in a RecyclerView and reports taps by
 * position to a RecyclerClickListener. onBindViewHolder stores the row's position in its tag, and
 * the holder's click handler reads that tag back to tell the listener which item was tapped.
 */
package Adaptors;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import interfaces.RecyclerClickListener;

import java.util.ArrayList;
import java.util.List;

import model.AppChoserModel;

import uninstall.apps.uninstall.free.R;

public class CustomChoserAdaptor extends RecyclerView.Adapter<CustomChoserAdaptor.MyViewHolder> {


    Context context;
    List<AppChoserModel> apps = new ArrayList<>();
    RecyclerClickListener listener;




    public CustomChoserAdaptor(Context context, List<AppChoserModel> apps,
                               RecyclerClickListener listener) {

        this.apps = apps;
        this.context = context;
        this.listener = listener;

    }




    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_choser_item, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The app's icon drawable is set as the image view's background rather than as its image.
        holder.iconView.setBackgroundDrawable(apps.get(position).icon);
        holder.nameView.setText(apps.get(position).name);
        // The position saved here is the one onClick later reports, so it is refreshed on every
        // bind of a reused row.
        holder.rowView.setTag(position);



    }


    @Override
    public int getItemCount() {
        return apps.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        ImageView iconView;
        View rowView;

        public MyViewHolder(View view) {
            super(view);
            nameView =  view.findViewById(R.id.appNameTxt);
            iconView =  view.findViewById(R.id.appImg);
            rowView = view;

            // The holder is its own click handler and is registered once, when the row is created.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The tag is set in onBindViewHolder, which runs before a row is shown and can be
            // tapped.
            Integer position = (Integer) v.getTag();
            listener.onClickItem(position);


        }
    }

}
