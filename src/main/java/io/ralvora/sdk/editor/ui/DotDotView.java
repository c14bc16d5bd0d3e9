/*
 * Draws a horizontal row of filled circles, one of which is shown in the selected color. Sizes and
 * colors come from styled attributes with resource defaults; onMeasure sizes the view to fit the
 * row, and the first onSizeChanged builds one Dot per position, centered in the padded content
 * area. setIndex moves the selection by fading the old dot to the unselected color and the new dot
 * to the selected color, using whichever animator the platform version offers. Every Dot shares
 * the view's single Paint, sets its own color just before drawing, and asks the view to redraw
 * whenever its color changes.
 */
package io.ralvora.sdk.editor.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import io.ralvora.sdk.editor.util.ColorEvaluator;
import io.ralvora.sdk.resources.R;

public class DotDotView extends View {
    private float radius;
    private float dotMargin;
    private float innerRadius;

    private int dotCount;

    /**
     * Stays null until the first onSizeChanged builds one Dot per position; setIndex checks for
     * that case.
     */
    private Dot[] dots;
    private int selectedColor;
    private int unselectedColor;
    /**
     * One Paint shared by every Dot, which each Dot recolors right before it draws.
     */
    private Paint paint;
    /**
     * Selected position; setIndex stores it even before the dots exist, so the first layout can
     * apply it.
     */
    private int currentIndex;

    private int gravity;

    public DotDotView(Context context) {
        super(context);
        readAttributes(null, 0);
    }

