package com.valnonor.sdk;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valnonor.sdk.ui.DialogWeb;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.window.WebWindow;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebTest extends SdkTestBase {

    /**
     * Reads the text of the first item of the current primary clip, which is whatever the last
     * handled wancopy link copied.
     */
    private String clip() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Takes the next Intent off Robolectric's queue of started activities, so successive calls
     * return successive starts; if nothing was started it returns null, and the caller's getAction
     * or getDataString then fails the test.
     */
    private Intent started() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void privacyLinksOpenTheirPagesInAWebWindow() {
        ValnonorSDKManager.getInstance().init(activity, () -> { });
        TextView tv = (TextView) find(latestDialog(), "tv");
        ClickableSpan[] links = ((Spanned) tv.getText()).getSpans(0, tv.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Clicks the second of the two spans, which the assertions below tie to the privacy-policy
        // page.
        links[1].onClick(tv);
        // WINDOWS is read through reflection, and the newest WebWindow is taken from its end; the
        // base class empties this list after each test.
        List<?> windows = (List<?>) ReflectionHelpers.getStaticField(UConstants.class, "WINDOWS");
        WebWindow window = (WebWindow) windows.get(windows.size() - 1);
        assertEquals(UConstants.URL_POLICY, shadowOf((WebView) window.findViewById("wv")).getLastLoadedUrl());
        assertEquals("隐私政策", ((TextView) window.findViewById("tv_title")).getText().toString());
    }

    @Test
    public void webWindowLoadsThePageAndHandsOnItsLinkSchemes() {
        WebWindow window = new WebWindow(activity, "客服", UConstants.URL_SERVICE + "/help");
        WebView wv = window.findViewById("wv");
        assertEquals(UConstants.URL_SERVICE + "/help", shadowOf(wv).getLastLoadedUrl());
        assertEquals("客服", ((TextView) window.findViewById("tv_title")).getText().toString());
        assertEquals(View.VISIBLE, window.findViewById("tv_cancellation").getVisibility());

        WebViewClient client = shadowOf(wv).getWebViewClient();
        // An ordinary web URL is not taken over (false), so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(wv, "https://example.org/page"));
        // A wancopy link is handled in the app (true): the text after '?' is URL-decoded and put
        // on the clipboard, so %20 becomes a space.
        assertTrue(client.shouldOverrideUrlLoading(wv, "wancopy://?CODE%20123"));
        assertEquals("CODE 123", clip());
        // A lone '%' that is not a valid escape is copied as written, and the handler does not
        // fail.
        assertTrue(client.shouldOverrideUrlLoading(wv, "wancopy://?100%"));
        assertEquals("100%", clip());
        // A tel: link opens the dialler with ACTION_DIAL, and a weixin: link is passed to another
        // app with the whole URL as the Intent's data.
        assertTrue(client.shouldOverrideUrlLoading(wv, "tel:10086"));
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        assertTrue(client.shouldOverrideUrlLoading(wv, "weixin://dl/business"));
        assertEquals("weixin://dl/business", started().getDataString());
    }

    @Test
    public void dialogWebLoadsThePayPageAndHandsOnItsLinkSchemes() {
        DialogWeb dialog = new DialogWeb(activity, UConstants.BASE_URL + "pay/1");
        dialog.show();
        WebView wv = (WebView) find(dialog, "wv");
        assertEquals(UConstants.BASE_URL + "pay/1", shadowOf(wv).getLastLoadedUrl());
        WebViewClient client = shadowOf(wv).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(wv, "http://example.org/"));
        assertTrue(client.shouldOverrideUrlLoading(wv, "wancopy://?ABC"));
        assertEquals("ABC", clip());
        // Same malformed-escape case as in the WebWindow test: "50%x" reaches the clipboard
        // unchanged.
        assertTrue(client.shouldOverrideUrlLoading(wv, "wancopy://?50%x"));
        assertEquals("50%x", clip());
        assertTrue(client.shouldOverrideUrlLoading(wv, "weixin://wap/pay?x=1"));
        assertEquals("weixin://wap/pay?x=1", started().getDataString());
        // Passing a weixin pay link on to another app also dismisses the pay dialog.
        assertFalse(dialog.isShowing());
    }
}
