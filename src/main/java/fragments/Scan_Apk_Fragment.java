/*
 * Lists the APK files found under external storage whose paths don't match an installed app, lets
 * the user filter them by name prefix, select some or all, and delete them from disk. initViews
 * wires views from both the host activity and this fragment's layout, then after a short delay
 * loadApkFiles scans storage on a worker thread and posts the result back to the main thread,
 * where refreshList builds a fresh adapter. apkModels is the master list and copyArrayForSearch a
 * filtered subset holding the same model objects, so a selection flag set on one shows in the
 * other. Selection totals are never kept running; each change recounts them by walking apkModels.
 */
package fragments;

import Adaptors.ScanApkAdaptor;

import AppDelegate.AppDelegate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import database.DBAdapter;

import interfaces.OnGetItemPosition;
import interfaces.OnItemChecked;
import interfaces.RecyclerClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import model.AppsModel;
import model.ScanApkModel;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

import uninstall.apps.uninstall.free.AppController;
import uninstall.apps.uninstall.free.R;

import utils.AlertBoxes;

/**
 * Every adapter built in refreshList receives this fragment three times as arguments, one per
 * listener interface it implements besides View.OnClickListener.
 */
public class Scan_Apk_Fragment extends Fragment implements View.OnClickListener, OnGetItemPosition, OnItemChecked, RecyclerClickListener {

    private View rootView;
    private Context context;

    private ImageButton menuButton, searchButton;
    private TextView titleText, uninstallCountText, freeMemoryText, messageText;
    private EditText searchEditText;
    private DBAdapter dbAdapter;
    private ScanApkAdaptor scanApkAdapter;
    private ImageButton selectAllCheckBox;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RelativeLayout footerLayout, subHeaderLayout;
    private LinearLayout mainLayout;
    private AppBarLayout appBarLayout;
    /**
     * Written by the worker thread in loadApkFiles; being static, it holds the last scan's matches
     * across instances of this fragment.
     */
    public static Collection<File> files;
    /**
     * Holds the same ScanApkModel objects as apkModels, not copies, so removing a file must remove
     * it from both lists.
     */
    public ArrayList<ScanApkModel> copyArrayForSearch = new ArrayList<>();
    /**
     * Cleared on the main thread and then filled on the scan thread; it is only handed to an
     * adapter again after the scan posts back to the main looper.
     */
    private ArrayList<ScanApkModel> apkModels = new ArrayList<>();
    // The list the adapter was last given, which delete positions index.
    private ArrayList<ScanApkModel> shownList;
    private TextWatcher searchWatcher;

