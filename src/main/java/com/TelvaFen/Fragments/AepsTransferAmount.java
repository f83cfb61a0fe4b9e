/*
 * Fragment screen that loads the member's usable balance and bank details from the server, then
 * submits a transfer of an entered amount either through the wallet operation or to the bank
 * account on record. On creation it reads the login values and the device Wi-Fi IP, then calls
 * aepsData. The success handler of aepsData stores the balances and calls getBankDetail, which
 * fills the selected_bank fields. A tap on the transfer button runs validationCheck, which picks
 * transferFromWallet or transferFromBank by spinner position; a successful transfer clears the
 * form and reruns aepsData. Every request runs on its own thread behind a non-cancelable progress
 * dialog and posts view changes back through runOnUiThread.
 */
package com.TelvaFen.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.TelvaFen.R;
import com.TelvaFen.Utills.ApiConstants;
import com.TelvaFen.Utills.CommonUtils;
import com.TelvaFen.Utills.GetResponce;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class AepsTransferAmount extends Fragment implements View.OnClickListener {

    private View parentView;
    Context mContext;

    private TextView total_transactionAmount;
    private Spinner spinner_mode;
    private EditText transactionAmount;
    private Button transferAmount;
    private WifiManager wm;
    /**
     * validationCheck writes amount and both transfer methods read it. The selected_ fields stay
     * null until getBankDetail succeeds, and validationCheck checks selected_bankAccount to refuse
     * a bank transfer before then.
     */
    private String devip, mcode, memberid, selected_bankName, selected_bankIfsc, selected_bankAccount, selected_branchName, selected_custmorname, amount;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Labels for spinner_mode. validationCheck treats position 0 as no choice, 1 as the wallet
     * transfer and 2 as the bank transfer, so the resource array must keep that order.
     */
    String[] ListMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_aeps_transfer_amount, container, false);
        // The hosting activity, used as the context for every dialog, adapter and request below.
        mContext = getActivity();
        setBodyUI();
        return parentView;
    }

    private void setBodyUI() {

        total_transactionAmount = parentView.findViewById(R.id.total_transactionAmount);
        spinner_mode = parentView.findViewById(R.id.spinner_mode);
        transactionAmount = parentView.findViewById(R.id.transactionAmount);
        transferAmount = parentView.findViewById(R.id.transferAmount);
        // The fragment itself is the listener, and onClick acts only when this button is the
        // source.
        transferAmount.setOnClickListener(this);

        wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // getIpAddress returns the address as an int in little-endian byte order, and
        // formatIpAddress turns it into dotted form, for example 0x0100A8C0 becomes 192.168.0.1.
        // With no Wi-Fi address the int is 0, which formats as 0.0.0.0. The result is sent as
        // loginip on every request.
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        // Missing login keys fall back to "" and are sent as empty parameters.
        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        // The editor is kept in a field so that aepsData can write fresh balances back into these
        // same login preferences.
        editor = sharedPreferences.edit();
        mcode = sharedPreferences.getString("MyCode", "");
        memberid = sharedPreferences.getString("Memberid", "");

        ListMode = getResources().getStringArray(R.array.mode_list);
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(mContext, R.layout.spinner_textview, ListMode);
        dataAdapter2.setDropDownViewResource(R.layout.spinner_textview);
        spinner_mode.setAdapter(dataAdapter2);

        // Shows the stored "useablebalance" value until aepsData replaces it with the server's
        // usebal. An empty string here makes validationCheck report that the balance is not
        // loaded.
        total_transactionAmount.setText(sharedPreferences.getString("useablebalance", ""));
        // Starts the load chain. Bank details are requested only after this balance call succeeds.
        aepsData();
    }

    @Override
    public void onClick(View v) {
        if (v == transferAmount) {
            validationCheck();
        }
    }

    /**
     * Sends the tramwallet operation with the amount saved by validationCheck and the same
     * identity parameters as the other requests. On SUCCESS it clears the form and reloads the
     * balance.
     */
    private void transferFromWallet() {
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("loading");
        pd.show();
        // The user cannot dismiss the dialog with the back button, so it closes only through the
        // cancel calls in the worker thread.
        pd.setCancelable(false);

        // Keys and values are appended in matching order, so each key sits at the same index as
        // its value. A new parameter must be added to both lists at the same position.
        final ArrayList<String> key = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        data.add(ApiConstants.BaseUrl);
        data.add("tramwallet");
        data.add(mcode);
        data.add(ApiConstants.deviceid);
        data.add(devip);
        data.add(memberid);
        data.add(amount);


        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("memberid");
        key.add("amount");


        Log.d("params transfer amount from wallet", ApiConstants.BaseUrl + "...aepsbal..." + mcode + "..." + ApiConstants.deviceid + "..." + devip + "..." + memberid);

        Thread myThread = new Thread() {
            @Override
            public void run() {
                GetResponce getResponce = new GetResponce(mContext, key, data);
                try {
                    // execute().get() waits for the response string on this worker thread, not on
                    // the UI thread.
                    String response = getResponce.execute().get();
                    Log.d("response", response);
                    final JSONObject jsonObject = new JSONObject(response);
                    pd.cancel();
                    // This is a substring test on the raw text, so any occurrence of "Unknown"
                    // enters this branch. A toast appears only when the first entry's ResponseCode
                    // is "0", compared case-insensitively.
                    if (response.contains("Unknown")) {
                        if (jsonObject.getJSONArray("Unknown").getJSONObject(0).getString("ResponseCode").equalsIgnoreCase("0")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(getActivity(), jsonObject.getJSONArray("Unknown").getJSONObject(0).getString("ResponseStatus"), Toast.LENGTH_SHORT).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    // This runs even after the Unknown branch. If the body has no tramwallet
                    // array, getJSONArray throws JSONException, which the catch below only logs.
                    JSONObject jsonObject1 = jsonObject.getJSONArray("tramwallet").getJSONObject(0);
                    final String responceCode = jsonObject1.getString("RESPONSE");
                    final String msz = jsonObject1.getString("RESP_MSG");
                    // Only a SUCCESS value, ignoring case, shows RESP_MSG and resets the form. Any
                    // other value leaves the entered amount and mode as they were.
                    if (responceCode.equalsIgnoreCase("SUCCESS")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), msz, Toast.LENGTH_SHORT).show();
                                transactionAmount.setText("");
                                spinner_mode.setSelection(0);
                                // Reloads the balance, which also refetches the bank details
                                // through the chain in aepsData.
                                aepsData();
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
                } finally {
                    // The finally block closes the dialog on every path, including exceptions
                    // thrown before the earlier cancel.
                    pd.cancel();
                }
            }
        };
        myThread.start();
    }

    /**
     * Sends the trabank operation with the amount and the five bank fields that getBankDetail
     * filled. validationCheck calls this only for spinner position 2 once selected_bankAccount is
     * set.
     */
    private void transferFromBank() {

        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("loading");
        pd.show();
        pd.setCancelable(false);

        final ArrayList<String> key = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        data.add(ApiConstants.BaseUrl);
        data.add("trabank");
        data.add(mcode);
        data.add(ApiConstants.deviceid);
        data.add(devip);
        data.add(memberid);
        data.add(amount);
        data.add(selected_bankName);
        data.add(selected_bankIfsc);
        data.add(selected_bankAccount);
        data.add(selected_branchName);
        data.add(selected_custmorname);

        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("memberid");
        key.add("amount");
        key.add("bankname");
        key.add("bankifsc");
        key.add("bankac");
        key.add("branchname");
        key.add("custmername");

        Log.d("params transfer amount from bank", ApiConstants.BaseUrl + "...trabank..." + mcode + "..." + ApiConstants.deviceid + "..." + devip + "..." + memberid + "..." + amount + "..." + selected_bankName + "..." + selected_bankIfsc + "..." + selected_bankAccount + "...." + selected_branchName + "...." + selected_custmorname);

        Thread myThread = new Thread() {
            @Override
            public void run() {
                GetResponce getResponce = new GetResponce(mContext, key, data);
                try {
                    String response = getResponce.execute().get();
                    Log.d("response", response);
                    JSONObject jsonObject;
                    // Any "Unknown" substring in the raw body takes the error branch. It shows
                    // ResponseStatus and resets the form but does not reload the balance.
                    if (response.contains("Unknown")) {
                        jsonObject = new JSONObject(response);
                        pd.cancel();
                        JSONObject jsonObject1 = jsonObject.getJSONArray("Unknown").getJSONObject(0);

                        jsonObject1.getString("ResponseCode");
                        final String msz = jsonObject1.getString("ResponseStatus");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), msz, Toast.LENGTH_SHORT).show();
                                transactionAmount.setText("");
                                spinner_mode.setSelection(0);
                            }
                        });

                    } else {
                        jsonObject = new JSONObject(response);
                        JSONObject jsonObject1 = jsonObject.getJSONArray("trabank").getJSONObject(0);
                        final String responceCode = jsonObject1.getString("RESPONSE");
                        final String msz = jsonObject1.getString("RESP_MSG");
                        // On SUCCESS, ignoring case, it shows the message, clears the form and
                        // refreshes the balance. Any other RESPONSE shows RESP_MSG and keeps the
                        // input so the user can retry.
                        if (responceCode.equalsIgnoreCase("SUCCESS")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), msz, Toast.LENGTH_SHORT).show();
                                    transactionAmount.setText("");
                                    spinner_mode.setSelection(0);
                                    aepsData();
                                }
                            });
                        } else {
                            CommonUtils.showToast(getActivity(), msz);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Unlike the other requests, each failure type here also shows the generic
                    // something_went_wrong message.
                    CommonUtils.showToast(getActivity(), mContext.getString(R.string.something_went_wrong));
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    CommonUtils.showToast(getActivity(), mContext.getString(R.string.something_went_wrong));
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.showToast(getActivity(), mContext.getString(R.string.something_went_wrong));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showToast(getActivity(), mContext.getString(R.string.something_went_wrong));
                } finally {
                    pd.cancel();
                }
            }
        };
        myThread.start();
    }

    /**
     * Fetches the aepsbal operation and reads usebal, walletbal and fzbal from the first array
     * entry. An empty or missing array throws JSONException, which the catch only logs, so the
     * displayed balance and bank details stay unchanged.
     */
    private void aepsData() {

        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("loading");
        pd.show();
        pd.setCancelable(false);

        final ArrayList<String> key = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        data.add(ApiConstants.BaseUrl);
        data.add("aepsbal");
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

        Log.d("params aeps balance", ApiConstants.BaseUrl + "...aepsbal..." + mcode + "..." + ApiConstants.deviceid + "..." + devip + "..." + memberid);

        Thread myThread = new Thread() {
            @Override
            public void run() {
                GetResponce getResponce = new GetResponce(mContext, key, data);
                try {
                    String response = getResponce.execute().get();
                    Log.d("response", response);
                    final JSONObject jsonObject = new JSONObject(response);
                    pd.cancel();
                    JSONObject jsonObject1 = jsonObject.getJSONArray("aepsbal").getJSONObject(0);
                    final String usebal = jsonObject1.getString("usebal");
                    final String walletbal = jsonObject1.getString("walletbal");
                    final String fzbal = jsonObject1.getString("fzbal");

                    // View and preference updates are posted to the main thread, because Android
                    // views may only be touched there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            total_transactionAmount.setText(usebal);
                            editor.putString("walletbal", walletbal);
                            editor.putString("usebal", usebal);
                            editor.putString("fzbal", fzbal);
                            // commit writes synchronously, so the three balances are stored before
                            // getBankDetail starts.
                            editor.commit();
                            // Chaining here means the bank details load only after a successful
                            // balance fetch. A failed balance call leaves selected_bankAccount
                            // null, so a bank transfer is refused.
                            getBankDetail();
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
                    pd.cancel();
                }
            }
        };
        myThread.start();
    }
    /**
     * Fetches getbankdtl and keeps the five fields of the first array entry for transferFromBank.
     * A missing key or an empty array throws JSONException, and the fields keep their earlier
     * values.
     */
    private void getBankDetail() {

        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("loading");
        pd.show();
        pd.setCancelable(false);

        final ArrayList<String> key = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        data.add(ApiConstants.BaseUrl);
        data.add("getbankdtl");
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

        Log.d("params get bank detail", ApiConstants.BaseUrl + "....getbankdtl..." + mcode + "..." + ApiConstants.deviceid + "..." + devip + "..." + memberid);

        Thread myThread = new Thread() {
            @Override
            public void run() {
                GetResponce getResponce = new GetResponce(mContext, key, data);
                try {
                    String response = getResponce.execute().get();
                    Log.d("response", response);
                    final JSONObject jsonObject = new JSONObject(response);
                    pd.cancel();
                    JSONObject jsonObject1 = jsonObject.getJSONArray("getbankdtl").getJSONObject(0);
                    final String bankname = jsonObject1.getString("bankname");
                    final String bankifsc = jsonObject1.getString("bankifsc");
                    final String bankac = jsonObject1.getString("bankac");
                    final String branchname = jsonObject1.getString("branchname");
                    final String custmername = jsonObject1.getString("custmername");

                    // The fields are assigned on the UI thread, the same thread that runs
                    // validationCheck from the click.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            selected_bankName = bankname;
                            selected_bankIfsc = bankifsc;
                            selected_bankAccount = bankac;
                            selected_branchName = branchname;
                            selected_custmorname = custmername;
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
                    pd.cancel();
                }
            }
        };
        myThread.start();
    }

    /**
     * Checks run in order: empty amount, balance not loaded, amount above the usable balance,
     * mode, then bank details loaded for a bank transfer, and only the first failing check is
     * reported. Example: "500" against a balance of "450.00" is refused,
     * while "450" is accepted because equal amounts pass.
     */
    private void validationCheck() {

        // The raw text is stored in the field so the transfer methods can send it without
        // re-reading the view.
        amount = transactionAmount.getText().toString();
        if (TextUtils.isEmpty(amount)) {
            Toast.makeText(getActivity(), "please enter amount", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(total_transactionAmount.getText().toString())) {
            Toast.makeText(getActivity(), "balance not loaded yet", Toast.LENGTH_SHORT).show();
        } else if (Double.parseDouble(transactionAmount.getText().toString()) > Double.parseDouble(total_transactionAmount.getText().toString())) {
            Toast.makeText(getActivity(), "please fill correct amount", Toast.LENGTH_SHORT).show();
        } else if (spinner_mode.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity(), "please select transaction mode", Toast.LENGTH_SHORT).show();
        } else if (spinner_mode.getSelectedItemPosition() == 1) {
            transferFromWallet();
        } else if (spinner_mode.getSelectedItemPosition() == 2 && selected_bankAccount == null) {
            Toast.makeText(getActivity(), "bank details not loaded yet", Toast.LENGTH_SHORT).show();
        } else if (spinner_mode.getSelectedItemPosition() == 2) {
            transferFromBank();
        }
    }

}
