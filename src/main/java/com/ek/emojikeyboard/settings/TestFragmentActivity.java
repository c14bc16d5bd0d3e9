/*
 * Test host that creates the fragment named by the show_fragment extra and adds it with that name
 * as its tag, failing at once when the extra is missing; it also reports resume and pause to
 * analytics.
 */
package com.ek.emojikeyboard.settings;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.analytics.agent.AnalyticsAgent;

public final class TestFragmentActivity extends Activity {
    public Fragment fragment;

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        final String fragmentName = getIntent().getStringExtra("show_fragment");
        if (fragmentName == null) {
            throw new IllegalArgumentException("No fragment name specified for testing");
        }
        fragment = Fragment.instantiate(this, fragmentName);
        // Added without a container view, so the fragment runs its lifecycle but is not placed in
        // any layout.
        getFragmentManager().beginTransaction().add(fragment, fragmentName).commit();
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
