/*
 * Covers the account flows: sign-up, login and the session it saves, the forgot-password dialog,
 * the MPIN gate, and Home's service buttons. Sign-up's MPIN is random, so the test reads it back
 * from Backend's SMS outbox with lastSms before logging in with it. Checks the form makes itself
 * are asserted straight after the click, while Backend answers are awaited as toasts. MEMBER and
 * PASSWORD name a seeded account whose MPIN, as the MPIN test shows, is 4321.
 */
package com.TelvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.TelvaFen.Activity.BillFetch;
import com.TelvaFen.Activity.Home;
import com.TelvaFen.Activity.Login;
import com.TelvaFen.Activity.MPinActivity;
import com.TelvaFen.Activity.Mobile;
import com.TelvaFen.Activity.NewAepsAuthorizationActivity;
import com.TelvaFen.Activity.SignUp;
import com.TelvaFen.Fragments.DMRLogin;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign up, login, forgot password, MPIN and Home. */
public class SessionTest extends AppFlow {

    @Test
    public void signUpCreatesAMemberWhoCanLogIn() {
        SignUp signUp = open(SignUp.class);
        type(root(signUp), R.id.et_first_name, "Kiran");
        type(root(signUp), R.id.et_last_name, "Rao");
        type(root(signUp), R.id.et_mobile, "9811122233");
        type(root(signUp), R.id.et_email, "kiran@example.com");
        type(root(signUp), R.id.et_password, "kiran#1");
        click(root(signUp), R.id.btn_signup);
        waitForToast("Registration successful, your MPIN has been sent by SMS");
        // After a successful sign-up, the screen starts Login and finishes itself.
        next(signUp, Login.class);
        assertTrue(signUp.isFinishing());

        // The leading .* and trailing .* make replaceAll keep only the captured digits. For
        // example, "Welcome Kiran, your MPIN is 0427" becomes "0427", and the leading zero is kept
        // because the value stays a string.
        String mpin = backend.lastSms("9811122233").replaceAll(".*MPIN is (\\d+).*", "$1");
        MPinActivity mpinScreen = login("9811122233", "kiran#1");
        type(root(mpinScreen), R.id.et_mpin, mpin);
        click(root(mpinScreen), R.id.btn_submit);
        next(mpinScreen, Home.class);
    }

