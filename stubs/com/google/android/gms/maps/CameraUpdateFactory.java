/* Stand-in for Google Play services, which needs the Play services app on a device: only what the app calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition from) {
                return new CameraPosition(target, from.zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition from) {
                return new CameraPosition(target, zoom);
            }
        };
    }

    /** Centres the bounds and takes the zoom at which their larger span fills a 256-pixel tile. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition from) {
                double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                        bounds.northeast.longitude - bounds.southwest.longitude);
                float zoom = (float) Math.min(21, Math.log(360 / span) / Math.log(2));
                return new CameraPosition(bounds.getCenter(), zoom);
            }
        };
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition from) {
                return new CameraPosition(from.target, Math.max(2, from.zoom - 1));
            }
        };
    }
}
