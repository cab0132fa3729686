/*
 * Reports whether the snapshot it receives holds any user entry and, if so, passes on a UID and
 * one notification token. A null snapshot value reports false with empty strings. A cancelled read
 * reports false with DATABASE_ERROR.
 */
package es.pelvifen.creativity.utils.datafiles

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import es.pelvifen.creativity.utils.constants.DatabaseKeys
import es.pelvifen.creativity.utils.constants.Endpoints
import es.pelvifen.creativity.utils.constants.ErrorTypes

class EmailRegisteredListener(val exists: (Boolean,String,String,ErrorTypes?) -> Unit) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.value == null) exists(false,"","",null)
        else {
            var uid = ""
            var notifToken = ""
            // With several children, uid ends as the last child's key, while notifToken keeps the
            // first token of the last child that had any tokens.
            for (infoUid in dataSnapshot.children) {
                uid = infoUid.key as String
                // Tokens are read from the DB_USER_DATA node under each UID, at the
                // NOTIFICATION_TOKENS key.
                val notifTokensSnap = infoUid.child("${Endpoints.DB_USER_DATA}/${DatabaseKeys.NOTIFICATION_TOKENS.key}")
                val notifTokensObj = notifTokensSnap.value
                // No stored tokens read as an empty list; tokens stored as a map give its values.
                val notifTokens = notifTokensObj as? List<*> ?: (notifTokensObj as? Map<*, *>)?.values?.toList() ?: emptyList<Any?>()
                Log.d("Database","notifTokens=$notifTokens")
                if (notifTokens.isNotEmpty()) notifToken = notifTokens[0] as String
            }
            exists(true,uid,notifToken,null)
        }
    }
    override fun onCancelled(databaseError: DatabaseError) {
        exists(false,"","",ErrorTypes.DATABASE_ERROR)
    }
}
