/*
 * Shows GIF palettes in the keyboard as tab pages, each a two-column grid filled by a Giphy search
 * that uses the page's title as the search term. checkInit must run first: it inflates the layout
 * once, wires the search button and tab strip, and builds the pager, and until then the pager and
 * titles are unset. Tapping a result commits share text containing the image URL through the input
 * method and logs an analytics event. The search button updates the input method's top panel and
 * search state and sends a key code. Both actions do nothing until setLatinIme, and for the button
 * also setKeyboardActionListener, have supplied their targets.
 */
package com.ek.emojikeyboard.giphy;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.analytics.agent.AnalyticsAgent;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ek.emojikeyboard.ImeApplication;
import com.ek.emojikeyboard.LatinIME;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.giphy.models.RecyclerItemListener;
import com.ek.emojikeyboard.giphy.net.NetworkManager;
import com.ek.emojikeyboard.giphy.net.giphy.GiphyImage;
import com.ek.emojikeyboard.giphy.net.giphy.GiphyResponse;
import com.ek.emojikeyboard.giphy.net.giphy.SearchRequest;
import com.ek.emojikeyboard.keyboard.KeyboardActionListener;
import com.ek.emojikeyboard.keyboard.emoji.EmojiDimensions;
import com.ek.emojikeyboard.keyboard.internal.KeyLabelNames;
import com.ek.emojikeyboard.keyboard.internal.KeyVisualAttributes;
import com.ek.emojikeyboard.tablayout.SlidingTabViewPagerLayout;
import com.ek.emojikeyboard.theme.ThemeManager;
import com.ek.emojikeyboard.ui.Initializer;
import com.ek.emojikeyboard.ui.PalettesHost;
import com.ek.emojikeyboard.utils.DisplayUtils;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;

public class GifPalettesView extends LinearLayout implements View.OnClickListener, PalettesTopMenuItemClickCallback, Initializer, PalettesHost {

    /**
     * Guards checkInit, so the layout is inflated and the pager adapter built only once per view.
     */
    private boolean mIsInited;
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private SlidingTabViewPagerLayout mSlidingTabLayout;
    private ImageButton mSearchButton;
    private KeyboardActionListener mKeyboardActionListener;
    private LatinIME mLatinIME;
    private ThemeManager mThemeManager;

    private String[] mTitles;
    private final EmojiDimensions mEmojiDimensions;

    /**
     * Column count of every page's grid.
     */
    private final int SPAN_COUNT = 2;

    public GifPalettesView(final Context context) {
        this(context, null);
    }

