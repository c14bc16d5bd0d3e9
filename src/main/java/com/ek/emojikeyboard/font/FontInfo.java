/*
 * Holds one font's key, vendor, path, family and style, and derives a display label and a brand
 * from them at construction. toDataString packs the same fields into one semicolon-separated
 * string, which other code compares and stores as the font's identity.
 */
package com.ek.emojikeyboard.font;

public class FontInfo {
    public String key = null;
    public String vendor = null;
    public String path = null;
    public String family = null;
    public String style = null;

    /**
     * Built as family-style, so family "Roboto" and style "Bold" give "Roboto-Bold". A null family
     * gives "-Bold", and a null style gives just the family.
     */
    private String label = "";

    /**
     * Copies vendor in the five-argument constructor; only the no-argument constructor leaves it
     * as the empty string.
     */
    private String brand = "";

    public FontInfo() {
    }

    public FontInfo(String key, String vendor, String path, String family,
                    String style) {
        this.key = key;
        this.vendor = vendor;
        this.path = path;
        this.family = family;
        this.style = style;

        StringBuffer sb = new StringBuffer();
        if (family != null) {
            sb.append(this.family);
        }
        if (this.style != null) {
            sb.append("-").append(this.style);
        }
        this.label = sb.toString();

        this.brand=vendor;

    }

    public String getBrand(){

        return this.brand;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    /**
     * The field order is family;style;vendor;key;path; and the string always ends with a
     * semicolon, so "Roboto", "Bold", "KK", "k", "/f.ttf" give "Roboto;Bold;KK;k;/f.ttf;". A null
     * style, key or path is appended as the text "null", while a null vendor drops that field and
     * its separator.
     */
    public String toDataString() {
        StringBuffer sb = new StringBuffer();
        if (family != null) {
            sb.append(this.family);
        }
        sb.append(";").append(this.style);
        if (vendor != null) {
            sb.append(";").append(this.vendor);
        }
        sb.append(";").append(this.key);
        sb.append(";").append(this.path);
        sb.append(";");
        return sb.toString();
    }
}
