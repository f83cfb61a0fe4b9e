package com.TelvaFen.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** The names of the banks that are down, one row each. */
public class DownlineBankListAdapter extends ArrayAdapter<String> {
    public DownlineBankListAdapter(Context context, List<String> bankNames) {
        super(context, android.R.layout.simple_list_item_1, bankNames);
    }
}
