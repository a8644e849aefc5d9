/*
 * Tests the store list reached from the store tab: its A-to-Z order and fast-scroll sections, text
 * search by name or branch, and the branch filter screen that returns its choice as an activity
 * result. The request field carries the filter intent from openFilters to choose, so openFilters
 * must run before each choice.
 */
package com.aldalia.base.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.aldalia.base.AppTestBase;
import com.aldalia.base.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public class StoreListActivityTest extends AppTestBase {

    /**
     * The full list in the order the screen shows it: A to Z, then the names beginning with an
     * umlaut or a digit.
     */
    private static final List<String> ALL = Arrays.asList("Apotheke am Markt", "Bäckerei Korn", "Buchhandlung Seite",
            "Café Central", "Zweirad Huber", "Ökoladen Grün", "24 Stunden Kiosk");

    private StoreListActivity storeList() {
        Fragment stores = tab(R.id.navigation_store);
        stores.getView().findViewById(R.id.store_button_merchant).performClick();
        return next(stores.getActivity(), StoreListActivity.class);
    }

    private static List<String> names(StoreListActivity activity) {
        return rows(activity.findViewById(R.id.store_list_listView), R.id.store_list_row_text_1);
    }

    @Test
    public void storesAreListedAToZInFastScrollSectionsAndOpenTheirDetail() {
        StoreListActivity activity = storeList();
        assertEquals("Händlerliste", title(activity));
        assertEquals(ALL, names(activity));

        ListView list = activity.findViewById(R.id.store_list_listView);
        assertTrue(list.isFastScrollEnabled());
        SectionIndexer sections = (SectionIndexer) list.getAdapter();
        assertEquals(26, sections.getSections().length);
        // Section indexes run from 0 for A to 25 for Z: B (1) starts at Bäckerei, position 1; C
        // (2) at Café, 3; Z (25) at Zweirad, 4. Buchhandlung at position 2 lies in B, and Zweirad
        // at 4 in Z.
        assertEquals(1, sections.getPositionForSection(1));
        assertEquals(3, sections.getPositionForSection(2));
        assertEquals(4, sections.getPositionForSection(25));
        assertEquals(1, sections.getSectionForPosition(2));
        assertEquals(25, sections.getSectionForPosition(4));
        // Names that start with a digit or an umlaut form the trailing group.
        assertEquals(26, sections.getSectionForPosition(6));

        tap(list, 4);
        assertEquals("Zweirad Huber", title(next(activity, StoreDetailActivity.class)));
    }

    @Test
    public void typingFiltersByNameOrBranch() {
        StoreListActivity activity = storeList();
        SearchView search = activity.findViewById(R.id.store_list_search);

        // "Lebensmittel" matches the branch of two stores, "zweirad" matches a name typed in lower
        // case, and the empty query brings back the whole list.
        search.setQuery("Lebensmittel", false);
        assertEquals(Arrays.asList("Bäckerei Korn", "Ökoladen Grün"), names(activity));
        search.setQuery("zweirad", false);
        assertEquals(Arrays.asList("Zweirad Huber"), names(activity));
        search.setQuery("", false);
        assertEquals(ALL, names(activity));
    }

    @Test
    public void textTypedBeforeTheStoresArriveFiltersThem() {
        loggedIn();
        // The activity is built directly and the query is set before settle(), so the text is in
        // place before the stores load and is applied when they arrive.
        StoreListActivity activity = Robolectric.buildActivity(StoreListActivity.class).setup().get();
        ((SearchView) activity.findViewById(R.id.store_list_search)).setQuery("zweirad", false);
        settle();
        assertEquals(Arrays.asList("Zweirad Huber"), names(activity));
    }

    @Test
    public void aBranchFilterNarrowsTheListAndAlleRestoresIt() {
        StoreListActivity activity = storeList();

        StoreListFilterActivity filters = openFilters(activity);
        ListView choices = filters.findViewById(R.id.store_list_filter_listView);
        // "Alle" comes first and is checked at the start; the branches follow A to Z, so position
        // 5 is "Lebensmittel".
        assertEquals(Arrays.asList("Alle", "Bücher", "Fahrrad", "Gastronomie", "Gesundheit", "Lebensmittel"), rows(choices, android.R.id.text1));
        assertEquals(0, choices.getCheckedItemPosition());
        choose(activity, filters, 5);

        assertEquals("Filter: Lebensmittel", text(activity, R.id.store_list_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.store_list_text).getVisibility());
        assertEquals(Arrays.asList("Bäckerei Korn", "Ökoladen Grün"), names(activity));
        // While a filter is on, the label names it and fast scroll is off.
        assertFalse(((ListView) activity.findViewById(R.id.store_list_listView)).isFastScrollEnabled());

        filters = openFilters(activity);
        // The filter screen is given the current choice and checks it again.
        assertEquals(5, ((ListView) filters.findViewById(R.id.store_list_filter_listView)).getCheckedItemPosition());
        choose(activity, filters, 0);

        assertEquals(View.GONE, activity.findViewById(R.id.store_list_text).getVisibility());
        assertEquals(ALL, names(activity));
    }

    private Intent request;

    private StoreListFilterActivity openFilters(StoreListActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_filters);
        // peek leaves the intent in place for next() to take, while the copy kept here is what
        // receiveResult needs.
        request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        return next(activity, StoreListFilterActivity.class);
    }

    private void choose(StoreListActivity activity, StoreListFilterActivity filters, int position) {
        // Tapping a choice finishes the filter screen with a result, which the test passes to the
        // list by hand with receiveResult before settling.
        tap(filters.findViewById(R.id.store_list_filter_listView), position);
        assertTrue(filters.isFinishing());
        shadowOf(activity).receiveResult(request, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        settle();
    }
}
