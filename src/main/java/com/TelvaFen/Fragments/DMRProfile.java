/*
 * Shows a money-transfer remitter's profile and beneficiaries. On view creation it reads the
 * stored member code, member number and remitter mobile from the LoginPrefs preferences, posts
 * them as JSON to the GetRemitdtl endpoint from a background AsyncTask, and on success fills the
 * name, mobile and limit fields through setData and a horizontally paged RecyclerView through
 * setBeneficiaryData. callApi and getBeneficiaryList fetch the same remitdtl data through
 * GetResponce on a plain thread instead, and differ in which status codes count as success. Every
 * parsing path rebuilds the shared data_arr list from scratch, and setData and setBeneficiaryData
 * post their view work to the UI thread, so worker threads can call them. Two buttons swap this
 * fragment for the remitter login or add-beneficiary screen in the frameDmr container.
 */
package com.TelvaFen.Fragments;

import android.app.Activity;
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
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.TelvaFen.Adapter.BeniDetailAdapter;
import com.TelvaFen.Beans.BenDetailsBean;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMRProfile extends Fragment {
    /**
     * Name of the preferences file: setBodyUI reads MyCode, Msrno and remitnumber from it, and
     * setData writes remiterid back into it.
     */
    public static final String PREFS_NAME = "LoginPrefs";
    TextView name,mobileNmbr,totalConsumedlimit,remainigLimit;
    Button changeRemitter;
    LinearLayout btnAddBen;

    private String LoginIp;
    private WifiManager wm;

    private View parentView;
    /**
     * Gson request bodies; jsonObjectDMRLogin gets MsrNo and RemitMobile in setBodyUI and is sent
     * as the body of the profile request.
     */
    JsonObject jsonObjectDMRLogin,jsonObjectGetToken;

    /**
     * Beneficiaries parsed from the latest response; each parse clears it first, so repeated
     * fetches replace entries instead of duplicating them, and this same list instance is handed
     * to the adapter.
     */
    private List<BenDetailsBean> data_arr;

    private String mCode;


    RecyclerView recyclerView;

    private LinearLayoutManager linearLayoutManager;

    /**
     * mobile_number is the remitter mobile used as the lookup key and msrno the member number;
     * both are empty strings when the preference is missing.
     */
    private String mobile_number,msrno;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor ;

    private DMRProfile dmrProfile;
    Context mContext;
    private GoogleProgressDialog progressDialog;

    ListView beneficiaryList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated before setBodyUI because that method finds every widget through parentView.
        parentView=inflater.inflate(R.layout.fragment_dmrprofile, container, false);
        // Worker-thread code later casts this to Activity for toasts and uses it for the
        // WifiManager and preferences.
        mContext = getActivity();
        setBodyUI();

        return parentView;
    }

    private void setBodyUI(){

        name=parentView.findViewById(R.id.name);
        mobileNmbr=parentView.findViewById(R.id.mobile_nmbr);
        totalConsumedlimit=parentView.findViewById(R.id.total_consumedlimit);
        remainigLimit=parentView.findViewById(R.id.remainig_limit);

        changeRemitter=parentView.findViewById(R.id.change_remitter);
        btnAddBen  = parentView.findViewById(R.id.btn_add_ben);
        recyclerView = parentView.findViewById(R.id.recyclerView);
        beneficiaryList = parentView.findViewById(R.id.beneficiary_list);
        data_arr = new ArrayList<>();

        progressDialog = new GoogleProgressDialog(mContext);

        sharedPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // Missing keys yield empty strings, so the request is still sent, just with empty values.
        mCode=sharedPreferences.getString("MyCode","");
        msrno=sharedPreferences.getString("Msrno","");
        mobile_number =sharedPreferences.getString("remitnumber","");

        jsonObjectDMRLogin = new JsonObject();
        jsonObjectGetToken = new JsonObject();

        // A horizontal layout with a PagerSnapHelper makes the beneficiary cards page one at a
        // time, snapping to a single item after a fling.
        linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(recyclerView);


        jsonObjectDMRLogin.addProperty("MsrNo",msrno);
        jsonObjectDMRLogin.addProperty("RemitMobile",mobile_number);

        // The permissive thread policy stops StrictMode from flagging disk or network access on
        // the calling thread; the version check passes on every API level above 9.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Installs a VM policy with no detections enabled, replacing any VM policy set earlier.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Stores the device's ANDROID_ID in the shared ApiConstants.deviceid, which callApi and
        // getBeneficiaryList send as the deviceid parameter, so this must run before either of
        // them.
        ApiConstants.deviceid = Settings.Secure.getString(getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // Starts the profile fetch with jsonObjectDMRLogin already filled above.
        new executeDMRLogin().execute();
        changeRemitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            // Replaces this fragment without adding a back-stack entry, so Back does not return to
            // this profile.
            getFragmentManager().beginTransaction().replace(R.id.frameDmr, new DMRLogin()).commit();
            }
        });
        btnAddBen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            // Added to the back stack so Back returns here; the view is then created again and the
            // profile is fetched afresh.
            getFragmentManager().beginTransaction().replace(R.id.frameDmr, new DMRAddBen()).addToBackStack(null).commit();

            }
        });
    }

    /**
     * Runs serverRequestForDMRLogin off the UI thread behind a non-cancelable dialog; the returned
     * string is dropped because the request method posts its own screen updates.
     */
    class executeDMRLogin extends AsyncTask<Void,Void,Void> {


        /**
         * Built in a field initializer, so getActivity() must be non-null when the task is
         * constructed.
         */
        final ProgressDialog pd = new ProgressDialog(getActivity(),R.style.MyAlertDialogStyle);


        @Override
        protected void onPreExecute() {
            pd .setMessage("Wait processing....");
            pd .show();
            pd .setCancelable(false);
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... strings) {
            // Concatenating with an empty string turns the Gson object into its JSON text, e.g.
            // {"MsrNo":"12","RemitMobile":"98"}.
            serverRequestForDMRLogin((ApiConstants.BaseUrlMain+"WebAPI/DMR.aspx/GetRemitdtl"),(""+jsonObjectDMRLogin));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Closes the dialog once the request returns; UI updates the request posted may still
            // be queued and run after this.
            pd.cancel();
            super.onPostExecute(result);
        }
    }

    /**
     * Posts str as a UTF-8 JSON body to strUrl and reads the reply line by line, and each line
     * must be a complete JSON object with a status field. A status of true leads to the profile
     * and beneficiaries being shown, and false to a Snackbar with the message. Returns the lines
     * joined with carriage returns, or null when an exception is caught, after a toast for most
     * failure types.
     */
    public String serverRequestForDMRLogin(String strUrl, String str) {
        String result=null;
        HttpURLConnection conn = null;
        InputStream instream = null;
        try {
            URL url = new URL(strUrl);

            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Content-Length", "");
            conn.setRequestProperty("Content-Language", "en-US");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // 99000 ms, i.e. 99 seconds, both to connect and for each read before a
            // SocketTimeoutException.
            conn.setConnectTimeout(99000);
            conn.setReadTimeout(99000);

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(str.getBytes("UTF-8"));
            wr.flush();
            wr.close();
            // For HTTP error statuses getInputStream throws an IOException, which lands in the
            // IOException branch below.
            instream = conn.getInputStream();

            BufferedReader input = new BufferedReader(new InputStreamReader(instream));

            StringBuffer res = new StringBuffer();
            Log.d("res", String.valueOf(res));

            String responce;
            while ((responce = input.readLine()) != null) {
                res.append(responce);

                // each line of the reply is parsed as its own JSON object
                JSONObject jsonObjectResult = new JSONObject(responce);

                // A status other than true or false is skipped for that line; a missing status
                // throws JSONException, caught by the final Exception branch.
                if(jsonObjectResult.getString("status").equalsIgnoreCase("true")){

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String res= jsonObjectResult.getString("data");
                                // The data field holds a JSON document serialized as a string; the
                                // regex strips any run of double quotes at either end, e.g.
                                // ""{...}"" becomes {...}, before it is parsed again.
                                res = res.replaceAll("^\"+|\"+$", "");

                                    final JSONObject jData = new JSONObject(res);

                                    // Already on the UI thread here, so this nested post only
                                    // defers the parsing to a later message.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject obj = jData.getJSONObject("data").getJSONObject("remitter");

                                                setData(obj);

                                                JSONArray array  = jData.getJSONObject("data").getJSONArray("beneficiary");
                                                // Cleared before refilling, so a second successful
                                                // line replaces the list rather than appending to
                                                // it.
                                                data_arr.clear();
                                                for (int i = 0; i < array.length(); i++) {

                                                    JSONObject benObj = array.getJSONObject(i);
                                                    BenDetailsBean benDetailsBean = new BenDetailsBean();

                                                    benDetailsBean.setId(benObj.optString("id"));
                                                    benDetailsBean.setName(benObj.optString("name"));
                                                    benDetailsBean.setMobile(benObj.optString("mobile"));
                                                    benDetailsBean.setAccnt_nmber(benObj.optString("account"));
                                                    benDetailsBean.setBankname(benObj.optString("bank"));
                                                    benDetailsBean.setIfsc_code(benObj.optString("ifsc"));
                                                    benDetailsBean.setVerification_status(benObj.optString("imps"));

                                                    // Every beneficiary is stamped with the remitter's
                                                    // id and mobile from the same response.
                                                    benDetailsBean.setRemitid(obj.optString("id"));
                                                    benDetailsBean.setRemit_nmbr(obj.optString("mobile"));

                                                    data_arr.add(benDetailsBean);
                                                }

                                                // A parse error anywhere above is only printed;
                                                // whatever setData already displayed stays on
                                                // screen.
                                                setBeneficiaryData(data_arr);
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
                } else  if(jsonObjectResult.getString("status").equalsIgnoreCase("false")){

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CommonUtils.hideSoftKeyboard(getActivity());
                                // Shows the server's message; the "!" action has an empty listener
                                // and exists only to show action text colored with
                                // color_status_bar.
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

                // Lines are joined with a carriage return, e.g. reply lines a and b give "a\rb\r".
                res.append('\r');
            }

            input.close();
            result = res.toString();
        } catch (SocketTimeoutException e) {
            // These branches run on the AsyncTask's background thread, and the cast requires
            // mContext to be the hosting Activity.
            CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
        } catch (MalformedURLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (UnknownHostException e) {
            CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
            e.printStackTrace();
        } catch (IOException ex) {
            CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } catch (Exception e) {
            CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
        } finally {
            // Disconnects on every path, including after an exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }


    /**
     * Fetches the remitdtl record through GetResponce with six name/value lists, waiting on a new
     * thread for the result. Status codes 0 and RNF show the status text as a toast; any other
     * code is treated as success, and the remitter fields and beneficiaries are shown.
     */
    public void callApi(){
        progressDialog.show();
        final ArrayList mParams = new ArrayList();
        final ArrayList mValues = new ArrayList();

        wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Formats the Wi-Fi IPv4 address as dotted text; with no Wi-Fi connection the address is 0
        // and formats as 0.0.0.0.
        LoginIp = (Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress()));
        mValues.add(ApiConstants.BaseUrl);
        mValues.add("remitdtl");
        mValues.add(mCode);
        mValues.add(ApiConstants.deviceid);
        mValues.add(LoginIp);
        mValues.add(mobile_number);

        // Names pair with mValues by position, so both lists must keep the same order and length:
        // url with BaseUrl, OPERATIONNAME with remitdtl, mcode with mCode, and so on.
        mParams.add("url");
        mParams.add("OPERATIONNAME");
        mParams.add("mcode");
        mParams.add("deviceid");
        mParams.add("loginip");
        mParams.add("mobile");



        Thread thread = new Thread() {

            @Override
            public void run() {
                GetResponce getResponce = new GetResponce(mContext,mParams,mValues);

                try {
                    // get() blocks this worker thread until GetResponce has produced its result.
                    String response = getResponce.execute().get();
                    // Dismissed before parsing, so the dialog closes even when the JSON below
                    // fails.
                    progressDialog.dismiss();
                    Log.d("response",response);

                    JSONObject jsonObjecttxnStatus = new JSONObject(response);

                    JSONObject jsonObjectResult = jsonObjecttxnStatus.getJSONObject("remitdtl");

                    // compareTo(...) == 0 is an equality test; optString gives an empty string
                    // when statuscode is absent, and that falls into the success branch.
                    if (jsonObjectResult.optString("statuscode").compareTo("0") == 0 ||jsonObjectResult.optString("statuscode").compareTo("RNF") == 0) {
                    CommonUtils.showToast((Activity) mContext, jsonObjectResult.optString("status"));

                    } else {
                    JSONObject obj = jsonObjectResult.getJSONObject("data").getJSONObject("remitter");

                        setData(obj);

                        JSONArray array  = jsonObjectResult.getJSONObject("data").getJSONArray("beneficiary");
                        data_arr.clear();
                        for (int i = 0; i < array.length(); i++) {

                            JSONObject benObj = array.getJSONObject(i);
                            BenDetailsBean benDetailsBean = new BenDetailsBean();

                            benDetailsBean.setId(benObj.optString("id"));
                            benDetailsBean.setName(benObj.optString("name"));
                            benDetailsBean.setMobile(benObj.optString("mobile"));
                            benDetailsBean.setAccnt_nmber(benObj.optString("account"));
                            benDetailsBean.setBankname(benObj.optString("bank"));
                            benDetailsBean.setIfsc_code(benObj.optString("ifsc"));
                            benDetailsBean.setVerification_status(benObj.optString("imps"));

                            benDetailsBean.setRemitid(obj.optString("id"));
                            benDetailsBean.setRemit_nmbr(obj.optString("mobile"));

                            data_arr.add(benDetailsBean);
                        }

                        setBeneficiaryData(data_arr);
                    }
                } catch (InterruptedException e) {
                    progressDialog.dismiss();
                    CommonUtils.showToast((Activity) mContext, "InterruptedException");
                } catch (ExecutionException e) {
                    progressDialog.dismiss();
                    CommonUtils.showToast((Activity) mContext, "ExecutionException");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Saves the remitter id as remiterid with a synchronous commit, then fills the four profile
     * fields, all inside a runnable posted to the UI thread. consumedlimit is read as an int, so a
     * missing or non-numeric value shows 0, while remaininglimit is shown as sent.
     */
    private void setData(final JSONObject obj){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {

                SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("remiterid", obj.optString("id"));
                editor.commit();

                name.setText(obj.optString("name"));
                mobileNmbr .setText(obj.optString("mobile"));
                totalConsumedlimit.setText(obj.optInt("consumedlimit")+"");
                remainigLimit .setText(obj.optString("remaininglimit"));


            }
        });
    }

    /**
     * Sends the same request as callApi, but only statuscode TXN counts as success; any other
     * code, including an absent one, shows the status as a toast. Unlike callApi it refreshes only
     * the beneficiary list, not the profile fields or the stored remitter id.
     */
    private void getBeneficiaryList(){
        progressDialog.show();
        final ArrayList mParams = new ArrayList();
        final ArrayList mValues = new ArrayList();

        wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        LoginIp = (Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress()));
        mValues.add(ApiConstants.BaseUrl);
        mValues.add("remitdtl");
        mValues.add(mCode);
        mValues.add(ApiConstants.deviceid);
        mValues.add(LoginIp);
        mValues.add(mobile_number);

        mParams.add("url");
        mParams.add("OPERATIONNAME");
        mParams.add("mcode");
        mParams.add("deviceid");
        mParams.add("loginip");
        mParams.add("mobile");



        Thread thread = new Thread() {

            @Override
            public void run() {
                GetResponce getResponce = new GetResponce(mContext,mParams,mValues);

                try {
                    String response = getResponce.execute().get();
                    Log.d("response",response);
                    progressDialog.dismiss();
                    JSONObject jsonObjecttxnStatus = new JSONObject(response);

                    JSONObject jsonObjectResult = jsonObjecttxnStatus.getJSONObject("remitdtl");

                    if (jsonObjectResult.optString("statuscode").compareTo("TXN") == 0) {

                        JSONObject obj = jsonObjectResult.getJSONObject("data").getJSONObject("remitter");

                        JSONArray array  = jsonObjectResult.getJSONObject("data").getJSONArray("beneficiary");
                        data_arr.clear();
                        for (int i = 0; i < array.length(); i++) {

                            JSONObject benObj = array.getJSONObject(i);
                            BenDetailsBean benDetailsBean = new BenDetailsBean();

                            benDetailsBean.setId(benObj.optString("id"));
                            benDetailsBean.setName(benObj.optString("name"));
                            benDetailsBean.setMobile(benObj.optString("mobile"));
                            benDetailsBean.setAccnt_nmber(benObj.optString("account"));
                            benDetailsBean.setBankname(benObj.optString("bank"));
                            benDetailsBean.setIfsc_code(benObj.optString("ifsc"));
                            benDetailsBean.setVerification_status(benObj.optString("imps"));

                            benDetailsBean.setRemitid(obj.optString("id"));
                            benDetailsBean.setRemit_nmbr(obj.optString("mobile"));

                            data_arr.add(benDetailsBean);
                        }

                        setBeneficiaryData(data_arr);
                    } else {
                        CommonUtils.showToast((Activity) mContext, jsonObjectResult.optString("status"));
                    }
                } catch (InterruptedException e) {
                    progressDialog.dismiss();
                    CommonUtils.showToast((Activity) mContext, "InterruptedException");
                } catch (ExecutionException e) {
                    progressDialog.dismiss();
                    CommonUtils.showToast((Activity) mContext, "ExecutionException");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Builds a new adapter on every call instead of updating the old one, passing the member code
     * and number along with the list; the parameter shadows the field, and every shown caller
     * passes the field itself.
     */
    private void setBeneficiaryData(final List<BenDetailsBean> data_arr){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {

                BeniDetailAdapter beniDetailAdapter = new BeniDetailAdapter(mContext,getActivity(),dmrProfile,mCode,msrno,data_arr);
                recyclerView.setAdapter(beniDetailAdapter);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
