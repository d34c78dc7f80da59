/*
 * Adapts a base WebView client by a fixed kind. Kind 1 tracks page loading on a BridgeWebView and
 * routes navigation through FragmentBinding. Kind 0 serves mraid.js from the view's own script.
 * Other cases use the base behaviour. Kind 1 casts the target, so it must be a BridgeWebView.
 */
package app.tasks

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import app.web.FragmentBinding

import java.io.ByteArrayInputStream

internal class ScriptInjectingWebViewClient(private val target: AdView2, private val kind: Int) : BaseWebViewClient(target, 0) {

    override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
        when (kind) {
            1 -> {
                val bridge = target as BridgeWebView
                // Kind 1 only clears the loaded flag and skips the base onPageStarted.
                bridge.pageLoaded = false
            }
            else -> super.onPageStarted(view, url, favicon)
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        when (kind) {
            1 -> {
                super.onPageFinished(view, url)
                // After the base handling, a new FragmentBinding binds to the finished page.
                FragmentBinding(target as BridgeWebView, 1).bind()
            }
            else -> super.onPageFinished(view, url)
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return when (kind) {
            0 -> super.shouldOverrideUrlLoading(view, url)
            // For kind 1, FragmentBinding's result decides whether the load is overridden.
            1 -> FragmentBinding(target as BridgeWebView, 1).handleUrl(url)
            else -> super.shouldOverrideUrlLoading(view, url)
        }
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        return when (kind) {
            0 -> {
                val url = request?.url?.toString()

                // Requests for mraid.js are answered with the locally held script
                if (url?.contains("mraid.js") == true) {
                    // The bytes are encoded and the response labelled with the same charset, so
                    // the script decodes consistently.
                    val charset = TextEncoding.charset
                    val stream = ByteArrayInputStream(target.mraidScript.toByteArray(charset))
                    WebResourceResponse("text/javascript", charset.name(), stream)
                } else {
                    null
                }
            }
            else -> super.shouldInterceptRequest(view, request)
        }
    }

    @Suppress("OverridingDeprecatedMember")
    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        return when (kind) {
            // Kind 0 intercepts nothing through the older URL-only overload.
            0 -> null
            else -> super.shouldInterceptRequest(view, url)
        }
    }
}
