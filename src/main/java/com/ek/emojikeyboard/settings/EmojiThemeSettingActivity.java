/*
 * Lists the emoji display styles as rows, each with a name, an optional description, a large
 * preview emoji, a twelve-cell preview grid and an on-mark for the style stored in preferences.
 * ThemeListAdapter builds the rows and caches one EmojiGridAdapter per row in gridAdapters; both
 * adapters read the name, description and reveal-code arrays that onCreate loads from resources.
 * Tapping a row reaches onClick through the row's content description, which carries the row
 * index. onClick stores that row's name, reloads currentTheme and redraws the list so the mark
 * moves, then resets the theme manager and raises the application's theme-changed flag.
 */
package com.ek.emojikeyboard.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.agent.AnalyticsAgent;
import com.ek.emojikeyboard.ImeApplication;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.keyboard.emoji.DisableTouchEventGridview;
import com.ek.emojikeyboard.keyboard.emoji.EmojiItemView;
import com.ek.emojikeyboard.keyboard.internal.EmojiCodes;
import com.ek.emojikeyboard.theme.ThemeManager;
import com.ek.emojikeyboard.utils.ViewUtils;

public class EmojiThemeSettingActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Row count; it also sizes gridAdapters, so the row positions handed to getView stay at 0 and
     * 1.
     */
    private final int themeCount = 2;
    /**
     * Cells in each preview grid; a cell whose index has no entry in themeRevealCodes keeps its
     * inflated content.
     */
    private final int gridItemCount = 12;
    /**
     * Returned by findCurrentThemeIndex when no row matches, so no row shows the on-mark.
     */
    private final int noSelectionIndex = -1;
    /**
     * Row index that isSystemType treats as the system style.
     */
    private final int firstIndex = 0;
    private final int refreshDelayMs = 100;
    private ListView listView;
    private LayoutInflater inflater;
    private String[] themeNames;
    private String[] themeDescriptions;
    private String[] themeRevealCodes;
    private EmojiGridAdapter[] gridAdapters;
    private String currentTheme;
    private int textSize;
    private ThemeListAdapter adapter;
    private ThemeManager themeManager;

    public EmojiThemeSettingActivity() {
        // One cached grid adapter per row, filled in lazily by ThemeListAdapter.getView.
        gridAdapters = new EmojiGridAdapter[themeCount];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any row is drawn, because findCurrentThemeIndex compares row names against
        // it.
        loadCurrentTheme();
        setContentView(R.layout.emoji_theme_setting);
        setActionBarTitle(getString(R.string.subtype_emoji));
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new ThemeListAdapter();
        // getView reads the string arrays and text size set below, and all of them are loaded
        // before this method returns.
        listView.setAdapter(adapter);
        inflater = getLayoutInflater();
        themeNames = getResources().getStringArray(R.array.emoji_theme_name);
        themeDescriptions = getResources().getStringArray(R.array.emoji_theme_describe);
        themeRevealCodes = getResources().getStringArray(R.array.emoji_theme_reveal);
        // Base emoji size; the large preview in each row uses twice this value.
        textSize = getResources().getDimensionPixelSize(R.dimen.emoji_text_item_text_size);
        themeManager = ThemeManager.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
        scheduleAdapterRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPause(this);
    }

    private void scheduleAdapterRefresh() {
        // Redraws every row 100 ms after each resume by re-running getView; currentTheme itself is
        // reloaded only in onCreate and onClick, not here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, refreshDelayMs);
    }

    private void loadCurrentTheme() {
        currentTheme = PreferenceHelper.readEmojiTheme(
                PreferenceManager.getDefaultSharedPreferences(this));
    }

    @Override
    public void onClick(View v) {
        // getView stores the row position here as text, e.g. "1" for the second row.
        final String indexValue = v.getContentDescription() != null ?
                v.getContentDescription().toString() : null;

        // A click from a view without a description, or before the names are loaded, changes
        // nothing.
        if (!TextUtils.isEmpty(indexValue) && themeNames != null && themeNames.length > 0) {
            // Example: a description of "1" selects themeNames[1], which is written as the new
            // emoji theme.
            int themeIndex = Integer.parseInt(indexValue);
            PreferenceHelper.writeEmojiTheme(
                    PreferenceManager.getDefaultSharedPreferences(this), themeNames[themeIndex]);
            // Reload from preferences so currentTheme matches what was just written, then redraw
            // so the on-mark moves to the tapped row.
            loadCurrentTheme();
            adapter.notifyDataSetChanged();
            // The shared ThemeManager is reset and the application-wide flag raised only after the
            // new theme has been stored.
            themeManager.reset();
            ImeApplication.setThemeChanged(true);
        }
    }

    private boolean isSystemType(int themeIndex) {
        return themeIndex == firstIndex;
    }

    private boolean hasRevealCodes(){
        return themeRevealCodes != null && themeRevealCodes.length > 0;
    }

    /**
     * Linear search over the first themeCount names; it returns -1 for an empty currentTheme or a
     * name that is not found. Example: currentTheme equal to themeNames[1] gives 1, while a name
     * found only at index 2 or later is never matched.
     */
    private int findCurrentThemeIndex() {
        int currentThemeIndex = noSelectionIndex;
        if (!TextUtils.isEmpty(currentTheme)) {
            for (int index = 0; index < themeCount; index++) {
                // Guards against a names array shorter than themeCount; a missing entry compares
                // as null and never matches.
                String themeName = index < themeNames.length ? themeNames[index] : null;
                if (currentTheme.equals(themeName)) {
                    currentThemeIndex = index;
                    break;
                }
            }
        }
        return currentThemeIndex;
    }

    private class ThemeListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return themeCount;
        }

        @Override
        public Object getItem(int position) {
            return themeNames != null ? themeNames[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.emoji_theme_setting_categrdy_item, null);
            }

            TextView txtThemeName = (TextView) ViewUtils.ViewFinder.find(view, R.id.tv_name);
            TextView txtThemeDescribe = (TextView) ViewUtils.ViewFinder.find(view, R.id.tv_describe);
            ImageView switchImage = (ImageView) ViewUtils.ViewFinder.find(view, R.id.img_status);
            EmojiItemView single = (EmojiItemView) ViewUtils.ViewFinder.find(view, R.id.tv_label_emoji);
            DisableTouchEventGridview gvEmoji =
                    (DisableTouchEventGridview) ViewUtils.ViewFinder.find(view, R.id.gv_emoji_item);

            // An index past the end of an array leaves the text null instead of throwing.
            txtThemeName.setText(
                    position < themeNames.length ? themeNames[position] : null);
            String describe = position < themeDescriptions.length ?
                    themeDescriptions[position] : null;
            // With no description, the name is centered vertically in its RelativeLayout and the
            // description view is removed from the layout.
            if (TextUtils.isEmpty(describe)) {
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams)txtThemeName.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                txtThemeDescribe.setVisibility(View.GONE);
            } else {
                txtThemeDescribe.setText(describe);
                txtThemeDescribe.setVisibility(View.VISIBLE);
            }
            // Only the matching row gets the on drawable; every other row has it cleared, because
            // row views are recycled.
            if (findCurrentThemeIndex() == position) {
                switchImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_btn_status_on_larger));
            } else {
                switchImage.setImageDrawable(null);
            }

            // The large preview always shows the first reveal code at double text size. The system
            // row (index 0) is only redrawn, while the other rows show the bitmap the view returns
            // from getBitmap.
            if(hasRevealCodes()) {
                single.setIsSystemEmoji(isSystemType(position));
                single.setCode(themeRevealCodes[0]);
                single.refresh();
                single.setIsBigEmoji(true);
                single.setSize(textSize * 2);
                if(isSystemType(position)) {
                    single.invalidate();
                } else {
                    single.setImageBitmap(single.getBitmap());
                }
            }

            // Adapters are created once per row and reused on later binds, so notifyDataSetChanged
            // does not rebuild the grids.
            EmojiGridAdapter gridAdapter = gridAdapters[position];
            if (gridAdapters[position] == null) {
                gridAdapter = new EmojiGridAdapter(position);
                gridAdapters[position] = gridAdapter;
            }
            gvEmoji.setAdapter(gridAdapter);
            // The activity handles the click, and the position stored as the content description
            // tells onClick which row was tapped.
            view.setOnClickListener(EmojiThemeSettingActivity.this);
            view.setContentDescription(String.valueOf(position));
            return view;
        }
    }

    /**
     * Fills the preview grid of one row: cell i shows themeRevealCodes[i], drawn in the system
     * style when styleIndex is 0 and from the view's bitmap otherwise.
     */
    private class EmojiGridAdapter extends BaseAdapter {
        private int styleIndex;

        public EmojiGridAdapter(int styleIndex) {
            this.styleIndex = styleIndex;
        }

        @Override
        public int getCount() {
            return gridItemCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.emoji_theme_setting_emoji_item, null);
            }

            // Only cells that have a matching reveal code are filled; with a 5-entry array, cells
            // 5 to 11 are returned unchanged.
            if(hasRevealCodes() && position < themeRevealCodes.length) {
                EmojiItemView item = (EmojiItemView) view;
                // Converts the code's code point to UTF-16 chars; the view is configured only when
                // this yields at least one char.
                char[] chars = Character.toChars(EmojiCodes.getCodePoint(themeRevealCodes[position]));
                if(chars != null && chars.length > 0) {
                    item.setIsSystemEmoji(isSystemType(styleIndex));
                    item.setCode(themeRevealCodes[position]);
                    item.refresh();
                    item.setIsBigEmoji(false);
                    item.setSize(textSize);
                }
                // The system style clears any bitmap so a reused cell keeps no earlier image.
                if(isSystemType(styleIndex)) {
                    item.setImageBitmap(null);
                } else {
                    item.setImageBitmap(item.getBitmap());
                }
                item.invalidate();
            }
            return view;
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, EmojiThemeSettingActivity.class);
        // NEW_TASK lets a non-activity Context, such as an application or a service, start this
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
