/*
 * Shows the apps recorded as uninstalled, read once from the database into appsList, in a
 * RecyclerView with a search box that filters them by name prefix. initViews wires toolbar views
 * that are looked up in the host activity and installs a TextWatcher. Each text change rebuilds
 * copyArrayForSearch and passes either it or appsList to updateList, which swaps in a fresh
 * adaptor and records that list in shownList. A tapped row opens that app's store page after a
 * short delay, indexing whichever list shownList says is on screen. The watcher is removed in
 * onDestroyView because searchTxt lives in the activity, not in this fragment's view.
 */
package fragments;

import Adaptors.UninstalledAppsAdaptor;

import AppDelegate.AppDelegate;

import android.content.ActivityNotFoundException;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import database.DBAdapter;

import interfaces.OnGetItemPosition;
import interfaces.OnItemChecked;
import interfaces.RecyclerClickListener;

import java.util.ArrayList;

import model.AppsModel;

import uninstall.apps.uninstall.free.R;

public class Uninstalled_Fragment extends Fragment implements View.OnClickListener,OnGetItemPosition,OnItemChecked,RecyclerClickListener {
    View rootView;
    Context context;
    ImageButton menuBtn,searchBtn;
    TextView titleTxt,messageTxt;
    RecyclerView recyclerView;
    EditText searchTxt;
    LinearLayoutManager layoutManager;
    UninstalledAppsAdaptor adaptor;
    RelativeLayout footerLayout;
    DBAdapter dbAdapter;
    /**
     * Reused on every filter pass, cleared and refilled in place, so the identity check in
     * onClickItem can tell it apart from appsList.
     */
    public ArrayList<AppsModel> copyArrayForSearch=new ArrayList<>();
    /**
     * Full list from the database; after initViews it is only read, and it is what an empty search
     * box or closing search restores.
     */
    ArrayList<AppsModel> appsList = new ArrayList<>();
    // The list the adaptor was last given by updateList, which tap positions index; null while
    // the list read in initViews is shown.
    ArrayList<AppsModel> shownList;
    private TextWatcher searchWatcher;
    /**
     * Flipped by each tap on searchImg; true while the search box is visible.
     */
    boolean searchActive=false;
    AppBarLayout appBarLayout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.uninstalled_fragment,container,false);
        initViews();

        return rootView;
    }

    private void initViews() {
        context=getActivity();

        dbAdapter = new DBAdapter(context);
        dbAdapter.open();
        // The database is opened and closed around this single read, and the list is not reloaded
        // while this view exists.
        appsList = dbAdapter.getAllUninstalledAppsList();
        dbAdapter.close();
        appBarLayout=getActivity().findViewById(R.id.appBarLayout);
        menuBtn=getActivity().findViewById(R.id.menuImg);
        menuBtn.setOnClickListener(this);
        footerLayout=getActivity().findViewById(R.id.footerRel);
        // Footer, search button and title are shared activity views, so this fragment sets their
        // state each time its view is built.
        footerLayout.setVisibility(View.GONE);
        searchBtn=getActivity().findViewById(R.id.searchImg);
        searchBtn.setOnClickListener(this);
        searchBtn.setVisibility(View.VISIBLE);
        recyclerView=rootView.findViewById(R.id.uninstallAppRv);
        layoutManager=new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        searchTxt=getActivity().findViewById(R.id.searchTxt);
         titleTxt=getActivity().findViewById(R.id.titleTxt);
         titleTxt.setText(context.getResources().getString(R.string.uninstall_app));
        messageTxt=rootView.findViewById(R.id.messageTxt);
        messageTxt.setText(context.getResources().getString(R.string.no_app_uninstall));
        // The fragment itself is passed for all three callback interfaces it implements.
        adaptor=new UninstalledAppsAdaptor(context,appsList,"",Uninstalled_Fragment.this,Uninstalled_Fragment.this,Uninstalled_Fragment.this);
        recyclerView.setAdapter(adaptor);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Expands the shared app bar, animated, 120 ms after setup.
                appBarLayout.setExpanded(true,true);
            }
        },120);

        // The empty message is decided once from the initial list; a search with no matches leaves
        // it as it was.
        if(appsList.isEmpty())
            messageTxt.setVisibility(View.VISIBLE);
        else messageTxt.setVisibility(View.GONE);
        searchTxt.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Matching is a case-insensitive prefix test against the trimmed query: " ca"
                // becomes "ca", which matches "Camera" and "calculator" but not "My Camera".
                if (searchTxt.length() != 0) {
                    copyArrayForSearch.clear();

                    for(AppsModel model:appsList) {
                        // Any exception for one model, such as a null app name, is logged and that
                        // model is skipped while the loop goes on.
                        try {
                            if(model.getAppName().toLowerCase().startsWith(searchTxt.getText().toString().toLowerCase().trim())){
                                copyArrayForSearch.add(model);
                            }

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    // The same list object is passed each time, which keeps shownList ==
                    // copyArrayForSearch true while a filter is shown.
                    updateList(copyArrayForSearch);
                } else {

                    updateList(appsList);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void updateList(ArrayList<AppsModel> list) {
        // Recorded before the adaptor is built so onClickItem resolves a position against the list
        // the rows come from.
        shownList = list;
        // A new adaptor is built for every update, so it always wraps exactly the list passed in.
        adaptor = new UninstalledAppsAdaptor(context,list,"",Uninstalled_Fragment.this,Uninstalled_Fragment.this,Uninstalled_Fragment.this);
        adaptor.notifyDataSetChanged();
        recyclerView.setAdapter(adaptor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.menuImg:
                AppDelegate.loadFragmentWithTransition(getFragmentManager(),new Menu_Fragment(),R.id.targetFrameLayout);

            break;
            case R.id.searchImg:
            searchActive=!searchActive;
            if(searchActive){
            searchBtn.setImageResource(R.drawable.close);
            searchTxt.setVisibility(View.VISIBLE);
            searchTxt.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchTxt, InputMethodManager.SHOW_IMPLICIT);
            }else {
                searchBtn.setImageResource(R.drawable.icn_search);
                searchTxt.setVisibility(View.GONE);
                // Clearing the box also fires the watcher when it held text; the call below resets
                // to appsList even if it was already empty.
                searchTxt.setText("");

                updateList(appsList);
                AppDelegate.hideKeyBoard(getActivity());
            }
            break;
        }
    }

    @Override
    public void onItemSelectedAtPosition(boolean isChecked, Integer position) {

    }

    @Override
    public void getItemPosition(String action, Integer position) {

    }

    @Override
    public void onClickItem(final int position) {
        // Runs 200 ms after the tap. It first tries the store app's market: URI; if no activity
        // handles it, the catch opens the same package's details page over https.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // the filtered list is shown from the time the filter hands it to the adaptor
                boolean showingSearchResults = shownList == copyArrayForSearch;
                try {
                    if (showingSearchResults) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" +copyArrayForSearch.get(position).getPackageName()));
                        startActivity(intent);
                        AppDelegate.Log("uninstalled_package ",copyArrayForSearch.get(position).getPackageName());

                    }else {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" +appsList.get(position).getPackageName()));
                        startActivity(intent);
                        AppDelegate.Log("uninstalled_package_copy ",appsList.get(position).getPackageName());
                    }
                }catch (ActivityNotFoundException activityNotFoundException){
                    // This local shadows the field and is picked by the same flag as the try
                    // block, so the fallback opens the same package.
                    ArrayList<AppsModel> shownList = showingSearchResults ? copyArrayForSearch : appsList;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +  shownList.get(position).getPackageName()));
                    startActivity(intent);
                }


            }
        }, 200);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // searchTxt is found in the activity, so without this the watcher would keep this
        // fragment's lists and adaptor wired to it.
        searchTxt.removeTextChangedListener(searchWatcher);
    }
}
