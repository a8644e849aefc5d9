/*
 * Checks the two navigation shells, the bottom tab bar of TabbarActivity and the drawer menu of
 * SidebarActivity, each showing the right fragment in its host. Each test logs in first. The menus
 * are walked from the last entry to the first, ending on the card screen shown at start. A further
 * test closes the tab activity while its loads still run and checks that the teardown completes.
 */
package com.aldalia.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;

import com.aldalia.base.AppTestBase;
import com.aldalia.base.R;
import com.aldalia.base.ui.account.AccountFragment;
import com.aldalia.base.ui.card.CardFragment;
import com.aldalia.base.ui.contact.ContactFragment;
import com.aldalia.base.ui.more.MoreFragment;
import com.aldalia.base.ui.news.NewsFragment;
import com.aldalia.base.ui.perks.PerksFragment;
import com.aldalia.base.ui.store.StoreFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TabbarActivityTest extends AppTestBase {

    @Test
    public void eachOfTheFiveTabsOpensItsScreen() {
        loggedIn();
        TabbarActivity activity = start(TabbarActivity.class);
        BottomNavigationView tabs = activity.findViewById(R.id.nav_view_tabbar);

        // The card tab is the start screen before any selection.
        assertEquals(CardFragment.class, shown(activity, R.id.nav_host_fragment_tabbar).getClass());
        // Each row holds the menu item id, its title and the fragment class it must show, in menu
        // order.
        Object[][] expected = {
                {R.id.navigation_card, "Karte", CardFragment.class},
                {R.id.navigation_account, "Account", AccountFragment.class},
                {R.id.navigation_perks, "Vorteile", PerksFragment.class},
                {R.id.navigation_store, "Händler", StoreFragment.class},
                {R.id.navigation_more, "Services", MoreFragment.class}};
        assertEquals(expected.length, tabs.getMenu().size());
        // Walking in reverse means the first pick already moves away from the card, so each step
        // is a real switch.
        for (int i = expected.length - 1; i >= 0; i--) {
            assertEquals(expected[i][1], tabs.getMenu().getItem(i).getTitle().toString());
            tabs.setSelectedItemId((Integer) expected[i][0]);
            // settle() lets the navigation finish before the host's fragment is read.
            settle();
            assertEquals(expected[i][2], shown(activity, R.id.nav_host_fragment_tabbar).getClass());
        }
    }

    @Test
    public void leavingBeforeTheLoadsEndDropsTheirResults() {
        loggedIn();
        // setup() takes the activity through create, start and resume, so the card's loads begin.
        ActivityController<TabbarActivity> controller = Robolectric.buildActivity(TabbarActivity.class).setup();
        // The card's and the account's loads still run when the user leaves.
        ((BottomNavigationView) controller.get().findViewById(R.id.nav_view_tabbar)).setSelectedItemId(R.id.navigation_account);
        // Idling the main looper makes the tab switch happen, while the loads have not yet ended.
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is finished and torn down while its loads are pending. settle() then lets
        // the loads end, and the test passes only if their late results cause no failure.
        controller.get().finish();
        controller.pause().stop().destroy();
        settle();
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void theSidebarListsTheTopLevelScreensAndOpensEach() {
        loggedIn();
        SidebarActivity activity = start(SidebarActivity.class);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view_sidebar)).getMenu();

        // The drawer has seven entries, the five tabs plus News and Kontakt.
        Object[][] expected = {
                {"Karte", CardFragment.class}, {"Account", AccountFragment.class}, {"Vorteile", PerksFragment.class},
                {"News", NewsFragment.class}, {"Händler", StoreFragment.class}, {"Kontakt", ContactFragment.class},
                {"Services", MoreFragment.class}};
        assertEquals(expected.length, menu.size());
        for (int i = expected.length - 1; i >= 0; i--) {
            assertEquals(expected[i][0], menu.getItem(i).getTitle().toString());
            // performIdentifierAction with flag 0 triggers the item as a tap on it would.
            menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            settle();
            assertEquals(expected[i][1], shown(activity, R.id.nav_host_fragment_sidebar).getClass());
        }
    }
}
