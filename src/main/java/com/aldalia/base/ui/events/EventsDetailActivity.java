/*
 * Shows one event's title, organizer, date and body in a single TextView, with the first three
 * lines centred and the title in bold. The values arrive as Intent extras under the keys Titel,
 * Text, Veranstalter and Datum, which EventsFragment fills when a row is tapped; onCreate reads
 * them before setting the toolbar title and the text.
 */
package com.aldalia.base.ui.events;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.aldalia.base.R;

public class EventsDetailActivity extends AppCompatActivity {

    private String titel = "";

    private String text = "";

    private String veranstalter = "";

    private String datum = "";

    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_detail);
        titel = getIntent().getStringExtra("Titel");
        text = getIntent().getStringExtra("Text");
        veranstalter = getIntent().getStringExtra("Veranstalter");
        datum = getIntent().getStringExtra("Datum");
        // Get the toolbar view inside the activity layout
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        toolbar.setTitle(titel);
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar actionBar = getSupportActionBar();

        // Enable the Up button
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        textView = findViewById(R.id.events_detail_text);
        showText();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void showText() {
        String allText = titel + "\n" + veranstalter + "\n" + datum + "\n\n" + text;
        SpannableString spannable = new SpannableString(allText);
        // The bold span covers only the title characters.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, titel.length(), 0);
        // The centred span ends where the body begins, at allText.length() - text.length(). With
        // titel "Ab", veranstalter "Cd", datum "Ef" and text "Gh", allText has 12 characters, so
        // 0..10 is centred, including the blank line, and 10..12 keeps normal alignment.
        spannable.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, allText.length() - text.length(), 0);
        spannable.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), allText.length() - text.length(), allText.length(), 0);
        textView.setText(spannable);
    }
}
