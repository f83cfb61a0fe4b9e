package com.TelvaFen.Utills;

import android.content.Context;

import com.TelvaFen.Beans.LoginBeanClass;
import com.TelvaFen.R;

/** Marks the session as logged in, in the preferences that Login writes. */
public class CommonSharedPreference {
    public void setLoginSharedPref(Context context, LoginBeanClass loginBeanClass) {
        context.getSharedPreferences(context.getString(R.string.sharedlogin), Context.MODE_PRIVATE)
                .edit().putBoolean("login", loginBeanClass != null).apply();
    }
}
