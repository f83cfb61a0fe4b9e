/*
 * Drives the AEPS flow from Home: the two-factor screen builds a fingerprint capture intent for
 * the chosen RD device, the test answers it with PID XML read from stubs, and the wallet screen
 * NewAeps then opens with four ViewPager tabs. The helpers chain, so each test starts from a
 * logged-in Home and, where it needs one, an authenticated wallet; tab() picks a tab's fragment by
 * its pager tag. The tests check validation toasts, balances seeded on the backend, and how
 * transfers and bank details change what a reopened wallet shows.
 */
package com.TelvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.TelvaFen.Activity.Home;
import com.TelvaFen.Activity.NewAeps;
import com.TelvaFen.Activity.NewAepsAuthorizationActivity;
import com.TelvaFen.Beans.WalletTransactionBean;
import com.TelvaFen.Beans.WithdrawRequestBean;
import com.TelvaFen.Utills.ApiConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

/** AEPS two-factor authentication and the AEPS wallet's four tabs. */
public class AepsTest extends AppFlow {
    /**
     * Action of the capture intent; capture() uses it to tell the capture apart from other screens
     * started for a result.
     */
    private static final String CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE";
    /**
     * Base64 bytes served as the content of the picked passbook image URI.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    private static String pid() throws Exception {
        // The path is relative to the working directory, so the tests must run where stubs/ lives;
        // trim() drops the file's trailing newline.
        return new String(Files.readAllBytes(Paths.get("stubs/pid-sample.xml")), "UTF-8").trim();
    }

    private NewAepsAuthorizationActivity authorization(Home home) {
        click(root(home), R.id.btn_aeps);
        NewAepsAuthorizationActivity auth = next(home, NewAepsAuthorizationActivity.class);
        // The form becomes visible only once the screen has decided it needs authentication; a
        // session that is already authenticated skips it, as the first test shows.
        waitFor("two-factor form", () -> auth.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);
        return auth;
    }

    /** Types the Aadhaar number, picks the device and waits for the capture request. */
    private Intent capture(NewAepsAuthorizationActivity auth, String aadhaar, int device) {
        type(root(auth), R.id.et_Addhar, aadhaar);
        ((Spinner) auth.findViewById(R.id.spinnerDevice)).setSelection(device);
        click(root(auth), R.id.btn_chknew);
        ShadowActivity shadow = shadowOf(auth);
        // Screens opened with startActivity are listed too; the capture is the one with its action.
        waitFor("capture", () -> {
            ShadowActivity.IntentForResult started = shadow.peekNextStartedActivityForResult();
            if (started != null && !CAPTURE.equals(started.intent.getAction())) {
                // Any other intent launched for a result is consumed, so the next peek sees the
                // one after it; otherwise the loop would stall on it.
                shadow.getNextStartedActivityForResult();
                return false;
            }
            return started != null;
        });
        // The peeked capture is taken off the queue here, so a later capture() call sees only new
        // requests.
        return shadow.getNextStartedActivityForResult().intent;
    }

    private NewAeps aepsWallet() throws Exception {
        NewAepsAuthorizationActivity auth = authorization(home());
        Intent capture = capture(auth, "123456789012", 1);
        // Device 1 with a successful PID is the shortest route into the wallet for the tab tests.
        shadowOf(auth).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", pid()));
        return next(auth, NewAeps.class);
    }

    private static <T extends Fragment> T tab(NewAeps aeps, int position) {
        ViewPager pager = aeps.findViewById(R.id.viewPager);
        pager.setCurrentItem(position);
        // The pager builds its fragments lazily, so the loop waits until more than position
        // fragments exist before the tag search can succeed.
        waitFor("tab " + position, () -> aeps.getSupportFragmentManager().getFragments().size() > position);
        for (Fragment f : aeps.getSupportFragmentManager().getFragments()) {
            // FragmentPagerAdapter tags each page with the pager id and its position after a
            // colon, so the suffix finds the page whatever order the manager lists fragments in.
            if (f.getTag() != null && f.getTag().endsWith(":" + position)) {
                return (T) f;
            }
        }
        throw new AssertionError("no tab " + position);
    }

