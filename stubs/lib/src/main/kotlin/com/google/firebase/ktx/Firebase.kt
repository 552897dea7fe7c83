// Stand-in for com.google.firebase.ktx.Firebase from firebase-common-ktx, which the registry does not
// serve: the receiver object for the Firebase Kotlin extensions (here Firebase.remoteConfig).
package com.google.firebase.ktx

object Firebase
