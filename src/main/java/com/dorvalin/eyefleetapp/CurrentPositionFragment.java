/*
 * Shows a list of live positions fetched from "/live.htm", and opens MapActivity at the tapped
 * row's coordinates. refresh runs whenever the view is created and whenever an EVENT_REFRESH
 * integer is posted on the EventBus, which reaches it only between onStart and onStop. mHttpTask
 * stays non-null while a request runs and is cleared when it finishes or is cancelled, so at most
 * one request is in flight. The background task parses the response into bufferLive, which both
 * the list adapter and onItemClick read.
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CurrentPositionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CurrentPositionFragment extends Fragment implements AdapterView.OnItemClickListener {


    StickyListHeadersListView listView;
    /**
     * Non-null exactly while a request is running; refresh checks it to refuse a second task.
     */
    private HttpTask mHttpTask = null;
    Gson gson = new Gson();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    /**
     * The two strings are stored in the arguments Bundle and copied into mParam1 and mParam2 by
     * onCreate.
     */
    public static CurrentPositionFragment newInstance(String param1, String param2) {
        CurrentPositionFragment fragment = new CurrentPositionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CurrentPositionFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // A retained fragment keeps bufferLive and mHttpTask across activity recreation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.activity_list_view_current_position, container, false);
        listView = root.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        // Each newly created view triggers a fetch, unless a task from before recreation is still
        // running.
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
        // Registering only while started means refresh events posted while stopped are not
        // delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mHttpTask != null) {
            // cancel(false) lets doInBackground finish, but onPostExecute will not run. That is
            // why the dialog is dismissed here, and onCancelled clears mHttpTask.
            mHttpTask.cancel(false);
            Util.dismiss(mHttpTask.pd);
        }
        super.onDestroy();
    }

    /**
     * EventBus calls this for every posted Integer; every value other than EVENT_REFRESH is
     * ignored.
     */
    public void onEvent(Integer event) {
        switch (event) {
            case Conf.EVENT_REFRESH:
                Conf.log("refresh on CurrentPositionFragment");
                refresh();
                break;
        }
    }

    public void refresh() {
        if (mHttpTask != null) {
            Conf.log("mHttpTask not null, stop create new task");
            return;
        }
        // With no network an alert is shown and no task is created. mHttpTask stays null, so a
        // later refresh can try again.
        if (!InternetUtils.getInstance().isNetworkConnected()) {
            Conf.alert(getActivity(), "ผิดพลาด", "ไม่มีการเชื่อมต่ออินเตอร์เน็ต").show();
            return;
        }
        mHttpTask = new HttpTask();
        mHttpTask.execute("/live.htm");
    }

    /**
     * Written by doInBackground on a worker thread, then read on the main thread by onPostExecute
     * and onItemClick.
     */
    Live[] bufferLive;

    /**
     * The result string encodes the outcome: "ok" on success, "44" for a VALIDATE_EX error, and
     * null for any other failure.
     */
    public class HttpTask extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = Util.showLoading(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Response res = App.newCall("/live.htm").execute();
                Data data = Conf.buildData(res);
                // An error with code VALIDATE_EX maps to "44"; every other error code maps to
                // null.
                if (data.error) {
                    if (data.code == Data.VALIDATE_EX) {
                        return "44";
                    } else {
                        return null;
                    }
                }
                // NOTFOUND_CAR yields null, so the list keeps whatever adapter it already had.
                if (data.code == Data.NOTFOUND_CAR) {
                    return null;
                }
                bufferLive = gson.fromJson(data.json, Live[].class);
                return "ok";
            } catch (IOException | JsonSyntaxException ex) {
                Conf.log("", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared first so the next refresh can start a new task whatever the outcome.
            mHttpTask = null;
            if (result != null) {
                if ("44".equals(result)) {
                    Conf.log("validate fail");
                } else {
                    listView.setAdapter(new FSCurrentPositionListAdapter(getActivity(), bufferLive));
                }
            }
            // The loading dialog is dismissed on every outcome of a completed task.
            Util.dismiss(pd);
        }

        @Override
        protected void onCancelled() {
            mHttpTask = null;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Conf.log("onItemclick position=" + pos + ", id=" + id);
        // Indexes bufferLive directly by pos, so this relies on the adapter's rows being in the
        // same order as the array.
        Live live = bufferLive[pos];
        Intent intent = new Intent(getActivity(), MapActivity.class);
        intent.putExtra("lat", live.lat);
        intent.putExtra("lng", live.lng);
        intent.putExtra("mid", live.mid);
        getActivity().startActivity(intent);

    }
}
