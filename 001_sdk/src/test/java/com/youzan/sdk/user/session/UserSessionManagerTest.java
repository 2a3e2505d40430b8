/*
 * Robolectric tests of login and logout against the ShopLoginServer stub, which is started once
 * for the class. Each test begins with no user in UserHolder. The login helper waits for the
 * asynchronous callback by pumping the main looper. The tests then check the callback's result,
 * the session cookie that CookieManager holds for the shop host, and the user that UserHolder
 * keeps.
 */
package com.youzan.sdk.user.session;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.CookieManager;

import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;
import com.youzan.sdk.util.CookieUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.shop.ShopLoginServer;

@RunWith(RobolectricTestRunner.class)
public class UserSessionManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> results = new ArrayList<>();

    @BeforeClass
    public static void startShop() throws Exception {
        ShopLoginServer.start();
    }

    @Before
    public void noUser() {
        // All tests share the UserHolder singleton, so each one resets it to keep state from
        // leaking between tests.
        UserHolder.getInstance().setUser(null);
    }

    private void login(YouzanUser user) throws InterruptedException {
        UserSessionManager.login(context, user, new OnRegister() {
            @Override
            public void onSuccess() {
                // Records whether success arrived on the main thread; the first test expects true.
                results.add(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void onFailed(QueryError error) {
                results.add(error.getMsg());
            }
        });
        // The callback is posted from a background thread to Robolectric's paused main looper, so
        // it runs only when idle() is called; the loop allows up to 1000 × 20 ms, 20 seconds, and
        // stops as soon as a result arrives.
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String shopCookie() {
        return CookieManager.getInstance().getCookie("http://shop.example");
    }

    @Test
    public void loginStoresSessionCookieAndUser() throws Exception {
        YouzanUser user = new YouzanUser("42", "amy", "13800000000", "http://img.example/a.png", 2, "Amy", "member");
        login(user);
        assertEquals(List.of(true), results);
        // The value must be word characters only, e.g. "KDTSESSIONID=abc123".
        assertTrue(shopCookie(), shopCookie().matches("KDTSESSIONID=\\w+"));
        // assertSame: the holder keeps the very instance that was passed to login.
        assertSame(user, UserHolder.getInstance().getUser());
    }

    @Test
    public void loginRefusedWithoutSessionCookieFails() throws Exception {
        // For this user, with no id or telephone, the expected response carries no session cookie;
        // the lookup's message reaches onFailed unchanged, and neither a cookie nor the user is
        // stored.
        login(new YouzanUser(null, "amy", null, null, 0, "Amy", null));
        assertEquals(List.of("response header haven't cookie"), results);
        assertNull(shopCookie());
        assertNull(UserHolder.getInstance().getUser());
    }

    @Test
    public void logoutClearsCookiesAndUser() {
        CookieUtils.syncCookie(context, "KDTSESSIONID=abc; Path=/");
        UserHolder.getInstance().setUser(new YouzanUser("7", null, null, null, 1, null, null));
        // getCookie returns only name=value pairs, so the Path attribute does not appear.
        assertEquals("KDTSESSIONID=abc", shopCookie());
        UserSessionManager.logout(context);
        assertNull(shopCookie());
        assertNull(UserHolder.getInstance().getUser());
    }
}
