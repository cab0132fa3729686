/*
 * Serializable user record; Gson maps its fields to the email, name, account_status and
 * notification_tokens keys, each of which may be null.
 */
package es.pelvifen.creativity.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UserData (
    @SerializedName("email") val email: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("account_status") val accountStatus: String?,
    @SerializedName("notification_tokens") val notificationTokens: List<String>?): Serializable {
}
