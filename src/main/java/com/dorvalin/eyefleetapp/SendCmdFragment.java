/*
 * Lets the user pick a vehicle and a command, enter a PIN, and have the command sent as an SMS.
 * HttpTask loads the vehicle list from /live.htm into mDataCodeList for the vehicle spinner.
 * SmsTask posts the chosen vehicle id, command id and PIN to /sms.htm; on success it sends the
 * returned message to the returned phone number with the device's SmsManager. Each task is held in
 * its own field, and that field blocks a second start until the running task ends or is cancelled.
 * The PIN and the selected vehicle position pass through StatedFragment's save and restore
 * callbacks, and refresh events from EventBus reload the list.
 */
package com.dorvalin.eyefleetapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.dd.processbutton.iml.ActionProcessButton;
import com.dorvalin.eyefleetapp.util.InternetUtils;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.TreeMap;

public class SendCmdFragment extends StatedFragment implements AdapterView.OnItemSelectedListener {

    Spinner spinnerCode;
    Spinner spinnerCmd;
    EditText etPincode;
    ActionProcessButton btnSendCmd;

    Spinner spinnerCmdWith;

    ArrayList<FSSpinnerData> mDataCodeList;
    ArrayList<FSSpinnerData> mDataCmdList;
    ArrayList<FSSpinnerData> mDataCmdWithList;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    Live[] bufferLive;

    private HttpTask mHttpTask = null;
    SmsTask mSmsTask = null;
    Gson gson = new Gson();

