/*
 * Stores profile comments in SettingManager under "profile_comments" as a JSON object mapping
 * strings to strings, and saveComments replaces the whole stored object.
 */
package com.calsanor.sto.start

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calsanor.setdriver.managers.SettingManager

object ProfileComments {
    /**
     * Each access parses a fresh map, so changes to the returned map last only if it is passed to
     * saveComments; the "{}" default parses to an empty map.
     */
    val comments: HashMap<String, String> get() {
        return Gson().fromJson(SettingManager.get("profile_comments", "{}"), object : TypeToken<HashMap<String, String>>() {}.type)
    }

    fun saveComments(map: HashMap<String, String>) {
        SettingManager.set("profile_comments", Gson().toJson(map))
    }
}
