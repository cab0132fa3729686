package es.pelvifen.creativity.model

import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.ScIdea
import es.pelvifen.creativity.model.ideaslists.ShIdea
import es.pelvifen.creativity.utils.datafiles.Techniques

/**
 * All characteristics data of every PDF page line. And in this way we combine all into a single
 * object with all relevant data to create a full PDF file
 */

class PDFIdeaLine(
    val type: LineType,
    val text: String
) {
    /**
     * Defines the possible different type of lines inside a PDF page. Depending of this type
     * the line will have a different style, like bold text, icons, etc.
     */
    enum class LineType {
        IDEA,
        ATTRIBUTE,
        QUESTION,
        SEPARATOR,
        SECTION_HEADER
    }

    /**
     * Maps techniques and section JSON keys to the drawable and string resource ids used when
     * building PDF lines.
     */
    companion object {
        /**
         * Get resource id of the white background icon that represents each exercise type
         *
         * @param tech Exercise type
         * @return Icon resource id
         */
        fun getTecIcon(tech : Techniques): Int {
            // The when covers every Techniques value, so adding a technique will not compile until
            // it gets an icon here.
            return when (tech) {
                Techniques.BRAINSTORMING -> R.drawable.icon_bs_white_bg
                Techniques.SIX_THINKING_HATS -> R.drawable.icon_sh_white_bg
                Techniques.EXQUISITE_CORPSE -> R.drawable.icon_ec_white_bg
                Techniques.WRITE_TEXT -> R.drawable.icon_tx_white_bg
                Techniques.RANDOM_WORDS -> R.drawable.icon_rw_white_bg
                Techniques.FORCED_RELATIONSHIPS -> R.drawable.icon_fr_white_bg
                Techniques.ATTRIBUTES_IMPROVEMENTS -> R.drawable.icon_at_white_bg
                Techniques.QUESTIONS_ANSWERS -> R.drawable.icon_qa_white_bg
                Techniques.TRANSFORMATION -> R.drawable.icon_tr_white_bg
                Techniques.SCAMPER -> R.drawable.icon_sc_white_bg
            }
        }

        /**
         * Get resource id of the white background icon that represents each section header for this exercise
         *
         * @param jsonKey Json key that identifies the current section header
         * @return Icon resource id
         */
        fun getSectionIconByKey(jsonKey: String): Int {
            // Both lookups run on every key; a key that matches neither falls back to the
            // ic_cancel icon.
            val hatColor = ShIdea.getHatColorByKey(jsonKey)
            val action = ScIdea.getActionByKey(jsonKey)

            // If a key resolves as both a hat and a SCAMPER action, the hat icon wins.
            return if (hatColor != null)
                ShIdea.getHatWhiteBGImageResource(hatColor)
            else if (action != null)
                ScIdea.getActionWhiteBGImageResource(action)
            else
                R.drawable.ic_cancel
        }

        /**
         * Get a string that represents each section header the main title of the hat
         *
         * @param jsonKey Json key that identifies the current section header
         * @return String resource id
         */
        fun getHatTitleByKey(jsonKey: String): Int {
            val hatColor = ShIdea.getHatColorByKey(jsonKey)

            // Keys that are not hat keys, such as SCAMPER keys, get the generic six-hats title.
            return if (hatColor == null)
                R.string.seis_sombreros
            else
                when (hatColor) {
                    ShIdea.HatColor.HAT_WHITE -> R.string.sombrero_blanco
                    ShIdea.HatColor.HAT_RED -> R.string.sombrero_rojo
                    ShIdea.HatColor.HAT_BLACK -> R.string.sombrero_negro
                    ShIdea.HatColor.HAT_YELLOW -> R.string.sombrero_amarillo
                    ShIdea.HatColor.HAT_GREEN -> R.string.sombrero_verde
                    ShIdea.HatColor.HAT_BLUE -> R.string.sombrero_azul
                }
        }

        /**
         * Get a string that represents each section header the class of hat opinion, emotion, etc.
         *
         * @param jsonKey Json key that identifies the current section header
         * @return String resource id
         */
        fun getHatSubTitleByKey(jsonKey: String): Int {
            val hatColor = ShIdea.getHatColorByKey(jsonKey)

            // Unknown keys get the same generic title as in getHatTitleByKey, not an explanation
            // string.
            return if (hatColor == null)
                R.string.seis_sombreros
            else
                when (hatColor) {
                    ShIdea.HatColor.HAT_WHITE -> R.string.explica_blanco
                    ShIdea.HatColor.HAT_RED -> R.string.explica_rojo
                    ShIdea.HatColor.HAT_BLACK -> R.string.explica_negro
                    ShIdea.HatColor.HAT_YELLOW -> R.string.explica_amarillo
                    ShIdea.HatColor.HAT_GREEN -> R.string.explica_verde
                    ShIdea.HatColor.HAT_BLUE -> R.string.explica_azul
                }
        }

        /**
         * Get a string that represents each section header the main title of the SCAMPER action
         *
         * @param jsonKey Json key that identifies the current section header
         * @return String resource id
         */
        fun getScamperTitleByKey(jsonKey: String): Int {
            val action = ScIdea.getActionByKey(jsonKey)

            // Keys that are not SCAMPER actions fall back to the generic SCAMPER title.
            return if (action == null)
                R.string.scamper
            else
                when (action) {
                    // Unlike the hats, each action's title comes from its explica_ explanation
                    // string.
                    ScIdea.ScamperActions.CHAR_S -> R.string.explica_s
                    ScIdea.ScamperActions.CHAR_C -> R.string.explica_c
                    ScIdea.ScamperActions.CHAR_A -> R.string.explica_a
                    ScIdea.ScamperActions.CHAR_M -> R.string.explica_m
                    ScIdea.ScamperActions.CHAR_P -> R.string.explica_p
                    ScIdea.ScamperActions.CHAR_E -> R.string.explica_e
                    ScIdea.ScamperActions.CHAR_R -> R.string.explica_r
                }
        }
    }
}
