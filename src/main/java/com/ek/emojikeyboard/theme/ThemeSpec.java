/*
 * Theme values for the preview background and for the text, hint, preview and function text
 * colours, stored as unchecked strings alongside the inherited background and pressed background.
 */
package com.ek.emojikeyboard.theme;

public class ThemeSpec extends ThemeBase {

    private String previewBackground;
    private String textColor;
    private String hintTextColor;
    private String previewTextColor;
    private String functionTextColor;


    public String getPreviewBackground() {
        return previewBackground;
    }

    public void setPreviewBackground(String previewBackground) {
        this.previewBackground = previewBackground;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getHintTextColor() {
        return hintTextColor;
    }

    public void setHintTextColor(String hintTextColor) {
        this.hintTextColor = hintTextColor;
    }

    public String getPreviewTextColor() {
        return previewTextColor;
    }

    public void setPreviewTextColor(String previewTextColor) {
        this.previewTextColor = previewTextColor;
    }

    public String getFunctionTextColor() {
        return functionTextColor;
    }

    public void setFunctionTextColor(String functionTextColor) {
        this.functionTextColor = functionTextColor;
    }

    @Override
    public void clear() {
        // The chain to ThemeBase means one clear() call nulls all seven values; a field added here
        // must also be nulled below to keep that rule.
        super.clear();
        setPreviewBackground(null);
        setTextColor(null);
        setHintTextColor(null);
        setPreviewTextColor(null);
        setFunctionTextColor(null);
    }
}
