/*
 * Shows a flat list of SCAMPER cells as three kinds of row: one header per action, one text row
 * per idea, and an add button. getItemViewType turns each cell's type into 0, 1 or 2.
 * onCreateViewHolder inflates a layout for that number, and onBindViewHolder casts the holder back
 * to the class that matches the same cell type. setData swaps the whole list and redraws it, while
 * animatePosition briefly flashes the background of a given row.
 */
package es.pelvifen.creativity.views.techniques.scamper.adapters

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
import es.pelvifen.creativity.model.ideaslists.ScIdea
import es.pelvifen.creativity.utils.constants.TecUses
import es.pelvifen.creativity.utils.views.CustomFontBold
import es.pelvifen.creativity.utils.views.CustomFontRegular

/**
 * mIdeasList is a var so that setData can replace it, and mListener receives the idea whose text
 * row was tapped.
 */
internal class ScIdeasListAdapter(
    private val mContext: Context,
    private val mTecUses: TecUses,
    private var mIdeasList: List<ScCellElement>,
    private val mListener: (ScIdea) -> Unit)
  : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * These numbers must match getItemViewType: 0 is a header, 1 an idea and 2 the add button; any
   * other number gets an idea layout.
   */
  override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
    val viewHolder = when (viewType) {
      0 -> HeaderViewHolder(
          LayoutInflater.from(mContext).inflate(R.layout.sc_group_item, parent, false))
      1 -> IdeaViewHolder(
          LayoutInflater.from(mContext).inflate(R.layout.section_child_item, parent, false))
      2 -> ScAddButtonViewHolder(
          LayoutInflater.from(mContext).inflate(R.layout.at_button_element, parent, false))
      else -> IdeaViewHolder(
          LayoutInflater.from(mContext).inflate(R.layout.section_child_item, parent, false))
    }

    return viewHolder
  }

  override fun getItemCount(): Int {
    return mIdeasList.size
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
    // The casts below hold only because getItemViewType gave this same position the matching
    // number, so the holder was built as the right class.
    val cellType = mIdeasList[position].cellType

    when (cellType) {
      ScCellElement.ScCellType.ACTION_HEADER -> {
        // A key that getActionByKey cannot resolve falls back to CHAR_S, which also hides the top
        // line.
        var action: ScIdea.ScamperActions = ScIdea.getActionByKey(mIdeasList[position].scIdea.type)
            ?: ScIdea.ScamperActions.CHAR_S

        var explain = ""
        // With a count of 3, this reads "(" plus the ideas string plus ": 3)".
        val numberIdeas = "(${mContext.getString(R.string.ideas)}: " +
            "${mIdeasList[position].scIdea.number})"

        val headerViewHolder = holder as HeaderViewHolder
        // Visibility is reset on every bind because a recycled holder may still carry GONE from an
        // earlier S header.
        headerViewHolder.mTopLine.visibility = View.VISIBLE

        when (action) {
          ScIdea.ScamperActions.CHAR_S -> {
            explain = mContext.getString(R.string.explica_s)
            headerViewHolder.mTopLine.visibility = View.GONE
          }

          ScIdea.ScamperActions.CHAR_C -> {
            explain = mContext.getString(R.string.explica_c)
          }

          ScIdea.ScamperActions.CHAR_A -> {
            explain = mContext.getString(R.string.explica_a)
          }

          ScIdea.ScamperActions.CHAR_M -> {
            explain = mContext.getString(R.string.explica_m)
          }

          ScIdea.ScamperActions.CHAR_P -> {
            explain = mContext.getString(R.string.explica_p)
          }

          ScIdea.ScamperActions.CHAR_E -> {
            explain = mContext.getString(R.string.explica_e)
          }

          ScIdea.ScamperActions.CHAR_R -> {
            explain = mContext.getString(R.string.explica_r)
          }
        }

        headerViewHolder.mActionTitle.text = explain
        headerViewHolder.mNumberIdeas.text = numberIdeas
        // The image comes from the resolved action, so a fallback header still shows the S image.
        headerViewHolder.mActionImage.setImageResource(ScIdea.getActionImageResource(action))
      }


      ScCellElement.ScCellType.SC_IDEA -> {
        val ideaViewHolder = holder as IdeaViewHolder
        ideaViewHolder.mIdeaText.text = mIdeasList[position].scIdea.idea

        // The listener is set again on each bind and captures the position it was bound at.
        ideaViewHolder.mIdeaText.setOnClickListener(object : View.OnClickListener {
          override fun onClick(v: View?) {
            // The idea is passed on only when the mode is none of EXAMPLE, ONLINE_FILE or
            // COLLABORATE_FILE.
            if (mTecUses != TecUses.EXAMPLE &&
                mTecUses != TecUses.ONLINE_FILE &&
                mTecUses != TecUses.COLLABORATE_FILE) {
              mListener(mIdeasList[position].scIdea)
            }
          }
        })
      }

      ScCellElement.ScCellType.ADD_BUTTON -> {
        val addButtonViewHolder = holder as ScAddButtonViewHolder

        addButtonViewHolder.mAddButton.setOnClickListener(object : View.OnClickListener {
          override fun onClick(v: View?) {
            if (mTecUses != TecUses.EXAMPLE &&
                mTecUses != TecUses.ONLINE_FILE) {
            }
          }
        })
      }
    }//when
  }//onBindViewHolder


  /**
   * The list is replaced with no diffing, so notifyDataSetChanged rebinds every row.
   */
  fun setData(data: List<ScCellElement>) {
    mIdeasList = data
    notifyDataSetChanged()
  }


  /**
   * Fades the section_layout background from transparent to the colour resource over 300 ms, then
   * fades it back; it does nothing if the view or the layout is null.
   */
  fun animatePosition(item: View?, color: Int) {
    if (item != null) {
      /** Background color animation */
      val itemView = item.findViewById<LinearLayout>(es.pelvifen.creativitybasic.R.id.section_layout)

      if (itemView != null) {
        // Context.getColor exists from API 23, and older versions use Resources.getColor.
        val initColor =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) mContext.getColor(R.color.transparent)
            else mContext.resources.getColor(R.color.transparent)

        val newColor =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) mContext.getColor(color)
            else mContext.resources.getColor(color)

        val duration: Long = 300L

        val backgroundColorAnimator = ObjectAnimator.ofObject(itemView, "backgroundColor",
            ArgbEvaluator(), initColor, newColor)

        backgroundColorAnimator.startDelay = 30L
        backgroundColorAnimator.duration = duration
        backgroundColorAnimator.start()

        // Both animators start at once, and only their delays set the order in which they run.
        val backgroundColorAnimator2 = ObjectAnimator.ofObject(itemView, "backgroundColor",
            ArgbEvaluator(), newColor, initColor)

        // A delay of 30 + 300 = 330 ms starts the fade back exactly when the first fade ends.
        backgroundColorAnimator2.startDelay = 30L + duration
        backgroundColorAnimator2.duration = duration
        backgroundColorAnimator2.start()
      }
    }
  }


  /**
   * An unexpected cell type maps to 0, so it is built as a header.
   */
  override fun getItemViewType(position: Int): Int {
    return when (mIdeasList[position].cellType) {
      ScCellElement.ScCellType.ACTION_HEADER -> 0
      ScCellElement.ScCellType.SC_IDEA -> 1
      ScCellElement.ScCellType.ADD_BUTTON -> 2
      else -> 0
    }
  }


  /** View holder class */
  private class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Views are looked up once when the holder is created and reused on every bind.
     */
    val mTopLine: RelativeLayout = view.findViewById(R.id.top_line)
    val mActionTitle: CustomFontBold = view.findViewById(R.id.title_letter)
    val mNumberIdeas: CustomFontRegular = view.findViewById(R.id.number_ideas)
    val mActionImage: ImageView = view.findViewById(R.id.letter_image)
  }


  /** View holder class */
  private class IdeaViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The bind step writes the idea text here and sets its click listener.
     */
    val mIdeaText: CustomFontRegular = view.findViewById(R.id.idea)
  }


  /** View holder class */
  private class ScAddButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The bind step attaches a click listener to this button.
     */
    val mAddButton: ImageView = view.findViewById<ImageView>(R.id.at_add_button)
  }

}//ScIdeasListAdapter
