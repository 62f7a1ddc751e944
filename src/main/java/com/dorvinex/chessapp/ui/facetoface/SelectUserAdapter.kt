/*
 * Shows players as rows with an avatar, a name and a checkbox taken from each PrivateUser's
 * isSelected flag. The sheet uses this adapter for both the friend list and the search results. A
 * checkbox click tells the SelectionListener to add or remove that row's user, depending on the
 * box's new state. The adapter never changes isSelected itself; the listener does that and then
 * binds the list again.
 */
package com.dorvinex.chessapp.ui.facetoface

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmetec.chess.R
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class SelectUserAdapter(private val users: List<PrivateUser>, private val context: Context,
                        private val listener: SelectionListener
)
  : RecyclerView.Adapter<SelectUserAdapter.SelectUserViewHolder>() {
    private val className = SelectUserAdapter::class.java.simpleName
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectUserViewHolder {
      val view =
        LayoutInflater.from(parent.context).inflate(R.layout.select_user_row, parent, false)
      // The holder keeps the list and the listener so its click handler can find the user at
      // adapterPosition.
      return SelectUserViewHolder(view, users, listener)
    }

    override fun onBindViewHolder(holder: SelectUserViewHolder, position: Int) {
      val user = users[position].player
      val imageUrl = user.photoUrl
      loadPhoto(holder, imageUrl ?: "")
      // Set on every bind because holders are reused. Without this, a reused row would keep the
      // checkbox state of the player it showed before.
      holder.checkBox?.isChecked = users[position].isSelected
      holder.userName?.text = user.displayName

    }

    override fun getItemCount(): Int {
      return users.size
    }

    fun loadPhoto(holder: SelectUserViewHolder, photoUrl: String) {
      // An empty URL cancels any pending Picasso request on the reused image view, so an older
      // load cannot replace the blank profile image set next.
      if (!TextUtils.isEmpty(photoUrl)) {
        val uri = Uri.parse(photoUrl)
        Picasso.with(context).load(uri).placeholder(R.drawable.ic_blank_profile)
          .error(R.drawable.ic_blank_profile).into(holder.userImage)
      } else {
        Picasso.with(context).cancelRequest(holder.userImage)
        holder.userImage?.setImageResource(R.drawable.ic_blank_profile)
      }
    }

    class SelectUserViewHolder(itemView: View,private val users : List<PrivateUser>,
                               private val listener: SelectionListener) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
      var userImage: CircleImageView? = null
      var userName: TextView? = null
      var checkBox : CheckBox? = null
      override fun onClick(v: View) {
        when (v.id) {
          R.id.checkbox -> {
            // Clicks during removal or layout have no position. Returning early keeps users from
            // being indexed with -1.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            // The click listener runs after the CheckBox has toggled, so isChecked is the new
            // state: checked adds the user and unchecked removes them. A missing checkbox matches
            // neither branch, so nothing is reported.
            if(checkBox?.isChecked == true){
              listener.onUserAdded(users[adapterPosition])
            } else if(checkBox?.isChecked == false){
              listener.onUserRemoved(users[adapterPosition])
            }
          }
        }
      }



      init {
        userImage = itemView.findViewById(R.id.userimage)
        userName = itemView.findViewById(R.id.username)
        checkBox = itemView.findViewById(R.id.checkbox)
        checkBox?.setOnClickListener(this)
      }
    }
  }
