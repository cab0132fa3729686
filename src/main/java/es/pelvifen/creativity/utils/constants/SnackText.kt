/*
 * Names message cases for limits on ideas, characters, steps and other counts, for saving,
 * deleting and exporting to PDF, and for collaborative files. The constants carry no data of their
 * own.
 */
package es.pelvifen.creativity.utils.constants

enum class SnackText {
    MAX_NUMBER_IDEAS,
    CANT_LOAD_EXERCISE,
    ERROR_SAVING,
    FILE_SAVED,
    FILE_NAME_EXISTS,
    FILE_DELETED,
    FILE_NOT_DELETED,
    SAVE_BEFORE_ACTION,

    PDF_EXPORT_SUCCESS,
    PDF_EXPORT_ERROR,

    CHOOSE_HAT,
    MAX_IDEAS_IN_HAT,
    MAX_CHARACTERS_IN_TEXT,

    CHOOSE_ACTION,
    TR_MAX_STEPS,
    MAX_IDEAS_IN_SCAMPER_CHAR,

    MAX_ATRIBUTES,
    MAX_IMPROVEMENTS,
    MAX_RELATIONSHIPS,

    FR_NO_OTHER_WORDS,
    TEXT_TOO_LONG_TO_EDIT,

    MAX_RANDOM_WORDS,
    MAX_CHARS_IN_RW,

    MAX_NUMBER_OF_CORPSES,
    MAX_NUMBER_OF_QUESTIONS,
    MAX_NUMBER_OF_EVALUATIONS,

    COLLABORATIVE_FILE_CLOSED,
    COLLABORATIVE_MAX_IDEAS,

}
