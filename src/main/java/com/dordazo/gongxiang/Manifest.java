/*
 * Holds two permission name strings as constants inside a nested permission class, for reference
 * by field.
 */
package com.dordazo.gongxiang;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String C2D_MESSAGE="com.easemob.chatuidemo.permission.C2D_MESSAGE";
    }
}
