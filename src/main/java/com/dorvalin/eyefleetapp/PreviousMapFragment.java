/*
 * Shows the live positions from the "/live.htm" response on a Google Maps view, with one marker
 * for each parsed Live record. loadDataCarToMap fetches the data through OkHttp, parses it with
 * Gson into list and posts MAP_CLEAR_AND_ADD_MARKER to handler. The handler redraws every marker,
 * choosing an icon from each record's status and from its movement since the last draw, where
 * old_list is matched to list by array index. The camera then either zooms to the point given to
 * newInstance or fits the drawn markers once. Loads start from onCreateView, from an EventBus
 * refresh event, and from one delayed LOAD_DATA message that onResume schedules and that onPause
 * or a successful load removes.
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

public class PreviousMapFragment extends FSFragment implements OnMapReadyCallback {

    /**
     * Keys of the arguments bundle written by newInstance and read back in onCreate.
     */
    static final String ARG_ZOOM_LAT = "ARG_ZOOM_LAT";
    static final String ARG_ZOOM_LNG = "ARG_ZOOM_LNG";
    static final String ARG_ISZOOM = "ARG_ISZOOM";

    /**
     * These keep their defaults of 0.0 and false when the fragment has no arguments. When mIsZoom
     * is true, every redraw moves the camera to (mZoomLat, mZoomLng) at zoom 15, and fitting to
     * the markers is skipped.
     */
    double mZoomLat;
    double mZoomLng;
    boolean mIsZoom;

    /**
     * The values go into the arguments bundle rather than straight into fields, so the framework
     * can rebuild the fragment with them through the empty constructor.
     */
    public static PreviousMapFragment newInstance(double zoomLat, double zoomLng, boolean isZoom) {
        PreviousMapFragment fragment = new PreviousMapFragment();
        Bundle args = new Bundle();
        args.putDouble(ARG_ZOOM_LAT, zoomLat);
        args.putDouble(ARG_ZOOM_LNG, zoomLng);
        args.putBoolean(ARG_ISZOOM, isZoom);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework calls this no-argument constructor when it re-creates the fragment; use
     * newInstance to supply zoom values.
     */
    public PreviousMapFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across activity re-creation, so list, old_list and fitMap survive a
        // rotation, and onCreate does not run again for it.
        setRetainInstance(true);

        if (getArguments() != null) {
            mZoomLat = getArguments().getDouble(ARG_ZOOM_LAT);
            mZoomLng = getArguments().getDouble(ARG_ZOOM_LNG);
            mIsZoom = getArguments().getBoolean(ARG_ISZOOM);
        }
    }

    LocationManager locationManager;

    /**
     * Both fields are static, so every instance of this class shares them, and each onCreateView
     * or onMapReady overwrites them with its own view and map.
     */
    static GoogleMap map;
    static MapView mapView;
    SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        // Gets the MapView from the XML layout and creates it
        try {
            // A failure here is only logged; the view is still inflated and the map is still
            // requested.
            MapsInitializer.initialize(getActivity());

        } catch (Exception e) {

            Log.e("Address Map", "Could not initialize google play", e);
        }

        mapView = view.findViewById(R.id.map);
        // The host must forward MapView's lifecycle callbacks to it: onCreate here, and onResume,
        // onDestroy and onLowMemory further down.
        mapView.onCreate(savedInstanceState);

        if (mapView!=null) {
            // The map arrives asynchronously, often after loadDataCarToMap below has started. map
            // is assigned only when this callback runs.
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    map = googleMap;
                    // Puts the camera on the Conf centre point before any data arrives; the zoom
                    // level is left unchanged.
                    map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Conf.CENTER_THAI_LAT, Conf.CENTER_THAI_LNG)));
                    map.getUiSettings().setMyLocationButtonEnabled(true);
                    map.getUiSettings().setCompassEnabled(true);

                    // Turns on the my-location layer, whose button is enabled just above.
                    map.setMyLocationEnabled(true);

                    map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

                        @Override
                        public boolean onMyLocationButtonClick() {
                            // Returning false keeps the button's default behaviour of moving the
                            // camera to the device location.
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

        // Starts the first load right away, before the map may be ready.
        loadDataCarToMap();


        return view;
    }

    /**
     * One Gson instance is reused for every response.
     */
    Gson gson = new Gson();

    /**
     * list holds the last parsed response and old_list the last array that was drawn, so the two
     * are the same reference right after a draw. Entry i of old_list counts as the previous
     * position of entry i of list.
     */
    Live[] list;
    Live[] old_list;

    /**
     * Values of msg.what that handleMessage understands.
     */
    final int MAP_CLEAR_AND_ADD_MARKER = 2;
    final int ZOOMOUT = 9;
    final int LOAD_DATA = 10;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. The
     * OkHttp callback posts here, so every map call runs on that thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LatLng latlng;
            MarkerOptions markerOptions;
            BitmapDescriptor bitmapMarkerByStatus = null;
            Marker mark;


            switch (msg.what) {
                case ZOOMOUT:

                    // Lowers the current zoom level by one.
                    map.moveCamera(CameraUpdateFactory.zoomOut());

                    break;

                case MAP_CLEAR_AND_ADD_MARKER:

                    // Nothing is drawn before the map is ready (onMapReady draws the list then) or
                    // once the fragment has left its activity.
                    if (map == null || getActivity() == null) break;

                    // Every marker is removed before the markers are added again, so each draw
                    // shows only the current list.
                    map.clear();
                    final ArrayList<Marker> marks = new ArrayList<Marker>();
                    int i = 0;
                    for (Live live : list) {
                        // A value of 0.0 means there is no previous position. It stays 0.0 when
                        // old_list is null or shorter than list, and then the status's "_w" icon
                        // is used without any heading check.
                        double old_lat = 0.0;
                        double old_lng = 0.0;
                        double lat = live.lat;
                        double lng = live.lng;

                        // previous position of the car at the same index, used for the heading icon
                        if (old_list != null && i < old_list.length) {
                            // Pairing is by array position only, so if the server reorders
                            // entries, one entry's old position is compared with another entry's
                            // new one.
                            Live old = old_list[i];
                            old_lat = old.lat;
                            old_lng = old.lng;
                        }

                        latlng = new LatLng(live.lat, live.lng);
                        if (live.status == 1) {

                            // Heading rule: latitude is compared first, then longitude. For
                            // example, old (13.70, 100.50) and new (13.71, 100.49) give lat >
                            // old_lat and lng < old_lng, which selects "yellow_wn". An unmoved
                            // entry gives equal values, falls through to the last else and gets
                            // "yellow_w". If the previous latitude or longitude is exactly 0.0,
                            // the heading check is skipped.
                            if (old_lat != 0.0 && old_lng != 0.0){

                                if (lat > old_lat){
                                    if(lng > old_lng){ //for yellow car North East
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("yellow_en",75,75));
                                    }else if(lng < old_lng){ //for yellow car North West
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("yellow_wn",75,75));
                                    }else { //for yellow car North
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("yellow_n", 75, 75));
                                    }//end of north
                                }
                                else if (lat < old_lat){
                                    if(lng > old_lng){ //for yellow car South East
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("yellow_es",75,75));
                                    }else if(lng < old_lng){ //for yellow car South West
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("yellow_ws",75,75));
                                    }else { //for yellow car South
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("yellow_s", 75, 75));
                                    }
                                }
                                else { // car on the same latitude
                                    if(lng > old_lng){ //for yellow car East
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("yellow_e", 75, 75));
                                    }else{ //for yellow car West
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("yellow_w", 75, 75));
                                    }

                                }//end of lat/lng
                            }else{
                                //for yellow car
                                bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("yellow_w", 75, 75));
                            }


                        } else if (live.status == 2) {


                            // Same heading rule as status 1, using the green_ icons.
                            if (old_lat != 0.0 && old_lng != 0.0){

                                if (lat > old_lat){
                                    if(lng > old_lng){ //for green car North East
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("green_en",75,75));
                                    }else if(lng < old_lng){ //for green car North West
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("green_wn",75,75));
                                    }else { //for green car North
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("green_n", 75, 75));
                                    }//end of north
                                }
                                else if (lat < old_lat){
                                    if(lng > old_lng){ //for green car South East
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("green_es",75,75));
                                    }else if(lng < old_lng){ //for green car South West
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("green_ws",75,75));
                                    }else { //for green car South
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("green_s", 75, 75));
                                    }
                                }
                                else { // car on the same latitude
                                    if(lng > old_lng){ //for green car East
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("green_e", 75, 75));
                                    }else{ //for green car West
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("green_w", 75, 75));
                                    }

                                }//end of lat/lng
                            }else{
                                //for green car
                                bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("green_w", 75, 75));
                            }


                        } else if (live.status == 3) {

                            // Same heading rule as status 1, using the pink_ icons.
                            if (old_lat != 0.0 && old_lng != 0.0){

                                if (lat > old_lat){
                                    if(lng > old_lng){ //for pink car North East
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("pink_en",75,75));
                                    }else if(lng < old_lng){ //for pink car North West
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("pink_wn",75,75));
                                    }else { //for pink car North
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("pink_n", 75, 75));
                                    }//end of north
                                }
                                else if (lat < old_lat){
                                    if(lng > old_lng){ //for pink car South East
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("pink_es",75,75));
                                    }else if(lng < old_lng){ //for pink car South West
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("pink_ws",75,75));
                                    }else { //for pink car South
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("pink_s", 75, 75));
                                    }
                                }
                                else { // car on the same latitude
                                    if(lng > old_lng){ //for pink car East
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("pink_e", 75, 75));
                                    }else{ //for pink car West
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("pink_w", 75, 75));
                                    }

                                }//end of lat/lng
                            }else{
                                //for pink car
                                bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("pink_w", 75, 75));
                            }

                        } else if (live.status == 4) {
                            // Status 4 always gets red_park, whatever the movement.
                            bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("red_park",75,75));


                        } else if (live.status == 6) {

                            // Same heading rule as status 1, using the gray_ icons.
                            if (old_lat != 0.0 && old_lng != 0.0){

                                if (lat > old_lat){
                                    if(lng > old_lng){ //for gray car North East
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("gray_en",75,75));
                                    }else if(lng < old_lng){ //for gray car North West
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("gray_wn",75,75));
                                    }else { //for gray car North
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("gray_n", 75, 75));
                                    }//end of north
                                }
                                else if (lat < old_lat){
                                    if(lng > old_lng){ //for gray car South East
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("gray_es",75,75));
                                    }else if(lng < old_lng){ //for gray car South West
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("gray_ws",75,75));
                                    }else { //for gray car South
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("gray_s", 75, 75));
                                    }
                                }
                                else { // car on the same latitude
                                    if(lng > old_lng){ //for gray car East
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("gray_e", 75, 75));
                                    }else{ //for gray car West
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("gray_w", 75, 75));
                                    }

                                }//end of lat/lng
                            }else{
                                //for gray car
                                bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("gray_w", 75, 75));
                            }



                        } else if (live.status == 7) {

                            // Same heading rule as status 1, using the blue_ icons.
                            if (old_lat != 0.0 && old_lng != 0.0){

                                if (lat > old_lat){
                                    if(lng > old_lng){ //for blue car North East
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("blue_en",75,75));
                                    }else if(lng < old_lng){ //for blue car North West
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("blue_wn",75,75));
                                    }else { //for blue car North
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("blue_n", 75, 75));
                                    }//end of north
                                }
                                else if (lat < old_lat){
                                    if(lng > old_lng){ //for blue car South East
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("blue_es",75,75));
                                    }else if(lng < old_lng){ //for blue car South West
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("blue_ws",75,75));
                                    }else { //for blue car South
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("blue_s", 75, 75));
                                    }
                                }
                                else { // car on the same latitude
                                    if(lng > old_lng){ //for blue car East
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("blue_e", 75, 75));
                                    }else{ //for blue car West
                                        bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("blue_w", 75, 75));
                                    }

                                }//end of lat/lng
                            }else{
                                //for blue car
                                bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("blue_w", 75, 75));
                            }

                        }else{
                            // Every status that none of the branches above handles, 5 included,
                            // also gets red_park.
                            bitmapMarkerByStatus = BitmapDescriptorFactory.fromBitmap(resizeMapIcons("red_park",75,75));
                        }


                        // The title is the record's name and the snippet is the name followed by
                        // ",type". If the activity is gone, resizeMapIcons returns null, but the
                        // guard at the top of this case returns before that can happen.
                        markerOptions = new MarkerOptions().position(latlng).title(live.name).snippet(live.name + ",type").icon(bitmapMarkerByStatus);

                        mark = map.addMarker(markerOptions);


                        // Only markers with latitude above 10 and longitude above 80 are used to
                        // fit the camera. For example, a record at (0, 0) still gets a marker but
                        // does not stretch the bounds.
                        if (10.0 < live.lat && 80.0 < live.lng) {
                            marks.add(mark);
                        }

                        // i advances for every entry, fitted or not, so it stays aligned with the
                        // indices of old_list.
                        i++;
                    }

                    // A fixed zoom takes priority on every redraw and leaves fitMap untouched.
                    if (mIsZoom){
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mZoomLat,mZoomLng),15));
                    } else if (fitMap && !marks.isEmpty()) {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (Marker marker : marks) {
                            builder.include(marker.getPosition());
                        }
                        LatLngBounds bounds = builder.build();

                        int padding = 20; // offset from edges of the map in pixels
                        // Bounds that are too narrow are widened so the camera does not zoom in
                        // too far, for example on a single marker.
                        bounds = adjustBoundsForMaxZoomLevel(bounds);
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

                        map.moveCamera(cu);

                        // Fitting happens once per fragment instance. Later redraws keep whatever
                        // camera the user has set.
                        fitMap = false;
                    }

                    // Kept as the previous positions for the next draw's heading icons and for the
                    // redraw check in onMapReady.
                    old_list = list;
                    break;

                case LOAD_DATA:

                    // The handler does not post LOAD_DATA again by itself, so after this load the
                    // next one comes only from onResume, a refresh event or onCreateView.
                    loadDataCarToMap();
                    break;

                default:

                    break;

            }
        }
    };


    @Override
    public void onResume() {
        if (mapView!=null) mapView.onResume();
        super.onResume();
        if (null!=getActivity()) {
            // Schedules a single load 5 seconds after resuming. onPause or a successful response
            // cancels it, so it works as a retry when the first load fails or has not finished in
            // time.
            handler.sendEmptyMessageDelayed(LOAD_DATA, 5 * 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pending delayed load so it cannot fire while the fragment is paused.
        handler.removeMessages(LOAD_DATA);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView!=null) mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView!=null) mapView.onLowMemory();
    }

    // Event Bus

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so refresh events posted while the fragment
        // is stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus delivers posted Integer events to this method by its name. Conf.EVENT_REFRESH
     * triggers a reload, and other values are ignored.
     */
    public void onEvent(Integer event){

        switch (event) {
            case Conf.EVENT_REFRESH:

                Conf.log("refresh on MapFragment");

                loadDataCarToMap();
                break;

            default:
                break;
        }
    }

    void loadDataCarToMap() {

        // Offline, the code shows an alert and sends no request; nothing is scheduled for a later
        // attempt.
        if(!InternetUtils.getInstance().isNetworkConnected()){
            Conf.alert(getActivity(), "ผิดพลาด", "ไม่มีการเชื่อมต่ออินเตอร์เน็ต").show();

        }else{
        // Both callbacks dismiss the progress dialog, whether the request fails or returns.
        final ProgressDialog pd = Util.showLoading(getActivity());
        // OkHttp runs these callbacks on a background thread. For that reason list is assigned
        // there and the drawing is handed to handler.
        App.newCall("/live.htm").enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("EyeFleetApp", "MapFragment.onFailure()", e);
                // Nothing is retried here. A LOAD_DATA message that is still pending stays in
                // place and triggers the next attempt.
                Util.dismiss(pd);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Util.dismiss(pd);
                Data data = Conf.buildData(response);
                // On an error or NOTFOUND_CAR nothing is drawn, and list and old_list stay as they
                // were. A pending LOAD_DATA is left in place.
                if (data.error || data.code == Data.NOTFOUND_CAR) {

                } else {
                    try {
                        // When parsing fails, list keeps its previous value, because the
                        // assignment never completes.
                        list = gson.fromJson(data.json, Live[].class);
                    } catch (JsonSyntaxException e) {
                        // The syntax error is wrapped so it matches the IOException that
                        // onResponse declares.
                        throw new IOException(e);
                    }
                    handler.sendEmptyMessage(MAP_CLEAR_AND_ADD_MARKER);
                    // A successful load removes the pending delayed load, so the 5-second load
                    // from onResume does not repeat it.
                    handler.removeMessages(LOAD_DATA);
                }
            }
        });
        }
    }

    /**
     * Replaces every marker with a single default marker at (13, 100), hue 60 on the 0–360 hue
     * scale. map must already be set.
     */
    void addMarkersToMap() {
        map.clear();

        BitmapDescriptor bitmapMarker = BitmapDescriptorFactory.defaultMarker(60);

        map.addMarker(new MarkerOptions().position(new LatLng(13, 100)).title("title").snippet("snippet").icon(bitmapMarker));

    }

    /**
     * True until the first successful camera fit to the markers; see the drawing case in handler.
     */
    boolean fitMap = true;


    /**
     * Widens the bounds when one side spans less than 0.005 degrees. Latitude is checked first,
     * and longitude is checked only when latitude is wide enough, so at most one axis is widened.
     */
    private LatLngBounds adjustBoundsForMaxZoomLevel(LatLngBounds bounds) {
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;

        double delta_lat = Math.abs(sw.latitude - ne.latitude);
        double delta_lon = Math.abs(sw.longitude - ne.longitude);

        double zoom_range = 0.005;

        if (delta_lat < zoom_range) {
            // Division binds first, so each edge moves out by 0.005 minus half the current span.
            // For example, a span of 0.002 moves each edge by 0.004 and gives a span of 0.010. A
            // single point with span 0 becomes 0.010 of latitude and still 0 of longitude.
            sw = new LatLng(sw.latitude - (zoom_range - delta_lat / 2), sw
                    .longitude);
            ne = new LatLng(ne.latitude + (zoom_range - delta_lat / 2), ne
                    .longitude);
            bounds = new LatLngBounds(sw, ne);
        } else if (delta_lon < zoom_range) {
            sw = new LatLng(sw.latitude, sw.longitude
                    - (zoom_range - delta_lon / 2));
            ne = new LatLng(ne.latitude, ne.longitude
                    + (zoom_range - delta_lon / 2));
            bounds = new LatLngBounds(sw, ne);
        }

        return bounds;
    }
    /**
     * Map setup does not use this interface method; onCreateView passes its own anonymous callback
     * to getMapAsync.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

    }

    /**
     * Returns null when the fragment is not attached to an activity.
     */
    public Bitmap resizeMapIcons(String iconName,int width, int height){

        if (getActivity() == null)
            return null;

        // The drawable is looked up by its name at runtime in the app's package. The scaling flag
        // is false, so the bitmap is scaled without filtering.
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName()));
        return Bitmap.createScaledBitmap(imageBitmap, width, height, false);
    }
}
