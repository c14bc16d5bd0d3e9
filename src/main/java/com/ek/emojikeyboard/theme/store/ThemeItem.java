package com.ek.emojikeyboard.theme.store;

public class ThemeItem {
	public String name;
	public String description;
	public int order;
	public String downloadUrl;
	/** Local file path of the preview image */
	public String previewPath;

	/**
	 * Whether the theme has been applied.
	 */
	public boolean applied = false;

	public boolean featured = false;
	
	/**
	 * 1 shows the new icon and 2 shows the hot icon. Any other value shows neither.
	 */
	public int badge = 0;
	
	public String key;

	public ThemeItem() {
	}

	/**
	 * downloadUrl, order and featured are left as they are.
	 */
	public void reset() {
		name = null;
		previewPath = null;
		applied = false;
		badge = 0;
		description = null;
		key = null;
	}
}
