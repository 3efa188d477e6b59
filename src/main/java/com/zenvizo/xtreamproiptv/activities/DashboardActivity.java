/*
 * Launch screen that inflates activity_dashboard and puts ProfileFragment into profile_container;
 * closeDrawer lets other code shut the start drawer.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.settings.ProfileFragment;

import com.xtreamplay.legend.R;

/** The launcher: a drawer layout whose start drawer holds the profile screen. */
public class DashboardActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and replacing it again would discard the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.profile_container, ProfileFragment.Companion.getNewInstance())
                    .commit();
        }
    }

    /**
     * The false argument closes the drawer at once, without animation.
     */
    public void closeDrawer() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
    }
}
