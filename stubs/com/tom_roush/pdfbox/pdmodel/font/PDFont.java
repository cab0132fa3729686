// Stand-in for pdfbox-android (com.tom_roush.pdfbox.pdmodel.font.PDFont), handing on to
// org.apache.pdfbox.pdmodel.font.PDFont.
package com.tom_roush.pdfbox.pdmodel.font;

import java.io.IOException;

public abstract class PDFont {
    private final org.apache.pdfbox.pdmodel.font.PDFont font;

    PDFont(org.apache.pdfbox.pdmodel.font.PDFont font) {
        this.font = font;
    }

    /** The org.apache.pdfbox font this one hands on to. */
    public org.apache.pdfbox.pdmodel.font.PDFont toPdfBox() {
        return font;
    }

    /** Width in thousandths of the font size. */
    public float getStringWidth(String text) throws IOException {
        return font.getStringWidth(text);
    }
}
