/*
 * Gives page script token-checked calls into a BridgeWebView: push and dispatch pass a message
 * string to handleMessages, pull drains the outgoing queue, and a wrong token yields no effect or
 * "[]".
 */
package app.tasks

import android.webkit.JavascriptInterface

import app.json.JsonList
import org.json.JSONArray

internal abstract class MessageBridge(private val webView: BridgeWebView) {

    @JavascriptInterface
    fun enable_reverse_messaging(receivedToken: String) {
        if (receivedToken == webView.token) {
            webView.reverseMessagingEnabled = true
        }
    }

    @JavascriptInterface
    fun pull_messages(receivedToken: String): String {
        if (receivedToken == webView.token) {
            var retVal = "[]"

            // The queue is read and replaced under messageLock; with enableMessages off it is
            // still emptied but "[]" is returned, so those messages are dropped.
            synchronized(webView.messageLock) {
                if ((webView.messages.array as JSONArray).length() > 0) {
                    if (webView.enableMessages) {
                        retVal = webView.messages.toString()
                    }

                    webView.messages = JsonList(3)
                }
            }

            return retVal
        }

        return "[]"
    }

    @JavascriptInterface
    fun push_messages(messages: String, receivedToken: String) {
        if (receivedToken == webView.token) {
            BridgeWebView.handleMessages(webView, messages)
        }
    }

    @JavascriptInterface
    fun dispatch_messages(messages: String, receivedToken: String) {
        if (receivedToken == webView.token) {
            BridgeWebView.handleMessages(webView, messages)
        }
    }
}
