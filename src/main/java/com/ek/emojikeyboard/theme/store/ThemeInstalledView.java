/*
 * Grid page listing the themes the user can apply: three built-in entries at positions 0 to 2,
 * followed by installed theme keys from BuiltinTheme. The list is filled on the first onShow and
 * refilled by refresh. Tapping an item opens a popup whose apply button switches the keyboard
 * theme and whose uninstall button, hidden for the built-ins, deletes the theme's files. The
 * static appliedTheme is shared by every instance and holds either a built-in's display name or an
 * installed theme's key.
 */
package com.ek.emojikeyboard.theme.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.analytics.agent.AnalyticsAgent;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.theme.BuiltinTheme;
import com.ek.emojikeyboard.theme.ThemeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeInstalledView extends ThemeView implements
		Preference.OnPreferenceChangeListener,
		AdapterView.OnItemClickListener {
	private GridView gridView;
	private final String themePrefix = "com.kksms.theme.";
	private List<ThemeItem> themeItems;
	private boolean firstLoad = true;
	private ThemeListAdapter adapter;
	private HashMap<String, Integer> themeIndexMap;
	/**
	 * Must be non-null before the list loads, because loadThemes calls equals on it; setApplyTheme
	 * and refresh both set it.
	 */
	public static String appliedTheme;
	private EditText inputField;
	private PopupWindow popupWindow;
	private InputMethodManager inputMethodManager;
	private ThemeManager themeManager;
	private Context context;

	public ThemeInstalledView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public ThemeInstalledView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public ThemeInstalledView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	/**
	 * Only the layout is inflated here; the child views are looked up in bindViews, which runs
	 * from restoreState, so gridView, inputField and themeManager stay null until then.
	 */
	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.theme_list_view, this,
				true);
		if (inputMethodManager == null)
			inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);
		bindViews();
	}

	@Override
	public void setApplyTheme(String theme) {
		// 设置当前选择主题
		appliedTheme = theme;
		super.setApplyTheme(theme);
	}

	/**
	 * 绑定布局
	 */
	private void bindViews() {
		gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setOnItemClickListener(this);
		themeIndexMap = new HashMap<String, Integer>();
		themeManager = ThemeManager.getInstance();
		inputField = (EditText) findViewById(R.id.edittext);
	}

	/**
	 * 初始化list并绑定Adapter到gridView
	 */
	@Override
	protected void onShow() {
		super.onShow();
		// firstLoad lets only the first show build the list and adapter; later shows reuse them,
		// and refresh is what rebuilds the contents.
		if (firstLoad) {
			loadThemes();
			createAdapter();
			firstLoad = false;
		}
	}

	@Override
	protected void onHide() {
		super.onHide();
	}

	/**
	 * 创建themeAdapter
	 */
	private void createAdapter() {
		// The previous adapter is released before it is replaced, and the new one also serves as
		// the grid's recycler listener.
		if (this.adapter != null) {
			this.adapter.release();
		}
		this.adapter = new ThemeListAdapter(context, themeItems, true);
		gridView.setAdapter(adapter);
		gridView.setRecyclerListener(adapter);
	}

	/**
	 * 初始化themes数据
	 */
	private void loadThemes() {
		// The same list object is reused when it exists, so the adapter built on it sees the
		// refilled contents after notifyDataSetChanged without being recreated.
		if (themeItems != null) {
			themeItems.clear();
		} else {
			themeItems = new ArrayList<ThemeItem>();
		}
		if (themeIndexMap == null) {
			themeIndexMap = new HashMap<String, Integer>();
		} else {
			themeIndexMap.clear();
		}

		ThemeItem darkItem = new ThemeItem();
		darkItem.name = getResources().getString(
				R.string.keyboard_theme_material_dark);
		darkItem.applied = appliedTheme.equals(darkItem.name);
		darkItem.featured = false;
		// Built-ins use their display name as preview path and have no key, so applyTheme falls
		// back to the name for them and the uninstall action gets a null key.
		darkItem.previewPath = darkItem.name;
		darkItem.order = 0;
		themeItems.add(darkItem);
		themeIndexMap.put(darkItem.name, darkItem.order);

		ThemeItem lightItem = new ThemeItem();
		lightItem.name = getResources().getString(
				R.string.keyboard_theme_material_light);
		lightItem.applied = appliedTheme
				.equals(lightItem.name);
		lightItem.featured = false;
		lightItem.previewPath = lightItem.name;
		lightItem.order = 1;
		themeItems.add(lightItem);
		themeIndexMap.put(lightItem.name, lightItem.order);

		ThemeItem conciseItem = new ThemeItem();
		conciseItem.name = getResources().getString(R.string.concise_theme);
		conciseItem.applied = appliedTheme
				.equals(conciseItem.name);
		conciseItem.featured = false;
		conciseItem.previewPath = conciseItem.name;
		conciseItem.order = 2;
		themeItems.add(conciseItem);
		themeIndexMap.put(conciseItem.name, conciseItem.order);
		loadExtraThemes();
	}

	private void loadExtraThemes() {
		List<String> themes = BuiltinTheme.getInstalledThemeKeys();
		// Installed themes are numbered after the three built-ins, so the first gets order 3; a
		// skipped duplicate still uses up its number, leaving gaps in the orders.
		int order = themeItems.size();
		if (themes != null) {
			for (int i = 0; i < themes.size(); i++) {
				ThemeItem theme = new ThemeItem();
				theme.key = themes.get(i);
				theme.name = formatThemeName(theme.key);
				theme.applied = isApplied(theme.key);
				theme.order = i + order;
				// Duplicates are judged by formatted display name, so a key that formats to a
				// built-in's name, or to an earlier key's name, is left out.
				if (!containsTheme(themeItems, theme)) {
					themeItems.add(theme);
					themeIndexMap.put(theme.name, theme.order);
				}
			}
		}
	}

	/**
	 * Capitalises the first letter of each underscore-separated word and joins the words with
	 * spaces: ocean_blue becomes Ocean Blue and neon becomes Neon. An empty or null key gives an
	 * empty string.
	 */
	public static String formatThemeName(String key) {
		String ret;
		if (TextUtils.isEmpty(key)) {
			ret = "";
		} else if (key.contains("_")) {
			String[] words = key.split("_");
			for (int i = 0; i < words.length; i++) {
				String word = words[i];
				if (!TextUtils.isEmpty(word) && word.length() > 0) {
					String first = String.valueOf(word.charAt(0));
					String upper = first.toUpperCase();
					words[i] = word.replaceFirst(first, upper);
				}
			}
			String temp = "";
			for (String word : words) {
				// Empty words from consecutive underscores keep their space, so a__b becomes "A
				// B"; trim removes only the trailing space.
				temp += word + " ";
			}
			ret = temp.trim();
		} else {
			String first = String.valueOf(key.charAt(0));
			String upper = first.toUpperCase();
			ret = key.replaceFirst(first, upper);
		}

		return ret;
	}

	private boolean containsTheme(List<ThemeItem> themeItems, ThemeItem theme) {
		boolean contains = false;
		for (ThemeItem themeTmp : themeItems) {
			if (TextUtils.equals(themeTmp.name, theme.name)) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		showThemeMenu(context, view, position);
	}

	public void showThemeMenu(Context context, View baseView,
			final int position) {
		// A view with zero width or height has not been laid out, and no popup is shown for it.
		if (baseView == null || baseView.getHeight() == 0
				|| baseView.getWidth() == 0) {
			return;
		}
		LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popUpView = inflator.inflate(R.layout.theme_install_dialog_view,
				null, false);
		int menuWidth = context.getResources().getDimensionPixelOffset(
				R.dimen.premium_popup_menu_width);
		popupWindow = new PopupWindow(popUpView, menuWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		// This is for passing back button and not getting FC.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.translucent));

		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(baseView, Gravity.CENTER, 0, 0);
		// Any soft keyboard opened for inputField is hidden while the popup is up.
		if (inputField != null)
			inputMethodManager.hideSoftInputFromWindow(
					inputField.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		TextView applyButton = (TextView) popUpView.findViewById(R.id.apply);
		TextView uninstallButton = (TextView) popUpView
				.findViewById(R.id.uninstall);
		View viewDivider = popUpView.findViewById(R.id.divider);
		// Positions 0 to 2 are the built-in themes, which offer no uninstall action.
		if (position == 0 || position == 1 || position == 2) {
			uninstallButton.setVisibility(View.GONE);
			viewDivider.setVisibility(View.GONE);
		} else {
			uninstallButton.setVisibility(View.VISIBLE);
			viewDivider.setVisibility(View.VISIBLE);
		}
		if (applyButton != null) {
			applyButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					applyTheme(position);
					popupWindow.dismiss();
				}
			});
		}
		if (uninstallButton != null) {
			// The key is read when the popup opens; built-ins have a null key, so their uninstall
			// click only dismisses the popup.
			final String key = themeItems.get(position).key;
			uninstallButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (key != null) {
						// When the theme being removed is the applied one, the first built-in is
						// applied before its files are deleted.
						if (TextUtils.equals(appliedTheme, key)) {
							applyTheme(0);
						}
						themeManager.reset();
						File file = new File(ThemeManager.THEME_DIR + key);
						if (file.exists()) {
							deleteRecursive(file);
						}
						String path = Environment.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/EmojiKeyboard/theme_zip/"
								+ key
								+ "_theme.zip";
						file = new File(path);
						if (file.exists()) {
							deleteRecursive(file);
						}
						// The grid is not rebuilt here; the broadcast announces that the set of
						// available themes changed.
						ThemeInstalledView.this.context.sendBroadcast(new Intent(
								"action_available_theme_changed"));
					}
					popupWindow.dismiss();
				}
			});
		}
	}

	/**
	 * 删除主题包
	 * 
	 * @param file
	 */
	private void deleteRecursive(File file) {
		// Deletion is depth first, so each folder is emptied before its own delete call.
		if (file.isDirectory()) {
			File files[] = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					files[i].delete();
				} else {
					deleteRecursive(files[i]);
				}
			}
			file.delete();
		} else {
			file.delete();
		}
	}

	/**
	 * 设置主题
	 * 
	 * @param position
	 */
	private void applyTheme(int position) {
		ThemeItem item = themeItems.get(position);
		if (item != null) {
			String key = themeItems.get(position).key;
			// 如果该主题不是自定义主题，则使用name，自定义主题使用key
			if (TextUtils.isEmpty(key)) {
				key = themeItems.get(position).name;
			}
			// Tapping apply on the theme already marked applied does nothing.
			if (!item.applied) {
				// 设置所有主题未选中
				for (int i = 0; i < themeItems.size(); i++) {
					themeItems.get(i).applied = false;
				}
				// 设置当前主题选择
				themeItems.get(position).applied = true;
				appliedTheme = key;
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				// The light and dark names map to fixed built-in ids; every other key, including
				// the concise theme's name, goes to applyCustomTheme.
				if (appliedTheme.equals(getResources().getString(
						R.string.keyboard_theme_material_light))) {
					BuiltinTheme.setBuiltinTheme(3, sharedPreferences);
				} else if (appliedTheme.equals(getResources().getString(
						R.string.keyboard_theme_material_dark))) {
					BuiltinTheme.setBuiltinTheme(4, sharedPreferences);
				} else {
					BuiltinTheme.applyCustomTheme(getContext(), key);
				}
				themeManager.reset();
				// refresh theme
				ThemeManager.setReloadPending(true);
				notifyAdapterChanged();
				AnalyticsAgent.onEvent(getContext(), "theme_apply_theme_para", appliedTheme);
				// 弹出
				if (inputField != null) {
					// This runs 300 ms later, after the click handler has dismissed the popup;
					// inputField is made visible and focusable only for the soft keyboard toggle
					// against its window token, then hidden again.
					inputField.postDelayed(new Runnable() {
						@Override
						public void run() {
							inputField.setVisibility(View.VISIBLE);
							inputField.setFocusable(true);
							inputMethodManager.toggleSoftInputFromWindow(
									inputField.getWindowToken(),
									0, InputMethodManager.HIDE_NOT_ALWAYS);
							inputField.setVisibility(View.GONE);
							inputField.setFocusable(false);
						}
					}, 300);
				}
			}
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}

	@Override
	public void onThemeApplied(boolean applied) {
		if (applied) {
			// 设置所有主题未选中
			for (int i = 0; i < themeItems.size(); i++) {
				themeItems.get(i).applied = false;
			}
			// 设置第二个内置主题为选中
			themeItems.get(1).applied = true;
			notifyAdapterChanged();
		}
	}

	private void notifyAdapterChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private boolean isApplied(String key) {
		return TextUtils.equals(key, appliedTheme);
	}

	@Override
	public void refresh() {
		// The current theme is read again before reloading, so the applied marks follow the stored
		// setting.
		appliedTheme = BuiltinTheme.getCurrentTheme(context);
		loadThemes();
		notifyAdapterChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		firstLoad = false;
		// adapter is created on the first onShow, so this expects the view to have been shown at
		// least once.
		adapter.release();
		themeItems.clear();
		themeIndexMap.clear();
	}
}
