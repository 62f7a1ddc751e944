package com.selmetec.plusfeature

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.selmetec.chess.R

/**
 * Asks before looking up the activation key again; the lookup runs in the parent
 * MembershipKeyActivationScreen.
 */
class ResendCodeDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.resend_code_message)
            .setPositiveButton(R.string.ok) { _, _ ->
                (parentFragment as MembershipKeyActivationScreen).checkForActivationCode()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
