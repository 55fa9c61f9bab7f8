/*
 * Reads the installed applications on a background thread and turns each into an AppsModel flagged
 * as system or not, reporting progress per entry and leaving out this app's own package. The
 * finished list is cached in lastResult and handed again to each new start. A reload happens only
 * when a content change is flagged or nothing is cached yet. Reset drops the cache and unregisters
 * the receiver.
 */
package loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import interfaces.ProgressCallBack;

import java.util.ArrayList;
import java.util.List;

import loader.cache.IconCache;

import model.AppsModel;

import receiver.ApplicationsReceiver;

/**
 * Menyiapkan sebuah loader dalam aktivitas yang akan
 * dijadikan list seperti aplikasi sistem, aplikasi pihak ketiga
 * dll
 */
public class AppsLoader extends AsyncTaskLoader<List<AppsModel>> {
    /**
     * Cached list from the last load, kept until reset so a restart can show it without reloading.
     */
    private List<AppsModel> lastResult;
    private final PackageManager packageManager;
    private IconCache iconCache;
    Context context;
    ProgressCallBack progressCallBack;
    /**
     * Created on the first start and unregistered and cleared in onReset, so a start after a reset
     * builds a new one.
     */
    private ApplicationsReceiver applicationsReceiver;



    public AppsLoader(Context context, IconCache iconCache, ProgressCallBack progressCallBack) {
        super(context);
        this.context = context;
        this.progressCallBack = progressCallBack;
        packageManager = getContext().getPackageManager();
        this.iconCache = iconCache;
         }
    /**
     * Memeriksa apakah aplikasi merupakan bagian dari sistem
     * @return true jika aplikasi merupakan aplikasi sistem
     */
    private boolean isSystemApp(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Method ini digunakan untuk load semua informasi aplikasi
     */
    @Override
    public List<AppsModel> loadInBackground() {
        List<ApplicationInfo> applicationInfo = packageManager.getInstalledApplications(
                PackageManager.GET_META_DATA);
        List<AppsModel> apps = new ArrayList<AppsModel>(applicationInfo.size());
        int count = 0;
        for (ApplicationInfo info : applicationInfo) {
            AppsModel app = new AppsModel(context,context.getPackageManager(), info);
            app.setSystemApp(isSystemApp(info));
            apps.add(app);
            count++;
            // Reports a zero-based index against the last index: with three apps the calls are
            // 0/2, 1/2, 2/2.
            progressCallBack.OnProgress(count - 1,applicationInfo.size()-1);
        }
        // Drops the entry whose package name equals this app's own package name.
        for (int i=0;i<apps.size();i++){
            if (apps.get(i).getPackageName().equals(getContext().getPackageName()))
                apps.remove(i);
        }
        return apps;
    }

    /**
     * Menyimpan hasil terakhir dan mengirimkannya bila loader sedang berjalan
     */
    @Override
    public void deliverResult(List<AppsModel> apps) {
        // After a reset a non-null result is discarded; a null one still falls through and clears
        // the cache.
        if (isReset()) {
            if (apps != null) {
                return;
            }
        }
        lastResult = apps;

        if (isStarted()) {
            super.deliverResult(apps);
        }

    }

    @Override
    protected void onStartLoading() {
        // Shows the cached list at once, before any reload begins.
        if (lastResult != null) {
            deliverResult(lastResult);
        }
        if (applicationsReceiver == null) {
            applicationsReceiver = new ApplicationsReceiver(this);

        }
        //Cek perubahan konten
        if (takeContentChanged()) {
            forceLoad();
        } else if (lastResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Stops any background load still running so its result is not delivered while stopped.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        // Drops the cached list so the next start has to load again.
        if (lastResult != null) {
            lastResult = null;
        }
        if (applicationsReceiver != null) {
            getContext().unregisterReceiver(applicationsReceiver);
            applicationsReceiver = null;
        }
    }

    @Override
    public void onCanceled(List<AppsModel> apps) {
        super.onCanceled(apps);
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
    }
}
