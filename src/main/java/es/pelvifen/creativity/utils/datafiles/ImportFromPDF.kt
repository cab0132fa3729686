/*
 * Loads a PDF from the external-storage PDF folder with PdfBox and returns the Base64-decoded name
 * stored in its information dictionary under ExportToPDF.FILE_DATA_KEY. Missing files and read
 * errors come back as fixed message strings instead of exceptions.
 */
package es.pelvifen.creativity.utils.datafiles

import android.os.Environment
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.pdmodel.PDDocument
import es.pelvifen.creativity.utils.constants.Endpoints
import java.io.File

object ImportFromPDF {
    fun importJsonStringFromPDF(fileName: String): String {
        val dir = File(
            Environment.getExternalStorageDirectory()
                .toString() + Endpoints.CREATIVITY_FOLDER + Endpoints.PDF_FILES
        )
        if (!dir.exists()) dir.mkdir()
        // Maps "notes.crty" to "notes.pdf"; a name without that extension just gains ".pdf".
        val fileDir = File(dir, fileName.replace(".crty", "") + ".pdf")
        var fileString = "File does not exists"
        if (fileDir.exists()) {
            try {
                val doc: PDDocument = PDDocument.load(fileDir)
                try {
                    val info = doc.documentInformation
                    // The value must be a COSName; anything else throws and yields "Can not import
                    // data".
                    fileString = EncodingString.decodePdfString(
                        ((info.cosObject.getDictionaryObject(ExportToPDF.FILE_DATA_KEY) as COSName).name.toString())
                    )
                } finally {
                    doc.close()
                }
            } catch (e: Exception) {
                fileString = "Can not import data"
            }
        }
        return fileString
    }
}
