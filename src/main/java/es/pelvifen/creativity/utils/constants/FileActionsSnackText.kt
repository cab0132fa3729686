/*
 * Turns a snackbar message kind into the text shown to the user, using the given context. Messages
 * about reaching a limit go through BasicProText.getDiffVersionText with a limit key. The other
 * messages are plain string resources read with context.getString.
 */
package es.pelvifen.creativity.utils.constants

import android.content.Context

import es.pelvifen.creativity.R

/**
 * Returns the result of a when expression with no else branch, so it must be exhaustive. Adding a
 * SnackText value therefore means adding a case here, or this function no longer compiles.
 */
fun getSnackString(context: Context, snackText: SnackText): String {
    return when (snackText) {
        // Limit messages pass a BasicProText key instead of a resource id, and getDiffVersionText
        // builds the final text from that key and the context.
        SnackText.MAX_NUMBER_IDEAS -> BasicProText.getDiffVersionText(context, BasicProText.maximo_ideas)
        SnackText.CANT_LOAD_EXERCISE -> context.getString(R.string.cant_load_ex)
        SnackText.ERROR_SAVING -> context.getString(R.string.error_archivo_guardado)
        SnackText.FILE_SAVED -> context.getString(R.string.archivo_guardado)
        SnackText.FILE_NAME_EXISTS -> context.getString(R.string.nombre_existe)
        SnackText.FILE_DELETED -> context.getString(R.string.archivo_borrado)
        SnackText.FILE_NOT_DELETED -> context.getString(R.string.file_could_not_deleted)
        SnackText.SAVE_BEFORE_ACTION -> context.getString(R.string.guarda_antes_accion)
        SnackText.PDF_EXPORT_SUCCESS -> context.getString(R.string.exportar_success)
        SnackText.PDF_EXPORT_ERROR -> context.getString(R.string.exportar_error)
        SnackText.CHOOSE_HAT -> context.getString(R.string.choose_a_hat)
        SnackText.MAX_IDEAS_IN_HAT -> BasicProText.getDiffVersionText(context, BasicProText.maximo_ideas_sombrero)
        // This case follows the same pattern as the other limit cases and is split over several
        // lines only because of its length.
        SnackText.MAX_CHARACTERS_IN_TEXT -> BasicProText.getDiffVersionText(
            context,
            BasicProText.maximo_caracteres_texto
        )
        SnackText.CHOOSE_ACTION -> context.getString(R.string.choose_action)
        SnackText.TR_MAX_STEPS -> BasicProText.getDiffVersionText(context, BasicProText.maximo_ideas_transformacion)
        SnackText.MAX_IDEAS_IN_SCAMPER_CHAR -> BasicProText.getDiffVersionText(context, BasicProText.maximo_ideas_scamper)
        SnackText.MAX_ATRIBUTES -> BasicProText.getDiffVersionText(context, BasicProText.maximo_atributos)
        SnackText.MAX_IMPROVEMENTS -> BasicProText.getDiffVersionText(context, BasicProText.maximo_mejoras)
        SnackText.MAX_RELATIONSHIPS -> BasicProText.getDiffVersionText(context, BasicProText.maximo_ideas_forzada)
        SnackText.FR_NO_OTHER_WORDS -> context.getString(R.string.no_other_words)
        // This message is about text length, but it is a fixed string resource and does not go
        // through BasicProText like the limit messages do.
        SnackText.TEXT_TOO_LONG_TO_EDIT -> context.getString(R.string.texto_pro)
        SnackText.MAX_RANDOM_WORDS -> BasicProText.getDiffVersionText(context, BasicProText.maximo_palabras_aleatorias)
        SnackText.MAX_CHARS_IN_RW -> BasicProText.getDiffVersionText(context, BasicProText.maximo_letras_aleatorias)
        SnackText.MAX_NUMBER_OF_CORPSES -> BasicProText.getDiffVersionText(context, BasicProText.maximo_textos_cadaver)
        SnackText.MAX_NUMBER_OF_QUESTIONS -> BasicProText.getDiffVersionText(context, BasicProText.maximo_ideas_preguntas)
        SnackText.MAX_NUMBER_OF_EVALUATIONS -> BasicProText.getDiffVersionText(context, BasicProText.maximo_valoraciones)
        // Both collaboration messages are fixed resources. COLLABORATIVE_MAX_IDEAS is a limit
        // message that does not use BasicProText.
        SnackText.COLLABORATIVE_FILE_CLOSED -> context.getString(R.string.collaborating_file_closed_snackbar_text)
        SnackText.COLLABORATIVE_MAX_IDEAS -> context.getString(R.string.collaborative_max_ideas)
    }
}
