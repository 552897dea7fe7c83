/*
 * Holds one person's name parts and phone, and phoneLine falls back to
 * DataManager.getFullPhoneOr("") when phone is blank.
 */
package com.calsanor.setdriver.buy

import com.calsanor.setdriver.DataManager

data class UserInfo(
    val name: String,
    val fam: String,
    val otch: String,
    val phone: String
) {
    val nameLine: String get() {
        return "$fam $name $otch"
    }

    val phoneLine: String get() {
        return if (phone.isNullOrBlank()) {
            DataManager.getFullPhoneOr("")
        } else {
            phone
        }
    }
}
