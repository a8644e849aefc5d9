/*
 * Shows the text of the contact_info_text resource with the installed app version appended, under
 * a toolbar whose Up arrow acts like Back.
 */
package com.aldalia.base.ui.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.aldalia.base.R;
import com.aldalia.base.manager.StorageManager;

/**
 * Shows the contact and about text with the installed app version.
 */
public class ContactInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        toolbar.setTitle("Über diese App");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Enable the Up button
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView textView = findViewById(R.id.contact_info_text);
        // getText and TextUtils.concat keep any styling spans of the resource text, which a plain
        // String join would drop. The version line comes after a blank line.
        textView.setText(TextUtils.concat(getText(R.string.contact_info_text), "\n\nVersion: " + StorageManager.getAppVersion(this)));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes back as Back does, and returning true marks it as handled.
        onBackPressed();
        return true;
    }
}
