/*
 * Shows emoticon text in category pages, each a two-column grid, and types a tapped emoticon into
 * the editor through the LatinIME set on it. The constructor only builds the dimension helper.
 * checkInit must run before any page exists: it reads the category names, loads each category's
 * string array into a sparse map keyed by category position, inflates the tab strip and pager, and
 * binds them. The inner pager adapter builds pages on demand, its grid adapters read the shared
 * map, and its view holders commit the text. The PalettesHost start, stop and listener calls have
 * empty bodies here.
 */
package com.ek.emojikeyboard.ui;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.analytics.agent.AnalyticsAgent;
import com.ek.emojikeyboard.LatinIME;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.giphy.PalettesTopMenuItemClickCallback;
import com.ek.emojikeyboard.keyboard.KeyboardActionListener;
import com.ek.emojikeyboard.keyboard.emoji.EmojiDimensions;
import com.ek.emojikeyboard.keyboard.internal.KeyVisualAttributes;
import com.ek.emojikeyboard.keyboard.internal.KeyLabelNames;
import com.ek.emojikeyboard.tablayout.SlidingTabViewPagerLayout;
import com.ek.emojikeyboard.utils.DisplayUtils;

public class EmoticonPalettesView extends LinearLayout implements PalettesTopMenuItemClickCallback, Initializer, PalettesHost {
    /**
     * Number of grid columns on every page.
     */
    private final int columnCount = 2;
    private SlidingTabViewPagerLayout tabLayout;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private final String resourcePrefix = "emoticon_";
    /**
     * Maps a category position to its emoticon strings. A category with no matching array has no
     * entry, so get returns null for it.
     */
    private SparseArray<String[]> emoticonsByIndex;
    /**
     * Category names; index i is both the tab title and the page position.
     */
    private String[] emoticonNames ;
    /**
     * Guards checkInit so the arrays are read and the layout is inflated once per instance.
     */
    private boolean initialized;
    private final EmojiDimensions paletteDimens;
    /**
     * Set by the host. It stays null until setLatinIme runs, and clicks do nothing while it is
     * null.
     */
    private LatinIME latinIme;

    public EmoticonPalettesView(Context context) {
        this(context, null);
    }

