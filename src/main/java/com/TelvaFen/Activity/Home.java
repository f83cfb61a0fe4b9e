/*
 * Wires the home screen's four buttons. Recharge and AEPS start their activities, and money
 * transfer swaps DMRLogin into the frameDmr container with the platform fragment manager. Bill
 * payment builds a biller dialog from the operator reply stored under resOperators in the
 * sharedlogin preferences, and passes the chosen biller to BillFetch as intent extras.
 */
package com.TelvaFen.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.TelvaFen.Fragments.DMRLogin;
import com.TelvaFen.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The services: mobile recharge, bill payment, money transfer (its fragments live in frameDmr)
 * and AEPS.
 */
public class Home extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, Mobile.class));
            }
        });
        findViewById(R.id.btn_bill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billerDialog();
            }
        });
        findViewById(R.id.btn_dmr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace drops whatever fragment frameDmr held, so each tap starts the transfer
                // flow again at DMRLogin.
                getFragmentManager().beginTransaction().replace(R.id.frameDmr, new DMRLogin()).commit();
            }
        });
        findViewById(R.id.btn_aeps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, NewAepsAuthorizationActivity.class));
            }
        });
    }

    /**
     * Lists the billers of the saved "optrs" reply: every group but the news and the prepaid
     * operators. The chosen biller opens BillFetch.
     */
    private void billerDialog() {
        final List<String> names = new ArrayList<>();
        final List<JSONObject> billers = new ArrayList<>();
        final List<String> types = new ArrayList<>();
        // With nothing stored, the default "{}" has no keys, so the dialog opens with an empty
        // list.
        String resOperators = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE).getString("resOperators", "{}");
        try {
            JSONObject operators = new JSONObject(resOperators);
            // Each key is a biller group whose value must be an array of objects with at least a
            // name; the key becomes the bill type.
            for (Iterator<String> it = operators.keys(); it.hasNext(); ) {
                String type = it.next();
                if (type.equals("news") || type.equals("prepaid")) {
                    continue;
                }
                JSONArray group = operators.getJSONArray(type);
                // The three lists grow together, one entry per biller, so one index finds a
                // biller's object, its group and its label.
                for (int i = 0; i < group.length(); i++) {
                    billers.add(group.getJSONObject(i));
                    types.add(type);
                    // A biller named A in group B is shown as "A (B)".
                    names.add(group.getJSONObject(i).getString("name") + " (" + type + ")");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(this)
                .setTitle("Choose biller")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row's index in names, so it also indexes billers and types.
                        JSONObject biller = billers.get(which);
                        Intent intent = new Intent(Home.this, BillFetch.class);
                        intent.putExtra("billerid", biller.optString("code"));
                        intent.putExtra("billername", biller.optString("name"));
                        // The name goes out under both billername and biller_name; optString gives
                        // "" for a missing code, name or is_fetch.
                        intent.putExtra("biller_name", biller.optString("name"));
                        intent.putExtra("bill_type", types.get(which));
                        intent.putExtra("is_fetch", biller.optString("is_fetch"));
                        startActivity(intent);
                    }
                })
                .show();
    }
}
