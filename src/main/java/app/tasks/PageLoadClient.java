/*
 * Handles page loads for a BridgeWebView through the request-based shouldOverrideUrlLoading, where
 * a helper built from the host decides via handleRequest whether a request is intercepted. A
 * starting load clears the host's pageFinished flag, and each finished URL goes to a
 * PresenterHolder after the base class's handling.
 */
package app.tasks;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.auth.AppleSignInHelper;
import app.dispatch.PresenterHolder;

public class PageLoadClient extends BaseRequestWebViewClient {

    public final BridgeWebView host;

    public PageLoadClient(BridgeWebView hostApp) {
        super(hostApp, 0);
        this.host = hostApp;
    }
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        return new AppleSignInHelper(this.host, 2).handleRequest(webResourceRequest);
    }
    @Override
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        this.host.pageFinished = false;
    }
    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        new PresenterHolder( host, 1).process(url);
    }
}
