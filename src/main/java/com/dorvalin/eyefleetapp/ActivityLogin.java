/*
 * Lets a driver sign in: it checks the user and password fields, then runs UserLoginTask. The task
 * checks Google Play services and gets a GCM registration id if none is stored. It then posts the
 * credentials with device identifiers to /login.htm and saves the returned user id and login
 * values to shared preferences. mAuthTask holds the running task so only one login runs at a time,
 * and it is cleared when the task finishes or is cancelled. On success the repeating alarm starts
 * and the screen hands over to SplashActivity, while other outcomes put the button in its error
 * state.
 */
package com.dorvalin.eyefleetapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.dd.processbutton.iml.ActionProcessButton;
import com.dorvalin.eyefleetapp.manager.AlarmManagement;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.TreeMap;

public class ActivityLogin  extends Activity {

    ActionProcessButton loginButton;


    /**
     * Non-null while a login task runs; attemptLogin returns early in that case, and onPostExecute
     * or onCancelled sets it back to null.
     */
    private UserLoginTask mAuthTask = null;

    // UI references.
    private EditText mUserView;
    private EditText mPassView;
    private String mUser;
    private String mPass;
    /**
     * Device id read from TelephonyManager in onCreate and sent as the imei request parameter.
     */
    String imei;

    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        mUserView = findViewById(R.id.driver_login_phone);
        mPassView = findViewById(R.id.driver_login_password);
        loginButton = findViewById(R.id.driver_login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { attemptLogin(); }
        });

        CheckBox cb = findViewById(R.id.driver_login_show_password);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked restores the password
                // variation so it is masked again.
                if (isChecked) {
                    mPassView.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    mPassView.setInputType( InputType.TYPE_CLASS_TEXT
                                          | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            } //end fn
        });//end cb


        // When Conf.debug is true, the fields are prefilled with Conf.debugUser and
        // Conf.debugPass.
        if (Conf.debug) {
            mUserView.setText(Conf.debugUser);
            mPassView.setText(Conf.debugPass);
        }

        TelephonyManager telMng = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        imei = telMng.getDeviceId();
        context = getApplicationContext();

    } //end fn onCreate

    /** id=driver_login_button */
    public void attemptLogin() {

        // A login is already running, so a second tap does nothing.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mUserView.setError(null);
        mPassView.setError(null);

        // Store values at the time of the login attempt.
        mUser        = mUserView.getText().toString().trim();
        // Both values are trimmed, so surrounding spaces neither count toward length nor get sent.
        mPass = mPassView.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid user name.
        if (TextUtils.isEmpty(mUser)) {
            mUserView.setError("ต้องใส่");
            focusView = mUserView;
            cancel = true;
        } else if (mUser.length() < 4) {
            mUserView.setError("สั้นเกินไป");
            focusView = mUserView;
            cancel = true;
        }

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(mPass)) {
            mPassView.setError("ต้องใส่");
            focusView = mPassView;
            cancel = true;
        } else if (mPass.length() < 4) {
            mPassView.setError("สั้นเกินไป");
            focusView = mPassView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the last
            // form field with an error.
            focusView.requestFocus();
        } else {
            //true login
            mAuthTask = new UserLoginTask();
            // mUser and mPass were captured just above, and the background task reads these fields
            // rather than the views.
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * Returns true only when Play services report SUCCESS; a recoverable problem shows the
     * resolution dialog, an unrecoverable one shows a toast and finishes the activity, and both
     * return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(this,"This device is not supported, PlayServices not Found.",Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Represents an asynchronous login/registration task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<Void, String, String> {



        final String PLAY_SERVICE_ERROR = "-1";
        /**
         * Set on the UI thread in onPreExecute; stays false if checkPlayServices throws, which
         * makes doInBackground return PLAY_SERVICE_ERROR.
         */
        boolean playServiceOk = false;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Puts the button into its progress state before any work begins.
            Conf.processButtonStart(loginButton);

            try {

                playServiceOk = checkPlayServices();

            } catch (Exception ex) {

                Conf.log("error::"+ex.getMessage(),ex);

            }

        }

        @Override
        protected String doInBackground(Void... params)
        {

            //check playServiceOk
            if (!playServiceOk) {
                // Returns without any network call or delay; onPostExecute handles this value in
                // its default branch.
                return PLAY_SERVICE_ERROR;
            }

            //true start validate
            long nano = System.nanoTime();
            String retVal = "";
            try {



                /***********************************************************/
                /*******************    Google CloudMessage   **************/
                /***********************************************************/
                String regisId = "";
                if (checkPlayServices()) {

                    if ( Conf.debug ) {

                        Log.e("EyeFleetApp","debug, not request gcm");

                    } else {

                        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(ActivityLogin.this);
                        regisId = Conf.getRegistrationId(context);
                        // A stored registration id is reused; only when Conf.getRegistrationId
                        // gives an empty string does it register with GCM and store the new id.
                        // When Conf.debug is true, regisId stays empty and is sent that way.
                        if (regisId.isEmpty()) {
                            regisId = gcm.register(Conf.GCM_SENDER_ID);
                            Log.e("EyeFleetApp", "ลงทะเบียน GCM แล้ว, รหัสใหม่คือ="+regisId);
                            Conf.storeRegistrationId(ActivityLogin.this,regisId);
                        }

                    }//end if

                }//end if google play
                /*******************************************************/


                String UP5= Util.MD5(mUser + mPass);
                // UP5 above is what Util.MD5 computes from the user name followed by the password;
                // it is sent in place of the password and is also saved locally on success.
                String deviceId = Conf.getDeviceId(context);

                //client parameter, value pair
                TreeMap<String, String> para = new TreeMap<>();
                // TreeMap keeps keys in String order, so Conf.buildRequest receives them as UP5,
                // deviceId, imei, regisId, user, because uppercase sorts before lowercase.
                para.put("user",  mUser);
                para.put("imei",  imei);
                para.put("deviceId", deviceId);
                para.put("regisId", regisId);
                para.put("UP5",   UP5);

                //construct client
                Request request = Conf.buildRequest("/login.htm", para);
                Response response = App.newCall(request).execute();


                //get server output
                Data data = Conf.buildData(response);
                // Any server-side error becomes "error", which onPostExecute reports as a wrong
                // user name or password.
                if (data.error) {
                    retVal = "error";
                } else {

                    retVal = "success";

                    //store to local
                    SharedPreferences prefs = getSharedPreferences(Pref.NAME, Context.MODE_PRIVATE);
                    // data.message is stored as userId, and loginAlready marks the session; commit
                    // writes synchronously on this background thread before onPostExecute runs.
                    prefs.edit().putString("userId", data.message)
                            .putString("user", mUser)
                            .putString("UP5", UP5)
                            .putBoolean("loginAlready", true)
                            .putString("deviceId",deviceId)
                            .commit();

                }//end if

            } catch (Exception ex) {
                // Any exception thrown in the block above, from GCM, the request or
                // Conf.buildData, ends here as "exception".
                retVal = "exception";
                Log.e("EyeFleetApp", "onError()" + ex.getMessage(),ex);
            }//end try

            // Runs on every path past the Play services check, with the nanoTime taken before the
            // work started.
            Util.delay2000(nano);
            return retVal;
        } //end fn doInBackground

        @Override
        protected void onPostExecute(final String result)
        {
            // Cleared first so a new login can start whatever the outcome was.
            mAuthTask = null;
            switch(result)
            {
                case "exception":
                    Conf.processButtonError(loginButton);
                    Log.e("EyeFleetApp","onPostExecute case:exception");
                    break;


                case "success":
                    Conf.processButtonSuccess(loginButton);
                    //login success, start alarm
                    AlarmManagement.getInstance().startRepeating();

                    // The login activity is finished after starting SplashActivity, so it is not
                    // left in the back stack.
                    Intent it = new Intent(ActivityLogin.this, SplashActivity.class);
                    startActivity(it);
                    finish();

                break;

                case "error":
                    Conf.processButtonError(loginButton);
                    mPassView.setError("รหัสผ่าน หรือ ชื่อผู้ใช้ ไม่ถูกต้อง"); //always show this error
                    mPassView.requestFocus();
                    break;

                // Reached for PLAY_SERVICE_ERROR, which only switches the button to its error
                // state.
                default:
                    Conf.processButtonError(loginButton);
                break;

            } //end switch

        } //end fn onPostExecute

        @Override
        protected void onCancelled()
        {
            // Without this reset, a cancelled task would make every later attemptLogin call return
            // early.
            mAuthTask = null;
        } //end fn onCancelled

    } //end class UserLoginTask

} //end class ActivityLogin
