/*
 * Robolectric tests of DmtActivity, run against TestPortal with the type, click, text and
 * dialogWith helpers from SenderSearchFragmentTest. The first test goes from an IFSC look-up,
 * through a paid account verification and a 500 payout, to the balance menu. It checks the balance
 * both on the server and in preferences. The second test checks the IFSC field after the pay mode
 * changes away and back.
 */
package com.fenralin.Retailer;

import static app.dmt.SenderSearchFragmentTest.click;
import static app.dmt.SenderSearchFragmentTest.dialogWith;
import static app.dmt.SenderSearchFragmentTest.text;
import static app.dmt.SenderSearchFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenralin.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dashboard.PrefStore;
import portal.TestPortal;

/** Job 7: the bank payout screen, started by the host: IFSC look-up, verify (fee), payout (amount + slab charge), live balance. */
@RunWith(RobolectricTestRunner.class)
public class DmtActivityTest {

    @Test
    public void looksUpVerifiesPaysOutAndShowsTheLiveBalance() throws Exception {
        TestPortal.fresh();
        PrefStore prefs = TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000002");
        prefs.saveValue("VOICE", "TRUE"); // as MainActivity seeds it when the app starts
        DmtActivity activity = Robolectric.buildActivity(DmtActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();

        // Typing the IFSC starts the look-up; the test waits until the bank details line shows the
        // branch that came back.
        type(screen, R.id.etIFSC, "SBIN0000001");
        TestPortal.await(() -> text(screen, R.id.tvBankDetails).equals("State Bank of India, Jaipur Main, Jaipur, Rajasthan"));
        type(screen, R.id.etAccount, "30112233445");
        type(screen, R.id.etReAccount, "30112233445");
        type(screen, R.id.etAmount, "500");
        type(screen, R.id.etReAmount, "500");

        click(screen, R.id.btnVerifyAccount);
        View verify = dialogWith("Verification charges may be apply").getWindow().getDecorView();
        // 1234 is typed as the password in both the verification dialog and the payout dialog.
        type(verify, R.id.etPassword, "1234");
        click(verify, R.id.btnPTransfer);
        TestPortal.await(() -> text(screen, R.id.tvBankDetails).contains("holder RAKESH KUMAR"));

        click(screen, R.id.btnTransfer);
        View pay = dialogWith("Amount:500").getWindow().getDecorView();
        type(pay, R.id.etPassword, "1234");
        click(pay, R.id.btnPTransfer);
        // Waits for the success dialog; by then the account field must have been cleared.
        dialogWith("Rs 500 sent to A/c 30112233445 (RAKESH KUMAR) by IMPS");
        assertEquals("", text(screen, R.id.etAccount));
        // Expected DMT balance: 8000, less 4 for verification, the 500 paid out and a 10 slab
        // charge, which gives 7486.
        double left = 8000 - 4 - 500 - 10;
        assertEquals(left, new JSONArray(TestPortal.post("GetBal", "uniqueToken", prefs.getUniqueToken(), "MemberID", "1002"))
                .getJSONObject(0).getDouble("Dmt_Balance"), 0.001);

        shadowOf(activity).clickMenuItem(R.id.action_balance);
        // The dialog shows the balance cast to int, "DMT Balance:7486", and the same value must be
        // saved in preferences.
        dialogWith("DMT Balance:" + (int) left);
        assertEquals(left, Double.parseDouble(prefs.getDmtBalance()), 0.001);
    }

    @Test
    public void theIfscFieldStaysACapitalsTextFieldWhenIfscIsPickedAgain() throws Exception {
        TestPortal.fresh();
        TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000002");
        DmtActivity activity = Robolectric.buildActivity(DmtActivity.class).setup().get();
        Spinner mode = activity.findViewById(R.id.spPayMode);
        // Each selection is followed by idling so the spinner's listener runs. Going back to IFSC
        // must restore both the field's visibility and its capitals text input type.
        mode.setSelection(1); // UPI
        shadowOf(Looper.getMainLooper()).idle();
        mode.setSelection(0); // IFSC-Account
        shadowOf(Looper.getMainLooper()).idle();
        EditText ifsc = activity.findViewById(R.id.etIFSC);
        assertEquals(View.VISIBLE, ifsc.getVisibility());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, ifsc.getInputType());
    }
}
