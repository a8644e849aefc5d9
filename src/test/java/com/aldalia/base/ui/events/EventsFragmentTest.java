/*
 * Checks the events screen reached from the Services list: rows with title and date range, and a
 * detail text with the title, the organiser, the date range and the description.
 */
package com.aldalia.base.ui.events;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.aldalia.base.AppTestBase;
import com.aldalia.base.R;

import org.junit.Test;

import java.util.Arrays;

public class EventsFragmentTest extends AppTestBase {

    @Test
    public void eventsShowTitleAndDateAndTheDetailTheOrganiserAndText() {
        Fragment more = tab(R.id.navigation_more);
        // The seventh entry of the Services list opens the events.
        tap(more.getView().findViewById(R.id.more_listView), 6);
        EventsActivity events = next(more.getActivity(), EventsActivity.class);
        assertEquals("Veranstaltungen", title(events));
        ListView list = events.findViewById(R.id.events_listView);
        // An event without an end date shows the open-ended "Ab" form.
        assertEquals(Arrays.asList("Weihnachtsmarkt | 27.11.2026 bis 23.12.2026", "Lesung | Ab 18.12.2026"),
                rows(list, R.id.events_row_text_title, R.id.events_row_text_date));

        tap(list, 0);
        EventsDetailActivity detail = next(events, EventsDetailActivity.class);
        assertEquals("Weihnachtsmarkt", title(detail));
        // The detail text runs title, organiser, date range, a blank line and the description.
        assertEquals("Weihnachtsmarkt\nInnenstadt-Verbund\n27.11.2026 bis 23.12.2026\n\nGlühwein und Lebkuchen am Marktplatz.",
                text(detail, R.id.events_detail_text));
    }
}