    public DotDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public DotDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }

    /**
     * Shared by all three constructors; any attribute not set falls back to the resource dimension
     * or color, and the dot count falls back to two.
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DotDotView, defStyle, 0);
        radius = typedArray.getDimension(R.styleable.DotDotView_radius,
                getResources().getDimension(R.dimen.dot_dot_radius));
        dotMargin = typedArray.getDimension(R.styleable.DotDotView_dot_margin,
                getResources().getDimension(R.dimen.dot_dot_margin));
        dotCount = typedArray.getInteger(R.styleable.DotDotView_num_dots, 2);
        selectedColor = typedArray.getColor(R.styleable.DotDotView_selected_dot_color,
                getResources().getColor(R.color.dotdotview_selected_color));
        unselectedColor = typedArray.getColor(R.styleable.DotDotView_unselected_dot_color,
                getResources().getColor(R.color.dotdotview_unselected_color));


        innerRadius = radius * 0.8f;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        currentIndex = 0;

        typedArray.recycle();

        // Gravity is read from the context's theme with a separate one-entry attribute array, so
        // index 0 is that entry, and it defaults to CENTER when absent.
        final TypedArray gravityAttrs = getContext().obtainStyledAttributes(new int[] {android.R.attr.gravity});
        gravity = gravityAttrs.getInteger(0, Gravity.CENTER);
        gravityAttrs.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The needed size covers the dot row, the stroke on both sides and the padding; for
        // example 3 dots of radius 4 with margin 6, no stroke and no padding need 36 wide by 8
        // high.
        float neededWidth = getDrawWidth() + paint.getStrokeWidth() * 2f + getPaddingLeft() + getPaddingRight();
        float neededHeight = radius * 2f + paint.getStrokeWidth() * 2f + getPaddingTop() + getPaddingBottom();

        int width;//Measurements
        int height;

        //Measure Width
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                //Must be this size
                width = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                //Can't be bigger than...
                width = Math.min((int) neededWidth, widthSize);
                break;
            default:
                //Be whatever you want
                width = (int) neededWidth;
                break;
        }

        //Measure Height
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                //Must be this size
                height = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                //Can't be bigger than...
                height = Math.min((int) neededHeight, heightSize);
                break;
            default:
                //Be whatever you want
                height = (int) neededHeight;
                break;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dots are positioned only on the first size change, when the old size is zero; later size
        // changes leave their positions as they were.
        if (oldw == 0 && oldh == 0) {
            final int padL = getPaddingLeft();
            final int padT = getPaddingTop();
            final int padR = getPaddingRight();
            final int padB = getPaddingBottom();

            //Content size
            final int contentW = getWidth() - padL - padR;
            final int contentH = getHeight() - padT - padB;

            Rect pos = new Rect(padL, padT, padL + contentW, padT + contentH);
            float localW = getDrawWidth();
            float localH = radius * 2f;
            // The first dot's center is half the row width left of the content center, plus one
            // radius; with content from 0 to 100 and a 36-wide row this gives 50 - 18 + 4 = 36.
            float centerX = pos.centerX() - (localW / 2f) + radius;
            float centerY = pos.centerY();

            dots = new Dot[dotCount];
            for (int i = 0; i < dotCount; i++) {
                dots[i] = new Dot(unselectedColor, centerX, centerY, radius, paint);
                // Each next center lies one diameter plus the margin further right, giving 36, 50
                // and 64 in that example, symmetric about 50.
                centerX = centerX + radius * 2f + dotMargin;
            }
            // Runs setIndex with the stored position so that dot gets the selected-color animation
            // now that the dots exist.
            setIndex(currentIndex);

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < dotCount; i++) {
            dots[i].draw(canvas);
        }
    }

    /**
     * With a single dot the margin term is zero, so the width is just one diameter.
     */
    private float getDrawWidth() {
        return (dotCount * radius * 2f) + (dotMargin * (dotCount - 1));
    }

    /**
     * Before the dots exist only the index is stored; an index outside 0 to dotCount - 1 is
     * ignored in both cases.
     */
    public void setIndex(int newIndex) {
        if (dots == null || dots.length == 0) {
            if (newIndex >= 0 && newIndex < dotCount) {
                currentIndex = newIndex;
            }
            return;
        }

        if(newIndex >= 0 && newIndex < dotCount) {

            // From Lollipop on, ofArgb interpolates each channel itself; Honeycomb up to KitKat
            // uses ofInt with ColorEvaluator, and older versions switch the color at once without
            // animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ObjectAnimator.ofArgb(dots[currentIndex], "color", selectedColor, unselectedColor).start();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // ofInt alone would interpolate the packed int, so channels are interpolated separately
                ObjectAnimator deselectAnimation = ObjectAnimator.ofInt(dots[currentIndex], "color", selectedColor, unselectedColor);
                deselectAnimation.setEvaluator(ColorEvaluator.getInstance());
                deselectAnimation.start();
            } else {
                dots[currentIndex].setColor(unselectedColor);
            }

            // The index has to change between the two animations so the second one targets the new
            // dot.
            currentIndex = newIndex;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ObjectAnimator.ofArgb(dots[currentIndex], "color", unselectedColor, selectedColor).start();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ObjectAnimator selectAnimation = ObjectAnimator.ofInt(dots[currentIndex], "color", unselectedColor, selectedColor);
                selectAnimation.setEvaluator(ColorEvaluator.getInstance());
                selectAnimation.start();
            } else {
                dots[currentIndex].setColor(selectedColor);
            }
        }
    }

    /**
     * Inner class, so setColor can invalidate the view that owns it.
     */
    class Dot {
        private int color;
        private float centerX;
        private float centerY;
        private float radius;
        private Paint paint;

        public Dot(int color, float centerX, float centerY, float radius, Paint paint) {
            this.color = color;
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
            this.paint = paint;
        }

        /**
         * The color goes into the shared Paint right before drawing because every dot draws with
         * the same Paint.
         */
        public void draw(Canvas canvas) {
            paint.setColor(color);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }

        // looked up by ObjectAnimator through the "color" property
        public void setColor(int newColor) {
            color = newColor;
            // Invalidating is what makes each animation frame's new color reach the screen.
            DotDotView.this.invalidate();
        }
    }

}
