/*
 * Runs the keyboard as an Android input method. onCreateInputView inflates InputView and hands
 * this service to each child panel, and onStartInputView rebuilds that view when ThemeManager or
 * ImeApplication flags a change. onCodeInput routes each key either into the top panel's search
 * field (topPanelStatus 2) or through TextComposer and InputLogic into the editor. After each
 * typed key it reads the letters before the cursor and asks SuggestionContext for candidates.
 * SuggestionThread's worker calls getSuggestedWords, and the results return on the main thread
 * through UIHandler into the static lists that the strip and grid read. A space after an unknown
 * word is held back until the corrected candidate arrives.
 */
package com.ek.emojikeyboard;

import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ek.emojikeyboard.event.ComposingEvent;
import com.ek.emojikeyboard.event.TextComposer;
import com.ek.emojikeyboard.giphy.GifSearchView;
import com.ek.emojikeyboard.input.InputData;
import com.ek.emojikeyboard.keyboard.KeyboardActionListener;
import com.ek.emojikeyboard.keyboard.KeyboardSwitcher;
import com.ek.emojikeyboard.keyboard.MainKeyboardView;
import com.ek.emojikeyboard.keyboard.SettingPanelView;
import com.ek.emojikeyboard.outline.InsetsCallbacks;
import com.ek.emojikeyboard.settings.HeightAdjustView;
import com.ek.emojikeyboard.settings.SettingsActivity;
import com.ek.emojikeyboard.settings.SettingsValues;
import com.ek.emojikeyboard.suggestion.SuggestionContext;
import com.ek.emojikeyboard.suggestions.SuggestionStripView;
import com.ek.emojikeyboard.theme.ThemeManager;
import com.ek.emojikeyboard.toppanel.KeyboardTopPanelView;
import com.ek.emojikeyboard.toppanel.SettingTopPanelView;
import com.ek.emojikeyboard.ui.PalettesView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The input method service: the keyboard's start. It builds the input view, wires its parts and
 * sends what the keys type to the editor.
 */
public class LatinIME extends InputMethodService implements KeyboardActionListener {
    /**
     * Function keys use negative codes, and onCodeInput types any code above 0 as a character, so
     * these must stay negative.
     */
    private static final int CODE_SHIFT = -1;
    public static final int CODE_DELETE = -5;
    public static final int CODE_EMOJI = -11;
    public static final int CODE_ALPHA_FROM_EMOJI = -14;
    /**
     * Enter arrives as the newline's code, which is positive, so in search mode it is routed to
     * handleSearchKey along with the letters.
     */
    private static final int CODE_ENTER = '\n';
    /**
     * Caps how far back currentWord looks; a longer run of letters yields only its last 48.
     */
    private static final int MAX_WORD_LENGTH = 48;

    /** The candidates; entry 0 is the typed word. */
    public static SuggestedWords suggestedWords =
            new SuggestedWords(new ArrayList<SuggestedWords.SuggestedWordInfo>());
    /** The candidates the expanded grid shows: suggestedWords without its entry 0. */
    public static ArrayList<String> suggestionWords = new ArrayList<>();
    public static boolean isChooseSuggestionWord;
    /**
     * Set by handleSearchKey once an emoji search runs; it is cleared by any search-field key and
     * by every top panel status change.
     */
    public static boolean isShowEmojiSearchResultView;

    /**
     * Bound to the main looper, so results posted from the worker thread reach the views on the UI
     * thread.
     */
    public final UIHandler mHandler = new UIHandler();

