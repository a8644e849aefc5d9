/*
 * Shows the toolbar titled "Händler-Aktionen" over the layout, with an Up arrow that acts like
 * Back.
 */
package com.aldalia.base.ui.campaigns;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.aldalia.base.R;

/**
 * Hosts the CampaignsFragment under the toolbar.
 */
public class CampaignsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaigns);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        toolbar.setTitle("Händler-Aktionen");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Enable the Up button
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up finishes this screen through the Back handling, and returning true marks it as
        // handled.
        onBackPressed();
        return true;
    }
}
