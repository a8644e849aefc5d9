package com.aldalia.base.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;
import com.aldalia.base.R;

/**
 * The drawer form of TabbarActivity: the drawer's menu lists the top-level screens, which the
 * navigation controller of the embedded nav host fragment shows.
 */
public class SidebarActivity extends AppCompatActivity {

    private NavController navController;
    private AppBarConfiguration appBarConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sidebar);

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navView = findViewById(R.id.nav_view_sidebar);

        // The layout must hold a NavHostFragment under this id, or the cast fails or the next line
        // throws.
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_sidebar);
        navController = navHostFragment.getNavController();

        // Every screen of the drawer is top level, so the bar shows the drawer button on each.
        appBarConfiguration = new AppBarConfiguration.Builder(navView.getMenu()).setOpenableLayout(drawerLayout).build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        // Drawer menu items lead to the destinations with the same ids.
        NavigationUI.setupWithNavController(navView, navController);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // On top-level screens this opens the drawer; otherwise it goes back in the nav graph,
        // with the activity's own Up handling as fallback.
        return NavigationUI.navigateUp(navController, appBarConfiguration) || super.onSupportNavigateUp();
    }
}
