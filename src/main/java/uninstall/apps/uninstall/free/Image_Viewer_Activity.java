package uninstall.apps.uninstall.free;

import Adaptors.ImageAdaptor;

import AppDelegate.AppDelegate;

import Constants.Constant;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

import model.mediaModel;

/**
 * Image viewer activity
 * This class shows the preview of images
 *
 */
public class Image_Viewer_Activity extends AppCompatActivity {

    private Context context;
    private ViewPager viewPager;

    private ArrayList<mediaModel> mediaList = new ArrayList<>();
    //adaptor for images
    private ImageAdaptor adapter;

    /**
     * Index of the page to open, taken from the intent with a default of 0. It is unboxed in
     * setCurrentItem.
     */
    private Integer position;
    private ArrayList<File> fileList = new ArrayList<>();

    /**
     * this method initiates the activity
     *
     * @param savedInstanceState s
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer);

        initViews();
    }

    /**
     * this method initialize the views
     */
    private void initViews() {
        context = this;// storing the current context

        viewPager = findViewById(R.id.Imagepager);

        if (getIntent() != null) {
            position = getIntent().getIntExtra(Constant.POSITION, 0);
            // File paths as strings, passed under Constant.FROM.
            ArrayList<String> list = getIntent().getStringArrayListExtra(Constant.FROM);

            // filling the list that contains file list
            if (!list.isEmpty()) {
                for (String path : list) {
                    fileList.add(new File(path));
                }
            }

            // loading list to the pager adapter
            loadMedia(fileList);
        }
    }

    /**
     * this method loads media to the main media list
     *
     * @param list list of the file to be inserted
     */
    private void loadMedia(ArrayList<File> list) {
        mediaList.clear();
        // loop to iterate through image file list and setting their necessary properties.
        for (File file : list) {

            // Each file gets its own try, so a failure on one file skips only that file and the
            // rest still load.
            try {
                mediaModel item = new mediaModel();
                item.firstImagePath = file.toString();

                // file name is created from fetched path so i have split it by '/'.
                String splitPath[] = file.toString().split("/");
                item.fileName = splitPath[splitPath.length - 1];

                item.filePath = file.toString();
                item.fileSize = AppDelegate.getFileSizeInMb(file.toString());
                // File.lastModified returns 0 when the file does not exist.
                item.fileCreatedOn = file.lastModified();
                mediaList.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        adapter = new ImageAdaptor(context, mediaList, context.getResources().getString(R.string.images));
        viewPager.setAdapter(adapter);
        // ViewPager treats a limit below 1 as 1, so the neighbouring pages are still kept.
        viewPager.setOffscreenPageLimit(0);

        // This must come after setAdapter, or the requested page cannot be selected.
        viewPager.setCurrentItem(position);

    }


}