    @Test
    public void fingerprintCaptureAuthenticatesAndOpensTheWallet() throws Exception {
        Home home = home();
        NewAepsAuthorizationActivity auth = authorization(home);
        Intent capture = capture(auth, "123456789012", 2);
        assertEquals(CAPTURE, capture.getAction());
        assertEquals("com.scl.rdservice", capture.getPackage());
        assertTrue(capture.getStringExtra("PID_OPTIONS").startsWith("<PidOptions"));

        shadowOf(auth).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", pid()));
        next(auth, NewAeps.class);
        assertEquals("Two factor authentication successful", ShadowToast.getTextOfLatestToast());
        assertTrue(auth.isFinishing());

        // Opening AEPS again from the same Home goes straight to the wallet with the form hidden,
        // so the successful authentication is remembered after its screen has finished.
        click(root(home), R.id.btn_aeps);
        NewAepsAuthorizationActivity again = next(home, NewAepsAuthorizationActivity.class);
        next(again, NewAeps.class);
        assertEquals(View.GONE, again.findViewById(R.id.ll_main).getVisibility());
    }

    @Test
    public void authorizationRefusesBadInputAndFailedCaptures() throws Exception {
        NewAepsAuthorizationActivity auth = authorization(home());
        click(root(auth), R.id.btn_chknew);
        assertEquals("Please enter Aadhar Card number", ShadowToast.getTextOfLatestToast());
        // Eleven digits; the length check needs twelve.
        type(root(auth), R.id.et_Addhar, "12345678901");
        click(root(auth), R.id.btn_chknew);
        assertEquals("Please enter a valid Aadhar Number", ShadowToast.getTextOfLatestToast());
        type(root(auth), R.id.et_Addhar, "123456789012");
        click(root(auth), R.id.btn_chknew);
        assertEquals("Please Select Device", ShadowToast.getTextOfLatestToast());

        Intent capture = capture(auth, "123456789012", 1);
        assertEquals("com.mantra.rdservice", capture.getPackage());
        shadowOf(auth).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("PID_DATA", pid().replace("errCode=\"0\"", "errCode=\"720\"")));
        assertEquals(auth.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        // A cancelled capture shows a different toast and, like the failed one, leaves the screen
        // open for another try.
        shadowOf(auth).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals(auth.getString(R.string.not_fingerprint_captured), ShadowToast.getTextOfLatestToast());
        assertTrue(!auth.isFinishing());
    }

    @Test
    public void inactiveServiceClosesTheScreen() {
        // Built directly rather than reached from a logged-in Home, the screen toasts that the
        // service is inactive and finishes without showing the form.
        NewAepsAuthorizationActivity auth = Robolectric.buildActivity(NewAepsAuthorizationActivity.class).setup().get();
        waitForToast("Service is not active");
        assertTrue(auth.isFinishing());
        assertEquals(View.GONE, auth.findViewById(R.id.ll_main).getVisibility());
    }

