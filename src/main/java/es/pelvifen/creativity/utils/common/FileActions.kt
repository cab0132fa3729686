/*
 * Lists file actions, from saving and sharing to PDF export and deletion.
 */
package es.pelvifen.creativity.utils.common

enum class FileActions {
    SAVE,
    SAVE_AND_EXIT,
    SHARE_FILE,
    EXPORT_TO_PDF,
    EVALUATE_IDEAS,
    INIT_EXERCISE,
    OPEN_DRAWER,
    CHANGE_NAME,
    DELETE_FILE,
    SHOW_GUESTS;
}
