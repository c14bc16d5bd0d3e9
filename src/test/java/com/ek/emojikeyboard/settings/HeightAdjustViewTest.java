/*
 * Opens the size item of the keyboard's setting panel, which adds a HeightAdjustView as a child of
 * the input view. Synthetic touches on its handle set the keyboard height as a ratio of the
 * default height. The ratio is saved in shared preferences and read back through PreferenceHelper.
 * Finishing removes the adjuster, and the saved height survives a restart. Restore default saves
 * -1 and brings the default height back.
 */
package com.ek.emojikeyboard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ek.emojikeyboard.ImeHarness;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.utils.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Size: the setting panel's size item, the drag within 0.75-1.25, its saving and restore. */
@RunWith(RobolectricTestRunner.class)
public class HeightAdjustViewTest {

    private static HeightAdjustView open(ImeHarness h) {
        h.click(h.inputView.findViewById(R.id.top_panel_view).findViewById(R.id.settings_btn));
        ViewGroup pager = (ViewGroup) h.inputView.findViewById(R.id.setting_viewpager);
        // Item 3 on the panel's first page is the size item.
        h.click(((ViewGroup) pager.getChildAt(0)).getChildAt(3));
        return adjuster(h);
    }

    private static HeightAdjustView adjuster(ImeHarness h) {
        // Returns null when no adjuster is attached, which the test uses to check that finish and
        // restore remove it.
        for (int i = 0; i < h.inputView.getChildCount(); i++) {
            if (h.inputView.getChildAt(i) instanceof HeightAdjustView) {
                return (HeightAdjustView) h.inputView.getChildAt(i);
            }
        }
        return null;
    }

    /** Drags the handle to where the keyboard would be ratio times its default height. */
    private static void drag(ImeHarness h, HeightAdjustView view, float ratio) {
        Resources res = h.ime.getResources();
        int strip = res.getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        int total = DisplayUtils.getKeyboardHeight(res) + strip;
        // The y is chosen so that the keyboard plus the strip, ratio×total tall, would end at the
        // screen bottom, with the strip added back so the handle sits at the keyboard's top. For
        // example, with a 1920-px screen, a 600-px keyboard and a 60-px strip, total is 660, and
        // ratio 1.2 gives 1920 − 792 + 60 = 1188.
        float rawY = res.getDisplayMetrics().heightPixels - ratio * total + strip;
        View handle = view.findViewById(R.id.adjust_height_view);
        // A move followed by an up at the same point, with no down event, is the whole drag.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, rawY, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, rawY, 0));
        h.layout();
    }

    private static float savedRatio(ImeHarness h) {
        return PreferenceHelper.readKeyboardHeightRatio(PreferenceManager.getDefaultSharedPreferences(h.ime));
    }

    @Test
    public void dragSetsTheHeightWithinBoundsAndRestoreResetsIt() {
        ImeHarness h = ImeHarness.start();
        int normal = DisplayUtils.getKeyboardHeight(h.ime.getResources());
        HeightAdjustView view = open(h);
        drag(h, view, 1.2f);
        assertEquals(1.2f, savedRatio(h), 0.01f);
        // The view's height is the default height times the saved ratio, truncated to int.
        assertEquals((int) (normal * savedRatio(h)), h.keyboardView().getHeight());

        // Beyond 1.25 the drag is not taken.
        drag(h, view, 1.4f);
        // The 1.4 drag was rejected, so the earlier ratio is still saved.
        assertEquals(1.2f, savedRatio(h), 0.01f);

        h.click(view.findViewById(R.id.finish));
        assertNull(adjuster(h));
        h.restart();
        assertEquals((int) (normal * savedRatio(h)), h.keyboardView().getHeight());

        h.click(open(h).findViewById(R.id.restore_default));
        // Restore saves -1, meaning no custom ratio, and removes the adjuster.
        assertEquals(-1f, savedRatio(h), 0f);
        assertNull(adjuster(h));
        h.layout();
        assertEquals(normal, h.keyboardView().getHeight());
    }
}
