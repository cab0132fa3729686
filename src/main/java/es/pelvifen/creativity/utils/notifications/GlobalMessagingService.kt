/*
 * Handles incoming push messages: every message's sender is logged, and when its data payload has
 * an "invitation_to_collaborate" key, that value is stored in AppData.prefs.openedFromNotif.
 */
package es.pelvifen.creativity.utils.notifications

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import es.pelvifen.creativity.base.AppData

class GlobalMessagingService : FirebaseMessagingService(){

    /*_______________________________________________________*/
    //  NOTIFICATION RECEIVED
    /*_______________________________________________________*/
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        // The !! throws on a null message before any payload check runs.
        Log.d("Notification", "From: " + remoteMessage!!.from)

        // Check if message contains a data payload.
        if (remoteMessage.getData().isNotEmpty()) {

            //INVITATION_TO_COLLABORATE
            if (remoteMessage.data.containsKey("invitation_to_collaborate")) {
                AppData.prefs?.openedFromNotif = remoteMessage.data.get("invitation_to_collaborate").toString()
            }
        }
    }
}
