// Stand-in for pdfbox-android (com.tom_roush.pdfbox.pdmodel.PDDocumentInformation), handing on to
// org.apache.pdfbox.pdmodel.PDDocumentInformation: the document information dictionary.
package com.tom_roush.pdfbox.pdmodel;

import com.tom_roush.pdfbox.cos.COSDictionary;

/**
 * Gives only the dictionary; pdfbox-android's class also has setters such as setTitle.
 */
public class PDDocumentInformation {
    private final COSDictionary dictionary;

    public PDDocumentInformation(COSDictionary dictionary) {
        this.dictionary = dictionary;
    }

    public COSDictionary getCOSObject() {
        return dictionary;
    }

    org.apache.pdfbox.pdmodel.PDDocumentInformation toPdfBox() {
        return new org.apache.pdfbox.pdmodel.PDDocumentInformation(dictionary.toPdfBox());
    }
}
