/*
 * Scans five storage folders, whose paths come from Constant, on a pooled background thread. Each
 * visible file is sorted into one of six shared static lists of WhatsAppDataModel records, and the
 * screen then shows one summary row for each non-empty list with its file count and summed size.
 * onCreate calls initViews, which binds the toolbar and list views and starts LoadFilesTask. That
 * task clears the lists, runs the five recursive scanners in order under a lock, and on completion
 * hands the lists to showCategories, which builds categoryModels, the total size text and the
 * adapter. Tapping a row maps its position to a category type string, and getRelatedDataList maps
 * that string back to the matching shared list.
 */
package uninstall.apps.uninstall.free;

import Adaptors.WhatsAppAdaptor;

import AppDelegate.AppDelegate;

import Constants.Constant;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import interfaces.OnGetItemPosition;
import interfaces.RecyclerClickListener;

import java.io.File;
import java.util.ArrayList;

import model.WhatsAppCategoryModel;
import model.WhatsAppDataModel;

/**
 * The activity serves as the click listener for the two toolbar buttons and as the item callback
 * for the list rows, so it is passed twice to WhatsAppAdaptor in showCategories.
 */
public class WhatsAppActivity extends AppCompatActivity implements View.OnClickListener, OnGetItemPosition, RecyclerClickListener {
    /**
     * Set to this activity in initViews; used to resolve resource strings in every scanner and to
     * build the Intent in openCategory.
     */
    private Context context;

    /*creating object for each of the category based list to store the related data*/
    private static ArrayList<WhatsAppDataModel> imagesList = new ArrayList<>();
    private static ArrayList<WhatsAppDataModel> videosList = new ArrayList<>();
    private static ArrayList<WhatsAppDataModel> audioList = new ArrayList<>();
    private static ArrayList<WhatsAppDataModel> voiceList = new ArrayList<>();
    private static ArrayList<WhatsAppDataModel> statusImagesList = new ArrayList<>();
    private static ArrayList<WhatsAppDataModel> statusVideosList = new ArrayList<>();

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Holds one entry per non-empty list, in the fixed order that showCategories appends them; the
     * adapter's row positions index straight into this list.
     */
    private ArrayList<WhatsAppCategoryModel> categoryModels = new ArrayList<>();
    private WhatsAppAdaptor adaptor;
    private TextView totalMemoryText, titleText;
    private ImageButton backButton, tipButton;

