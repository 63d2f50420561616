/*
 * Shows a web page full-screen under a back arrow, with JavaScript and DOM storage on and a
 * KtExport object exposed to the page's scripts. The AndroidView factory creates the WebView once
 * and stores it in state. The shared back action can then walk the page history before handing
 * control to the caller.
 */
package com.quararex.box

import android.annotation.SuppressLint
import android.app.Activity
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.quararex.box.js.KtExport
import com.quararex.box.ui.components.ToastHost
import com.quararex.box.ui.components.TvIcons

/**
 * 网页：WebView 加载 url，页面可通过 KtExport 桥调用原生能力；返回先后退网页历史，再关闭页面。
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebScreenContent(url: String, onBack: () -> Unit) {
    // This must run inside an Activity context; any other context makes the cast throw.
    val activity = LocalContext.current as Activity
    val webView = remember { mutableStateOf<WebView?>(null) }
    // Used by both the system back gesture and the arrow button. Before the factory has run the
    // view is null, so back goes straight to onBack.
    val back = {
        val view = webView.value
        if (view != null && view.canGoBack()) view.goBack() else onBack()
    }
    BackHandler(onBack = back)
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().systemBarsPadding()) {
            IconButton(onClick = back) { Icon(TvIcons.ArrowLeft, contentDescription = "返回") }
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        webViewClient = WebViewClient()
                        // Scripts reach the bridge under the class's simple name, KtExport; it
                        // receives this WebView together with both the context and the activity.
                        addJavascriptInterface(KtExport(context, activity, this), KtExport::class.java.simpleName)
                        // The page is loaded only in the factory, so a later change of url does
                        // not reload it.
                        loadUrl(url)
                        webView.value = this
                    }
                },
                modifier = Modifier.fillMaxWidth().weight(1f)
            )
        }
        ToastHost()
    }
}
