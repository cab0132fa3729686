/*
 * Lists invited users' email addresses and passes an email to mListener when its delete icon is
 * tapped. The adapter's fixed OnlineFileStatus goes to every holder. The delete icon appears only
 * when that status is COLLABORATIVE_CREATED, and it is always hidden on the row matching the
 * signed-in user. setEmails replaces the list and redraws all rows.
 */
package es.pelvifen.creativity.views.collaborativefiles.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.google.firebase.auth.FirebaseAuth

import es.pelvifen.creativity.R
import es.pelvifen.creativity.model.OnlineFileStatus
import es.pelvifen.creativity.utils.views.CustomFontRegular

class InvitedUsersAdapter(private  val mContext: Context, val mOnlineStatus: OnlineFileStatus, private val mListener: (String) -> Unit) : RecyclerView.Adapter<InvitedUsersAdapter.ViewHolder>() {
    var mEmailsList : List<String> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): InvitedUsersAdapter.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.invited_user_element, parent, false)
        // The status is passed into each holder because the nested ViewHolder class cannot reach
        // the adapter's properties.
        return ViewHolder(view, mOnlineStatus)
    }

    override fun getItemCount(): Int {
        return mEmailsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        if (mEmailsList[position] != null)
            holder?.bindItems(mEmailsList[position], mListener)
    }

    class ViewHolder(itemView: View, val onlineStatus: OnlineFileStatus) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(email: String, listener: (String) -> Unit) {
            itemView.findViewById<CustomFontRegular>(R.id.user_email_text).text = email
            // For any other status the icon is hidden, and no click listener is set.
            if (onlineStatus != OnlineFileStatus.COLLABORATIVE_CREATED)
                itemView.findViewById<ImageView>(R.id.delete_user_icon).visibility = View.GONE
            else {
                // Shown again, as a recycled row may come from the user's own row
                itemView.findViewById<ImageView>(R.id.delete_user_icon).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.delete_user_icon).setOnClickListener{listener(email)}
            }
            // With no signed-in user this block is skipped, so the visibility chosen above stands.
            FirebaseAuth.getInstance()?.currentUser?.let {
                // If the account has no email, the row is compared with the me_as_collaborator
                // string, or with "Me" when there is no context.
                if (email ==(it.email?:itemView.context?.getString(R.string.me_as_collaborator)?:"Me"))
                    itemView.findViewById<ImageView>(R.id.delete_user_icon).visibility = View.GONE
            }
        }
    }

    /**
     * notifyDataSetChanged redraws every row, because the new list may differ from the old one at
     * any position.
     */
    fun setEmails(emailsList: List<String>) {
        mEmailsList = emailsList
        notifyDataSetChanged()
    }
}
