package com.calsanor.setdriver.buy.user

/**
 * Uppercases only the first character and leaves the rest as is, e.g. "ivan" -> "Ivan"; an empty
 * string is returned unchanged.
 */
fun String.capitalizeFirst(): String {
    if (length==0){
        return this
    } else {
        return substring(0,1).toUpperCase()+substring(1)
    }
}
