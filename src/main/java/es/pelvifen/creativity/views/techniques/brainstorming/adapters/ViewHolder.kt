package es.pelvifen.creativity.views.techniques.brainstorming.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import es.pelvifen.creativity.R
import es.pelvifen.creativity.utils.views.CustomFontRegular

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Null when the inflated row has no idea_text view; the adapter uses safe calls.
     */
    val ideaText: CustomFontRegular?

    // We use a variable to cache each of the child views within the layout
    init {
        this.ideaText = itemView.findViewById(R.id.idea_text)
    }
}
