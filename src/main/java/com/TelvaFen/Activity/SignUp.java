/*
 * Checks the five fields, then posts them with the device's ANDROID_ID through GetResponce on a
 * background thread and waits there for the reply. The first "signup" entry of the reply gives the
 * message to toast and the code that decides success. The toast and the switch to Login run back
 * on the UI thread.
 */
package com.TelvaFen.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.TelvaFen.R;
import com.TelvaFen.Utills.ApiConstants;
import com.TelvaFen.Utills.GetResponce;
import com.TelvaFen.Utills.GoogleProgressDialog;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Registers a new member: first name, last name, mobile, email and password go to the "signup"
 * operation. The reply's ResponseStatus is shown; success returns to Login.
 */
public class SignUp extends AppCompatActivity {
    /**
     * The activity itself, used as the context from the worker thread.
     */
    private Context activity;
    private EditText etFirstName, etLastName, etMobile, etEmail, etPassword;
    private GoogleProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        setContentView(R.layout.activity_sign_up);
        activity = this;
        setBodyUI();
    }

    private void setBodyUI() {
        etFirstName = findViewById(R.id.et_first_name);
        etLastName = findViewById(R.id.et_last_name);
        etMobile = findViewById(R.id.et_mobile);
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);
        progressDialog = new GoogleProgressDialog(activity);
        AppCompatButton btnSignUp = findViewById(R.id.btn_signup);
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validationCheck();
            }
        });
    }

    private void validationCheck() {
        // Fields are checked in screen order; the first one that is empty after trimming gets the
        // error and focus, and no request is sent.
        for (EditText field : new EditText[]{etFirstName, etLastName, etMobile, etEmail, etPassword}) {
            if (TextUtils.isEmpty(field.getText().toString().trim())) {
                field.setError(getString(R.string.please_fill_field));
                field.requestFocus();
                return;
            }
        }
        signUpApi();
    }

    private void signUpApi() {
        progressDialog.show();
        // key and data are parallel: key i names data i, so the two add sequences must keep the
        // same order, e.g. index 1 sends OPERATIONNAME = "signup".
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        data.add(ApiConstants.BaseUrl);
        data.add("signup");
        data.add(etFirstName.getText().toString().trim());
        data.add(etLastName.getText().toString().trim());
        data.add(etMobile.getText().toString().trim());
        data.add(etEmail.getText().toString().trim());
        // The password is sent as typed, spaces included; the other fields are trimmed.
        data.add(etPassword.getText().toString());
        data.add(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        key.add("url");
        key.add("OPERATIONNAME");
        key.add("firstname");
        key.add("lastname");
        key.add("mobile");
        key.add("email");
        key.add("password");
        key.add("deviceid");

        // get() blocks until the reply arrives, so the wait happens on this thread and not on the
        // UI thread.
        new Thread() {
            public void run() {
                GetResponce getResponce = new GetResponce(activity, key, data);
                String message;
                boolean success = false;
                try {
                    JSONObject reply = new JSONObject(getResponce.execute().get())
                            .getJSONArray("signup").getJSONObject(0);
                    message = reply.getString("ResponseStatus");
                    // Success when ResponseCode contains the character 1, e.g. "1".
                    success = reply.getString("ResponseCode").contains("1");
                } catch (Exception e) {
                    // Any failure, whether in the request or a missing key, shows the generic
                    // message, and success stays false.
                    message = getString(R.string.something_went_wrong);
                }
                progressDialog.dismiss();
                // Final copies so the Runnable can read them.
                final String toast = message;
                final boolean done = success;
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
                        // Only on success does the screen close and Login open; otherwise the form
                        // stays for another try.
                        if (done) {
                            startActivity(new Intent(activity, Login.class));
                            finish();
                        }
                    }
                });
            }
        }.start();
    }
}
