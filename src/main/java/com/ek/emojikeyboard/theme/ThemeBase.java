package com.ek.emojikeyboard.theme;

public abstract class ThemeBase {
    /**
     * 主题id
     */
    private String themeId;
    /**
     * 版本号
     */
    private String version;

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void clear() {
        setThemeId(null);
        setVersion(null);
    }
}