    /**
     * The sum of the six category sizes from the last showCategories call. It is kept as a field
     * so that the Runnable setting the toolbar text can read it.
     */
    private double totalSize = 0.00;
    private RelativeLayout viewAnchor;
    private PopupWindow tipPopup;
    public static WhatsAppActivity whatsAppObj;
    /**
     * Kept so that onDestroy can cancel the load this instance started.
     */
    private LoadFilesTask loadFilesTask;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whatsapp_activity);
        initViews();
    }

    private void initViews() {
        context = WhatsAppActivity.this;
        progressBar = findViewById(R.id.pgBar);
        recyclerView = findViewById(R.id.whatsAppRv);
        //for setting the linear layout for the recycler view
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        //for the toolbar operation
        totalMemoryText = findViewById(R.id.totalMemoryTxt);
        titleText = findViewById(R.id.titleTxt);
        titleText.setText(context.getResources().getString(R.string.whatsapp_cleaner));
        backButton = findViewById(R.id.backImgBtn);
        backButton.setOnClickListener(this);
        tipButton = findViewById(R.id.tipImgBtn);
        tipButton.setOnClickListener(this);
        viewAnchor = findViewById(R.id.viewAnchor);
        loadFilesTask = new LoadFilesTask();
        // THREAD_POOL_EXECUTOR lets the scan run alongside other tasks instead of waiting on the
        // default serial executor, so two instances can scan at once; the lock in doInBackground
        // guards against that.
        loadFilesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//starting async task to get files from local
    }

    /**
     * Walks parentDir depth-first on the worker thread. Each non-hidden file becomes a
     * WhatsAppDataModel that is appended to the static imagesList, at every depth. The returned
     * list and the log lines hold only the paths found directly in parentDir, because the list
     * from each recursive call is not merged in. If listFiles gives null, as it does for a missing
     * or unreadable folder, the method returns an empty list and adds nothing.
     */
    public ArrayList<String> getImages(File parentDir) {
        ArrayList<String> fileslist = new ArrayList<>();
        File[] file = parentDir.listFiles();
        if (file != null) {
            for (int i = 0; i < file.length; i++) {
                // The directory test comes before the dot test, so hidden folders are still
                // walked; only hidden files are skipped.
                if (file[i].isDirectory()) {
                    getImages(file[i]);
                } else if (!file[i].getName().startsWith(".")) { //to exclude hidden files from the searching
                    fileslist.add(file[i].getAbsolutePath());
                    WhatsAppDataModel imagesObj = new WhatsAppDataModel();
                    imagesObj.name = file[i].getName();
                    imagesObj.createdOn = file[i].lastModified();
                    imagesObj.filepath = file[i].getAbsolutePath();
                    // The date is formatted as day, month and year with dots, and the dots are
                    // removed before parsing. The two-digit day, the two-digit month and the
                    // four-digit year therefore join into one number, so every file modified on
                    // the same day shares a headerId, and a day below 10 loses its leading zero
                    // and gives a seven-digit value.
                    imagesObj.headerId = Long.parseLong(AppDelegate.convertMillisToDate(file[i].lastModified(), "dd.MM.yyyy").replace(".", ""));
                    // This value is used only as a number to add up; showCategories sums these per
                    // category and for the toolbar total.
                    imagesObj.size = AppDelegate.getFileSizeInMb("" + file[i]);
                    // Each record is tagged with the same resource string that showCategories and
                    // getRelatedDataList compare against.
                    imagesObj.type = context.getResources().getString(R.string.images_messages);
                    imagesList.add(imagesObj);
                }
            }

            for (String file1 : fileslist) {
                Log.v("whatsapp_images ", file1);
            }
        }
        return fileslist;
    }

    /**
     * Works the same way as getImages, but entries go to videosList and carry the video type
     * string; every visible file counts, whatever its extension.
     */
    public ArrayList<String> getVideo(File parentDir) {
        ArrayList<String> fileslist = new ArrayList<>();
        File[] file = parentDir.listFiles();
        if (file != null) {
            for (int i = 0; i < file.length; i++) {
                if (file[i].isDirectory()) {
                    getVideo(file[i]);
                } else if (!file[i].getName().startsWith(".")) { //to exclude hidden files from the searching
                    fileslist.add(file[i].getAbsolutePath());
                    WhatsAppDataModel videoObj = new WhatsAppDataModel();
                    videoObj.name = file[i].getName();
                    videoObj.createdOn = file[i].lastModified();
                    videoObj.filepath = file[i].getAbsolutePath();
                    videoObj.headerId = Long.parseLong(AppDelegate.convertMillisToDate(file[i].lastModified(), "dd.MM.yyyy").replace(".", ""));
                    videoObj.size = AppDelegate.getFileSizeInMb("" + file[i]);
                    videoObj.type = context.getResources().getString(R.string.video_messages);
                    videosList.add(videoObj);
                }
            }

            for (String file1 : fileslist) {
                Log.v("whatsapp_video ", file1);
            }
        }
        return fileslist;
    }

    /**
     * Works the same way as getImages for the audio folder; entries go to audioList with the audio
     * type string.
     */
    public ArrayList<String> getAudio(File parentDir) {
        ArrayList<String> fileslist = new ArrayList<>();
        File[] file = parentDir.listFiles();
        if (file != null) {
            for (int i = 0; i < file.length; i++) {
                if (file[i].isDirectory()) {
                    getAudio(file[i]);
                } else if (!file[i].getName().startsWith(".")) { //to exclude hidden files from the searching
                    fileslist.add(file[i].getAbsolutePath());
                    WhatsAppDataModel audioObj = new WhatsAppDataModel();
                    audioObj.name = file[i].getName();
                    audioObj.createdOn = file[i].lastModified();
                    audioObj.filepath = file[i].getAbsolutePath();
                    audioObj.headerId = Long.parseLong(AppDelegate.convertMillisToDate(file[i].lastModified(), "dd.MM.yyyy").replace(".", ""));
                    audioObj.size = AppDelegate.getFileSizeInMb("" + file[i]);
                    audioObj.type = context.getResources().getString(R.string.audio_messages);
                    audioList.add(audioObj);
                }
            }

            for (String file1 : fileslist) {
                Log.v("whatsapp_audio ", file1);
            }
        }
        return fileslist;
    }


    /**
     * Works the same way as getImages for the voice folder; entries go to voiceList with the voice
     * type string.
     */
    public ArrayList<String> getVoice(File parentDir) {
        ArrayList<String> fileslist = new ArrayList<>();
        File[] file = parentDir.listFiles();
        if (file != null) {
            for (int i = 0; i < file.length; i++) {
                if (file[i].isDirectory()) {
                    getVoice(file[i]);
                } else if (!file[i].getName().startsWith(".")) { //to exclude hidden files from the searching
                    fileslist.add(file[i].getAbsolutePath());
                    WhatsAppDataModel voiceObj = new WhatsAppDataModel();
                    voiceObj.name = file[i].getName();
                    voiceObj.createdOn = file[i].lastModified();
                    voiceObj.filepath = file[i].getAbsolutePath();
                    voiceObj.headerId = Long.parseLong(AppDelegate.convertMillisToDate(file[i].lastModified(), "dd.MM.yyyy").replace(".", ""));
                    voiceObj.size = AppDelegate.getFileSizeInMb("" + file[i]);
                    voiceObj.type = context.getResources().getString(R.string.voice_messages);
                    voiceList.add(voiceObj);
                }
            }

            for (String file1 : fileslist) {
                Log.v("whatsapp_audio ", file1);
            }
        }
        return fileslist;
    }

    /**
     * Walks the status folder like the other scanners, but each visible file goes into exactly one
     * of two lists, decided by its name.
     */
    public ArrayList<String> getWhatsStatusData(File parentDir) {
        ArrayList<String> fileList = new ArrayList<>();
        File[] file = parentDir.listFiles();
        if (file != null) {
            for (int i = 0; i < file.length; i++) {
                if (file[i].isDirectory()) {
                    getWhatsStatusData(file[i]);
                } else if (!file[i].getName().startsWith(".")) { //to exclude hidden files from the searching
                    // The check is a substring match on a fixed set of all-lowercase and
                    // all-uppercase image extensions, and a name that matches none goes to
                    // statusVideosList. For example, clip.mp4 becomes a status video and photo.JPG
                    // a status image, while photo.Jpg matches none of the listed spellings and so
                    // counts as a video. A name such as a.png.mp4 contains .png and counts as an
                    // image.
                    if (!file[i].getName().contains(".jpg") && !file[i].getName().contains(".JPG") && !file[i].getName().contains(".jpeg") && !file[i].getName().contains(".JPEG") && !file[i].getName().contains(".png") && !file[i].getName().contains(".PNG") && !file[i].getName().contains(".bmp") && !file[i].getName().contains(".BMP")) {
                        fileList.add(file[i].getAbsolutePath());
                        WhatsAppDataModel statusData = new WhatsAppDataModel();
                        statusData.name = file[i].getName();
                        statusData.createdOn = file[i].lastModified();
                        statusData.filepath = file[i].getAbsolutePath();
                        statusData.headerId = Long.parseLong(AppDelegate.convertMillisToDate(file[i].lastModified(), "dd.MM.yyyy").replace(".", ""));
                        statusData.size = AppDelegate.getFileSizeInMb("" + file[i]);
                        statusData.type = context.getResources().getString(R.string.whats_status_videos);
                        statusVideosList.add(statusData);
                    } else {
                        fileList.add(file[i].getAbsolutePath());
                        WhatsAppDataModel statusData = new WhatsAppDataModel();
                        statusData.name = file[i].getName();
                        statusData.createdOn = file[i].lastModified();
                        statusData.filepath = file[i].getAbsolutePath();
                        statusData.headerId = Long.parseLong(AppDelegate.convertMillisToDate(file[i].lastModified(), "dd.MM.yyyy").replace(".", ""));
                        statusData.size = AppDelegate.getFileSizeInMb("" + file[i]);
                        statusData.type = context.getResources().getString(R.string.whats_status_images);
                        statusImagesList.add(statusData);
                    }
                }
            }

            for (String file1 : fileList) {
                Log.v("whatsapp_status_details", file1);
            }
        }
        return fileList;
    }

    /**
     * position indexes categoryModels rather than a fixed category, because empty categories are
     * left out; with no images, for example, position 0 is the video row.
     */
    @Override
    public void onClickItem(int position) {
        AppDelegate.Log("WhatsAppCategory ", categoryModels.get(position).type);
        openCategory(categoryModels.get(position).type);
    }

    /**
     * desc is only logged; the category opened still comes from categoryModels at position, as in
     * onClickItem.
     */
    @Override
    public void getItemPosition(String desc, Integer position) {
        AppDelegate.Log("WhatsAppCategory ", desc);
        openCategory(categoryModels.get(position).type);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImgBtn:
                onBackPressed();
                break;
            case R.id.tipImgBtn:
                // Shows the cleaning tip text in a popup placed relative to viewAnchor.
                AppDelegate.showTipPopUp(context, tipPopup, context.getResources().getString(R.string.clean_whatsapp_tip), viewAnchor);
                break;
        }
    }

    //for showing the data for each of the type of category based fie data
    private void showCategories(ArrayList<WhatsAppDataModel> imagesList, ArrayList<WhatsAppDataModel> videosList, ArrayList<WhatsAppDataModel> audioList, ArrayList<WhatsAppDataModel> voiceList, ArrayList<WhatsAppDataModel> statusImagesList, ArrayList<WhatsAppDataModel> statusVideosList) {
        // Called from onPostExecute on the UI thread, with the static lists passed in under the
        // same names. Each list is summed on its own, and totalSize is reset so that a repeated
        // call does not carry over an older total.
        double imagesSize = 0, videosSize = 0, audioSize = 0, voiceSize = 0, statusImageSize = 0, statusVideosSize = 0;
        totalSize = 0.0;
        WhatsAppCategoryModel categoryModel;
        // An empty list adds no row, so categoryModels always keeps the order images, videos,
        // audio, voice, status images, status videos, minus the empty ones.
        if (!imagesList.isEmpty()) {
            //to get the total size of imagelist file
            for (WhatsAppDataModel obj : imagesList) {
                imagesSize += obj.size;
            }
            categoryModel = new WhatsAppCategoryModel();
            categoryModel.type = context.getResources().getString(R.string.images_messages);
            // Each category stores its sum in its own size field on WhatsAppCategoryModel, while
            // totalCount holds the number of files in it.
            categoryModel.imagesize = imagesSize;
            categoryModel.totalCount = imagesList.size();
            categoryModels.add(categoryModel);
        }
        if (!videosList.isEmpty()) {
            //to get the total size of videolist file
            for (WhatsAppDataModel obj : videosList) {
                videosSize += obj.size;
            }
            categoryModel = new WhatsAppCategoryModel();
            categoryModel.type = context.getResources().getString(R.string.video_messages);
            categoryModel.videosize = videosSize;
            categoryModel.totalCount = videosList.size();
            categoryModels.add(categoryModel);
        }
        if (!audioList.isEmpty()) {
            //to get the total size of audiolist file
            for (WhatsAppDataModel obj : audioList) {
                audioSize += obj.size;
            }
            categoryModel = new WhatsAppCategoryModel();
            categoryModel.type = context.getResources().getString(R.string.audio_messages);
            categoryModel.audiosize = audioSize;
            categoryModel.totalCount = audioList.size();
            categoryModels.add(categoryModel);
        }
        if (!voiceList.isEmpty()) {
            //to get the total size of voicelist file
            for (WhatsAppDataModel obj : voiceList) {
                voiceSize += obj.size;
            }
            categoryModel = new WhatsAppCategoryModel();
            categoryModel.type = context.getResources().getString(R.string.voice_messages);
            categoryModel.voicesize = voiceSize;
            categoryModel.totalCount = voiceList.size();
            categoryModels.add(categoryModel);
        }
        if (!statusImagesList.isEmpty()) {
            //to get the total size of status images file
            for (WhatsAppDataModel obj : statusImagesList) {
                statusImageSize += obj.size;
            }
            categoryModel = new WhatsAppCategoryModel();
            categoryModel.type = context.getResources().getString(R.string.whats_status_images);
            categoryModel.statusimagesize = statusImageSize;
            categoryModel.totalCount = statusImagesList.size();
            categoryModels.add(categoryModel);
        }
        if (!statusVideosList.isEmpty()) {
            //to get the total size of status videos file
            for (WhatsAppDataModel obj : statusVideosList) {
                statusVideosSize += obj.size;
            }
            categoryModel = new WhatsAppCategoryModel();
            categoryModel.type = context.getResources().getString(R.string.whats_status_videos);
            categoryModel.statusvideosize = statusVideosSize;
            categoryModel.totalCount = statusVideosList.size();
            categoryModels.add(categoryModel);
        }

        //set the total size of all categories
        totalSize = imagesSize + videosSize + audioSize + voiceSize + statusImageSize + statusVideosSize;
        AppDelegate.humanReadableByteCount((long) totalSize);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Because this already runs on the UI thread, runOnUiThread runs the Runnable at once
            // rather than posting it for later.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    totalMemoryText.setText(AppDelegate.humanReadableByteCount((long) totalSize));
                    AppDelegate.setTextWithTwoSize(totalMemoryText, 1.2f, 0.7f);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    totalMemoryText.setText(AppDelegate.humanReadableByteCount((long) totalSize));
                    AppDelegate.setTextWithTwoSize(totalMemoryText, 1.2f, 0.7f);
                }
            });
        }

        // A new adapter is created over categoryModels on each call; categoryModels was cleared in
        // onPreExecute, so it holds only this load's rows.
        adaptor = new WhatsAppAdaptor(context, categoryModels, "", WhatsAppActivity.this, WhatsAppActivity.this);
        recyclerView.setAdapter(adaptor);//for setting the adapter on the recycler view
    }


    //for getting the list item based on the type from the list of specific category
    public ArrayList<WhatsAppDataModel> getRelatedDataList(Context mContext, String typeVal) {
        // The returned list is the shared static list itself, not a copy, so a caller that removes
        // entries also changes what every instance sees. Matching is case-insensitive against
        // resource strings resolved through mContext, and any string that matches none of the
        // five, the voice type included, falls through to voiceList.
        ArrayList<WhatsAppDataModel> mainList = new ArrayList<>();
        if (typeVal.equalsIgnoreCase(mContext.getResources().getString(R.string.images_messages))) {
            mainList = imagesList;
        } else if (typeVal.equalsIgnoreCase(mContext.getResources().getString(R.string.video_messages))) {
            mainList = videosList;
        } else if (typeVal.equalsIgnoreCase(mContext.getResources().getString(R.string.audio_messages))) {
            mainList = audioList;
        } else if (typeVal.equalsIgnoreCase(mContext.getResources().getString(R.string.whats_status_images))) {
            mainList = statusImagesList;
        } else if (typeVal.equalsIgnoreCase(mContext.getResources().getString(R.string.whats_status_videos))) {
            mainList = statusVideosList;
        } else {
            mainList = voiceList;
        }

        return mainList;
    }


    //opening the related category activity for showing the files based on the key
    private void openCategory(String type) {
        // The category is passed only as its display type string under Constant.TYPE, so the
        // receiver must compare it with the same resource strings.
        startActivity(new Intent(context, WhatsSpecificCategoryActivity.class).putExtra(Constant.TYPE, type));
    }

    //async task class for local storage
    class LoadFilesTask extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on the UI thread before the worker starts, so it can touch categoryModels and the
         * progress bar directly.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // categoryModels is cleared, because showCategories only ever appends to it.
            categoryModels.clear();
            progressBar.setVisibility(View.VISIBLE);//set the visibility of progressbar as visible to show the loading
            AppDelegate.Log("Task_Started ", "started");

        }

        @Override
        protected Void doInBackground(Void... params) {
            // The scans run one after another on the worker thread. They only fill the static
            // lists; the UI is updated later, in onPostExecute. The lists are cleared first, so a
            // second load in the same process does not add every file again, and the lock keeps a
            // load of a recreated screen from clearing or filling them while an earlier one runs.
            synchronized (imagesList) {
                imagesList.clear();
                videosList.clear();
                audioList.clear();
                voiceList.clear();
                statusImagesList.clear();
                statusVideosList.clear();
                // Each scanner is independent: a missing folder just leaves its list empty, and
                // that category then gets no row.
                getImages(new File(Constant.whatsappimagesfilepath));
                getVideo(new File(Constant.whatsappvideofilepath));
                getAudio(new File(Constant.whatsappaudiofilepath));
                getVoice(new File(Constant.whatsappvoicefilepath));
                getWhatsStatusData(new File(Constant.whatsappstatusfilepath));
            }

            // The task reports nothing through its result; onPostExecute reads the static lists
            // instead.
            return null;
        }

        /**
         * AsyncTask calls this on the UI thread only when the task was not cancelled, so a
         * destroyed screen never reaches showCategories.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            //Once all the searching will finished onPostExecute will called
            AppDelegate.Log("Task_Started ", "ended");
            // The lists are read here without the lock, after this task's own scan has finished.
            showCategories(imagesList, videosList, audioList, voiceList, statusImagesList, statusVideosList);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // A load still running for this screen shows nothing; a new screen loads again.
        if (loadFilesTask != null) {
            // Passing false does not interrupt the worker, so the scan still runs to the end and
            // refills the static lists; only onPostExecute is skipped.
            loadFilesTask.cancel(false);
        }
        super.onDestroy();
    }
}
