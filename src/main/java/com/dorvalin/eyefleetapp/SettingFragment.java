/*
 * Lets the user choose how the live map refreshes (automatic, a manual interval or none) and
 * whether alarm notifications run, and keeps both choices in the default SharedPreferences.
 * onCreateView binds the views, restores the saved state from the Pref keys, and registers a radio
 * listener that shows the seconds field only in manual mode. The Update button writes the choices
 * back and starts or stops the repeating alarm through AlarmManagement. Intervals are stored in
 * milliseconds but shown and edited in whole seconds.
 */
package com.dorvalin.eyefleetapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.dorvalin.eyefleetapp.manager.AlarmManagement;

public class SettingFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    RadioButton rbAuto, rbManual, rbNone;
    EditText inputManual;
    TextView tvRefresh;
    Button btUpdate;
    RadioGroup refreshGroup;
    Switch swNotification;
    SharedPreferences sp;

    public SettingFragment() {
    }

    /**
     * Puts both strings into the arguments bundle, but nothing in this class reads them back.
     */
    public static Fragment newInstance(String param1, String param2) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        rbAuto = view.findViewById(R.id.rbAuto);
        rbManual = view.findViewById(R.id.rbManual);
        rbNone = view.findViewById(R.id.rbNone);
        inputManual = view.findViewById(R.id.inputManual);
        tvRefresh = view.findViewById(R.id.tvRefresh);
        btUpdate = view.findViewById(R.id.btUpdate);
        refreshGroup = view.findViewById(R.id.refreshGroup);
        swNotification = view.findViewById(R.id.swNotification);
        // Only a stored value of exactly "ON" turns the switch on; any other value leaves it off.
        if (sp.getString(Pref.ALARM_SERVICE, Pref.ALARM_SERVICE).equals("ON")) {
            swNotification.setChecked(true);
        } else {
            swNotification.setChecked(false);
        }
        // Registered before the saved mode is applied below, so the setChecked calls there also
        // fire this listener.
        refreshGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Switches on the group's checked id; this is the same id as the parameter i.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.rbAuto:
                        inputManual.setVisibility(View.INVISIBLE);
                        tvRefresh.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.rbManual:
                        inputManual.setVisibility(View.VISIBLE);
                        tvRefresh.setVisibility(View.VISIBLE);

                        // Turns the stored milliseconds into whole seconds by integer division, so
                        // "90500" is shown as 90.
                        long inputTime = Long.parseLong(sp.getString(Pref.MS_INTERVAL_LOAD_LIVE, Pref.MS_INTERVAL_LOAD_LIVE))/1000;
                        inputManual.setText(String.valueOf(inputTime));
                        break;
                    case R.id.rbNone:
                        inputManual.setVisibility(View.INVISIBLE);
                        tvRefresh.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });

        // A stored "AUTO" or "NONE" selects that button; any other value, "MANUAL" included, falls
        // through to manual mode.
        if (sp.getString(Pref.SET_MAP_TIMER, Pref.SET_MAP_TIMER).equals("AUTO")) {
            rbAuto.setChecked(true);
            inputManual.setVisibility(View.INVISIBLE);
            tvRefresh.setVisibility(View.INVISIBLE);
        } else if (sp.getString(Pref.SET_MAP_TIMER, Pref.SET_MAP_TIMER).equals("NONE")) {
            rbNone.setChecked(true);
            inputManual.setVisibility(View.INVISIBLE);
            tvRefresh.setVisibility(View.INVISIBLE);
        } else {
            rbManual.setChecked(true);
            inputManual.setVisibility(View.VISIBLE);
            tvRefresh.setVisibility(View.VISIBLE);

            long inputTime = Long.parseLong(sp.getString(Pref.MS_INTERVAL_LOAD_LIVE, Pref.MS_INTERVAL_LOAD_LIVE))/1000;
            inputManual.setText(String.valueOf(inputTime));
        }

        btUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens before anything is saved, and apply() writes to disk
                // asynchronously.
                dialogShow();
                if (rbAuto.isChecked()) {
                    sp.edit().putString(Pref.SET_MAP_TIMER, "AUTO").apply();
                } else if (rbNone.isChecked()) {
                    sp.edit().putString(Pref.SET_MAP_TIMER, "NONE").apply();

                } else {
                    // The mode is saved as MANUAL even when the interval below fails to parse.
                    sp.edit().putString(Pref.SET_MAP_TIMER, "MANUAL").apply();
                    try {
                        // Seconds are multiplied by 1000 before saving, so an input of "30" is
                        // stored as "30000".
                        sp.edit().putString(Pref.MS_INTERVAL_LOAD_LIVE, String.valueOf(Long.parseLong(inputManual.getText().toString())*1000)).apply();
                    } catch (NumberFormatException e) {
                        // An empty or unreadable interval keeps the one stored before.
                    }

                }

                // The switch is both saved and acted on at once, so each press of Update restarts
                // or cancels the repeating alarm.
                if (swNotification.isChecked()) {
                    sp.edit().putString(Pref.ALARM_SERVICE, "ON").apply();
                    AlarmManagement.getInstance().startRepeating();
                } else {
                    sp.edit().putString(Pref.ALARM_SERVICE, "OFF").apply();
                    AlarmManagement.getInstance().stopRepeating();
                }
            }
        });

        return view;
    }

    /**
     * Shows a modal confirmation that back or an outside tap cannot dismiss; its only button just
     * closes it.
     */
    private void dialogShow() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Update data")
                .setMessage("อัพเดทข้อมูลเสร็จสิ้น")
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

}
