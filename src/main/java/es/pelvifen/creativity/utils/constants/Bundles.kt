/*
 * Holds the string keys shared by code that writes values into a Bundle and code that reads them
 * back, so both sides use one spelling. Each is a plain val, not const, so it is read through the
 * object's getter. Every value here is distinct; a duplicate would make two entries overwrite each
 * other in one bundle.
 */
package es.pelvifen.creativity.utils.constants

object Bundles {
    //Bundle Keys
    val ORDER_NUMBER = "order_number"
    val MENU_TYPE = "menu"

    val LOAD_TOPIC_FROM_EXERCISE = "__RECOVER_TOPIC_FROM_EXERCISE__"
    val LOAD_TOPIC_FROM_FILE = "__RECOVER_TOPIC_FROM_FILE__"
    val SCROLL_BOTTOM = "scroll_bottom"
    val SEND_TOPIC = "enviartema"
    val FILE_NAME = "nombreArchivo"
    val TEXTO_ESCRITO = "texto_escrito"
    val TECH_USE = "tech_use"
    val TECHNIQUE_NAME = "techniqueName"
    val TECH_MENU = "tecnica"
    val SAVED_DATA = "saved_data"
    val FILE_DATA_OBJECT = "file_data_object"
    val IDEA_OBJECT = "idea_object"
    val EXIT_FROM_FILE = "exit_from_file"
    val COLLABORATION_GUESTS = "collaboration_guests"
    /**
     * The stored value does not match the constant's name, so always refer to the constant rather
     * than the literal.
     */
    val FILE_VISIBILITY = "fragmentVerArchivo"
    val DASHBOARD_VIEW_TYPE = "dashboard_view_type"
    val LIST_POSITION = "list_position"
    val FROM_OBJECT = "from_object"
    val NEW_SHARED_FILE = "new_shared_file"
    val NEW_CRTY_FILE_PATH = "newCrtyFilePath"
    val OPENNING_EXTERNAL_FILE = "openning_external_file"
    val IS_MAIN_ACTIVITY = "isMainActivity"
    val ONLINE_FILE_STATUS = "online_file_status"
    val ONLINE_RESULT = "online_result"
    val ONLINE_RESULT_FILEDATA = "online_result_filedata"
    val ONLINE_RESULT_CREATOR_UID = "online_result_creator_uid"
    val ONLINE_RESULT_KEY = "online_result_key"
}
