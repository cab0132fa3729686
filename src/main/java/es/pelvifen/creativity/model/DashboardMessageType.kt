/*
 * Four dashboard message states; the constants carry no data beyond their names.
 */
package es.pelvifen.creativity.model

enum class DashboardMessageType {
    HIDE,
    LOADING,
    NO_FILES,
    NO_PERMISSION
}
