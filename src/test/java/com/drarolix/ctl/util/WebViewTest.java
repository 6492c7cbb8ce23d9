/*
 * Opens AWWebViewActivity over a running game activity and checks how its WebView is set up and
 * how it reacts. It covers the full-screen window, the first page coming over https, links either
 * handed to other apps or loaded in place, and the title shown once loading ends. It also covers
 * the JavaScript bridge registered as "Android" and the back key.
 */
package com.drarolix.ctl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.drarolix.weirdworlds.WeirdWorldsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The web page screen, opened from the game by an intent naming it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @Test
    public void webScreenLoadsThePageAndHandsLinksOn() throws Exception {
        WeirdWorldsActivity game = Robolectric.buildActivity(WeirdWorldsActivity.class).setup().get();
        // The game activity is built first, since links and the bridge start their intents through
        // it; the web screen's intent names only its class.
        AWWebViewActivity web = Robolectric.buildActivity(AWWebViewActivity.class,
                new Intent(game, AWWebViewActivity.class)).setup().get();
        assertTrue((web.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ShadowWebView page = shadowOf(web.m_webView);
        assertEquals(AWWebViewActivity.m_url, page.getLastLoadedUrl());
        // The page gets the native bridge, so it and the pages after it come only over TLS.
        assertTrue(page.getLastLoadedUrl().startsWith("https://"));
        assertEquals(0, web.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC);

        // A non-web scheme returns true and goes out as an intent started from the game activity.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web.m_webView, "market://details?id=x"));
        assertEquals("market://details?id=x", shadowOf(game).getNextStartedActivity().getDataString());
        // A web link is loaded in the same view instead.
        page.getWebViewClient().shouldOverrideUrlLoading(web.m_webView, "http://example.com/next");
        assertEquals("http://example.com/next", page.getLastLoadedUrl());

        page.getWebChromeClient().onProgressChanged(web.m_webView, 50);
        // Below 100 percent the window title differs from the page's; at 100 the page title is
        // copied over.
        assertNotEquals(web.m_webView.getTitle(), web.getTitle());
        page.getWebChromeClient().onProgressChanged(web.m_webView, 100);
        assertEquals(web.m_webView.getTitle(), web.getTitle());

        // Page scripts reach only annotated methods, so the annotation is checked directly.
        assertTrue(AWWebViewJavascriptInterface.class.getMethod("launchNookStore", String.class)
                .isAnnotationPresent(JavascriptInterface.class));
        ((AWWebViewJavascriptInterface) page.getJavascriptInterface("Android")).launchNookStore("9781");
        Intent shop = shadowOf(game).getNextStartedActivity();
        assertEquals("com.bn.sdk.shop.details", shop.getAction());
        assertEquals("9781", shop.getStringExtra("product_details_ean"));

        web.m_webView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Loading", ShadowToast.getTextOfLatestToast());
    }
}
