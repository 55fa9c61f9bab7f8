/*
 * Forwards every received intent, unchanged, to the PackageRemoveReceiver given at construction.
 * The IntentFilter supplied at registration decides which broadcasts arrive.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import interfaces.PackageRemoveReceiver;

public class PackageRemoverBroadcastReceiver extends BroadcastReceiver {

    private Context context;

    private PackageRemoveReceiver packageRemoveReceiver;

    public PackageRemoverBroadcastReceiver(Context context,
                                           PackageRemoveReceiver packageRemoveReceiver) {

        this.context = context;
        this.packageRemoveReceiver = packageRemoveReceiver;

    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // The callback must be non-null, or every broadcast throws a NullPointerException here.
        packageRemoveReceiver.getPackageRemoveDetail(intent);
    }


}
