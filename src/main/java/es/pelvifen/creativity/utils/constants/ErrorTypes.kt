/*
 * Lists seven error kinds, one of them NO_ERROR, for reporting outcomes.
 */
package es.pelvifen.creativity.utils.constants

enum class ErrorTypes {
    NO_CONNECTIVITY,
    DATABASE_ERROR,
    CONNECT_TIMEOUT,
    NO_ERROR,
    CANCELLED_ERROR,
    UPLOAD_ERROR,
    CREATE_ERROR
}
