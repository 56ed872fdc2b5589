/*
 * Lets the user pick a role: each button stores a role name and a type code in PrefStore, then
 * opens DashboardActivity.
 */
package com.fenralin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.dashboard.PrefStore;

public class ChooseActivity extends AppCompatActivity {

    Button btnRetailer;
    Button btnDistributor;

    PrefStore session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose);
        session = new PrefStore(this);
        btnDistributor = (Button) findViewById(R.id.btnDistri);
        btnRetailer = (Button) findViewById(R.id.btnRetailer);
        btnDistributor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // BaseActivity treats any role other than "retailer" as distributor, so "distri"
                // selects the distributor menus there.
                session.setUserChoose("distri");
                session.setType("1");
                // This activity is not finished, so backing out of the dashboard returns here.
                Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
            }
        });

        btnRetailer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this value, compared ignoring case, selects the retailer menu, icons and
                // dashboard in BaseActivity.
                session.setUserChoose("retailer");
                session.setType("2");
                Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);

            }
        });

    }
}
