/*
 * Shows a strip above the keyboard in one of two modes: a row of settings, theme and close buttons
 * (mode 1), or a search field with back and clear buttons (mode 2). setPanelMode swaps which group
 * is visible, then initButtons looks up that mode's views and attaches this view as their click
 * listener, then refreshIcons loads theme icons for them. Clicks are ignored until setLatinIme
 * supplies the input method service, and the back, clear and search-field clicks also use the
 * InputView given to setInputView. The search-text methods edit the field directly and do nothing
 * until mode 2 has been set up at least once.
 */
package com.ek.emojikeyboard.toppanel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.analytics.agent.AnalyticsAgent;
import com.ek.emojikeyboard.InputView;
import com.ek.emojikeyboard.LatinIME;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.theme.CustomKeyTheme;
import com.ek.emojikeyboard.theme.ThemeManager;
import com.ek.emojikeyboard.theme.ThemeSpec;
import com.ek.emojikeyboard.theme.store.ThemeTabActivity;
import com.rengwuxian.materialedittext.MaterialEditText;

public class KeyboardTopPanelView
  extends RelativeLayout
  implements View.OnClickListener, View.OnLongClickListener
{
  /**
   * Assigned only when mode 2 is set up, and not cleared when switching back to mode 1, so the
   * search-text methods keep acting on it after that.
   */
  private MaterialEditText searchEditText;
  private Context context;
  private ImageButton clearButton;
  private ImageButton backButton;
  // 1 = button row, 2 = search field
  private int panelMode = 1;
  private LatinIME latinIme;
  private ImageButton settingsButton;
  private ImageButton themeButton;
  private ImageButton closeButton;
  private ThemeManager themeManager;

  public KeyboardTopPanelView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    this.themeManager = ThemeManager.getInstance();
    LayoutInflater.from(getContext()).inflate(R.layout.keyboard_top_panel, this);
    // Runs after inflation because setPanelMode and initButtons look up views from the inflated
    // layout.
    setPanelMode(1);
  }

  public void setInputView(InputView inputView)
  {
	  this.inputView = inputView;
  }

  /**
   * A value other than 1 or 2 is stored, but it changes no visibility and makes initButtons and
   * refreshIcons do nothing.
   */
  public void setPanelMode(int mode)
  {
    this.panelMode = mode;

    if (this.panelMode == 1)
    {
      findViewById(R.id.top_panel_search).setVisibility(View.GONE);
      findViewById(R.id.top_panel_buttons).setVisibility(View.VISIBLE);
    }
    else if (this.panelMode == 2)
    {
      findViewById(R.id.top_panel_buttons).setVisibility(GONE);
      findViewById(R.id.top_panel_search).setVisibility(View.VISIBLE);
    }

    // Runs on every mode change, so views are fetched again and listeners attached again;
    // repeating this has no extra effect.
    initButtons();
  }

  private void initButtons()
  {
    if (this.panelMode == 1)
    {
      this.settingsButton = ((ImageButton)findViewById(R.id.settings_btn));
      this.themeButton = ((ImageButton)findViewById(R.id.theme_btn));
      this.closeButton = ((ImageButton)findViewById(R.id.close_btn));

      this.settingsButton.setOnClickListener(this);
      this.closeButton.setOnClickListener(this);
      this.themeButton.setOnClickListener(this);
    }
    else if (this.panelMode == 2)
    {
      this.backButton = ((ImageButton)findViewById(R.id.back_btn));
      this.clearButton = ((ImageButton)findViewById(R.id.clear_btn));
      this.searchEditText = ((MaterialEditText)findViewById(R.id.search_et));
      this.searchEditText.setFocusable(true);
      // Moves focus to the field as it is shown, so typed input targets it at once.
      this.searchEditText.requestFocus();
      this.searchEditText.setOnClickListener(this);

      ThemeSpec themeSpec = this.themeManager.getKeyTheme();
      if (themeSpec != null)
      {
        int textColor = ThemeManager.parseColor(themeSpec.getTextColor());
        // A parseColor result of -2 skips the text and underline tint, leaving the field's own
        // colours.
        if (textColor != -2)
        {
          this.searchEditText.setTextColor(textColor);
          this.searchEditText.setUnderlineColor(textColor);
        }

        int hint = ThemeManager.parseColor(themeSpec.getHintTextColor());
        if (hint != -2)
        {
          // Keeps the theme hint colour's red, green and blue but sets alpha to 80 of 255; for
          // example, a hint of 0xFF336699 becomes 0x50336699, a faint version of the same colour.
          int red = Color.red(hint);
          int blue = Color.blue(hint);
          int green = Color.green(hint);
          this.searchEditText.setHintTextColor(Color.argb(80, red, green, blue));
        }
      }

      // Only vertical padding comes from dimensions; left and right are zero.
      this.searchEditText.setPaddings(0, getResources().getDimensionPixelOffset(R.dimen.search_padding_top), 0, getResources().getDimensionPixelOffset(R.dimen.search_padding_bottom));

      this.backButton.setOnClickListener(this);
      this.clearButton.setOnClickListener(this);

    }

    // Called last because it reads the button fields this method just assigned.
    refreshIcons();
  }

  private void refreshIcons()
  {
    if (this.panelMode == 1)
    {
      applyButtonIcon(this.settingsButton, "settings_key");
      applyButtonIcon(this.themeButton, "theme_key");
      applyButtonIcon(this.closeButton, "close_key");
    }
    else if (this.panelMode == 2)
    {
      ThemeSpec themeSpec = this.themeManager.getKeyTheme();
      // textColor stays 0 when there is no key theme or it gives no text colour, and then the
      // back and clear icons keep their layout images.
      int textColor = 0;

      if (themeSpec != null && themeSpec.getTextColor() != null)
      {
        textColor = ThemeManager.parseColor(themeSpec.getTextColor());
      }

      if (textColor != 0)
      {
        Drawable backDrawable = this.themeManager.loadDrawable("ic_back", true, true);
        if (backDrawable != null)
        {
          // SRC_IN keeps the icon's shape from its alpha channel and fills it with the theme text
          // colour.
          backDrawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
          this.backButton.setImageDrawable(backDrawable);
          this.backButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.keyboard_top_panel_btn_selector));
        }

        Drawable clearDrawable = this.themeManager.loadDrawable("ic_clear", true, true);
        if (clearDrawable != null)
        {
          clearDrawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
          this.clearButton.setImageDrawable(clearDrawable);
          this.clearButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.keyboard_top_panel_btn_selector));
        }

      }

    }

  }

  /**
   * Uses the custom key's icon name if the theme gives one; otherwise builds "ic_" plus the key
   * name with "_key" removed, adding "_light" or "_dark" for the two material themes. For example,
   * "settings_key" under the material dark theme loads "ic_settings_dark", and under any other
   * theme it loads "ic_settings". A null button or an empty theme name leaves the button
   * unchanged, and a null drawable keeps the layout's image.
   */
  private void applyButtonIcon(ImageButton button, String keyName)
  {
    if (button != null)
    {
      CustomKeyTheme customKeyTheme = this.themeManager.getCustomKey(keyName);
      String themeName = this.themeManager.getThemeName();
      if (!TextUtils.isEmpty(themeName))
      {
        Drawable drawable;
        if ((customKeyTheme != null) && (!TextUtils.isEmpty(customKeyTheme.getIconName())))
        {
          drawable = this.themeManager.loadDrawable(customKeyTheme.getIconName(), true, false);
        }
        else
        {
          keyName = keyName.replace("_key", "");
          String iconName = "ic_" + keyName;
          if (themeName.equals(getContext().getString(R.string.keyboard_theme_material_light)))
          {
            iconName = iconName + "_light";
          }
          else if (themeName.equals(getContext().getString(R.string.keyboard_theme_material_dark)))
          {
            iconName = iconName + "_dark";
          }
          drawable = this.themeManager.loadDrawable(iconName, true, false);
        }
        if (drawable != null)
        {
          button.setImageDrawable(drawable);
          button.setBackgroundDrawable(getResources().getDrawable(R.drawable.keyboard_top_panel_btn_selector));
        }
      }
    }
  }

  public void setLatinIme(LatinIME latinIme)
  {
    this.latinIme = latinIme;
  }

  public void refresh()
  {
  }

  @Override
  public void onClick(View view)
  {
    // Clicks do nothing until setLatinIme has been called.
    if (this.latinIme == null)
    {
      return;
    }

    if (view == this.settingsButton)
    {
      this.latinIme.getKeyboardSwitcher().getPanelSwitcher().showSettingsPanel();
      // Sends a broadcast with the action "refreshSettingButtonStatus" after opening the settings
      // panel, for any receiver registered for that action.
      getContext().sendBroadcast(new Intent("refreshSettingButtonStatus"));

      AnalyticsAgent.onEvent(this.context, "main_click_menu");
    }
    else if (view == this.closeButton)
    {
      // Closes in this order: stop showing the input view, hide the window, then finish the input.
      this.latinIme.stopShowingInputView();
      this.latinIme.hideWindow();
      this.latinIme.onFinishInput();

    }
    else if (view == this.themeButton)
    {
      ThemeTabActivity.start(getContext());
      AnalyticsAgent.onEvent(this.context, "main_click_theme");
    }
    else if (view == this.backButton)
    {
      // Puts the service's top panel back in mode 1, returns to the main keyboard, resets the
      // search label to 0, hides emoji search and empties the field.
      this.latinIme.changeTopPanelStatus(1);
      this.latinIme.changeToMainKeyboardView();
      this.latinIme.setCurrentKeyboardTopPanelSearchLabel(0);
	  inputView.hideEmojiSearch();

      clearSearchText();

    }
    else if (view == this.clearButton)
    {
      // Leaves the search result view only when it is showing; emoji search is hidden and the
      // field emptied in either case.
      if (this.latinIme.isSearchResultViewVisible())
      {
        this.latinIme.changeToMainKeyboardView();
      }

      inputView.hideEmojiSearch();
      clearSearchText();

    }
    else if (view == this.searchEditText)
    {
      // Tapping the field while results are showing clears it and returns to the main keyboard;
      // otherwise, if emoji search results are showing, it clears it and hides them; otherwise
      // nothing happens.
      if (this.latinIme.isSearchResultViewVisible())
      {
        clearSearchText();
        this.latinIme.changeToMainKeyboardView();
      }
      else if (LatinIME.isShowEmojiSearchResultView)
      {
        clearSearchText();
        inputView.hideEmojiSearch();
      }
    }
  }

  @Override
  public boolean onLongClick(View view)
  {
    // Returning true marks the long press as handled.
    return true;
  }
  /**
   * Replaces the whole field with the lowercased text; null or empty text leaves the field as it
   * is rather than clearing it.
   */
  public void setSearchText(String text)
  {
    if ((this.searchEditText != null) && (!TextUtils.isEmpty(text)))
    {
      Editable editableText = this.searchEditText.getText();
      editableText.clear();
      editableText.append(text.toLowerCase());
    }
  }
  /**
   * Inserts lowercased text at the selection start; for example, "AB" at position 3 of "smile"
   * gives "smiable".
   */
  public void insertSearchText(String text)
  {
    if ((this.searchEditText != null) && (!TextUtils.isEmpty(text)))
    {
      int selectionStart = this.searchEditText.getSelectionStart();
      Editable editableText = this.searchEditText.getText();
      editableText.insert(selectionStart, text.toLowerCase());
    }
  }

  /**
   * Removes the one character before the selection start. A field with nothing before the
   * selection start is left alone.
   */
  public void deleteSearchChar()
  {
    if ((this.searchEditText != null) && (this.searchEditText.getSelectionStart() >= 1))
    {
      int selectionStart = this.searchEditText.getSelectionStart();
      Editable editableText = this.searchEditText.getText();
      editableText.delete(selectionStart - 1, selectionStart);
    }
  }

  /**
   * Returns null rather than an empty string when the field is empty or not yet set up.
   */
  public String getSearchValue()
  {
    if ((this.searchEditText != null) && (this.searchEditText.length() >= 1))
    {
      return this.searchEditText.getText().toString();
    }
    return null;
  }

  public void clearSearchText()
  {
    if (this.searchEditText != null)
    {
      this.searchEditText.setText("");
    }
  }
  /**
   * Set by setInputView; the back and clear buttons and the search field use it on click to hide
   * emoji search.
   */
  private InputView inputView;
}
