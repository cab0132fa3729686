// Stand-in for pdfbox-android (com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject),
// handing on to org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject.
package com.tom_roush.pdfbox.pdmodel.graphics.image;

public class PDImageXObject {
    private final org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject image;

    PDImageXObject(org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject image) {
        this.image = image;
    }

    /** The org.apache.pdfbox image this one hands on to. */
    public org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject toPdfBox() {
        return image;
    }
}
