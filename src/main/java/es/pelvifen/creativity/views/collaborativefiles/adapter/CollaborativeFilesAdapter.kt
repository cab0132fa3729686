/*
 * Shows collaborative files in a RecyclerView, one row per CollaborativeFileData, and sends a
 * tapped row's data to mListener. Each bind works out the technique and collaboration status from
 * the row's data, then fills the row's colour bar, texts and counts. The row whose databaseKey
 * matches mNewInvitation gets a "new" label. setTechAndFiles only swaps the backing list, so the
 * caller has to notify the adapter afterwards for the rows to redraw.
 */
package es.pelvifen.creativity.views.collaborativefiles.adapter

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
import es.pelvifen.creativity.model.CollaborativeFileData
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.model.OnlineFileStatus
import es.pelvifen.creativity.utils.constants.Extensions
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.utils.views.CustomFontBold
import es.pelvifen.creativity.utils.views.CustomFontRegular

/**
 * mNewInvitation is mutable and is read on every bind, so a change shows up once rows are rebound.
 */
class CollaborativeFilesAdapter(private  val mContext: Context,  var mNewInvitation: String, private val mListener:(CollaborativeFileData)->Unit) : RecyclerView.Adapter<CollaborativeFilesAdapter.ViewHolder>() {
    var mCollaborativeFileData : List<CollaborativeFileData> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): CollaborativeFilesAdapter.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.collaborative_file_list_element, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mCollaborativeFileData.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        // A null holder is skipped and leaves that position unbound.
        holder?.bindItems(mCollaborativeFileData[position], mNewInvitation, mListener)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(data: CollaborativeFileData, newInvitation: String, listener: (CollaborativeFileData) -> Unit) {
            // The technique is looked up once and reused for the colour bar, the idea count and
            // the units label.
            val technique = Techniques.getTecByKey(data.filedata.technique)
            val status = OnlineFileStatus.getCollaboratingStatus(data)

            itemView.findViewById<RelativeLayout>(R.id.c_vertical_tech_line).run {
                setBackgroundColor(ContextCompat.getColor(itemView.context,Techniques.getTecPrimaryColor(technique)))
            }
            // replace removes every occurrence of the extension text, not just a trailing one.
            itemView.findViewById<CustomFontBold>(R.id.c_filename_textview).text = data.filedata.filename.replace(Extensions.CRTY,"")
            // An empty topic shows "-", so the cell is never blank.
            itemView.findViewById<CustomFontRegular>(R.id.c_topic_textview).text = if(data.filedata.topic.isEmpty()) "-" else data.filedata.topic
            itemView.findViewById<CustomFontRegular>(R.id.c_modified_textview).text = OnlineFileStatus.getStatusWithInfo(itemView.context, data)
            // Context.getColor(int) exists only from API 23 (M); older devices use the deprecated
            // Resources.getColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                itemView.findViewById<CustomFontRegular>(R.id.c_modified_textview).setTextColor(itemView.context.getColor(status.color))
            } else {
                @Suppress("DEPRECATION")
                itemView.findViewById<CustomFontRegular>(R.id.c_modified_textview).setTextColor(itemView.context.resources.getColor(status.color))
            }
            itemView.findViewById<CustomFontRegular>(R.id.c_number_textview).text = FileData.getNumberOfIdeas(technique, data.filedata)
            itemView.findViewById<CustomFontRegular>(R.id.c_units_textview).text = FileData.getUnits(itemView.context,technique)
            // The click listener is set again on every bind, so a recycled row reports its current
            // item and not the one it showed before.
            itemView.findViewById<ConstraintLayout>(R.id.c_element_layout).setOnClickListener{listener(data)}
            // Both branches set visibility, so a recycled row that once showed the label loses it
            // for any other file.
            if (newInvitation == data.filedata.databaseKey)
                itemView.findViewById<CustomFontBold>(R.id.c_new_file_textview).visibility = View.VISIBLE
            else
                itemView.findViewById<CustomFontBold>(R.id.c_new_file_textview).visibility = View.GONE
            // Shows the collaborator count minus one: 3 collaborators shows "2", and a null list
            // falls back to 2 and shows "1".
            itemView.findViewById<CustomFontRegular>(R.id.c_collaborators_textview).text = ((data.collaborators?.size ?: 2)-1).toString()
        }
    }

    /**
     * This swaps the list without calling notifyDataSetChanged, so getItemCount changes before the
     * RecyclerView is told.
     */
    fun setTechAndFiles(collaborativeFileList: List<CollaborativeFileData>) {
        mCollaborativeFileData = listOf()
        mCollaborativeFileData = collaborativeFileList
    }
}
