/*
 * Checks two InputValidator behaviours under Robolectric: getErrorMessage gives each Volley error
 * type its own user message, and validateMobileNumber rejects a short number and puts an error on
 * the field.
 */
package app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {
    /**
     * Builds an EditText on the Robolectric application context, so the validator has a real view
     * to set its error on.
     */
    private EditText field(String text) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText(text);
        return editText;
    }

    @Test
    public void volleyErrorsGetTheirOwnMessage() {
        assertEquals("Cannot connect to Internet...Please check your connection!", InputValidator.getErrorMessage(new NoConnectionError()));
        assertEquals("Authorisation Failed...Please check your Password!", InputValidator.getErrorMessage(new AuthFailureError()));
        assertEquals("Connection TimeOut! Please check your internet connection.", InputValidator.getErrorMessage(new TimeoutError()));
        // A plain VolleyError matches none of the three subclasses above, so it gets the general
        // message.
        assertEquals("Unable to Process your Request Please try Again...", InputValidator.getErrorMessage(new VolleyError()));
    }

    @Test
    public void mobileNumberRuleSetsTheFieldError() {
        EditText bad = field("12345");
        assertFalse(InputValidator.validateMobileNumber(bad));
        // A rejected number also leaves an error on the field, while a ten-digit number passes.
        assertTrue(bad.getError() != null);
        assertTrue(InputValidator.validateMobileNumber(field("9876543210")));
    }
}
