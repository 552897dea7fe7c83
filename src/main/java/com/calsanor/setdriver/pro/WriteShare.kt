/*
 * A dialog that shows prepared text in an editable field and sends whatever the user leaves there.
 * It can send through the system share chooser or directly to Viber. The constructor text is only
 * the starting value, because each button reads the field again when tapped and so sends any
 * edits. show applies a no-title style before showing the dialog under an empty tag.
 */
package com.calsanor.setdriver.pro

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.calsanor.setdriver.R
import java.util.Locale

/**
 * The default empty text just gives an empty field.
 */
class WriteShare(val text: String = "") : DialogFragment() {
    fun show(fm: FragmentManager) {
        setStyle(
            DialogFragment.STYLE_NO_TITLE,
            R.style.CustomTheme
        )
        show(fm, "")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.f_write_share, null, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<EditText>(R.id.editText).setText(text)

        requireView().findViewById<Button>(R.id.buttonSave).setOnClickListener {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            // The field's current text goes into EXTRA_TEXT for ordinary share targets.
            sharingIntent.putExtra(
                Intent.EXTRA_TEXT,
                requireView().findViewById<EditText>(R.id.editText).text.toString()
            )
            // The same text is also placed under sms_body for messaging apps that read that key.
            sharingIntent.putExtra(
                "sms_body",
                requireView().findViewById<EditText>(R.id.editText).text.toString()
            )
            activity?.startActivity(Intent.createChooser(sharingIntent, "Поделиться"))
            dismiss()
        }
        requireView().findViewById<Button>(R.id.buttonViber).setOnClickListener {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "text/plain"
            // Lists every activity that can receive a plain-text send; flag 0 adds no extra
            // filtering.
            val resInfo = activity?.packageManager?.queryIntentActivities(share, 0)
            if (resInfo?.isNotEmpty()==true) {
                for (info in resInfo) {
                    // The first handler whose package or activity name contains the Viber package,
                    // ignoring case, is chosen. The intent is then pinned to that package. If
                    // resInfo is null or empty, or nothing matches, the tap does nothing and the
                    // dialog stays open.
                    if (info.activityInfo.packageName.lowercase(Locale.getDefault())
                            .contains("com.viber.voip") || info.activityInfo.name.lowercase(
                            Locale.getDefault()
                        ).contains("com.viber.voip")
                    ) {
                        share.putExtra(
                            Intent.EXTRA_TEXT,
                            requireView().findViewById<EditText>(R.id.editText).text.toString()
                        )
                        share.setPackage(info.activityInfo.packageName)
                        activity?.startActivity(Intent.createChooser(share, "Поделиться"))
                        dismiss()
                        // Stops after the first match so that only one chooser opens.
                        break
                    }
                }
            }
        }

        requireView().findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            dismiss()
        }
    }
}
