/*
 * Lets the user write a message and pick one of two types with radio buttons, then send it along
 * with the stored card number. The send menu item disables itself and starts NetworkOperation,
 * which calls AdvancedNetworkManager.message in the background and shows a success or error dialog
 * before re-enabling the item. The two radio buttons are kept mutually exclusive by
 * onCheckedChanged.
 */
package com.aldalia.base.ui.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.aldalia.base.R;
import com.aldalia.base.manager.StorageManager;
import com.aldalia.base.network.AdvancedNetworkManager;

public class ContactMessageActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {


    //-------------------------
    //--- Member Variables ----
    //-------------------------

    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private EditText editText;
    /**
     * Set in onCreateOptionsMenu and used to disable the send item while a request is running and
     * to restore it afterwards.
     */
    private Menu menu;


    //------------------------
    //---- Activity Stuff ----
    //------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_message);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        toolbar.setTitle(getResources().getString(R.string.contact_message_title));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The Up arrow this enables is handled by onSupportNavigateUp.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        radioButton1 = findViewById(R.id.contact_message_radioButton_1);
        radioButton2 = findViewById(R.id.contact_message_radioButton_2);
        // Both buttons report to this activity, whose onCheckedChanged unchecks the other one.
        radioButton1.setOnCheckedChangeListener(this);
        radioButton2.setOnCheckedChangeListener(this);
        editText = findViewById(R.id.contact_message_editText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact_message, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_send) {
            // The item is disabled and its title cleared while sending; onPostExecute re-enables
            // it with the title "Senden".
            menu.findItem(R.id.action_send).setEnabled(false).setTitle("");
            NetworkOperation operation = new NetworkOperation();
            operation.context = this;
            operation.kartennummer = StorageManager.getData(this).cardnumber;
            operation.message = editText.getText().toString();
            // Type 1 when the first button is checked and 2 otherwise, which includes the case
            // where neither is checked.
            operation.type = radioButton1.isChecked() ? 1 : 2;
            operation.execute();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Up behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Uncheck events are ignored; this also stops the recursion, since setChecked(false) on
        // the other button calls back here with isChecked false.
        if (!isChecked) return;

        if (radioButton1 == compoundButton) {
            radioButton2.setChecked(false);
        }
        if (radioButton2 == compoundButton) {
            radioButton1.setChecked(false);
        }
    }


    //-------------------------
    //----- Network Task ------
    //-------------------------

    private class NetworkOperation extends AsyncTask<Void,Void,String> {
        /**
         * These fields are filled in by onOptionsItemSelected before execute and only read by the
         * task after that.
         */
        public Context context;
        public String kartennummer;
        public String message;
        public int type;
        private AdvancedNetworkManager.ErrorException exception;

        @Override
        protected String doInBackground(Void... parameters) {
            String response = null;

            try {
                AdvancedNetworkManager manager = new AdvancedNetworkManager();
                // The response stays null when message throws; exception is set only in that case.
                response = manager.message(context, kartennummer, message, type);
            } catch (AdvancedNetworkManager.ErrorException e) {
                exception = e;
            }

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (response != null) {

                // Only an exact "OK" counts as success; any other non-null response gets the
                // generic error dialog without details.
                if (response.equals("OK")) {
                    // Dialogs are skipped once the activity is finishing or destroyed, since
                    // showing them then would fail.
                    if (!isFinishing() && !isDestroyed()) {
                        new AlertDialog.Builder(ContactMessageActivity.this)
                            .setTitle("Nachricht gesendet")
                            .setPositiveButton("Schließen", null)
                            .show();
                    }
                } else {
                    if (!isFinishing() && !isDestroyed()) {
                        new AlertDialog.Builder(ContactMessageActivity.this)
                            .setTitle("Fehler")
                            .setMessage("Ihre Nachricht konnte nicht gesendet werden.\nBitte versuchen Sie es erneut.")
                            .setPositiveButton("Schließen", null)
                            .show();
                    }
                }

            } else {
                // A null response shows the exception's message in brackets, or a fixed fallback
                // when no exception was caught.
                String error;
                if (exception != null) {
                    error = exception.errorMessage;
                } else {
                    error = "Ein unbekannter Fehler ist aufgetreten";
                }

                if (!isFinishing() && !isDestroyed()) {
                    new AlertDialog.Builder(ContactMessageActivity.this)
                        .setTitle("Fehler")
                        .setMessage("Ihre Nachricht konnte nicht gesendet werden.\nBitte versuchen Sie es erneut.\n\n("+ error +")")
                        .setPositiveButton("Schließen", null)
                        .show();
                }
            }

            // Runs after every outcome, so the send item always becomes usable again.
            menu.findItem(R.id.action_send).setEnabled(true).setTitle("Senden");
        }

    }

}
