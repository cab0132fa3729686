// Stand-in for pdfbox-android (com.tom_roush.pdfbox.pdmodel.PDPageContentStream), handing on to
// org.apache.pdfbox.pdmodel.PDPageContentStream: moveTextPositionByAmount is newLineAtOffset there
// and drawString is showText (which throws IllegalArgumentException for a character the font lacks).
package com.tom_roush.pdfbox.pdmodel;

import com.tom_roush.pdfbox.pdmodel.font.PDFont;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.IOException;

/**
 * Only the old names moveTextPositionByAmount and drawString are here; pdfbox-android also offers
 * newLineAtOffset, showText and line drawing.
 */
public final class PDPageContentStream {
    private final org.apache.pdfbox.pdmodel.PDPageContentStream stream;

    public PDPageContentStream(PDDocument document, PDPage sourcePage) throws IOException {
        stream = new org.apache.pdfbox.pdmodel.PDPageContentStream(document.document, sourcePage.page);
    }

    public void drawImage(PDImageXObject image, float x, float y, float width, float height) throws IOException {
        stream.drawImage(image.toPdfBox(), x, y, width, height);
    }

    public void setFont(PDFont font, float fontSize) throws IOException {
        stream.setFont(font.toPdfBox(), fontSize);
    }

    public void beginText() throws IOException {
        stream.beginText();
    }

    public void endText() throws IOException {
        stream.endText();
    }

    public void moveTextPositionByAmount(float tx, float ty) throws IOException {
        stream.newLineAtOffset(tx, ty);
    }

    public void drawString(String text) throws IOException {
        stream.showText(text);
    }

    public void close() throws IOException {
        stream.close();
    }
}
