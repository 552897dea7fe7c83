/*
 * A dialog that collects one trimmed, non-empty line of text and hands it to a callback. Callers
 * chain setListener and then show. Save reads the field, trims it and, only when text remains,
 * calls the listener and closes; Cancel closes without calling it.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.sub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.calsanor.setdriver.R

/**
 * Asks for a question about the catalogue; the text goes to the listener, which sends it to
 * support. An empty question keeps the dialog open.
 */
class WriteQuestion : DialogFragment() {
    private var listener: ((String) -> Unit)? = null

    /**
     * Returns this so that the call chains straight into show.
     */
    fun setListener(listener: (String) -> Unit): WriteQuestion {
        this.listener = listener
        return this
    }

    fun show(manager: FragmentManager?) {
        // The style is set before show, because a DialogFragment applies it when it builds its
        // dialog.
        setStyle(STYLE_NO_TITLE, R.style.CustomThemeDelete)
        show(manager!!, "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.f_write_question, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val edit = view.findViewById<EditText>(R.id.editText)
        view.findViewById<Button>(R.id.buttonCancel).setOnClickListener { dismiss() }
        view.findViewById<Button>(R.id.buttonSave).setOnClickListener {
            // For example, "  brakes  " is sent as "brakes", while a field holding only spaces
            // trims to empty and only shows the hint.
            val text = edit.text.toString().trim()
            if (text.isEmpty()) {
                Toast.makeText(requireContext(), R.string.ui_hint_write_question, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // With no listener set, the dialog still closes and the text is dropped.
            listener?.invoke(text)
            dismiss()
        }
    }
}
