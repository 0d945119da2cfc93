/* Stand-in for Google Play services, which needs the Play services app on a device: only what the app calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A move of the camera, from where it is to where it goes. */
public abstract class CameraUpdate {

    abstract CameraPosition apply(CameraPosition from);
}
