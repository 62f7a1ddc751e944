/*
 * A bottom-sheet dialog shows the validation layout with the app's bottom-sheet theme and closes
 * when its cancel icon is tapped.
 */
package com.selmetec.streamgame

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import androidx.fragment.app.DialogFragment
import com.selmetec.chess.R

class ValidationDialogFragment : BottomSheetDialogFragment(), OnClickListener {
    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_validation, container, false)
        val cancelIconImageView = view.findViewById<ImageView>(R.id.cancelicon)
        cancelIconImageView.setOnClickListener(this)
        return view
    }

    /**
     * Only the cancel icon registers this listener, so any click dismisses without checking which
     * view it came from.
     */
    override fun onClick(v: View) {
        //cancelled
        dismiss()
    }
}
