/*
 * Shows chat messages in a RecyclerView with two row kinds: type 1 rows are answers and every
 * other type is a user message with a profile photo. Answer rows show either feedback thumbs or
 * follow-up question buttons depending on thumb. Every tap goes back through ChatGptCallback:
 * thumbs up calls onRetry, thumbs down calls hideLoading, and a question button calls showMessage
 * with its text. The message list is only read here; the fragment creates a new adapter for each
 * history update.
 */
package com.selmetec.chatgpt

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmetec.chess.R
import com.squareup.picasso.Picasso

class ChatGptMessageAdapter(
    private val messages: List<ChatGptMessage>,
    private val context: Context,
    private val listener: ChatGptCallback,
    private val userPhotoUrl:String?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

     companion object {
         val TAG: String =
            ChatGptMessageAdapter::class.java.simpleName
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    /**
     * The message type doubles as the view type, and onBindViewHolder applies the same test of 1,
     * so each holder cast matches the holder that onCreateViewHolder built.
     */
    override fun getItemViewType(position: Int): Int {
        return messages[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = messages[position]
        if (message.type == 1) {
            (holder as GptMessageViewHolder).bind(message)
        } else {
            (holder as UserMessageViewHolder).bind(message)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 1) {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_gpt_message, parent, false)
            return GptMessageViewHolder(view,context,listener)
        } else {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_usergpt_messsage, parent, false)
            return UserMessageViewHolder(view,context,userPhotoUrl)
        }
    }

    /**
     * A single click listener serves both thumb buttons and every generated question button.
     */
    class GptMessageViewHolder(v: View, private val context: Context, private val listener: ChatGptCallback) :
        RecyclerView.ViewHolder(v), View.OnClickListener {
        private val messageText: TextView = itemView.findViewById(R.id.messageTextView)
        private val profileImage: ImageView = itemView.findViewById(R.id.profile_image)
        private val questionButtons: LinearLayout = itemView.findViewById(R.id.quetionbuttons)
        private val helpfulLayout:LinearLayout=itemView.findViewById(R.id.helpfullayout)
        private val thumbsDownButton:Button=itemView.findViewById(R.id.thumbsdow)
        private val thumbsUpButton:Button=itemView.findViewById(R.id.thumbsup)
        /**
         * Default text colours are captured once so that bind can restore them after a recycled
         * row was turned white.
         */
        private val thumbsUpDefaultTextColors = thumbsUpButton.textColors
        private val thumbsDownDefaultTextColors = thumbsDownButton.textColors

        init {
            thumbsUpButton.setOnClickListener(this)
            thumbsDownButton.setOnClickListener(this)
        }
        fun bindQuestions(quetions: List<String>) {
            // Remove all views from the questionButtons layout
            questionButtons.removeAllViews()

            // Loop through the quetions list and create a button for each question
            for (quetion in quetions) {
                // The button is inflated without a parent, so its layout params are created and
                // set explicitly below.
                val button = LayoutInflater.from(context)
                    .inflate(R.layout.gpt_quetion_button, null) as Button
                button.text = quetion
                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Styling depends only on an exact text match; every other label keeps the
                // inflated look.
                if (quetion == "Explore move by move analysis") {
                    button.setBackgroundResource(R.drawable.green_ring_btn_onclick)
                    button.setTextColor(Color.BLACK)
                }
                // setMargins takes pixels, so the spacing is 16 px on every side regardless of
                // screen density.
                layoutParams.setMargins(
                    16,
                    16,
                    16,
                    16
                )
                button.layoutParams = layoutParams

                // Set an OnClickListener to handle button clicks
                button.setOnClickListener(this)

                // Add the button to the questionButtons layout
                questionButtons.addView(button)
            }
        }

        /**
         * Every visible property is reset on each bind because rows are recycled. Thumb 1 or 2
         * highlights that button and disables both, and 3 enables both. Any other value, including
         * 0, falls to the last branch, which shows question buttons and hides the thumbs. The
         * helpful layout is hidden only for 0, so a value such as 4 shows that layout with no
         * thumbs.
         */
        fun bind(message: ChatGptMessage) {
            Log.d(TAG, "setOpponentMessage: chat message = ${message.quetions.size}")
            messageText.text = message.message.trim()

            // Remove all question buttons by default
            questionButtons.removeAllViews()

            // Show or hide the helpfulLayout based on the `thumb` property of the message
            if (message.thumb == 0) {
                helpfulLayout.visibility = View.GONE
            } else {
                helpfulLayout.visibility = View.VISIBLE
            }

            thumbsUpButton.visibility = View.VISIBLE
            thumbsDownButton.visibility = View.VISIBLE
            thumbsUpButton.setBackgroundResource(R.drawable.red_ring_btn_onclick)
            thumbsDownButton.setBackgroundResource(R.drawable.red_ring_btn_onclick)
            thumbsUpButton.setTextColor(thumbsUpDefaultTextColors)
            thumbsDownButton.setTextColor(thumbsDownDefaultTextColors)

            // Set the state of the thumbs up button based on the `thumb` property of the message
            if (message.thumb == 1) {
                thumbsUpButton.setBackgroundResource(R.drawable.gradient_background)
                context.resources?.let { thumbsUpButton.setTextColor(it.getColor(R.color.white)) }
                thumbsUpButton.isEnabled = false
                thumbsDownButton.isEnabled = false
            } else if (message.thumb == 2) {
                // Highlight the thumbs down button and disable both buttons
                thumbsDownButton.setBackgroundResource(R.drawable.gradient_background)
                context.resources?.let { thumbsDownButton.setTextColor(it.getColor(R.color.white)) }
                thumbsUpButton.isEnabled = false
                thumbsDownButton.isEnabled = false
            } else if (message.thumb == 3) {
                // Reset both thumb buttons and enable them
                thumbsDownButton.setBackgroundResource(R.drawable.red_ring_btn_onclick)
                thumbsUpButton.setBackgroundResource(R.drawable.red_ring_btn_onclick)
                thumbsUpButton.isEnabled = true
                thumbsDownButton.isEnabled = true
            } else {
                // Create question buttons using the list of questions from the message
                bindQuestions(message.quetions)

                // Hide the thumbs up and thumbs down buttons
                thumbsUpButton.visibility = View.GONE
                thumbsDownButton.visibility = View.GONE
            }
        }

        override fun onClick(view: View?) {
            // Question buttons have neither thumb id, so they reach the last branch.
            if (view is Button) {
                if (view.id == R.id.thumbsup) {
                    // Thumbs up clicked: disable both thumb buttons
                    thumbsUpButton.isEnabled = false
                    thumbsDownButton.isEnabled = false
                    // Notify the listener of the thumbs up feedback
                    listener.onRetry()
                } else if (view.id == R.id.thumbsdow) {
                    // Thumbs down clicked: disable both thumb buttons
                    thumbsUpButton.isEnabled = false
                    thumbsDownButton.isEnabled = false
                    // Notify the listener of the thumbs down feedback
                    listener.hideLoading()
                } else {
                    // A question button was clicked: pass its text to the listener
                    val quetion = view.text
                    listener.showMessage(quetion.toString())
                }
            }
        }

    }

    /**
     * Shows the user's text and photo; no click handling is attached.
     */
    class UserMessageViewHolder(v: View, private val context: Context, private val userPhotoUrl:String?) :
        RecyclerView.ViewHolder(v) {
        private val messageText: TextView = itemView.findViewById(R.id.messageTextView)
        private val profileImage: ImageView = itemView.findViewById(R.id.profile_image)

        fun bind(message: ChatGptMessage) {
            messageText.text = message.message.trim()
            // A null or empty URL sets the blank image directly; otherwise Picasso shows the blank
            // image while the photo loads and again if loading fails.
            if (!TextUtils.isEmpty(userPhotoUrl)) {
                Picasso.with(context)
                    .load(userPhotoUrl)
                    .placeholder(R.drawable.ic_blank_profile)
                    .error(R.drawable.ic_blank_profile)
                    .into(profileImage)
            } else {
                profileImage.setImageResource(R.drawable.ic_blank_profile)
            }

        }
    }
}
