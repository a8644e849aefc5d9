/*
 * Lists stores, optionally only one store group given by "StoreGroupRef", with text search, a
 * branch filter chosen in StoreListFilterActivity and an A–Z fast-scroll index. Loading starts
 * from onCreateOptionsMenu through an AsyncTask. The result is kept in data, and from it come
 * sortedData, the letter buckets shown when no filter is active, and filters, one per branch. The
 * adapter reads filteredData or sortedData depending on filterActivated, so every change to these
 * fields is followed by notifyDataSetChanged. Applying a filter empties the search field, and
 * removing it switches back to the bucketed list.
 */
package com.aldalia.base.ui.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.aldalia.base.R;
import com.aldalia.base.manager.StorageManager;
import com.aldalia.base.manager.Utilities;
import com.aldalia.base.manager.model.Store;
import com.aldalia.base.network.AdvancedNetworkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class StoreListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

  /**
   * Section labels and bucket order for sortData; buckets 0 to 25 match these letters, and an
   * optional 27th bucket holds names starting with any other character.
   */
  private static final String[] alphabet = new String[] {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

  /**
   * Null until onCreateOptionsMenu inflates it, and it stays null for a store-group list, which
   * gets no menu.
   */
  private Menu menu;
  private TextView filterTextView;
  private SearchView searchView;
  private ListView list;
  private ListAdapter adapter;
  /**
   * Full loaded list, null until the first successful load; searchFor checks for null and returns
   * early before then.
   */
  private List<Store> data;
  /**
   * Search result split into letter buckets; adapter positions run through the buckets in order.
   */
  private List<List<Store>> sortedData = new ArrayList<>();

  /**
   * Null means all stores are shown, with no group restriction.
   */
  private Integer storeGroupRef;

  private List<Filter> filters = new ArrayList<>();
  /**
   * Stores of the active branch in load order, rebuilt from data on each filter call.
   */
  private List<Store> filteredData = new ArrayList<>();
  private boolean filterActivated = false;
  private Filter currentFilter = null;
  /**
   * Kept so a load that finishes after typing applies the text already entered.
   */
  private String lastSearchText = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_store_list);

    storeGroupRef = getIntent().getIntExtra("StoreGroupRef", -1);
    // Any value of 0 or below becomes null, including the -1 default when the extra is absent; for
    // example, 7 keeps the group and 0 shows all stores.
    storeGroupRef = (storeGroupRef.intValue() > 0) ? storeGroupRef : null;
    String appBarTitle = getIntent().getStringExtra("title");

    Toolbar toolbar = findViewById(R.id.main_toolbar);
    toolbar.setTitle(appBarTitle != null ? appBarTitle : getResources().getString(R.string.store_list_title));
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) { actionBar.setDisplayHomeAsUpEnabled(true); }

    searchView = findViewById(R.id.store_list_search);
    searchView.setIconifiedByDefault(false);
    searchView.setOnQueryTextListener(this);
    searchView.setQueryHint("Suchen");
    searchView.clearFocus();

    filterTextView = findViewById(R.id.store_list_text);
    list = findViewById(R.id.store_list_listView);
    adapter = new ListAdapter(this);
    list.setAdapter(adapter);
    list.setOnItemClickListener(adapter);
    // Fast scroll takes its letters and positions from the adapter's SectionIndexer methods.
    list.setFastScrollEnabled(true);
    list.setFastScrollAlwaysVisible(true);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Filter and refresh actions exist only for the full list; a group list inflates no menu.
    if (storeGroupRef == null) {
      getMenuInflater().inflate(R.menu.menu_store_list, menu);
      this.menu = menu;

      boolean isDarkMode = getResources().getBoolean(R.bool.nav_darkmode);
      menu.findItem(R.id.action_filters).setIcon(isDarkMode ? R.drawable.ic_action_filter_light : R.drawable.ic_action_filter_dark);
      Utilities.enableRefreshMenuItem(this, menu);
    }
    // Loading starts here, after menu is assigned, so loadData and onPostExecute can reach the
    // refresh item; every call loads with the cache allowed.
    loadData(true);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_filters) {
      Intent intent = new Intent(this, StoreListFilterActivity.class);
      // Sends the full branch list and the active filter, or null; request code 0 is matched again
      // in onActivityResult.
      intent.putExtra("filters", new FilterArray(filters));
      intent.putExtra("currentFilter", currentFilter);
      startActivityForResult(intent, 0);
      return true;
    } else if (item.getItemId() == R.id.action_refresh) {
      // A manual refresh skips the cache.
      loadData(false);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  private void loadData(boolean useCache) {
    // The refresh item stays disabled until onPostExecute enables it again, after success or
    // failure.
    Utilities.disableRefreshMenuItem(menu);
    NetworkOperation operation = new NetworkOperation();
    operation.context = StoreListActivity.this;
    operation.execute(useCache);
  }

  /**
   * Drains its argument: each letter pass moves the matching stores out of data into a bucket.
   * Example: "apotheke" upper-cases to A and goes to bucket 0, "Bäcker" to bucket 1, while "1A
   * Shop" or "Ärzte" match no letter, stay in data and form the trailing bucket. Every name must
   * be non-null and non-empty for substring(0, 1).
   */
  private List<List<Store>> sortData(List<Store> data) {
    List<List<Store>> output = new ArrayList<List<Store>>();
    for (String letter : alphabet) {
      List<Store> tmpList = new ArrayList<Store>();
      for (Iterator<Store> iterator = data.iterator(); iterator.hasNext(); ) {
        Store store = iterator.next();
        if (store.name.toUpperCase().substring(0, 1).equals(letter)) {
          tmpList.add(store);
          iterator.remove();
        }
      }
      output.add(tmpList);
    }
    if (data.size() > 0) {
      output.add(data);
    }
    return output;
  }

  /**
   * Maps a flat row position to a bucket entry. With bucket sizes [2, 0, 3], position 3 skips the
   * first bucket (counter 2), skips the empty one, and returns entry 1 of the third. A position
   * beyond all buckets falls back to the first store of the first bucket.
   */
  private Store getStoreFromInnerList(List<List<Store>> input, int position) {
    int counter = 0;
    for (Iterator<List<Store>> iterator = input.iterator(); iterator.hasNext(); ) {
      List<Store> list = iterator.next();
      if (list.size() + counter > position) {
        return list.get(position - counter);
      } else {
        counter += list.size();
      }
    }
    return input.get(0).get(0);
  }

  /**
   * Total of all bucket sizes, used as the row count when no filter is active.
   */
  private int getNumberOfObjectsInList(List<List<Store>> input) {
    int counter = 0;
    for (Iterator<List<Store>> iterator = input.iterator(); iterator.hasNext(); ) {
      List<Store> list = iterator.next();
      counter += list.size();
    }
    return counter;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Returning false leaves submit to the SearchView's default handling; the list already updates
    // while typing.
    return false;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // Lower-casing here matches searchFor, which compares against lower-cased names and branches.
    searchFor(newText.toLowerCase());
    return true;
  }

  /**
   * Keeps stores whose name or branch contains the text, with case ignored; empty text keeps every
   * store. The filtered list is not used here. Before the stores are loaded only the text is kept,
   * and the load applies it.
   */
  private void searchFor(String text) {
    lastSearchText = text;
    if (data == null) return;
    // Copies data because sortData removes entries from the list it gets.
    List<Store> tmpData = new ArrayList<Store>(data);
    for (Iterator<Store> iterator = tmpData.iterator(); iterator.hasNext(); ) {
      Store store = iterator.next();
      if (!text.equals("") && !store.name.toLowerCase().contains(text) && !((store.brancheName != null) && store.brancheName.toLowerCase().contains(text))) {
        iterator.remove();
      }
    }
    sortedData = sortData(tmpData);
    adapter.notifyDataSetChanged();
  }

  /**
   * Drains its argument. It takes the first store, removes every later store with the same
   * brancheId or with none, and adds one Filter for that branch, so the first store of a branch
   * decides its name. Stores lacking an id or a name add no filter. Example: branches (5, "Mode"),
   * (3, "Auto"), (5, "Mode") give [Auto 3, Mode 5] after sorting.
   */
  private List<Filter> searchForFilters(List<Store> data) {
    List<Filter> filters = new ArrayList<>();
    while (data.size() > 0) {
      Store store = data.remove(0);
      String brancheName = store.brancheName;
      Integer brancheId = store.brancheId;
      if ((brancheId == null) || (brancheName == null)) {
        continue;
      }
      for (Iterator<Store> iterator = data.iterator(); iterator.hasNext(); ) {
        Store nextStore = iterator.next();
        if ((nextStore.brancheId == null) || nextStore.brancheId.equals(brancheId)) {
          iterator.remove();
        }
      }
      filters.add(new Filter(brancheId, brancheName));
    }

    // Sorts by branch name with case ignored, so "auto" and "Mode" come out in alphabetical order.
    Collections.sort(filters, (f1, f2) -> f1.name.compareToIgnoreCase(f2.name));

    return filters;
  }

  /**
   * Reached only from the filter screen's result, which exists only when the menu was inflated, so
   * menu is non-null here. Fast scroll is switched off because the section methods count positions
   * in sortedData, which do not line up with filteredData.
   */
  private void filter(Filter filter) {
    filterActivated = true;
    currentFilter = filter;

    boolean isDarkMode = getResources().getBoolean(R.bool.nav_darkmode);
    menu.findItem(R.id.action_filters).setIcon(isDarkMode ? R.drawable.ic_action_filter_selected_light : R.drawable.ic_action_filter_selected_dark);
    filterTextView.setVisibility(View.VISIBLE);
    filterTextView.setText("Filter: " + currentFilter.name);

    /** reset search */
    searchView.setQuery("", false);
    searchView.clearFocus();
    searchView.setIconified(true);

    filteredData = new ArrayList<>(data);
    for (Iterator<Store> iterator = filteredData.iterator(); iterator.hasNext(); ) {
      Store store = iterator.next();
      // brancheId is an Integer compared with the int id, so it is unboxed and compared by value;
      // the null check before it keeps a null from being unboxed.
      if ((store.brancheId == null) || (store.brancheId != filter.id)) {
        iterator.remove();
      }
    }

    list.setFastScrollEnabled(false);
    list.setFastScrollAlwaysVisible(false);
    adapter.notifyDataSetChanged();
  }

  /**
   * With the flag cleared, the adapter shows sortedData again, which holds the last search result.
   */
  private void removeFilter() {
    filterActivated = false;
    currentFilter = null;

    boolean isDarkMode = getResources().getBoolean(R.bool.nav_darkmode);
    menu.findItem(R.id.action_filters).setIcon(isDarkMode ? R.drawable.ic_action_filter_light : R.drawable.ic_action_filter_dark);
    filterTextView.setVisibility(View.GONE);
    filterTextView.setText("Filter: Alle");

    list.setFastScrollEnabled(true);
    list.setFastScrollAlwaysVisible(true);

    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Acts only on request 0 with result code 100; any other result, such as a cancel (code 0),
    // keeps the current filter state.
    if ((requestCode == 0) && (resultCode == 100)) {
      // A null filter in the result means all stores, so the filter is removed.
      Filter filter = (Filter) data.getSerializableExtra("currentFilter");
      if (filter != null) {
        filter(filter);
      } else {
        removeFilter();
      }
    }
  }

  /**
   * Reads the activity's fields directly and computes each row from its position, rather than from
   * getItem.
   */
  private class ListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, SectionIndexer {

    private LayoutInflater inflater;

    public ListAdapter(Activity activity) {
      inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
      // Row count follows whichever list is on screen, so it must switch with filterActivated just
      // as getView does.
      return (filterActivated ? filteredData.size() : getNumberOfObjectsInList(sortedData));
    }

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
      // Inflates a new row only when no recycled view is offered; recycled rows get every field
      // set again below.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.store_list_row, null);
      }
      // Even and odd positions get different backgrounds; this is set on every call because rows
      // are recycled.
      if ((position % 2) == 0) {
        convertView.setBackgroundColor(getResources().getColor(R.color.list_background_even));
      } else {
        convertView.setBackgroundColor(getResources().getColor(R.color.list_background_odd));
      }
      TextView text1 = convertView.findViewById(R.id.store_list_row_text_1);
      TextView text2 = convertView.findViewById(R.id.store_list_row_text_2);
      TextView text3 = convertView.findViewById(R.id.store_list_row_text_3);
      // Uses the same position lookup as onItemClick, so a tap opens the store shown in that row.
      Store store = (filterActivated ? filteredData.get(position) : getStoreFromInnerList(sortedData, position));
      text1.setText(store.name);
      text2.setText(store.strasse);
      text3.setText(store.plz + " " + store.ort);

      RelativeLayout imageContainer = convertView.findViewById(R.id.store_image_container);
      ImageView imageView = convertView.findViewById(R.id.store_image);
      String imageURL = AdvancedNetworkManager.getImageUrlForPath(store.imagePath);
      if (imageURL != null) {
        imageContainer.setVisibility(View.VISIBLE);
        Glide.with(StoreListActivity.this).load(imageURL).into(imageView);
      } else {
        // Rows without an image hide the whole container, not just the image view.
        imageContainer.setVisibility(View.GONE);
      }

      return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      Intent intent = new Intent(StoreListActivity.this, StoreDetailActivity.class);
      Store store = (filterActivated ? filteredData.get(position) : getStoreFromInnerList(sortedData, position));
      intent.putExtra("store", store);
      startActivity(intent);
    }

    @Override
    public Object[] getSections() {
      // Exactly 26 labels; rows in the trailing bucket of other first characters have no label of
      // their own.
      return alphabet;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
      int counter = 0;
      for (int i = 0; i < sortedData.size(); i++) {
        List<Store> list = sortedData.get(i);
        if (sectionIndex == i) {
          return counter;
        }
        counter += list.size();
      }
      return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
      // Inverse of getPositionForSection: with sizes [2, 0, 3], position 4 falls in bucket 2 (C),
      // skipping the empty bucket; a position past the end gives 0.
      int counter = 0;
      for (int i = 0; i < sortedData.size(); i++) {
        List<Store> list = sortedData.get(i);
        if ((list.size() + counter) > position) {
          return i;
        }
        counter += list.size();
      }
      return 0;
    }

  }

  /**
   * Takes one Boolean, the cache flag, loads the stores off the main thread, and narrows them to
   * the store group when one is set. A failure is saved in exception and returned as null.
   */
  private class NetworkOperation extends AsyncTask<Boolean, Void, List<Store>> {

    Context context;
    AdvancedNetworkManager.ErrorException exception;

    @Override
    protected List<Store> doInBackground(Boolean... param) {
      try {

        // Copies the returned stores so the group filter below removes entries only from this
        // copy.
        List<Store> result = new ArrayList<>(StorageManager.getStores(context, param[0]).stores);
        if (storeGroupRef != null) {
          for (Iterator<Store> iterator = result.iterator(); iterator.hasNext(); ) {
            Store store = iterator.next();
            // Integer equals compares by value; stores without a group are dropped from a group
            // list.
            if ((store.storeGroupRef == null) || !store.storeGroupRef.equals(storeGroupRef)) {
              iterator.remove();
            }
          }
        }
        return result;

      } catch (AdvancedNetworkManager.ErrorException exc) {
        // Kept for onPostExecute, which runs on the main thread and can show the message in a
        // dialog.
        exception = exc;
        return null;
      }
    }

    @Override
    protected void onPostExecute(List<Store> stores) {
      super.onPostExecute(stores);

      if (stores == null) {
        String errorMsg = "Ein unbekannter Fehler ist aufgetreten";
        if (exception != null) {
          errorMsg = exception.errorMessage;
        }
        // No dialog is shown for an activity that is closing or already destroyed.
        if (!isFinishing() && !isDestroyed()) {
          new AlertDialog.Builder(StoreListActivity.this)
            .setTitle("Fehler").setMessage(errorMsg).setPositiveButton("Schließen", null).show();
        }

      } else {
        // data is set before searchFor, which returns early while data is null.
        data = stores;
        // The list shows the stores that match the search text. searchForFilters empties the
        // list it gets, so it receives its own copy.
        searchFor(lastSearchText);
        filters = searchForFilters(new ArrayList<Store>(stores));
      }

      // Re-enabled after success and failure alike, undoing the disable in loadData.
      Utilities.enableRefreshMenuItem(context, menu);
      adapter.notifyDataSetChanged();
    }

  }

}