    public GifPalettesView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final Resources res = context.getResources();
        mEmojiDimensions = new EmojiDimensions(res);
        mThemeManager = ThemeManager.getInstance();
    }

    @Override
    public void checkInit(Context context) {
        if (!mIsInited) {
            mTitles = getResources().getStringArray(R.array.navigation_items_gif);
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            View inflatedView = inflater.inflate(R.layout.palettes_inner_pager_view, this);
            mSearchButton = (ImageButton) inflatedView.findViewById(R.id.search_img);
            // The theme may have no icon by this name, in which case the layout's own image stays.
            Drawable searchIconDrawable = mThemeManager.loadDrawable("ic_search", true, true);
            if (searchIconDrawable != null) {
                mSearchButton.setImageDrawable(searchIconDrawable);
            }
            mSearchButton.setVisibility(VISIBLE);
            mSearchButton.setOnClickListener(this);
            mSlidingTabLayout = (SlidingTabViewPagerLayout) inflatedView.findViewById(R.id.tab_view);
            mSlidingTabLayout.setMenuItemClickCallback(this);
            mViewPager = (ViewPager) inflatedView.findViewById(R.id.view_pager);
            // One page per title in the string array.
            mPagerAdapter = new GifPagerAdapter(mTitles.length);
            mViewPager.setAdapter(mPagerAdapter);
            mSlidingTabLayout.setViewPager(mViewPager, mTitles);
            mIsInited = true;
        }
    }

    /**
     * Pager adapter whose page count is the number of titles; it also receives image taps from the
     * grid adapters it creates.
     */
    class GifPagerAdapter extends PagerAdapter implements RecyclerItemListener {

        private int totalCount;

        public GifPagerAdapter(int totalCount) {
            this.totalCount = totalCount;
        }

        @Override
        public int getCount() {
            return totalCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so identity is enough to match a view
            // to its page.
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final LayoutInflater inflater = LayoutInflater.from(container.getContext());
            View gifPaletteContainer = inflater.inflate(R.layout.gif_recycler_view, null, false);
            // Pages past the end of the title array are inflated but neither filled nor added to
            // the container.
            if (position < mTitles.length) {
                final RecyclerView recyclerView = (RecyclerView) gifPaletteContainer.findViewById(R.id.recycler_view);
                recyclerView.setLayoutManager(new GridLayoutManager(
                        GifPalettesView.this.getContext(), SPAN_COUNT));

                SearchAdapter searchAdapter = new SearchAdapter(this, GifPalettesView.this.getContext());

                recyclerView.setAdapter(searchAdapter);
                // A new search starts each time a page is instantiated, so a page that the pager
                // destroys and recreates queries again.
                onSearchTermEntered(searchAdapter, mTitles[position]);
                container.addView(gifPaletteContainer);
            }

            return gifPaletteContainer;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

        void onSearchTermEntered(final SearchAdapter searchAdapter, final String term) {
            // The grid shows a placeholder message with an empty list until the response arrives.
            searchAdapter.showResults("Searching...", new ArrayList<GiphyImage>());
            loadSearchResults(searchAdapter, term);
        }

        private void loadSearchResults(final SearchAdapter searchAdapter, final String term) {
            final SearchRequest request = new SearchRequest(term, new Response.Listener<GiphyResponse>() {
                @Override
                public void onResponse(final GiphyResponse response) {
                    final String message = "Results for \u201c" + term + "\u201d";
                    // Replaces the placeholder with the returned images and a message naming the
                    // term.
                    searchAdapter.showResults(message, response.getImages());

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(final VolleyError error) {
                    final CharSequence errorMessage = GifPalettesView.this.getContext()
                            .getString(R.string.gif_failed_toast);
                    // On failure the grid keeps its placeholder, and a long toast shown through
                    // the application context reports the error.
                    Toast.makeText(ImeApplication.getContext(), errorMessage, Toast.LENGTH_LONG).show();
                }
            });

            // The request runs on the shared network queue; its listeners update this page's
            // adapter.
            NetworkManager.getInstance(getContext()).addToRequestQueue(request);
        }

        @Override
        public void onImageTouched(final GiphyImage image) {
            if (image != null && mLatinIME != null) {
                final String url = image.getHttpUrl();
                // Images without a URL are ignored, so nothing is committed or logged for them.
                if (!TextUtils.isEmpty(url)) {
                    final String shareText = String.format(GifPalettesView.this.getResources()
                            .getString(R.string.share_gif), url);
                    mLatinIME.getInputLogic().commitText(shareText, 1);
                    AnalyticsAgent.onEvent(GifPalettesView.this.getContext(), "smiley_gif_select");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mSearchButton) {
            if (mLatinIME != null && mKeyboardActionListener != null) {
                // Sets the top panel status and search label, clears the search text, then sends a
                // full press and release of CODE_ALPHA_FROM_EMOJI through the listener.
                mLatinIME.changeTopPanelStatus(2);
                mLatinIME.setCurrentKeyboardTopPanelSearchLabel(1);
                mLatinIME.clearSearchViewTextValue();
                mKeyboardActionListener.onCodeInput(LatinIME.CODE_ALPHA_FROM_EMOJI, -1, -1, false);
                mKeyboardActionListener.onReleaseKey(LatinIME.CODE_ALPHA_FROM_EMOJI, false);
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();
        // Width is the keyboard width plus horizontal padding; height is the keyboard height plus
        // the suggestion strip and vertical padding, minus the emoji height offset. Both replace
        // whatever the parent measured.
        final int width = DisplayUtils.getKeyboardWidth(res) + getPaddingLeft() + getPaddingRight();
        final int keyboardHeight = DisplayUtils.getKeyboardHeight(res, null);
        final int height = keyboardHeight
                + res.getDimensionPixelSize(R.dimen.config_suggestions_strip_height)
                + getPaddingTop() + getPaddingBottom() - mEmojiDimensions.getHeightOffset();
        setMeasuredDimension(width, height);
    }

    @Override
    public void startPalettes(String initialSearchQuery, String tabToShow, KeyVisualAttributes keyVisualAttributes, KeyLabelNames keyLabelNames, int minHeight) {
        // All parameters are ignored; each call only initializes Fresco with this view's context.
        Fresco.initialize(getContext());
    }

    @Override
    public void stopPalettes() {
    }

    @Override
    public void setKeyboardActionListener(KeyboardActionListener listener) {
        mKeyboardActionListener = listener;
    }

    @Override
    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
        if (enabled) {
            // Only turns hardware layers on; passing false leaves the current layer type
            // unchanged.
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    public void setLatinIme(LatinIME latinIme) {
        mLatinIME = latinIme;
    }

    @Override
    public void onTopMenuItemClick(int position) {
        // Positions outside the title range are ignored.
        if (position >= 0 && position < mTitles.length) {
            mViewPager.setCurrentItem(position);
        }
    }
}
