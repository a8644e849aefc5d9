/*
 * Lists perks with their store name and image and opens PerksDetailActivity for a tapped perk.
 * loadData starts two independent tasks, one for perks and one for stores and store groups. Each
 * task saves its result in the fragment's fields and notifies the adapter, so rows are drawn with
 * whatever has arrived and redrawn when the other task completes. Perks are sorted newest start
 * date first after loading. The refresh item is disabled when a load starts and re-enabled only by
 * the perk task.
 */
package com.aldalia.base.ui.perks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.aldalia.base.R;
import com.aldalia.base.manager.StorageManager;
import com.aldalia.base.manager.Utilities;
import com.aldalia.base.manager.model.Perk;
import com.aldalia.base.manager.model.Store;
import com.aldalia.base.manager.model.StoreGroup;
import com.aldalia.base.network.AdvancedNetworkManager;
import com.aldalia.base.ui.BSFragment;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PerksFragment extends BSFragment {

    private ListAdapter adapter;
    private TextView emptyTextView;

    /**
     * Null until the perk task succeeds; getCount then reports zero rows.
     */
    private List<Perk> perks;
    /**
     * These start empty rather than null so row lookups work before the store task has delivered;
     * a failed store load keeps the previous lists.
     */
    private List<Store> stores = new ArrayList<>();
    private List<StoreGroup> storeGroups = new ArrayList<>();
    /**
     * Set in onCreateOptionsMenu and null until then; loads use it to toggle the refresh item.
     */
    private Menu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        setTitle(getString(R.string.coupons_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_perks, container, false);

        // Set empty view for list
        emptyTextView = view.findViewById(R.id.perks_emptyTextView);

        // List View
        ListView listView = view.findViewById(R.id.perks_listView);
        adapter = new ListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Marks the perks view as opened; the perk task marks it again after its data arrives.
        StorageManager.setTimestampViewOpened(getActivity(), AdvancedNetworkManager.Action.Angebote);

        Utilities.enableRefreshMenuItem(getActivity(), menu);
        loadData(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_perks, menu);
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            loadData(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the data from the storage / network
     *
     * @param loadCachedData whether cached data may be used
     */
    private void loadData(boolean loadCachedData) {
        // Only the perk task re-enables this item, so refresh becomes possible again once perks
        // have loaded, even while stores are still pending.
        Utilities.disableRefreshMenuItem(menu);

        PerkNetworkOperation operation = new PerkNetworkOperation();
        operation.context = getActivity();
        operation.execute(loadCachedData);

        // Stores come from the same StorageManager.getStores call the detail screen uses, with the
        // same cache flag as the perks.
        StoreNetworkOperation storeOperation = new StoreNetworkOperation();
        storeOperation.context = getActivity();
        storeOperation.execute(loadCachedData);
    }

    private class ListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private LayoutInflater inflater;

        ListAdapter(Activity activity) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return perks != null ? perks.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null)
                view = inflater.inflate(R.layout.perks_row, null);

            // Even positions 0, 2, 4 get the even colour and odd positions the odd one.
            if (i % 2 == 0) {
                view.setBackgroundColor(getResources().getColor(R.color.list_background_even));
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.list_background_odd));
            }

            // setup UI
            TextView titleTextView = view.findViewById(R.id.perks_row_text_title);
            TextView dateTextView = view.findViewById(R.id.perks_row_text_date);
            TextView storeTextView = view.findViewById(R.id.perks_row_text_store);
            // Reset on every bind because recycled rows still hold the previous perk's store name;
            // "?" stays when neither a group nor a store resolves, for example before stores have
            // loaded.
            storeTextView.setText("?");

            // insert data
            Perk perk = perks.get(i);
            titleTextView.setText(perk.titel);
            dateTextView.setText(perk.dateString);

            // A matching store group wins and is labelled as a group; the single store is looked
            // up only when no group matches.
            StoreGroup storeGroup = Utilities.getStoreGroupForRef(perk.storeGroupRef, storeGroups);
            if (storeGroup != null) {
                storeTextView.setText(storeGroup.name + " (Verbund)");
            } else {
                Store store = Utilities.getStoreForRef(perk.storeRef, stores);
                if (store != null) {
                    storeTextView.setText(store.name);
                }
            }

            RelativeLayout imageLayout = view.findViewById(R.id.perks_image_container);
            ImageView imageView = view.findViewById(R.id.perks_image);

            // The image comes from the single store only, even when the label showed a store
            // group; without a resolved store or image URL the container is hidden.
            Store store = Utilities.getStoreForRef(perk.storeRef, stores);
            if (store != null) {
                // Set image view's visibility
                String url = AdvancedNetworkManager.getImageUrlForPath(store.imagePath);
                if (url != null) {
                    imageLayout.setVisibility(View.VISIBLE);
                    Glide.with(getActivity()).load(url).into(imageView);
                } else {
                    imageLayout.setVisibility(View.GONE);
                }
            } else {
                imageLayout.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(getActivity(), PerksDetailActivity.class);
            // The perk is passed whole as a Serializable extra and read back under the same key by
            // PerksDetailActivity.
            Perk perk = perks.get(i);

            /* Set extras to be transferred to the detail page */
            intent.putExtra("Perk", perk);

            startActivity(intent);
        }
    }

    private class PerkNetworkOperation extends AsyncTask<Boolean, Void, List<Perk>> {

        Context context;
        AdvancedNetworkManager.ErrorException exception;

        @Override
        protected List<Perk> doInBackground(Boolean... useCache) {
            List<Perk> result = null;

            try {
                // useCache[0] is true from onStart and false from the refresh item.
                result = StorageManager.getPerks(context, useCache[0]);
            } catch (AdvancedNetworkManager.ErrorException e) {
                exception = e;
            }

            return result;
        }

        @SuppressLint("SimpleDateFormat")
        protected void onPostExecute(List<Perk> result) {
            super.onPostExecute(result);

            if (result == null) {
                String message = "Ein unbekannter Fehler ist aufgetreten";
                if (exception != null) {
                    message = exception.errorMessage;
                }

                // A dialog needs a live window, so none is shown when the fragment is detached or
                // its activity is finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    new AlertDialog.Builder(context)
                            .setTitle("Fehler")
                            .setMessage(message)
                            .setPositiveButton("Schließen", null)
                            .show();
                }
            } else {
                // Set as table data
                perks = result;

                // perks is the result list itself, so the sort below reorders the same list the
                // adapter reads.
                emptyTextView.setVisibility(perks.size() > 0 ? View.GONE : View.VISIBLE);

                // Sort by start date, newest first
                final SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy");
                // Sorts newest start date first by comparing second to first. Items whose "von"
                // fails to parse come last, in their previous order.
                Collections.sort(perks, (first, second) -> {
                    // The pattern is day, month and four-digit year separated by dots; parse with
                    // a ParsePosition returns null on failure instead of throwing.
                    Date firstDate = fmt.parse(first.von, new ParsePosition(0));
                    Date secondDate = fmt.parse(second.von, new ParsePosition(0));
                    // Boolean.compare(true, false) is 1, so an unparsable first sorts after a
                    // parsable second, and two unparsable items compare as 0.
                    if (firstDate == null || secondDate == null) return Boolean.compare(firstDate == null, secondDate == null);
                    // If first starts a day earlier than second, secondDate.compareTo(firstDate)
                    // is positive, so first is placed after second.
                    return secondDate.compareTo(firstDate);
                });
            }

            // Re-enabled on both success and failure, after loadData disabled it.
            Utilities.enableRefreshMenuItem(context, menu);
            adapter.notifyDataSetChanged();

            StorageManager.setTimestampViewOpened(context, AdvancedNetworkManager.Action.Angebote);
        }
    }

    private class StoreNetworkOperation extends AsyncTask<Boolean, Void, StorageManager.StoresResponse> {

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

            // Failure shows the same dialog as the perk task, so when both loads fail two dialogs
            // can appear.
            if (result == null) {
                String message = "Ein unbekannter Fehler ist aufgetreten";
                if (exception != null) {
                    message = exception.errorMessage;
                }

                if (getActivity() != null && !getActivity().isFinishing()) {
                    new AlertDialog.Builder(context)
                            .setTitle("Fehler")
                            .setMessage(message)
                            .setPositiveButton("Schließen", null)
                            .show();
                }
            } else {
                // Set as table data
                stores = result.stores;
                storeGroups = result.storeGroups;
            }

            // Redraws rows so store names and images appear once stores arrive; the refresh item
            // is left to the perk task.
            adapter.notifyDataSetChanged();
        }
    }
}
