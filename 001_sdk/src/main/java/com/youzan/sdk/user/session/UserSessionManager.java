/*
 * Signs a user in by posting their profile fields to a remote endpoint. On success it copies the
 * response body into the WebView cookie store, then records the user in the shared UserHolder.
 * Logout reverses this by clearing cookies, web storage and the held user. The user is stored only
 * after the request succeeds, so a failed login leaves any earlier user in place. Callers learn
 * the outcome through the optional OnRegister callback.
 */
package com.youzan.sdk.user.session;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.youzan.sdk.YouzanLog;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.http.engine.OnQuery;
import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;
import com.youzan.sdk.util.CookieUtils;

public final class UserSessionManager {
    /**
     * 退出登录
     *
     * @param context 上下文
     */
    public static void logout(Context context) {
        // Clearing cookies and web storage removes the session that login copied into the WebView.
        // Nulling the held user marks the app as signed out.
        CookieUtils.clearCookies(context);
        CookieUtils.clearWebStorage();
        UserHolder.getInstance().user = null;
    }

    /**
     * Sends the same profile fields to the same endpoint as login and handles success and failure
     * the same way. A null user sends nothing.
     */
    private static void postUserInfo(final Context context,
                                     final YouzanUser user,
                                     final OnRegister register) {
        if (user != null) {
            new RequestBuilder()
                    .url("https://wap.shop.example/v2/buyer/kdtunion/index.json")
                    .put("user_id", user.getUserId())
                    .put("user_name", user.getUserName())
                    .put("telephone", user.getTelephone())
                    .put("avatar", user.getAvatar())
                    .put("gender", user.getGender())
                    .put("nick_name", user.getNickName())
                    .put("customer_type", user.getCustomerType())
                    .post(new OnQuery<String>() {
                        @Override
                        public void onSuccess(String data) {
                            // Cookies are written before the user is recorded, and both happen
                            // before register hears of success.
                            syncCookies(data);
                            UserHolder.getInstance().user = user;
                            if (register != null) {
                                register.onSuccess();
                            }
                        }

                        @Override
                        public void onFailed(QueryError error) {
                            YouzanLog.e(error.getMsg());
                            if (register != null) {
                                register.onFailed(error);
                            }
                        }

                        private void syncCookies(String cookies) {
                            if (!TextUtils.isEmpty(cookies)) {
                                try {
                                    CookieSyncManager.createInstance(context);
                                    CookieManager cookieManager = CookieManager.getInstance();
                                    cookieManager.setAcceptCookie(true);

                                    // sync cookie
                                    cookieManager.setCookie("http://shop.example", cookies);
                                    CookieSyncManager.getInstance().sync();
                                    YouzanLog.e("cookie sync info success");
                                } catch (Throwable e) {
                                    // ignore
                                }
                            } else {
                                YouzanLog.e("cookie stream is null");
                            }
                        }
                    });
        }
    }

    /**
     * 登录
     *
     * @param context  上下文
     * @param user     用户
     * @param register 注册回调
     */
    public static void login(final Context context, final YouzanUser user, final OnRegister register) {
        // A null user returns at once without calling register, so a caller waiting on that
        // callback gets no answer.
        if (user != null) {
            // Each profile getter's value is added under a fixed key, and post reports the result
            // through the OnQuery callback below.
            new RequestBuilder()
                    .url("https://wap.shop.example/v2/buyer/kdtunion/index.json")
                    .put("user_id", user.getUserId())
                    .put("user_name", user.getUserName())
                    .put("telephone", user.getTelephone())
                    .put("avatar", user.getAvatar())
                    .put("gender", user.getGender())
                    .put("nick_name", user.getNickName())
                    .put("customer_type", user.getCustomerType())
                    .post(new OnQuery<String>() {
                        @Override
                        public void onSuccess(String data) {
                            // The cookie is set and synced before onSuccess fires, so a caller
                            // that opens a page from that callback already carries the session.
                            syncCookies(data);
                            UserHolder.getInstance().user = user;
                            if (register != null) {
                                register.onSuccess();
                            }
                        }

                        @Override
                        public void onFailed(QueryError error) {
                            // error is used without a null check, so onFailed relies on a non-null
                            // QueryError; the held user is not changed on failure.
                            YouzanLog.e(error.getMsg());
                            if (register != null) {
                                register.onFailed(error);
                            }
                        }

                        // The whole success body is treated as one raw cookie string and set for a
                        // fixed site URL. An empty or null body only logs, and the user is still
                        // recorded afterwards.
                        private void syncCookies(String cookies) {
                            if (!TextUtils.isEmpty(cookies)) {
                                try {
                                    // CookieSyncManager.getInstance throws unless createInstance
                                    // has run first, so this order is required. Any Throwable in
                                    // this block is caught, so the user is still stored and
                                    // onSuccess still fires.
                                    CookieSyncManager.createInstance(context);
                                    CookieManager cookieManager = CookieManager.getInstance();
                                    cookieManager.setAcceptCookie(true);
                                    // sync cookie
                                    cookieManager.setCookie("http://shop.example", cookies);
                                    // sync flushes the newly set cookie so it is persisted rather
                                    // than held only in memory.
                                    CookieSyncManager.getInstance().sync();
                                    YouzanLog.e("cookie sync info success");
                                } catch (Throwable e) {
                                    // ignore
                                }
                            } else {
                                YouzanLog.e("cookie stream is null");
                            }
                        }
                    });
        }
    }

}
