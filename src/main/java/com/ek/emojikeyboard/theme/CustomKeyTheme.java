package com.ek.emojikeyboard.theme;

/**
 * A key the theme draws its own way (e.g. "settings_key"): its icon and its normal and pressed
 * backgrounds (ThemeBase's, which createStateDrawable reads), with other looks for other states.
 */
public class CustomKeyTheme extends ThemeBase {
    private String id;
    private String src;
    private String statusName;
    private CustomKeyTheme[] otherStatuses;

    public void setId(String id) {
        this.id = id;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getIconName() {
        return src;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setOtherStatuses(CustomKeyTheme[] otherStatuses) {
        this.otherStatuses = otherStatuses;
    }

    @Override
    public void clear() {
        super.clear();
        id = null;
        src = null;
        statusName = null;
        otherStatuses = null;
    }
}
