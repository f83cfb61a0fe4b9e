/*
 * Builds a screen that adds a money-transfer beneficiary: it loads a bank list from the server,
 * collects name, mobile, account number and IFSC, and posts JSON bodies to four endpoints for the
 * bank list, an account-name lookup, beneficiary registration and OTP checking. onCreateView binds
 * the views and calls setBodyUI, which reads stored login values and starts the bank-list task.
 * Button clicks set flagClick and go through validationCheck, which fills a request body and
 * starts an AsyncTask. Each task's doInBackground calls a serverRequestFor method that writes the
 * body, parses each response line as JSON and posts UI work to the main thread. A registration
 * answer with an OTP code opens showOtpDialog, whose submit starts the OTP check; a "TXN" answer
 * there replaces the frame with DMRProfile.
 */
package com.TelvaFen.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.TelvaFen.Adapter.SpinnerAdapter.SpinnerAdeptr;
import com.TelvaFen.R;
import com.TelvaFen.Utills.ApiConstants;
import com.TelvaFen.Utills.CommonUtils;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMRAddBen extends Fragment {
    @BindView(R.id.ben_name)
    EditText benName;
    @BindView(R.id.ben_mob_nmbr)
    EditText benMobNmbr;
    @BindView(R.id.ben_accnt_nmbr)
    EditText benAccntNmbr;
    @BindView(R.id.ben_ifsc_code)
    EditText benIfscCode;
    @BindView(R.id.btn_add)
    Button btnAdd;
    @BindView(R.id.check_ifsc)
    CheckBox checkIfsc;
    @BindView(R.id.get_name)
    Button getName;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private View parentView;
    Context mContext;
    /**
     * Starts empty. serverRequestForBenReg sets it to the beneficiary id when a "TXN" registration
     * answer carries a beneficiary object.
     */
    String benId = "";
    private GoogleProgressDialog progressDialog;

    @BindView(R.id.txt_ifsc_code)
    TextView txtIfscCode;
    @BindView(R.id.spinner_bankname)
    Spinner spinnerBankname;
    /**
     * devip holds the Wi-Fi address as dotted text, set in setBodyUI. mobile_number comes from the
     * "remitnumber" preference and is sent as both mobile and remitid when registering or checking
     * the OTP.
     */
    private String devip,mobile_number;
    private WifiManager wm;
    AutoCompleteTextView autoCompleteTextViewBank;
    /**
     * msrno and remitid come from preferences. bankName is set only by the spinner. ifsccode is
     * chosen in validationCheck from whichever IFSC field is in use. flagClick is "add" or
     * "getname" and tells validationCheck which request to build.
     */
    private String msrno, remitid,bankName,ifsccode,flagClick;
    private String[] ListBanks;
    private String mCode;

    /**
     * Created fresh each time showOtpDialog runs. The OTP-check success path dismisses this same
     * dialog, so it must be assigned before that request is sent.
     */
    Dialog dialog;
    EditText edit_otp;

    /**
     * vName receives the name returned by the account lookup. bankCode stays null until a bank is
     * picked from the spinner or from the suggestion list, and validationCheck refuses to continue
     * while it is null.
     */
    private String vName,bankCode;
    /**
     * Three lists kept in step, so one index names the same bank in each: display name, id sent as
     * bankid, and IFSC. After a load, index 0 holds a placeholder in all three.
     */
    ArrayList<String> bank,iin,ifsc;

    /**
     * Each request body is created once in setBodyUI and reused. Gson's addProperty replaces a key
     * that is already present, so each click overwrites the earlier values and does not pile up
     * duplicates.
     */
    JsonObject jsonObjectGetToken, jsonObjectBankDetails, jsonObjectBenReg, jsonObjectGetName, jsonObjectCheckOTP;
    public DMRAddBen() {
        // Required empty public constructor
    }

    /**
     * mContext must be set before setBodyUI, because setBodyUI uses it for the progress dialog and
     * the Wi-Fi service.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_dmradd_ben, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, parentView);
        mContext = getActivity();
        setBodyUI();
        return parentView;
    }

    /**
     * Reads the stored login values, creates the request bodies and lists, wires the three
     * selection listeners and then starts the bank-list load. The lists are made new here, before
     * the load fills them, so a recreated view starts with empty lists.
     */
    private void setBodyUI() {
        autoCompleteTextViewBank=parentView.findViewById(R.id.autoCompleteTextViewBank);
        progressDialog = new GoogleProgressDialog(mContext);
        sharedPreferences = getActivity().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

        // Each key falls back to an empty string when it is absent from "LoginPrefs", so a missing
        // login value is sent as "" and not as null.
        mCode = sharedPreferences.getString("MyCode", "");
        msrno = sharedPreferences.getString("Msrno", "");
        remitid = sharedPreferences.getString("remitterMobile", "");
        mobile_number = sharedPreferences.getString("remitnumber", "");

        jsonObjectGetName = new JsonObject();
        jsonObjectBenReg = new JsonObject();
        jsonObjectGetToken = new JsonObject();
        jsonObjectBankDetails = new JsonObject();
        jsonObjectCheckOTP = new JsonObject();

        // The bank-list body carries only a fixed MsrNo of "0", not the logged-in msrno. Gson
        // serialises it as {"MsrNo":"0"}.
        jsonObjectBankDetails.addProperty("MsrNo", "0");

        ListBanks = getResources().getStringArray(R.array.bank_name);

        bank=new ArrayList<>();
        iin=new ArrayList<>();
        ifsc=new ArrayList<>();

        // Finds the picked suggestion by a linear search on display names, and the first match
        // wins when two names are equal. A match sets bankCode and the IFSC text but not bankName.
        // For example, picking the name at index 3 of bank gives bankCode = iin.get(3). Before the
        // list loads, nothing matches and bankCode keeps its old value.
        autoCompleteTextViewBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedBank = (String) parent.getItemAtPosition(position);
                for (int i = 0; i < bank.size(); i++) {
                    if (bank.get(i).equals(selectedBank)) {
                        bankCode = iin.get(i);
                        txtIfscCode.setText(ifsc.get(i));
                        break;
                    }
                }
            }
        });

        // The spinner's adapter is built over the same bank list, so a spinner position is also an
        // index into iin and ifsc.
        spinnerBankname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 0 is the "Select Bank" placeholder that serverRequestForBankList puts at
                // the head of bank, iin and ifsc. Any other position indexes those lists in step.
                // Choosing the placeholder clears the name and IFSC text but leaves bankCode as it
                // was.
                if(position!=0) {
                    txtIfscCode.setText(ifsc.get(position));
                    bankName=bank.get(position);
                    bankCode = iin.get(position);
                }else{
                    txtIfscCode.setText("");
                    bankName ="";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Swaps the read-only IFSC label for a typed field. validationCheck reads the same
        // isChecked state to decide which of the two to take the code from.
        checkIfsc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    txtIfscCode.setVisibility(View.GONE);
                    benIfscCode.setVisibility(View.VISIBLE);
                }else{
                    txtIfscCode.setVisibility(View.VISIBLE);
                    benIfscCode.setVisibility(View.GONE);
                }


            }
        });

        // Runs the bank-list request off the main thread behind a non-cancellable progress dialog.
        // Until it finishes, neither bank picker has any items.
        new executeBankLists().execute();
    }

    /**
     * Both buttons share this handler. flagClick must be set before validationCheck runs, because
     * the last branch of validationCheck reads it.
     */
    @OnClick({R.id.btn_add, R.id.get_name})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                flagClick = "add";
                validationCheck();
                break;
            case R.id.get_name:
                flagClick = "getname";
                validationCheck();
                break;
        }
    }

    /**
     * Posts the account-lookup body and returns every response line joined with a trailing '\r',
     * or null after any caught error. On status "true" it digs out data.Data.benename and passes
     * it to setData. On status "false" it shows the server's message.
     */
    public String serverRequestForGetName(String serveurl, String data) {
        URL url;
        HttpURLConnection urlConnection = null;
        try {
            url = new URL(serveurl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/" + "json");
            urlConnection.setRequestProperty("Content-Length", "");
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // Both the connect and read limits are 99,000 ms, that is 99 seconds each, so a
            // stalled server keeps the progress dialog up for that long.
            urlConnection.setConnectTimeout(99000);
            urlConnection.setReadTimeout(99000);

            // The body is written as UTF-8 bytes. Closing the output stream before getInputStream
            // sends the request and then waits for the reply.
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(data.getBytes("UTF-8"));
            wr.flush();
            wr.close();
            // Get Response
            InputStream is = urlConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            // Gains each line plus '\r'. Two reply lines "a" and "b" give "a\rb\r".
            StringBuffer response = new StringBuffer();
            Log.d("res", "" + response);
            while ((line = rd.readLine()) != null) {
                response.append(line);
                // Each line is parsed on its own, so the reply must put a whole JSON object on
                // each line. A line that does not parse throws JSONException, which ends the loop
                // in the generic catch below.
                final JSONObject jsonObjectResult = new JSONObject(line);
                // The status is compared ignoring case. A value other than true or false triggers
                // no UI action, and the line is only added to the response.
                if (jsonObjectResult.getString("status").equalsIgnoreCase("true")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String s = jsonObjectResult.getString("data");
                                // Strips any run of double quotes at either end of the data
                                // string. For example, ""{...}"" becomes {...}.
                                s = s.replaceAll("^\"+|\"+$", "");
                                // Turns an object stored as a quoted string into a real nested
                                // object. For example, {"Data":"{...}","k":1} becomes
                                // {"Data":{...},"k":1}. Only a quoted object followed by a comma
                                // is unwrapped this way.
                                String localObject = (s.replace("\"{", "{").replace("}\",", "},"));
                                final JSONObject jData = new JSONObject(localObject);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // If Data or benename is missing, getString or
                                            // getJSONObject throws. The exception is printed and
                                            // the name field stays unchanged.
                                            JSONObject jsonObject = jData.getJSONObject("Data");
                                            vName = jsonObject.getString("benename");
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setData(vName);
                                                }
                                            });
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

                } else if ((jsonObjectResult.getString("status")).equalsIgnoreCase("false")) {
                    // The keyboard is hidden first so it doesn't cover the snackbar. The "!"
                    // action has an empty click handler and only adds a coloured label.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CommonUtils.hideSoftKeyboard(getActivity());
                                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                                        "" + jsonObjectResult.getString("message"), Snackbar.LENGTH_SHORT).setActionTextColor(getResources().getColor(R.color.color_status_bar));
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
        } catch (MalformedURLException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        } catch (UnknownHostException e) {
            CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
            e.printStackTrace();
        } catch (IOException ioException) {
            CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ioException);
        } catch (Exception e) {
            CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
        } finally {
            // Runs on every path, including a normal return, so the connection is always released.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Sends the registration body with the same transport and response loop as the account lookup.
     * Here the data string is parsed directly after its outer quotes are stripped, with no nested
     * unwrapping. What happens next depends on the inner statuscode.
     */
    public String serverRequestForBenReg(String serveurl, String data) {
        URL url;
        HttpURLConnection urlConnection = null;
        try {
            url = new URL(serveurl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/" + "json");
            urlConnection.setRequestProperty("Content-Length", "");
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(99000);
            urlConnection.setReadTimeout(99000);

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(data.getBytes("UTF-8"));
            wr.flush();
            wr.close();
            // Get Response
            InputStream is = urlConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            Log.d("res", "" + response);
            while ((line = rd.readLine()) != null) {
                response.append(line);
                final JSONObject jsonObjectResult = new JSONObject(line);
                if (jsonObjectResult.getString("status").equalsIgnoreCase("true")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String s = jsonObjectResult.getString("data");
                                s = s.replaceAll("^\"+|\"+$", "");
                                final JSONObject jData = new JSONObject(s);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // compareTo equal to 0 means statuscode is exactly
                                            // "TXN". If no statuscode is present, optString gives
                                            // "", and the following getString calls throw. That
                                            // exception is printed by the catch at the end of this
                                            // runnable. The checks that follow match substrings,
                                            // in the order OTP, RNF, ERR, so a code containing
                                            // both "OTP" and "ERR" takes the OTP branch.
                                            if ((jData.optString("statuscode")).compareTo("TXN") == 0) {
                                                JSONObject jsonObject = jData.getJSONObject("data");
                                                // With a beneficiary object, the id is stored in
                                                // benId and the screen stays as it is. Without one,
                                                // the status text is shown and the frame is replaced
                                                // with DMRProfile.
                                                if (jsonObject.has("beneficiary")) {
                                                    JSONObject jsonObject1 = jsonObject.getJSONObject("beneficiary");
                                                    benId = jsonObject1.optString("id");
                                                } else {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(getActivity(), jData.optString("status"), Toast.LENGTH_SHORT).show();
                                                            getFragmentManager().beginTransaction().replace(R.id.frameDmr, new DMRProfile()).commit();
                                                        }
                                                    });

                                                }
                                            } else if ((jData.getString("statuscode")).contains("OTP")) {
                                                try {
                                                    JSONObject jsonObject = jData.getJSONObject("data");
                                                    // The otpReference from the reply is handed to the
                                                    // dialog, which sends it back as otprefrenceid with
                                                    // the typed code.
                                                    String refId= jsonObject.getString("otpReference");
                                                    showOtpDialog(refId);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            } else if ((jData.getString("statuscode")).contains("RNF")) {
                                                // Any statuscode containing "RNF" shows this fixed
                                                // text. The server's own status text is not used
                                                // here.
                                                try {
                                                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                                                            "Remitter Already Registered", Snackbar.LENGTH_SHORT).setActionTextColor(getResources().getColor(R.color.color_status_bar));
                                                    snackbar.setAction("!", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                        }
                                                    });
                                                    snackbar.show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else if ((jData.getString("statuscode")).contains("ERR")) {
                                                // Any statuscode containing "ERR" shows this fixed
                                                // text. A statuscode that matches none of the four
                                                // checks gets no message at all.
                                                try {
                                                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                                                            "Maximum limit reached to add beneficiary", Snackbar.LENGTH_SHORT).setActionTextColor(getResources().getColor(R.color.color_status_bar));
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

                } else if ((jsonObjectResult.getString("status")).equalsIgnoreCase("false")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CommonUtils.hideSoftKeyboard(getActivity());
                                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                                        "" + jsonObjectResult.getString("message"), Snackbar.LENGTH_SHORT).setActionTextColor(getResources().getColor(R.color.color_status_bar));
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
        } catch (MalformedURLException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException ioException) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ioException);
        } catch (Exception e) {
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Fetches the banks and fills bank, iin and ifsc on the background thread. It then attaches
     * adapters on the main thread, where the spinner and suggestion field share the bank list.
     */
    public String serverRequestForBankList(String serveurl, String data) {
        URL url;
        HttpURLConnection urlConnection = null;
        try {
            url = new URL(serveurl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/" + "json");
            // The length is the real UTF-8 byte count of the body. {"MsrNo":"0"} is 13 bytes, so
            // the header is "13".
            urlConnection.setRequestProperty("Content-Length", Integer.toString(data.getBytes("UTF-8").length));
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // Connect and read limits are 85 seconds each here, shorter than the 99 seconds used
            // by the other requests.
            urlConnection.setConnectTimeout(85000);
            urlConnection.setReadTimeout(85000);

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(data.getBytes("UTF-8"));
            wr.flush();
            wr.close();
            // Get Response
            InputStream is = urlConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            Log.d("res", "" + response);
            while ((line = rd.readLine()) != null) {
                response.append(line);
                JSONObject jsonObject = new JSONObject(line);
                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                    // A missing or non-array "Data" makes getJSONArray throw JSONException. That
                    // skips the list filling and adapter setup, and the lists stay empty.
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            // Placeholders go in at index 0 before any bank is appended, so the
                            // server's bank k ends up at index k+1 in all three lists. Two banks
                            // give lists of size 3, each starting with a "Select" entry.
                            iin.add(0,"Select BankIIN");
                            bank.add(0,"Select Bank");
                            ifsc.add(0,"Select IFSC");
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(k);
                                bank.add(jsonObject1.getString("BankName"));
                                iin.add(jsonObject1.getString("BankId"));
                                ifsc.add(jsonObject1.getString("BankIFsc"));
                            }
                        }
                    // This step is outside the length check, so an empty array still attaches
                    // adapters, but over empty lists with no placeholders.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SpinnerAdeptr adapter=new SpinnerAdeptr(getActivity(),bank);
                            spinnerBankname.setAdapter(adapter);
                            ArrayAdapter<String> adapter1 = new ArrayAdapter<>(
                                    getActivity(),android.R.layout.select_dialog_item,bank);
                            // A threshold of 1 makes suggestions appear after a single typed
                            // character.
                            autoCompleteTextViewBank.setThreshold(1);
                            autoCompleteTextViewBank.setAdapter(adapter1);
                            autoCompleteTextViewBank.setTextColor(Color.BLACK);
                        }
                    });
                    }
                }
                response.append('\r');
            }
            rd.close();
            return response.toString();
        } catch (SocketTimeoutException e) {
            // A timeout or parse failure is only printed, here on the main thread. No message
            // reaches the user, and because bankCode stays null, validationCheck keeps refusing to
            // continue.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    e.printStackTrace();
                }
            });
        } catch (MalformedURLException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException ioException) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ioException);
        }catch (JSONException e1) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    e1.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Posts to the main thread, so it can be called from any thread. A message containing "Toast"
     * is cut from its first space, and the space itself is kept: "Toast please fill ifsc code"
     * shows " please fill ifsc code". Other messages are shown whole and also logged.
     */
    public void showToast(final String toast) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast.contains("Toast")) {
                    String s = toast.substring(toast.indexOf(' '));
                    Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
                    Log.d("result", toast);
                }
            }
        });
    }

    /**
     * Checks run in a fixed order: bank, then IFSC, then account number. Only the first failure is
     * reported, and no request is sent after a failure. The beneficiary name is required only for
     * "add", because "getname" exists to fetch it.
     */
    private void validationCheck() {
        // The IFSC comes from the typed field when the checkbox is ticked, and otherwise from the
        // label filled by bank selection.
        if(checkIfsc.isChecked()){
            ifsccode=benIfscCode.getText().toString();
        }else {
            ifsccode=txtIfscCode.getText().toString();
        }
        // A bank counts as selected once bankCode is set, which happens only when a bank is
        // picked from the spinner or suggestion list; typed text alone is not enough.
        if (TextUtils.isEmpty(autoCompleteTextViewBank.getText().toString()) || bankCode == null) {
            showToast("Toast please select bank name");
        }else if (TextUtils.isEmpty(ifsccode)) {
            showToast("Toast please fill ifsc code");
        } else if (TextUtils.isEmpty(benAccntNmbr.getText().toString())) {
            showToast("Toast please fill bank account number");
        } else {
            // The lookup body sends the typed beneficiary mobile and the "remitterMobile" value as
            // remitid. The registration body below sends mobile_number for both mobile and remitid
            // and adds bankid from bankCode.
            if (flagClick.equalsIgnoreCase("getname")) {
                jsonObjectGetName.addProperty("MsrNo", msrno);
                jsonObjectGetName.addProperty("mobile", benMobNmbr.getText().toString());
                jsonObjectGetName.addProperty("beniifsc", ifsccode);
                jsonObjectGetName.addProperty("beniac", benAccntNmbr.getText().toString());
                jsonObjectGetName.addProperty("remitid", remitid);
                new executeGetName().execute();
            } else if (flagClick.equalsIgnoreCase("add")) {
                if (TextUtils.isEmpty(benName.getText().toString())) {
                    showToast("Toast please fill beneficiary name");
                } else {
                    jsonObjectBenReg.addProperty("MsrNo", msrno);
                    jsonObjectBenReg.addProperty("mobile", mobile_number);
                    jsonObjectBenReg.addProperty("beniname", benName.getText().toString());
                    jsonObjectBenReg.addProperty("benimob", benMobNmbr.getText().toString());
                    jsonObjectBenReg.addProperty("beniifsc", ifsccode);
                    jsonObjectBenReg.addProperty("beniac", benAccntNmbr.getText().toString());
                    jsonObjectBenReg.addProperty("remitid", mobile_number);
                    jsonObjectBenReg.addProperty("bankid",bankCode);
                    new executeBenReg().execute();
                }
            }
        }
    }

    /**
     * Called on the main thread from the lookup response. It disables the lookup button and
     * relabels it, and nothing in this fragment turns it back on, so each view allows one
     * successful lookup.
     */
    private void setData(String beniName) {
        benName.setText(beniName);
        getName.setText("VERIFIED");
        getName.setClickable(false);
        getName.setEnabled(false);
    }

    /**
     * Builds and shows the OTP dialog on the main thread. Close, cancel and resend all only
     * dismiss it. Submit with an empty code shows a toast and keeps the dialog open. Otherwise it
     * dismisses the dialog and starts the OTP check with the given reference.
     */
    private void showOtpDialog(final String id) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.dialog_otp, null, false);
                Button btn_submitOtp = dialogView.findViewById(R.id.btn_submitOtp);
                Button btn_cancelOtp = dialogView.findViewById(R.id.btn_cancelOtp);
                TextView btn_resendOtp = dialogView.findViewById(R.id.btn_resendOtp);
                ImageView close = dialogView.findViewById(R.id.close);
                edit_otp = dialogView.findViewById(R.id.edittext_otp);

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                btn_cancelOtp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                btn_submitOtp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (edit_otp.getText().toString().isEmpty()) {
                            Toast.makeText(mContext, getResources().getString(R.string.please_enter_otp), Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            // The body reuses jsonObjectCheckOTP, and each submit overwrites these
                            // four keys.
                            jsonObjectCheckOTP.addProperty("MsrNo", msrno);
                            jsonObjectCheckOTP.addProperty("mobile", mobile_number);
                            jsonObjectCheckOTP.addProperty("otprefrenceid", id);
                            jsonObjectCheckOTP.addProperty("otp", edit_otp.getText().toString());
                            new executeCheckOTP().execute();
                        }
                    }
                });

                btn_resendOtp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                dialog.setContentView(dialogView);
                Window window = dialog.getWindow();
                // The layout is set after setContentView. Width fills the screen and height wraps
                // the content.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                dialog.show();
            }
        });
    }

    /**
     * Posts the OTP body with the same transport as registration. Only a statuscode of exactly
     * "TXN" counts as success. Any other inner code shows the reply's status text, and a top-level
     * "false" shows its message.
     */
    public String serverRequestForCheckOTP(String serveurl, String data) {
        URL url;
        HttpURLConnection urlConnection = null;
        try {
            url = new URL(serveurl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/" + "json");
            urlConnection.setRequestProperty("Content-Length", "");
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(99000);
            urlConnection.setReadTimeout(99000);

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(data.getBytes("UTF-8"));
            wr.flush();
            wr.close();
            // Get Response
            InputStream is = urlConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            Log.d("res", "" + response);
            while ((line = rd.readLine()) != null) {
                response.append(line);
                final JSONObject jsonObjectResult = new JSONObject(line);
                if (jsonObjectResult.getString("status").equalsIgnoreCase("true")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String s = jsonObjectResult.getString("data");
                                s = s.replaceAll("^\"+|\"+$", "");
                                final JSONObject jData = new JSONObject(s);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Only statuscode "TXN" is success. On success the OTP
                                            // dialog is closed and the frame is replaced with
                                            // DMRProfile. The snackbar is attached to the activity
                                            // content view, so it still shows after the replace.
                                            if (jData.optString("statuscode").equals("TXN")) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        try {
                                                            dialog.dismiss();
                                                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                                                                    "" + jData.getString("status"), Snackbar.LENGTH_SHORT).setActionTextColor(getResources().getColor(R.color.color_status_bar));
                                                            // The fragment is replaced before the snackbar is
                                                            // shown. The snackbar is anchored to the activity
                                                            // content view and not to this fragment, so it still
                                                            // appears.
                                                            getFragmentManager().beginTransaction().replace(R.id.frameDmr, new DMRProfile()).commit();
                                                            snackbar.setAction("!", new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {

                                                                }
                                                            });
                                                            snackbar.show();
                                                            CommonUtils.hideSoftKeyboard(getActivity());
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            } else {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                                                                    "" + jData.getString("status"), Snackbar.LENGTH_SHORT).setActionTextColor(getResources().getColor(R.color.color_status_bar));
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

                } else if ((jsonObjectResult.getString("status")).equalsIgnoreCase("false")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CommonUtils.hideSoftKeyboard(getActivity());
                                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                                        "" + jsonObjectResult.getString("message"), Snackbar.LENGTH_SHORT).setActionTextColor(getResources().getColor(R.color.color_status_bar));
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
        } catch (MalformedURLException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException ioException) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ioException);
        } catch (Exception e) {
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Created on the main thread from the submit click, where the ProgressDialog field is built
     * from the current activity. The dialog is shown before the request and cancelled once
     * serverRequestForCheckOTP returns.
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
            String url = ApiConstants.BaseUrlMain + "WebAPI/DMR.aspx/Doremitregval";
            // Concatenating with "" calls the Gson object's toString, which gives compact JSON
            // text for the body.
            String jsonString = "" + jsonObjectCheckOTP;
            serverRequestForCheckOTP(url, jsonString);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.cancel();
            super.onPostExecute(result);
        }
    }

    /**
     * Started once per view from setBodyUI. Its dialog is not cancellable, so the screen stays
     * blocked until the bank-list request returns or times out after 85 seconds.
     */
    class executeBankLists extends AsyncTask<Void, Void, Void> {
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
            String url = ApiConstants.BaseUrlMain + "WebAPI/DMR.aspx/GetBankDetails";
            // Sends the fixed {"MsrNo":"0"} body built in setBodyUI.
            String jsonString = "" + jsonObjectBankDetails;
            serverRequestForBankList(url, jsonString);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.cancel();
            super.onPostExecute(result);
        }
    }

    /**
     * Started from validationCheck only after every check has passed and the name is filled. Its
     * dialog blocks input while the registration request runs.
     */
    class executeBenReg extends AsyncTask<Void, Void, Void> {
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
            String url = ApiConstants.BaseUrlMain + "WebAPI/DMR.aspx/Dobenireg";
            // The body is read when the background work runs, so it holds whatever validationCheck
            // last put in it.
            String jsonString = "" + jsonObjectBenReg;
            serverRequestForBenReg(url, jsonString);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.cancel();
            super.onPostExecute(result);
        }
    }

    /**
     * Started from validationCheck for the name lookup. The reply fills the name field through
     * setData, and the dialog closes when the request method returns.
     */
    class executeGetName extends AsyncTask<Void, Void, Void> {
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
            String url = ApiConstants.BaseUrlMain + "WebAPI/DMR.aspx/Doacval";
            String jsonString = "" + jsonObjectGetName;
            serverRequestForGetName(url, jsonString);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.cancel();
            super.onPostExecute(result);
        }
    }
    /**
     * permitAll lifts the thread policy's limits on disk and network access on the main thread.
     * The VM policy is replaced with an empty builder that enables no checks. The device id is
     * refreshed on each resume.
     */
    @Override
    public void onResume() {
        // GINGERBREAD is API 9, so this applies from API 10 upward.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // The ANDROID_ID is stored in the shared ApiConstants.deviceid field on each resume.
        ApiConstants.deviceid = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        super.onResume();

    }

    /**
     * Assigned in onCreateView and used in onDestroyView, so onCreateView must have run before the
     * view is destroyed.
     */
    Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
