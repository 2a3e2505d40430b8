/*
 * Extends the WebView chrome client to inject a JavaScript bridge into each page as it loads. It
 * also receives bridge calls from pages through prompt dialogs. Progress updates drive the
 * injection, which runs once per load and is followed by a ready-marker script; a custom script or
 * marker can replace the built-in ones. Prompt messages that parse as valid bridge messages go to
 * the dispatcher on a new thread and get a fixed success reply at once.
 */
package com.youzan.sdk.web.plugin;

import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.youzan.sdk.YouzanLog;
import com.youzan.sdk.web.bridge.BridgeMessage;
import com.youzan.sdk.web.bridge.BridgeScriptBuilder;
import com.youzan.sdk.web.bridge.IBridgeDispatcher;

public class YouzanChromeClient extends WebChromeClient {

    /**
     * js 方法是否加载
     */
    private boolean injected;

    /**
     * 加载js实现类
     */
    private IBridgeDispatcher dispatcher;

    /**
     * 设置自定义注入内容
     */
    private String injectString;

    /**
     * 设置JSBridge‘已经ready'通知实现
     */
    private String jsReadyContent;

    /**
     * js方法
     */
    private static final String jsReadyScript = "javascript:var isReadyForYouZanJSBridge='2.0'";

    /**
     * When false, onProgressChanged neither injects nor resets the injected flag.
     */
    private boolean injectEnabled = true;

    public String getSetJsReadyContent() {
        return jsReadyContent;
    }

    public void setSetJsReadyContent(String content) {
        this.jsReadyContent = content;
    }

    public IBridgeDispatcher getDispatcher() {
        return dispatcher;
    }

    public void setDispatcher(IBridgeDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public String getInjectString() {
        return injectString;
    }

    public void setInjectString(String injectString) {
        this.injectString = injectString;
    }

    public void enableInjected(boolean enabled) {
        injectEnabled = enabled;
    }

    public boolean isEnableInjected() {
        return injectEnabled;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                        long currentQuota, long estimatedSize,
                                        long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater) {
        //将数据库配额设为5M
        final long MAX_QUOTA = 5 * 1024 * 1024;
        // Every request is granted the same 5 MB, whatever estimatedSize asks for.
        quotaUpdater.updateQuota(MAX_QUOTA);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (isEnableInjected()) {
            // Progress at or below 25 is taken as a new load and re-arms injection; the first
            // update above 25 then injects. Example: updates 10, 30, 90 give reset, inject, then
            // nothing.
            if (newProgress <= 25) {
                injected = false;
            } else if (!injected) {
                startInject(view);
                injected = true;
            }
            if (newProgress > 80) {
                if (!injected) {
                    startInject(view);
                    injected = true;
                }
            }
        }
        super.onProgressChanged(view, newProgress);
    }


    private void startInject(WebView webView) {
        if (webView != null) {
            final String content = getInjectString();
            // An empty custom inject string falls back to the script built by BridgeScriptBuilder.
            String script = TextUtils.isEmpty(content) ? new BridgeScriptBuilder().buildInjectScript() : content;

            webView.loadUrl(script);
            String jsReadyContent = getSetJsReadyContent();
            // The default marker is stored back into the field, so later injections reuse it; the
            // marker always loads right after the bridge script.
            if (TextUtils.isEmpty(jsReadyContent)) {
                jsReadyContent = jsReadyScript;
                setSetJsReadyContent(jsReadyContent);
            }
            webView.loadUrl(getSetJsReadyContent());
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        boolean handled;
        if (dealJsPromptMessage(message)) {
            // The page's prompt call returns this JSON immediately; whatever the dispatcher
            // produces is not passed back through it.
            result.confirm("{\"code\": 200, \"result\":\"\"}");
            handled = true;
        } else {
            // Messages that are not valid bridge calls, or that arrive while no dispatcher is set,
            // get the default prompt handling.
            handled = super.onJsPrompt(view, url, message, defaultValue, result);
        }
        return handled;
    }

    private boolean dealJsPromptMessage(final String message) {
        if (getDispatcher() != null) {
            final BridgeMessage bm = new BridgeMessage(message);
            if (bm.valid) {
                // Dispatch runs on a fresh thread, so the prompt returns without waiting. Handlers
                // that need the WebView must post back to the UI thread themselves.
                new Thread() {
                    @Override
                    public void run() {
                        getDispatcher().dispatch(bm.method, bm.params);
                    }
                }.start();
                return true;
            }
        } else {
            // With no dispatcher, only this warning is logged and the message falls through to the
            // default handling.
            YouzanLog.w("Bridge", "Dispatcher is Null");
        }
        return false;
    }

}
