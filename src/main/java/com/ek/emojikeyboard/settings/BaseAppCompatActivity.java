/*
 * Base for the app's AppCompat screens. onCreate turns on the up arrow when there is a support
 * action bar. The up arrow finishes the activity rather than going to a parent screen.
 * setActionBarTitle changes the title, and does nothing without an action bar.
 */
package com.ek.emojikeyboard.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * An activity with an action bar that shows a title and a home-as-up button.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the theme gives no action bar, which is why both uses check it.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /** Up closes the screen. */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // Returning true tells the framework the up event was handled.
        return true;
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
