/*
 * Shows a dialog for editing one comment, with the text field prefilled from text. Save passes the
 * field's current contents to listener and closes; Cancel closes without calling it. show sets the
 * no-title style before displaying the dialog with an empty tag.
 */
package com.calsanor.sto.start

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import roadkit.by.R

class WriteComment(var text: String = "", var listener: (String) -> Unit = {}): DialogFragment() {
    // A null manager throws a NullPointerException at the !! operator.
    fun show(manager: FragmentManager?) {
        setStyle(STYLE_NO_TITLE, R.style.CustomTheme)
        show(manager!!, "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system (rotation) it has lost its text and listener, so it closes.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f_write_comment, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<EditText>(com.calsanor.setdriver.R.id.editCard).setText(text)
        requireView().findViewById<Button>(com.calsanor.setdriver.R.id.buttonSave).setOnClickListener {
            // The text is read when Save is tapped, so the listener receives the user's edits
            // rather than the starting text.
            listener(requireView().findViewById<EditText>(com.calsanor.setdriver.R.id.editCard).text.toString())
            dismiss()
        }

        requireView().findViewById<Button>(com.calsanor.setdriver.R.id.buttonCancel).setOnClickListener {
            dismiss()
        }
    }
}
