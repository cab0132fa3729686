/*
 * Feeds an ExpandableListView with six fixed groups, one per hat, and the ideas under each.
 * getGroup turns a group position into a string key, and that key both looks up the group's
 * children in mMapOfIdeas and picks the hat color for its header. Child rows show the idea text
 * and, unless the use mode is example, online file or collaborative file, pass taps to mListener.
 * setMapOfIdeas swaps in a new map and refreshes the list.
 */
package es.pelvifen.creativity.views.techniques.sixhats.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.ideaslists.ShIdea
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.utils.views.CustomFontBold
import es.pelvifen.creativity.utils.views.CustomFontRegular

class ShExpandableListAdapter (private val mContext: Context,
                               private val mTecUses: TecUses,
                               private var mMapOfIdeas: Map<String, List<ShIdea>>,
                               private val mListener: (ShIdea) -> Unit):
    BaseExpandableListAdapter() {

    /**
     * Positions 0 to 4 each have their own key, and every other position, including 5, falls back
     * to the last key. The header counts in getGroupView use fixed positions that rely on this
     * order.
     */
    override fun getGroup(groupPosition: Int): Any {
        return when (groupPosition) {
            0 -> "xxxWHITExxx"
            1 -> "xxxREDxxx"
            2 -> "xxxBLACKxxx"
            3 -> "xxxYELLOWxxx"
            4 -> "xxxGREENxxx"
            else -> "xxxBLUExxx"
        }
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        // When the key is not in the map, a placeholder idea with id -2 and empty texts is
        // returned instead of null. An index beyond the group's list still throws.
        return mMapOfIdeas[getGroup(groupPosition) as String]?.let { it[childPosition] }
                ?: ShIdea(-2, "", "")
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Child ids start again at zero in each group, so they are only unique when paired with
        // the group id.
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val lineIdea = getChild(groupPosition, childPosition) as ShIdea
        // A recycled row is reused as it is, and only a missing row is inflated.
        var row: View? = convertView
        if (row == null) {
            val layoutInflater = LayoutInflater.from(mContext)
            row = layoutInflater.inflate(R.layout.section_child_item, null)
        }

        val txtName = row!!.findViewById<View>(es.pelvifen.creativitybasic.R.id.idea) as TextView

        // Tapping a row opens editing only when the use mode is not one of these three.
        if (mTecUses != TecUses.EXAMPLE && mTecUses != TecUses.ONLINE_FILE && mTecUses != TecUses.COLLABORATE_FILE) {
            //Show options to edit any idea
            val layout = row.findViewById<LinearLayout>(R.id.section_layout)
            if (layout != null) {
                // The listener captures the idea bound in this call, so rebinding a recycled row
                // replaces the idea it reports.
                layout.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?){
                        lanzarEditarIdea(lineIdea)
                    }
                })
            }
        } else {
            //No options to edit any idea
            val layout = row.findViewById<LinearLayout>(R.id.section_layout)
            if (layout != null) {
                layout.setClickable(false)
            }
        }
        // For example, an idea "Lower cost" is shown as "- Lower cost".
        txtName.text = "- " + lineIdea.idea
        return row
    }

    fun setMapOfIdeas(ideas: Map<String, List<ShIdea>>){
        mMapOfIdeas = ideas
        // Makes the list request groups and children again, so the header counts reflect the new
        // map.
        notifyDataSetChanged()
    }

    fun lanzarEditarIdea(ideaClicked: ShIdea){
        mListener(ideaClicked)
    }

    /**
     * A key missing from the map gives 0 children, so that group shows only its header.
     */
    override fun getChildrenCount(groupPosition: Int): Int =
        mMapOfIdeas[getGroup(groupPosition) as String]?.let { it.size } ?: 0

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        // A new header is inflated on every call, and convertView is not reused.
        val view = LayoutInflater.from(mContext).inflate(R.layout.sh_group_item, null)
        var headerTitle = ""
        var headerIdeaQty = ""
        var headerExplain = ""

        // A key with no matching hat color is drawn as the white hat.
        val hatColor: ShIdea.HatColor = ShIdea.getHatColorByKey(getGroup(groupPosition) as String) ?: ShIdea.HatColor.HAT_WHITE
        val stringIdeas = mContext.getString(R.string.ideas)

        // Get header title, ideas count and explanation
        when(hatColor) {
            ShIdea.HatColor.HAT_WHITE -> {
                val hatLayout = view.findViewById<RelativeLayout>(R.id.top_line)
                // Only the white hat, the first group, hides its top line.
                hatLayout.visibility = View.GONE
                headerTitle = mContext.getString(R.string.sombrero_blanco)
                // For example, with three white ideas and an ideas label of "Ideas", this builds
                // "(Ideas: 3)".
                headerIdeaQty =  "(" + stringIdeas + ": " + getChildrenCount(0) + ")"
                headerExplain = mContext.getString(R.string.explica_blanco)
            }
            ShIdea.HatColor.HAT_RED-> {
                headerTitle = mContext.getString(R.string.sombrero_rojo)
                headerIdeaQty =  "(" + stringIdeas + ": " + getChildrenCount(1) + ")"
                headerExplain = mContext.getString(R.string.explica_rojo)
            }
            ShIdea.HatColor.HAT_BLACK -> {
                headerTitle = mContext.getString(R.string.sombrero_negro)
                headerIdeaQty =  "(" + stringIdeas + ": " + getChildrenCount(2) + ")"
                headerExplain = mContext.getString(R.string.explica_negro)
            }
            ShIdea.HatColor.HAT_YELLOW -> {
                headerTitle = mContext.getString(R.string.sombrero_amarillo)
                headerIdeaQty =  "(" + stringIdeas + ": " + getChildrenCount(3) + ")"
                headerExplain = mContext.getString(R.string.explica_amarillo)
            }
            ShIdea.HatColor.HAT_GREEN -> {
                headerTitle = mContext.getString(R.string.sombrero_verde)
                headerIdeaQty =  "(" + stringIdeas + ": " + getChildrenCount(4) + ")"
                headerExplain = mContext.getString(R.string.explica_verde)
            }
            ShIdea.HatColor.HAT_BLUE -> {
                headerTitle = mContext.getString(R.string.sombrero_azul)
                headerIdeaQty =  "(" + stringIdeas + ": " + getChildrenCount(5) + ")"
                headerExplain = mContext.getString(R.string.explica_azul)
            }
        }

        // Update views
        view?.findViewById<CustomFontBold>(R.id.title_hat)?.text = headerTitle
        view?.findViewById<CustomFontRegular>(R.id.number_ideas)?.text = headerIdeaQty
        view?.findViewById<CustomFontRegular>(R.id.explain_hat)?.text = headerExplain
        view?.findViewById<ImageView>(R.id.hat_image)?.setImageResource(ShIdea.getHatImageResource(hatColor))

        // Force expand
        (parent as ExpandableListView).expandGroup(groupPosition)
        return view
    }

    /**
     * Stays at six whatever the map contains, and empty groups still show a header.
     */
    override fun getGroupCount(): Int = 6

    /**
     * Child taps are handled by the click listener on each row's layout, not by the list's own
     * child click handling.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true
}
