/*
 * Form that adds a purchase recipient or edits one, with fam, name, otch and phone fields. If
 * setData runs before the view is created, the fields start with that user's values. Save
 * validates the input, upper-cases the first letter of each name field and passes the new UserInfo
 * and the original user (null when adding) to PurchaseInfoObject.addUser. It then returns two
 * fragments back, while the back button returns only one.
 */
package com.calsanor.setdriver.buy.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.calsanor.setdriver.App
import com.calsanor.setdriver.DataManager
import com.calsanor.setdriver.R
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress
import com.calsanor.setdriver.buy.PurchaseInfoObject
import com.calsanor.setdriver.buy.UserInfo

class AddUser : FragmentWithProgress() {
    /**
     * A null value means a new recipient. It is also passed as the second argument to addUser.
     */
    private var user: UserInfo? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fr_add_user, container, false)
    }

    override fun customViewCreated(view: View, savedInstanceState: Bundle?) {
        super.customViewCreated(view, savedInstanceState)
        activator.setTitle("Добавление получателя")
        requireView().findViewById<EditText>(R.id.discountFam).setText(user?.fam ?: "")
        requireView().findViewById<EditText>(R.id.discountName).setText(user?.name ?: "")
        requireView().findViewById<EditText>(R.id.discountOtch).setText(user?.otch ?: "")
        requireView().findViewById<EditText>(R.id.discountPhone).setText(user?.phone ?: "")
        // The hint shows DataManager's full phone, or an empty string when it has none.
        requireView().findViewById<EditText>(R.id.discountPhone).hint = DataManager.getFullPhoneOr("")
        requireView().findViewById<Button>(R.id.saveButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (isValid()) {
                    val name = requireView().findViewById<EditText>(R.id.discountName).text.toString().capitalizeFirst()
                    val fam = requireView().findViewById<EditText>(R.id.discountFam).text.toString().capitalizeFirst()
                    val otch = requireView().findViewById<EditText>(R.id.discountOtch).text.toString().capitalizeFirst()
                    val phone = requireView().findViewById<EditText>(R.id.discountPhone).text.toString()
                    PurchaseInfoObject.addUser(UserInfo(name, fam, otch, phone), user)
                    // Jumps to the fragment before the previous one, so the previous screen is
                    // skipped after saving.
                    activator.activateFragment(prevFragment.prevFragment)
                }
            }
        })
    }

    /**
     * Phone is optional: an empty phone passes, but 1 to 8 characters fail, e.g. "12345" shows
     * toast_write_phone and returns false. Name and fam must be non-empty; otch is not checked.
     * Only the first failing check shows a toast.
     */
    fun isValid(): Boolean {
        if (requireView().findViewById<EditText>(R.id.discountPhone).text.toString().length > 0) {
            if (requireView().findViewById<EditText>(R.id.discountPhone).text.toString().length < 9) {
                App.toast(R.string.toast_write_phone)
                return false
            }
        }
        if (requireView().findViewById<EditText>(R.id.discountName).text.toString().length == 0 || requireView().findViewById<EditText>(R.id.discountFam).text.toString().length == 0) {
            App.toast(R.string.toast_write_fio)
            return false
        }
        return true

    }


    override fun notHaveData(): Boolean {
        return false
    }


    override fun onSaveInstanceState(outState: Bundle) {

    }


    override fun initHolder(view: View) {

    }

    override fun onBackPressed(): Boolean {
        activator.activateFragment(prevFragment)
        return true
    }

    fun setData(userInfo: UserInfo): AddUser {
        user = userInfo
        return this
    }
}

/**
 * Upper-cases only the first character and leaves the rest as typed, e.g. "ivan" gives "Ivan" and
 * "iVAN" gives "IVAN". The empty check is needed because substring(0,1) on an empty string throws.
 */
fun String.capitalizeFirst(): String {
    if (length==0){
        return this
    } else {
        return substring(0,1).toUpperCase()+substring(1)
    }
}
