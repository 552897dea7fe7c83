// Stand-in for the Kotlin helpers of firebase-config-ktx, which the registry does not serve:
// Firebase.remoteConfig gives the (stand-in) FirebaseRemoteConfig instance of the default app, and
// remoteConfigSettings { minimumFetchIntervalInSeconds = ... } builds its settings.
package com.google.firebase.remoteconfig.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings {
    val builder = FirebaseRemoteConfigSettings.Builder()
    builder.init()
    return builder.build()
}
