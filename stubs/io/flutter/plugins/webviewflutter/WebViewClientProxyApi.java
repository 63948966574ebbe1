// Stand-in for the webview_flutter plugin's WebViewClient API (a library role of TaskDispatcher kinds 9-12); no job of the app runs through it.
package io.flutter.plugins.webviewflutter;

import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public class WebViewClientProxyApi {
    public static class WebViewClientImpl {
        public static void b(WebViewClientImpl client, WebView view, Message dontResend, Message resend) {
        }

        public static void n(WebViewClientImpl client, WebView view, SslErrorHandler handler, SslError error) {
        }

        public static void i(WebViewClientImpl client, WebView view, WebResourceRequest request, WebResourceError error) {
        }

        public static void k(WebViewClientImpl client, WebView view, WebResourceRequest request, WebResourceResponse response) {
        }
    }
}
