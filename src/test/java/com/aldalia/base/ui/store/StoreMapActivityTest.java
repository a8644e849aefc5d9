/*
 * Checks the store map with a mocked GoogleMap handed to onMapReady: which stores get markers with
 * title and address, how the camera is framed, and that a marker's info window opens that store's
 * detail. CameraUpdateFactory is mocked statically inside each try block so its camera calls can
 * be checked.
 */
package com.aldalia.base.ui.store;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.aldalia.base.AppTestBase;
import com.aldalia.base.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;

import java.util.ArrayList;
import java.util.List;

/**
 * Play services is not here: the test hands the map in as that missing host would.
 */
public class StoreMapActivityTest extends AppTestBase {

    private final GoogleMap map = mock(GoogleMap.class);
    private final List<Marker> markers = new ArrayList<>();
    private final ArgumentCaptor<MarkerOptions> added = ArgumentCaptor.forClass(MarkerOptions.class);

    private List<String> markersOf(StoreMapActivity activity, int count) {
        // Each addMarker call returns a new mock Marker, kept in markers in call order, so a test
        // can later hand a chosen marker back to the listener.
        when(map.addMarker(any())).thenAnswer(invocation -> {
            markers.add(mock(Marker.class));
            return markers.get(markers.size() - 1);
        });
        activity.onMapReady(map);
        // times(count) fails if onMapReady added more or fewer markers; the captor then holds
        // their options in call order.
        verify(map, times(count)).addMarker(added.capture());
        List<String> titles = new ArrayList<>();
        for (MarkerOptions options : added.getAllValues()) titles.add(options.getTitle() + " | " + options.getSnippet());
        return titles;
    }

    @Test
    public void theMapShowsEachStoreWithCoordinatesAndItsInfoOpensTheDetail() {
        Fragment stores = tab(R.id.navigation_store);
        stores.getView().findViewById(R.id.store_button_map).performClick();
        StoreMapActivity activity = next(stores.getActivity(), StoreMapActivity.class);

        try (MockedStatic<CameraUpdateFactory> camera = mockStatic(CameraUpdateFactory.class)) {
            // Four of the seven stores get a marker, in this order.
            assertEquals("[Apotheke am Markt | Marktplatz 3, 80331 München, Bäckerei Korn | Sendlinger Str. 10, 80331 München, "
                    + "Ökoladen Grün | Gärtnerplatz 1, 80469 München, Zweirad Huber | Leopoldstr. 44, 80802 München]",
                    markersOf(activity, 4).toString());
            // With several markers the camera fits their bounds with a padding of 100.
            camera.verify(() -> CameraUpdateFactory.newLatLngBounds(any(), eq(100)));
        }

        ArgumentCaptor<GoogleMap.OnInfoWindowClickListener> listener = ArgumentCaptor.forClass(GoogleMap.OnInfoWindowClickListener.class);
        verify(map).setOnInfoWindowClickListener(listener.capture());
        // markers.get(3) is the fourth marker added, Zweirad Huber, so its info window leads to
        // that store's detail.
        listener.getValue().onInfoWindowClick(markers.get(3));
        assertEquals("Zweirad Huber", title(next(activity, StoreDetailActivity.class)));
    }

    @Test
    public void aStoresMapButtonShowsThatStoreOnly() {
        // Goes through the search screen to the detail of Bäckerei Korn, whose map button opens
        // the map for that store alone.
        StoreSearchActivity search = StoreSearchActivityTest.search(this, tab(R.id.navigation_store));
        ((EditText) search.findViewById(R.id.store_search_editText)).setText("korn");
        tap(search.findViewById(R.id.store_search_listView), 0);
        StoreDetailActivity detail = next(search, StoreDetailActivity.class);
        detail.findViewById(R.id.store_detail_button_map).performClick();
        StoreMapActivity activity = next(detail, StoreMapActivity.class);

        try (MockedStatic<CameraUpdateFactory> camera = mockStatic(CameraUpdateFactory.class)) {
            assertEquals("[Bäckerei Korn | Sendlinger Str. 10, 80331 München]", markersOf(activity, 1).toString());
            // A single marker gets a zoom of 15 around its position instead of fitted bounds.
            camera.verify(() -> CameraUpdateFactory.newLatLngZoom(any(), eq(15f)));
        }
    }
}
