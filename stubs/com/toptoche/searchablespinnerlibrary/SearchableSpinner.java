/*
 * Stand-in for the SearchableSpinner library (com.toptoche.searchablespinnerlibrary), which no
 * registry serves: a plain Spinner under the library's name, with only the constructor that
 * layout inflation calls. The app uses nothing beyond Spinner's own members on it (setAdapter,
 * setSelection, getSelectedItemPosition, setOnItemSelectedListener); the library's search dialog
 * is not reproduced, so the list opens as an ordinary dropdown.
 */
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
