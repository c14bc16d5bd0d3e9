/*
 * Shows settings, theme and close buttons whose icons follow the current theme. The constructor
 * inflates the layout, makes this view the click listener of all three buttons, and applies the
 * theme icons once. Clicks are ignored until setLatinIme supplies the input method service. The
 * settings button returns to the alphabet keyboard, the close button closes the input method, and
 * the theme button opens the theme screen.
 */
package com.ek.emojikeyboard.toppanel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ek.emojikeyboard.LatinIME;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.theme.CustomKeyTheme;
import com.ek.emojikeyboard.theme.ThemeManager;
import com.ek.emojikeyboard.theme.store.ThemeTabActivity;

public class SettingTopPanelView
  extends RelativeLayout
  implements View.OnClickListener
{
  /**
   * Initialised before the constructor body runs, so applyTheme can use it from the constructor.
   */
  private ThemeManager themeManager = ThemeManager.getInstance();
  private ImageButton settingsButton;
  private ImageButton themeButton;
  private ImageButton closeButton;
  private LatinIME latinIme;
  private boolean needsRefresh;

  public SettingTopPanelView(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    LayoutInflater.from(getContext()).inflate(R.layout.settings_top_panel, this);

    this.settingsButton = ((ImageButton)findViewById(R.id.settings_btn));
    this.themeButton = ((ImageButton)findViewById(R.id.theme_btn));
    this.closeButton = ((ImageButton)findViewById(R.id.close_btn));

    this.settingsButton.setOnClickListener(this);
    this.themeButton.setOnClickListener(this);
    this.closeButton.setOnClickListener(this);


    // applyTheme is private and called only here, so icons are set once, when the view is built.
    applyTheme();
  }

  /**
   * The three theme checks run in order, and the first that holds wins. Material light, material
   * dark and concise each give the settings button its own "_active" icon, and the theme and close
   * buttons go through applyButtonIcon. Any other theme uses applyButtonIcon for all three
   * buttons.
   */
  private void applyTheme()
  {
    if (this.themeManager.isMaterialLight())
    {
      Drawable drawable = this.themeManager.loadDrawable("ic_settings_light_active", true, false);
      if (drawable != null)
      {
        this.settingsButton.setImageDrawable(drawable);
        this.settingsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_top_panel_btn_selector));
      }

      applyButtonIcon(this.themeButton, "theme_key");
      applyButtonIcon(this.closeButton, "close_key");
    }
    else if (this.themeManager.isMaterialDark())
    {
      Drawable drawable = this.themeManager.loadDrawable("ic_settings_dark_active", true, false);
      if (drawable != null)
      {
        this.settingsButton.setImageDrawable(drawable);
        this.settingsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_top_panel_btn_selector));
      }

      applyButtonIcon(this.themeButton, "theme_key");
      applyButtonIcon(this.closeButton, "close_key");
    }
    else if (this.themeManager.isConcise())
    {
      Drawable drawable = this.themeManager.loadDrawable("ic_settings_concise_active", true, false);
      if (drawable != null)
      {
        this.settingsButton.setImageDrawable(drawable);
        this.settingsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_top_panel_btn_selector));
      }

      applyButtonIcon(this.themeButton, "theme_key");
      applyButtonIcon(this.closeButton, "close_key");
    }
    else
    {
      applyButtonIcon(this.settingsButton, "settings_key");
      applyButtonIcon(this.themeButton, "theme_key");
      applyButtonIcon(this.closeButton, "close_key");
    }
  }

  /**
   * Follows the same naming rule as the keyboard top panel, but has no null check on the button
   * and uses this panel's selector background. For example, "close_key" under material light loads
   * "ic_close_light", while under the concise theme it loads plain "ic_close" unless a custom key
   * icon is set.
   */
  private void applyButtonIcon(ImageButton button, String keyName)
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
        button.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_top_panel_btn_selector));
      }
    }
  }

  public void setLatinIme(LatinIME latinIme)
  {
    this.latinIme = latinIme;
  }

  @Override
  public void onClick(View view)
  {
    if (this.latinIme == null)
    {
      return;
    }

    if (view == this.settingsButton)
    {
      // Passes the service's current auto-caps and recapitalize states when it switches back to
      // the alphabet keyboard.
      this.latinIme.getKeyboardSwitcher().getPanelSwitcher().showAlphabetKeyboard(this.latinIme.getCurrentAutoCapsState(), this.latinIme.getCurrentRecapitalizeState());
      this.needsRefresh = false;
    }
    else if (view == this.closeButton)
    {
      this.latinIme.closeIme();
    }
    else if (view == this.themeButton)
    {

      // Opens the theme screen; unlike the keyboard top panel, this logs no analytics event.
      ThemeTabActivity.start(getContext());
    }
  }
}
