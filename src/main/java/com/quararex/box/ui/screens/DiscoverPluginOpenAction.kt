/*
 * Opens a unified plugin item in WebActivity, either by plugin id or by plain URL.
 */
package com.quararex.box.ui.screens

import android.content.Context
import com.quararex.box.WebActivity
import com.quararex.box.data.UnifiedPluginItem

internal class DiscoverPluginOpenAction(
    val item: UnifiedPluginItem,
    val context: Context
) : () -> Unit {
    override fun invoke() {
        val pluginId = item.websitePluginId ?: 0
        // A null id becomes 0, so null, zero and negative ids all open websiteUrl, and a null URL
        // becomes empty.
        if (pluginId > 0) {
            WebActivity.startWebsitePlugin(context, pluginId, item.name)
        } else {
            WebActivity.start(context, item.websiteUrl.orEmpty(), item.name)
        }
    }
}
