package uninstall.apps.uninstall.free.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called if InstanceID token is updated; starts the registration service again.
     */
    @Override
    public void onTokenRefresh() {
        // The service fetches and stores a new token and subscribes again to the topics.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
