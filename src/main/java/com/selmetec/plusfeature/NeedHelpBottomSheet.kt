package com.selmetec.plusfeature

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.dorvinex.common.AppHelpers
import com.selmetec.chess.R

/**
 * Offers to write to support about the activation; contact opens a mail app with the report.
 */
class NeedHelpBottomSheet : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.need_help_message)
            .setPositiveButton(R.string.contact_us) { _, _ ->
                AppHelpers.sendErrorReport(requireContext(), "Plus activation", "")
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
