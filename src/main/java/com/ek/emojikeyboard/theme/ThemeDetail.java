package com.ek.emojikeyboard.theme;

public class ThemeDetail extends ThemeBase {

    /**
     * 主题标题
     */
    private String title;
    /**
     * 主题副标题
     */
    private String subtitle;
    /**
     * 主题预览url
     */
    private String url;
    /**
     * 主题包大小
     */
    private String size;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void clear() {
        super.clear();
        setTitle(null);
        setSubtitle(null);
        setUrl(null);
        setSize(null);
    }
}
