/*
 * Declares the name of a custom Android permission as a string constant.
 */
package com.alletor.app;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.bravalor.czfw.app.permission.JPUSH_MESSAGE";
    }
}
