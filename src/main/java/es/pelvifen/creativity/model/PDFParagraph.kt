/*
 * Bundles the text type, font, font size, width and margin for one PDF paragraph.
 */
package es.pelvifen.creativity.model

import com.tom_roush.pdfbox.pdmodel.font.PDFont

import es.pelvifen.creativity.utils.constants.PDFTextTypes

class PDFParagraph(val textTypes: PDFTextTypes, val font: PDFont, val fontSize: Int, val paragraphWidth: Int,
                   val margin: Int)
