/*
 * Shows a technique's files as a RecyclerView list and gates exercise items beyond a free limit.
 * onCreateViewHolder inflates one row layout, and onBindViewHolder hands the current technique,
 * the position, that item and the click callback to ViewHolder.bindItems, which fills every row
 * view and installs the click handler. setTechAndFiles swaps both the technique and the list but
 * does not notify the adapter of the change.
 */
package es.pelvifen.creativity.views.dashboard.adapters

import android.content.Context
import android.graphics.BlurMaskFilter
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.FileData
import es.pelvifen.creativity.utils.common.AdsLoad
import es.pelvifen.creativity.utils.common.DateOperations
import es.pelvifen.creativity.utils.constants.Extensions
import es.pelvifen.creativity.utils.constants.Limits
import es.pelvifen.creativity.utils.datafiles.Techniques
import kotlinx.android.synthetic.main.file_list_element.view.*

class TechFilesAdapter(private val mContext: Context, private var mTechnique: Techniques,
                       private var mFileData: List<FileData>,
                       private val mListener: (FileData, Int) -> Unit)
    : RecyclerView.Adapter<TechFilesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): TechFilesAdapter.ViewHolder {
        val inflatedView = LayoutInflater.from(mContext).inflate(R.layout.file_list_element, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun getItemCount() = mFileData.size

    override fun onBindViewHolder(holder: TechFilesAdapter.ViewHolder?, position: Int) {

        // The holder is nullable in this signature, so a null holder is skipped instead of being
        // bound.
        holder?.bindItems(mTechnique, position, mFileData[position], mListener)
    }

    fun setTechAndFiles(technique: Techniques, fileList: List<FileData>){
        mTechnique = technique
        mFileData = fileList
    }

    class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
        fun bindItems( technique: Techniques, position: Int, data: FileData, listener: (FileData, Int) -> Unit) {

            //Rellenamos los datos para cada item
            v.vertical_tech_line.setBackgroundColor(ContextCompat.getColor(v.context, Techniques.getTecPrimaryColor(technique)))
            // Both extension constants are removed, so a name ending in either one is shown
            // without it.
            v.filename_textview.text = data.filename.replace(Extensions.CRTY, "").replace(Extensions.ECRTY, "")

            // In the non-pro build, exercise rows past the free limit get blurred topic text.
            // BlurMaskFilter needs a software layer, and the radius is half the text size, so 40px
            // text blurs with radius 20.
            if(!Limits.PRO_VERSION) {
                if(data.app == "creativity_exercise" && position > Limits.EJERCICIOS_DISPONIBLES) {
                    v.topic_textview.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                    v.topic_textview.paint.maskFilter = BlurMaskFilter(v.topic_textview.textSize / 2, BlurMaskFilter.Blur.NORMAL)
                }
                else {
                    // Rows are recycled, so the blur has to be cleared here or a reused row would
                    // stay blurred.
                    v.topic_textview.setLayerType(View.LAYER_TYPE_NONE, null)
                    v.topic_textview.paint.maskFilter = null
                }
            }
            v.topic_textview.text = if(data.topic.isEmpty()) "-" else data.topic

            // Branch order matters: examples always get the "see" label, exercises get "start" or
            // "continue" depending on whether lastmodified is empty, and any other file gets a
            // formatted date.
            val lastModText = when {
                data.app == "creativity_example" -> v.context.getString(R.string.dashboard_exercises_see)
                data.app == "creativity_exercise" && data.lastmodified.isEmpty() -> v.context.getString(R.string.dashboard_exercises_start)
                data.app == "creativity_exercise" && data.lastmodified.isNotEmpty() -> v.context.getString(R.string.dashboard_exercises_continue)
                else -> DateOperations.modifiedDateMonthYearText(data.lastmodified)
            }
            v.modified_textview.text = lastModText
            v.number_textview.text = FileData.getNumberOfIdeas(technique, data)
            v.units_textview.text = FileData.getUnits(v.context, technique)
            v.element_layout.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    // This matches the blur test. Only a non-pro exercise whose position exceeds
                    // the limit shows the ad; with a limit of 3, position 4 is blocked and
                    // position 3 opens.
                    if (Limits.PRO_VERSION || (data.app != "creativity_exercise" || ((data.app == "creativity_exercise") && (position <= Limits.EJERCICIOS_DISPONIBLES)))) {
                        listener(data, position)
                    } else
                        AdsLoad.displaySimpleCreativityProAd(v.context, v.context.getString(R.string.more_in_pro))
                }
            })
        }
    }
}
