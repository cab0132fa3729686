/*
 * Builds one list row for each transformation step, inflating a new tr_paso_item view on every
 * getView call. Each row shows its step's text. Depending on the technique use, the row's controls
 * are either faded out or wired to the callback, which receives the affected step or steps and the
 * StepActions value that says what to do.
 */
package es.pelvifen.creativity.views.techniques.transformation.adapters

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView

import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.TrIdea
import es.pelvifen.creativity.utils.constants.StepActions
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.utils.views.CustomFontRegular

class TrStepsAdapter (private val mContext: Context?, private val mTecUses : TecUses, var datos: List<TrIdea>, private val mListener: (TrIdea, TrIdea?,StepActions)-> Unit) : ArrayAdapter<TrIdea>(mContext, R.layout.tr_paso_item, datos) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = LayoutInflater.from(this.getContext()).inflate(R.layout.tr_paso_item, null)
            // The first row has no step before it, so its arrow strip is hidden.
            if (position==0) {
                view.findViewById<ConstraintLayout>(R.id.layoutflechas).visibility = View.GONE
            }
            view.findViewById<CustomFontRegular>(R.id.step_textview).text = datos[position].stepText

            // In EXAMPLE and ONLINE_FILE uses the controls are only dimmed and get no listeners,
            // so tapping them does nothing.
            if ((mTecUses == TecUses.EXAMPLE) || (mTecUses == TecUses.ONLINE_FILE)) {
                view.findViewById<ImageView>(R.id.add_button_circle).alpha = 0.3f
                view.findViewById<ImageView>(R.id.add_interstep).alpha = 0.3f
                view.findViewById<ImageView>(R.id.change_button_circle).alpha = 0.3f
                view.findViewById<ImageView>(R.id.cambiarposicion).alpha = 0.3f
            }
            else {
                // Each listener captures position, so at position 3 insert passes datos[2], swap
                // passes datos[2] and datos[3], and editing passes datos[3].
                view.findViewById<ImageView>(R.id.add_button_circle).setOnClickListener { mListener(datos[position-1],null,StepActions.INSERT_STEP) }
                view.findViewById<ImageView>(R.id.change_button_circle).setOnClickListener { mListener(datos[position-1],datos[position],StepActions.SWAP_STEPS) }
                view.findViewById<CustomFontRegular>(R.id.step_textview).setOnClickListener { mListener(datos[position],null,StepActions.EDIT_STEP) }
            }
            return view
        }
}
