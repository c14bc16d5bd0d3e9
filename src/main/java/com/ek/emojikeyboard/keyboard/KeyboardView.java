/*
 * Draws a keyboard's keys onto an Android view, picking key backgrounds from the active theme or
 * from styled attributes, then painting each key's background, label or bitmap, hint label,
 * suspension points and icon. setKeyboard stores the keyboard and its draw parameters and requests
 * a full redraw. onDraw then either draws keys straight to a hardware-accelerated canvas or
 * renders them into a cached bitmap, repainting only the keys queued by invalidateKey when no full
 * redraw is pending. One Paint is reconfigured per key and per text item, so each drawing step
 * sets its own typeface, size, color and alignment before use. Label color and suspension points
 * depend on matching a key's label against locale label tables at fixed indices.
 */
package com.ek.emojikeyboard.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ek.emojikeyboard.LatinIME;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.keyboard.internal.KeyDrawParams;
import com.ek.emojikeyboard.keyboard.internal.KeyLabelNames;
import com.ek.emojikeyboard.keyboard.internal.KeyVisualAttributes;
import com.ek.emojikeyboard.keyboard.internal.LocaleLabels;
import com.ek.emojikeyboard.settings.PreferenceHelper;
import com.ek.emojikeyboard.theme.CustomKeyTheme;
import com.ek.emojikeyboard.theme.ThemeManager;
import com.ek.emojikeyboard.theme.ThemeSpec;
import com.ek.emojikeyboard.utils.TextMeasure;

import java.util.HashSet;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A view that renders a virtual {@link Keyboard}.
 */
public class KeyboardView extends View {

    /**
     * Default key background, taken from the key theme's state drawable when one exists and
     * otherwise from the keyBackground style attribute.
     */
    private Drawable keyBackground = null;

    /**
     * Background for custom keys. It falls back in turn to the first custom key theme, the key
     * background (only when a key theme is set), the customKeyBackground attribute, then
     * keyBackground.
     */
    private Drawable altBackground = null;

    /**
     * Background handed to keys as the function background; the constructor decides whether it
     * comes from the functionKeyBackground attribute or is keyBackground.
     */
    private Drawable functionBackground = null;

    /**
     * Theme preview drawable, or keyBackground when there is none; it is also copied for key
     * previews by getKeyPreviewBackground.
     */
    private Drawable specialBackground = null;

    /**
     * Padding of the attribute key background. drawKeyBackground widens each background by it, so
     * the drawable's padding sits outside the key area. It stays zero when the background comes
     * from the theme.
     */
    private final Rect padding = new Rect();

    /**
     * Keyboard-wide draw parameters, refreshed by setKeyboard and specialised per key through
     * obtain in drawKey.
     */
    @Nonnull private final KeyDrawParams keyDrawParams = new KeyDrawParams();
    /**
     * Keys queued by invalidateKey for a partial redraw of the software buffer; emptied after each
     * drawKeys pass.
     */
    private final HashSet<Key> invalidKeys = new HashSet<>();
    /**
     * Reused for each partial redraw to clip the cleared area to one key.
     */
    private final Rect dirtyRect = new Rect();
    /**
     * Set by invalidateKeys or by a new buffer. It forces every key to be drawn and makes
     * invalidateKey ignore single keys until the next drawKeys clears it.
     */
    private boolean fullRedraw;
    /**
     * Software-rendering cache sized to the view, recreated on a size change and recycled on
     * detach or releaseBuffers.
     */
    private Bitmap buffer;
    /**
     * Canvas bound to the buffer; it is rebound only when updateBitmap creates a new bitmap.
     */
    @Nonnull private final Canvas bufferCanvas = new Canvas();
    /**
     * Paint used by all drawing steps; each step sets the typeface, size, color and alignment it
     * relies on.
     */
    @Nonnull private final Paint paint = new Paint();
    /**
     * Reused to read the font top for right-aligned hint labels.
     */
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    // Indices into the locale labels whose keys get the theme's label color
    private final int[] tintIndices = new int[] {4, 42, 150, 176};
    // Indices into the locale labels whose keys get suspension points
    private final int[] actionIndices = new int[] {56, 57, 59, 81, 82, 103};
    /**
     * Singleton theme source queried for backgrounds, colors, locale and keyboard width.
     */
    private ThemeManager themeManager = ThemeManager.getInstance();
    @Nullable private Keyboard keyboard;
    /**
     * Label names that get suspension points in the last check of drawKeyLabels, compared with the
     * result of KeyLabelNames.nameOf.
     */
    private final String[] specialKeyNames = new String[] {
            "settings_key",
            "enter_key",
            "go_key",
            "search_key",
            "send_key",
            "done_key",
            "next_key",
            "tab_key",
            "shortcut_key",
            "language_switch_key",
            "emoji_action_key",
            "emoji_normal_key",
    };


