/*
 * Shows one store, received as the "store" extra, with an optional header image, an HTML-styled
 * text block and a button that opens StoreMapActivity for just this store. The text is drawn at
 * once with an empty campaign list. Then a background task loads campaigns, from cache when the
 * last Angebote load is under an hour old. It keeps only this store's campaigns, saves them in the
 * campaigns field, and draws image and text again. createStoreText is public and static and takes
 * the context, store and campaigns as parameters, so it reads no state of this activity.
 */
package com.aldalia.base.ui.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.aldalia.base.R;
import com.aldalia.base.manager.StorageManager;
import com.aldalia.base.manager.Utilities;
import com.aldalia.base.manager.model.Campaign;
import com.aldalia.base.manager.model.Store;
import com.aldalia.base.network.AdvancedNetworkManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StoreDetailActivity extends AppCompatActivity {

  private Store store;
  /**
   * Starts empty so the first showText renders the store without offers; onPostExecute replaces it
   * after a successful load.
   */
  private List<Campaign> campaigns = new ArrayList<Campaign>();
  private ImageView imageView;
  private TextView textView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_store_detail);

    // The launching intent must carry a Store under "store"; a missing extra leaves store null and
    // the next line throws a NullPointerException.
    store = (Store) getIntent().getSerializableExtra("store");
    Toolbar toolbar = findViewById(R.id.main_toolbar);
    toolbar.setTitle(store.name);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) { actionBar.setDisplayHomeAsUpEnabled(true); }

    imageView = findViewById(R.id.store_detail_image);
    textView = findViewById(R.id.store_detail_text);

    findViewById(R.id.store_detail_button_map).setOnClickListener(v -> {
      Intent intent = new Intent(StoreDetailActivity.this, StoreMapActivity.class);
      intent.putExtra("singleMode", true);
      intent.putExtra("singleLocationStore", store);
      startActivity(intent);
    });

    showImage();
    showText();

    // Cache rule: useCache is true when the last campaign load is less than 3,600,000 ms old; a
    // load 30 minutes ago gives diff 1,800,000 and uses the cache, one 2 hours ago gives 7,200,000
    // and forces a network load.
    Date now = new Date();
    Date lastLoadTime = StorageManager.getTimestampDataLoaded(this, AdvancedNetworkManager.Action.Angebote);
    long diff = now.getTime() - lastLoadTime.getTime();
    boolean useCache = diff < 1000 * 60 * 60; // 1 hour
    NetworkOperation operation = new NetworkOperation();
    operation.context = this;
    operation.execute(useCache);
  }

  @Override
  public boolean onSupportNavigateUp() {
    // The toolbar's up arrow behaves like the back button; returning true marks the navigation as
    // handled.
    onBackPressed();
    return true;
  }

  private void showImage() {
    String imageURL = AdvancedNetworkManager.getImageUrlForPath(store.imagePath);
    // A null URL hides the view with GONE so it takes no space; otherwise Glide loads the image
    // into it asynchronously.
    if (imageURL != null) {
      imageView.setVisibility(View.VISIBLE);
      Glide.with(this).load(imageURL).into(imageView);
    } else {
      imageView.setVisibility(View.GONE);
    }
  }

  private void showText() {
    // Rebuilds the whole text from the store and the current campaigns, so calling it again after
    // the load adds the offers.
    textView.setText(createStoreText(this, store, campaigns));
  }

  /**
   * Builds one HTML string and parses it. name, strasse, plz and ort are trimmed without a null
   * check, so they must be non-null, while each optional field adds its part only when non-null.
   * Example: a store with a phone and no website or hours yields the name in bold, street, "12345
   * Town", a blank line, then "Telefon: …".
   */
  public static CharSequence createStoreText(Context context, Store store, List<Campaign> campaigns) {
    String text = "<strong>" + store.name.trim() + "</strong><br>";
    text += store.strasse.trim() + "<br>";
    text += store.plz.trim() + " " + store.ort.trim();
    // Puts a blank line between the address and the contact lines only when at least one contact
    // field exists.
    if ((store.telefon != null) || (store.webseite != null)) {
      text += "<br>";
    }
    if (store.telefon != null) {
      text += "<br>Telefon: " + store.telefon.trim();
    }
    if (store.webseite != null) {
      text += "<br>Internet: " + store.webseite.trim();
    }
    if (store.oeffnungszeiten != null) {
      // HTML collapses plain newlines, so line breaks in the opening hours are turned into <br>
      // tags.
      text += "<br><br><strong>Öffnungszeiten</strong><br>" + store.oeffnungszeiten.trim().replace("\n", "<br>");
    }
    // The discount line needs both a value and the store_details_show_rabattsatz resource set to
    // true.
    if ((store.rabattsatz != null) && context.getResources().getBoolean(R.bool.store_details_show_rabattsatz)) {
      text += "<br><br>Rabattsatz: " + store.rabattsatz.trim() + " %";
    }

    if (campaigns != null) {
      for (Campaign campaign : campaigns) {
        // Title and text are inserted without escaping, so any markup they contain is rendered by
        // Html.fromHtml.
        text += "<br><br><strong>Angebot: " + campaign.titel + "</strong><br>";
        text += campaign.dateString + "<br><br>";
        text += campaign.text;
      }
    }

    return Html.fromHtml(Utilities.removeCarriageReturn(text));
  }

  /**
   * Takes one Boolean, the cache flag, and fetches campaigns off the main thread. A failure is
   * saved in exception and returned as null, which onPostExecute treats as the error case.
   */
  private class NetworkOperation extends AsyncTask<Boolean, Void, List<Campaign>> {

    /**
     * Set by the caller before execute and passed to StorageManager for the load.
     */
    Context context;
    AdvancedNetworkManager.ErrorException exception;

    @Override
    protected List<Campaign> doInBackground(Boolean... param) {
      try {

        return StorageManager.getCampaigns(context, param[0]);

      } catch (AdvancedNetworkManager.ErrorException exc) {
        // Kept for onPostExecute, which runs on the main thread and can show the message in a
        // dialog.
        exception = exc;
        return null;
      }
    }

    @Override
    protected void onPostExecute(List<Campaign> campaigns) {
      super.onPostExecute(campaigns);
      // A destroyed activity has nothing left to show, and no image may be loaded for it.
      if (isDestroyed()) return;

      // On failure the dialog shows the exception's message when one was caught, else the generic
      // German text.
      if (campaigns == null) {
        String errorMsg = "Ein unbekannter Fehler ist aufgetreten";
        if (exception != null) {
          errorMsg = exception.errorMessage;
        }
        if (!isFinishing()) {
          new AlertDialog.Builder(StoreDetailActivity.this)
            .setTitle("Fehler").setMessage(errorMsg).setPositiveButton("Schließen", null).show();
        }

      } else {
        // Narrows the full campaign list to this store before saving it in the activity's field.
        campaigns = Utilities.getCampaignsForStore(store, campaigns);
        StoreDetailActivity.this.campaigns = campaigns;
      }
      // Runs in both branches; after an error the text keeps the previously held campaigns, empty
      // on first load.
      showImage();
      showText();
    }

  }

}
