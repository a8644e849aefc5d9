/*
 * Checks the campaigns screen reached from the Services tab. Each row joins the campaign title,
 * its store's name and its date range. The detail screen shows the campaign text with the store's
 * address and a button to that store. Without store data the store column shows a question mark
 * and the detail hides the button. The helper campaigns() opens the screen the same way for both
 * tests.
 */
package com.aldalia.base.ui.campaigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.aldalia.base.AppTestBase;
import com.aldalia.base.R;
import com.aldalia.base.ui.store.StoreDetailActivity;

import org.junit.Test;

import java.util.Arrays;

public class CampaignsFragmentTest extends AppTestBase {

    private CampaignsActivity campaigns() {
        Fragment more = tab(R.id.navigation_more);
        // The fifth entry of the Services list opens the campaigns.
        tap(more.getView().findViewById(R.id.more_listView), 4);
        return next(more.getActivity(), CampaignsActivity.class);
    }

    @Test
    public void campaignsShowTheirStoreAndTheDetailLeadsToIt() {
        CampaignsActivity campaigns = campaigns();
        assertEquals("Händler-Aktionen", title(campaigns));
        ListView list = campaigns.findViewById(R.id.campaigns_listView);
        // The store names come from the store list fetched from the server.
        assertEquals(Arrays.asList(
                "Erkältungszeit | Apotheke am Markt | 01.12.2026 bis 15.01.2027",
                "Winterreifen | Zweirad Huber | Ab 20.11.2026",
                "Stollenzeit | Bäckerei Korn | 25.11.2026 bis 24.12.2026"),
                rows(list, R.id.campaigns_row_text_title, R.id.campaigns_row_text_store, R.id.campaigns_row_text_date));

        tap(list, 0);
        CampaignsDetailActivity detail = next(campaigns, CampaignsDetailActivity.class);
        assertEquals("Erkältungszeit", title(detail));
        // Only the start and end are checked: the start holds title, date range and description,
        // the end the store's name and address.
        String text = text(detail, R.id.campaigns_detail_text);
        assertTrue(text, text.startsWith("Erkältungszeit\n01.12.2026 bis 15.01.2027\n\nTee und Lutschbonbons im Angebot."));
        assertTrue(text, text.endsWith("Apotheke am Markt\nMarktplatz 3\n80331 München"));

        // The button opens the store detail for the campaign's own store.
        detail.findViewById(R.id.campaigns_detail_button).performClick();
        assertEquals("Apotheke am Markt", title(next(detail, StoreDetailActivity.class)));
    }

    @Test
    public void withoutStoresTheRowsShowAQuestionMarkAndTheDetailNoStore() throws Exception {
        // Without the stores entry the store data fails to load, while the campaigns still load.
        server.data.remove("stores");
        CampaignsActivity campaigns = campaigns();
        // The store failure shows a dialog, but the list still fills.
        assertEquals("Ungültige Antwort vom Server", dialogMessage());
        ListView list = campaigns.findViewById(R.id.campaigns_listView);
        // Only title and store are read, and the store column shows "?" in every row.
        assertEquals(Arrays.asList("Erkältungszeit | ?", "Winterreifen | ?", "Stollenzeit | ?"),
                rows(list, R.id.campaigns_row_text_title, R.id.campaigns_row_text_store));

        tap(list, 0);
        CampaignsDetailActivity detail = next(campaigns, CampaignsDetailActivity.class);
        // With no store to link to, the button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.campaigns_detail_button).getVisibility());
    }
}
