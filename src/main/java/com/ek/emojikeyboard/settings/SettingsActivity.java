/*
 * Hosts the settings fragments in a preference activity with no header list, opening
 * PreferencesSettingsFragment unless the intent names another fragment. It records where the
 * screen was opened from, accepts only fragments that FragmentValidator allows, forwards
 * permission results to the shared PermissionManager, and reports resume and pause to analytics.
 */
package com.ek.emojikeyboard.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;

import com.analytics.agent.AnalyticsAgent;
import com.ek.emojikeyboard.permissions.PermissionManager;
import com.ek.emojikeyboard.utils.EntryRecorder;
import com.ek.emojikeyboard.utils.FragmentValidator;

/**
 * Emoji's settings activity.
 */
public final class SettingsActivity extends BasePreferenceActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    private boolean finishOnHome;
    private static final String defaultFragmentName =
            PreferencesSettingsFragment.class.getName();

    /**
     * Class names that can be passed in the show-fragment extra to open these screens directly.
     */
    public static final String gestureFragmentName = GestureSettingsFragment.class.getName();
    public static final String customInputStyleFragmentName =
            CustomInputStyleSettingsFragment.class.getName();
    public static final String advancedFragmentName = AdvancedSettingsFragment.class.getName();
    public static final String displayFragmentName = DisplaySettingsFragment.class.getName();

    @Override
    protected void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        Intent intent = getIntent();
        // Without an entry extra, the launch is recorded as system_settings.
        String entry = intent.hasExtra("entry") ? intent.getStringExtra("entry") : "system_settings";
        EntryRecorder.setEntry(entry);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (finishOnHome && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Intent getIntent() {
        // Every read of the launch intent gets the defaults added: the default fragment when none
        // is named, and no headers in all cases. The base preference activity reads its intent
        // through this method, so these extras decide which fragment it shows.
        final Intent intent = super.getIntent();
        if (intent.getStringExtra(EXTRA_SHOW_FRAGMENT) == null) {
            intent.putExtra(EXTRA_SHOW_FRAGMENT, defaultFragmentName);
        }
        intent.putExtra(EXTRA_NO_HEADERS, true);
        return intent;
    }

    @Override
    public boolean isValidFragment(final String fragmentName) {
        // Only fragment names that pass FragmentValidator can be opened through the intent.
        return FragmentValidator.isValidFragment(fragmentName);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        PermissionManager.getInstance(this).onRequestPermissionsResult(requestCode,
                permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPause(this);
    }


}
