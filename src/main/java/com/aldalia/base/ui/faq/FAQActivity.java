/*
 * Shows the faq_text resource under a toolbar titled "FAQ", whose Up arrow acts like Back.
 */
package com.aldalia.base.ui.faq;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.aldalia.base.R;

/**
 * Shows the questions and answers of the faq_text resource.
 */
public class FAQActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        toolbar.setTitle("FAQ");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Enable the Up button
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView textView = findViewById(R.id.faq_text);
        // getText keeps the styling spans of the resource, such as bold questions, where getString
        // would give plain text.
        textView.setText(getText(R.string.faq_text));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes back as Back does, and returning true marks it as handled.
        onBackPressed();
        return true;
    }
}
