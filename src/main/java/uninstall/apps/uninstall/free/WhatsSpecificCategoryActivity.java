/*
 * Shows the WhatsApp files of one category, chosen by the TYPE intent extra, and lets the user
 * select and delete them. Audio and voice message types use a RecyclerView with an item count, a
 * total size and a select-all checkbox. Every other type uses a sticky-header grid, where tapping
 * a header toggles every item with the same headerId and type. Both adapters share the one
 * dataList, whose items carry an isSelected flag. Each selection change goes through
 * updateSelectionSummary, which recomputes the selected byte total and refreshes the labels;
 * deleting removes only items whose file was actually deleted, then notifies the active adapter.
 */
package uninstall.apps.uninstall.free;

import Adaptors.WhatsAppAudioAdaptor;
import Adaptors.WhatsAppSpecificCategoryStickyAdaptor;

import AppDelegate.AppDelegate;

import Constants.Constant;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import interfaces.OnItemChecked;
import interfaces.RecyclerClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import model.WhatsAppDataModel;

import utils.AlertBoxes;

public class WhatsSpecificCategoryActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, StickyGridHeadersGridView.OnHeaderClickListener, OnItemChecked, RecyclerClickListener {
    private Context context;
    private StickyGridHeadersGridView gridView;
    private WhatsAppSpecificCategoryStickyAdaptor stickyAdapter;
    private RecyclerView recyclerView;
    private WhatsAppAudioAdaptor audioAdapter;
    private LinearLayoutManager layoutManager;
    private TextView totalItemText, occupiedText, cleanText, titleText;
    private ImageButton backButton, gridListButton;
    private RelativeLayout totalItemLayout;
    private CheckBox selectAllCheckBox;
    /**
     * Category name from the intent; it is compared case-insensitively against the audio and voice
     * message strings to pick between the list and the grid throughout the class.
     */
    private String type;
    /**
     * Byte total shown in the labels: at start it is the size of all items for audio and voice
     * types, and after any selection change it counts only the selected items.
     */
    private long selectedSize = 0;
    /**
     * Cleared while updateSelectionSummary sets the select-all box in code, so onCheckedChanged
     * does not treat that change as a user tap and overwrite every item's selection.
     */
    private boolean checkListenerEnabled = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whats_specific_category_activity);
        setupViews();
    }

    private void setupViews() {
        context = this;
        totalItemLayout = findViewById(R.id.totalItemRel);
        gridView = findViewById(R.id.list);
        totalItemText = findViewById(R.id.totalItemTxt);
        occupiedText = findViewById(R.id.occupiedTxt);
        titleText = findViewById(R.id.titleTxt);
        cleanText = findViewById(R.id.cleanTxt);
        cleanText.setOnClickListener(this);
        selectAllCheckBox = findViewById(R.id.checkBx);
        selectAllCheckBox.setOnCheckedChangeListener(this);
        recyclerView = findViewById(R.id.whatsRv);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        backButton = findViewById(R.id.backImgBtn);
        backButton.setOnClickListener(this);
        gridListButton = findViewById(R.id.gridListImgBtn);
        gridListButton.setVisibility(View.GONE);

        // A fresh WhatsAppActivity instance is used only to call getRelatedDataList; the returned
        // list replaces the empty dataList and is the list both adapters are given.
        WhatsAppActivity whatsAppActivity = new WhatsAppActivity();
        if (getIntent() != null) {
            type = getIntent().getStringExtra(Constant.TYPE);
        }
        dataList = whatsAppActivity.getRelatedDataList(context, type);
        gridView.setOnHeaderClickListener(new StickyGridHeadersGridView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(AdapterView<?> adapterView, View headerView, long groupIndex) {
                checkImage = headerView.findViewById(R.id.checkImg);
                // The header's date text has its dots removed and is parsed as a long to match
                // model.headerId; text with any other non-digit character makes Long.parseLong
                // throw NumberFormatException.
                String headerDate = ((TextView) headerView.findViewById(R.id.dateTxt)).getText().toString().replace(".", "");
                long headerId = Long.parseLong(headerDate);

                //Toggle isSelected for each element of the group
                headerSelected = isGroupUnselected(dataList, headerId, dataList.get((int) groupIndex).type);

                for (WhatsAppDataModel model : dataList) {
                    if ((model.headerId == headerId) && (model.type.equalsIgnoreCase(dataList.get((int) groupIndex).type))) {
                        model.isSelected = headerSelected;
                    }
                }

                // Runs before the adapter refresh and also repaints checkImage, which was just
                // taken from this header.
                updateSelectionSummary();

                //Update UI
                if (!(type.equalsIgnoreCase(context.getResources().getString(R.string.audio_messages)) ||
                        type.equalsIgnoreCase(context.getResources().getString(R.string.voice_messages)))) {
                    stickyAdapter.notifyMe_ExistingDataSet();
                } else {
                    audioAdapter.notifyDataSetChanged();
                }
            }
        });

        titleText.setText(type);

        if (type.equalsIgnoreCase(context.getResources().getString(R.string.audio_messages)) ||
                type.equalsIgnoreCase(context.getResources().getString(R.string.voice_messages))) {
            totalItemLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);

            // Sums every item, selected or not, so the occupied label starts with the size of the
            // whole category.
            for (WhatsAppDataModel model : dataList) {
                selectedSize = (long) (selectedSize + model.size);
            }

            totalItemText.setText(context.getResources().getString(R.string.items) + ": " + dataList.size());
            occupiedText.setText(context.getResources().getString(R.string.occupied) + ": " + AppDelegate.humanReadableByteCount(selectedSize));

        } else {
            totalItemLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }

        // Sorted before setupAdapter so both adapters receive the list already in order.
        sortByDate(dataList, "asc");
        setupAdapter(type);
    }

    /**
     * Returns true when no item with this headerId and type (type matched ignoring case) is
     * selected, stopping at the first selected match; a group with no matching items also gives
     * true.
     */
    private boolean isGroupUnselected(ArrayList<WhatsAppDataModel> dataList, long dateId, String type) {
        boolean isGroupUnselected = true;
        for (WhatsAppDataModel model : dataList) {
            if ((model.headerId == dateId) && (model.type.equalsIgnoreCase(type))) {
                if (model.isSelected) {
                    isGroupUnselected = false;
                    break;
                }
            }
        }
        return isGroupUnselected;
    }

    /**
     * Builds only the adapter for the current type, so just one of audioAdapter and stickyAdapter
     * is set; the activity is passed twice, as the selection callback and the click callback.
     */
    private void setupAdapter(String type) {
        if (type.equalsIgnoreCase(context.getResources().getString(R.string.audio_messages)) ||
                type.equalsIgnoreCase(context.getResources().getString(R.string.voice_messages))) {
            audioAdapter = new WhatsAppAudioAdaptor(context, dataList, type, this, this);
            recyclerView.setAdapter(audioAdapter);
        } else {
            stickyAdapter = new WhatsAppSpecificCategoryStickyAdaptor(context, dataList, type, this, this);
            gridView.setAdapter(stickyAdapter);
        }
    }

    /**
     * Sorts in place by createdOn. With the "asc" argument the comparator puts the larger value
     * first, so items with createdOn 5 and 9 end up as 9 then 5, while "desc" gives 5 then 9. Any
     * order string other than desc takes the second branch.
     */
    private void sortByDate(ArrayList<WhatsAppDataModel> imagesList, String order) {
        if (order.equalsIgnoreCase("desc")) {
            Collections.sort(imagesList, new Comparator<WhatsAppDataModel>() {
                public int compare(WhatsAppDataModel o1, WhatsAppDataModel o2) {
                    return Double.compare(o1.createdOn, o2.createdOn);
                }
            });
        } else {
            Collections.sort(imagesList, new Comparator<WhatsAppDataModel>() {
                public int compare(WhatsAppDataModel o1, WhatsAppDataModel o2) {
                    return Double.compare(o2.createdOn, o1.createdOn);
                }
            });
        }
    }

    @Override
    public void onItemSelectedAtPosition(boolean selected, final Integer pos) {
        updateSelectionSummary();
    }

    private void updateSelectionSummary() {
        // Reset and rebuilt from scratch on each call, so repeated calls never count an item
        // twice.
        selectedSize = 0;
        for (WhatsAppDataModel model : dataList) {
            if (model.isSelected)
                selectedSize = (long) (selectedSize + model.size);
        }

        //Update UI
        if (selectedSize != 0) {
            cleanText.setText(context.getResources().getString(R.string.clean) + "(" + AppDelegate.humanReadableByteCount(selectedSize) + ")");
            occupiedText.setText(context.getResources().getString(R.string.occupied) + " " + AppDelegate.humanReadableByteCount(selectedSize));
        } else {
            cleanText.setText(context.getResources().getString(R.string.clean));
            occupiedText.setText(context.getResources().getString(R.string.occupied));
        }

        if (type.equalsIgnoreCase(context.getResources().getString(R.string.audio_messages)) ||
                type.equalsIgnoreCase(context.getResources().getString(R.string.voice_messages))) {
            //Select-All/Un-Check for Audio Adaptor; ignore the programmatic check change
            checkListenerEnabled = false;
            // Checked only when every item of this type is selected; an empty list counts as all
            // selected, so after everything is deleted the box shows checked.
            selectAllCheckBox.setChecked(allSelectedForType(dataList, type));
        }
        // Turned back on after the programmatic change so later user taps on the box are handled.
        checkListenerEnabled = true;

        //Update Check and Uncheck Header for Sticky Adaptor
        if (!(type.equalsIgnoreCase(context.getResources().getString(R.string.audio_messages))) || (type.equalsIgnoreCase(context.getResources().getString(R.string.voice_messages)))) {
            // Stays null until the first header click, so selections made in the list alone never
            // touch a header image.
            if (checkImage != null) {
                if (headerSelected) {
                    checkImage.setImageResource(R.drawable.checkbox_selected);
                } else {
                    checkImage.setImageResource(R.drawable.checkbox_off);
                }
            }
        }
    }

    @Override
    public void onClickItem(int position) {
        ArrayList<String> filesList = new ArrayList<>();
        // For image and status-image types the viewer receives every file path in dataList order,
        // so position indexes the tapped file in that list; other types open the single file, and
        // an IOException is only printed.
        if (dataList.get(position).type.equalsIgnoreCase(context.getResources().getString(R.string.images_messages)) ||
                dataList.get(position).type.equalsIgnoreCase(context.getResources().getString(R.string.whats_status_images))) {
            for (WhatsAppDataModel model : dataList) {
                filesList.add(model.filepath);
            }
            AppDelegate.moveToImageViewClass(context, filesList, position);
        } else {
            try {
                AppDelegate.openFile(context, new File(dataList.get(position).filepath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImgBtn:
                super.onBackPressed();
                break;
            case R.id.cleanTxt:
                // Deletion is offered only if at least one item is selected; otherwise a
                // no-selection toast is shown.
                boolean selected = false;
                for (WhatsAppDataModel model : dataList) {
                    if (model.isSelected) {
                        selected = true;
                        break;
                    }
                }

                if (selected) {
                    AlertBoxes.showDeleteAlert(context, context.getString(R.string.select_all_files), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //cancelled
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Runs only from the confirm button; the first listener does nothing
                            // and leaves the selections as they are.
                            deleteSelectedFiles(dataList);
                        }
                    });
                } else {
                    AppDelegate.showToast(context, context.getResources().getString(R.string.no_selection));
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.checkBx:
                // Skipped while updateSelectionSummary sets the box itself; a user tap sets every
                // item to the new state, refreshes the audio list and recomputes the totals.
                if (checkListenerEnabled) {           //Track if it is programatically triggered
                    selectAllCheckBox.setChecked(isChecked);
                    for (WhatsAppDataModel model : dataList) {
                        model.isSelected = isChecked;
                    }
                    audioAdapter.notifyDataSetChanged();
                    updateSelectionSummary();
                }
                break;
        }
    }

    @Override
    public void onHeaderClick(AdapterView<?> adapterView, View view, long id) {
        // Shows a fixed toast; the grid's header clicks go to the anonymous listener registered in
        // setupViews.
        AppDelegate.showToast(context, "Clicked");
    }

    /**
     * Shared by both adapters and every method here; setupViews replaces this empty list with the
     * category's items.
     */
    ArrayList<WhatsAppDataModel> dataList = new ArrayList<>();
    /**
     * Image of the last clicked header; updateSelectionSummary switches it between the selected
     * and off drawables.
     */
    private ImageView checkImage;
    /**
     * Selection state applied to the group of the last clicked header.
     */
    private boolean headerSelected = false;

    private void deleteSelectedFiles(ArrayList<WhatsAppDataModel> selectedImagesList) {
        ArrayList<WhatsAppDataModel> tobeRemovedItemList = new ArrayList<>();
        for (WhatsAppDataModel model : selectedImagesList) {
            if (model.isSelected) {
                // Only items whose file delete() returns true are removed from the list; a file
                // that fails to delete stays listed and still selected.
                if (new File(model.filepath).delete()) {
                    tobeRemovedItemList.add(model);
                }
            }
        }

        // removeAll works on the same list the adapters hold, so the notify calls below show the
        // shorter list.
        if (!tobeRemovedItemList.isEmpty())
            dataList.removeAll(tobeRemovedItemList);

        //Update UI
        if (!(type.equalsIgnoreCase(context.getResources().getString(R.string.audio_messages)) ||
                type.equalsIgnoreCase(context.getResources().getString(R.string.voice_messages)))) {
            stickyAdapter.notifyMe_ExistingDataSet();
        } else {
            audioAdapter.notifyDataSetChanged();
            // Only the audio and voice layout shows an item count, so the count is updated only
            // there.
            totalItemText.setText(context.getResources().getString(R.string.items) + ": " + dataList.size());
        }
        // Recomputes the totals from the remaining items, so the labels drop the sizes of the
        // deleted files.
        updateSelectionSummary();
    }

    /**
     * The result is true when no matching item is unselected, so a type
     * with no items counts as all selected.
     */
    private boolean allSelectedForType(ArrayList<WhatsAppDataModel> dataList, String itemType) {
        boolean allSelected = true;
        for (WhatsAppDataModel model : dataList) {
            if ((model.type.equalsIgnoreCase(itemType)) && (!model.isSelected)) {
                allSelected = false;
                break;
            }
        }
        return allSelected;
    }

}
