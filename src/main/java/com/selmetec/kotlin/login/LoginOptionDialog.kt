/*
 * Offers login or logout for Chess.com and Lichess in a full-width dialog that it builds itself
 * rather than inflating a fragment view. onAttach takes the parent fragment as the ILoginOption
 * listener. onCreateDialog looks up the views, sets each row's state from stored credentials and
 * sends every click through onClick. The private handlers then dismiss the dialog and forward the
 * choice to the listener, so this dialog must be shown as a child of a fragment that implements
 * ILoginOption.
 */
package com.selmetec.kotlin.login

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment

import com.selmetec.chess.R
import com.selmetec.createprofile.ProfileValidator
import com.selmetec.lichess.LichessUtil

class LoginOptionDialog : DialogFragment(), View.OnClickListener {
    private var listener: ILoginOption? = null
    private var cancelButton: LinearLayout? = null
    private var chessComRow: CardView? = null
    private var lichessRow: CardView? = null
    private var ccGoIcon: ImageView? = null
    private var ccLogoutText: Button? = null
    private var lichessLogoutText: Button? = null
    private var lichessGoIcon: ImageView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the dialog was not shown from a parent fragment, or if that fragment
        // does not implement ILoginOption.
        listener = parentFragment as ILoginOption
    }

    override fun onClick(v: View?) {
        // A null view or any other id matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.chesscomrow -> openChessComLogin()
            R.id.lichessrow -> loginLichess()
            R.id.lichesslogouttext -> logoutLichess()
            R.id.cclogouttext -> logoutChessCom()
            R.id.cancelbtn -> dismiss()
        }
    }

    override fun onCreateDialog(savedInstance: Bundle?): Dialog {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background leaves only the layout's own drawing visible, without
        // the default dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val window = dialog.window
        window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog.setContentView(R.layout.layout_cc_lichess_login)
        cancelButton = dialog.findViewById(R.id.cancelbtn)
        chessComRow = dialog.findViewById(R.id.chesscomrow)
        lichessRow = dialog.findViewById(R.id.lichessrow)
        ccLogoutText = dialog.findViewById(R.id.cclogouttext)
        lichessLogoutText = dialog.findViewById(R.id.lichesslogouttext)
        lichessGoIcon = dialog.findViewById(R.id.lichessgoicon)
        ccGoIcon = dialog.findViewById(R.id.ccgoicon)
        // This has to run after the findViewById calls above, because it toggles those views; the
        // ?. calls skip any view the layout lacks.
        updateRowVisibility()
        cancelButton?.setOnClickListener(this)
        chessComRow?.setOnClickListener(this)
        lichessRow?.setOnClickListener(this)
        lichessLogoutText?.setOnClickListener(this)
        ccLogoutText?.setOnClickListener(this)
        dialog.show()
        return dialog
    }

    private fun logoutLichess() {
        // Logout is not gated on stored state; it only appears when a token or credentials exist,
        // as set in updateRowVisibility.
        dismiss()
        if (listener != null) {
            listener!!.logoutLichess()
        }
    }

    private fun loginLichess() {
        // The row only acts when no token is stored; when logged in, tapping it does nothing and
        // the dialog stays open, and the logout button handles that case.
        if (LichessUtil.getAccessTokenFromPreference(context) == null) {
            dismiss()
            if (listener != null) {
                listener!!.loginLichess()
            }
        }
    }

    private fun logoutChessCom() {
        dismiss()
        if (listener != null) {
            listener!!.logoutChessCom()
        }
    }

    private fun openChessComLogin() {
        // On CC row click, show the login only if there are no credentials.
        if (!ProfileValidator.hasChesscomCredentials(context)) {
            dismiss()
            if (listener != null) {
                listener!!.openChessComLogin()
            }
        }
    }

    // Show the correct state for each row based on whether the user is logged in.
    // Lichess: check the access token in preferences.
    // Chess.com: check for credentials.
    private fun updateRowVisibility() {
        // Each row shows exactly one of its logout button or its go icon. The state is read once
        // when the dialog is created, and every action closes the dialog anyway.
        if (ProfileValidator.hasChesscomCredentials(context)) {
            ccLogoutText?.visibility = View.VISIBLE
            ccGoIcon?.visibility = View.GONE
        } else {
            ccLogoutText?.visibility = View.GONE
            ccGoIcon?.visibility = View.VISIBLE
        }
        if (LichessUtil.getAccessTokenFromPreference(context) == null) {
            lichessLogoutText?.visibility = View.GONE
            lichessGoIcon?.visibility = View.VISIBLE
        } else {
            lichessLogoutText?.visibility = View.VISIBLE
            lichessGoIcon?.visibility = View.GONE
        }
    }

    /**
     * Implemented by the parent fragment; each method is called after the dialog has been
     * dismissed.
     */
    interface ILoginOption {
        fun loginLichess()
        fun logoutLichess()
        fun openChessComLogin()
        fun logoutChessCom()
    }
}
