// Stand-in for pdfbox-android (com.tom_roush.pdfbox.pdmodel.font.PDType1Font), handing on to
// the standard Type 1 fonts of org.apache.pdfbox.pdmodel.font.PDType1Font.
package com.tom_roush.pdfbox.pdmodel.font;

/**
 * Three of the fourteen standard fonts; pdfbox-android also has Times and Courier.
 */
public class PDType1Font extends PDFont {
    public static final PDType1Font HELVETICA = new PDType1Font(org.apache.pdfbox.pdmodel.font.PDType1Font.HELVETICA);
    public static final PDType1Font HELVETICA_BOLD = new PDType1Font(org.apache.pdfbox.pdmodel.font.PDType1Font.HELVETICA_BOLD);
    public static final PDType1Font HELVETICA_OBLIQUE = new PDType1Font(org.apache.pdfbox.pdmodel.font.PDType1Font.HELVETICA_OBLIQUE);

    private PDType1Font(org.apache.pdfbox.pdmodel.font.PDType1Font font) {
        super(font);
    }
}
