package com.ek.emojikeyboard.keyboard.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One emoji, drawn as text in the system style or as the current emoji style's bitmap.
 */
public class EmojiItemView extends ImageView {
    private boolean systemEmoji;
    private boolean bigEmoji;
    private String code;
    private int size;

    public EmojiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public void setSize(int size) {
        this.size = size;
    }

    public void refresh() {
    }

    public Bitmap getBitmap() {
        return null;
    }
}
