/*
 * Lets the user view and change whether push messages are enabled for the customer. After onCreate
 * sets up the toolbar and the button, loadData starts a NetworkCustomerOperation that reads the
 * customer through StorageManager, sets the switch from customer.push and hides the loading view.
 * On failure, a dialog offers a retry, which calls loadData again with a delay, or leaves the
 * activity. A button click sends the switch state with the stored push token through
 * NetworkPushOperation, and the button stays disabled until the result is handled. The first long
 * press only arms a hidden action; later long presses show the token with a copy option.
 */
package com.aldalia.base.ui.contact;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.aldalia.base.R;
import com.aldalia.base.manager.StorageManager;
import com.aldalia.base.manager.model.Customer;
import com.aldalia.base.network.AdvancedNetworkManager;

import java.util.Timer;
import java.util.TimerTask;

public class ContactPushActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnLongClickListener {

    private RelativeLayout loadingView;
    private Switch pushSwitch;
    private Button button;
    /**
     * Set to true by the first long press on the button, after which every later long press shows
     * the token dialog. Nothing in this class sets it back to false.
     */
    private boolean hiddenButtonActionActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_push);

        // Get the toolbar view inside the activity layout
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        toolbar.setTitle("Push-Nachrichten verwalten");
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar actionBar = getSupportActionBar();

        // Enable the Up button
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        loadingView = findViewById(R.id.contact_push_loading_view);
        pushSwitch = findViewById(R.id.contact_push_switch);
        button = findViewById(R.id.contact_push_button);
        button.setOnClickListener(this);
        button.setOnLongClickListener(this);
        // The first load uses the shortest delay of 1 ms; the loading view stays visible until a
        // customer arrives.
        loadData(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Starts the customer load from a Timer thread after a delay of 500 ms when delay is true,
     * otherwise 1 ms. The timer fires off the main thread, yet the AsyncTask still delivers
     * onPostExecute on the main thread.
     */
    private void loadData(boolean delay) {
        ContactPushActivity context = this;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                NetworkCustomerOperation networkOperation = new NetworkCustomerOperation();
                // The activity is passed as the Context for the storage call. Because the task is
                // an inner class, onPostExecute also reaches the activity's views directly.
                networkOperation.context = context;
                networkOperation.execute();
                // The timer's thread ends after this one task.
                timer.cancel();
            }
        }, delay ? 500 : 1);
    }

    @Override
    public void onClick(View v) {
        // onPostExecute of NetworkPushOperation enables the button again after every branch, so
        // this button cannot start a second request while one is running.
        button.setEnabled(false);
        NetworkPushOperation operation = new NetworkPushOperation();
        operation.context = this;
        operation.token = StorageManager.getPushToken(this);
        // The switch state is read at click time, so the request sends what the user currently
        // sees rather than what was loaded; the token is read from storage on each click.
        operation.push = pushSwitch.isChecked();
        operation.execute();
    }

    @Override
    public boolean onLongClick(View v) {
        // The first long press only arms the token dialog and returns false, leaving the event
        // unconsumed. From the second long press on, the dialog is shown and true is returned.
        if (hiddenButtonActionActive) {
            String token = StorageManager.getPushToken(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Push Notification Token");
            builder.setMessage(token);
            // The copy button puts the token on the clipboard as plain text, and only if the
            // clipboard service was returned.
            builder.setNeutralButton("Kopieren", (dialog, which) -> {
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                if (null != clipboard) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("biberCard Push Token", token));
                }
            });
            builder.setPositiveButton("Schließen", null);
            builder.show();
        } else {
            hiddenButtonActionActive = true;
            return false;
        }
        return true;
    }

    private class NetworkCustomerOperation extends AsyncTask<Void, Void, Customer> {

        /**
         * Set by loadData before execute and used as the Context for StorageManager.getCustomer on
         * the background thread.
         */
        public Context context;

        /**
         * Written on the background thread and read in onPostExecute. If getCustomer returns null
         * without throwing, it stays null and the generic message is shown.
         */
        private AdvancedNetworkManager.ErrorException exception;

        @Override
        protected Customer doInBackground(Void... params) {
            Customer customer = null;
            try {
                // A thrown ErrorException is kept rather than rethrown; customer then stays null,
                // which selects the error branch in onPostExecute.
                customer = StorageManager.getCustomer(context, false);
            } catch (AdvancedNetworkManager.ErrorException e) {
                exception = e;
            }
            return customer;
        }

        @Override
        protected void onPostExecute(Customer customer) {
            super.onPostExecute(customer);
            if (customer == null) {
                String errorMessage = "Ein unbekannter Fehler ist aufgetreten";
                if (exception != null) {
                    errorMessage = exception.errorMessage;
                }
                // Skips the dialog when the activity is finishing or destroyed, since the dialog
                // would have no live window to attach to.
                if (!isFinishing() && !isDestroyed()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ContactPushActivity.this);
                    builder.setTitle("Fehler");
                    builder.setMessage("Die Daten konnten nicht geladen werden.\nBitte versuchen Sie es erneut.\n\n(" + errorMessage + ")");
                    builder.setPositiveButton("Erneut versuchen", (dialog, which) -> {
                        // A retry waits 500 ms before starting a new load. The loading view is
                        // still showing, because only a successful load hides it.
                        loadData(true);
                    });
                    builder.setNegativeButton("Zurück", (dialog, which) -> {
                        finish();
                    });
                    builder.create().show();
                }
            } else {
                // Only this success path hides the loading view, after the switch has been set to
                // the stored preference.
                pushSwitch.setChecked(customer.push);
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    private class NetworkPushOperation extends AsyncTask<Void, Void, String> {

        /**
         * These fields are filled by onClick before execute: the Context, the push token read from
         * StorageManager, and the switch state to send.
         */
        public Context context;

        public String token;

        public boolean push;

        private AdvancedNetworkManager.ErrorException exception;

        @Override
        protected String doInBackground(Void... params) {
            try {
                AdvancedNetworkManager advancedNetworkManager = new AdvancedNetworkManager();
                // The boolean is sent as an integer flag: 1 when the switch is on and 0 when it is
                // off. A thrown ErrorException is kept and null is returned, which selects the
                // last branch of onPostExecute.
                return advancedNetworkManager.pushNachrichten(context, token, push ? 1 : 0);
            } catch (AdvancedNetworkManager.ErrorException e) {
                exception = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                // A non-null reply counts as success only when it equals "OK" exactly. Any other
                // text shows a failure dialog without detail.
                if (result.equals("OK")) {
                    if (!isFinishing() && !isDestroyed()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ContactPushActivity.this);
                        builder.setTitle("Änderung gespeichert");
                        builder.setPositiveButton("Schließen", null);
                        builder.show();
                    }
                } else {
                    if (!isFinishing() && !isDestroyed()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ContactPushActivity.this);
                        builder.setTitle("Fehler");
                        builder.setMessage("Ihre Änderung konnte nicht ausgeführt werden.\nBitte versuchen Sie es erneut.");
                        builder.setPositiveButton("Schließen", null);
                        builder.show();
                    }
                }
            } else {
                // A null result means the request threw or returned null. The exception's
                // errorMessage is appended in parentheses, or the generic text is used when
                // nothing was caught.
                String errorMessage = "Ein unbekannter Fehler ist aufgetreten";
                if (exception != null) {
                    errorMessage = exception.errorMessage;
                }
                String message = "Ihre Änderung konnte nicht ausgeführt werden.\nBitte versuchen Sie es erneut.\n\n(" + errorMessage + ")";
                if (!isFinishing() && !isDestroyed()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ContactPushActivity.this);
                    builder.setTitle("Fehler");
                    builder.setMessage(message);
                    builder.setPositiveButton("Schließen", null);
                    builder.show();
                }
            }
            // Runs after every branch, whether or not a dialog could be shown, so the button
            // becomes usable again.
            button.setEnabled(true);
        }
    }
}
