/*
 * Shows one NotificationItem in a bottom sheet with a title, a description, an optional image, an
 * action button and a cancel control, and records analytics for the display and for each choice.
 * newInstance puts the item into the fragment's arguments Bundle, and onCreate reads it back into
 * notificationItem, so the item comes back when the fragment is recreated. onCreateView fills the
 * views, logs a "shown" event and saves the item's id to the "myPref" preferences under the key
 * NotificationListScreen supplies. Taps on the cancel and action views reach onClick, which routes
 * them by view id.
 */
package com.selmetec.home

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvinex.chessapp.util.ChessAppUtils
import com.selmetec.chess.R

class NotificationDialog : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * This stays null until onCreate reads the arguments, and it remains null if the fragment was
     * built without newInstance.
     */
    private var notificationItem: NotificationItem? = null

    companion object {
        /**
         * newInstance and onCreate must use this same Bundle key for the item to round-trip.
         */
        private val notificationItemKey = "notifacationitem"

        @JvmStatic
        fun newInstance(notificationItem: NotificationItem): NotificationDialog {
            val args = Bundle()
            args.putParcelable(notificationItemKey, notificationItem)
            val fragment = NotificationDialog()
            fragment.arguments = args
            return fragment
        }
    }

    // Remembers the id of the notification that was last shown
    private fun saveShownNotificationId(notificationid: String?) {
        val preferences: SharedPreferences? =
            context?.getSharedPreferences("myPref", Context.MODE_PRIVATE)
        // If the fragment has no context, the safe-call chain skips the write. apply() commits the
        // edit asynchronously.
        preferences?.edit()?.putString(NotificationListScreen.getShownNotifIdKey(), notificationid)
            ?.apply()
    }

    private fun handleNegativeClick() {
        context?.let {
            // The !! on notiId throws if the item or its id is null, and this happens before the
            // dismiss() below.
            NotificationListScreen.trackNotification(
                notificationItem?.notiId!!, "neg_click", "dialog", it
            )
        }
        dismiss()
    }

    private fun handlePositiveClick() {
        // The sheet dismisses before it logs "pos_click" and opens the item's webLink through
        // ChessAppUtils.openCustomTab with the hosting activity.
        dismiss()
        context?.let {
            NotificationListScreen.trackNotification(
                notificationItem?.notiId!!, "pos_click", "dialog", it
            )
        }

        ChessAppUtils.openCustomTab(activity, notificationItem?.webLink)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cancelbtn -> handleNegativeClick()
            R.id.actionbutton -> handlePositiveClick()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, which is why it sits in onCreate rather
        // than onCreateView.
        setStyle(STYLE_NO_FRAME, R.style.CustomBottomSheetDialogTheme)
        notificationItem = arguments?.getParcelable<NotificationItem>(notificationItemKey)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {


        val view = inflater.inflate(R.layout.layout_notifdesc, container, false)
        val actionbutton: Button = view.findViewById(R.id.actionbutton)
        val notificationimage: ImageView = view.findViewById(R.id.notificationimage)
        val description: TextView = view.findViewById(R.id.description)
        val cancelbtn: LinearLayout = view.findViewById(R.id.cancelbtn)
        // This looks up the same id as actionbutton, so positivebtn is the same Button, and the
        // listener set on it below serves the action button.
        val positivebtn: Button = view.findViewById(R.id.actionbutton)
        val title: TextView = view.findViewById(R.id.title)
        actionbutton.text = notificationItem?.actionTitle
        description.text = notificationItem?.description
        title.text = notificationItem?.title
        // The "shown" event is logged every time the view is built, so recreating the view logs it
        // again.
        context?.let {
            NotificationListScreen.trackNotification(
                notificationItem?.notiId!!, "shown", "dialog",
                it
            )
        }

        // The image loads only for a non-empty imgLink. Otherwise the view is set to GONE so the
        // layout closes the gap.
        if (notificationItem?.imgLink?.isNotEmpty() == true) {
            context?.let {
                Glide.with(it).load(notificationItem?.imgLink).into(notificationimage)
            }
        } else {
            notificationimage.visibility = View.GONE
        }
        // This runs on every view creation. If the item is missing, a null id is stored.
        saveShownNotificationId(notificationItem?.notiId)
        cancelbtn.setOnClickListener(this)
        positivebtn.setOnClickListener(this)


        return view
    }


}
