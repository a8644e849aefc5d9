/*
 * Checks the perks tab: how its rows are ordered and labelled, what the detail shows for a perk
 * with one store and for one with a store group, and that leaving a detail before its store
 * arrives ends cleanly. One test replaces the "perks" entry of server.data with 32 generated perks
 * to check the sort order at scale.
 */
package com.aldalia.base.ui.perks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.aldalia.base.AppTestBase;
import com.aldalia.base.R;
import com.aldalia.base.manager.model.Store;
import com.aldalia.base.ui.store.StoreListActivity;
import com.aldalia.base.ui.store.StoreMapActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

public class PerksFragmentTest extends AppTestBase {

    private ListView perks() {
        Fragment perks = tab(R.id.navigation_perks);
        return perks.getView().findViewById(R.id.perks_listView);
    }

    @Test
    public void perksListNewestFirstWithTheirStoreAndTheDetailShowsTheStoreAndItsMapButton() {
        ListView list = perks();
        // Rows are ordered newest start date first; a perk without a store shows "?", a group
        // shows its name with "(Verbund)", and a perk without an end date reads "Ab" plus its
        // start date.
        assertEquals(Arrays.asList(
                "Doppelte Punkte | ? | 01.12.2026 bis 31.12.2026",
                "Gratis Kaffee | Genuss-Verbund (Verbund) | Ab 15.11.2026",
                "10 % auf Brot | Bäckerei Korn | 01.11.2026 bis 31.12.2026",
                "Fahrrad-Check | Zweirad Huber | 01.10.2026 bis 31.01.2027"),
                rows(list, R.id.perks_row_text_title, R.id.perks_row_text_store, R.id.perks_row_text_date));

        tap(list, 3);
        PerksDetailActivity detail = next((android.app.Activity) list.getContext(), PerksDetailActivity.class);
        assertEquals("Fahrrad-Check", title(detail));
        String text = text(detail, R.id.perks_detail_text);
        assertTrue(text, text.startsWith("Fahrrad-Check\n01.10.2026 bis 31.01.2027\n"));
        assertTrue(text, text.contains("Kostenloser Check vor dem Winter."));
        assertTrue(text, text.contains("Zweirad Huber\nLeopoldstr. 44\n80802 München"));
        // With no image and no store group, the detail hides the image and the group button and
        // keeps the map button.
        assertEquals(View.GONE, detail.findViewById(R.id.perks_detail_image).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.perks_detail_button_storegroup).getVisibility());

        detail.findViewById(R.id.perks_detail_button_map).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(StoreMapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("singleMode", false));
        // The map opens in single mode with this perk's store, id 6.
        assertEquals(6, ((Store) map.getSerializableExtra("singleLocationStore")).id);
    }

    @Test
    public void perksWithoutAStartDateComeLastAmongMany() throws Exception {
        JSONArray many = new JSONArray();
        for (int i = 0; i < 32; i++) {
            // As 15 and 32 share no factor, day takes each value 0 to 31 once, giving 01.01. to
            // 28.01. and then 01.02. to 04.02.2026. For i = 17, 255 % 32 = 31 gives "04.02.2026",
            // the latest date, so "Vorteil 17" comes first.
            int day = 15 * i % 32;
            // Every sixth perk, i = 0, 6, ..., 30, gets an empty start date; these six fill the
            // last rows, in their input order.
            many.put(new JSONObject().put("Titel", "Vorteil " + i).put("Beschreibung", "")
                    .put("Von", i % 6 == 0 ? "" : String.format("%02d.%02d.2026", 1 + day % 28, 1 + day / 28)));
        }
        server.data.put("perks", many);

        List<String> titles = rows(perks(), R.id.perks_row_text_title);
        assertEquals("Vorteil 17", titles.get(0));
        assertEquals(Arrays.asList("Vorteil 0", "Vorteil 6", "Vorteil 12", "Vorteil 18", "Vorteil 24", "Vorteil 30"), titles.subList(26, 32));
    }

    @Test
    public void leavingAPerkBeforeItsStoreLoadEndsDropsTheResult() {
        ListView list = perks();
        tap(list, 2);
        // The detail is built by hand from the started intent so the test controls its lifecycle;
        // it is destroyed before settle() lets its store load finish, and must end without error.
        Intent intent = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        ActivityController<PerksDetailActivity> detail = Robolectric.buildActivity(PerksDetailActivity.class, intent).setup();
        detail.get().onBackPressed();
        detail.pause().stop().destroy();
        settle();
        assertTrue(detail.get().isDestroyed());
    }

    @Test
    public void aGroupsPerkOpensTheStoreListOfThatGroupOnly() {
        ListView list = perks();
        tap(list, 1);
        PerksDetailActivity detail = next((android.app.Activity) list.getContext(), PerksDetailActivity.class);
        // A group's perk hides the map button and instead opens the store list of the group's
        // members.
        assertEquals(View.GONE, detail.findViewById(R.id.perks_detail_button_map).getVisibility());

        detail.findViewById(R.id.perks_detail_button_storegroup).performClick();
        StoreListActivity stores = next(detail, StoreListActivity.class);
        assertEquals("Händlerliste für Vorteil", title(stores));
        assertEquals(Arrays.asList("Buchhandlung Seite", "Café Central"),
                rows(stores.findViewById(R.id.store_list_listView), R.id.store_list_row_text_1));
    }
}
