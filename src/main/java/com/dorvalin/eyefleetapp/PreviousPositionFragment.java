/*
 * Shows a list of the latest vehicle positions fetched from /live.htm and opens a map for the
 * tapped entry. refresh() starts at most one HttpTask at a time, tracked in mHttpTask. The task
 * parses the response into bufferLive on a background thread and, on success, builds the list
 * adapter from that array on the UI thread. onItemClick then reads the same bufferLive by
 * position, so the list and the array must stay in step. Refreshes come from view creation and
 * from EventBus refresh events received while the fragment is started.
 */
package com.dorvalin.eyefleetapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dorvalin.eyefleetapp.util.InternetUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PreviousPositionFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    Live[] bufferLive;

    private HttpTask mHttpTask = null;
    Gson gson = new Gson();

    StickyListHeadersListView listView;

    public static PreviousPositionFragment newInstance(String param1, String param2) {
        PreviousPositionFragment fragment = new PreviousPositionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public PreviousPositionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The instance survives configuration changes, so mHttpTask and bufferLive carry over.
        // onCreateView still runs again, and its refresh() is skipped while a task is in flight.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_list_view_current_position, container, false);
        listView = root.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        refresh();
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so onEvent is only delivered between onStart and
        // onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mHttpTask != null){
            // Once a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
            // the loading dialog has to be dismissed here. Passing false lets a running request
            // finish rather than interrupting it.
            mHttpTask.cancel(false);
            Util.dismiss(mHttpTask.pd);
        }
        super.onDestroy();
    }

    public void onEvent(Integer event){
        switch (event){
            case Conf.EVENT_REFRESH:
                Conf.log("refresh on CurrentPositionFragment");
                refresh();
                break;
        }
    }

    public void refresh(){
        // Keeps at most one HttpTask. mHttpTask is cleared only in onPostExecute or onCancelled.
        if (mHttpTask != null){
            Conf.log("mHttpTask not null, stop create new task");
            return;
        }
        if (!InternetUtils.getInstance().isNetworkConnected()){
            Conf.alert(getActivity(), "ผิดพลาด", "ไม่มีการเชื่อมต่ออินเตอร์เน็ต").show();
            return;
        }
        mHttpTask = new HttpTask();
        mHttpTask.execute("/live.htm");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Conf.log("onItemclick position=" + position + ", id=" + id);
        // The position indexes bufferLive directly, which holds as long as the adapter was built
        // from this same array.
        Live live = bufferLive[position];
        Intent intent = new Intent(getActivity(), PreviousMapActivity.class);
        intent.putExtra("lat",  live.lat);
        intent.putExtra("lng", live.lng);
        intent.putExtra("mid", live.mid);
        getActivity().startActivity(intent);
    }

    public class HttpTask extends AsyncTask<String, Integer, String>{

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = Util.showLoading(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            // Returns "44" for a validation error and "ok" once bufferLive is filled. It returns
            // null for any other error, for an empty result (NOTFOUND_CAR), and for a failed or
            // unparsable response.
            String errorCase = null;
            try {
                Response res = App.newCall("/live.htm").execute();
                Data data = Conf.buildData(res);
                if (data.error && data.code == Data.VALIDATE_EX) {
                    errorCase = "44";
                } else if (data.error) {
                    errorCase = null;
                } else if (data.code == Data.NOTFOUND_CAR) {
                    // empty
                    errorCase = null;
                } else {
                    // ok
                    bufferLive = gson.fromJson(data.json, Live[].class);
                    errorCase = "ok";
                }
            } catch (IOException | JsonSyntaxException e){
                Conf.log("", e);
                errorCase = null;
            }
            return errorCase;
        }

        @Override
        protected void onPostExecute(String result) {
            mHttpTask = null;
            // Only the "ok" result reaches the adapter. Null and "44" keep the current list and
            // show nothing to the user.
            if (result != null){
                if ("44".equals(result)){
                    Conf.log("validate fail");
                } else {
                    listView.setAdapter(new FSCurrentPositionListAdapter(getActivity(), bufferLive));
                }
            }
            Util.dismiss(pd);
        }

        @Override
        protected void onCancelled() {
            // Clearing the field lets a later refresh() start a new task.
            mHttpTask = null;
        }
    }
}
