/*
 * Renders WalletTransactionBean rows into the platform two-line list item; getView writes both
 * lines itself.
 */
package com.TelvaFen.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.TelvaFen.Beans.WalletTransactionBean;

import java.util.List;

/** One AEPS ledger entry a row: narration and date, then the signed amount and the balance after it. */
public class WalletTransactionAdapter extends ArrayAdapter<WalletTransactionBean> {
    public WalletTransactionAdapter(Context context, List<WalletTransactionBean> items) {
        super(context, android.R.layout.simple_list_item_2, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, so both lines must be set every time.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        // Doubles print in Java's default form: amount 100 and balance 250.5 give "100.0   Balance
        // 250.5" after the factor.
        WalletTransactionBean bean = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(bean.getNarration() + " - " + bean.getDate());
        ((TextView) row.findViewById(android.R.id.text2)).setText(bean.getFactor() + " " + bean.getAmount()
                + "   Balance " + bean.getBalance());
        return row;
    }
}
