/*
 * Shows the keyboard's quick-settings panel as a two-page ViewPager. The first page is a
 * four-column grid of eight toggles and shortcuts, and the second page holds a single rate entry.
 * Every grid cell stores its position as a string in its content description. The click listeners
 * parse that string back to an int and pass it to handleItemClick or handleRateClick, which switch
 * on it. Toggle state is read from the default SharedPreferences into two SparseArrays keyed by
 * grid position, and the item adapter draws the on/off badge from them. A broadcast registered
 * while the view is attached, and each click, re-run updateStates so the badges follow the stored
 * preferences.
 */
package com.ek.emojikeyboard.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ek.emojikeyboard.InputView;
import com.ek.emojikeyboard.LatinIME;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.font.FontSettingActivity;
import com.ek.emojikeyboard.settings.EmojiThemeSettingActivity;
import com.ek.emojikeyboard.settings.SettingsActivity;
import com.ek.emojikeyboard.utils.DisplayUtils;
import com.ek.emojikeyboard.utils.RateUtils;
import com.ek.emojikeyboard.utils.ViewUtils;
import com.analytics.agent.AnalyticsAgent;

import java.util.ArrayList;
import java.util.List;

public class SettingPanelView extends LinearLayout implements ViewPager.OnPageChangeListener
{
	private LatinIME mLatinIME;
	private InputView mInputView;
	private InputMethodInfo mInputMethodInfo;

	private final String KEY_AUTO_CORRECTION = "pref_key_auto_correction";
	private final String KEY_VIBRATE = "vibrate_on";
	private final int STATUS_OFF = 1;
	private final int STATUS_ON = 2;
	private final int STATUS_NONE = 0;
	/**
	 * Indexed directly by the STATUS_* codes; the constructor fills only slots 1 and 2, so slot 0
	 * (STATUS_NONE) stays null.
	 */
	private Drawable[] mStatusDrawable = new Drawable[3];
	/**
	 * Maps a grid position to STATUS_ON or STATUS_OFF. Only positions 1 (auto-correction) and 2
	 * (vibrate) are ever put, so other positions read back null and count as off.
	 */
	private SparseArray<Integer> mStates = new SparseArray<Integer>();

	private LayoutInflater mInflater;
	private ViewPager mViewPager;
	public InputMethodManager mInputMethodManager;
	private ArrayList<View> mPages = new ArrayList<View>();
	private ImageView mPagerIndicatorOne;
	private ImageView mPagerIndicatorTwo;

	private SettingItemAdapter mItemAdapter;
	private RateItemAdapter mRateAdapter;
	private SettingPagerAdapter mPagerAdapter;

	private GridView mMainGrid;
	private GridView mRateGrid;

	// 按顺序添加各个按钮图标,文字
	private int[] icons = new int[]{
		R.drawable.ic_night,
	    R.drawable.ic_auto_correction,
	    R.drawable.ic_vibrate,
	    R.drawable.ic_size,
	    R.drawable.ic_emoji,
	    R.drawable.ic_font,
	    R.drawable.ic_settings,
	    R.drawable.ic_language};

	private int[] rateIcons = new int[]{
		R.drawable.ic_rate};

	/**
	 * Parallel to icons: index i here labels icon i, and the same index is the case number in
	 * handleItemClick. Calling getResources() in a field initializer works because initializers
	 * run after super(context, attrs) has bound the context.
	 */
	private String[] labels = new String[]{
		getResources().getString(R.string.night),
	    getResources().getString(R.string.auto_correction),
	    getResources().getString(R.string.vibrate),
	    getResources().getString(R.string.size),
	    getResources().getString(R.string.spoken_description_emoji),
	    getResources().getString(R.string.font),
	    getResources().getString(R.string.go_to_settings),
	    getResources().getString(R.string.language)};

	private String[] rateLabels = new String[]{
		getResources().getString(R.string.rate)};

	/**
	 * Subtracted from the keyboard height so the grids leave room for the page indicator row
	 * beneath the pager.
	 */
	private int pagerIndicatorHeight = getResources().getDimensionPixelOffset(R.dimen.pager_indicator_layout_height);
	private boolean pending = false;

