/*
 * Screen whose toolbar title follows the News.NewsType passed under the "extra" intent key, the
 * same key NewsFragment reads from its host activity's intent; any other extra, or none, leaves
 * the title "News". The toolbar's Up arrow acts like Back.
 */
package com.aldalia.base.ui.news;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.aldalia.base.R;
import com.aldalia.base.manager.model.News;

import java.io.Serializable;

public class NewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news);

        Serializable extra = getIntent().getSerializableExtra("extra");
        String title = "News";
        // instanceof is false for null, so a missing extra keeps the default title.
        if (extra instanceof News.NewsType) {
            title = ((News.NewsType) extra).getTitle();
        }

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Enable the Up button
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
