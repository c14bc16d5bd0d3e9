/*
 * Holds a fixed list of preference key strings in one public static array for code that needs to
 * refer to these settings by key.
 */
package com.ek.emojikeyboard.settings;

public class PreferenceKeys {
    
    /**
     * Keys cover the account name, cloud sync, debug and multitouch switches, keyboard height
     * scale, key preview show-up and dismiss durations and scales, keyboard resizing, the
     * suggestion UI and sliding key input preview; the array is public and not final in content,
     * so callers can change its entries.
     */
    public static final String[] preferenceKeys = {"pref_account_name",
                                                        "pref_enable_cloud_sync",
                                                        "debug_mode",
                                                        "force_non_distinct_multitouch",
                                                        "pref_has_custom_key_preview_animation_params",
                                                        "pref_keyboard_height_scale",
                                                        "pref_key_preview_dismiss_duration",
                                                        "pref_key_preview_dismiss_end_x_scale",
                                                        "pref_key_preview_dismiss_end_y_scale",
                                                        "pref_key_preview_show_up_duration",
                                                        "pref_key_preview_show_up_start_x_scale",
                                                        "pref_key_preview_show_up_start_y_scale",
                                                        "pref_resize_keyboard",
                                                        "pref_should_show_lxx_suggestion_ui",
                                                        "pref_sliding_key_input_preview",
                                                        };
}
