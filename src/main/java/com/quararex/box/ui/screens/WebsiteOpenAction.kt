/*
 * Opens a website item in WebActivity, by plugin id when the id is positive and by URL otherwise.
 */
package com.quararex.box.ui.screens

import android.content.Context
import com.quararex.box.WebActivity
import com.quararex.box.data.UnifiedPluginItem

private class WebsiteOpenAction(
    private val item: UnifiedPluginItem,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // A null id becomes 0 and takes the URL branch, and a null URL is passed as an empty
        // string.
        val id = item.websitePluginId ?: 0
        if (id > 0) {
            WebActivity.startWebsitePlugin(context, id, item.name)
        } else {
            WebActivity.start(context, item.websiteUrl.orEmpty(), item.name)
        }
    }
}
