/*
 * Feeds a RecyclerView with a list of strings, one inflated simple_text_element row per string,
 * and reports a tapped row's position to the callback given at construction. setData replaces the
 * whole list and redraws every row, while animatePosition flashes the background of a row view the
 * caller passes in.
 */
package es.pelvifen.creativity.views.techniques.brainstorming.adapters

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import es.pelvifen.creativity.R

class SimpleTextAdapter (private val context: Context, private var datos: List<String>, private val mListener: (Int)-> Unit) : RecyclerView.Adapter<ViewHolder>() {


    override fun getItemCount(): Int {
        return this.datos.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.simple_text_element, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder?.let {
            it.ideaText?.text = this.datos[position]
        }
        // The click listener is set again on every bind, replacing the previous one, so a recycled
        // row reports the position it was last bound to.
        holder?.itemView?.setOnClickListener{ mListener(position) }
    }

    fun setData(data: List<String>) {
        this.datos = data
        this.notifyDataSetChanged()
    }

    /**
     * Fades back_layout from transparent to the color resource given as color over 300 ms after a
     * 30 ms delay, then back to transparent starting at 330 ms, exactly when the first fade ends;
     * a view without back_layout gets no animation.
     */
    fun animatePosition(view: View?, color: Int) {
        view?.findViewById<LinearLayout>(R.id.back_layout)?.let {
            // Context.getColor exists only from API 23, so older versions read the color through
            // Resources.
            val backgroundColorFrom: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.getColor(R.color.transparent)
            } else {
                context.resources.getColor(R.color.transparent)
            }

            val backgroundColorTo: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.getColor(color)
            } else {
                context.resources.getColor(color)
            }

            val backColorAnimator1 = ObjectAnimator.ofObject(it, "backgroundColor", ArgbEvaluator(), backgroundColorFrom, backgroundColorTo)
            backColorAnimator1.startDelay = 30
            backColorAnimator1.duration = 300
            backColorAnimator1.start()

            val backColorAnimator2 = ObjectAnimator.ofObject(it, "backgroundColor", ArgbEvaluator(), backgroundColorTo, backgroundColorFrom)
            backColorAnimator2.startDelay = 330
            backColorAnimator2.duration = 300
            backColorAnimator2.start()
        }
    }

}
