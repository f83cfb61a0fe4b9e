/*
 * Fills five labels from the intent's string extras accountno, name, amount, billername and
 * bill_type, each after a fixed prefix.
 */
package com.TelvaFen.Activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.TelvaFen.R;

/** Shows the bill payment that BillFetch just made. */
public class TransactionSummary extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra is null and prints as "null", e.g. "Amount: null".
        setContentView(R.layout.activity_transaction_summary);
        ((TextView) findViewById(R.id.txt_accountno)).setText("Account: " + getIntent().getStringExtra("accountno"));
        ((TextView) findViewById(R.id.txt_name)).setText("Name: " + getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.txt_amount)).setText("Amount: " + getIntent().getStringExtra("amount"));
        ((TextView) findViewById(R.id.txt_billername)).setText("Biller: " + getIntent().getStringExtra("billername"));
        ((TextView) findViewById(R.id.txt_bill_type)).setText("Type: " + getIntent().getStringExtra("bill_type"));
    }
}
