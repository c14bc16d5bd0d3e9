/*
 * Answers whether any accessibility service is on by asking the system AccessibilityManager on
 * every call, so the answer follows changes made while the keyboard runs. It needs
 * ImeApplication's context.
 */
package com.ek.emojikeyboard.accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.ek.emojikeyboard.ImeApplication;

/**
 * Whether the system's accessibility services are on.
 */
public final class AccessibilityState {
    private static final AccessibilityState INSTANCE = new AccessibilityState();

    private AccessibilityState() {
    }

    public static AccessibilityState getInstance() {
        return INSTANCE;
    }

    public boolean isAccessibilityEnabled() {
        Context context = ImeApplication.getContext();
        AccessibilityManager manager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // A missing manager counts as disabled.
        return manager != null && manager.isEnabled();
    }
}
