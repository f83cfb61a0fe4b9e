/*
 * Renders WithdrawRequestBean rows into the platform two-line list item; getView writes both lines
 * itself.
 */
package com.TelvaFen.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.TelvaFen.Beans.WithdrawRequestBean;

import java.util.List;

/** One bank transfer request a row: id, amount and status, then bank, account and date. */
public class WithdrawRequestAdapter extends ArrayAdapter<WithdrawRequestBean> {
    public WithdrawRequestAdapter(Context context, List<WithdrawRequestBean> items) {
        super(context, android.R.layout.simple_list_item_2, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; both lines are set every time, so no old text
        // remains.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        // The amount is a double and prints as e.g. "500.0"; null strings print as "null".
        WithdrawRequestBean bean = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(bean.getTxnid() + "  " + bean.getAmount()
                + "  " + bean.getStattus());
        ((TextView) row.findViewById(android.R.id.text2)).setText(bean.getBank() + " " + bean.getAc() + "  " + bean.getAdate());
        return row;
    }
}
