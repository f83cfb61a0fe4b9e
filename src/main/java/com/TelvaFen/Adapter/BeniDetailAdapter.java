/*
 * Shows beneficiary records as RecyclerView rows and handles two row actions: transfer and delete.
 * The transfer button opens a DmrTransferAmount fragment in frameDmr, filled from that row's bean.
 * The delete icon writes the row's ids into the shared jsonObjectDeleteBen, ID and remID fields,
 * then runs executeDeleteBen, which posts that JSON through serverRequestForDeleteBen. When the
 * reply's inner statuscode is "TXN", the OTP dialog opens with the saved ids. A submitted OTP goes
 * to callApisubmitOtp, which on "TXN" puts a new DMRProfile into frameDmr. The click has to fill
 * those fields before the task reads them.
 */
package com.TelvaFen.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.InputFilter;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.TelvaFen.Beans.BenDetailsBean;
import com.TelvaFen.Fragments.DMRProfile;
import com.TelvaFen.Fragments.DmrTransferAmount;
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
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BeniDetailAdapter extends RecyclerView.Adapter<BeniDetailAdapter.ViewHolder> {

    /**
     * Backing list for the rows: getItemCount returns its size, and every adapter position indexes
     * into it.
     */
    List<BenDetailsBean> data;
    /**
     * Shown before each GetResponce request and dismissed once the blocking call returns.
     */
    private GoogleProgressDialog progressDialog;
    private Activity activity;
    Context mContext;
    /**
     * mCode is sent under the key "mcode" in GetResponce requests, and msrno as "MsrNo" in the
     * delete JSON.
     */
    private String mCode;
    private String msrno;

    DMRProfile dmrProfileFrg;
    BeniDetailAdapter  beniDetailAdapter;
    /**
     * jsonObjectDeleteBen is recreated on every bind, filled by the delete click, and serialized
     * by executeDeleteBen.
     */
    JsonObject jsonObjectDeleteBen, jsonObjectGetToken;
    /**
     * Ids of the row last tapped for deletion, kept so the response handler can pass them to
     * showOtpDialog.
     */
    String ID;
    String remID;
    /**
     * The OTP dialog most recently built; each showOtpDialog call replaces it.
     */
    Dialog dialog;

    /**
     * Recomputed before each GetResponce request from the current Wi-Fi connection.
     */
    private WifiManager wm;
    private String LoginIp;


    /**
     * The progress dialog is created once here from mContext and reused by both GetResponce calls.
     */
    public BeniDetailAdapter(Context mContext, Activity activity, DMRProfile dmrProfileFrg ,String mCode, String msrno, List<BenDetailsBean> data) {
        this.mContext = mContext;
        this.data = data;
        this.activity = activity;
        this.mCode = mCode;
        this.msrno = msrno;
        this.dmrProfileFrg = dmrProfileFrg;
        progressDialog = new GoogleProgressDialog(mContext);
        beniDetailAdapter = new BeniDetailAdapter();
   }

    public BeniDetailAdapter() {
     }

    /**
     * attachToRoot is false because RecyclerView attaches the returned view itself.
     */
    @NonNull
    @Override
    public BeniDetailAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //inflate your layout and pass it to view holder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview, parent, false);

        return new BeniDetailAdapter.ViewHolder(view);
    }

    /**
     * Fills the row's four text fields and the verify label from the bean at position, and resets
     * the request JSON objects and the device id.
     */
    @Override
    public void onBindViewHolder(@NonNull final BeniDetailAdapter.ViewHolder holder, final int position) {

        // Replaced on every bind, so the delete click adds its three properties to whichever
        // object the latest bind created.
        jsonObjectDeleteBen = new JsonObject();
        jsonObjectGetToken = new JsonObject();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new
                    StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        StrictMode.setVmPolicy(new
                StrictMode.VmPolicy.Builder()
                .build());

        // Stored in a shared static that both GetResponce calls later send as "deviceid".
        ApiConstants.deviceid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        holder.name.setText(data.get(position).getName());
        holder.mobile.setText(data.get(position).getMobile());
        holder.accnt_nmbr.setText(data.get(position).getAccnt_nmber());
        holder.ifsc.setText(data.get(position).getIfsc_code());


        // Anything other than exactly "1" shows "Verify": for example, "0" or "" gives "Verify",
        // while "1" clears the label. A null status would throw here.
        if(data.get(position).getVerification_status().compareTo("1") != 0 ){
            holder.verfi.setText("Verify");
        }else {
            holder.verfi.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return data.size();

    }

    // Create the view holder class
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView name, mobile, accnt_nmbr, ifsc, verfi;
        public Button btn_transfer;
        public ImageView btn_del;
        /**
         * Looks up the row views once and registers this holder for both buttons, so onClick
         * dispatches on the view id.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            mobile = itemView.findViewById(R.id.mobile);
            accnt_nmbr = itemView.findViewById(R.id.accnt_nmnbr);
            ifsc = itemView.findViewById(R.id.ifsc_code);
            verfi = itemView.findViewById(R.id.verify_status);
            btn_del = itemView.findViewById(R.id.img_delete);
            btn_transfer = itemView.findViewById(R.id.btn_transfer);
            btn_del.setOnClickListener(this);
            btn_transfer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Bundle bundle;
            switch (view.getId()) {

                case R.id.btn_transfer:
                    // getAdapterPosition is the holder's current position, which can differ from
                    // the position it had when bound.
                    int position = getAdapterPosition();
                    DmrTransferAmount dmrTransferAmount = new DmrTransferAmount();
                    bundle = new Bundle();
                    // The Bundle keys are the names under which the fragment receives these
                    // values.
                    bundle.putString("beniId", data.get(position).getId());
                    bundle.putString("remitId", data.get(position).getRemitid());
                    bundle.putString("bankName", data.get(position).getBankname());
                    bundle.putString("name", data.get(position).getName());
                    bundle.putString("accntNmbr", data.get(position).getAccnt_nmber());
                    bundle.putString("ifscCode", data.get(position).getIfsc_code());
                    bundle.putString("beniMob", data.get(position).getMobile());
                    dmrTransferAmount.setArguments(bundle);
                    // addToBackStack(null) lets Back return to the list. This uses the platform
                    // fragment manager, not the support one.
                    activity.getFragmentManager().beginTransaction().replace(R.id.frameDmr, dmrTransferAmount).addToBackStack(null).commit();

                    break;
                case R.id.img_delete:
                    position = getAdapterPosition();
                    // The three request fields are copied, and the ids are also saved in ID and
                    // remID for the OTP step after the response.
                    jsonObjectDeleteBen.addProperty("MsrNo", msrno);
                    jsonObjectDeleteBen.addProperty("remitid", data.get(position).getRemitid());
                    jsonObjectDeleteBen.addProperty("beniid", data.get(position).getId());
                    ID = data.get(position).getId();
                    remID = data.get(position).getRemitid();

                    // A new task is created per tap because an AsyncTask instance can execute only
                    // once.
                    executeDeleteBen executeDeleteBen = new executeDeleteBen();
                    executeDeleteBen.execute();

                    break;
            }
        }
    }


    /**
     * Sends the delete request while showing a progress dialog
     */
    class executeDeleteBen extends AsyncTask<Void, Void, Void> {

        /**
         * Built when the task is constructed, which happens inside onClick on the UI thread.
         */
        final ProgressDialog pd = new ProgressDialog(activity, R.style.MyAlertDialogStyle);

        @Override
        protected void onPreExecute() {
            // Non-cancellable, so it stays up until onPostExecute closes it.
            pd.setMessage("Wait processing....");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The endpoint is BaseUrlMain plus a fixed path, and concatenating with "" turns the
            // JSON into its string form. The returned string is ignored, because all feedback is
            // shown inside serverRequestForDeleteBen.
            serverRequestForDeleteBen(ApiConstants.BaseUrlMain + "WebAPI/Services/DMR.aspx/Dobenidel" , jsonObjectDeleteBen + "");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after every request, because serverRequestForDeleteBen catches
            // its exceptions and returns instead of throwing.
            pd.cancel();
            super.onPostExecute(aVoid);
        }
    }
    /**
     * POSTs the JSON body and reads the reply line by line, parsing each line as an object with
     * "status". It returns the lines joined with '\r', or null after any caught exception. For
     * example, a one-line reply {"status":"false","message":"x"} shows "x" in a Snackbar and
     * returns that line followed by '\r'.
     */
    public String serverRequestForDeleteBen(String serverURL, String contactUserJsonStr) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(serverURL);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Content-Length", "");
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // 99000 ms means up to 99 seconds each for connecting and for reading.
            urlConnection.setConnectTimeout(99000);
            urlConnection.setReadTimeout(99000);

            //Send request
            DataOutputStream wr = new DataOutputStream(
                    urlConnection.getOutputStream());
            // The body is encoded explicitly as UTF-8, whatever the platform default is.
            wr.write(contactUserJsonStr.getBytes("UTF-8"));
            wr.flush();
            wr.close();
            //Get Response
            InputStream is = urlConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            Log.d("res", String.valueOf(response));
            // Each line must be a complete JSON object. A reply split across lines fails to parse,
            // lands in the generic catch, and returns null.
            while ((line = rd.readLine()) != null) {
                response.append(line);

                JSONObject jsonObjectResult = new JSONObject(line);
                // The status is compared case-insensitively. "true" leads to the nested "data"
                // object, "false" shows "message", and any other value only appends the line.
                if (jsonObjectResult.getString("status").equalsIgnoreCase("true")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String data = jsonObjectResult.getString("data");
                                // Strips every run of leading and trailing double quotes, so a
                                // quoted payload such as ""{"statuscode":"TXN"}"" becomes
                                // {"statuscode":"TXN"} and can be parsed.
                                data = data.replaceAll("^\"+|\"+$", "");

                                JSONObject jData = new JSONObject(data);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            // Only an exact "TXN" opens the OTP dialog. optString
                                            // returns "" for a missing key, so a missing code
                                            // falls to the else branch.
                                            if (jData.optString("statuscode").compareTo("TXN") == 0) {
                                               activity.runOnUiThread(new Runnable() {
                                                   @Override
                                                   public void run() {

                                                       showOtpDialog(mContext, ID, remID);

                                                   }
                                               });

                                            } else {

                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Snackbar snackbar = Snackbar
                                                                .make(activity.findViewById(android.R.id.content), "" + jData.optString("status"), Snackbar.LENGTH_SHORT);

                                                        snackbar.setActionTextColor(activity.getResources().getColor(R.color.color_status_bar));
                                                        snackbar.setAction("!", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                            }
                                                        });

                                                        snackbar.show();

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
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // The keyboard is hidden first so it does not cover the Snackbar.
                                CommonUtils.hideSoftKeyboard(activity);
                                Snackbar snackbar = Snackbar
                                        .make(activity.findViewById(android.R.id.content), "" + jsonObjectResult.getString("message"), Snackbar.LENGTH_SHORT);

                                snackbar.setActionTextColor(activity.getResources().getColor(R.color.color_status_bar));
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
                // Appended after every line, so the returned string keeps a separator between
                // lines.
                response.append('\r');
            }
            rd.close();
            return response.toString();
        } catch (SocketTimeoutException ste) {
            CommonUtils.showToast(activity, mContext.getString(R.string.something_went_wrong));

            return null;
        } catch (MalformedURLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (UnknownHostException ue) {
            CommonUtils.showToast(activity, mContext.getString(R.string.something_went_wrong));
            ue.printStackTrace();
            return null;
        } catch (IOException ex) {
            CommonUtils.showToast(activity, mContext.getString(R.string.something_went_wrong));
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (Exception e) {
            CommonUtils.showToast(activity, mContext.getString(R.string.something_went_wrong));

            return null;
        } finally {
            // Disconnects on every path, whether the method returned or threw.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * key and data are parallel lists: the value at index i in data is sent under the name at
     * index i in key, so both must be appended in the same order. The response is read on a new
     * thread that blocks on GetResponce, and the "benidel" object decides between the OTP dialog
     * and a toast.
     */
    private void callApiDelete(final String id, final String remitid, String otp) {
        progressDialog.show();
        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();


        wm = (WifiManager) mContext.getSystemService(mContext.WIFI_SERVICE);
        LoginIp = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

        data.add(ApiConstants.BaseUrl);
        data.add("benidel");
        data.add(mCode);
        data.add(ApiConstants.deviceid);
        data.add(LoginIp);
        data.add(id);
        data.add(remitid);

        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("beniid");
        key.add("remitid");

        Thread thread = new Thread() {
            @Override
            public void run() {

                GetResponce responce = new GetResponce(mContext, key, data);
                try {
                    // get() blocks this worker thread, not the UI thread, until the AsyncTask
                    // finishes.
                    String response = responce.execute().get();

                    Log.d("response",response);

                    progressDialog.dismiss();

                    JSONObject obj = new JSONObject(response);
                    // getJSONObject throws when "benidel" is missing. The generic catch then only
                    // prints the stack trace, and the dialog has already been dismissed above.
                    final JSONObject obj_inner = obj.getJSONObject("benidel");

                    if (obj_inner.optString("statuscode").compareTo("TXN") == 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                showOtpDialog(mContext, id, remitid);

                            }
                        });

                    } else {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, obj_inner.optString("status"), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (InterruptedException e) {
                    CommonUtils.showToast(activity, "InterruptedException");
                } catch (ExecutionException e) {
                    CommonUtils.showToast(activity, "ExecutionException");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        thread.start();
    }

    /**
     * Builds a non-cancellable dialog with a six-character OTP field. The close icon and the
     * cancel button only close it. Submit checks that the field is not empty, closes the dialog
     * and passes the ids and OTP to callApisubmitOtp.
     */
    private void showOtpDialog(Context context, String benid, String remitid) {

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        //...set cancelable false


        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog_view = layoutInflater.inflate(R.layout.dialog_otp, null, false);

        final EditText otp_edit = dialog_view.findViewById(R.id.edittext_otp);

        // Limits input to six characters but sets no minimum, so a shorter code such as "12" still
        // passes the empty check.
        otp_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        Button submit_button = dialog_view.findViewById(R.id.btn_submitOtp);
        Button cancel_button = dialog_view.findViewById(R.id.btn_cancelOtp);
        TextView resendOtp = dialog_view.findViewById(R.id.btn_resendOtp);

        // The resend control is hidden, and its listener below does nothing.
        resendOtp.setVisibility(View.GONE);
        ImageView cross = dialog_view.findViewById(R.id.close);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();
            }
        });

        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is read again at submit time, so the value sent is whatever is in the
                // field when tapped.
                if (TextUtils.isEmpty(otp_edit.getText().toString())) {
                    Toast.makeText(mContext, "please enter otp", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.cancel();
                    callApisubmitOtp(benid, remitid, otp_edit.getText().toString());
                }

            }
        });

        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The window is then sized to full width and content height, centered.
        dialog.setContentView(dialog_view);

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Uses the same parallel key/data scheme as callApiDelete, with operation "benidelvel" and an
     * extra "otp" entry. On "TXN" it closes the dialog and keyboard and replaces frameDmr with a
     * new DMRProfile, without adding a back-stack entry.
     */
    private void callApisubmitOtp(final  String benid, final String remitid, String otp) {
        progressDialog.show();
        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();

        wm = (WifiManager) mContext.getSystemService(mContext.WIFI_SERVICE);
        LoginIp = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

        data.add(ApiConstants.BaseUrl);
        data.add("benidelvel");
        data.add(mCode);
        data.add(ApiConstants.deviceid);
        data.add(LoginIp);
        data.add(benid);
        data.add(remitid);
        data.add(otp);

        key.add("url");
        key.add("OPERATIONNAME");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("beniid");
        key.add("remitid");
        key.add("otp");

        Thread thread = new Thread() {
            @Override
            public void run() {

                GetResponce responce = new GetResponce(mContext, key, data);
                try {
                    String response = responce.execute().get();
                    // Dismissed right after the call returns, so a later parse failure leaves no
                    // dialog showing.
                    progressDialog.dismiss();

                    Log.d("response",response);

                    JSONObject obj = new JSONObject(response);
                    final JSONObject obj_inner = obj.getJSONObject("benidelvel");

                    // Any statuscode other than "TXN", including a missing one, shows the server's
                    // "status" text as a toast.
                    if (obj_inner.optString("statuscode").compareTo("TXN") == 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.hideSoftKeyboard(activity);
                                dialog.dismiss();

                                activity.getFragmentManager().beginTransaction().replace(R.id.frameDmr, new DMRProfile()).commit();

                            }
                        });

                    } else {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, obj_inner.optString("status"), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (InterruptedException e) {
                    // Both catch branches dismiss the dialog themselves, because the dismiss above
                    // is skipped when get() throws.
                    progressDialog.dismiss();
                    CommonUtils.showToast(activity, "InterruptedException");
                } catch (ExecutionException e) {
                    progressDialog.dismiss();
                    CommonUtils.showToast(activity, "ExecutionException");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        thread.start();
    }
}
