/*
 * Writes a creativity session to a PDF file in a folder on external storage. The page starts with
 * a header of the technique icon, the technique name, the app name and icon, and the topic; then
 * come the idea lines and section headers, a page number, and a footer with the file name and
 * date. The session JSON is stored in the document information. createPDF keeps the document and
 * the current content stream in the object's shared fields doc and content, and the helpers draw
 * through those fields, so they only work while createPDF is running. Heights are y coordinates
 * measured from the page bottom: each drawing step returns the next, lower y, and checkEndOfPage
 * starts a new page once y drops below a floor.
 */
package es.pelvifen.creativity.utils.datafiles

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.util.Log

import com.tom_roush.pdfbox.cos.COSDictionary
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDDocumentInformation
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDFont
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject
import com.tom_roush.pdfbox.util.PDFBoxResourceLoader

import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.PDFIdeaLine
import es.pelvifen.creativity.utils.constants.Endpoints
import es.pelvifen.creativity.utils.constants.PDFTextTypes

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

object ExportToPDF {

    /**
     * Name of the document-information entry that holds the encoded session JSON.
     */
    internal val FILE_DATA_KEY = "FILE_DATA"

    /**
     * success is false only when createPDF catches an IOException; hasEncodingErrors carries
     * mErrorsEncoding.
     */
    interface ExportPDFCallback {
        fun fileCreated(success: Boolean, hasEncodingErrors: Boolean)
    }

    /**
     * Page width in points, used by drawRightGravity to right-align text.
     */
    val PAGE_WIDTH = 595
    val PAGE_HEIGHT = 842

    /**
     * Both are set by createPDF, and checkEndOfPage replaces content on every new page, so helpers
     * must read the field each time instead of holding a reference.
     */
    internal lateinit var doc: PDDocument
    internal lateinit var content: PDPageContentStream
    /**
     * Reset at the start of each createPDF and set by any helper that catches a drawing exception,
     * so the callback can report partial output.
     */
    var mErrorsEncoding = false

