package es.pelvifen.creativity.model

import android.content.Context

import es.pelvifen.creativity.R

/**
 * Enum defining existent states for a file
 *
 * SYNCHRONIZED : The local file and its matching online create/modified dates are the same
 * NO_EXISTS_IN_LOCAL : There's no local file with the same name as the one that exists online
 * NEWER_THAN_LOCAL : The online file has a more recent create/modified date than local version
 * OLDER_THAN_LOCAL : The online file has a older create/modified date than local version
 */
enum class OnlineFileStatus(val message: Int, val color: Int) {
    SYNCHRONIZED(R.string.online_file_status_synchronized, R.color.online_file_status_synch),
    NO_EXISTS_IN_LOCAL(R.string.online_file_status_no_exits_in_local,
                       R.color.online_file_status_no_exits),
    NEWER_THAN_LOCAL(R.string.online_file_status_newer_than_local,
                     R.color.online_file_status_newer),
    OLDER_THAN_LOCAL(R.string.online_file_status_older_than_local,
                     R.color.online_file_status_older),
    /**
     * The collaborative states are not derived from dates; getCollaboratingStatus picks them from
     * ownership and a closing marker.
     */
    COLLABORATIVE_CREATED(R.string.collaborate_status_created, R.color.collaborative_created_file),
    COLLABORATIVE_INVITED(R.string.collaborate_status_invited, R.color.collaborative_new_file),
    COLLABORATIVE_CREATED_CLOSED(R.string.collaborate_status_created_closed,
                                 R.color.online_file_status_collaborate_created_closed),
    COLLABORATIVE_INVITED_CLOSED(R.string.collaborate_status_invited_closed,
                                 R.color.online_file_status_collaborate_invited_closed);

    companion object {
        /**
         * Get collaborative file status
         *
         * @param data Online data plus collaborative data
         * @return OnlineFileStatus, collaborative type
         */
        fun getCollaboratingStatus(data: CollaborativeFileData): OnlineFileStatus {
            // A file counts as closed when its online modified field starts with
            // "collaboration_closed" instead of holding a date. userFile true selects the CREATED
            // variants, which display as made by the current user.
            return if (!data.filedata.onlinemodified.startsWith("collaboration_closed"))
                if (data.userFile) COLLABORATIVE_CREATED else COLLABORATIVE_INVITED
            else
                if (data.userFile) COLLABORATIVE_CREATED_CLOSED else COLLABORATIVE_INVITED_CLOSED
        }

        /**
         * Get collaborative file status, but with additional info
         *
         * @param context Context variable
         * @param data Online data plus collaborative data
         * @return String, collaborative type with additional info
         */
        fun getStatusWithInfo(context: Context, data: CollaborativeFileData): String {
            val collaboratingStatus = getCollaboratingStatus(data)

            // getCollaboratingStatus only returns the four collaborative values; the date-based
            // branch is there only because when must be exhaustive.
            return when (collaboratingStatus) {
                SYNCHRONIZED, NO_EXISTS_IN_LOCAL, NEWER_THAN_LOCAL, OLDER_THAN_LOCAL ->
                    context.getString(collaboratingStatus.message)

                COLLABORATIVE_CREATED ->
                    context.getString(R.string.collaborate_list_by_me)

                // Invited entries append data.username after a space, so the label reads
                // "<by-creator text> <username>".
                COLLABORATIVE_INVITED ->
                    "${context.getString(R.string.collaborate_list_by_creator)} ${data.username}"

                COLLABORATIVE_CREATED_CLOSED ->
                    context.getString(R.string.collaborate_list_closed_by_me)

                COLLABORATIVE_INVITED_CLOSED ->
                    "${context.getString(R.string.collaborate_list_closed_by)} ${data.username}"
            }
        }
    }
}
