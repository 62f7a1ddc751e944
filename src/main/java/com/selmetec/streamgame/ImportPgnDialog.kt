/*
 * A bottom-sheet dialog lets the user import a PGN either from a picked file or from pasted text,
 * and hands the choice back to its parent fragment. onCreateView binds the views, starts in
 * local-file mode and routes clicks through onClick, which switches modes, opens the picker,
 * confirms or dismisses. Picking a file runs through openFilePicker, possibly a permission request
 * answered in onRequestPermissionsResult, and then onActivityResult, which keeps the returned
 * Intent only if getFileName accepts it. confirmSelection passes the parent's onActivityResult
 * either request code 0 with the kept Intent or 2 with the pasted text, then closes the dialog.
 */
package com.selmetec.streamgame

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.selmetec.chess.R

class ImportPgnDialog : BottomSheetDialogFragment(), OnClickListener {

    private var localRadio: RadioButton? = null
    /**
     * Set only after getFileName accepted the picked Uri; confirmSelection forwards this Intent
     * unchanged to the parent.
     */
    private var pickedFileIntent: Intent? = null
    private var pasteRadio: RadioButton? = null
    private var textArea: EditText? = null
    private var textAreaLayout:LinearLayout? = null
    private var subtitleView:TextView? = null
    private var titleView:TextView? = null
    private var headerTextView:TextView? = null
    private var continueButton:Button? = null
    private var fileNameView:TextView? = null
    /**
     * On API 30 and up this is always true, so openFilePicker never asks for permission there;
     * below that it reflects the read-storage grant.
     */
    private val hasStoragePermission: Boolean
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            true
        } else ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    private fun requestStoragePermission() {
        // Request code 1 is the one onRequestPermissionsResult checks before reopening the picker.
        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
    }

    /**
     * Returns a name only when the Uri's MIME type maps to the pgn extension; the null returned
     * otherwise makes onActivityResult show the invalid-file toast.
     */
    fun getFileName(uri: Uri): String? {
        val extension = getFileExtension(requireContext(), uri)
        if (extension != "pgn") {
            return null
        }
        var result: String? = null
        // For content Uris the name comes from the DISPLAY_NAME column of the provider's first
        // row.
        if (uri.scheme == "content") {
            val cursor = activity?.contentResolver?.query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            } finally {
                cursor?.close()
            }
        }
        // Used when the provider gave no name or the Uri is not a content Uri: the last path
        // segment is taken, e.g. /docs/games/a.pgn gives a.pgn, or the whole path when it has no
        // slash.
        if (result == null) {
            val path = uri.path
            if (path != null) {
                val cut = path.lastIndexOf('/')
                result = if (cut != -1) path.substring(cut + 1) else path
            }
        }
        return result
    }

    private fun getFileExtension(context: Context, uri: Uri): String? {
        // A null or unmapped MIME type yields a null extension, which getFileName rejects.
        val mimiType = context.contentResolver.getType(uri)
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimiType)
    }
    /**
     * Request code 0 ties the picker result to onActivityResult; below API 30 without permission
     * it asks first, and a grant calls back into this method.
     */
    fun openFilePicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (hasStoragePermission)  {
                val mIntent: Intent = Intent(Intent.ACTION_GET_CONTENT)
                // The openable category limits choices to Uris whose content can be opened as a
                // stream.
                mIntent.addCategory(Intent.CATEGORY_OPENABLE)
                mIntent.setType("*/*")
                startActivityForResult(Intent.createChooser(mIntent, "Select a file"), 0)
            }
        } else {
            if (hasStoragePermission) {
                val intent = Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT)
                startActivityForResult(Intent.createChooser(intent, "Select a file"), 0)
            } else {
                requestStoragePermission()
            }
        }
    }

    private fun getPgnText():String? {
        return textArea?.text?.toString()
    }

    /**
     * localRadio is unchecked by hand because confirmSelection reads its state to decide which
     * branch to take.
     */
    fun selectPasteMode() {
        fileNameView?.visibility = View.GONE
        continueButton?.setText(R.string.continue_text)
        localRadio?.isChecked = false
        pasteRadio?.isChecked = true
        textArea?.visibility = View.VISIBLE
    }

    /**
     * Mirrors selectPasteMode, restoring the state onCreateView starts in.
     */
    fun selectLocalFile() {
        continueButton?.text = getString(R.string.import_game)
        localRadio?.isChecked = true
        pasteRadio?.isChecked = false
        textArea?.visibility = View.GONE
        fileNameView?.visibility = View.VISIBLE
    }

    private var title:String? = null
    private var subtitle:String? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, matching the single permission requested; a denial or
        // an empty result shows an error toast.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {
                openFilePicker()
            }
        } else {
            Toast.makeText(context, R.string.permission_err_read_write_storage, Toast.LENGTH_LONG).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0) {
            var filename: String? = null
           // The result code is not checked; a cancelled picker returns no Uri, so filename stays
           // null and the same invalid-file toast shows as for a non-PGN file.
           data?.data?.let { uri -> filename = getFileName(uri) }

            filename?.let {
                fileNameView?.text = filename
                // The whole Intent is kept, not just the Uri, so the parent receives it as the
                // picker returned it.
                pickedFileIntent = data
            }  ?:Toast.makeText(requireContext(), R.string.invalid_file, Toast.LENGTH_LONG).show()
        }
    }


    override fun onClick(v: View?) {
        v?.let {
            when(v.id) {
                R.id.localpgnradio->{selectLocalFile()}
                R.id.pastepgnradio->{selectPasteMode()}
                R.id.continuebtn->confirmSelection()
                R.id.filename->{openFilePicker()}
                R.id.cancelbtn->{dismiss()}
            }
        }
    }

    private fun confirmSelection() {
        // With local mode on but no accepted file, this falls to the text branch, so the parent
        // gets request code 2 with whatever the text area holds.
        if (localRadio?.isChecked == true && pickedFileIntent != null) {
            //assume local file
           parentFragment?.onActivityResult(0, Activity.RESULT_OK,pickedFileIntent)
        } else {
            //get pgn text from text area
         val resultIntent =   Intent()
            // The text travels under the "pgnstr" extra, the key the parent must read for request
            // code 2.
            resultIntent.putExtra("pgnstr",getPgnText())
            parentFragment?.onActivityResult(2,Activity.RESULT_OK, resultIntent)
        }
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme)
        // title and subtitle are read here so onCreateView can apply them; both stay null when no
        // arguments were set.
        if (arguments != null) {
            title = arguments?.getString("title")
            subtitle = arguments?.getString("subtitle")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_load_pgn, container, false)
        val cancelIconImageView = view.findViewById<ImageView>(R.id.cancelbtn)
        textArea = view.findViewById(R.id.textarea)
        textAreaLayout = view.findViewById(R.id.textarealayout)
        continueButton = view.findViewById(R.id.continuebtn)
        localRadio = view.findViewById(R.id.localpgnradio)
        pasteRadio = view.findViewById(R.id.pastepgnradio)
        fileNameView = view.findViewById(R.id.filename)
        // Starts in local-file mode like selectLocalFile, but the button keeps the text its layout
        // gives it.
        textArea?.visibility = View.GONE
        localRadio?.isChecked = true
        titleView = view.findViewById(R.id.title)
        subtitleView = view.findViewById(R.id.subtitle)
        headerTextView = view.findViewById(R.id.text1)
        // The same title fills both the title view and the header view.
        title?.let {
            titleView?.text = it
            headerTextView?.text = it
           }
        subtitle?.let {
            subtitleView?.text = it
        }
        cancelIconImageView.setOnClickListener(this)
        continueButton?.setOnClickListener(this)
        localRadio?.setOnClickListener(this)
        pasteRadio?.setOnClickListener(this)
        textAreaLayout?.setOnClickListener(this)
        fileNameView?.setOnClickListener(this)
        return view
    }

    companion object {

        /**
         * Stores title and subtitle under the keys onCreate reads, in the arguments Bundle that is
         * kept when the fragment is re-created.
         */
        fun newInstance(title: String, subtitle: String): ImportPgnDialog {
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("subtitle", subtitle)
            val fragment = ImportPgnDialog()
            fragment.arguments = bundle
            return fragment
        }
    }
}
