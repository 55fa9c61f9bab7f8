/*
 * Finds files on external storage with identical content and lets the user open, check and delete
 * the extra copies. A background scan walks the storage tree and hashes only files whose size
 * value another file shares. Each MD5 hex string becomes an eleven-digit long key, and keys seen
 * more than once become groups in duplicateFiles, which a sticky-header list shows with one header
 * per key. After the scan, every copy but the oldest in each group is checked, and a popup menu
 * can check by age or clear all checks. Deleting runs in the background, drops one key entry per
 * removed file, and then takes off the list any copy left without a partner; the scan results are
 * static, so a recreated screen reuses them without scanning again.
 */
package uninstall.apps.uninstall.free;

import Adaptors.DuplicateFilesStickyAdaptor;

import AppDelegate.AppDelegate;

import Constants.Constant;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import interfaces.OnGetItemPosition;
import interfaces.OnItemChecked;
import interfaces.RecyclerClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import model.AppsModel;
import model.DuplicateFilesModel;

import org.apache.commons.io.FileUtils;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import utils.AlertBoxes;

public class DuplicateFilesActivity extends AppCompatActivity implements View.OnClickListener,
        OnGetItemPosition,OnItemChecked, RecyclerClickListener {
    private TextView titleText,occupiedText,totalItemText,cleanText;
    private ImageButton backButton,gridListButton,tipButton;
    /**
     * One key per hashed file, in scan order, so a key's count here is the number of copies in its
     * group. The scan, the selection check, the sorting and the delete bookkeeping all read it,
     * and being static it outlives one screen.
     */
    private static ArrayList<Long> duplicateHashKeys =new ArrayList<>();
    /**
     * Every file found by findFilesSize, with its size value; cleared at the start of each scan.
     */
    private static ArrayList<DuplicateFilesModel> scannedFiles =new ArrayList<>();
    private static ArrayList<Long> pendingHashKeys =new ArrayList<Long>();
    /**
     * Entries shown in the list, one per file in a group of two or more copies. The scan appends
     * to it, and initViews only starts a scan when it is empty, so a filled list is reused as it
     * is.
     */
    private static ArrayList<DuplicateFilesModel> duplicateFiles = new ArrayList<DuplicateFilesModel>();
    /**
     * Only its selection flags are touched here, by clearSelections.
     */
    private static ArrayList<DuplicateFilesModel> backupFiles = new ArrayList<DuplicateFilesModel>();

    private DuplicateFilesStickyAdaptor adapter;
    private LinearLayout progressLayout;
    private Context context;
    /**
     * Files of 100 MiB (104,857,600 bytes) or more are skipped by every walk. This also bounds how
     * much hashFile reads into memory at once.
     */
    private long maxFileSize =(long)100*1024*1024;
    private ExpandableStickyListHeadersListView listView;
    private RelativeLayout anchorView,tipAnchorView;
    private PopupWindow popupWindow;
    private ProgressBar progressBar;
    /**
     * Shared MD5 instance used by hashFile; digest() resets it after each call, so each file
     * starts from a fresh state.
     */
    private static  MessageDigest digest;
    /**
     * Hashed files of this screen's scan, each with its key; onPostExecute picks the groups from
     * it.
     */
    private ArrayList<DuplicateFilesModel> allFiles =new ArrayList<>();
    private ArrayList<DuplicateFilesModel> tempFiles =new ArrayList<>();
    private boolean listReady = true;
    private boolean busy=false;
    /**
     * Cleared only here in initViews, and set false by the second button of the all-copies alert.
     */
    private boolean showSelectAllHint=true;
    /**
     * Sum of the size values of the listed entries, static so a reused list can show it without
     * rescanning. onPreExecute resets it, and updateSummary recomputes it after a delete.
     */
    public static Double totalSize =0d;
    Handler handler;
    /**
     * Kept so onDestroy can cancel the scan.
     */
    private FindDuplicatesTask findDuplicatesTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews looks up views, so the layout must be set first.
        setContentView(R.layout.duplicate_files_activity);
        initViews();
    }

    private void initViews() {
        context=this;
        showSelectAllHint=true;
        listView=findViewById(R.id.list);
        cleanText=findViewById(R.id.cleanTxt);
        cleanText.setOnClickListener(this);
        titleText=findViewById(R.id.titleTxt);
        titleText.setText(context.getResources().getString(R.string.duplicated_files));
        occupiedText=findViewById(R.id.occupiedTxt);
        totalItemText=findViewById(R.id.totalItemTxt);
        gridListButton=findViewById(R.id.gridListImgBtn);
        gridListButton.setOnClickListener(this);
        gridListButton.setVisibility(View.VISIBLE);

        anchorView=findViewById(R.id.viewAnchor);
        tipAnchorView=findViewById(R.id.viewAnchorTip);
        progressLayout=findViewById(R.id.progressRel);
        progressBar=findViewById(R.id.progressBar);
        backButton=findViewById(R.id.backImgBtn);
        backButton.setOnClickListener(this);
        tipButton=findViewById(R.id.tipImgBtn);
        tipButton.setOnClickListener(this);

        // The scan started below hashes through this digest, so it has to be set before the task
        // runs.
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException("cannot initialize MD5 hash function", ex);
        }

        // The adapter is given the static list and this activity as its position, check and click
        // listener.
        adapter = new DuplicateFilesStickyAdaptor(context, duplicateFiles, this,this,this);
        listView.setAdapter(adapter);
        // An empty list means no scan result is held, so a new scan starts; otherwise the static
        // results and totalSize left by an earlier instance are shown.
        if (duplicateFiles.isEmpty()){
            findDuplicatesTask = new FindDuplicatesTask();
            findDuplicatesTask.execute();
        }else{
            refreshAdapter(duplicateFiles);
            occupiedText.setText(context.getResources().getString(R.string.occupied)+" : "+AppDelegate.humanReadableByteCount(totalSize.longValue()));
            totalItemText.setText(context.getResources().getString(R.string.items)+" : "+duplicateFiles.size());
        }

        // Used by the popup menu to apply the chosen option's highlight after Constant.delay.
        handler=new Handler();

        // Tapping a header toggles its group: a collapsed group expands and an open one collapses,
        // with the arrow icon swapped to match.
        listView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView list, View header,
                                      int itemPosition, long headerId, boolean currentlySticky) {

                ImageView arrow = header.findViewById(R.id.expandCollapseImg);

                Log.v("count_of_child",list.getChildCount()+" "+headerId);

                if (listView.isHeaderCollapsed(headerId)) {
                    listView.expand(headerId);
                    arrow.setImageResource(R.drawable.fm_icn_copy);
                } else {
                    listView.collapse(headerId);
                    arrow.setImageResource(R.drawable.fm_icn_zip);
                }
            }
        });

       // Registered here and unregistered in onDestroy.
       registerInstallReceiver();

    }

    /**
     * Recursively collects candidate files under directory into scannedFiles, recording each size
     * through AppDelegate.getFileSizeInMb. Paths containing .android_secure, /Android/data/ or
     * .nomedia are skipped, as are files at or above maxFileSize. An exception on one file is
     * logged and the walk goes on with the next.
     */
    public void findFilesSize(File directory){

        // listFiles gives null for a folder that cannot be read.
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders are walked depth first with the same filters.
            if (file.isDirectory()) {
                findFilesSize(file);
            } else {
                try {

                    // These are substring checks on the full path, so any file below a matching
                    // folder is left out too, e.g. /storage/Android/data/x/a.jpg.
                    if (!file.getAbsolutePath().contains(".android_secure") && !file.toString().contains("/Android/data/") &&
                            !file.toString().contains(".nomedia") && file.length()<maxFileSize) {

                        DuplicateFilesModel model=new DuplicateFilesModel();
                        model.fileSize = AppDelegate.getFileSizeInMb(file.toString());
                        model.filePath=file.toString();

                        scannedFiles.add(model);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hashes only files whose size value another file shares, because files of different size
     * cannot hold the same bytes. Each hash key goes to duplicateHashKeys and each hashed entry to
     * finalList. Example: size values 2.0, 3.5 and 2.0 lead to hashing only the two files of 2.0.
     */
    private void findDuplicateHashes(ArrayList<Long> duplicateHashKeys, ArrayList<DuplicateFilesModel> finalList) {

        // A flat list of all size values, so that frequency can count how many files share each
        // one.
        ArrayList<Double> filesSize=new ArrayList<Double>();
        for (DuplicateFilesModel fileModels: scannedFiles) {
             filesSize.add(fileModels.fileSize);
        }

        // Iterates a HashSet copy, so the visiting order follows the set rather than the scan.
        for (DuplicateFilesModel model : new HashSet<DuplicateFilesModel>(scannedFiles)) {

            // Collections.frequency compares boxed Double values with equals, so sizes match only
            // on the exact same value.
            if( Collections.frequency(filesSize, model.fileSize)>1) {
                DuplicateFilesModel hashedModel = new DuplicateFilesModel();
                String  originalHashKey;

                try {
                    // An IOException leaves the file out of both lists, so a file that cannot be
                    // read never joins a group.
                    originalHashKey=  hashFile(new File(model.filePath));
                    hashedModel.originalHashKey=originalHashKey;

                    // Keeps only the decimal digits of the hex string and turns the first eleven
                    // into the group key. Example: hex a1b2c3d4e5f60718293a4b5c6d7e8f90 leaves
                    // 12345607182934567890, and the key is 12345607182.
                    String key = originalHashKey.replaceAll("\\D+", "");
                    long finalKey= parseHashKey(key);

                    // This key list and finalList grow together, one entry each per hashed file.
                    duplicateHashKeys.add(finalKey);
                    hashedModel.filePath=model.filePath;
                    hashedModel.uniqueHashKey = finalKey;
                    finalList.add(hashedModel);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Walks directory with the same filters as findFilesSize but hashes every file that passes
     * them, with no size pre-check. Each key is added to duplicateHashKeys and each entry to
     * finalList. Any failure, including one while hashing, is logged and that file is skipped.
     */
    public void findDuplicatedFiles(File directory, ArrayList<Long> duplicateHashKeys, ArrayList<DuplicateFilesModel> finalList){

        // listFiles gives null for a folder that cannot be read.
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findDuplicatedFiles(file,duplicateHashKeys,finalList);
            } else {
                try {

                    if (!file.getAbsolutePath().contains(".android_secure") && !file.toString().contains("/Android/data/") &&
                            !file.toString().contains(".nomedia") && file.length()<maxFileSize) {

                            DuplicateFilesModel model=new DuplicateFilesModel();
                            String originalHashKey = hashFile(file);
                            model.originalHashKey=originalHashKey;
                            // Same key derivation as findDuplicateHashes, so keys from every walk
                            // can be compared.
                            String key=originalHashKey.replaceAll("\\D+", "");
                            long finalKey=parseHashKey(key);
                            duplicateHashKeys.add(finalKey);
                            model.filePath=file.toString();
                            model.uniqueHashKey=finalKey;
                            finalList.add(model);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same walk, filters and key derivation as findDuplicatedFiles, filling the same two lists.
     */
    public void findDuplicatedSdFiles(File directory, ArrayList<Long> duplicateHashKeys, ArrayList<DuplicateFilesModel> finalList){

        // listFiles gives null for a folder that cannot be read.
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findDuplicatedSdFiles(file,duplicateHashKeys,finalList);
            } else {
                try {

                    if (!file.getAbsolutePath().contains(".android_secure") && !file.toString().contains("/Android/data/") &&
                            !file.toString().contains(".nomedia") && file.length()<maxFileSize) {

                        DuplicateFilesModel model=new DuplicateFilesModel();
                        String originalHashKey = hashFile(file);
                        model.originalHashKey=originalHashKey;
                        String key=originalHashKey.replaceAll("\\D+", "");
                        long finalKey=parseHashKey(key);
                        duplicateHashKeys.add(finalKey);
                        model.filePath=file.toString();
                        model.uniqueHashKey=finalKey;
                        finalList.add(model);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a fresh adapter for list and sets it, which redraws the whole list with its headers.
     * Selection changes elsewhere notify the existing adapter instead.
     */
    private void refreshAdapter(ArrayList<DuplicateFilesModel> list) {
        adapter = new DuplicateFilesStickyAdaptor(context,list,this,this,this);
        listView.setAdapter(adapter);
    }



    @Override
    public void onItemSelectedAtPosition(boolean check, final Integer position) {
        // Log only; position indexes duplicateFiles, the list the adapter shows.
        AppDelegate.Log("checkItem ",duplicateFiles.get(position).headerId+" "+duplicateFiles.get(position).fileName);
        checkAllCopiesSelected(position);
        updateCleanButton(duplicateFiles);
    }

    /**
     * groupKeys gets one entry for each key in duplicateHashKeys equal to the tapped item's
     * headerId, so its size is the number of copies in that group. When the number of selected
     * items in the group reaches it, cleaning would leave no copy. The alert then offers to undo
     * the tap or to stop showing the hint. The hint flag is reset only in initViews.
     */
    private void checkAllCopiesSelected(final Integer position) {
        int numberOfCopies;
        ArrayList<Long> groupKeys=new ArrayList<>();

        for (Long key:duplicateHashKeys) {
            if(duplicateFiles.get(position).headerId==key){
                groupKeys.add(key);
            }
        }

        // groupKeys holds a single distinct value, the tapped headerId. The loop therefore runs
        // once when that key is in duplicateHashKeys, and not at all otherwise.
        for (Long key:new HashSet<Long>(groupKeys)) {
            Log.v("alertToShow ",Collections.frequency(groupKeys,key)+" ");
            numberOfCopies=Collections.frequency(groupKeys,key);

            if ((Collections.frequency(groupKeys,key))==numberOfCopies){
                int selectedCount=0;
                // Counts checked entries of the group in the shown list. Example: a group of three
                // with two already checked and the third tapped gives 3, equal to the copies, so
                // the alert appears.
                for (int i=0;i<duplicateFiles.size();i++){

                    if ((duplicateFiles.get(i).headerId==key) && (duplicateFiles.get(i).isSelected)){
                        selectedCount++;
                    }
                }
                numberOfCopies=(Collections.frequency(groupKeys,key));

                if (selectedCount==numberOfCopies){
                    Log.v("alertToShow ", "you have selected all copies");

                    if (showSelectAllHint){
                   // The first listener unchecks the tapped item and refreshes the list and the
                   // clean label; the second turns the hint off for the rest of this screen.
                   AlertBoxes.showSelectAllAlert(context, new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           duplicateFiles.get(position).isSelected=false;
                           adapter.notifyMe_ExistingDataSet();
                           updateCleanButton(duplicateFiles);
                       }
                   }, new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           showSelectAllHint=false;
                       }
                   });
                    }
                }
            }
        }
    }

    @Override
    public void onClickItem(int position) {
        String path = duplicateFiles.get(position).filePath;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tipImgBtn:
                AppDelegate.showTipPopUp(context, popupWindow, context.getResources().getString(R.string.duplicate_files_tip), tipAnchorView);
                break;
            // onBackPressed already clears selections, so the second call finds nothing left to
            // change.
            case R.id.backImgBtn:
                onBackPressed();
                clearSelections();
                break;
            case R.id.cleanTxt:
                // The confirm dialog shows only when at least one entry is checked; on yes the
                // deletion runs off the main thread in DeleteSelectedTask.
                if (hasSelectedItems(duplicateFiles)) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    // Setting Dialog Title
                    alertDialog.setTitle(context.getResources().getString(R.string.select_all_files));
                    alertDialog.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new DeleteSelectedTask().execute();
                        }
                    });
                    // Setting Negative "NO" Button
                    alertDialog.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                }

                break;

            // The selection menu is offered only when something is listed.
            case R.id.gridListImgBtn:
                if (!duplicateFiles.isEmpty()){
                    showPopupMenu();
                }
                break;
        }
    }

    @Override
    public void getItemPosition(String purpose, Integer position) {

        // Only the open purpose is handled; any other purpose does nothing.
        if (purpose.equalsIgnoreCase("open")){
            // On click of open
            if (duplicateFiles.get(position).fileName.contains(".apk") || duplicateFiles.get(position).fileName.contains(".Apk")) {

                // open apks
                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri apkUri = FileProvider.getUriForFile(context, "uninstall.apps.uninstall.free.provider", new File(duplicateFiles.get(position).filePath));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setData(apkUri);
                }else {
                    intent.setData(Uri.fromFile(new File(duplicateFiles.get(position).filePath)));
                }
                startActivityForResult(intent, Constant.INSTALL);
            }else {
                // Other files go to AppDelegate.openFile, and an IOException there is only logged.
                try {
                    AppDelegate.openFile(context, new File(duplicateFiles.get(position).filePath));
                } catch (IOException e) {
                    AppDelegate.LogE(e);
                }
            }
        }
    }

    // Builds a numeric key from the first eleven digits of the given string
    private long parseHashKey(String key) {
        // The loop stops at index 10 or at the end of key, so eleven or more digits yield exactly
        // eleven and a shorter key yields all it has. Eleven digits stay below 10^11, well inside
        // a long.
        String digits="";
        for (int i=0;i<=10 && i<key.length();i++){
            digits+= key.charAt(i);
        }
        return Long.parseLong(digits);
    }

    private boolean hasSelectedItems(List<DuplicateFilesModel> list) {
        // Becomes true once any entry is checked; an empty list yields false. The loop still runs
        // to the end of the list after a match.
        boolean has = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelected) {
                has = true;
            }
        }
        return has;
    }

    /**
     * Shows a full-screen, cancelable dialog without a title, listing the file name, path and
     * human-readable size. Each button first calls its listener when one is given and then
     * dismisses, so either listener may be null.
     */
    public static void showFileDetailsAlert(Context context, String fileName, String filePath, Double fileSize,
                                            final View.OnClickListener cancelListener, final View.OnClickListener locateListener) {
        final Dialog dialog = new Dialog(context, R.style.Dialog_2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.duplicate_file_alert_view);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        TextView fileNameText = dialog.findViewById(R.id.fileNameTxt);
        TextView pathText = dialog.findViewById(R.id.pathTxt);
        TextView sizeText = dialog.findViewById(R.id.sizeTxt);
        TextView cancelText = dialog.findViewById(R.id.cancelTxt);
        TextView locateText = dialog.findViewById(R.id.locateTxt);
        fileNameText.setText(fileName);
        pathText.setText(filePath);
        // The size is truncated to a long before it is formatted.
        sizeText.setText(AppDelegate.humanReadableByteCount(fileSize.longValue()));
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        locateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locateListener != null) {
                    locateListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Scans external storage for duplicates. The size walk and the hashing run in the background;
     * the grouping and the screen updates run on the main thread.
     */
    class FindDuplicatesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            // Scans run one after another on the default serial executor, so a new scan clears
            // the shared lists only once an earlier one is done with them.
            scannedFiles.clear();
            // allFiles is not cleared here because it belongs to this instance, which starts at
            // most one scan, from initViews.
            duplicateHashKeys.clear();
            findFilesSize(Environment.getExternalStorageDirectory());
            findDuplicateHashes(duplicateHashKeys,allFiles);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppDelegate.Log("find_duplicate_task ","started");
            progressLayout.setVisibility(View.VISIBLE);
            // Reset before the background work, so onPostExecute sums only this scan's entries.
            totalSize =0d;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            AppDelegate.Log("find_duplicate_task ","end_before_final_list");

            // A key seen once has no partner and is dropped. For a key seen two or more times,
            // every hashed file with it becomes a list entry, so each group shows all its copies.
            for (Long uniqueHeader : new HashSet<Long>(duplicateHashKeys)) {
                if( Collections.frequency(duplicateHashKeys, uniqueHeader)>1) {

                    for (DuplicateFilesModel model:allFiles) {
                        if (model.uniqueHashKey == uniqueHeader){
                            Log.v("duplicatedValuesArr ",model.filePath+" "+model.uniqueHashKey);
                            DuplicateFilesModel duplicate=new DuplicateFilesModel();
                            duplicate.filePath=model.filePath;
                            duplicate.uniqueHashKey=model.uniqueHashKey;
                            // The size is read again from disk here and added to totalSize.
                            duplicate.fileSize= AppDelegate.getFileSizeInMb(model.filePath);
                            totalSize = totalSize+duplicate.fileSize;
                            File file= new File(model.filePath);
                            duplicate.fileName= file.getName();
                            duplicate.createdOn=file.lastModified();
                            duplicate.originalHashKey = model.originalHashKey;
                            // headerId equals the group key, so the sticky list draws one header
                            // per group and the selection code finds group members by it.
                            duplicate.headerId=model.uniqueHashKey;

                            // The type is chosen by substring match on the name, and the first
                            // match wins, in this order: apk, images, documents, videos, audio,
                            // gifs, zip. Example: clip.mp4.zip contains .mp4, so it is typed as a
                            // video.
                            if (duplicate.fileName.contains(".apk") || duplicate.fileName.contains(".Apk")){
                                // The package name is read from the archive through AppDelegate.
                                duplicate.packageName= AppDelegate.getPackageNameByFilePath(context,duplicate.filePath);
                                duplicate.type=context.getResources().getString(R.string.apk);

                            }else if (duplicate.fileName.contains(".jpg") || duplicate.fileName.contains(".JPG") ||
                                    duplicate.fileName.contains(".jpeg") || duplicate.fileName.contains(".JPEG")
                                    || duplicate.fileName.contains(".png") || duplicate.fileName.contains(".PNG") ||
                                    duplicate.fileName.contains(".bmp") || duplicate.fileName.contains(".BMP") ){

                                duplicate.type=context.getResources().getString(R.string.images);

                            }else if (duplicate.fileName.contains(".pdf") || duplicate.fileName.contains(".txt") ||
                                    duplicate.fileName.contains(".doc") || duplicate.fileName.contains(".docx") ){

                                duplicate.type=context.getResources().getString(R.string.document);

                            }else if (duplicate.fileName.contains(".mkv") || duplicate.fileName.contains(".MKV") ||
                                    duplicate.fileName.contains(".mp4") || duplicate.fileName.contains(".MP4") ||
                                    duplicate.fileName.contains(".mov") || duplicate.fileName.contains(".MOV") ||
                                    duplicate.fileName.contains(".3gp") || duplicate.fileName.contains(".3GP")){

                                duplicate.type=context.getResources().getString(R.string.videos);

                            }else if (duplicate.fileName.contains(".ogg") || duplicate.fileName.contains(".OGG") ||
                                    duplicate.fileName.contains(".mp3") || duplicate.fileName.contains(".MP3") ||
                                    duplicate.fileName.contains(".wav") || duplicate.fileName.contains(".WAV")){

                                duplicate.type=context.getResources().getString(R.string.audios);

                            }else if (duplicate.fileName.contains(".gif") || duplicate.fileName.contains(".Gif") ||
                                    duplicate.fileName.contains(".GIF")) {

                                duplicate.type = context.getResources().getString(R.string.gifs);

                            }else if (duplicate.fileName.contains(".zip") || duplicate.fileName.contains(".Zip") ||
                                    duplicate.fileName.contains(".ZIP")) {

                                duplicate.type = context.getResources().getString(R.string.zip);

                            }else {
                                // Unknown types get a single space.
                                duplicate.type=" ";
                            }
                            duplicateFiles.add(duplicate);
                        }
                    }
                }
            }
            // Largest size value first; any order other than asc or desc sorts by size.
            sortByOrder(duplicateFiles,"size");
            listReady = true;
            // The adapter is rebuilt so the new groups and headers are drawn.
            refreshAdapter(duplicateFiles);
            totalItemText.setText(context.getResources().getString(R.string.items)+" : "+duplicateFiles.size());
            progressLayout.setVisibility(View.GONE);
            occupiedText.setText(context.getResources().getString(R.string.occupied)+" : "+AppDelegate.humanReadableByteCount(totalSize.longValue()));
            AppDelegate.Log("find_duplicate_task ","end");
            // Clears every check, then checks all but the oldest copy in each group, so the
            // default clean keeps one file per group.
            resetSorting();
            // The label then shows the total size of the preselected copies.
            updateCleanButton(duplicateFiles);
        }
    }

    /**
     * Recomputes the total from the files on disk rather than from the stored sizes, and keeps it
     * in totalSize for the cached list.
     */
    private void updateSummary(ArrayList<DuplicateFilesModel> duplicateFiles) {

        Double occupiedSize = 0d;
        for (DuplicateFilesModel model : duplicateFiles) {
            double fileSize = AppDelegate.getFileSizeInMb(model.filePath);
            occupiedSize = occupiedSize + fileSize;
        }
        totalSize = occupiedSize;
        occupiedText.setText(context.getResources().getString(R.string.occupied) + " : " + AppDelegate.humanReadableByteCount(occupiedSize.longValue()));
        totalItemText.setText(context.getResources().getString(R.string.items) + " : " + duplicateFiles.size());
    }

    /**
     * Deletes the checked files in the background, then prunes the list on the main thread.
     */
    class DeleteSelectedTask extends AsyncTask<Void, Void, Void> {
        /**
         * Result of the latest delete call, overwritten for each file.
         */
        boolean deleted;
        /**
         * Entries whose file was removed. It is filled in the background and read in
         * onPostExecute, which runs only after doInBackground returns.
         */
        ArrayList<DuplicateFilesModel>deletedFiles =new ArrayList<DuplicateFilesModel>();

        @Override
        protected Void doInBackground(Void... voids) {
            deleteSelectedFiles();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ArrayList<DuplicateFilesModel> removingList =new ArrayList<DuplicateFilesModel>();
            // Adds the remaining copies of groups that lost every partner, so no single-file group
            // stays on screen.
            removingList=collectRelatedFiles(deletedFiles, duplicateFiles, duplicateHashKeys);
            if (removingList!=null || !removingList.isEmpty()){
                deletedFiles.addAll(removingList);
            }
            // removeAll matches entries with the model's equals.
            duplicateFiles.removeAll(deletedFiles);

            adapter.notifyDataSetChanged();
            // Recomputes the summary from the remaining files on disk.
            updateSummary(duplicateFiles);
            progressLayout.setVisibility(View.GONE);
            updateCleanButton(duplicateFiles);
        }

        /**
         * Iterates the static list without changing it. Removal from the list waits for
         * onPostExecute, which keeps this loop free of concurrent modification.
         */
        private void deleteSelectedFiles(){
            for (DuplicateFilesModel model : duplicateFiles) {
                if (model.isSelected) {
                    Log.v("Selected_item ",model.fileName);

                    try {
                        Log.v("checkItem_clean ",model.headerId+" "+model.fileName);
                        File file = new File(model.filePath);
                       // A false return means the file stayed, so it keeps both its entry and its
                       // key.
                       deleted = file.getAbsoluteFile().delete();

                        if (!deleted){
                           // Toasts must be shown on the main thread, hence runOnUiThread from
                           // this background method.
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   Toast.makeText(context,context.getResources().getString(R.string.some_file_unable_delete),Toast.LENGTH_SHORT).show();
                               }
                           });
                            continue;
                        }
                        // The boxed key is passed as an object, so one entry equal to the key is
                        // removed rather than an index. collectRelatedFiles counts what is left.
                        duplicateHashKeys.remove(model.headerId);
                        deletedFiles.add(model);

                    } catch (Exception e) {
                        Log.e("deleting_exception ", e.toString());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,context.getResources().getString(R.string.some_file_unable_delete),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }

    }

   /**
    * Finds the copies that stop being duplicates after a delete. It relies on deleteSelectedFiles
    * having removed one entry from duplicateHashKeys per deleted file, so the counts reflect what
    * remains. notifyList gets each remaining entry of a group that lost a file, so a key counted
    * exactly once there means a group with a single key entry left. The other models of that group
    * that are not in deletedFiles are returned, so they leave the list while their files stay on disk.
    * Example: with two copies and one deleted, or three copies and two deleted, one entry remains
    * and the survivor is returned. With three copies and one deleted, two entries remain,
    * notifyList counts the key twice, and nothing is returned.
    */
   private ArrayList<DuplicateFilesModel> collectRelatedFiles(ArrayList<DuplicateFilesModel> deletedFiles, ArrayList<DuplicateFilesModel> duplicateFiles, ArrayList<Long> duplicateHashKeys) {
       ArrayList<Long> notifyList=new ArrayList<>();
        ArrayList<DuplicateFilesModel> removingList = new ArrayList<DuplicateFilesModel>();
        // Each remaining key entry whose group lost a file is added once. The break stops several
        // deleted files of one group from adding the same entry twice.
        for (Long hashKey:duplicateHashKeys){
            for (DuplicateFilesModel model:deletedFiles){
                if (model.headerId==hashKey){
                    notifyList.add(hashKey);
                    break;
                }
            }
        }

        for (Long key:new HashSet<Long>(notifyList)) {

            if ((Collections.frequency(notifyList,key))==1) {

                for (DuplicateFilesModel model : duplicateFiles) {
                    String hashkey=String.valueOf(model.headerId);
                    // headerId has at most eleven digits and no sign, so parsing its first eleven
                    // digits gives the same value back.
                    long groupKey=parseHashKey(hashkey);

                    // Deleted entries are left out so onPostExecute does not add them a second
                    // time.
                    if (groupKey==key && !deletedFiles.contains(model)){
                        removingList.add(model);
                    }
                }
            }
        }
        return removingList;
    }

    /**
     * Unchecks every entry in both static lists; an empty list is simply skipped.
     */
    private void clearSelections() {
        if ( !duplicateFiles.isEmpty()){
            for (DuplicateFilesModel model : duplicateFiles) {
                model.isSelected = false;
            }
        }

        if ( !backupFiles.isEmpty()){
            for (DuplicateFilesModel model : backupFiles) {
                model.isSelected = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        clearSelections();
    }


    /**
     * Lists image files in every folder that the media store knows to hold images. The query
     * returns each image's DATA path, and the parent folders go into a TreeSet, which drops
     * repeats and sorts them. Each folder's direct children with an image extension in the name
     * are added to the result and hashed, with the hash value not kept. A null cursor leaves no
     * folders and an empty result.
     */
    public ArrayList<String> getImageFiles() {
        String[] mediaColumns = { MediaStore.Images.Media.DATA };
        SortedSet<String> dirList = new TreeSet<String>();
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String pathOfImage, pathOfDb;
        Cursor cursor = (contentUri != null) ? managedQuery(contentUri, mediaColumns, null, null, null) : null;
        String[] arrFolders = null;
        ArrayList<String> allFiles = new ArrayList<String>();
         if (cursor != null) {

             if (cursor.moveToFirst()) {
                 do {
                      pathOfImage = cursor.getString(0);
                      // Cuts at the last slash to get the folder; /storage/DCIM/a.jpg gives
                      // /storage/DCIM.
                      pathOfDb = pathOfImage.substring(0, pathOfImage.lastIndexOf("/"));

                     try {
                         dirList.add(pathOfDb);
                      } catch (Exception e) {

                      }

                 } while (cursor.moveToNext());
             }
         }

         // arrFolders stays null only when the cursor is null, and then dirList is empty, so the
         // loop below never reads it.
         if (cursor != null) {
             arrFolders = new String[dirList.size()];
             dirList.toArray(arrFolders);
         }

         for (int j = 0; j < dirList.size(); j++) {
             File path = new File(arrFolders[j]);
             File[] list = path.listFiles();

             // listFiles returns null for a folder that is gone or unreadable.
             if (list != null) {
                 for (File file : list) {
                     try {
                         if (file.isDirectory()) {
                             file.listFiles();
                         }

                         if (file.getName().contains(".jpg") || file.getName().contains(".JPG") ||
                                 file.getName().contains(".jpeg") || file.getName().contains(".JPEG")
                                 || file.getName().contains(".png") || file.getName().contains(".PNG") ||
                                 file.getName().contains(".bmp") || file.getName().contains(".BMP")) {

                             allFiles.add(file.getAbsolutePath());
                             hashFile(file);
                         }
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                 }
             }
         }
         for (String str:allFiles){
             Log.v("duplicate_jp_files ",str);
         }

        return allFiles;
    }

    /**
     * Checks every copy in each group except one. For each key seen more than once, the group's
     * entries are gathered and sorted by order, and the entry sorted last is left out. With asc
     * the newest comes first and the oldest is kept; with desc the newest is kept. Example:
     * createdOn 100, 200 and 300 with asc sort to 300, 200, 100, leaving 300 and 200 checked.
     */
    private void sortDuplicates(String order) {
        ArrayList<DuplicateFilesModel> finalList=new ArrayList<DuplicateFilesModel>();
        ArrayList<DuplicateFilesModel> tempList=new ArrayList<DuplicateFilesModel>();
        for (Long key:new HashSet<Long>(duplicateHashKeys)) {

            if ((Collections.frequency(duplicateHashKeys,key))>1) {
                // Reused for each group. addAll below has already copied its entries into
                // finalList, and clearing makes room for the next group.
                tempList.clear();
                for (DuplicateFilesModel model : duplicateFiles) {
                    if (model.uniqueHashKey==key){
                        tempList.add(model);
                        sortByOrder(tempList,order);
                    }
                }
                // Removes the entry sorted last, which is the copy left unchecked.
                tempList.remove(tempList.size()-1);
                finalList.addAll(tempList);
            }
        }

        // Entries are found in the shown list by equality and checked in place, then the adapter
        // is told of the change.
        sortByOrder(finalList,order);
        for (Object object: finalList){
            if (duplicateFiles.contains(object)){
                int index=duplicateFiles.indexOf(object);
                duplicateFiles.get(index).isSelected=true;
            }
            System.out.print(object + " ");
        }
        adapter.notifyMe_ExistingDataSet();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Resets the menu icon whenever the screen leaves the foreground.
        gridListButton.setImageResource(R.drawable.icn_menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        gridListButton.setOnClickListener(this);
    }

    /**
     * Reads the whole file into memory, runs it through the shared MD5 digest and returns the
     * result as lower-case hex. BigInteger with signum 1 keeps the value positive, and
     * toString(16) drops leading zeros, so the string can be shorter than 32 characters.
     */
    private String hashFile(File file) throws IOException {
        // Opening and closing a stream first makes a missing or unreadable file fail here with an
        // IOException.
        new FileInputStream(file).close();
        byte[] buffer = FileUtils.readFileToByteArray(file);
        digest.update(buffer, 0, (int)file.length());
        String checkSum=new BigInteger(1, digest.digest(buffer)).toString(16);
        AppDelegate.Log("check_sum_",checkSum);
        return checkSum;
    }

    /**
     * Shows a dropdown below anchorView with three options: uncheck all, check newest and check
     * oldest. Each option clears the option highlights and all checks, applies its choice and
     * updates the clean label. After Constant.delay it highlights itself.
     */
    private void showPopupMenu() {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        final RelativeLayout view = (RelativeLayout) layoutInflater.inflate(R.layout.duplicate_file_pop_up, null);
        // The last argument makes the popup focusable, so it takes touches away from the list
        // while it is open.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);


        final LinearLayout optionLinear=view.findViewById(R.id.optionLin);
        final TextView uncheckAllText=view.findViewById(R.id.uncheckAllTxt);
        final TextView newestText=view.findViewById(R.id.chckNewestTxt);
        final TextView oldestText=view.findViewById(R.id.chckOldestTxt);

        uncheckAllText.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                resetOptionButtons(optionLinear);
                clearSelections();
                adapter.notifyMe_ExistingDataSet();
                // The highlight is applied after a delay, on the main thread through handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uncheckAllText.setBackgroundResource(R.drawable.border);
                        uncheckAllText.setTextColor(context.getResources().getColor(R.color.header_white));
                    }
                },Constant.delay);
                updateCleanButton(duplicateFiles);
            }
        });

        newestText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetOptionButtons(optionLinear);
                clearSelections();
                // asc sorts newest first, so every copy but the oldest in each group is checked.
                sortDuplicates("asc");

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        newestText.setBackgroundResource(R.drawable.border);
                        newestText.setTextColor(context.getResources().getColor(R.color.header_white));
                    }
                },Constant.delay);
                updateCleanButton(duplicateFiles);
            }
        });

        oldestText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetOptionButtons(optionLinear);
                clearSelections();
                // desc sorts oldest first, so every copy but the newest in each group is checked.
                sortDuplicates("desc");

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        oldestText.setBackgroundResource(R.drawable.border);
                        oldestText.setTextColor(context.getResources().getColor(R.color.header_white));
                    }
                },Constant.delay);
                updateCleanButton(duplicateFiles);
            }
        });

        // Consumes a touch outside the popup and closes it; other touches pass on.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        popupWindow.setContentView(view);
        popupWindow.showAsDropDown(anchorView);
    }

    /**
     * Clears the highlight on every child of optionLinear; each child must be a TextView or the
     * cast fails.
     */
    private void resetOptionButtons(LinearLayout optionLinear) {
        for (int i=0;i<optionLinear.getChildCount();i++) {
            TextView textView = (TextView) optionLinear.getChildAt(i);
            textView.setBackgroundResource(0);
            textView.setTextColor(context.getResources().getColor(R.color.header_white));
        }
    }

    /**
     * Sorts in place. desc puts the oldest createdOn first, asc the newest first, and any other
     * string the largest fileSize first; the times are widened to double for the compare.
     */
    private void sortByOrder(ArrayList<DuplicateFilesModel> tempList, String order) {
        if (order.equalsIgnoreCase("desc")) {
            Collections.sort(tempList, new Comparator<DuplicateFilesModel>() {
                @Override
                public int compare(DuplicateFilesModel duplicate, DuplicateFilesModel model2) {
                    return Double.compare(duplicate.createdOn, model2.createdOn);
                }
            });
        }else  if (order.equalsIgnoreCase("asc")) {
            Collections.sort(tempList, new Comparator<DuplicateFilesModel>() {
                @Override
                public int compare(DuplicateFilesModel duplicate, DuplicateFilesModel model2) {
                    return Double.compare(model2.createdOn, duplicate.createdOn);
                }
            });
        }else{
            Collections.sort(tempList, new Comparator<DuplicateFilesModel>() {
                @Override
                public int compare(DuplicateFilesModel duplicate, DuplicateFilesModel model2) {
                    return Double.compare(model2.fileSize, duplicate.fileSize);
                }
            });
        }
    }

    /**
     * Package-added broadcasts carry a package: URI, so the filter needs this data scheme to match
     * them.
     */
    private void registerInstallReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(installAppReceiver, filter);
    }
    public BroadcastReceiver installAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || intent.getAction().equals(Intent.ACTION_INSTALL_PACKAGE)) {
                // Strips the scheme to get the bare package name.
                String packageName = intent.getDataString().replace("package:", "");
                Log.i("Installed:", packageName + "package name of the program");
                AppDelegate.Log("on_installed ","called_fragment");
                AppInstallTask appInstallTask = new AppInstallTask(packageName);
                // Runs on the thread pool, so it does not wait behind a scan on the default serial
                // executor.
                appInstallTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

    /**
     * Adds a newly installed app to the shared app list in the background, then refreshes this
     * screen's list.
     */
    class AppInstallTask extends AsyncTask<Void, Void, Void> {
        String packageName;

        public AppInstallTask(String name) {
            this.packageName = name;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            addInstalledApp(packageName);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Builds an AppsModel for the package, with its system flag, and adds it to
     * AppController.appsModelArrayList unless a model with the same package name is already there.
     * A package that cannot be found is logged and nothing is added.
     */
    private void addInstalledApp(String pkgName) {
        AppDelegate.Log("size_of_main_list ", AppController.appsModelArrayList.size() + " ");
        PackageManager manager;
        manager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = null;
            AppsModel appsModel = null;

            appInfo = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            appsModel = new AppsModel(context, manager, appInfo);

            appsModel.setSystemApp(AppController.isSystemPackage(appInfo));

            if (!isAppListed(pkgName)) {
                AppController.appsModelArrayList.add(appsModel);
            }
            AppDelegate.Log("size_of_main_list_after", AppController.appsModelArrayList.size() + " ");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches package names without regard to case and stops at the first hit.
     */
    private boolean isAppListed(String pkgName) {
        boolean flag = false;
        for (AppsModel model:AppController.appsModelArrayList) {
            if (model.getPackageName().equalsIgnoreCase(pkgName)) {
                flag=true;
                break;
            }
        }
        return flag;
    }

    @Override
    public void onDestroy() {
        // Unregistering fails if the receiver is not registered; the error is only logged, so
        // destruction goes on.
        try{
            unregisterReceiver(installAppReceiver);
        }catch (Exception e){
            AppDelegate.LogE(e);
        }
        // A scan still running for this screen shows nothing; a new screen scans again.
        if (findDuplicatesTask != null) {
            // false lets the background work finish without an interrupt.
            findDuplicatesTask.cancel(false);
        }
        super.onDestroy();
    }

    /**
     * Default selection: clear all checks, then check every copy but the oldest in each group.
     */
    private void resetSorting(){
        clearSelections();
        sortDuplicates("asc");
    }

    /**
     * Sums fileSize over the checked entries; with none checked, the label shows no amount. The
     * sum is cast to long before it is formatted.
     */
    private void updateCleanButton(ArrayList<DuplicateFilesModel> duplicateFiles) {
        double occupiedSize=0d;
        for (DuplicateFilesModel model : duplicateFiles) {

            if (model.isSelected) {
                occupiedSize = occupiedSize + model.fileSize;
            }
        }
        if (occupiedSize!=0){
            cleanText.setText(context.getResources().getString(R.string.clean)+"("+AppDelegate.humanReadableByteCount((long)occupiedSize)+")");
        }else{
            cleanText.setText(context.getResources().getString(R.string.clean));
        }
    }

}
