/*
 * Supplies the rows of an AdapterView that lists circles by name, reusing row views through a
 * tag-stored holder. Tapping a row copies that circle's code and name into Mobile's static fields.
 * It then starts Mobile with a Bundle of all six Mobile statics and finishes the current activity.
 */
package com.TelvaFen.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TelvaFen.Activity.CircleActivity;
import com.TelvaFen.Activity.Mobile;
import com.TelvaFen.Beans.CircleBean;
import com.TelvaFen.R;

import java.util.ArrayList;
import java.util.List;

public class CircleAdapter extends BaseAdapter {

    CircleActivity circleActivity;
    private Context mContext;
    private  LayoutInflater layoutInflater;

    /**
     * The constructor replaces this initial empty list with the caller's list.
     */
    List<CircleBean> circleName =new ArrayList<>();

    public CircleAdapter(Context mContext, CircleActivity circleActivity, List<CircleBean> circleName) {
        this.circleName = circleName;
        this.mContext = mContext;
        this.circleActivity = circleActivity;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return circleName.size();
    }

    @Override
    public Object getItem(final int i) {
        return circleName.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the row id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        CircleAdapter.ViewHolder holder;

        // A fresh view is inflated only when nothing can be recycled; otherwise the holder stored
        // as the tag is reused.
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.list_item_circle, viewGroup, false);
            holder = new CircleAdapter.ViewHolder();

            holder.name = convertView.findViewById(R.id.textView);

            convertView.setTag(holder);

        } else {

            holder = (CircleAdapter.ViewHolder) convertView.getTag();
        }

        CircleBean circleBean = (CircleBean) getItem(position);
        holder.name.setText(circleBean.getCircleName());

        // The listener is set again on every call, because a recycled view may now show a
        // different circle and must capture the current circleBean.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The statics are updated before the Bundle is built, so it carries the chosen
                // circle. The other four values are whatever Mobile's statics already hold.
                Mobile.circlecode = circleBean.getCirclecode();
                Mobile.circlename = circleBean.getCircleName();

                Intent intent = new Intent(mContext, Mobile.class);

                Bundle bundle = new Bundle();
                bundle.putString("mobile", Mobile.mobile);
                bundle.putString("circlename", Mobile.circlename);
                bundle.putString("circlecode", Mobile.circlecode);
                bundle.putString("operatorname", Mobile.operatorname);
                bundle.putString("operatorcode", Mobile.operatorcode);
                bundle.putString("amt", Mobile.amt);

                intent.putExtras(bundle);
                // mContext must be an Activity, since the listener casts it to one in order to
                // finish it after starting Mobile.
                mContext.startActivity(intent);

                ((Activity) mContext).finish();


            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView name;
    }

}
