/*
 * Shows live vehicle positions from the server's "/live.htm" call as markers on a Google MapView
 * and keeps polling for new positions. loadDataCarToMap enqueues the request, and its response
 * parses a Live array into list and posts MAP_CLEAR_AND_ADD_MARKER to the handler. The handler
 * redraws every marker on its own thread, comparing each entry with the entry at the same index in
 * old_list to pick a direction icon. The response also schedules the next LOAD_DATA according to
 * the timer preference. onResume starts polling and onPause stops it, and EventBus refresh events
 * received between onStart and onStop also trigger a load.
 */
package com.dorvalin.eyefleetapp;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvalin.eyefleetapp.util.InternetUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The interface's own onMapReady below is empty; the map is obtained through the anonymous
 * callback passed to getMapAsync in onCreateView.
 */
public class MapFragment extends FSFragment implements OnMapReadyCallback {

    /**
     * Both fields are static, so a newer instance's view and map replace an older one's; map stays
     * null until the getMapAsync callback runs, which the handler checks before drawing.
     */
    static MapView mapView;
    static GoogleMap map;
    Gson gson = new Gson();
    LocationManager locationManager;
    SharedPreferences sp;
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    static final String ARG_ZOOM_LAT = "ARG_ZOOM_LAT";
    static final String ARG_ZOOM_LNG = "ARG_ZOOM_LNG";
    static final String ARG_ISZOOM = "ARG_ISZOOM";
    /**
     * When mIsZoom is true, every redraw moves the camera to (mZoomLat, mZoomLng) at zoom 15
     * instead of fitting the markers.
     */
    double mZoomLat;
    double mZoomLng;
    boolean mIsZoom;


    public MapFragment() {
        // Required empty public constructor
    }

    /**
     * For example, newInstance(13.7, 100.5, true) makes each redraw centre on that point; with
     * isZoom false the two coordinates are stored but never used.
     */
    public static MapFragment newInstance(double zoomLat, double zoomLng, boolean isZoom) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putDouble(ARG_ZOOM_LAT, zoomLat);
        args.putDouble(ARG_ZOOM_LNG, zoomLng);
        args.putBoolean(ARG_ISZOOM, isZoom);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Values of Message.what understood by the handler below.
     */
    final int MAP_CLEAR_AND_ADD_MARKER = 2;
    final int ZOOMOUT = 9;
    final int LOAD_DATA = 10;
    /**
     * True until the camera has once been fitted to the markers; after that, later redraws leave
     * the camera wherever it is.
     */
    boolean fitMap = true;
    /**
     * Latest parsed array; it is written on the network callback thread and read by the handler.
     */
    Live[] list;

    /**
     * Array drawn by the previous redraw; entries are paired with list by position, not by
     * vehicle.
     */
    Live[] old_list;

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, so map work posted
     * from the network callback runs on that thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MAP_CLEAR_AND_ADD_MARKER:

                    // Nothing is drawn before the map is ready (onMapReady draws the list then) or
                    // once the fragment has left its activity.
                    if (map == null || getActivity() == null) break;

                    // Every redraw removes all markers and rebuilds them from list.
                    map.clear();

                    ArrayList<Marker> marks = new ArrayList<>();

                    // Runs in step with the loop, so each entry is compared with whatever entry
                    // sat at the same position in the previous load.
                    int i = 0;

