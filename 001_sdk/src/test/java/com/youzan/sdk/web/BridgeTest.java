package com.youzan.sdk.web;

import static org.junit.Assert.*;

import android.content.Context;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.util.JsBridgeCalls;
import com.youzan.sdk.web.bridge.BridgeMessage;
import com.youzan.sdk.web.bridge.BridgeScriptBuilder;
import com.youzan.sdk.web.plugin.YouzanChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Scriptable;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> loaded = new ArrayList<>();
    private final WebView webView = new WebView(context) {
        @Override
        public void loadUrl(String url) {
            loaded.add(url);
        }
    };

    /** Runs the javascript: URLs in a page whose prompt() answers with the bridge message it gets. */
    private static Object runInPage(String... urls) {
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            Scriptable page = cx.initStandardObjects();
            cx.evaluateString(page, "var window = this; var events = [];"
                    + "function prompt(m) { return m; }", "page", 1, null);
            Object last = null;
            for (String url : urls) {
                assertTrue(url, url.startsWith("javascript:"));
                last = cx.evaluateString(page, url.substring("javascript:".length()), "url", 1, null);
            }
            return org.mozilla.javascript.Context.toString(last);
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    @Test
    public void chromeClientInjectsOncePerPageAndDispatchesBridgeCalls() throws Exception {
        BlockingQueue<String> calls = new ArrayBlockingQueue<>(4);
        YouzanChromeClient client = new YouzanChromeClient();
        client.setDispatcher((method, params) -> calls.add(method + " " + params));
        for (int progress : new int[]{10, 30, 60, 100, 10, 90}) {
            client.onProgressChanged(webView, progress);
        }
        String script = new BridgeScriptBuilder().buildInjectScript();
        String ready = "javascript:var isReadyForYouZanJSBridge='2.0'";
        assertEquals(List.of(script, ready, script, ready), loaded);

        String message = (String) runInPage(script, "javascript:window.YouzanJSBridge.call('pay', {id: 3})");
        JsPromptResult result = new JsPromptResult(r -> { });
        assertTrue(client.onJsPrompt(webView, "https://shop.example", message, "", result));
        assertEquals("{\"code\": 200, \"result\":\"\"}", result.getStringResult());
        assertEquals("pay {\"id\":3}", calls.poll(5, TimeUnit.SECONDS));

        assertFalse(client.onJsPrompt(webView, "https://shop.example", "Your name?", "", new JsPromptResult(r -> { })));
        assertTrue(calls.isEmpty());

        loaded.clear();
        client.setInjectString("javascript:var mine=1");
        client.onProgressChanged(webView, 20);
        client.onProgressChanged(webView, 50);
        assertEquals(List.of("javascript:var mine=1", ready), loaded);
    }

    @Test
    public void malformedPromptsAreNoBridgeCalls() {
        assertFalse(new BridgeMessage(null).valid);
        assertFalse(new BridgeMessage("{\"method\":\"pay\"}").valid);
        assertFalse(new BridgeMessage("yzbridge:{\"method\":\"pay\"").valid);
        assertFalse(new BridgeMessage("yzbridge:{\"method\":\"\"}").valid);
        assertFalse(new BridgeMessage("yzbridge:{\"method\":7}").valid);
        BridgeMessage bare = new BridgeMessage("yzbridge:{\"method\":\"close\"}");
        assertTrue(bare.valid);
        assertEquals("{}", bare.params);
    }

    @Test
    public void nativeCallsTriggerPageEvents() {
        String listen = "javascript:YouzanJSBridge.on('userInfoReady', function(u) { events.push(u.user_id + ':' + u.nick_name); });"
                + "YouzanJSBridge.on('share', function() { events.push('share'); })";
        JsBridgeCalls.passUserInfoToJs(webView, new YouzanUser("42", "amy", "1380", null, 2, "A \"B\"", "member"));
        JsBridgeCalls.sharePage(webView);
        loaded.add("javascript:events.join('|')");
        loaded.add(0, listen);
        loaded.add(0, new BridgeScriptBuilder().buildInjectScript());
        assertEquals("42:A \"B\"|share", runInPage(loaded.toArray(new String[0])));
    }
}
