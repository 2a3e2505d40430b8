/*
 * Holds the current user in one process-wide instance. The nested holder class creates it on first
 * access, through class initialization.
 */
package com.youzan.sdk.user.session;

import com.youzan.sdk.YouzanUser;

public final class UserHolder {

    public static final class SingletonHolder {
        private static final UserHolder INSTANCE = new UserHolder();

        private SingletonHolder() {

        }

        public static UserHolder getInstance() {
            return SingletonHolder.INSTANCE;
        }
    }

    /**
     * Null means no user is signed in. The session manager sets and clears this field directly,
     * without going through setUser.
     */
    public YouzanUser user;

    public static UserHolder getInstance() {
        return SingletonHolder.getInstance();
    }

    public final YouzanUser getUser() {
        return user;
    }

    public final void setUser(YouzanUser user) {
        this.user = user;
    }

}
