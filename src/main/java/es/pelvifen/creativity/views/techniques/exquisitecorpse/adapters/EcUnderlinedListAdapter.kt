/*
 * Shows the turns of one exquisite-corpse chain as list rows, each row being the turn's firstPart
 * followed by its toNext text, with only the toNext text underlined.
 */
package es.pelvifen.creativity.views.techniques.exquisitecorpse.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.EcIdea
import es.pelvifen.creativity.utils.views.CustomFontRegular

/**
 * Adaptador que muestra los turnos de un cadáver exquisito, subrayando la parte que pasa al siguiente turno
 */
class EcUnderlinedListAdapter(
        private val context: Activity,
        private val datos: List<EcIdea.CorpseTurn>
) : ArrayAdapter<EcIdea.CorpseTurn>(context, R.layout.simple_text_element, datos) {

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // Inflar la vista del elemento de texto
        val inflater = LayoutInflater.from(context)
        // The row is inflated without a parent and convertView is ignored, so every call builds a
        // new row.
        val vista = inflater.inflate(R.layout.simple_text_element, null)

        val idea = vista.findViewById<View>(es.pelvifen.creativitybasic.R.id.idea_text) as CustomFontRegular
        val turn = datos[position]
        val textoPri = turn.firstPart
        val textoSeg = turn.toNext

        val longUltima = textoSeg.length
        val textoCompleto = textoPri + textoSeg

        val spanString = SpannableString(textoCompleto)
        // The underline runs from the end of firstPart to the end of the joined text. For example,
        // firstPart "ab" and toNext "cde" give "abcde" with characters 2 to 5 underlined.
        spanString.setSpan(UnderlineSpan(), textoCompleto.length - longUltima, textoCompleto.length, 0)

        idea.text = spanString
        return vista

    }
}