    // Display
    protected float getVerticalCorrection() {
        // Touch vertical correction read from the touchVerticalCorrection attribute, 0 when unset.
        return verticalCorrection;
    }

    // Main keyboard
    private boolean suppressKeyBackgrounds;

    // Common
    private final int labelOption;
    private final float verticalCorrection;
    private final float shadowRadius;
    private final float hintOffsetY;
    private final String hintText;
    private final float labelMargin;
    private final float iconScale;
    private float labelOffset;
    private final float iconMargin;
    private final KeyVisualAttributes keyVisualAttribute;

    private int functionTextColor = getResources().getColor(R.color.function_text_color);
    private boolean disableBitmapKeys;

    private String suspensionText;

    /**
     * Resolves all key backgrounds and reads layout and text metrics from styled attributes. The
     * theme manager is consulted before the attributes, so a key theme takes precedence over the
     * style.
     */
    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray viewAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.KeyboardView, defStyle, R.style.KeyboardView);
        // A non-null key theme is tried first; if createStateDrawable still yields null, the
        // attribute drawable is used.
        ThemeSpec keyTheme = themeManager.getKeyTheme();
        if (keyTheme != null) {
            keyBackground = ThemeManager.createStateDrawable(themeManager, keyTheme);
        }
        if (keyBackground == null) {
            keyBackground = viewAttributes.getDrawable(R.styleable.KeyboardView_keyBackground);
            if (keyBackground != null) {
                keyBackground.getPadding(padding);
            }
        }

        CustomKeyTheme customTheme = themeManager.getFirstCustomKey();
        if (customTheme != null) {
            altBackground = ThemeManager.createStateDrawable(themeManager, customTheme);
            if (altBackground == null) {
                // When the custom theme gives no drawable, the key background is reused only if a
                // key theme is set and a key background exists.
                if (keyTheme != null && keyBackground != null) {
                    altBackground = keyBackground;
                }
            }
        }
        // Reached with no custom key theme, or when the fallback above found nothing; the
        // customKeyBackground attribute fills it, then keyBackground.
        if (altBackground == null) {
            altBackground = viewAttributes.getDrawable(R.styleable.KeyboardView_customKeyBackground);
            if (altBackground == null) {
                altBackground = keyBackground;
            }
        }

        // Material themes, a missing key theme or a missing key background take the
        // functionKeyBackground attribute; any other themed setup draws function keys with
        // keyBackground.
        if (themeManager.isMaterialTheme() || keyTheme == null || keyBackground == null) {
            functionBackground = viewAttributes.getDrawable(R.styleable.KeyboardView_functionKeyBackground);
            if (functionBackground == null) {
                functionBackground = keyBackground;
            }
        } else {
            functionBackground = keyBackground;
        }

        // Receives the key theme even when it is null; a null result falls back to keyBackground.
        Drawable previewDrawable = themeManager.createPreviewDrawable(themeManager, keyTheme);
        if (previewDrawable != null) {
            specialBackground = previewDrawable;
        } else {
            specialBackground = keyBackground;
        }

        iconScale = viewAttributes.getFloat(R.styleable.KeyboardView_spaceIconScale, 1.0f);
        labelMargin = viewAttributes.getDimension(R.styleable.KeyboardView_keyLabelMargin, 0.0f);
        hintText = viewAttributes.getString(R.styleable.KeyboardView_keyHintText);
        hintOffsetY = viewAttributes.getDimension(R.styleable.KeyboardView_keyHintOffsetY, 0.0f);
        iconMargin = viewAttributes.getDimension(R.styleable.KeyboardView_keyIconMargin, 0.0f);
        // The shadow radius defaults to -1 when unset, and drawKeyLabels adds a shadow layer only
        // for positive radii.
        shadowRadius = viewAttributes.getFloat(R.styleable.KeyboardView_keyShadowRadius, -1.0f);
        verticalCorrection = viewAttributes.getDimension(R.styleable.KeyboardView_touchVerticalCorrection, 0.0f);
        // Recycled before the second attribute read, once every needed value has been copied into
        // fields.
        viewAttributes.recycle();

        // Key-level attributes are read with the same defStyle and default style as the view
        // attributes.
        TypedArray keyDrawableAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.Keyboard_Key, defStyle, R.style.KeyboardView);

        labelOption = keyDrawableAttributes.getInt(R.styleable.Keyboard_Key_keyLabelOption, 0);
        keyVisualAttribute = KeyVisualAttributes.fromTypedArray(keyDrawableAttributes);
        keyDrawableAttributes.recycle();

        // Offset that shifts hint labels and suspension points, in pixels, truncated to an integer
        // by getDimensionPixelOffset.
        labelOffset = getResources().getDimensionPixelOffset(R.dimen.key_hint_y_offset);

        paint.setAntiAlias(true);

        // Read once at construction, so a later change to the preference takes effect only in a
        // newly built view.
        disableBitmapKeys = PreferenceHelper.readBitmapKeysDisabled(PreferenceManager.getDefaultSharedPreferences(getContext()));
        suspensionText = getResources().getString(R.string.suspension);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        // Uses the keyboardViewStyle theme attribute as the default style.
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    @Nullable
    public KeyVisualAttributes getKeyVisualAttribute() {
        return keyVisualAttribute;
    }

    /**
     * Scales the paint's current alpha by alpha/255 and keeps RGB. For example, paint alpha 200
     * with alpha 128 gives 200*128/255 = 100 after integer division.
     */
    private static void applyAlpha(@Nonnull Paint paint, int alpha) {
        final int color = paint.getColor();
        paint.setARGB(paint.getAlpha() * alpha / 255, Color.red(color), Color.green(color), Color.blue(color));
    }

    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
        // Passing false does nothing, so a hardware layer set earlier is not removed here.
        if (!enabled) return;
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }


    public void setKeyboard(@Nonnull Keyboard keyboard, boolean suppressKeyBackgrounds) {
        this.suppressKeyBackgrounds = suppressKeyBackgrounds;
        this.keyboard = keyboard;
        // Draw parameters are sized from the height below the top padding; for example,
        // totalHeight 900 and topPadding 30 give 870.
        final int keyboardHeight = keyboard.totalHeight - keyboard.topPadding;
        keyDrawParams.update(keyboardHeight, keyVisualAttribute);
        // The keyboard's own params source is applied after the view's visual attributes.
        keyDrawParams.update(keyboardHeight, keyboard.paramsSource);
        // A full redraw covers the new key set, and a new layout is needed because onMeasure sizes
        // the view from the keyboard.
        invalidateKeys();
        requestLayout();
    }

    @Nullable
    public Keyboard getKeyboard() {
        return keyboard;
    }



    /** A copy of the theme's key preview background, or of the key background without one. */
    protected Drawable getKeyPreviewBackground() {
        return specialBackground.getConstantState().newDrawable(getResources());
    }

    @Nonnull
    protected KeyDrawParams getKeyDrawParams() {
        return keyDrawParams;
    }


    /**
     * Without a keyboard the default View measurement applies. With one, the size is the keyboard
     * size plus padding regardless of the measure specs; for example, width 1080 with 8 px left
     * and right padding measures 1096.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(
                    keyboard.width + getPaddingLeft() + getPaddingRight(),
                    keyboard.height + getPaddingTop() + getPaddingBottom());
        }
    }

    /**
     * Hardware canvases get every key drawn each frame. Software drawing renders into the cached
     * bitmap only when a full redraw, queued keys or a missing buffer call for it, then copies the
     * buffer to the screen.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas.isHardwareAccelerated()) {
            drawKeys(canvas);
        } else {
            // If the whole buffer needs to be redrawn then there is no need to keep
            // rendering keys separately and invalidate each invalidKey individually.
            // Just render the whole keyboard into the buffer.
            if (fullRedraw || !invalidKeys.isEmpty() || buffer == null) {
                // A new bitmap has no content, so fullRedraw is forced and the buffer canvas is
                // rebound to it before drawing.
                if (updateBitmap()) {
                    // Apply the new buffer to the buffer canvas.
                    fullRedraw = true;
                    bufferCanvas.setBitmap(buffer);
                }
                drawKeys(bufferCanvas);
            }
            // When nothing needed redrawing, the unchanged buffer from an earlier frame is shown
            // as it is.
            canvas.drawBitmap(buffer, 0, 0, null);
        }
    }

    /**
     * Creates an ARGB_8888 buffer matching the view size when none exists or the size changed,
     * returning true only on recreation. A zero width or height leaves the buffer untouched.
     */
    private boolean updateBitmap() {
        boolean bufferRegenerated = false;
        int width = getWidth();
        int height = getHeight();
        if (width != 0 && height != 0) {
            if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
                releaseBitmap();
                buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bufferRegenerated = true;
            }
        }
        return bufferRegenerated;
    }

    /**
     * Detaches the buffer from its canvas before recycling, so the canvas never holds a recycled
     * bitmap. With no buffer, it only resets the canvas.
     */
    private void releaseBitmap() {
        bufferCanvas.setBitmap(null);
        bufferCanvas.setMatrix(null);
        if (buffer != null) {
            buffer.recycle();
            buffer = null;
        }
    }

    /**
     * Draws either every key or only the queued keys, then empties the queue and clears
     * fullRedraw.
     */
    private void drawKeys(@Nonnull Canvas canvas) {
        final Keyboard keyboard = getKeyboard();
        if (keyboard == null) return;

        final Paint paint = this.paint;
        final Drawable background = getBackground();
        // An empty queue means everything must be drawn, as for a fresh buffer or a hardware
        // frame.
        final boolean requireFullRedraw = fullRedraw || invalidKeys.isEmpty();
        final boolean hardwareAccelerated = canvas.isHardwareAccelerated();

        if (requireFullRedraw || hardwareAccelerated) {
            // Only the software buffer is cleared to transparent and given the view background; a
            // hardware canvas gets the background from the View's own drawing.
            if (!hardwareAccelerated && background != null) {
                // Clear the buffer and draw the background when not hardware accelerated.
                canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                background.draw(canvas);
            }
            // Render all keys.
            for (final Key key : keyboard.getKeys()) {
                drawKey(key, canvas, paint);
            }
        } else {
            // Render only invalidated dirty keys into the buffer.
            for (final Key key : invalidKeys) {
                // Queued keys that are not in the current keyboard are skipped.
                if (!keyboard.containsKey(key)) {
                    continue;
                }
                if (background != null) {
                    // Clear the key's area and redraw the background under it.
                    final int x = key.getX() + getPaddingLeft();
                    // The key's rectangle is cleared and the background redrawn under a clip, so
                    // neighbouring keys already in the buffer stay intact.
                    final int y = key.getY() + getPaddingTop();
                    dirtyRect.set(x, y, x + key.getWidth(), y + key.getHeight());
                    canvas.save();
                    canvas.clipRect(dirtyRect);
                    canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                    background.draw(canvas);
                    canvas.restore();
                }
                drawKey(key, canvas, paint);
            }
        }
        // Both are reset here, so the next software frame redraws nothing unless keys are queued
        // or invalidateKeys is called.
        invalidKeys.clear();
        fullRedraw = false;
    }

    //一键绘制
    private void drawKey(@Nonnull final Key key, @Nonnull final Canvas canvas, @Nonnull final Paint paint) {
        // Translates the canvas to the key's top-left corner (draw X plus view padding), draws the
        // background and labels in key-local coordinates, then translates back. The two
        // translations must stay paired or later keys are offset.
        final int keyDrawX  = key.getDrawX() + getPaddingLeft();
        final int keyY      = key.getY()     + getPaddingTop();
        canvas.translate(keyDrawX, keyY);

        final KeyVisualAttributes keyAttributes = key.getVisualAttributes();
        final KeyDrawParams params = keyDrawParams.obtain(
                key.getHeight(), keyAttributes);
        // Alpha is forced to fully opaque for every key, so applyAlpha leaves the paint alpha
        // unchanged.
        params.alpha = 255;

        // Draw key background.
        if (!key.isSpacer() && !suppressKeyBackgrounds) {
            // Spacer keys and suppressed backgrounds skip this; otherwise the key chooses among
            // the four backgrounds itself.
            final Drawable background = key.resolveBackground(getContext(),
                keyBackground, altBackground, functionBackground, specialBackground);

            if (background != null) {
                drawKeyBackground(key, canvas, background);
            }
        }

        // Draw key label.
        drawKeyLabels(key, canvas, paint, params);
        canvas.translate(-keyDrawX, -keyY);
    }

    /**
     * Sizes the background to the key plus padding and draws it shifted up and left by the
     * padding. For example, a 100x80 key with padding 10 on every side gets 120x100 bounds drawn
     * from (-10,-10). Bounds are reset only when width or height differ.
     */
    protected void drawKeyBackground(@Nonnull final Key key, @Nonnull final Canvas canvas, @Nonnull final Drawable background) {
        final int keyWidth = key.getDrawWidth();
        final int keyHeight = key.getHeight();
        final int bgWidth = keyWidth + padding.left + padding.right;
        final int bgHeight = keyHeight + padding.top + padding.bottom;
        final int bgX = -padding.left;
        final int bgY = -padding.top;
        final Rect bounds = background.getBounds();
        if (bgWidth != bounds.right || bgHeight != bounds.bottom) {
            background.setBounds(0, 0, bgWidth, bgHeight);
        }
        canvas.translate(bgX, bgY);
        background.draw(canvas);
        canvas.translate(-bgX, -bgY);
    }

    /**
     * Draws, in key-local coordinates, the main label (or a resource bitmap in its place), the
     * hint label, suspension points, the icon when there is no label, and the style hint text.
     * Each part rewrites the paint's alignment, size and color.
     */
    protected void drawKeyLabels(@Nonnull final Key key, @Nonnull final Canvas canvas,
        @Nonnull final Paint paint, @Nonnull final KeyDrawParams keyParams) {
        // Draw key label.
        final int keyWidth = key.getDrawWidth();
        final int keyHeight = key.getHeight();
        float centerX = keyWidth * 0.5f;
        float centerY = keyHeight * 0.5f;
        // labelY is the label baseline; with no label it stays at the centre, and a detached left
        // hint then uses the centre.
        float labelY = centerY;

        final Keyboard keyboard = getKeyboard();
        // Icons need the keyboard's icon set, so without a keyboard no icon is drawn.
        final Drawable icon = (keyboard == null)
            ? null : key.getIcon(keyboard.iconSet, keyParams.alpha);
        final String label = key.getLabel();
        if (label != null) {
            paint.setTypeface(key.getTypeface(keyParams));
            paint.setTextSize(key.getTextSize(keyParams));
            // The baseline is the centre plus half the text height; for example, key height 120
            // and text height 40 give labelY 60 + 20 = 80.
            final float labelCharHeight = TextMeasure.getTextHeight(paint);
            final float labelCharWidth  = TextMeasure.getCharWidth(paint);
            // Vertical label text alignment.
            labelY = centerY + labelCharHeight / 2;

            // Horizontal label text alignment
            if (key.isLeftAligned()) { // left-aligned label
                // Left-aligned labels start labelSpacing character widths right of the centre
                // line; for example, spacing 0.5 with a character width of 20 moves centerX by 10.
                centerX += labelCharWidth * keyParams.labelSpacing;
                paint.setTextAlign(Paint.Align.LEFT);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
            }

            // Compute label scale to avoid clipping.
            if (key.isLabelScalable()) {
                // Labels may use 90% of the key width; for example, key width 100 and natural
                // width 120 give scaleX 90/120 = 0.75, applied to either text size or horizontal
                // scale. Narrow labels keep scale 1.
                final float textAvailableWidth = keyWidth * 0.9f;
                final float textNaturalWidth = TextMeasure.getTextWidth(label, paint);
                final float scaleX = Math.min(1.0f, textAvailableWidth / textNaturalWidth);
                if (key.isScaleTextSize()) {
                    paint.setTextSize(paint.getTextSize() * scaleX);
                } else {
                    paint.setTextScaleX(scaleX);
                }
            }

            // Shadowed labels take their color from the key, or black when backgrounds are
            // suppressed, and a locale label match may then recolor them.
            if (key.isLabelShadowed()) {
                if (suppressKeyBackgrounds) {
                    paint.setColor(Color.BLACK);
                } else {
                    paint.setColor(key.getTextColor(keyParams));
                }
                final ThemeManager manager = ThemeManager.getInstance();
                Locale locale = manager.getLocale();
                if (locale != null) {
                    // The locale's own labels are tried first; the default table is used only when
                    // they gave no match.
                    String[] localeLabels = LocaleLabels.forLocale(locale);
                    boolean setColor = applyLabelColor(paint, label, localeLabels);
                    if (!setColor) {
                        applyLabelColor(paint, label, LocaleLabels.getDefault());
                    }
                }
                // Only a positive radius adds a shadow, so the unset value -1 clears it.
                if (shadowRadius > 0) {
                    paint.setShadowLayer(shadowRadius, 0, 0, keyParams.shadowColor);
                } else {
                    paint.clearShadowLayer();
                }
            } else {
                paint.setColor(key.getTextColor(keyParams));
                paint.clearShadowLayer();
            }
            applyAlpha(paint, keyParams.alpha);

            boolean bitmapDrawn = false;
            // Keys with a positive resource id draw that bitmap instead of the label text, unless
            // bitmap keys are disabled.
            int resourceId = key.getIconResId(getContext());
            if (resourceId > 0 && !disableBitmapKeys) {
                // Two-pass decode: first bounds only, to compute a sample size from the keyboard
                // width, then the real decode. The bitmap is decoded anew on every draw of the
                // key.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), resourceId, options);
                options.inSampleSize = ThemeManager.calculateSampleSize(options, -1,
                        themeManager.getKeyboardWidth());
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId, options);
                if (bitmap != null) {
                    // Centres the bitmap in the key; for example, key width 100 and bitmap width
                    // 60 give x = 50 - 30 = 20.
                    int diffX = keyWidth / 2 - bitmap.getWidth() / 2;
                    int diffY = keyHeight / 2 - bitmap.getHeight() / 2;
                    canvas.drawBitmap(bitmap, diffX, diffY, paint);
                    bitmapDrawn = true;
                }

            }
            // Text is drawn when no bitmap applies or decoding returned null.
            if (!bitmapDrawn) {
                canvas.drawText(label, 0, label.length(), centerX, labelY, paint);
            }
            // Turn off drop shadow and reset x-scale.
            paint.clearShadowLayer();
            // Reset so the hint and later keys do not inherit the shadow or x-scale.
            paint.setTextScaleX(1);
        }

        final String hintLabel = key.getHintLabel();
        if (hintLabel != null) {
            paint.setTextSize(key.getHintTextSize(keyParams));
            paint.setColor(key.getHintColor(keyParams));
            paint.setTypeface(key.getTypeface(keyParams));
            applyAlpha(paint, keyParams.alpha);

            final float hintCharHeight = TextMeasure.getTextHeight(paint);
            final float hintCharWidth  = TextMeasure.getCharWidth(paint);
            float hintX, hintY;

            // Left-aligned hints sit after the centre line and share the label baseline when the
            // key counts as detached under labelOption.
            if (key.isHintLeftAligned()) { // "left-aligned" hintLabel
                hintX = centerX + hintCharWidth * keyParams.hintSpacing;
                // Vertical label text alignment.
                hintY = key.isLabelDetached(labelOption)
                    ? labelY : centerY + hintCharHeight / 2;
                paint.setTextAlign(Paint.Align.LEFT);
            } else if (key.isHintRightAligned()) { // "right-aligned" hintLabel
                // Right-aligned hints sit half a character inside the icon margin, with the
                // baseline at -top so the text top touches the key's top edge.
                hintX = keyWidth - this.iconMargin - hintCharWidth / 2;
                paint.getFontMetrics(fontMetrics);
                // Use top of the text bounds as the vertical reference line of the hintLabel text.
                hintY = -fontMetrics.top;
                paint.setTextAlign(Paint.Align.CENTER);
            } else { // "center-aligned" hintLabel
                // Centre-aligned hints are centred labelMargin from the right edge, in a column
                // wide enough for a capital or the hint; for example, key width 100, margin 8 and
                // widths 12 and 20 give hintX = 100 - 8 - 10 = 82.
                final float labelCapitalWidth = TextMeasure.getCapWidth(paint);
                final float hintTextWidth     = TextMeasure.getTextWidth(hintLabel, paint);
                // Use larger value between capital letter and hint string width
                hintX = keyWidth - labelMargin - Math.max(labelCapitalWidth, hintTextWidth) / 2;
                // Use ascent as vertical reference line of the hintText.
                hintY = -paint.ascent();
                paint.setTextAlign(Paint.Align.CENTER);
            }
            // This parameter is to control vertical hint text position adjustment
            hintY += keyParams.verticalFactor * hintCharHeight;
            // verticalFactor moves the baseline by a fraction of the hint height, and the final
            // position is also shifted left and down by labelOffset.
            canvas.drawText(hintLabel, 0, hintLabel.length(), hintX - labelOffset, hintY + labelOffset, paint);
        }

        // Suspension points are drawn only when a locale is set. Checks run in order: default
        // labels at action indices, the emoji key, the locale's labels, then the special key names;
        // each later check runs only if no earlier one drew.
        Locale locale = ThemeManager.getInstance().getLocale();
        if (locale != null) {
            boolean drawPoints = drawSuspensionIfMatch(key, canvas, paint, keyParams, keyWidth, keyHeight, label,
                    LocaleLabels.getDefault());
            if (!drawPoints) {
                // Emoji keys get points whatever their label once the default table check found
                // nothing.
                if (key.getCode() == LatinIME.CODE_EMOJI) {
                    drawSuspensionPoints(key, canvas, paint, keyParams, keyWidth, keyHeight);
                    drawPoints = true;
                }
            }
            if (!drawPoints) {
                drawPoints = drawSuspensionIfMatch(key, canvas, paint, keyParams, keyWidth, keyHeight, label,
                        LocaleLabels.forLocale(locale));
            }
            if (!drawPoints) {
                // The last check compares the key's label name with each entry of specialKeyNames.
                final String labelName = KeyLabelNames.nameOf(key.getLabelName());
                for (String name : specialKeyNames) {
                    if (labelName.equals(name)) {
                        drawSuspensionPoints(key, canvas, paint, keyParams, keyWidth, keyHeight);
                    }
                }
            }
        }

        // Draw key icon.
        if (label == null && icon != null) {
            final int iconWidth;
            // Code 32 with a nine-patch icon is stretched to iconScale of the key width; other
            // icons keep their intrinsic width, capped at the key width.
            if (key.getCode() == 32
                    && icon instanceof NinePatchDrawable) {
                iconWidth = (int)(keyWidth * iconScale);
            } else {
                iconWidth = Math.min(icon.getIntrinsicWidth(), keyWidth);
            }
            final int iconHeight = icon.getIntrinsicHeight();
            // Centred horizontally, e.g. key width 100 and icon width 48 give iconX 26; vertically
            // centred unless the key is bottom-aligned.
            final int iconX = (keyWidth - iconWidth) / 2;
            final int iconY = (key.isBottomAligned())
                    ? keyHeight - iconHeight
                    : (keyHeight - iconHeight) / 2;
            drawDrawable(canvas, icon, iconX, iconY, iconWidth, iconHeight);
        }

        // Draw hint label if the key has a hint information
        if (key.hasHint()) {
            // drawHint draws the view-wide hintText attribute; this key's hint string is only
            // checked for null.
            final String hint = key.getHint();
            if (hint != null) {
                drawHint(key, canvas, paint, keyParams);
            }
        }
    }

    /**
     * Draws suspension points when the label equals a non-empty entry of labels at one of
     * actionIndices, stopping at the first match. Indices beyond the table are skipped and a null
     * table matches nothing. Returns whether points were drawn.
     */
    private boolean drawSuspensionIfMatch(@Nonnull final Key key, @Nonnull final Canvas canvas,
                                          @Nonnull final Paint paint, @Nonnull final KeyDrawParams keyParams, int keyWidth,
                                          int keyHeight, String label, String[] labels) {
        boolean drawn = false;
        if (labels != null) {
            for (int i : actionIndices) {
                if (labels.length > i) {
                    String s = labels[i];
                    if (!TextUtils.isEmpty(s)) {
                        if (s.equals(label)) {
                            drawSuspensionPoints(key, canvas, paint, keyParams, keyWidth, keyHeight);
                            drawn = true;
                            break;
                        }
                    }
                }
            }
        }
        return drawn;
    }

    /**
     * Draws the suspension string in the hint color at a fixed resource size near the bottom-right
     * corner. The baseline sits half a text height above the bottom, e.g. 120 - 10 = 110 for text
     * height 20, and both coordinates move up and left by labelOffset. The paint stays
     * centre-aligned with the new size and color.
     */
    private void drawSuspensionPoints(@Nonnull final Key key, @Nonnull final Canvas canvas,
                                      @Nonnull final Paint paint, @Nonnull final KeyDrawParams keyParams,
                                      int keyWidth, int keyHeight) {
        paint.setTextAlign(Paint.Align.CENTER);
        int hintColor = key.getHintColor(keyParams);
        paint.setColor(hintColor);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.suspension_points_size));

        final float labelCapitalWidth = TextMeasure.getCapWidth(paint);
        final float labelCharHeight = TextMeasure.getTextHeight(paint);
        final float suspensionPointsWidth     = TextMeasure.getTextWidth(suspensionText, paint);
        // Use larger value between capital letter and suspension string width
        float hintX = keyWidth - labelMargin - Math.max(labelCapitalWidth, suspensionPointsWidth) / 2;
        float hintY = keyHeight - labelCharHeight / 2;

        canvas.drawText(suspensionText, 0, suspensionText.length(), hintX - labelOffset, hintY - labelOffset, paint);
    }

    /**
     * When the label matches a non-empty entry at tintIndices, sets the function text color: the
     * fixed resource color for concise or material themes, otherwise the key theme's parsed color
     * unless parseColor returns -2. Returns true on any match even when no color was set, which
     * skips the caller's fallback to the default table.
     */
    private boolean applyLabelColor(@Nonnull Paint paint, String label, String[] labels) {
        boolean matched = false;
        if (labels != null) {
            for (int i : tintIndices) {
                if (labels.length > i) {
                    String s = labels[i];
                    if (!TextUtils.isEmpty(s)) {
                        if (s.equals(label)) {
                            if (themeManager.isConciseOrMaterial()) {
                                paint.setColor(functionTextColor);
                            } else {
                                ThemeSpec keyTheme = themeManager.getKeyTheme();
                                if (keyTheme != null) {
                                    int color = ThemeManager.parseColor(keyTheme.getFunctionTextColor());
                                    if (color != -2) {
                                        paint.setColor(color);
                                    }
                                }
                            }
                            matched = true;
                            break;
                        }
                    }
                }
            }
        }
        return matched;
    }

    /**
     * Draws the style's hintText half a character in from labelMargin on the right and hintOffsetY
     * above the bottom, reading typeface, size and color straight from the params rather than
     * through the key.
     */
    protected void drawHint(@Nonnull final Key key, @Nonnull final Canvas canvas,
                            @Nonnull final Paint paint, @Nonnull final KeyDrawParams keyParams) {
        // An unset or empty hintText attribute turns this off.
        if (TextUtils.isEmpty(hintText)) {
            return;
        }
        final int keyWidth  = key.getDrawWidth();
        final int keyHeight = key.getHeight();
        paint.setTypeface(keyParams.typeface);
        paint.setTextSize(keyParams.hintTextSize);
        paint.setColor(keyParams.hintColor);
        paint.setTextAlign(Paint.Align.CENTER);
        float hintX = keyWidth - labelMargin - TextMeasure.getCharWidth(paint) / 2;
        float hintY = keyHeight - hintOffsetY;
        canvas.drawText(hintText, hintX, hintY, paint);
    }

    /**
     * Sets bounds at the origin and translates so the drawable lands at (x, y); translating back
     * keeps the caller's key-local origin.
     */
    protected static void drawDrawable(@Nonnull final Canvas canvas, @Nonnull final Drawable icon,
                                       final int x, final int y, final int width, final int height) {
        canvas.translate(x, y);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        canvas.translate(-x, -y);
    }

    /**
     * Builds a new antialiased paint, separate from the view's drawing paint: keyboard-wide
     * typeface and size for a null key, otherwise the key's color, typeface and size.
     */
    public Paint createPaint(@Nullable final Key key) {
        final Paint p = new Paint();
        p.setAntiAlias(true);
        if (key == null) {
            p.setTypeface(keyDrawParams.typeface);
            p.setTextSize(keyDrawParams.textSize);
        } else {
            p.setColor(key.getTextColor(keyDrawParams));
            p.setTypeface(key.getTypeface(keyDrawParams));
            p.setTextSize(key.getTextSize(keyDrawParams));
        }
        return p;
    }


    /**
     * Requests a redraw of the entire keyboard.
     */
    public void invalidateKeys() {
        // Queued keys are dropped because the full pass covers them.
        invalidKeys.clear();
        fullRedraw = true;
        invalidate();
    }

    /**
     * Invalidates a key so that it will be redrawn on the next repaint. Use this method if only
     * one key is changing it's content.
     * @param key key in the attached {@link Keyboard}.
     */
    public void invalidateKey(@Nullable final Key key) {
        // While a full redraw is pending, single keys are not queued. Otherwise the key's
        // rectangle, offset by the view padding, is invalidated.
        if (fullRedraw || key == null) {
            return;
        }
        invalidKeys.add(key);
        final int x = key.getX() + getPaddingLeft();
        final int y = key.getY() + getPaddingTop();
        invalidate(x, y, x + key.getWidth(), y + key.getHeight());
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The buffer is freed on detach, and onDraw recreates it on the next software frame.
        releaseBitmap();
    }

    public void releaseBuffers() {
        // Public entry for freeing the software buffer; the next software draw allocates a new
        // one.
        releaseBitmap();
    }
}