    private final InputLogic inputLogic = new InputLogic(this);
    private final KeyboardSwitcher keyboardSwitcher = new KeyboardSwitcher(this);
    /**
     * Holds text still being composed, such as a dead-key accent waiting for its letter; it is
     * reset at each input start and on enter.
     */
    private final TextComposer textComposer = new TextComposer("");
    /**
     * Handed to TextComposer on every key as its event history; this class itself never reads or
     * clears it.
     */
    private final ArrayList<ComposingEvent> previousEvents = new ArrayList<>();
    /**
     * True while the editor shows composing text. It makes the next showComposingText clear that
     * text even when the composer has become empty.
     */
    private boolean composing;
    private SettingsValues settingsValues;
    private InputView inputView;
    private HeightAdjustView heightAdjustView;
    /**
     * Null until the first onCreateInputView; until then onComputeInsets leaves the insets as the
     * superclass set them.
     */
    private InsetsCallbacks.InsetsListener insetsListener;
    private WordSuggester wordSuggester;
    private SuggestionContext suggestions;
    private SuggestionStripView suggestionStrip;
    private KeyboardTopPanelView topPanel;
    private GifSearchView gifSearchView;
    /** 1: the top panel's button row; 2: its search field, which the keys type into. */
    private int topPanelStatus = 1;
    /** 0: emoji search; 1: GIF search. */
    private int searchLabel;

    /** Shows and hides the expanded suggestion grid (InputView). */
    public interface SuggestionPanelCallback {
        void showSuggestions();

        void hideSuggestions();
    }

    /** Receives the suggestions computed on SuggestionThread's worker and shows them on the main thread. */
    public class UIHandler extends Handler {
        UIHandler() {
            super(Looper.getMainLooper());
        }