	/**
	 * Holds the night-mode state under key 0 only. It is kept apart from mStates, so getView
	 * consults both maps for every position.
	 */
	private SparseArray<Integer> mNightStates = new SparseArray<Integer>();
	/**
	 * Refreshes the badges when the "refreshSettingButtonStatus" action arrives. It is registered
	 * in onAttachedToWindow and removed in onDetachedFromWindow.
	 */
	private BroadcastReceiver statusReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ((intent != null) && (intent.getAction().equals("refreshSettingButtonStatus")))
				updateStates();
		}
	};
	/**
	 * The position comes back from the content description set in getView. For example, the
	 * vibrate cell carries "2", which parses to 2 and selects the vibrate case; an empty
	 * description is ignored.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			String position = (String) view.getContentDescription();
			if (!TextUtils.isEmpty(position))
				handleItemClick(Integer.parseInt(position));
		}
	};
	private View.OnClickListener rateClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			String position = (String) view.getContentDescription();
			if (!TextUtils.isEmpty(position))
				handleRateClick(Integer.parseInt(position));
		}
	};

	public SettingPanelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mInflater = LayoutInflater.from(getContext());
		View view = mInflater.inflate(R.layout.setting_panel_layout, this);
		this.mViewPager = ((ViewPager) view.findViewById(R.id.setting_viewpager));
		this.mPagerIndicatorOne = ((ImageView) view.findViewById(R.id.pager_indicator_one));
		this.mPagerIndicatorTwo = ((ImageView) view.findViewById(R.id.pager_indicator_two));
		this.mStatusDrawable[STATUS_ON] = getResources().getDrawable(R.drawable.ic_btn_status_on);
		this.mStatusDrawable[STATUS_OFF] = getResources().getDrawable(R.drawable.ic_btn_status_off);
		this.mInputMethodManager = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
		mInputMethodInfo = findOwnInputMethod(context, this.mInputMethodManager);
		Resources resources = getContext().getResources();
		int width = DisplayUtils.getKeyboardWidth(resources) + getPaddingLeft() + getPaddingRight();
		int height = DisplayUtils.getKeyboardHeight(resources, null)+getPaddingTop()+getPaddingBottom();
		// One LayoutParams instance is shared by both grids and the pager. Changing its height
		// through any of them therefore changes all three.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height - this.pagerIndicatorHeight);
		this.mItemAdapter = new SettingItemAdapter();
		this.mRateAdapter = new RateItemAdapter();
		this.mMainGrid = new GridView(getContext());
		this.mMainGrid.setLayoutParams(params);
		// Four columns over eight items gives two rows, and each row is made half the pager height
		// in getView, so the first page fills exactly.
		this.mMainGrid.setNumColumns(4);
		this.mMainGrid.setAdapter(this.mItemAdapter);
		this.mRateGrid = new GridView(getContext());
		this.mRateGrid.setLayoutParams(params);
		this.mRateGrid.setNumColumns(4);
		this.mRateGrid.setAdapter(this.mRateAdapter);
		this.mPages.add(this.mMainGrid);
		this.mPages.add(this.mRateGrid);
		if (this.mViewPager != null)
		{
			this.mViewPager.setLayoutParams(params);
			this.mPagerAdapter = new SettingPagerAdapter();
			this.mViewPager.setAdapter(this.mPagerAdapter);
			this.mViewPager.setOnPageChangeListener(this);
		}
		// Must come after mItemAdapter is created, because updateStates ends by notifying that
		// adapter.
		updateStates();
	}

	/**
	 * Re-reads the three stored flags and converts each to STATUS_ON (2) or STATUS_OFF (1).
	 * Auto-correction defaults to on, vibrate to the boolean resource, and night mode to off. It
	 * then redraws the main grid.
	 */
	private void updateStates()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
		boolean isOn = pref.getBoolean(KEY_AUTO_CORRECTION, true);
		this.mStates.put(Integer.valueOf(1), Integer.valueOf(isOn ? STATUS_ON : STATUS_OFF));

		isOn = pref.getBoolean(KEY_VIBRATE,
				this.getResources().getBoolean(R.bool.config_default_vibration_enabled));
		mStates.put(Integer.valueOf(2), Integer.valueOf(isOn ? STATUS_ON : STATUS_OFF));

		isOn = pref.getBoolean("night_on", false);
		mNightStates.put(Integer.valueOf(0), isOn ? Integer.valueOf(STATUS_ON) : Integer.valueOf(STATUS_OFF));
		this.mItemAdapter.notifyDataSetChanged();
	}

	/**
	 * Flips or launches the item at the given position. The current on/off value is taken from the
	 * SparseArrays, and the negated value is written back with commit(). It finishes by re-reading
	 * states and asking the IME to reload preferences, so a toggle shows its new badge at once.
	 */
	public void handleItemClick(int position)
	{
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
		// non-activity context such as an input method.
		Intent intent = new Intent(getContext(), SettingsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Position 0 has no mStates entry, so isOn is false there; only position 0 yields a
		// non-null night state.
		boolean isOn = isEnabledStatus(this.mStates.get(Integer.valueOf(position)));
		boolean nightOn = isEnabledStatus(this.mNightStates.get(Integer.valueOf(position)));

		switch (position)
		{
		case 0: //Night mode
			// Night is about to be turned off when nightOn is true, so the spacer is hidden;
			// onAttachedToWindow applies the same mapping from the stored flag.
			if (nightOn){
				mInputView.hideSpacer();
			}else{
				mInputView.showSpacer();
			}

			updateKeyboardCaps();
			// Written after the spacer and caps update, using the state captured before this
			// click.
			pref.edit().putBoolean("night_on", !nightOn).commit();
			AnalyticsAgent.onEvent(getContext(), "menu_click_para",getResources().getString(R.string.night));
			break;

		case 1: // Auto-correction
			pref.edit().putBoolean(KEY_AUTO_CORRECTION, !isOn).commit();
			AnalyticsAgent.onEvent(getContext(), "menu_click_para", "Auto-correction");
			break;

		case 2: // Vibrate
			pref.edit().putBoolean(KEY_VIBRATE, !isOn).commit();
			AnalyticsAgent.onEvent(getContext(), "menu_click_para",getResources().getString(R.string.vibrate));
			break;

		case 3:
			updateKeyboardCaps();
			if (mLatinIME != null)
				mLatinIME.showHeightAdjustView();
			AnalyticsAgent.onEvent(getContext(), "menu_click_para",getResources().getString(R.string.size));
			break;

		case 4: //Emoji
			if (mLatinIME != null) {
				mLatinIME.closeIme();
			}
			EmojiThemeSettingActivity.start(getContext());
			AnalyticsAgent.onEvent(getContext(), "menu_click_para",getResources().getString(R.string.spoken_description_emoji));
			break;

		case 5: //Font:
			FontSettingActivity.launch(getContext());
			AnalyticsAgent.onEvent(getContext(), "menu_click_para", getResources().getString(R.string.font));
			break;

		case 6: //Settings
			if (mLatinIME != null)
			{
				mLatinIME.closeIme();
				mLatinIME.launchSettings("long_press_comma");
			}
			AnalyticsAgent.onEvent(getContext(), "menu_click_para", "Settings");
			break;
			
		case 7: // Language
			// Replaces the settings intent built above with the system input-method subtype screen
			// for this keyboard. The id comes from findOwnInputMethod.
			intent = new Intent(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS);		
			intent.putExtra(Settings.EXTRA_INPUT_METHOD_ID, mInputMethodInfo.getId());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			getContext().startActivity(intent);
			AnalyticsAgent.onEvent(getContext(), "menu_click_para", getResources().getString(R.string.language));
			break;
		}

		// Runs for every position, including ones that only launch an activity, so the badges
		// always match the preferences that were just committed.
		updateStates();
		mLatinIME.refreshPreference();
	}
	
	/**
	 * Pushes the IME's current auto-caps and recapitalize state into the keyboard switcher's
	 * keyboard state. Both the night and size cases call it before changing the layout.
	 */
	private void updateKeyboardCaps() 
	{
		mLatinIME.getKeyboardSwitcher().getKeyboardState().update(mLatinIME.getCurrentAutoCapsState(), mLatinIME.getCurrentRecapitalizeState());
	}

	/**
	 * Only position 0 exists on the rate page; it opens the app's store listing and records an
	 * analytics event, and any other position does nothing.
	 */
	public void handleRateClick(int position)
	{
		switch (position)
		{
			case 0:
				RateUtils.openAppInStore(getContext(), "com.ek.emojikeyboard");
				AnalyticsAgent.onEvent(getContext(), "menu_click_para", getResources().getString(R.string.rate));
				break;
			default:
				break;
		}
	}

	/**
	 * Null counts as off, so a position missing from a map never reads as enabled.
	 */
	private boolean isEnabledStatus(Integer status)
	{
		return (status != null) && (status.intValue() == STATUS_ON);
	}

	/**
	 * Lets the superclass measure the children first, then forces the panel to the keyboard's
	 * width and height plus padding, whatever the parent's measure specs were.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Resources resources = getContext().getResources();
		setMeasuredDimension(DisplayUtils.getKeyboardWidth(resources) + getPaddingLeft() + getPaddingRight(),
				DisplayUtils.getKeyboardHeight(resources, null)+getPaddingTop()+getPaddingBottom());
	}

	public void setLatinIme(LatinIME latinIME)
	{
		this.mLatinIME = latinIME;
	}

	public void setInputView(InputView mInputView)
	{
		this.mInputView = mInputView;
	}

	public void release()
	{
	}

	/**
	 * Registering here pairs with the unregister on detach; unregistering a receiver that was
	 * never registered throws IllegalArgumentException. The spacer is also set from the stored
	 * night flag each time the panel is attached.
	 */
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction("refreshSettingButtonStatus");
		getContext().registerReceiver(this.statusReceiver, filter);
		boolean nightOn = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("night_on", false);
		if (nightOn)
		{
			if (mInputView != null)
				mInputView.showSpacer();
		}
		else if (mInputView != null)
			mInputView.hideSpacer();
	}

	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(this.statusReceiver);
	}

	/**
	 * Returns the first installed input method whose package matches this context's package, or
	 * null when none matches. The result supplies the id for the language case.
	 */
	private InputMethodInfo findOwnInputMethod(Context context, InputMethodManager manager)
	{
		List<InputMethodInfo> infos = manager.getInputMethodList();
		for (int index = 0; index < infos.size(); index++) {
			InputMethodInfo info = infos.get(index);
			if (((infos.get(index)).getPackageName()).equals(context.getPackageName())) {
				return info;
			}
		}
		return null;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Swaps the two indicator images so the dot for the current page is selected; indexes other
	 * than 0 and 1 leave both unchanged.
	 */
	@Override
	public void onPageSelected(int index)
	{
		if (index == 0)
		{
			this.mPagerIndicatorOne.setImageResource(R.drawable.pager_indicator_select);
			this.mPagerIndicatorTwo.setImageResource(R.drawable.pager_indicator_unselect);
		}
		else if (index == 1)
		{
			this.mPagerIndicatorOne.setImageResource(R.drawable.pager_indicator_unselect);
			this.mPagerIndicatorTwo.setImageResource(R.drawable.pager_indicator_select);
		}
	}

	/**
	 * Each time the panel becomes visible, the pager and both grids are resized to the current
	 * getPagerViewHeight() value, and all adapters are notified so existing cells are re-laid out.
	 */
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE)
		{
			((LinearLayout.LayoutParams) this.mViewPager.getLayoutParams()).height =
					getPagerViewHeight();
			// This and the next line write the same LayoutParams object that the pager uses,
			// because the constructor shares one instance among all three views.
			this.mMainGrid.getLayoutParams().height = getPagerViewHeight();
			this.mRateGrid.getLayoutParams().height = getPagerViewHeight();
			this.mPagerAdapter.notifyDataSetChanged();
			this.mItemAdapter.notifyDataSetChanged();
			this.mRateAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Keyboard height plus vertical padding, minus the indicator row. For example, a 600 px
	 * keyboard with no padding and a 40 px indicator gives 560 px, so each grid row is 280 px.
	 */
	private int getPagerViewHeight()
	{
		return DisplayUtils.getKeyboardHeight(getResources(), null) +getPaddingTop() + getPaddingBottom()
				- getResources().getDimensionPixelOffset(R.dimen.pager_indicator_layout_height);
	}

	/**
	 * Serves the rate page from the parallel rateIcons and rateLabels arrays; its getCount is 1.
	 */
	private class RateItemAdapter extends BaseAdapter
	{
		private final int columnCount = 2;

		private RateItemAdapter()
		{
		}

		public int getCount()
		{
			return SettingPanelView.this.rateIcons.length;
		}

		public Object getItem(int position)
		{
			return Integer.valueOf(SettingPanelView.this.rateIcons[position]);
		}

		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Reuses convertView when given one. Its height is reset to half the pager height on every
		 * call, not only on inflation, so recycled cells follow a changed keyboard height.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = SettingPanelView.this.mInflater.inflate(R.layout.setting_panel_item, parent, false);
				ViewGroup.LayoutParams params = convertView.getLayoutParams();
				params.height = (SettingPanelView.this.getPagerViewHeight() / 2);
				convertView.setLayoutParams(params);
			}
			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			params.height = (SettingPanelView.this.getPagerViewHeight() / 2);
			convertView.setLayoutParams(params);
			ImageView icon = (ImageView) ViewUtils.ViewFinder.find(convertView, R.id.icon);
			TextView label = (TextView) ViewUtils.ViewFinder.find(convertView, R.id.label);
			ImageView status = (ImageView) ViewUtils.ViewFinder.find(convertView, R.id.status);
			label.setText(SettingPanelView.this.rateLabels[position]);
			icon.setImageDrawable(SettingPanelView.this.getResources().getDrawable(SettingPanelView.this.rateIcons[position]));
			convertView.setContentDescription(String.valueOf(position));
			convertView.setOnClickListener(SettingPanelView.this.rateClickListener);
			return convertView;
		}
	}

	private class SettingItemAdapter extends BaseAdapter
	{
		private final int columnCount = 2;

		private SettingItemAdapter()
		{
		}

		public int getCount()
		{
			return SettingPanelView.this.icons.length;
		}

		public Object getItem(int position)
		{
			return Integer.valueOf(SettingPanelView.this.icons[position]);
		}

		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Binds icon, label and badge for a main-grid cell, and tags the cell with its position so
		 * itemClickListener can route the click.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = SettingPanelView.this.mInflater.inflate(R.layout.setting_panel_item, parent, false);
				ViewGroup.LayoutParams params = convertView.getLayoutParams();
				params.height = (SettingPanelView.this.getPagerViewHeight() / 2);
				convertView.setLayoutParams(params);
			}	

			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			params.height = (SettingPanelView.this.getPagerViewHeight() / 2);
			convertView.setLayoutParams(params);

			ImageView icon = (ImageView) ViewUtils.ViewFinder.find(convertView, R.id.icon);
			TextView label = (TextView) ViewUtils.ViewFinder.find(convertView, R.id.label);
			ImageView status = (ImageView) ViewUtils.ViewFinder.find(convertView, R.id.status);

			label.setText(SettingPanelView.this.labels[position]);
			icon.setImageDrawable(SettingPanelView.this.getResources().getDrawable(SettingPanelView.this.icons[position]));
			// The night map is checked first, then mStates. Since their keys don't overlap (0
			// versus 1 and 2), each cell gets at most one badge source. Positions with no entry in
			// either map leave the status image untouched.
			Integer currentState = SettingPanelView.this.mNightStates.get(Integer.valueOf(position));
			
			if (currentState != null) {
				switch (currentState)
				{
				case STATUS_NONE:
					status.setImageDrawable(null);
					break;
				case STATUS_OFF:
					status.setImageDrawable(SettingPanelView.this.mStatusDrawable[STATUS_OFF]);
					break;
				case STATUS_ON:
					status.setImageDrawable(SettingPanelView.this.mStatusDrawable[STATUS_ON]);
					break;
				}
			}
			currentState = SettingPanelView.this.mStates.get(Integer.valueOf(position));
			if (currentState != null) {
				switch (currentState)
				{
				case STATUS_NONE:
					status.setImageDrawable(null);
					break;
				case STATUS_OFF:
					status.setImageDrawable(SettingPanelView.this.mStatusDrawable[STATUS_OFF]);
					break;
				case STATUS_ON:
					status.setImageDrawable(SettingPanelView.this.mStatusDrawable[STATUS_ON]);
					break;
				}
			}

			// The click listener parses this string back to the position, so it must stay a plain
			// decimal index.
			convertView.setContentDescription(String.valueOf(position));
			convertView.setOnClickListener(SettingPanelView.this.itemClickListener);

			return convertView;
		}
	}

	/**
	 * Serves the two pre-built grids from mPages instead of creating pages, and uses each View
	 * itself as the page key.
	 */
	private class SettingPagerAdapter extends PagerAdapter
	{
		private SettingPagerAdapter()
		{
		}

		@Override
		public int getCount()
		{
			return SettingPanelView.this.mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// The same View instance is added again by instantiateItem later, so it has to be
			// removed here first, because a View can have only one parent.
			container.removeView(SettingPanelView.this.mPages.get(position));
		}

		/**
		 * Adds the stored grid to the container and returns it as the key, which is why
		 * isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View view = SettingPanelView.this.mPages.get(position);
			container.addView(view);
			return view;
		}
	}
}
