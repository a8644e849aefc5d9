/*
 * Opens the contact screen through the sidebar and checks that its four buttons each start their
 * own activity. For the about screen it also checks the text: the app's contact text followed by
 * the version line.
 */
package com.aldalia.base.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.aldalia.base.AppTestBase;
import com.aldalia.base.R;
import com.aldalia.base.ui.SidebarActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

public class ContactFragmentTest extends AppTestBase {

    @Test
    public void contactsButtonsOpenAboutMessageNewsletterAndPush() {
        loggedIn();
        SidebarActivity activity = start(SidebarActivity.class);
        ((NavigationView) activity.findViewById(R.id.nav_view_sidebar)).getMenu().performIdentifierAction(R.id.navigation_contact, 0);
        settle();
        Fragment contact = shown(activity, R.id.nav_host_fragment_sidebar);

        contact.getView().findViewById(R.id.contact_button_info).performClick();
        ContactInfoActivity info = next(activity, ContactInfoActivity.class);
        assertEquals("Über diese App", title(info));
        String about = text(info, R.id.contact_info_text);
        // The version line follows the contact text after a blank line.
        assertTrue(about, about.startsWith(activity.getString(R.string.contact_info_text)) && about.endsWith("\n\nVersion: 2.1.1"));

        Object[][] buttons = {{R.id.contact_button_message, ContactMessageActivity.class},
                {R.id.contact_button_newsletter, ContactNewsletterActivity.class}, {R.id.contact_button_push, ContactPushActivity.class}};
        // next() expects an activity of the given class to be started; the Object entry is cast
        // unchecked to that class.
        for (Object[] button : buttons) {
            contact.getView().findViewById((Integer) button[0]).performClick();
            next(activity, (Class<? extends Activity>) button[1]);
        }
    }
}
