/*
 * Central lookup for the ten creativity techniques. It converts between a Techniques constant, its
 * JSON key and its file extension, and maps each constant to its Android resources: strings,
 * drawables, colors, layouts, exercise arrays and the activity that runs it. Incoming text usually
 * goes through getTecByKey or getTecExtension first, and the resulting constant then feeds the
 * per-resource mappers. The companion holds no mutable state. Its two arrays follow the enum's
 * declaration order, and every mapper is a pure switch on the constant.
 */
package es.pelvifen.creativity.utils.datafiles

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.WindowManager

import es.pelvifen.creativity.R
import es.pelvifen.creativity.utils.constants.Extensions
import es.pelvifen.creativity.utils.constants.Extensions.AT
import es.pelvifen.creativity.utils.constants.Extensions.BS
import es.pelvifen.creativity.utils.constants.Extensions.EC
import es.pelvifen.creativity.utils.constants.Extensions.FR
import es.pelvifen.creativity.utils.constants.Extensions.QA
import es.pelvifen.creativity.utils.constants.Extensions.RW
import es.pelvifen.creativity.utils.constants.Extensions.SC
import es.pelvifen.creativity.utils.constants.Extensions.SH
import es.pelvifen.creativity.utils.constants.Extensions.TR
import es.pelvifen.creativity.utils.constants.Extensions.TX
import es.pelvifen.creativity.utils.constants.JsonKeys.TEC_AT
import es.pelvifen.creativity.utils.constants.JsonKeys.TEC_BS
import es.pelvifen.creativity.utils.constants.JsonKeys.TEC_EC
import es.pelvifen.creativity.utils.constants.JsonKeys.TEC_FR
import es.pelvifen.creativity.utils.constants.JsonKeys.TEC_QA
import es.pelvifen.creativity.utils.constants.JsonKeys.TEC_RW
import es.pelvifen.creativity.utils.constants.JsonKeys.TEC_SC
import es.pelvifen.creativity.utils.constants.JsonKeys.TEC_SH
import es.pelvifen.creativity.utils.constants.JsonKeys.TEC_TR
import es.pelvifen.creativity.utils.constants.JsonKeys.TEC_TX
import es.pelvifen.creativity.views.techniques.attributes.view.AtActivity
import es.pelvifen.creativity.views.techniques.brainstorming.view.BsActivity
import es.pelvifen.creativity.views.techniques.exquisitecorpse.view.EcActivity
import es.pelvifen.creativity.views.techniques.forcedrelationship.view.FrActivity
import es.pelvifen.creativity.views.techniques.questionanswer.view.QaActivity
import es.pelvifen.creativity.views.techniques.randomwords.view.RwActivity
import es.pelvifen.creativity.views.techniques.scamper.view.ScActivity
import es.pelvifen.creativity.views.techniques.sixhats.view.ShActivity
import es.pelvifen.creativity.views.techniques.transformation.view.TrActivity
import es.pelvifen.creativity.views.techniques.writetext.view.TxActivity

/**
 * Declaration order fixes each ordinal, and techniquesArray and extensionsArray list their entries
 * in this same order. Reordering, inserting or removing a constant means updating both arrays the
 * same way, so that index i still matches ordinal i.
 */
enum class Techniques {
    BRAINSTORMING,  // 0
    SIX_THINKING_HATS,  // 1
    EXQUISITE_CORPSE,  // 2
    WRITE_TEXT,  // 3
    RANDOM_WORDS,  // 4
    FORCED_RELATIONSHIPS,  // 5
    ATTRIBUTES_IMPROVEMENTS,  // 6
    QUESTIONS_ANSWERS,  // 7
    TRANSFORMATION,  // 8
    SCAMPER;  // 9

