/*
 * Base page for the theme screen, with empty lifecycle and refresh hooks. ThemeTabActivity calls
 * these hooks on each page, and subclasses override the ones they need.
 */
package com.ek.emojikeyboard.theme.store;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ThemeView extends FrameLayout {

	public ThemeView(Context context) {
		super(context);
	}

	public ThemeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThemeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	protected void restoreState(Bundle state) {

	}

	protected void onShow() {

	}

	protected void onHide() {

	}

	protected void onDestroy() {

	}

	public void refresh() {

	}

	public void setApplyTheme(String theme) {

	}

	public void onThemeApplied(boolean applied) {

	}
}
