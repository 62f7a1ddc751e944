/*
 * Shows the players already picked as a strip of rows, each with an avatar, a name and a cancel
 * control. Pressing cancel passes that row's PrivateUser to the SelectionListener through
 * onUserRemoved. The adapter only reads the list it is given. The sheet passes in its live
 * selectedUsers list and builds a new adapter after every change, so this class never calls any
 * notify method.
 */
package com.dorvinex.chessapp.ui.facetoface

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmetec.chess.R
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class AddedUserAdapter(private val users: List<PrivateUser>, private val context: Context, private val listener: SelectionListener) : RecyclerView.Adapter<AddedUserAdapter.AddedUserViewHolder>() {
    private val className = AddedUserAdapter::class.java.simpleName
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddedUserViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.added_user_row, parent, false)
        // The holder gets the same list and listener as the adapter, so a click can turn
        // adapterPosition back into the matching PrivateUser.
        return AddedUserViewHolder(view, users, listener)
    }

    override fun onBindViewHolder(holder: AddedUserViewHolder, position: Int) {
        val user = users[position].player
        val imageUrl = user.photoUrl
        // A null photoUrl becomes an empty string, which takes the blank-profile branch of
        // loadPhoto.
        loadPhoto(holder, imageUrl ?: "")
        holder.userName?.text = user.displayName

    }

    override fun getItemCount(): Int {
        return users.size
    }

    /**
     * An empty URL cancels any pending load and sets ic_blank_profile directly, so Uri.parse only
     * ever sees a non-empty string.
     */
    fun loadPhoto(holder: AddedUserViewHolder, photoUrl: String) {
        if (!TextUtils.isEmpty(photoUrl)) {
            val uri = Uri.parse(photoUrl)
            Picasso.with(context).load(uri).placeholder(
                R.drawable.ic_blank_profile
            )
                .error(R.drawable.ic_blank_profile).into(holder.userImage)
        } else {
            Picasso.with(context).cancelRequest(holder.userImage)
            holder.userImage?.setImageResource(R.drawable.ic_blank_profile)
        }
    }

    class AddedUserViewHolder(itemView: View, private val users: List<PrivateUser>, private val listener: SelectionListener) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var userImage: CircleImageView? = null
        var userName: TextView? = null
        var cancelButton: LinearLayout? = null

        override fun onClick(v: View) {
            when (v.id) {
                R.id.cancelbtn -> {
                    // adapterPosition is NO_POSITION while the row is being removed or laid out.
                    // Checking for it keeps users from being indexed with -1.
                    val position = adapterPosition
                    if (position != RecyclerView.NO_POSITION)
                        listener.onUserRemoved(users[position])
                }
            }
        }

        init {
            userImage = itemView.findViewById(R.id.userimage)
            userName = itemView.findViewById(R.id.username)
            cancelButton = itemView.findViewById(R.id.cancelbtn)
            cancelButton?.setOnClickListener(this)
        }
    }
}
