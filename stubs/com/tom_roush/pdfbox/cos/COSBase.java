// Stand-in for pdfbox-android (com.tom_roush.pdfbox.cos.COSBase), handing on to
// org.apache.pdfbox.cos.COSBase: a value of a PDF object.
package com.tom_roush.pdfbox.cos;

public class COSBase {
    final org.apache.pdfbox.cos.COSBase base;

    COSBase(org.apache.pdfbox.cos.COSBase base) {
        this.base = base;
    }

    static COSBase of(org.apache.pdfbox.cos.COSBase base) {
        if (base == null) return null;
        if (base instanceof org.apache.pdfbox.cos.COSName) return new COSName((org.apache.pdfbox.cos.COSName) base);
        if (base instanceof org.apache.pdfbox.cos.COSDictionary) return new COSDictionary((org.apache.pdfbox.cos.COSDictionary) base);
        return new COSBase(base);
    }
}
