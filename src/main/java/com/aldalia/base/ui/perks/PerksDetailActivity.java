/*
 * Shows one perk, passed as a Serializable "Perk" extra, with its image and HTML description.
 * onCreate renders image and text at once, then starts a NetworkOperation that loads stores and
 * store groups, from cache if they were loaded within the last hour. When that finishes, the
 * perk's store and store group are looked up by reference and showImage and showText render again.
 * The store and storeGroup fields are shared between that result, showText and the map button
 * handler.
 */
package com.aldalia.base.ui.perks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.aldalia.base.R;
import com.aldalia.base.manager.StorageManager;
import com.aldalia.base.manager.Utilities;
import com.aldalia.base.manager.model.Perk;
import com.aldalia.base.manager.model.Store;
import com.aldalia.base.manager.model.StoreGroup;
import com.aldalia.base.network.AdvancedNetworkManager;
import com.aldalia.base.ui.store.StoreDetailActivity;
import com.aldalia.base.ui.store.StoreListActivity;
import com.aldalia.base.ui.store.StoreMapActivity;

import java.util.Date;

public class PerksDetailActivity extends AppCompatActivity {

    /**
     * Read from the intent in onCreate; every later step dereferences it directly.
     */
    private Perk perk;
    /**
     * Both stay null until a store load succeeds and resolves the perk's references; showText uses
     * them to choose which button to show.
     */
    private Store store;
    private StoreGroup storeGroup;

    private TextView textView;
    private ImageView imageView;
    private Button mapButton;
    private Button storeGroupButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_perks_detail);

        perk = (Perk) getIntent().getSerializableExtra("Perk");

        // Show toolbar with back button
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        toolbar.setTitle(perk.titel);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Enable the Up button
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Find views
        imageView = findViewById(R.id.perks_detail_image);
        textView = findViewById(R.id.perks_detail_text);

        // Setup buttons
        mapButton = findViewById(R.id.perks_detail_button_map);
        mapButton.setOnClickListener(view -> {
            // The map button is visible only after showText has found a store, so store is set
            // when this runs.
            Intent intent = new Intent(this, StoreMapActivity.class);
            intent.putExtra("singleMode", true);
            intent.putExtra("singleLocationStore", store);

            startActivity(intent);
        });

        storeGroupButton = findViewById(R.id.perks_detail_button_storegroup);
        storeGroupButton.setOnClickListener(view -> {
            Intent intent = new Intent(this, StoreListActivity.class);
            // The list is filtered by the perk's own group reference, not by the resolved
            // storeGroup.
            intent.putExtra("StoreGroupRef", perk.storeGroupRef);
            intent.putExtra("title", "Händlerliste für Vorteil");

            startActivity(intent);
        });

        // Setup UI content
        showImage();
        showText();

        // Use cached store data if it was loaded within the last hour
        Date lastFetchTimestamp = StorageManager.getTimestampDataLoaded(this, AdvancedNetworkManager.Action.Angebote);
        // 3600 * 1000 ms is one hour; a fetch 20 minutes ago gives 1,200,000 < 3,600,000, so the
        // cache is used.
        boolean useCachedData = ((new Date()).getTime() - lastFetchTimestamp.getTime()) < (3600 * 1000);

        NetworkOperation operation = new NetworkOperation();
        operation.context = this;
        operation.execute(useCachedData);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Shows the perk image, or hides the image view if there is none
     */
    private void showImage() {
        // Runs again after the store load and requests the same URL a second time.
        String url = AdvancedNetworkManager.getImageUrlForPath(perk.imagePath);

        // Set image view's visibility
        if (url != null) {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(url).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the whole text on each call, so the second call after the store load replaces the
     * first rendering rather than adding to it.
     */
    private void showText() {
        // Hide map button --> displayed if store data loaded
        mapButton.setVisibility(View.GONE);

        // Set text content
        String htmlString = "<div style='text-align: center; display: inline-block'>";
        htmlString += ("<strong>" + perk.titel + "</strong>");
        htmlString += ("<br>" + perk.dateString + "</div>");
        htmlString += perk.beschreibung;

        // Title, date and description form one HTML string, so any markup inside the description
        // is rendered as well.
        Spanned spanned = Html.fromHtml(htmlString);
        textView.setText(spanned);

        // A store group takes precedence: when both resolve, only the group button shows and no
        // store details are appended.
        if (storeGroup != null) {
            storeGroupButton.setVisibility(View.VISIBLE);
        } else if (store != null) {
            mapButton.setVisibility(View.VISIBLE);
            // Three breaks separate the description from the store details built by
            // StoreDetailActivity.createStoreText.
            textView.setText(
                    TextUtils.concat(spanned, Html.fromHtml("<br><br><br>"), StoreDetailActivity.createStoreText(this, store, null))
            );
        }
    }

    private class NetworkOperation extends AsyncTask<Boolean, Void, StorageManager.StoresResponse> {

        Context context;
        AdvancedNetworkManager.ErrorException exception;

        @Override
        protected StorageManager.StoresResponse doInBackground(Boolean... useCache) {
            StorageManager.StoresResponse response = null;

            try {
                response = StorageManager.getStores(context, useCache[0]);
            } catch (AdvancedNetworkManager.ErrorException e) {
                exception = e;
            }

            return response;
        }

        @Override
        protected void onPostExecute(StorageManager.StoresResponse result) {
            super.onPostExecute(result);
            // A destroyed activity has nothing left to show, and no image may be loaded for it.
            if (isDestroyed()) return;

            // A failed load leaves the content rendered in onCreate unchanged and shows no error.
            if (result == null) {
                return;
            }

            // Get store & storegroup for own ref
            store = Utilities.getStoreForRef(perk.storeRef, result.stores);
            storeGroup = Utilities.getStoreGroupForRef(perk.storeGroupRef, result.storeGroups);

            // Both run again now that store and storeGroup are set, on the UI thread where the
            // click handlers also read them.
            showImage();
            showText();
        }
    }
}
