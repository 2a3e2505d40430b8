package com.youzan.sdk.web.bridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bridge call sent by the page through prompt(): {@code bridge:{"method":"name","params":{...}}}.
 */
public class BridgeMessage {
    static final String PREFIX = "bridge:";

    public boolean valid;
    public String method;
    /**
     * the params as JSON text, "{}" when the page sent none
     */
    public String params;

    public BridgeMessage(String promptMessage) {
        if (promptMessage != null && promptMessage.startsWith(PREFIX)) {
            try {
                JSONObject json = new JSONObject(promptMessage.substring(PREFIX.length()));
                Object name = json.opt("method");
                Object args = json.opt("params");
                // A non-string method, such as 7, leaves method null and the message invalid.
                method = name instanceof String ? (String) name : null;
                // Missing or null params become "{}"; any other value keeps its JSON text.
                params = args == null || args == JSONObject.NULL ? "{}" : args.toString();
                valid = method != null && method.length() > 0;
            } catch (JSONException ignore) {
                // not JSON: not a bridge call
            }
        }
    }
}
