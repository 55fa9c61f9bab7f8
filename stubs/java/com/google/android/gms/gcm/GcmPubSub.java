// Stand-in for the Google Cloud Messaging library's GcmPubSub; subscribe stores and sends
// nothing.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {

    private static GcmPubSub instance;

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) {
            instance = new GcmPubSub();
        }
        return instance;
    }

    /**
     * Any topic passes; the library rejects malformed topics.
     */
    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
    }
}
