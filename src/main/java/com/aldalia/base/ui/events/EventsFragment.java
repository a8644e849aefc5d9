/*
 * Lists events in a ListView and opens EventsDetailActivity for a tapped row. Each onStart records
 * the view as opened and loads events through a NetworkOperation with useCache true, while the
 * refresh menu item loads with useCache false. The refresh item is disabled while a load runs and
 * enabled again when the load ends. The fetched list is kept in the events field, which the inner
 * ListAdapter reads for its count, its rows and its clicks. The adapter therefore sees new data
 * only after onPostExecute assigns the list and calls notifyDataSetChanged.
 */
package com.aldalia.base.ui.events;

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

import androidx.fragment.app.Fragment;

import com.aldalia.base.R;
import com.aldalia.base.manager.StorageManager;
import com.aldalia.base.manager.Utilities;
import com.aldalia.base.manager.model.Event;
import com.aldalia.base.network.AdvancedNetworkManager;

import java.util.List;

public class EventsFragment extends Fragment {

    /**
     * Null until the first successful load, and getCount treats null as zero rows. A failed load
     * leaves the previous list in place.
     */
    private List<Event> events;

    private TextView emptyTextView;

    private ListAdapter adapter;

    /**
     * Kept from onCreateOptionsMenu so that loadData and onPostExecute can disable and enable the
     * refresh item. It is passed to Utilities as it stands, which is null until
     * onCreateOptionsMenu has run.
     */
    private Menu optionsMenu;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_events, container, false);

        emptyTextView = rootView.findViewById(R.id.events_emptyTextView);

        ListView listView = rootView.findViewById(R.id.events_listView);
        adapter = new ListAdapter(getActivity());
        listView.setAdapter(adapter);
        // The adapter is also the click listener, so row contents and clicks index the same events
        // list.
        listView.setOnItemClickListener(adapter);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The opened timestamp for the Veranstaltungen action is written here and again at the end
        // of every load.
        StorageManager.setTimestampViewOpened(getActivity(), AdvancedNetworkManager.Action.Veranstaltungen);
        Utilities.enableRefreshMenuItem(getActivity(), optionsMenu);
        // onStart passes true as useCache, while the refresh menu action passes false.
        loadData(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_news, menu);

        optionsMenu = menu;

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            loadData(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadData(boolean useCache)  {
        // Disabled before the task starts. NetworkOperation.onPostExecute enables it again whether
        // the load succeeded or failed, so the menu cannot start another load while this one runs.
        Utilities.disableRefreshMenuItem(optionsMenu);

        NetworkOperation networkOperation = new NetworkOperation();
        networkOperation.context = getActivity();
        // The useCache flag is the task's only Boolean parameter and is read back as params[0].
        networkOperation.execute(useCache);
    }

    private class ListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private LayoutInflater inflater;

        public ListAdapter(Activity activity) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (events != null) {
                return events.size();
            }

            return 0;
        }

        /**
         * Items are not looked up through these methods: getView and onItemClick index events
         * directly.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View viewToUse;

            if (convertView == null) {
                viewToUse = inflater.inflate(R.layout.events_row, null);
            } else {
                viewToUse = convertView;
            }

            // Rows alternate colour by position parity: positions 0, 2 and 4 take the even colour,
            // and 1, 3 and 5 the odd one. Recycled views are coloured again on each call, so a
            // reused row does not keep its old colour.
            if (position % 2 == 0) {
                viewToUse.setBackgroundColor(getResources().getColor(R.color.list_background_even));
            } else {
                viewToUse.setBackgroundColor(getResources().getColor(R.color.list_background_odd));
            }

            TextView titleTextView = viewToUse.findViewById(R.id.events_row_text_title);
            TextView dateTextView = viewToUse.findViewById(R.id.events_row_text_date);

            Event event = events.get(position);

            titleTextView.setText(event.titel);
            dateTextView.setText(event.dateString);

            return viewToUse;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The detail screen reads these four extras by the same keys, with event.dateString
            // stored under Datum.
            Intent intent = new Intent(getActivity(), EventsDetailActivity.class);
            Event event = events.get(position);
            intent.putExtra("Titel", event.titel);
            intent.putExtra("Text", event.text);
            intent.putExtra("Veranstalter", event.veranstalter);
            intent.putExtra("Datum", event.dateString);
            startActivity(intent);
        }

    }

    /**
     * Loads events in the background; the Boolean parameter is passed as useCache to
     * StorageManager.getEvents.
     */
    private class NetworkOperation extends AsyncTask<Boolean, Void, List<Event>> {

        Context context;

        AdvancedNetworkManager.ErrorException exception;

        @Override
        protected List<Event> doInBackground(Boolean... params) {
            List<Event> result = null;
            try {
                // A thrown ErrorException is stored and result stays null, which onPostExecute
                // treats as a failure.
                result = StorageManager.getEvents(context, params[0]);
            } catch (AdvancedNetworkManager.ErrorException e) {
                exception = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Event> result) {
            super.onPostExecute(result);

            if (result == null) {
                String errorMessage = "Ein unbekannter Fehler ist aufgetreten";
                if (exception != null) {
                    errorMessage = exception.errorMessage;
                }
                // The dialog uses the task's context and is shown only while the fragment is
                // attached to an activity that is not finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Fehler");
                    builder.setMessage(errorMessage);
                    builder.setPositiveButton("Schließen", null);
                    builder.show();
                }
            } else {
                events = result;
                // The empty message is shown only after a successful load with zero events. After
                // a failure, its visibility is left as it was.
                emptyTextView.setVisibility((events.size() > 0) ? View.GONE : View.VISIBLE);
            }

            Utilities.enableRefreshMenuItem(context, optionsMenu);

            // Runs after both outcomes; after a failure, it redraws the list that was already
            // held.
            adapter.notifyDataSetChanged();

            StorageManager.setTimestampViewOpened(context, AdvancedNetworkManager.Action.Veranstaltungen);
        }

    }

}
