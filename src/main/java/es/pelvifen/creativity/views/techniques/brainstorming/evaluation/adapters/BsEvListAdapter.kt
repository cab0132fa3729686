/*
 * Shows each brainstorming idea in a bs_ev_lista row with its text and its average score.
 */
package es.pelvifen.creativity.views.techniques.brainstorming.evaluation.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.BsIdea
import es.pelvifen.creativity.utils.views.CustomFontRegular

class BsEvListAdapter(private val context: Activity, private val datos: List<BsIdea>) : ArrayAdapter<BsIdea>(context, R.layout.bs_ev_lista, datos) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A fresh row is inflated on every call, so convertView is not reused.
        val myView = LayoutInflater.from(context).inflate(R.layout.bs_ev_lista, null)

        val title = myView.findViewById(R.id.idea) as CustomFontRegular
        title.text = this.datos[position].idea
        var rates = this.datos[position].rates
        // rates holds one digit per score given; for "435" the sum is 12 over 3 characters, shown
        // as "4.0" with the default locale's decimal separator, while an empty or null string
        // shows "-".
        val rate = if (rates != "" && rates != null) {
            var res = 0
            for (ra in rates.toCharArray()) {
                res += Character.getNumericValue(ra)
            }
            java.lang.String.format("%.1f", res.toDouble() / rates.toCharArray().size.toDouble()).toString() + ""
        } else {
            "-"
        }
        val itemname = myView.findViewById(R.id.puntos) as CustomFontRegular
        itemname.text = rate


        return myView
    }

}
