package com.youzan.sdk.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.webkit.CookieManager;

import com.youzan.sdk.YouzanException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CookieAndAppUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String failure(Map<String, List<String>> headers) {
        try {
            return "found " + CookieUtils.findSessionCookie(headers);
        } catch (YouzanException e) {
            return e.getMsg();
        }
    }

    @Test
    public void sessionCookieIsFoundInAnySetCookieHeader() throws Exception {
        Map<String, List<String>> headers = new HashMap<>();
        headers.put(null, List.of("HTTP/1.1 200 OK"));
        headers.put("set-cookie", Arrays.asList("lang=zh; Path=/", "KDTSESSIONID=s1; Path=/"));
        assertEquals("KDTSESSIONID=s1; Path=/", CookieUtils.findSessionCookie(headers));

        headers.put("set-cookie", List.of("lang=zh"));
        assertEquals("response header haven't cookie", failure(headers));
        assertEquals("response header is null, I think it's impossible", failure(null));
    }

    @Test
    public void cookiesAreSyncedForTheShopAndCleared() {
        CookieUtils.syncCookie(context, "KDTSESSIONID=s2; Path=/");
        CookieUtils.syncCookie(context, "");
        assertEquals("KDTSESSIONID=s2", CookieManager.getInstance().getCookie("http://shop.example/v2"));
        CookieUtils.clearCookies(context);
        CookieUtils.clearWebStorage();
        assertNull(CookieManager.getInstance().getCookie("http://shop.example"));
    }

    @Test
    public void mainProcessIsThePackageProcess() {
        assertTrue(AppUtils.isMainProcess(context));
        assertFalse(AppUtils.isMainProcess(null));
    }
}
