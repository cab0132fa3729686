// Stand-in for pdfbox-android (com.tom_roush.pdfbox.pdmodel.PDDocument), handing on to
// org.apache.pdfbox.pdmodel.PDDocument (2.0.x).
package com.tom_roush.pdfbox.pdmodel;

import com.tom_roush.pdfbox.cos.COSDictionary;

import java.io.File;
import java.io.IOException;

/**
 * Wraps an org.apache.pdfbox document; only these calls hand on, while pdfbox-android's PDDocument
 * also has getPage, removePage and more, and no toPdfBox.
 */
public class PDDocument {
    final org.apache.pdfbox.pdmodel.PDDocument document;

    public PDDocument() {
        this(new org.apache.pdfbox.pdmodel.PDDocument());
    }

    private PDDocument(org.apache.pdfbox.pdmodel.PDDocument document) {
        this.document = document;
    }

    /** The org.apache.pdfbox document this one hands on to. */
    public org.apache.pdfbox.pdmodel.PDDocument toPdfBox() {
        return document;
    }

    public static PDDocument load(File file) throws IOException {
        return new PDDocument(org.apache.pdfbox.pdmodel.PDDocument.load(file));
    }

    public void addPage(PDPage page) {
        document.addPage(page.page);
    }

    public int getNumberOfPages() {
        return document.getNumberOfPages();
    }

    public PDDocumentInformation getDocumentInformation() {
        return new PDDocumentInformation(new COSDictionary(document.getDocumentInformation().getCOSObject()));
    }

    public void setDocumentInformation(PDDocumentInformation information) {
        document.setDocumentInformation(information.toPdfBox());
    }

    public void save(String fileName) throws IOException {
        document.save(fileName);
    }

    public void close() throws IOException {
        document.close();
    }
}