    @Test
    public void signUpRefusesAnEmptyFieldAndATakenMobile() {
        SignUp signUp = open(SignUp.class);
        type(root(signUp), R.id.et_first_name, "Kiran");
        click(root(signUp), R.id.btn_signup);
        // The empty last name stops the form at that field, and no screen is started.
        assertNotNull(((EditText) signUp.findViewById(R.id.et_last_name)).getError());
        assertNull(shadowOf(signUp).peekNextStartedActivity());

        type(root(signUp), R.id.et_last_name, "Rao");
        type(root(signUp), R.id.et_mobile, MEMBER);
        type(root(signUp), R.id.et_email, "kiran@example.com");
        type(root(signUp), R.id.et_password, "kiran#1");
        click(root(signUp), R.id.btn_signup);
        // All fields are now filled and the mobile has 10 digits, so Backend's signUp reaches its
        // duplicate check and refuses MEMBER's number. The sign-up screen stays open.
        waitForToast("Mobile number is already registered");
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void loginSavesTheSessionAndOpensMpin() {
        login(MEMBER, PASSWORD);
        SharedPreferences session = open(Home.class).getSharedPreferences("LoginPrefs", 0);
        // These are the seeded member's values, following the pattern Backend's signUp uses for
        // new members: msrno, "MC" plus msrno, and "RT" plus msrno.
        assertEquals("1001", session.getString("Msrno", null));
        assertEquals("MC1001", session.getString("MyCode", null));
        assertEquals("RT1001", session.getString("Memberid", null));
        // Backend's login sends the MPIN in plain form as TransactionPassword, yet the session
        // holds a 64-character value without 4321 in it. The app therefore stores a transformed
        // form, not the PIN itself.
        assertEquals(64, session.getString("Mpin", "").length());
        assertFalse(session.getString("Mpin", "").contains("4321"));
        // "prepaid" appears quoted as a group key, as Backend's operators() writes the seed's
        // operator groups.
        assertTrue(session.getString("resOperators", "").contains("\"prepaid\""));
        assertTrue(session.getString("news", "").startsWith("Welcome : "));
    }

    @Test
    public void loginRefusesAWrongPasswordAndEmptyFields() {
        Login login = open(Login.class);
        click(root(login), R.id.btn_login);
        // Both toasts are asserted right after the click, so the empty-field checks run before any
        // request.
        assertEquals(login.getString(R.string.please_enter_registered_mobile), ShadowToast.getTextOfLatestToast());
        type(root(login), R.id.et_email, MEMBER);
        click(root(login), R.id.btn_login);
        assertEquals(login.getString(R.string.please_enter_password), ShadowToast.getTextOfLatestToast());

        type(root(login), R.id.et_password, "wrong");
        click(root(login), R.id.btn_login);
        // This is the ResponseStatus that Backend's login sends with ResponseCode 0.
        waitForToast("Invalid mobile number or password");
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsThePasswordBySms() {
        Login login = open(Login.class);
        click(root(login), R.id.txt_forgot);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.mobile)).setText("98765");
        dialog.findViewById(R.id.send).performClick();
        assertNotNull(((EditText) dialog.findViewById(R.id.mobile)).getError());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.mobile)).setText(MEMBER);
        dialog.findViewById(R.id.send).performClick();
        // The expected toast has a leading space ahead of the ResponseStatus text that Backend's
        // forgotPassword returns.
        waitForToast(" Your password has been sent to your mobile");
        // lastSms returns the newest message to that mobile, which forgotPassword writes as "Your
        // password is " followed by the password.
        assertEquals("Your password is " + PASSWORD, backend.lastSms(MEMBER));
    }

    @Test
    public void mpinOpensHomeOnlyWhenItMatches() {
        MPinActivity mpin = login(MEMBER, PASSWORD);
        // An empty entry and then the wrong 1111 are each answered at once by a toast. Only 4321
        // starts Home.
        click(root(mpin), R.id.btn_submit);
        assertEquals(mpin.getString(R.string.please_enter_mpin), ShadowToast.getTextOfLatestToast());
        type(root(mpin), R.id.et_mpin, "1111");
        click(root(mpin), R.id.btn_submit);
        assertEquals(mpin.getString(R.string.wrong_mpin), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mpin).peekNextStartedActivity());

        type(root(mpin), R.id.et_mpin, "4321");
        click(root(mpin), R.id.btn_submit);
        next(mpin, Home.class);
    }

    @Test
    public void homeReachesEveryService() {
        Home home = home();
        // Started activities are only recorded, so Home stays the live screen and each service
        // button can be clicked in turn.
        click(root(home), R.id.btn_recharge);
        next(home, Mobile.class);
        click(root(home), R.id.btn_aeps);
        next(home, NewAepsAuthorizationActivity.class);
        click(root(home), R.id.btn_dmr);
        // The DMR button adds DMRLogin through the platform FragmentManager, which commits later.
        // executePendingTransactions runs the commit now so that findFragmentById can see the
        // fragment.
        home.getFragmentManager().executePendingTransactions();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.frameDmr) instanceof DMRLogin);

        click(root(home), R.id.btn_bill);
        AlertDialog billers = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists four billers, and row 1 is City Power, the fetchable biller the payment
        // test also picks.
        assertEquals(4, billers.getListView().getCount());
        assertEquals("City Power (electricity)", billers.getListView().getItemAtPosition(1));
        billers.getListView().performItemClick(null, 1, 0);
        BillFetch bill = next(home, BillFetch.class);
        // The extras carry the biller code, the fetch flag and the bill type. is_fetch "1" is the
        // flag under which Backend's billPay requires a fetched bill.
        assertEquals("CPW", bill.getIntent().getStringExtra("billerid"));
        assertEquals("1", bill.getIntent().getStringExtra("is_fetch"));
        assertEquals("electricity", bill.getIntent().getStringExtra("bill_type"));
    }
}