    fun createPDF(context: Context, technique: Techniques, filename: String, topic: String, ideas: MutableList<PDFIdeaLine>, lastModified: String, fileJson: String, callback: ExportPDFCallback) {
        mErrorsEncoding = false
        val dest = Environment.getExternalStorageDirectory().toString() + Endpoints.CREATIVITY_FOLDER + Endpoints.PDF_FILES
        val outputFolder = File(dest)
        // mkdir creates only the last folder of dest, so its parent folders must already exist.
        if (!outputFolder.exists()) {
            outputFolder.mkdir()
        }

        // For example, "session.crty" becomes "session.pdf", and every ".crty" in the name is
        // removed.
        val pdfFile = File(outputFolder, filename.replace(".crty", "") + ".pdf")
        try {
            // pdfbox-android must be initialised with a Context before documents and fonts are
            // used.
            PDFBoxResourceLoader.init(context)
            doc = PDDocument()

            val page = PDPage()
            doc.addPage(page)

            content = PDPageContentStream(doc, page)
            // Header layout around y 720: the technique icon at y 730, the title at 746, the app
            // name at 733, and the app icon at x 550 (595 - 45), y 745.
            var height = 720

            var image: PDImageXObject = getImageXObject(context, PDFIdeaLine.getTecIcon(technique))
            content.drawImage(image, 40f, (height + 10).toFloat(), 40f, 40f)
            drawSimpleLine(PDFTextTypes.TEC_TITLE, Techniques.getTecName(context, technique), height + 26)
            image = getImageXObject(context, R.drawable.splash_image_white_bg)
            content.drawImage(image, (PAGE_WIDTH - 45).toFloat(), (height + 25).toFloat(), 25f, 25f)
            drawSimpleLine(PDFTextTypes.APP_NAME, "Creativity", height + 13)
            height -= 20


            if (topic.isNotEmpty()) {
                // Topic text starts at y 690 (700 - 10) and can wrap over several lines.
                height = drawLine(PDFTextTypes.TOPIC, context.getString(R.string.tema) + ": " + topic, height - 10)
            }
            height -= 4

            // Gaps between items come from these decrements: 8 points for a separator, and 25
            // before plus 2 after a section header.
            for (line in ideas) {
                if (line.type == PDFIdeaLine.LineType.SEPARATOR) {
                    height -= 8
                } else if (line.type == PDFIdeaLine.LineType.IDEA) {
                    // Each newline-separated part is wrapped as its own paragraph; bold attribute
                    // and question lines are not split on newlines.
                    val ideaLines = line.text.split("\n")
                    for (ideaLine in ideaLines) {
                        height = drawLine(PDFTextTypes.IDEA, ideaLine, height)
                    }
                } else if ((line.type == PDFIdeaLine.LineType.ATTRIBUTE) || (line.type == PDFIdeaLine.LineType.QUESTION)) {
                    height = drawLine(PDFTextTypes.IDEA_BOLD, line.text, height)
                } else if (line.type == PDFIdeaLine.LineType.SECTION_HEADER) {
                    height -= 25
                    val paragraph = PDFTextTypes.paragraphData(PDFTextTypes.TEC_SECTION_TITLE)
                    // A floor of 100 instead of 70 moves a section header to a new page earlier
                    // than plain text.
                    height = checkEndOfPage(height, 100, paragraph.font, paragraph.fontSize)
                    image = getImageXObject(context, PDFIdeaLine.getSectionIconByKey(line.text))
                    content.drawImage(image, 72f, height.toFloat(), 25f, 25f)

                    if (technique == Techniques.SIX_THINKING_HATS) {
                        // The title sits above the subtitle; only the subtitle moves the height on
                        drawLine(PDFTextTypes.TEC_SECTION_TITLE, context.getString(PDFIdeaLine.getHatTitleByKey(line.text)), height + 16)
                        height = drawLine(PDFTextTypes.TEC_SECTION_SUBTITLE, context.getString(PDFIdeaLine.getHatSubTitleByKey(line.text)), height)
                    } else if (technique == Techniques.SCAMPER) {
                        // The SCAMPER title is drawn 8 points above the icon base, and the
                        // following text starts 10 points lower; other techniques draw only the
                        // icon.
                        height = drawLine(PDFTextTypes.TEC_SECTION_TITLE, context.getString(PDFIdeaLine.getScamperTitleByKey(line.text)), height + 8) - 10
                    }

                    height -= 2
                }
            }

            // Stamps the number of the last page only; checkEndOfPage stamps each earlier page
            // before it closes it.
            drawSimpleLine(PDFTextTypes.PAGE_NUMBER, doc.numberOfPages.toString(), 25)
            // The file name is drawn at y 35 and the date below it at y 15, both aligned to the
            // right margin.
            drawRightGravity(PDFTextTypes.LAST_MODIFIED, filename.replace(".crty", ""), 35)
            drawRightGravity(PDFTextTypes.LAST_MODIFIED, lastModified, 15)

            val info = COSDictionary()
            info.setName(FILE_DATA_KEY, EncodingString.encodePdfString(fileJson))
            doc.documentInformation = PDDocumentInformation(info)

            // The content stream must be closed before save so that the last page's drawing is
            // written.
            content.close()

            doc.save(pdfFile.absolutePath)
            doc.close()
            callback.fileCreated(true, mErrorsEncoding)
        } catch (e: IOException) {
            e.printStackTrace()
            callback.fileCreated(false, false)
        } finally {
            // Also closed when a step above fails; closing them again after a save does nothing.
            content.close()
            doc.close()
        }

    }

    /**
     * Loads a drawable resource, which must be a BitmapDrawable, re-encodes it as JPEG at quality
     * 100, and embeds it in doc.
     */
    private fun getImageXObject(context: Context, tecIcon: Int): PDImageXObject {
        val drawable = ContextCompat.getDrawable(context, tecIcon)
        val bitmap = (drawable as BitmapDrawable).bitmap
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val byteArray = stream.toByteArray()
        val inputStream = ByteArrayInputStream(byteArray)
        return JPEGFactory.createFromStream(doc, inputStream)
    }