    /**
     * allSelected is flipped only by selectDeselectAll; per-row changes redraw the header box but
     * leave this flag as it was.
     */
    private boolean searchOpen = false, allSelected = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // initViews looks views up in rootView, so the layout must be inflated before it runs.
        rootView = inflater.inflate(R.layout.saved_fragment, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {

        // Toolbar, search box, footer and header checkbox are found in the host activity, not in
        // this fragment's layout, so this fragment overwrites their text, visibility and listeners
        // each time its view is built.
        context = getActivity();
        dbAdapter = new DBAdapter(context);
        appBarLayout = getActivity().findViewById(R.id.appBarLayout);
        menuButton = getActivity().findViewById(R.id.menuImg);
        menuButton.setOnClickListener(this);

        searchButton = getActivity().findViewById(R.id.searchImg);
        searchButton.setOnClickListener(this);
        searchButton.setVisibility(View.VISIBLE);

        footerLayout = getActivity().findViewById(R.id.footerRel);
        footerLayout.setVisibility(View.VISIBLE);

        titleText = getActivity().findViewById(R.id.titleTxt);
        titleText.setText(context.getResources().getString(R.string.scan_application));

        mainLayout = rootView.findViewById(R.id.mainLin);

        uninstallCountText = getActivity().findViewById(R.id.uninstallCountTxt);
        uninstallCountText.setText(getString(R.string.delete));
        uninstallCountText.setOnClickListener(this);

        freeMemoryText = getActivity().findViewById(R.id.freeMemoryTxt);
        // Starts hidden; onClick treats its visibility as the sign that at least one file is
        // selected.
        freeMemoryText.setText("");
        freeMemoryText.setVisibility(View.GONE);

        messageText = rootView.findViewById(R.id.messageTxt);
        messageText.setText(context.getResources().getString(R.string.no_app_unused));

        recyclerView = rootView.findViewById(R.id.savedAppRv);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Attaches an adapter over the still-empty list so the RecyclerView has one before the
        // scan finishes.
        refreshList(apkModels);

        selectAllCheckBox = getActivity().findViewById(R.id.selectAllChkBox);
        selectAllCheckBox.setOnClickListener(this);

        subHeaderLayout = rootView.findViewById(R.id.subHeaderRel);
        subHeaderLayout.setVisibility(View.GONE);
        selectAllCheckBox.setImageResource(R.drawable.checkbox_off);
        appBarLayout.setExpanded(true, true);

        // Posted to the current thread's looper, so the scan starts only after initViews and
        // onCreateView have returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadApkFiles();
            }
        }, 120);

        searchEditText = getActivity().findViewById(R.id.searchTxt);
        // The watcher is kept in searchWatcher so onDestroyView can remove it; the EditText
        // belongs to the activity, and each new view would otherwise add another watcher.
        searchEditText.addTextChangedListener(searchWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchEditText.length() != 0) {

                    // Rebuilt on every keystroke. Delete by position reads from this list while it
                    // is shown, so positions then refer to the filtered rows.
                    copyArrayForSearch.clear();

                    for (ScanApkModel apkModel : apkModels) {
                        try {
                            // Case-insensitive prefix match on appName; only the query is trimmed,
                            // so " cam " matches "Camera". A model with a null name throws, is
                            // caught, and is left out.
                            if (apkModel.appName.toLowerCase().startsWith(searchEditText.getText().toString().toLowerCase().trim())) {
                                copyArrayForSearch.add(apkModel);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // This makes shownList the filtered list, so delete positions from the adapter
                    // now index copyArrayForSearch.
                    refreshList(copyArrayForSearch);

                } else {
                    // An empty box restores the full list, and with it the meaning of positions as
                    // indexes into apkModels.
                    refreshList(apkModels);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.uninstallCountTxt:
                // Nothing happens unless a selection count has made the free-memory text visible.
                if (freeMemoryText.getVisibility() == View.VISIBLE) {
                    // The first listener clears every selection and resets the header; the second
                    // deletes the selected files.
                    AlertBoxes.showDeleteAlert(context, context.getString(R.string.sure_to_delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (ScanApkModel scanApkModel : apkModels) {
                                scanApkModel.isSelected = false;
                                selectAllCheckBox.setImageResource(R.drawable.checkbox_off);
                            }
                            freeMemoryText.setVisibility(View.GONE);
                            uninstallCountText.setText(context.getResources().getString(R.string.delete));
                            scanApkAdapter.notifyMe(apkModels);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteAppsViaLoop();
                        }
                    });
                }
                break;

            case R.id.selectAllChkBox:
                selectDeselectAll();
                break;

            case R.id.menuImg:
                AppDelegate.loadFragmentWithTransition(getFragmentManager(), new Menu_Fragment(), R.id.targetFrameLayout);
                break;

            case R.id.searchImg:
                // Closing the search box clears its text, which also fires the watcher's
                // empty-text branch.
                searchOpen = !searchOpen;
                if (searchOpen) {
                    searchButton.setImageResource(R.drawable.close);
                    searchEditText.setVisibility(View.VISIBLE);
                    searchEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    searchButton.setImageResource(R.drawable.icn_search);
                    searchEditText.setVisibility(View.GONE);
                    searchEditText.setText("");
                    refreshList(apkModels);
                    AppDelegate.hideKeyBoard(getActivity());

                }
                break;
        }
    }


    /**
     * Works on every model in apkModels, including rows hidden by an active filter. Example:
     * selecting all three files of sizes 2, 5 and 10 gives count 3, total 17, and the button reads
     * "Delete (3)".
     */
    public void selectDeselectAll() {
        Integer count = 0;
        long totalFileSize = 0;
        // Because only this method flips the flag, checking every row by hand leaves it false, and
        // the next tap selects all rather than clearing.
        allSelected = !allSelected;

        if (!allSelected) {
            for (ScanApkModel apkModel : apkModels) {
                apkModel.isSelected = false;
                selectAllCheckBox.setImageResource(R.drawable.checkbox_off);
            }
        } else {
            for (ScanApkModel model : apkModels) {
                model.isSelected = true;
                selectAllCheckBox.setImageResource(R.drawable.checkbox_on);
                count++;
                totalFileSize += model.appFileSize;
            }
        }

        // count stays 0 on the deselect branch, so that path always hides the free-memory text.
        if (count != 0) {
            uninstallCountText.setText(context.getResources().getString(R.string.delete) + " " + "(" + count + ")");
            freeMemoryText.setVisibility(View.VISIBLE);
            freeMemoryText.setText(getString(R.string.free_memory) + "\n" + AppDelegate.humanReadableByteCount(totalFileSize));
        } else {
            freeMemoryText.setVisibility(View.GONE);
            uninstallCountText.setText(context.getResources().getString(R.string.delete));
        }

        // The current adapter may be showing the filtered list; since both lists share model
        // objects, the new flags appear either way.
        scanApkAdapter.notifyDataSetChanged();
    }

    private void refreshList(ArrayList<ScanApkModel> arrayList) {

        // getItemPosition compares this field by reference, so callers must pass the field lists
        // themselves and never a copy.
        shownList = arrayList;
        // A new adapter is built on every call instead of updating the old one, so scanApkAdapter
        // always refers to the list last shown.
        scanApkAdapter = new ScanApkAdaptor(context, arrayList, "", this, this, this);

        scanApkAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(scanApkAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemSelectedAtPosition(boolean isChecked, Integer position) {
        boolean allChecked = true, allUnChecked = true;
        try {

            Integer count = 0;
            long totalFileSize = 0;

            for (int i = 0; i < apkModels.size(); i++) {
                ScanApkModel apkModel = apkModels.get(i);
                if (apkModel.isSelected) {
                    allUnChecked = false;
                    count++;
                    totalFileSize += apkModel.appFileSize;
                } else {
                    allChecked = false;
                }
            }

            // Example: two of five files selected, sizes 4 and 6, gives "Delete (2)", a total of
            // 10 and the partly checked header icon.
            if (count != 0) {
                uninstallCountText.setText(context.getResources().getString(R.string.delete) + " " + "(" + count + ")");
                freeMemoryText.setVisibility(View.VISIBLE);
                freeMemoryText.setText(getString(R.string.free_memory) + "\n" + AppDelegate.humanReadableByteCount(totalFileSize));
            } else {
                freeMemoryText.setVisibility(View.GONE);
                uninstallCountText.setText(context.getResources().getString(R.string.delete));
            }

            if (allChecked) {
                selectAllCheckBox.setImageResource(R.drawable.checkbox_on);
            } else if (allUnChecked) {
                selectAllCheckBox.setImageResource(R.drawable.checkbox_off);
            } else {
                selectAllCheckBox.setImageResource(R.drawable.checkbox_few);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClickItem(int position) {

    }

    @Override
    public void getItemPosition(String action, final Integer position) {
        // Only the "delete" action, in any letter case, is handled; every other action is ignored.
        if (action.equalsIgnoreCase("delete")) {

            // While the filter's results are shown, position indexes copyArrayForSearch. Otherwise
            // it indexes apkModels.
            if (shownList == copyArrayForSearch) {
                AppDelegate.Log("position_at_unintall ", position + " " + copyArrayForSearch.get(position).appName);
                // The first listener does nothing; only the second deletes.
                AlertBoxes.showDeleteAlert(context, context.getString(R.string.sure_to_delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            File file = new File(copyArrayForSearch.get(position).appfilePath);
                            // File.delete reports failure by returning false, not by throwing. The
                            // entry stays in the list while the file is still there.
                            if (!file.delete() && file.exists()) {
                                AppDelegate.showSnackBar(context, context.getString(R.string.some_file_unable_delete), mainLayout);
                                return;
                            }

                            // Removing by object rather than by position: with an Integer
                            // argument, List.remove would resolve to remove(Object) and find
                            // nothing. apkModels is updated first while
                            // copyArrayForSearch.get(position) still names the same entry.
                            apkModels.remove(copyArrayForSearch.get(position));
                            copyArrayForSearch.remove(copyArrayForSearch.get(position));
                            AppDelegate.showSnackBar(context, context.getString(R.string.successfully_removed), mainLayout);

                            // Totals are recounted because the deleted file may have been part of
                            // the selection.
                            Integer count = 0;
                            long totalFileSize = 0;

                            for (ScanApkModel apkModel : apkModels) {
                                if (apkModel.isSelected) {

                                    count++;
                                    totalFileSize += apkModel.appFileSize;
                                }
                            }

                            // Here visibility depends on the byte total, not the count, so a
                            // selection whose sizes sum to 0 hides the text, and with it the
                            // header delete action, while the button still shows a count.
                            if (totalFileSize != 0) {
                                freeMemoryText.setVisibility(View.VISIBLE);
                                freeMemoryText.setText(getString(R.string.free_memory) + "\n" + AppDelegate.humanReadableByteCount(totalFileSize));
                            } else {
                                freeMemoryText.setText("");
                                freeMemoryText.setVisibility(View.GONE);
                            }

                            if (count != 0) {
                                uninstallCountText.setText(context.getResources().getString(R.string.delete) + " " + "(" + count + ")");
                            } else {
                                uninstallCountText.setText(context.getResources().getString(R.string.delete));
                                // The header box is reset only when nothing remains selected;
                                // otherwise its icon is left as it was.
                                selectAllCheckBox.setImageResource(R.drawable.checkbox_off);
                            }
                            scanApkAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            AppDelegate.LogE(e);
                        }
                    }
                });

            } else {
                // With no filter active, positions index apkModels directly.
                AppDelegate.Log("position_at_unintall ", position + " " + apkModels.get(position).appName);
                AlertBoxes.showDeleteAlert(context, context.getString(R.string.sure_to_delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            File file = new File(apkModels.get(position).appfilePath);
                            if (!file.delete() && file.exists()) {
                                AppDelegate.showSnackBar(context, context.getString(R.string.some_file_unable_delete), mainLayout);
                                return;
                            }

                            // Looked up by index first and removed by object, for the same
                            // overload reason as in the filtered branch.
                            apkModels.remove(apkModels.get(position));
                            AppDelegate.showSnackBar(context, context.getString(R.string.successfully_removed), mainLayout);

                            Integer count = 0;
                            long totalFileSize = 0;

                            for (ScanApkModel apkModel : apkModels) {
                                if (apkModel.isSelected) {

                                    count++;
                                    totalFileSize += apkModel.appFileSize;
                                }
                            }

                            if (totalFileSize != 0) {
                                freeMemoryText.setVisibility(View.VISIBLE);
                                freeMemoryText.setText(getString(R.string.free_memory) + "\n" + AppDelegate.humanReadableByteCount(totalFileSize));
                            } else {
                                freeMemoryText.setText("");
                                freeMemoryText.setVisibility(View.GONE);
                            }

                            if (count != 0) {
                                uninstallCountText.setText(context.getResources().getString(R.string.delete) + " " + "(" + count + ")");
                            } else {
                                uninstallCountText.setText(context.getResources().getString(R.string.delete));
                                selectAllCheckBox.setImageResource(R.drawable.checkbox_off);
                            }
                            scanApkAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            AppDelegate.LogE(e);

                        }
                    }
                });
            }
        }
    }


    /**
     * Shows the progress dialog and clears the list on the calling thread, then walks the whole
     * external storage tree on a new thread.
     */
    private void loadApkFiles() {
        AppDelegate.showDefaultProgreeDialog(context);
        apkModels.clear();

        new Thread() {
            @Override
            public void run() {

                // TrueFileFilter recurses into every directory. RegexFileFilter must match the
                // whole file name, so "game.apk" and even "myapk" match, but "Game.APK" and
                // "a.apk.bak" do not.
                files = FileUtils.listFiles(Environment.getExternalStorageDirectory(), new RegexFileFilter(".*apk"), TrueFileFilter.TRUE);

                // When nothing is found the dialog is hidden straight from the worker thread, no
                // refresh is posted, and messageText keeps its earlier visibility.
                if (files.size() == 0) {
                    AppDelegate.hideDefaultProgreeDialog();
                }
                if (files.size() != 0) {
                    // APK files belonging to installed apps are skipped
                    HashMap<String, AppsModel> installedByPath = new HashMap<>();
                    for (AppsModel appsModel : AppController.appsModelArrayList) {
                        installedByPath.put(appsModel.getFilePath().toString(), appsModel);
                    }
                    for (final File file : files) {

                        try {
                            if (installedByPath.get(file.getAbsolutePath().toString()) == null) {
                                final ScanApkModel apkModel = new ScanApkModel();
                                // replace removes every ".apk" in the name, not just the ending:
                                // "a.apk.apk" becomes "a".
                                apkModel.appName = file.getName().replace(".apk", "");
                                apkModel.appfilePath = file.getAbsolutePath();
                                apkModel.appFileSize = AppDelegate.getFileSizeInMb(file.getAbsoluteFile().toString()).longValue();
                                apkModels.add(apkModel);


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Views may be touched only on the main thread, so the dialog, message and
                    // adapter updates are posted to the context's main looper.
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            AppDelegate.hideDefaultProgreeDialog();
                            if (apkModels.size() == 0) {
                                messageText.setVisibility(View.VISIBLE);
                            } else {
                                messageText.setVisibility(View.GONE);
                            }
                            refreshList(apkModels);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Runs synchronously on the main thread from the dialog's click. It acts on every selected
     * model in apkModels, including rows hidden by an active filter.
     */
    public void deleteAppsViaLoop() {
        AppDelegate.showDefaultProgreeDialog(context);
        ArrayList<ScanApkModel> deletedModels = new ArrayList<>();
        boolean failed = false;
        // Deleted models are collected and removed after the loop, so indexes don't shift while it
        // runs.
        for (int i = 0; i < apkModels.size(); i++) {

            ScanApkModel apkModel = apkModels.get(i);

            if (apkModel.isSelected) {
                AppDelegate.Log("to_be_uninstall ", apkModel.appfilePath);
                File file = new File(apkModel.appfilePath);
                if (!file.delete() && file.exists()) {
                    // A file that is still there stays in the list, unselected.
                    failed = true;
                    apkModel.isSelected = false;
                    continue;
                }
                deletedModels.add(apkModel);
            }
        }

        apkModels.removeAll(deletedModels);

        AppDelegate.hideDefaultProgreeDialog();
        // One file that fails is enough to show the failure message, even if the rest were
        // deleted.
        AppDelegate.showSnackBar(context, context.getString(failed ? R.string.some_file_unable_delete : R.string.successfully_removed), mainLayout);
        uninstallCountText.setText(getString(R.string.delete));
        freeMemoryText.setText("");
        freeMemoryText.setVisibility(View.GONE);
        // Every selected item has just been removed or unselected, so the counters and header box
        // return to their empty state.
        selectAllCheckBox.setImageResource(R.drawable.checkbox_off);

        scanApkAdapter.notifyMe(apkModels);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the watcher from the activity-owned EditText so it no longer calls into this
        // fragment after its view is gone.
        searchEditText.removeTextChangedListener(searchWatcher);
    }
}