                    for (Live ent : list) {
                        // These stay 0.0 when old_list is null or shorter than list, which selects
                        // the default west-facing icon below.
                        double old_lat = 0.0;
                        double old_lng = 0.0;


                        double lat = ent.lat;
                        double lng = ent.lng;

                        if (old_list != null && i < old_list.length) {
                            Live old = old_list[i];
                            old_lat = old.lat;
                            old_lng = old.lng;
                        }

                        LatLng latlng = new LatLng(ent.lat, ent.lng);

                        // icon colour by status, direction by movement since the previous load
                        BitmapDescriptor icon;
                        // Status picks the colour: 1 yellow, 2 green, 3 pink, 6 gray, 7 blue; 4
                        // and any other value use red_park with no direction. Example: status 2
                        // moving from (13.70, 100.50) to (13.71, 100.49) has lat up and lng down,
                        // giving green_wn.
                        if (ent.status == 1) {
                            // A previous latitude or longitude of exactly 0.0 counts as no
                            // previous position and gives the "_w" icon.
                            if ((old_lat != 0.0) && (old_lng != 0.0)) {
                                // If neither coordinate changed, lat is neither greater nor
                                // smaller and lng is not greater, so a stationary vehicle also
                                // gets the "_w" icon.
                                if (lat > old_lat) {
                                    // north
                                    if (lng > old_lng) {
                                        //east
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("yellow_en", 75, 75));
                                    } else if (lng < old_lng) {
                                        //west
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("yellow_wn", 75, 75));
                                    } else {
                                        //north only
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("yellow_n", 75, 75));
                                    }
                                } else if (lat < old_lat) {
                                    //south
                                    if (lng > old_lng) {
                                        // east
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("yellow_es", 75, 75));
                                    } else if (lng < old_lng) {
                                        // west
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("yellow_ws", 75, 75));
                                    } else {
                                        // south only
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("yellow_s", 75, 75));
                                    }
                                } else {
                                    // same latitude
                                    if (lng > old_lng) {
                                        // east only
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("yellow_e", 75, 75));
                                    } else {
                                        // west only
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("yellow_w", 75, 75));
                                    }
                                }
                            } else {
                                // No usable previous position, so the fixed west-facing icon is
                                // used.
                                icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("yellow_w", 75, 75));
                            }
                        } else if (ent.status == 2) {
                            if ((old_lat != 0.0) && (old_lng != 0.0)) {
                                if (lat > old_lat) {
                                    // north
                                    if (lng > old_lng) {
                                        //east
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("green_en", 75, 75));
                                    } else if (lng < old_lng) {
                                        //west
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("green_wn", 75, 75));
                                    } else {
                                        //north only
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("green_n", 75, 75));
                                    }
                                } else if (lat < old_lat) {
                                    //south
                                    if (lng > old_lng) {
                                        // east
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("green_es", 75, 75));
                                    } else if (lng < old_lng) {
                                        // west
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("green_ws", 75, 75));
                                    } else {
                                        // south only
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("green_s", 75, 75));
                                    }
                                } else {
                                    // same latitude
                                    if (lng > old_lng) {
                                        // east only
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("green_e", 75, 75));
                                    } else {
                                        // west only
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("green_w", 75, 75));
                                    }
                                }
                            } else {
                                icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("green_w", 75, 75));
                            }
                        } else if (ent.status == 3) {
                            if ((old_lat != 0.0) && (old_lng != 0.0)) {
                                if (lat > old_lat) {
                                    // north
                                    if (lng > old_lng) {
                                        //east
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("pink_en", 75, 75));
                                    } else if (lng < old_lng) {
                                        //west
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("pink_wn", 75, 75));
                                    } else {
                                        //north only
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("pink_n", 75, 75));
                                    }
                                } else if (lat < old_lat) {
                                    //south
                                    if (lng > old_lng) {
                                        // east
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("pink_es", 75, 75));
                                    } else if (lng < old_lng) {
                                        // west
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("pink_ws", 75, 75));
                                    } else {
                                        // south only
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("pink_s", 75, 75));
                                    }
                                } else {
                                    // same latitude
                                    if (lng > old_lng) {
                                        // east only
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("pink_e", 75, 75));
                                    } else {
                                        // west only
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("pink_w", 75, 75));
                                    }
                                }
                            } else {
                                icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("pink_w", 75, 75));
                            }
                        } else if (ent.status == 4) {
                            // Status 4 ignores movement and always uses the park icon.
                            icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("red_park", 75, 75));
                        } else if (ent.status == 6) {
                            // Gray icons come straight from drawable resources, so they keep their
                            // resource size instead of being scaled to 75 by 75 through
                            // resizeMapIcons.
                            if ((old_lat != 0.0) && (old_lng != 0.0)) {
                                if (lat > old_lat) {
                                    // north
                                    if (lng > old_lng) {
                                        //east
                                        icon = BitmapDescriptorFactory.fromResource(R.drawable.gray_en);
                                    } else if (lng < old_lng) {
                                        //west
                                        icon = BitmapDescriptorFactory.fromResource(R.drawable.gray_wn);
                                    } else {
                                        //north only
                                        icon = BitmapDescriptorFactory.fromResource(R.drawable.gray_n);
                                    }
                                } else if (lat < old_lat) {
                                    //south
                                    if (lng > old_lng) {
                                        // east
                                        icon = BitmapDescriptorFactory.fromResource(R.drawable.gray_es);
                                    } else if (lng < old_lng) {
                                        // west
                                        icon = BitmapDescriptorFactory.fromResource(R.drawable.gray_ws);
                                    } else {
                                        // south only
                                        icon = BitmapDescriptorFactory.fromResource(R.drawable.gray_s);
                                    }
                                } else {
                                    // same latitude
                                    if (lng > old_lng) {
                                        // east only
                                        icon = BitmapDescriptorFactory.fromResource(R.drawable.gray_e);
                                    } else {
                                        // west only
                                        icon = BitmapDescriptorFactory.fromResource(R.drawable.gray_w);
                                    }
                                }
                            } else {
                                icon = BitmapDescriptorFactory.fromResource(R.drawable.gray_w);
                            }
                        } else if (ent.status == 7) {
                            if ((old_lat != 0.0) && (old_lng != 0.0)) {
                                if (lat > old_lat) {
                                    // north
                                    if (lng > old_lng) {
                                        //east
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("blue_en", 75, 75));
                                    } else if (lng < old_lng) {
                                        //west
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("blue_wn", 75, 75));
                                    } else {
                                        //north only
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("blue_n", 75, 75));
                                    }
                                } else if (lat < old_lat) {
                                    //south
                                    if (lng > old_lng) {
                                        // east
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("blue_es", 75, 75));
                                    } else if (lng < old_lng) {
                                        // west
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("blue_ws", 75, 75));
                                    } else {
                                        // south only
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("blue_s", 75, 75));
                                    }
                                } else {
                                    // same latitude
                                    if (lng > old_lng) {
                                        // east only
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("blue_e", 75, 75));
                                    } else {
                                        // west only
                                        icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("blue_w", 75, 75));
                                    }
                                }
                            } else {
                                icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("blue_w", 75, 75));
                            }
                        } else {
                            // Any status not matched above, including 5, falls here.
                            icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("red_park", 75, 75));
                        }

                        // The info window shows the name as title and the name plus speed as
                        // snippet.
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(latlng)
                                .title(ent.name)
                                .snippet("Name: " + ent.name + " Speed: " + ent.speed)
                                .icon(icon);

                        Marker mark = map.addMarker(markerOptions);
                        // Only markers with latitude above 10 and longitude above 80 take part in
                        // fitting the camera; for example (13.7, 100.5) counts, while (0, 0) is
                        // drawn but not fitted.
                        if ((10 < ent.lat) && (80 < ent.lng)) {
                            marks.add(mark);
                        }
                        i++;

                    }



                    // A fixed zoom point from the arguments takes priority over fitting and is
                    // applied on every redraw.
                    if (mIsZoom) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mZoomLat, mZoomLng), 15f));
                    } else if (fitMap && !marks.isEmpty()) {
                        // The isEmpty check above keeps build() from being called with no points
                        // included.
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (Marker marker : marks) {
                            builder.include(marker.getPosition());
                        }

                        LatLngBounds bounds = builder.build();
                        final int padding = 20; // offset from edges of the map in pixels
                        // Widens a very small box, so one vehicle or a tight group is not shown at
                        // the closest zoom.
                        bounds = adjustBoundsForMaxZoomLevel(bounds);
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                        map.moveCamera(cu);
                        // Cleared so later polls do not pull the camera back after the user has
                        // moved it.
                        fitMap = false;
                    }

                    // Recorded only after a redraw, which lets onMapReady tell whether the current
                    // list has been drawn yet.
                    old_list = list;

                    break;


                case ZOOMOUT:
                    // Zooms out by one level from the current camera.
                    map.moveCamera(CameraUpdateFactory.zoomOut());
                    break;
                case LOAD_DATA:
                    // Each load schedules the next LOAD_DATA itself on success, which is what
                    // keeps the polling going. One scheduled by an answer that came after onPause
                    // is dropped here; onResume starts the polling again.
                    if (isResumed()) loadDataCarToMap();
                    break;
            }

        }

    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with list, old_list and fitMap, across activity recreation;
        // onCreate is then skipped, while onCreateView runs again.
        setRetainInstance(true);
        if (getArguments() != null) {
            mZoomLat = getArguments().getDouble(ARG_ZOOM_LAT);
            mZoomLng = getArguments().getDouble(ARG_ZOOM_LNG);
            mIsZoom = getArguments().getBoolean(ARG_ISZOOM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here so it exists before the first load started at the end of this method, whose
        // response reads the timer settings.
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        try {
            // A failure here is only logged; layout and map setup continue.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            Log.e("Address Map", "Could not initialize google play", e);
        }

        // Gets the MapView from the XML layout and creates it
        mapView = view.findViewById(R.id.map);
        // MapView needs its host's lifecycle calls forwarded; onResume, onDestroy and onLowMemory
        // below forward the others.
        mapView.onCreate(savedInstanceState);
        // Gets to GoogleMap from the MapView and does initialization stuff
        if (mapView != null) {
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    // Stored in the static field the handler draws into.
                    map = googleMap;

                    // Starting view centred on Conf.CENTER_THAI_LAT/LNG until markers are fitted.
                    map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Conf.CENTER_THAI_LAT, Conf.CENTER_THAI_LNG)));
                    map.getUiSettings().setMyLocationButtonEnabled(true);
                    map.getUiSettings().setCompassEnabled(true);
                    map.getUiSettings().setZoomControlsEnabled(true);
                    // Needs location permission granted at runtime; without it this call throws
                    // SecurityException.
                    map.setMyLocationEnabled(true);
                    map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                        @Override
                        public boolean onMyLocationButtonClick() {

                            // Returning false lets the map run its default behaviour of centring
                            // on the user's location.
                            return false;
                        }
                    });

                    map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {

                        }
                    });

                    map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {

                        }
                    });

                    // A load answered before the map was ready is drawn now.
                    if (list != null && list != old_list) {
                        handler.sendEmptyMessage(MAP_CLEAR_AND_ADD_MARKER);
                    }
                }
            });
        }
        // The first load starts at once, separately from the delayed one that onResume schedules.
        loadDataCarToMap();
        return view;
    }

    @Override
    public void onResume() {
        if (mapView != null) {
            // Forwarded before super.onResume so the map view resumes along with the fragment.
            mapView.onResume();
        }
        super.onResume();

        if (getActivity() != null) {
            // First poll 5 * 1000 = 5000 ms after resuming; later polls are scheduled by each
            // successful response.
            handler.sendEmptyMessageDelayed(LOAD_DATA, 5 * 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes a pending poll; a request already in flight still answers, and the LOAD_DATA it
        // schedules is dropped by the isResumed check.
        handler.removeMessages(LOAD_DATA);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            // Forwarded so the MapView releases its resources with the fragment.
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            // Passes the low-memory signal on to the MapView.
            mapView.onLowMemory();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so refresh events reach this fragment only between
        // onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus finds this method by its onEvent name and calls it on the posting thread for each
     * posted Integer.
     */
    public void onEvent(Integer event) {
        switch (event) {
            // Only Conf.EVENT_REFRESH triggers a reload; other integers are ignored.
            case Conf.EVENT_REFRESH:
                Conf.log("refresh on MapFragment");
                // Starts an immediate load regardless of any poll already scheduled.
                loadDataCarToMap();
                break;
        }
    }

    /**
     * Shows an alert and returns if there is no network; otherwise shows a loading dialog that
     * either callback dismisses.
     */
    void loadDataCarToMap() {

        if (!InternetUtils.getInstance().isNetworkConnected()) {
            Conf.alert(getActivity(), "ผิดพลาด", "ไม่มีการเชื่อมต่ออินเตอร์เน็ต").show();
        } else {

            final ProgressDialog pd = Util.showLoading(getActivity());

            // OkHttp runs these callbacks on a background thread, so the map is never touched
            // here; drawing is handed to the handler.
            App.newCall("/live.htm").enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A failed request is logged and schedules no further load, so polling stops
                    // until onResume or a refresh.
                    Log.e("EyeFleetApp", "MapFragment.onFailure()", e);
                    Util.dismiss(pd);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Dismissed first so the dialog closes however the body is handled.
                    Util.dismiss(pd);
                    // Conf.buildData turns the response into a Data whose error, code and json
                    // fields decide what happens next.
                    Data data = Conf.buildData(response);
                    // On an error or NOTFOUND_CAR the map is left as is, and no further reload is
                    // scheduled.
                    if (data.error || data.code == Data.NOTFOUND_CAR) {

                    } else {
                        try {
                            // Invalid JSON is rethrown as IOException, so then neither the redraw
                            // nor the next load is scheduled.
                            list = gson.fromJson(data.json, Live[].class);
                        } catch (JsonSyntaxException e) {
                            throw new IOException(e);
                        }
                        handler.sendEmptyMessage(MAP_CLEAR_AND_ADD_MARKER);
                        // Clears any poll already pending before scheduling one, so a refresh does
                        // not leave two loads queued.
                        handler.removeMessages(LOAD_DATA);

                        // The timer preference is read with Pref.SET_MAP_TIMER ("AUTO") as both
                        // key and default: "MANUAL" uses the stored interval in ms (default
                        // "60000", so 60000 ms), "NONE" stops polling, and anything else,
                        // including an unset value, uses Conf.MS_INTERVAL_LOAD_LIVE.
                        if (sp.getString(Pref.SET_MAP_TIMER, Pref.SET_MAP_TIMER).equals("MANUAL")) {
                            handler.sendEmptyMessageDelayed(LOAD_DATA, Long.parseLong(sp.getString(Pref.MS_INTERVAL_LOAD_LIVE, Pref.MS_INTERVAL_LOAD_LIVE)));
                        } else if (!sp.getString(Pref.SET_MAP_TIMER, Pref.SET_MAP_TIMER).equals("NONE")) {
                            handler.sendEmptyMessageDelayed(LOAD_DATA, Conf.MS_INTERVAL_LOAD_LIVE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the map and places one default marker with hue 60 (yellow) at (13, 100); map must
     * already be set.
     */
    void addMarkersToMap() {

        map.clear();

        BitmapDescriptor bitmapMarker = BitmapDescriptorFactory.defaultMarker(60f);

        map.addMarker(new MarkerOptions().position(new LatLng(13, 100))
                .title("title")
                .snippet("snippet")
                .icon(bitmapMarker));
    }

    /**
     * Example: all markers at one point give deltaLat 0, so each side moves by 0.005 and the span
     * becomes 0.01 degrees; a span of 0.002 moves each side by 0.004, also ending at 0.010.
     * Longitude is widened only when latitude already spans at least 0.005.
     */
    private LatLngBounds adjustBoundsForMaxZoomLevel(LatLngBounds bounds) {
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        double deltaLat = Math.abs(sw.latitude - ne.latitude);
        double deltaLon = Math.abs(sw.longitude - ne.longitude);

        final double zoomN = 0.005; // minimum zoom coefficient

        if (deltaLat < zoomN) {
            sw = new LatLng(sw.latitude - (zoomN - deltaLat / 2), sw.longitude);
            ne = new LatLng(ne.latitude + (zoomN - deltaLat / 2), ne.longitude);
            bounds = new LatLngBounds(sw, ne);
        } else if (deltaLon < zoomN) {
            sw = new LatLng(sw.latitude, sw.longitude - (zoomN - deltaLon / 2));
            ne = new LatLng(ne.latitude, ne.longitude + (zoomN - deltaLon / 2));
            bounds = new LatLngBounds(sw, ne);
        }
        return bounds;
    }

    /**
     * Looks up a drawable by name in the app's package, decodes it and scales it to width by
     * height without filtering; it returns null once the fragment has no activity.
     */
    public Bitmap resizeMapIcons(String iconName, int width, int height) {
        if (getActivity() == null) return null;
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName()));
        return Bitmap.createScaledBitmap(imageBitmap, width, height, false);
    }

    /**
     * Not used for setup; the map arrives through the callback given to getMapAsync.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

    }

}
