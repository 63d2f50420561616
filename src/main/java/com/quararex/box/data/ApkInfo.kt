/*
 * Bundles an APK's package name, version name, permission list and size.
 */
package com.quararex.box.data

data class ApkInfo(
    val packageName: String,
    val versionName: String,
    val permissions: List<String>,
    val fileSize: Long
)
