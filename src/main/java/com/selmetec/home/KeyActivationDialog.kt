/*
 * Bottom sheet showing a title formatted with the user's email, with choices to reuse a known
 * code, add a new one, or cancel. newInstance puts the code and email into the fragment arguments;
 * onCreate reads them back. onCreateView fills the title and routes the three clickable views to
 * onClick. Each choice is forwarded to the parent fragment, which must implement ICodeSelected,
 * and the sheet dismisses itself after reporting.
 */
package com.selmetec.home

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.selmetec.chess.R

class KeyActivationDialog : BottomSheetDialogFragment(), View.OnClickListener {
    private var code: String? = null
    private var email: String? = null

    private var keyEditText: EditText? = null
    private var addNewCodeButton: Button? = null
    private var useSameCodeButton: Button?= null

    companion object {
        private val EMAIL_KEY = "email"
        /**
         * The values are stored as arguments so they are restored when the system recreates the
         * fragment. The literal "code" key must match the one read in onCreate.
         */
        fun newInstance(code: String, email: String) : KeyActivationDialog {
            val bundle = Bundle()
            bundle.putString("code",code)
            bundle.putString(EMAIL_KEY,email)

            val dialog = KeyActivationDialog()
            dialog.arguments = bundle

            return dialog
        }
    }

    interface ICodeSelected {
        fun onCancelled()
        fun onUseSameCode(code: String)
        fun onAddNewCode()
    }

    /**
     * parentFragment is cast without a check. If the sheet was not shown from a fragment
     * implementing ICodeSelected, the cast throws before dismiss runs.
     */
    private fun onCancelled() {
        (parentFragment as ICodeSelected).onCancelled()
        this.dismiss()
    }

    private fun onAddNewCodeClicked() {
        (parentFragment as ICodeSelected).onAddNewCode()
        this.dismiss()
    }


    private fun onUseSameCodeClicked() {
        // With a null or empty code the tap is ignored and the sheet stays open. This check is
        // what makes the non-null assertion below hold.
        if(!TextUtils.isEmpty(code)) {
            (parentFragment as ICodeSelected).onUseSameCode(code!!)
            this.dismiss()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.cancelicon -> onCancelled()
            R.id.usesamecode -> onUseSameCodeClicked()
            R.id.addnewcode -> onAddNewCodeClicked()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it sits in onCreate and
        // not onCreateView.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme);
        code = if(arguments != null) arguments?.getString("code") else null
        email = if(arguments != null)arguments?.getString(EMAIL_KEY) else null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_key_activation,container,false)
        // get the views and attach the listener
        val cancelIcon = view.findViewById<ImageView>(R.id.cancelicon)
        val title = view.findViewById<TextView>(R.id.title)
        useSameCodeButton = view.findViewById(R.id.usesamecode)
        addNewCodeButton = view.findViewById(R.id.addnewcode)
        keyEditText = view.findViewById(R.id.keytext)

        // The email read in onCreate is the format argument of the title string.
        title.text = getString(R.string.we_found_plus_code_linked_to_your_email,email)
        cancelIcon.setOnClickListener(this)
        useSameCodeButton?.setOnClickListener(this)
        addNewCodeButton?.setOnClickListener(this)
        return view
    }

}
