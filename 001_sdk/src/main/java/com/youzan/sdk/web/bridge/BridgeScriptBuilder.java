package com.youzan.sdk.web.bridge;

/**
 * Builds the script that installs window.YouzanJSBridge in the page: call(method, params) sends the call to native
 * through prompt() as BridgeMessage reads it; on(name, fn) listens to the events that native fires with
 * trigger(name, data).
 */
public class BridgeScriptBuilder {
    public String buildInjectScript() {
        // The guard keeps a second injection into one page from replacing the bridge and losing
        // the handlers already registered.
        return "javascript:(function(){if(window.YouzanJSBridge){return;}var handlers={};"
                + "window.YouzanJSBridge={"
                + "call:function(method,params){return prompt('" + BridgeMessage.PREFIX
                + "'+JSON.stringify({method:method,params:params||{}}));},"
                + "on:function(name,fn){(handlers[name]=handlers[name]||[]).push(fn);},"
                + "trigger:function(name,data){var list=handlers[name]||[];"
                + "for(var i=0;i<list.length;i++){list[i](data);}}};})()";
    }
}
