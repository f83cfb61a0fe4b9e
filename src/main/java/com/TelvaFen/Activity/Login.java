/*
 * Runs a sign-in screen. It checks the mobile and password fields, then posts them with the
 * device's Android ID and Wi-Fi IP to ApiConstants.BaseUrl. On success it chains a second "optrs"
 * request before opening MPinActivity. The two requests are nested AsyncTasks: LoginVerify saves
 * member details from the "login" array to shared preferences, then GetData saves the raw
 * operators response and a joined "news" string through the same editor. A forgot-password dialog
 * posts a "forgotpassword" request on a worker thread, and onSuccess handles an ApiResponseListner
 * callback tagged "login" by saving a LoginBeanClass and opening Home.
 */
package com.TelvaFen.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.TelvaFen.Beans.LoginBeanClass;
import com.TelvaFen.Interface.ApiResponseListner;
import com.TelvaFen.R;
import com.TelvaFen.Utills.ApiConstants;
import com.TelvaFen.Utills.CommonSharedPreference;
import com.TelvaFen.Utills.CommonUtils;
import com.TelvaFen.Utills.GetResponce;
import com.TelvaFen.Utills.GoogleProgressDialog;
import com.TelvaFen.Utills.NetworkCheck;
import com.TelvaFen.Utills.SuperCastClass;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity implements ApiResponseListner {
    /**
     * Tag that onSuccess matches before treating the response as a LoginBeanClass; callbacks with
     * any other tag do nothing.
     */
    public static final String LOGIN_API_TAG = "login";
    public static final String PREFS_NAME = "LoginPrefs";
    private Context activity;
    private CommonSharedPreference commonSharedPreference;
    private LoginBeanClass loginBeanClass;

    /**
     * Opened under R.string.sharedlogin in setBodyUI. The one editor is shared by LoginVerify and
     * GetData, and each of them commits its own writes.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    @BindView(R.id.btn_login)
    AppCompatButton btnLogin;
    @BindView(R.id.txt_forgot)
    TextView txtForgot;
    @BindView(R.id.txt_signUp)
    TextView txtSignUp;
    @BindView(R.id.et_email)
    EditText etEmail;
    @BindView(R.id.et_password)
    EditText etPassword;
    private TextView text_copy;
    private JSONObject jObj = null;
    private JSONObject old = null;
    public String reslogin;
    /**
     * Parallel request lists: index 0 holds the URL, and each later index pairs a form field name
     * in key with its value in data. The same two list objects go to LoginVerify and, after being
     * refilled, to GetData, so they must be cleared and refilled together.
     */
    final ArrayList<String> key = new ArrayList<>();
    final ArrayList<String> data = new ArrayList<>();
    private String deviceid;

    /**
     * Filled from the first "login" element in LoginVerify.onPostExecute, then copied into shared
     * preferences.
     */
    private String Msrno, Mpin, Mobile, Balance, Memberid, Email, MemberName, MemberImage, firstname, lastname, aepsbal, MemberTypeID, MyCode, LoginIp;
    /**
     * Shown when a request starts. It is dismissed on each failure branch, or by startDialog once
     * both login requests succeed.
     */
    public GoogleProgressDialog progressDialog;

    /*forget password*/
    private TextView forget_password;
    private EditText mobileNumber;
    private TextView send;
    private TextView cancel;
    private Dialog dialog;

    /*optrs*/
    public ArrayList<String> prepaid = new ArrayList<>();
    public ArrayList<String> postpaid = new ArrayList<>();
    public ArrayList<String> data_card = new ArrayList<>();
    public ArrayList<String> dth = new ArrayList<>();
    public ArrayList<String> landline = new ArrayList<>();
    public ArrayList<String> electricity = new ArrayList<>();
    public ArrayList<String> gas = new ArrayList<>();
    public String resOperators;
    public ArrayList<String> insurence = new ArrayList<>();
    public ArrayList<String> other = new ArrayList<>();
    public ArrayList<String> iso = new ArrayList<>();

    private WifiManager wm;
    /**
     * Wi-Fi IP read once in setBodyUI and sent by forgetPassword; the login flow re-reads the IP
     * into LoginIp on each attempt instead.
     */
    private String devip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        // On KitKat and above, clears the translucent-status flag, asks for dark status-bar icons
        // with content laid out beneath the bar, and paints the bar white; older devices go fully
        // fullscreen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            WindowManager.LayoutParams attrs = w.getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            w.setAttributes(attrs);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_login);
        // Must follow setContentView so the @BindView fields and @OnClick handler find their
        // views; the fields are null before this call.
        ButterKnife.bind(this);
        activity = this;
        // The ANDROID_ID string is sent as "deviceid" in the login, operators and forgot-password
        // requests.
        deviceid = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        setBodyUI();
    }

    private void setBodyUI() {
        text_copy = findViewById(R.id.text_copy);
        wm = (WifiManager) activity.getSystemService(WIFI_SERVICE);
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        progressDialog = new GoogleProgressDialog(activity);
        sharedPreferences = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Builds the footer text from the copy and reserve string resources around fixed text.
        text_copy.setText(getResources().getString(R.string.copy) + " walletco.example " + getResources().getString(R.string.reserve) + " 2023");
    }

    @Override
    public void onSuccess(String apiTag, SuperCastClass responseObject) {
        if (LOGIN_API_TAG == apiTag) {
            loginBeanClass = (LoginBeanClass) responseObject;
            commonSharedPreference = new CommonSharedPreference();
            // Saves the bean before starting Home; finish() then removes this screen from the back
            // stack.
            commonSharedPreference.setLoginSharedPref(activity, loginBeanClass);

            Intent i = new Intent(Login.this, Home.class);
            startActivity(i);
            finish();

        }
    }


    @Override
    public void onFailure(String errorMessage) {
        // Shows the listener's failure text as-is; onException below does the same for exception
        // text.
        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onException(String exceptionMessage) {
        Toast.makeText(activity, exceptionMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * ButterKnife routes clicks from the three bound views here. The sign-up case is last, so no
     * break is needed after it.
     */
    @OnClick({R.id.btn_login, R.id.txt_forgot, R.id.txt_signUp})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                validationCheck();
                break;
            case R.id.txt_forgot:
                forgotDialog();
                break;
            case R.id.txt_signUp:
                Intent intent = new Intent(activity, SignUp.class);
                startActivity(intent);
        }
    }

    /**
     * Checks the fields in order and stops at the first empty one with its toast; only when both
     * are non-empty does loginApi run. TextUtils.isEmpty does not trim, so a field holding only
     * spaces passes.
     */
    private void validationCheck() {
        if (TextUtils.isEmpty(etEmail.getText().toString())) {
            Toast.makeText(activity, getResources().getString(R.string.please_enter_registered_mobile), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(etPassword.getText().toString())) {
            Toast.makeText(activity, getResources().getString(R.string.please_enter_password), Toast.LENGTH_SHORT).show();
        } else {
            loginApi();
        }
    }

    private void loginApi() {
        // When offline, only a long toast is shown and no request is built.
        if (NetworkCheck.isConnected(activity)) {
            wm = (WifiManager) getSystemService(WIFI_SERVICE);
            // Re-reads the IP on each attempt, so a network change since onCreate is reflected in
            // "loginip".
            LoginIp = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

            // Clears both lists so a repeated attempt does not append to the last one. They are
            // always filled together, so checking data alone is enough.
            if (!data.isEmpty()) {
                data.clear();
                key.clear();
            }
            // Example: data[1] "login" pairs with key[1] "OPERATIONNAME", so the posted body reads
            // OPERATIONNAME=login&mobile=…&password=…&deviceid=…&loginip=…; the URL at index 0 is
            // not sent as a field.
            data.add(ApiConstants.BaseUrl);
            data.add("login");
            data.add(etEmail.getText().toString());
            data.add(etPassword.getText().toString());
            data.add(deviceid);
            data.add(LoginIp);

            key.add("url");
            key.add("OPERATIONNAME");
            key.add("mobile");
            key.add("password");
            key.add("deviceid");
            key.add("loginip");

            progressDialog.show();
            LoginVerify loginVerify = new LoginVerify(activity, key, data);
            loginVerify.execute();
        } else {
            Toast.makeText(activity, getResources().getString(R.string.please_check_network), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens MPinActivity with NEW_TASK | CLEAR_TASK, so it starts a fresh task and earlier
     * activities are dropped. It then dismisses the progress dialog and finishes this screen, all
     * on a thread started here.
     */
    private void startDialog() {
        new Thread(new Runnable() {
            public void run() {
                Intent intent = new Intent(activity, MPinActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                progressDialog.dismiss();
                finish();
            }
        }).start();
    }

    /*forget password*/
    private void forgotDialog() {
        // Builds a transparent-backed dialog. Because setCancelable(false) makes back presses and
        // outside taps do nothing, only a successful Send or the Cancel button closes it.
        dialog = new Dialog(Login.this);
        dialog.setContentView(R.layout.forgot_password_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mobileNumber = dialog.findViewById(R.id.mobile);
        send = dialog.findViewById(R.id.send);
        cancel = dialog.findViewById(R.id.cancel);
        RelativeLayout forgot_main = dialog.findViewById(R.id.forgot_main);
        dialog.show();
        dialog.setCancelable(false);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects an empty field, then a trimmed length under 10 (e.g. "98765" fails while
                // "9876543210" passes), and only then checks the network. While offline the dialog
                // stays open and a toast is shown.
                if (TextUtils.isEmpty(mobileNumber.getText().toString())) {
                    mobileNumber.setError(getResources().getString(R.string.please_enter_email));
                    mobileNumber.setFocusable(true);
                } else if (!(mobileNumber.getText().toString().trim().length() >= 10)) {
                    mobileNumber.setError(getResources().getString(R.string.please_enter_valid_email));
                    mobileNumber.setFocusable(true);
                } else if (NetworkCheck.isConnected(activity)) {
                    // forgetPassword reads mobileNumber synchronously while building its lists, so
                    // dismissing the dialog afterwards does not lose the input.
                    forgetPassword();
                    dialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_check_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    private void forgetPassword() {
        progressDialog.show();
        // Local lists shadow the login fields, so this request leaves the login lists alone; they
        // are final so the worker thread can use them.
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        data.add(ApiConstants.BaseUrl);
        data.add("forgotpassword");
        data.add(mobileNumber.getText().toString().trim());
        data.add(deviceid);
        data.add(devip);
        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mobile");
        key.add("deviceid");
        key.add("loginip");

        Log.d("new-", data.toString());
        // get() blocks until GetResponce returns its string, so the wait runs on this thread;
        // showToast posts messages back to the UI thread.
        new Thread() {
            public void run() {
                GetResponce getResponce = new GetResponce(activity, key, data);
                try {
                    String response = getResponce.execute().get();
                    JSONObject jobject = new JSONObject(response);
                    // Expects {"forgotpassword":[{"ResponseCode":…,"ResponseStatus":…}]} and keeps
                    // only the first element.
                    jobject = jobject.getJSONArray("forgotpassword").getJSONObject(0);
                    // contains("1") treats any code holding the digit 1, such as "1" or "10", as
                    // success.
                    if (jobject.getString("ResponseCode").contains("1")) {
                        // The "Toast " prefix makes showToast display the status rather than only
                        // logging it.
                        showToast("Toast " + jobject.getString("ResponseStatus"));
                        // On success, starts a new Login screen on top of this one.
                        Intent i = new Intent(activity, Login.class);
                        startActivity(i);
                    } else {
                        progressDialog.dismiss();
                        showToast("Toast " + jobject.getString("ResponseStatus"));

                    }
                } catch (InterruptedException e) {
                    showToast("Toast InterruptedException");
                } catch (ExecutionException e) {
                    showToast("Toast ExecutionException");
                } catch (JSONException e) {
                    showToast("Toast JSONException");
                }
                // Runs after the success branch and after each caught exception, so the progress
                // dialog is closed in those paths.
                progressDialog.dismiss();
            }
        }.start();
    }

    // LoginVerify call in Login Screen
    public class LoginVerify extends AsyncTask<String, String, String> {
        /**
         * Assigned in the first try block and closed in the finally of the second, so both blocks
         * use the same connection.
         */
        HttpURLConnection con;
        URL url = null;
        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        Context ctx;

        /**
         * Keeps references to the caller's lists rather than copies, so onPostExecute can clear
         * and refill the activity's own key and data.
         */
        LoginVerify(Context ctx, ArrayList<String> key, ArrayList<String> data) {
            this.ctx = ctx;
            this.key = key;
            this.data = data;
        }

        /**
         * Returns the response body joined line by line, or one of three plain strings:
         * "exception" when sending fails, "Connection Error" for any status other than 200, and
         * "Network Error Try Again" when reading fails. None of these strings is JSON, so
         * onPostExecute reaches its JSONException branch for them.
         */
        protected String doInBackground(String... args) {
            String line;
            try {

                url = new URL(data.get(0));
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);
                Uri.Builder builder = new Uri.Builder();
                // Starts at 1 to skip the URL and reads key.get(i) for each value, so both lists
                // must be the same length and aligned.
                for (int i = 1; i < data.size(); i++) {
                    builder.appendQueryParameter(key.get(i), data.get(i));
                }
                // appendQueryParameter percent-encodes each pair, and getEncodedQuery joins them
                // with '&' into the form body written below.
                String query = builder.build().getEncodedQuery();
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                con.connect();
            } catch (IOException e) {
                e.printStackTrace();

                return "exception";
            }
            try {
                int response_code = con.getResponseCode();

                if (response_code == HttpURLConnection.HTTP_OK) {

                    // Read data sent from server
                    InputStream input = con.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result1 = new StringBuilder();
                    // readLine drops line breaks, so a multi-line body is joined with no
                    // separators, which still parses as JSON.
                    while ((line = reader.readLine()) != null) {

                        result1.append(line);
                    }
                    // Pass data to onPostExecute method
                    return (result1.toString());
                } else {
                    return ("Connection Error");
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "Network Error Try Again";
            } finally {
                con.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result1) {
            reslogin = result1;
            try {
                // Expects {"login":[{…}]}; jObj is then replaced by the first element, and old
                // holds that same element.
                jObj = new JSONObject(reslogin);
                JSONArray jObj1 = jObj.getJSONArray("login");
                old = new JSONObject();
                jObj = jObj1.getJSONObject(0);
                old = jObj1.getJSONObject(0);

                // As in forgetPassword, any ResponseCode containing the digit 1 counts as success.
                if (jObj.getString("ResponseCode").contains("1")) {
                    Msrno = jObj.getString("Msrno");
                    Mpin = jObj.getString("TransactionPassword");
                    Mobile = jObj.getString("Mobile");
                    Balance = jObj.getString("Balance");
                    Memberid = jObj.getString("Memberid");
                    Email = jObj.getString("Email");
                    MemberName = jObj.getString("MemberName");
                    firstname = jObj.getString("firstname");
                    lastname = jObj.getString("lastname");
                    MyCode = jObj.getString("MyCode");
                    MemberImage = jObj.getString("MemberImage");
                    aepsbal = jObj.getString("aepsbal");
                    MemberTypeID = jObj.getString("MemberTypeID");


                    editor.putString("Msrno", Msrno);
                    // Stores CommonUtils.hash of Msrno followed by TransactionPassword under
                    // "Mpin" instead of the raw transaction password.
                    editor.putString("Mpin", CommonUtils.hash(Msrno + Mpin));
                    editor.putString("Mobile", Mobile);
                    editor.putString("Balance", Balance);
                    editor.putString("Memberid", Memberid);
                    editor.putString("Email", Email);
                    editor.putString("MemberName", MemberName);
                    editor.putString("firstname", firstname);
                    editor.putString("lastname", lastname);
                    editor.putString("MyCode", MyCode);
                    editor.putString("MemberImage", MemberImage);
                    editor.putString("aepsbal", aepsbal);
                    editor.putString("MemberTypeID", MemberTypeID);
                    // commit() writes synchronously, so the saved values are on disk before the
                    // operators request starts.
                    editor.commit();
                    ApiConstants.mcode = MyCode;
                    /*operators request*/
                    data.clear();
                    key.clear();
                    wm = (WifiManager) getSystemService(WIFI_SERVICE);
                    LoginIp = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
                    data.add(ApiConstants.BaseUrl);
                    data.add("optrs");
                    // Reads MyCode from old, which is the same login element as jObj, so this
                    // equals the MyCode saved above.
                    data.add(old.getString("MyCode"));
                    data.add(deviceid);
                    data.add(LoginIp);
                    key.add("url");
                    key.add("OPERATIONNAME");
                    key.add("mcode");
                    key.add("deviceid");
                    key.add("loginip");
                    GetData getData = new GetData(ctx, key, data);
                    // The progress dialog stays up through this second request; GetData's result
                    // decides whether startDialog runs.
                    getData.execute();
                } else {
                    // On a non-success code, dismisses the dialog and shows the server's
                    // ResponseStatus.
                    progressDialog.dismiss();
                    String Status = jObj.getString("ResponseStatus");
                    Toast.makeText(activity, Status, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                // Reached for a missing field or for any non-JSON result, including the error
                // strings from doInBackground.
                Toast.makeText(activity, "JsonException",
                        Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }

    }

    /**
     * Posts the operators request built in LoginVerify. When the response has a "news" array, it
     * saves the news text and the raw response, then calls startDialog.
     */
    public class GetData extends AsyncTask<String, String, String> {
        HttpURLConnection conn;
        URL url = null;
        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        Context ctx;

        GetData(Context ctx, ArrayList<String> key, ArrayList<String> data) {
            this.ctx = ctx;
            this.key = key;
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String line;

            try {

                url = new URL(data.get(0));

                // URL connection channel.
                conn = (HttpURLConnection) url.openConnection();
                // Let URL connection is for POST method.
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                Uri.Builder builder = new Uri.Builder();
                for (int i = 1; i < data.size(); i++) {
                    builder.appendQueryParameter(key.get(i), data.get(i));
                }

                String query = builder.build().getEncodedQuery();
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();

            } catch (IOException e) {

                e.printStackTrace();

                return "exception";
            }
            try {

                int response_code = conn.getResponseCode();

                if (response_code == HttpURLConnection.HTTP_OK) {

                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return (result.toString());
                } else {
                    return ("Connection Error");
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "Network Error Try Again";
            } finally {

                conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.print("................." + result);
            try {
                resOperators = result;


                // A response with no top-level "news" array throws here. The catch below then
                // dismisses the dialog and shows something_went_wrong, and startDialog is not
                // reached.
                final JSONArray jObj1 = new JSONObject(resOperators).getJSONArray("news");

                // onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
                // once, before the operators response is saved.
                Login.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Accumulates entries; e.g. items A/a and B/b give "A : a<br><br>B :
                            // b<br><br>". Each pass commits the partial string, so the last commit
                            // holds the full text, and an empty array leaves any earlier "news"
                            // value in place.
                            String s = "";

                            for (int i = 0; i < jObj1.length(); i++) {

                                JSONObject obj = jObj1.getJSONObject(i);

                                s = s + obj.getString("NewsName") + " : " + obj.getString("NewsDesc") + "<br><br>";
                                editor.putString("news", s);
                                editor.commit();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });


                // Stores the unparsed response under "resOperators".
                editor.putString("resOperators", resOperators);
                editor.commit();
                // Reached only when the "news" array was found, so login continues only after both
                // requests succeed.
                startDialog();
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(activity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Shows a non-cancelable transparent dialog. If it is still showing after 3000 ms, it is
     * dismissed and Home opens. The dismiss listener removes the pending runnable, so closing the
     * dialog earlier cancels that navigation.
     */
    private void showProgressDialog() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater factory = LayoutInflater.from(activity);
        final View progressDialogView = factory.inflate(R.layout.progress_bar_dialoge, null);
        alertDialogBuilder.setView(progressDialogView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    Intent i = new Intent(activity, Home.class);
                    startActivity(i);
                }
            }
        };

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(runnable);
            }
        });
        handler.postDelayed(runnable, 3000);

        alertDialog.show();
    }

    /**
     * Safe to call from worker threads. Text containing "Toast" is shown from its first space
     * onward, e.g. "Toast Done" displays " Done"; any other text is only logged under "result".
     */
    public void showToast(final String toast) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (toast.contains("Toast")) {
                    String toast1 = toast.substring(toast.indexOf(' '));
                    Toast.makeText(activity, toast1, Toast.LENGTH_SHORT).show();

                } else {
                    Log.d("result", toast);
                }

            }
        });
    }
}
