/*
 * Lets the user score each idea from 1 to 5 with a spinner in each bs_ev_puntuar row, and folds
 * those scores into the ideas. Each spinner's choice is kept in valuesList by row position rather
 * than in the views, so it outlives the rows; getIdeasWithValues then appends the kept score to
 * each idea's rates and returns the same list.
 */
package es.pelvifen.creativity.views.techniques.brainstorming.evaluation.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.BsIdea
import es.pelvifen.creativity.utils.views.CustomFontRegular

class BsEvRateAdapter(private val context: Activity, private val datos: List<BsIdea>) : ArrayAdapter<BsIdea>(context, R.layout.bs_ev_puntuar, datos) {

    /**
     * One slot per idea: null until that row's spinner has reported a selection, then "" for "-"
     * or a digit string.
     */
    var valuesList = arrayOfNulls<String>(datos.size)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val myView = LayoutInflater.from(context).inflate(R.layout.bs_ev_puntuar, null)

        if(myView != null) {
            val title = myView.findViewById<View>(R.id.idea) as? CustomFontRegular
            if (title != null) {
                title.text = this.datos[position].idea
            }
        }

        // The index in values equals the score, with index 0 meaning no score, and onItemSelected
        // maps the index back; a stored null or "" is not found by indexOf, so maxOf turns -1 into
        // 0 and the spinner shows "-".
        val values = arrayOf<String>("-", "1", "2", "3", "4", "5")
        val adaptador = ArrayAdapter<String>(context , android.R.layout.simple_spinner_item, values)
        if(myView != null) {
            (myView.findViewById<View>(R.id.puntos) as? Spinner)?.adapter = adaptador
            // A row made again (scrolled back into view) shows the score already chosen for it.
            (myView.findViewById<View>(R.id.puntos) as? Spinner)?.setSelection(maxOf(0, values.indexOf(valuesList[position])))
        }

        if(myView != null) {
            (myView.findViewById<View>(R.id.puntos) as? Spinner)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // A Spinner also calls this when it first lays out with its selection, so visible
                // rows start with "" rather than null, and a row made again keeps its score.
                override fun onItemSelected(parent: AdapterView<*>, selectedView: View, which: Int, id: Long) {

                    valuesList[position] = when(which) {
                        0 -> ""
                        1 -> "1"
                        2 -> "2"
                        3 -> "3"
                        4 -> "4"
                        5 -> "5"
                        else -> ""
                    }

                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        }

        return myView
    }

    fun getIdeasWithValues(): List<BsIdea> {

        // Appending lets repeated rounds build up rates: with rates "4" and a chosen "2" the idea
        // ends with "42", while "" leaves it unchanged and null slots are skipped.
        for ((iter, idea) in datos.withIndex()) {
            if(this.valuesList[iter] != null) {
                idea.rates += this.valuesList[iter]
            }
        }

        return this.datos
    }


}
