/*
 * Loads the customer's e-mail address and newsletter flag into a form behind a loading overlay,
 * and lets the user save changes to them. loadData schedules a one-shot Timer task that starts
 * NetworkCustomerOperation; on success it fills the form and hides the overlay, and on failure it
 * offers a retry, which calls loadData with a 500 ms delay, or a return, which finishes the
 * activity. The save button disables itself and starts NetworkNewsletterOperation, which sends the
 * card number, e-mail and flag, shows a result dialog and re-enables the button.
 */
package com.aldalia.base.ui.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class ContactNewsletterActivity extends AppCompatActivity implements View.OnClickListener {


    //-------------------------
    //--- Member Variables ----
    //-------------------------

    private RelativeLayout loadingView;
    private EditText editText;
    private Switch newsletterSwitch;
    /**
     * Disabled during a save and re-enabled at the end of
     * NetworkNewsletterOperation.onPostExecute.
     */
    private Button button;


    //------------------------
    //---- Activity Stuff ----
    //------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_newsletter);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        toolbar.setTitle("Newsletter verwalten");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        loadingView = findViewById(R.id.contact_newsletter_loading_view);
        // The overlay stays visible until customer data has loaded successfully.
        loadingView.requestFocus();
        editText = findViewById(R.id.contact_newsletter_editText);
        newsletterSwitch = findViewById(R.id.contact_newsletter_switch);
        button = findViewById(R.id.contact_newsletter_button);
        button.setOnClickListener(this);

        // The first load runs with no extra delay; only retries from the error dialog pass true.
        loadData(false);
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }


    //-------------------------
    //------- Listener --------
    //-------------------------

    private void loadData(boolean delay) {
        // Captured in a final local so that the anonymous TimerTask can hand the activity to the
        // operation.
        final ContactNewsletterActivity context = this;
        Timer timer = new Timer();
        // The fetch starts after 500 ms when delay is true and after 1 ms otherwise.
        timer.schedule(new TimerTask() {
            public void run() {
                NetworkCustomerOperation networkCustomerOperation = new NetworkCustomerOperation();
                networkCustomerOperation.context = context;
                networkCustomerOperation.execute();
                // The timer's thread ends after this one task.
                timer.cancel();
            }
        }, delay ? 500 : 1);
    }

    @Override
    public void onClick(View v) {
        // Disabled before the request so that it stays off until the result dialog logic has run.
        button.setEnabled(false);
        NetworkNewsletterOperation operation = new NetworkNewsletterOperation();
        operation.context = this;
        // The card number comes from stored data, not from the form.
        operation.kartennummer = StorageManager.getData(this).cardnumber;
        operation.email = editText.getText().toString();
        operation.newsletter = newsletterSwitch.isChecked();
        operation.execute();
    }


    //-------------------------
    //----- Network Task ------
    //-------------------------

    private class NetworkCustomerOperation extends AsyncTask<Void,Void,Customer> {
        public Context context;
        private AdvancedNetworkManager.ErrorException exception;

        @Override
        protected Customer doInBackground(Void... parameters) {
            Customer customer = null;

            try {
                // Passes false as the useCache flag, so every load on this screen asks getCustomer
                // with that setting.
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
                String error;
                if (exception != null) {
                    error = exception.errorMessage;
                } else {
                    error = "Ein unbekannter Fehler ist aufgetreten";
                }

                if (!isFinishing() && !isDestroyed()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ContactNewsletterActivity.this);
                    builder.setTitle("Fehler");
                    builder.setMessage("Die Daten konnten nicht geladen werden.\nBitte versuchen Sie es erneut.\n\n("+ error +")");
                    // Retry goes back through loadData with the 500 ms delay; Zurück closes the
                    // activity.
                    builder.setPositiveButton("Erneut versuchen", (dialog, id) -> loadData(true));
                    builder.setNegativeButton("Zurück", (dialog, id) -> finish());
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

            } else {
                // Only this branch hides the overlay, so after a failure it remains until a retry
                // succeeds or the activity finishes.
                editText.setText(customer.email);
                newsletterSwitch.setChecked(customer.newsletter);
                loadingView.setVisibility(View.GONE);
            }
        }

    }

    private class NetworkNewsletterOperation extends AsyncTask<Void,Void,String> {
        public Context context;
        public String kartennummer;
        public String email;
        public boolean newsletter;
        private AdvancedNetworkManager.ErrorException exception;

        @Override
        protected String doInBackground(Void... parameters) {
            String response = null;

            try {
                AdvancedNetworkManager manager = new AdvancedNetworkManager();
                // The newsletter flag is sent as 1 when the switch is on and 0 when it is off.
                response = manager.newsletter(context, kartennummer, email, newsletter ? 1 : 0);
            } catch (AdvancedNetworkManager.ErrorException e) {
                exception = e;
            }

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (response != null) {

                // As with the customer load, only an exact "OK" is treated as success; any other
                // text shows an error without details.
                if (response.equals("OK")) {
                    if (!isFinishing() && !isDestroyed()) {
                        new AlertDialog.Builder(ContactNewsletterActivity.this)
                            .setTitle("Änderung gespeichert")
                            .setPositiveButton("Schließen", null)
                            .show();
                    }
                } else {
                    if (!isFinishing() && !isDestroyed()) {
                        new AlertDialog.Builder(ContactNewsletterActivity.this)
                            .setTitle("Fehler")
                            .setMessage("Ihre Änderung konnte nicht ausgeführt werden.\nBitte versuchen Sie es erneut.")
                            .setPositiveButton("Schließen", null)
                            .show();
                    }
                }

            } else {
                // With a null response, the caught exception's message or a fixed fallback is
                // added in brackets to the error dialog.
                String error;
                if (exception != null) {
                    error = exception.errorMessage;
                } else {
                    error = "Ein unbekannter Fehler ist aufgetreten";
                }

                if (!isFinishing() && !isDestroyed()) {
                    new AlertDialog.Builder(ContactNewsletterActivity.this)
                        .setTitle("Fehler")
                        .setMessage("Ihre Änderung konnte nicht ausgeführt werden.\nBitte versuchen Sie es erneut.\n\n("+ error +")")
                        .setPositiveButton("Schließen", null)
                        .show();
                }
            }

            // Re-enabled after every outcome, so the user can try the save again.
            button.setEnabled(true);
        }

    }

}
