package com.TelvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.TelvaFen.Activity.Home;
import com.TelvaFen.Activity.Login;
import com.TelvaFen.Activity.MPinActivity;
import com.TelvaFen.Utills.ApiConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Backend;

/**
 * Runs the app under Robolectric against a fresh backend stand-in on a free port, and drives its
 * screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {
    protected static final String MEMBER = "9876543210";
    protected static final String PASSWORD = "pass@123";
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // A spoken-feedback service makes Snackbars appear and leave without animating, so one
        // waiting behind another is shown at once rather than after the host's animation frames.
        AccessibilityManager accessibility = (AccessibilityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(accessibility).setEnabledAccessibilityServiceList(Collections.singletonList(new AccessibilityServiceInfo()));
        backend = new Backend(0, "stubs/seed.json");
        backend.start();
        ApiConstants.BaseUrlMain = backend.url();
        ApiConstants.BaseUrl = backend.url() + "api";
    }

    /**
     * AsyncTasks run one at a time, process-wide: tasks a test leaves queued finish here, against
     * its own backend, rather than delaying the next test's.
     */
    @After
    public void stopBackend() throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        assertTrue("background tasks still running", drained.await(30, TimeUnit.SECONDS));
        backend.stop();
    }

    /** Lets background work and the main looper run until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog other than a progress spinner that shows this view id. */
    protected static Dialog waitForDialog(int id) {
        Dialog[] found = new Dialog[1];
        waitFor("dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for a Snackbar with this text on the screen. */
    protected static void waitForSnackbar(Activity activity, String text) {
        List<String> shown = new ArrayList<>();
        try {
            waitFor("snackbar " + text, () -> {
                List<String> now = new ArrayList<>();
                snackbars(activity.getWindow().getDecorView(), now);
                now.removeAll(shown);
                shown.addAll(now);
                return shown.contains(text);
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; shown: " + shown + ", last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void snackbars(View view, List<String> texts) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                snackbars(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Opens the screen that this one started, checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Captures started for a result carry no component; they are taken apart, not here.
        waitFor(expected.getSimpleName(), () -> {
            Intent started = shadowOf(from).peekNextStartedActivity();
            if (started != null && started.getComponent() == null) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return started != null;
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Logs in on the Login screen; ends on MPinActivity. */
    protected static MPinActivity login(String mobile, String password) {
        Login login = open(Login.class);
        type(root(login), R.id.et_email, mobile);
        type(root(login), R.id.et_password, password);
        click(root(login), R.id.btn_login);
        return next(login, MPinActivity.class);
    }

    protected static Home home() {
        MPinActivity mpin = login(MEMBER, PASSWORD);
        type(root(mpin), R.id.et_mpin, "4321");
        click(root(mpin), R.id.btn_submit);
        return next(mpin, Home.class);
    }

    /** A base URL on this machine where nothing listens. */
    protected static String unreachable() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** The OTP in the last SMS the backend sent to this mobile. */
    protected String otpSentTo(String mobile) {
        String sms = backend.lastSms(mobile);
        assertNotNull("no SMS to " + mobile, sms);
        Matcher m = Pattern.compile("^(\\d{6})").matcher(sms);
        assertEquals(true, m.find());
        return m.group(1);
    }
}
