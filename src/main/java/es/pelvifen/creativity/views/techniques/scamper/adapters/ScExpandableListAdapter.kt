/*
 * Feeds an ExpandableListView with seven fixed groups, each listing the ScIdea entries stored in
 * the given map under that group's key. getGroup turns a position into its string key, and
 * getChildrenCount, getChild and the header view all look the map up through that key, so the
 * map's keys must match those strings. Headers show an explanation, an idea count and a letter
 * image, and they re-expand their group each time they are drawn. Child rows show the idea text
 * and, for most use values, pass a tap on the row to the listener through lanzarEditarIdea.
 */
package es.pelvifen.creativity.views.techniques.scamper.adapters

import android.app.Activity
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
import es.pelvifen.creativity.model.ideaslists.ScIdea
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.utils.views.CustomFontBold
import es.pelvifen.creativity.utils.views.CustomFontRegular

/**
 * mMapOfIdeas is read only through the keys from getGroup, so a group whose key is absent shows an
 * empty section; mListener receives the tapped idea.
 */
class ScExpandableListAdapter (private val mContext: Activity,
                               private val mTecUses: TecUses,
                               private val mMapOfIdeas: Map<String, List<ScIdea>>,
                               private val mListener: (ScIdea) -> Unit) : BaseExpandableListAdapter() {

    override fun getGroupCount(): Int {
        // Matches positions 0 to 6, which getGroup maps to keys.
        return 7
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A missing key gives zero children rather than an error, so an empty map gives every
        // group a count of 0.
        val currListItems = mMapOfIdeas[getGroup(groupPosition)]
        var childrenCount = 0
        if (currListItems != null) {
            childrenCount = currListItems.size
        }
        return childrenCount
    }

    /**
     * Positions 0 to 5 get their own keys, and every other position, including 6, falls through to
     * the last key. This order sets the top-to-bottom order of the sections.
     */
    override fun getGroup(groupPosition: Int): Any = when (groupPosition) {
            0 -> "xxxSxxx"
            1 -> "xxxCxxx"
            2 -> "xxxAxxx"
            3 -> "xxxMxxx"
            4 -> "xxxPxxx"
            5 -> "xxxExxx"
            else -> "xxxRxxx"
        }


    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * An index past the end of the list throws; when the key is absent, a placeholder idea with id
     * -2 and empty texts is returned instead.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any  = when {
            mMapOfIdeas[getGroup(groupPosition)] != null -> mMapOfIdeas[getGroup(groupPosition)]!![childPosition]
            else -> ScIdea(-2,"","")
    }


    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        // A new header view is inflated on every call and convertView is not used, so changes made
        // below never carry over to another header.
        val mConvertView = LayoutInflater.from(mContext).inflate(R.layout.sc_group_item, null)
        // Get the group header name
        val actionHeader = getGroup(groupPosition) as String

        // variable to store the action associated with this header
        var scAction = ScIdea.getActionByKey(actionHeader)

        // default value
        if (scAction == null) scAction = ScIdea.ScamperActions.CHAR_S

        var actionTitle = ""
        var actionExplanation = ""

        // deciding which message to set on the header
        when (scAction) {

            // A key that resolves to no action also lands here, through the default set above.
            ScIdea.ScamperActions.CHAR_S -> {
                // We don't show the top line for the first item
                val mainLayout = mConvertView.findViewById<View>(R.id.top_line) as RelativeLayout
                mainLayout.visibility = View.GONE
                actionExplanation = mContext.getString(R.string.explica_s)
                // Worked example: with 4 ideas stored under group 0's key, the title reads as the
                // ideas string followed by ": 4".
                actionTitle = "${mContext.getString(R.string.ideas)}: ${getChildrenCount(0)}"
            }
            ScIdea.ScamperActions.CHAR_C -> {
                actionExplanation = mContext.getString(R.string.explica_c)
                // Each branch passes a fixed index to getChildrenCount, so a count is right only
                // while this action order matches the key order in getGroup.
                actionTitle = "${mContext.getString(R.string.ideas)}: ${getChildrenCount(1)}"
            }
            ScIdea.ScamperActions.CHAR_A -> {
                actionExplanation = mContext.getString(R.string.explica_a)
                actionTitle = "${mContext.getString(R.string.ideas)}: ${getChildrenCount(2)}"
            }
            ScIdea.ScamperActions.CHAR_M -> {
                actionExplanation = mContext.getString(R.string.explica_m)
                actionTitle = "${mContext.getString(R.string.ideas)}: ${getChildrenCount(3)}"
            }
            ScIdea.ScamperActions.CHAR_P -> {
                actionExplanation = mContext.getString(R.string.explica_p)
                actionTitle = "${mContext.getString(R.string.ideas)}: ${getChildrenCount(4)}"
            }
            ScIdea.ScamperActions.CHAR_E -> {
                actionExplanation = mContext.getString(R.string.explica_e)
                actionTitle = "${mContext.getString(R.string.ideas)}: ${getChildrenCount(5)}"
            }
            ScIdea.ScamperActions.CHAR_R -> {
                actionExplanation = mContext.getString(R.string.explica_r)
                actionTitle = "${mContext.getString(R.string.ideas)}: ${getChildrenCount(6)}"
            }
            else -> {
            }
        }

        // This view receives the explanation, and the count title goes to the next view; null-safe
        // calls skip any view the layout lacks.
        var letterTextView: CustomFontBold? = mConvertView.findViewById(R.id.title_letter)
        letterTextView?.text = actionExplanation

        val numIdeasTextView = mConvertView.findViewById<View>(R.id.number_ideas) as CustomFontRegular?
        numIdeasTextView?.text = actionTitle

        /* Setting the image of the header's letter */
        val letterImage = mConvertView.findViewById<View>(R.id.letter_image) as ImageView?
        letterImage?.setImageResource(ScIdea.getActionImageResource(scAction))

        (parent as ExpandableListView).expandGroup(groupPosition)

        // The expandGroup call above keeps every section open whenever its header is drawn, and
        // its cast requires the parent to be an ExpandableListView.
        return mConvertView
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        // get the idea on the right position
        val lineIdea = getChild(groupPosition, childPosition) as ScIdea

        // we inflate the child line view if there is none to reuse
        val layoutInflater = mContext.layoutInflater
        // A recycled row keeps its old click state, so both branches below reset it on every call.
        val mConvertView = convertView ?: layoutInflater.inflate(R.layout.section_child_item, null)

        // starting the update of the content
        val itemIdeaTextView = mConvertView?.findViewById<View>(es.pelvifen.creativitybasic.R.id.idea) as TextView

        // For these three use values the row is made non-clickable. Any other value attaches a
        // listener that captures this row's idea and replaces the listener left by the row's
        // earlier use.
        if (mTecUses == TecUses.EXAMPLE || mTecUses == TecUses.ONLINE_FILE || mTecUses == TecUses.COLLABORATE_FILE) {
            val mainInnerLayout = mConvertView.findViewById<View>(R.id.section_layout) as LinearLayout?
            mainInnerLayout?.isClickable = false
        } else {
            val mainInnerLayout = mConvertView.findViewById<View>(R.id.section_layout) as LinearLayout?
            mainInnerLayout?.setOnClickListener { lanzarEditarIdea(lineIdea) }
        }

        itemIdeaTextView.text = "- ${lineIdea.idea}"

        return mConvertView
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    // Passes the clicked idea to the listener for editing
    fun lanzarEditarIdea(ideaClicked: ScIdea) {
        // Called from the click listener that getChildView sets on rows whose use value allows
        // editing.
        mListener(ideaClicked)
    }
}
