/*
 * Pairs each pro/basic limit or text with two Android string resource ids, one for the pro build
 * and one for the basic build. Callers pass an entry and a Context to getDiffVersionText, which
 * picks the id by Limits.PRO_VERSION and resolves it with getString. Nothing is cached, so the
 * choice is made again on every call.
 */
package es.pelvifen.creativity.utils.constants

import android.content.Context

import es.pelvifen.creativity.R

/**
 * proText and basicText hold resource ids (R.string values), not the text itself, so they must be
 * resolved through a Context before display.
 */
enum class BasicProText(
    val proText: Int,
    val basicText: Int,
) {

    /** Files **/
    maximo_archivos(R.string.maximo_archivos, R.string.maximo_archivos_basic),
    archivos_permitidos(R.string.archivos_permitidos, R.string.archivos_permitidos_basic),

    /** Number ideas **/
    maximo_ideas(R.string.maximo_ideas, R.string.maximo_ideas_basic),
    maximo_ideas_sombrero(R.string.maximo_ideas_sombrero, R.string.maximo_ideas_sombrero_basic),
    maximo_ideas_scamper(R.string.maximo_ideas_scamper, R.string.maximo_ideas_scamper_basic),

    /** Characters on ideas **/
    maximo_caracteres_texto(R.string.maximo_caracteres_texto, R.string.maximo_caracteres_texto_basic),

    /** Corpse **/
    maximo_textos_cadaver(R.string.maximo_textos_cadaver, R.string.maximo_textos_cadaver_basic),
    maximo_caracteres_cadaver(R.string.maximo_caracteres_cadaver, R.string.maximo_caracteres_cadaver_basic),

    maximo_atributos(R.string.maximo_atributos, R.string.maximo_atributos_basic),

    maximo_mejoras(R.string.maximo_mejoras, R.string.maximo_mejoras_basic),
    maximo_letras_aleatorias(R.string.maximo_letras_aleatorias, R.string.maximo_letras_aleatorias_basic),
    maximo_palabras_aleatorias(R.string.maximo_palabras_aleatorias, R.string.maximo_palabras_aleatorias_basic),

    /** Forced Connections **/
    maximo_ideas_forzada(R.string.maximo_ideas_forzada, R.string.maximo_ideas_forzada_basic),

    maximo_ideas_preguntas(R.string.maximo_ideas_preguntas, R.string.maximo_ideas_preguntas_basic),

    maximo_ideas_transformacion(R.string.maximo_ideas_transformacion, R.string.maximo_ideas_transformacion_basic),

    /** User ratings **/
    maximo_valoraciones(R.string.maximo_valoraciones, R.string.maximo_valoraciones_basic),

    /** Online **/
    maximo_storage_online(
        R.string.online_backup_max_storage_reach_pro,
        R.string.online_backup_max_storage_reach_basic
    ),
    /**
     * Not every entry is a count limit: this one pairs two per-version strings in the same way as
     * the limits above.
     */
    privacy_policy_url(
        R.string.privacy_policy_url_pro,
        R.string.privacy_policy_url_basic
    ),

    /** Collaboration **/
    collaborate_max_created_files(
        R.string.new_collaboration_max_number_pro,
        R.string.new_collaboration_max_number_basic
    ),
    collaborate_max_guests(
        R.string.max_number_of_users_invited_pro,
        R.string.max_number_of_users_invited_basic
    ),
    /**
     * This semicolon ends the entry list; Kotlin requires it before the companion object can be
     * declared.
     */
    ;

    companion object {

        /**
         * Reads Limits.PRO_VERSION on each call, so a change to that flag shows up on the next
         * call; getString throws Resources.NotFoundException if an id has no string.
         */
        fun getDiffVersionText(context: Context, textType: BasicProText): String {
            return if (Limits.PRO_VERSION)
                context.getString(textType.proText)
            else
                context.getString(textType.basicText)
        }
    }
}
