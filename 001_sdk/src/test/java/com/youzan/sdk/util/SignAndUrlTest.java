/*
 * Unit tests of the signing helpers and the gateway URL builder. They check the sign over a
 * parameter map, a signed query that adds app_id and timestamp and signs them too, and how a
 * dotted method name maps onto a versioned gateway path.
 */
package com.youzan.sdk.util;

import static org.junit.Assert.*;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignAndUrlTest {
    @Test
    public void signIsMd5OfSortedPairsBetweenSecrets() {
        // md5("sa1b2s")
        assertEquals("5ee29085af57d942f21f1c5ba3c2a90a", SignUtils.signParams(new HashMap<>(Map.of("b", "2", "a", "1")), "s"));
    }

    @Test
    public void signedParamsCarryCommonKeysAndTheirSign() {
        HashMap<String, String> params = new HashMap<>(Map.of("v", "2.0", "q", "a b&c"));
        // Parsing the query back with Uri shows that values are URL-encoded: "a b&c" comes back
        // whole instead of splitting at "&".
        Uri uri = Uri.parse("http://x/?" + SignUtils.buildSignedParams(params, "app1", "sec"));
        HashMap<String, String> sent = new HashMap<>();
        for (String key : uri.getQueryParameterNames()) {
            sent.put(key, uri.getQueryParameter(key));
        }
        String sign = sent.remove("sign");
        assertEquals("a b&c", sent.get("q"));
        assertEquals("2.0", sent.get("v"));
        assertEquals("app1", sent.get("app_id"));
        // Digits only, with a space between the date and the time.
        assertTrue(sent.get("timestamp").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The sign recomputed over every other sent pair, the added app_id and timestamp included,
        // must match, so the sign covers the common keys.
        assertEquals(SignUtils.signParams(sent, "sec"), sign);
        // An empty secret yields null instead of an unsigned query.
        assertNull(SignUtils.buildSignedParams(params, "app1", ""));
    }

    @Test
    public void gatewayUrlVersionsTheMethod() {
        // The last dot-separated part is the method and the rest is the API name, with version
        // 1.0.0 between them: "shop.test" gives ".../shop/1.0.0/test"; input is trimmed first, and
        // null gives "".
        assertEquals("http://open.shop.example/gw/entry/shop/1.0.0/test", UrlBuilder.toGatewayUrl("shop.test"));
        assertEquals("http://open.shop.example/gw/entry/a.b/1.0.0/c", UrlBuilder.toGatewayUrl(" a.b.c "));
        assertEquals("", UrlBuilder.toGatewayUrl(null));
    }
}
