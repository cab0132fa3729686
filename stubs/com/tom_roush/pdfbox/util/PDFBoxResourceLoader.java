// Stand-in for pdfbox-android (com.tom_roush.pdfbox.util.PDFBoxResourceLoader): on Android it
// makes the library's resources readable through the Context; org.apache.pdfbox reads them from
// its own jar, so there is nothing to do.
package com.tom_roush.pdfbox.util;

import android.content.Context;

public final class PDFBoxResourceLoader {
    private PDFBoxResourceLoader() {
    }

    public static void init(Context context) {
    }
}
