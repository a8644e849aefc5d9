/*
 * Tests the store search screen: its full list sorted by name, case-insensitive matching on name
 * or branch, the detail text of a store with contact data and campaigns and of one without, and
 * leaving a detail before its campaigns load. The static search helper opens the screen from the
 * store tab and is also used by StoreMapActivityTest.
 */
package com.aldalia.base.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.aldalia.base.AppTestBase;
import com.aldalia.base.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class StoreSearchActivityTest extends AppTestBase {

    /**
     * Taps the search button on the given store tab and returns the search activity that the tap
     * started.
     */
    static StoreSearchActivity search(AppTestBase test, Fragment stores) {
        stores.getView().findViewById(R.id.store_button_search).performClick();
        return test.next(stores.getActivity(), StoreSearchActivity.class);
    }

    @Test
    public void theSearchMatchesNameOrBranchSortedByNameAndOpensTheDetail() {
        StoreSearchActivity activity = search(this, tab(R.id.navigation_store));
        assertEquals("Suchen", title(activity));
        ListView list = activity.findViewById(R.id.store_search_listView);
        // The order follows plain character codes: the digit first, "Bu" before "Bä" because u
        // comes before ä, and "Ökoladen" after "Zweirad"; the store list screen orders these names
        // differently.
        assertEquals(Arrays.asList("24 Stunden Kiosk", "Apotheke am Markt", "Buchhandlung Seite", "Bäckerei Korn",
                "Café Central", "Zweirad Huber", "Ökoladen Grün"), rows(list, R.id.store_list_row_text_1));

        EditText text = activity.findViewById(R.id.store_search_editText);
        // Upper-case input still matches the "Lebensmittel" branch; each row shows name, street,
        // and postcode with city.
        text.setText("LEBENSMITTEL");
        assertEquals(Arrays.asList("Bäckerei Korn | Sendlinger Str. 10 | 80331 München", "Ökoladen Grün | Gärtnerplatz 1 | 80469 München"),
                rows(list, R.id.store_list_row_text_1, R.id.store_list_row_text_2, R.id.store_list_row_text_3));
        text.setText("seite");
        assertEquals(Arrays.asList("Buchhandlung Seite"), rows(list, R.id.store_list_row_text_1));

        tap(list, 0);
        assertEquals("Buchhandlung Seite", title(next(activity, StoreDetailActivity.class)));
    }

    @Test
    public void theDetailShowsTheStoreWithItsOwnCampaignsOnly() {
        StoreSearchActivity activity = search(this, tab(R.id.navigation_store));
        ((EditText) activity.findViewById(R.id.store_search_editText)).setText("apotheke");
        tap(activity.findViewById(R.id.store_search_listView), 0);
        StoreDetailActivity detail = next(activity, StoreDetailActivity.class);

        String text = text(detail, R.id.store_detail_text);
        // Address, phone, website, opening hours, discount rate and this store's campaign with its
        // dates and text all appear in the detail text.
        for (String part : new String[] {"Apotheke am Markt\nMarktplatz 3\n80331 München", "Telefon: 089 123456",
                "Internet: apotheke.example.org", "Öffnungszeiten\nMo-Fr 8-19\nSa 9-14", "Rabattsatz: 5 %",
                "Angebot: Erkältungszeit\n01.12.2026 bis 15.01.2027", "Tee und Lutschbonbons im Angebot."}) {
            assertTrue(part + " in " + text, text.contains(part));
        }
        // These two campaign titles must be absent from this store's detail.
        assertFalse(text, text.contains("Winterreifen") || text.contains("Stollenzeit"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.store_detail_image).getVisibility());
    }

    @Test
    public void leavingADetailBeforeItsCampaignsArriveDropsThem() {
        StoreSearchActivity activity = search(this, tab(R.id.navigation_store));
        ((EditText) activity.findViewById(R.id.store_search_editText)).setText("apotheke");
        tap(activity.findViewById(R.id.store_search_listView), 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Built by hand from the started intent so it can be destroyed before settle() lets the
        // campaign load finish; the test passes if that late result causes no error.
        ActivityController<StoreDetailActivity> detail = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup();
        detail.get().onBackPressed();
        detail.pause().stop().destroy();
        settle();
        assertTrue(detail.get().isDestroyed());
    }

    @Test
    public void aStoreWithoutContactDataShowsItsAddressOnly() {
        StoreSearchActivity activity = search(this, tab(R.id.navigation_store));
        ((EditText) activity.findViewById(R.id.store_search_editText)).setText("kiosk");
        tap(activity.findViewById(R.id.store_search_listView), 0);
        StoreDetailActivity detail = next(activity, StoreDetailActivity.class);

        // With no contact data, the text is the name, street and postcode line alone, and no image
        // is shown.
        assertEquals("24 Stunden Kiosk\nBahnhofplatz 2\n80335 München", text(detail, R.id.store_detail_text).trim());
        assertEquals(View.GONE, detail.findViewById(R.id.store_detail_image).getVisibility());
    }
}
