/* Stand-in for Google Play services, which needs the Play services app on a device: only what the app calls. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker's image: a bitmap, a drawable resource, or the default pin of a hue. */
public final class BitmapDescriptor {

    public final Bitmap bitmap;
    public final int resourceId;
    public final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
