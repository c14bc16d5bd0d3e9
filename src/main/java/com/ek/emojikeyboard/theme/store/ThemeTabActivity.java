/*
 * Theme settings screen that pages between the online catalog (page 0) and the installed themes
 * (page 1) in a ViewPager, keeping the tab strip in step with it. It forwards its start, stop and
 * destroy callbacks to both ThemeView pages, and it refreshes both when the available theme
 * changed broadcast arrives. It also asks the online page to recheck connectivity each time that
 * page is selected.
 */
package com.ek.emojikeyboard.theme.store;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.analytics.agent.AnalyticsAgent;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.settings.BaseAppCompatActivity;
import com.ek.emojikeyboard.theme.BuiltinTheme;

import java.util.ArrayList;
import java.util.List;

public class ThemeTabActivity extends BaseAppCompatActivity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private ThemeTab tabBar;

	private ArrayList<View> pages = new ArrayList<View>();

	private int currentTab;
	private ThemeView onlineView;
	private ThemeView installedView;

	/**
	 * The request code that onActivityResult matches before passing the applied result to the
	 * installed view.
	 */
	public static int requestCode = 1;
	/**
	 * When set, onStart refreshes both pages once and then clears it.
	 */
	private boolean pendingRefresh;

	private ProgressDialog progressDialog;

	private BroadcastReceiver themeChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action.equals("action_available_theme_changed")) {
					onlineView.refresh();
					installedView.refresh();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.theme_tab_activity);
		setActionBarTitle(getString(R.string.settings_screen_theme));

		progressDialog = new ProgressDialog(this);

		String curTheme = null;
		if (getIntent() != null) {
			curTheme = getIntent().getStringExtra("EXTRA_CURRENT_THEME");
		}
		// The current theme comes from the launching intent extra when present; otherwise
		// BuiltinTheme supplies it.
		curTheme = curTheme == null ? BuiltinTheme.getCurrentTheme(this) : curTheme;
		// The online view dismisses this dialog when its first theme load finishes.
		onlineView = new ThemeOnlineView(this, progressDialog);
		// restoreState binds the child views, so it must run before onShow is called from onStart.
		onlineView.restoreState(savedInstanceState);

		installedView = new ThemeInstalledView(this);
		installedView.setApplyTheme(curTheme);
		installedView.restoreState(savedInstanceState);
		initTabs();

		// Asks for a fresh theme config when the screen opens.
		ThemeConfigService.requestThemeConfig(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_available_theme_changed");
		filter.addAction("reload");
		registerReceiver(themeChangedReceiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the matching request code reports whether a theme was applied, but the installed
		// view is refreshed after any result.
		if (requestCode == ThemeTabActivity.requestCode) {
			boolean applied = (resultCode == RESULT_OK);
			installedView.onThemeApplied(applied);
		}
		installedView.refresh();
	}

	private void initTabs() {
		tabBar = (ThemeTab) findViewById(R.id.indicator_layout);
		viewPager = (ViewPager) findViewById(R.id.viewpage);

		addOnlineTab();
		addInstalledTab();
		// The screen opens on the installed tab, which is page 1.
		currentTab = 1;
		ThemePagerAdapter adapter = new ThemePagerAdapter(pages);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentTab);

		tabBar.setCurrentTab(currentTab);
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * Serves the same two prebuilt page views at all times; isViewFromObject uses identity because
	 * instantiateItem returns the view itself.
	 */
	public class ThemePagerAdapter extends PagerAdapter {
		private List<View> pages;

		public ThemePagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position), 0);
			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private void addOnlineTab() {
		pages.add(onlineView);
		tabBar.addTab(0, getString(R.string.theme_online_tab_name), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(0);
			}
		});
	}

	private void addInstalledTab() {
		pages.add(installedView);
		tabBar.addTab(1, getString(R.string.theme_installed_tab_name), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(1);
			}
		});
	}

	protected void selectTab(int index) {
		// The equality check also ends the loop between this method and onPageSelected:
		// setCurrentItem fires onPageSelected, which calls back here with an index that currentTab
		// already holds.
		if (currentTab != index && viewPager != null) {
			currentTab = index;
			viewPager.setCurrentItem(currentTab);
			tabBar.setCurrentTab(currentTab);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (installedView != null) {
			installedView.onShow();
		}
		if (onlineView != null) {
			onlineView.onShow();
		}
		// Runs after both onShow calls, so a pending refresh applies to views that have already
		// been shown.
		if (pendingRefresh) {
			onlineView.refresh();
			installedView.refresh();
			pendingRefresh = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (installedView != null) {
			installedView.onHide();
		}
		if (onlineView != null) {
			onlineView.onHide();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (installedView != null) {
			installedView.onDestroy();
		}
		if (onlineView != null) {
			onlineView.onDestroy();
		}
		unregisterReceiver(themeChangedReceiver);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		// Selecting the online page broadcasts updateThemeOnlineView after 100 ms;
		// ThemeOnlineView's receiver then chooses between the grid and the no-network layout.
		if (position == 0) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					sendBroadcast(new Intent("updateThemeOnlineView"));
				}
			}, 100);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, ThemeTabActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets this activity start from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
