/*
 * Hosts a bottom tab bar whose selection drives a navigation host fragment, so tapping a tab shows
 * that tab's destination. After linking the two, it strips the padding from the label each tab
 * shows when selected.
 */
package com.aldalia.base.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.aldalia.base.R;

public class TabbarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbar);

        BottomNavigationView navView = findViewById(R.id.nav_view_tabbar);

        // The cast presumes the layout's nav_host_fragment_tabbar is a NavHostFragment; its
        // controller is what the bottom bar is then bound to.
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_tabbar);
        NavController navController = navHostFragment.getNavController();

        NavigationUI.setupWithNavController(navView, navController);

        // remove the padding of the label of the selected tab
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navView.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
            View largeLabel = item.findViewById(R.id.largeLabel);
            // The instanceof test also skips items where the lookup returns null, so a tab without
            // that label view is left unchanged.
            if (largeLabel instanceof TextView) {
                ((TextView) largeLabel).setPadding(0, 0, 0, 0);
            }
        }


    }
}
