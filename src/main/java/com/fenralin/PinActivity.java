package com.fenralin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * First step of setting a new PIN. The four digits typed here are kept in pinInput, and
 * ReEnterPinActivity asks for them again and compares.
 */
public class PinActivity extends Activity {

    /**
     * Read by ReEnterPinActivity.verifyPin; null until a PIN has been typed here.
     */
    public static String pinInput;
    TextView titleText;
    EditText box1, box2,box3, box4;
    String typed = "";
    TextView numocero,numuno,numdos,numtres,numcuatro,numcinco,numseis,numsiete,numocho,numnueve
            ,btncancel;

    TextView confirmpinsignview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        titleText = (TextView) findViewById(R.id.tvTitle);
        numuno = (TextView) findViewById(R.id.textNumber1);
        numdos = (TextView) findViewById(R.id.textNumber2);
        numtres = (TextView) findViewById(R.id.textNumber3);
        numcuatro = (TextView) findViewById(R.id.textNumber4);
        numcinco = (TextView) findViewById(R.id.textNumber5);
        numseis = (TextView) findViewById(R.id.textNumber6);
        numsiete = (TextView) findViewById(R.id.textNumber7);
        numocho = (TextView) findViewById(R.id.textNumber8);
        numnueve = (TextView) findViewById(R.id.textNumber9);
        numocero = (TextView) findViewById(R.id.textNumber0);
        box1 = (EditText) findViewById(R.id.pin1);
        box2 = (EditText) findViewById(R.id.pin2);
        box3 = (EditText) findViewById(R.id.pin3);
        box4 = (EditText) findViewById(R.id.pin4);

        btncancel = (TextView) findViewById(R.id.tvClear);
        btncancel.setText("<<");

        confirmpinsignview = (TextView) findViewById(R.id.TickSign);
        confirmpinsignview.setText("\u2713");

        titleText.setText("Enter New PIN");
        // TYPE_NULL keeps the soft keyboard away, so digits can only come from the on-screen
        // keypad.
        box1.setInputType(InputType.TYPE_NULL);
        box2.setInputType(InputType.TYPE_NULL);
        box3.setInputType(InputType.TYPE_NULL);
        box4.setInputType(InputType.TYPE_NULL);

        box1.setBackgroundResource(R.drawable.pin);
        box2.setBackgroundResource(R.drawable.pin);
        box3.setBackgroundResource(R.drawable.pin);
        box4.setBackgroundResource(R.drawable.pin);

        setupKeypad();
    }

    public void setupKeypad() {
        numuno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("1");
            }
        });
        numdos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("2");
            }
        });
        numtres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("3");
            }
        });
        numcuatro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("4");
            }
        });
        numcinco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("5");
            }
        });
        numseis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("6");
            }
        });
        numsiete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("7");
            }
        });
        numocho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("8");
            }
        });
        numnueve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("9");
            }
        });
        numocero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("0");
            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int x = typed.length();
                if (x == 1) {
                    box1.setBackgroundResource(R.drawable.pin);
                } else if (x == 2) {
                    box2.setBackgroundResource(R.drawable.pin);
                } else if (x == 3) {
                    box3.setBackgroundResource(R.drawable.pin);
                } else if (x == 4) {
                    box4.setBackgroundResource(R.drawable.pin);
                }

                if (typed.length() > 0)
                    typed = typed.substring(0, typed.length() - 1);
            }
        });
    }

    /**
     * Adds one keypad digit and fills the matching box. The fourth digit calls savePin.
     */
    public void appendDigit(String value) {
        typed += value.trim();
        int x = typed.length();
        if (x == 1) {
            box1.setBackgroundResource(R.drawable.pin_input);
        } else if (x == 2) {
            box2.setBackgroundResource(R.drawable.pin_input);
        } else if (x == 3) {
            box3.setBackgroundResource(R.drawable.pin_input);
        } else if (x == 4) {
            box4.setBackgroundResource(R.drawable.pin_input);
        }

        if (typed.length() == 4) {
            savePin();
        }
    }

    /**
     * Keeps the four digits for ReEnterPinActivity, which replaces this screen.
     */
    public void savePin() {
        pinInput = typed;
        Intent intent = new Intent(getApplicationContext(), ReEnterPinActivity.class);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(intent);
        finish();
    }
}
