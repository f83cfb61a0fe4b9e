/*
 * Fills the recharge form from the intent extras and builds the operator spinner from the prepaid
 * group of the stored operator reply. Tapping the circle field copies the current form into the
 * public static fields, opens CircleActivity and finishes this screen. When Mobile starts again,
 * the form is rebuilt from the extras. The static fields are shared by every instance and stay set
 * after this screen ends.
 */
package com.TelvaFen.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.TelvaFen.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The mobile recharge form: number, prepaid operator, circle and amount. Its static fields carry
 * the form to CircleActivity and back, and the extras that CircleAdapter sends fill it again.
 */
public class Mobile extends AppCompatActivity {
    public static String mobile, circlename, circlecode, operatorname, operatorcode, amt;

    private EditText etMobile, etAmount;
    private Spinner spinnerOperator;
    /**
     * Parallel to operatorCodes: spinner position i is named by operatorNames and coded by
     * operatorCodes.
     */
    private final List<String> operatorNames = new ArrayList<>();
    private final List<String> operatorCodes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);
        etMobile = findViewById(R.id.et_mobile);
        etAmount = findViewById(R.id.et_amount);
        spinnerOperator = findViewById(R.id.spinner_operator);
        TextView txtCircle = findViewById(R.id.txt_circle);

        loadOperators();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_textview, operatorNames);
        adapter.setDropDownViewResource(R.layout.spinner_textview);
        spinnerOperator.setAdapter(adapter);

        // Without extras an empty Bundle is used, so every getString below returns null and the
        // fields start empty.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        mobile = extras.getString("mobile");
        circlename = extras.getString("circlename");
        circlecode = extras.getString("circlecode");
        operatorname = extras.getString("operatorname");
        operatorcode = extras.getString("operatorcode");
        amt = extras.getString("amt");

        etMobile.setText(mobile);
        etAmount.setText(amt);
        txtCircle.setText(circlename);
        // indexOf gives -1 for a null or unknown code, and Math.max turns that into 0, the "Select
        // Operator" entry.
        int position = operatorCodes.indexOf(operatorcode);
        spinnerOperator.setSelection(Math.max(position, 0));

        txtCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobile = etMobile.getText().toString();
                amt = etAmount.getText().toString();
                // With no operator picked, position 0 stores "Select Operator" and "" here.
                operatorname = operatorNames.get(spinnerOperator.getSelectedItemPosition());
                operatorcode = operatorCodes.get(spinnerOperator.getSelectedItemPosition());
                startActivity(new Intent(Mobile.this, CircleActivity.class));
                finish();
            }
        });
    }

    /** The prepaid operators of the "optrs" reply that Login saved as resOperators. */
    private void loadOperators() {
        // The placeholder takes index 0 for no choice, which shifts every real operator one place
        // down.
        operatorNames.add("Select Operator");
        operatorCodes.add("");
        String resOperators = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE).getString("resOperators", "{}");
        try {
            // A missing "prepaid" key or bad JSON is caught below, leaving only the placeholder or
            // the operators read so far.
            JSONArray prepaid = new JSONObject(resOperators).getJSONArray("prepaid");
            for (int i = 0; i < prepaid.length(); i++) {
                operatorNames.add(prepaid.getJSONObject(i).getString("name"));
                operatorCodes.add(prepaid.getJSONObject(i).getString("code"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
