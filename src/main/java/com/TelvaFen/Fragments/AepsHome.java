/*
 * Shows a member's wallet balances and saved bank account, and lets the member edit the account
 * and send it again with a passbook photo. setBodyUI binds the views and reads the member code,
 * member id, device id and Wi-Fi IP that every request sends. It then calls aepsData, which
 * fetches three balances and, only if that works, calls getBankDetail to fill both the read-only
 * and editable bank views. The button's label switches between view and edit mode. A submit that
 * passes validation calls updateBankDetail with a Base64 JPEG of the picked image. Each request
 * blocks on a background thread behind a ProgressDialog and posts its view changes back with
 * runOnUiThread.
 */
package com.TelvaFen.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.TelvaFen.R;
import com.TelvaFen.Utills.ApiConstants;
import com.TelvaFen.Utills.CommonUtils;
import com.TelvaFen.Utills.GetResponce;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class AepsHome extends Fragment implements View.OnClickListener {

    Context mContext;
    private View parentView;
    private TextView aepsWalletBalance, UsableWalletBalance, FundRequestWalletBalance;
    private TextView bankName, branchName, ifscCode, accountNumber,AccountHolderName;
    private LinearLayout ll_bankDetails;
    private Button UpdateBankDetails;

    /**
     * Identity values read in setBodyUI and sent with all three requests; they must be set before
     * aepsData runs.
     */
    private String memberid;
    private String deviceID;
    private String devip;
    private String mcode;

    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private WifiManager wm;

    private Spinner spinner_bankName;
    private String[] ListBanks;
    private EditText branchName_editable, ifscCode_editable, accountNumber_editable, accountHolderName_editable;
    private LinearLayout ll_bankDetailsEditable;

    /**
     * Snapshot of the edit form taken in onClick just before updateBankDetail, which sends these
     * fields rather than reading the views.
     */
    private String selected_bankName, selected_bankIfsc, selected_bankAccount, selected_branchName, selected_custmorname;

    private Bitmap bitmap;
    /**
     * Request code 3 ties the gallery pick started in onClick to the check in onActivityResult.
     */
    private static int RESULT_LOAD_IMAGE = 3;
    private Button upload3;
    ImageView image3;
    /**
     * Stays null until an image is decoded; TextUtils.isEmpty treats null as empty, so submit is
     * refused until a photo is picked.
     */
    String finalImg3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment hands the view back for the host to attach.
        parentView = inflater.inflate(R.layout.fragment_aeps_home, container, false);
        mContext = getActivity();

        // Must come after parentView is set, since every view lookup in setBodyUI goes through it.
        setBodyUI();

        return parentView;
    }


    private void setBodyUI() {

        aepsWalletBalance = parentView.findViewById(R.id.aepsWalletBalance);
        UsableWalletBalance = parentView.findViewById(R.id.UsableWalletBalance);
        FundRequestWalletBalance = parentView.findViewById(R.id.FundRequestWalletBalance);
        bankName = parentView.findViewById(R.id.bankName);
        branchName = parentView.findViewById(R.id.branchName);
        ifscCode = parentView.findViewById(R.id.ifscCode);
        accountNumber = parentView.findViewById(R.id.accountNumber);
        AccountHolderName = parentView.findViewById(R.id.AccountHolderName);
        ll_bankDetails = parentView.findViewById(R.id.ll_bankDetails);

        spinner_bankName = parentView.findViewById(R.id.spinner_bankName);
        branchName_editable = parentView.findViewById(R.id.branchName_editable);
        ifscCode_editable = parentView.findViewById(R.id.ifscCode_editable);
        accountNumber_editable = parentView.findViewById(R.id.accountNumber_editable);
        accountHolderName_editable = parentView.findViewById(R.id.accountHolderName_editable);
        ll_bankDetailsEditable = parentView.findViewById(R.id.ll_bankDetailsEditable);
        UpdateBankDetails = parentView.findViewById(R.id.UpdateBankDetails);
        image3=parentView.findViewById(R.id.image3);
        upload3=parentView.findViewById(R.id.upload3);

        // Both buttons share one listener; onClick tells them apart by reference.
        UpdateBankDetails.setOnClickListener(this);
        upload3.setOnClickListener(this);

        // The secure ANDROID_ID is sent as the "deviceid" value on every request.
        deviceID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The same array backs the spinner and maps positions back to names in onClick and
        // getBankDetail, so indexes always agree; onClick treats index 0 as no bank chosen.
        ListBanks = getResources().getStringArray(R.array.bank_name);
        ArrayAdapter<String> bankAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_textview, ListBanks);
        bankAdapter.setDropDownViewResource(R.layout.spinner_textview);
        spinner_bankName.setAdapter(bankAdapter);

        wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // formatIpAddress turns the int IPv4 address from the Wi-Fi connection info into dotted
        // text for the "loginip" value.
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

        // Missing "MyCode" or "Memberid" entries fall back to empty strings, which are still sent.
        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        mcode = sharedPreferences.getString("MyCode", "");
        memberid = sharedPreferences.getString("Memberid", "");

        // Starts the chain: balances first, then bank details, which are only requested from the
        // balances' success path.
        aepsData();


    }

    /**
     * The picked image is decoded at full size, shown in image3 and kept as Base64 in finalImg3,
     * which submit requires. An image that cannot be read changes neither and is reported.
     */
    private void onSelectFromGalleryResult(Intent data) {

        if (data != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());

            } catch (IOException e) {
                e.printStackTrace();
                // Clearing the field makes the null check below report the failure instead of
                // showing an image decoded earlier.
                bitmap = null;
            }
        }
        if (bitmap == null) {
            Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        image3.setImageBitmap(bitmap);
        finalImg3 = getStringImage(bitmap);
    }

    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 90 to a byte buffer; Base64.DEFAULT wraps its output with line breaks,
        // so the string is multi-line.
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_LOAD_IMAGE) {
            // A cancelled pick or a null Intent is ignored, which leaves any image picked earlier
            // and finalImg3 unchanged.
            if (resultCode == Activity.RESULT_OK && null != data) {
                onSelectFromGalleryResult(data);
            }

        }

    }


    private void aepsData() {

        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("loading");
        pd.show();
        pd.setCancelable(false);

        // key and data are built in step so that entry i of key names entry i of data; adding to
        // one without the other misaligns every later pair.
        final ArrayList key = new ArrayList();
        final ArrayList data = new ArrayList();

        data.add(ApiConstants.BaseUrl);
        data.add("aepsbal");
        data.add(mcode);
        data.add(deviceID);
        data.add(devip);
        data.add(memberid);

        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("memberid");

        Log.d("params aeps balance", ApiConstants.BaseUrl + "..." + "aepsbal" + "..." + mcode + "..." + ApiConstants.deviceid + "..." + devip + "..." + memberid);
        // get() waits until GetResponce finishes, so the wait happens on this plain thread rather
        // than on the main thread.
        final Thread thread = new Thread() {


            public void run() {

                GetResponce responce = new GetResponce(mContext, key, data);
                try {
                    String Response = responce.execute().get();
                    Log.d("response", Response);

                    JSONObject jsonObject = new JSONObject(Response);
                    // Closes the dialog once the reply parses; the finally block closes it again
                    // so it also goes away on every failure path.
                    pd.cancel();
                    // Expects {"aepsbal":[{...}]} and reads only the first element; a missing
                    // array or field throws JSONException, which leaves the views as they were and
                    // skips the bank-detail request.
                    JSONObject object = jsonObject.getJSONArray("aepsbal").getJSONObject(0);
                    String usebal = object.getString("usebal");
                    String walletbal = object.getString("walletbal");
                    String fzbal = object.getString("fzbal");

                    // Views may only be touched on the main thread. getBankDetail is started from
                    // here too, because it builds and shows a ProgressDialog.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            aepsWalletBalance.setText(walletbal);
                            UsableWalletBalance.setText(usebal);
                            FundRequestWalletBalance.setText(fzbal);

                            // commit writes the usable balance under "useablebalance"
                            // synchronously before the next request starts.
                            editor.putString("useablebalance", usebal);
                            editor.commit();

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
        thread.start();
    }

    private void getBankDetail() {

        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("loading");
        pd.show();
        pd.setCancelable(false);

        final ArrayList key = new ArrayList();
        final ArrayList data = new ArrayList();

        data.add(ApiConstants.BaseUrl);
        data.add("getbankdtl");
        data.add(mcode);
        data.add(deviceID);
        data.add(devip);
        data.add(memberid);

        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("memberid");

        Log.d("params get bank detail", ApiConstants.BaseUrl + "....getbankdtl..." + mcode + "..." + ApiConstants.deviceid + "..." + devip + "..." + memberid);
        final Thread thread = new Thread() {


            public void run() {

                GetResponce responce = new GetResponce(mContext, key, data);
                try {
                    String Response = responce.execute().get();
                    Log.d("response", Response);

                    JSONObject jsonObject = new JSONObject(Response);
                    pd.cancel();
                    // Reads the first element of "getbankdtl"; any of the five fields missing
                    // aborts the whole update through JSONException.
                    JSONObject object = jsonObject.getJSONArray("getbankdtl").getJSONObject(0);
                    final String bankname = object.getString("bankname");
                    final String bankifsc = object.getString("bankifsc");
                    final String bankac = object.getString("bankac");
                    final String branchname = object.getString("branchname");
                    final String custmername = object.getString("custmername");


                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Fills the read-only and editable views together so edit mode opens
                            // pre-filled with the current values.
                            bankName.setText(bankname);
                            ifscCode.setText(bankifsc);
                            ifscCode_editable.setText(bankifsc);
                            accountNumber.setText(bankac);
                            accountNumber_editable.setText(bankac);
                            AccountHolderName.setText(custmername);
                            accountHolderName_editable.setText(custmername);
                            branchName.setText(branchname);
                            branchName_editable.setText(branchname);

                            // Case-insensitive name match with no break, so the last match wins;
                            // with no match the spinner keeps its position, which starts at index
                            // 0, which submit rejects.
                            for(int i=0;i<ListBanks.length;i++){
                                if(ListBanks[i].equalsIgnoreCase(bankname)){
                                    spinner_bankName.setSelection(i);
                                }
                            }
                            // Only the bank name, IFSC and account number are cached; branch and
                            // holder name are not saved.
                            editor.putString("bankName", bankname);
                            editor.putString("bankifsc", bankifsc);
                            editor.putString("bankac", bankac);
                            editor.commit();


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
        thread.start();
    }

    private void updateBankDetail() {

        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setMessage("loading");
        pd.show();
        pd.setCancelable(false);

        final ArrayList key = new ArrayList();
        final ArrayList data = new ArrayList();

        // Twelve key/value pairs; the last carries the Base64 passbook image under "bankpassbook".
        data.add(ApiConstants.BaseUrl);
        data.add("ubankdtl");
        data.add(mcode);
        data.add(deviceID);
        data.add(devip);
        data.add(memberid);
        data.add(selected_bankName);
        data.add(selected_bankIfsc);
        data.add(selected_bankAccount);
        data.add(selected_branchName);
        data.add(selected_custmorname);
        data.add(finalImg3);

        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("memberid");
        key.add("bankname");
        key.add("bankifsc");
        key.add("bankac");
        key.add("branchname");
        key.add("custmername");
        key.add("bankpassbook");

        // The log line leaves out the bank fields and the image.
        Log.d("params update bank detail", ApiConstants.BaseUrl + "....ubankdtl..." + mcode + "..." + ApiConstants.deviceid + "..." + devip + "..." + memberid);
        final Thread thread = new Thread() {


            public void run() {

                GetResponce responce = new GetResponce(mContext, key, data);
                try {
                    String Response = responce.execute().get();
                    Log.d("response", Response);

                    JSONObject jsonObject = new JSONObject(Response);
                    pd.cancel();
                    JSONObject object = jsonObject.getJSONArray("ubankdtl").getJSONObject(0);
                    final String response = object.getString("RESPONSE");
                    final String RESP_MSG = object.getString("RESP_MSG");


                    // Only a RESPONSE of SUCCESS, in any case, changes the screen. Any other value
                    // leaves the form open and shows RESP_MSG.
                    if (response.equalsIgnoreCase("SUCCESS")) {


                        // On success it restores view mode, re-fetches the details, then finishes
                        // the host activity.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), RESP_MSG, Toast.LENGTH_SHORT).show();
                                UpdateBankDetails.setText("Update Bank Details");
                                ll_bankDetails.setVisibility(View.VISIBLE);
                                ll_bankDetailsEditable.setVisibility(View.GONE);
                                getBankDetail();

                               getActivity().finish();

                            }
                        });
                    } else {
                        CommonUtils.showToast(getActivity(), RESP_MSG);
                    }


                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // The cast holds because mContext is the fragment's activity, set in
                    // onCreateView.
                    CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showToast((Activity) mContext, mContext.getString(R.string.something_went_wrong));
                } finally {
                    pd.cancel();
                }


            }
        };
        thread.start();
    }


    @Override
    public void onClick(View v) {
        if (v == UpdateBankDetails) {

            // The label doubles as mode state: "Update Bank Details" (any case) means view mode
            // and a click opens the form; any other label, such as "Submit", means edit mode and a
            // click submits.
            if (UpdateBankDetails.getText().toString().equalsIgnoreCase("Update Bank Details")) {
                UpdateBankDetails.setText("Submit");
                ll_bankDetails.setVisibility(View.GONE);
                ll_bankDetailsEditable.setVisibility(View.VISIBLE);
            } else {

                //validate input before submitting
                if (spinner_bankName.getSelectedItemPosition() == 0) {
                    // Checks run in order and only the first failure is reported; branch and
                    // holder name are not required and may be sent empty.
                    Toast.makeText(getActivity(), "please select bank name", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(ifscCode_editable.getText().toString())) {
                    Toast.makeText(getActivity(), "please fill IFSC Code", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(accountNumber_editable.getText().toString())) {
                    Toast.makeText(getActivity(), "please fill Account Number", Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.isEmpty(finalImg3)) {
                    Toast.makeText(getActivity(), "Please upload passbook image", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Taking the name by index from ListBanks gives exactly the adapter's string,
                    // since the spinner is built on that array.
                    selected_bankName = ListBanks[spinner_bankName.getSelectedItemPosition()];
                    selected_bankIfsc = ifscCode_editable.getText().toString();
                    selected_bankAccount = accountNumber_editable.getText().toString();
                    selected_branchName = branchName_editable.getText().toString();
                    selected_custmorname = accountHolderName_editable.getText().toString();

                    updateBankDetail();
                }
            }

        }

        else if (v==upload3){
            // Opens the gallery picker over external images; the result comes back through
            // onActivityResult with code 3.
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, RESULT_LOAD_IMAGE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // parentView is null before onCreateView, so this runs only once the view exists. It then
        // rebinds the views and re-reads preferences, and re-fetches balances and bank details
        // each time the page becomes visible.
        if (isVisibleToUser && parentView!=null) {
            setBodyUI();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }



}
