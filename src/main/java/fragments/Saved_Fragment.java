/*
 * Lists the apps saved in the local database, each tied to a file on disk, and lets the user
 * reinstall one with a tap or remove it with a left swipe. initViews loads the list once, wires
 * the activity's shared toolbar views (menu, search, title, search field) and hands the list to a
 * fresh adapter through populateAdapter. Typing in the search field fills copyArrayForSearch with
 * prefix matches and shows that list instead. shownList records which of the two lists is on
 * screen, so tap and swipe positions are resolved against it. A swipe deletes the file first and
 * only then the database row and list entries; an install started by a tap reports back through
 * onActivityResult.
 */
package fragments;

import Adaptors.SavedAppsAdaptor;

import AppDelegate.AppDelegate;

import Constants.Constant;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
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

import model.AppsModel;

import uninstall.apps.uninstall.free.MainActivity;
import uninstall.apps.uninstall.free.R;

public class Saved_Fragment extends Fragment implements View.OnClickListener, OnGetItemPosition, OnItemChecked, RecyclerClickListener
{
    View rootView;
    Context context;
    ImageButton menuButton, searchButton;
    TextView titleText, messageText;
    EditText searchEdit;
    DBAdapter dbAdapter;
    SavedAppsAdaptor adapter;
    LinearLayout mainLayout;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    RelativeLayout footerLayout, subHeaderLayout;
    AppBarLayout appBarLayout;
    /**
     * Holds the filtered results. It is cleared and refilled in place on every non-empty query, so
     * it stays the same object and the check shownList == copyArrayForSearch can tell a filtered
     * view apart.
     */
    public ArrayList<AppsModel> copyArrayForSearch = new ArrayList<>();
    /**
     * Every saved app as read from the database in initViews. Swipes remove entries from it, and
     * an empty query shows it again.
     */
    ArrayList<AppsModel> appsList = new ArrayList<>();
    // The list the adapter was last given, which the positions of taps and swipes index.
    ArrayList<AppsModel> shownList;
    private TextWatcher searchWatcher;
    /**
     * Whether the search field is open; each tap on the search button flips it.
     */
    boolean isSearching = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.saved_fragment, container, false);

        initViews();
        return rootView;
    }

    /**
     * The database is opened and closed around the single read, and the swipe handler reopens it
     * for each delete. Views looked up through getActivity() belong to the activity's layout and
     * are shared beyond this fragment, which is why the search listener is removed in
     * onDestroyView.
     */
    private void initViews(){
        context = getActivity();

        dbAdapter = new DBAdapter(context);
        dbAdapter.open();
        appsList = dbAdapter.getAllSaveAppsList();
        dbAdapter.close();

        appBarLayout = getActivity().findViewById(R.id.appBarLayout);

        menuButton = getActivity().findViewById(R.id.menuImg);
        menuButton.setOnClickListener(this);

        searchButton = getActivity().findViewById(R.id.searchImg);
        searchButton.setOnClickListener(this);
        searchButton.setVisibility(View.VISIBLE);

        footerLayout = getActivity().findViewById(R.id.footerRel);
        footerLayout.setVisibility(View.GONE);

        mainLayout = rootView.findViewById(R.id.mainLin);

        // The sub-header and the empty message reflect the list as loaded here. For example, zero
        // saved apps hides the sub-header and shows the no_app_recyclebin text below.
        if (!appsList.isEmpty()){
            subHeaderLayout = rootView.findViewById(R.id.subHeaderRel);
            subHeaderLayout.setVisibility(View.VISIBLE);
        }else {
            subHeaderLayout = rootView.findViewById(R.id.subHeaderRel);
            subHeaderLayout.setVisibility(View.GONE);
        }

        titleText = getActivity().findViewById(R.id.titleTxt);
        titleText.setText(context.getResources().getString(R.string.recyclebin_apps));

        messageText = rootView.findViewById(R.id.messageTxt);

        recyclerView = rootView.findViewById(R.id.savedAppRv);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // The callback reads the adapter field at swipe time, and populateAdapter replaces that
        // field, so each swipe notifies whichever adapter is currently shown.
        ItemTouchHelper helper = new ItemTouchHelper(swipeCallback);
        helper.attachToRecyclerView(recyclerView);
        populateAdapter(appsList);

        searchEdit = getActivity().findViewById(R.id.searchTxt);
        searchEdit.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This checks the raw length, so a query of only spaces passes here yet trims to
                // an empty prefix, and startsWith("") then matches every app.
                if (searchEdit.length() != 0) {

                    copyArrayForSearch.clear();

                    for (AppsModel appModel : appsList) {
                        try {
                            // This is a case-insensitive prefix match on the trimmed query: " cam"
                            // matches "Camera" but not "My Camera". An exception for one entry is
                            // printed, that entry is left out, and the loop goes on.
                            if (appModel.getAppName().toLowerCase().startsWith(searchEdit.getText().toString().toLowerCase().trim())) {
                                copyArrayForSearch.add(appModel);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    populateAdapter(copyArrayForSearch);
                } else {
                    populateAdapter(appsList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (appsList.isEmpty()){
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(context.getResources().getString(R.string.no_app_recyclebin));
        }else {
            messageText.setVisibility(View.GONE);
        }

        // A Handler created here uses the looper of the thread running onCreateView. After 120 ms,
        // once onCreateView has returned, it expands the app bar with animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appBarLayout.setExpanded(true, true);
            }
        }, 120);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.menuImg:{
                // Replaces the content of targetFrameLayout with the menu screen.
                AppDelegate.loadFragmentWithTransition(getFragmentManager(), new Menu_Fragment(), R.id.targetFrameLayout);
                break;
            }
            case R.id.searchImg:{
                isSearching = !isSearching;
                // Opening focuses the field and asks for the soft keyboard. Closing hides the
                // field, clears its text and shows the full list again. Clearing the text also
                // fires onTextChanged with an empty field, which shows appsList as well.
                if (isSearching){
                    searchButton.setImageResource(R.drawable.close);
                    searchEdit.setVisibility(View.VISIBLE);
                    searchEdit.requestFocus();
                    InputMethodManager imgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imgr.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    searchButton.setImageResource(R.drawable.icn_search);
                    searchEdit.setVisibility(View.GONE);
                    searchEdit.setText("");
                    populateAdapter(appsList);
                    AppDelegate.hideKeyBoard(getActivity());
                }
                break;
            }
        }
    }

    /**
     * Builds a new adapter for the given list each time instead of updating the old one, and
     * passes this fragment for its callbacks. The list is recorded in shownList, so later
     * positions index the same list the rows were drawn from.
     */
    private void populateAdapter(ArrayList<AppsModel> arrayList){
        shownList = arrayList;
        adapter = new SavedAppsAdaptor(context, arrayList, "", Saved_Fragment.this, this, this);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
    }

    /**
     * There are no drag flags and only LEFT as a swipe flag, so rows cannot be reordered and only
     * a left swipe reaches onSwiped.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT){
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // This adapter position is also the index into shownList, because the adapter was
            // built from that list.
            int position = viewHolder.getAdapterPosition();
            if (direction == ItemTouchHelper.LEFT) {
                AppDelegate.Log("LeftSwipe ", " ccalleddd");
                // While the filter's results are shown, the position indexes copyArrayForSearch,
                // the list the filter handed to the adapter. Otherwise it indexes appsList. Each
                // branch deletes the saved file, then, once it is gone, the database row and the
                // list entry.
                if (shownList == copyArrayForSearch) {
                    AppDelegate.Log("LeftSwipe_copy", copyArrayForSearch.get(position).getPackageName());
                    File file = new File(copyArrayForSearch.get(position).getFilePath());
                    try {
                        file.delete();
                    }catch (Exception e){
                        AppDelegate.LogE(e);
                    }
                    // delete() reports failure through its return value, so the code checks
                    // whether the file still exists afterwards. If it survives, nothing else is
                    // removed, and notifying the adapter redraws the swiped-away row in place.
                    if (file.exists()) {
                        AppDelegate.showSnackBar(context, context.getString(R.string.some_file_unable_delete), mainLayout);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    dbAdapter.open();
                    dbAdapter.deleteAppEntry(copyArrayForSearch.get(position).getPackageName());
                    dbAdapter.close();
                    // Both removals read the entry at position, so appsList must be updated first.
                    // Removing from copyArrayForSearch first would shift the next match into that
                    // index. remove(Object) drops the first entry equal to the one given.
                    appsList.remove(copyArrayForSearch.get(position));
                    copyArrayForSearch.remove(copyArrayForSearch.get(position));
                } else {
                    AppDelegate.Log("LeftSwipe_main", appsList.get(position).getPackageName());
                    File file = new File(appsList.get(position).getFilePath());
                    try {
                        file.delete();
                    }catch (Exception e){

                    }
                    if (file.exists()) {
                        AppDelegate.showSnackBar(context, context.getString(R.string.some_file_unable_delete), mainLayout);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    dbAdapter.open();
                    dbAdapter.deleteAppEntry(appsList.get(position).getPackageName());
                    dbAdapter.close();
                    // In this branch the removal is confirmed with a snackbar; the filtered branch
                    // above removes without one.
                    appsList.remove(appsList.get(position));
                    AppDelegate.showSnackBar(context, context.getString(R.string.successfully_removed), mainLayout);
                }
            }
            // Reached after a successful delete or for any direction other than LEFT. The shown
            // list no longer holds a deleted entry, so its row disappears.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code is checked, so updateInstalledAppData on the activity's static
        // parentObj runs whether the install was completed or cancelled.
        if (requestCode == Constant.INSTALL) {
            AppDelegate.Log("on_installed ", "called_fragment");
            MainActivity.parentObj.updateInstalledAppData();
        }
    }

    @Override
    public void onItemSelectedAtPosition(boolean checked, Integer position) {

    }

    /**
     * The position is interpreted against whichever list is shown, as in the swipe handler. The
     * action argument is not used.
     */
    @Override
    public void getItemPosition(String action, Integer position) {
        if (shownList == copyArrayForSearch){

            AppDelegate.Log("file_path_copy", "" + copyArrayForSearch.get(position).getFilePath());

            // The stored path becomes a file URI for the system installer. Its outcome comes back
            // to onActivityResult under Constant.INSTALL.
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(Uri.fromFile(new File(copyArrayForSearch.get(position).getFilePath())));
            startActivityForResult(intent, Constant.INSTALL);
        }else {
            AppDelegate.Log("file_path", appsList.get(position).getFilePath());

            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(Uri.fromFile(new File(appsList.get(position).getFilePath())));
            startActivityForResult(intent, Constant.INSTALL);
        }
    }

    @Override
    public void onClickItem(int position) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // searchEdit lives in the activity and outlives this view. Without this removal, typing
        // after the fragment is replaced would still filter the list and set this fragment's
        // adapter again.
        searchEdit.removeTextChangedListener(searchWatcher);
    }
}
