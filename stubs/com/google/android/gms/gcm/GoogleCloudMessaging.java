/* Stand-in for Google Play services, which needs the Play services app on a device: only what the app calls. */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/** Registers this device for cloud messages: gives a new registration id; no message ever arrives. */
public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        return UUID.randomUUID().toString();
    }
}
