/*
 * Makes a view's outline follow the input method's visible top inset. Until any insets arrive the
 * view keeps its background outline; after that the outline is a rectangle starting at that inset.
 */
package com.ek.emojikeyboard.outline;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips the outline of a view to the area below the visible top insets of the input method.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class OutlineHelper {

    /**
     * The returned object is the listener that must receive insets for the outline to change.
     */
    static InsetsCallbacks.InsetsListener createOutlineProvider(final View view) {
        final InsetOutlineProvider insetOutlineProvider = new InsetOutlineProvider(view);
        view.setOutlineProvider(insetOutlineProvider);
        return insetOutlineProvider;
    }

    private static class InsetOutlineProvider extends ViewOutlineProvider
            implements InsetsCallbacks.InsetsListener {
        private final View view;
        /**
         * -1 means no insets have arrived yet, so getOutline falls back to the background outline.
         */
        private  int topInset = -1;

        public InsetOutlineProvider(final View v) {
            this.view = v;
            v.setOutlineProvider(this);
        }

        @Override
        public void onInsetsChanged(final InputMethodService.Insets insets) {
            // The outline is invalidated only when the inset actually changes, which avoids
            // redundant outline rebuilds.
            if (topInset != insets.visibleTopInsets) {
                this.topInset = insets.visibleTopInsets;
                view.invalidateOutline();
            }
        }

        @Override
        public void getOutline(final View view, final Outline outline) {
            if (topInset == -1) {
                BACKGROUND.getOutline(view, outline);
            } else {
                // Uses the view's left and right edges, with a top of topInset. For example, an
                // inset of 120 clips away the first 120 pixels from the top.
                outline.setRect(view.getLeft(), topInset, view.getRight(), view.getBottom());
            }
        }
    }
}
