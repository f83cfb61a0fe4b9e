/*
 * A fragment that collects a remitter's name, surname, mobile number and pin, posts them as JSON
 * to a registration endpoint and, depending on the reply, opens an OTP dialog whose code is posted
 * to a validation endpoint. Button clicks fill the shared Gson bodies jsonObjectDMRReg and
 * jsonObjectCheckOTP on the UI thread. An AsyncTask then sends each body from a worker thread
 * through serverRequestForDMRReg or serverRequestForCheckOTP, and these hop back with
 * runOnUiThread to show snackbars, open the dialog or clear the form. The OTP dialog is kept in
 * the dialog field, which the registration reply reads to decide whether the form may be cleared.
 * onResume stores the device id that the key/value requests in callApi and checkOtp send.
 */
package com.TelvaFen.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.TelvaFen.Demo;
import com.TelvaFen.R;
import com.TelvaFen.Utills.ApiConstants;
import com.TelvaFen.Utills.CommonUtils;
import com.TelvaFen.Utills.GetResponce;
import com.TelvaFen.Utills.GoogleProgressDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs to be attached to an Activity while it works: getActivity() and a cast of mContext to
 * Activity are used throughout, including from network callbacks that arrive later.
 */
public class DMRRegistration extends Fragment {

    /**
     * These views are injected by ButterKnife.bind in onCreateView and released in onDestroyView,
     * so they are only usable between those two calls.
     */
    @BindView(R.id.mob_nmbr)
    EditText mobNmbr;
    @BindView(R.id.register)
    Button register;
    @BindView(R.id.name)
    EditText name;
    @BindView(R.id.surname)
    EditText surname;
    @BindView(R.id.pin_code)
    EditText pinCode;
    @BindView(R.id.reset)
    Button reset;
    /**
     * Inflated root of the form; ButterKnife looks up the bound ids inside it.
     */
    private View parentView;
    /**
     * Handle returned by ButterKnife.bind, kept so onDestroyView can release the bindings.
     */
    Unbinder unbinder;
    /**
     * The hosting activity, set in onCreateView; it is cast to Activity for toasts and for the
     * soft input mode, so it must be an Activity.
     */
    Context mContext;
    /**
     * Member number read from LoginPrefs under "Msrno" (empty string when absent) and sent as
     * "MsrNo" in both JSON bodies.
     */
    private String msrno;
    /**
     * Request bodies created in setBodyUI and reused on every click; addProperty replaces a key
     * that is already present, so each submit overwrites the previous values instead of piling up
     * duplicates.
     */
    JsonObject jsonObjectDMRReg, jsonObjectCheckOTP, jsonObjectGetToken;

    // progressDialog
    GoogleProgressDialog progressDialog;

    /**
     * Dotted IPv4 text of the wifi address, recomputed before each key/value request and sent as
     * "loginip".
     */
    private String LoginIp;
    WifiManager wm;
    /**
     * Code read from LoginPrefs under "MyCode" (empty when absent) and sent as "mcode" by callApi
     * and checkOtp.
     */
    private String mCode;
    /**
     * The LoginPrefs store opened in setBodyUI, the source of mCode and msrno.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * OTP input of the most recently built dialog; each showOtpDialog call points it at a new
     * view.
     */
    EditText edit_otp;
    /**
     * Most recent OTP dialog, null until showOtpDialog first runs; the registration reply checks
     * whether it is showing, and the OTP replies dismiss it.
     */
    Dialog dialog;

    /**
     * Replaced in onCreateView by an anonymous subclass whose showDialog only defers to the
     * superclass.
     */
    Demo demo = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself.
        parentView = inflater.inflate(R.layout.fragment_dmrregistration, container, false);
        // Binding has to come after inflation, since the bound ids are looked up inside
        // parentView.
        unbinder = ButterKnife.bind(this, parentView);

        // getActivity() is the hosting activity here, so every later cast of mContext to Activity
        // relies on this assignment.
        mContext = getActivity();
        demo = new Demo() {
            @Override
            public void showDialog(Context c) {
                super.showDialog(c);
            }
        };

