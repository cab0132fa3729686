/*
 * Lists the kinds of text written into an exported PDF and maps each kind to a PDFParagraph built
 * from a Helvetica variant (regular, bold or oblique) and three integers.
 */
package es.pelvifen.creativity.utils.constants

import com.tom_roush.pdfbox.pdmodel.font.PDType1Font

import es.pelvifen.creativity.model.PDFParagraph

enum class PDFTextTypes {
    APP_NAME, TEC_TITLE, TOPIC,
    TEC_SECTION_TITLE, TEC_SECTION_SUBTITLE,
    IDEA, IDEA_BOLD, LAST_MODIFIED, PAGE_NUMBER;

    companion object{
        /**
         * Builds a new PDFParagraph on every call. The when has no else, so a new constant needs
         * its own branch. IDEA and IDEA_BOLD differ only in font.
         */
        fun paragraphData(paragraphType: PDFTextTypes): PDFParagraph {
            val helvetica = PDType1Font.HELVETICA
            val helveticaB = PDType1Font.HELVETICA_BOLD
            val helveticaI = PDType1Font.HELVETICA_OBLIQUE
            return when(paragraphType){
                APP_NAME -> PDFParagraph(APP_NAME, helvetica, 12, 80, 537)
                TEC_TITLE -> PDFParagraph(TEC_TITLE, helveticaB, 14, 450, 90)
                TOPIC -> PDFParagraph(TOPIC, helveticaI, 16, 420, 100)

                TEC_SECTION_TITLE -> PDFParagraph(TEC_SECTION_TITLE, helveticaB, 14, 400, 110)
                TEC_SECTION_SUBTITLE -> PDFParagraph(TEC_SECTION_SUBTITLE, helvetica, 12, 400, 110)

                IDEA -> PDFParagraph(IDEA, helvetica, 14, 480, 72)
                IDEA_BOLD -> PDFParagraph(IDEA_BOLD, helveticaB, 14, 480, 72)

                LAST_MODIFIED -> PDFParagraph(LAST_MODIFIED, helveticaI, 12, 150, 10)
                PAGE_NUMBER -> PDFParagraph(PAGE_NUMBER, helveticaI, 14, 100, 295)
            }
        }
    }
}
