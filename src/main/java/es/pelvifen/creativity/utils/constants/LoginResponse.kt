/*
 * Pairs each outcome of login, registration, password recovery and account changes with an Int
 * string resource id from R.string. A caller that receives a LoginResponse can then show its
 * message by resolving responseText.
 */
package es.pelvifen.creativity.utils.constants

import es.pelvifen.creativity.R

/**
 * responseText is a resource id, not text, so it must be resolved through Android resources before
 * display.
 */
enum class LoginResponse(val responseText: Int) {

    SUCCESS(R.string.maximo_archivos),
    COMPLETE_FIELDS(R.string.login_response_error_complete_fields),
    EMAIL_NOT_EXITS(R.string.login_response_error_email_not_exists),
    EMAIL_ALREADY_EXITS(R.string.login_response_error_email_exists),
    INCORRECT_EMAIL(R.string.login_response_error_incorrect_email),
    INCORRECT_PASSWORD(R.string.login_response_error_incorrect_password),
    CANT_LOGIN(R.string.login_response_error_cant_login),
    CANT_REGISTER(R.string.login_response_error_cant_register),
    CHANGE_PASSWORD_EMAIL_SENT(R.string.login_email_sent_to_recover_password),
    CANT_CHANGE_PASSWORD(R.string.login_email_sent_to_recover_password_fail),
    COULD_NOT_MAKE_CHANGES(R.string.user_data_change_data_fail),
    CANT_REMOVE_USER_NOW(R.string.user_data_delete_account_cant_now),
    CANT_REMOVE_USER_ERROR_CREDENTIALS(R.string.user_data_delete_account_dialog_password_error),
    NEED_RECENT_LOGIN(R.string.user_data_new_email_recent_login)

}