    @Test
    public void homeTabShowsBalancesAndUpdatesBankDetails() throws Exception {
        NewAeps aeps = aepsWallet();
        View home = tab(aeps, 0).getView();
        waitFor("bank details", () -> text(home, R.id.bankName).equals("HDFC Bank"));
        // Seeded figures: 1500.00 = 1200.00 usable + 300.00 fund request balance.
        assertEquals("1500.00", text(home, R.id.aepsWalletBalance));
        assertEquals("1200.00", text(home, R.id.UsableWalletBalance));
        assertEquals("300.00", text(home, R.id.FundRequestWalletBalance));
        assertEquals("50100012345678", text(home, R.id.accountNumber));

        // The first click only opens the editable fields; the same button then submits them.
        click(home, R.id.UpdateBankDetails);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_bankDetailsEditable).getVisibility());
        ((Spinner) home.findViewById(R.id.spinner_bankName)).setSelection(1);
        type(home, R.id.ifscCode_editable, "SBIN0000001");
        type(home, R.id.accountNumber_editable, "30099988877");
        type(home, R.id.branchName_editable, "Parliament Street");
        click(home, R.id.UpdateBankDetails);
        // The passbook image is checked before the typed fields.
        assertEquals("Please upload passbook image", ShadowToast.getTextOfLatestToast());

        click(home, R.id.upload3);
        Intent pick = shadowOf(aeps).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The picked URI is served from memory, so the activity can read the image without a media
        // store.
        shadowOf(aeps.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(Base64.getDecoder().decode(PNG)));
        shadowOf(aeps).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        type(home, R.id.ifscCode_editable, "SBIN1");
        click(home, R.id.UpdateBankDetails);
        // This refusal is awaited rather than asserted at once, because it arrives asynchronously.
        waitForToast("Bank details are incomplete");
        type(home, R.id.ifscCode_editable, "SBIN0000001");
        click(home, R.id.UpdateBankDetails);
        waitForToast("Bank details updated");
        // Success closes the wallet; a fresh NewAeps then loads the saved details, with spinner
        // index 1 shown as State Bank of India.
        assertTrue(aeps.isFinishing());

        View reopened = tab(Robolectric.buildActivity(NewAeps.class).setup().get(), 0).getView();
        waitFor("new bank details", () -> text(reopened, R.id.bankName).equals("State Bank of India"));
        assertEquals("30099988877", text(reopened, R.id.accountNumber));
        assertEquals("Parliament Street", text(reopened, R.id.branchName));
    }

    @Test
    public void walletTabsLetGoWhenTheBackendIsUnreachable() throws Exception {
        // A member whose usable balance was never loaded.
        aepsWallet().getSharedPreferences("LoginPrefs", 0).edit().remove("useablebalance").commit();
        // Dialogs shown before this point belong to the earlier wallet, so only later ones are
        // checked.
        int before = ShadowDialog.getShownDialogs().size();
        // Only the form API is redirected, and BaseUrlMain keeps the live backend; AppFlow sets
        // both again before the next test.
        ApiConstants.BaseUrl = unreachable() + "api";
        NewAeps aeps = Robolectric.buildActivity(NewAeps.class).setup().get();
        View transfer = tab(aeps, 1).getView();
        tab(aeps, 2); // and the request list beside it
        // Every loading dialog opened after the mark must be dismissed once its request fails.
        waitFor("no loading dialog", () -> ShadowDialog.getShownDialogs().stream().skip(before).noneMatch(Dialog::isShowing));
        type(transfer, R.id.transactionAmount, "100");
        click(transfer, R.id.transferAmount);
        // With no stored usable balance and no reply, the transfer is refused locally instead of
        // being compared against a missing value.
        assertEquals("balance not loaded yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void transfersMoveTheUsableBalanceAndShowInTheLedgerAndRequests() throws Exception {
        NewAeps aeps = aepsWallet();
        View transfer = tab(aeps, 1).getView();
        waitFor("usable balance", () -> text(transfer, R.id.total_transactionAmount).equals("1200.00"));
        Spinner mode = transfer.findViewById(R.id.spinner_mode);

        // The checks run in order: empty amount, then an amount above the usable balance (1200.01
        // > 1200.00), then no mode.
        click(transfer, R.id.transferAmount);
        assertEquals("please enter amount", ShadowToast.getTextOfLatestToast());
        type(transfer, R.id.transactionAmount, "1200.01");
        click(transfer, R.id.transferAmount);
        assertEquals("please fill correct amount", ShadowToast.getTextOfLatestToast());
        type(transfer, R.id.transactionAmount, "200");
        click(transfer, R.id.transferAmount);
        assertEquals("please select transaction mode", ShadowToast.getTextOfLatestToast());

        // Mode 1 moves money to the main wallet: 1200.00 − 200 = 1000.00. Mode 2 then sends 150 to
        // the bank: 1000.00 − 150 = 850.00.
        mode.setSelection(1);
        click(transfer, R.id.transferAmount);
        waitFor("wallet transfer", () -> text(transfer, R.id.total_transactionAmount).equals("1000.00"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Amount 200.00 transferred"));
        assertEquals("", text(transfer, R.id.transactionAmount));

        type(transfer, R.id.transactionAmount, "150");
        mode.setSelection(2);
        click(transfer, R.id.transferAmount);
        waitFor("bank transfer", () -> text(transfer, R.id.total_transactionAmount).equals("850.00"));

        NewAeps again = Robolectric.buildActivity(NewAeps.class).setup().get();
        ListView ledger = tab(again, 2).getView().findViewById(R.id.walletTransaction_List);
        waitFor("ledger", () -> ledger.getAdapter() != null);
        assertEquals(2, ledger.getCount());
        WalletTransactionBean first = (WalletTransactionBean) ledger.getItemAtPosition(0);
        assertEquals(200.0, first.getAmount(), 0);
        // The ledger balance runs on the AEPS total, not on the usable figure: 1500.00 − 200 =
        // 1300.00.
        assertEquals(1300.0, first.getBalance(), 0);
        assertTrue(first.getNarration().startsWith("Transfer to main wallet"));

        ListView requests = tab(again, 3).getView().findViewById(R.id.withdrawRequest_List);
        waitFor("requests", () -> requests.getAdapter() != null);
        // Only the bank transfer becomes a withdraw request, Pending, against the account shown on
        // the home tab.
        assertEquals(1, requests.getCount());
        WithdrawRequestBean request = (WithdrawRequestBean) requests.getItemAtPosition(0);
        assertEquals(150.0, request.getAmount(), 0);
        assertEquals("HDFC Bank", request.getBank());
        assertEquals("50100012345678", request.getAc());
        assertEquals("Pending", request.getStattus());
    }
}
