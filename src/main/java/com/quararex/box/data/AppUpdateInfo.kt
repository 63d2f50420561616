/*
 * Carries an update's download URL, version, release notes and force flag.
 */
package com.quararex.box.data

data class AppUpdateInfo(
    val downloadUrl: String,
    val versionName: String,
    val updateContent: String,
    val forceUpdate: Boolean,
)
