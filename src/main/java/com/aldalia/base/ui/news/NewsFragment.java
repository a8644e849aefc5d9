/*
 * Lists news items of one News.NewsType and opens a detail screen for a tapped item. onStart calls
 * loadData(true), which disables the refresh menu item and starts a NetworkOperation. That task's
 * doInBackground asks StorageManager.getNews on a worker thread. Its onPostExecute, back on the UI
 * thread, keeps only items of the current newsType in newsList, toggles the empty text and
 * notifies the adapter. The refresh menu item calls loadData(false) so the cache is bypassed, and
 * the adapter reads newsList directly, which is only replaced in onPostExecute on the UI thread.
 */
package com.aldalia.base.ui.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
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

import com.aldalia.base.R;
import com.aldalia.base.manager.StorageManager;
import com.aldalia.base.manager.Utilities;
import com.aldalia.base.manager.model.News;
import com.aldalia.base.network.AdvancedNetworkManager;
import com.aldalia.base.ui.BSFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BSFragment {

    private ListAdapter adapter;
    private TextView emptyTextView;

    /**
     * Null until the first successful load, which getCount turns into zero rows; a failed load
     * leaves the previous list in place.
     */
    private List<News> newsList;

    /**
     * Kept from onCreateOptionsMenu so loads can disable and re-enable the refresh item; it is
     * null until the options menu has been created.
     */
    private Menu menu;
    /**
     * Default kind, replaced in onCreateView by the intent extra or, failing that, by the integer
     * resource tab_news_newstype.
     */
    private News.NewsType newsType = News.NewsType.News;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Provisional title; onCreateView replaces it once the news type is known.
        setTitle("News");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_news, container, false);

        // Without an attached activity there is no intent to read, so newsType keeps its default
        // and the title stays as set in onCreate.
        if (getActivity() != null) {
            Serializable extra = getActivity().getIntent().getSerializableExtra("extra");
            if (extra instanceof News.NewsType) {
                newsType = (News.NewsType) extra;
            } else {
                newsType = News.NewsType.fromInt(getResources().getInteger(R.integer.tab_news_newstype));
            }

            // Only JobOffer gets its own title; every other type shows as "News".
            setTitle(newsType == News.NewsType.JobOffer ? "Stellenbörse" : "News");
        }

        // Set empty view for list
        emptyTextView = view.findViewById(R.id.news_emptyTextView);

        // List View
        ListView listView = view.findViewById(R.id.news_listView);
        adapter = new ListAdapter(getActivity());
        listView.setAdapter(adapter);
        // The adapter also handles taps, so row positions map straight onto newsList indices.
        listView.setOnItemClickListener(adapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Records that the news view was opened; onPostExecute records it again once the load has
        // finished.
        StorageManager.setTimestampViewOpened(getActivity(), AdvancedNetworkManager.Action.News);

        Utilities.enableRefreshMenuItem(getActivity(), menu);
        loadData(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_news, menu);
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
        // Disabled while a load runs and re-enabled in onPostExecute on both success and failure.
        Utilities.disableRefreshMenuItem(menu);

        NetworkOperation operation = new NetworkOperation();
        operation.context = getActivity();
        operation.execute(loadCachedData);
    }

    private class ListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private LayoutInflater inflater;

        public ListAdapter(Activity activity) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return newsList != null ? newsList.size() : 0;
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
            // Recycled rows arrive with a non-null view; background and text are both set on every
            // call, so nothing from the previous row survives.
            if (view == null)
                view = inflater.inflate(R.layout.news_row, null);

            // Rows alternate colours by position: 0, 2, 4 use the even colour, 1, 3, 5 the odd
            // one.
            if (i % 2 == 0) {
                view.setBackgroundColor(getResources().getColor(R.color.list_background_even));
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.list_background_odd));
            }

            // setup UI
            TextView textView = view.findViewById(R.id.news_row_text);

            // insert data
            News news = newsList.get(i);

            String rawText = news.titel + " " + news.teaser;
            SpannableString spannableString = new SpannableString(rawText);
            // Only the title is bold: for titel "Foo" and teaser "bar" the text is "Foo bar" and
            // the span covers characters 0 to 3.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, news.titel.length(), 0);

            textView.setText(spannableString);

            return view;
        }


        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
            // Position i indexes the same newsList the row was drawn from.
            News news = newsList.get(i);

            /* Set extras to be transferred to the detail page */
            intent.putExtra("Titel", news.titel);
            // These keys must match the ones NewsDetailActivity reads.
            intent.putExtra("Text", news.text);

            startActivity(intent);
        }
    }

    private class NetworkOperation extends AsyncTask<Boolean, Void, List<News>> {

        /**
         * Set by loadData before execute; used in the background for storage access and afterwards
         * for the error dialog.
         */
        Context context;
        /**
         * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground has finished.
         */
        AdvancedNetworkManager.ErrorException exception;

        protected List<News> doInBackground(Boolean... useCache) {
            List<News> news = null;

            try {
                // useCache[0] is the flag passed to execute: true from onStart, false from the
                // refresh item.
                news = StorageManager.getNews(context, useCache[0]);
            } catch (AdvancedNetworkManager.ErrorException e) {
                exception = e;
            }

            // Null tells onPostExecute the load failed, whether or not an exception was caught.
            return news;
        }

        protected void onPostExecute(List<News> result) {
            super.onPostExecute(result);

            if (result == null) {
                String message = "Ein unbekannter Fehler ist aufgetreten";
                if (exception != null) {
                    message = exception.errorMessage;
                }

                // A dialog needs a live window, so it is skipped when the fragment is detached or
                // its activity is finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    new AlertDialog.Builder(context)
                            .setTitle("Fehler")
                            .setMessage(message)
                            .setPositiveButton("Schließen", null)
                            .show();
                }
            } else {
                // Filter result by news type and set as table data
                newsList = new ArrayList<News>();

                for (News newsItem : result) {
                    if (newsItem.type == newsType) {
                        newsList.add(newsItem);
                    }
                }

                // The empty text shows only when no item of this type remains, even if storage
                // returned items of other types.
                emptyTextView.setVisibility(newsList.size() > 0 ? View.GONE : View.VISIBLE);
            }

            // Runs on success and failure alike, so a failed load still leaves refresh available.
            Utilities.enableRefreshMenuItem(context, menu);
            adapter.notifyDataSetChanged();

            StorageManager.setTimestampViewOpened(context, AdvancedNetworkManager.Action.News);
        }
    }
}