        public void showSuggestions(final SuggestedWords words, boolean commit) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The words of an input typed over since are dropped.
                    if (topPanelStatus == 1 && !words.isEmpty() && words.getInfo(0).word.equals(currentWord())) {
                        // Reached only when entry 0 matches the current word: a list for "he" that
                        // arrives after "hel" was typed is dropped, as is any list that arrives
                        // while the search field is open.
                        setSuggestions(words);
                    }
                }
            });
        }

        public void commitSuggestions(final SuggestedWords words) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread, where the space held back by correctsBeforeSpace is
                    // finally typed.
                    commitCorrected(words);
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Settings must be loaded before the first key, because onCodeInput reads settingsValues
        // on every press.
        refreshPreference();
        // The whole word list is read synchronously here, during service creation.
        wordSuggester = new WordSuggester(this);
        suggestions = new SuggestionContext(this);
    }

    @Override
    public void onDestroy() {
        suggestions.quit();
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        ThemeManager.getInstance().setLocale(Locale.getDefault());
        inputView = (InputView) getLayoutInflater().inflate(R.layout.input_view, null);
        inputView.setLatinIme(this);
        topPanel = (KeyboardTopPanelView) inputView.findViewById(R.id.top_panel_view);
        topPanel.setLatinIme(this);
        topPanel.setInputView(inputView);
        ((SettingTopPanelView) inputView.findViewById(R.id.setting_top_panel)).setLatinIme(this);
        SettingPanelView settingPanel = (SettingPanelView) inputView.findViewById(R.id.setting_grid_view);
        settingPanel.setLatinIme(this);
        settingPanel.setInputView(inputView);
        PalettesView palettesView = (PalettesView) inputView.findViewById(R.id.palettes_view);
        palettesView.setKeyboardActionListener(this);
        palettesView.setLatinIme(this);
        suggestionStrip = (SuggestionStripView) inputView.findViewById(R.id.suggestion_strip_view);
        suggestionStrip.setLatinIme(this);
        suggestionStrip.setSuggestionPanelCallback(inputView);
        gifSearchView = (GifSearchView) inputView.findViewById(R.id.gif_search_result);
        gifSearchView.setLatinIme(this);
        // A fresh view starts on the button row, whatever state the view it replaces was in.
        topPanelStatus = 1;
        insetsListener = InsetsCallbacks.createOutlineProvider(inputView);
        // Any old adjuster belonged to the replaced view, so it is forgotten rather than removed.
        heightAdjustView = null;
        keyboardSwitcher.setInputView(inputView);
        return inputView;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // A theme, font or emoji style chosen since the view was built: build it anew.
        if (ThemeManager.isReloadPending() || ImeApplication.isFontChanged() || ImeApplication.isThemeChanged()) {
            // The flags are cleared first, so each change causes one rebuild.
            ThemeManager.setReloadPending(false);
            ImeApplication.setFontChanged(false);
            ImeApplication.setThemeChanged(false);
            // The font is reread before the view is rebuilt, so the new palettes draw with it.
            EmojiManager.getInstance().refresh();
            setInputView(onCreateInputView());
        }
        // Settings are reread at each input start, picking up anything stored since the last read.
        refreshPreference();
        ((MainKeyboardView) inputView.findViewById(R.id.keyboard_view)).setKeyPreviewPopup(
                settingsValues.popupOn, settingsValues.popupDismissDelay);
        // A new editor inherits no pending accent or composing state from the previous one.
        textComposer.reset();
        composing = false;
        hideHeightAdjustView();
        if (topPanelStatus == 2) {
            // A search left open ends with the input it was typed in.
            changeTopPanelStatus(1);
            changeToMainKeyboardView();
            inputView.hideEmojiSearch();
        }
        clearSuggestions();
        keyboardSwitcher.loadKeyboard();
        // Every input starts on the letters, with shift taken from the editor's caps mode at the
        // cursor.
        keyboardSwitcher.getPanelSwitcher().showAlphabetKeyboard(getCurrentAutoCapsState(), getCurrentRecapitalizeState());
    }

    @Override
    public void onComputeInsets(Insets outInsets) {
        super.onComputeInsets(outInsets);
        if (insetsListener != null) {
            insetsListener.onInsetsChanged(outInsets);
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
        // Feedback comes first, so every key vibrates and clicks, including shift, switches and
        // search-field keys.
        if (settingsValues.vibrateOn) {
            VibrationManager.getInstance().vibrate(settingsValues.vibrationDuration);
        }
        if (settingsValues.soundOn) {
            VibrationManager.getInstance().playKeyClick(code, settingsValues.soundVolume);
        }
        // In search mode only characters, enter and delete are redirected; shift and the panel
        // switches still act on the keyboard.
        if (topPanelStatus == 2 && (code > 0 || code == CODE_DELETE)) {
            handleSearchKey(code);
            // Returning here skips updateSuggestions, so typing in the search field never requests
            // candidates.
            keyboardSwitcher.getKeyboardState().update(getCurrentAutoCapsState(), getCurrentRecapitalizeState());
            return;
        }
        switch (code) {
            // Shift and panel switches return early: they change no text, so no candidates are
            // requested and the keyboard state is not updated afterwards.
            case CODE_SHIFT:
                keyboardSwitcher.getKeyboardState().onPressShift();
                return;
            case CODE_EMOJI:
                keyboardSwitcher.getPanelSwitcher().showPalettes();
                return;
            case CODE_ALPHA_FROM_EMOJI:
                keyboardSwitcher.getPanelSwitcher().showAlphabetKeyboard(getCurrentAutoCapsState(), getCurrentRecapitalizeState());
                return;
            case CODE_DELETE:
                handleDelete(x, y);
                break;
            case CODE_ENTER:
                handleEnter();
                break;
            default:
                // When correctsBeforeSpace holds the space back, commitCorrected types it later,
                // so nothing is sent now.
                if (code == ' ' && correctsBeforeSpace()) {
                    return;
                }
                // Unmatched codes of zero or below type nothing, but they still refresh the
                // candidates and the shift state below.
                if (code > 0) {
                    // A combining accent waits for the letter it goes on (DiacriticComposer).
                    boolean deadKey = Character.getType(code) == Character.NON_SPACING_MARK;
                    commitEvent(textComposer.processEvent(previousEvents,
                            ComposingEvent.createKeyEvent(code, code, x, y, deadKey)));
                }
                break;
        }
        updateSuggestions();
        keyboardSwitcher.getKeyboardState().update(getCurrentAutoCapsState(), getCurrentRecapitalizeState());
    }

    @Override
    public void onReleaseKey(int code, boolean withSliding) {
    }

    /** Commits the text of the event and the events chained to it; shows what the composer holds. */
    private void commitEvent(ComposingEvent event) {
        StringBuilder text = new StringBuilder();
        // The composer may return several chained events; their texts are joined and committed as
        // one string.
        for (ComposingEvent e = event; e != null; e = e.nextEvent) {
            text.append(e.getText());
        }
        if (text.length() > 0) {
            // commitText replaces any composing region in the editor, so the editor no longer
            // shows composing text.
            inputLogic.commitText(text, 1);
            composing = false;
        }
        showComposingText();
    }

    private void showComposingText() {
        CharSequence pending = textComposer.getText();
        InputConnection connection = getCurrentInputConnection();
        // The editor is skipped only when nothing is pending and nothing was shown. With composing
        // true and an empty composer, empty composing text is set, which removes the stale accent.
        if (connection != null && (pending.length() > 0 || composing)) {
            connection.setComposingText(pending, 1);
            composing = pending.length() > 0;
        }
    }

    private void handleDelete(int x, int y) {
        // The composer sees delete first. If it consumed the delete (a discarded event), only the
        // composing display is refreshed and no editor text is deleted.
        ComposingEvent event = textComposer.processEvent(previousEvents,
                ComposingEvent.createKeyEvent(-1, CODE_DELETE, x, y, false));
        if (event.isDiscarded()) {
            showComposingText();
            return;
        }
        InputConnection connection = getCurrentInputConnection();
        if (connection == null) {
            return;
        }
        CharSequence selected = connection.getSelectedText(0);
        // A selection is replaced by nothing, deleting it in one press.
        if (selected != null && selected.length() > 0) {
            connection.commitText("", 1);
            return;
        }
        // Two chars are read to detect a surrogate pair, so U+1F600, stored as two chars, goes in
        // one press instead of leaving half a pair behind.
        CharSequence before = connection.getTextBeforeCursor(2, 0);
        int length = before != null && before.length() == 2
                && Character.isSurrogatePair(before.charAt(0), before.charAt(1)) ? 2 : 1;
        connection.deleteSurroundingText(length, 0);
    }

    /** The editor's action, or a new line when it has none. */
    private void handleEnter() {
        // Enter drops any pending accent, and finishComposingText keeps the composing text already
        // shown as ordinary text.
        textComposer.reset();
        InputConnection connection = getCurrentInputConnection();
        EditorInfo info = getCurrentInputEditorInfo();
        if (connection == null || info == null) {
            return;
        }
        connection.finishComposingText();
        composing = false;
        // For example, IME_ACTION_SEARCH runs the editor's search, unless IME_FLAG_NO_ENTER_ACTION
        // asks for a plain new line.
        int action = info.imeOptions & EditorInfo.IME_MASK_ACTION;
        if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0
                && action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED) {
            connection.performEditorAction(action);
        } else {
            inputLogic.commitText("\n", 1);
        }
    }

    /** The editor's capitalisation at the cursor (TextUtils.CAP_MODE_*), 0 for none. */
    public int getCurrentAutoCapsState() {
        InputConnection connection = getCurrentInputConnection();
        EditorInfo info = getCurrentInputEditorInfo();
        // A missing connection or a TYPE_NULL editor reports no caps mode.
        if (connection == null || info == null || info.inputType == InputType.TYPE_NULL) {
            return 0;
        }
        return connection.getCursorCapsMode(info.inputType);
    }

    /** Nothing is ever re-cased, so there is no recapitalisation state. */
    public int getCurrentRecapitalizeState() {
        return 0;
    }

    /** The letters just before the cursor: the word being typed ("" for none). */
    private String currentWord() {
        InputConnection connection = getCurrentInputConnection();
        CharSequence before = connection == null ? null : connection.getTextBeforeCursor(MAX_WORD_LENGTH, 0);
        if (before == null) {
            return "";
        }
        int start = before.length();
        // Walks back over letters only: with "nice day" before the cursor it stops at the space
        // and yields "day"; with "it's" it stops at the apostrophe and yields "s".
        while (start > 0 && Character.isLetter(before.charAt(start - 1))) {
            start--;
        }
        return before.subSequence(start, before.length()).toString();
    }

    /** Asks SuggestionThread for the candidates of the word before the cursor; without one, clears them. */
    private void updateSuggestions() {
        String word = currentWord();
        // A digit, space or punctuation mark just before the cursor gives an empty word, which
        // clears the candidates.
        if (word.length() == 0) {
            clearSuggestions();
        } else {
            suggestions.suggest(new InputData(word), word.length());
        }
    }

    /**
     * With auto-correction on, a space after a word not in the list waits for the candidates
     * (commitCorrected puts the best one in the word's place before the space).
     */
    private boolean correctsBeforeSpace() {
        String word = currentWord();
        // The space is typed at once for known words, empty words and while an accent is pending.
        if (!settingsValues.autoCorrectionOn || word.length() == 0 || wordSuggester.contains(word)
                || textComposer.getText().length() > 0) {
            return false;
        }
        // The answer comes back through UIHandler.commitSuggestions, which calls commitCorrected.
        suggestions.suggestAndCommit(new InputData(word), word.length());
        return true;
    }

    private void commitCorrected(SuggestedWords words) {
        // Entry 0 is checked against the word now before the cursor, so text typed while waiting
        // is not overwritten. With "helo" typed and candidates ["helo", "hello"], the word becomes
        // "hello" and then the space follows; with only entry 0, just the space is typed.
        if (words.size() > 1 && words.getInfo(0).word.equals(currentWord())) {
            replaceWord(words.getInfo(1).word);
        }
        inputLogic.commitText(" ", 1);
        clearSuggestions();
        keyboardSwitcher.getKeyboardState().update(getCurrentAutoCapsState(), getCurrentRecapitalizeState());
    }

    /** The typed word gives way to the given one. */
    private void replaceWord(String word) {
        InputConnection connection = getCurrentInputConnection();
        if (connection != null) {
            connection.beginBatchEdit();
            // Deletes as many chars as the current run of letters, for example 3 for "hel", and
            // then commits the new word. The batch makes the editor see a single change.
            connection.deleteSurroundingText(currentWord().length(), 0);
            connection.commitText(word, 1);
            connection.endBatchEdit();
        }
    }

    /** suggestedWords and, without its entry 0, suggestionWords (what the grid lists). */
    private void setSuggestedWords(SuggestedWords words) {
        suggestedWords = words;
        suggestionWords.clear();
        // Starting at 1 keeps the typed word out of the grid: ["he", "hello", "help"] lists
        // "hello" and "help".
        for (int i = 1; i < words.size(); i++) {
            suggestionWords.add(words.getInfo(i).word);
        }
    }

    private void setSuggestions(SuggestedWords words) {
        setSuggestedWords(words);
        refreshSuggestionStripView();
    }

    /** No candidates: the grid closed and the top panel in the strip's place. */
    private void clearSuggestions() {
        suggestionStrip.dismissMorePanel();
        // The empty list also brings the top panel back, through refreshSuggestionStripView.
        setSuggestions(suggestions.emptyWords);
    }

    /** 1 when a space would put the best candidate in place of the typed word, else -1. */
    private int autoCorrectIndex() {
        // Example: with auto-correction on, candidates ["helo", "hello"] and "helo" not in the
        // list, the result is 1, marking "hello" as what a space applies. A listed word such as
        // "help" gives -1.
        return settingsValues.autoCorrectionOn && suggestedWords.size() > 1
                && !wordSuggester.contains(suggestedWords.getInfo(0).word) ? 1 : -1;
    }

    /** Puts the candidate in place of the typed word; the candidates and their grid go. */
    public void pickSuggestionManually(SuggestedWords.SuggestedWordInfo info) {
        suggestionStrip.dismissMorePanel();
        replaceWord(info.word);
        setSuggestedWords(suggestions.emptyWords);
    }

    /** The strip shows suggestedWords, in the top panel's place while there are any. */
    public void refreshSuggestionStripView() {
        suggestionStrip.setSuggestions(suggestedWords, autoCorrectIndex());
        // The strip and the top panel share the same space: an empty list shows the panel, and any
        // candidate hides it.
        topPanel.setVisibility(suggestedWords.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on SuggestionThread's worker: the candidates of the input SuggestionContext holds (type:
     * SuggestionThread.MSG_SUGGEST_PART or MSG_SUGGEST_APPLY; endOffset: the typed word's length).
     */
    public void getSuggestedWords(int type, int endOffset, WordSuggester.Callback callback) {
        // The word comes from the input that SuggestionContext holds, not from the editor; a null
        // input gives an empty list.
        InputData input = suggestions.composer.getInput();
        callback.onSuggestedWords(wordSuggester.suggest(input == null ? "" : input.word));
    }

    /** The height adjuster over the letters. */
    public void showHeightAdjustView() {
        // Any earlier adjuster is removed first, so repeated calls never stack two.
        hideHeightAdjustView();
        // The letters are shown because the adjuster sits over them.
        keyboardSwitcher.getPanelSwitcher().showAlphabetKeyboard(getCurrentAutoCapsState(), getCurrentRecapitalizeState());
        heightAdjustView = (HeightAdjustView) getLayoutInflater().inflate(R.layout.height_adjust_view, inputView, false);
        heightAdjustView.setLatinIME(this);
        heightAdjustView.setInputView(inputView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to InputView's bottom edge over the keys, at full width and its own height.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        inputView.addView(heightAdjustView, params);
    }

    public void hideHeightAdjustView() {
        if (heightAdjustView != null) {
            inputView.removeView(heightAdjustView);
            heightAdjustView = null;
        }
    }

    /** Builds the letters again at the stored height. */
    public void loadKeyboard() {
        keyboardSwitcher.loadKeyboard();
        // The relayout lets InputView take on the new keyboard height.
        inputView.requestLayout();
    }

    public void closeIme() {
        stopShowingInputView();
        hideWindow();
    }

    /** Tells the system the keyboard goes away. */
    public void stopShowingInputView() {
        hideHeightAdjustView();
        requestHideSelf(0);
    }

    /** SettingsActivity, opened at the given entry. */
    public void launchSettings(String entry) {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("entry", entry);
        // NEW_TASK is needed because the activity is started from a service rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
    }

    /** Reads the settings the setting panel changes. */
    public void refreshPreference() {
        settingsValues = new SettingsValues(PreferenceManager.getDefaultSharedPreferences(this), getResources());
    }

    /** 1: the top panel's button row; 2: its search field. */
    public void changeTopPanelStatus(int status) {
        topPanelStatus = status;
        // Every status change drops the emoji results and the candidates, so the strip does not
        // cover the panel in its new mode.
        isShowEmojiSearchResultView = false;
        clearSuggestions();
        topPanel.setPanelMode(status);
    }

    /** 0: emoji search; 1: GIF search. */
    public void setCurrentKeyboardTopPanelSearchLabel(int label) {
        searchLabel = label;
        ((TextView) topPanel.findViewById(R.id.search_et)).setHint(
                label == 1 ? R.string.search_gif_hint : R.string.search_emoji_hint);
    }

    public void clearSearchViewTextValue() {
        topPanel.clearSearchText();
    }

    /**
     * In the top panel's search field: letters and deletes edit the query; enter runs the emoji
     * search (label 0) or the GIF search (label 1) on it, and the results take the keys' place.
     */
    private void handleSearchKey(int code) {
        // The keys are tapped, so no emoji results cover them.
        isShowEmojiSearchResultView = false;
        if (code == CODE_DELETE) {
            topPanel.deleteSearchChar();
            return;
        }
        if (code != CODE_ENTER) {
            // Character.toChars yields a surrogate pair above U+FFFF, so such a key inserts one
            // whole character.
            topPanel.insertSearchText(new String(Character.toChars(code)));
            return;
        }
        String query = topPanel.getSearchValue();
        if (query == null) {
            return;
        }
        if (searchLabel == 1) {
            // The GIF results take the key area; changeToMainKeyboardView swaps the keys back.
            inputView.findViewById(R.id.keyboard_view).setVisibility(View.GONE);
            gifSearchView.setVisibility(View.VISIBLE);
            gifSearchView.search(query);
        } else {
            inputView.searchEmoji(query);
            isShowEmojiSearchResultView = true;
        }
    }

    /** Whether the GIF search's results show. */
    public boolean isSearchResultViewVisible() {
        return gifSearchView.getVisibility() == View.VISIBLE;
    }

    /** The letters in place of the GIF search's results. */
    public void changeToMainKeyboardView() {
        gifSearchView.setVisibility(View.GONE);
        inputView.findViewById(R.id.keyboard_view).setVisibility(View.VISIBLE);
    }
}
