/*
 * Drives the recharge and bill-payment screens through AppFlow's helpers, comparing what they show
 * with the replies Backend builds. The recharge test leaves for the circle list and back, and
 * checks that the typed fields and chosen codes survive the trip. The bill tests go from Home's
 * biller dialog to BillFetch, which loads the biller's fields, fetches a bill or takes a typed
 * amount, pays, and opens TransactionSummary. Backend answers arrive after the click, so they are
 * awaited with waitFor or waitForSnackbar. Form checks that answer at once are asserted straight
 * after the click.
 */
package com.TelvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.TelvaFen.Activity.BillFetch;
import com.TelvaFen.Activity.CircleActivity;
import com.TelvaFen.Activity.Home;
import com.TelvaFen.Activity.Mobile;
import com.TelvaFen.Activity.TransactionSummary;
import com.TelvaFen.Utills.ApiConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The recharge form with its circle list, and bill payment. */
public class PaymentsTest extends AppFlow {

    @Test
    public void rechargeFormKeepsItsFieldsAcrossTheCircleList() {
        // Robolectric records a started activity instead of switching to it, so next hands back
        // the Mobile screen the Home click started.
        Home home = home();
        click(root(home), R.id.btn_recharge);
        Mobile mobile = next(home, Mobile.class);
        Spinner operator = mobile.findViewById(R.id.spinner_operator);
        // Position 2 has to be Jio, because the operator code asserted at the end is JO.
        assertEquals("Jio", operator.getItemAtPosition(2));
        operator.setSelection(2);
        type(root(mobile), R.id.et_mobile, "9000011111");
        type(root(mobile), R.id.et_amount, "199");
        // The number and amount are typed before leaving for the circle list, so the asserts on
        // the returned screen show that they were carried across.
        click(root(mobile), R.id.txt_circle);

        CircleActivity circles = next(mobile, CircleActivity.class);
        ListView list = circles.findViewById(R.id.list_circle);
        // Five circles are listed, and the row at index 2 is the one that yields Karnataka and
        // circle code KA.
        assertEquals(5, list.getCount());
        list.getChildAt(2).performClick();

        // Picking a circle starts Mobile again and finishes the list screen. So back is a new
        // Mobile instance, and the asserts below check that the earlier number, amount and
        // operator reappear in it.
        Mobile back = next(circles, Mobile.class);
        assertTrue(circles.isFinishing());
        assertEquals("9000011111", text(root(back), R.id.et_mobile));
        assertEquals("199", text(root(back), R.id.et_amount));
        assertEquals("Karnataka", text(root(back), R.id.txt_circle));
        assertEquals("Jio", ((Spinner) back.findViewById(R.id.spinner_operator)).getSelectedItem());
        // circlecode and operatorcode are static fields on Mobile, so they are read through the
        // class rather than through the screen.
        assertEquals("KA", Mobile.circlecode);
        assertEquals("JO", Mobile.operatorcode);
    }