    /**
     * Mutable bag of per-technique display data. Because it is an inner class, it can only be
     * created through an enum instance, for example SCAMPER.TecValues(), and each field starts
     * empty.
     */
    inner class TecValues {
        /**
         * Meant to hold one of the Extensions constants, such as the value getTecExtension
         * returns.
         */
        internal var extension: String? = null
        internal var name: String? = null
        internal var shortName: String? = null
        /**
         * Holds a resource id like those from getTecIcon. Zero stays in place until a caller
         * assigns a real id.
         */
        internal var icon: Int = 0
        /**
         * Holds a color resource id as returned by getTecPrimaryColor, not an ARGB value, so it
         * still has to be resolved through a Context before it is drawn.
         */
        internal var primaryColor: Int = 0
        /**
         * Stays null until a caller attaches a fragment; readers must handle the null case.
         */
        internal var fileInfoFragment: Fragment? = null
    }

    /**
     * Every mapper below uses an exhaustive when over the enum with no else branch. Adding a
     * constant therefore fails to compile until each mapper gets a branch for it, which keeps the
     * tables complete.
     */
    companion object {
        /**
         * JSON keys in enum order. For example, techniquesArray[Techniques.SCAMPER.ordinal] is
         * TEC_SC, because SCAMPER has ordinal 9 and TEC_SC is the tenth entry.
         */
        val techniquesArray = arrayOf(
                TEC_BS,
                TEC_SH,
                TEC_EC,
                TEC_TX,
                TEC_RW,
                TEC_FR,
                TEC_AT,
                TEC_QA,
                TEC_TR,
                TEC_SC)
        /**
         * Extensions in enum order, parallel to techniquesArray. extensionsArray[i] and
         * techniquesArray[i] always describe the same technique.
         */
        val extensionsArray = arrayOf(
                BS,
                SH,
                EC,
                TX,
                RW,
                FR,
                AT,
                QA,
                TR,
                SC)

        /**
         * Accepts either form of identifier, a bare extension or a JSON key. BS and TEC_BS both
         * yield BRAINSTORMING. Only whole-string equality is tested, so a filename that merely
         * contains an extension does not match; use getTecExtension for filenames.
         */
        fun getTecByKey(techType: String): Techniques {
            // Branches are tried top to bottom and the first match wins. Any unrecognised string
            // falls through to the else branch and silently becomes BRAINSTORMING instead of
            // raising an error, so callers cannot tell a bad key from a real brainstorming key.
            return when {
                techType == BS || techType == TEC_BS -> Techniques.BRAINSTORMING
                techType == SH || techType == TEC_SH -> Techniques.SIX_THINKING_HATS
                techType == EC || techType == TEC_EC -> Techniques.EXQUISITE_CORPSE
                techType == TX || techType == TEC_TX -> Techniques.WRITE_TEXT
                techType == RW || techType == TEC_RW -> Techniques.RANDOM_WORDS
                techType == FR || techType == TEC_FR -> Techniques.FORCED_RELATIONSHIPS
                techType == AT || techType == TEC_AT -> Techniques.ATTRIBUTES_IMPROVEMENTS
                techType == QA || techType == TEC_QA -> Techniques.QUESTIONS_ANSWERS
                techType == TR || techType == TEC_TR -> Techniques.TRANSFORMATION
                techType == SC || techType == TEC_SC -> Techniques.SCAMPER
                else -> Techniques.BRAINSTORMING
            }
        }

        /**
         * Converts a constant back to its JSON key, the same value techniquesArray holds at that
         * ordinal. If the key and extension constants are all distinct,
         * getTecByKey(getKeyByTechnique(t)) returns t for every t.
         */
        fun getKeyByTechnique(tech: Techniques): String {
            return when (tech) {
                Techniques.BRAINSTORMING -> TEC_BS
                Techniques.SIX_THINKING_HATS -> TEC_SH
                Techniques.EXQUISITE_CORPSE -> TEC_EC
                Techniques.WRITE_TEXT -> TEC_TX
                Techniques.RANDOM_WORDS -> TEC_RW
                Techniques.FORCED_RELATIONSHIPS -> TEC_FR
                Techniques.ATTRIBUTES_IMPROVEMENTS -> TEC_AT
                Techniques.QUESTIONS_ANSWERS -> TEC_QA
                Techniques.TRANSFORMATION -> TEC_TR
                Techniques.SCAMPER -> TEC_SC
            }
        }

        /**
         * Chooses an extension by substring search rather than suffix match. The checks run in
         * enum order, and each later hit overwrites the earlier one, so the last matching
         * extension in the sequence wins. For example, a filename containing both the RW text and
         * the TR text returns TR, because the TR check runs after RW. If nothing matches, BS is
         * returned.
         */
        fun getTecExtension(filename: String): String {
            // Extensions.BS and the imported BS are the same constant. This is the default for
            // filenames that contain no known extension.
            var extension = Extensions.BS
            // Only the brainstorming check also accepts an exact match with a JSON key. Every
            // other technique's JSON key passed here falls through to the substring tests alone.
            extension = if (filename.contains(BS) || filename == TEC_BS) BS else extension
            extension = if (filename.contains(SH)) SH else extension
            extension = if (filename.contains(EC)) EC else extension
            extension = if (filename.contains(TX)) TX else extension
            extension = if (filename.contains(RW)) RW else extension
            extension = if (filename.contains(FR)) FR else extension
            extension = if (filename.contains(AT)) AT else extension
            extension = if (filename.contains(QA)) QA else extension
            extension = if (filename.contains(TR)) TR else extension
            // SCAMPER is checked last, so any filename containing SC returns SC whatever else it
            // contains.
            extension = if (filename.contains(SC)) SC else extension
            return extension
        }

        /**
         * Resolves the full display name through the supplied Context. The string therefore
         * follows the app's current locale and configuration, and the result should not be cached
         * across configuration changes.
         */
        fun getTecName(context: Context, tech: Techniques): String {
            return when (tech) {
                Techniques.BRAINSTORMING -> context.getString(R.string.brainstorming)
                Techniques.SIX_THINKING_HATS -> context.getString(R.string.seis_sombreros)
                Techniques.EXQUISITE_CORPSE -> context.getString(R.string.cadaver_exquisito)
                Techniques.WRITE_TEXT -> context.getString(R.string.texto)
                Techniques.RANDOM_WORDS -> context.getString(R.string.aleatorias)
                Techniques.FORCED_RELATIONSHIPS -> context.getString(R.string.relaciones_forzadas)
                Techniques.ATTRIBUTES_IMPROVEMENTS -> context.getString(R.string.atributos_mejoras)
                Techniques.QUESTIONS_ANSWERS -> context.getString(R.string.pregunta_respuesta)
                Techniques.TRANSFORMATION -> context.getString(R.string.transformacion)
                Techniques.SCAMPER -> context.getString(R.string.scamper)
            }
        }

        /**
         * Only SIX_THINKING_HATS, FORCED_RELATIONSHIPS, ATTRIBUTES_IMPROVEMENTS and
         * QUESTIONS_ANSWERS use separate abbreviated (_abr) strings. The other six reuse the same
         * resource as getTecName, so for those the short and full names are identical.
         */
        fun getTecShortName(context: Context, tech: Techniques): String {
            return when (tech) {
                Techniques.BRAINSTORMING -> context.getString(R.string.brainstorming)
                Techniques.SIX_THINKING_HATS -> context.getString(R.string.seis_sombreros_abr)
                Techniques.EXQUISITE_CORPSE -> context.getString(R.string.cadaver_exquisito)
                Techniques.WRITE_TEXT -> context.getString(R.string.texto)
                Techniques.RANDOM_WORDS -> context.getString(R.string.aleatorias)
                Techniques.FORCED_RELATIONSHIPS -> context.getString(R.string.relaciones_forzadas_abr)
                Techniques.ATTRIBUTES_IMPROVEMENTS -> context.getString(R.string.atributos_mejoras_abr)
                Techniques.QUESTIONS_ANSWERS -> context.getString(R.string.pregunta_respuesta_abr)
                Techniques.TRANSFORMATION -> context.getString(R.string.transformacion)
                Techniques.SCAMPER -> context.getString(R.string.scamper)
            }
        }

        /**
         * Short description of what each technique is used for, one string resource per technique,
         * resolved with the given Context.
         */
        fun getTecShortUses(context: Context, tech: Techniques): String {
            return when (tech) {
                Techniques.BRAINSTORMING -> context.getString(R.string.short_tech_uses_bs)
                Techniques.SIX_THINKING_HATS -> context.getString(R.string.short_tech_uses_sh)
                Techniques.EXQUISITE_CORPSE -> context.getString(R.string.short_tech_uses_ec)
                Techniques.WRITE_TEXT -> context.getString(R.string.short_tech_uses_tx)
                Techniques.RANDOM_WORDS -> context.getString(R.string.short_tech_uses_rw)
                Techniques.FORCED_RELATIONSHIPS -> context.getString(R.string.short_tech_uses_fr)
                Techniques.ATTRIBUTES_IMPROVEMENTS -> context.getString(R.string.short_tech_uses_at)
                Techniques.QUESTIONS_ANSWERS -> context.getString(R.string.short_tech_uses_qa)
                Techniques.TRANSFORMATION -> context.getString(R.string.short_tech_uses_tr)
                Techniques.SCAMPER -> context.getString(R.string.short_tech_uses_sc)
            }
        }

        /**
         * Theory text for each technique, returned as a resolved String instead of a resource id,
         * unlike the drawable, color and layout mappers below.
         */
        fun getTecTheory(context: Context, tech: Techniques): String {
            return when (tech) {
                Techniques.BRAINSTORMING -> context.getString(R.string.tech_theory_bs)
                Techniques.SIX_THINKING_HATS -> context.getString(R.string.tech_theory_sh)
                Techniques.EXQUISITE_CORPSE -> context.getString(R.string.tech_theory_ec)
                Techniques.WRITE_TEXT -> context.getString(R.string.tech_theory_tx)
                Techniques.RANDOM_WORDS -> context.getString(R.string.tech_theory_rw)
                Techniques.FORCED_RELATIONSHIPS -> context.getString(R.string.tech_theory_fr)
                Techniques.ATTRIBUTES_IMPROVEMENTS -> context.getString(R.string.tech_theory_at)
                Techniques.QUESTIONS_ANSWERS -> context.getString(R.string.tech_theory_qa)
                Techniques.TRANSFORMATION -> context.getString(R.string.tech_theory_tr)
                Techniques.SCAMPER -> context.getString(R.string.tech_theory_sc)
            }
        }

        /**
         * Returns a drawable resource id, not a Drawable. The caller loads it, for example with
         * setImageResource or ContextCompat.getDrawable.
         */
        fun getTecIcon(tech: Techniques): Int {
            return when (tech) {
                Techniques.BRAINSTORMING -> R.drawable.icon_bs
                Techniques.SIX_THINKING_HATS -> R.drawable.icon_sh
                Techniques.EXQUISITE_CORPSE -> R.drawable.icon_ec
                Techniques.WRITE_TEXT -> R.drawable.icon_tx
                Techniques.RANDOM_WORDS -> R.drawable.icon_rw
                Techniques.FORCED_RELATIONSHIPS -> R.drawable.icon_fr
                Techniques.ATTRIBUTES_IMPROVEMENTS -> R.drawable.icon_at
                Techniques.QUESTIONS_ANSWERS -> R.drawable.icon_qa
                Techniques.TRANSFORMATION -> R.drawable.icon_tr
                Techniques.SCAMPER -> R.drawable.icon_sc
            }
        }

        /**
         * Drawable resource id of the coloured circle tied to each technique's selected state, one
         * per technique, parallel to getTecIcon.
         */
        fun getTecDot(tech: Techniques): Int {
            return when (tech) {
                Techniques.BRAINSTORMING -> R.drawable.tech_selected_circle_bs
                Techniques.SIX_THINKING_HATS -> R.drawable.tech_selected_circle_sh
                Techniques.EXQUISITE_CORPSE -> R.drawable.tech_selected_circle_ec
                Techniques.WRITE_TEXT -> R.drawable.tech_selected_circle_tx
                Techniques.RANDOM_WORDS -> R.drawable.tech_selected_circle_rw
                Techniques.FORCED_RELATIONSHIPS -> R.drawable.tech_selected_circle_fr
                Techniques.ATTRIBUTES_IMPROVEMENTS -> R.drawable.tech_selected_circle_at
                Techniques.QUESTIONS_ANSWERS -> R.drawable.tech_selected_circle_qa
                Techniques.TRANSFORMATION -> R.drawable.tech_selected_circle_tr
                Techniques.SCAMPER -> R.drawable.tech_selected_circle_sc
            }
        }

        /**
         * Returns a color resource id. Like getTecDarkColor in setStatusBarColor, it has to go
         * through ContextCompat.getColor before it can be used as an ARGB int; passing it straight
         * to a setColor-style API would paint the id's bits as a color.
         */
        fun getTecPrimaryColor(tech: Techniques): Int {
            return when (tech) {
                Techniques.BRAINSTORMING -> R.color.palette_bs
                Techniques.SIX_THINKING_HATS -> R.color.palette_sh
                Techniques.EXQUISITE_CORPSE -> R.color.palette_ec
                Techniques.WRITE_TEXT -> R.color.palette_tx
                Techniques.RANDOM_WORDS -> R.color.palette_rw
                Techniques.FORCED_RELATIONSHIPS -> R.color.palette_fr
                Techniques.ATTRIBUTES_IMPROVEMENTS -> R.color.palette_at
                Techniques.QUESTIONS_ANSWERS -> R.color.palette_qa
                Techniques.TRANSFORMATION -> R.color.palette_tr
                Techniques.SCAMPER -> R.color.palette_sc
            }
        }

        /**
         * Translucent variant of the primary palette, again a color resource id that must be
         * resolved before use.
         */
        fun getTecTraslucentPrimaryColor(tech: Techniques): Int {
            return when (tech) {
                Techniques.BRAINSTORMING -> R.color.traslucent_palette_bs
                Techniques.SIX_THINKING_HATS -> R.color.traslucent_palette_sh
                Techniques.EXQUISITE_CORPSE -> R.color.traslucent_palette_ec
                Techniques.WRITE_TEXT -> R.color.traslucent_palette_tx
                Techniques.RANDOM_WORDS -> R.color.traslucent_palette_rw
                Techniques.FORCED_RELATIONSHIPS -> R.color.traslucent_palette_fr
                Techniques.ATTRIBUTES_IMPROVEMENTS -> R.color.traslucent_palette_at
                Techniques.QUESTIONS_ANSWERS -> R.color.traslucent_palette_qa
                Techniques.TRANSFORMATION -> R.color.traslucent_palette_tr
                Techniques.SCAMPER -> R.color.traslucent_palette_sc
            }
        }

        /**
         * Second translucent color per technique, the traslucent_end_palette resources, returned
         * as a resource id like the other color mappers.
         */
        fun getTecEndTranslucentPrimaryColor(tech: Techniques): Int {
            return when (tech) {
                Techniques.BRAINSTORMING -> R.color.traslucent_end_palette_bs
                Techniques.SIX_THINKING_HATS -> R.color.traslucent_end_palette_sh
                Techniques.EXQUISITE_CORPSE -> R.color.traslucent_end_palette_ec
                Techniques.WRITE_TEXT -> R.color.traslucent_end_palette_tx
                Techniques.RANDOM_WORDS -> R.color.traslucent_end_palette_rw
                Techniques.FORCED_RELATIONSHIPS -> R.color.traslucent_end_palette_fr
                Techniques.ATTRIBUTES_IMPROVEMENTS -> R.color.traslucent_end_palette_at
                Techniques.QUESTIONS_ANSWERS -> R.color.traslucent_end_palette_qa
                Techniques.TRANSFORMATION -> R.color.traslucent_end_palette_tr
                Techniques.SCAMPER -> R.color.traslucent_end_palette_sc
            }
        }

        /**
         * Darker palette entry. setStatusBarColor consumes it, so changing these resources changes
         * the status bar color on each technique screen.
         */
        fun getTecDarkColor(tech: Techniques): Int {
            return when (tech) {
                Techniques.BRAINSTORMING -> R.color.dark_palette_bs
                Techniques.SIX_THINKING_HATS -> R.color.dark_palette_sh
                Techniques.EXQUISITE_CORPSE -> R.color.dark_palette_ec
                Techniques.WRITE_TEXT -> R.color.dark_palette_tx
                Techniques.RANDOM_WORDS -> R.color.dark_palette_rw
                Techniques.FORCED_RELATIONSHIPS -> R.color.dark_palette_fr
                Techniques.ATTRIBUTES_IMPROVEMENTS -> R.color.dark_palette_at
                Techniques.QUESTIONS_ANSWERS -> R.color.dark_palette_qa
                Techniques.TRANSFORMATION -> R.color.dark_palette_tr
                Techniques.SCAMPER -> R.color.dark_palette_sc
            }
        }

        /**
         * Tints the activity's status bar with the technique's dark color. On devices older than
         * Lollipop (API 21) the call does nothing, because Window.statusBarColor does not exist
         * there.
         */
        fun setStatusBarColor(context: Activity, tech: Techniques) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = context.window
                // The window must be told to draw the system bar backgrounds itself, or the
                // statusBarColor set below is ignored.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                // A translucent status bar overrides statusBarColor, so that flag is cleared
                // before the color is applied.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                // The id from getTecDarkColor is converted into an ARGB int by
                // ContextCompat.getColor on the next line, because Window.statusBarColor expects a
                // color value, not a resource id.
                val techStatusBarColor = getTecDarkColor(tech)
                window.statusBarColor = ContextCompat.getColor(context, techStatusBarColor)
            }
        }

        /**
         * Builds an explicit Intent targeting the activity for the given technique. No extras or
         * flags are added, so callers attach any data they need before starting it.
         */
        fun getTechniqueIntent(context: Context, tech: Techniques): Intent {
            return when (tech) {
                Techniques.BRAINSTORMING -> Intent(context, BsActivity::class.java)
                Techniques.SIX_THINKING_HATS -> Intent(context, ShActivity::class.java)
                Techniques.EXQUISITE_CORPSE -> Intent(context, EcActivity::class.java)
                Techniques.WRITE_TEXT -> Intent(context, TxActivity::class.java)
                Techniques.RANDOM_WORDS -> Intent(context, RwActivity::class.java)
                Techniques.FORCED_RELATIONSHIPS -> Intent(context, FrActivity::class.java)
                Techniques.ATTRIBUTES_IMPROVEMENTS -> Intent(context, AtActivity::class.java)
                Techniques.QUESTIONS_ANSWERS -> Intent(context, QaActivity::class.java)
                Techniques.TRANSFORMATION -> Intent(context, TrActivity::class.java)
                Techniques.SCAMPER -> Intent(context, ScActivity::class.java)
            }
        }

        /**
         * Returns the id of an array resource listing that technique's exercises; the caller reads
         * the entries through Resources.
         */
        fun getExercisesJsonList(tech: Techniques): Int {
            return when (tech) {
                Techniques.BRAINSTORMING -> R.array.exercises_bs
                Techniques.SIX_THINKING_HATS -> R.array.exercises_sh
                Techniques.EXQUISITE_CORPSE -> R.array.exercises_ec
                Techniques.WRITE_TEXT -> R.array.exercises_tx
                Techniques.RANDOM_WORDS -> R.array.exercises_rw
                Techniques.FORCED_RELATIONSHIPS -> R.array.exercises_fr
                Techniques.ATTRIBUTES_IMPROVEMENTS -> R.array.exercises_at
                Techniques.QUESTIONS_ANSWERS -> R.array.exercises_qa
                Techniques.TRANSFORMATION -> R.array.exercises_tr
                Techniques.SCAMPER -> R.array.exercises_sc
            }
        }

        /**
         * Layout resource id for the single-user screen of each technique, one distinct layout per
         * constant.
         */
        fun getUsingTechLayout(tech: Techniques): Int {
            return when (tech) {
                Techniques.BRAINSTORMING -> R.layout.using_tech_bs
                Techniques.SIX_THINKING_HATS -> R.layout.using_tech_sh
                Techniques.EXQUISITE_CORPSE -> R.layout.using_tech_ec
                Techniques.WRITE_TEXT -> R.layout.using_tech_tx
                Techniques.RANDOM_WORDS -> R.layout.using_tech_rw
                Techniques.FORCED_RELATIONSHIPS -> R.layout.using_tech_fr
                Techniques.ATTRIBUTES_IMPROVEMENTS -> R.layout.using_tech_at
                Techniques.QUESTIONS_ANSWERS -> R.layout.using_tech_qa
                Techniques.TRANSFORMATION -> R.layout.using_tech_tr
                Techniques.SCAMPER -> R.layout.using_tech_sc
            }
        }

        /**
         * Only BRAINSTORMING, SIX_THINKING_HATS, RANDOM_WORDS, FORCED_RELATIONSHIPS and SCAMPER
         * have dedicated collaborative layouts. The other five return the same layout as
         * getUsingTechLayout, so for them the collaborative and single-user screens inflate
         * identical views.
         */
        fun getUsingCollaborativeTechLayout(tech: Techniques): Int {
            return when (tech) {
                Techniques.BRAINSTORMING -> R.layout.using_collaborative_tech_bs
                Techniques.SIX_THINKING_HATS -> R.layout.using_collaborative_tech_sh
                // Here and on the TX, AT, QA and TR branches below, the single-user using_tech
                // layout is returned in place of a using_collaborative_tech one.
                Techniques.EXQUISITE_CORPSE -> R.layout.using_tech_ec
                Techniques.WRITE_TEXT -> R.layout.using_tech_tx
                Techniques.RANDOM_WORDS -> R.layout.using_collaborative_tech_rw
                Techniques.FORCED_RELATIONSHIPS -> R.layout.using_collaborative_tech_fr
                Techniques.ATTRIBUTES_IMPROVEMENTS -> R.layout.using_tech_at
                Techniques.QUESTIONS_ANSWERS -> R.layout.using_tech_qa
                Techniques.TRANSFORMATION -> R.layout.using_tech_tr
                Techniques.SCAMPER -> R.layout.using_collaborative_tech_sc
            }
        }

        /**
         * Returns literal two-letter lowercase prefixes instead of the Extensions constants, so
         * changing an extension value leaves these analytics prefixes unchanged, and the reverse.
         */
        fun getAnalyticsPrefix(tech: Techniques): String {
            return when (tech) {
                Techniques.BRAINSTORMING -> "bs"
                Techniques.SIX_THINKING_HATS -> "sh"
                Techniques.EXQUISITE_CORPSE -> "ec"
                Techniques.WRITE_TEXT -> "tx"
                Techniques.RANDOM_WORDS -> "rw"
                Techniques.FORCED_RELATIONSHIPS -> "fr"
                Techniques.ATTRIBUTES_IMPROVEMENTS -> "at"
                Techniques.QUESTIONS_ANSWERS -> "qa"
                Techniques.TRANSFORMATION -> "tr"
                Techniques.SCAMPER -> "sc"
            }
        }
    }
}
