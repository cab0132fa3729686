/*
 * Lists remote files in a RecyclerView and labels each row with its sync state against the local
 * files. The row count comes from the online list. On each bind, the adapter looks up the matching
 * local file by database key to choose an OnlineFileStatus. The row shows the status message in
 * the status colour. A tap hands the file and its status to the listener.
 */
package es.pelvifen.creativity.views.onlinefiles.adapter

import android.content.Context
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.OnlineFileStatus
import es.pelvifen.creativity.utils.common.DateOperations
import es.pelvifen.creativity.utils.constants.Extensions
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.utils.views.CustomFontBold
import es.pelvifen.creativity.utils.views.CustomFontRegular

class OnlineFilesAdapter(private val mContext: Context,
                         private var mOnlineFileData: List<FileData>,
                         private var mLocalFileData: List<FileData>,
                         private val mListener: (FileData?, OnlineFileStatus) -> Unit) :
        RecyclerView.Adapter<OnlineFilesAdapter.ViewHolder>() {

    /**
     * The row is inflated with the parent for layout params but not attached, because RecyclerView
     * attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.file_list_element, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mOnlineFileData.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        // The status is worked out again on every bind, so it follows whatever local list is held
        // at that moment.
        holder?.bindItems(mOnlineFileData[position],
                getOnlineFileStatus(mOnlineFileData[position]), mListener)
    }

    // METHODS
    fun setTechAndFiles(onlineFileList: List<FileData>, localFileList: List<FileData>) {
        // Only the references change here, so rows already on screen keep their old status until
        // they are bound again.
        mOnlineFileData = onlineFileList
        mLocalFileData = localFileList
    }

    private fun getOnlineFileStatus(onlineFile: FileData): OnlineFileStatus {

        // Files are matched on database key, and local files with an empty key are skipped. An
        // online file with an empty key therefore never matches, and if several files match, the
        // first one is used.
        val localFile = mLocalFileData.filter { (onlineFile.databaseKey == it.databaseKey) && (it.databaseKey.isNotEmpty()) }
        if (localFile.isNotEmpty()) {
            // Equal timestamps give SYNCHRONIZED. Otherwise firstDateIsLast, given the local date
            // first, chooses between the two other states.
            return if (localFile[0].lastmodified != onlineFile.lastmodified) {
                if (DateOperations.firstDateIsLast(localFile[0].lastmodified, onlineFile.lastmodified)) {
                    OnlineFileStatus.OLDER_THAN_LOCAL
                } else {
                    // The listener is called with a null file each time such a row is bound, not
                    // only when it is tapped.
                    mListener(null, OnlineFileStatus.NEWER_THAN_LOCAL)
                    OnlineFileStatus.NEWER_THAN_LOCAL
                }
            } else {
                OnlineFileStatus.SYNCHRONIZED
            }
        }
        return OnlineFileStatus.NO_EXISTS_IN_LOCAL
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The adapter's listener accepts a nullable file, so it also fits this non-null parameter
         * type.
         */
        fun bindItems(data: FileData,
                      onlineFileStatus: OnlineFileStatus,
                      listener: (FileData, OnlineFileStatus) -> Unit) {

            val technique = Techniques.getTecByKey(data.technique)

            // Vertical tech line
            val verticalLineView = itemView.findViewById<RelativeLayout>(R.id.vertical_tech_line)
            verticalLineView.setBackgroundColor(ContextCompat.getColor(itemView.context,
                    Techniques.getTecPrimaryColor(technique)))

            val fileNameTextView = itemView.findViewById<CustomFontBold>(R.id.filename_textview)
            // Every case-sensitive occurrence of the CRTY text is removed; unlike RecyclerAdapter,
            // ECRTY is left in.
            fileNameTextView.text = data.filename.replace(Extensions.CRTY, "", false)

            val topicTextView = itemView.findViewById<CustomFontRegular>(R.id.topic_textview)
            topicTextView.text = if (data.topic.isEmpty()) "-" else data.topic

            val modifiedTextView = itemView.findViewById<CustomFontRegular>(R.id.modified_textview)
            modifiedTextView.text = itemView.context.getString(onlineFileStatus.message)
            // Context.getColor exists from API 23; older versions use the deprecated
            // Resources.getColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                modifiedTextView.setTextColor(itemView.context.getColor(onlineFileStatus.color))
            } else {
                @Suppress("DEPRECATION")
                modifiedTextView.setTextColor(itemView.context.resources.getColor(onlineFileStatus.color))
            }

            val numberTextView = itemView.findViewById<CustomFontRegular>(R.id.number_textview)
            numberTextView.text = FileData.getNumberOfIdeas(technique, data)

            val unitsTextView = itemView.findViewById<CustomFontRegular>(R.id.units_textview)
            unitsTextView.text = FileData.getUnits(itemView.context, technique)

            // We send the listener the current file data and its status
            itemView.findViewById<ConstraintLayout>(R.id.element_layout).setOnClickListener { listener(data, onlineFileStatus) }
        }
    }
}
