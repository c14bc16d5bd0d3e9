/*
 * Hosts the keyboard's media palettes: a TabHost of icons above a ViewPager whose pages are the
 * emoji, GIF, sticker, emoticon and emoji art views. The first tab is a return tab with no page,
 * so the tab index is the page index plus one in both directions: a tab change moves the pager,
 * and a page change selects tab position + 1 and starts that page. startPalettes resizes the pager
 * and tab strip, stores the query and key attributes, and forces the pager to rebuild its pages so
 * they receive the new values. The inner adapter creates pages lazily and keeps an array of live
 * pages, which startPaletteAt and stopPalettes use to reach them.
 */
package com.ek.emojikeyboard.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.analytics.agent.AnalyticsAgent;
import com.ek.emojikeyboard.EmojiManager;
import com.ek.emojikeyboard.LatinIME;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.giphy.GifPalettesView;
import com.ek.emojikeyboard.keyboard.KeyboardActionListener;
import com.ek.emojikeyboard.keyboard.emoji.EmojiDimensions;
import com.ek.emojikeyboard.keyboard.internal.FontLoader;
import com.ek.emojikeyboard.keyboard.internal.KeyVisualAttributes;
import com.ek.emojikeyboard.keyboard.internal.KeyLabelNames;
import com.ek.emojikeyboard.utils.DisplayUtils;

public class PalettesView extends LinearLayout implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener, PalettesHost {
    /**
     * These tags must match the names in the tab names array, because addTab uses those names as
     * tab tags and onTabChanged switches on them.
     */
    private final String returnMainTag = "return_main";
    private final String emojiTag = "emoji";
    private final String gifTag = "gif";
    private final String stickerTag = "sticker";
    private final String emoticonTag = "emoticon";
    private final String emojiArtTag = "emoji_art";

    /**
     * Page positions in the pager; the tab for each one sits one index higher.
     */
    private final int emojiTabIndex = 0;
    private final int gifTabIndex = 1;
    private final int stickerTabIndex = 2;
    private final int emoticonTabIndex = 3;
    private final int emojiArtTabIndex = 4;
    private final int returnMainTabIndex = 1;
    private final EmojiDimensions paletteDimens;

    private LatinIME latinIme;
    /**
     * Tab tags in display order, read from resources; their count sets tabCount.
     */
    private String[] tabNames;
    private int tabCount;
    /**
     * One less than tabCount, because the return tab has no page.
     */
    private int pageCount;
    /**
     * One icon per tab, parallel to tabNames.
     */
    private int[] tabIconIds;
    /**
     * The last page picked from a tab, restored when the return tab is tapped.
     */
    private int currentTabIndex;
    private KeyLabelNames keyLabelNames;
    /**
     * Passed to pages through startPalettes.
     */
    private String searchQuery;
    private boolean hardwareAccelerated;
    private KeyboardActionListener keyboardActionListener;
    /**
     * True when the latest startPalettes saw a pager height different from the one before.
     */
    private boolean heightChanged;
    private int lastPaletteHeight;
    /**
     * Keyboard height plus the suggestion strip, fixed at construction and used for the pager's
     * first height.
     */
    private int paletteHeight;
    private KeyVisualAttributes keyVisualAttributes;

    private ViewPager palettesPager;
    private TabHost categoryTabHost;
    private PalettesPagerAdapter pagerAdapter;
    private EmojiManager settings;
    private final FontLoader fontLoader;

    public PalettesView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    public PalettesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final Resources res = context.getResources();
        paletteDimens = new EmojiDimensions(res);
        tabNames = getResources().getStringArray(R.array.palettes_child_array);
        tabCount = tabNames.length;
        // For example, six tab names give five pages.
        pageCount = tabCount - 1;
        TypedArray iconIdArr = getResources().obtainTypedArray(R.array.palettes_child_icon_array);
        tabIconIds = new int[tabCount];
        for (int index = 0; index < tabCount; index++) {
            // An entry that is not a resource reference reads as -1.
            tabIconIds[index] = iconIdArr.getResourceId(index, -1);
        }
        // The TypedArray is returned to the framework once all icon ids are copied out.
        iconIdArr.recycle();
        paletteHeight = DisplayUtils.getKeyboardHeight(res, null)
                + res.getDimensionPixelSize(R.dimen.config_suggestions_strip_height);

