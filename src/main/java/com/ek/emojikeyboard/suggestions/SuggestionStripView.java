/*
 * Shows up to three candidates from the latest SuggestedWords in fixed text views, coloured by the
 * theme. The more button shows only when there are more words than views. A tap on a word hands
 * that candidate to LatinIME and then asks it to refresh the strip. A tap on the more button
 * toggles the panel through the callback, and showingMorePanel records which way it was toggled;
 * setSuggestions clears that flag without calling the callback. Taps do nothing until setLatinIme
 * and setSuggestionPanelCallback have been called.
 */
package com.ek.emojikeyboard.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ek.emojikeyboard.LatinIME;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.SuggestedWords;
import com.ek.emojikeyboard.theme.ThemeDetail;
import com.ek.emojikeyboard.theme.ThemeManager;

/**
 * The strip of candidate words above the keyboard: the typed word and the first candidates; a tap
 * picks one. Its more button opens the panel of more words, InputView's grid of all candidates.
 */
public class SuggestionStripView extends RelativeLayout implements View.OnClickListener {
    /**
     * Three slots, so the more button appears from the fourth word onward.
     */
    private final TextView[] wordViews = new TextView[3];
    private final View moreButton;
    private LatinIME latinIme;
    private LatinIME.SuggestionPanelCallback panelCallback;
    private SuggestedWords words;
    private boolean showingMorePanel;

    public SuggestionStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.suggestion_strip, this);
        wordViews[0] = (TextView) findViewById(R.id.suggestion_0);
        wordViews[1] = (TextView) findViewById(R.id.suggestion_1);
        wordViews[2] = (TextView) findViewById(R.id.suggestion_2);
        moreButton = findViewById(R.id.more_suggestions);
        for (TextView view : wordViews) {
            view.setOnClickListener(this);
        }
        moreButton.setOnClickListener(this);
    }

    public void setLatinIme(LatinIME latinIme) {
        this.latinIme = latinIme;
    }

    public void setSuggestionPanelCallback(LatinIME.SuggestionPanelCallback panelCallback) {
        this.panelCallback = panelCallback;
    }

    /**
     * Shows the first words; the one at autoCorrectIndex (-1: none) is what a space commits. Colours
     * come from the theme's SuggestionStrip (typed word, auto-correction, other candidates).
     */
    public void setSuggestions(SuggestedWords words, int autoCorrectIndex) {
        this.words = words;
        showingMorePanel = false;
        ThemeDetail colors = ThemeManager.getInstance().getSuggestionTheme();
        for (int i = 0; i < wordViews.length; i++) {
            // Slots past the end of the list are blanked, so a shorter list leaves no stale words;
            // for example, two words leave slot 2 empty.
            wordViews[i].setText(i < words.size() ? words.getInfo(i).word : "");
            if (colors != null) {
                // Slot 0 always gets the typed word's colour, even when autoCorrectIndex is 0.
                // With autoCorrectIndex 1, slot 1 gets the auto-correct colour and slot 2 the
                // plain one.
                int color = ThemeManager.parseColor(i == 0 ? colors.getTypedWordTextColor()
                        : i == autoCorrectIndex ? colors.getAutoCorrectTextColor() : colors.getSuggestedTextColor());
                // When parseColor returns -2, the view keeps its current colour.
                if (color != -2) {
                    wordViews[i].setTextColor(color);
                }
            }
        }
        // INVISIBLE rather than GONE, so the button keeps its space in the layout.
        moreButton.setVisibility(words.size() > wordViews.length ? VISIBLE : INVISIBLE);
    }

    public boolean isShowingMorePanel() {
        return showingMorePanel;
    }

    public void dismissMorePanel() {
        // Acts only when the panel was opened, so hideSuggestions is not sent twice in a row.
        if (showingMorePanel) {
            showingMorePanel = false;
            panelCallback.hideSuggestions();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == moreButton) {
            // A toggle: the second tap closes what the first tap opened.
            if (showingMorePanel) {
                dismissMorePanel();
            } else if (panelCallback != null) {
                showingMorePanel = true;
                panelCallback.showSuggestions();
            }
            return;
        }
        for (int i = 0; i < wordViews.length; i++) {
            // The slot must hold a word, so an empty slot left by a short list ignores taps.
            if (view == wordViews[i] && latinIme != null && words != null && i < words.size()) {
                latinIme.pickSuggestionManually(words.getInfo(i));
                // Refreshes after the pick, so the strip shows LatinIME's state after it has taken
                // the word.
                latinIme.refreshSuggestionStripView();
            }
        }
    }
}
