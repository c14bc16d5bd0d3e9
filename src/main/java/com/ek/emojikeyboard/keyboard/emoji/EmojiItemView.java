/*
 * Shows one emoji in a grid cell in one of two ways. In the system style, onDraw paints the glyph
 * as text centred in the view. In the other style, getBitmap renders the glyph on a round tile
 * that callers set as the image. setCode stores the code, refresh turns it into glyph text, and
 * setSize sets both the text size and the bitmap's edge, so refresh and setSize must both run
 * before getBitmap returns anything. onDraw paints text only when no real bitmap is set, so a set
 * bitmap always takes the place of the text.
 */
package com.ek.emojikeyboard.keyboard.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ek.emojikeyboard.keyboard.internal.EmojiCodes;

/**
 * One emoji, drawn as text in the system style or as the current emoji style's bitmap.
 * The callers set the code, call refresh(), set the size in pixels, then either leave the image
 * empty (the system style: onDraw draws the glyph) or set getBitmap() as the image.
 */
public class EmojiItemView extends ImageView {
    /** Colour of the round tile that the non-system style draws each emoji on. */
    private static final int tileColor = 0xffffe082;

    /**
     * Centre-aligned in the constructor and sized by setSize; only onDraw uses it, while getBitmap
     * builds its own paint.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean systemEmoji;
    private boolean bigEmoji;
    private String code;
    private String text;
    private int size;

    public EmojiItemView(Context context) {
        this(context, null);
    }

    public EmojiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIsSystemEmoji(boolean systemEmoji) {
        this.systemEmoji = systemEmoji;
    }

    public void setIsBigEmoji(boolean bigEmoji) {
        this.bigEmoji = bigEmoji;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /** The emoji's size in pixels: the glyph's text size, and the width and height of its bitmap. */
    public void setSize(int size) {
        this.size = size;
        textPaint.setTextSize(size);
    }

    /** Takes the glyph from the code set last. */
    public void refresh() {
        // Decodes the code to a code point and makes it a one- or two-char string; for example,
        // "0x1f600" gives a surrogate pair. A null code clears the glyph, so both onDraw and
        // getBitmap then draw nothing.
        text = code == null ? null : new String(Character.toChars(EmojiCodes.getCodePoint(code)));
        invalidate();
    }

    /** The emoji in the non-system style at the current size: the glyph on a round tile. */
    public Bitmap getBitmap() {
        if (text == null || size <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(tileColor);
        // The circle fills the whole bitmap: its centre and radius are each half the size.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        // The glyph is 70% of the tile; for example, an 80 px tile gets 56 px text.
        paint.setTextSize(size * 0.7f);
        // Ascent is negative and descent positive, so subtracting their average moves the baseline
        // until the glyph's vertical middle sits on the tile's centre.
        canvas.drawText(text, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }

    /** setImageBitmap(null) leaves a BitmapDrawable without a bitmap: that counts as none. */
    private boolean hasBitmap() {
        Drawable drawable = getDrawable();
        return drawable != null
                && !(drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (systemEmoji && !hasBitmap() && text != null) {
            // Same centring as getBitmap, measured against the view's own height and with the
            // full-size paint.
            float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, getWidth() / 2f, y, textPaint);
        }
    }
}
