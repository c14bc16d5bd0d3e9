/*
 * Hosts the keyboard UI and decides what is shown in the keyboard's place: the main keyboard, a
 * grid of predicted words, or an emoji search panel, with an optional overlay view stacked on top.
 * Theme backgrounds from ThemeManager are applied after inflation, and a single whole-background
 * image is cut into a top-panel slice and a keyboard slice once the views have been measured.
 * Touches are first tested in onInterceptTouchEvent against two TouchTarget objects, which can
 * send keyboard touches on to the suggestion strip, and onTouchEvent then routes the rest of the
 * gesture. Emoji search runs on a worker thread and posts back through a Handler that applies only
 * the newest search. onFinishInflate must run before any other method because it fills the view
 * fields, and setLatinIme must be called before the grid or the search results can handle taps.
 */
package com.ek.emojikeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.agent.AnalyticsAgent;
import com.ek.emojikeyboard.accessibility.AccessibilityState;
import com.ek.emojikeyboard.keyboard.MainKeyboardView;
import com.ek.emojikeyboard.keyboard.SettingPanelView;
import com.ek.emojikeyboard.suggestions.SuggestionStripView;
import com.ek.emojikeyboard.theme.BackgroundTheme;
import com.ek.emojikeyboard.theme.ThemeManager;
import com.ek.emojikeyboard.theme.ThemeSpec;
import com.ek.emojikeyboard.toppanel.KeyboardTopPanelView;
import com.ek.emojikeyboard.toppanel.SettingTopPanelView;
import com.ek.emojikeyboard.ui.PalettesView;
import com.ek.emojikeyboard.utils.BitmapUtils;
import com.ek.emojikeyboard.utils.DisplayUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Root container for the full keyboard UI: suggestion strip, main keyboard,
 * top panel, emoji palettes, search results, and a dimming overlay view.
 */
public final class InputView extends RelativeLayout implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        LatinIME.SuggestionPanelCallback {

    /**
     * Child views resolved in onFinishInflate; every method except the hide methods uses them
     * without null checks, so they need inflation to have finished.
     */
    private SuggestionStripView suggestionStripView;
    private MainKeyboardView keyboardView;
    private PalettesView palettesView;
    private KeyboardTopPanelView topPanelView;
    /**
     * Grid shown in place of the keyboard by showSuggestions; its rows come from
     * LatinIME.suggestionWords through suggestionAdapter.
     */
    private GridView suggestGrid;
    private SuggestionAdapter suggestionAdapter;

    /**
     * Search panel holding the results list and the tip text; searchEmoji shows it in the
     * keyboard's place and hideEmojiSearch hides it again.
     */
    private FrameLayout emojiLayout;
    private RecyclerView emojiSearchResult;
    private TextView noResultTip;
    /**
     * Rebuilt by the handler each time a search result with glyphs arrives, so it wraps the lists
     * of that search.
     */
    private SearchResultAdapter searchAdapter;

    private SettingTopPanelView settingTopPanel;
    private SettingPanelView settingPanel;

