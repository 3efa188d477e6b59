/*
 * Shows UpdateParentalPasswordFragment in the window's content view, with no layout of its own.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.UpdateParentalPasswordFragment;

/** Holds the parental password screen. */
public class ParentalControlActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, UpdateParentalPasswordFragment.Companion.createInstance())
                    .commit();
        }
    }
}
