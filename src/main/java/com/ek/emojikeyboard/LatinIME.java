package com.ek.emojikeyboard;

import android.inputmethodservice.InputMethodService;

import com.ek.emojikeyboard.keyboard.KeyboardActionListener;
import com.ek.emojikeyboard.keyboard.KeyboardSwitcher;

import java.util.ArrayList;

/**
 * The input method service: the keyboard's start. It builds the input view and wires its parts.
 * SKELETON: members as their callers use them; [keyboard] gives them their behaviour.
 */
public class LatinIME extends InputMethodService implements KeyboardActionListener {
    /** The candidates; entry 0 is the typed word. */
    public static SuggestedWords suggestedWords;
    /** The candidates the expanded grid shows: suggestedWords without its entry 0. */
    public static ArrayList<String> suggestionWords = new ArrayList<>();
    public static boolean isChooseSuggestionWord;
    public static boolean isShowEmojiSearchResultView;

    public final UIHandler mHandler = new UIHandler();

    private final InputLogic inputLogic = new InputLogic(this);
    private final KeyboardSwitcher keyboardSwitcher = new KeyboardSwitcher(this);

    /** Shows and hides the expanded suggestion grid (InputView). */
    public interface SuggestionPanelCallback {
        void showSuggestions();

        void hideSuggestions();
    }

    /** Receives the suggestions computed on SuggestionThread's worker. */
    public class UIHandler {
        public void showSuggestions(SuggestedWords words, boolean commit) {
        }

        public void commitSuggestions(SuggestedWords words) {
        }
    }

    public InputLogic getInputLogic() {
        return inputLogic;
    }

    public KeyboardSwitcher getKeyboardSwitcher() {
        return keyboardSwitcher;
    }

    @Override
    public void onCodeInput(int code, int x, int y, boolean isKeyRepeat) {
    }

    @Override
    public void onReleaseKey(int code, boolean withSliding) {
    }

    public int getCurrentAutoCapsState() {
        return 0;
    }

    public int getCurrentRecapitalizeState() {
        return 0;
    }

    public void pickSuggestionManually(SuggestedWords.SuggestedWordInfo info) {
    }

    public void refreshSuggestionStripView() {
    }

    public void getSuggestedWords(int type, int endOffset, WordSuggester.Callback callback) {
    }

    public void showHeightAdjustView() {
    }

    public void hideHeightAdjustView() {
    }

    public void loadKeyboard() {
    }

    public void closeIme() {
    }

    public void stopShowingInputView() {
    }

    public void launchSettings(String entry) {
    }

    public void refreshPreference() {
    }

    /** 1: the top panel's button row; 2: its search field. */
    public void changeTopPanelStatus(int status) {
    }

    /** 0: emoji search; 1: GIF search. */
    public void setCurrentKeyboardTopPanelSearchLabel(int label) {
    }

    public void clearSearchViewTextValue() {
    }

    public void switchVisibleView() {
    }

    public boolean isSearchResultViewVisible() {
        return false;
    }

    public void changeToMainKeyboardView() {
    }
}
