/*
 * Theme values for the text colours of auto-correct, suggested, typed and valid typed words, added
 * to the inherited background pair. All are plain strings that are stored and returned with no
 * parsing or checks.
 */
package com.ek.emojikeyboard.theme;

public class ThemeDetail extends ThemeBase {

    private String autoCorrectTextColor;
    private String suggestedTextColor;
    private String typedWordTextColor;
    private String validTypedWordTextColor;

    public String getValidTypedWordTextColor() {
        return validTypedWordTextColor;
    }

    public void setValidTypedWordTextColor(String validTypedWordTextColor) {
        this.validTypedWordTextColor = validTypedWordTextColor;
    }

    public String getAutoCorrectTextColor() {
        return autoCorrectTextColor;
    }

    public void setAutoCorrectTextColor(String autoCorrectTextColor) {
        this.autoCorrectTextColor = autoCorrectTextColor;
    }

    public String getSuggestedTextColor() {
        return suggestedTextColor;
    }

    public void setSuggestedTextColor(String suggestedTextColor) {
        this.suggestedTextColor = suggestedTextColor;
    }

    public String getTypedWordTextColor() {
        return typedWordTextColor;
    }

    public void setTypedWordTextColor(String typedWordTextColor) {
        this.typedWordTextColor = typedWordTextColor;
    }

    @Override
    public void clear() {
        // Calling super first nulls the two background values, and the four text colours follow,
        // so after clear() every getter of this class returns null.
        super.clear();
        setAutoCorrectTextColor(null);
        setSuggestedTextColor(null);
        setTypedWordTextColor(null);
        setValidTypedWordTextColor(null);
    }
}
