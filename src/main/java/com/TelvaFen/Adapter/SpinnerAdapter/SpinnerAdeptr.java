package com.TelvaFen.Adapter.SpinnerAdapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.TelvaFen.R;

import java.util.List;

/** One line of text per entry, for a Spinner. */
public class SpinnerAdeptr extends ArrayAdapter<String> {
    public SpinnerAdeptr(Context context, List<String> items) {
        super(context, R.layout.spinner_textview, items);
        setDropDownViewResource(R.layout.spinner_textview);
    }
}
