package com.quararex.box

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import com.quararex.box.ui.theme.QuararexTheme

/**
 * 统一 WebView 页面承载 Activity。
 *
 * 以 Compose 沉浸式布局展示传入的 URL。
 */
class WebActivity : ComponentActivity() {

    companion object {
        internal const val EXTRA_URL = "extra_url"
        private const val EXTRA_TITLE = "extra_title"

        /** 网站插件内容页 URL 前缀 */
        private const val WEBSITE_PLUGIN_CONTENT_URL = "https://plugins.example/api/website-plugin"

        /**
         * Puts both extras on the intent. The title defaults to an empty string.
         */
        fun start(context: Context, url: String, title: String = "") {
            val intent = Intent(context, WebActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_TITLE, title)
            }
            context.startActivity(intent)
        }

        /**
         * 启动指定 ID 的网站插件内容页。
         */
        fun startWebsitePlugin(context: Context, pluginId: Int, title: String = "") {
            // For example, pluginId 42 gives ".../website-plugin/42/content".
            val url = "$WEBSITE_PLUGIN_CONTENT_URL/$pluginId/content"
            start(context, url, title)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // A missing URL extra becomes an empty string, so WebScreenContent never receives null.
        val url = intent.getStringExtra(EXTRA_URL) ?: ""
        setContent {
            QuararexTheme {
                WebScreenContent(
                    url = url,
                    onBack = { finish() }
                )
            }
        }
    }
}
