/*
 * Holds app-wide hint texts, price step thresholds, partner data and delivery settings read from
 * Firebase Remote Config, as mutable fields of a singleton. init sets a one-hour minimum fetch
 * interval and bundled XML defaults, fills the fields from them at once, then fetches and
 * activates remote values and refills the fields on success. Structured values arrive as JSON
 * strings and go through the private converters, which fall back to defaults on blank or malformed
 * input.
 */
package com.calsanor.setdriver.managers

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calsanor.setdriver.R
import org.json.JSONArray
import org.json.JSONObject

object FirebaseDataManager {

    /**
     * One shared Gson instance, reused by the JSON conversions below.
     */
    val gson = Gson()


    var discountHint =""
    var discountHintFull =""
    var creditHint =""
    var pickup =""
    /**
     * These initializer values last only until reloadValues runs; after that they come from the
     * config, whose getLong returns 0 for a key missing from both remote values and defaults.
     */
    var stepOne:Long = 25
    var stepTwo:Long = 40
    var stepThree:Long = 80
    var minutesForHint:Long = 720

    var createHint =""
    var startHint =""
    var addressHint =""

    var priceButtonText =""
    var partners = HashMap<String, Partner>()
    var pickupPrices = HashMap<String, List<Double>>()
    var minskDelivery = MinskDelivery()

   fun init() {
       val remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = 3600
        }
        remoteConfig.setConfigSettingsAsync(configSettings)

        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        // Fills the fields from the defaults, or from previously activated values, right away, so
        // they are usable before the network fetch finishes.
        reloadValues(remoteConfig)
       // The listener runs asynchronously, and fields change again only if fetch-and-activate
       // succeeds; on failure the earlier values stay.
       remoteConfig.fetchAndActivate()
           .addOnCompleteListener { task ->
           if (task.isSuccessful) {
               reloadValues(remoteConfig)
           }
       }

    }

    private fun reloadValues(
        remoteConfig: FirebaseRemoteConfig
    ) {
        discountHint = remoteConfig.getString("discountHint")
        // Field and config key names differ here and for minutesForHint; it is the config keys
        // that must match the defaults XML.
        creditHint = remoteConfig.getString("discountCredit")
        discountHintFull = remoteConfig.getString("discountHintFull")
        stepThree = remoteConfig.getLong("stepThree")
        stepTwo = remoteConfig.getLong("stepTwo")
        stepOne = remoteConfig.getLong("stepOne")
        minutesForHint = remoteConfig.getLong("minuteForHint")
        pickup  = remoteConfig.getString("pickup")
        discountHint = remoteConfig.getString("discountHint")
        discountHint = remoteConfig.getString("discountHint")
        pickupPrices = toMap(remoteConfig.getString("pickupPrices"))
        createHint = remoteConfig.getString("createHint")
        startHint = remoteConfig.getString("startHint")
        addressHint = remoteConfig.getString("addressHint")
        partners = toPartnersMap(remoteConfig.getString("partners"))
        minskDelivery = toDelivery( remoteConfig.getString("minskDelivery"))
        priceButtonText = remoteConfig.getString("priceButtonText")
    }

    private fun toDelivery(string: String): MinskDelivery {
        try {
            if (string.isBlank()) return MinskDelivery()
            // Since every MinskDelivery constructor parameter has a default, Kotlin gives it a
            // no-arg constructor, so fields absent from the JSON keep their defaults.
            val type = object : TypeToken<MinskDelivery>() {}.type
            return gson.fromJson(string, type) as MinskDelivery
        } catch (e:Exception) {
            // Malformed JSON is logged and falls through to a default MinskDelivery.
            e.printStackTrace()
        }
        return MinskDelivery()

    }

    private fun toPartnersMap(string: String): HashMap<String, Partner> {
        try {
            if (string.isBlank()) return HashMap()
            val type = object : TypeToken<List<Partner>>() {}.type
            val list = gson.fromJson(string, type) as List<Partner>

            val hashMap = HashMap<String, Partner>()

            // Indexes partners by key; if two share a key, the later one in the array wins.
            list.forEach {
                hashMap[it.key] = it
            }

            return hashMap

        } catch (e:Exception) {
            // Any parse failure yields an empty map, so lookups simply miss.
            return HashMap()
        }
    }

    /**
     * Reads a JSON array of strings into a set, dropping duplicates; blank or invalid input gives
     * an empty set.
     */
    private fun toSetKeys(string: String): HashSet<String> {
        try {
            if (string.isBlank()) return HashSet()
            val jsonArray = JSONArray(string)
            val hashset = HashSet<String>()
            for (i in 0 until jsonArray.length()) {
                hashset.add(jsonArray.getString(i))
            }
            return hashset
        } catch (e:Exception) {
            return HashSet()
        }
    }

    private fun toMap(string: String): HashMap<String, List<Double>> {
        try {
            // Blank input falls back to a fixed map of three keys with four prices each; the catch
            // below returns the same map on parse errors.
            if (string.isBlank()) return hashMapOf(
                "Автолайт" to listOf<Double>(2.6, 2.2, 0.8, 0.0),
                "Европочта" to listOf<Double>(2.2, 2.2, 0.8, 0.0),
                "Roadkit" to listOf<Double>(0.0, 0.0, 0.0, 0.0)
            )
            val jsonObject = JSONObject(string)
            val hashMap = HashMap<String, List<Double>>()
            // Each key must map to an array, e.g. {"A":[1,2.5]} becomes A -> [1.0, 2.5]; a
            // non-array value throws, so the whole result falls back.
            val maps= jsonObject.keys()
            while (maps.hasNext()) {
                val key = maps.next()
                val jsonList = jsonObject.getJSONArray(key)
                hashMap[key] = toList(jsonList)
            }
            return hashMap
            } catch (e:Exception) {
            return hashMapOf(
                "Автолайт" to listOf<Double>(2.6, 2.2, 0.8, 0.0),
                "Европочта" to listOf<Double>(2.2, 2.2, 0.8, 0.0),
                "Roadkit" to listOf<Double>(0.0, 0.0, 0.0, 0.0)
            )
        }
    }

    private fun toList(jsonList: JSONArray): ArrayList<Double> {
        val list = ArrayList<Double>()
        for (i in 0 until jsonList.length()) {
            // A non-numeric element throws here; the catch in toMap handles it.
            list.add(jsonList.getDouble(i))
        }
        return list
    }
}
