/*
 * Posts a URL-encoded form on a background thread and returns the reply body as one string. data
 * holds the target URL at index 0 and the field values after it; key is read in step with data, so
 * key[0] is never used and key needs at least as many entries as data.
 */
package com.TelvaFen.Utills;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Posts a form to the URL in data[0]; key[i]=data[i] for i >= 1 make the body, encoded as Login's
 * requests are. execute().get() gives the reply body, or "" when the request fails.
 */
public class GetResponce extends AsyncTask<String, Void, String> {
    private final ArrayList<String> key;
    private final ArrayList<String> data;

    public GetResponce(Context context, ArrayList<String> key, ArrayList<String> data) {
        this.key = key;
        this.data = data;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(data.get(0)).openConnection();
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);
            Uri.Builder builder = new Uri.Builder();
            for (int i = 1; i < data.size(); i++) {
                // Uri.Builder percent-encodes each name and value; a space, for example, becomes
                // %20.
                builder.appendQueryParameter(key.get(i), data.get(i));
            }
            OutputStream os = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(builder.build().getEncodedQuery());
            // Closing the writer completes the body before getResponseCode() sends the request and
            // reads the status.
            writer.close();
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a reply spread over several lines comes back
                // joined without separators.
                result.append(line);
            }
            return result.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
