/*
 * Lets the user look up and pay one bill for a biller chosen on the launching screen, whose
 * details arrive as Intent extras. onCreate binds the views, then setBodyUI reads the extras and
 * the stored member ids, builds the three Gson request bodies and starts
 * executeGETBillingFormation, whose GetBillerInfo response relabels or hides the four input
 * fields. When is_fetch is "1" the get-bill button runs executeFetchBill, and a successful
 * BillFetch reply fills the bill summary and enables paying; otherwise paying is enabled at once
 * and the amount is typed in. Paying posts paybillObject to BillPay and, on an OK reply, opens
 * TransactionSummary and finishes this screen. Each request runs in an AsyncTask background thread
 * and hands view changes back through runOnUiThread.
 */
package com.TelvaFen.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TelvaFen.Demo;
import com.TelvaFen.R;
import com.TelvaFen.Utills.ApiConstants;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillFetch extends AppCompatActivity {

    /**
     * This Activity kept as a Context, passed to demo.showDialog from the error paths of the
     * network methods.
     */
    private Context activity;
    /**
     * Created in setBodyUI. The error paths of executePost, executePayBill and showFailure call
     * showDialog on it, so setBodyUI must run before any request starts.
     */
    Demo demo = null;
    Toolbar toolbar;
    /**
     * accountno, param_dob, param_pin_code and param_con_id are sent as para1 to para4 in that
     * order. The GetBillerInfo response sets their hints or hides them.
     */
    EditText cmobile, accountno, et_amount, param_dob, param_pin_code, param_con_id;
    /**
     * Filled from the launching Intent and from shared preferences in setBodyUI. is_fetch and
     * isbillfetch hold the same extra, and abbgetbillinginfo holds the same value as billerid;
     * only is_fetch drives the flow.
     */
    String memberid, msrno, billerid, displayname, displayvalue, isbillfetch, billername, bill_type, subdivvalue, abbgetbillinginfo, biller_name, is_fetch;
    /**
     * jsonObject is the BillFetch body, jsonObjectBillingDetails the GetBillerInfo body and
     * paybillObject the BillPay body. setBodyUI creates all three, so both click handlers depend
     * on it having run.
     */
    JsonObject jsonObject, jsonObjectBillingDetails, paybillObject = null;
    Button Btngetbill, Btnpaybill;
    /**
     * Payload of the last GetBillerInfo response line after the unescaping in
     * executePostGetBillingDetails.
     */
    private String resOperators;
    /**
     * Preferences file named by R.string.sharedlogin, read only for Memberid and Msrno.
     */
    SharedPreferences settings;
    /**
     * Containers for the fetched bill summary and its due date; executePost shows the first and
     * hides the second.
     */
    LinearLayout ll_biller_info, ll_bill_due_date;
    TextView txt_biller_name, txt_biller_amount, txt_biller_total, txt_biller_due_date, txt_bill_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_fetch);
        // Slide-in animation for opening; onBackPressed and onSupportNavigateUp play the mirrored
        // pair when leaving.
        this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        // From API 23, the layout is drawn behind the status bar and the bar takes the primary
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            }
        }
        // Installs a thread policy that permits every operation, so StrictMode applies no penalty
        // to disk or network work on this thread.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Set before setBodyUI starts the first request, because error handlers pass this field to
        // demo.showDialog.
        activity = this;
        toolbar = findViewById(R.id.toolbar);
        cmobile = findViewById(R.id.cmobile);
        accountno = findViewById(R.id.accountno);
        Btnpaybill = findViewById(R.id.paybill);
        et_amount = findViewById(R.id.et_amount);
        param_dob = findViewById(R.id.param_dob);
        param_pin_code = findViewById(R.id.param_pin_code);
        param_con_id = findViewById(R.id.param_con_id);
        Btngetbill = findViewById(R.id.getbill);
        txt_biller_name = findViewById(R.id.txt_biller_name);
        txt_biller_amount = findViewById(R.id.txt_biller_amount);
        txt_biller_total = findViewById(R.id.txt_biller_total);
        txt_biller_due_date = findViewById(R.id.txt_biller_due_date);
        ll_biller_info = findViewById(R.id.ll_biller_info);
        ll_bill_due_date = findViewById(R.id.ll_bill_due_date);
        txt_bill_type = findViewById(R.id.txt_bill_type);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so the title and
        // up arrow must be set after this call.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Pay Bill");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The pay button starts disabled and grey. setBodyUI or a successful fetch enables it.
        Btnpaybill.setEnabled(false);
        Btnpaybill.setBackgroundColor(getResources().getColor(R.color.colorGrey));
        // Must run before any click can happen: it creates the request objects, reads is_fetch,
        // sets the buttons for the chosen flow and starts the GetBillerInfo request at once.
        setBodyUI();
        // Get-bill handler. It needs a non-empty account number, then copies all four fields into
        // jsonObject, blanks included. For example account "12345" with the other fields empty
        // sends para1 "12345" and para2 to para4 as "".
        Btngetbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty account number marks the field with an error and sends nothing.
                if (TextUtils.isEmpty(accountno.getText().toString())) {
                    accountno.setError(getResources().getString(R.string.please_enter_accountnumber));
                    accountno.setFocusable(true);
                } else if (TextUtils.isEmpty(accountno.getText().toString())) {
                    accountno.setError(getResources().getString(R.string.please_enter_validaccountnumber));
                    accountno.setFocusable(true);
                } else {
                    // addProperty replaces an existing key, so tapping again sends the current
                    // field values rather than piling up old ones.
                    jsonObject.addProperty("para1", accountno.getText().toString());
                    jsonObject.addProperty("para2", param_dob.getText().toString());
                    jsonObject.addProperty("para3", param_pin_code.getText().toString());
                    jsonObject.addProperty("para4", param_con_id.getText().toString());
                    jsonObject.addProperty("maincategory", bill_type);
                    jsonObject.addProperty("subcategory", billerid);
                    // A new task object for each tap, because one AsyncTask instance can run
                    // execute only once.
                    new executeFetchBill().execute();
                }
            }
        });
        // Pay handler. With is_fetch "1" it pays from the fetched details. With "0" it also needs
        // a typed amount and adds subcategory. Any other value does nothing on tap.
        Btnpaybill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_fetch.equalsIgnoreCase("1")) {
                    if (TextUtils.isEmpty(accountno.getText().toString())) {
                        accountno.setError(getResources().getString(R.string.please_enter_accountnumber));
                        accountno.setFocusable(true);
                    } else if (TextUtils.isEmpty(accountno.getText().toString())) {
                        accountno.setError(getResources().getString(R.string.please_enter_validaccountnumber));
                        accountno.setFocusable(true);
                    } else {
                        paybillObject.addProperty("msrno", msrno);
                        // The editable amount wins whenever it is shown. In the fetch flow
                        // executePost shows it prefilled with the fetched amount, so a user edit
                        // there is what gets sent.
                        if (et_amount.getVisibility() == View.VISIBLE) {
                            paybillObject.addProperty("amount", et_amount.getText().toString());
                        } else {
                            paybillObject.addProperty("amount", txt_biller_amount.getText().toString());
                        }
                        paybillObject.addProperty("para1", accountno.getText().toString());
                        paybillObject.addProperty("para2", param_dob.getText().toString());
                        paybillObject.addProperty("para3", param_pin_code.getText().toString());
                        paybillObject.addProperty("para4", param_con_id.getText().toString());
                        paybillObject.addProperty("maincategory", bill_type);
                        // The holder name label is filled only by a successful BillFetch reply in
                        // executePost.
                        paybillObject.addProperty("cname", txt_biller_name.getText().toString());
                        paybillObject.addProperty("billerid", billerid);
                        paybillObject.addProperty("billername", biller_name);
                        // Logs the whole pay request under the tag "case1" before it is sent.
                        Log.d("case1", String.valueOf(paybillObject));
                        new executePayBill().execute();
                    }
                } else if (is_fetch.equalsIgnoreCase("0")) {
                    if (TextUtils.isEmpty(accountno.getText().toString())) {
                        accountno.setError(getResources().getString(R.string.please_enter_accountnumber));
                        accountno.setFocusable(true);
                    } else if (TextUtils.isEmpty(accountno.getText().toString())) {
                        accountno.setError(getResources().getString(R.string.please_enter_validaccountnumber));
                        accountno.setFocusable(true);
                    } else if (TextUtils.isEmpty(et_amount.getText().toString())) {
                        et_amount.setError("please enter billing amount");
                    } else {
                        paybillObject.addProperty("msrno", msrno);
                        if (et_amount.getVisibility() == View.VISIBLE) {
                            paybillObject.addProperty("amount", et_amount.getText().toString());
                        } else {
                            paybillObject.addProperty("amount", txt_biller_amount.getText().toString());
                        }
                        paybillObject.addProperty("para1", accountno.getText().toString());
                        paybillObject.addProperty("para2", param_dob.getText().toString());
                        paybillObject.addProperty("para3", param_pin_code.getText().toString());
                        paybillObject.addProperty("para4", param_con_id.getText().toString());
                        paybillObject.addProperty("maincategory", bill_type);
                        paybillObject.addProperty("cname", txt_biller_name.getText().toString());
                        paybillObject.addProperty("billerid", billerid);
                        paybillObject.addProperty("billername", biller_name);
                        // In this flow subcategory carries biller_name, while the fetch request
                        // sends billerid as subcategory.
                        paybillObject.addProperty("subcategory", biller_name);
                        new executePayBill().execute();
                    }
                }
            }
        });
    }

    /**
     * Runs the BillFetch POST off the UI thread behind a progress dialog. executePost handles the
     * reply itself and posts view changes to the UI thread, so onPostExecute only closes the
     * dialog.
     */
    class executeFetchBill extends AsyncTask<Void, Void, Void> {
        /**
         * The dialog is built when the task is created. execute is called from click handlers and
         * setBodyUI on the UI thread.
         */
        final ProgressDialog pd = new ProgressDialog(BillFetch.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Wait processing....");
            pd.show();
            // Not cancelable, so the back key cannot dismiss the dialog; it stays until
            // onPostExecute.
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // String.valueOf gives the Gson object's JSON text as the body. The returned string is
            // ignored.
            executePost(ApiConstants.BaseUrlMain + "/Ezulixapp/KmBbps.aspx/BillFetch", String.valueOf(jsonObject));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Always reached, because executePost catches every exception and returns instead of
            // throwing.
            pd.cancel();
            super.onPostExecute(result);
        }
    }

    /**
     * Posts the JSON text to targetURL and handles the GetBillerInfo reply. Each response line is
     * parsed as an object whose "d" member holds the real payload as an escaped string, which is
     * unwrapped and used to relabel the input fields. Returns the raw lines joined with '\r', or
     * null after any caught exception; the one caller ignores it.
     */
    public String executePostGetBillingDetails(String targetURL, String urlParameters) {
        HttpURLConnection connection = null;
        try {
            //Create connection
            URL url = new URL(targetURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            // Length is the UTF-8 byte count, not the character count, because that is what is
            // written below. For example "é" is one character but two bytes.
            connection.setRequestProperty("Content-Length", Integer.toString(urlParameters.getBytes("UTF-8").length));
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // 95 seconds each for connecting and reading; running out of either ends in the
            // SocketTimeoutException handler.
            connection.setConnectTimeout(95000);
            connection.setReadTimeout(95000);
            //Send request
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(urlParameters.getBytes("UTF-8"));
            wr.flush();
            wr.close();
            //Get Response
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            Log.d("res", String.valueOf(response));
            while ((line = rd.readLine()) != null) {
                response.append(line);
                // Each line is parsed on its own, so a reply spread over several lines fails to
                // parse and ends in the JSONException handler.
                JSONObject json = new JSONObject(line);
                String res = json.getString("d");
                // Strips any run of double quotes at either end, so "\"{...}\"" becomes "{...}".
                res = res.replaceAll("^\"+|\"+$", "");
                // Unescape the JSON that the server returns as a string inside "d"
                resOperators = res.replaceAll("\"\\[", "[").replaceAll("\\]\"", "]").replaceAll("\\\\", "").replaceAll("\\\"\"", "\"");
                final JSONObject jsonObject = new JSONObject(resOperators);
                // A missing status_msg or status key makes getString throw, which ends in the
                // JSONException handler with no message shown.
                if (jsonObject.getString("status_msg").equalsIgnoreCase("OK")) {
                    // Goes from the UI thread to a new worker thread that reads the "data" array,
                    // then back to the UI thread to change the views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread hintsThread = new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Entry i of data gives the hint for field i in the
                                                    // order account, dob, pin code, consumer id, and
                                                    // fields past the array length are hidden. For
                                                    // example 2 entries label account and dob and hide
                                                    // the other two; 1 entry also hides cmobile. A
                                                    // length of 0 or above 4 changes nothing.
                                                    if (jsonArray.length() == 1) {
                                                        try {
                                                            accountno.setHint(jsonArray.getJSONObject(0).getString("paramName"));
                                                            cmobile.setVisibility(View.GONE);
                                                            param_dob.setVisibility(View.GONE);
                                                            param_pin_code.setVisibility(View.GONE);
                                                            param_con_id.setVisibility(View.GONE);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else if (jsonArray.length() == 2) {
                                                        try {
                                                            accountno.setHint(jsonArray.getJSONObject(0).getString("paramName"));
                                                            param_dob.setHint(jsonArray.getJSONObject(1).getString("paramName"));
                                                            param_pin_code.setVisibility(View.GONE);
                                                            param_con_id.setVisibility(View.GONE);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else if (jsonArray.length() == 3) {
                                                        try {
                                                            accountno.setHint(jsonArray.getJSONObject(0).getString("paramName"));
                                                            param_dob.setHint(jsonArray.getJSONObject(1).getString("paramName"));
                                                            param_pin_code.setHint(jsonArray.getJSONObject(2).getString("paramName"));
                                                            param_con_id.setVisibility(View.GONE);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else if (jsonArray.length() == 4) {
                                                        try {
                                                            accountno.setHint(jsonArray.getJSONObject(0).getString("paramName"));
                                                            param_dob.setHint(jsonArray.getJSONObject(1).getString("paramName"));
                                                            param_pin_code.setHint(jsonArray.getJSONObject(2).getString("paramName"));
                                                            param_con_id.setHint(jsonArray.getJSONObject(3).getString("paramName"));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                hintsThread.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    });
                } else if (jsonObject.getString("status").equalsIgnoreCase("false")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(BillFetch.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // '\r' separates the lines in the returned string.
                response.append('\r');
            }
            rd.close();
            return response.toString();
        } catch (final SocketTimeoutException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    e.printStackTrace();
                }
            });
            return null;
        } catch (MalformedURLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (final UnknownHostException e) {
            e.printStackTrace();
            showFailure();
        } catch (final IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            showFailure();
        } catch (final JSONException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    e.printStackTrace();
                }
            });

        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    e.printStackTrace();
                }
            });
        } finally {
            // Runs on every path, including the early null returns, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached after every handled exception except a timeout.
        return null;
    }

    /**
     * Same pattern as executeFetchBill, but posts paybillObject to BillPay and lets executePayBill
     * handle the reply.
     */
    class executePayBill extends AsyncTask<Void, Void, Void> {
        final ProgressDialog pd = new ProgressDialog(BillFetch.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Wait processing....");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The pay handlers fill paybillObject on the UI thread before execute, so the body is
            // complete when this serialises it.
            executePayBill(ApiConstants.BaseUrlMain + "/Ezulixapp/KmBbps.aspx/BillPay", String.valueOf(paybillObject));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.cancel();
            super.onPostExecute(result);
        }
    }

    /**
     * Reads the Intent extras and stored ids, prepares the request bodies, sets the buttons for
     * the flow chosen by is_fetch and starts the GetBillerInfo request.
     */
    private void setBodyUI() {
        // The anonymous subclass passes showDialog straight through to Demo.
        demo = new Demo() {
            @Override
            public void showDialog(Context Activity) {
                super.showDialog(Activity);
            }
        };
        settings = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        Intent intent = getIntent();
        // Copies the biller extras into fields; a missing extra leaves its field null.
        if (intent != null) {
            billerid = intent.getStringExtra("billerid");
            displayname = intent.getStringExtra("displayname");
            displayvalue = intent.getStringExtra("displayvalue");
            isbillfetch = intent.getStringExtra("is_fetch");
            billername = intent.getStringExtra("billername");
            bill_type = intent.getStringExtra("bill_type");
            subdivvalue = intent.getStringExtra("subdivvalue");
            abbgetbillinginfo = intent.getStringExtra("billerid");
            biller_name = intent.getStringExtra("biller_name");
            is_fetch = intent.getStringExtra("is_fetch");
        }
        // Both ids default to "" when the preferences hold no login.
        memberid = settings.getString("Memberid", "");
        msrno = settings.getString("Msrno", "");
        txt_bill_type.setText(bill_type);
        // Request objects start empty here; the click handlers add their keys later.
        jsonObject = new JsonObject();
        paybillObject = new JsonObject();
        jsonObjectBillingDetails = new JsonObject();
        jsonObjectBillingDetails.addProperty("msrno", msrno);
        jsonObjectBillingDetails.addProperty("maincategory", bill_type);
        jsonObjectBillingDetails.addProperty("billerid", abbgetbillinginfo);
        // The is_fetch extra must be present, since equalsIgnoreCase on null throws. "1" keeps pay
        // disabled until a fetch succeeds; any other value enables pay, shows the amount field and
        // hides get-bill.
        if (is_fetch.equalsIgnoreCase("1")) {
            Btngetbill.setVisibility(View.VISIBLE);
        } else {
            Btnpaybill.setEnabled(true);
            Btnpaybill.setBackground(getResources().getDrawable(R.drawable.gradientextra1));
            Btngetbill.setVisibility(View.GONE);
            et_amount.setVisibility(View.VISIBLE);
        }
        // Runs in both flows, so the input hints and hidden fields come from GetBillerInfo either
        // way.
        new executeGETBillingFormation().execute();
    }

    /**
     * Runs the GetBillerInfo POST behind a "Wait loading" dialog; executePostGetBillingDetails
     * applies the reply to the views.
     */
    class executeGETBillingFormation extends AsyncTask<Void, Void, Void> {
        final ProgressDialog pd = new ProgressDialog(BillFetch.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Wait loading....");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            executePostGetBillingDetails(ApiConstants.BaseUrlMain + "/Ezulixapp/KmBbps.aspx/GetBillerInfo", String.valueOf(jsonObjectBillingDetails));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.cancel();
            super.onPostExecute(result);
        }
    }

    /**
     * Posts the JSON text and handles the BillFetch reply. The payload in "d" only has its outer
     * quotes stripped, with no other unescaping. A status_code of "200" with status_msg OK fills
     * the bill summary; a non-200 code shows status_msg in a snackbar; a "200" with any other
     * status_msg changes nothing. Returns the raw lines joined with '\r', or null after any caught
     * exception.
     */
    public String executePost(String targetURL, String urlParameters) {
        HttpURLConnection connection = null;
        try {
            //Create connection
            URL url = new URL(targetURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Length", Integer.toString(urlParameters.getBytes("UTF-8").length));
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(95000);
            connection.setReadTimeout(95000);
            //Send request
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(urlParameters.getBytes("UTF-8"));
            wr.flush();
            wr.close();
            //Get Response
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            Log.d("res", String.valueOf(response));
            while ((line = rd.readLine()) != null) {
                response.append(line);
                JSONObject json = new JSONObject(line);
                String res = json.getString("d");
                res = res.replaceAll("^\"+|\"+$", "");
                // Parsing throws if "d" is not plain JSON after the quote strip, which leads to
                // demo.showDialog through the JSONException handler.
                final JSONObject jsonObject = new JSONObject(res);
                if (jsonObject.getString("status_code").equalsIgnoreCase("200")) {
                    if (jsonObject.getString("status_msg").equalsIgnoreCase("OK")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread billThread = new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // The one amount value fills the amount label, the
                                                            // total label and the editable field, so the user
                                                            // sees the fetched amount and may change it before
                                                            // paying.
                                                            txt_biller_name.setText(jsonObject.getString("accountHolderName"));
                                                            txt_biller_amount.setText(jsonObject.getString("amount"));
                                                            txt_biller_total.setText(jsonObject.getString("amount"));
                                                            txt_biller_due_date.setVisibility(View.GONE);
                                                            et_amount.setVisibility(View.VISIBLE);
                                                            et_amount.setText(jsonObject.getString("amount"));
                                                            ll_biller_info.setVisibility(View.VISIBLE);
                                                            ll_bill_due_date.setVisibility(View.GONE);
                                                            // Pay becomes usable and get-bill is disabled and
                                                            // greyed, so after a successful fetch no second
                                                            // fetch can be started from this screen.
                                                            Btnpaybill.setEnabled(true);
                                                            Btnpaybill.setBackground(getResources().getDrawable(R.drawable.gradientextra1));
                                                            Btngetbill.setEnabled(false);
                                                            Btngetbill.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    billThread.start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    // Non-200 replies show the server's status_msg in a snackbar.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Snackbar snackbar = Snackbar
                                        .make(findViewById(android.R.id.content), jsonObject.getString("status_msg"), Snackbar.LENGTH_SHORT);
                                snackbar.setActionTextColor(getResources().getColor(R.color.color_status_bar));
                                // The "!" action's listener does nothing, so tapping it only
                                // dismisses the snackbar, as any snackbar action does.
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
        } catch (final SocketTimeoutException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    demo.showDialog(activity);
                    e.printStackTrace();
                }
            });
            return null;
        } catch (MalformedURLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (final UnknownHostException e) {
            e.printStackTrace();
            showFailure();
        } catch (final IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            showFailure();
        } catch (final JSONException e) {
            // A reply that cannot be parsed or lacks an expected key also opens the demo dialog.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    demo.showDialog(activity);
                    e.printStackTrace();
                }
            });

        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    e.printStackTrace();
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * Posts paybillObject's JSON to BillPay and handles the reply. With status_code "200", a
     * status of FAILED shows a snackbar and a status_msg of OK opens TransactionSummary; a non-200
     * code shows status_msg. Returns the raw lines joined with '\r', or null after any caught
     * exception.
     */
    public String executePayBill(String targetURL, String urlParameters) {
        HttpURLConnection connection = null;
        try {
            //Create connection
            URL url = new URL(targetURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Length", Integer.toString(urlParameters.getBytes("UTF-8").length));
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(95000);
            connection.setReadTimeout(95000);
            //Send request
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(urlParameters.getBytes("UTF-8"));
            wr.flush();
            wr.close();
            //Get Response
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            Log.d("res", String.valueOf(response));
            while ((line = rd.readLine()) != null) {
                response.append(line);
                JSONObject json = new JSONObject(line);
                String res = json.getString("d");
                res = res.replaceAll("^\"+|\"+$", "");
                final JSONObject jsonObject = new JSONObject(res);
                if (jsonObject.getString("status_code").equalsIgnoreCase("200")) {
                    // FAILED is checked first, so a reply with status FAILED shows the failure
                    // even if status_msg is OK. For example status "FAILED" and optMsg "Low
                    // balance" show "FAILED Low balance".
                    if (jsonObject.getString("status").equalsIgnoreCase("FAILED")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Snackbar snackbar = Snackbar
                                            .make(findViewById(android.R.id.content), jsonObject.getString("status") + " " + jsonObject.getString("optMsg"), Snackbar.LENGTH_SHORT);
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
                    } else if (jsonObject.getString("status_msg").equalsIgnoreCase("OK")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread summaryThread = new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The summary amount follows the same rule as the
                                                        // pay request, so it matches what was sent.
                                                        ll_biller_info.setVisibility(View.GONE);
                                                        Intent intent = new Intent(BillFetch.this, TransactionSummary.class);
                                                        intent.putExtra("accountno", accountno.getText().toString());
                                                        intent.putExtra("name", txt_biller_name.getText().toString());
                                                        if (et_amount.getVisibility() == View.VISIBLE) {
                                                            intent.putExtra("amount", et_amount.getText().toString());
                                                        } else {
                                                            intent.putExtra("amount", txt_biller_amount.getText().toString());
                                                        }
                                                        intent.putExtra("billername", biller_name);
                                                        intent.putExtra("bill_type", bill_type);
                                                        startActivity(intent);
                                                        // Finishing removes this screen, so going back from
                                                        // the summary does not return to a paid bill.
                                                        finish();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    summaryThread.start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Snackbar snackbar = Snackbar
                                        .make(findViewById(android.R.id.content), jsonObject.getString("status_msg"), Snackbar.LENGTH_SHORT);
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
        } catch (final SocketTimeoutException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    demo.showDialog(activity);
                    e.printStackTrace();
                }
            });
            return null;
        } catch (MalformedURLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (final UnknownHostException e) {
            e.printStackTrace();
            showFailure();
        } catch (final IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            showFailure();
        } catch (final JSONException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    demo.showDialog(activity);
                    e.printStackTrace();
                }
            });

        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    e.printStackTrace();
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /** Tells the user that a request could not reach the server. */
    private void showFailure() {
        // Callers are catch blocks on the background thread, so the dialog is posted to the UI
        // thread before it is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                demo.showDialog(activity);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts as back and plays the closing animation.
        onBackPressed();
        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so the finishing activity slides out with the pair that
        // mirrors the opening animation.
        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
