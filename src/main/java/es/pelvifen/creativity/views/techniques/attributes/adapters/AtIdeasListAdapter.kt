/*
 * Shows the attributes as one flat RecyclerView list built from AtCellElement rows, where each row
 * is an attribute heading, an improvement or an add button. Rows hold only numbers, so click
 * handlers look up the matching AtIdea and Improvement in mAtImpList and pass them to mListener.
 * In EXAMPLE and ONLINE_FILE modes clicks do nothing.
 */
package es.pelvifen.creativity.views.techniques.attributes.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.AtIdea
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.utils.views.CustomFontBold
import es.pelvifen.creativity.utils.views.CustomFontRegular

class AtIdeasListAdapter(
    private val mContext: Context,
    private val mTecUses: TecUses,
    private val mIdeasList: List<AtCellElement>,
    private val mListener: (improvement: AtIdea.Improvement?, fromAtrib: AtIdea) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read only by the click handlers through the lookup methods. Because it is lateinit, a click
     * before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var mAtImpList: List<AtIdea>

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        val holder: RecyclerView.ViewHolder

        // The codes match getItemViewType: 1 is an improvement, 2 is an add button, and any other
        // value gives an attribute row.
        when (viewType) {
            1 -> {
                view = LayoutInflater.from(mContext)
                    .inflate(R.layout.at_improvement_element, parent, false)

                holder = ImprovementViewHolder(view)
            }
            2 -> {
                view = LayoutInflater.from(mContext)
                    .inflate(R.layout.at_button_element, parent, false)

                holder = AtAddButtonViewHolder(view)
            }
            else -> {
                view = LayoutInflater.from(mContext)
                    .inflate(R.layout.at_attribute_element, parent, false)

                holder = AttributeViewHolder(view)
            }
        }

        return holder
    }

    override fun getItemCount(): Int {
        return mIdeasList.size
    }

    /**
     * The holder casts rely on onCreateViewHolder having built each holder from the same cell type
     * code.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val cellElement = mIdeasList[position]
        when (cellElement.cellType) {
            AtCellElement.CellType.ATTRIBUTE -> {
                (holder as AttributeViewHolder).mAttributeText.text = cellElement.text
                holder.mAttributeText.setOnClickListener {
                    if (mTecUses != TecUses.EXAMPLE && mTecUses != TecUses.ONLINE_FILE)
                        mListener(null, getIdeaByAtNumber(cellElement.atNumber))
                }
            }

            AtCellElement.CellType.IMPROVEMENT -> {
                (holder as ImprovementViewHolder).mImprovement.text = cellElement.text
                holder.mImprovement.setOnClickListener {
                    if (mTecUses != TecUses.EXAMPLE && mTecUses != TecUses.ONLINE_FILE)
                        mListener(
                            getImprovemetByNumbers(cellElement.atNumber, cellElement.impNumber),
                            getIdeaByAtNumber(cellElement.atNumber)
                        )
                }
            }

            AtCellElement.CellType.ADD_BUTTON -> {
                (holder as AtAddButtonViewHolder).mAddButton.setOnClickListener {
                    if (mTecUses != TecUses.EXAMPLE && mTecUses != TecUses.ONLINE_FILE) {
                        // The new improvement number is 0 for an attribute without improvements;
                        // otherwise it is the last entry's impNum plus one, so a last impNum of 2
                        // gives 3.
                        if (getImpListByAtNumber(cellElement.atNumber).isEmpty()) {
                            mListener(
                                AtIdea.Improvement(impNum = 0, improvement = ""),
                                getIdeaByAtNumber(cellElement.atNumber)
                            )
                        } else {
                            val i = getImpListByAtNumber(cellElement.atNumber).last().impNum + 1
                            mListener(
                                AtIdea.Improvement(impNum = i, improvement = ""),
                                getIdeaByAtNumber(cellElement.atNumber)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first idea whose number matches, so duplicates after it are ignored. With no
     * match, indexing [0] throws IndexOutOfBoundsException.
     */
    fun getIdeaByAtNumber(atNumber: Int): AtIdea {
        return mAtImpList.filter { it.number == atNumber }[0]
    }

    fun getImpListByAtNumber(atNumber: Int): List<AtIdea.Improvement> {
        return mAtImpList.filter { it.number == atNumber }[0].improvementsList
    }

    /**
     * Uses the same first-match rule on impNum inside the attribute's improvementsList, and throws
     * if either number is not found.
     */
    fun getImprovemetByNumbers(atNumber: Int, impNumber: Int): AtIdea.Improvement {
        return getImpListByAtNumber(atNumber).filter { it.impNum == impNumber }[0]
    }

    /**
     * ATTRIBUTE maps to 0, which onCreateViewHolder handles in its else branch.
     */
    override fun getItemViewType(position: Int): Int {
        return when (mIdeasList[position].cellType) {
            AtCellElement.CellType.IMPROVEMENT -> 1
            AtCellElement.CellType.ADD_BUTTON -> 2
            AtCellElement.CellType.ATTRIBUTE -> 0
        }
    }

    /**
     * Each holder finds its view once at creation, so binding does no view lookups.
     */
    private class AttributeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mAttributeText: CustomFontBold = view.findViewById<View>(R.id.at_attribute_text) as CustomFontBold
    }

    private class ImprovementViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mImprovement: CustomFontRegular = view.findViewById<View>(R.id.at_improvement_text) as CustomFontRegular
    }

    private class AtAddButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mAddButton: ImageView = view.findViewById<View>(R.id.at_add_button) as ImageView
    }
}
