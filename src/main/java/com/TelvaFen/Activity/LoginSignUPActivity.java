/*
 * Shows an entry screen with two buttons, one opening Login and the other opening SignUp; this
 * screen stays underneath either of them.
 */
package com.TelvaFen.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.TelvaFen.R;

public class LoginSignUPActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        setContentView(R.layout.activity_login_signup);

        // On Marshmallow and above, clears the translucent-status flag, lays content out stably
        // beneath the status bar, and colours the bar with color_status_bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(attrs);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
            }
        }

        setBodyUI();
    }

    /**
     * Bound with findViewById in setBodyUI; these fields are null until that call.
     */
    AppCompatButton login, btn_signup;

    private void setBodyUI() {
        login = findViewById(R.id.btn_login);
        btn_signup = findViewById(R.id.btn_signup);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchLoginScreen();
            }
        });
        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSignUpScreen();
            }
        });

    }

    /**
     * Neither launcher finishes this activity, so pressing back from Login or SignUp returns here.
     */
    private void launchLoginScreen() {
        Intent i = new Intent(LoginSignUPActivity.this, Login.class);
        startActivity(i);
    }

    private void launchSignUpScreen() {
        Intent i = new Intent(LoginSignUPActivity.this, SignUp.class);
        startActivity(i);
    }
}
