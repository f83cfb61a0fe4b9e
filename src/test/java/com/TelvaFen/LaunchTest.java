/*
 * Checks under Robolectric that this app's launcher intent resolves to LoginSignUPActivity, and
 * that the landing screen's two buttons start Login and SignUp. Each start is read from the
 * activity's shadow rather than from a real change of screen.
 */
package com.TelvaFen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.TelvaFen.Activity.Login;
import com.TelvaFen.Activity.LoginSignUPActivity;
import com.TelvaFen.Activity.SignUp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The launcher opens the landing screen, whose buttons open Login and SignUp. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void landingOpensLoginAndSignUp() {
        // setPackage limits the query to this app's own activities, so another app's launcher
        // entry cannot come first in the result.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Only the first match is checked, so a second launcher entry in this app would go
        // unnoticed.
        assertEquals(LoginSignUPActivity.class.getName(), launchers.get(0).activityInfo.name);

        LoginSignUPActivity landing = Robolectric.buildActivity(LoginSignUPActivity.class).setup().get();
        landing.findViewById(R.id.btn_login).performClick();
        // getNextStartedActivity takes the recorded intent off the shadow's queue, so the SignUp
        // check after it sees the second click's intent rather than Login again.
        assertEquals(Login.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        landing.findViewById(R.id.btn_signup).performClick();
        assertEquals(SignUp.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }
}
