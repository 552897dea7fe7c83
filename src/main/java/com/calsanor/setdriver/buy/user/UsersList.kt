/*
 * Shows the saved purchase recipients from PurchaseInfoObject, but reveals the list and the add
 * button only once the profile has a confirmed phone. Picking a recipient stores it as the
 * selection and returns to prevFragment. Editing or adding opens AddUser with this fragment as its
 * previous one. Deleting removes the recipient and rebuilds the adapter. The phone button opens
 * the ActivatePhone dialog, whose result re-runs the phone check.
 */
package com.calsanor.setdriver.buy.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calsanor.setdriver.App
import com.calsanor.setdriver.DataManager
import com.calsanor.setdriver.Fragment.ActivatePhone
import com.calsanor.setdriver.R
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress
import com.calsanor.setdriver.buy.PurchaseInfoObject
import com.calsanor.setdriver.buy.UserInfo

class UsersList : FragmentWithProgress() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fr_users_list, container, false)
    }

    override fun initHolder(view: View) {}
    /**
     * Set to true when the phone dialog opens and reset to false once the dialog's listener
     * reports true.
     */
    var showAlert = false
    override fun customViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.customViewCreated(view, savedInstanceState)
        getActivator().setTitle("Список получателей")
        // The layout manager is attached before setAdapter so the list can lay out its rows.
        requireView().findViewById<RecyclerView>(R.id.userList).layoutManager = LinearLayoutManager(requireContext())
        setAdapter()
        updatePhoneInfo()
        requireView().findViewById<View>(R.id.phoneButton).setOnClickListener { showAlert() }
        requireView().findViewById<View>(R.id.addUser)
            .setOnClickListener { getActivator().activateFragment(AddUser().setPrevFragment(this)) }
        // The button label depends on whether the shared list already holds any users when the
        // view is created.
        if (PurchaseInfoObject.purchaseInfo.users.size > 0) {
            requireView().findViewById<Button>(R.id.addUser).text = "Добавить еще одну одного получателя"
        } else {
            requireView().findViewById<Button>(R.id.addUser).text = "Добавить получателя"
        }
    }

    override fun notHaveData(): Boolean {
        return false
    }

    /**
     * Builds a fresh adapter from the current shared users list and selected index, so calling it
     * again after a deletion shows the updated list.
     */
    private fun setAdapter() {
        requireView().findViewById<RecyclerView>(R.id.userList).adapter = UsersAdapter(
            requireActivity(),
            PurchaseInfoObject.purchaseInfo.users,
            PurchaseInfoObject.purchaseInfo.index,
            { selectUser(it) },
            { deleteUser(it) },
            { editUser(it) }
        )
    }

    /**
     * The selection is written to the shared object before navigating back, so the previous
     * fragment can read it.
     */
    private fun selectUser(userInfo: UserInfo) {
        PurchaseInfoObject.select(userInfo)
        getActivator().activateFragment(prevFragment)
    }

    private fun deleteUser(userInfo: UserInfo) {
        PurchaseInfoObject.deleteUser(userInfo)
        setAdapter()
    }

    private fun editUser(userInfo: UserInfo) {
        getActivator().activateFragment(AddUser().setData(userInfo).setPrevFragment(this))
    }

    /**
     * Hides the list and the add button first, so they reappear only in the confirmed-phone
     * branch. With no phone the button offers adding one, with an unconfirmed phone it offers
     * activation, and with a confirmed phone it offers changing it.
     */
    private fun updatePhoneInfo() {
        requireView().findViewById<View>(R.id.userList).visibility = View.GONE
        requireView().findViewById<View>(R.id.addUser).visibility = View.GONE
        if (!DataManager.hasPhone()) {
            requireView().findViewById<TextView>(R.id.phone).setText(R.string.ui_need_phone)
            requireView().findViewById<TextView>(R.id.phoneButton).setText(R.string.button_phone_add)
        } else {
            requireView().findViewById<TextView>(R.id.phone).text = DataManager.getProfile().phone
            if (DataManager.getProfile().isConfirmed) {
                requireView().findViewById<TextView>(R.id.phoneButton).setText(R.string.button_phone_change)
                requireView().findViewById<View>(R.id.userList).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.addUser).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.phoneButton).setText(R.string.button_phone_activate)
            }
        }
    }

    /**
     * Logs "confirm_number" only when a phone exists but is unconfirmed; both other cases log
     * "phone".
     */
    private fun showAlert() {
        if (!DataManager.hasPhone()) {
            App.APP.createEvent("phone", "click")
        } else {
            if (DataManager.getProfile().isConfirmed) {
                App.APP.createEvent("phone", "click")
            } else {
                App.APP.createEvent("confirm_number", "click")
            }
        }
        showAlert = true
        // Whatever the dialog reports, the phone views are refreshed.
        ActivatePhone().setListener { aBoolean: Boolean ->
            showAlert = !aBoolean
            updatePhoneInfo()
        }.show(fragmentManager)
    }

    /**
     * Returning true marks the back press as handled after navigating to prevFragment.
     */
    override fun onBackPressed(): Boolean {
        getActivator().activateFragment(prevFragment)
        return true
    }

    /**
     * The empty body writes nothing into outState.
     */
    override fun onSaveInstanceState(outState: Bundle) {}
}
