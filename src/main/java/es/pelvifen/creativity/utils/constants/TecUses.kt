/*
 * Five use modes, plus a mapping from an OnlineFileStatus to ONLINE_FILE or COLLABORATE_FILE.
 */
package es.pelvifen.creativity.utils.constants

import es.pelvifen.creativity.model.OnlineFileStatus

enum class TecUses {
        NORMAL, EXAMPLE, EXERCISE,
        ONLINE_FILE, COLLABORATE_FILE;

        companion object{
                /**
                 * The when has no else, so it must cover every OnlineFileStatus constant. The four
                 * sync-state values give ONLINE_FILE, and the four collaborative values, open or
                 * closed, give COLLABORATE_FILE. NORMAL, EXAMPLE and EXERCISE never come from this
                 * method.
                 */
                fun getTecUseByOnlineStatus(status: OnlineFileStatus): TecUses {
                        return when(status){
                                OnlineFileStatus.SYNCHRONIZED ->ONLINE_FILE
                                OnlineFileStatus.NO_EXISTS_IN_LOCAL -> ONLINE_FILE
                                OnlineFileStatus.NEWER_THAN_LOCAL -> ONLINE_FILE
                                OnlineFileStatus.OLDER_THAN_LOCAL -> ONLINE_FILE

                                OnlineFileStatus.COLLABORATIVE_CREATED -> COLLABORATE_FILE
                                OnlineFileStatus.COLLABORATIVE_INVITED -> COLLABORATE_FILE
                                OnlineFileStatus.COLLABORATIVE_CREATED_CLOSED -> COLLABORATE_FILE
                                OnlineFileStatus.COLLABORATIVE_INVITED_CLOSED -> COLLABORATE_FILE
                        }
                }
        }
}
