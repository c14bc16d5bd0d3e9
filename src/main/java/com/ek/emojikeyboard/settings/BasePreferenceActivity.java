/*
 * Base for preference screens that use the platform action bar. It shows the up arrow and lets
 * callers set the title and subtitle by resource id. Without an action bar the subtitle call does
 * nothing, while the title still reaches the activity.
 */
package com.ek.emojikeyboard.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * A preference activity whose action bar shows a title, a subtitle and a home-as-up button.
 */
public class BasePreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActionBar returns null when the theme has no action bar, hence the checks here and in
        // setSubtitleRes.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setTitleRes(int resId) {
        setTitle(resId);
    }

    public void setSubtitleRes(int resId) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(resId);
        }
    }
}
