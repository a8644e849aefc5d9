/*
 * Lists the current campaigns, with each row showing its store's name, and opens a detail screen
 * for the tapped campaign. loadData starts two independent background tasks, one for campaigns and
 * one for stores; each reads the cache on start and bypasses it on refresh. Each task writes its
 * own field of the fragment and tells the shared adapter to redraw. Rows can therefore appear
 * first with a placeholder store name and fill in when the store list arrives, whichever task
 * finishes first. Only the campaign task re-enables the refresh item that loadData disables.
 */
package com.aldalia.base.ui.campaigns;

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
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.aldalia.base.R;
import com.aldalia.base.manager.StorageManager;
import com.aldalia.base.manager.Utilities;
import com.aldalia.base.manager.model.Campaign;
import com.aldalia.base.manager.model.Store;
import com.aldalia.base.network.AdvancedNetworkManager;

import java.util.ArrayList;
import java.util.List;

public class CampaignsFragment extends Fragment {

    @Nullable
    private Menu menu;
    private ListAdapter adapter;
    /**
     * Null until the first successful campaign load; getCount treats null as zero rows, so getView
     * and onItemClick are not reached before then.
     */
    private List<Campaign> campaigns;
    /**
     * Starts empty rather than null, so getStoreForRef can be called before the stores have
     * loaded.
     */
    private List<Store> stores = new ArrayList<>();
    private TextView emptyTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_campaigns, container, false);

        emptyTextView = rootView.findViewById(R.id.campaigns_emptyTextView);

        ListView listView = rootView.findViewById(R.id.campaigns_listView);
        adapter = new ListAdapter(getActivity());


        listView.setAdapter(adapter);
        // The adapter is also the click listener, so a tapped index maps straight onto the
        // campaigns list.
        listView.setOnItemClickListener(adapter);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Records the view as opened for the Angebote action; the campaign task records it again
        // when its result arrives.
        StorageManager.setTimestampViewOpened(getActivity(), AdvancedNetworkManager.Action.Angebote);
        Utilities.enableRefreshMenuItem(getActivity(), menu);
        loadData(true); // when the user stops the app via the home button and opens it again, the datafetch occurs
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_campaigns, menu);
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            loadData(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Both tasks receive the same useCache flag and run independently; neither waits for the
     * other.
     */
    private void loadData(boolean useCache) {

        Utilities.disableRefreshMenuItem(menu);

        CampaignNetworkOperation cno = new CampaignNetworkOperation();
        cno.context = getActivity();
        cno.execute(useCache);

        StoreNetworkOperation sno = new StoreNetworkOperation();
        sno.context = getActivity();
        sno.execute(useCache);
    }

    // -----------------------------------------------------------------------------------------------------------------------

    private class ListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private LayoutInflater inflater;

        ListAdapter(Activity activity) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return (campaigns != null) ? campaigns.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = inflater.inflate(R.layout.campaigns_row, null);
            }

            // Row parity alternates the background colour: even positions get list_background_even
            // and odd positions get list_background_odd.
            if (position % 2 == 0)
                view.setBackgroundColor(getResources().getColor(R.color.list_background_even));
            else
                view.setBackgroundColor(getResources().getColor(R.color.list_background_odd));

            TextView title = view.findViewById(R.id.campaigns_row_text_title);
            TextView description = view.findViewById(R.id.campaigns_row_text_description);
            TextView date = view.findViewById(R.id.campaigns_row_text_date);
            TextView storeName = view.findViewById(R.id.campaigns_row_text_store);

            // A recycled view may still show an earlier store name, so the placeholder is set
            // first and replaced only when a store matches.
            storeName.setText("?");

            Campaign campaign = campaigns.get(position);

            title.setText(campaign.titel);
            description.setText(campaign.text);
            date.setText(campaign.dateString);

            Store s = Utilities.getStoreForRef(campaign.storeRef, stores);
            if (s != null)
                storeName.setText(s.name);

            return view;
        }

        @Override
        public Object getItem(int position) {
            // The click handler reads campaigns by index directly instead of going through getItem
            // or getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            Intent intent = new Intent(getActivity(), CampaignsDetailActivity.class);

            Campaign dataPoint = campaigns.get(index);

            // These extra keys are the ones CampaignsDetailActivity reads in its onCreate, so both
            // sides must change together.
            intent.putExtra("Titel", dataPoint.titel);
            intent.putExtra("Text", dataPoint.text);
            intent.putExtra("Datum", dataPoint.dateString);
            intent.putExtra("AkzeptanzstelleRef", dataPoint.storeRef);

            startActivity(intent);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------------

    private class CampaignNetworkOperation extends AsyncTask<Boolean, Void, List<Campaign>> {
        Context context;
        AdvancedNetworkManager.ErrorException exception;

        @Override
        protected List<Campaign> doInBackground(Boolean... args) {
            List<Campaign> campaigns;

            try {
                // args[0] is the useCache flag passed from loadData.
                campaigns = StorageManager.getCampaigns(this.context, args[0]);
            } catch (AdvancedNetworkManager.ErrorException e) {
                exception = e;
                campaigns = null;
            }

            return campaigns;
        }

        @Override
        protected void onPostExecute(List<Campaign> campaigns) {
            super.onPostExecute(campaigns);

            // On failure the earlier campaigns list and the empty-view state are left as they
            // were; the dialog uses the exception's message when one was caught.
            if (campaigns == null) {
                String errorMessage = "Ein unbekannter Fehler ist aufgetreten";

                if (exception != null)
                    errorMessage = exception.errorMessage;

                if (getActivity() != null && !getActivity().isFinishing()) {
                    new AlertDialog.Builder(context)
                            .setTitle("Fehler")
                            .setMessage(errorMessage)
                            .setPositiveButton("Schließen", null) //$NON-NLS-1$
                            .show();
                }
            } else {
                CampaignsFragment.this.campaigns = campaigns;
                // A successful result decides the empty text: for example, 0 campaigns makes it
                // VISIBLE and 3 campaigns make it GONE.
                emptyTextView.setVisibility(campaigns.size() > 0 ? View.GONE : View.VISIBLE);
            }

            // These three calls run on both branches, so the refresh item returns and the list
            // redraws even after an error.
            Utilities.enableRefreshMenuItem(context, menu);
            adapter.notifyDataSetChanged();
            StorageManager.setTimestampViewOpened(context, AdvancedNetworkManager.Action.Angebote);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------------

    private class StoreNetworkOperation extends AsyncTask<Boolean, Void, List<Store>> {

        Context context;
        AdvancedNetworkManager.ErrorException exception;

        @Override
        protected List<Store> doInBackground(Boolean... args) {

            List<Store> s;

            try {
                s = StorageManager.getStores(this.context, args[0]).stores;
            } catch (AdvancedNetworkManager.ErrorException e) {
                exception = e;
                return null;
            }

            return s;

        }

        @Override
        protected void onPostExecute(List<Store> s) {
            super.onPostExecute(s);
            // Unlike the campaign task, this task does not re-enable the refresh item. A failure
            // here shows its own dialog, so if both tasks fail, two dialogs appear.
            String errorMessage = "Ein unbekannter Fehler ist aufgetreten";


            if (s == null) {
                if (exception != null)
                    errorMessage = exception.errorMessage;

                if (getActivity() != null && !getActivity().isFinishing()) {
                    new AlertDialog.Builder(context)
                            .setTitle("Fehler")
                            .setMessage(errorMessage)
                            .setPositiveButton("Schließen", null) //$NON-NLS-1$
                            .show();
                }

            } else {
                // Replacing the list lets the next redraw resolve each row's storeRef to a name
                // instead of the placeholder.
                stores = s;

            }
            adapter.notifyDataSetChanged();
        }
    }
}
