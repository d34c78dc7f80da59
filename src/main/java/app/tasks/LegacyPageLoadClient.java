/*
 * Clears the host's pageFinished flag when a load starts, hands each finished URL to a
 * PresenterHolder after the base class's handling, and lets a FragmentBinding decide through
 * handleUrl whether a string-URL navigation is intercepted.
 */
package app.tasks;

import android.graphics.Bitmap;
import android.webkit.WebView;

import app.binding.FragmentBinding;
import app.dispatch.PresenterHolder;

public class LegacyPageLoadClient extends BaseWebViewClient {
    public final BridgeWebView host;

    public LegacyPageLoadClient(BridgeWebView hostApp) {
        super(hostApp, 0);
        this.host = hostApp;
    }

    @Override
    public void onPageFinished ( WebView view , String url){
        super.onPageFinished(view, url);
        new PresenterHolder(this.host, 1).process(url);
    }
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return new FragmentBinding(this.host, 1).handleUrl(url);
    }
    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        this.host.pageFinished = false;
    }
}