        // Runs before the view is returned, so the stored codes and JSON bodies already exist when
        // the first click reaches onViewClicked.
        setBodyUI();
        return parentView;
    }

    /**
     * Reads the stored member code and number and creates fresh request bodies; it runs once per
     * view creation, so a recreated view starts with empty bodies.
     */
    private void setBodyUI() {

        // MODE_PRIVATE limits the file to this app; the same "LoginPrefs" name must be used
        // wherever these keys are written.
        sharedPreferences = getActivity().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        mCode = sharedPreferences.getString("MyCode", "");
        msrno = sharedPreferences.getString("Msrno", "");

        // Built with the activity context; only callApi and checkOtp show and dismiss it, while
        // the AsyncTasks use their own ProgressDialog.
        progressDialog = new GoogleProgressDialog(mContext);

        jsonObjectDMRReg = new JsonObject();
        jsonObjectCheckOTP = new JsonObject();
        jsonObjectGetToken = new JsonObject();
    }

    /**
     * Handles Register and Reset; ButterKnife routes both ids here, so the switch tells them apart
     * by view id.
     */
    @OnClick({R.id.register, R.id.reset})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.register:
                // Fields are checked in the order name, surname, mobile, pin, and only the first
                // empty one gets an error. Example: name "Ana" with an empty surname marks only
                // surname, and nothing is sent. A value of spaces counts as filled, because
                // isEmpty does not trim.
                if (name.getText().toString().isEmpty()) {
                    name.setError("please enter your name");
                } else if (surname.getText().toString().isEmpty()) {
                    surname.setError("please enter your surname");
                } else if (mobNmbr.getText().toString().isEmpty()) {
                    mobNmbr.setError("please enter mobile number");
                } else if (pinCode.getText().toString().isEmpty()) {
                    pinCode.setError("please enter your pin");
                } else {
                    // The body is filled on the UI thread before the task starts, so
                    // doInBackground serialises a finished object; the resend button in
                    // showOtpDialog writes the same five keys again.
                    jsonObjectDMRReg.addProperty("MsrNo", msrno);
                    jsonObjectDMRReg.addProperty("mobile", mobNmbr.getText().toString());
                    jsonObjectDMRReg.addProperty("name", name.getText().toString());
                    jsonObjectDMRReg.addProperty("surname", surname.getText().toString());
                    jsonObjectDMRReg.addProperty("pin", pinCode.getText().toString());

                    // A new task instance is needed for every request because an AsyncTask
                    // instance can be executed only once.
                    new executeDMRReg().execute();
                }
                break;

            // Only the inputs are cleared; the JSON bodies keep their last values until the next
            // submit overwrites them.
            case R.id.reset:
                resetData();
                break;
        }
    }

    /**
     * Wraps serverRequestForDMRReg in a non-cancelable progress dialog that is shown before the
     * request and cancelled in onPostExecute. serverRequestForDMRReg catches its own exceptions
     * and doInBackground returns null, so onPostExecute also runs after a failed request.
     */
    class executeDMRReg extends AsyncTask<Void, Void, Void> {

        /**
         * Created together with the task, so getActivity() has to be non-null at the moment the
         * task is constructed.
         */
        final ProgressDialog pd = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Wait processing....");
            pd.show();
            // Setting this after show still takes effect: back presses cannot close the dialog
            // while the request is in flight.
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Concatenating with "" turns the Gson object into its JSON text through toString; the
            // returned reply text is ignored, because every visible effect happens inside the
            // request method.
            serverRequestForDMRReg(ApiConstants.BaseUrlMain + "webapi/dmr.aspx/Doremitreg", "" + jsonObjectDMRReg);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.cancel();
            super.onPostExecute(result);
        }
    }

    /**
     * Runs on the task's worker thread. It posts postResult as UTF-8 JSON, then reads the reply
     * line by line, parses each line as its own JSON object and posts UI work for it. It returns
     * the lines joined with a '\r' after each, or null when any exception is caught. Example: the
     * one-line reply {"status":"false","message":"x"} shows a snackbar "x" and returns that line
     * plus '\r'.
     */
    public String serverRequestForDMRReg(String urlString, final String postResult) {
        HttpURLConnection urlConnection = null;
        // The catch order below matters: SocketTimeoutException, UnknownHostException and
        // MalformedURLException all extend IOException, so they have to be caught before it, and
        // Exception catches the JSON errors last.
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Content-Length", "");
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // 99000 ms is 99 seconds, both for connecting and for each read; passing either limit
            // ends in the SocketTimeoutException branch.
            urlConnection.setConnectTimeout(99000);
            urlConnection.setReadTimeout(99000);
            //Send request
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            // The whole body is written and the stream closed before getInputStream is called, so
            // the request is complete when the reply is read.
            wr.write(postResult.getBytes("UTF-8"));
            wr.flush();
            wr.close();
            //Get Response
            InputStream is = urlConnection.getInputStream();
            // getInputStream throws for HTTP status codes of 400 or more, so such replies reach
            // the IOException branch and are never parsed.
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            Log.d("res", String.valueOf(response));

            // Each line has to be a complete JSON object; a reply split over several lines makes
            // the JSONObject constructor throw, which ends in the generic catch and a null return.
            while ((line = rd.readLine()) != null) {
                response.append(line);
                final JSONObject jsonObjectResult = new JSONObject(line);
                // Android's getString turns a JSON boolean into text, so both true and "true"
                // match here, in any letter case; a status that is neither true nor false shows
                // nothing, and a missing key throws.
                if (jsonObjectResult.getString("status").equalsIgnoreCase("true")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String string = jsonObjectResult.getString("data");
                                // "data" carries JSON inside a string; the pattern strips any run
                                // of double quotes at either end, so a value like "{"a":1}" with
                                // outer quotes becomes {"a":1} and parses.
                                string = string.replaceAll("^\"+|\"+$", "");

                                final JSONObject jData = new JSONObject(string);
                                // A reply without "statuscode" in data produces no message and
                                // leaves the form unchanged.
                                if (jData.has("statuscode")) {
                                    // This code is already on the UI thread, and runOnUiThread
                                    // then runs the runnable at once, so the order of steps does
                                    // not change.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The code is matched with contains and tested for
                                                // TXN, then OTP, then RNF, so the first match wins;
                                                // for example "TXN" leads to the verification check
                                                // below.
                                                if (jData.getString("statuscode").contains("TXN")) {
                                                    try {
                                                        // Both values come from data.remitter; if any level
                                                        // is missing the exception is caught below, so this
                                                        // branch shows nothing, but the status snackbar
                                                        // further down still runs.
                                                        String isverified = jData.getJSONObject("data").getJSONObject("remitter").getString("is_verified");
                                                        String remId = jData.getJSONObject("data").getJSONObject("remitter").getString("id");
                                                        // An is_verified value of "0" opens the OTP dialog
                                                        // with the remitter id as its reference; any other
                                                        // value only reports that the remitter is
                                                        // registered.
                                                        if (isverified.equalsIgnoreCase("0")) {
                                                            showOtpDialog(remId);
                                                        } else {
                                                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Remitter already registered", Snackbar.LENGTH_SHORT);
                                                            snackbar.setActionTextColor(getResources().getColor(R.color.color_status_bar));
                                                            snackbar.setAction("!", new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {

                                                                }
                                                            });
                                                            snackbar.show();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else if (jData.getString("statuscode").contains("OTP")) {
                                                    try {
                                                        // For an OTP code the dialog reference comes from
                                                        // data.otpReference instead of the remitter id.
                                                        showOtpDialog(jData.getJSONObject("data").getString("otpReference"));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else if (jData.getString("statuscode").contains("RNF")) {
                                                    try {
                                                        // RNF shows fixed text and does not use the server's
                                                        // message.
                                                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Remitter Already Registered", Snackbar.LENGTH_SHORT);
                                                        snackbar.setActionTextColor(getResources().getColor(R.color.color_status_bar));
                                                        snackbar.setAction("!", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {

                                                            }
                                                        });
                                                        snackbar.show();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                if (jData.equals("Invalid pincode")) {
                                                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Remitter Already Registered", Snackbar.LENGTH_SHORT);
                                                    snackbar.setActionTextColor(getResources().getColor(R.color.color_status_bar));
                                                    snackbar.setAction("!", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {

                                                        }
                                                    });
                                                    snackbar.show();
                                                } else {
                                                    // Reached after every branch above, so the server's
                                                    // "status" text follows any earlier snackbar. A
                                                    // missing "status" throws into the catch below,
                                                    // which also skips the form reset.
                                                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "" + jData.getString("status"), Snackbar.LENGTH_SHORT);
                                                    snackbar.setActionTextColor(getResources().getColor(R.color.color_status_bar));
                                                    snackbar.setAction("!", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {

                                                        }
                                                    });
                                                    snackbar.show();
                                                    // The form stays while the OTP dialog asks for
                                                    // its code, as confirming and resending read it.
                                                    if (dialog == null || !dialog.isShowing()) {
                                                        resetData();
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else if (jsonObjectResult.getString("status").equalsIgnoreCase("false")) {
                    // The failure text comes from the outer object's "message", not from "data";
                    // the form is left as typed so it can be corrected and sent again.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CommonUtils.hideSoftKeyboard(getActivity());
                                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "" + jsonObjectResult.getString("message"), Snackbar.LENGTH_SHORT);
                                snackbar.setActionTextColor(getResources().getColor(R.color.color_status_bar));
                                snackbar.setAction("!", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                });
                                snackbar.show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // A separator is added after each line, so a reply of n lines returns n '\r'
                // characters.
                response.append('\r');
            }
            // Reached only when every line parsed; on an exception the reader is not closed here,
            // but the finally block still disconnects.
            rd.close();
            return response.toString();
        } catch (SocketTimeoutException e) {
            // Each failure path falls through to the final return null; MalformedURLException only
            // logs, while the other branches also show the generic message.
            CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
        } catch (MalformedURLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (UnknownHostException e) {
            CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
            e.printStackTrace();
        } catch (IOException ex) {
            CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (Exception e) {
            CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
        } finally {
            // urlConnection is still null if the URL constructor or openConnection failed, hence
            // the check.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Same pattern as executeDMRReg, but it sends jsonObjectCheckOTP, which the dialog's submit
     * button fills just before starting it.
     */
    class executeCheckOTP extends AsyncTask<Void, Void, Void> {

        /**
         * Needs an attached activity at construction, like the registration task.
         */
        final ProgressDialog pd = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Wait processing....");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The validation endpoint receives MsrNo, mobile, otprefrenceid and otp as set by the
            // submit button.
            serverRequestForCheckOTP(ApiConstants.BaseUrlMain + "webapi/dmr.aspx/Doremitregval", "" + jsonObjectCheckOTP);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.cancel();
            super.onPostExecute(result);
        }
    }

    /**
     * Uses the same transport, timeouts, line-by-line parsing and return value as
     * serverRequestForDMRReg. On a true status with a statuscode it dismisses the dialog, shows
     * the status, hides the keyboard and clears the form; without a statuscode it shows the status
     * and clears the form.
     */
    public String serverRequestForCheckOTP(String urlString, final String postResult) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Content-Length", "");
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(99000);
            urlConnection.setReadTimeout(99000);
            //Send request
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(postResult.getBytes("UTF-8"));
            wr.flush();
            wr.close();
            //Get Response
            InputStream is = urlConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            Log.d("res", String.valueOf(response));

            while ((line = rd.readLine()) != null) {
                response.append(line);
                final JSONObject jsonObjectResult = new JSONObject(line);
                if (jsonObjectResult.getString("status").equalsIgnoreCase("true")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String string = jsonObjectResult.getString("data");
                                // Strips outer quotes from the embedded JSON text, as in the
                                // registration reply.
                                string = string.replaceAll("^\"+|\"+$", "");

                                final JSONObject jData = new JSONObject(string);

                                // Already on the UI thread, so these nested runOnUiThread calls
                                // run at once, in the order written.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (jData.has("statuscode")) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // Only the dialog's submit button starts this
                                                            // request, so dialog is set here; submit has already
                                                            // dismissed it, and dismissing a dialog that is not
                                                            // showing has no effect.
                                                            dialog.dismiss();

                                                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "" + jData.getString("status"), Snackbar.LENGTH_SHORT);
                                                            snackbar.setActionTextColor(getResources().getColor(R.color.color_status_bar));
                                                            snackbar.setAction("!", new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {

                                                                }
                                                            });
                                                            snackbar.show();

                                                            CommonUtils.hideSoftKeyboard(getActivity());
                                                            resetData();
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });

                                            } else {
                                                // Without a statuscode the status text is still
                                                // shown and the form cleared; a missing "status"
                                                // throws and is caught, leaving the form as it was.
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "" + jData.getString("status"), Snackbar.LENGTH_SHORT);
                                                            snackbar.setActionTextColor(getResources().getColor(R.color.color_status_bar));
                                                            snackbar.setAction("!", new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {

                                                                }
                                                            });
                                                            snackbar.show();
                                                            resetData();
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else if (jsonObjectResult.getString("status").equalsIgnoreCase("false")) {
                    // The dialog was already closed by submit and the form is kept, so another
                    // attempt starts from Register again.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CommonUtils.hideSoftKeyboard(getActivity());

                                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "" + jsonObjectResult.getString("message"), Snackbar.LENGTH_SHORT);
                                snackbar.setActionTextColor(getResources().getColor(R.color.color_status_bar));
                                snackbar.setAction("!", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                });
                                snackbar.show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                response.append('\r');
            }
            rd.close();
            return response.toString();
        } catch (SocketTimeoutException e) {
            CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
        } catch (MalformedURLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (UnknownHostException e) {
            CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
            e.printStackTrace();
        } catch (IOException ex) {
            CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (Exception e) {
            CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * A second registration path through GetResponce, which takes the parallel Key and Data lists.
     * Index 0 pairs "url" with BaseUrl, index 1 "OPERATIONNAME" with "remitreg", and so on, so the
     * two lists must keep the same order and length. The reply is waited for on a plain thread.
     */
    private void callApi() {
        progressDialog.show();
        wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        LoginIp = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

        // Adding a parameter means adding its key and its value at the same position in both
        // lists.
        final ArrayList<String> Key = new ArrayList<>();
        final ArrayList<String> Data = new ArrayList<>();
        Data.add(ApiConstants.BaseUrl);
        Data.add("remitreg");
        Data.add(mCode);
        Data.add(ApiConstants.deviceid);
        Data.add(LoginIp);
        Data.add(mobNmbr.getText().toString());
        Data.add(name.getText().toString());
        Data.add(surname.getText().toString());
        Data.add(pinCode.getText().toString());

        Key.add("url");
        Key.add("OPERATIONNAME");
        Key.add("mcode");
        Key.add("deviceid");
        Key.add("loginip");
        Key.add("mobile");
        Key.add("name");
        Key.add("surname");
        Key.add("pin");

        // get() waits for the result, so the wait happens on this thread and the UI thread stays
        // free.
        new Thread() {
            @Override
            public void run() {
                GetResponce responce = new GetResponce(mContext, Key, Data);
                try {
                    String result = responce.execute().get();
                    Log.d("response dmr reg", result);

                    // Dismissed as soon as a result arrives, before the result is inspected.
                    progressDialog.dismiss();
                    // An empty or null result shows "Server Error" and clears the form; a
                    // non-empty result that lacks "remitreg" does nothing.
                    if (!TextUtils.isEmpty(result)) {
                        // A plain substring test on the raw text; the result is parsed only after
                        // it passes, and the payload sits under the "remitreg" key.
                        if (result.contains("remitreg")) {
                            JSONObject objres = new JSONObject(result);
                            final JSONObject obj = objres.getJSONObject("remitreg");
                            if (obj.has("statuscode")) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Same TXN and is_verified rule as the JSON endpoint;
                                            // here any other status code shows the status and
                                            // clears the form, and there is no separate OTP-code
                                            // branch.
                                            if (obj.getString("statuscode").contains("TXN")) {
                                                String isverified = obj.getJSONObject("data").getJSONObject("remitter").getString("is_verified");
                                                String remId = obj.getJSONObject("data").getJSONObject("remitter").getString("id");
                                                if (isverified.equalsIgnoreCase("0")) {
                                                    showOtpDialog(remId);
                                                } else {
                                                    Toast.makeText(getActivity(), "Remitter already registered", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(getActivity(), obj.getString("status"), Toast.LENGTH_SHORT).show();
                                                resetData();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                // Without a statuscode the text comes from "ResponseStatus"
                                // instead of "status".
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Toast.makeText(getActivity(), obj.getString("ResponseStatus"), Toast.LENGTH_SHORT).show();
                                            resetData();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        // Runs when the result text is empty or null.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                                resetData();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // InterruptedException and ExecutionException come from get(); the remaining
                    // exceptions, such as JSON errors, are only printed.
                    CommonUtils.showToast((Activity) mContext, "InterruptedException");
                } catch (ExecutionException e) {
                    CommonUtils.showToast((Activity) mContext, "ExecutionException");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Touches the bound views, so it has to run on the UI thread while the view exists; the JSON
     * bodies are not affected.
     */
    private void resetData() {
        name.setText("");
        surname.setText("");
        mobNmbr.setText("");
        pinCode.setText("");
    }

    /**
     * Posts a toast on the UI thread and can be called from any thread while the fragment is
     * attached.
     */
    public void showToast(final String toast) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (toast.contains("Toast")) {
                    // For text containing "Toast", everything from the first space onward is
                    // shown, the space included: "Toast saved" shows " saved". If there is no
                    // space, indexOf returns -1 and substring(-1) throws.
                    int idx = toast.indexOf(' ');
                    String spStr = toast.substring(idx);

                    Toast.makeText(mContext, spStr, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
                    Log.d("result", toast);
                }
            }
        });
    }

    /**
     * Validates an OTP through GetResponce using the operation "remitregval". remId comes from the
     * dialog, while the mobile number is read from the form when this is called, so the form has
     * to still hold it.
     */
    private void checkOtp(final String remId, final String otp) {
        progressDialog.show();
        wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        LoginIp = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

        final ArrayList<String> Key = new ArrayList<>();
        final ArrayList<String> Data = new ArrayList<>();
        // Key and Data pair up by index, as in callApi, and here "otp" and "remitterid" take the
        // last two positions.
        Data.add(ApiConstants.BaseUrl);
        Data.add("remitregval");
        Data.add(mCode);
        Data.add(ApiConstants.deviceid);
        Data.add(LoginIp);
        Data.add(mobNmbr.getText().toString());
        Data.add(otp);
        Data.add(remId);

        Key.add("url");
        Key.add("OPERATIONNAME");
        Key.add("mcode");
        Key.add("deviceid");
        Key.add("loginip");
        Key.add("mobile");
        Key.add("otp");
        Key.add("remitterid");

        new Thread() {
            @Override
            public void run() {
                GetResponce responce = new GetResponce(mContext, Key, Data);
                try {
                    String result = responce.execute().get();
                    Log.d("response dmr otpcheck", result);

                    progressDialog.dismiss();
                    // Unlike callApi there is no empty check, and a reply without "remitregval"
                    // dismisses the progress without any message.
                    if (result.contains("remitregval")) {
                        JSONObject objres = new JSONObject(result);
                        final JSONObject obj = objres.getJSONObject("remitregval");
                        if (obj.has("statuscode")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The dialog is dismissed only when the reply has a
                                        // statuscode; otherwise it stays open while the form is
                                        // cleared.
                                        dialog.dismiss();
                                        Toast.makeText(getActivity(), obj.getString("status"), Toast.LENGTH_SHORT).show();
                                        CommonUtils.hideSoftKeyboard(getActivity());
                                        resetData();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else {
                            // Without a statuscode the "ResponseStatus" text is shown.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(getActivity(), obj.getString("ResponseStatus"), Toast.LENGTH_SHORT).show();
                                        resetData();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                } catch (InterruptedException e) {
                    CommonUtils.showToast((Activity) mContext, "InterruptedException");
                } catch (ExecutionException e) {
                    CommonUtils.showToast((Activity) mContext, "ExecutionException");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds and shows a non-cancelable OTP dialog and stores it in dialog, and its input in
     * edit_otp; id is the reference that submit posts as "otprefrenceid". Callers are already on
     * the UI thread, so runOnUiThread runs this at once.
     */
    private void showOtpDialog(final String id) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog on each call, so a resend followed by an OTP reply replaces the
                // stored dialog and input.
                dialog = new Dialog(mContext);
                // Remove dialog title
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Back presses and outside touches do not close it; only the close icon, cancel,
                // submit and resend do.
                dialog.setCancelable(false);
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent because the dialog provides its own window;
                // setContentView attaches it below.
                View dialogView = inflater.inflate(R.layout.dialog_otp, null, false);

                Button btn_submit = dialogView.findViewById(R.id.btn_submitOtp);
                Button btn_cancel = dialogView.findViewById(R.id.btn_cancelOtp);
                TextView btn_resend = dialogView.findViewById(R.id.btn_resendOtp);
                edit_otp = dialogView.findViewById(R.id.edittext_otp);
                ImageView close = dialogView.findViewById(R.id.close);

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btn_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only emptiness is checked, so the code is sent exactly as typed.
                        if (edit_otp.getText().toString().isEmpty()) {
                            Toast.makeText(mContext, getResources().getString(R.string.please_enter_otp), Toast.LENGTH_SHORT).show();
                        } else {
                            // Closed before the request starts; the reply handlers may dismiss it
                            // again, which then has no effect.
                            dialog.dismiss();
                            // The body is filled from msrno, the current mobile field, the
                            // reference and the typed code; addProperty overwrites the values from
                            // any earlier attempt.
                            jsonObjectCheckOTP.addProperty("MsrNo", msrno);
                            jsonObjectCheckOTP.addProperty("mobile", mobNmbr.getText().toString());
                            jsonObjectCheckOTP.addProperty("otprefrenceid", id);
                            jsonObjectCheckOTP.addProperty("otp", edit_otp.getText().toString());
                            new executeCheckOTP().execute();
                        }
                    }
                });

                btn_resend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resend posts the full registration again from the current form, so the
                        // form must still hold the earlier values; an unverified TXN or OTP reply
                        // then opens a new dialog.
                        dialog.dismiss();
                        jsonObjectDMRReg.addProperty("MsrNo", msrno);
                        jsonObjectDMRReg.addProperty("mobile", mobNmbr.getText().toString());
                        jsonObjectDMRReg.addProperty("name", name.getText().toString());
                        jsonObjectDMRReg.addProperty("surname", surname.getText().toString());
                        jsonObjectDMRReg.addProperty("pin", pinCode.getText().toString());

                        new executeDMRReg().execute();
                    }
                });

                ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // The content is set before the window layout below, so the MATCH_PARENT width
                // applies to the inflated view.
                dialog.setContentView(dialogView);

                Window window = dialog.getWindow();
                // The dialog fills the screen width and sizes its height to the content, centred
                // vertically.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);

                dialog.show();
            }
        });
    }

    /**
     * Replaces the StrictMode policies on every resume, then records the device id before calling
     * super.
     */
    @Override
    public void onResume() {
        // Above API level 9 the thread policy is replaced by one that permits every operation on
        // this thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // A VmPolicy built with no options enables no VM checks.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // ANDROID_ID goes into the shared static ApiConstants.deviceid, which callApi and checkOtp
        // send as "deviceid"; it is refreshed on every resume.
        ApiConstants.deviceid = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        super.onResume();
    }

    /**
     * Releases the ButterKnife bindings after super, so the view fields no longer refer to the
     * destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
