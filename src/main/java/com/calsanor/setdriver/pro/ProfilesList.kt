/*
 * A dialog that lists the car profiles to choose from and offers a start button that leaves the
 * current activity for a start screen. show applies the no-title style before showing the dialog
 * under an empty tag. The list is filled by a ProfilesAdapter over ProfileComments.comments. Its
 * pick callback dismisses this dialog after the adapter has stored the profile and called recreate
 * on the activity.
 */
package com.calsanor.setdriver.pro

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calsanor.setdriver.R
import com.calsanor.setdriver.managers.SettingManager
import com.calsanor.sto.start.ProfileComments
import com.calsanor.sto.start.StartScreen

class ProfilesList : DialogFragment() {
    fun show(fm: FragmentManager) {
        setStyle(
            DialogFragment.STYLE_NO_TITLE,
            R.style.CustomThemeDelete
        )
        show(fm, "")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.f_profiles_list, null, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header text is set in code instead of coming from the layout.
        requireView().findViewById<TextView>(R.id.text2).text = "Выберите профиль"
        requireView().findViewById<Button>(R.id.start).setOnClickListener {
            // STO mode opens the com.calsanor.sto start screen, otherwise the setdriver one. Either
            // way the current activity is finished, so back does not return to it. Auto-login is
            // cleared so that the start screen shows the picker instead of opening the hub again.
            SettingManager.set(SettingManager.AUTO_LOGIN, false)
            if (ProLogic.isSto()) {
                val intent = Intent(requireActivity(), StartScreen::class.java)
                startActivity(intent)
                requireActivity().finish()
            } else {
                // Both start screens share a simple name, so the setdriver class is written out in
                // full to tell it apart from the imported com.calsanor.sto one.
                val intent = Intent(requireActivity(), com.calsanor.setdriver.Activity.StartScreen::class.java)
                startActivity(intent)
                requireActivity().finish()
            }
        }
        // LinearLayoutManager without an orientation gives a vertical list.
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
            LinearLayoutManager(activity)
        // The lambda becomes the adapter's onPicked, so the dialog closes only after a row's
        // profile has been stored and the activity recreate requested.
        val adapter  = ProfilesAdapter(requireActivity(), ProfileComments.comments) {
            dismiss()
        }
        requireView().findViewById<RecyclerView>(R.id.list).adapter =
            adapter
    }
}
