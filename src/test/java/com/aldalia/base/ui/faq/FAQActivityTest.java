/*
 * Checks two rows of the services list on the more tab: row 14 opens the FAQ screen showing the
 * faq_text resource, and row 15 opens the contact-info screen, whose text ends with the app
 * version.
 */
package com.aldalia.base.ui.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.aldalia.base.AppTestBase;
import com.aldalia.base.R;
import com.aldalia.base.ui.contact.ContactInfoActivity;

import org.junit.Test;

public class FAQActivityTest extends AppTestBase {

    @Test
    public void servicesOpensTheFaqAndTheAboutTextWithTheVersion() {
        Fragment more = tab(R.id.navigation_more);
        ListView services = more.getView().findViewById(R.id.more_listView);

        tap(services, 14);
        FAQActivity faq = next(more.getActivity(), FAQActivity.class);
        assertEquals("FAQ", title(faq));
        // Compared against the resource itself, so the next line only pins the opening question
        // rather than the whole text.
        assertEquals(faq.getText(R.string.faq_text).toString(), text(faq, R.id.faq_text));
        assertTrue(text(faq, R.id.faq_text).startsWith("Wie melde ich mich an?"));

        tap(services, 15);
        ContactInfoActivity about = next(more.getActivity(), ContactInfoActivity.class);
        assertTrue(text(about, R.id.contact_info_text).endsWith("Version: 2.1.1"));
    }
}