    public EmoticonPalettesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Resources res = getResources();
        paletteDimens = new EmojiDimensions(res);
        initialized = false;
    }

    @Override
    public void checkInit(Context context) {
        // Later calls return at once, because a second inflate would add another tab strip and
        // pager to this layout.
        if (initialized) return;
        final Resources res = getResources();
        emoticonNames = res.getStringArray(R.array.emoticon_names);
        final int count = emoticonNames.length;
        emoticonsByIndex = new SparseArray<String[]>(count);
        for (int i = 0; i < count; i++) {
            // The resource name is the prefix plus the category name, so a name "happy" is looked
            // up as an "emoticon_happy" array. getIdentifier returns 0 when no such resource
            // exists.
            final int resId = res.getIdentifier(resourcePrefix + emoticonNames[i], "array", getContext().getPackageName());
            // Skips categories with no array, leaving a gap in the sparse map rather than shifting
            // later positions.
            if (resId > 0) {
                final String[] emoticons = res.getStringArray(resId);
                emoticonsByIndex.put(i, emoticons);
            }
        }

        LayoutInflater li = LayoutInflater.from(getContext());
        // Inflating with this view as root attaches the layout's children to this LinearLayout, so
        // the returned root is this view.
        View root = li.inflate(R.layout.palettes_inner_pager_view, this);

        tabLayout = (SlidingTabViewPagerLayout) root.findViewById(R.id.tab_view);
        // Tab menu clicks come back to onTopMenuItemClick.
        tabLayout.setMenuItemClickCallback(this);

        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        // Creates one page per category name, including names whose array was not found.
        pagerAdapter = new EmoticonPagerAdapter(emoticonNames.length);
        viewPager.setAdapter(pagerAdapter);
        // The same names array supplies the tab labels, so tab i and page i refer to the same
        // category.
        tabLayout.setViewPager(viewPager, emoticonNames);
        initialized = true;
    }

    @Override
    public void startPalettes(String initialSearchQuery, String tabToShow, KeyVisualAttributes keyVisualAttributes, KeyLabelNames keyLabelNames, int minHeight) {

    }

    @Override
    public void stopPalettes() {

    }

    @Override
    public void setKeyboardActionListener(KeyboardActionListener keyboardActionListener) {

    }

    @Override
    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {

    }

    @Override
    public void setLatinIme(LatinIME latinIme) {
        // Kept for the view holders, which commit text through it.
        this.latinIme = latinIme;
    }

    @Override
    public void onTopMenuItemClick(int menuItemIndex) {

    }

    /**
     * Adapter provides a new View to ViewPager when needed
     */
    private class EmoticonPagerAdapter extends PagerAdapter {

        /**
         * Fixed at construction from the number of categories.
         */
        private int pageCount;

        public EmoticonPagerAdapter(int pageCount) {
            this.pageCount = pageCount;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its root view, as returned by instantiateItem.
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come straight from the category names, index for index.
            return emoticonNames[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent; it joins the container only when the category has
            // emoticons.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.gif_recycler_view, null, false);
            if (position < emoticonNames.length) {
                String[] data = emoticonsByIndex.get(position);
                if (data != null && data.length > 0) {
                    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
                    // The grid adapter shares the category's array, and its item count is that
                    // array's length.
                    recyclerView.setAdapter(new EmoticonGridAdapter(data, data.length));
                    container.addView(view);
                }
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page root that instantiateItem returned.
            container.removeView((View) object);
        }

        /**
         * Holds one emoticon item and commits its text when clicked
         */
        private class EmoticonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public EmoticonViewHolder(View itemView) {
                super(itemView);
                // The listener sits on the inner text view, so onClick receives that TextView and
                // reads its current label.
                final TextView emoticonText = (TextView) itemView.findViewById(R.id.emoticon_item);
                emoticonText.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The latinIme check drops clicks made before setLatinIme has run.
                if (v instanceof TextView && latinIme != null) {
                    CharSequence emoticon = ((TextView) v).getText();
                    // Commits the shown label as typed text, then records a selection event.
                    latinIme.getInputLogic().commitText(emoticon, 1);
                    AnalyticsAgent.onEvent(getContext(), "smiley_emoticons_select");
                }
            }
        }

        /**
         * The adapter creates, binds the emoticon view holders
         */
        private class EmoticonGridAdapter extends RecyclerView.Adapter {

            private final String[] emoticons;
            private final int emoticonCount;

            private EmoticonGridAdapter(String[] emoticons, int emoticonCount) {
                this.emoticons = emoticons;
                this.emoticonCount = emoticonCount;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each cell comes from the shared item layout, measured against the grid parent
                // but not attached to it.
                View item = LayoutInflater.from(getContext()).inflate(R.layout.emojicon_item, parent, false);
                return new EmoticonViewHolder(item);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                TextView emoticonText = (TextView) holder.itemView.findViewById(R.id.emoticon_item);
                // The position runs from 0 to emoticonCount - 1, which equals the array length as
                // passed by instantiateItem.
                emoticonText.setText(emoticons[position]);
            }

            @Override
            public int getItemCount() {
                return emoticonCount;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super still measures the children, but its size is then replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();
        final int width = DisplayUtils.getKeyboardWidth(res) + getPaddingLeft() + getPaddingRight();
        // Height is the keyboard height plus the suggestion strip plus vertical padding, less the
        // palette offset. With a 600 px keyboard, an 80 px strip, no padding and a 40 px offset,
        // that gives 640 px. Width is the keyboard width plus horizontal padding, so the parent's
        // specs are ignored.
        final int height = DisplayUtils.getKeyboardHeight(res, null) + res.getDimensionPixelSize(
                R.dimen.config_suggestions_strip_height) + getPaddingTop() + getPaddingBottom()
                - paletteDimens.getHeightOffset();
        setMeasuredDimension(width, height);
    }
}
