package es.pelvifen.creativity.utils.constants

object Endpoints {
    /**
     * No trailing slash, while the subfolder names start and end with one, so CREATIVITY_FOLDER +
     * USER_FILES gives "/Creativity/Creativity files/".
     */
    val CREATIVITY_FOLDER = "/Creativity"
    var USER_FILES = "/Creativity files/"
        private set
    var PDF_FILES = "/PDF files/"
        private set
    var RECYCLER = "/Recycler files/"
        private set

    // Duraciones en milisegundos
    var one_day = 86400000L
    /**
     * Computed once when the object initializes, so later assignments to one_day leave one_week
     * and one_month unchanged.
     */
    var one_week = one_day * 7
    var one_month = one_day * 30

    // ADMOB
    var ADMOB_APP_ID = "YOUR_ADMOB_APP_ID"
        private set
    val INTERSTICIAL_AD = "YOUR_INTERSTITIAL_AD_UNIT_ID"
    var BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID"
        private set
    var BANNER_AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/6300978111"
        private set

    // Nombres root dentro de la base de datos
    val DB_USERS_ROOT = "users_table"

    // Nombres nodos dentro del usuario en la BD
    var DB_USER_DATA = "user_data"
        private set
    var DB_USER_FILES = "user_files"
        private set
    var DB_COLLABORATION = "collaboration"
        private set
    var DB_INVITATIONS = "invitations"
        private set
    var INVITATION_NOT_LOGGED = "NOT_LOGGED"
        private set
    var INVITATION_REMOVED_TO_COLLABORATE = "REMOVED_TO_COLLABORATE"
        private set

    // Nombres nodos en la raíz de la base de datos
    var DB_COLLABORATE_DATA = "collaborate_data"
        private set
    var DB_COLLABORATING_FILES = "collaborating_files"
        private set
    var DB_COLLABORATING_REQUEST = "collaborating_request"
        private set

    // Nombres de campos
    const val DB_FILE_DATA = "filedata"
    const val DB_COLLABORATORS = "collaborators"
    const val DB_USER_FILE = "userfile"
    const val DB_USER_NAME = "username"
}
