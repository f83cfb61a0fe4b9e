/*
 * Exercises money transfer inside Home's frameDmr: DMRLogin looks up a remitter by mobile, a
 * verified remitter lands on DMRProfile with its beneficiary cards, and registration, beneficiary
 * changes and transfers each end in an OTP dialog. OTPs are read back from the backend's SMS log,
 * and one is delivered as a built SMS broadcast. dmrLogin() must run first in each test because it
 * sets home, which showing() and the snackbar waits use. Seeded figures drive the checks, such as
 * the verified remitter's 22000 consumed against 3000.00 remaining.
 */
package com.TelvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.provider.Telephony;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.TelvaFen.Activity.Home;
import com.TelvaFen.Fragments.DMRAddBen;
import com.TelvaFen.Fragments.DMRLogin;
import com.TelvaFen.Fragments.DMRProfile;
import com.TelvaFen.Fragments.DMRRegistration;
import com.TelvaFen.Fragments.DmrTransferAmount;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Money transfer, in Home's frameDmr. */
public class DmrTest extends AppFlow {
    /**
     * Seeded as verified, with exactly one beneficiary, Ravi Kumar.
     */
    private static final String REMITTER = "9123456780";
    /**
     * Known to the backend but not verified, so logging in with it asks for an OTP.
     */
    private static final String UNVERIFIED = "9988776655";

    /**
     * Set by dmrLogin() and null until then, so showing() and the snackbar checks need that call
     * first.
     */
    private Home home;

    private View dmrLogin() {
        home = home();
        click(root(home), R.id.btn_dmr);
        return showing(DMRLogin.class);
    }

    /** The fragment in frameDmr once it is of this class, by its view. */
    private View showing(Class<? extends Fragment> screen) {
        waitFor(screen.getSimpleName(), () -> {
            // Fragment transactions are committed asynchronously; executing them here lets
            // findFragmentById see the fragment that was just put in.
            home.getFragmentManager().executePendingTransactions();
            Fragment f = home.getFragmentManager().findFragmentById(R.id.frameDmr);
            // The view must exist as well, since callers read fields from it at once.
            return screen.isInstance(f) && f.getView() != null;
        });
        return home.getFragmentManager().findFragmentById(R.id.frameDmr).getView();
    }

    private View profile(String remitter) {
        View login = dmrLogin();
        type(login, R.id.mob_number, remitter);
        click(login, R.id.btn_login);
        View profile = showing(DMRProfile.class);
        // The fragment can show before its data arrives; the mobile field filling in marks the
        // load as done.
        waitFor("profile", () -> text(profile, R.id.mobile_nmbr).equals(remitter));
        return profile;
    }

    private static void submitOtp(Dialog dialog, String otp) {
        ((EditText) dialog.findViewById(R.id.edittext_otp)).setText(otp);
        dialog.findViewById(R.id.btn_submitOtp).performClick();
    }

