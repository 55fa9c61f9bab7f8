/*
 * Builds the File for name plus ".apk" in the app folder on external storage, making the folder
 * first. For example, "Notes" becomes <app folder>/Notes.apk.
 */
package utils;

import Constants.Constant;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * Returns the file name + ".apk" inside the app folder on external storage, creating the
     * folder if needed. The file itself is not created.
     */
    public File generateFile(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), Constant.APP_FOLDER_NAME);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, name + ".apk");
    }
}
