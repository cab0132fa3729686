// Stand-in for pdfbox-android (com.tom_roush.pdfbox.cos.COSName), handing on to
// org.apache.pdfbox.cos.COSName: a PDF name value.
package com.tom_roush.pdfbox.cos;

public final class COSName extends COSBase {
    COSName(org.apache.pdfbox.cos.COSName name) {
        super(name);
    }

    public String getName() {
        return ((org.apache.pdfbox.cos.COSName) base).getName();
    }
}
