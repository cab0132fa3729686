// Stand-in for pdfbox-android (com.tom_roush.pdfbox.cos.COSDictionary), handing on to
// org.apache.pdfbox.cos.COSDictionary.
package com.tom_roush.pdfbox.cos;

public class COSDictionary extends COSBase {
    public COSDictionary() {
        this(new org.apache.pdfbox.cos.COSDictionary());
    }

    public COSDictionary(org.apache.pdfbox.cos.COSDictionary dictionary) {
        super(dictionary);
    }

    /** The org.apache.pdfbox dictionary this one hands on to. */
    public org.apache.pdfbox.cos.COSDictionary toPdfBox() {
        return (org.apache.pdfbox.cos.COSDictionary) base;
    }

    public void setName(String key, String value) {
        toPdfBox().setName(key, value);
    }

    public COSBase getDictionaryObject(String key) {
        return COSBase.of(toPdfBox().getDictionaryObject(key));
    }
}
