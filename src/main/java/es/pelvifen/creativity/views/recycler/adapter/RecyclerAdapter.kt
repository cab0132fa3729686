/*
 * Shows local files in a RecyclerView with one row per FileData. Each row has the technique
 * colour, the name without its extension, the topic, the modification date, the idea count and the
 * units. The list is held in the adapter and replaced through setFiles. Each bind resolves the
 * row's technique from its key and passes it, with the data, to the ViewHolder, and a tap hands
 * that FileData to the listener.
 */
package es.pelvifen.creativity.views.recycler.adapter

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.common.DateOperations
import es.pelvifen.creativity.utils.constants.Extensions
import es.pelvifen.creativity.utils.datafiles.Techniques
import es.pelvifen.creativity.utils.views.CustomFontBold
import es.pelvifen.creativity.utils.views.CustomFontRegular

class RecyclerAdapter(private val mContext: Context,
                      private var mFileData: List<FileData>,
                      private val mListener: (FileData) -> Unit) :
        RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerAdapter.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.file_list_element, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mFileData.size
    }

    override fun onBindViewHolder(holder: RecyclerAdapter.ViewHolder?, position: Int) {
        // The technique is resolved once per bind and then reused for the colour, the idea count
        // and the units.
        holder?.bindItems(Techniques.getTecByKey(mFileData[position].technique), position, mFileData[position], mListener)
    }

    // METHODS
    fun setFiles(fileList: List<FileData>) {
        // Only the reference changes, so rows already on screen show the new list only after the
        // caller triggers a refresh.
        mFileData = fileList
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(technique: Techniques,
                      position: Int,
                      data: FileData,
                      listener: (FileData) -> Unit) {

            // Vertical tech line
            val verticalLineView = itemView.findViewById<RelativeLayout>(R.id.vertical_tech_line)
            verticalLineView.setBackgroundColor(ContextCompat.getColor(itemView.context,
                    Techniques.getTecPrimaryColor(technique)))

            // Texts
            val fileNameTextView = itemView.findViewById<CustomFontBold>(R.id.filename_textview)
            // Every case-sensitive occurrence of both the CRTY and ECRTY texts is stripped,
            // wherever it appears in the name.
            fileNameTextView.text = data.filename
                    .replace(Extensions.CRTY, "", false)
                    .replace(Extensions.ECRTY, "", false)

            val topicTextView = itemView.findViewById<CustomFontRegular>(R.id.topic_textview)
            // An empty topic is shown as a dash instead of a blank field.
            topicTextView.text = if (data.topic.isEmpty()) "-" else data.topic

            val modifiedTextView = itemView.findViewById<CustomFontRegular>(R.id.modified_textview)
            // This row shows the formatted modification date, unlike the online list, which shows
            // a sync status here.
            modifiedTextView.text = DateOperations.modifiedDateMonthYearText(data.lastmodified)

            val numberTextView = itemView.findViewById<CustomFontRegular>(R.id.number_textview)
            numberTextView.text = FileData.getNumberOfIdeas(technique, data)

            val unitsTextView = itemView.findViewById<CustomFontRegular>(R.id.units_textview)
            unitsTextView.text = FileData.getUnits(itemView.context, technique)

            // We send the listener the current file data
            itemView.findViewById<ConstraintLayout>(R.id.element_layout).setOnClickListener { listener(data) }
        }
    }

}