    public static SendCmdFragment newInstance(String param1, String param2) {
        SendCmdFragment fragment = new SendCmdFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SendCmdFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        Conf.log("onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Conf.log("onCreateView");

        View root = inflater.inflate(R.layout.fragment_send_cmd, container, false);

        //data init
        spinnerCode = root.findViewById(R.id.spinnerCode);
        // All three spinners share this fragment's listener, which only logs.
        spinnerCode.setOnItemSelectedListener(this);
        spinnerCmd = root.findViewById(R.id.spinnerCmd);
        spinnerCmd.setOnItemSelectedListener(this);

        etPincode = root.findViewById(R.id.etPincode);

        mDataCmdList = new ArrayList<>();
        // Only these two commands are offered. Whichever is selected is read by SmsTask as sCmd.
        mDataCmdList.add(new FSSpinnerData("cut_ignition", "ตัดสตาร์ท", "ทำให้รถสตาร์ทไม่ได้"));
        mDataCmdList.add(new FSSpinnerData("uncut_ignition", "ยกเลิกตัดสตาร์ท", "ยกเลิกคำสั่ง ทำให้รถสตาร์ทได้อีกครั้ง"));
        spinnerCmd.setAdapter(new FSSpinnerAdapter(getActivity(), mDataCmdList, "car"));

        btnSendCmd = root.findViewById(R.id.btnSendCmd);
        btnSendCmd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one SmsTask runs at a time; a tap while one is running is ignored.
                if (mSmsTask != null){
                    Conf.log("mHttpTask not null, stop create new task");
                    return;
                }
                // The command goes to the server first, so without a network connection nothing is
                // sent, not even the SMS.
                if (!InternetUtils.getInstance().isNetworkConnected()){
                    Conf.alert(getActivity(), "ผิดพลาด", "ไม่มีการเชื่อมต่ออินเตอร์เน็ต").show();
                    return;
                }

                mSmsTask = new SmsTask();
                mSmsTask.execute();

            }
        });


        //Spinner Send CMD with
        spinnerCmdWith = root.findViewById(R.id.spinnerCmdWith);
        spinnerCmdWith.setOnItemSelectedListener(this);
        mDataCmdWithList = new ArrayList<>();
        // SMS is the only route listed, and SmsTask does not read this spinner.
        mDataCmdWithList.add(new FSSpinnerData("withSms", "ส่งด้วย SMS", "ส่งคำสั่งผ่าน SMS มีค่าใช้จ่ายตามแพ็คเกจเครือข่ายมือถือ"));
        spinnerCmdWith.setAdapter(new FSSpinnerAdapter(getActivity(), mDataCmdWithList, "car"));

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Conf.log("onActivityCreated");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Conf.log("onSaveInstanceState");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Conf.log("onDetach");
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancelling means onPostExecute will not run, so the dialog is dismissed here. SmsTask
        // has no dialog, so it is only cancelled.
        if (mHttpTask != null){
            mHttpTask.cancel(false);
            Util.dismiss(mHttpTask.pd);
        }
        if (mSmsTask != null){
            mSmsTask.cancel(false);
        }
        super.onDestroy();
    }

    /**
     * EventBus calls this for every posted Integer while the fragment is started. Only
     * Conf.EVENT_REFRESH is handled; other values are ignored.
     */
    public void onEvent(Integer event){
        switch (event){
            case Conf.EVENT_REFRESH:
                Conf.log("refresh on SendCmdFragment");
                refresh();
                break;
        }
    }

    public void refresh(){
        // At most one HttpTask runs. It is created here only when the device is online, and it is
        // cleared in its onPostExecute or onCancelled.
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
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Conf.log("onItemSelected position=" + position + ",id=" + id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Conf.log("onNothingSelected");
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        Conf.log("onSaveState::" + spinnerCode.getSelectedItemPosition());
        // These keys are what onRestoreState and HttpTask.onPostExecute read back. The spinner
        // position is stored rather than the vehicle id, so it only points to the same vehicle if
        // the list order is unchanged.
        outState.putString("etPincode", etPincode.getText().toString());
        outState.putInt("spinMid", spinnerCode.getSelectedItemPosition());
    }

    @Override
    protected void onRestoreState(Bundle saved) {
        super.onRestoreState(saved);
        Conf.log("onRestoreState::" + saved.getInt("spinMid"));
        etPincode.setText(saved.getString("etPincode"));
        // The view is new, so the vehicles loaded on first launch go back into its spinner. A new
        // instance (the activity was recreated) has none yet and loads them again.
        if (mDataCodeList != null) {
            spinnerCode.setAdapter(new FSSpinnerAdapter(getActivity(), mDataCodeList, "car"));
        } else {
            refresh();
        }
        // If refresh() was started instead, HttpTask applies the saved position again once the
        // list arrives, because its setAdapter call comes after this one.
        spinnerCode.setSelection(saved.getInt("spinMid"));
    }

    @Override
    protected void onFirstTimeLaunched() {
        super.onFirstTimeLaunched();
        Conf.log("onFirstTime");
        // The vehicle list is fetched here on first launch. Otherwise refresh() runs on event
        // Conf.EVENT_REFRESH, or on a restore that has no vehicles yet.
        refresh();
    }

    public class SmsTask extends AsyncTask<String, Integer, Integer>{

        FSSpinnerData sCmd;
        FSSpinnerData sCode;
        String pin;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Views are read here on the UI thread, because doInBackground runs on a worker thread
            // and must not touch them.
            Conf.processButtonStart(btnSendCmd);
            // This is null if the vehicle spinner has no adapter yet. doInBackground then throws
            // on sCode.id and reports -1.
            sCode = (FSSpinnerData) spinnerCode.getSelectedItem();
            sCmd = (FSSpinnerData) spinnerCmd.getSelectedItem();
            pin = etPincode.getText().toString();
        }

        @Override
        protected Integer doInBackground(String... params) {
            Integer resultCode;
            try {
                TreeMap<String,String> para = Conf.initPara();
                para.put("mid", sCode.id);
                para.put("cmd", sCmd.id);
                para.put("pin", pin);

                Request request = Conf.buildRequest("/sms.htm", para);
                Response res = App.newCall(request).execute();
                Data data = Conf.buildData(res);
                // On a server error, the server's code becomes the result. onPostExecute maps 4,
                // VALIDATE_EX and INPUT_EX to alerts.
                if (data.error){
                    resultCode = data.code;
                } else {
                    // Any exception after this point, from parsing or sending, is turned into -1
                    // by the catch.
                    resultCode = 0;
                    Sms sms = gson.fromJson(data.json, Sms.class);
                    // In debug mode the message is only logged, so a result of 0 then means no SMS
                    // was sent.
                    if (Conf.debug){
                        Conf.log("debug mode, send sms to -> phone=" + sms.phone + ",msg=" + sms.msg);
                    } else {
                        SmsManager smsManager = SmsManager.getDefault();
                        // With null sent and delivery intents there is no report back. A result of
                        // 0 means the message was handed to the platform, not that it arrived.
                        smsManager.sendTextMessage(sms.phone, null, sms.msg, null, null);
                    }

                }
            } catch (Exception e){
                Conf.log("", e);
                resultCode = -1;
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            mSmsTask = null;
            // Switching on the Integer unboxes it. doInBackground assigns it on every path, so it
            // is never null. The case labels must be distinct constants, so Data.VALIDATE_EX and
            // Data.INPUT_EX cannot equal 0, -1 or 4.
            switch (result){
                case 0:
                    Conf.processButtonSuccess(btnSendCmd);
                    break;
                case -1:
                case 4:
                case Data.VALIDATE_EX:
                    Conf.processButtonError(btnSendCmd);
                    Conf.alert(getActivity(), getString(R.string.error), "มีข้อผิดพลาด กรุณาลองใหม่").show();
                    break;
                case Data.INPUT_EX:
                    Conf.processButtonError(btnSendCmd);
                    Conf.alert(getActivity(), getString(R.string.error), "พินโค้ดไม่ถูกต้อง").show();
                    break;
                // Other server codes only mark the button as failed, with no alert.
                default:
                    Conf.processButtonError(btnSendCmd);
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            mSmsTask = null;
        }
    }

    public class HttpTask extends AsyncTask<String, Integer, Integer>{

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the request and dismissed in onPostExecute, or in onDestroy when the
            // task is cancelled.
            pd = Util.showLoading(getActivity());
        }

        @Override
        protected Integer doInBackground(String... params) {
            Integer resultCode;
            try {
                Response res = App.newCall("/live.htm").execute();
                Data data = Conf.buildData(res);
                if (data.error) {
                    resultCode = data.code;
                } else if (data.code == Data.NOTFOUND_CAR) {
                    // get empty
                    resultCode = Data.NOTFOUND_CAR;
                }
                else { // success
                    resultCode = 0;
                    bufferLive = gson.fromJson(data.json, Live[].class);

                    // convert Live to FSSpinnerData
                    mDataCodeList = new ArrayList<>();
                    // Each Live becomes a spinner entry built from its mid as a string, its name
                    // and its gpsdate. SmsTask later posts the entry's id as mid.
                    for (Live ent : bufferLive){
                        FSSpinnerData spinnerData = new FSSpinnerData(ent.mid + "", ent.name, ent.gpsdate);
                        mDataCodeList.add(spinnerData);
                    }
                }
            } catch (Exception e) {
                Conf.log(getClass().getName() + "::" + e.getMessage(), e);
                // Any failure, whether network or parsing, maps to -1, which onPostExecute shows
                // as the same retry alert as 4 and VALIDATE_EX.
                resultCode = -1;
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Cleared first so the next refresh() is not blocked.
            mHttpTask = null;
            switch (result){
                case -1:
                case 4:
                case Data.VALIDATE_EX:
                    Conf.alert(getActivity(), getString(R.string.error), "มีข้อผิดพลาด กรุณาลองใหม่").show();
                    break;
                case 0:
                    // A view restored before its vehicles came gets the saved choice back with them.
                    boolean restored = savedState != null && spinnerCode.getAdapter() == null;
                    spinnerCode.setAdapter(new FSSpinnerAdapter(getActivity(), mDataCodeList, "car"));
                    if (restored) spinnerCode.setSelection(savedState.getInt("spinMid"));
                    break;
                default:
                    // Any server code not listed above lands here, and so does NOTFOUND_CAR unless
                    // it matches a label above. An empty vehicle list therefore also shows the
                    // error alert and leaves the spinner unchanged.
                    Conf.alert(getActivity(), getString(R.string.error), "มีข้อผิดพลาด กรุณาลองใหม่").show();
                    break;
            }
            Util.dismiss(pd);
        }
        @Override
        protected void onCancelled() {
            // Lets refresh() start again after the cancel in onDestroy.
            mHttpTask = null;
        }
    }


}
