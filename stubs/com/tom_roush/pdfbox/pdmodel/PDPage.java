// Stand-in for pdfbox-android (com.tom_roush.pdfbox.pdmodel.PDPage), handing on to
// org.apache.pdfbox.pdmodel.PDPage (US Letter, as there).
package com.tom_roush.pdfbox.pdmodel;

public class PDPage {
    final org.apache.pdfbox.pdmodel.PDPage page = new org.apache.pdfbox.pdmodel.PDPage();

    public PDPage() {
    }
}
