/*
 * Fragment that fetches the member's wallet transaction history with the aepswallet operation and
 * shows it in a ListView. setBodyUI reads the login code, the member id and the Wi-Fi IP, then
 * calls getWallettransactionList. That method sends the request on a worker thread behind a
 * progress dialog, turns each array entry into a WalletTransactionBean and sets a new
 * WalletTransactionAdapter on the UI thread.
 */
package com.TelvaFen.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.TelvaFen.Adapter.WalletTransactionAdapter;
import com.TelvaFen.Beans.WalletTransactionBean;
import com.TelvaFen.R;
import com.TelvaFen.Utills.ApiConstants;
import com.TelvaFen.Utills.GetResponce;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AepsWalletTransaction extends Fragment {
    private View parentView;
    Context mContext;
    WalletTransactionAdapter walletTransactionAdapter;

    private ListView list;
    private WifiManager wm;
    private String devip, mcode, memberid;
    private SharedPreferences sharedPreferences;
    /**
     * The worker thread fills this list and the adapter is built from it. It is created once in
     * setBodyUI before the first request.
     */
    List<WalletTransactionBean> walletTransactionBeans;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_aeps_wallet_transaction, container, false);
        mContext = getActivity();
        setBodyUI();
        return parentView;
    }

    private void setBodyUI() {

        list = parentView.findViewById(R.id.walletTransaction_List);

        wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        mcode = sharedPreferences.getString("MyCode", "");
        // Missing login keys fall back to "" and are sent as empty parameters.
        memberid = sharedPreferences.getString("Memberid", "");

        walletTransactionBeans = new ArrayList<>();
        getWallettransactionList();
    }

    private void getWallettransactionList() {

        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("loading");
        pd.show();
        pd.setCancelable(false);

        // Keys and values are appended in matching order, so each key shares its index with its
        // value.
        final ArrayList<String> key = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        data.add(ApiConstants.BaseUrl);
        data.add("aepswallet");
        data.add(mcode);
        data.add(ApiConstants.deviceid);
        data.add(devip);
        data.add(memberid);

        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("memberid");

        Log.d("params wallet transaction", ApiConstants.BaseUrl + "....aepswallet..." + mcode + "..." + ApiConstants.deviceid + "..." + devip + "..." + memberid);

        Thread myThread = new Thread() {
            @Override
            public void run() {
                GetResponce getResponce = new GetResponce(mContext, key, data);
                try {
                    // Waits for the response on this worker thread rather than on the UI thread.
                    String response = getResponce.execute().get();
                    Log.d("response", response);
                    final JSONObject jsonObject = new JSONObject(response);
                    pd.cancel();
                    JSONArray jsonArray1 = jsonObject.getJSONArray("aepswallet");
                    // Clearing first means a repeated load replaces the rows instead of appending
                    // duplicates.
                    walletTransactionBeans.clear();
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                        WalletTransactionBean walletTransactionBean = new WalletTransactionBean();
                        // Amount and Balance arrive as strings and are parsed, for example
                        // "125.50" becomes 125.5. A non-numeric value throws
                        // NumberFormatException, which the final catch logs, so no adapter is set
                        // for that load.
                        walletTransactionBean.setAmount(Double.parseDouble(jsonObject1.getString("amount")));
                        walletTransactionBean.setBalance(Double.parseDouble(jsonObject1.getString("Balance")));
                        walletTransactionBean.setDate(jsonObject1.getString("Date"));
                        walletTransactionBean.setFactor(jsonObject1.getString("Factor"));
                        walletTransactionBean.setNarration(jsonObject1.getString("narration"));

                        walletTransactionBeans.add(walletTransactionBean);
                    }
                    // The adapter is attached on the main thread, since ListView may only be
                    // changed there. An empty aepswallet array produces an empty list.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            walletTransactionAdapter = new WalletTransactionAdapter(mContext, walletTransactionBeans);
                            list.setAdapter(walletTransactionAdapter);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block closes the dialog on every path, including failures before
                    // the earlier cancel.
                    pd.cancel();
                }
            }
        };
        myThread.start();
    }

}
