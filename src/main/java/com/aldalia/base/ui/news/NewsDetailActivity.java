/*
 * Displays one news item whose title and body arrive as the "Titel" and "Text" string extras that
 * NewsFragment puts on its click intent; the title goes to the toolbar and the body to a text
 * view.
 */
package com.aldalia.base.ui.news;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.aldalia.base.R;

public class NewsDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_detail);

        // Get the message from the intent
        String titel = getIntent().getStringExtra("Titel");
        String text = getIntent().getStringExtra("Text");

        // Show toolbar with back button
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        toolbar.setTitle(titel);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Enable the Up button
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The body is set as plain text, so unlike the perk detail screen no HTML is parsed here.
        TextView textView = findViewById(R.id.news_detail_text);
        textView.setText(text);
    }
}
