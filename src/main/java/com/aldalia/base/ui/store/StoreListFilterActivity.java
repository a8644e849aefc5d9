/*
 * Builds a single-choice list with "Alle" on top and the passed filters below, and checks the
 * current one. The first tap ends the screen with that choice as the result.
 */
package com.aldalia.base.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.aldalia.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of the "filters" or "Alle"; returns the choice as "currentFilter" (null
 * for "Alle") with result code 100.
 */
public class StoreListFilterActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private List<Filter> filters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list_filter);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        toolbar.setTitle("Filter");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The caller must pass "filters" as a FilterArray, because a missing extra fails here.
        // "currentFilter" may be absent, which means "Alle".
        filters = ((FilterArray) getIntent().getSerializableExtra("filters")).list;
        Filter currentFilter = (Filter) getIntent().getSerializableExtra("currentFilter");

        // Row 0 is "Alle"; the filter came through an extra, so it is matched by id.
        List<String> names = new ArrayList<>();
        names.add("Alle");
        // Stays 0, so "Alle" is checked, when there is no current filter or none of the filters
        // has its id.
        int checked = 0;
        for (Filter filter : filters) {
            names.add(filter.name);
            if (currentFilter != null && currentFilter.id == filter.id) {
                // The filter's row is its list index plus one, so the third filter (index 2)
                // checks row 3.
                checked = names.size() - 1;
            }
        }

        ListView listView = findViewById(R.id.store_list_filter_listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        listView.setItemChecked(checked, true);
        listView.setOnItemClickListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // Undoes the shift by one for the "Alle" row: tapping row 2 returns filters.get(1), and
        // row 0 returns null.
        data.putExtra("currentFilter", position == 0 ? null : filters.get(position - 1));
        // Result code 100 goes back to whoever started this screen. Pressing Back or Up sets no
        // result.
        setResult(100, data);
        finish();
    }
}
