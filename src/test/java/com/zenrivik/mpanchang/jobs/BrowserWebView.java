/*
 * A Robolectric shadow that stands in for WebView's missing browser engine, so screens that load
 * pages and read them back through script can be driven in tests. Every load entry point records
 * the call and then queues its work on the main looper. The queued work fills two shared fields,
 * the current HTML and its URL, and then fires the client's page-started and page-finished
 * callbacks. loadUrl with a javascript: URL is parsed by run, which calls a registered interface
 * method with text taken from those fields. clickLink reads the same HTML to find a link and goes
 * back through open, so nothing is seen until the looper runs.
 */
package com.zenrivik.mpanchang.jobs;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test stand-in for the browser engine that Robolectric's WebView lacks: pages are fetched over
 * HTTP (from the stand-in server), redirects followed, and the WebViewClient is told as a browser
 * would tell it, after the call returns. The one script form the app sends,
 * {@code javascript:window.NAME.method('lit' + document...innerHTML + 'lit')}, calls the named
 * JavaScript interface with the page's HTML. {@link #clickLink} stands for the user tapping a link.
 * Use with {@code @Config(shadows = BrowserWebView.class)}.
 */
@Implements(WebView.class)
public class BrowserWebView extends ShadowWebView {
    /**
     * Group 1 is the interface name, group 2 the method and group 3 the whole argument text; the
     * call must end the script, with only an optional semicolon and whitespace after it.
     */
    private static final Pattern CALL = Pattern.compile("window\\.(\\w+)\\.(\\w+)\\((.*)\\)\\s*;?\\s*$", Pattern.DOTALL);
    /**
     * Only anchors with a double-quoted href and whitespace right after "a" match; group 2 is the
     * raw inner text, markup included.
     */
    private static final Pattern LINK = Pattern.compile("<a\\s[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL);

    /**
     * The WebView being shadowed; it is the view passed to every client callback.
     */
    @RealObject
    private WebView real;
    /**
     * Starts empty, so page() and any script run before the first load see an empty document
     * rather than null.
     */
    private String page = "";
    private String pageUrl;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        // Post bodies are not handed to the superclass; the request goes out from open when the
        // looper runs.
        later(() -> open(url, postData));
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Script URLs do not reach super.loadUrl, so they never become the last loaded URL that
        // the shadow records.
        if (url.startsWith("javascript:")) {
            later(() -> run(url.substring("javascript:".length())));
            return;
        }
        // Recording the URL in the superclass keeps ShadowWebView's own getters working alongside
        // this class.
        super.loadUrl(url);
        later(() -> open(url, null));
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        // Inline data gets a made-up URL such as "data:text/html,<p>x</p>", so the client still
        // receives a non-null URL.
        later(() -> show("data:" + mimeType + "," + data, data));
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        // A null base URL is reported to the client as about:blank.
        later(() -> show(baseUrl == null ? "about:blank" : baseUrl, data));
    }

    /** The HTML of the page shown now. */
    public String page() {
        return page;
    }

    public String pageUrl() {
        return pageUrl;
    }

    /** The user taps the link whose text contains the given text; the client may take the URL. */
    public void clickLink(String text) {
        // Links are found in the current HTML, so this only works after a queued load has run; the
        // first anchor whose text contains the given text wins.
        Matcher m = LINK.matcher(page);
        while (m.find()) {
            if (m.group(2).contains(text)) {
                String href = m.group(1);
                WebViewClient client = getWebViewClient();
                // A client that returns true from shouldOverrideUrlLoading keeps the link, and
                // nothing loads; otherwise the URL is fetched at once, not posted.
                if (client == null || !client.shouldOverrideUrlLoading(real, href)) {
                    open(href, null);
                }
                return;
            }
        }
        throw new IllegalStateException("no link '" + text + "' on " + pageUrl);
    }

    private static void later(Runnable r) {
        // Posting gives the order a browser has: the caller's load call returns before any client
        // callback runs, and nothing happens until the main looper is run.
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void open(String url, byte[] postData) {
        String body;
        try {
            // Each pass makes one request. A 3xx reply with a Location header is followed up to 10
            // times; on the eleventh such reply its own body is shown.
            for (int hops = 0; ; hops++) {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                // Redirects are handled by the loop so the final URL, not the first one, is what
                // show records.
                c.setInstanceFollowRedirects(false);
                if (postData != null) {
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(postData);
                    }
                }
                int code = c.getResponseCode();
                String location = c.getHeaderField("Location");
                if (code / 100 == 3 && location != null && hops < 10) {
                    url = new URL(new URL(url), location).toString();
                    // Dropping the body turns the next request into a plain GET.
                    postData = null;
                    continue;
                }
                // Replies of 400 and above are read from the error stream, so error pages are
                // shown like any other; a missing stream gives an empty page.
                InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
                body = in == null ? "" : read(in);
                break;
            }
        } catch (IOException e) {
            // A connection failure leaves the previous page and URL in place and only reports
            // ERROR_CONNECT with the exception text.
            WebViewClient client = getWebViewClient();
            if (client != null) {
                client.onReceivedError(real, WebViewClient.ERROR_CONNECT, e.toString(), url);
            }
            return;
        }
        show(url, body);
    }

    private void show(String url, String html) {
        // The fields are set before the callbacks, so a client reading page() in onPageFinished
        // sees the new HTML.
        pageUrl = url;
        page = html;
        WebViewClient client = getWebViewClient();
        if (client != null) {
            client.onPageStarted(real, url, null);
            client.onPageFinished(real, url);
        }
    }

    /** Runs window.NAME.method(arg) where arg joins string literals and the html element's inner or outer HTML. */
    private void run(String script) {
        // A script that does not match, or names an interface that was never added, is ignored
        // without error.
        Matcher m = CALL.matcher(script.trim());
        if (!m.find()) {
            return;
        }
        Object target = getJavascriptInterface(m.group(1));
        if (target == null) {
            return;
        }
        StringBuilder arg = new StringBuilder();
        // Terms are split on every plus sign, so a quoted literal must not itself contain one.
        for (String term : m.group(3).split("\\+")) {
            term = term.trim();
            // A quoted term loses its first and last character; terms that are neither quoted nor
            // end in innerHTML or outerHTML add nothing.
            if (term.length() >= 2 && (term.startsWith("'") || term.startsWith("\""))) {
                arg.append(term, 1, term.length() - 1);
            } else if (term.endsWith("innerHTML")) {
                // innerHTML is the text between the end of the opening html tag and the last
                // closing one. For "<html lang=x><b>hi</b></html>" that gives "<b>hi</b>"; with no
                // html tag it starts after the first '>' in the page, and with no closing tag it
                // runs to the end.
                int open = page.indexOf('>', Math.max(0, page.indexOf("<html")));
                int close = page.lastIndexOf("</html>");
                arg.append(page, open + 1, close < 0 ? page.length() : close);
            } else if (term.endsWith("outerHTML")) {
                arg.append(page);
            }
        }
        try {
            // The method must be public and take exactly one String; a missing or failing method
            // becomes an IllegalStateException that fails the test.
            Method method = target.getClass().getMethod(m.group(2), String.class);
            method.setAccessible(true);
            method.invoke(target, arg.toString());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reading stops at end of stream or at a zero-length read, and the bytes are always
        // decoded as UTF-8 whatever charset the server declares.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
