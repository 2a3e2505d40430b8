/*
 * Holds the custom permission name strings declared for the app as public constants that other
 * code can reference.
 */
package com.zenbefen.android.dcy;

public final class Manifest { 
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.zenbefen.android.dcy.permission.JPUSH_MESSAGE";
        public static final String dcy="getui.permission.GetuiService.com.hoge.android.dcy";
    }
}
