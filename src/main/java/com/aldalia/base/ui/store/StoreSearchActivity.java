/*
 * A store search screen. When it is created, it starts a background load of the store list into
 * stores. Every edit of the search field filters and sorts that list into searchResults. The list
 * adapter reads searchResults for the row count, the row contents and the click targets. When the
 * load finishes, onPostExecute replaces stores and reruns the last query, so text typed during
 * loading still applies. A failed load shows an error dialog instead.
 */
package com.aldalia.base.ui.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.aldalia.base.R;
import com.aldalia.base.manager.StorageManager;
import com.aldalia.base.manager.model.Store;
import com.aldalia.base.network.AdvancedNetworkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class StoreSearchActivity extends AppCompatActivity {
	/**
	 * Holds the last list that loaded; it stays empty until then, so searches made before the load
	 * finishes show nothing.
	 */
	private List<Store> stores = new ArrayList<>();

	/**
	 * Kept so a finished load can reapply the current query; the value is already lowercased.
	 */
	private String lastSearchText = "";
	/**
	 * searchFor replaces this list with a new one rather than editing it, and the adapter reads it
	 * by position.
	 */
	private List<Store> searchResults = new ArrayList<>();

	private ListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_search);

		Toolbar tb = findViewById(R.id.main_toolbar);
		tb.setTitle("Suchen");
		setSupportActionBar(tb);

		ActionBar ab = getSupportActionBar();
		if(ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}

		// Setup editText Listener
		EditText editText = findViewById(R.id.store_search_editText);
		editText.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Lowercasing here makes the match case-insensitive, because searchFor lowercases
				// only the store fields.
				searchFor(editable.toString().toLowerCase());
			}
		});

		// Setup ListView
		ListView listView = findViewById(R.id.store_search_listView);

		adapter = new ListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);

		NetworkOperation operation = new NetworkOperation();
		operation.context = StoreSearchActivity.this;
		// The true value reaches StorageManager.getStores as booleans[0].
		operation.execute(true);
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Makes the toolbar up arrow behave like the back button.
		onBackPressed();
		return true;
	}

	/**
	 * Filters a copy of stores by case-insensitive substring on name or brancheName, then sorts by
	 * name ignoring case. The caller passes lowercased text. An empty query keeps every store, so
	 * the whole list shows sorted.
	 */
	private void searchFor(String searchText) {
		lastSearchText = searchText;

		List<Store> newSearchResults = new ArrayList<>(stores);
		for (Iterator<Store> iterator = newSearchResults.iterator(); iterator.hasNext();) {
			Store store = iterator.next();

			// The empty-query check sits inside the loop, so every store skips removal.
			if(searchText.equals("")) continue;

			if(store.name.toLowerCase().contains(searchText)) continue;
			// A store with no brancheName can match only by name.
			if(store.brancheName != null && store.brancheName.toLowerCase().contains(searchText)) continue;

			iterator.remove();
		}

		// For example, "zeta" and "Alpha" sort as Alpha, zeta, because case is ignored.
		Collections.sort(newSearchResults, (first, second) -> first.name.compareToIgnoreCase(second.name));

		searchResults = newSearchResults;
		// The reference is swapped before notifying, so getCount and getView read the new list.
		adapter.notifyDataSetChanged();
	}

	private class ListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private LayoutInflater inflater;

		public ListAdapter(Activity a) {
			inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return searchResults.size();
		}

		@Override
		public Object getItem(int i) {
			// Rows and clicks read searchResults by position, so item objects and ids go unused.
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			final View row;
			if(convertView == null) {
				// A row is inflated only when no recycled row is offered.
				row = inflater.inflate(R.layout.store_list_row, null);
			} else {
				row = convertView;
			}

			// The colour is set on every call because a recycled row keeps its old background.
			if(i % 2 == 0) {
				row.setBackgroundColor(getResources().getColor(R.color.list_background_even));
			} else {
				row.setBackgroundColor(getResources().getColor(R.color.list_background_odd));
			}

			TextView text1 = row.findViewById(R.id.store_list_row_text_1);
			TextView text2 = row.findViewById(R.id.store_list_row_text_2);
			TextView text3 = row.findViewById(R.id.store_list_row_text_3);

			// Daten Objekt
			Store store = searchResults.get(i);

			text1.setText(store.name);
			text2.setText(store.strasse);
			text3.setText(store.plz + " " + store.ort);



			return row;
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			Intent intent = new Intent(StoreSearchActivity.this, StoreDetailActivity.class);
			// The store travels as an extra under the key "store".
			intent.putExtra("store", searchResults.get(i));

			startActivity(intent);
		}
	}



	private class NetworkOperation extends AsyncTask<Boolean, Void, List<Store>> {

		Context context;
		/**
		 * Set only when getStores throws, and onPostExecute uses it to choose the message.
		 */
		AdvancedNetworkManager.ErrorException exception;

		@Override
		protected List<Store> doInBackground(Boolean... booleans) {
			try {
				// Runs off the main thread and returns the stores field of the loaded result.
				return StorageManager.getStores(context, booleans[0]).stores;
			} catch (AdvancedNetworkManager.ErrorException e) {
				this.exception = e;
				// A null result tells onPostExecute that the load failed.
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Store> result) {
			super.onPostExecute(result);

			if(result == null) {

				String errorMessage;
				if(exception != null) {
					errorMessage = exception.errorMessage;
				} else {
					// Covers a null result with no caught exception, for example when getStores
					// yields a null stores list.
					errorMessage = "Ein unbekannter Fehler ist aufgetreten";
				}

				// Showing a dialog for an activity that is finishing or destroyed can fail, so the
				// error is skipped in that case.
				if(!isFinishing() && !isDestroyed()) {
					new AlertDialog.Builder(StoreSearchActivity.this)
							.setTitle("Fehler")
							.setMessage(errorMessage)
							.setPositiveButton("Schließen", null)
							.show();
				}

			} else {
				stores = result;
				// Filters the new list with the text entered while loading.
				searchFor(lastSearchText);

				adapter.notifyDataSetChanged();
			}
		}
	}
}
