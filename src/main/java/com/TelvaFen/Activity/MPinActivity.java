/*
 * Checks the MPIN typed on this screen against the hash saved in the sharedlogin preferences and,
 * on a match, replaces itself with Home.
 */
package com.TelvaFen.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.TelvaFen.R;
import com.TelvaFen.Utills.CommonUtils;

/**
 * Asks for the MPIN after login and compares its hash with the "Mpin" hash that Login saved. A
 * match opens Home; an empty or wrong MPIN is refused and the screen stays.
 */
public class MPinActivity extends AppCompatActivity {
    private EditText etMpin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpin);
        etMpin = findViewById(R.id.et_mpin);
        Button btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMpin();
            }
        });
    }

    private void checkMpin() {
        String mpin = etMpin.getText().toString().trim();
        SharedPreferences prefs = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
        String saved = prefs.getString("Mpin", "");
        // The empty check comes first, so an empty field shows please_enter_mpin without hashing
        // anything.
        if (TextUtils.isEmpty(mpin)) {
            Toast.makeText(this, getString(R.string.please_enter_mpin), Toast.LENGTH_SHORT).show();
        } else if (!CommonUtils.hash(prefs.getString("Msrno", "") + mpin).equals(saved)) {
            Toast.makeText(this, getString(R.string.wrong_mpin), Toast.LENGTH_SHORT).show();
        } else {
            startActivity(new Intent(this, Home.class));
            // finish removes this screen, so Back from Home does not return to the MPIN prompt.
            finish();
        }
    }
}
