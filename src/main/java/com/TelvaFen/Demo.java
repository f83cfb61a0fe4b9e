package com.TelvaFen;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** The dialog shown when a request times out or its reply can't be read. */
public class Demo {
    public void showDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.something_went_wrong)
                .setMessage("Please try again.")
                .setPositiveButton("OK", null)
                .show();
    }
}
