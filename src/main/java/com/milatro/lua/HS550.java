/*
 * Declares native calls that switch USB power on and off.
 */
package com.milatro.lua;

public class HS550 {

    public native int PowerOnUSB();

    public native int PowerOffUSB();

    static {
        // Runs once when the class loads, so the native methods can be linked before their first
        // call.
        System.loadLibrary("hs550");
    }

}
