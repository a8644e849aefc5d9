/*
 * Opens the news and job-offer rows of the more tab and checks that each list shows the entries of
 * its own type, and that a news row opens its detail screen with title and text.
 */
package com.aldalia.base.ui.news;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.aldalia.base.AppTestBase;
import com.aldalia.base.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class NewsFragmentTest extends AppTestBase {

    @Test
    public void newsAndJobOffersShowOnlyTheirTypeWithoutPastOnesAndOpenTheirDetail() {
        Fragment more = tab(R.id.navigation_more);
        ListView services = more.getView().findViewById(R.id.more_listView);

        tap(services, 5);
        NewsActivity news = next(more.getActivity(), NewsActivity.class);
        assertEquals("News", title(news));
        ListView list = news.findViewById(R.id.news_listView);
        assertEquals(Arrays.asList("Neue Partner Zwei neue Händler", "Punkte-Aktion Doppelte Punkte"), rows(list, R.id.news_row_text));

        tap(list, 0);
        NewsDetailActivity detail = next(news, NewsDetailActivity.class);
        assertEquals("Neue Partner", title(detail));
        assertEquals("Willkommen an Zweirad Huber und Ökoladen Grün.", text(detail, R.id.news_detail_text));

        // The more list still takes taps after the news screen was opened; row 7 starts the same
        // activity class, which this time lists one job offer.
        tap(services, 7);
        Activity jobs = next(more.getActivity(), NewsActivity.class);
        assertEquals(Collections.singletonList("Aushilfe gesucht Café Central"), rows(jobs.findViewById(R.id.news_listView), R.id.news_row_text));
    }
}
