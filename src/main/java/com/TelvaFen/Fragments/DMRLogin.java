/*
 * Looks up a money-transfer remitter by mobile number and then either opens the profile screen,
 * runs an OTP check or shows the server's message; it can also list banks the server marks as
 * down. Each request follows one path: a click handler fills one of the shared JsonObject fields,
 * an AsyncTask shows a blocking ProgressDialog, and its background step calls a serverRequestFor
 * method that posts the JSON and parses the reply line by line. The parsed result reaches the UI
 * through runOnUiThread. A second set of private methods sends the same operations through
 * GetResponce as paired key and value lists on a plain Thread. State shared across these paths
 * includes mobNumber, msrno, mCode, bankNameList and the OTP dialog, which the OTP reply handlers
 * dismiss.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.TelvaFen.Adapter.DownlineBankListAdapter;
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
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Swaps itself out of the frameDmr container for DMRRegistration or DMRProfile, adding each swap
 * to the back stack so Back returns to this login view.
 */
public class DMRLogin extends Fragment {
    /**
     * Root view inflated in onCreateView; setBodyUI finds every widget through it, so it must be
     * set before setBodyUI runs.
     */
    private View parentView;
    /**
     * The hosting Activity, used for toasts and dialogs and cast to Activity in the error paths.
     */
    Context mContext;
    EditText mobNumber;
    SharedPreferences sharedPreferences;
    TextView btnDownBank, btnRegistration;
    Button btnLogin;
    /**
     * Dotted IPv4 text of the WiFi address, recomputed before each GetResponce request rather than
     * cached once.
     */
    String LoginIp;
    private WifiManager wm;
    /**
     * Used only by the GetResponce-based methods; each AsyncTask creates and closes its own
     * ProgressDialog instead.
     */
    private GoogleProgressDialog progressDialog;
    SharedPreferences.Editor editor;
    /**
     * Read once in setBodyUI; msrno goes into every JSON body as MsrNo, while mCode goes only into
     * the GetResponce value lists as mcode.
     */
    String mCode,msrno;
    /**
     * Holds names of banks whose is_down flag is "1"; it is cleared before each refill and sorted
     * in place when shown.
     */
    private List<String> bankNameList ;

    /**
     * Each object is created once and reused across clicks; addProperty overwrites a key that is
     * already present, so repeated requests replace values, and no key is ever removed.
     */
    JsonObject jsonObjectDMRLogin,jsonObjectDownBank,jsonObjectCheckOTP,jsonObjectGetToken;
     /**
      * The OTP dialog built in showOtpDialog; the OTP reply handlers call dismiss on it, so they
      * depend on showOtpDialog having run first.
      */
     Dialog dialog;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this must
     * stay empty and public.
     */
    public DMRLogin() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        parentView = inflater.inflate(R.layout.fragment_dmrlogin, container, false);
        // Must be set before setBodyUI, because the GoogleProgressDialog and the click handlers
        // use mContext.
        mContext = getActivity();

        setBodyUI();

