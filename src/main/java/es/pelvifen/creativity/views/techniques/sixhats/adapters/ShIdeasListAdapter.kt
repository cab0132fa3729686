/*
 * Shows a flat list of cells in a RecyclerView, where each ShCellElement is a hat header, an idea
 * or an add button. getItemViewType maps each element's cellType to 0, 1 or 2. onCreateViewHolder
 * inflates a matching layout and holder for that number, and onBindViewHolder fills the holder
 * according to the same cellType, so the two mappings must stay in step. setData swaps the whole
 * list and redraws it. Tapping an idea passes its ShIdea to the listener, except in EXAMPLE,
 * ONLINE_FILE and COLLABORATE_FILE uses, and animatePosition flashes a row's background to a color
 * and back.
 */
package es.pelvifen.creativity.views.techniques.sixhats.adapters

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.ShIdea
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.utils.views.CustomFontBold
import es.pelvifen.creativity.utils.views.CustomFontRegular

/**
 * The cell list changes only through setData, and mListener receives the ShIdea of a tapped idea
 * cell.
 */
class ShIdeasListAdapter(private val mContext: Context, private val mTecUses: TecUses,
                         private var mIdeasList: List<ShCellElement>, private val mListener: (ShIdea) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Any view type other than 0 or 2, including 1 for idea cells, gets the idea layout and
     * IdeaViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder

        when (viewType) {
            //Header cell
            0 -> {
                val cellView = LayoutInflater.from(mContext).inflate(R.layout.sh_group_item, parent, false)
                viewHolder = HeaderViewHolder(cellView)
            }

            //Add button cell
            2 -> {
                val cellView = LayoutInflater.from(mContext).inflate(R.layout.at_button_element, parent, false)
                viewHolder = ShAddButtonViewHolder(cellView)
            }

            //Default cell
            else -> {
                val cellView = LayoutInflater.from(mContext).inflate(R.layout.section_child_item, parent, false)
                viewHolder = IdeaViewHolder(cellView)
            }
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return mIdeasList.size
    }

    /**
     * The holder is cast according to the element's cellType, which only works while
     * getItemViewType gave the same position the matching number; otherwise the cast throws
     * ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        when (mIdeasList[position].cellType) {
            ShCellElement.ShCellType.HAT_HEADER -> {
                // A type key that matches no hat falls back to the white hat, so the header still
                // binds with white hat text and image.
                val type = ShIdea.getHatColorByKey(mIdeasList[position].shIdea.type) ?: ShIdea.HatColor.HAT_WHITE
                var hatTitle = ""
                // For example, with a number of 4 this reads "(<ideas string>: 4)".
                var numberIdeas = "(${mContext.getString(R.string.ideas)}: ${mIdeasList[position].shIdea.number})"
                var explain = ""
                (holder as HeaderViewHolder).mTopLine.visibility = View.VISIBLE

                when (type) {
                    ShIdea.HatColor.HAT_WHITE -> {
                        holder.mTopLine.visibility = View.GONE
                        hatTitle = mContext.getString(R.string.sombrero_blanco)
                        explain = mContext.getString(R.string.explica_blanco)
                    }
                    ShIdea.HatColor.HAT_RED -> {
                        hatTitle = mContext.getString(R.string.sombrero_rojo)
                        explain = mContext.getString(R.string.explica_rojo)
                    }
                    ShIdea.HatColor.HAT_BLACK -> {
                        hatTitle = mContext.getString(R.string.sombrero_negro)
                        explain = mContext.getString(R.string.explica_negro)
                    }
                    ShIdea.HatColor.HAT_YELLOW -> {
                        hatTitle = mContext.getString(R.string.sombrero_amarillo)
                        explain = mContext.getString(R.string.explica_amarillo)
                    }
                    ShIdea.HatColor.HAT_GREEN -> {
                        hatTitle = mContext.getString(R.string.sombrero_verde)
                        explain = mContext.getString(R.string.explica_verde)
                    }
                    ShIdea.HatColor.HAT_BLUE -> {
                        hatTitle = mContext.getString(R.string.sombrero_azul)
                        explain = mContext.getString(R.string.explica_azul)
                    }
                }
                holder.mHatTitle.text = hatTitle
                holder.mNumberIdeas.text = numberIdeas
                holder.mHatExplain.text = explain
                // The image comes from the same resolved type as the texts, including the white
                // hat fallback.
                holder.mHatImage.setImageResource(ShIdea.getHatImageResource(type))
            }

            ShCellElement.ShCellType.SH_IDEA -> {
                (holder as IdeaViewHolder).mIdeaText.text = mIdeasList[position].shIdea.idea

                // The click reads the cell at the position captured when this holder was bound.
                holder.mIdeaText.setOnClickListener {
                    // In these three uses, taps on ideas do nothing, so the list is only viewed.
                    if (mTecUses != TecUses.EXAMPLE && mTecUses != TecUses.ONLINE_FILE && mTecUses != TecUses.COLLABORATE_FILE) {
                        mListener.invoke(mIdeasList[position].shIdea)
                    }
                }
            }
            ShCellElement.ShCellType.ADD_BUTTON -> {
                (holder as ShAddButtonViewHolder).mAddButton.setOnClickListener {
                    if (mTecUses != TecUses.EXAMPLE && mTecUses != TecUses.ONLINE_FILE) {

                    }
                }
            }
        }
    }

    /**
     * Replaces the list reference and rebinds every row through notifyDataSetChanged; nothing is
     * diffed.
     */
    fun setData(data: List<ShCellElement>) {
        mIdeasList = data
        notifyDataSetChanged()
    }

    /**
     * Returns quietly for a null view or one without section_layout, and nColor is a color
     * resource id. The first animator waits 30 ms and then fades from transparent to the color
     * over 300 ms. The second starts at 330 ms, just as the first ends, and fades back over 300
     * ms, so the flash ends transparent after 630 ms.
     */
    fun animatePosition(view: View?, nColor: Int) {
        if (view == null) {
            return
        }
        val mLayout = view.findViewById<LinearLayout>(es.pelvifen.creativitybasic.R.id.section_layout)
        if (mLayout != null) {
            // Context.getColor exists only from API 23, so older versions read the color through
            // Resources.getColor.
            val initialColor = if (Build.VERSION.SDK_INT >= 23) mContext.getColor(R.color.transparent) else mContext.resources.getColor(R.color.transparent)
            val newColor = if (Build.VERSION.SDK_INT >= 23) mContext.getColor(nColor) else mContext.resources.getColor(nColor)

            ObjectAnimator.ofObject(mLayout, "backgroundColor",
                    ArgbEvaluator(), initialColor, newColor)
                    .apply {
                        startDelay = 30L
                        duration = 300L
                        start()
                    }
            ObjectAnimator.ofObject(mLayout, "backgroundColor",
                    ArgbEvaluator(), newColor, initialColor)
                    .apply {
                        startDelay = 330L
                        duration = 300L
                        start()
                    }
        }
    }

    /**
     * These numbers must match the branches in onCreateViewHolder: 0 for a header, 1 for an idea,
     * 2 for the add button.
     */
    override fun getItemViewType(position: Int): Int {
        var type = 0
        when (mIdeasList[position].cellType) {
            ShCellElement.ShCellType.HAT_HEADER -> {
                type = 0
            }
            ShCellElement.ShCellType.SH_IDEA -> {
                type = 1
            }
            ShCellElement.ShCellType.ADD_BUTTON -> {
                type = 2
            }
        }
        return type
    }

    /**
     * Each holder looks up its views once at creation, and the casts throw if the inflated layout
     * holds views of other types under these ids.
     */
    private class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mTopLine = view.findViewById(R.id.top_line) as RelativeLayout
        val mHatTitle = view.findViewById(R.id.title_hat) as CustomFontBold
        val mNumberIdeas = view.findViewById(R.id.number_ideas) as CustomFontRegular
        val mHatExplain = view.findViewById(R.id.explain_hat) as CustomFontRegular
        val mHatImage = view.findViewById(R.id.hat_image) as ImageView
    }

    private class IdeaViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mIdeaText = view.findViewById(R.id.idea) as CustomFontRegular
    }

    private class ShAddButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mAddButton = view.findViewById(R.id.at_add_button) as ImageView
    }
}
