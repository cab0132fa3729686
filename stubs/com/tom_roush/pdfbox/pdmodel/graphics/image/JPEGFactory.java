// Stand-in for pdfbox-android (com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory), handing
// on to org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory.
package com.tom_roush.pdfbox.pdmodel.graphics.image;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.IOException;
import java.io.InputStream;

public final class JPEGFactory {
    private JPEGFactory() {
    }

    public static PDImageXObject createFromStream(PDDocument document, InputStream stream) throws IOException {
        return new PDImageXObject(org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory.createFromStream(document.toPdfBox(), stream));
    }
}