        fontLoader = new FontLoader();
        settings = EmojiManager.getInstance();
        // The font from the current setting is loaded once per instance.
        fontLoader.load(settings.getCurrentFont(), context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();
        final int width = DisplayUtils.getKeyboardWidth(res) + getPaddingLeft() + getPaddingRight();
        // Replaces the measured size with keyboard width plus horizontal padding, and keyboard
        // height plus strip plus vertical padding. A 1000 px keyboard with a 100 px strip and no
        // padding measures 1100 px tall.
        final int height = DisplayUtils.getKeyboardHeight(res, null)
                + res.getDimensionPixelSize(R.dimen.config_suggestions_strip_height)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        palettesPager = (ViewPager) findViewById(R.id.palettes_view_pager);
        palettesPager.setOffscreenPageLimit(0);
        palettesPager.setOnPageChangeListener(this);
        palettesPager.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);
        paletteDimens.setPagerProperties(palettesPager);
        // The adapter is set before any tab exists, so the setCurrentTab call below can move a
        // pager that already has pages.
        pagerAdapter = new PalettesPagerAdapter();
        palettesPager.setAdapter(pagerAdapter);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) palettesPager.getLayoutParams();
        // The pager's first height is the base palette height minus the dimension offset;
        // startPalettes later replaces it.
        layoutParams.height = paletteHeight - paletteDimens.getHeightOffset();

        categoryTabHost = (TabHost) findViewById(R.id.category_tab_host);
        paletteDimens.setTabHostProperties(categoryTabHost);
        // A TabHost found in a layout needs setup before tabs can be added.
        categoryTabHost.setup();
        for (int index = 0; index < tabCount; index++) {
            // Each tab gets its name as tag and its icon. All tabs share one dummy content view,
            // and the pager shows the actual content.
            addTab(categoryTabHost, index);
        }
        categoryTabHost.setOnTabChangedListener(this);
        // Selects tab 2, the tab for page gifTabIndex. The listener is already attached, so
        // onTabChanged moves the pager to the page named by that tab's tag.
        categoryTabHost.setCurrentTab(gifTabIndex + 1);
    }

    private void addTab(TabHost tabHost, int index) {
        final String tag = tabNames[index];
        final TabHost.TabSpec tspec = tabHost.newTabSpec(tag);
        tspec.setContent(R.id.emoji_keyboard_dummy);
        // Each tab indicator is an inflated image view showing its icon.
        ImageView iconView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.palettes_tab_icon, null);
        iconView.setImageResource(tabIconIds[index]);
        tspec.setIndicator(iconView);
        tabHost.addTab(tspec);
    }

    @Override
    public void onTabChanged(String tabId) {
        switch (tabId) {
            case returnMainTag:
                // The return tab sends the switch-to-alphabet code as a press and a release, then
                // puts the pager and the tab back on the last content page so the return tab does
                // not stay selected.
                keyboardActionListener.onCodeInput(LatinIME.CODE_ALPHA_FROM_EMOJI, -1, -1, false);
                keyboardActionListener.onReleaseKey(LatinIME.CODE_ALPHA_FROM_EMOJI, false);
                palettesPager.setCurrentItem(currentTabIndex);
                // tab 0 is the return tab, so pages are shifted by one
                categoryTabHost.setCurrentTab(currentTabIndex + 1);
                break;
            case emojiTag:
                // Each content tab moves the pager, remembers the page for the return tab, and
                // logs which tab was tapped.
                palettesPager.setCurrentItem(emojiTabIndex);
                currentTabIndex = emojiTabIndex;
                AnalyticsAgent.onEvent(getContext(), "smiley_tab_click_para", emojiTag);
                break;
            case gifTag:
                palettesPager.setCurrentItem(gifTabIndex);
                currentTabIndex = gifTabIndex;
                AnalyticsAgent.onEvent(getContext(), "smiley_tab_click_para", gifTag);
                break;
            case stickerTag:
                palettesPager.setCurrentItem(stickerTabIndex);
                currentTabIndex = stickerTabIndex;
                AnalyticsAgent.onEvent(getContext(), "smiley_tab_click_para", stickerTag);
                break;
            case emoticonTag:
                palettesPager.setCurrentItem(emoticonTabIndex);
                currentTabIndex = emoticonTabIndex;
                AnalyticsAgent.onEvent(getContext(), "smiley_tab_click_para", emoticonTag);
                break;
            case emojiArtTag:
                palettesPager.setCurrentItem(emojiArtTabIndex);
                currentTabIndex = emojiArtTabIndex;
                AnalyticsAgent.onEvent(getContext(), "smiley_tab_click_para", emojiArtTag);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps tab and page in step: a swipe to page 3 selects tab 4, and the onTabChanged that
        // follows finds the pager already on that page.
        categoryTabHost.setCurrentTab(position + 1);
        // A page reached by swiping is started with a max height of 0.
        startPaletteAt(position, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void startPalettes(String initialSearchQuery, String tabToShow, KeyVisualAttributes keyVisualAttributes, KeyLabelNames keyLabelNames, int minHeight) {
        this.searchQuery = initialSearchQuery;
        this.keyVisualAttributes = keyVisualAttributes;
        this.keyLabelNames = keyLabelNames;
        // Stays 0 when the pager has not been inflated yet; then only requestLayout runs.
        int maxHeight = 0;
        if (palettesPager != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) palettesPager.getLayoutParams();
            // The pager gets 80% of the keyboard height plus the strip, and the tabs get 20%. A
            // 1000 px keyboard with a 100 px strip gives a 900 px pager and a 200 px tab strip.
            maxHeight = (int) (DisplayUtils.getKeyboardHeight(getResources(), null) * 0.8)
                    + getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
            layoutParams.height = maxHeight;
            LinearLayout.LayoutParams tabLayoutParams = (LinearLayout.LayoutParams) categoryTabHost.getLayoutParams();
            tabLayoutParams.height = (int) (DisplayUtils.getKeyboardHeight(getResources(), null) * 0.2);
            if (lastPaletteHeight != maxHeight) {
                lastPaletteHeight = maxHeight;
                heightChanged = true;
            } else {
                heightChanged = false;
            }
            // Makes the adapter answer POSITION_NONE, so the pager drops and recreates its pages,
            // and instantiateItem hands them the new attributes.
            pagerAdapter.notifyDataSetChanged();//force update pagerAdapter's View
            // Starts the current page with the new max height.
            startPaletteAt(palettesPager.getCurrentItem(), maxHeight);
        }
        requestLayout();
    }

    private void startPaletteAt(int position, int maxHeight) {
        final View[] views = pagerAdapter.getViews();
        // views is null before the first page is built, and an entry is null when that page is not
        // alive.
        if (views != null && position < views.length) {
            View view = views[position];
            // Pages get startPalettes before checkInit.
            if (view != null && view instanceof PalettesHost) {
                ((PalettesHost) view).startPalettes(searchQuery, null, keyVisualAttributes, keyLabelNames, maxHeight);
            }
            if (view != null && view instanceof Initializer) {
                ((Initializer) view).checkInit(getContext());
            }
        }
    }


    @Override
    public void stopPalettes() {
        final View[] views = pagerAdapter.getViews();
        // Nothing to stop before any page has been created.
        if (views == null || views.length == 0) return;
        // Only live pages are reached, because destroyed ones were cleared from the array.
        for (View view : views) {
            if (view instanceof PalettesHost) {
                ((PalettesHost) view).stopPalettes();
            }
        }
    }

    @Override
    public void setKeyboardActionListener(KeyboardActionListener keyboardActionListener) {
        this.keyboardActionListener = keyboardActionListener;
    }

    @Override
    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
        // Passed to each page as it is created, so pages already alive keep the old value until
        // they are rebuilt.
        this.hardwareAccelerated = enabled;
    }

    @Override
    public void setLatinIme(LatinIME latinIme) {
        this.latinIme = latinIme;
    }

    private class PalettesPagerAdapter extends PagerAdapter {
        /**
         * The live page for each position, null where there is none; it gets pageCount slots on
         * the first instantiateItem.
         */
        private View[] views;
        /**
         * How many more getItemPosition calls must answer POSITION_NONE.
         */
        private int pendingRefresh;

        @Override
        public int getCount() {
            // The return tab has no page.
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void notifyDataSetChanged() {
            // With five pages, the next five getItemPosition calls return POSITION_NONE, and later
            // calls fall back to the default.
            pendingRefresh = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (pendingRefresh > 0) {
                pendingRefresh--;
                return POSITION_NONE;
            }
            // The default answer keeps the page where it is.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v;
            // Allocated on the first page request.
            if (views == null) views = new View[pageCount];
            final LayoutInflater inflater = LayoutInflater.from(container.getContext());
            switch (position) {
                case emojiTabIndex:
                    // The emoji page is inflated from a layout; the other pages are built in code.
                    v = inflater.inflate(R.layout.emoji_palettes_view, container, false);
                    break;
                case gifTabIndex:
                    v = new GifPalettesView(getContext());
                    break;
                case stickerTabIndex:
                    v = new StickerPalettesView(getContext());
                    break;
                case emoticonTabIndex:
                    v = new EmoticonPalettesView(getContext());
                    break;
                case emojiArtTabIndex:
                    v = new EmojiArtPalettesView(getContext());
                    break;
                default:
                    v = null;
                    break;
            }
            // Each page gets the drawing flag, the listener, the key attributes and the LatinIME
            // when it is created, with no query and a max height of 0. Only PalettesHost views are
            // added to the container.
            if (v != null && v instanceof PalettesHost) {
                ((PalettesHost) v).setHardwareAcceleratedDrawingEnabled(hardwareAccelerated);
                ((PalettesHost) v).setKeyboardActionListener(keyboardActionListener);
                ((PalettesHost) v).startPalettes(null, null, keyVisualAttributes, keyLabelNames, 0);
                ((PalettesHost) v).setLatinIme(latinIme);
                container.addView(v);
            }
            // The page shown when the palettes open is made after startPalettes ran, so it sets
            // itself up here; other pages do so when they become current (onPageSelected).
            if (v instanceof Initializer && position == palettesPager.getCurrentItem()) {
                ((Initializer) v).checkInit(getContext());
            }
            // Fills the slot only when it is empty, so a page already recorded there is kept.
            if (views[position] == null && position < views.length) {
                views[position] = v;
            }
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Clears the slot so that startPaletteAt and stopPalettes skip the destroyed page.
            if (position < views.length && views[position] != null) {
                views[position] = null;
            }
        }

        public View[] getViews() {
            // Returns the adapter's own array, so callers see the slots change as pages are
            // created and destroyed.
            return views;
        }
    }
}