    /**
     * Wraps text at the offsets from possibleWrapPoints. toDraw holds the previous wrap point, so
     * when the piece up to the current point is too wide, the piece up to the previous one is
     * drawn. Example with "aa bb cc" (points 3, 6, 8) where only five characters fit: "aa bb " is
     * too wide, so "aa " is drawn and lastString becomes 3. "bb cc" then fits, and the final block
     * draws it. A single word wider than the paragraph is drawn unbroken.
     */
    private fun drawLine(type: PDFTextTypes, text: String, height: Int): Int {
        val paragraph= PDFTextTypes.paragraphData(type)
        val font = paragraph.font
        val fontSize = paragraph.fontSize
        val paragraphWidth = paragraph.paragraphWidth
        content.setFont(font, fontSize.toFloat())
        var nextHeight = checkEndOfPage(height, 70, font, fontSize)
        var lastString = 0

        try {
            var toDraw = 0
            var lineWidth: Float
            // Wraps the text at word boundaries once it gets wider than the paragraph
            for (wrap in possibleWrapPoints(text)) {
                try {
                    val nextLine = text.substring(lastString, wrap)
                    // getStringWidth returns thousandths of an em, so dividing by 1000 and
                    // multiplying by the font size gives points.
                    lineWidth = font.getStringWidth(nextLine) / 1000 * (fontSize.toFloat())
                    if ((lastString < toDraw) && (lineWidth > paragraphWidth)) {
                        content.beginText()
                        try {
                            content.moveTextPositionByAmount(paragraph.margin.toFloat(), nextHeight.toFloat())
                            content.drawString(text.substring(lastString, toDraw))
                            // Line pitch is the font size plus 10 points.
                            nextHeight -= fontSize + 10
                            lastString = toDraw
                        } finally {
                            // Ended also when drawing throws, or the next beginText fails.
                            content.endText()
                        }
                        nextHeight = checkEndOfPage(nextHeight, 70, font, fontSize)
                    }
                } catch (e: NullPointerException) {
                    // A failing piece is skipped; toDraw still advances below, so wrapping
                    // continues.
                    mErrorsEncoding = true
                    Log.d("PDF", "NullPointerException writing line in possibleWrapPoints")
                }
                toDraw = wrap
            }
            content.beginText()
            try {
                content.moveTextPositionByAmount(paragraph.margin.toFloat(), nextHeight.toFloat())
                content.drawString(text.substring(lastString))
                nextHeight -= fontSize + 10
            } catch (e: NullPointerException) {
                mErrorsEncoding = true
                Log.d("PDF", "NullPointerException writing line in last")
            } finally {
                // Ends the text block opened above before drawing goes on, whatever drawing threw.
                content.endText()
            }
        } catch (e: IllegalArgumentException) {
            // Catches exceptions from the PDFBox drawing calls, such as a character the font
            // cannot encode; the rest of the text is then dropped.
            mErrorsEncoding = true
            Log.d("PDF", "IllegalArgumentException writing line")
        }

        return nextHeight
    }

    /**
     * Draws one line at a fixed y with no wrapping and no page check.
     */
    private fun drawSimpleLine(type: PDFTextTypes, text: String, height: Int) {
        val paragraph= PDFTextTypes.paragraphData(type)
        val font = paragraph.font
        val fontSize = paragraph.fontSize
        content.setFont(font, fontSize.toFloat())
        try {
            content.beginText()
            content.moveTextPositionByAmount(paragraph.margin.toFloat(), height.toFloat())
            content.drawString(text)
            content.endText()
        } catch (e: IllegalArgumentException) {
            mErrorsEncoding = true
            Log.d("PDF", "error writing line")
        }

    }

    private fun drawRightGravity(type: PDFTextTypes, text: String, height: Int) {
        val paragraph = PDFTextTypes.paragraphData(type)
        val font = paragraph.font
        val fontSize = paragraph.fontSize
        val fontSize2 = fontSize.toFloat()
        content.setFont(font, fontSize2)

        try {
            val width = font.getStringWidth(text) / 1000 * fontSize2
            // For example, a 100-point-wide string with margin 40 starts at x 455 (595 - 100 -
            // 40).
            val startX = PAGE_WIDTH - width - paragraph.margin
            content.beginText()
            content.moveTextPositionByAmount(startX, height.toFloat())
            content.drawString(text)
            content.endText()
        } catch (e: IllegalArgumentException) {
            mErrorsEncoding = true
            Log.d("PDF", "error writing line")
        }

    }

    /**
     * When height is below bottomHeight, stamps the current page's number, closes its stream,
     * opens a fresh page and stream, and returns 720. The font is set again because a new stream
     * keeps no state from the old one.
     */
    private fun checkEndOfPage(height: Int, bottomHeight: Int, font: PDFont, fontSize: Int): Int {
        var height = height
        if (height < bottomHeight) {
            height = 720
            drawSimpleLine(PDFTextTypes.PAGE_NUMBER, doc.numberOfPages.toString(), 25)
            content.close()
            val page = PDPage()
            doc.addPage(page)
            content = PDPageContentStream(doc, page)
            content.setFont(font, fontSize.toFloat())
        }
        return height
    }

    // Cumulative end offsets of the pieces split after each non-word character
    private fun possibleWrapPoints(text: String): IntArray {
        // The lookbehind split keeps each non-word character on the piece before it. For example,
        // "to be, ok" gives "to ", "be,", " ", "ok" and the points 3, 6, 7, 9. Empty text gives no
        // points.
        val words = text.split("(?<=\\W)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        val wordPoints = IntArray(words.size)
        if (words.size > 0) {
            wordPoints[0] = words[0].length
            for (i in 1 until words.size) {
                wordPoints[i] = wordPoints[i-1] + words[i].length
            }
        }
        return wordPoints
    }
}
