/*
 * Sends a money transfer to one beneficiary whose details arrive as fragment arguments, using
 * sender codes from the "LoginPrefs" preferences. The transfer button posts the amount to SendOtp
 * through executeGetDMRTraOTP. A "true" reply stores TransId and opens OtpDailog, whose submit
 * posts all transfer fields and the OTP to DoTransaction through executeDoDMR and ends in a dialog
 * that adds DMRProfile to frameDmr. Other methods send key/value lists through GetResponce,
 * including a beneficiary-verification OTP loop. The Gson request objects, OTP fields and location
 * strings are fields shared by click handlers, worker threads and dialogs.
 */
package com.TelvaFen.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.TelvaFen.Adapter.SpinnerAdapter.SpinnerAdeptr;
import com.TelvaFen.GpsTracker;
import com.TelvaFen.R;
import com.TelvaFen.Utills.ApiConstants;
import com.TelvaFen.Utills.CommonUtils;
import com.TelvaFen.Utills.GetResponce;
import com.TelvaFen.Utills.GoogleProgressDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.stfalcon.smsverifycatcher.OnSmsCatchListener;
import com.stfalcon.smsverifycatcher.SmsVerifyCatcher;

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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DmrTransferAmount extends Fragment {
    /**
     * Created in setBodyUI, which runs from onCreateView before the fragment's onStart, so
     * onStart, onStop and the permission callback can use it without a null check.
     */
    SmsVerifyCatcher smsVerifyCatcher;
    private View parentView;
    Spinner transType;
    /**
     * edittext_otp is bound each time OtpDailog builds its dialog; it is null until the first
     * transfer OTP dialog opens.
     */
    EditText amount, edittext_otp;
    Button btnTransfer;
    List<String> listType;
    Context mContext;
    /**
     * Filled only from the arguments bundle; with no bundle or a missing key each stays null, and
     * the labels then show empty text.
     */
    private String beniId, remitId, bankName, beniName, accNmbr, ifsc_code,beniMob;
    TextView name, accntNmbr, ifscCode;
    /**
     * The first four come from "LoginPrefs" with "" as default; type is set only by the spinner
     * listener and stays null until a real mode is picked.
     */
    private String mCode, mob, msrno, remitter_mob, type, LoginIp;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    GoogleProgressDialog progressDialog;
    private WifiManager wm;
    Dialog dialog;
    /**
     * Points at the input of the most recent beneficiary-verification dialog; set by showOtpDialog
     * and never cleared, so once set it takes priority in the SMS listener even after that dialog
     * is closed.
     */
    EditText edit_otp;
    private GpsTracker gpsTracker;
    String latitude, longitude;
    /**
     * Created once per setBodyUI; Gson's addProperty replaces an existing key, so pressing
     * transfer or submit again overwrites earlier values instead of adding duplicates, and "" +
     * object yields their JSON text.
     */
    JsonObject jsonObjectOtpDmr, jsonObjectDoDMR, jsonObjectGetToken;
    /**
     * TransId from the last "true" SendOtp reply; sent back unchanged as "otptransid" in the
     * DoTransaction body.
     */
    String otpTransactionID;
    /**
     * Holds the value of the "otpsenddmr" key from a getOTP reply.
     */
    private String Otp;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout params, and the fragment
        // manager attaches the view itself.
        parentView = inflater.inflate(R.layout.fragment_dmr_transfer_amount, container, false);
        // mContext is the hosting activity; the CommonUtils.showToast calls later cast it back to
        // Activity.
        mContext=getActivity();
        Bundle mBundle = this.getArguments();
        if (mBundle != null) {
            beniId = mBundle.getString("beniId", null);
            remitId = mBundle.getString("remitId", null);
            bankName = mBundle.getString("bankName", null);
            beniName = mBundle.getString("name", null);
            accNmbr = mBundle.getString("accntNmbr", null);
            ifsc_code = mBundle.getString("ifscCode", null);
            beniMob = mBundle.getString("beniMob", null);
        }
        // setBodyUI looks up views through parentView, so it must run after the inflate above.
        setBodyUI();

        return parentView;
    }

    /**
     * Binds views, loads the sender's preference values, fills the mode spinner and beneficiary
     * labels, creates the request objects and SMS catcher, captures location once, and wires the
     * transfer button. Every later step reads fields set here.
     */
    private void setBodyUI()
    {
        name = parentView.findViewById(R.id.name);
        accntNmbr = parentView.findViewById(R.id.accnt_nmbr);
        ifscCode = parentView.findViewById(R.id.ifsc_code);
        transType = parentView.findViewById(R.id.trans_type);
        amount = parentView.findViewById(R.id.amount);
        btnTransfer = parentView.findViewById(R.id.btn_transfer);

        // Index 0 is a placeholder; the listener ignores position 0, so only the two real modes
        // ever reach type.
        listType=new ArrayList<>();
        listType.add("Select");
        listType.add("IMPS");
        listType.add("NEFT");
        progressDialog=new GoogleProgressDialog(mContext);

        // Private preferences named "LoginPrefs"; each missing key yields "", which is then sent
        // as-is in requests.
        sharedPreferences = getActivity().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        mCode=sharedPreferences.getString("MyCode","");
        mob=sharedPreferences.getString("Mobile","");
        msrno = sharedPreferences.getString("Msrno", "");
        remitter_mob=sharedPreferences.getString("remitnumber", "");

        // SpinnerAdeptr renders listType, and the listener's position indexes the same list.
        SpinnerAdeptr typeAdapter=new SpinnerAdeptr(getActivity(),listType);
        transType.setAdapter(typeAdapter);

        jsonObjectOtpDmr = new JsonObject();
        jsonObjectDoDMR = new JsonObject();
        jsonObjectGetToken = new JsonObject();


        name.setText(beniName);
        accntNmbr.setText(accNmbr);
        ifscCode.setText(ifsc_code);

        transType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing "Select" again leaves the earlier mode in type, since only non-zero
                // positions assign it.
                if(position != 0)
                    type = listType.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // An incoming SMS fills the beneficiary-verification field first, if that dialog was ever
        // opened, and otherwise the transfer OTP field, with the first number of three or more
        // digits in the message.
        smsVerifyCatcher = new SmsVerifyCatcher(getActivity(), new OnSmsCatchListener<String>() {
            @Override
            public void onSmsCatch(String message) {
                // For a message like "Code 482913 expires in 10 min", find() returns the first
                // match, "482913"; with no match the box is set to "".
                Matcher code = Pattern.compile("\\d{3,}").matcher(message);
                String otp = code.find() ? code.group() : "";
                if(edit_otp!=null){
                    edit_otp.setText(otp);
                }else if(edittext_otp!=null){
                    edittext_otp.setText(otp);

                }

            }
        });

        // Location is read once here; latitude and longitude keep these values for every
        // DoTransaction request made from this view.
        getLocation();

        btnTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: a missing mode is reported before an empty amount, and only
                // emptiness of the amount text is tested.
                if(TextUtils.isEmpty(type)){
                    Toast.makeText(mContext, getResources().getString(R.string.please_select_transcation_type),Toast.LENGTH_SHORT).show();
                } else if(TextUtils.isEmpty(amount.getText().toString())){
                    Toast.makeText(mContext, getResources().getString(R.string.please_enter_amount), Toast.LENGTH_SHORT).show();

                }else{
                    // The task reads jsonObjectOtpDmr on its worker thread, so the properties must
                    // be set before execute().
                    jsonObjectOtpDmr.addProperty("MsrNo", msrno);
                    jsonObjectOtpDmr.addProperty("Amount", amount.getText().toString());
                    new executeGetDMRTraOTP().execute();
                }
            }
        });
    }

    /**
     * Stores the tracker's coordinates as decimal strings, e.g. 12.97 becomes "12.97"; when the
     * tracker cannot give a location it only shows its settings alert, and both strings keep their
     * previous value, null on first use.
     */
    public void getLocation() {
        gpsTracker = new GpsTracker(getActivity());
        if(gpsTracker.canGetLocation()){
            double lat = gpsTracker.getLatitude();
            double lon = gpsTracker.getLongitude();
            latitude = String.valueOf(lat);
            longitude = String.valueOf(lon);

        }else{
            gpsTracker.showSettingsAlert();
        }
    }

    /**
     * Runs on executeGetDMRTraOTP's worker thread. It POSTs the JSON body, then parses each
     * response line as its own JSON object and posts UI work to the main thread: "true" stores
     * TransId and opens OtpDailog, while "false" shows the server message in a Snackbar. It
     * returns all lines joined with '\r', or null after a timeout, bad URL, unknown host or other
     * I/O error. Any other exception, such as a line that is not a JSON object, shows a generic
     * toast and also ends in null.
     */
    public String serverRequestForDMRTraOTP(final String apiUrl, String apiBodyString) {
        HttpURLConnection urlConnection = null;
        StringBuffer result = null;
        try {
            URL apiLink = new URL(apiUrl);
            urlConnection = (HttpURLConnection) apiLink.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Content-Length", "");
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // Both limits are in milliseconds: about 99 seconds each for connecting and for
            // waiting on data.
            urlConnection.setConnectTimeout(99000);
            urlConnection.setReadTimeout(99000);

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            // The body is encoded as UTF-8, and the stream is closed before getInputStream, so the
            // request body is complete before the reply is read.
            wr.write(apiBodyString.getBytes("UTF-8"));
            wr.flush();
            wr.close();

            // For HTTP error codes getInputStream throws an IOException, which the matching catch
            // turns into null.
            InputStream result_inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(result_inputStream));
            result = new StringBuffer();
            Log.d("res", String.valueOf(result));
            //Check if the line we are reading is not null
            String inputLine;
            while ((inputLine = reader.readLine()) != null) {
                result.append(inputLine);
                // Each line must be a complete JSON object. "status" is compared ignoring case, so
                // "TRUE" counts as success, and any other value is appended to the result without
                // UI action. A missing "status" key throws and lands in the generic catch.
                final JSONObject jsonObjectResult = new JSONObject(inputLine);
                if (jsonObjectResult.getString("status").equalsIgnoreCase("true")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CommonUtils.hideSoftKeyboard(getActivity());
                                // Reads data.TransId; if either key is missing, the exception is
                                // printed here and the OTP dialog is not shown.
                                otpTransactionID = jsonObjectResult.getJSONObject("data").getString("TransId");
                                OtpDailog();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else if (jsonObjectResult.getString("status").equalsIgnoreCase("false")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CommonUtils.hideSoftKeyboard(getActivity());
                                // Shown on the activity's content view; the "!" action has an
                                // empty listener, so it only adds a tappable label.
                                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "" + jsonObjectResult.getString("message"), Snackbar.LENGTH_SHORT);
                                // Changing action button text color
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
                // Separates lines in the returned text, e.g. two lines "a" and "b" become
                // "a\rb\r".
                result.append('\r');
            }
            //Close our Buffered reader
            reader.close();
            return result.toString();
        } catch (SocketTimeoutException e) {
            return null;
        } catch (MalformedURLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
            return null;
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (Exception e) {
            // Reached for JSON and runtime errors; mContext is the hosting activity set in
            // onCreateView, hence the cast.
            CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
        } finally {
            // Runs on every exit path, so the connection is released even when a catch returns
            // null.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Requests an OTP through GetResponce with operation "otpsenddmr", the amount and the sender's
     * mobile. The progress dialog opens on the calling thread, and a new thread blocks on the
     * task's get() until the reply arrives. A reply containing the operation name is parsed, its
     * "otpsenddmr" value is stored in Otp, and OtpDailog opens on the UI thread. An empty reply
     * gives a "Server Error" toast, and a non-empty reply without that name is ignored.
     */
    private void getOTP(){

        progressDialog.show();
        final String TAG_Operation ="otpsenddmr";
        // key and data are parallel lists: key i names data i, so "Amount" at index 2 pairs with
        // the amount text; adding a field means appending to both lists at the same position.
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();

        data.add(ApiConstants.BaseUrl);
        data.add(TAG_Operation);
        data.add(amount.getText().toString());
        data.add(mob);

        key.add("url");
        key.add("OperationName");
        key.add("Amount");
        key.add("Mobile");
        Log.d("params get OTP : ", TAG_Operation+"..."+amount.getText().toString()+"..."+mob);
        new Thread() {
            @Override
            public void run() {
                GetResponce getResponse = new GetResponce(mContext, key, data);

                try {
                    // get() blocks this worker thread, not the UI thread, until the GetResponce
                    // task returns its string.
                    String response = getResponse.execute().get();
                    Log.d("response", response.toString());

                    progressDialog.dismiss();
                    if (!TextUtils.isEmpty(response)) {
                        // A plain substring test on the raw text, so the name appearing anywhere
                        // in the reply passes before JSON parsing.
                        if (response.contains(TAG_Operation)) {
                            final JSONObject result = new JSONObject(response);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{

                                        Otp = result.getString("otpsenddmr");
                                        OtpDailog();

                                    }catch(JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    }else{
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext,"Server Error",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds the non-cancelable transfer OTP dialog from dialog_otp and binds edittext_otp so an
     * incoming SMS can fill it. Close and Cancel only dismiss it. Submit with a non-empty OTP
     * copies every transfer field, the OTP, the stored TransId and the location into
     * jsonObjectDoDMR, starts executeDoDMR and dismisses the dialog. It must run on the UI thread,
     * which both callers ensure through runOnUiThread.
     */
    public void OtpDailog() {

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
        View dialogLayout = LayoutInflater.from(mContext).inflate(R.layout.dialog_otp, null);
        builder.setView(dialogLayout);

        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        // Back presses and outside taps are ignored, so the close, cancel and submit views are the
        // only exits.
        dialog.setCancelable(false);
        Button btnCancel = dialogLayout.findViewById(R.id.btn_cancelOtp);
        Button btnSubmit = dialogLayout.findViewById(R.id.btn_submitOtp);
        TextView btnresend =dialogLayout.findViewById(R.id.btn_resendOtp);
        edittext_otp = dialogLayout.findViewById(R.id.edittext_otp);
        // The shared layout's resend link is hidden here; a new transfer OTP comes from pressing
        // the transfer button again, which posts SendOtp anew.
        btnresend.setVisibility(View.GONE);

        ImageView btnClose = dialogLayout.findViewById(R.id.close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
       btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(edittext_otp.getText().toString())) {
                    edittext_otp.setError("Input OTP");
                } else {
                    // Amount and mode are read from the views at submit time rather than copied
                    // from the SendOtp request.
                    jsonObjectDoDMR.addProperty("MsrNo", msrno);
                    jsonObjectDoDMR.addProperty("mobile", remitter_mob);
                    jsonObjectDoDMR.addProperty("beniid", beniId);
                    jsonObjectDoDMR.addProperty("remitid", remitId);
                    jsonObjectDoDMR.addProperty("amount", amount.getText().toString());
                    jsonObjectDoDMR.addProperty("mode", type);
                    jsonObjectDoDMR.addProperty("beniname", beniName);
                    jsonObjectDoDMR.addProperty("beniac", accNmbr);
                    jsonObjectDoDMR.addProperty("beniifsc", ifsc_code);
                    jsonObjectDoDMR.addProperty("bankname", bankName);
                    jsonObjectDoDMR.addProperty("OTP", edittext_otp.getText().toString());
                    // When the dialog was opened from getOTP, this holds whatever an earlier
                    // SendOtp reply stored, or null.
                    jsonObjectDoDMR.addProperty("otptransid", otpTransactionID);
                    jsonObjectDoDMR.addProperty("lat", latitude);
                    jsonObjectDoDMR.addProperty("longitude", longitude);
                    // The task shows its own progress dialog in onPreExecute, so this dialog can
                    // be dismissed right after starting it.
                    new executeDoDMR().execute();
                    dialog.dismiss();
                }
            }
        });

        dialog.show();

    }

    /**
     * Same connection, parsing and error handling as serverRequestForDMRTraOTP, run from
     * executeDoDMR. Here a "true" line leads to the success dialog and a "false" line to a
     * Snackbar with the server message.
     */
    public String serverRequestForDoDMR(final String apiUrl, String apiBodyString) {
        HttpURLConnection urlConnection = null;
        StringBuffer result = null;
        try {
            URL apiLink = new URL(apiUrl);
            urlConnection = (HttpURLConnection) apiLink.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Content-Length", "");
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(99000);
            urlConnection.setReadTimeout(99000);

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(apiBodyString.getBytes("UTF-8"));
            wr.flush();
            wr.close();

            InputStream result_inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(result_inputStream));
            result = new StringBuffer();
            Log.d("res", String.valueOf(result));
            //Check if the line we are reading is not null
            String inputLine;
            while ((inputLine = reader.readLine()) != null) {
                result.append(inputLine);
                final JSONObject jsonObjectResult = new JSONObject(inputLine);
                if (jsonObjectResult.getString("status").equalsIgnoreCase("true")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String dataObject1 = jsonObjectResult.getString("data");
                                // The "data" value may arrive wrapped in quote characters; the
                                // pattern strips every leading and trailing double quote, so a
                                // value such as "{...}" with outer quotes is reduced to {...}.
                                dataObject1 = dataObject1.replaceAll("^\"+|\"+$", "");
                                // Parsing acts as the check: if the stripped text is not a JSON
                                // object, the exception is printed and no success dialog appears.
                                JSONObject dataObject = new JSONObject(dataObject1);


                                // Execution is already on the UI thread here, so runOnUiThread
                                // runs this block at once.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtils.hideSoftKeyboard(getActivity());
                                        showSuccessDialog("DMR Status", "DMR Transaction Completed Successfully");
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else if (jsonObjectResult.getString("status").equalsIgnoreCase("false")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CommonUtils.hideSoftKeyboard(getActivity());
                                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "" + jsonObjectResult.getString("message"), Snackbar.LENGTH_SHORT);
                                // Changing action button text color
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
                result.append('\r');
            }
            //Close our Buffered reader
            reader.close();
            return result.toString();
        } catch (SocketTimeoutException e) {
            return null;
        } catch (MalformedURLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
            return null;
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            return null;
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
     * Posts to the UI thread and builds a plain Dialog from txn_status_lay in the dialog field,
     * replacing any earlier one. Both buttons behave alike: they dismiss the dialog, then add a
     * fresh DMRProfile to frameDmr.
     */
    private void showSuccessDialog(final String title, final String txn_des) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.txn_status_lay);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


                final TextView ok_btn = dialog.findViewById(R.id.txn_btn_ok);
                final TextView cancel_btn =dialog.findViewById(R.id.txn_btn_cancel);
                final TextView txn_status_title = dialog.findViewById(R.id.txn_title_txt);
                final TextView des_txt = dialog.findViewById(R.id.txn_desc_txt);
                dialog.show();
                // Applied after show() and still takes effect, blocking back presses and outside
                // taps.
                dialog.setCancelable(false);
                txn_status_title.setText(title);
                des_txt.setText(txn_des);
                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        android.app.FragmentTransaction ft =getActivity().getFragmentManager().beginTransaction();
                        // add() keeps existing fragments in frameDmr and places DMRProfile on top;
                        // without addToBackStack the transaction is not recorded on the back
                        // stack.
                        ft.add(R.id.frameDmr, new DMRProfile()).commit();

                    }
                });
                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        android.app.FragmentTransaction ft =getActivity().getFragmentManager().beginTransaction();
                        ft.add(R.id.frameDmr, new DMRProfile()).commit();
                    }
                });
            }
        });
    }

    /**
     * Posts a transfer through GetResponce with operation "tra" and fourteen key/value pairs in
     * matching order. For an object reply mentioning "ResponseStatus", it shows that field from
     * the first "tra" array entry. Otherwise "tra".response.statuscode decides: "TXN" toasts
     * success and opens DMRProfile, "ERR" with a pending-verification status starts
     * callApiOtpResend, and anything else toasts the status. A top-level array reply toasts its
     * first element's "Request".
     */
    private void callApi(){
        progressDialog.show();
        // The Wi-Fi connection's IP is read as an int and turned into dotted text by
        // Formatter.formatIpAddress; it is sent as "loginip".
        String ipAddress = Formatter.formatIpAddress(((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());

        final String TAG_Operation ="tra";
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();

        data.add(ApiConstants.BaseUrl);
        data.add(TAG_Operation);
        data.add(mCode);
        data.add(ApiConstants.deviceid);
        data.add(ipAddress);
        data.add(remitter_mob);
        data.add(beniId);
        data.add(remitId);
        data.add(amount.getText().toString());
        data.add(type);
        data.add(beniName);
        data.add(accNmbr);
        data.add(ifsc_code);
        data.add(bankName);

        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("mobile");
        key.add("beniid");
        key.add("remitid");
        key.add("amount");
        key.add("mode");
        key.add("beniname");
        key.add("beniac");
        key.add("beniifsc");
        key.add("bankname");

        new Thread() {
            @Override
            public void run() {
                GetResponce getResponse =
                        new GetResponce(mContext, key, data);

                try {
                    String response = getResponse.execute().get();
                    Log.d("response tra", response.toString());
                    progressDialog.dismiss();
                    // nextValue() decides the type from the first token, so a reply starting with
                    // [ goes to the array branch and one starting with { to the object branch;
                    // anything else matches neither and shows nothing.
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {

                        JSONObject jsonObj=new JSONObject(response);
                        // A text search on the whole reply: when "ResponseStatus" appears
                        // anywhere, "tra" is read as an array, and getJSONArray throws if it is an
                        // object.
                        if (response.contains("ResponseStatus")) {

                            JSONArray result = jsonObj.getJSONArray(TAG_Operation);
                            JSONObject responseObj=result.getJSONObject(0);
                            final String msg=responseObj.getString("ResponseStatus");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                        else{
                            JSONObject result = jsonObj.getJSONObject(TAG_Operation);
                            final JSONObject Response= result.getJSONObject("response");
                            // optString returns "" for a missing code, and compareTo(...) == 0 is
                            // an exact, case-sensitive match, so "txn" falls to the final branch.
                            if(Response.optString("statuscode").compareTo("TXN") == 0){
                                // Throws if "data" is missing, so the success toast and DMRProfile
                                // appear only when the response carries a data object.
                                Response.getJSONObject("data");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, "Transaction Successfully", Toast.LENGTH_SHORT).show();
                                        android.app.FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                                        ft.add(R.id.frameDmr, new DMRProfile()).commit();
                                    }
                                });

                            }else if(Response.optString("statuscode").compareTo("ERR") == 0){

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Other "ERR" statuses show nothing; this text must match
                                        // the server's wording, ignoring only case.
                                        if(Response.optString("status").equalsIgnoreCase("Beneficiary Verifiaction Pending")){
                                            callApiOtpResend(beniId);
                                            Log.d("statusTransfer11",Response.optString("status")+"..."+beniId);
                                            Toast.makeText(mContext, Response.optString("status"), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }else{
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext,Response.optString("status"),Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        }
                    } else if (json instanceof JSONArray) {
                        final JSONArray array =new JSONArray(response);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Errors reading the first element's "Request" are swallowed,
                                    // so a malformed array shows no message.
                                    Toast.makeText(mContext,array.getJSONObject(0).getString("Request"),Toast.LENGTH_SHORT).show();

                                } catch (Exception e) {
                                    // do nothing
                                }
                            }
                        });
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
     * Asks the server for a beneficiary-verification OTP with operation "beniregReotp", the
     * remitter id and the given beneficiary id. On a worker thread it waits for the reply,
     * requires a "beniregReotp" object in it, and then opens showOtpDialog for beniId. Any
     * exception is printed or toasted, and no dialog opens.
     */
    private void callApiOtpResend(String benID){
        progressDialog.show();
        String ipAddress = Formatter.formatIpAddress(((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());

        final String TAG_Operation ="beniregReotp";
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();

        data.add(ApiConstants.BaseUrl);
        data.add(TAG_Operation);
        data.add(mCode);
        data.add(ApiConstants.deviceid);
        data.add(ipAddress);
        data.add(remitId);
        data.add(benID);


        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("remitid");
        key.add("benid");


        Log.d("paramsOTPresend",remitId+"..."+benID);
        new Thread() {
            @Override
            public void run() {
                GetResponce getResponse =
                        new GetResponce(mContext, key, data);

                try {
                    // The progress dialog is dismissed before the request is sent, so the wait for
                    // the reply runs without it.
                    progressDialog.dismiss();
                    String response = getResponse.execute().get();
                    Log.d("response", response.toString());

                    JSONObject jsonObj=new JSONObject(response);
                    // Only checks that the key exists; getJSONObject throws otherwise, which skips
                    // the dialog.
                    final  JSONObject result= jsonObj.getJSONObject(TAG_Operation);

                    showOtpDialog(mContext,beniId);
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
     * Builds the beneficiary-verification dialog on the UI thread and binds edit_otp, which from
     * then on receives SMS codes ahead of the transfer OTP box. Submit with text closes the dialog
     * and calls callApisubmitOtp. Resend calls callApiOtpResend again, which opens a fresh dialog
     * on success.
     */
    private void showOtpDialog(final Context context, final String benID){

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(context);
                // Must precede setContentView, which is called later in this block.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Same dialog_otp layout as OtpDailog, but here the resend link stays visible.
                View dialogLayout = inflater.inflate(R.layout.dialog_otp, null, false);

                Button submit = dialogLayout.findViewById(R.id.btn_submitOtp);
                Button cancel = dialogLayout.findViewById(R.id.btn_cancelOtp);
                TextView resend = dialogLayout.findViewById(R.id.btn_resendOtp);
                edit_otp = dialogLayout.findViewById(R.id.edittext_otp);

                ImageView btnClose = dialogLayout.findViewById(R.id.close);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(edit_otp.getText().toString().isEmpty()){
                            Toast.makeText(mContext,getResources().getString(R.string.please_enter_otp),Toast.LENGTH_SHORT).show();
                        }else{
                            dialog.cancel();
                            // The dialog closes before the request starts; the outcome appears
                            // only as a toast from callApisubmitOtp.
                            callApisubmitOtp(benID,edit_otp.getText().toString());
                        }

                    }
                });

                resend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaves this dialog open; a successful resend stacks another dialog whose
                        // box then becomes edit_otp.
                        callApiOtpResend(benID);
                    }
                });

                ((Activity)context).
                        getWindow()
                        .setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.setContentView(dialogLayout);

                Window window = dialog.getWindow();
                // Full width, height wrapped to the content, centred on screen.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                dialog.show();
            }
        });

    }

    /**
     * Sends the OTP typed for beneficiary verification with operation "benisub" and thirteen
     * pairs, including the beneficiary's name, mobile, IFSC, account and the remitter id. A
     * "benisub" object whose statuscode is exactly "TXN" gives the verified message; any other
     * code shows its "status" text.
     */
    private void callApisubmitOtp(String benID,String otp){
        progressDialog.show();
        String ipAddress = Formatter.formatIpAddress(((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());

        final String TAG_Operation ="benisub";
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();

        data.add(ApiConstants.BaseUrl);
        data.add(TAG_Operation);
        data.add(mCode);
        data.add(ApiConstants.deviceid);
        data.add(ipAddress);
        data.add(remitter_mob);
        data.add(benID);
        data.add(otp);
        data.add(beniName);
        data.add(beniMob);
        data.add(ifsc_code);
        data.add(accNmbr);
        data.add(remitId);


        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("mobile");
        key.add("benid");
        key.add("otp");
        key.add("beniname");
        key.add("benimob");
        key.add("beniifsc");
        key.add("beniac");
        key.add("remitid");

        new Thread() {
            @Override
            public void run() {
                GetResponce getResponse =
                        new GetResponce(mContext, key, data);

                try {progressDialog.dismiss();
                    String response = getResponse.execute().get();
                    Log.d("response", response.toString());
                    JSONObject jsonObj=new JSONObject(response);
                    // getJSONObject throws when the key is missing, and the generic catch only
                    // prints it.
                    final  JSONObject result= jsonObj.getJSONObject(TAG_Operation);
                    if(result.optString("statuscode").compareTo("TXN") == 0){
                        CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.benificary_verified_successful));


                    }else{
                        CommonUtils.showToast((Activity) mContext, result.optString("status"));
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


    @Override
    public void onStart() {
        super.onStart();
        smsVerifyCatcher.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        smsVerifyCatcher.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the catcher receives permission results delivered to this fragment.
        smsVerifyCatcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());


        // The device's ANDROID_ID goes into the static ApiConstants.deviceid, which callApi,
        // callApiOtpResend and callApisubmitOtp send as "deviceid"; it is refreshed on every
        // resume.
        ApiConstants.deviceid = Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID);

         super.onResume();
    }
    /**
     * Wraps serverRequestForDMRTraOTP in an AsyncTask with a non-cancelable progress dialog.
     * Outcomes reach the screen only through the UI posts made inside the request method.
     */
    class executeGetDMRTraOTP extends AsyncTask<Void, Void, Void> {
        /**
         * Built when the task object is constructed on the click, so getActivity() must be
         * non-null then.
         */
        final android.app.ProgressDialog pd = new android.app.ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        protected void onPreExecute() {
            pd.setMessage("Wait loading....");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }
        protected Void doInBackground(Void... arg0) {

            // "" + jsonObjectOtpDmr serialises the Gson object, e.g. {"MsrNo":"…","Amount":"500"}.
            String apiResponse = serverRequestForDMRTraOTP(ApiConstants.BaseUrlMain + "WebAPI/DMR.aspx/SendOtp", "" + jsonObjectOtpDmr);
            return null;
        }
        /**
         * Runs after the request method returns; any OTP dialog or Snackbar was already queued on
         * the UI thread before this cancel.
         */
        protected void onPostExecute(Void result) {
            pd.cancel();
            super.onPostExecute(result);
        }
    }

    /**
     * Same pattern for serverRequestForDoDMR, with the DoTransaction endpoint and jsonObjectDoDMR
     * as the body, which OtpDailog fills just before execute().
     */
    class executeDoDMR extends AsyncTask<Void, Void, Void> {
        final android.app.ProgressDialog pd = new android.app.ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        protected void onPreExecute() {
            pd.setMessage("Wait processing....");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }
        protected Void doInBackground(Void... arg0) {
            // The body holds every property added so far, including OTP, otptransid, lat and
            // longitude.
            String apiResponse = serverRequestForDoDMR(ApiConstants.BaseUrlMain + "WebAPI/DMR.aspx/DoTransaction", "" + jsonObjectDoDMR);

            return null;
        }
        protected void onPostExecute(Void result) {
            pd.cancel();
            super.onPostExecute(result);
        }
    }
}
