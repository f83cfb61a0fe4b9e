/*
 * Builds one CircleBean per entry of the circle_names and circle_codes resource arrays, pairing
 * them by index, and shows them in list_circle through CircleAdapter. CircleAdapter gets this
 * activity twice, once as context and once as the activity itself.
 */
package com.TelvaFen.Activity;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.TelvaFen.Adapter.CircleAdapter;
import com.TelvaFen.Beans.CircleBean;
import com.TelvaFen.R;

import java.util.ArrayList;
import java.util.List;

/** Lists the recharge circles; CircleAdapter hands the chosen one back to Mobile. */
public class CircleActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle);
        String[] names = getResources().getStringArray(R.array.circle_names);
        String[] codes = getResources().getStringArray(R.array.circle_codes);
        List<CircleBean> circles = new ArrayList<>();
        // The loop runs over names, so codes needs at least as many entries; the name at index i
        // always goes with the code at index i.
        for (int i = 0; i < names.length; i++) {
            circles.add(new CircleBean(names[i], codes[i]));
        }
        ListView listCircle = findViewById(R.id.list_circle);
        listCircle.setAdapter(new CircleAdapter(this, this, circles));
    }
}
