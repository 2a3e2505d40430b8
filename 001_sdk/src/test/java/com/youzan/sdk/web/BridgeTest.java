/*
 * Tests the page bridge without a browser. The WebView subclass records each loadUrl instead of
 * loading it, and runInPage replays those javascript: URLs in Rhino on a bare page whose prompt()
 * returns its message. The tests check when YouzanChromeClient injects the bridge script and the
 * ready flag, and how it answers and dispatches prompt() messages. They also check how
 * BridgeMessage rejects bad input, and how JsBridgeCalls fire events that page listeners receive.
 */
package com.youzan.sdk.web;

import static org.junit.Assert.*;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.util.JsBridgeCalls;
import com.youzan.sdk.web.bridge.BridgeMessage;
import com.youzan.sdk.web.bridge.BridgeScriptBuilder;
import com.youzan.sdk.web.plugin.YouzanChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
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
    /**
     * The flag the client loads after the bridge script on each page, as the expected lists show.
     */
    private static final String READY = "javascript:var isReadyForYouZanJSBridge='2.0'";
    private final String script = new BridgeScriptBuilder().buildInjectScript();
    private final List<String> loaded = new ArrayList<>();
    private final WebView webView = new WebView(RuntimeEnvironment.getApplication()) {
        @Override
        public void loadUrl(String url) {
            loaded.add(url);
        }
    };

    /** Runs javascript: URLs in a page whose prompt() returns its message. */
    private static String runInPage(List<String> urls) {
        Context cx = Context.enter();
        // Level -1 runs the scripts in interpreted mode instead of compiling them to classes.
        try {
            cx.setOptimizationLevel(-1);
            Scriptable page = cx.initStandardObjects();
            // window is the global object, so the bridge script's window.YouzanJSBridge becomes a
            // global that later scripts call by name; events collects what listeners see.
            Object last = cx.evaluateString(page, "var window = this, events = []; function prompt(m) { return m; }", "page", 1, null);
            for (String url : urls) {
                // Strips the scheme so Rhino gets plain JavaScript; the value of the last script
                // is returned as a string.
                last = cx.evaluateString(page, url.replaceFirst("^javascript:", ""), url, 1, null);
            }
            return Context.toString(last);
        } finally {
            Context.exit();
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
        // Progress 10 to 100 loads the script and the flag once each, and later progress on that
        // page adds nothing; the drop back to 10 starts a new page, so the pair is loaded again.
        assertEquals(List.of(script, READY, script, READY), loaded);

        // The stub prompt() returns what the bridge would send,
        // bridge:{"method":"pay","params":{"id":3}}, which is handed to onJsPrompt as the page
        // would.
        String message = runInPage(List.of(script, "YouzanJSBridge.call('pay', {id: 3})"));
        JsPromptResult result = new JsPromptResult(r -> { });
        assertTrue(client.onJsPrompt(webView, "", message, "", result));
        // The client confirms a bridge call to the page with a fixed JSON answer.
        assertEquals("{\"code\": 200, \"result\":\"\"}", result.getStringResult());
        // The dispatcher runs off the main thread, so the test waits up to five seconds for the
        // call; params arrive as compact JSON text.
        assertEquals("pay {\"id\":3}", calls.poll(5, TimeUnit.SECONDS));
        // A prompt without the bridge prefix is not handled and dispatches nothing.
        assertFalse(client.onJsPrompt(webView, "", "Your name?", "", result));
        assertTrue(calls.isEmpty());

        loaded.clear();
        // A custom inject string replaces the built-in script, and the ready flag still follows
        // it.
        client.setInjectString("javascript:var mine=1");
        client.onProgressChanged(webView, 20);
        client.onProgressChanged(webView, 50);
        assertEquals(List.of("javascript:var mine=1", READY), loaded);
    }

    @Test
    public void malformedPromptsAreNoBridgeCalls() {
        // A null message, a missing prefix, broken JSON, an empty method and a non-string method
        // must each be rejected.
        for (String bad : new String[]{null, "{\"method\":\"pay\"}", "bridge:{\"method\":\"pay\"", "bridge:{\"method\":\"\"}", "bridge:{\"method\":7}"}) {
            assertFalse(bad, new BridgeMessage(bad).valid);
        }
        BridgeMessage bare = new BridgeMessage("bridge:{\"method\":\"close\"}");
        assertTrue(bare.valid);
        // A call without params gets "{}".
        assertEquals("{}", bare.params);
    }

    @Test
    public void nativeCallsTriggerPageEvents() {
        // Prepares the page: the bridge first, then the listeners; the native calls append their
        // loadUrl output after these, so running the list replays everything in order.
        loaded.add(script);
        loaded.add("YouzanJSBridge.on('userInfoReady', function(u) { events.push(u.user_id + ':' + u.nick_name); });"
                + "YouzanJSBridge.on('share', function() { events.push('share'); })");
        // The nick name's quotes must survive being placed into the script, and the listener reads
        // the keys that YouzanUser.toJson writes.
        JsBridgeCalls.passUserInfoToJs(webView, new YouzanUser("42", "amy", "1380", null, 2, "A \"B\"", "member"));
        JsBridgeCalls.sharePage(webView);
        loaded.add("events.join('|')");
        // Events arrive in the order the native calls were made.
        assertEquals("42:A \"B\"|share", runInPage(loaded));
    }
}
