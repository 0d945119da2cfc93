/*
 * Shows the alarm list. Each refresh starts one HttpTask that calls /alarm.htm, turns the JSON
 * payload into an Alarm array kept in bufferData, and binds it to a sticky-header list through
 * FSAlarmListAdapter. A refresh runs when the view is created and whenever an EventBus Integer
 * equal to Conf.EVENT_REFRESH arrives while the fragment is started. mHttpTask is non-null while a
 * request runs, which keeps refreshes from overlapping, and a progress dialog covers the request.
 */
package com.dorvalin.eyefleetapp;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class AlarmFragment extends Fragment implements AdapterView.OnItemClickListener  {


    private final static String ARG_PARAM1 = "param1";
    private final static String ARG_PARAM2 = "param2";



    private String mParam1;
    private String mParam2;

    /**
     * Set in refresh and cleared in onPostExecute or onCancelled.
     */
    private HttpTask mHttpTask = null;
    StickyListHeadersListView listView;

    /**
     * Written by doInBackground and read in onPostExecute after the background work has returned.
     */
    Alarm[] bufferData; Gson gson = new Gson();

    public static AlarmFragment newInstance(String param1, String param2) {
        AlarmFragment fragment = new AlarmFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public AlarmFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The fragment instance survives configuration changes, so mHttpTask and bufferData are
        // kept across them.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.activity_list_view_alarm, container, false);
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
        // Pairs with the unregister in onStop, so refresh events are received only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        if (mHttpTask!=null)
        {
            // cancel(false) does not interrupt a running request, but its result then goes to
            // onCancelled, which does not dismiss the dialog, so the dialog is dismissed here.
            mHttpTask.cancel(false);
            Util.dismiss(mHttpTask.pd);
        }
        super.onDestroy();
    }

    public void onEvent(Integer event)
    {

        switch(event){

            case Conf.EVENT_REFRESH:

                Conf.log("refresh on CurrentPositionFragment");

                //refresh the current tab
                refresh();

            break;
        }

    }


    /*************************************************************************/
    /*                      fn refresh/HttpTask                              */
    /************************************************************************/
    public void refresh()
    {


        // One request at a time: a refresh during a running request is dropped, not queued.
        if (mHttpTask!=null)
        {
            Conf.log("mHttpTask not null, stop create new task");
            return;
        }//end if


        // When offline it shows an alert and leaves mHttpTask null, so a later refresh can try
        // again.
        if (!InternetUtils.getInstance().isNetworkConnected())
        {
            Conf.alert(getActivity(), "ผิดพลาด", "ไม่มีการเชื่อมต่ออินเตอร์เน็ต" ).show();
            return;
        }//end if

        mHttpTask = new HttpTask();
        mHttpTask.execute("/alert.htm");

    }//end fn

    public class HttpTask extends AsyncTask<String, Integer, String>
    {
        ProgressDialog pd;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pd = Util.showLoading(getActivity());
        }

        @Override
        protected String doInBackground(String... params)
        {

            // Stays null for a server error other than VALIDATE_EX, for NOTFOUND_CAR and for IO or
            // JSON failures; onPostExecute then skips binding.
            String retVal = null;
            try {

                //get response
                Response response = App.newCall("/alarm.htm").execute();

                //get server output in Data
                Data data = Conf.buildData(response);
                if (data.error)
                {
                    if ( data.code == Data.VALIDATE_EX ) {


                        // Marks the VALIDATE_EX case so that onPostExecute logs it instead of
                        // binding.
                        retVal = "44"; //for invalid uid-spid

                    } else {
                        //error
                    }

                } else if (data.code == Data.NOTFOUND_CAR) //no data
                {
                    //not error
                } else {

                    // The shared array is replaced only on success, so a failed request leaves the
                    // previous data in place.
                    bufferData = gson.fromJson(data.json, Alarm[].class);

                    retVal = "ok";

                }//end if

            } catch (IOException | JsonSyntaxException ie) {
                Conf.log("", ie);
            }

            return retVal;
        }//end fn

        @Override
        protected void onPostExecute(final String retVal)
        {
            mHttpTask = null;

            if ( retVal != null ) {

                if ("44".equals(retVal)) {

                    Conf.log("validate fail");

                } else {

                    //bind data to listview
                    listView.setAdapter(new FSAlarmListAdapter(getActivity(), bufferData));

                }//end if

            }//end if

            // Reached on every normal completion, including null and "44" results.
            Util.dismiss(pd);


        }//end

        @Override
        protected void onCancelled()
        {
            // Without clearing the field, refresh would refuse every later request.
            mHttpTask = null;
        }//end fn

    }//end class



    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

        // Taps are only logged.
        Conf.log("onItemclick position="+position+", id="+id);

    } //end fn
}