    /**
     * Scratch rectangle shared by both touch methods to hold this view's on-screen bounds without
     * allocating a Rect per event.
     */
    private final Rect visibleRect = new Rect();
    private KeyboardTouchTarget keyboardTarget;
    private StripTouchTarget stripTarget;
    /**
     * Chosen by onInterceptTouchEvent and read by onTouchEvent; null sends the event to the normal
     * RelativeLayout handling.
     */
    private TouchTarget<?, ?> activeTarget;
    private View spacerView;
    /**
     * Set through setLatinIme; suggestion and search-result taps dereference it.
     */
    private LatinIME latinIme;
    private ThemeManager themeManager;
    private final String decimalPattern = "0.00";
    /**
     * Added to the keyboard height in showSpacer so the overlay also covers the strip;
     * nightModeExtraHeight is added only for material light and dark themes.
     */
    private int suggestionStripHeight;
    private int nightModeExtraHeight;
    /**
     * Lists of the latest search; emojiNames is also the token that handleMessage compares with
     * msg.obj by reference.
     */
    private ArrayList<String> emojiNames = new ArrayList<>();
    private ArrayList<String> emojiGlyphs = new ArrayList<>();
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * view, so messages from the search worker are handled on that thread, where the views can be
     * touched.
     */
    private Handler handler;
    /**
     * Latest word popup; each long press replaces it, while every delayed dismiss keeps its own
     * reference.
     */
    private PopupWindow popup;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Both heights are read once here in pixels and reused by every showSpacer call.
        suggestionStripHeight = getResources().getDimensionPixelOffset(
                R.dimen.config_suggestions_strip_height);
        nightModeExtraHeight = getResources().getDimensionPixelOffset(
                R.dimen.material_night_mode_add_height);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // An earlier search's outcome is dropped: the fields hold the latest search's
                // lists, which its own worker may still be filling.
                if (msg.obj != emojiNames) {
                    return;
                }
                // The worker sends what 1 after it has collected names and what 2 when the lookup
                // returned null or an empty list.
                switch (msg.what) {
                    case 1:
                        // Shows the grid only when glyphs are present; otherwise the panel stays
                        // as searchEmoji left it.
                        if (emojiGlyphs.size() > 0) {
                            noResultTip.setVisibility(GONE);
                            emojiSearchResult.setVisibility(VISIBLE);
                            // A new four-column GridLayoutManager for each result; bindHolder
                            // sizes each cell to a quarter of the width to match.
                            emojiSearchResult.setLayoutManager(
                                    new GridLayoutManager(getContext(), 4));
                            searchAdapter = new SearchResultAdapter(
                                    emojiGlyphs, emojiNames);
                            // The color is set before the adapter is attached, so the first
                            // binding already uses it.
                            applySearchAdapterColors();
                            emojiSearchResult.setAdapter(searchAdapter);
                        }
                        break;
                    case 2:
                        // Replaces the Loading text that searchEmoji put in the tip.
                        noResultTip.setText(getContext().getResources()
                                .getString(R.string.no_results_found));
                        emojiSearchResult.setVisibility(GONE);
                        noResultTip.setVisibility(VISIBLE);
                        break;
                }
            }
        };
    }

    /**
     * Resolves the child views, then builds the two touch targets; both take touches on
     * keyboardView and send them to suggestionStripView.
     */
    @Override
    protected void onFinishInflate() {
        suggestionStripView = (SuggestionStripView) findViewById(R.id.suggestion_strip_view);
        keyboardView = (MainKeyboardView) findViewById(R.id.keyboard_view);
        palettesView = (PalettesView) findViewById(R.id.palettes_view);
        topPanelView = (KeyboardTopPanelView) findViewById(R.id.top_panel_view);
        stripTarget = new StripTouchTarget(keyboardView, suggestionStripView);
        keyboardTarget = new KeyboardTouchTarget(keyboardView, suggestionStripView);

        themeManager = ThemeManager.getInstance();
        suggestGrid = (GridView) findViewById(R.id.suggest_layout);
        // The grid gets AdapterView listeners here only when SuggestionAdapter.getView sets no
        // per-row listeners, so a tap is handled by one path alone.
        if (!ImeApplication.usesViewClickListeners()) {
            suggestGrid.setOnItemClickListener(this);
            suggestGrid.setOnItemLongClickListener(this);
        }
        // The adapter is attached to the grid only in showSuggestions.
        suggestionAdapter = new SuggestionAdapter();

        emojiLayout = (FrameLayout) findViewById(R.id.emoji_layout);
        emojiSearchResult = (RecyclerView) findViewById(R.id.emoji_search_result);
        noResultTip = (TextView) findViewById(R.id.no_result_tip);

        settingTopPanel = (SettingTopPanelView) findViewById(R.id.setting_top_panel);
        settingPanel = (SettingPanelView) findViewById(R.id.setting_grid_view);

        // Created once and reused; showSpacer and hideSpacer add it to this layout and remove it.
        spacerView = new View(getContext());

        // Runs last because it sets backgrounds on the views found above.
        applyBackground();
    }

    /**
     * As tall as its content: under the window's height limit, the children aligned to its bottom
     * (the night overlay, the height adjuster) would stretch it to the window's whole height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under UNSPECIFIED the size 0 is ignored and only the mode counts.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Applies the background theme: a whole background shared by the top panel and keyboard takes
     * priority and ends the method, otherwise separate keyboard and top-panel backgrounds apply.
     * Each value is either a color string or an image path, told apart by
     * ThemeManager.isColorValue.
     */
    private void applyBackground() {
        BackgroundTheme theme = themeManager.getBackgroundTheme();
        // With no theme the views keep the backgrounds from their layout.
        if (theme == null) return;

        final String imagePath = theme.getWholeBackground();
        if (!TextUtils.isEmpty(imagePath)) {
            // Slicing needs measured heights, so the work waits for the first pre-draw after
            // layout. The listener removes itself at the end so it runs once; when the bitmap
            // fails to load it returns before the removal and runs again on the next pre-draw.
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (ThemeManager.isColorValue(imagePath)) {
                        int color = ThemeManager.parseColor(imagePath);
                        // A parsed value of -2 leaves every background as it was.
                        if (color != -2) {
                            keyboardView.setBackgroundColor(color);
                            topPanelView.setBackgroundColor(color);
                            suggestionStripView.setBackgroundColor(color);
                            // The palettes get a fixed color rather than the theme color.
                            palettesView.setBackgroundColor(0xffebeff2);
                        }
                    } else {
                        // Split the single image between top panel and keyboard by their height ratio.
                        int totalHeight = keyboardView.getHeight()
                                + topPanelView.getHeight();
                        Bitmap bitmap = themeManager.loadBitmapCached(imagePath, false, false);
                        if (bitmap == null) return true;

                        int bitmapHeight = bitmap.getHeight();
                        int start = 0;

                        // Ratios are rounded to two decimals. Example: top panel 150 px and
                        // keyboard 850 px give 150/1000 = 0.15, so on a 2000 px image start is 300
                        // and the top slice is rows 0 to 299; the keyboard ratio 0.85 gives 1700
                        // rows from row 300, ending at the image's last row.
                        DecimalFormat df = new DecimalFormat("0.00");
                        String formatTopPanelPercent = df.format(
                                (float) topPanelView.getHeight() / totalHeight);
                        if (!TextUtils.isEmpty(formatTopPanelPercent)) {
                            try {
                                // DecimalFormat uses the default locale, which can write a comma
                                // as separator; normalizeDecimal turns it into a dot so
                                // Float.parseFloat can read it.
                                float topPanelPercent = Float.parseFloat(
                                        normalizeDecimal(formatTopPanelPercent));
                                start = (int) (topPanelPercent * bitmapHeight);
                                // The same slice backs the top panel and the strip, each through
                                // its own BitmapDrawable.
                                Bitmap topSlice = Bitmap.createBitmap(bitmap, 0, 0,
                                        bitmap.getWidth(), start);
                                if (topSlice != null) {
                                    topPanelView.setBackgroundDrawable(
                                            new BitmapDrawable(topSlice));
                                    suggestionStripView.setBackgroundDrawable(
                                            new BitmapDrawable(topSlice));
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        String formatKeyboardViewPercent = df.format(
                                (float) keyboardView.getHeight() / totalHeight);
                        if (!TextUtils.isEmpty(formatKeyboardViewPercent)) {
                            float keyboardViewPercent = Float.parseFloat(
                                    normalizeDecimal(formatKeyboardViewPercent));
                            int keyboardViewHeightSplit = (int) (keyboardViewPercent * bitmapHeight);
                            // The keyboard slice starts at the row where the top slice ended, so
                            // the two slices cover consecutive rows.
                            Bitmap keyboardSlice = Bitmap.createBitmap(bitmap, 0, start,
                                    bitmap.getWidth(), keyboardViewHeightSplit);
                            if (keyboardSlice != null) {
                                keyboardView.setBackgroundDrawable(new BitmapDrawable(keyboardSlice));
                                palettesView.setBackgroundColor(0xffebeff2);
                            }
                        }
                    }
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
            return;
        }

        // Reached only when the theme has no whole background.
        String keyboardViewImagePath = theme.getKeyboardBackground();
        if (!TextUtils.isEmpty(keyboardViewImagePath)) {
            if (ThemeManager.isColorValue(keyboardViewImagePath)) {
                int color = ThemeManager.parseColor(keyboardViewImagePath);
                if (color != -2) {
                    keyboardView.setBackgroundColor(color);
                    palettesView.setBackgroundColor(0xffebeff2);
                }
            } else {
                Drawable drawable = themeManager.loadDrawable(
                        keyboardViewImagePath, true, false);
                if (drawable != null) {
                    keyboardView.setBackgroundDrawable(drawable);
                    palettesView.setBackgroundColor(0xffebeff2);
                }
            }
        }

        String topPanelBgImagePath = theme.getTopPanelBackground();
        if (!TextUtils.isEmpty(topPanelBgImagePath)) {
            if (ThemeManager.isColorValue(topPanelBgImagePath)) {
                int color = ThemeManager.parseColor(topPanelBgImagePath);
                if (color != -2) {
                    topPanelView.setBackgroundColor(color);
                    suggestionStripView.setBackgroundColor(color);
                }
            } else {
                Drawable drawable = themeManager.loadDrawable(
                        topPanelBgImagePath, true, false);
                if (drawable != null) {
                    topPanelView.setBackgroundDrawable(drawable);
                    // The strip gets a new drawable from the constant state instead of the top
                    // panel's instance, since one Drawable holds one set of bounds and one
                    // callback, and two views sharing it would overwrite each other's size.
                    suggestionStripView.setBackgroundDrawable(drawable.getConstantState().newDrawable());
                }
            }
        }
    }

    /**
     * Replaces every comma with a dot, so "0,15" becomes "0.15"; a string with no comma is
     * returned as it is.
     */
    private String normalizeDecimal(String value) {
        String result = value;
        if (result.contains(",")) {
            result = result.replace(",", ".");
        }
        return result;
    }

    /**
     * Colors the prediction grid. The material light, material dark, concise and "Black" themes
     * get a fixed background and text color. Any other theme takes its text color from the key
     * theme, and with a whole-background image the grid ends up showing the keyboard rows of that
     * image.
     */
    private void applySuggestColors() {
        if (themeManager.isMaterialLight()) {
            suggestGrid.setBackgroundColor(0xffeceff1);
            suggestionAdapter.setTextColor(Color.BLACK);
            // notifyDataSetChanged rebinds the rows already shown, so they pick up the new text
            // color.
            suggestionAdapter.notifyDataSetChanged();
        } else if (themeManager.isMaterialDark()) {
            suggestGrid.setBackgroundColor(0xff263238);
            suggestionAdapter.setTextColor(Color.WHITE);
            suggestionAdapter.notifyDataSetChanged();
        } else if (themeManager.isConcise()) {
            suggestGrid.setBackgroundColor(0xffebeff2);
            suggestionAdapter.setTextColor(Color.BLACK);
            suggestionAdapter.notifyDataSetChanged();
        } else if (themeManager.getThemeName().equals("Black")) {
            suggestGrid.setBackgroundColor(0xff212121);
            suggestionAdapter.setTextColor(Color.WHITE);
            suggestionAdapter.notifyDataSetChanged();
        } else {
            ThemeSpec themeSpec = themeManager.getKeyTheme();
            if (themeSpec != null) {
                int textColor = ThemeManager.parseColor(
                        themeSpec.getTextColor());
                // A parsed value of -2 keeps the adapter's current color, which starts as black.
                if (textColor != -2) {
                    suggestionAdapter.setTextColor(textColor);
                    suggestionAdapter.notifyDataSetChanged();
                }
            }

            BackgroundTheme theme = themeManager.getBackgroundTheme();
            if (theme == null) return;

            final String imagePath = theme.getWholeBackground();
            if (!TextUtils.isEmpty(imagePath)) {
                // The same deferred slicing as in applyBackground, with the same ratios and row
                // ranges.
                getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (ThemeManager.isColorValue(imagePath)) {
                            int color = ThemeManager.parseColor(imagePath);
                            if (color != -2) {
                            }
                        } else {
                            int totalHeight = keyboardView.getHeight()
                                    + topPanelView.getHeight();
                            Bitmap bitmap = themeManager.loadBitmapCached(
                                    imagePath, false, false);
                            if (bitmap == null) return true;

                            int bitmapHeight = bitmap.getHeight();
                            int start = 0;

                            DecimalFormat df = new DecimalFormat("0.00");
                            String formatTopPanelPercent = df.format(
                                    (float) topPanelView.getHeight() / totalHeight);
                            if (!TextUtils.isEmpty(formatTopPanelPercent)) {
                                try {
                                    float topPanelPercent = Float.parseFloat(
                                            normalizeDecimal(formatTopPanelPercent));
                                    start = (int) (topPanelPercent * bitmapHeight);
                                    Bitmap topSlice = Bitmap.createBitmap(bitmap, 0, 0,
                                            bitmap.getWidth(), start);
                                    if (topSlice != null) {
                                        suggestionStripView.setBackgroundDrawable(
                                                new BitmapDrawable(topSlice));
                                        // The strip and the grid both get the top slice first.
                                        suggestGrid.setBackgroundDrawable(
                                                new BitmapDrawable(topSlice));
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                            String formatKeyboardViewPercent = df.format(
                                    (float) keyboardView.getHeight() / totalHeight);
                            if (!TextUtils.isEmpty(formatKeyboardViewPercent)) {
                                float keyboardViewPercent = Float.parseFloat(
                                        normalizeDecimal(formatKeyboardViewPercent));
                                int keyboardViewHeightSplit = (int)
                                        (keyboardViewPercent * bitmapHeight);
                                Bitmap keyboardSlice = Bitmap.createBitmap(bitmap, 0, start,
                                        bitmap.getWidth(), keyboardViewHeightSplit);
                                if (keyboardSlice != null) {
                                    // Overwrites the top slice set above, so the grid shows the
                                    // keyboard rows of the image.
                                    suggestGrid.setBackgroundDrawable(
                                            new BitmapDrawable(keyboardSlice));

                                    Bitmap copy = keyboardSlice.copy(
                                            Bitmap.Config.ARGB_8888, true);
                                    int blurred = 0;
                                    // Exceptions from BitmapUtils.blur are caught and printed, so
                                    // the listener still reaches its removal below.
                                    try {
                                        if (BitmapUtils.blur(copy, 10, true) != null) {
                                            blurred = 1;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
                return;
            }

            String keyboardViewImagePath = theme.getKeyboardBackground();
            if (!TextUtils.isEmpty(keyboardViewImagePath)) {
                if (ThemeManager.isColorValue(keyboardViewImagePath)) {
                    int color = ThemeManager.parseColor(keyboardViewImagePath);
                    if (color != -2) {
                    }
                } else {
                    Drawable drawable = themeManager.loadDrawable(
                            keyboardViewImagePath, true, false);
                    if (drawable != null) {
                    }
                }
            }

            String topPanelBgImagePath = theme.getTopPanelBackground();
            if (!TextUtils.isEmpty(topPanelBgImagePath)) {
                if (ThemeManager.isColorValue(topPanelBgImagePath)) {
                    int color = ThemeManager.parseColor(topPanelBgImagePath);
                    if (color != -2) {
                    }
                } else {
                    Drawable drawable = themeManager.loadDrawable(
                            topPanelBgImagePath, true, false);
                    if (drawable != null) {
                    }
                }
            }
        }
    }

    /**
     * Colors the emoji search panel following the same theme order as applySuggestColors. Only
     * material dark, "Black" and the key-theme branch set the tip's text color; material light and
     * concise leave it as it is.
     */
    private void applySearchColors() {
        if (themeManager.isMaterialLight()) {
            emojiLayout.setBackgroundColor(0xffeceff1);
            emojiSearchResult.setBackgroundColor(0xffeceff1);
        } else if (themeManager.isMaterialDark()) {
            emojiLayout.setBackgroundColor(0xff263238);
            noResultTip.setTextColor(Color.WHITE);
            emojiSearchResult.setBackgroundColor(0xff263238);
        } else if (themeManager.isConcise()) {
            emojiLayout.setBackgroundColor(0xffebeff2);
            emojiSearchResult.setBackgroundColor(0xffebeff2);
        } else if (themeManager.getThemeName().equals("Black")) {
            emojiLayout.setBackgroundColor(0xff212121);
            noResultTip.setTextColor(Color.WHITE);
            emojiSearchResult.setBackgroundColor(0xff212121);
        } else {
            ThemeSpec themeSpec = themeManager.getKeyTheme();
            if (themeSpec != null) {
                int textColor = ThemeManager.parseColor(
                        themeSpec.getTextColor());
                if (textColor != -2) {
                    noResultTip.setTextColor(textColor);
                }
            }

            BackgroundTheme theme = themeManager.getBackgroundTheme();
            if (theme == null) return;

            final String imagePath = theme.getWholeBackground();
            // Deferred slicing as in applyBackground; both the panel and the results list end up
            // with the keyboard slice, which is set after the top slice.
            if (!TextUtils.isEmpty(imagePath)) {
                getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (ThemeManager.isColorValue(imagePath)) {
                            int color = ThemeManager.parseColor(imagePath);
                            if (color != -2) {
                            }
                        } else {
                            int totalHeight = keyboardView.getHeight()
                                    + topPanelView.getHeight();
                            Bitmap bitmap = themeManager.loadBitmapCached(
                                    imagePath, false, false);
                            if (bitmap == null) return true;

                            int bitmapHeight = bitmap.getHeight();
                            int start = 0;

                            DecimalFormat df = new DecimalFormat("0.00");
                            String formatTopPanelPercent = df.format(
                                    (float) topPanelView.getHeight() / totalHeight);
                            if (!TextUtils.isEmpty(formatTopPanelPercent)) {
                                try {
                                    float topPanelPercent = Float.parseFloat(
                                            normalizeDecimal(formatTopPanelPercent));
                                    start = (int) (topPanelPercent * bitmapHeight);
                                    Bitmap topSlice = Bitmap.createBitmap(bitmap, 0, 0,
                                            bitmap.getWidth(), start);
                                    if (topSlice != null) {
                                        emojiLayout.setBackgroundDrawable(
                                                new BitmapDrawable(topSlice));
                                        emojiSearchResult.setBackgroundDrawable(
                                                new BitmapDrawable(topSlice));
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                            String formatKeyboardViewPercent = df.format(
                                    (float) keyboardView.getHeight() / totalHeight);
                            if (!TextUtils.isEmpty(formatKeyboardViewPercent)) {
                                float keyboardViewPercent = Float.parseFloat(
                                        normalizeDecimal(formatKeyboardViewPercent));
                                int keyboardViewHeightSplit = (int)
                                        (keyboardViewPercent * bitmapHeight);
                                Bitmap keyboardSlice = Bitmap.createBitmap(bitmap, 0, start,
                                        bitmap.getWidth(), keyboardViewHeightSplit);
                                if (keyboardSlice != null) {
                                    emojiLayout.setBackgroundDrawable(
                                            new BitmapDrawable(keyboardSlice));
                                    emojiSearchResult.setBackgroundDrawable(
                                            new BitmapDrawable(keyboardSlice));
                                    Bitmap copy = keyboardSlice.copy(
                                            Bitmap.Config.ARGB_8888, true);
                                    int blurred = 0;
                                    try {
                                        // Caught and printed so that an exception here still lets
                                        // the listener remove itself.
                                        if (BitmapUtils.blur(copy, 10, true) != null) {
                                            blurred = 1;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
                return;
            }

            String keyboardViewImagePath = theme.getKeyboardBackground();
            if (!TextUtils.isEmpty(keyboardViewImagePath)) {
                if (ThemeManager.isColorValue(keyboardViewImagePath)) {
                    int color = ThemeManager.parseColor(keyboardViewImagePath);
                    if (color != -2) {
                    }
                } else {
                    Drawable drawable = themeManager.loadDrawable(
                            keyboardViewImagePath, true, false);
                    if (drawable != null) {
                    }
                }
            }

            String topPanelBgImagePath = theme.getTopPanelBackground();
            if (!TextUtils.isEmpty(topPanelBgImagePath)) {
                if (ThemeManager.isColorValue(topPanelBgImagePath)) {
                    int color = ThemeManager.parseColor(topPanelBgImagePath);
                    if (color != -2) {
                    }
                } else {
                    Drawable drawable = themeManager.loadDrawable(
                            topPanelBgImagePath, true, false);
                    if (drawable != null) {
                    }
                }
            }
        }
    }

    /**
     * Sets the search adapter's text color before it is attached. Only material dark and "Black"
     * get white; every other theme, material light and concise included, uses the key theme's text
     * color when it parses to a value other than -2.
     */
    private void applySearchAdapterColors() {
        if (themeManager.isMaterialDark()) {
            searchAdapter.setTextColor(Color.WHITE);
        } else if (themeManager.getThemeName().equals("Black")) {
            searchAdapter.setTextColor(Color.WHITE);
        } else {
            ThemeSpec themeSpec = themeManager.getKeyTheme();
            if (themeSpec != null) {
                int textColor = ThemeManager.parseColor(
                        themeSpec.getTextColor());
                if (textColor != -2) {
                    searchAdapter.setTextColor(textColor);
                }
            }
        }
    }

    /**
     * The padding becomes StripTouchTarget's strip height: a down within that many pixels below
     * the keyboard's top edge goes to the suggestion strip.
     */
    public void setKeyboardTopPadding(int padding) {
        stripTarget.setStripHeight(padding);
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // With accessibility on and a popup panel showing, hover events are consumed here and
        // never reach the children.
        boolean handled =
                AccessibilityState.getInstance().isAccessibilityEnabled()
                        && (keyboardView.isShowingPopupPanel());
        return handled ? true : super.dispatchHoverEvent(event);
    }

    /**
     * Converts the pointer of this action to screen coordinates by adding this view's global left
     * and top, so the targets can compare them with their views' global rectangles. Example: this
     * view at global (0, 1200) and a touch at local (40, 30) give (40, 1230). The strip target is
     * tested first, so a down in the strip band goes to it even while the more panel is showing.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent me) {
        boolean result = true;

        Rect visibleRect = this.visibleRect;
        getGlobalVisibleRect(visibleRect);
        int index = me.getActionIndex();
        int x = (int) me.getX(index) + visibleRect.left;
        int y = (int) me.getY(index) + visibleRect.top;
        // Targets accept only ACTION_DOWN, so the routing is settled at the down; once this
        // returns true, the rest of the gesture goes to onTouchEvent.
        if (stripTarget.acceptsTouch(x, y, me)) {
            activeTarget = stripTarget;
        } else if (keyboardTarget.acceptsTouch(x, y, me)) {
            activeTarget = keyboardTarget;
        } else {
            activeTarget = null;
            result = false;
        }
        return result;
    }

    /**
     * Uses the same screen-coordinate conversion as onInterceptTouchEvent and passes the event to
     * the target chosen at the down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        boolean result;
        if (activeTarget == null) {
            result = super.onTouchEvent(me);
        } else {
            Rect visibleRect = this.visibleRect;
            getGlobalVisibleRect(visibleRect);
            int index = me.getActionIndex();
            int x = (int) me.getX(index) + visibleRect.left;
            int y = (int) me.getY(index) + visibleRect.top;
            result = activeTarget.dispatchTouch(x, y, me);
        }
        return result;
    }

    /**
     * Sizes the grid to the keyboard area, attaches the adapter, swaps the keyboard for the grid,
     * then colors it; applySuggestColors calls notifyDataSetChanged on the adapter attached here.
     */
    @Override
    public void showSuggestions() {
        applySuggestLayoutParams();
        suggestGrid.setAdapter(suggestionAdapter);
        keyboardView.setVisibility(View.GONE);
        suggestGrid.setVisibility(VISIBLE);
        applySuggestColors();
    }

    /**
     * Width and height are the keyboard size from DisplayUtils plus this view's padding. Example:
     * an 1080 x 800 keyboard with 10 px padding on every side gives 1100 x 820.
     */
    private void applySuggestLayoutParams() {
        Resources res = getContext().getResources();
        int width = DisplayUtils.getKeyboardWidth(res) + getPaddingLeft()
                + getPaddingRight();
        int height = DisplayUtils.getKeyboardHeight(res, null) + getPaddingTop()
                + getPaddingBottom();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        suggestGrid.setLayoutParams(layoutParams);
    }

    @Override
    public void hideSuggestions() {
        // The null checks let this run before inflation has filled the fields.
        if (keyboardView != null) {
            keyboardView.setVisibility(View.VISIBLE);
        }
        if (suggestGrid != null) {
            suggestGrid.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int position, long id) {
        // Grid position p is read from suggestedWords at p + 1, so the first grid row picks info
        // index 1.
        SuggestedWords.SuggestedWordInfo suggestion = LatinIME.suggestedWords.getInfo(position + 1);
        // The pick goes through LatinIME first; the grid is then hidden and the strip refreshed.
        latinIme.pickSuggestionManually(suggestion);
        hideSuggestions();
        latinIme.refreshSuggestionStripView();
        AnalyticsAgent.onEvent(getContext(), "main_predict_panel_select_word");
        LatinIME.isChooseSuggestionWord = true;
    }

    /**
     * Sizes and colors the search panel, shows it in place of the keyboard with a Loading tip,
     * then looks up names on a new thread. Each call starts its own thread, and only the handler
     * touches views.
     */
    public void searchEmoji(final String query) {
        applySearchLayoutParams();
        applySearchColors();

        keyboardView.setVisibility(View.GONE);
        emojiLayout.setVisibility(VISIBLE);
        noResultTip.setVisibility(VISIBLE);
        noResultTip.setText("Loading...");

        // New lists for each search, filled by its worker: the adapter of the last results keeps
        // the lists it shows.
        final ArrayList<String> emojiNames = new ArrayList<>();
        final ArrayList<String> emojiGlyphs = new ArrayList<>();
        this.emojiNames = emojiNames;
        this.emojiGlyphs = emojiGlyphs;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The name lookup and the code lookups below run on the worker, off the thread
                // that owns the views.
                ArrayList<String> names = ImeApplication.getInstance().findEmojiNames(query);

                // A null or empty lookup sends message 2, which shows the no-results text.
                if (names != null && names.size() > 0) {
                    for (String name : names) {
                        emojiNames.add(name);
                        String emojiCode = ImeApplication.getInstance().getEmojiCode(name);
                        // Drops the first two characters and reads the rest as hex. For example, a
                        // value like "0x1F600" gives 0x1F600 = 128512, which Character.toChars
                        // turns into a two-char surrogate pair.
                        String hex = emojiCode.substring(2);
                        // A code that isn't valid hex makes parseInt throw NumberFormatException,
                        // which ends the worker with no message sent, so the tip keeps its Loading
                        // text.
                        int codePoint = Integer.parseInt(hex, 16);
                        emojiGlyphs.add(codePointToString(codePoint));
                    }
                    // The message carries this search's names list; handleMessage compares it by
                    // reference with the field.
                    handler.obtainMessage(1, emojiNames).sendToTarget();
                } else {
                    handler.obtainMessage(2, emojiNames).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Same size rule as applySuggestLayoutParams; one params object serves both the panel and the
     * results list, so both get the same width and height.
     */
    private void applySearchLayoutParams() {
        Resources res = getContext().getResources();
        int width = DisplayUtils.getKeyboardWidth(res) + getPaddingLeft()
                + getPaddingRight();
        int height = DisplayUtils.getKeyboardHeight(res, null) + getPaddingTop()
                + getPaddingBottom();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        emojiLayout.setLayoutParams(layoutParams);
        emojiSearchResult.setLayoutParams(layoutParams);
    }

    public void setLatinIme(LatinIME latinIme) {
        this.latinIme = latinIme;
    }

    public void hideEmojiSearch() {
        // The null checks let this run before inflation has filled the fields.
        if (keyboardView != null) {
            keyboardView.setVisibility(View.VISIBLE);
        }
        if (emojiLayout != null) {
            emojiLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Character.toChars throws IllegalArgumentException for a value that isn't a valid code point.
     */
    private String codePointToString(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        showWordToast(getContext(), view, position);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * Builds a new popup on each long press, centered in the anchor's window, and dismisses that
     * popup after 2000 ms. The text is suggestionWords at the same position as the
     * grid, without the +1 offset used when picking.
     */
    private void showWordToast(Context context, View v, int position) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no root, so the popup's WRAP_CONTENT size decides the view's size.
        View view = inflater.inflate(R.layout.toast_view, null, false);
        popup = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.translucent));
        popup.setAnimationStyle(R.style.PopupAnimation);
        popup.showAtLocation(v, Gravity.CENTER, 0, 0);
        TextView wordView = (TextView) view.findViewById(R.id.message);
        if (wordView != null) {
            wordView.setText(LatinIME.suggestionWords.get(position));
        }
        // Captured in a final local because another long press may replace the popup field before
        // 2000 ms pass; each runnable dismisses the popup it was made for.
        final PopupWindow shown = popup;
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                shown.dismiss();
            }
        }, 2000);
    }

    /**
     * Covers the keyboard, the padding and the strip. Example: keyboard 800 px, no padding, strip
     * 120 px and extra 20 px give 940 px on material light or dark themes and 920 px otherwise.
     */
    public void showSpacer() {
        Resources res = getContext().getResources();
        int width = DisplayUtils.getKeyboardWidth(res) + getPaddingLeft()
                + getPaddingRight();
        int height = DisplayUtils.getKeyboardHeight(res, null) + getPaddingTop()
                + getPaddingBottom();
        height += suggestionStripHeight;
        LayoutParams lp = null;
        if (themeManager.isMaterialLight() || themeManager.isMaterialDark()) {
            height += nightModeExtraHeight;
            lp = new LayoutParams(width, height);
        } else {
            lp = new LayoutParams(width, height);
        }

        // Removed before it is added again, since addView on a view that already has a parent
        // throws IllegalStateException, so repeated calls don't fail.
        if (spacerView != null) {
            this.removeView(spacerView);
        }
        // Aligned to the parent's bottom so the overlay grows upward over the keyboard and the
        // strip.
        lp.addRule(ALIGN_PARENT_BOTTOM);
        spacerView.setLayoutParams(lp);
        spacerView.setBackgroundColor(0x80000000);
        addView(spacerView);
    }

    public void hideSpacer() {
        if (spacerView != null) {
            this.removeView(spacerView);
        }
    }

    /**
     * Pairs the view that receives raw touches (sender) with the view that should handle them
     * (receiver). acceptsTouch decides at ACTION_DOWN, requiring both views visible, the point
     * inside the sender's global rectangle and the subclass hitTest; dispatchTouch then moves the
     * event into receiver-local coordinates and hands it over.
     */
    private abstract static class TouchTarget<SenderView extends View, ReceiverView extends View> {
        protected final SenderView sender;
        protected final ReceiverView receiver;
        /**
         * Sender's global rectangle, refreshed by acceptsTouch before hitTest runs; subclasses
         * read it there and in later events.
         */
        protected final Rect bounds = new Rect();
        /**
         * Receiver's global rectangle, refreshed by dispatchTouch before the toLocal conversions
         * use it.
         */
        protected final Rect receiverBounds = new Rect();

        public TouchTarget(SenderView sender, ReceiverView receiver) {
            this.sender = sender;
            this.receiver = receiver;
        }

        public boolean acceptsTouch(int x, int y, MotionEvent me) {
            boolean result = false;

            if (this.sender.getVisibility() == VISIBLE
                    && this.receiver.getVisibility() == VISIBLE) {
                this.sender.getGlobalVisibleRect(bounds);
                if (this.bounds.contains(x, y)) {
                    result = me.getActionMasked() == MotionEvent.ACTION_DOWN
                            && hitTest(x, y);
                }
            }
            return result;
        }

        protected abstract boolean hitTest(int x, int y);

        public boolean dispatchTouch(int x, int y, MotionEvent me) {
            // The receiver's bounds must be read before setLocation, since toLocalX and toLocalY
            // subtract them. Example: receiver top at global 1000 and y of 1150 give local y 150.
            receiver.getGlobalVisibleRect(this.receiverBounds);
            // setLocation changes the event object that was passed in, and the receiver sees the
            // changed event.
            me.setLocation(toLocalX(x), toLocalY(y));
            this.receiver.dispatchTouchEvent(me);
            onTouchDispatched(me);
            // Always true, so this view keeps the gesture after dispatching it.
            return true;
        }

        protected void onTouchDispatched(MotionEvent me) {
        }

        protected int toLocalX(int x) {
            return x - receiverBounds.left;
        }

        protected int toLocalY(int y) {
            return y - receiverBounds.top;
        }
    }

    /**
     * Takes downs in the top stripHeight pixels of the keyboard, while the keyboard's parent is
     * visible, and sends them to the strip.
     */
    private static class StripTouchTarget extends
            TouchTarget<MainKeyboardView, SuggestionStripView> {
        private int stripHeight;

        public StripTouchTarget(MainKeyboardView sender,
                                SuggestionStripView receiver) {
            super(sender, receiver);
        }

        public void setStripHeight(int height) {
            stripHeight = height;
        }

        /**
         * bounds.top is the keyboard's top edge, recorded by the last acceptsTouch.
         */
        private boolean isInStrip(int y) {
            return y < bounds.top + stripHeight;
        }

        @Override
        protected int toLocalY(int y) {
            // Touches in the band lie below the strip, so their local y exceeds its height and is
            // clamped to its last row. Example: strip 100 px tall at global top 1000, keyboard top
            // 1100, strip height 40; y 1120 gives local 120, clamped to 99.
            int result = super.toLocalY(y);
            if (isInStrip(y)) {
                result = Math.min(result, receiverBounds.height() - 1);
            }
            return result;
        }

        @Override
        protected boolean hitTest(int x, int y) {
            return ((View) sender.getParent()).getVisibility() == VISIBLE
                    && isInStrip(y);
        }
    }

    /**
     * While the strip's more panel is showing, takes a down anywhere on the keyboard and sends it
     * to the strip, then dismisses the panel.
     */
    private static class KeyboardTouchTarget extends
            TouchTarget<MainKeyboardView, SuggestionStripView> {

        public KeyboardTouchTarget(MainKeyboardView sender,
                                   SuggestionStripView receiver) {
            super(sender, receiver);
        }

        @Override
        protected boolean hitTest(int x, int y) {
            return this.receiver.isShowingMorePanel() && bounds.contains(x, y);
        }

        @Override
        protected void onTouchDispatched(MotionEvent me) {
            // The panel is dismissed only after the strip has handled the down; activeTarget stays
            // this target, so the rest of the gesture still goes to the strip.
            if (me.getActionMasked() == MotionEvent.ACTION_DOWN) {
                this.receiver.dismissMorePanel();
            }
        }
    }

    /**
     * Shows glyphs with their names from the two lists of one search; index i matches in both
     * because the worker appends to both in the same loop pass.
     */
    private class SearchResultAdapter extends RecyclerView.Adapter {
        private ArrayList<String> words;
        private ArrayList<String> descriptions;
        /**
         * Set by applySearchAdapterColors before the adapter is attached.
         */
        private int textColor;

        public SearchResultAdapter(ArrayList<String> words,
                                   ArrayList<String> descriptions) {
            this.words = words;
            this.descriptions = descriptions;
        }

        @Override
        public int getItemCount() {
            return words.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            bindHolder((SearchResultHolder) vh, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public void bindHolder(SearchResultHolder holder, final int position) {
            final String word = words.get(position);
            final String description = descriptions.get(position);
            holder.emojiView.setText(word);
            holder.descriptionView.setTextColor(textColor);
            holder.descriptionView.setText(description);

            // getWidth here is InputView's width, divided by the four grid columns; it is 0 before
            // layout, and then no minimum is set.
            int minWidth = getWidth() / 4;
            if (minWidth > 0) {
                holder.container.setMinimumWidth(minWidth);
            }

            // A tap commits the glyph, not its name, through LatinIME's input logic, and sets the
            // static selection flag.
            holder.emojiView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    latinIme.getInputLogic().commitText(word, 1);
                    LatinIME.isChooseSuggestionWord = true;
                }
            });
        }

        public SearchResultHolder createItemView(ViewGroup parent,
                                                 int viewType) {
            // Inflated against the parent for its layout params but not attached, since
            // RecyclerView attaches item views itself.
            View v = LayoutInflater.from(getContext()).inflate(
                    R.layout.emoji_search_result_item, parent, false);
            return new SearchResultHolder(v);
        }

        public class SearchResultHolder extends RecyclerView.ViewHolder {
            LinearLayout container;
            TextView emojiView;
            TextView descriptionView;

            public SearchResultHolder(View view) {
                super(view);
                container = (LinearLayout) view
                        .findViewById(R.id.emoji_search_result_layout);
                emojiView = (TextView) view.findViewById(R.id.emoji);
                descriptionView = (TextView) view
                        .findViewById(R.id.emoji_describe);
            }
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }
    }

    /**
     * Reads LatinIME.suggestionWords directly on each call and keeps no copy, so rows show
     * whatever the list holds when they are bound.
     */
    private class SuggestionAdapter extends BaseAdapter {
        private int textColor = Color.BLACK;

        @Override
        public int getCount() {
            return LatinIME.suggestionWords.size();
        }

        @Override
        public Object getItem(int position) {
            return LatinIME.suggestionWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            // Reuses the holder stored in a recycled row's tag, so findViewById runs only when a
            // row is first inflated.
            WordHolder holder = null;
            if (convertView == null) {
                holder = new WordHolder();
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.suggest_word_item, parent, false);
                holder.wordView = (TextView) convertView
                        .findViewById(R.id.word);
                convertView.setTag(holder);
            } else {
                holder = (WordHolder) convertView.getTag();
            }

            // Guards against the list shrinking after getCount was read; such a row keeps the text
            // it had before.
            if (position < LatinIME.suggestionWords.size()) {
                holder.wordView.setText(LatinIME.suggestionWords.get(position));
                holder.wordView.setTextColor(textColor);
            }

            // New listeners are set on each bind so they capture the current position; the same
            // flag as in onFinishInflate decides, so these and the grid's item listeners are never
            // both active.
            if (ImeApplication.usesViewClickListeners()) {
                holder.wordView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SuggestedWords.SuggestedWordInfo word = LatinIME.suggestedWords
                                .getInfo(position + 1);
                        latinIme.pickSuggestionManually(word);
                        latinIme.refreshSuggestionStripView();
                        hideSuggestions();
                        AnalyticsAgent.onEvent(getContext(), "main_predict_panel_select_word");
                    }
                });
                holder.wordView
                        .setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                showWordToast(getContext(), v, position);
                                return true;
                            }
                        });
            }

            return convertView;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        class WordHolder {
            TextView wordView;
        }
    }
}
