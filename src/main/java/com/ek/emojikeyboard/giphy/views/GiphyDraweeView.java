/*
 * Image view that shows one GiphyImage through Fresco and sizes itself from that image.
 * setGiphyImage stores the image, points a new controller at its URL with animations playing
 * automatically, and asks for a new layout so onMeasure runs against it. onMeasure takes the width
 * from the parent's constraint when there is one, otherwise from the image. It then asks the image
 * for a height at that width, which the height constraint may cap or replace.
 */
package com.ek.emojikeyboard.giphy.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.ek.emojikeyboard.giphy.net.giphy.GiphyImage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class GiphyDraweeView extends SimpleDraweeView {
    private GiphyImage mImage;
    public GiphyDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public GiphyDraweeView(Context context) {
        super(context);
    }

    public GiphyDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiphyDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GiphyImage getGiphyImage() {
        return mImage;
    }

    public void setGiphyImage(GiphyImage image) {
        mImage = image;
        // image must be non-null, since getUrl is called on it directly.
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(image.getUrl()))
                .setAutoPlayAnimations(true)
                .build());
        // Needed because the measured size depends on mImage; without it the view keeps the
        // previous image's size.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 记录原来的MeasureSpec相关信息
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int oldWidthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int oldHeightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // 原始图的宽高
        int intrinsicWidth = mImage == null ? 100 : mImage.getWidth();
        int width = oldWidthSpecSize;
        // Only UNSPECIFIED uses the image's own width; under AT_MOST 300 the width is 300 even if
        // the image is narrower.
        if(widthSpecMode != MeasureSpec.EXACTLY && widthSpecMode != MeasureSpec.AT_MOST) {
            width = intrinsicWidth;
        }
        // The height is asked for at the chosen width, not the intrinsic one, so it follows the
        // width actually used.
        int height = mImage == null ? 100 : mImage.getHeight(width);
        if(heightSpecMode == MeasureSpec.EXACTLY) {
            height = oldHeightSpecSize;
        } else if(heightSpecMode == MeasureSpec.AT_MOST) {
            // For example, an image height of 400 under AT_MOST 250 measures 250, while under
            // EXACTLY 250 it is 250 regardless.
            height = Math.min(height, oldHeightSpecSize);
        }
        setMeasuredDimension(width, height);
    }
}
