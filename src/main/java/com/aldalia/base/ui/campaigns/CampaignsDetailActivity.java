/*
 * Shows one campaign whose title, text, date and store reference come from intent extras, then
 * adds the store's name and address once the store list has loaded. showText first draws the
 * campaign text without a store. A background task then fetches the stores, picks the one matching
 * the reference and calls showText again to redraw with that store. A button, visible only when a
 * store was found, opens that store's detail screen.
 */
package com.aldalia.base.ui.campaigns;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.aldalia.base.R;
import com.aldalia.base.manager.StorageManager;
import com.aldalia.base.manager.Utilities;
import com.aldalia.base.manager.model.Store;
import com.aldalia.base.network.AdvancedNetworkManager;
import com.aldalia.base.ui.store.StoreDetailActivity;

import java.util.Date;
import java.util.List;

public class CampaignsDetailActivity extends AppCompatActivity {

    private String titel = "";
    private String text = "";
    private String datum = "";
    /**
     * Taken from the AkzeptanzstelleRef extra, or -1 when the extra is absent; it is passed
     * unchanged to Utilities.getStoreForRef.
     */
    private int storeRef;
    private TextView textView;
    /**
     * Null until the background task delivers a match; showText reads it to decide whether the
     * store block and the button appear.
     */
    private Store store;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaigns_detail);

        titel = Utilities.removeCarriageReturn(getIntent().getStringExtra("Titel"));
        text = Utilities.removeCarriageReturn(getIntent().getStringExtra("Text"));
        datum = Utilities.removeCarriageReturn(getIntent().getStringExtra("Datum"));
        storeRef = getIntent().getIntExtra("AkzeptanzstelleRef", -1);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        toolbar.setTitle(titel);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        textView = findViewById(R.id.campaigns_detail_text);
        button = findViewById(R.id.campaigns_detail_button);

        // The button is visible only while store is non-null, so the store put into the intent is
        // the one last delivered by the task.
        button.setOnClickListener((v) -> {
            Intent intent = new Intent(CampaignsDetailActivity.this, StoreDetailActivity.class);
            intent.putExtra("store", store);
            startActivity(intent);
        });

        showText(); // call this in order to display with always store = null at first

        // use the cache if the campaigns were loaded within the last hour
        long currentTime = new Date().getTime();
        long lastCampaignsLoad = StorageManager.getTimestampDataLoaded(this, AdvancedNetworkManager.Action.Angebote).getTime();
        // The difference is in milliseconds; a load older than the hour makes the task bypass the
        // cache.
        boolean useCache = (currentTime - lastCampaignsLoad) < 3600000L;

        NetworkOperation no = new NetworkOperation();
        no.context = this;
        no.execute(useCache);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void showText() {
        // Hidden first on every call, so the button shows only when this call finds a store.
        button.setVisibility(View.GONE);

        String line1 = titel + "\n" + datum;
        String line2 = "\n\n" + text + "\n\n\n";

        SpannableString str = new SpannableString(line1 + line2);

        // Bold covers only the title, centring covers the title and the date, and the rest is
        // left-aligned. For a title of 4 characters and a date of 6, line1 is 11 characters long:
        // bold spans 0 to 4, centring spans 0 to 11, and normal alignment runs from 11 to the end.
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, titel.length(), 0);
        str.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, line1.length(), 0);
        str.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), line1.length(), line1.length() + line2.length(), 0);

        textView.setText(str);

        if (store != null) {
            button.setVisibility(View.VISIBLE);

            String name = Utilities.removeCarriageReturn(store.name);
            String address = Utilities.removeCarriageReturn(store.strasse + "\n" + store.plz + " " + store.ort);

            SpannableString add = new SpannableString(name + "\n" + address);
            add.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), 0);

            // The store block follows the trailing line breaks of line2 and has its name in bold;
            // concat keeps the spans of both parts.
            textView.setText(TextUtils.concat(str, add));
        }
    }

    // -----------------------------------------------------------------------------------------------------------------------

    private class NetworkOperation extends AsyncTask<Boolean, Void, Store> {
        Context context;
        AdvancedNetworkManager.ErrorException exception;

        @Override
        protected Store doInBackground(Boolean... args) {
            List<Store> s;

            try {
                s = StorageManager.getStores(this.context, args[0]).stores;
                // Returns whatever getStoreForRef finds for storeRef in the loaded list.
                return Utilities.getStoreForRef(storeRef, s);
            } catch (AdvancedNetworkManager.ErrorException e) {
                // On failure the task returns null, which leaves store null and the button hidden.
                exception = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Store result) {
            super.onPostExecute(result);
            store = result; // has to be done before showText()
            showText();
        }
    }
}
