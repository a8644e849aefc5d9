/*
 * Shows the customer's balance, the time that balance was loaded and a list of transactions
 * grouped into one section per date. Each start of the fragment, and each tap on the refresh menu
 * item, runs a background task that fetches the customer through StorageManager, from cache on
 * start and bypassing the cache on refresh. The task's result rebuilds the shared data list that
 * the sectioned adapter reads. It then fills the two text views and re-enables the refresh item
 * that was disabled when the load started.
 */
package com.aldalia.base.ui.account;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aldalia.base.R;
import com.aldalia.base.manager.StorageManager;
import com.aldalia.base.manager.Utilities;
import com.aldalia.base.manager.model.Customer;
import com.aldalia.base.network.AdvancedNetworkManager;
import com.aldalia.base.ui.BSFragment;
import com.aldalia.base.ui.ListAdapterSections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends BSFragment {

    private ListAdapter adapter;
    /**
     * The outer list holds the sections and each inner list the transaction objects of one
     * section; every inner list has at least one element, because the grouping loop starts each
     * one with an element it has just removed.
     */
    private ArrayList<ArrayList<JSONObject>> data = new ArrayList<>();
    private TextView pointsTextView;
    private TextView timestampTextView;
    /**
     * Captured in onCreateOptionsMenu and handed to the Utilities helpers that enable and disable
     * the refresh item; it is null until the menu has been created.
     */
    private Menu menu;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        setTitle("mein Account");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_account, container, false);

        Context context = container.getContext();

        ListView listView = rootView.findViewById(R.id.account_listView);
        adapter = new ListAdapter(context);
        adapter.useSectionHeaders = true;
        listView.setAdapter(adapter);

        pointsTextView = rootView.findViewById(R.id.account_text_points);
        timestampTextView = rootView.findViewById(R.id.account_text_timestamp);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        StorageManager.setTimestampViewOpened(getActivity(), AdvancedNetworkManager.Action.CardAndAccount);
        Utilities.enableRefreshMenuItem(getActivity(), menu);
        // Passing true lets StorageManager answer from cache; the refresh action passes false.
        loadData(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_account, menu);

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

    private void loadData(boolean useCache) {
        // The item stays disabled until the task's onPostExecute re-enables it, which it does on
        // success and on failure alike.
        Utilities.disableRefreshMenuItem(menu);

        NetworkOperation operation = new NetworkOperation();
        // The context is stored on the task before execute so that doInBackground and
        // onPostExecute can use it without going back to the fragment.
        operation.context = getContext();
        operation.execute(useCache);
    }

    // -----------------------------------------------------------------------------------------------------------------------

    private class ListAdapter extends ListAdapterSections {
        ListAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getSectionCount() {
            return data.size();
        }

        @Override
        protected int getRowCountForSection(int section) {
            return data.get(section).size();
        }

        @Override
        protected void onItemClick(int section, int row) {
        }

        @Override
        protected View getViewForRow(View view, int section, int row, int colorIndex) {

            if (view == null) {
                view = inflater.inflate(R.layout.account_row, null);
            }

            // colorIndex is passed in by the base class; even and odd values alternate the row
            // background colour.
            if (colorIndex % 2 == 0)
                view.setBackgroundColor(getResources().getColor(R.color.list_background_even));
            else
                view.setBackgroundColor(getResources().getColor(R.color.list_background_odd));

            TextView title = view.findViewById(R.id.account_row_text_title);
            TextView description = view.findViewById(R.id.account_row_text_description);

            try {
                // If the Partner, Umsatz or Punkte key is missing, getString throws and the
                // exception is only logged. The view is then returned with whatever texts it
                // already held.
                JSONObject jo = data.get(section).get(row);

                String partner = jo.getString("Partner");
                String umsatz = jo.getString("Umsatz");
                String punkte = jo.getString("Punkte");

                title.setText(partner);
                description.setText(umsatz + " €" + "\n" + punkte + " P");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }

        @Override
        protected String getHeaderTitleForSection(int section) {
            // All transactions in a section share one Datum value, so the first row's value serves
            // as the header; get(0) relies on no section being empty.
            return data.get(section).get(0).optString("Datum");
        }
    }

    // -----------------------------------------------------------------------------------------------------------------------

    private class NetworkOperation extends AsyncTask<Boolean, Void, Customer> {
        Context context;
        /**
         * Set on the background thread when the fetch fails, and read in onPostExecute to choose
         * the message of the error dialog.
         */
        AdvancedNetworkManager.ErrorException exception;

        @Override
        protected Customer doInBackground(Boolean... args) {
            Customer customer;

            try {
                customer = StorageManager.getCustomer(this.context, args[0]);
            } catch (AdvancedNetworkManager.ErrorException e) {
                exception = e;
                customer = null;
            }

            return customer;
        }

        @Override
        protected void onPostExecute(Customer customer) {
            super.onPostExecute(customer);

            if (customer == null) {
                String errorMessage = "Ein unbekannter Fehler ist aufgetreten";

                if (exception != null)
                    errorMessage = exception.errorMessage;

                // The dialog is skipped when the fragment has no activity or the activity is
                // finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    new AlertDialog.Builder(context)
                            .setTitle("Fehler")
                            .setMessage(errorMessage)
                            .setPositiveButton("Schließen", null) //$NON-NLS-1$
                            .show();
                }
            } else {
                // Cleared only on success, so a failed load keeps the previous sections on screen.
                data.clear();

                List<JSONObject> newData = Utilities.jsonArrayToList(customer.transactions);

                // group the transactions by date
                while (newData.size() > 0) {
                    // Each pass takes the first remaining transaction as the seed of a new
                    // section, then pulls every later transaction with the same Datum into it. For
                    // Datum values A, B, A, C this yields the sections [A, A], [B], [C], in order
                    // of first appearance.
                    ArrayList<JSONObject> newElement = new ArrayList<JSONObject>(Arrays.asList(newData.remove(0))); // remove first element

                    String dateSplitter = newElement.get(0).optString("Datum");

                    // A transaction whose Datum is empty or absent is never merged, so each such
                    // transaction forms its own single-row section.
                    if (!dateSplitter.isEmpty()) {
                        for (int i = 0; i < newData.size(); i++)
                            if (newData.get(i).optString("Datum").equals(dateSplitter)) {
                                newElement.add(newData.remove(i));
                                // Stepping i back after the remove makes the loop look again at
                                // the index the next element has just shifted into; without it,
                                // the second of two adjacent matching transactions would be
                                // skipped.
                                i--;
                            }
                    }

                    data.add(newElement);
                }

                // The same customer.punkte value is formatted as euros or as points depending on a
                // resource flag, read through the task's context since the fragment may be detached
                // by now.
                if (context.getResources().getBoolean(R.bool.card_balance_is_euro))
                    pointsTextView.setText("Guthaben: " + Utilities.euroString(customer.punkte));
                else
                    pointsTextView.setText("Guthaben: " + Utilities.pointsString(customer.punkte));

                Date timestamp = StorageManager.getTimestampDataLoaded(context, AdvancedNetworkManager.Action.CardAndAccount);
                // The timestamp comes from StorageManager for the same CardAndAccount action that
                // onStart records, not from the customer object.
                timestampTextView.setText("Guthabenstand am " + DateFormat.format("dd.MM.yy  HH:mm", timestamp));
            }

            // This runs on both branches, so the refresh item comes back and the list redraws even
            // after an error.
            Utilities.enableRefreshMenuItem(context, menu);
            adapter.notifyDataSetChanged();
        }
    }
}
