/*
 * Drives the reversal-complaint screen the way a signed-in member would. The test reads a real
 * transaction id from the server's report, fills the form with the wrong and right numbers and the
 * amount, and confirms the warning dialog. It then checks that the success message carries the
 * next complaint number and that the form is reset afterwards.
 */
package app.dmt;

import static app.dmt.RetailerDashboard.*;
import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import portal.TestPortal;

@RunWith(RobolectricTestRunner.class)
public class DthReversalFragmentTest {

    @Test
    public void aComplaintAgainstTheMembersTransactionIsRecorded() throws Exception {
        // Drawer position 3 is the complaint screen. The payment-request test opens the same entry
        // as the screen placed over it.
        DthReversalFragment screen = drawer(open(), 3);
        String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        // The report is asked for yesterday only, in dd/MM/yyyy, and filtered by the wrong number.
        // getJSONObject(0) throws if no row matches, so the test needs a fresh server that holds
        // that recharge dated yesterday.
        String tid = new JSONArray(TestPortal.post("FullReport", "uniqueToken", prefs.getUniqueToken(), "MemberID", "1002",
                "frmDate", yesterday, "toDate", yesterday, "SearchString", "1012345678", "WalletID", "0"))
                .getJSONObject(0).getString("TID"); // the Tata Play recharge to the wrong VC number
        screen.wrongIdField.setText("1012345678");
        screen.txIdField.setText(tid);
        screen.rightIdField.setText("1012345679");
        screen.amountField.setText("300");
        screen.submitButton.performClick();
        press("Confirm Genuine Complain fake entry suspend you", android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals("Complaint No. 1 registered: reversal of TID " + tid + " from 1012345678 to 1012345679, Rs 300",
                message(alert("Success")));
        // An empty id field after success shows that the screen clears its inputs, so the next
        // complaint starts from a blank form.
        assertEquals("", screen.txIdField.getText().toString());
    }
}
