/*
 * Robolectric tests of the WebView setup helpers. They cover the SDK user agent and the runtime
 * name at its start, the app's own user agent, and the main-process check. They also check the
 * settings and JavaScript interfaces a shop WebView gets, and the redirect_uri check on login
 * URLs.
 */
package com.youzan.sdk.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewSetupTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userAgentsAndProcessOfTheApp() {
        String ua = UserAgentUtils.buildUserAgent(context, "Pay/8.0");
        // Expected shape: the runtime and its version, then in parentheses Linux, the Android
        // release, the device model and build, and the client tag ShopSDK/<package>, and finally
        // the suffix that was passed in.
        assertTrue(ua, ua.matches("(ART|Dalvik)/\\S+ \\(Linux; Android " + Build.VERSION.RELEASE + "; .+ Build/.+; ShopSDK/"
                + context.getPackageName() + "\\) Pay/8.0"));
        // "2.1.0" names ART, while "1.6.0" and a bare "2" with no minor part both name Dalvik.
        assertEquals("ART", UserAgentUtils.getRuntimeName("2.1.0"));
        assertEquals("Dalvik", UserAgentUtils.getRuntimeName("1.6.0"));
        assertEquals("Dalvik", UserAgentUtils.getRuntimeName("2"));

        // Sets the package's versionName in Robolectric's package manager so the app agent has a
        // known version: "2.1" gives "App/<package>_v2.1".
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "2.1";
        assertEquals("App/" + context.getPackageName() + "_v2.1", AppUtils.getAppUserAgent(context));
        assertTrue(AppUtils.isMainProcess(context));
        // A null context is not taken as the main process.
        assertFalse(AppUtils.isMainProcess(null));
    }

    @Test
    public void webViewIsSetUpForShopPages() {
        WebView webView = new WebView(context);
        // Two interfaces are added before setup: the one named "accessibility" must be removed,
        // while the app's own "app" must stay.
        webView.addJavascriptInterface(new Object(), "accessibility");
        webView.addJavascriptInterface(new Object(), "app");
        WebViewHelper.initWebView(webView);
        WebViewHelper.removeUnsafeJsInterfaces(webView);
        WebViewHelper.appendUserAgent(webView, "Flag", "1.0");

        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        // Expected setup: JavaScript and DOM storage on, no cache use, no saved form data.
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        assertTrue(settings.getDomStorageEnabled());
        assertFalse(settings.getSaveFormData());
        // appendUserAgent adds the name and the version, each after one space.
        assertTrue(settings.getUserAgentString().endsWith(" Flag 1.0"));
        assertNull(shadowOf(webView).getJavascriptInterface("accessibility"));
        assertNotNull(shadowOf(webView).getJavascriptInterface("app"));
    }

    @Test
    public void redirectUriMustHaveAValue() {
        assertTrue(WebViewHelper.hasRedirectUri("https://shop.example/login?redirect_uri=https%3A%2F%2Fa"));
        // A redirect_uri key with an empty value does not count.
        assertFalse(WebViewHelper.hasRedirectUri("https://shop.example/login?redirect_uri="));
    }
}
