/*
 * Shows the customer's card: a QR code built from the stored card number, the card number itself,
 * and a balance that starts as a placeholder and is filled in by a background fetch. Each start of
 * the fragment, and each tap on the refresh item, runs loadData, which disables the refresh item
 * and starts NetworkOperation; its onPostExecute writes the balance and a timestamped card number,
 * or shows an error dialog, and then re-enables the item. The menu field is shared between the
 * options-menu callback, loadData and the task. Tapping the QR code toggles a focus mode that
 * animates the background and overrides screen brightness.
 */
package com.aldalia.base.ui.card;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.aldalia.base.R;
import com.aldalia.base.manager.StorageManager;
import com.aldalia.base.manager.Utilities;
import com.aldalia.base.manager.model.Customer;
import com.aldalia.base.network.AdvancedNetworkManager;
import com.aldalia.base.ui.BSFragment;

import java.util.Date;

public class CardFragment extends BSFragment {


    //-------------------------
    //--- Member Variables ----
    //-------------------------

    private TextView guthabenTextView;
    private TextView cardnumberTextView;
    private RelativeLayout backgroundView;

    /**
     * Flipped by each QR tap; when true the background has been animated from white to
     * bs_text_color and brightness is forced to full, and when false both are reversed.
     */
    private boolean focusMode = false;

    /**
     * Held so that loadData and the task can disable and re-enable the refresh item; it stays null
     * until onCreateOptionsMenu has run.
     */
    private Menu menu;


    //------------------------
    //---- Fragment Stuff ----
    //------------------------

