/*
 * Moves focus among four one-character OTP boxes: typing a character moves focus forward, and
 * clearing a box moves it back. One watcher is attached per box. The view's id picks the case, and
 * the array must hold the four boxes in order 0 to 3, matching ids box1 to box4.
 */
package app.dashboard;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.fenralin.R;

public class OtpTextWatcher implements TextWatcher{

    /**
     * The box whose id selects the switch case. It should be the EditText this watcher is attached
     * to.
     */
    private View box;
    private final EditText[] otpBoxes;

    public OtpTextWatcher(View view, EditText[] otpBoxes){
        this.otpBoxes=otpBoxes;
        this.box=view;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {

    }

    /**
     * Box 2 getting "7" has length 1, so focus goes to otpBoxes[2]. Clearing box 2 gives length 0,
     * so focus goes to otpBoxes[0]. Lengths above 1 leave focus unchanged.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // get entered text
        String text = editable.toString();
        EditText nextBox = null;


        switch (box.getId()){
            case R.id.otp_edit_box1:
                // Box 1 has no previous box, so clearing it leaves focus where it is.
                if(text.length()==1){
                    nextBox=otpBoxes[1];
                }
                else{
                    return;
                }
                break;
            case R.id.otp_edit_box2:
                if(text.length()==1){
                    nextBox=otpBoxes[2];
                }
                else if(text.length()==0){
                    nextBox=otpBoxes[0];
                }
                else {
                    return;
                }
                break;
            case R.id.otp_edit_box3:
                if(text.length()==1){
                    nextBox=otpBoxes[3];
                }
                else if(text.length()==0){
                    nextBox=otpBoxes[1];
                }
                else {
                    return;
                }
                break;
            case R.id.otp_edit_box4:
                // Box 4 is the last box, so typing into it keeps focus there. Only clearing it
                // moves focus back.
                if(text.length()==0){
                    nextBox=otpBoxes[2];
                }
                else {
                    return;
                }
                break;
            default:
                // Ids that are not one of the four boxes return here, so nextBox is never null
                // when focus is requested.
                return;
        }

        nextBox.requestFocus();
    }
}
