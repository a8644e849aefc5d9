/*
 * Places a marker for each store that has a location and moves the camera to show them. The map
 * and the store list arrive separately (the map from getMapAsync, the list from an intent extra or
 * a background load), and showStores draws only once both are there. A marker links back to its
 * store through a map, so tapping its info window can open that store's details.
 */
package com.aldalia.base.ui.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.aldalia.base.R;
import com.aldalia.base.manager.StorageManager;
import com.aldalia.base.manager.model.Store;
import com.aldalia.base.network.AdvancedNetworkManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the stores with coordinates on a map: all of them, or with the extra "singleMode" only the
 * "singleLocationStore". A tap on a marker's info window opens that store's details.
 */
public class StoreMapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

    /**
     * Null until onMapReady, which is one of the two conditions for drawing.
     */
    private GoogleMap map;
    /**
     * Null until it is set from the extra or by the load, which is the other condition.
     */
    private List<Store> stores;
    /**
     * Rebuilt on each draw, together with the map's markers.
     */
    private final Map<Marker, Store> markerStores = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_map);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        toolbar.setTitle("Karte");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // In single mode no network load runs: the one store comes from the intent, so stores is
        // set before the map is ready.
        if (getIntent().getBooleanExtra("singleMode", false)) {
            stores = Collections.singletonList((Store) getIntent().getSerializableExtra("singleLocationStore"));
        } else {
            NetworkOperation operation = new NetworkOperation();
            operation.context = this;
            // true lets StorageManager answer from its cache.
            operation.execute(true);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.store_map);
        // The map comes back later on the main thread. It may arrive before or after the stores,
        // and showStores handles either order.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnInfoWindowClickListener(this);
        showStores();
    }

    /**
     * Runs when both the map and the stores are there, whichever comes last.
     */
    private void showStores() {
        if (map == null || stores == null) return;

        // Clearing the map and the lookup together keeps a second draw from leaving stale markers
        // or keys.
        map.clear();
        markerStores.clear();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        LatLng lastLocation = null;
        for (Store store : stores) {
            LatLng location = store.getLocation();
            // Stores without coordinates get no marker and do not count toward the camera choice.
            if (location == null) continue;

            Marker marker = map.addMarker(new MarkerOptions().position(location).title(store.name).snippet(store.getGeoCodeAdress()));
            markerStores.put(marker, store);
            bounds.include(location);
            lastLocation = location;
        }

        // One marker is centred at zoom 15, because bounds around a single point have no extent to
        // fit. Two or more are fitted with 100 px of padding. With no markers the camera stays
        // where it is.
        if (markerStores.size() == 1) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLocation, 15));
        } else if (markerStores.size() > 1) {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Null for a marker this activity did not put into the lookup, so such a tap does nothing.
        Store store = markerStores.get(marker);
        if (store != null) {
            Intent intent = new Intent(this, StoreDetailActivity.class);
            intent.putExtra("store", store);
            startActivity(intent);
        }
    }

    private class NetworkOperation extends AsyncTask<Boolean, Void, List<Store>> {

        /**
         * Set before execute, because doInBackground passes it to StorageManager.
         */
        Context context;
        /**
         * Set on the background thread when loading fails, and read in onPostExecute after the
         * task ends.
         */
        AdvancedNetworkManager.ErrorException exception;

        @Override
        protected List<Store> doInBackground(Boolean... useCache) {
            try {
                // Only the ErrorException is caught here, and it turns into a null result.
                return StorageManager.getStores(context, useCache[0]).stores;
            } catch (AdvancedNetworkManager.ErrorException e) {
                exception = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Store> result) {
            super.onPostExecute(result);

            // A null result means the load failed, and the stores keep their earlier value.
            if (result == null) {
                String errorMessage = "Ein unbekannter Fehler ist aufgetreten";
                // Without an ErrorException the generic German message is shown.
                if (exception != null) {
                    errorMessage = exception.errorMessage;
                }
                // The dialog is skipped once the activity is finishing or destroyed, since it
                // would need the activity's window.
                if (!isFinishing() && !isDestroyed()) {
                    new AlertDialog.Builder(StoreMapActivity.this)
                            .setTitle("Fehler")
                            .setMessage(errorMessage)
                            .setPositiveButton("Schließen", null)
                            .show();
                }
            } else {
                // Set on the main thread, then drawn if the map is already ready.
                stores = result;
                showStores();
            }
        }
    }
}