    public CardFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, so no refresh item and no menu reference would exist.
        setHasOptionsMenu(true);
        setTitle("meine Karte");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card, container, false);
        Context context = container.getContext();

        backgroundView = rootView.findViewById(R.id.fragment_container);
        guthabenTextView = rootView.findViewById(R.id.card_guthaben_text);
        cardnumberTextView = rootView.findViewById(R.id.card_cardnumber_text);
        ImageView qrImageView = rootView.findViewById(R.id.card_qr_code);

        String cardnumber = StorageManager.getData(context).cardnumber;
        String euroPointsSuffix = getResources().getString(R.string.card_balance_suffix);
        // The "?" placeholder stays until NetworkOperation succeeds, so a failed load leaves it in
        // place.
        guthabenTextView.setText("Guthaben: " + "? " + euroPointsSuffix);
        // createQRCode returns null when encoding fails, which leaves the image empty instead of
        // throwing here.
        qrImageView.setImageBitmap(createQRCode(cardnumber));
        qrImageView.setOnClickListener(v -> tapOnQrCode());

        cardnumberTextView.setText(cardnumber);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records when the card view was opened, under the same CardAndAccount action that the
        // task later reads for the data-loaded timestamp.
        StorageManager.setTimestampViewOpened(getActivity(), AdvancedNetworkManager.Action.CardAndAccount);
        Utilities.enableRefreshMenuItem(getActivity(), menu);
        // Passes false as the useCache flag to StorageManager.getCustomer, the same as a tap on
        // the refresh item.
        loadData(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_card, menu);
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            loadData(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    //-------------------------
    //------- Listener --------
    //-------------------------

    private void loadData(boolean useCache) {
        // The item is disabled here and re-enabled at the end of onPostExecute, on the success
        // path and the failure path alike.
        Utilities.disableRefreshMenuItem(menu);
        NetworkOperation operation = new NetworkOperation();
        // The task keeps its own context reference because it uses it both on the background
        // thread and again in onPostExecute.
        operation.context = getContext();
        operation.execute(useCache);
    }

    private void tapOnQrCode() {
        // The window is reached through the activity, so a tap while the fragment is detached is
        // ignored before focusMode is flipped.
        if (getActivity() == null) return;

        focusMode = !focusMode;
        int backgroundColor = getResources().getColor(R.color.bs_text_color);
        // Entering focus mode animates from white to bs_text_color; leaving it animates from
        // bs_text_color back to white, both over 200 ms.
        ObjectAnimator anim = ObjectAnimator.ofObject(backgroundView, "backgroundColor",
                new ArgbEvaluator(), focusMode ? Color.WHITE : backgroundColor,
                focusMode ? backgroundColor : Color.WHITE);
        anim.setDuration(200);
        anim.start();

        Window window = getActivity().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (focusMode) {
            attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        } else {
            // BRIGHTNESS_OVERRIDE_NONE restores the system's preferred brightness instead of
            // pinning a fixed level.
            attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        // Changes to the attributes object only take effect once they are set back on the window.
        window.setAttributes(attributes);
    }

    /**
     * Encodes the text as a 512 by 512 QR matrix and copies it cell by cell into a bitmap, with
     * set cells black and the rest white. A null card number, or one the writer rejects, ends in
     * the catch block and returns null.
     */
    private Bitmap createQRCode(String text) {
        QRCodeWriter writer = new QRCodeWriter();

        try {
            BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 has no alpha channel, which is enough for pure black and white pixels.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bmp;
        } catch (WriterException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }


    //-------------------------
    //----- Network Task ------
    //-------------------------

    private class NetworkOperation extends AsyncTask<Boolean,Void,Customer> {
        /**
         * Taken from the fragment in loadData before execute, and used both for the background
         * fetch and for the resources, storage and dialog in onPostExecute.
         */
        Context context;
        /**
         * Written in doInBackground when getCustomer throws and read in onPostExecute, which
         * AsyncTask runs after the background step has finished.
         */
        AdvancedNetworkManager.ErrorException exception;

        @Override
        protected Customer doInBackground(Boolean... parameters) {
            // The single useCache flag passed by loadData.
            boolean useCache = parameters[0];
            Customer customer = null;

            try {
                // The customer stays null both when getCustomer throws and when it returns null;
                // only the first case sets exception.
                customer = StorageManager.getCustomer(context, useCache);
            } catch (AdvancedNetworkManager.ErrorException e) {
                exception = e;
            }

            return customer;
        }

        @Override
        protected void onPostExecute(Customer customer) {
            super.onPostExecute(customer);
            String error;

            if (customer == null) {
                if (exception != null) {
                    error = exception.errorMessage;
                } else {
                    error = "Ein unbekannter Fehler ist aufgetreten";
                }

                // The dialog is shown only while the fragment is attached and its activity is not
                // finishing.
                boolean canShowDialog = getActivity() != null && !getActivity().isFinishing();
                if (canShowDialog) {
                    new AlertDialog.Builder(context)
                        .setTitle("Fehler")
                        .setMessage(error)
                        .setPositiveButton("Schließen", null)
                        .show();
                }

            } else {

                String guthabenText = "Guthaben: ";
                // The resource flag picks euro or points formatting for the same punkte value. It is
                // read through the task's context, since the fragment may be detached by now.
                if (context.getResources().getBoolean(R.bool.card_balance_is_euro)) {
                    guthabenText += Utilities.euroString(customer.punkte);
                } else {
                    guthabenText += Utilities.pointsString(customer.punkte);
                }
                guthabenTextView.setText(guthabenText);
                // Passing the current typeface keeps the font family and only adds bold.
                guthabenTextView.setTypeface(guthabenTextView.getTypeface(), Typeface.BOLD);

                // Rebuilds the card number line with a "Stand:" suffix when a load timestamp
                // exists: two-digit day, month and year, two spaces, then 24-hour hours and
                // minutes.
                String text = StorageManager.getData(context).cardnumber;
                Date ts = StorageManager.getTimestampDataLoaded(context, AdvancedNetworkManager.Action.CardAndAccount);
                if (ts != null) {
                    text += "\nStand: "+ DateFormat.format("dd.MM.yy  HH:mm", ts);
                }
                cardnumberTextView.setText(text);
            }

            // Runs after both branches, so every finished load re-enables refresh.
            Utilities.enableRefreshMenuItem(context, menu);
        }

    }

}
