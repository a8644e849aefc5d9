/*
 * Checks the card tab: a QR code that decodes to the card number, a card-number text with the load
 * time, and the balance. It also checks that a refresh asks the server again, and that a tap on
 * the code toggles full brightness and a dark background. The QR check reads the bitmap's pixels
 * back and decodes them with ZXing, so it tests what a scanner would read.
 */
package com.aldalia.base.ui.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldalia.base.AppTestBase;
import com.aldalia.base.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.time.Duration;

public class CardFragmentTest extends AppTestBase {

    @Test
    public void theCardShowsTheCardNumbersCodeAndBalanceAndATapSwitchesTheContrast() throws Exception {
        Fragment card = tab(R.id.navigation_card);
        View view = card.getView();

        // The code image's pixels are copied row by row as ARGB ints, the form RGBLuminanceSource
        // takes.
        Bitmap code = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.card_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // HybridBinarizer turns the luminance into black and white before QRCodeReader decodes it;
        // an unreadable image makes decode throw.
        assertEquals(PAN, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());

        String number = ((TextView) view.findViewById(R.id.card_cardnumber_text)).getText().toString();
        // The card number must come first, followed on its own line by the load time, which is
        // matched by shape only.
        assertTrue(number, number.matches(PAN + "\nStand: \\d\\d\\.\\d\\d\\.\\d\\d  \\d\\d:\\d\\d"));
        assertEquals("Guthaben: 1.234 Punkte", ((TextView) view.findViewById(R.id.card_guthaben_text)).getText().toString());

        // The number of calls is recorded before the refresh, so the first new entry is the
        // refresh's request.
        int loads = server.calls.size();
        shadowOf(card.getActivity()).clickMenuItem(R.id.action_refresh);
        settle();
        // The refresh's first request is expected to carry "act=1".
        assertEquals("act=1", server.calls.get(loads));

        View background = view.findViewById(R.id.fragment_container);
        view.findViewById(R.id.card_qr_code).performClick();
        // Idling the main looper for a second lets the contrast change finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first tap sets the window brightness to full and the background to the text color.
        assertEquals(1.0f, card.getActivity().getWindow().getAttributes().screenBrightness, 0);
        assertEquals(card.getResources().getColor(R.color.bs_text_color), ((ColorDrawable) background.getBackground()).getColor());

        view.findViewById(R.id.card_qr_code).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second tap restores -1, which in WindowManager.LayoutParams means no override of the
        // user's brightness, and a white background.
        assertEquals(-1.0f, card.getActivity().getWindow().getAttributes().screenBrightness, 0);
        assertEquals(Color.WHITE, ((ColorDrawable) background.getBackground()).getColor());
    }
}
