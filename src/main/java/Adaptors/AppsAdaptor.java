/*
 * Binds a list of AppsModel entries to RecyclerView rows that show the icon, name, version and
 * total size, plus a breakdown into code, data and cache sizes. The category string, matched
 * case-insensitively against the disable_app, my_app and system_app resources, decides how a row
 * looks and which taps it answers. Row clicks go to RecyclerClickListener, checkbox changes go to
 * OnItemChecked, and the size, name, icon, uninstall and clear-cache views go to OnGetItemPosition
 * with an action key. Positions travel in view tags written at bind time. Icons missing from a
 * model are loaded by BitmapLoadTask and cached on the model.
 */
package Adaptors;

import AppDelegate.AppDelegate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import interfaces.OnGetItemPosition;
import interfaces.OnItemChecked;
import interfaces.RecyclerClickListener;

import java.util.ArrayList;

import model.AppsModel;

import uninstall.apps.uninstall.free.R;

import utils.AppHelper;

public class AppsAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * The caller's list itself; onBindViewHolder and getItemCount read it, and notifyMe replaces
     * it.
     */
    private ArrayList<AppsModel> models = new ArrayList<>();
    /**
     * Filled with the constructor list's entries when the adapter is built; notifyMe does not
     * touch it.
     */
    private ArrayList<AppsModel> filteredModels = new ArrayList<>();
    /**
     * Compared on every bind against string resources to pick the row's look and listeners.
     */
    private String category;
    private Integer sortMode;
    private OnItemChecked itemCheckedListener;
    private Context context;
    private OnGetItemPosition positionListener;
    private RecyclerClickListener recyclerClickListener;


    public AppsAdaptor(Context context, ArrayList<AppsModel> models, String category, Integer sortMode,
                       OnItemChecked itemCheckedListener, RecyclerClickListener recyclerClickListener,
                       OnGetItemPosition positionListener) {
        // models shares the caller's list, while filteredModels gets its own list that holds the
        // same model objects.
        this.models = models;
        this.filteredModels.clear();
        this.filteredModels.addAll(models);
        this.context = context;
        this.category = category;
        this.sortMode = sortMode;
        this.itemCheckedListener = itemCheckedListener;
        this.recyclerClickListener = recyclerClickListener;
        this.positionListener = positionListener;
    }

    /**
     * Replaces the backing list and redraws all rows.
     */
    public void notifyMe(ArrayList<AppsModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    /**
     * Redraws all rows from the current list, for changes made to that same list or to its models.
     */
    public void notifyMe_ExistingDataSet() {
        notifyDataSetChanged();
    }

    /**
     * Row holding a banner ad. A default AdRequest is built and sent once, when the holder is
     * created, not on each bind.
     */
    public static class ViewHolderAdMob extends RecyclerView.ViewHolder {

        public RelativeLayout adContainerRel;
        public AdView mAdView;

        public ViewHolderAdMob(View itemView, Context context) {
            super(itemView);
            mAdView=itemView.findViewById(R.id.adView);


           AdRequest adRequest = new AdRequest.Builder()
                    .build();


            mAdView.loadAd(adRequest);
        }
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * Every position reports type 1, so onCreateViewHolder inflates the app row layout for each
     * row.
     */
    @Override
    public int getItemViewType(int position) {
       return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

       RecyclerView.ViewHolder holder=null;

        // Type 1 gets the app row; any other type gets the ad row.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.all_apps_item_cell, parent, false);
            holder = new MyViewHolder(itemView);

        } else {
            View itemViewAdMob = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.google_ad_view, parent, false);
            holder = new ViewHolderAdMob(itemViewAdMob,context);
        }

        return holder;
    }



    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The model is read before the type switch, so the position must be valid in models
        // whatever the type.
        final AppsModel model = models.get(position);
        int type = getItemViewType(position);
        switch (type) {
            case 0:

                break;
            case 1:
                final MyViewHolder myHolder = (MyViewHolder) holder;
                // A missing icon is loaded in the background. Meanwhile the unconditional set
                // below passes null, which clears a recycled row's old icon. The icon view
                // carries the model it shows, so a load that ends after the row moved on is
                // not shown.
                myHolder.appImage.setTag(R.id.appImg, model);
                if (model.getBitmap() == null)
                    new BitmapLoadTask(model, myHolder.appImage).execute();
                else {
                    myHolder.appImage.setImageBitmap(model.getBitmap());
                }
                myHolder.appImage.setImageBitmap(model.getBitmap());
                // A plain tag, distinct from the appImg-keyed tag, so the position does not
                // overwrite the model that BitmapLoadTask checks; detailsClickListener reads it
                // when the icon is tapped.
                myHolder.appImage.setTag(position);


                // Each text view's tag holds the position, so detailsClickListener can report
                // which row was tapped.
                myHolder.appVersion.setText(context.getResources().getString(R.string.version) + " " + model.getVersionName());
                myHolder.appVersion.setTag(position);
                myHolder.appName.setText(model.getAppName());
                myHolder.appName.setTag(position);
                // Until isSizeCalculated is true, the size line shows the "calculating" string.
                // After that it shows the internal plus the external total; for example 1,000 and
                // 500 bytes are formatted as one value of 1,500 bytes.
                if (model.isSizeCalculated())
                    myHolder.sizeText.setText(AppDelegate.humanReadableByteCount(model.getTotalSize() + model.getExtotalSize()).trim());
                else
                    myHolder.sizeText.setText(context.getResources().getString(R.string.calculating));

                myHolder.sizeText.setTag(position);
                myHolder.sizeText.setOnClickListener(detailsClickListener);
                // Each breakdown line also adds the internal and external parts before formatting,
                // matching the summed total.
                myHolder.codeSizeText.setText(AppDelegate.humanReadableByteCount(model.getCodeSize() + model.getExcodeSize()).trim());
                myHolder.cacheSizeText.setText(AppDelegate.humanReadableByteCount(model.getCacheSize() + model.getExcacheSize()).trim());
                myHolder.dataSizeText.setText(AppDelegate.humanReadableByteCount(model.getDataSize() + model.getExdataSize()).trim());
                myHolder.totalSizeText.setText(AppDelegate.humanReadableByteCount(model.getTotalSize() + model.getExtotalSize()).trim());
                // The listener is detached first so that setChecked, while restoring this model's
                // selection on a recycled row, does not fire checkChangeListener. Otherwise the
                // listener would run with the holder's previous position and report a change
                // nobody made.
                myHolder.checkBox.setOnCheckedChangeListener(null);
                myHolder.checkBox.setChecked(model.isSelected());
                // The checkbox carries its holder rather than a position; checkChangeListener
                // reads holder.position, which is set a few lines below.
                myHolder.checkBox.setTag(myHolder);
                myHolder.uninstallButton.setTag(position);
                myHolder.clearCacheText.setTag(position);
                myHolder.clearCacheText.setOnClickListener(clearCacheClickListener);
                myHolder.checkBox.setOnCheckedChangeListener(checkChangeListener);
                myHolder.position = position;
                myHolder.uninstallButton.setOnClickListener(uninstallClickListener);
                // moreSizeLayout holds the size breakdown; its visibility follows the model's
                // isMore flag.
                if (model.isMore())
                    myHolder.moreSizeLayout.setVisibility(View.VISIBLE);
                else
                    myHolder.moreSizeLayout.setVisibility(View.GONE);
                // Rows in the disabled category get a struck-through name and a centred system
                // icon.
                if (category.equalsIgnoreCase(context.getResources().getString(R.string.disable_app))) {
                    myHolder.appName.setPaintFlags(myHolder.appName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    centerButton(myHolder.systemImage);
                }
                // In the my_app category the checkbox is shown, and the uninstall button and
                // clear-cache text appear only while it is checked; checkChangeListener applies
                // the same rule when the box changes. Other categories hide the checkbox and show
                // clear-cache.
                if (category.equalsIgnoreCase(context.getResources().getString(R.string.my_app))) {
                    if (myHolder.checkBox.isChecked()) {
                        myHolder.uninstallButton.setVisibility(View.VISIBLE);
                        myHolder.clearCacheText.setVisibility(View.VISIBLE);
                    } else {
                        myHolder.uninstallButton.setVisibility(View.INVISIBLE);
                        myHolder.clearCacheText.setVisibility(View.GONE);
                    }
                    myHolder.checkBox.setVisibility(View.VISIBLE);
                    myHolder.systemImage.setVisibility(View.INVISIBLE);
                    myHolder.appVersion.setOnClickListener(detailsClickListener);
                    myHolder.appImage.setOnClickListener(detailsClickListener);
                    myHolder.appName.setOnClickListener(detailsClickListener);
                } else {
                    myHolder.checkBox.setVisibility(View.INVISIBLE);
                    myHolder.uninstallButton.setVisibility(View.INVISIBLE);
                    myHolder.clearCacheText.setVisibility(View.VISIBLE);
                }
                // System-app rows also open details from the version, icon and name, and show
                // clear-cache.
                if (category.equalsIgnoreCase(context.getResources().getString(R.string.system_app))) {
                    myHolder.appVersion.setOnClickListener(detailsClickListener);
                    myHolder.appImage.setOnClickListener(detailsClickListener);
                    myHolder.appName.setOnClickListener(detailsClickListener);
                    myHolder.clearCacheText.setVisibility(View.VISIBLE);
                    centerButton(myHolder.systemImage);
                }
                // Outside my_app the checkbox takes no space. Each row shows either the system
                // icon or the uninstall button, depending on model.isSystemApp, and both are
                // centred.
                if (!category.equalsIgnoreCase(context.getResources().getString(R.string.my_app))) {
                    myHolder.checkBox.setVisibility(View.GONE);
                    if (model.isSystemApp()) {
                        myHolder.systemImage.setVisibility(View.VISIBLE);
                        myHolder.uninstallButton.setVisibility(View.GONE);
                    } else {
                        myHolder.systemImage.setVisibility(View.GONE);
                        myHolder.uninstallButton.setVisibility(View.VISIBLE);
                    }
                    centerButton(myHolder.systemImage);
                    centerButton(myHolder.uninstallButton);
                }
                // Read by MyViewHolder.onClick, whose view is this root view.
                myHolder.rootView.setTag(position);

                break;

        }
    }

    /**
     * Adds CENTER_IN_PARENT to the button's layout rules. The cast requires the
     * button's parent to be a RelativeLayout.
     */
    private void centerButton(ImageButton button) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        button.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Loads a missing icon in the background. doInBackground stores the icon on the model so later
     * binds skip the load. onPostExecute shows the icon only if the view's appImg-keyed tag still
     * points at this model.
     */
    class BitmapLoadTask extends AsyncTask<Void, Void, Void> {
        AppsModel model;
        Bitmap bitmap;
        ImageView imageView;

        public BitmapLoadTask(AppsModel model, ImageView imageView) {
            this.model = model;
            this.imageView = imageView;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread; the icon is cached on the model even if the row has
            // since been rebound.
            bitmap = AppHelper.getBitmap(context, model.getPackageName());
            model.setBitmap(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // == compares identity: a row rebound to another app holds a different model object,
            // so the late icon is not shown there.
            if (imageView.getTag(R.id.appImg) == model)
                imageView.setImageBitmap(model.getBitmap());
        }
    }

	/**
	 * Shared by every row's checkbox. It records the selection on the model and tells
	 * OnItemChecked, then shows or hides the uninstall button and clear-cache text by the same
	 * rule onBindViewHolder uses for my_app rows.
	 */
	private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            int position = 0;
            MyViewHolder holder = null;
            try {
                // The tag is the holder set in onBindViewHolder; its position is the row it was
                // last bound to.
                holder = (MyViewHolder) view.getTag();
                position = holder.position;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Setting the state the box already has does not raise another change event.
            view.setChecked(isChecked);
            // models is indexed by the holder's bound position, so this updates the model shown in
            // that row.
            models.get(position).setSelected(isChecked);
            itemCheckedListener.onItemSelectedAtPosition(isChecked, position);
            if (holder != null) {
                if (holder.checkBox.isChecked()) {
                    holder.uninstallButton.setVisibility(View.VISIBLE);
                    holder.clearCacheText.setVisibility(View.VISIBLE);
                } else {
                    holder.uninstallButton.setVisibility(View.INVISIBLE);
                    holder.clearCacheText.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Reports "uninstall" with the position from the button's tag.
     */
    private View.OnClickListener uninstallClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            Integer pos = (Integer) view.getTag();
            positionListener.getItemPosition("uninstall", pos);
        }
    };

    /**
     * Shared by the size line and, in my_app and system_app rows, by the version, icon and name;
     * reports "details" with the tapped view's position tag.
     */
    private View.OnClickListener detailsClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            Integer pos = (Integer) view.getTag();
            positionListener.getItemPosition("details", pos);
        }
    };

    /**
     * Reports "clear_cache" with the position from the clear-cache text's tag.
     */
    private View.OnClickListener clearCacheClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            Integer pos = (Integer) view.getTag();
            positionListener.getItemPosition("clear_cache", pos);
        }
    };


    /**
     * Reports "save" with the position from the clicked view's tag.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer pos = (Integer) v.getTag();
            positionListener.getItemPosition("save", pos);
        }
    };

    /**
     * Caches the child views of one app row, looked up once when the holder is created and reused
     * on each rebind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView appImage;
        ImageButton systemImage;
        TextView appName;
        TextView appVersion;
        TextView sizeText;
        TextView codeSizeText;
        TextView exCodeSizeText;
        TextView dataSizeText;
        TextView exDataSizeText;
        TextView cacheSizeText;
        TextView exCacheSizeText;
        TextView totalSizeText;
        TextView exTotalSizeText;
        TextView clearCacheText;
        LinearLayout moreSizeLayout;
        ImageButton uninstallButton;
        CheckBox checkBox;
        /**
         * The position this holder was last bound to; onBindViewHolder sets it and
         * checkChangeListener reads it.
         */
        int position;
        View rootView;

        public MyViewHolder(View view) {
            super(view);
            appImage = view.findViewById(R.id.appImg);
            systemImage = view.findViewById(R.id.systemImg);
            appName = view.findViewById(R.id.appNameTxt);
            appVersion = view.findViewById(R.id.appVersionTxt);
            sizeText = view.findViewById(R.id.sizeTxt);
            codeSizeText = view.findViewById(R.id.codeSizeTxt);
            exCodeSizeText = view.findViewById(R.id.exCodeSizeTxt);
            dataSizeText = view.findViewById(R.id.dataSizeTxt);
            exDataSizeText = view.findViewById(R.id.exDataSizeTxt);
            cacheSizeText = view.findViewById(R.id.cacheSizeTxt);
            exCacheSizeText = view.findViewById(R.id.exCacheSizeTxt);
            totalSizeText = view.findViewById(R.id.totalSizeTxt);
            exTotalSizeText = view.findViewById(R.id.exTotalSizeTxt);
            clearCacheText = view.findViewById(R.id.clearCacheTxt);
            moreSizeLayout = view.findViewById(R.id.moresizeDetailsLin);
            uninstallButton = view.findViewById(R.id.uninstallImg);
            checkBox = view.findViewById(R.id.checkbox);
            rootView = view;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // v is the row view; its tag is the position written by onBindViewHolder.
            Integer tag = (Integer) v.getTag();
            CheckBox checkBox = v.findViewById(R.id.checkbox);
            // In my_app rows a tap anywhere on the row flips the checkbox, which runs
            // checkChangeListener, before the click is passed on with the row's position.
            if (category.equalsIgnoreCase(context.getResources().getString(R.string.my_app))) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
            }
            recyclerClickListener.onClickItem(tag);

        }
    }

}
