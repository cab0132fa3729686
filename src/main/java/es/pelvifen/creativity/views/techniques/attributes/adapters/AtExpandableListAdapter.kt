/*
 * Shows a list of AtIdea entries as an expandable list, with each idea as a group row showing its
 * attribute and each entry of its improvementsList as a child row. Every click goes to the single
 * mListener callback along with the owning idea. In EXAMPLE and ONLINE_FILE modes no click reaches
 * mListener, and the group's add and edit icons are hidden.
 */
package es.pelvifen.creativity.views.techniques.attributes.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.AtIdea
import es.pelvifen.creativity.utils.constants.TecUses

/**
 * mListener gets (improvement, idea): a null improvement comes from the edit icon, an Improvement
 * with empty text and a fresh impNum comes from the add icon, and otherwise it is the tapped
 * child's existing improvement.
 */
class AtExpandableListAdapter(private val mContext: Context, private val mTecUses: TecUses, private val mideasList: List<AtIdea>,
                              private val mListener: (improvement: AtIdea.Improvement?, fromAtrib: AtIdea) -> Unit) :
    BaseExpandableListAdapter() {

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return this.mideasList[groupPosition].improvementsList[childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?,
                              parent: ViewGroup): View {
        val view: View
        val impr = getChild(groupPosition, childPosition) as AtIdea.Improvement
        val fromAtrib = getGroup(groupPosition) as AtIdea

        // A recycled row is reused as it is; at_child_item is inflated only when convertView is
        // null.
        if (convertView == null) {
            val inflater: LayoutInflater = LayoutInflater.from(mContext)
            view = inflater.inflate(R.layout.at_child_item, null)
        } else {
            view = convertView
        }
        val textView = view.findViewById<View>(R.id.idea) as TextView

        // The listener is set on every bind so that a recycled row captures this position's impr
        // and fromAtrib, not those of the row it showed before.
        textView.setOnClickListener {
            if (mTecUses != TecUses.EXAMPLE && mTecUses != TecUses.ONLINE_FILE)
                mListener(impr, fromAtrib)
        }

        textView.text = impr.improvement
        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return mideasList[groupPosition].improvementsList.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return mideasList[groupPosition]
    }

    override fun getGroupCount(): Int {
        return mideasList.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * Inflates a new group row on each call instead of reusing convertView, so listeners and icon
     * visibility start fresh every time.
     */
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = LayoutInflater.from(mContext).inflate(R.layout.at_group_item, null)
        val atrib = getGroup(groupPosition) as AtIdea
        view?.findViewById<TextView>(R.id.atributo)?.text = atrib.attribute

        if (mTecUses != TecUses.EXAMPLE && mTecUses != TecUses.ONLINE_FILE) {
            view?.findViewById<ImageView>(R.id.anadir)?.setOnClickListener {
                // The next impNum is one past the last entry's impNum, not past the largest one.
                // With entries numbered 0, 1, 3 it gives 4, and an empty list gives 0.
                val i = if (atrib.improvementsList.isNotEmpty()) {
                    atrib.improvementsList[atrib.improvementsList.size - 1].impNum + 1
                } else {
                    0
                }

                mListener(AtIdea.Improvement(impNum = i, improvement = ""), atrib)
            }

            view?.findViewById<ImageView>(R.id.editar)?.setOnClickListener {
                mListener(null, atrib)
            }
        } else {
            // INVISIBLE keeps the icons' space, so the row keeps the same layout in every mode.
            view?.findViewById<ImageView>(R.id.anadir)?.visibility = View.INVISIBLE
            view?.findViewById<ImageView>(R.id.editar)?.visibility = View.INVISIBLE
        }

        if (isExpanded) {
            view?.findViewById<ImageView>(R.id.expand_arrow)
                ?.setImageResource(R.drawable.ic_expand_less_grey600_36dp)
        } else {
            view?.findViewById<ImageView>(R.id.expand_arrow)
                ?.setImageResource(R.drawable.ic_expand_more_grey600_36dp)
        }

        return view
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
