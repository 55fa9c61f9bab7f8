/*
 * Turns package install, removal and change broadcasts into a content-changed signal for an
 * AppsLoader.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import loader.AppsLoader;

/**
 * Registers itself on the loader's context when created and makes the loader reload whenever a
 * package is added, removed or changed. The loader unregisters it on reset.
 */
public class ApplicationsReceiver extends BroadcastReceiver {

    private final AppsLoader loader;

    public ApplicationsReceiver(AppsLoader loader) {
        this.loader = loader;

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry package: URIs as their data, so without this scheme the filter
        // would match none of them.
        filter.addDataScheme("package");
        loader.getContext().registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not inspected; all three actions trigger the same reload.
        loader.onContentChanged();
    }
}
