/*
 * Robolectric tests of the pay-link handler. A pay-scheme link starts a matching installed app.
 * The same link with no such app is still handled and shows a toast. Web links, and a pay link
 * that embeds "user:pw@host", are left alone.
 */
package com.youzan.sdk.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeixinPayHandlerTest {
    private static final String PAY = "weixin://wap/pay?prepayid=p1";
    /**
     * The host activity is created and driven through setup before each test.
     */
    private final Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

    /** Robolectric starts nothing for startActivityIfNeeded: start it as Android would. */
    public static class HostActivity extends Activity {
        @Override
        public boolean startActivityIfNeeded(Intent intent, int requestCode) {
            // Routing through startActivity lets Robolectric record the intent and apply its
            // resolver check.
            startActivity(intent);
            return true;
        }
    }

    @Before
    public void onlyInstalledAppsStart() {
        // With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
        // when no installed activity resolves the intent, as a device would.
        shadowOf(activity.getApplication()).checkActivities(true);
    }

    @Test
    public void payLinkStartsThePayApp() {
        ComponentName payApp = new ComponentName("com.pay.app", "com.pay.app.PayActivity");
        // Registers a fake app whose VIEW filter takes the link's scheme with the DEFAULT and
        // BROWSABLE categories, so the handler's intent resolves to it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(payApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("weixin");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(payApp, filter);

        assertTrue(WeixinPayHandler.handleWeixinPayUrl(activity, PAY, true));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PAY, started.getDataString());
        // The started intent carries the link unchanged and the BROWSABLE category.
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void payLinkWithoutPayAppIsHandledWithToast() {
        // Nothing resolves the intent here, yet the handler returns true and reports the missing
        // app with this toast instead of letting the exception escape.
        assertTrue(WeixinPayHandler.handleWeixinPayUrl(activity, PAY, true));
        assertEquals("系统未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webLinksAreNotHandled() {
        assertFalse(WeixinPayHandler.handleWeixinPayUrl(activity, "https://shop.example/pay", true));
        assertFalse(WeixinPayHandler.handleWeixinPayUrl(activity, "weixin://wap/pay?back=user:pw@shop.example", true));
        // Neither refused link starts anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
