/*
 * Runs the DMT receipt tab end to end: it sets the start date three days back with the date
 * picker, loads the list, opens a receipt and shares it. The share is followed from the chooser
 * intent to its content URI and then to the file under external storage, whose first bytes must be
 * a PNG header.
 */
package app.dmt;

import static app.dmt.SenderSearchFragmentTest.click;
import static app.dmt.SenderSearchFragmentTest.dashboard;
import static app.dmt.SenderSearchFragmentTest.dialogWith;
import static app.dmt.SenderSearchFragmentTest.idle;
import static app.dmt.SenderSearchFragmentTest.rows;
import static app.dmt.SenderSearchFragmentTest.tab;
import static app.dmt.SenderSearchFragmentTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;

/** Job 5 of the DMT tab: the member's transfers within the dates, a receipt drawn and shared as a PNG. */
@RunWith(RobolectricTestRunner.class)
public class DmtStatementFragmentTest {

    @Test
    public void listsTransfersWithinTheDatesAndSharesAReceiptPng() throws Exception {
        DashboardActivity activity = dashboard("9000000002");
        // Storage permissions are granted before the tab opens, because the shared receipt is read
        // back from external storage below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DmtStatementFragment statement = tab(activity, R.id.bottomNavigationReciept);
        View screen = statement.getView();
        idle();

        LocalDate from = LocalDate.now().minusDays(3);
        click(screen, R.id.tvFrom);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so the LocalDate month is reduced by 1, and the positive
        // button applies the date.
        picker.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(screen, R.id.btnGo);
        ListView list = screen.findViewById(R.id.gridMember);
        rows(list, 1);

        screen.findViewById(R.id.btnGo).performClick(); // a row tapped while the reload is pending
        list.performItemClick(null, 0, 0);
        idle();
        // The one transfer in range opens a receipt naming RAKESH KUMAR with a total of 1010.
        View receipt = dialogWith("Receipt:").getWindow().getDecorView();
        assertEquals("RAKESH KUMAR", text(receipt, R.id.tvBeneficiaryName));
        assertEquals("1010", text(receipt, R.id.tvTotalAmount));
        click(receipt, R.id.btnShare);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri png = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", png.getScheme());
        assertEquals("com.fenralin.provider", png.getAuthority());
        // The URI path starts with external_files; the rest is the file's path under external
        // storage.
        File file = new File(Environment.getExternalStorageDirectory(), png.getPath().replaceFirst("^/external_files/", ""));
        // Only the first four bytes are compared, the start of the PNG signature.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(Files.readAllBytes(file.toPath()), 4));
    }
}
