/*
 * Maps each user-record field to the string key it is stored under; callers use key, not the enum
 * name.
 */
package es.pelvifen.creativity.utils.constants

enum class DatabaseKeys(val key: String) {

    /**
     * General user data
     */
    NAME("name"),
    EMAIL("email"),
    ACCOUNT_STATUS("accountStatus"),
    PRO_USER("proUser"),
    SYNC_AUTOMATIC("syncAutomatic"),

    /**
     * Notification tokens
     */
    NOTIFICATION_TOKENS("notificationTokens"),
    ;
}
