/*
 * One tab in ThemeTab, made of a text label and an underline image. Selecting it recolors the
 * label and tints the underline's background drawable.
 */
package com.ek.emojikeyboard.theme.store;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ek.emojikeyboard.R;

public class ThemeTabItem extends FrameLayout {

	private Context context;
	private TextView label;
	private ImageView icon;
	/**
	 * Holds the tab index given at construction and is returned by the getId override, so setId
	 * does not change what getId returns.
	 */
	private int id;
	private String title;

	public ThemeTabItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public ThemeTabItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public ThemeTabItem(Context context, int id, String title) {
		super(context);
		this.context = context;
		this.id = id;
		// Both values are assigned before init, because init writes title into the label; the
		// other constructors leave title null and id 0.
		this.title = title;
		init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.theme_tab_item, this, true);
		label = (TextView) findViewById(R.id.textview);
		label.setText(title);
		icon = (ImageView) findViewById(R.id.imageview);
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setSelected(boolean selected) {
		// Does not call the superclass, so only colors change; the view's own selected state stays
		// as it was.
		if (selected) {
			int color = 0xff88b500;
			label.setTextColor(color);
			icon.setBackgroundResource(R.drawable.tab_item_line);
			tintBackground(icon, 0xff8dbc00);
		} else {
			int color = 0xff9a9a9a;
			label.setTextColor(color);
			icon.setBackgroundResource(R.drawable.tab_item_line);
			tintBackground(icon, 0xffd7d7d7);
		}
	}
	
	private void tintBackground(ImageView imageView, int color) {
        Drawable drawable = imageView.getBackground();
        if (drawable != null) {
            // mutate gives this view its own drawable state, so the tint does not spread to other
            // users of the same drawable resource; the old filter is cleared before the multiply
            // filter is set.
            drawable.mutate();
            drawable.clearColorFilter();
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }
}
