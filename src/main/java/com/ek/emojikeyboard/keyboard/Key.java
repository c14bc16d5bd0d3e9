/*
 * Immutable description of one key, built by Keyboard.load, whose getters answer the drawing and
 * touch code. Geometry and label come from the constructor. Colours, sizes and the typeface come
 * from the KeyDrawParams passed in, so a key only chooses between them. Most style queries return
 * fixed values, giving every key the same alignment and scaling answers. Function keys differ only
 * in background and label shadow.
 */
package com.ek.emojikeyboard.keyboard;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.ek.emojikeyboard.keyboard.internal.KeyDrawParams;
import com.ek.emojikeyboard.keyboard.internal.KeyVisualAttributes;

/**
 * One key of a {@link Keyboard}. Positions are in pixels from the keyboard's top left corner; they
 * leave out the gap around the key, which still belongs to the key for touches.
 */
public class Key {
    /**
     * The code sent on release; Keyboard.load defaults it to the label's first code point.
     */
    private final int code;
    private final String label;
    private final String hintLabel;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    /** Shift, delete, enter, the emoji key: function background, label drawn as shadowed. */
    private final boolean function;
    /** The key's icon in Keyboard.iconSet, 0 for none. */
    private final int iconId;
    /** The drawable drawn instead of the label, 0 for none. */
    private final int iconResId;

    public Key(int code, String label, String hintLabel, int x, int y, int width, int height,
               boolean function, int iconId, int iconResId) {
        this.code = code;
        this.label = label;
        this.hintLabel = hintLabel;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.function = function;
        this.iconId = iconId;
        this.iconResId = iconResId;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getHintLabel() {
        return hintLabel;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The drawn area equals the stored area, which already leaves out the gaps.
     */
    public int getDrawX() {
        return x;
    }

    public int getDrawWidth() {
        return width;
    }

    /** The key's own drawing attributes; keys of this keyboard have none. */
    public KeyVisualAttributes getVisualAttributes() {
        return null;
    }

    public boolean isSpacer() {
        return false;
    }

    /** The background of this key among the normal, custom, function and special ones. */
    public Drawable resolveBackground(Context context, Drawable keyBackground,
                                      Drawable altBackground, Drawable functionBackground,
                                      Drawable specialBackground) {
        // Only the normal and function backgrounds are ever chosen; the other two arguments are
        // ignored.
        return function ? functionBackground : keyBackground;
    }

    public Drawable getIcon(SparseArray<Drawable> iconSet, int alpha) {
        // The drawable is the one shared in iconSet, so setAlpha changes it for every later draw
        // too. An iconId of 0 finds nothing unless something was stored under 0, which
        // Keyboard.load never does.
        Drawable icon = iconSet.get(iconId);
        if (icon != null) {
            icon.setAlpha(alpha);
        }
        return icon;
    }

    public Typeface getTypeface(KeyDrawParams params) {
        return params.typeface;
    }

    /** Letter size for a single character, label size for longer labels. */
    public float getTextSize(KeyDrawParams params) {
        // Counts code points, not chars, so a single character outside the basic plane, stored as
        // two chars, still counts as one and gets textSize; a null label also gets textSize.
        return label != null && label.codePointCount(0, label.length()) > 1
                ? params.labelSize : params.textSize;
    }

    public int getTextColor(KeyDrawParams params) {
        return params.textColor;
    }

    public float getHintTextSize(KeyDrawParams params) {
        return params.hintTextSize;
    }

    public int getHintColor(KeyDrawParams params) {
        return params.hintColor;
    }

    /** The drawable drawn instead of the label, or 0 for none. */
    public int getIconResId(Context context) {
        // The context is not used; the id stored at construction comes back as is.
        return iconResId;
    }

    public boolean isLeftAligned() {
        return false;
    }

    public boolean isLabelScalable() {
        return true;
    }

    public boolean isScaleTextSize() {
        return false;
    }

    public boolean isLabelShadowed() {
        return function;
    }

    public boolean isHintLeftAligned() {
        return false;
    }

    public boolean isHintRightAligned() {
        return false;
    }

    public boolean isLabelDetached(int labelOption) {
        return false;
    }

    public boolean isBottomAligned() {
        return false;
    }

    /** The name of the key's label, for KeyLabelNames.nameOf. */
    public String getLabelName() {
        return null;
    }

    public boolean hasHint() {
        return false;
    }

    public String getHint() {
        return null;
    }
}
