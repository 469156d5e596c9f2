/*
 * Shows a web page inside the view tree: a WebView fills the frame and loads from the url property
 * each time that property is applied.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.webv

import android.webkit.WebView
import android.webkit.WebViewClient
import cynelia.com.occasio.io.property.SingleApplier
import cynelia.com.occasio.io.types.data.individual.Url
import cynelia.com.occasio.ui.presentation.interface_objects.Parent
import cynelia.com.occasio.ui.presentation.interface_objects.widgets.FrameLayout

/**
 * A web page: loads "url" whenever it changes, and follows links in place.
 */
class WebV(parent: Parent, properties: WebVProperties) : FrameLayout<WebVProperties>(parent, properties) {
    val webView = WebView(parent.context).apply {
        webViewClient = WebViewClient()
        settings.javaScriptEnabled = true
    }

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // A null Url, or one with a null value, loads nothing and leaves the current page in
        // place.
        apply(properties.mUrl, SingleApplier<Url> { url -> url?.value?.let { webView.loadUrl(it) } })
    }
}
