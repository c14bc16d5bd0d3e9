package com.ek.emojikeyboard.theme;

public class ThemeSpec extends ThemeBase {

    /**
     * 预览图URL
     */
    private String previewUrl;
    /**
     * 主题包名
     */
    private String packageName;
    /**
     * 主题英文名称
     */
    private String themeNameEn;
    /**
     * 下载主题zip包路径
     */
    private String zipUrl;
    /**
     * 主题图标本地存放路径
     */
    private String iconPath;


    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getThemeNameEn() {
        return themeNameEn;
    }

    public void setThemeNameEn(String themeNameEn) {
        this.themeNameEn = themeNameEn;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    @Override
    public void clear() {
        super.clear();
        setPreviewUrl(null);
        setPackageName(null);
        setThemeNameEn(null);
        setZipUrl(null);
        setIconPath(null);
    }
}
