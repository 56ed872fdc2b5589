/*
 * Second PIN entry screen. A custom on-screen keypad builds a four-digit string in typed and
 * shades one box per digit. Once four digits exist, verifyPin compares them with
 * PinActivity.pinInput. A match hands the PIN to PrefStore.setUserPin, opens DashboardActivity and
 * finishes; a mismatch shows a toast, empties the boxes and restarts entry. Only the digit keys
 * and the clear key change typed, because the boxes take no keyboard input.
 */
package com.fenralin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.dashboard.PrefStore;

public class ReEnterPinActivity extends Activity {

    PrefStore sessionHelper;
    TextView titleText;
    /**
     * Display-only boxes whose background, not their text, shows how many digits typed holds.
     */
    EditText box1, box2,box3, box4;
    /**
     * Digits entered so far; in the shown flows reaching four always runs verifyPin, which either
     * finishes the screen or resets this to empty.
     */
    String typed = "";
    TextView digit0,digit1,digit2,digit3,digit4,digit5,digit6,digit7,digit8,digit9
            ,clearKey;

    TextView confirmpinsignview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        sessionHelper = new PrefStore(this);

        titleText = (TextView) findViewById(R.id.tvTitle);
        digit1 = (TextView) findViewById(R.id.textNumber1);
        digit2 = (TextView) findViewById(R.id.textNumber2);
        digit3 = (TextView) findViewById(R.id.textNumber3);
        digit4 = (TextView) findViewById(R.id.textNumber4);
        digit5 = (TextView) findViewById(R.id.textNumber5);
        digit6 = (TextView) findViewById(R.id.textNumber6);
        digit7 = (TextView) findViewById(R.id.textNumber7);
        digit8 = (TextView) findViewById(R.id.textNumber8);
        digit9 = (TextView) findViewById(R.id.textNumber9);
        digit0 = (TextView) findViewById(R.id.textNumber0);
        box1 = (EditText) findViewById(R.id.pin1);
        box2 = (EditText) findViewById(R.id.pin2);
        box3 = (EditText) findViewById(R.id.pin3);
        box4 = (EditText) findViewById(R.id.pin4);

        box1Select = true;
        clearKey = (TextView) findViewById(R.id.tvClear);
        clearKey.setText("<<");


        // The tick keeps the check mark throughout; the clear key later only changes its colour.
        confirmpinsignview = (TextView) findViewById(R.id.TickSign);
        confirmpinsignview.setText("\u2713");


        titleText.setText("Re Enter New PIN");
        // TYPE_NULL stops the soft keyboard from editing the boxes, so typed and the box
        // backgrounds stay in step.
        box1.setInputType(InputType.TYPE_NULL);
        box2.setInputType(InputType.TYPE_NULL);
        box3.setInputType(InputType.TYPE_NULL);
        box4.setInputType(InputType.TYPE_NULL);

        // Every box starts with the empty pin drawable; pin_input marks a filled position.
        box1.setBackgroundResource(R.drawable.pin);
        box2.setBackgroundResource(R.drawable.pin);
        box3.setBackgroundResource(R.drawable.pin);
        box4.setBackgroundResource(R.drawable.pin);

        box1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                box1Select = true;
            }
        });
        box2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                box2Select = true;
            }
        });
        box3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                box3Select = true;
            }
        });
        box4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                box4Select = true;
            }
        });

        // Keypad listeners are attached last, after every view they use has been found.
        setupKeypad();
    }

    boolean box1Select, box2Select, box3Select, box4Select;

    /**
     * Wires each digit view to appendDigit with its own character, and the clear key to deleting
     * the last digit.
     */
    public void setupKeypad() {
        digit1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("1");
            }
        });
        digit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("2");
            }
        });
        digit3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("3");
            }
        });
        digit4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("4");
            }
        });
        digit5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("5");
            }
        });
        digit6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("6");
            }
        });
        digit7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("7");
            }
        });
        digit8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("8");
            }
        });
        digit9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("9");
            }
        });
        digit0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("0");
            }
        });
        clearKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box to empty matches the length before deletion: with typed "12", box2 goes
                // back to pin and typed becomes "1".
                int digitCount = typed.length();
                if (digitCount == 1) {
                    box1.setBackgroundResource(R.drawable.pin);
                } else if (digitCount == 2) {
                    box2.setBackgroundResource(R.drawable.pin);
                } else if (digitCount == 3) {
                    box3.setBackgroundResource(R.drawable.pin);
                } else if (digitCount == 4) {
                    box4.setBackgroundResource(R.drawable.pin);
                }

                // The guard keeps an empty string away from substring(0, -1), which would throw.
                if (typed.length() > 0)
                    typed = typed.substring(0, typed.length() - 1);

                // The tick turns green only when exactly four digits remain; otherwise it takes
                // the theme primary colour.
                if (typed.length() == 4) {
                    confirmpinsignview.setText("\u2713");
                    confirmpinsignview.setTextColor(Color.parseColor("#017539"));
                    verifyPin();
                }
                else {
                    confirmpinsignview.setText("\u2713");
                    confirmpinsignview.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        });
    }

    /**
     * Adds one keypad character, shades the box for the new length and verifies when the length
     * reaches four. Example: typed "123" plus "4" gives "1234", box4 turns pin_input, and
     * verifyPin runs.
     */
    public void appendDigit(String value) {
        typed += value.trim();
        int digitCount = typed.length();
        if (digitCount == 1) {
            box1.setBackgroundResource(R.drawable.pin_input);
        } else if (digitCount == 2) {
            box2.setBackgroundResource(R.drawable.pin_input);
        } else if (digitCount == 3) {
            box3.setBackgroundResource(R.drawable.pin_input);
        } else if (digitCount == 4) {
            box4.setBackgroundResource(R.drawable.pin_input);
        }

        if (typed.length() == 4) {
            verifyPin();
        }
    }

    public void verifyPin() {
        if (typed.length() == 4) {
            // Exact String.equals match against the PIN held in PinActivity.pinInput.
            if(PinActivity.pinInput.equals(typed)){
                // The confirmed PIN is saved through PrefStore before the dashboard opens.
                sessionHelper.setUserPin(typed);
                Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
                // finish takes this screen off the back stack, so Back from the dashboard does not
                // return to PIN entry.
                finish();
            }
            else{
                // On a mismatch all four boxes return to empty and typed is cleared, so the next
                // key press starts again at box1.
                Toast.makeText(getApplicationContext(), "Pin Not Match", Toast.LENGTH_LONG).show();
                box1.setBackgroundResource(R.drawable.pin);
                box2.setBackgroundResource(R.drawable.pin);
                box3.setBackgroundResource(R.drawable.pin);
                box4.setBackgroundResource(R.drawable.pin);
                typed = "";
            }

        } else {
            // Reached only when typed is not four long; it resets the boxes and typed just as a
            // mismatch does.
            Toast.makeText(getApplicationContext(), "Pin must be 4 digit long", Toast.LENGTH_LONG).show();
            box1.setBackgroundResource(R.drawable.pin);
            box2.setBackgroundResource(R.drawable.pin);
            box3.setBackgroundResource(R.drawable.pin);
            box4.setBackgroundResource(R.drawable.pin);
            typed = "";
        }
    }
}
