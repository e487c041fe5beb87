/*
 * Declares the JPush message permission name as a string constant.
 */
package com.rentalia.android.yuefm;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.rentalia.android.yuefm.permission.JPUSH_MESSAGE";
    }
}