    /**
     * position is the row picked in Home's biller dialog: 0 gives Tata Play and 1 gives City
     * Power, as the summaries in the two tests show. A null view is enough for performItemClick,
     * which passes the position to the dialog's listener.
     */
    private BillFetch openBiller(Home home, int position) {
        click(root(home), R.id.btn_bill);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, 0);
        return next(home, BillFetch.class);
    }

    @Test
    public void fetchedBillIsPaidFromTheWallet() {
        Home home = home();
        BillFetch bill = openBiller(home, 1);
        // The hint is set only once the getbillerinfo reply arrives, and Backend builds that reply
        // from the biller's params. Waiting for "Consumer Number" therefore waits for that reply.
        waitFor("biller fields", () -> "Consumer Number".contentEquals(((EditText) bill.findViewById(R.id.accountno)).getHint()));
        // Before any fetch, the date-of-birth field is hidden and paying is disabled.
        assertEquals(View.GONE, bill.findViewById(R.id.param_dob).getVisibility());
        assertFalse(bill.findViewById(R.id.paybill).isEnabled());

        // An empty account number is refused on the form itself, so the error is asserted with no
        // wait.
        click(root(bill), R.id.getbill);
        assertNotNull(((EditText) bill.findViewById(R.id.accountno)).getError());
        type(root(bill), R.id.accountno, "CP9999");
        // CP9999 has no entry under the biller's bills, so Backend's billFetch answers status_msg
        // "No bill found for this consumer number", which is what the snackbar shows.
        click(root(bill), R.id.getbill);
        waitForSnackbar(bill, "No bill found for this consumer number");
        assertFalse(bill.findViewById(R.id.paybill).isEnabled());

        type(root(bill), R.id.accountno, "CP1001");
        click(root(bill), R.id.getbill);
        // Paying becomes enabled only after a successful fetch. The 845.50 is the bill amount that
        // Backend's money() formats to two decimals.
        waitFor("bill", () -> bill.findViewById(R.id.paybill).isEnabled());
        assertEquals("Anil Sharma", text(root(bill), R.id.txt_biller_name));
        assertEquals("845.50", text(root(bill), R.id.et_amount));

        click(root(bill), R.id.paybill);
        TransactionSummary summary = next(bill, TransactionSummary.class);
        assertEquals("Account: CP1001", text(root(summary), R.id.txt_accountno));
        assertEquals("Name: Anil Sharma", text(root(summary), R.id.txt_name));
        assertEquals("Amount: 845.50", text(root(summary), R.id.txt_amount));
        assertEquals("Biller: City Power", text(root(summary), R.id.txt_billername));
        assertEquals("Type: electricity", text(root(summary), R.id.txt_bill_type));

        // Logging in again refreshes Balance from Backend's login reply. 4154.50 is 5000.00 −
        // 845.50, so this holds when the member's balance was 5000.00 before the payment. billPay
        // also drops the paid bill, so CP1001 cannot be fetched again from the same backend state.
        login(MEMBER, PASSWORD);
        assertEquals("4154.50", home.getSharedPreferences("LoginPrefs", 0).getString("Balance", null));
    }

    @Test
    public void billWithoutFetchTakesATypedAmount() throws Exception {
        Home home = home();
        BillFetch bill = openBiller(home, 0);
        // Tata Play's getbill button is hidden. In Backend's billPay, a bill must exist only when
        // is_fetch is "1", so here only the amount and the balance are checked.
        waitFor("biller fields", () -> "Subscriber ID".contentEquals(((EditText) bill.findViewById(R.id.accountno)).getHint()));
        assertEquals(View.GONE, bill.findViewById(R.id.getbill).getVisibility());
        type(root(bill), R.id.accountno, "TP55501");
        click(root(bill), R.id.paybill);
        // Paying with no amount is refused on the form with a field error, before any reply.
        assertNotNull(((EditText) bill.findViewById(R.id.et_amount)).getError());

        type(root(bill), R.id.et_amount, "6000");
        click(root(bill), R.id.paybill);
        // 6000 is above the wallet balance, so billPay returns status FAILED with optMsg
        // "Insufficient wallet balance". The snackbar shows the two joined by a space.
        waitForSnackbar(bill, "FAILED Insufficient wallet balance");
        // BaseUrlMain is a static field that later requests also read. The test points it at
        // unreachable() so the pay request fails in transport and a failure AlertDialog appears,
        // then puts the saved URL back afterwards.
        String backendUrl = ApiConstants.BaseUrlMain;
        ApiConstants.BaseUrlMain = unreachable();
        click(root(bill), R.id.paybill);
        waitFor("failure dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ApiConstants.BaseUrlMain = backendUrl;

        type(root(bill), R.id.et_amount, "300");
        click(root(bill), R.id.paybill);
        TransactionSummary summary = next(bill, TransactionSummary.class);
        // The summary shows "300", not "300.00". It repeats the typed amount, unlike the fetched
        // bill's money-formatted 845.50.
        assertEquals("Amount: 300", text(root(summary), R.id.txt_amount));
        assertEquals("Biller: Tata Play", text(root(summary), R.id.txt_billername));
    }
}
