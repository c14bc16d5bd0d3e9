/*
 * A horizontal strip of ThemeTabItem tabs. addTab appends one tab at a fixed dimension width with
 * its click listener, and setCurrentTab marks the child at the given index as selected and every
 * other child as not selected.
 */
package com.ek.emojikeyboard.theme.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ek.emojikeyboard.R;

public class ThemeTab extends LinearLayout {

	private Context context;

	public ThemeTab(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ThemeTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
	}

	public void addTab(int id, String title, OnClickListener listener) {
		ThemeTabItem tab = new ThemeTabItem(context, id, title);
		tab.setOnClickListener(listener);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources()
                .getDimensionPixelOffset(R.dimen.theme_indicator_width), LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(tab, params);
	}

	public void setCurrentTab(int index) {
		// An index outside 0..count-1 leaves every tab deselected.
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (i == index) {
				child.setSelected(true);
			} else {
				child.setSelected(false);
			}
		}
	}
}
