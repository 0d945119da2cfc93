/* Stand-in for Google Play services, which needs the Play services app on a device: only what the app calls. */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class MapsInitializer {

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
