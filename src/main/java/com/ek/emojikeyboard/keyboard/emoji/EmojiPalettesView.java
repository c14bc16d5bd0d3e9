/*
 * Builds the emoji page lazily. checkInit inflates the page into this view once, themes the search
 * icon, and fills an eight-column grid with each distinct emoji code from the application's index.
 * Each cell is an EmojiItemView configured for the current style when it is bound. A tap reads the
 * code back from the cell's tag and commits that single code point through LatinIME's input logic.
 * The search button switches the top panel to its emoji search and sends the key code that leaves
 * the emoji keyboard. Taps do nothing until setLatinIme has been called, and the search also needs
 * setKeyboardActionListener.
 */
package com.ek.emojikeyboard.keyboard.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ek.emojikeyboard.EmojiManager;
import com.ek.emojikeyboard.ImeApplication;
import com.ek.emojikeyboard.LatinIME;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.common.StringUtils;
import com.ek.emojikeyboard.keyboard.KeyboardActionListener;
import com.ek.emojikeyboard.keyboard.internal.EmojiCodes;
import com.ek.emojikeyboard.keyboard.internal.KeyLabelNames;
import com.ek.emojikeyboard.keyboard.internal.KeyVisualAttributes;
import com.ek.emojikeyboard.theme.ThemeManager;
import com.ek.emojikeyboard.ui.Initializer;
import com.ek.emojikeyboard.ui.PalettesHost;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * The emoji page of the palettes, the root of R.layout.emoji_palettes_view: a grid of the emoji in
 * the application's index (EmojiSeeder's names and codes), each drawn in the current emoji style.
 * A tap commits the emoji; the search button hands over to the top panel's emoji search.
 */
public class EmojiPalettesView extends LinearLayout implements View.OnClickListener, Initializer, PalettesHost {
    /**
     * The GridLayoutManager's span count: eight emoji per row.
     */
    private final int columnCount = 8;
    private boolean initialized;
    private ImageButton searchButton;
    private KeyboardActionListener keyboardActionListener;
    private LatinIME latinIme;

    public EmojiPalettesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void checkInit(Context context) {
        // Keeps the page from being inflated a second time into this same parent, which would
        // duplicate the search button and the grid.
        if (initialized) return;
        View root = LayoutInflater.from(getContext()).inflate(R.layout.emoji_palettes_page, this);
        searchButton = (ImageButton) root.findViewById(R.id.search_img);
        // When the theme has no such icon, the layout's own icon stays.
        Drawable searchIconDrawable = ThemeManager.getInstance().loadDrawable("ic_search", true, true);
        if (searchIconDrawable != null) {
            searchButton.setImageDrawable(searchIconDrawable);
        }
        searchButton.setOnClickListener(this);
        RecyclerView grid = (RecyclerView) root.findViewById(R.id.emoji_grid);
        grid.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        // The code list is read once here, so emoji added to the index later are not picked up by
        // this adapter.
        grid.setAdapter(new EmojiGridAdapter(loadCodes()));
        initialized = true;
    }

    /** The seeded codes in seeding order, each once (several names share one emoji). */
    private ArrayList<String> loadCodes() {
        final ImeApplication app = ImeApplication.getInstance();
        // LinkedHashSet keeps first-seen order and drops repeats; for example, names a, b and c
        // with codes X, X and Y give [X, Y].
        final LinkedHashSet<String> codes = new LinkedHashSet<String>();
        for (String name : app.getEmojiNames()) {
            codes.add(app.getEmojiCode(name));
        }
        return new ArrayList<String>(codes);
    }

    @Override
    public void onClick(View v) {
        // Needs both collaborators; before they are set, the tap is ignored.
        if (v == searchButton && latinIme != null && keyboardActionListener != null) {
            // The top panel's search field with label 0, the emoji search; the letters type into it.
            latinIme.changeTopPanelStatus(2);
            latinIme.setCurrentKeyboardTopPanelSearchLabel(0);
            latinIme.clearSearchViewTextValue();
            // Sent as a press and then a release, the way a real key reports itself.
            keyboardActionListener.onCodeInput(LatinIME.CODE_ALPHA_FROM_EMOJI, -1, -1, false);
            keyboardActionListener.onReleaseKey(LatinIME.CODE_ALPHA_FROM_EMOJI, false);
        }
    }

    @Override
    public void startPalettes(String initialSearchQuery, String tabToShow, KeyVisualAttributes keyVisualAttributes, KeyLabelNames keyLabelNames, int minHeight) {
    }

    @Override
    public void stopPalettes() {
    }

    @Override
    public void setKeyboardActionListener(KeyboardActionListener keyboardActionListener) {
        this.keyboardActionListener = keyboardActionListener;
    }

    @Override
    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
    }

    @Override
    public void setLatinIme(LatinIME latinIme) {
        this.latinIme = latinIme;
    }

    /**
     * Reads the emoji style and size once, when the adapter is made, so a style change needs a new
     * adapter.
     */
    private class EmojiGridAdapter extends RecyclerView.Adapter {
        private final ArrayList<String> codes;
        private final boolean systemStyle = EmojiManager.getInstance().isSystemEmojiStyle();
        private final int emojiSize = getResources().getDimensionPixelSize(R.dimen.emoji_palettes_emoji_size);

        private EmojiGridAdapter(ArrayList<String> codes) {
            this.codes = codes;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.emoji_palettes_item, parent, false);
            return new EmojiViewHolder(item);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Configured as the emoji style screen configures its grid items.
            EmojiItemView item = (EmojiItemView) holder.itemView;
            item.setIsSystemEmoji(systemStyle);
            item.setCode(codes.get(position));
            item.refresh();
            item.setIsBigEmoji(false);
            item.setSize(emojiSize);
            // No drawable at all in the system style (setImageBitmap(null) would leave an empty
            // BitmapDrawable), so the item draws the glyph as text.
            if (systemStyle) {
                item.setImageDrawable(null);
            } else {
                item.setImageBitmap(item.getBitmap());
            }
            // The tag carries the code to EmojiViewHolder.onClick, which receives only the view.
            item.setTag(codes.get(position));
            item.invalidate();
        }

        @Override
        public int getItemCount() {
            return codes.size();
        }
    }

    private class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private EmojiViewHolder(View itemView) {
            super(itemView);
            // The listener stays on the item view across recycling; the tag, not the holder's
            // position, names the emoji.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps before setLatinIme are dropped.
            if (latinIme != null) {
                // Decodes the bound code afresh rather than reusing the item's text.
                int codePoint = EmojiCodes.getCodePoint((String) v.getTag());
                latinIme.getInputLogic().commitText(StringUtils.newSingleCodePointString(codePoint), 1);
            }
        }
    }
}
