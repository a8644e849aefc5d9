/*
 * Decides on launch whether to show a login form or skip straight to the main screen. If
 * StorageManager reports a stored login, it forwards to the sidebar or tab-bar activity, chosen by
 * a boolean resource, and passes notification extras along. Otherwise it shows a form with card
 * number, plz and birth date fields. Text changes and the date callback both recompute whether the
 * login button is enabled. A tap starts a background task that calls StorageManager.login, then
 * stores the login and opens the main activity, or shows an error dialog and re-enables the
 * button.
 */
package com.aldalia.base.ui.login;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.aldalia.base.R;
import com.aldalia.base.manager.StorageManager;
import com.aldalia.base.network.AdvancedNetworkManager;
import com.aldalia.base.ui.SidebarActivity;
import com.aldalia.base.ui.TabbarActivity;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Stays empty until a date is picked, and an empty value keeps the login button disabled;
     * after onDateSet it holds year-month-day.
     */
    private String dateString = "";
    private EditText cardnumberEditText;
    private EditText plzEditText;
    private Button loginButton;

    private DatePickerDialog datePickerDialog;
    private Button dateButton;
    /**
     * Last picked date; month is zero-based as the picker delivers it, so it is shifted by one
     * whenever it is formatted.
     */
    private int year;
    private int month;
    private int day;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // A stored login skips the form: the intent is built, the activity finishes and returns
        // before any view lookup or dialog below runs.
        if (StorageManager.isLoggedIn(this)) {

            Intent i = null;

            Class<?> mainActivityClass;
            if (getResources().getBoolean(R.bool.sidebar_mode)) {
                mainActivityClass = SidebarActivity.class;
            }
            else {
                mainActivityClass = TabbarActivity.class;
            }

            Bundle extras = this.getIntent().getExtras();
            // Only extras carrying notification_title count as a notification launch. An event,
            // promotion or news id records a data-changed timestamp for the matching action. Any
            // other notification sets ShowNotification instead.
            if (extras!=null && extras.getString("notification_title")!=null) {
                if (extras.getString("event_id")!=null) {
                    StorageManager.setTimestampDataChanged(this, AdvancedNetworkManager.Action.Veranstaltungen);
                }
                else if (extras.getString("promotion_id")!=null) {
                    StorageManager.setTimestampDataChanged(this, AdvancedNetworkManager.Action.Angebote);
                }
                else if (extras.getString("news_id")!=null) {
                    StorageManager.setTimestampDataChanged(this, AdvancedNetworkManager.Action.News);
                }
                else {
                    i = new Intent(this, mainActivityClass);
                    i.putExtra("ShowNotification", true);
                }

                // i is still null here when one of the id branches ran, since those branches only
                // update the timestamp.
                if (i == null) {
                    i = new Intent(this, mainActivityClass);
                }
                // Every notification case copies the whole incoming extras bundle onto the target
                // intent.
                i.putExtras(extras);
            }
            else {
                i = new Intent(this, mainActivityClass);
                i.putExtra("AppJustStarted", true);
            }

            // CLEAR_TOP removes any activities above an existing instance of the target in the
            // task.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return;
        }

        dateButton = findViewById(R.id.login_choose_date_button);

        // Built once and reused by showDatePickerDialog; this activity receives the chosen date
        // through onDateSet.
        datePickerDialog = new SpinnerDatePickerDialogBuilder()
                .context(this)
                .callback(this)
                .build();
        datePickerDialog.setTitle("Geburtsdatum auswählen");

        loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        // One watcher serves both text fields; only afterTextChanged acts, using the same enable
        // rule as the end of onDateSet.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                loginButton.setEnabled(dateString.length() > 0 && cardnumberEditText.getText().length() > 0 && plzEditText.getText().length() > 0);
            }
        };

        cardnumberEditText = findViewById(R.id.login_cardnumber_edittext);
        // The prefix is appended before the watcher is attached, so the enable check does not run
        // while plzEditText is still unassigned.
        cardnumberEditText.append(getResources().getString(R.string.login_card_prefix));
        cardnumberEditText.addTextChangedListener(watcher);

        plzEditText = findViewById(R.id.login_plz_edittext);
        plzEditText.addTextChangedListener(watcher);

        // The logout message and the welcome message are exclusive, with the logout message taking
        // precedence, so at most one dialog appears on launch.
        if (getIntent().getBooleanExtra("ShowLogoutMessage", false)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder
                    .setTitle("Sie haben sich erfolgreich abgemeldet")
                    .setPositiveButton("OK", null);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        else if (getResources().getBoolean(R.bool.login_welcome_msg)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.login_welcome_msg_title));
            builder.setMessage(getResources().getString(R.string.login_welcome_msg_content));

            // The optional email button sends an intent through a chooser, with recipients and
            // subject taken from resources. If no app can handle it, a toast is shown instead of
            // crashing.
            if (getResources().getBoolean(R.bool.login_welcome_msg_email)) {
                builder.setNegativeButton(
                        getResources().getString(R.string.login_welcome_msg_email_button),
                        (dialogInterface, i) -> {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("message/rfc822");
                            intent.putExtra(Intent.EXTRA_EMAIL, getResources().getStringArray(R.array.login_welcome_msg_email_recipients));
                            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.login_welcome_msg_email_subject));
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            try {
                                startActivity(Intent.createChooser(intent, "E-Mail senden…"));
                            }
                            catch (ActivityNotFoundException ex) {
                                Toast.makeText(LoginActivity.this, "Es sind keine Apps für E-Mails installiert.", Toast.LENGTH_LONG).show();
                            }
                        });
            }

            builder.setPositiveButton("Anmelden", null);
            // With cancel disabled, the welcome dialog closes only through one of its buttons; the
            // positive button has no listener and just dismisses it.
            builder.setCancelable(false);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Shows the shared picker dialog; the View parameter gives it the shape of a click handler.
     */
    public void showDatePickerDialog(View v) {
        datePickerDialog.show();
    }

    /**
     * Writes day.month.year with day and month padded to two digits, for example year 1990, month
     * 2, day 5 gives "05.03.1990".
     */
    private void updateDateButton() {
        String monthString = String.valueOf(this.month + 1);
        if (this.month + 1 < 10) {
            monthString = "0" + monthString;
        }

        String dayString = String.valueOf(this.day);
        if (this.day < 10) {
            dayString = "0" + dayString;
        }
        dateButton.setText(dayString + "." + monthString + "." + this.year);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_button) {
            // Disabled so a second tap cannot start another request; onPostExecute re-enables it
            // whatever the outcome.
            loginButton.setEnabled(false);
            NetworkOperation operation = new NetworkOperation();
            operation.context = this;
            // The inputs are read here on the main thread, so the background work never touches
            // the views.
            operation.cardnumber = cardnumberEditText.getText().toString();
            operation.plz = plzEditText.getText().toString();
            operation.birthday = dateString;

            operation.execute();
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread. As an inner
     * class it calls the activity's methods directly.
     */
    private class NetworkOperation extends AsyncTask<Void, Void, Boolean> {
        public Context context;
        public String cardnumber;
        public String plz;
        public String birthday;
        private AdvancedNetworkManager.ErrorException exception;

        @Override
        protected Boolean doInBackground(Void... dummy) {
            // Only ErrorException is caught and kept for the error dialog; login failing that way
            // yields false.
            try {
                StorageManager.login(context, cardnumber, plz, birthday);
                return true;
            } catch (AdvancedNetworkManager.ErrorException e) {
                exception = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // The login flag and the entered data are stored only after StorageManager.login
            // returned without error.
            if (success) {
                StorageManager.setLoggedIn(context, true);
                StorageManager.setData(context, cardnumber, plz, birthday);

                Class<?> mainActivityClass;
                if (getResources().getBoolean(R.bool.sidebar_mode)) {
                    mainActivityClass = SidebarActivity.class;
                }
                else {
                    mainActivityClass = TabbarActivity.class;
                }
                Intent i = new Intent(LoginActivity.this, mainActivityClass);
                i.putExtra("AppJustStarted", true);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
            else {
                String errorMsg = "";
                if (exception != null) {
                    errorMsg = exception.errorMessage;
                    // For a Message-type error, a note that the entered data does not match the
                    // stored data is appended to the server's message.
                    if (exception.errorType == AdvancedNetworkManager.ErrorType.Message) {
                        errorMsg += "\n\nDie eingegebenen Daten stimmen nicht mit den hinterlegten Daten überein.";
                    }
                }

                // Skips the dialog when the activity is already finishing or destroyed, since it
                // could not be shown then.
                if (!isFinishing() && !isDestroyed()) {
                    new AlertDialog.Builder(LoginActivity.this)
                            .setTitle("Fehler")
                            .setMessage(errorMsg)
                            .setPositiveButton("Schließen", null)
                            .show();
                }
            }

            // Runs on both paths, including after finish() on success.
            loginButton.setEnabled(true);
        }
    }


    /**
     * Stores the picked date, refreshes the button label and builds dateString as year-month-day
     * with padded month and day, for example 1990, 2, 5 gives "1990-03-05".
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;

        updateDateButton();

        String monthString = String.valueOf(monthOfYear + 1);
        if (monthOfYear + 1 < 10) {
            monthString = "0" + monthString;
        }

        String dayString = String.valueOf(dayOfMonth);
        if (dayOfMonth < 10) {
            dayString = "0" + dayString;
        }
        dateString = year + "-" + monthString + "-" + dayString;

        // dateString is non-empty from here on, so only the two text fields decide whether login
        // is enabled.
        loginButton.setEnabled(dateString.length() > 0 && cardnumberEditText.getText().length() > 0 && plzEditText.getText().length() > 0);
    }
}
