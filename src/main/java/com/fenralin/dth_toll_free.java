/*
 * Only inflates the activity_dth_toll_free layout and looks up its toolbar view.
 */
package com.fenralin;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class dth_toll_free extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dth_toll_free);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

}