    private static View card(View profile, int position) {
        RecyclerView list = profile.findViewById(R.id.recyclerView);
        waitFor("cards", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // Robolectric lays nothing out by itself; unless the list is measured and laid out at
        // 1080×800, it creates no view holders and the lookup below returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Delivers an SMS to the app as the radio would: a GSM SMS-DELIVER with UCS-2 text. */
    private static void receiveSms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        // The address length counts digits, not bytes: 10 for a ten-digit sender.
        pdu.write(from.length());
        pdu.write(0x81);
        for (int i = 0; i < from.length(); i += 2) {
            // Digits are packed two per byte, low nibble first: "9000012345" becomes 09 00 10 32
            // 54. An odd digit count pads the last high nibble with F.
            pdu.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF) << 4 | from.charAt(i) - '0');
        }
        pdu.write(0x00); // protocol
        pdu.write(0x08); // UCS-2
        pdu.write(new byte[]{0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00}, 0, 7);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The length is a single byte counting octets, so the text must stay at 127 UCS-2
        // characters or fewer.
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        // The pdus and format extras are the ones a platform SMS_RECEIVED broadcast carries.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
    }

    private static int cards(View profile) {
        RecyclerView list = profile.findViewById(R.id.recyclerView);
        // -1 means there is no adapter yet, which keeps it apart from a loaded list with 0 cards.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void verifiedRemitterOpensTheProfileWithItsBeneficiaries() {
        View profile = profile(REMITTER);
        assertEquals("Suresh Patel", text(profile, R.id.name));
        assertEquals("22000", text(profile, R.id.total_consumedlimit));
        // 22000 consumed plus 3000.00 remaining makes a limit of 25000, which the transfer test
        // spends from.
        assertEquals("3000.00", text(profile, R.id.remainig_limit));
        View card = card(profile, 0);
        assertEquals("Ravi Kumar", text(card, R.id.name));
        assertEquals("30011122233", text(card, R.id.accnt_nmnbr));

        click(profile, R.id.change_remitter);
        showing(DMRLogin.class);
    }

    @Test
    public void unverifiedRemitterIsVerifiedByTheOtpFromItsSms() {
        View login = dmrLogin();
        // Validation runs in order: an empty number first, then a five-digit one.
        click(login, R.id.btn_login);
        assertEquals(home.getString(R.string.please_enter_mobile_number), ShadowToast.getTextOfLatestToast());
        type(login, R.id.mob_number, "98877");
        click(login, R.id.btn_login);
        assertEquals(home.getString(R.string.please_enter_valid_mobile_number), ShadowToast.getTextOfLatestToast());

        type(login, R.id.mob_number, UNVERIFIED);
        click(login, R.id.btn_login);
        // Sends any six digits other than the real OTP: 111111 if the real one is 000000,
        // otherwise 000000.
        submitOtp(waitForDialog(R.id.edittext_otp), "000000".equals(otpSentTo(UNVERIFIED)) ? "111111" : "000000");
        waitForSnackbar(home, "Invalid OTP");

        // Logging in again sends a new OTP and opens a new dialog; otpSentTo reads the latest SMS,
        // so it matches this dialog.
        click(login, R.id.btn_login);
        Dialog dialog = waitForDialog(R.id.edittext_otp);
        submitOtp(dialog, otpSentTo(UNVERIFIED));
        waitForSnackbar(home, "Remitter " + UNVERIFIED + " verified");
        // Verification clears the mobile field, so the number is typed again to open the profile.
        assertEquals("", text(login, R.id.mob_number));

        type(login, R.id.mob_number, UNVERIFIED);
        click(login, R.id.btn_login);
        View profile = showing(DMRProfile.class);
        waitFor("profile", () -> text(profile, R.id.name).equals("Neha Singh"));
    }

    @Test
    public void downBanksAreListedSorted() {
        View login = dmrLogin();
        click(login, R.id.btn_downBank);
        ListView banks = waitForDialog(R.id.bankList).findViewById(R.id.bankList);
        // Two banks are down in the seed, listed alphabetically.
        assertEquals(2, banks.getCount());
        assertEquals("Axis Bank", banks.getItemAtPosition(0));
        assertEquals("Punjab National Bank", banks.getItemAtPosition(1));
    }

    @Test
    public void registeredRemitterIsConfirmedByOtp() {
        click(dmrLogin(), R.id.btn_registration);
        View form = showing(DMRRegistration.class);
        type(form, R.id.name, "Omar");
        type(form, R.id.surname, "Sheikh");
        click(form, R.id.register);
        // Without a mobile number the form flags that field instead of asking for an OTP.
        assertNotNull(((EditText) form.findViewById(R.id.mob_nmbr)).getError());

        type(form, R.id.mob_nmbr, "9700011122");
        type(form, R.id.pin_code, "560001");
        click(form, R.id.register);
        Dialog dialog = waitForDialog(R.id.edittext_otp);
        // The number stays in the form while the OTP dialog is up.
        assertEquals("9700011122", text(form, R.id.mob_nmbr));
        submitOtp(dialog, otpSentTo("9700011122"));
        waitForSnackbar(home, "Remitter 9700011122 verified");

        // Registration was pushed on the back stack, so popping it returns to DMRLogin.
        home.getFragmentManager().popBackStackImmediate();
        View login = showing(DMRLogin.class);
        type(login, R.id.mob_number, "9700011122");
        click(login, R.id.btn_login);
        View profile = showing(DMRProfile.class);
        waitFor("profile", () -> text(profile, R.id.name).equals("Omar Sheikh"));
        // The count is zero, not -1: the list loaded and is empty for a new remitter.
        waitFor("no beneficiaries", () -> cards(profile) == 0);
    }

    @Test
    public void beneficiaryIsAddedAfterItsNameCheckAndOtp() {
        click(profile(REMITTER), R.id.btn_add_ben);
        View form = showing(DMRAddBen.class);
        Spinner banks = form.findViewById(R.id.spinner_bankname);
        // The eight entries come from the server's list, which must load before index 7 below
        // exists.
        waitFor("bank list", () -> banks.getAdapter() != null && banks.getAdapter().getCount() == 8);
        click(form, R.id.get_name);
        assertEquals(" please select bank name", ShadowToast.getTextOfLatestToast());

        // A typed bank name with a typed IFSC is no picked bank.
        type(form, R.id.autoCompleteTextViewBank, "ICICI Bank");
        ((CheckBox) form.findViewById(R.id.check_ifsc)).setChecked(true);
        type(form, R.id.ben_ifsc_code, "ICIC0000001");
        type(form, R.id.ben_accnt_nmbr, "60022233344");
        // The toasts are reset so the assertion below sees a new toast and not the identical one
        // from the earlier click.
        ShadowToast.reset();
        click(form, R.id.get_name);
        assertEquals(" please select bank name", ShadowToast.getTextOfLatestToast());
        ((CheckBox) form.findViewById(R.id.check_ifsc)).setChecked(false);

        // The IFSC comes from the server's list, which is longer than the bundled one.
        banks.setSelection(7);
        waitFor("listed ifsc", () -> text(form, R.id.txt_ifsc_code).equals("CNRB0000001"));
        // Picking index 3 fills in ICIC0000001 from the list, so the check_ifsc box stays off.
        banks.setSelection(3);
        waitFor("ifsc", () -> text(form, R.id.txt_ifsc_code).equals("ICIC0000001"));
        type(form, R.id.ben_accnt_nmbr, "60022233344");
        type(form, R.id.ben_mob_nmbr, "9000000002");
        click(form, R.id.get_name);
        waitFor("account name", () -> text(form, R.id.ben_name).equals("Meena Iyer"));
        // Once it has a result, the name lookup disables its own button.
        assertFalse(form.findViewById(R.id.get_name).isEnabled());

        click(form, R.id.btn_add);
        // The OTP for adding a beneficiary goes to the remitter's mobile, not to the logged-in
        // member's.
        submitOtp(waitForDialog(R.id.edittext_otp), otpSentTo(REMITTER));
        waitForSnackbar(home, "Beneficiary Meena Iyer added");
        View profile = showing(DMRProfile.class);
        // The new card follows the seeded one, at position 1.
        assertEquals("Meena Iyer", text(card(profile, 1), R.id.name));
        assertEquals("ICIC0000001", text(card(profile, 1), R.id.ifsc_code));
    }

    @Test
    public void beneficiaryIsDeletedWithTheRightOtp() {
        View profile = profile(REMITTER);
        card(profile, 0).findViewById(R.id.img_delete).performClick();
        Dialog dialog = waitForDialog(R.id.edittext_otp);
        // The delete OTP dialog offers no resend.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_resendOtp).getVisibility());
        String otp = otpSentTo(REMITTER);
        submitOtp(dialog, otp.equals("000000") ? "111111" : "000000");
        // Here a wrong OTP is reported by a toast, while the other OTP failures use a snackbar.
        waitForToast("Invalid OTP");

        card(profile, 0).findViewById(R.id.img_delete).performClick();
        submitOtp(waitForDialog(R.id.edittext_otp), otpSentTo(REMITTER));
        // Success replaces the profile with a new fragment, so the wait is for a view other than
        // the old one, with the only beneficiary gone.
        waitFor("new profile", () -> {
            home.getFragmentManager().executePendingTransactions();
            View shown = home.getFragmentManager().findFragmentById(R.id.frameDmr).getView();
            return shown != profile && shown != null && cards(shown) == 0;
        });
    }

    @Test
    public void transferSpendsTheRemittersLimit() {
        // Granted so that the app may receive the SMS that receiveSms broadcasts and fill in the
        // OTP from it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        View profile = profile(REMITTER);
        card(profile, 0).findViewById(R.id.btn_transfer).performClick();
        View form = showing(DmrTransferAmount.class);
        assertEquals("Ravi Kumar", text(form, R.id.name));
        click(form, R.id.btn_transfer);
        // The checks run in order: transaction type, then amount, then balance.
        assertEquals(home.getString(R.string.please_select_transcation_type), ShadowToast.getTextOfLatestToast());
        ((Spinner) form.findViewById(R.id.trans_type)).setSelection(1);
        click(form, R.id.btn_transfer);
        assertEquals(home.getString(R.string.please_enter_amount), ShadowToast.getTextOfLatestToast());

        type(form, R.id.amount, "6000");
        click(form, R.id.btn_transfer);
        // 6000 is more than the member's wallet can pay.
        waitForSnackbar(home, "Insufficient wallet balance");

        type(form, R.id.amount, "1000");
        click(form, R.id.btn_transfer);
        Dialog otp = waitForDialog(R.id.edittext_otp);
        otp.findViewById(R.id.btn_submitOtp).performClick();
        // An empty OTP is flagged on the field instead of being submitted.
        assertNotNull(((EditText) otp.findViewById(R.id.edittext_otp)).getError());
        otp.findViewById(R.id.btn_cancelOtp).performClick();

        click(form, R.id.btn_transfer);
        // The cancelled dialog can still be listed, so the wait is for a different one.
        waitFor("new OTP dialog", () -> waitForDialog(R.id.edittext_otp) != otp);
        // The OTP is filled in from its SMS.
        Dialog filled = waitForDialog(R.id.edittext_otp);
        // Transfer OTPs go to the logged-in member, and that SMS is replayed here as a received
        // message.
        receiveSms("9000012345", backend.lastSms(MEMBER));
        waitFor("OTP from SMS", () -> text(filled.getWindow().getDecorView(), R.id.edittext_otp).equals(otpSentTo(MEMBER)));
        filled.findViewById(R.id.btn_submitOtp).performClick();
        Dialog done = waitForDialog(R.id.txn_btn_ok);
        assertEquals("DMR Transaction Completed Successfully", text(done.getWindow().getDecorView(), R.id.txn_desc_txt));
        done.findViewById(R.id.txn_btn_ok).performClick();
        View after = showing(DMRProfile.class);
        // The 1000 is spent from the limits: 22000 + 1000 = 23000 consumed and 3000.00 − 1000 =
        // 2000.00 left.
        waitFor("limits", () -> text(after, R.id.total_consumedlimit).equals("23000"));
        assertEquals("2000.00", text(after, R.id.remainig_limit));

        // Popping still leaves a DMRProfile in frameDmr, which is used here for a second transfer.
        home.getFragmentManager().popBackStackImmediate();
        View again = showing(DMRProfile.class);
        card(again, 0).findViewById(R.id.btn_transfer).performClick();
        View second = showing(DmrTransferAmount.class);
        ((Spinner) second.findViewById(R.id.trans_type)).setSelection(2);
        type(second, R.id.amount, "2500");
        click(second, R.id.btn_transfer);
        submitOtp(waitForDialog(R.id.edittext_otp), otpSentTo(MEMBER));
        // 2500 exceeds the 2000.00 left, and the refusal, given after the OTP step, names that
        // figure.
        waitForSnackbar(home, "Amount is above the remitter's remaining limit of 2000.00");
    }
}