        return parentView;
    }

    private void setBodyUI() {
        mobNumber = parentView.findViewById(R.id.mob_number);
        btnLogin = parentView.findViewById(R.id.btn_login);
        btnDownBank = parentView.findViewById(R.id.btn_downBank);
        btnRegistration = parentView.findViewById(R.id.btn_registration);

        // Shown and dismissed only by dmrLoginApi, getDownlineBankList and checkOtp.
        progressDialog = new GoogleProgressDialog(mContext);

        // A missing "MyCode" or "Msrno" becomes an empty string and is sent as is.
        sharedPreferences = getActivity().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        // One editor is kept and reused; the values put through it are written only when commit is
        // called in the verified-remitter branches.
        editor = sharedPreferences.edit();
        mCode = sharedPreferences.getString("MyCode", "");
        msrno = sharedPreferences.getString("Msrno", "");
        jsonObjectDMRLogin = new JsonObject();
        jsonObjectDownBank = new JsonObject();
        jsonObjectCheckOTP = new JsonObject();
        jsonObjectGetToken = new JsonObject();
        // Starts empty; it is filled only after a successful down-bank reply.
        bankNameList = new ArrayList<>();

        btnRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // addToBackStack lets Back undo the replace and restore this login screen.
                getFragmentManager().beginTransaction().replace(R.id.frameDmr, new DMRRegistration())
                        .addToBackStack(null)
                        .commit();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // All input checks and the request start happen in validationCheck; nothing is sent
               // if a check fails.
               validationCheck();
            }
        });

        btnDownBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MsrNo is the only key, so for msrno "123" the posted body is {"MsrNo":"123"}, or
                // {"MsrNo":""} when the preference is missing.
                jsonObjectDownBank.addProperty("MsrNo",msrno);
                new executeDownBank().execute();
            }
        });
    }

    /**
     * Inner, non-static task, so it can reach the fragment's fields and request methods; pd is
     * built when the task object is created on the UI thread, using the Activity attached at that
     * moment.
     */
    class executeDownBank extends AsyncTask<Void, Void, Void> {
        final ProgressDialog pd = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        @Override
        protected void onPreExecute() {
            pd.setMessage("Wait processing....");
            pd.show();
            // setCancelable(false) stops Back from closing the dialog, so it stays up until
            // onPostExecute runs.
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Adding "" converts the JsonObject to compact JSON text; the returned string is
            // discarded, because serverRequestForDownBank does all its UI work itself.
            serverRequestForDownBank(ApiConstants.BaseUrlMain + "WebAPI/DMR.aspx/Getdownbank", jsonObjectDownBank + "");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs once doInBackground returns, whether the request produced text or null, so the
            // dialog never stays open after a failure.
            pd.cancel();
            super.onPostExecute(result);
        }
    }

    /**
     * Same pattern as executeDownBank, started only from the OTP dialog's submit button after it
     * fills jsonObjectCheckOTP.
     */
    class executeCheckOTP extends AsyncTask<Void, Void, Void> {
        final ProgressDialog pd = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        @Override
        protected void onPreExecute() {
            pd.setMessage("Wait processing....");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Posts MsrNo, mobile, remitterid and otp as one JSON body; the reply is handled
            // entirely inside serverRequestForCheckOTP.
            serverRequestForCheckOTP(ApiConstants.BaseUrlMain + "WebAPI//DMR.aspx/Doremitregval", jsonObjectCheckOTP + "");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.cancel();
            super.onPostExecute(result);
        }
    }

    @Override
    public void onDestroyView() {
        // No views or listeners are released here; parentView and the widget fields keep their
        // references.
        super.onDestroyView();

    }
    /**
     * Checks the typed mobile number, fills jsonObjectDMRLogin and starts executeDMRLogin only
     * when both checks pass.
     */
    private void validationCheck(){
        // The empty check comes first so a blank field gets its own message instead of the
        // shorter-than-ten message.
        if (TextUtils.isEmpty(mobNumber.getText().toString())) {
            Toast.makeText(mContext, getResources().getString(R.string.please_enter_mobile_number), Toast.LENGTH_SHORT).show();
        }
        else if (mobNumber.getText().toString().length() < 10) {
            Toast.makeText(mContext, getResources().getString(R.string.please_enter_valid_mobile_number), Toast.LENGTH_SHORT).show();
        }else{
             // The same two keys are overwritten on every valid click, so the body always carries
             // the current field text.
             jsonObjectDMRLogin.addProperty("MsrNo",msrno);
             jsonObjectDMRLogin.addProperty("RemitMobile",mobNumber.getText().toString());
            // A new task object is needed each time, because an AsyncTask instance can be executed
            // only once.
            new executeDMRLogin().execute();
        }
    }

    /**
     * Runs on the AsyncTask background thread: posts the JSON, parses each reply line and posts UI
     * updates, then returns every line read with '\r' after each, or null if any exception is
     * thrown.
     */
    public String serverRequestForDMRLogin(String requestUrl, String postString) {
        HttpURLConnection connection = null;
        try {
            java.net.URL url = new java.net.URL(requestUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Length", "");
            connection.setRequestProperty("Content-Language", "en-US");

            // Caching is disabled so every lookup reaches the server.
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // setDoOutput(true) is needed before getOutputStream can be used to send a request
            // body.
            connection.setDoOutput(true);

            //Time to connect
            int timeoutConnection = 99000;
            // 99000 ms is 99 seconds; a timeout raises SocketTimeoutException, caught below.
            connection.setConnectTimeout(timeoutConnection);
            //Time to receive data (Read Time)
            int timeoutSocket = 99000;
            connection.setReadTimeout(timeoutSocket);

            // Getting the output stream opens the connection; the body is sent as UTF-8 bytes and
            // the stream is closed before the reply is read.
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(postString.getBytes("UTF-8"));
            wr.flush();
            wr.close();

            // For HTTP error statuses (400 and up) getInputStream throws an IOException, so those
            // replies go to the IOException catch and never reach the parser.
            InputStream is = connection.getInputStream();
            // No charset is given, so the platform default is used, which is UTF-8 on Android.
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuffer response = new StringBuffer();
            Log.d("res", String.valueOf(response));
            String line;
            // Every line is parsed on its own as a complete JSON object, so a reply must keep each
            // object on one line; a line that is not JSON throws JSONException, which the final
            // catch turns into null.
            while ((line = rd.readLine()) != null)
            {
                response.append(line);
                // Declared final so the posted runnables can capture it.
                final JSONObject jsonObjectResult = new JSONObject(line);
                // status is compared as text ignoring case; any value other than "true" or "false"
                // posts nothing, and a missing status throws and ends in the catch-all.
                if (jsonObjectResult.getString("status").equalsIgnoreCase("true")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String val = (jsonObjectResult.getString("data"));
                                // Strips any run of leading and trailing double quotes, so a data
                                // value that is itself a quoted string such as "\"{…}\"" becomes
                                // {…} and can be parsed as an object.
                                val = val.replaceAll("^\"+|\"+$", "");
                                final JSONObject jData = new JSONObject(val);
                                // compareTo(...) == 0 is an exact, case-sensitive match; optString
                                // returns "" when statuscode is missing, which goes to the else
                                // branch.
                                if (jData.optString("statuscode").compareTo("TXN") == 0) {
                                    final JSONObject jsonObject = jData.getJSONObject("data").getJSONObject("remitter");
                                    String verified = jsonObject.getString("is_verified");
                                    String remitterid = jsonObject.getString("id");


                                    // is_verified is read as text and parsed: "0" opens the OTP
                                    // dialog, any other integer continues to the profile, and a
                                    // non-numeric value throws NumberFormatException, caught and
                                    // only printed below.
                                    if (Integer.parseInt(verified)==0){
                                         // The remitter id is passed on and later sent as
                                         // remitterid with the OTP.
                                         showOtpDialog(remitterid);
                                    }else{
                                        // commit writes synchronously, so remitterMobile and
                                        // remitnumber are stored before DMRProfile is created.
                                        editor.putString("remitterMobile", jsonObject.getString("mobile"));
                                        editor.putString("remitnumber", mobNumber.getText().toString());
                                        editor.commit();
                                        // Closes the keyboard before the fragment swap so it does
                                        // not stay over the next screen.
                                        CommonUtils.hideSoftKeyboard(getActivity());
                                        getFragmentManager().beginTransaction().replace(R.id.frameDmr, new DMRProfile())
                                                .addToBackStack(null)
                                                .commit();
                                    }
                                } else {
                                    // This runs on the UI thread already, so runOnUiThread
                                    // executes the runnable at once instead of queuing it.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Snackbar snackbar = null;
                                            try {
                                                // Shows the inner reply's status text; if that key
                                                // is missing, the catch below falls back to a
                                                // generic message.
                                                snackbar = Snackbar
                                                        .make(getActivity().findViewById(android.R.id.content), "" + jData.getString("status"), Snackbar.LENGTH_SHORT);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.something_went_wrong, Snackbar.LENGTH_SHORT);
                                            }

                                            // Sets the colour of the "!" action text only, not the
                                            // message.
                                            snackbar.setActionTextColor(getResources().getColor(R.color.color_status_bar));

                                            // The listener is empty; tapping "!" only dismisses
                                            // the snackbar, which Snackbar does by default on an
                                            // action click.
                                            snackbar.setAction("!", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            });
                                            snackbar.show();
                                        }
                                    });
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    });
                } else if (jsonObjectResult.getString("status").equalsIgnoreCase("false")) {
                    // For an outer status of "false", the outer message is shown rather than the
                    // inner data.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CommonUtils.hideSoftKeyboard(getActivity());
                                Snackbar snackbar = Snackbar
                                        .make(getActivity().findViewById(android.R.id.content), "" + jsonObjectResult.getString("message"), Snackbar.LENGTH_SHORT);

                                snackbar.setActionTextColor(getResources().getColor(R.color.color_status_bar));

                                snackbar.setAction("!", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                                snackbar.show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // Marks the end of each line, so the returned text keeps line boundaries, e.g. two
                // lines come back as "A\rB\r".
                response.append('\r');
            }
            rd.close();
            return response.toString();
        } catch (SocketTimeoutException ste) {
            // A timeout shows the generic error text to the user.
            CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));

            // Every failure path returns null; the progress dialog is still cancelled in
            // onPostExecute.
            return null;
        } catch (MalformedURLException ex) {
            // A malformed URL is only logged; no message is shown.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (UnknownHostException e) {
            CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
            e.printStackTrace();
            return null;
        } catch (IOException ex) {
            CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (Exception e) {
            CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
            return null;
        } finally {
            // Runs on every path, including the returns inside catch blocks, so the connection is
            // always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Started by validationCheck once the mobile number passes both checks.
     */
    class executeDMRLogin extends AsyncTask<Void, Void, Void> {
        final ProgressDialog pd = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        @Override
        protected void onPreExecute() {
            pd.setMessage("Wait processing....");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // For msrno "123" and mobile "9876543210", the body sent is
            // {"MsrNo":"123","RemitMobile":"9876543210"}.
            serverRequestForDMRLogin(ApiConstants.BaseUrlMain + "WebAPI/DMR.aspx/GetRemitdtl", jsonObjectDMRLogin + "");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.cancel();
            super.onPostExecute(result);
        }
    }

    /**
     * Same transport as serverRequestForDMRLogin; on success it rebuilds bankNameList and opens
     * offlineBankDialog, while failures only log and show nothing to the user.
     */
    public String serverRequestForDownBank(String requestUrl, String postString) {
        HttpURLConnection connection = null;
        try {
            java.net.URL url = new java.net.URL(requestUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Length", "");
            connection.setRequestProperty("Content-Language", "en-US");

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            //Time to connect
            int timeoutConnection = 99000;
            connection.setConnectTimeout(timeoutConnection);
            //Time to receive data (Read Time)
            int timeoutSocket = 99000;
            connection.setReadTimeout(timeoutSocket);

            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(postString.getBytes("UTF-8"));
            wr.flush();
            wr.close();

            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuffer response = new StringBuffer();
            Log.d("res", String.valueOf(response));
            String line;
            while ((line = rd.readLine()) != null)
            {
                response.append(line);
                final JSONObject jsonObjectResult = new JSONObject(line);
                if (jsonObjectResult.getString("status").equalsIgnoreCase("true")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String val = (jsonObjectResult.getString("data"));
                                // Same quote stripping as in the login reply, so the data string
                                // can be parsed as a JSON object.
                                val = val.replaceAll("^\"+|\"+$", "");
                                final JSONObject jData = new JSONObject(val);

                                // Both runnables are posted from the UI thread, so each runs at
                                // once in order: the list is filled before the dialog is shown.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONArray jsonArray = jData.getJSONArray("data");
                                            // Clearing first stops repeated clicks from adding the
                                            // same banks again.
                                            bankNameList.clear();

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                // Only entries whose is_down is "1", ignoring case,
                                                // are kept; e.g.
                                                // [{bank_name:"A",is_down:"1"},{bank_name:"B",is_down:"0"}]
                                                // gives ["A"].
                                                if(jsonObject.getString("is_down").equalsIgnoreCase("1")){
                                                    Log.d("is_down",jsonObject.getString("bank_name"));
                                                    bankNameList.add(jsonObject.getString("bank_name"));
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs even if the parse above failed, so the dialog can
                                        // open with an empty or partly filled list.
                                        offlineBankDialog(bankNameList);

                                    }
                                });

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    });
                } else if (jsonObjectResult.getString("status").equalsIgnoreCase("false")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CommonUtils.hideSoftKeyboard(getActivity());
                                Snackbar snackbar = Snackbar
                                        .make(getActivity().findViewById(android.R.id.content), "" + jsonObjectResult.getString("message"), Snackbar.LENGTH_SHORT);

                                snackbar.setActionTextColor(getResources().getColor(R.color.color_status_bar));

                                snackbar.setAction("!", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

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
        } catch (SocketTimeoutException ste) {

            // Unlike the login request, a timeout here returns null without any message.
            return null;
        } catch (MalformedURLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sorts the list it is given in place; because callers pass the bankNameList field, the
     * field's own order changes too.
     */
    public void offlineBankDialog(final List<String> bankNameList) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Case-insensitive order, e.g. ["axis","Bank","abc"] becomes ["abc","axis","Bank"].
        Collections.sort(bankNameList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Inflated with a null parent because the dialog supplies the parent when the view is set
        // on it.
        View dialogView = layoutInflater.inflate(R.layout.dialog_offline_bank, null);
        builder.setView(dialogView);
        // The dialog is created before the close icon is wired, so the listener can dismiss this
        // final reference.
        final AlertDialog alertDialog = builder.create();
        ListView bankListview = dialogView.findViewById(R.id.bankList);
        ImageView cancel = dialogView.findViewById(R.id.close);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // The adapter receives the sorted list; its rows are drawn by DownlineBankListAdapter.
        bankListview.setAdapter(new DownlineBankListAdapter(mContext,bankNameList));
        alertDialog.show();

    }

    /**
     * Remitter lookup through GetResponce: key and data are parallel lists matched by index, and
     * the reply is handled on a worker thread.
     */
    private void dmrLoginApi() {
        progressDialog.show();
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        LoginIp = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        // Order matters: value i pairs with key i, so index 0 is url, 1 OPERATIONNAME, 2 mcode, 3
        // deviceid, 4 loginip and 5 mobile.
        data.add(ApiConstants.BaseUrl);
        data.add("remitdtl");
        data.add(mCode);
        data.add(ApiConstants.deviceid);
        data.add(LoginIp);
        data.add(mobNumber.getText().toString());
        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("mobile");

        // A separate thread is used because get() waits until GetResponce produces its result.
        Thread thread = new Thread(){
            @Override
            public void run() {
                GetResponce responce = new GetResponce(mContext, key, data);
                try {
                    String response = responce.execute().get();
                    // Dismissed as soon as a reply arrives and before parsing, so a parse error
                    // does not leave the spinner showing.
                    progressDialog.dismiss();
                    Log.d("response", response);
                    JSONObject object = new JSONObject(response);
                    // contains is a plain substring test on the raw text; when the Unknown array's
                    // message matches, a toast is shown and processing continues to the checks
                    // below.
                    if (response.contains("Unknown")) {
                        if (object.getJSONArray("Unknown").getJSONObject(0).getString("ResponseStatus").equalsIgnoreCase
                                ("DMR Service is inactive Contact your admin")){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "DMR Service is inactive Contact your admin", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }
                    // When ResponseCode appears, remitdtl is read as an array and the first
                    // entry's ResponseStatus is shown; otherwise remitdtl is read as an object.
                    if (response.contains("ResponseCode")) {
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("remitdtl");
                        JSONObject obj = jsonArray.getJSONObject(0);
                        final String responseStatus = obj.getString("ResponseStatus");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, responseStatus, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        final JSONObject jsonObject = new JSONObject(response).getJSONObject("remitdtl");
                        // Held for the else branch, where the runnable below shows it.
                        String status = jsonObject.getString("status");
                        if (jsonObject.optString("statuscode").compareTo("TXN") == 0) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data").getJSONObject("remitter");
                            String verified = jsonObject1.getString("is_verified");
                            String remitterid = jsonObject1.getString("id");

                            // Same rule as the JSON path: "0" asks for the OTP, any other integer
                            // goes to the profile.
                            if (Integer.parseInt(verified)==0){
                                showOtpDialog(remitterid);
                            }else{
                                // Only remitnumber is saved on this path; remitterMobile is not
                                // written.
                                editor.putString("remitnumber", mobNumber.getText().toString());
                                editor.commit();
                                CommonUtils.hideSoftKeyboard(getActivity());
                                getFragmentManager().beginTransaction().replace(R.id.frameDmr, new DMRProfile())
                                        .addToBackStack(null)
                                        .commit();
                            }
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, status, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (InterruptedException e) {
                    // These toasts show the exception type name as their only text.
                    CommonUtils.showToast((Activity) mContext, "InterruptedException");
                } catch (ExecutionException e) {
                    CommonUtils.showToast((Activity) mContext, "ExecutionException");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Down-bank lookup through GetResponce; note that the key here is OperationName, spelled
     * differently from OPERATIONNAME in the other two lists.
     */
    private void getDownlineBankList() {
        progressDialog.show();
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        LoginIp = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        data.add(ApiConstants.BaseUrl);
        data.add("downbank");
        data.add(mCode);
        data.add(ApiConstants.deviceid);
        data.add(LoginIp);
        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");

        Thread thread = new Thread(){
            @Override
            public void run() {
                GetResponce responce = new GetResponce(mContext, key, data);
                try {
                    String response = responce.execute().get();
                    progressDialog.dismiss();
                    Log.d("response", response);

                    // Cleared before parsing, so a failed reply leaves the list empty rather than
                    // holding old names.
                    bankNameList.clear();
                    JSONObject object = new JSONObject(response);
                    if (response.contains("Unknown")) {
                        if (object.getJSONArray("Unknown").getJSONObject(0).getString("ResponseStatus").equalsIgnoreCase
                                ("DMR Service is inactive Contact your admin")){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "DMR Service is inactive Contact your admin", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }
                    if (response.contains("ResponseCode")) {
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("downbank");
                        JSONObject obj = jsonArray.getJSONObject(0);
                        final String responseStatus = obj.getString("ResponseStatus");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, responseStatus, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if(response.contains("data")) {
                        final JSONObject obj_inner = new JSONObject(response).getJSONObject("downbank");
                        String status = obj_inner.getString("status");
                        if (obj_inner.optString("statuscode").compareTo("TXN") == 0) {

                            // Both runnables are posted from this worker thread to the same UI
                            // queue in order, so the list is filled before the dialog reads it.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONArray jsonArray = obj_inner.getJSONArray("data");

                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            if(jsonObject.getString("is_down").equalsIgnoreCase("1")){
                                                Log.d("is_down",jsonObject.getString("bank_name"));
                                                bankNameList.add(jsonObject.getString("bank_name"));
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                          getActivity().runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  offlineBankDialog(bankNameList);

                              }
                          });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, status, Toast.LENGTH_SHORT).show();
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
        };
        thread.start();
    }

    /**
     * Builds the dialog inside runOnUiThread so it can be called from the AsyncTask's UI callbacks
     * or from a worker thread alike.
     */
    private void showOtpDialog(final String remitterid) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // setCancelable(false) ignores Back and outside taps; only the close icon, Cancel
                // or a successful Submit closes the dialog.
                dialog.setCancelable(false);
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialog_otp, null, false);
                final Button submitOtp = layout.findViewById(R.id.btn_submitOtp);
                final Button cancelOtp = layout.findViewById(R.id.btn_cancelOtp);
                final TextView resendOtp = layout.findViewById(R.id.btn_resendOtp);
                final EditText edit_otp = layout.findViewById(R.id.edittext_otp);
                final ImageView cancel = layout.findViewById(R.id.close);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // Hidden, so no resend request is possible from this dialog.
                resendOtp.setVisibility(View.GONE);
                cancelOtp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                submitOtp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only emptiness is checked; the length and format of the OTP are left to
                        // the server.
                        if (edit_otp.getText().toString().isEmpty()) {
                            Toast.makeText(mContext, getResources().getString(R.string.please_enter_otp), Toast.LENGTH_SHORT).show();
                        } else {
                            // The dialog is closed before the request starts, and the four keys
                            // are overwritten on each submit.
                            dialog.dismiss();
                            jsonObjectCheckOTP.addProperty("MsrNo",msrno);
                            jsonObjectCheckOTP.addProperty("mobile",mobNumber.getText().toString());
                            jsonObjectCheckOTP.addProperty("remitterid",remitterid);
                            jsonObjectCheckOTP.addProperty("otp",edit_otp.getText().toString());
                            new executeCheckOTP().execute();
                             }
                    }
                });
                ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // setContentView comes before getWindow().setLayout, so the layout size applies to
                // the window that holds this content.
                dialog.setContentView(layout);
                Window window = dialog.getWindow();
                // Full screen width, with height fitted to the content.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);

                dialog.show();
            }
        });


    }

    /**
     * Same transport as the other requests; on a true status it reads data.remitregval, and when
     * statuscode is present it dismisses the dialog, shows the status and clears the mobile field.
     */
    public String serverRequestForCheckOTP(String requestUrl, String postString) {
        HttpURLConnection connection = null;
        try {
            java.net.URL url = new java.net.URL(requestUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Length", "");
            connection.setRequestProperty("Content-Language", "en-US");

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            //Time to connect
            int timeoutConnection = 99000;
            connection.setConnectTimeout(timeoutConnection);
            //Time to receive data (Read Time)
            int timeoutSocket = 99000;
            connection.setReadTimeout(timeoutSocket);

            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(postString.getBytes("UTF-8"));
            wr.flush();
            wr.close();

            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuffer response = new StringBuffer();
            Log.d("res", String.valueOf(response));
            String line;
            while ((line = rd.readLine()) != null)
            {
                response.append(line);
                final JSONObject jsonObjectResult = new JSONObject(line);
                if (jsonObjectResult.getString("status").equalsIgnoreCase("true")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String val = (jsonObjectResult.getString("data"));
                                val = val.replaceAll("^\"+|\"+$", "");
                                final JSONObject jData = new JSONObject(val);

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // If data has no remitregval object, getJSONObject
                                            // throws and the catch below only prints the error.
                                            final JSONObject obj = jData.getJSONObject("remitregval");
                                            // Only the presence of statuscode is checked, not its
                                            // value, so any reply carrying it shows the status and
                                            // resets the field.
                                            if (obj.has("statuscode")) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // The dialog was already dismissed when Submit was
                                                            // tapped; calling dismiss on a dialog that is not
                                                            // showing does nothing.
                                                            dialog.dismiss();
                                                            Snackbar snackbar = Snackbar
                                                                    .make(getActivity().findViewById(android.R.id.content), "" + obj.getString("status"), Snackbar.LENGTH_SHORT);

                                                            snackbar.setActionTextColor(getResources().getColor(R.color.color_status_bar));

                                                            snackbar.setAction("!", new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {

                                                                }
                                                            });
                                                            snackbar.show();
                                                            CommonUtils.hideSoftKeyboard(getActivity());
                                                            // Clears the mobile number so the next lookup starts
                                                            // from an empty field.
                                                            resetData();

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                    }
                                });

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    });
                } else if (jsonObjectResult.getString("status").equalsIgnoreCase("false")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CommonUtils.hideSoftKeyboard(getActivity());
                                Snackbar snackbar = Snackbar
                                        .make(getActivity().findViewById(android.R.id.content), "" + jsonObjectResult.getString("message"), Snackbar.LENGTH_SHORT);

                                snackbar.setActionTextColor(getResources().getColor(R.color.color_status_bar));

                                snackbar.setAction("!", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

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
        } catch (SocketTimeoutException ste) {

            // Timeouts here return null without a message; executeCheckOTP still closes its
            // dialog.
            return null;
        } catch (MalformedURLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * OTP check through GetResponce; eight keys pair by index with eight values, with otp at index
     * 6 and remitterid at index 7.
     */
    private void checkOtp(String remitterid,final String otp) {
        progressDialog.show();
        wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        LoginIp = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        data.add(ApiConstants.BaseUrl);
        data.add("remitregval");
        data.add(mCode);
        data.add(ApiConstants.deviceid);
        data.add(LoginIp);
        data.add(mobNumber.getText().toString());
        data.add(otp);
        data.add(remitterid);

        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("mobile");
        key.add("otp");
        key.add("remitterid");

        Thread thread = new Thread(){
            @Override
            public void run() {
                GetResponce responce = new GetResponce(mContext, key, data);
                try {
                    // Unlike the other GetResponce methods, the spinner is dismissed before
                    // waiting for the reply.
                    progressDialog.dismiss();
                    String response = responce.execute().get();
                    Log.d("response dmr otpcheck", response);
                    // A reply without the text remitregval is ignored without any message.
                    if (response.contains("remitregval")) {
                        final JSONObject obj = new JSONObject(response).getJSONObject("remitregval");
                        if (obj.has("statuscode")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Posting a second time from the UI thread runs the inner
                                    // runnable at once, so both levels run in one pass.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                dialog.dismiss();
                                                CommonUtils.hideSoftKeyboard(getActivity());
                                                Toast.makeText(getActivity(), obj.getString("status"), Toast.LENGTH_SHORT).show();
                                                resetData();

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Without statuscode, the ResponseStatus text is shown,
                                        // and the mobile field is cleared in this case too.
                                        Toast.makeText(getActivity(), obj.getString("ResponseStatus"),
                                                Toast.LENGTH_SHORT).show();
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
        };
        thread.start();
    }

    /**
     * Called after any completed OTP reply; the prefs and JSON bodies keep their values.
     */
    public void resetData() {
        mobNumber.setText("");
    }

    @Override
    public void onResume() {
        // permitAll removes the thread checks, so network calls made on the main thread are not
        // flagged.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // An empty VmPolicy builder turns off all VM-wide StrictMode checks.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Refreshed on every resume into the shared ApiConstants.deviceid, which the GetResponce
        // value lists send as deviceid.
        ApiConstants.deviceid = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        // Called after the policy and device id setup, so both are in place before the base
        // fragment resume logic runs.
        super.onResume();
    }
}
